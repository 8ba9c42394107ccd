/*
 * Two-wheel version of the same picker. The constructors take the two string lists and optional
 * button labels, which onCreate then puts on the wheels and buttons. Each wheel's selection
 * callback stores its item in text1 or text2. Confirm substitutes index 1 of the list for any
 * wheel the user left untouched, then calls TwoPickerConfirmListener.confirm without closing the
 * dialog. Cancel notifies the listener and then cancels.
 */
package com.pelsatra.ruicher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.WheelView;

import java.util.List;

public class Dialog_TwoPickerView extends Dialog implements View.OnClickListener{	
    /**
     * May be null. In that case confirm sends nothing, and cancel still closes the dialog.
     */
    private TwoPickerConfirmListener pickerConfirmListener;
    private RcButton btn_cancle;
    private RcButton btn_confrim;
    /**
     * Null until the matching wheel fires onSelected.
     */
    private String text1;
    private String text2;
    private List<String> data1;
    private List<String> data2;
    private String btnCancleText;
    private String btnConfimText;

    public Dialog_TwoPickerView(Context context,int theme) {
        super(context, theme);
    }
    public Dialog_TwoPickerView(Context context) {
        super(context, R.style.loadingDialogStyle);
    }
    
    /**
     * Only these constructors fill data1 and data2, and onCreate needs both. Each list must hold
     * at least two entries for the index-1 fallback in onClick.
     */
    public Dialog_TwoPickerView(Context context, List<String> data1,
            List<String> data2) {
        super(context,  R.style.loadingDialogStyle);
        this.data1 = data1;
        this.data2 = data2;
    }
    public Dialog_TwoPickerView(Context context, List<String> data1,
            List<String> data2,String btnCancleText , String btnConfimText) {
        super(context,  R.style.loadingDialogStyle);
        this.data1 = data1;
        this.data2 = data2;
        this.btnCancleText  = btnCancleText;
        this.btnConfimText  = btnConfimText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_twopickerview);
            WheelView wv1 = (WheelView) findViewById(R.id.wv_dialog1);
            WheelView wv2 = (WheelView) findViewById(R.id.wv_dialog2);
            btn_cancle   = (RcButton) findViewById(R.id.btn_cancle);
            btn_confrim  = (RcButton) findViewById(R.id.btn_confirm);
            
            btn_cancle  .setOnClickListener(this);
            btn_confrim .setOnClickListener(this);
           
             // Both wheels open on index 1, which matches the default that confirm returns for a
             // wheel the user never moved.
             wv1.setOffset(2);
             wv1.setItems(data1);
             wv1.setSeletion(1);
             wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        Dialog_TwoPickerView.this.text1 = item;    
                    }
             });
             
             wv2.setOffset(2);
             wv2.setItems(data2);
             wv2.setSeletion(1);
             wv2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        // The latest selection replaces the earlier one.
                        Dialog_TwoPickerView.this.text2 = item;
                    }
             });
             // An empty or missing label leaves the layout's own button text in place.
             if(!StringUtil.isEmpty(btnCancleText)){
                btn_cancle .setText(btnCancleText);
             }
             if(!StringUtil.isEmpty(btnConfimText)){
                btn_confrim.setText(btnConfimText);
            }

    }

    @Override
    public void onClick(View v) {
            switch(v.getId()){
                    case R.id.btn_cancle:
                            if(pickerConfirmListener!=null){
                                pickerConfirmListener.cancle();
                            }
                            cancel();
                            break;
                    case R.id.btn_confirm:
                            // Null and "" are treated the same. Example: lists ["a","b","c"] and
                            // ["x","y"], with only the first wheel moved to "c", give
                            // confirm("c","y"). The substituted value stays in the field for later
                            // confirms.
                            if(text1==null || text1.equals("")){
                                    text1 = data1.get(1);
                            }
                            if(text2==null||text2.equals("")){
                                    text2 = data2.get(1);
                            }
                            if(pickerConfirmListener!=null){
                                pickerConfirmListener.confirm(text1,text2);
                            }
                            break;
                    default:
                            break;
            }
    }
    
    public TwoPickerConfirmListener getPickerConfirmListener() {
        return pickerConfirmListener;
    }
    public void setPickerConfirmListener(TwoPickerConfirmListener pickerConfirmListener) {
        this.pickerConfirmListener = pickerConfirmListener;
    }

    /**
     * confirm receives the first wheel's value, then the second's. cancle runs before the dialog
     * cancels.
     */
    public interface TwoPickerConfirmListener{
        public void confirm(String value1, String value2);
        public void cancle();
    }
}
