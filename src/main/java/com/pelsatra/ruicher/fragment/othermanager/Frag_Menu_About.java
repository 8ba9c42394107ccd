/*
 * Shows the about screen: the app version prefixed with V, a back button, an update check and a
 * hidden switch behind the icon. Taps on the icon after the seventh flip the public static
 * isShowNetStatusToast flag, and every later tap flips it again. A toast announces whether the
 * network status prompt is now on or off. Secondary screens opened from here are routed through
 * the current fragment of FragMain.
 */
package com.pelsatra.ruicher.fragment.othermanager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.util.UpdateManager;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcTextView;

public class Frag_Menu_About extends BaseFragment {

    public static Frag_Menu_About newInstance() {
        Frag_Menu_About frag_Menu_About = new Frag_Menu_About();
        return frag_Menu_About;
    }

    RcTextView tv_version;
    boolean isFirst;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirst = true;
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_menu_about, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        initHeaderView(view);
        initTitle();
        // 连续点击图标超过7次后切换网络状态提示
        view.findViewById(R.id.iv_homemanage_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickCount is never reset inside one instance, so every tap after the seventh
                // toggles the flag. Starting from false, the 8th tap turns it on, the 9th turns it
                // off and the 10th turns it on again.
                ++clickCount;
                if (clickCount > 7) {
                    isShowNetStatusToast = !isShowNetStatusToast;
                    if (isShowNetStatusToast) {
                        LsToast.show("10秒检测网络状态提示开启");
                    } else {
                        LsToast.show("检测网络状态提示关闭");
                    }
                }
            }
        });


    }


    private void initTitle() {

        setTitle(getString(R.string.tv_slidemenu_about));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        setTitleRightVisiable(false, mContext.getString(R.string.sure));
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        titleRight.setCompoundDrawables(null, null, null, null);

    }

    private void initHeaderView(View view) {
        tv_version = (RcTextView) view.findViewById(R.id.tv_about_version);
        // The package version name gets a V prefix, so 2.1.0 is shown as V2.1.0.
        tv_version.setText("V" + Utils.getPackageVesionName(getActivity()));
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // Starts an update check.
            case R.id.tv_about_update_btn:
                checkUpdate();
                break;
            case R.id.app_left:
                onBack();
                break;
            default:
                break;
        }
    }

    /**
     * A new UpdateManager is created on every call and runs the whole check against mContext.
     */
    public void checkUpdate() {
        UpdateManager updateManager = new UpdateManager();
        updateManager.checkUpdate(mContext);
    }

    @Override
    public void showFrag(BaseFragment frag) {
        // Hands the fragment to FragMain's current fragment, so the new screen opens in the main
        // container rather than inside this one.
        FragMain.getFragMain().getCurrentFragment().showFrag(frag);
    }

    /**
     * Because it is static, the toggle outlives this screen and can be read anywhere in the app.
     * It is not saved, so it goes back to false when the process restarts.
     */
    public static boolean isShowNetStatusToast = false;
    /**
     * Counts icon taps for this fragment instance only, so a new instance starts again at zero.
     */
    private int clickCount = 0;
}
