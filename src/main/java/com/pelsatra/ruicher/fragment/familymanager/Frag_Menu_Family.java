/*
 * Lists the members of the group whose id is stored under "curGroupId", with the current user's
 * own row always first, and lets the group owner drop a member's share or a non-owner leave the
 * group. loadData builds rows on a background thread, either from the cached player snapshot in
 * RuicherConfig or from the local ORMLite group, share and friend tables. It then posts the rows
 * to the adapter on the UI thread. A user who does not own the group instead triggers a server
 * request, and readMsg feeds that reply into getFamilyMembers. listItems, curGroupId, isOwnerGroup
 * and deletePosition are shared between the loader thread, dialog callbacks and readMsg.
 */
package com.pelsatra.ruicher.fragment.familymanager;

import Common.PBMessage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.ShareBean;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.entitys.FamilyItemBean;
import com.pelsatra.ruicher.fragment.familymanager.adapter.Adapter_MenuFamily;
import com.pelsatra.ruicher.net.controller.FamilyManagerController;
import com.pelsatra.ruicher.net.controller.HomeManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.LogUtils;
import com.pelsatra.ruicher.util.RcToast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 功能：家庭成员管理列表
 */
public class Frag_Menu_Family extends BaseFragment implements AdapterView.OnItemLongClickListener {
    private View view;
    @InjectView(R.id.lv_menufamily_family)
    private ListView lv_family;
    /**
     * Built in initData and rebuilt whenever initData runs again; rows reach it only through
     * refList.
     */
    private Adapter_MenuFamily adapter_MenuFamily;
    /**
     * Replaced wholesale by loadData, quchong and the leave-group reply rather than edited in
     * place; onItemLongClick re-reads it from the adapter so positions match the rows on screen.
     */
    private List<FamilyItemBean> listItems;
    private TextView emptyView;
    /**
     * Friend rows matched from local shares during the database path; emptied at the start of each
     * such load.
     */
    private List<FriendBean> list_friendInCurGroup;
    /**
     * Both ids are set in initData; curGroupId is also overwritten by the leave-group reply in
     * readMsg.
     */
    private long curUserAcctId;
    private long curGroupId;
    /**
     * Holds the last local share query for the current group.
     */
    private List<ShareBean> list_shareBeans;
    /**
     * Both DAOs are fetched in onCreate and are used only by the local-database branch of
     * loadData.
     */
    private Dao<ShareBean, Object> shareDao = null;
    private Dao<FriendBean, Object> friendDao = null;
    /**
     * Set from the local group table in onCoreViewCreated and forced to true after leaving a
     * group; while false, loadData leaves the empty-view visibility untouched.
     */
    private boolean isOwnerGroup = true;
    /**
     * Set after a successful leave so that refreshView calls initData before reloading, picking up
     * the new curGroupId.
     */
    private boolean isLogoutFamily = false;
    /**
     * Row index of the member whose share removal was last confirmed; -1 means none. readMsg
     * removes that row only when the index is above 0 and inside the adapter's count.
     */
    int deletePosition = -1;

    public static Frag_Menu_Family newInstance() {
        Frag_Menu_Family frag_Menu_Family = new Frag_Menu_Family();
        return frag_Menu_Family;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadData's database branch dereferences these, so they must be assigned before any load
        // runs.
        shareDao = ManagerFactory.getShareManager().getDao();
        friendDao = ManagerFactory.getFriendManager().getDao();
    }

    /**
     * Reads the current account and group, then binds a new adapter over fresh empty lists.
     * Calling it again, as refreshView does after a leave, blanks the list and switches to the
     * group id now stored in preferences.
     */
    private void initData() {
        ManagerFactory.getUserManager();
        curUserAcctId = UserManager.getUserBean().getAcctid();
        // Same preference key that the leave-group reply writes back.
        curGroupId = PreferenceUtil.getLong("curGroupId");
        listItems = new ArrayList<>();
        list_friendInCurGroup = new ArrayList<>();
        adapter_MenuFamily = new Adapter_MenuFamily(getActivity(), listItems);
        lv_family.setAdapter(adapter_MenuFamily);
        lv_family.setOnItemLongClickListener(this);
    }

    /**
     * Each call starts its own thread; all view work is posted back through runOnUiThread. The
     * result ends up in listItems, and that list is handed to the adapter with refList.
     */
    private void loadData() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The cached snapshot is used only when it exists and refreshPlayerInfoIng is
                    // set; otherwise rows come from the local tables.
                    if (RuicherConfig.playerInfoCache != null && RuicherConfig.refreshPlayerInfoIng) {
                        listItems = new ArrayList<>();
                        // Stays 0 when no cached group has the current id. The owner comparison
                        // then fails for any non-zero account, and the server request path is
                        // taken.
                        long owmerId = 0;
                        // No break, so if several groups share the id the last one's owner wins.
                        for (PBMessage.Group group : RuicherConfig.playerInfoCache.getGroupListList()) {
                            if (group.getGroupId() == curGroupId) {
                                owmerId = group.getOwnerAcctid();
                            }
                        }
                        // Only the owner builds rows here; anyone else gets rows later from the
                        // server reply.
                        if (owmerId == curUserAcctId) {
                            List<ShareBean> shareBeanList = new ArrayList<>();
                            // Gathers every share, from every friend, whose group id is the
                            // current group, one ShareBean per share.
                            for (PBMessage.Friend friend : RuicherConfig.playerInfoCache.getFriendListList()) {
                                for (PBMessage.Share share : friend.getShareToFriendList()) {
                                    if (curGroupId == share.getGroupId()) {
                                        ShareBean shareBean = new ShareBean();
                                        shareBean.setGroupId(share.getGroupId());
                                        shareBean.setDeviceAcctId(share.getDeviceAcctid());
                                        shareBean.setDeviceAccount(share.getDeviceAccount());
                                        shareBean.setShareAccount(share.getShareAccount());
                                        shareBean.setShareAcctId(share.getShareAcctid());
                                        shareBeanList.add(shareBean);
                                    }
                                }
                            }

                            // The user's own row is added first, so position 0 is always the user.
                            // onItemLongClick ignores position 0, and the empty-view check treats
                            // a size above 1 as having members.
                            UserInfoBean userInfoBean = UserManager.userInfo;
                            if (userInfoBean != null) {
                                FamilyItemBean curUser = new FamilyItemBean();
                                curUser.setAcctid(userInfoBean.getAcctid());
                                curUser.setTv_name(userInfoBean.getNickname());
                                curUser.setTv_account(userInfoBean.getAccount());
                                curUser.setIv_icon(userInfoBean.getIcon());
                                curUser.setType(userInfoBean.getUserType());
                                curUser.setIv_select(4);
                                listItems.add(curUser);
                            } else {
                                LogUtils.e(TAG, "自己为空了");
                            }
                            // Resolves each share to a friend by comparing the friend's account id
                            // with the share's id. A friend named by two shares gets two rows;
                            // this path does not call quchong.
                            for (ShareBean shareBean : shareBeanList) {
                                for (PBMessage.Friend friend : RuicherConfig.playerInfoCache.getFriendListList()) {
                                    int shareid = 0;
                                    if (owmerId == curUserAcctId) {
                                        shareid = shareBean.getShareAcctId();
                                    } else {
                                        shareid = shareBean.getDeviceAcctId();
                                    }
                                    if (friend.getAcctid() == shareid) {
                                        FamilyItemBean itemBean = new FamilyItemBean();
                                        itemBean.setAcctid(friend.getAcctid());
                                        itemBean.setTv_name(friend.getNickName());
                                        itemBean.setTv_account(friend.getFriendAccount());
                                        itemBean.setIv_icon(friend.getIcon());
                                        itemBean.setType(friend.getType());
                                        itemBean.setIv_select(4);
                                        listItems.add(itemBean);
                                    }
                                }
                            }
                            LogUtils.e(TAG, GsonKit.toJson(listItems));
                        } else { // 不是群主 查家庭成员
                            // The request is sent from the UI thread under the progress tag
                            // "getFamilyMember". The reply is handled in readMsg, where
                            // getFamilyMembers appends to listItems.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog("getFamilyMember");
                                    FamilyManagerController.getFamilyMember(curGroupId);
                                }
                            });
                        }
                        // Runs on both branches. In the non-owner case listItems is still the
                        // empty list created above, so the adapter is cleared until the server
                        // reply arrives. For example, an owner with only their own row has size 1,
                        // so the empty view is shown.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isOwnerGroup) {
                                    if (listItems != null && listItems.size() > 1) {
                                        emptyView.setVisibility(View.GONE);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                                adapter_MenuFamily.refList(listItems);
                                adapter_MenuFamily.notifyDataSetChanged();
                            }
                        });
                    } else { // 从本地数据库读取
                        // Database path, used when no refreshing snapshot is available.
                        long owmerId = 0;
                        List<GroupBean> list_group = null;
                        try {
                            Dao<GroupBean, Object> groupDao = ManagerFactory.getGroupManager().getDao();
                            // The first matching group row supplies the owner; a SQLException is
                            // swallowed and leaves the owner at 0.
                            list_group = groupDao.queryForEq("groupId", curGroupId);
                            if (list_group != null && list_group.size() > 0) {
                                owmerId = list_group.get(0).getOwnerAcctid();
                            }
                        } catch (SQLException e) {
                        }
                        // Both lists are reset so rows from a previous load never carry over.
                        listItems = new ArrayList<>();
                        if (list_friendInCurGroup != null && list_friendInCurGroup.size() > 0) {
                            list_friendInCurGroup.clear();
                        }
                        if (owmerId == curUserAcctId) {
                            try {
                                // Each local share of the current group is resolved to a friend
                                // through the friend table.
                                list_shareBeans = shareDao.queryForEq("groupId", curGroupId);
                                for (ShareBean shareBean : list_shareBeans) {
                                    if (list_group != null && list_group.size() > 0) {
                                        owmerId = list_group.get(0).getOwnerAcctid();
                                    }
                                    int shardId = 0;
                                    if (owmerId == curUserAcctId) {
                                        shardId = shareBean.getShareAcctId();
                                    } else {
                                        shardId = shareBean.getDeviceAcctId();
                                    }
                                    shareBean.getShareAcctId();
                                    // Only the first friend row per id is kept; a share whose
                                    // account has no local friend row adds nothing.
                                    List<FriendBean> list_fb = friendDao.queryForEq("acctid", shardId);
                                    if (list_fb != null && list_fb.size() > 0) {
                                        list_friendInCurGroup.add(list_fb.get(0));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            UserInfoBean userInfoBean = UserManager.userInfo;
                            if (userInfoBean != null) {
                                FamilyItemBean curUser = new FamilyItemBean();
                                curUser.setAcctid(userInfoBean.getAcctid());
                                curUser.setTv_name(userInfoBean.getNickname());
                                curUser.setTv_account(userInfoBean.getAccount());
                                curUser.setIv_icon(userInfoBean.getIcon());
                                curUser.setType(userInfoBean.getUserType());
                                curUser.setIv_select(4);
                                listItems.add(curUser);
                            }
                            // Friend rows follow the user's own row in share order.
                            for (int i = 0; i < list_friendInCurGroup.size(); i++) {
                                FamilyItemBean itemBean = new FamilyItemBean();
                                itemBean.setAcctid(list_friendInCurGroup.get(i).getAcctid());
                                itemBean.setTv_name(list_friendInCurGroup.get(i).getNickName());
                                itemBean.setTv_account(list_friendInCurGroup.get(i).getFriendAccount());
                                itemBean.setIv_icon(list_friendInCurGroup.get(i).getIcon());
                                itemBean.setType(list_friendInCurGroup.get(i).getType());
                                itemBean.setIv_select(4);
                                listItems.add(itemBean);
                            }
                            // Removes repeated accounts, keeping first occurrences. For example,
                            // shares to A, B and A give rows: self, A, B.
                            quchong();
                        } else { // 不是群主 查家庭成员
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog("getFamilyMember");
                                    FamilyManagerController.getFamilyMember(curGroupId);
                                }
                            });
                        }
                        // refList is called before the count check so that getCount reflects the
                        // list just built.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter_MenuFamily.refList(listItems);
                                if (isOwnerGroup) {
                                    // Goes by the adapter count: a count above 1 means at least one
                                    // member besides the current user's own row.
                                    if (adapter_MenuFamily.getCount() > 1) {
                                        emptyView.setVisibility(View.GONE);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                                adapter_MenuFamily.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception ends this load without a UI update. That includes
                    // getActivity() returning null once the fragment is detached.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 按账号去重
     */
    public void quchong() {
        // Does nothing for zero or one row. Otherwise it keeps the first row for each account with
        // a quadratic scan over the kept rows. A row whose account is null is always kept, because
        // the check is skipped for it. The result replaces listItems, so it must run before the
        // list is handed to the adapter.
        if (listItems != null && listItems.size() > 1) {
            List<FamilyItemBean> listTmp = new ArrayList<>();
            for (FamilyItemBean familyItemBean : listItems) {
                boolean has = false;
                for (FamilyItemBean fm : listTmp) {
                    if (familyItemBean.getTv_account() != null) {
                        if (familyItemBean.getTv_account().equals(fm.getTv_account())) {
                            has = true;
                            break;
                        }
                    }
                }
                if (!has) {
                    listTmp.add(familyItemBean);
                }
            }
            listItems = listTmp;
        }
    }


    @Override
    public void onClick(View v) {
        // Both title buttons get this fragment as listener in onCoreViewCreated; the right one
        // leaves the group or adds members depending on ownership.
        switch (v.getId()) {
            case R.id.app_left: // 回退
                onBack();
                break;
            case R.id.app_right: // 右侧按钮
                rightBtnManager();
                break;
        }
    }

    @Override
    public void showFrag(BaseFragment frag) {
        // Opens the fragment from FragMain's current fragment rather than from this one.
        FragMain.getFragMain().getCurrentFragment().showFrag(frag);
    }

    /**
     * 修改分享关系 成员长按监听
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long id) {
        // Re-read from the adapter so the index matches the rows shown, including after readMsg
        // has removed one.
        listItems = adapter_MenuFamily.getListItems();
        // Position 0 is the user's own row and cannot be removed.
        if (position != 0) {
            // Stored before the dialog appears; readMsg uses it when the removal reply arrives.
            deletePosition = position;
            try {
                // Ownership is re-derived from preferences and the local group table on each long
                // press rather than taken from isOwnerGroup. If the group has no local row,
                // nothing happens.
                final long curGroupId = PreferenceUtil.getLong("curGroupId");
                ManagerFactory.getUserManager();
                final long curUserAcctid = UserManager.getUserBean().getAcctid();
                Dao<GroupBean, Object> groupDao = ManagerFactory.getGroupManager().getDao();
                final List<GroupBean> list_group = groupDao.queryForEq("groupId", curGroupId);
                if (list_group != null && list_group.size() > 0) {
                    long ownerId = list_group.get(0).getOwnerAcctid();
                    if (ownerId == curUserAcctid) { // 自己是群主
                        final long acctid = listItems.get(position).getAcctid();
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(mContext.getString(R.string.quedingpojiefenxiangguanxi))
                                .setContentText(mContext.getString(R.string.jiechuhoujiangbunengzaishiyonghuxiangfenxiangdeshebei))
                                .setCancelText(mContext.getString(R.string.cancel))
                                .setConfirmText(mContext.getString(R.string.sure))
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() { // 取消
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Cancelling only turns the dialog into a confirmation
                                        // notice; no request is sent.
                                        sDialog.setTitleText(mContext.getString(R.string.yijingquxiao))
                                                .setContentText(mContext.getString(R.string.keyijixushiyonghuxiangfenxiangdeshebei))
                                                .setConfirmText("OK")
                                                .showCancelButton(false)
                                                .setCancelClickListener(null)
                                                .setConfirmClickListener(null)
                                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    }
                                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {  // 确定
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The progress tag "deleteFamilyMember" is closed by either
                                // listener in readMsg for the removal reply.
                                showProgressDialog("deleteFamilyMember");
                                FamilyManagerController.deleteFamilyMember(acctid, curGroupId);
                                sDialog.cancel();
                            }
                        }).show();
                    } else { // 自己不是群主
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(mContext.getString(R.string.duibuqi))
                                .setContentText(mContext.getString(R.string.ninbushigaifangjiandeyongyouzhe))
                                .show();
                    }
                }
            } catch (SQLException e) {
            }
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the base fragment receives the returned view.
        view = inflater.inflate(R.layout.frag_menu_family, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // Chooses the right title button from ownership in the local group table: leave for
        // members, add for the owner. With no group row, isOwnerGroup keeps its default true and
        // the right button is not changed.
        setTitle(mContext.getString(R.string.jiatingchengyuan));
        try {
            Dao<GroupBean, Object> groupDao = ManagerFactory.getGroupManager().getDao();
            List<GroupBean> list_group = groupDao.queryForEq("groupId", PreferenceUtil.getLong("curGroupId"));
            if (list_group != null && list_group.size() > 0) {
                long groupOwnerId = list_group.get(0).getOwnerAcctid();
                ManagerFactory.getUserManager();
                // Despite its name this local holds the current user's account id, which is
                // compared with the group owner.
                long curGroupId = UserManager.getUserBean().getAcctid();
                if (groupOwnerId != curGroupId) {
                    setTitleRightVisiable(true, mContext.getString(R.string.tuichu));
                    isOwnerGroup = false;
                } else {
                    setTitleRightVisiable(true, mContext.getString(R.string.btn_add));
                    isOwnerGroup = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the group hides the right button.
            setTitleRightVisiable(false, mContext.getString(R.string.btn_add));
        }
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));

        // Gives the back button an icon and strips any drawables from the right button, which then
        // shows text only.
        Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        if (titleRight != null) {
            titleRight.setCompoundDrawables(null, null, null, null);
        }

        // The empty view is added to the ListView's parent so it sits beside the list. It must
        // exist before loadData, whose UI runnable changes its visibility.
        emptyView = getEmptyViewWhenListViewIsEmpty(mContext.getString(R.string.gaifangjianhaimeiyoufeixianggeirenhehaoyou));
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) lv_family.getParent()).addView(emptyView);

        titleLeft.setOnClickListener(this);
        if (titleRight != null) {
            titleRight.setOnClickListener(this);
        }
        // initData has to come first: loadData relies on the adapter, the ids and the lists it
        // sets up.
        initData();
        loadData();
    }

    /**
     * 当ListView为空时，返回空的提示控件
     *
     * @param info 空值提示信息
     * @return View
     */
    public TextView getEmptyViewWhenListViewIsEmpty(String info) {
        TextView emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText(info);
        emptyView.setTextSize(18);
        emptyView.setPadding(20, 0, 20, 0);
        emptyView.setTextColor(getActivity().getResources().getColor(R.color.tv_message));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    @Override
    public void readMsg(Object msg) {
        try {
            // The same incoming bytes are offered to all three response decoders in turn; the
            // controllers decide which listener fires. An exception skips the remaining decoders
            // and is shown as a toast.
            FamilyManagerController.deleteFamilyMemberResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    RcToast.show(getActivity(), mContext.getString(R.string.chenggongjiechufenxiang));
                    // The lower bound protects the user's own row and the -1 default; the upper
                    // bound guards against an index left from an older list.
                    if (deletePosition > 0 && adapter_MenuFamily != null && deletePosition < adapter_MenuFamily.getCount()) {
                        // Removes from the adapter's own list; onItemLongClick reads listItems
                        // back from the adapter, so later positions stay consistent.
                        adapter_MenuFamily.getListItems().remove(deletePosition);
                        adapter_MenuFamily.notifyDataSetChanged();
                    }
                    closeProgressDialog("deleteFamilyMember");
                }

                @Override
                public void onError(Object o) {
                    RcToast.show(getActivity(), mContext.getString(R.string.shibaijiechufenxiang));
                    closeProgressDialog("deleteFamilyMember");
                }
            });
            FamilyManagerController.getFamilyMemberResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        // Exceptions inside getFamilyMembers, such as a null own profile, are
                        // swallowed here, but the progress dialog is still closed.
                        PBMessage.GetGroupPlayerResponseS obj = (PBMessage.GetGroupPlayerResponseS) o;
                        if (obj != null && obj.getPlayerListList() != null) {
                            getFamilyMembers(obj);//获取家庭成员
                        }
                    } catch (Exception e) {

                    }
                    closeProgressDialog("getFamilyMember");
                }

                @Override
                public void onError(Object o) {
                    RcToast.show(getActivity(), mContext.getString(R.string.huoqujiatingchengyuanshibai));
                    closeProgressDialog("getFamilyMember");
                }
            });
            // Reply to leaving the group: the app moves to another current group and this screen
            // switches to owner mode.
            HomeManagerController.deleteGroupResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    closeProgressDialog("deleteGroup");
                    RcToast.show(getActivity(), mContext.getString(R.string.chenggongtuichujiatingchengyuan));
                    // The group manager's current group is tried first. Only when that id is 0 and
                    // a snapshot refresh is flagged does the code look for a group the user owns
                    // whose name equals the my_room string. It searches playerInfoCache first and
                    // otherwise loginInfoCache.
                    curGroupId = ManagerFactory.getGroupManager().getCurGroup().getGroupId();
                    if (curGroupId == 0) {
                        if (RuicherConfig.refreshPlayerInfoIng && UserManager.user != null) {
                            if (RuicherConfig.playerInfoCache != null) {
                                for (PBMessage.Group group : RuicherConfig.playerInfoCache.getGroupListList()) {
                                    if (group.getOwnerAcctid() == UserManager.user.getAcctid() &&
                                            group.getGroupName().equals(mContext.getString(R.string.my_room))) {
                                        curGroupId = group.getGroupId();
                                        break;
                                    }
                                }
                            } else if (RuicherConfig.loginInfoCache != null) {
                                for (PBMessage.Group group : RuicherConfig.loginInfoCache.getGroupListList()) {
                                    if (group.getOwnerAcctid() == UserManager.user.getAcctid() &&
                                            group.getGroupName().equals(mContext.getString(R.string.my_room))) {
                                        curGroupId = group.getGroupId();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    LogUtils.e(TAG, "成功退出家庭成员 curGroupId = " + curGroupId);
                    // Saved so that initData, run later from refreshView, reads the new group.
                    PreferenceUtil.putLong("curGroupId", curGroupId);
                    // With no group to fall back to, the screen is closed.
                    if (curGroupId == 0) {
                        onBack();
                    } else {
                        if (titleRight != null) {
                            titleRight.setText(mContext.getString(R.string.btn_add));
                        }
                        // Shows only the user's own row and turns the right button into "add".
                        // isLogoutFamily makes the next refreshView rebuild the adapter for the
                        // new group.
                        isOwnerGroup = true;
                        isLogoutFamily = true;
                        listItems = new ArrayList<>();
                        if (UserManager.userInfo != null) {
                            FamilyItemBean curUser = new FamilyItemBean();
                            curUser.setAcctid(UserManager.userInfo.getAcctid());
                            curUser.setTv_name(UserManager.userInfo.getNickname());
                            curUser.setTv_account(UserManager.userInfo.getAccount());
                            curUser.setIv_icon(UserManager.userInfo.getIcon());
                            curUser.setType(UserManager.userInfo.getUserType());
                            curUser.setIv_select(4);
                            listItems.add(curUser);
                        }
                        adapter_MenuFamily.refList(listItems);
                        adapter_MenuFamily.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Object o) {
                    RcToast.show(getActivity(), mContext.getString(R.string.tuichujiatingchengyuanshibai));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
    }

    /**
     * 获取家庭成员
     *
     * @param gs
     */
    private void getFamilyMembers(PBMessage.GetGroupPlayerResponseS gs) {
        List<Integer> familyIds = gs.getPlayerListList();
        UserInfoBean userInfoBean = UserManager.userInfo;
        FamilyItemBean curUser = new FamilyItemBean();
        // Throws when UserManager.userInfo is null; the caller in readMsg swallows that.
        curUser.setAcctid(userInfoBean.getAcctid());
        curUser.setTv_name(userInfoBean.getNickname());
        curUser.setTv_account(userInfoBean.getAccount());
        curUser.setIv_icon(userInfoBean.getIcon());
        curUser.setType(userInfoBean.getUserType());
        curUser.setIv_select(4);
        listItems.add(curUser);
        try {
            Dao<FriendBean, Object> friendDao = ManagerFactory.getFriendManager().getDao();
            for (Integer friendId : familyIds) {
                List<FriendBean> list_friend = friendDao.queryForEq("acctid", friendId);
                if (list_friend != null && list_friend.size() > 0) {
                    FamilyItemBean itemBean = new FamilyItemBean();
                    itemBean.setAcctid(list_friend.get(0).getAcctid());
                    itemBean.setTv_name(list_friend.get(0).getNickName());
                    itemBean.setTv_account(list_friend.get(0).getFriendAccount());
                    itemBean.setIv_icon(list_friend.get(0).getIcon());
                    itemBean.setType(list_friend.get(0).getType());
                    itemBean.setIv_select(4);
                    listItems.add(itemBean);
                }
            }
        } catch (SQLException e) {
        }
        adapter_MenuFamily.refList(listItems);
        adapter_MenuFamily.notifyDataSetChanged();
    }

    /**
     * 标题右侧按钮：群主添加家庭成员，非群主退出家庭
     */
    private void rightBtnManager() {
        // Ownership is read again from the local group table. If the group has no local row, the
        // add screen opens, just as it does for the owner.
        try {
            final long curGroupId = PreferenceUtil.getLong("curGroupId");
            ManagerFactory.getUserManager();
            long curUserAcctid = UserManager.getUserBean().getAcctid();
            Dao<GroupBean, Object> groupDao = ManagerFactory.getGroupManager().getDao();
            List<GroupBean> list_group = groupDao.queryForEq("groupId", curGroupId);
            if (list_group != null && list_group.size() > 0) {
                long ownerId = list_group.get(0).getOwnerAcctid();
                if (ownerId != curUserAcctid) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(mContext.getString(R.string.tuichujiatingchengyuan))
                            .setContentText(mContext.getString(R.string.tuichujiatingchengyuanhouninjiang))
                            .setCancelText(mContext.getString(R.string.cancel))
                            .setConfirmText(mContext.getString(R.string.sure))
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() { // 取消
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.setTitleText(mContext.getString(R.string.yijingquxiao))
                                            .setContentText(mContext.getString(R.string.keyijixushiyonghaoyoufenxianggeinidefangjian))
                                            .setConfirmText(mContext.getString(R.string.sure))
                                            .showCancelButton(false)
                                            .setCancelClickListener(null)
                                            .setConfirmClickListener(null)
                                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // The "deleteGroup" progress tag is closed in readMsg's success
                            // listener for the leave-group reply.
                            showProgressDialog("deleteGroup");
                            HomeManagerController.deleteGroup(curGroupId);
                            sDialog.cancel();
                        }
                    }).show();
                } else { // 添加家庭成员
                    // The add screen calls back into loadData to reload members after a change.
                    showFrag(Frag_Menu_FamilyAdd.newInstance(new Frag_Menu_FamilyAdd.RefreshViewListenner() {
                        @Override
                        public void refreshView() {
                            loadData();
                        }
                    }));
                }
            } else {
                showFrag(Frag_Menu_FamilyAdd.newInstance(new Frag_Menu_FamilyAdd.RefreshViewListenner() {
                    @Override
                    public void refreshView() {
                        loadData();
                    }
                }));
            }
        } catch (SQLException e) {
        }
    }

    @Override
    public void refreshView() {
        // After a leave, initData must run first to rebuild the adapter and pick up the group id
        // saved by readMsg; otherwise a plain reload is enough.
        if (isLogoutFamily) {  // 退出家庭后
            isLogoutFamily = false;
            initData();
            loadData();
        } else {
            loadData();
        }
    }

}
