/*
 * Choice dialog with capture, album and cancel buttons. Capture and album call the matching method
 * of PhotoChoiceListener and leave the dialog open; cancel closes it. A tap outside the dialog
 * also cancels it. The buttons are found and wired in onCreate, so they exist only after the first
 * show().
 */
package com.pelsatra.ruicher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.view.RcButton;

public class PhotoChoiceDialog extends Dialog implements View.OnClickListener{	
    RcButton btn_cap;
    RcButton btn_album;
    RcButton btn_cancel;
    /**
     * Set only by the listener constructor; the other two constructors leave it null, and the
     * capture and album buttons call it directly.
     */
    PhotoChoiceListener photoChoiceListener;
    
    public PhotoChoiceDialog(Context context,boolean cancelable,OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
    }
    public PhotoChoiceDialog(Context context,int theme) {
        super(context, theme);
    }
    public PhotoChoiceDialog(Context context,
            PhotoChoiceListener photoChoiceListener) {
        super(context,  R.style.loadingDialogStyle);
        this.photoChoiceListener = photoChoiceListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Both the back key and an outside tap close the dialog, through the same cancel path
            // as the cancel button.
            setCancelable(true);
            setContentView(R.layout.dialog_photochoice);
            
            btn_cap     = (RcButton) findViewById(R.id.btn_dialogphoto_cap);
            btn_album   = (RcButton) findViewById(R.id.btn_dialogphoto_album);
            btn_cancel  = (RcButton) findViewById(R.id.btn_dialogphoto_cancel);
            
            btn_cap     .setOnClickListener(this);
            btn_album   .setOnClickListener(this);
            btn_cancel  .setOnClickListener(this);
            
            setCanceledOnTouchOutside(true);
    }
    
    @Override
    public void show() {
        super.show();
    }
    @Override
    public void cancel() {
        super.cancel();
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_dialogphoto_cap:
                // Hands off to the listener and leaves the dialog showing; the listener decides
                // whether to close it.
                photoChoiceListener.toCap();
                break;
            case R.id.btn_dialogphoto_album:
                photoChoiceListener.toAlbum();
                break;
            case R.id.btn_dialogphoto_cancel:
                PhotoChoiceDialog.this.cancel();
                break;
            default:
                break;
        }
    }

    public static interface PhotoChoiceListener{
        public void toCap();   // 拍摄
        public void toAlbum(); // 相册
    }
}
