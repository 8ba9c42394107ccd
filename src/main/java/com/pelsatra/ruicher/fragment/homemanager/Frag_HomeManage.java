/*
 * Lists the house groups stored in the local database as rows, with a trailing row for devices
 * that are not in any house, and lets the user pick, rename or delete a house. onCoreViewCreated
 * sets the group DAO and the current user, then calls initData to wire the list and loadData to
 * rebuild the rows from the database. Long-pressing a row leads through dialogs to modifyGroupName
 * or a delete request. Renames and deletes also go to the server through HomeManagerController.
 * readMsg decodes the replies and calls refreshView, which drops a deleted row or rebuilds the
 * list.
 */
package com.pelsatra.ruicher.fragment.homemanager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertEditDialog;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.entitys.HomeManagerBean;
import com.pelsatra.ruicher.fragment.homemanager.adapter.Adapter_MenuHomeManage;
import com.pelsatra.ruicher.net.controller.HomeManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.RcToast;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcEditText;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 类说明：首页菜单项——房屋管理
 */
public class Frag_HomeManage extends BaseFragment {

    @InjectView(R.id.frag_homemanange_listview)
    ListView listView;

    /**
     * Backing list shared with the adapter; loadData fills it, and its last entry is always the
     * unassigned-devices row added by addNoGroupDevice, which is why handlers compare positions
     * with size() - 1.
     */
    List<HomeManagerBean> listItems = null;
    Adapter_MenuHomeManage adapterMenuHomeManage;
    View lv_view;
    /**
     * Id of the selected house, persisted under "curGroupId"; loadData shows the row icon only for
     * the group with this id.
     */
    long curGroupId = 0;
    Dao<GroupBean, Object> dao;
    UserBean userBean;
    /**
     * Makes the first refreshView call a no-op, since onCoreViewCreated has already loaded the
     * list.
     */
    boolean isFirstRun = true;
    /**
     * Id of a group whose delete request was sent, kept so refreshView can drop that row without a
     * reload; 0 means none pending.
     */
    private long groupIdDelTmp=0;

    /**
     * Must run after listView is injected; it creates a fresh list and adapter each time, so
     * refreshView's rebuild path calls it again before loadData.
     */
    private void initData() {
        curGroupId = PreferenceUtil.getLong("curGroupId");
        listItems = new ArrayList<HomeManagerBean>();
        adapterMenuHomeManage = new Adapter_MenuHomeManage(getActivity(), listItems);
        listView.setAdapter(adapterMenuHomeManage);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last adapter position is the unassigned-devices row, so it opens that screen
                // instead of selecting a house.
                if (position == listItems.size() - 1) {
                    showFrag(Frag_Menu_HomeNoAdd.newInstance());
                } else if (((listItems != null)) && (listItems.size() > position) && (!(position == listItems.size() - 1))) {
                    // Selecting a house persists its id, rebuilds the rows so only this one shows
                    // the icon, then leaves the screen.
                    curGroupId = Long.valueOf(((HomeManagerBean) listItems.get(position)).getGroupId());
                    PreferenceUtil.putLong("curGroupId", curGroupId);
                    loadData();
                    onBack();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> viewGroup, View view,
                                           int position, long id) {
                onItemLongClickManager(position);
                return true;
            }
        });
    }

    /**
     * Offers edit (the dialog's cancel button) or delete (its confirm button) for a house row; the
     * unassigned-devices row and any position past it are ignored.
     */
    private void onItemLongClickManager(final int position) {
        if ((listItems == null) || listItems.size() - 1 <= position) {

            return;
        }
        // Both choices dismiss this dialog before opening the next one, so two dialogs never
        // stack.
        SweetAlertDialog  reDialog=new SweetAlertDialog(getActivity(), 3);
reDialog.setTitleText(mContext.getString(R.string.fangwuguanli))
        .setContentText("")
        .setCancelText(mContext.getString(R.string.btn_edit))
        .setConfirmText(mContext.getString(R.string.delete))
        .showCancelButton(true)
        .setIsCancle(true)
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                editDialogMangaer(position);
            }
        })
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                deleteDialogMangaer(position);
            }
        }).show();

    }

    /**
     * Refuses the unassigned-devices row and the row whose name equals the localized my_room
     * string; it also returns silently when no stored GroupBean has this groupId.
     */
    private void deleteDialogMangaer(int position) {
        if ((listItems == null) || (listItems.size() - 1 <= position)) {
            RcToast.show(getActivity(), mContext.getString(R.string.wodefangwubunengshanchu));

            return;
        }
        final long groupId = listItems.get(position).getGroupId();
        String myRoom = mContext.getString(R.string.my_room);
        if (myRoom.equals(listItems.get(position)
                .getHome_name())) {
            RcToast.show(
                    getActivity(),
                    mContext.getString(R.string.wodefangwubunengshanchu));
            return;
        }

        try {
            Dao<GroupBean, Object> groupDao = ManagerFactory.getGroupManager()
                    .getDao();
            List<GroupBean> list_group = groupDao.queryForEq("groupId",
                    groupId);
            if ((list_group == null) || list_group.size() <= 0) {
                return;
            }
            // Cancelling turns the same dialog into a type 1 notice with no listeners instead of
            // closing it; confirming shows the "deleteGroup" progress dialog and sends the delete
            // request.
            new SweetAlertDialog(getActivity(), 3)
                    .setTitleText(mContext.getString(R.string.quedingshanchugaifangjian))
                    .setContentText(mContext.getString(R.string.shanchuhougaifangjiandeshebei))
                    .setCancelText(mContext.getString(R.string.cancel))
                    .setConfirmText(mContext.getString(R.string.sure))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.setTitleText(mContext.getString(R.string.yijingquxiao))
                                    .setContentText(mContext.getString(R.string.ninkeyijixushiyonggaifangjianshebai))
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(1);
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            showProgressDialog("deleteGroup");
                            HomeManagerController.deleteGroup(groupId);
                            // Recorded so refreshView, called when the delete reply succeeds, can
                            // remove this row from the adapter.
                            groupIdDelTmp=groupId;
                            sweetAlertDialog.cancel();
                        }
                    })
                    .show();


        } catch (SQLException e) {
        }

    }

    /**
     * Editing is allowed only for a real house row that is not named my_room and whose group is
     * owned by the current user's acctid; each refusal shows a toast and returns.
     */
    private void editDialogMangaer(final int position) {
        if ((listItems == null) || (listItems.size() - 1 <= position)) {
            RcToast.show(getActivity(), mContext.getString(R.string.wodefangwubunengbianji));
            return;
        }
        final long groupId = listItems.get(position).getGroupId();
        String myRoom = mContext.getString(R.string.my_room);
        if (mContext.getString(R.string.my_room).equals(listItems.get(position)
                .getHome_name())) {
            RcToast.show(
                    getActivity(),
                    mContext.getString(R.string.wodefangwubunengbianji));
            return;
        }
        if (listItems.get(position).getGroup().getOwnerAcctid() != userBean.getAcctid()) {
            RcToast.show(
                    getActivity(),
                    mContext.getString(R.string.bunengbianjihaoyoufenxiangdefangwu));
            return;
        }

        // The edit dialog starts with the current name; confirm passes the typed text to
        // modifyGroupName with the row's bean, which does its own empty check.
        SweetAlertEditDialog dialog = new SweetAlertEditDialog(getActivity(), 3)
                .setCancelClickListener(new SweetAlertEditDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertEditDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertEditDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertEditDialog sDialog) {
                        sDialog.cancel();
                        String houseName = sDialog.getContentText();
                        modifyGroupName(houseName, listItems.get(position));
                    }
                });
        dialog.setTitleText(mContext.getString(R.string.fangwubianji)).setContentText(listItems.get(position).getHome_name())
                .setCancelText(mContext.getString(R.string.cancel))
                .setConfirmText(mContext.getString(R.string.sure));
        dialog.show();
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        // The footer is inflated here but attached in onCoreViewCreated, once listView exists.
        View localView = inflater.inflate(
                R.layout.frag_homemanage, null);
        lv_view = inflater.inflate(
                R.layout.listview_footer_homemanage, null);
        return localView;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // The footer opens the add-house screen with an empty name and id 0.
        lv_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showFrag(Frag_AddNewHome.newInstance("", 0L));
            }
        });
        // The count check keeps a repeated view creation from adding the footer twice.
        if (listView.getFooterViewsCount() < 1) {
            listView.addFooterView(lv_view);
        }

        setTitle(mContext.getString(R.string.fangwuguanli));
        setTitleRightVisiable(false, mContext.getString(R.string.btn_edit));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);

        Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        titleRight.setCompoundDrawables(null, null, null, null);

        // dao and userBean must be set before initData and loadData, since loadData queries dao
        // and compares owners with userBean.
        dao = ManagerFactory.getGroupManager().getDao();
        // Falls back to the first stored user when no user is held in memory or its acctid is 0.
        if (UserManager.user == null || UserManager.user.getAcctid() == 0) {
            userBean = ManagerFactory.getUserManager().getFirst();
        } else {
            userBean = UserManager.user;
        }
        initData();
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_left:
                onBack();
                break;

            case R.id.app_right:

                // The right title button toggles edit mode, telling the state apart by its current
                // label.
                if (titleRight.getText().toString().trim().equals(mContext.getString(R.string.btn_edit))) {
                    if (adapterMenuHomeManage != null) {
                        adapterMenuHomeManage.editHomeName(true);
                        titleRight.setText(mContext.getString(R.string.btn_complete));
                    }
                } else {
                    adapterMenuHomeManage.editHomeName(false);
                    titleRight.setText(mContext.getString(R.string.btn_edit));
                    // Reads the name editor of each visible child except the last (the
                    // unassigned-devices row); an empty field aborts with a toast, though names
                    // already read stay in listItems.
                    for (int i = 0; i < listItems.size() - 1; i++) {
                        // getChildAt indexes visible children, so this reads the edit field of
                        // each on-screen row in turn.
                        RcEditText nameEdit = (RcEditText) listView.getChildAt(i).findViewById(R.id.tv_homemanage_homename_edit);
                        if (nameEdit == null || StringUtil.isEmpty(nameEdit.getText().toString())) {
                            RcToast.show(getActivity(), mContext.getString(R.string.fangwunichengbunengweikong));
                            return;
                        }
                        listItems.get(i).setHome_name(nameEdit.getText().toString());
                    }
                    adapterMenuHomeManage.setListItems(listItems);
                    try {
                        // For each group the user owns that is not named my_room, a match by id is
                        // renamed in the database and a modifyGroup request is sent, so the
                        // progress dialog opens once per changed group.
                        List<GroupBean> list_gb = dao.queryForEq("ownerAcctid", userBean.getAcctid());
                        for (GroupBean groupBean : list_gb) {
                            for (HomeManagerBean item : listItems) {
                                if (!groupBean.getGroupName().trim().equals(mContext.getString(R.string.my_room)) && groupBean.getGroupId() == item.getGroupId()) {
                                    groupBean.setGroupName(item.getHome_name() + "");
                                    dao.update(groupBean);
                                    showProgressDialog("modifyGroup");
                                    HomeManagerController.modifyGroup(item.getGroupId(), item.getHome_name());
                                }
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void refreshView() {
        if (!isFirstRun) {
            // While refreshPlayerInfoIng is set, the list is not reloaded; only a pending deleted
            // row is removed in place, and nothing changes if none is pending.
            if(RuicherConfig.refreshPlayerInfoIng){
                if(groupIdDelTmp>0) {
                    // Removes the first entry whose groupId equals groupIdDelTmp and clears the
                    // marker; the adapter is then refreshed.
                    List<HomeManagerBean> list = adapterMenuHomeManage.getListItems();
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getGroupId() == groupIdDelTmp) {
                                list.remove(i);
                                groupIdDelTmp = 0;
                                break;
                            }
                        }
                    }
                    adapterMenuHomeManage.setListItems(list);
                    adapterMenuHomeManage.notifyDataSetChanged();
                }
            }else {
                // Otherwise the adapter and list are recreated and refilled from the database.
                initData();
                loadData();
            }
        } else {
            isFirstRun = false;
        }
    }

    /**
     * Rebuilds listItems from every stored group, then appends the unassigned-devices row and
     * refreshes the adapter.
     */
    private void loadData() {
        try {
            List<GroupBean> list_gb = dao.queryForAll();
            if (list_gb != null) {
                // Sorts by groupId ascending and treats null entries as equal; for stored ids 9, 2
                // and 5 the rows come out 2, 5, 9.
                Collections.sort(list_gb,
                        new Comparator<GroupBean>() {
                            @Override
                            public int compare(GroupBean fromB,
                                               GroupBean toB) {
                                if ((fromB == null)
                                        || (toB == null)) {
                                    return 0;
                                }
                                return fromB.getGroupId() > toB.getGroupId() ? 1
                                        : fromB.getGroupId() < toB.getGroupId() ? -1
                                        : 0;
                            }
                        });
            }

            // The list is cleared only when it holds more than one entry.
            if ((listItems != null) && (listItems.size() > 1)) {
                listItems.clear();
            }

            for (GroupBean groupBean : list_gb) {

                // A stored name equal to this literal is replaced in memory by the localized
                // my_room text, so the next check matches it.
                if(groupBean.getGroupName().equals("我的房屋")){
                    groupBean.setGroupName(mContext.getString(R.string.my_room));
                }
                long ownerAcctId = groupBean.getOwnerAcctid();
                // Groups named my_room are marked shared. Another account's my_room group is
                // listed only when a FriendBean with the owner's acctid exists.
                if (groupBean.getGroupName().equals(getActivity().getResources()
                        .getString(R.string.my_room))) {
                    if (ownerAcctId != userBean.getAcctid()) {
                        // A friend's shared house is listed only while that friend is known locally
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("acctid", ownerAcctId);
                        List<FriendBean> list_friend = ManagerFactory
                                .getFriendManager().getListByParams(params);
                        if (list_friend == null || list_friend.size() <= 0) {
                            continue;
                        }
                        HomeManagerBean item = new HomeManagerBean();

                        item.setHome_name(groupBean.getGroupName());
                        item.setIsShare("yes");
                        item.setGroupId(groupBean.getGroupId());
                        // The icon marks the current house: with curGroupId 5, only the row for
                        // group 5 gets VISIBLE.
                        if (curGroupId == groupBean.getGroupId()) {
                            item.setIv_icon(View.VISIBLE);
                        } else {
                            item.setIv_icon(View.INVISIBLE);
                        }
                        item.setGroup(groupBean);
                        listItems.add(item);
                        continue;
                    } else {
                        HomeManagerBean item = new HomeManagerBean();

                        item.setHome_name(groupBean.getGroupName());
                        item.setIsShare("yes");
                        item.setGroupId(groupBean.getGroupId());
                        if (curGroupId == groupBean.getGroupId()) {
                            item.setIv_icon(View.VISIBLE);
                        } else {
                            item.setIv_icon(View.INVISIBLE);
                        }
                        item.setGroup(groupBean);
                        listItems.add(item);

                        continue;
                    }
                }
                // Any other group is always listed. For another owner, a known friend gives it the
                // shared flag, and a name of the friend's nickname, a hyphen and the literal is
                // rewritten with the localized string.
                HomeManagerBean item = new HomeManagerBean();
                item.setGroupId(groupBean.getGroupId());
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("acctid", ownerAcctId);

                if (groupBean.getOwnerAcctid() != userBean.getAcctid()) {
                    List<FriendBean> list_friend = ManagerFactory
                            .getFriendManager().getListByParams(params);
                    if (list_friend != null && list_friend.size() > 0) {
                        if (groupBean.getGroupName().equals(
                                list_friend.get(0).getNickName()
                                        + "-" + "我的房屋")) {
                            groupBean.setGroupName(list_friend.get(0).getNickName() + "-"
                                    + RuicherApplication.getInstance().getString(R.string.wodefangwu));
                        }
                        item.setIsShare("yes");
                        item.setHome_name(groupBean.getGroupName());
                    } else {
                        item.setHome_name(groupBean.getGroupName());
                    }
                } else {
                    item.setHome_name(groupBean.getGroupName());
                }
                if (curGroupId == groupBean.getGroupId()) {
                    item.setIv_icon(View.VISIBLE);
                } else {
                    item.setIv_icon(View.INVISIBLE);
                }
                item.setGroup(groupBean);
                listItems.add(item);

            }
            // Appended last so the unassigned-devices row stays at index size() - 1.
            addNoGroupDevice();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listView.getFooterViewsCount() < 1) {
            listView.addFooterView(lv_view);
        }
        adapterMenuHomeManage.notifyDataSetChanged();
    }

    /**
     * Adds the unassigned-devices row: a localized label, hidden icon and no group set.
     */
    public void addNoGroupDevice(){
        if(listItems == null)   return ;
        HomeManagerBean noAddDevicesItem = new HomeManagerBean();

        Map<String, Object> params = new HashMap<String, Object>();

        noAddDevicesItem.setHome_name(mContext.getString(R.string.weitianjiadeshebei));
        noAddDevicesItem.setIv_icon(View.INVISIBLE);
        listItems.add(noAddDevicesItem);

    }

    @Override
    public void showFrag(BaseFragment frag) {
        // Opens the fragment through the fragment currently held by FragMain rather than from this
        // one.
        FragMain.getFragMain().getCurrentFragment().showFrag(frag);
    }

    @Override
    public void readMsg(Object obj) {
        try {
            // The cast assumes every message reaches this method as a byte array; a failed cast
            // lands in the catch and is shown as a toast.
            HomeManagerController.deleteGroupResponse((byte[]) obj,
                    new DecodeListener() {
                        @Override
                        public void onSuccess(Object o) {
                            closeProgressDialog("deleteGroup");
                            RcToast.show(getActivity(), mContext.getString(R.string.chenggongshanchufenzu));
                            refreshView();
                        }

                        @Override
                        public void onError(Object o) {
                            RcToast.show(getActivity(), mContext.getString(R.string.shanchufenzushibai));
                        }
                    });
            HomeManagerController.modifyGroupResponse((byte[]) obj,
                    new DecodeListener() {
                        @Override
                        public void onSuccess(Object o) {
                            closeProgressDialog("modifyGroup");
                            RcToast.show(getActivity(), mContext.getString(R.string.xiugaichenggong));
                            refreshView();
                        }

                        @Override
                        public void onError(Object o) {
                            RcToast.show(getActivity(), mContext.getString(R.string.xiugaishibai));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
    }




    /**
     * Shared by the edit dialog: it rejects a null or empty name, updates the row right away, then
     * renames the matching owned group.
     */
    private void modifyGroupName(String houseName, HomeManagerBean itemBean) {

        if (houseName == null || StringUtil.isEmpty(houseName)) {
            RcToast.show(getActivity(), mContext.getString(R.string.fangwunichengbunengweikong));
            return;
        }

        itemBean.setHome_name(houseName);
        adapterMenuHomeManage.notifyDataSetChanged();
        try {
            List<GroupBean> list_gb = dao.queryForEq("ownerAcctid", userBean.getAcctid());
            for (GroupBean groupBean : list_gb) {
                // Groups named my_room are skipped even if the id matches, so the row shows the
                // new name but nothing is saved or sent.
                if (!groupBean.getGroupName().trim().equals(mContext.getString(R.string.my_room)) && groupBean.getGroupId() == itemBean.getGroupId()) {
                    groupBean.setGroupName(itemBean.getHome_name() + "");
                    dao.update(groupBean);

                    // 下面这段代码控制打开进度对话框
                    showProgressDialog("modifyGroup");
                    // The request carries the group id and the new name; the reply is handled in
                    // readMsg, whose success path calls refreshView.
                    HomeManagerController.modifyGroup(itemBean.getGroupId(),itemBean.getHome_name());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
