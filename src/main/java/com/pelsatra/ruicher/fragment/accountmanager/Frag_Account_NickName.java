/*
 * Edits one line of text, prefilled with content and hinted with contentInit, and returns it
 * through a ResultListener kept in the fragment arguments. onCoreViewCreated reads the arguments,
 * sets up the title bar, fills the field and opens the soft keyboard. The complete button checks
 * the text, calls the listener and leaves. The back button closes the keyboard and leaves without
 * a result.
 */
package com.pelsatra.ruicher.fragment.accountmanager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.util.KeyBoardUtils;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcEditText;

import java.io.Serializable;

import roboguice.inject.InjectView;

/**
 * @className: Frag_Account_NickName
 */
public class Frag_Account_NickName extends BaseFragment {
    private ResultListener listener;
    @InjectView(R.id.et_reg4nick_nick)
    private RcEditText et_reg4nick_nick;
    @InjectView(R.id.btn_reg4nick_complete)
    RcButton btn_reg4nick_complete;
    Bundle bundleArg = null;

    public static Frag_Account_NickName newInstance(final String title, String content, String contentInit, final ResultListener listener) {
        Frag_Account_NickName frag_account_nickName = new Frag_Account_NickName();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("contentInit", contentInit);
        bundle.putSerializable("listener", listener);
        frag_account_nickName.setArguments(bundle);
        return frag_account_nickName;
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_account_nick, container, false);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        bundleArg = getArguments();
        if (bundleArg.getSerializable("listener") != null) {
            listener = (ResultListener) bundleArg.getSerializable("listener");
        }
        // Falls back to a fixed title text when the caller passed none.
        String title = bundleArg.getString("title", "昵称");
        initTitle(title);
        initView();
    }

    public void initTitle(String title) {
        setTitle(title);
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        setTitleRightVisiable(false, "");
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        titleRight.setCompoundDrawables(null, null, null, null);
    }

    public void initView() {
        // Missing arguments become empty strings, so setSelection below gets length 0 rather than
        // a null string.
        String conent = bundleArg.getString("content", "");
        String conentInit = bundleArg.getString("contentInit", "");
        et_reg4nick_nick.setHint(conentInit);
        et_reg4nick_nick.setText(conent);
        // Places the cursor after the prefilled text, for example at position 4 for a
        // four-character value.
        et_reg4nick_nick.setSelection(conent.length());
        KeyBoardUtils.openKeybord(getActivity(), et_reg4nick_nick);
        btn_reg4nick_complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_left:
                KeyBoardUtils.closeKeybord(getActivity(),et_reg4nick_nick);
                onBack();
                break;
            case R.id.btn_reg4nick_complete:
                String str = et_reg4nick_nick.getText().toString();
                // TextUtils.isEmpty rejects only null or zero-length text, so a value made of
                // spaces still reaches the listener.
                if (TextUtils.isEmpty(str)) {
                    LsToast.show("请输入内容");
                    return;
                }
                if (listener != null) {
                    listener.result(str);
                }
                // The keyboard opened in initView is closed before onBack on both exit paths.
                KeyBoardUtils.closeKeybord(getActivity(),et_reg4nick_nick);
                onBack();
                break;
            default:
                break;
        }
    }

    /**
     * Extends Serializable so newInstance can put the listener into the arguments Bundle.
     */
    public interface ResultListener extends Serializable {
        void result(String content);
    }
}
