/*
 * Shows the stored custom infrared keys of one remote in a grid and sends a key's code when it is
 * tapped. setInfraredBean must be called before the view is created, since onCoreViewCreated and
 * init read that remote's name and control id. init loads the keys from the custom key manager and
 * binds them through CustomKeyAdapter, and refreshView reruns it. The title bar buttons, the popup
 * menu and the page buttons all go through onClick, which opens the settings, timer or
 * key-learning fragments.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.adapter.CustomKeyAdapter;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.CustomKeyBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.fragment.tabcontrol.learnkey.FragLearnKey;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Function:自定义遥控器详情
 */

public class FragDetailCustomkey extends BaseFragment {

    @InjectView(R.id.frag_detail_custom_key_gridview)
    private GridView gridView;


    /**
     * The remote whose keys are shown; it is dereferenced in onCoreViewCreated, so it has to be
     * set before the view is created.
     */
    private InfraredBean infraredBean;
    /**
     * Menu opened by the right title button; its clicks are forwarded to this fragment's onClick,
     * so popup items and page buttons share the same cases.
     */
    private PopuwindowCustomKey popuwindowCustomKey;


    private CustomKeyAdapter customKeyAdapter;


    /**
     * Keys from the last init call; onClick also checks this list to decide whether a timer may be
     * set.
     */
    private List<CustomKeyBean> customKeyBeanList;


    @Override
    public View onCoreCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.frag_detail_customkey, null);

        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle bundle) {

        // Falls back to a fixed title when the remote has no name.
        if (StringUtil.isEmpty(infraredBean.getName())) {
            setTitle("自定义遥控器");
        } else {
            setTitle(infraredBean.getName());
        }
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));

        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.app_right_more));
        popuwindowCustomKey = new PopuwindowCustomKey(mContext, true);
        popuwindowCustomKey.setListener(new PopuwindowCustomKey.PopuwindownListener() {
            @Override
            public void onClick(View v) {
                FragDetailCustomkey.this.onClick(v);
            }
        });
        // Runs after the title and popup are set up.
        init();
    }

    private void init() {
        // Filters on the "cid" column with the remote's control id, so only this remote's keys are
        // loaded.
        Map<String, Object> map = new HashMap<>();
        map.put("cid", infraredBean.getControlId());
        customKeyBeanList = ManagerFactory.getCustomKeyManager().getListByParams(map);
        // When the manager returns null, no new adapter is set and the grid keeps whatever adapter
        // it already had.
        if (customKeyBeanList != null) {
            customKeyAdapter
                    = new CustomKeyAdapter(mContext, customKeyBeanList, false);
            customKeyAdapter.setItemOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expects each clicked item view to carry its CustomKeyBean as the view tag.
                    final CustomKeyBean customKeyBean = (CustomKeyBean) v.getTag();
                    send(customKeyBean);

                }
            });
            gridView.setAdapter(customKeyAdapter);

        }
    }

    @Override
    public void refreshView() {
        // Reloads the keys from the database and replaces the adapter with a new one.
        init();
    }

    private void send(CustomKeyBean key) {
        // The key code is stored as a hex string; it is turned into bytes, passed through
        // Utils.formateCode, and sent with the remote and the key's index.
        byte[] code = StringUtil.hexStr2Bytes(key.getCode());
        byte[] opDataTmp = Utils.formateCode(code);
        OperateController.operateCustomKeyRequest(infraredBean, opDataTmp, key.getIndex());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
                popuwindowCustomKey.showPopupWindow(v);
                break;
            // The popup item and the page button open the same settings screen.
            case R.id.popu_custom_key_set_layout:
            case R.id.frag_detail_set_btn: {
                FragSetting fragSetting = new FragSetting();
                fragSetting.setInfraredBean(infraredBean);
                showFrag(fragSetting);
                break;
            }
            case R.id.popu_custom_key_time_layout:
            case R.id.frag_detail_time_btn: {
                // A timer needs at least one key; a null or empty list only shows a toast.
                if (customKeyBeanList != null && customKeyBeanList.size() > 0) {
                    FragSetTime fragSetTime = new FragSetTime();
                    fragSetTime.setInfraredBean(infraredBean);
                    showFrag(fragSetTime);
                } else {
                    LsToast.show("没有单键，不能定时！");
                }
                break;
            }
            case R.id.popu_custom_key_edit_layout: {
                // Only the account that owns the current group may edit the keys; any other
                // account gets a toast instead of the learning screen.
                GroupBean groupBean = ManagerFactory.getGroupManager().getCurGroup();
                if (groupBean.getOwnerAcctid() != UserManager.user.getAcctid()) {
                    LsToast.show("您不是当前房屋的拥有者，不能修改自定义遥控器");
                } else {
                    FragLearnKey fragLearnKey = new FragLearnKey();
                    fragLearnKey.setInfraredBean(infraredBean);
                    showFrag(fragLearnKey);
                }

                break;

            }
        }
    }


    public InfraredBean getInfraredBean() {
        return infraredBean;
    }

    /**
     * Also gives the view its data; set this before the fragment is shown.
     */
    public void setInfraredBean(InfraredBean infraredBean) {
        this.infraredBean = infraredBean;

    }

}
