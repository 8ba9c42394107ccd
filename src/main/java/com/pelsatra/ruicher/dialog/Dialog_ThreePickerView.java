/*
 * Bottom-sheet style picker with three wheels, each filled from its own list of strings. The lists
 * and optional button labels come in through the constructors and are read in onCreate, which
 * first runs on show(). Each wheel's selection callback stores the chosen item in text1, text2 or
 * text3. Confirm fills any value the user never touched from index 1 of its list, then hands the
 * three strings to the ThreePickerConfirmListener. Cancel notifies the listener and then cancels
 * the dialog; confirm leaves the dialog open.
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

public class Dialog_ThreePickerView extends Dialog implements View.OnClickListener{	
    /**
     * Optional. Both buttons check it for null, so a dialog without it still cancels but reports
     * nothing on confirm.
     */
    private ThreePickerConfirmListener pickerConfirmListener;
    private RcButton btn_cancle;
    private RcButton btn_confrim;
    /**
     * Each stays null until its wheel reports a selection; confirm replaces a null or empty value
     * with the list's index-1 item.
     */
    private String text1;
    private String text2;
    private String text3;
    private List<String> data1;
    private List<String> data2;
    private List<String> data3; 
    private String btnCancleText;
    private String btnConfimText;

    public Dialog_ThreePickerView(Context context,int theme) {
        super(context, theme);
    }
    public Dialog_ThreePickerView(Context context) {
            super(context, R.style.loadingDialogStyle);
    }
    
    /**
     * These two constructors are the only place the lists are set, so a dialog built with the
     * context-only or theme constructor has null lists when onCreate runs. Each list needs at
     * least two items, because confirm may read index 1.
     */
    public Dialog_ThreePickerView(Context context, List<String> data1,
            List<String> data2,List<String> data3) {
        super(context,  R.style.loadingDialogStyle);
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
    }
    public Dialog_ThreePickerView(Context context, List<String> data1,
            List<String> data2,List<String> data3 ,
            String btnCancleText , String btnConfimText) {
        super(context,  R.style.loadingDialogStyle);
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.btnCancleText  = btnCancleText;
        this.btnConfimText  = btnConfimText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_threepickerview);
            WheelView wv1 = (WheelView) findViewById(R.id.wv_dialog1);
            WheelView wv2 = (WheelView) findViewById(R.id.wv_dialog2);
            WheelView wv3 = (WheelView) findViewById(R.id.wv_dialog3);
            btn_cancle   = (RcButton) findViewById(R.id.btn_cancle);
            btn_confrim  = (RcButton) findViewById(R.id.btn_confirm);
            
            btn_cancle  .setOnClickListener(this);
            btn_confrim .setOnClickListener(this);
           
             // Each wheel starts on index 1, the same item that confirm falls back on when the
             // wheel never reports a selection. This keeps what is shown and what is returned in
             // step.
             wv1.setOffset(2);
             wv1.setItems(data1);
             wv1.setSeletion(1);
             wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                            // Overwritten on every selection event, so the last item the wheel
                            // settled on is the one confirm sends.
                            Dialog_ThreePickerView.this.text1 = item;    
                    }
             });
             
             wv2.setOffset(2);
             wv2.setItems(data2);
             wv2.setSeletion(1);
             wv2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                            Dialog_ThreePickerView.this.text2 = item;
                    }
             });
             wv3.setOffset(2);
             wv3.setItems(data3);
             wv3.setSeletion(1);
             wv3.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                            Dialog_ThreePickerView.this.text3 = item;
                    }
             });
             // Custom labels are applied only when non-empty; otherwise the button keeps the text
             // from the layout.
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
                            // The listener hears about the cancel first, then cancel() closes the
                            // dialog and fires any OnCancelListener.
                            if(pickerConfirmListener!=null){
                                pickerConfirmListener.cancle();
                            }
                            cancel();
                            break;
                    case R.id.btn_confirm:
                            // Example: the user scrolls only the second wheel, to "b". Confirm
                            // then sends data1.get(1), "b" and data3.get(1). The fallback values
                            // are written back into the fields, so a second confirm sends the same
                            // three strings.
                            if(text1==null || text1.equals("")){
                                    text1 = data1.get(1);
                            }
                            if(text2==null||text2.equals("")){
                                    text2 = data2.get(1);
                            }
                            if(text3==null||text3.equals("")){
                                    text3 = data3.get(1);
                            }
                            if(pickerConfirmListener!=null){
                                pickerConfirmListener.confirm(text1,text2,text3);
                            }
                            break;
                    default:
                            break;
            }
    }
    
    public ThreePickerConfirmListener getPickerConfirmListener() {
        return pickerConfirmListener;
    }
    public void setPickerConfirmListener(ThreePickerConfirmListener pickerConfirmListener) {
        this.pickerConfirmListener = pickerConfirmListener;
    }

    /**
     * Callback for the two buttons. confirm gets one value per wheel, in wheel order, and cancle
     * runs just before the dialog cancels.
     */
    public interface ThreePickerConfirmListener{
        public void confirm(String value1,String value2, String value3);
        public void cancle();
    }
}
