/*
 * Single-wheel picker. The string list comes from the constructor or setData1, and the start index
 * from setSelectIndex, both before the first show(). onCreate puts them on the wheel with an
 * offset of 2. Each selection event stores the item and its list index. Confirm sends that item,
 * or, when none was reported, the item at selectIndex, to PickerConfirmListener without closing
 * the dialog. Cancel closes the dialog without calling the listener.
 */
package com.pelsatra.ruicher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.WheelView;

import java.util.List;

public class PickerViewDialog extends Dialog implements View.OnClickListener{	
    private PickerConfirmListener pickerConfirmListener;
    private RcButton btn_cancle;
    private RcButton btn_confrim;
    /**
     * A list index, 0 by default. It is read in onCreate as the starting selection and kept up to
     * date from wheel events.
     */
    private int selectIndex = 0;
    /**
     * Passed to the wheel and subtracted from every index the wheel reports, to turn it into a
     * list index.
     */
    private int offset = 2;
    private String text1;
    private List<String> data1;
    
    public PickerViewDialog(Context context) {
            super(context, R.style.loadingDialogStyle);
    }
    public PickerViewDialog(Context context,int theme) {
        super(context, theme);
    }
    
    public PickerViewDialog(Context context, List<String> data1) {
        super(context,  R.style.loadingDialogStyle);
        this.data1 = data1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_pickerview);
            WheelView wv1 = (WheelView) findViewById(R.id.wv_dialog1);
            btn_cancle   = (RcButton) findViewById(R.id.btn_cancle);
            btn_confrim  = (RcButton) findViewById(R.id.btn_confirm);
            
            btn_cancle  .setOnClickListener(this);
            btn_confrim .setOnClickListener(this);
            wv1.setOffset(offset);
            wv1.setItems(data1);
            wv1.setSeletion(selectIndex);
            wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                        PickerViewDialog.this.text1 = item;
                        // Example: with offset 2, a reported index of 5 becomes list index 3, the
                        // same index used for data1.get in confirm.
                        PickerViewDialog.this.selectIndex = selectedIndex - offset;
                    }
             });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_cancle:
                cancel();
                break;
            case R.id.btn_confirm:
                // Nothing is reported if the wheel is never moved, so the fallback takes the item
                // at the starting selectIndex, for example data1.get(0) by default. The chosen
                // text then stays in text1 for later confirms.
                if(text1==null || text1.equals("")){
                    text1 = data1.get(selectIndex);
                }
                if(pickerConfirmListener!=null){
                    pickerConfirmListener.confirm(text1);
                }
                break;
            default:
                break;
        }
    }
    
    public PickerConfirmListener getPickerConfirmListener() {
        return pickerConfirmListener;
    }
    public void setPickerConfirmListener(PickerConfirmListener pickerConfirmListener) {
        this.pickerConfirmListener = pickerConfirmListener;
    }
    
    /**
     * Only confirm exists; cancel closes the dialog without a callback.
     */
    public static interface PickerConfirmListener{
        public void confirm(String value);
    }
  
    /**
     * After the user scrolls, this holds the list index of the last selection, with the wheel's
     * offset already removed.
     */
    public int getSelectIndex() {
        return selectIndex;
    }
    /**
     * Must run before the first show() to change the starting item, because onCreate reads it only
     * once.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /** The wheel's items, for a dialog built without them; like setSelectIndex, before show(). */
    public void setData1(List<String> data1) {
        this.data1 = data1;
    }
    
}
