/*
 * Shows a drop-down list of the groups (homes) stored in the local ORMLite database and lets the
 * user pick the current one. The chosen group id lives in preferences under "curGroupId". The
 * constructor reads it, loadData marks the matching row, and a row tap writes the new id back,
 * calls the listener with no arguments, restores the anchor's down arrow and closes the window.
 * Each showPopupWindow call rebuilds the list and adapter from the database. The anchor must be a
 * TextView, because it is cast to swap its bottom arrow icon between up while open and down once
 * closed.
 */
package com.pelsatra.ruicher.extension;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.entitys.HomeManagerBean;
import com.pelsatra.ruicher.fragment.homemanager.adapter.Adapter_MenuHomeManage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义弹出PopuWindow
 */
public class PopuwindowHome extends PopupWindow  {
    private PopuwindownListener listener;
    private View conentView;
    private ListView listView;
    List<HomeManagerBean> listItems=null;
    Adapter_MenuHomeManage adapterMenuHomeManage;
    long curGroupId = 0;
    Dao<GroupBean, Object> dao;
    UserBean userBean;
    Activity activity;
    View titleView;

    public PopuwindowHome(Activity context) {
        activity= context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载popuwindow的布局
        conentView = inflater.inflate(R.layout.popu_homemanage, null);

        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        // Unlike the other menus, this one sizes itself from the live display. Width is half of it
        // plus 50 px, for example 590 on a 1080 px display.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        // 给popuwindow设置内容自定义View
        setContentView(conentView);
        // 为popuwindow设置大小
        setWidth(w / 2 + 50);
        setHeight(LayoutParams.WRAP_CONTENT);
        // 设置popuwindow可被点击,点击外面可以取消
        setFocusable(true);
        setOutsideTouchable(true);

        // 刷新状态
        update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 实例化一个ColorDrawable颜色为透明
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AnimationPreview);

        // This is read once here. After that, onItemClick keeps the field in step by writing both
        // the field and the preference.
        curGroupId = PreferenceUtil.getLong("curGroupId");
        listView = (ListView) conentView.findViewById(R.id.frag_homemanange_listview);
        dao = ManagerFactory.getGroupManager().getDao();
        // Rows are judged as own or someone else's against this account: the logged-in user if
        // present with a non-zero acctid, otherwise the first stored user.
        if(UserManager.user!=null&&UserManager.user.getAcctid()!=0)
            userBean= UserManager.user;
        else
            userBean= ManagerFactory.getUserManager().getFirst();
    }

    private void initData() {
        // A new list and adapter are created on every show, so each opening reflects the database
        // at that moment.
        listItems = new ArrayList<>();
        adapterMenuHomeManage = new Adapter_MenuHomeManage(activity, listItems);
        listView.setAdapter(adapterMenuHomeManage);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击当前房间，切换信息
                if (listItems == null || listItems.size() <= position) return;
                if (position == listItems.size()) return;
                // The picked group becomes current both in memory and in preferences, so the next
                // show, or any other reader of "curGroupId", sees it.
                curGroupId = Long.valueOf(listItems.get(position).getGroupId());
                PreferenceUtil.putLong("curGroupId", curGroupId);

                if (listener != null)
                    listener.onClick();

                if (titleView != null) {
                    TextView viewT = (TextView) titleView;
                    viewT.setCompoundDrawablesWithIntrinsicBounds(null, null, null, activity.getResources().getDrawable(R.mipmap.icon_down_ic));
                }

                dismiss();
            }
        });

        loadData();

        // This runs on every close path (outside tap, back key, item pick or a second anchor tap),
        // so the arrow returns to down however the window closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (titleView != null) {
                    TextView viewT = (TextView) titleView;
                    viewT.setCompoundDrawablesWithIntrinsicBounds(null, null, null, activity.getResources().getDrawable(R.mipmap.icon_down_ic));
                }
            }
        });
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            // The anchor is remembered so the item-click and dismiss handlers can reset this same
            // view's arrow.
            titleView = parent;
            // 初始化各种数据
            initData();

            //切换标题箭头图标
            TextView viewT = (TextView) parent;
            viewT.setCompoundDrawablesWithIntrinsicBounds(null, null, null, activity.getResources().getDrawable(R.mipmap.icon_up_ic));

            // 以下拉方式显示popupwindow
            int deltaWidth = (getWidth() - parent.getWidth()) / 2;
            // Centres the list under the anchor and places it 18 px below it. For example, a 590
            // px popup under a 190 px anchor gives x offset -200.
            showAsDropDown(parent, 0 - deltaWidth, 18);

        } else {
            this.dismiss();
        }
    }

    private void loadData() {
        try {
            // Every group row is loaded here. The query and all the building below sit in one try
            // block, so any failure is printed and the adapter is still notified with the rows
            // added before it.
            List<GroupBean> list_gb = dao.queryForAll();

            if(list_gb!=null) {
                /**排序**/
                Collections.sort(list_gb, new Comparator<GroupBean>() {
                    @Override
                    public int compare(GroupBean groupBean, GroupBean t1) {
                        int i = 0;
                        if (groupBean != null && t1 != null) {
                            if (groupBean.getGroupId() > t1.getGroupId()) {
                                i = 1;
                            } else if (groupBean.getGroupId() < t1.getGroupId()) {
                                i = -1;
                            }
                        }

                        return i;
                    }
                });
            }
            if(listItems!=null&&listItems.size()>1)
                listItems.clear();
            for (GroupBean groupBean : list_gb) {
                // A group stored under the default name literal is renamed, in memory only, to the
                // localised my_room string, so the check below matches both forms.
                if(groupBean.getGroupName().equals("我的房屋")){ //数据库显示该值
                    groupBean.setGroupName(activity.getResources().getString(R.string.my_room));
                }
                long ownerAcctId = groupBean.getOwnerAcctid();
                //使用我的房间
                if (groupBean.getGroupName().equals(activity.getResources().getString(R.string.my_room))) {
                    // Another account's default home is listed only if a friend record exists for
                    // its owner's acctid; otherwise it is skipped entirely.
                    if (ownerAcctId != userBean.getAcctid()) {//非我的房间，只保留好友的
                        Map<String, Object> params = new HashMap();
                        params.put("acctid", ownerAcctId);
                        List<FriendBean> list_friend = ManagerFactory.getFriendManager().getListByParams(params);
                        if(list_friend!=null&&list_friend.size()>0){
                            HomeManagerBean item = new HomeManagerBean();
                            item.setHome_name(groupBean.getGroupName());
                            item.setIsShare("yes");
                            item.setGroupId(groupBean.getGroupId());
                            if (PopuwindowHome.this.curGroupId == groupBean.getGroupId())
                                item.setIv_icon(View.VISIBLE);
                            else
                                item.setIv_icon(View.INVISIBLE);
                            item.setGroup(groupBean);

                            listItems.add(item);
                        }
                    }else{//是我的房间
                        // The current user's own default home is always listed and flagged as
                        // shared.
                        HomeManagerBean item = new HomeManagerBean();
                        item.setHome_name(groupBean.getGroupName());
                        item.setIsShare("yes");
                        item.setGroupId(groupBean.getGroupId());
                        if (PopuwindowHome.this.curGroupId == groupBean.getGroupId())
                            item.setIv_icon(View.VISIBLE);
                        else
                            item.setIv_icon(View.INVISIBLE);
                        item.setGroup(groupBean);

                        listItems.add(item);
                    }
                } else {
                    // Any other group is always listed; ownership and friend records only affect
                    // its display name and share flag.
                    HomeManagerBean item = new HomeManagerBean();
                    item.setGroupId(groupBean.getGroupId());


                    Map<String, Object> params = new HashMap();
                    params.put("acctid", ownerAcctId);
                    if (groupBean.getOwnerAcctid() != userBean.getAcctid()) {
                        List<FriendBean> list_friend = ManagerFactory.getFriendManager().getListByParams(params);
                        if(list_friend!=null&&list_friend.size()>0){
                            // Only the first friend record is used. A name made of that nickname
                            // and the stored suffix becomes nickname + "-" + the localised
                            // wodefangwu string; other names are kept.
                            if(groupBean.getGroupName().equals(list_friend.get(0).getNickName()+"-我的房屋")){
                                groupBean.setGroupName(list_friend.get(0).getNickName()+"-"+RuicherApplication.getInstance().getString(R.string.wodefangwu));
                            }
                            item.setIsShare("yes");
                            item.setHome_name(groupBean.getGroupName());
                        }else{
                            // Without a friend record, the share flag stays unset for another
                            // account's group.
                            item.setHome_name(groupBean.getGroupName());
                        }
                    } else
                        item.setHome_name(groupBean.getGroupName());
                    // Only the row whose id equals curGroupId gets a visible icon; INVISIBLE hides
                    // the icon for all other rows while keeping its space.
                    if (PopuwindowHome.this.curGroupId == groupBean.getGroupId())
                        item.setIv_icon(View.VISIBLE);
                    else
                        item.setIv_icon(View.INVISIBLE);
                    item.setGroup(groupBean);

                    listItems.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is notified even after an exception, so the list shows whatever rows were
        // built before the failure.
        adapterMenuHomeManage.notifyDataSetChanged();
    }
    public void setListener(PopuwindownListener listener) {
        this.listener = listener;
    }

    public interface PopuwindownListener {
        /**
         * This is called with no arguments after a pick; the new id is available from the
         * "curGroupId" preference.
         */
        public void onClick();
    }
}
