/*
 * Lets the user pick friends from the local friend table who are not yet shared into the current
 * group, and add them to it as family members over the network. When the view is created, the
 * fragment reads the refresh listener from its arguments and the group id from preferences.
 * initData then loads all friends and the group's share rows, and loadData builds the list rows,
 * dropping accounts that are already shared. Tapping a row toggles its selection, and the title's
 * right button sends one add request per selected row, counting them in requestNum. Each incoming
 * byte-array message reaches readMsg, which passes the same payload to four response decoders.
 * Search looks in the local table first and asks the server only when nothing local matches.
 */
package com.pelsatra.ruicher.fragment.familymanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.database.model.ShareBean;
import com.pelsatra.ruicher.entitys.FamilyItemBean;
import com.pelsatra.ruicher.fragment.familymanager.adapter.Adapter_MenuFamily;
import com.pelsatra.ruicher.fragment.messagecenter.Frag_AddFriend_ListDetail;
import com.pelsatra.ruicher.net.controller.FamilyManagerController;
import com.pelsatra.ruicher.net.controller.FriendManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.OtherLoginUserUtils;
import com.pelsatra.ruicher.util.RcToast;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcEditText;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.InjectView;

public class Frag_Menu_FamilyAdd extends BaseFragment implements android.widget.AdapterView.OnItemClickListener, Adapter_MenuFamily.AdapterMenuFamilyAddFriendListener {

    @InjectView(R.id.lv_familyadd_friend)
    ListView lv_friend;
    Adapter_MenuFamily adapter_MenuFamily;
    /**
     * Rows shown in the list; each row's Iv_select holds 0 when selected and 4 when not.
     */
    List<FamilyItemBean> listItems;
    View view;
    @InjectView(R.id.et_adddev_name)
    private RcEditText searchEditText;
    @InjectView(R.id.btn_add_search)
    private Button searchBtn;

    Dao<FriendBean, Object> friendDao = null;
    Dao<ShareBean, Object> shareDao = null;
    List<FriendBean> list_friends = null;
    List<ShareBean> list_share;
    /**
     * Add-member requests still awaiting a response: the first request of a batch shows the
     * progress dialog, and the response that brings the count back to 0 closes it.
     */
    int requestNum = 0;
    /**
     * Group whose members are being added; it filters the share rows in initData and is sent with
     * every add request.
     */
    long curGroupId=0;
    private RefreshViewListenner listenner;

    /**
     * True while the list shows a server search result (loadData with true); the confirm button
     * then sends nothing and shows a toast instead.
     */
    private boolean isShowAddFriendList = false;

    /**
     * The listener travels through the argument Bundle as a Serializable, which is why
     * RefreshViewListenner extends Serializable.
     */
    public static Frag_Menu_FamilyAdd newInstance(RefreshViewListenner refreshViewListenner) {
        Frag_Menu_FamilyAdd frag_Menu_FamilyAdd = new Frag_Menu_FamilyAdd();
        Bundle bundle = new Bundle();
        bundle.putSerializable("listenner", refreshViewListenner);
        frag_Menu_FamilyAdd.setArguments(bundle);
        return frag_Menu_FamilyAdd;
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_menu_familyadd, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {

        // Without arguments listenner stays null, and a successful add then skips the refresh
        // callback.
        Bundle bundle = getArguments();
        if (bundle != null) {
            listenner = (RefreshViewListenner) bundle.getSerializable("listenner");
        }
        setTitle("");
        setTitleRightVisiable(true, mContext.getString(R.string.sure));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        Drawable drawableLeft = this.getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        // Clears any drawable on the right title view so it shows only the confirm text.
        titleRight.setCompoundDrawables(null, null, null, null);

        // 读取当前分组id
        curGroupId = PreferenceUtil.getLong("curGroupId");
        // Must run after curGroupId is read, because initData queries share rows by that id.
        initData();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
                // With selections 0, 4, 0 the loop sends two requests and requestNum becomes 2.
                // Rows with 4 are skipped, and if none is selected nothing is sent and no toast
                // appears.
                if (listItems != null && !isShowAddFriendList) {
                    for (int i = 0; i < listItems.size(); i++) {
                        int visable = listItems.get(i).getIv_select();
                        if (visable == 0) {
                            requestNum++;
                            // Only the first request of the batch opens the dialog, so it is not
                            // opened once per row.
                            if (requestNum == 1)
                                showProgressDialog("addFamilyMember");

                            FamilyManagerController.addFamilyMember(listItems.get(i)
                                    .getFriendAcctid(), curGroupId);

                        }
                    }
                } else {
                    RcToast.show(getActivity(), mContext.getString(R.string.qingxuanzefenxiangdehaoyou));
                }
                break;
            case R.id.btn_add_search:
                search();
                break;
        }
    }

    private void initData() {

        // 查询出所有的好友
        try {
            friendDao = ManagerFactory.getFriendManager().getDao();
            shareDao = ManagerFactory.getShareManager().getDao();

            list_friends = friendDao.queryForAll();
            // Share rows of the current group; their shareAcctId marks friends that are already
            // members.
            list_share = shareDao.queryForEq("groupId", curGroupId);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The adapter and listeners are set up before loadData, which fills listItems and notifies
        // this adapter.
        listItems = new ArrayList<FamilyItemBean>();
        adapter_MenuFamily = new Adapter_MenuFamily(getActivity(), listItems);
        lv_friend.setAdapter(adapter_MenuFamily);
        adapter_MenuFamily.setAddFriendListener(this);
        searchBtn.setOnClickListener(this);
        lv_friend.setOnItemClickListener(this);

        loadData(list_friends, false);
    }

    /**
     * Rebuilds listItems from the given friends, skipping any friend whose acctid equals some
     * share row's shareAcctId. For example, friends 5, 7 and 9 with a share row for 7 give rows 5
     * and 9. Every row starts unselected (4), and its add-friend control is set to 0 when
     * isShowAddFriend is true, else 4.
     */
    private void loadData(List<FriendBean> list, boolean isShowAddFriend) {
        isShowAddFriendList = isShowAddFriend;
        listItems.clear();
        boolean flag = false;
        for (FriendBean friendBean : list) {
            flag = false;
            if (list_share != null && list_share.size() > 0) {

                for (ShareBean bean : list_share) {
                    if (bean.getShareAcctId() == friendBean.getAcctid()) {
                        // 说明已经分享
                        flag = true;
                    }
                }
            }
            if (!flag ) {
                FamilyItemBean itemBean = new FamilyItemBean();
                itemBean.setIv_icon(friendBean.getIcon());
                itemBean.setTv_name(friendBean.getNickName());
                itemBean.setTv_account(friendBean.getFriendAccount());
                itemBean.setFriendAcctid(friendBean.getAcctid());
                itemBean.setType(friendBean.getType());
                itemBean.setIv_select(4);
                itemBean.setIsShowAddFriend(isShowAddFriend ? 0 : 4);
                listItems.add(itemBean);
            }
        }
        adapter_MenuFamily.setListItems(listItems);
        adapter_MenuFamily.notifyDataSetChanged();
        // The empty-list message depends on list_friends, the whole friend table, not on the list
        // passed in. A search whose matches are all shared therefore reports that everything is
        // shared.
        if (listItems != null && listItems.size() == 0) {
            if (list_friends != null && list_friends.size() == 0) { //好友列表为空，展示当前没有好友
                RcToast.show(getActivity(), mContext.getString(R.string.nindagnqianmeiyouhaoyou));
            } else if (list_friends != null) { //好友列表不为空，展示您已分享给所有好友
                RcToast.show(getActivity(), mContext.getString(R.string.ninyifenxianggeisuoyouhaoyou));
            } else {
                RcToast.show(getActivity(), mContext.getString(R.string.nindangqianmeiyouhaoyouqingtianjiahou));
            }
        }

    }


    /**
     * Toggles the tapped row between 0 and 4. If the adapter's count has drifted from listItems,
     * the adapter's list is taken first so the position indexes the right row.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long l) {

        if (listItems != null) {
            if (listItems.size() != adapter_MenuFamily.getCount()) {
                listItems = adapter_MenuFamily.getListItems();
            }
        }

        if (position < listItems.size()) {
            if (listItems.get(position).getIv_select() == 0) {
                listItems.get(position).setIv_select(4);
            } else {
                listItems.get(position).setIv_select(0);
            }

            adapter_MenuFamily.notifyDataSetChanged();
        } else {
            // A position past the end of listItems changes no selection; it only reloads the
            // adapter with the current rows.
            adapter_MenuFamily.refList(listItems);
            adapter_MenuFamily.notifyDataSetChanged();
        }

    }

    public void search() {

        List<FriendBean> listLocal = null;
        List<FriendBean> listLocalNick = null;
        List<FriendBean> myList = new ArrayList<>();

        // Blank input shows the empty-account toast and runs no query.
        if(searchEditText.getText()!=null && !StringUtil.isEmpty(searchEditText.getText().toString())){
            String mobileNum = searchEditText.getText().toString();
                try {
                    // Substring match on the account; a failed query leaves listLocal null, and
                    // the nickname query still runs.
                    listLocal = friendDao.queryBuilder().where().like("friendAccount", "%" + mobileNum + "%").query();
                    System.out.println(listLocal);


                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    listLocalNick = friendDao.queryBuilder().where().like("nickName", "%" + mobileNum + "%").query();
                    System.out.println(listLocal);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            if (listLocal != null && listLocal.size() > 0) {
                myList.addAll(listLocal);
            }
            // Merges the nickname matches after the account matches, skipping duplicates by
            // acctid. For text "13", account hit A (id 1) and nickname hits A and B (id 2) give
            // [A, B].
            if (listLocalNick != null && listLocalNick.size() > 0) {
                for (FriendBean nickBean : listLocalNick) {
                    boolean found = false;
                    for (FriendBean bean : myList) {
                        if (bean.getAcctid() == nickBean.getAcctid()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        myList.add(nickBean);
                    }
                }
            }
            if (null != myList && myList.size() > 0) {
                loadData(myList, false);
            } else {
                // The dialog opened here is closed by the searchFriends or nickname decoder in
                // readMsg.
                showProgressDialog("searchFriends");

                // Input accepted by isValidNo goes to the exact account search; anything else goes
                // to the server's nickname search.
                if (OtherLoginUserUtils.isValidNo(mobileNum)) {
                    FriendManagerController.searchFriends(mobileNum);
                } else {
                    // 根据昵称模糊查询
                    FriendManagerController.searchFriendsByNickName(mobileNum);
                }
            }
        }else{
            RcToast.show(getActivity(), mContext.getString(R.string.sousuozhanghaobunengweikong));
        }
    }

    /**
     * Called by the adapter's add-friend control. The dialog is opened and closed right around the
     * send, and the result toast comes later from addFriendsResponse.
     */
    @Override
    public void addFriend(View v, String friendAccount) {


        showProgressDialog("addFriend");
        // Epoch seconds truncated to int; for example 1,700,000,000,000 ms becomes 1,700,000,000,
        // below the int maximum of about 2.147 billion.
        int occurTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        FriendManagerController.addFriends(friendAccount, occurTime);
        closeProgressDialog("addFriend");

    }

    @Override
    public void readMsg(Object event) {
        try {
            // The same payload is offered to all four decoders in turn; the first is for
            // add-member responses.
            FamilyManagerController.addFamilyMemberResponse((byte[]) event, new DecodeListener() {
                public void onSuccess(Object obj) {
                    // Only the response that brings the count to 0 shows success, refreshes the
                    // caller and leaves the fragment. Earlier failures in the same batch do not
                    // stop this.
                    requestNum--;
                    if (requestNum == 0) {
                        RcToast.show(getActivity(), mContext.getString(R.string.success));
                        if (listenner != null) {
                            listenner.refreshView();
                        }
                        closeProgressDialog("addFamilyMember");
                        onBack();
                    }

                }

                // Each failure shows a toast. If the last response fails, the dialog closes but
                // the fragment stays open.
                public void onError(Object obj) {
                    RcToast.show(getActivity(), mContext.getString(R.string.fail));
                    requestNum--;
                    if (requestNum == 0) {
                        closeProgressDialog("addFamilyMember");
                    }
                }
            });

            // 根据手机号查询好友
            FriendManagerController.searchFriendsResponse((byte[]) event, new DecodeListener() {

                public void onSuccess(Object obj) {
                    // A single server match is shown with its add-friend control (loadData with
                    // true), which also blocks the confirm button.
                    FriendBean friendBean = (FriendBean) obj;
                    List<FriendBean> listLocal = new ArrayList<FriendBean>();
                    listLocal.add(friendBean);
                    loadData(listLocal, true);
                    closeProgressDialog("searchFriends");
                }

                public void onError(Object obj) {
                    RcToast.show(getActivity(), mContext.getString(R.string.fail));
                    closeProgressDialog("searchFriends");
                }
            });

            // 添加好友
            FriendManagerController.addFriendsResponse((byte[]) event, new DecodeListener() {

                public void onSuccess(Object obj) {
                    RcToast.show(getActivity(), mContext.getString(R.string.success));
                }

                public void onError(Object obj) {
                    RcToast.show(getActivity(), mContext.getString(R.string.fail));
                }
            });

            // 根据昵称模糊查询好友
            FriendManagerController.searchFriendsResponseByNickName((byte[]) event, new DecodeListener() {

                public void onSuccess(Object obj) {
                    closeProgressDialog("searchFriends");
                    // A non-empty list opens the detail list fragment; an empty list or another
                    // type only closes the dialog.
                    if (obj instanceof List<?>) {
                        List<FriendBean> friends = (List<FriendBean>) obj;
                        if (friends.size() > 0) {
                            // 跳转到查询好友信息的列表界面
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", (Serializable) friends);
                            showFrag(Frag_AddFriend_ListDetail.newInstance(bundle));
                        }
                    }
                }

                public void onError(Object obj) {
                    RcToast.show(getActivity(), mContext.getString(R.string.fail));
                    closeProgressDialog("searchFriends");
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
            LsToast.show(e1.getLocalizedMessage());
        }
    }

    @Override
    public boolean onBack() {
        // Hides the soft keyboard tied to the search field before the normal back handling.
        hideInput(getActivity(), searchEditText);
        return super.onBack();
    }

    private void hideInput(Context mContext, View view) {
        InputMethodManager imm = (InputMethodManager) (mContext)
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Callback that the caller supplies to reload its view after members are added; it must be
     * Serializable to travel in the Bundle.
     */
    public interface RefreshViewListenner extends Serializable {
        void refreshView();
    }
}
