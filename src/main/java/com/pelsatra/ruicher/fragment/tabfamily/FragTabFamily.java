/*
 * Shows the current group's smart-home scenes in a list and keeps that list current while the view
 * exists. When the view is created, init builds a FamilyAdapter from the database, and a daemon
 * Timer then fires every second. Each tick posts to the UI thread, where the adapter's times are
 * refreshed and refreshView reloads from the database if the list is still empty. Toggles in the
 * list send switch requests over TCP. Long-press deletions send a delete request, and the delete
 * response arriving in readMsg triggers another refreshView.
 */
package com.pelsatra.ruicher.fragment.tabfamily;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.adapter.FamilyAdapter;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.SmartHomeBean;
import com.pelsatra.ruicher.net.controller.SmartHomeController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcCircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * 首页
 *
 */
public class FragTabFamily extends BaseFragment {

    @InjectView(R.id.frag_tab_family_list)
    private ListView listView;
    @InjectView(R.id.app_left)
    private RcCircleImageView titleLeftBtn;
    /**
     * Set only by init. Both the timer tick and refreshView treat null as "not built yet" and call
     * init through refreshView.
     */
    private FamilyAdapter adapter;

    /**
     * Holds at most one running timer. It is created in onCoreViewCreated and cancelled and
     * cleared in onDestroyView.
     */
    private Timer timer = null;


    /**
     * Shared body of the one-second tick. It is run from a wrapper task scheduled by the timer,
     * not scheduled directly.
     */
    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            // The timer thread can outlive the activity. A null activity skips the tick, and any
            // exception is only printed so the timer thread keeps going.
            try {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.refTime();
                            }
                            // Also covers an adapter with zero rows, so an empty list is retried
                            // from the database every second until rows appear.
                            if (adapter == null || adapter.getCount() < 1) {

                                refreshView();

                            }
                        }
                    });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_tab_family, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // Cancels a timer left from an earlier view so that only one timer ticks at a time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //开启每秒任务
        timer = new Timer(true);
        // 加载用户头像
        Utils.loadUserPhoto(this, titleLeftBtn);
        //构建界面
        init();
        // A java.util.TimerTask can be scheduled only once, so a new wrapper is made on each
        // schedule. The reused task field runs inside it. The first tick runs immediately, because
        // the delay is 0.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, 0, 1000);
    }

    @Override
    public void onDestroyView() {
        // Stops the ticks before the view goes away, so no further UI work is posted for a dead
        // view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    /**
     * 刷新房间状态
     */
    public void refStatus() {
        // Mirrors RuicherConfig.smartHomeMap onto the adapter rows. A row whose parameterId has a
        // true entry gets isClose 2, and false gives 1. Rows with no entry are left unchanged, and
        // nothing happens when the list or map is empty.
        if (adapter != null) {
            List<SmartHomeBean> smartHomeBeanList = adapter.getList();
            if (smartHomeBeanList != null && smartHomeBeanList.size() > 0
                    && RuicherConfig.smartHomeMap.size() > 0) {
                for (int i = 0; i < smartHomeBeanList.size(); i++) {
                    if (RuicherConfig.smartHomeMap
                            .containsKey(smartHomeBeanList.get(i).getParameterId())) {
                        smartHomeBeanList.get(i).setIsClose(
                                RuicherConfig.smartHomeMap.get(
                                        smartHomeBeanList.get(i).getParameterId()) ? 2 : 1);
                    }
                }
                adapter.refreshList(smartHomeBeanList);
            }
        }
    }

    /**
     * 加载首页
     */
    public void init() {
        // Rows are loaded for the current group's groupId and ordered by parameterId. Entries
        // stored under the literal name are renamed to the localized resource string. Each row
        // whose name ends with that string is then inserted at index 0. For example, rows [A, G1,
        // B, G2], with G1 and G2 matching, become [G2, G1, A, B].
        if (mContext != null) {
            GroupBean bean = ManagerFactory.getGroupManager().getCurGroup();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("groupId", bean.getGroupId());
            List<SmartHomeBean> list = ManagerFactory.getSmartHomeManager()
                    .getListByParams(map, "parameterId", true);

            List<SmartHomeBean> list2 = new ArrayList<SmartHomeBean>();
            for (SmartHomeBean smartHomeBean : list) {
                if (smartHomeBean.getParameterName().equals("家庭保镖")) {
                    smartHomeBean.setParameterName(mContext
                            .getString(R.string.jiatingbaobiao));
                }

                if (smartHomeBean.getParameterName().endsWith(
                        mContext.getString(R.string.jiatingbaobiao))) {
                    list2.add(0, smartHomeBean);
                } else {
                    list2.add(smartHomeBean);
                }
            }

            adapter = new FamilyAdapter(this, mContext, list2);
            adapter.setChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Without an active TCP connection the switch request is not sent and only a
                    // toast is shown. The toggle itself keeps its new checked state.
                    if (CoreTcpUtil.isActive()) {
                        SmartHomeBean bean = (SmartHomeBean) buttonView
                                .getTag();
                        SmartHomeController.switchSmartHomeRequest(bean.getHomeId(), bean.getParameterId(), isChecked);
                    } else {
                        LsToast.show(mContext.getString(R.string.fuwuqiweilianjiexiaoxifasongshibai));
                    }
                }
            });
            adapter.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(final View v) {
                    // The row's bean is carried in the view tag. Null tags and the localized
                    // guard-named row are ignored, so these rows cannot be deleted.
                    final SmartHomeBean smartBean = (SmartHomeBean) v.getTag();
                    if (smartBean != null
                            && !mContext.getString(R.string.jiatingbaobiao)
                            .equals(smartBean.getParameterName())) {
                        // Deletion is allowed only for the user who owns the scene or the owner of
                        // the current group. Anyone else gets a toast.
                        if (smartBean.getParamAcctid() == UserManager.user
                                .getAcctid()
                                || ManagerFactory.getGroupManager()
                                .getCurGroup().getOwnerAcctid() == UserManager.user
                                .getAcctid()) {
                            new SweetAlertDialog(FragTabFamily.this
                                    .getActivity(), SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(
                                            mContext.getString(R.string.quedingshanchugaizhinengchangjing))
                                    .setContentText("")
                                    .setCancelText(
                                            mContext.getString(R.string.cancel))
                                    .setConfirmText(
                                            mContext.getString(R.string.sure))
                                    .showCancelButton(true)
                                    .setCancelClickListener(
                                            new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(
                                                        SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                }
                                            })
                                    .setConfirmClickListener(
                                            new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(
                                                        SweetAlertDialog sDialog) {

                                                    // The progress dialog stays open until readMsg
                                                    // handles the delete response. The row is removed
                                                    // from the adapter right away, without waiting for
                                                    // that response.
                                                    showProgressDialog();
                                                    SmartHomeController
                                                            .delSmartHomeRequest(
                                                                    smartBean
                                                                            .getHomeId(),
                                                                    smartBean
                                                                            .getParameterId());
                                                    sDialog.cancel();

                                                    if (smartBean != null) {
                                                        adapter.getList().remove(
                                                                smartBean);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }).show();

                        } else {
                            LsToast.show(mContext
                                    .getString(R.string.haoyoushedingchangjing));
                        }
                    }
                    // Returning false leaves the long-press unconsumed.
                    return false;
                }
            });

            listView.setAdapter(adapter);
        }
    }

    @Override
    public void refreshView() {
        // While RuicherConfig.refreshPlayerInfoIng is set, the whole refresh is skipped, including
        // the avatar check below.
        if (RuicherConfig.refreshPlayerInfoIng)
            return;
        if (adapter != null) {
            GroupBean bean = ManagerFactory.getGroupManager().getCurGroup();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("groupId", bean.getGroupId());
            List<SmartHomeBean> list = ManagerFactory.getSmartHomeManager()
                    .getListByParams(map, "parameterId", true);
            List<SmartHomeBean> list2 = new ArrayList<SmartHomeBean>();
            for (SmartHomeBean smartHomeBean : list) {
                if (smartHomeBean.getParameterName().equals("家庭保镖")) {
                    smartHomeBean.setParameterName(mContext
                            .getString(R.string.jiatingbaobiao));
                }

                if (smartHomeBean.getParameterName().endsWith(
                        mContext.getString(R.string.jiatingbaobiao))) {
                    list2.add(0, smartHomeBean);
                } else {
                    list2.add(smartHomeBean);
                }
            }
            // Rows are replaced only when the query returned at least one row. An empty result
            // leaves the previously shown rows in place.
            if (list != null && list.size() > 0)
                adapter.refreshList(list2);
        } else {
            init();
        }
        try {
            //切换用户后，更换一下头像
            String iChangeUser = SharedPreferencesUtil.getData(getActivity(), "changeUserFragTabControl");
            // The stored flag is "true" after a user switch. The avatar is reloaded once and the
            // flag is cleared to an empty string, so later refreshes skip the reload.
            if ("true".equals(iChangeUser)) {
                // 加载用户头像
                Utils.loadUserPhoto(this, titleLeftBtn);

                SharedPreferencesUtil.saveData(getActivity(),
                        "changeUserFragTabControl", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                ((MainActivity) getActivity()).showMenu();
                break;
            case R.id.app_right:
                FragSmartHomeAdd fragSmartHomeAdd = new FragSmartHomeAdd();
                showFrag(fragSmartHomeAdd);
                break;
        }
    }

    @Override
    public void readMsg(Object msg) {
        try {
            // Every incoming message is handed to the delete-response decoder. On success the
            // dialogs close and the list is reloaded from the database. On error the dialogs only
            // close, and the row already removed in the long-press handler is not restored here.
            SmartHomeController.delSmartHomeResponse(msg, new DecodeListener() {
                @Override
                public void onSuccess(Object result) {
                    closeProgressAllDialog();
                    refreshView();
                }

                @Override
                public void onError(Object result) {
                    closeProgressAllDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
