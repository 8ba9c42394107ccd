/*
 * Lets the user choose between two sex codes, 1 and 2, and returns the chosen code through a
 * ResultListener kept in the fragment arguments. The starting code comes from the arguments.
 * Tapping either row only changes the highlighted choice and the sex field. The code is reported
 * only when the right title button is pressed; the back button leaves without reporting.
 */
package com.pelsatra.ruicher.fragment.accountmanager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.view.RcImageButton;
import com.pelsatra.ruicher.view.RcTextView;

import java.io.Serializable;

import roboguice.inject.InjectView;

/**
 * @className: Frag_Account_Sex
 */
public class Frag_Account_Sex extends BaseFragment{
    private ResultListener listener;
    Bundle bundleArg=null;
    /**
     * 1 for the first option and 2 for the second; after the arguments are read, only showManImage
     * and showWomanImage change it.
     */
    int sex=1;
    @InjectView(R.id.iv_reg4sex_man)
    RcImageButton iv_man;
    @InjectView(R.id.iv_reg4sex_woman)
    RcImageButton iv_woman;
    @InjectView(R.id.tv_reg42_man)
    RcTextView tv_man;
    @InjectView(R.id.tv_reg42_woman)
    RcTextView tv_woman;
    @InjectView(R.id.rl_reg4sex_man)
    RelativeLayout rl_man;
    @InjectView(R.id.rl_reg4sex_woman)
    RelativeLayout rl_woman;
    /**
     * The title comes from the R.string.xingbie resource at creation time and is stored in the
     * arguments together with the starting code.
     */
    public static Frag_Account_Sex newInstance(final int sex, final ResultListener listener) {
        Frag_Account_Sex frag_account_nickName = new Frag_Account_Sex();
        Bundle bundle = new Bundle();
        bundle.putString("title",RuicherApplication.getInstance().getString(R.string.xingbie));
        bundle.putInt("sex",sex);
        bundle.putSerializable("listener", listener);
        frag_account_nickName.setArguments(bundle);
        return frag_account_nickName;
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.frag_account_sex,container,false);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        bundleArg=getArguments();
        if (bundleArg.getSerializable("listener")!= null) {
            listener = (ResultListener)bundleArg.getSerializable("listener");
        }
        String title = bundleArg.getString("title", RuicherApplication.getInstance().getString(R.string.xingbie));
        // A missing sex argument defaults to 1.
        sex=bundleArg.getInt("sex",1);
        initTitle(title);
        initView();
    }

    public void initTitle(String title){
        setTitle(title);
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        // The right button is shown with the R.string.sure text because it is the only path that
        // reports a choice.
        setTitleRightVisiable(true,mContext.getString(R.string.sure));
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        Drawable leftDrawable= getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,null,null,null);
        titleRight.setCompoundDrawables(null,null,null,null);
    }

    public void initView(){
        rl_man.setOnClickListener(this);
        rl_woman.setOnClickListener(this);
        // Any starting value other than 1, such as 0 or 3, shows the second option and is turned
        // into 2 by showWomanImage.
        if(sex==1){
            showManImage();
        }else{
            showWomanImage();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
                if(listener!=null){
                    // Reports the code currently highlighted, which after initView is always 1 or
                    // 2.
                    listener.result(sex);
                }
                onBack();
                break;
            // Row taps change the selection only; nothing is reported until the right button is
            // pressed.
            case R.id.rl_reg4sex_man:
                showManImage();
                break;
            case R.id.rl_reg4sex_woman:
                showWomanImage();
                break;
            default:break;
        }
    }

    /**
     * Sets the code, swaps which check image is visible and which label uses the title colour;
     * INVISIBLE keeps the hidden image's space in the layout.
     */
    public void showManImage(){
        sex=1;
        iv_man.setVisibility(View.VISIBLE);
        iv_woman.setVisibility(View.INVISIBLE);
        tv_man.setTextColor(getResources().getColor(R.color.tv_title));
        tv_woman.setTextColor(getResources().getColor(R.color.tv_hint));
    }
    public void showWomanImage(){
        sex=2;
        iv_woman.setVisibility(View.VISIBLE);
        iv_man.setVisibility(View.INVISIBLE);
        tv_woman.setTextColor(getResources().getColor(R.color.tv_title));
        tv_man.setTextColor(getResources().getColor(R.color.tv_hint));
    }

    /**
     * Extends Serializable so newInstance can put the listener into the arguments Bundle.
     */
    public interface ResultListener extends Serializable{
        void result(int sex);
    }
}
