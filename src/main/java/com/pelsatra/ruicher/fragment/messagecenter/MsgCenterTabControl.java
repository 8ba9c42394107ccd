/*
 * Builds the message-center list, which holds reservation requests, friend requests and friends
 * with their latest chat line, under a fixed header row for chat rows stored with friend account
 * id 0. Rows come from three sources: a hex-encoded protobuf string on MainActivity, local ORMLite
 * tables, and the login/player info caches on RuicherConfig. Everything lands in the static
 * listItems, which the adapter wraps. refreshView is the central rebuild and runs from view
 * creation, from mHandler message 0 and at the start of readMsg. It also consumes one-shot "true"
 * flags in SharedPreferences and resets each to an empty string. init must run before refreshView,
 * because the flag branches in refreshView call the adapter without a null check.
 */
package com.pelsatra.ruicher.fragment.messagecenter;

import Common.PBMessage.AskAddFriendRequestS;
import Common.PBMessage.DeleteFriendRequestCS;
import Common.PBMessage.Friend;
import Common.PBMessage.LoginPlayerRequestS;
import Common.PBMessage.RefreshUnReviewReserveList;
import Common.PBMessage.Reservation;
import Common.PBMessage.ReviewReserveCS;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.frame.AppFrame;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.widget.LsTextView;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.cache.TabControlManagerLogin;
import com.pelsatra.ruicher.cache.TabControlManagerRefresh;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.AskAddFriendBean;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ChatBean;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.dialog.RcChooseDialogRefuse;
import com.pelsatra.ruicher.entitys.MsgCenterItemBean;
import com.pelsatra.ruicher.fragment.messagecenter.adapter.Adapter_MainMessage;
import com.pelsatra.ruicher.net.controller.BespeakController;
import com.pelsatra.ruicher.net.controller.FriendManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.RcToast;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.SoftKeyBoardListener;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcCircleImageView;
import com.pelsatra.ruicher.view.RcEditText;
import com.pelsatra.ruicher.view.RcImageView;
import com.pelsatra.ruicher.view.RcTextView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Fragment for the message tab; list positions are shifted by one because the header view sits at
 * position 0.
 */
public class MsgCenterTabControl extends BaseFragment {

    @InjectView(R.id.app_left)// 左侧菜单
    private RcCircleImageView titleLeftBtn;
    @InjectView(R.id.app_right)// 右侧添加好友
    private ImageButton titleRightBtn;
    @InjectView(R.id.app_title)
    private LsTextView titleText;
    @InjectView(R.id.et_add_search)
    RcEditText searchEditText;
    @InjectView(R.id.lv_friend_friend)
    private ListView listView;

    /**
     * Static, so every instance of this fragment and the static upDataMemeryData share one list;
     * init replaces it with a new list, and several paths clear and refill it in place.
     */
    static List<MsgCenterItemBean> listItems = new ArrayList<MsgCenterItemBean>();
    Adapter_MainMessage adapter;
    /**
     * Set only by search() when a non-empty filter is applied, so the keyboard-hide handler resets
     * the filter only when one is active.
     */
    boolean isSearch = false;
    /**
     * Reused by the long-click handler to check whether the pressed row belongs to a stored
     * friend, and overwritten by initFriendListData with every stored friend.
     */
    List<FriendBean> list_friends = null;
    /**
     * Condition line of the header row; null until initHeardView runs, which is why refreshView
     * checks it before writing the latest header message.
     */
    RcTextView tv_account;

    private LayoutInflater layoutInflater;

    /**
     * Message 0 triggers a full refreshView on the handler's thread; other what values are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshView();
                    break;
            }
        }
    };
    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main_message, null);
        // Kept so initHeardView can inflate the header row later, in onCoreViewCreated.
        layoutInflater = inflater;
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the header must be added before init attaches the adapter, and init must
        // create the adapter before refreshView calls notifyDataSetChanged on it.
        titleText.setText(getString(R.string.tv_main_message));
        Utils.loadUserPhoto(this, titleLeftBtn);
        //添加列表headerview
        initHeardView();

        init();
        refreshView();
    }
    /**
     * 添加列表header view
     */
    private void initHeardView() {
        // The header reuses the regular message row layout; the friend-request buttons and
        // condition text are hidden because this row only opens FragPushMsg.
        View heardView = layoutInflater.inflate(R.layout.listview_item_message, null);
        RcImageView iv_photo = (RcImageView) heardView.findViewById(R.id.iv_message_photo);
        ImageView view = (ImageView) heardView.findViewById(R.id.iv_message_point);
        RcTextView tv_nick = (RcTextView) heardView.findViewById(R.id.tv_message_nick);
         tv_account = (RcTextView) heardView.findViewById(R.id.tv_message_condition);
        RcButton btn_accept = (RcButton) heardView.findViewById(R.id.btn_meesage_accept);
        RcButton btn_ignore = (RcButton) heardView.findViewById(R.id.btn_message_ignore);
        RcTextView view1 = (RcTextView) heardView.findViewById(R.id.tv_message_time);
        ImageView view2 = (ImageView) heardView.findViewById(R.id.iv_isonline);
        iv_photo.setImageResource(R.mipmap.push_msg_photo);
        tv_nick.setText(getString(R.string.app_name));
        tv_account.setVisibility(View.GONE);
        btn_accept.setVisibility(View.GONE);
        btn_ignore.setVisibility(View.GONE);
        // Chat rows stored with friendAccountId 0 feed the header; the last row returned by
        // getListByParams becomes its preview text, and the text stays hidden when there are none.
        Map<String, Object> map = new HashMap<>();
        map.put("friendAccountId",0);
        List<ChatBean> chatBeanList = ManagerFactory.getChatManager().getListByParams(map);
        if (chatBeanList != null && chatBeanList.size() > 0) {
            tv_account.setText(chatBeanList.get(chatBeanList.size() - 1).getContent());
            tv_account.setVisibility(View.VISIBLE);
        }

        // Clearing the adapter first lets addHeaderView succeed on older Android versions, which
        // reject a header once an adapter is set.
        listView.setAdapter(null);
        listView.addHeaderView(heardView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns off the message tip identified by 2 on every resume; refreshView does the same
        // after each rebuild.
        AppFrame.getAppFrame().isShowMsgTip(2, false);

    }

    private void init() {
        // A fresh list per init, so the adapter created next and the static field point at the
        // same instance.
        listItems = new ArrayList<MsgCenterItemBean>();
        adapter = new Adapter_MainMessage(this, listItems);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                    // Position 0 is the header row; every other position maps to listItems at
                    // position minus one. For example, a tap at position 3 opens the chat for
                    // listItems index 2.
                    if(arg2 == 0){
                        showFrag(new FragPushMsg());
                    }else{
                    // The account id is narrowed to int because Frag_Message_Chat takes it through
                    // putInt in the Bundle.
                    int friendAcctId = (int) listItems.get(arg2-1).getFriendAcctId();

                    Bundle bundle = new Bundle();
                    bundle.putString("icon", listItems.get(arg2-1).getIcon());
                    bundle.putString("nickname", listItems.get(arg2-1).getNick());
                    bundle.putInt("friendAcctId", friendAcctId);
                    showFrag(Frag_Message_Chat.newInstance(bundle));
                        }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                    // The header row cannot be deleted. Other rows are looked up in the friend
                    // table by acctid, so a pending friend request or a reservation row, which has
                    // no stored friend, shows no dialog.
                    if (position != 0) {
                        try {
                            Dao<FriendBean, Object> friendDao = ManagerFactory.getFriendManager().getDao();
                            list_friends = friendDao.queryForEq("acctid", listItems.get(position - 1).getFriendAcctId());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // The dialog appears only when at least one stored friend matches the
                        // row's account id.
                        if (list_friends.size() > 0) {
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(mContext.getString(R.string.quedingshanchuhaoyou))
                                    .setContentText(mContext.getString(R.string.shanchuhoufenxiangdefangjianjiangbeiqingchu))
                                    .setCancelText(mContext.getString(R.string.cancel))
                                    .setConfirmText(mContext.getString(R.string.sure))
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // Cancelling keeps the same dialog open but turns it
                                            // into an error-type "cancelled" notice with a single
                                            // OK button and no listeners.
                                            sDialog.setTitleText(mContext.getString(R.string.yijingquxiao))
                                                    .setContentText("")
                                                    .setConfirmText("OK")
                                                    .showCancelButton(false)
                                                    .setCancelClickListener(null)
                                                    .setConfirmClickListener(null)
                                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // position is final and captured, so the same
                                            // header-adjusted index is read again when the user
                                            // confirms. The row itself is removed later, when
                                            // readMsg rebuilds the list on DeleteFriendRequestCS.
                                            int friendAcctid = (int) listItems.get(position - 1).getFriendAcctId();
                                            FriendManagerController.deleteFriendsRequest(friendAcctid);
                                            sDialog.cancel();
                                        }
                                    })
                                    .show();
                        }
                    }

                // Returning true consumes the long press so the item-click listener does not also
                // open the chat.
                return true;
            }
        });
        listView.setAdapter(adapter);
        // initAskFriendData also loads reservations, so this pair fills reservations, friend
        // requests and friends in that order before the time sort below.
        initAskFriendData();
        initFriendListData();
        adapter.notifyDataSetChanged();

        searchEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the soft keyboard using the focused view's window token and then
                // runs the filter. Returning false lets the key event continue to the default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    search();
                }
                return false;
            }
        });
        SoftKeyBoardListener.setListener(getActivity(),
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {

                    }

                    @Override
                    public void keyBoardHide(int height) {
                        // When the keyboard closes, the field loses focus but stays focusable on
                        // touch, so the next tap reopens the keyboard.
                        searchEditText.clearFocus();
                        searchEditText.setFocusable(false);
                        searchEditText.setFocusableInTouchMode(true);
                        listView.hasFocus();
                        String searchStr = searchEditText.getText().toString();
                        // An emptied field after an active search restores the unfiltered list by
                        // filtering with an empty string.
                        if (TextUtils.isEmpty(searchStr) && isSearch) {
                            isSearch = false;
                            adapter.getFilter().filter("");
                        }
                    }
                });

        // 按照时间排序
        if (listItems != null) {
            // Newest first by timeLong. Rows with no chat get 0 from the cache path and sink to
            // the end. For example, times 50, 0 and 120 sort as 120, 50, 0.
            Collections.sort(listItems, new Comparator<MsgCenterItemBean>() {

                @Override
                public int compare(MsgCenterItemBean o1, MsgCenterItemBean o2) {
                    return Long.compare(o2.getTimeLong(), o1.getTimeLong());
                }
            });
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * A non-empty query filters through the adapter's Filter; an empty one only resets focus and
     * shows a toast, leaving any current filter in place.
     */
    private void search() {
        String searchStr = searchEditText.getText().toString();
        if (!TextUtils.isEmpty(searchStr)) {
            isSearch = true;
            adapter.getFilter().filter(searchStr);
        } else {
            searchEditText.clearFocus();
            searchEditText.setFocusable(false);
            searchEditText.setFocusableInTouchMode(true);
            RcToast.show(getActivity(), mContext.getString(R.string.sousuotianjianbunengweikong));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id: the left title button opens the side menu, which
        // requires the host activity to be MainActivity, and the right one opens the add-friend
        // screen.
        switch (v.getId()) {
            case R.id.app_left: // 左侧菜单栏
                ((MainActivity) getActivity()).showMenu();
                break;

            case R.id.app_right: // 右侧添加好友
                showFrag(Frag_Add_Friend.newInstance());
                break;

        }
    }

    /**
     * Marks that the login cache has already been merged into listItems, so that cache is read at
     * most once per fragment instance. After that, only playerInfoCache is merged.
     */
    boolean isFirst = false;

    /**
     * Merges friend requests and friends from the in-memory caches into listItems, skipping any
     * account id already present, so repeated calls do not duplicate rows.
     */
    private void refreshDataByCache() {

        // First pass only: reads the login snapshot. Because isFirst becomes true here, the
        // playerInfoCache block below can also run in the same call.
        if (RuicherConfig.loginInfoCache != null && !isFirst) {
            isFirst = true;
            LoginPlayerRequestS playerRequestS = RuicherConfig.loginInfoCache;
            List<AskAddFriendRequestS> list = playerRequestS.getAskFriendList();
            for (AskAddFriendRequestS askAddFriendBean : list) {
                LogUtils.e(TAG, "请求好友信息：" + askAddFriendBean.getNickName());
                MsgCenterItemBean itemBean = new MsgCenterItemBean();
                itemBean.setAccount(askAddFriendBean.getAskAccount());
                itemBean.setExtAccount(askAddFriendBean.getAskAccount());
                itemBean.setFriendAcctId(askAddFriendBean.getAskAcctid());
                itemBean.setFriendList(false);
                itemBean.setIcon(askAddFriendBean.getIcon());
                itemBean.setNick(askAddFriendBean.getNickName());
                // Request times are in seconds; getDateStr shows them as a yyyy-MM-dd date, while
                // timeLong keeps the raw value for sorting.
                itemBean.setTime(getDateStr(askAddFriendBean.getOccurTime()));
                itemBean.setTimeLong(askAddFriendBean.getOccurTime());
                boolean has = false;
                for (MsgCenterItemBean itb : listItems) {
                    if (itb.getFriendAcctId() == askAddFriendBean.getAskAcctid()) {
                        has = true;
                        break;
                    }
                }

                if (!has) {
                    AskAddFriendBean askBean = new AskAddFriendBean();
                    askBean.setAskAccount(askAddFriendBean.getAskAccount());
                    askBean.setAskAcctid(askAddFriendBean.getAskAcctid());
                    askBean.setOccurTime(askAddFriendBean.getOccurTime());
                    askBean.setNickName(askAddFriendBean.getNickName());
                    askBean.setIcon(askAddFriendBean.getIcon());
                    askBean.setCity(askAddFriendBean.getCity());
                    askBean.setSex(askAddFriendBean.getSex());
                    askBean.setType(askAddFriendBean.getAskType());
                    // A request new to the list is also saved to the ask-friend table, unless a
                    // row with that acctid is already stored, so the later database read in
                    // initAskFriendData sees it too.
                    if (ManagerFactory.getAskAddFriendManager().getAskAddFriendBeanByAcctid(askAddFriendBean.getAskAcctid()) == null) {
                        ManagerFactory.getAskAddFriendManager().add(askBean);
                    }

                    listItems.add(itemBean);
                }

            }
            // Each cached friend gets a row whose text and time come from the last stored chat
            // with that account. Rows are marked online with value 1 regardless of any state in
            // the cache.
            List<Friend> friendList = playerRequestS.getFriendListList();
            for (Friend friendBean : friendList) {
                MsgCenterItemBean itemBean = new MsgCenterItemBean();
                itemBean.setAccount(friendBean.getFriendAccount());
                itemBean.setExtAccount(friendBean.getFriendAccount());
                itemBean.setContent("");
                itemBean.setFriendAcctId(friendBean.getAcctid());
                itemBean.setIcon(friendBean.getIcon());
                itemBean.setNick(friendBean.getNickName());
                itemBean.setFriendList(true);
                itemBean.setIsOnline(1);
                List<ChatBean> list_chat = null;
                try {
                    Dao<ChatBean, Object> chatDao = ManagerFactory.getChatManager().getDao();
                    list_chat = chatDao.queryForEq("friendAccountId", friendBean.getAcctid());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // With chat history, the account field holds the last message text and the ext
                // account holds the friend id as a string; with none, the text is a single space
                // and the time is 0.
                if (list_chat != null && list_chat.size() > 0) {
                    itemBean.setTime(StringUtil.friendly_time(list_chat.get(list_chat.size() - 1).getChatData()));
                    itemBean.setAccount(list_chat.get(list_chat.size() - 1).getContent());
                    itemBean.setExtAccount(list_chat.get(list_chat.size() - 1).getFriendAccountId() + "");
                    itemBean.setTimeLong(list_chat.get(list_chat.size() - 1).getChatData());
                } else {
                    itemBean.setTime(StringUtil.friendly_time(0L));
                    itemBean.setTimeLong(0L);
                    itemBean.setAccount(" ");
                    itemBean.setExtAccount(friendBean.getFriendAccount());
                }
                itemBean.setFriendList(true);
                boolean has = false;
                for (MsgCenterItemBean itb : listItems) {
                    if (itb.getFriendAcctId() == itemBean.getFriendAcctId()) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    listItems.add(itemBean);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Later passes merge the refreshed player info cache, applying the same de-duplication and
        // ask-table persistence as the login pass above.
        if (RuicherConfig.playerInfoCache != null && isFirst) {
            List<AskAddFriendRequestS> list = RuicherConfig.playerInfoCache.getAskFriendList();
            for (AskAddFriendRequestS askAddFriendBean : list) {
                LogUtils.e(TAG, "请求好友信息：" + askAddFriendBean.getNickName());
                MsgCenterItemBean itemBean = new MsgCenterItemBean();
                itemBean.setAccount(askAddFriendBean.getAskAccount());
                itemBean.setExtAccount(askAddFriendBean.getAskAccount());
                itemBean.setFriendAcctId(askAddFriendBean.getAskAcctid());
                itemBean.setFriendList(false);
                itemBean.setIcon(askAddFriendBean.getIcon());
                itemBean.setNick(askAddFriendBean.getNickName());
                itemBean.setTime(getDateStr(askAddFriendBean.getOccurTime()));
                itemBean.setTimeLong(askAddFriendBean.getOccurTime());
                boolean has = false;
                for (MsgCenterItemBean itb : listItems) {
                    if (itb.getFriendAcctId() == askAddFriendBean.getAskAcctid()) {
                        has = true;
                        break;
                    }
                }

                if (!has) {
                    AskAddFriendBean askBean = new AskAddFriendBean();
                    askBean.setAskAccount(askAddFriendBean.getAskAccount());
                    askBean.setAskAcctid(askAddFriendBean.getAskAcctid());
                    askBean.setOccurTime(askAddFriendBean.getOccurTime());
                    askBean.setNickName(askAddFriendBean.getNickName());
                    askBean.setIcon(askAddFriendBean.getIcon());
                    askBean.setCity(askAddFriendBean.getCity());
                    askBean.setSex(askAddFriendBean.getSex());
                    askBean.setType(askAddFriendBean.getAskType());
                    if (ManagerFactory.getAskAddFriendManager().getAskAddFriendBeanByAcctid(askAddFriendBean.getAskAcctid()) == null) {
                        ManagerFactory.getAskAddFriendManager().add(askBean);
                    }

                    listItems.add(itemBean);
                }

            }
            List<Friend> friendList = RuicherConfig.playerInfoCache.getFriendListList();
            for (Friend friendBean : friendList) {
                MsgCenterItemBean itemBean = new MsgCenterItemBean();
                itemBean.setAccount(friendBean.getFriendAccount());
                itemBean.setExtAccount(friendBean.getFriendAccount());
                itemBean.setContent("");
                itemBean.setFriendAcctId(friendBean.getAcctid());
                itemBean.setIcon(friendBean.getIcon());
                itemBean.setNick(friendBean.getNickName());
                itemBean.setFriendList(true);
                itemBean.setIsOnline(1);
                List<ChatBean> list_chat = null;
                try {
                    Dao<ChatBean, Object> chatDao = ManagerFactory.getChatManager().getDao();
                    list_chat = chatDao.queryForEq("friendAccountId", friendBean.getAcctid());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The last element of the query result is taken as the newest message; this relies
                // on the table returning rows in insertion order.
                if (list_chat != null && list_chat.size() > 0) {
                    itemBean.setTime(StringUtil.friendly_time(list_chat.get(list_chat.size() - 1).getChatData()));
                    itemBean.setAccount(list_chat.get(list_chat.size() - 1).getContent());
                    itemBean.setExtAccount(list_chat.get(list_chat.size() - 1).getFriendAccountId() + "");
                    itemBean.setTimeLong(list_chat.get(list_chat.size() - 1).getChatData());
                } else {
                    itemBean.setTime(StringUtil.friendly_time(0L));
                    itemBean.setTimeLong(0L);
                    itemBean.setAccount(" ");
                    itemBean.setExtAccount(friendBean.getFriendAccount());
                }
                itemBean.setFriendList(true);
                boolean has = false;
                for (MsgCenterItemBean itb : listItems) {
                    if (itb.getFriendAcctId() == itemBean.getFriendAcctId()) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    listItems.add(itemBean);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns the pending, unreviewed reservations into type-1 rows at the top of listItems. Any
     * decoding or parsing exception is caught and printed, leaving the list as it was.
     */
    public void initReservationList() {
        try {
            String hex = MainActivity.hexInvitation;
            System.out.println("界面刷新："+hex);
            // An empty hex string means there is nothing to show; otherwise it is converted to
            // bytes and parsed as a RefreshUnReviewReserveList message.
            if (!StringUtil.isEmpty(hex)) {
                byte[] bs = StringUtil.hexStr2Bytes(hex);
                RefreshUnReviewReserveList.Builder b = RefreshUnReviewReserveList.newBuilder()
                        .mergeFrom(bs);
                RefreshUnReviewReserveList reserveList = b.build();
                System.out.println("刷新数据："+ GsonKit.toJson(reserveList));
                List<Reservation> infListList = reserveList.getInfListList();
                for (Reservation reservation : infListList) {
                    MsgCenterItemBean itemBean = new MsgCenterItemBean();
                    itemBean.setReservationId(reservation.getId());
                    // Type 1 marks a reservation row; readMsg later finds it by reservationId to
                    // remove it after review.
                    itemBean.setType(1);
                    String msg = "";
                    // The message text reads "[nickname] reserved", then the start~end time range
                    // formatted to the second, then the group and device names.
                    msg += "["
                            + reservation.getNickname() + "]" + "预约"
                            + "\n";
                    msg += "[" + StringUtil.getDateStr2Second(reservation.getStartTime()) + "~"
                            + StringUtil.getDateStr2Second(reservation.getEndTime()) + "]";
                    String groupName = "";
                    GroupBean groupBean = ManagerFactory.getGroupManager().getObjectById(
                            reservation.getGroupId());
                    if (groupBean != null) {
                        groupName = groupBean.getGroupName();
                    }
                    // The group name comes from the local group table first. If that is empty, it
                    // comes from the refresh cache when playerInfoCache exists, otherwise from the
                    // login cache.
                    if (StringUtil.isEmpty(groupName)) {
                        if (RuicherConfig.playerInfoCache != null) {
                            groupName = TabControlManagerRefresh.getGroupName(reservation.getGroupId());
                        } else if (RuicherConfig.loginInfoCache != null) {
                            groupName = TabControlManagerLogin.getGroupName(reservation.getGroupId());
                        }
                    }

                    String deviceName = "";
                    ChannelBean channelBean = ManagerFactory
                            .getChannelManager().getChannelBeanByMacNum(
                                    reservation.getMac(),
                                    reservation.getChannel());
                    if (channelBean != null) {
                        deviceName = channelBean.getChannelNickName();
                    }

                    // The device name follows the same order: the local channel table looked up by
                    // MAC and channel number, then the refresh cache, then the login cache.
                    if (StringUtil.isEmpty(deviceName)) {
                        if (RuicherConfig.playerInfoCache != null) {
                            deviceName = TabControlManagerRefresh.getDeviceName(reservation.getMac(), reservation.getChannel());
                        } else if (RuicherConfig.loginInfoCache != null) {
                            deviceName = TabControlManagerLogin.getDeviceName(reservation.getMac(), reservation.getChannel());
                        }
                    }
                    msg += "使用[" + groupName + "]的["
                            + deviceName + "]" + "\n";
                    String remark = "申请时间：" + StringUtil.getDateStr2Second(reservation.getRequestTime()) + "\n";
                    // Start and end are multiplied by 1000 before daysBetween, so they are treated
                    // as seconds and passed on as milliseconds.
                    remark += "申请总时长：" + StringUtil.daysBetween(reservation.getStartTime() * 1000, reservation.getEndTime() * 1000) + "\n";
                    remark += "附言：" + reservation.getInf();

                    String imgName = "";
                    // The image name is used only when the field is set and non-empty; otherwise
                    // the row gets an empty string.
                    if (reservation.hasImgName() && !StringUtil.isEmpty(reservation.getImgName())) {
                        imgName = reservation.getImgName();
                    }
                    itemBean.setImgName(imgName);
                    itemBean.setMsg(msg);
                    itemBean.setRemark(remark);
                    itemBean.setMac(reservation.getMac());
                    itemBean.setChannelNum(reservation.getChannel());
                    // 判断是否已经添加过
                    boolean has = false;
                    // A reservation id already listed as type 1 is not added again, so repeated
                    // refreshes over the same hex string keep one row per reservation.
                    for (MsgCenterItemBean itb : listItems) {
                        if (itb.getType() == 1
                                && itb.getReservationId() == reservation
                                .getId()) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        // Inserted at index 0 so new reservations appear above earlier rows,
                        // although the time sort in refreshView can reorder them afterwards.
                        listItems.add(0, itemBean);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void refreshView() {
        super.refreshView();
        // Reservations are loaded before the cache merge, and both run before the flag checks
        // below. Any flag that fires clears the list and rebuilds it from the database and caches.
        initReservationList();
        refreshDataByCache();
        AppFrame.getAppFrame().isShowMsgTip(2, false);
        //修改个人信息
        String hasChange = SharedPreferencesUtil.getData(getActivity(), "changeUserInfoMsgCenterTabControl");
        // Each flag is read and then reset to an empty string, so it acts once. If several flags
        // are set, the list is cleared and rebuilt once per flag.
        if ("true".equals(hasChange)) {
            Utils.loadUserPhoto(this, titleLeftBtn);
            SharedPreferencesUtil.saveData(getActivity(), "changeUserInfoMsgCenterTabControl", "");
        }

        //请求添加好友一方同意后,清缓存表的请求数据，刷新列表
        String askFriend = SharedPreferencesUtil.getData(getActivity(), "AskAddFriendBeanAddSuccess");
        if ("true".equals(askFriend)) {
            SharedPreferencesUtil.saveData(getActivity(), "AskAddFriendBeanAddSuccess", "");
            if (listItems != null) {
                listItems.clear();
            }
            initAskFriendData();
            initFriendListData();
            adapter.notifyDataSetChanged();
        }

        //刷新好友数据删除聊天信息
        String deleteFriends = SharedPreferencesUtil.getData(getActivity(), "frag_ChatMessage_More_delete_friends");
        if ("true".equals(deleteFriends)) {
            SharedPreferencesUtil.saveData(getActivity(), "frag_ChatMessage_More_delete_friends", "");
            if (listItems != null) {
                listItems.clear();
            }
            initAskFriendData();
            initFriendListData();
            adapter.notifyDataSetChanged();
        }

        //删除消息列表的消息数据
        String deleteChatMsg = SharedPreferencesUtil.getData(getActivity(), "frag_ChatMessage_More_clear_chat_by_MsgCenterTabControl");
        if ("true".equals(deleteChatMsg)) {
            SharedPreferencesUtil.saveData(getActivity(), "frag_ChatMessage_More_clear_chat_by_MsgCenterTabControl", "");
            if (listItems != null) {
                listItems.clear();
            }
            initAskFriendData();
            initFriendListData();
            adapter.notifyDataSetChanged();
        }

        //消息聊天集合改变
        String chatMsgChange = SharedPreferencesUtil.getData(getActivity(), "frag_ChatMessage_change_MsgCenterTabControl");
        if ("true".equals(chatMsgChange)) {
            SharedPreferencesUtil.saveData(getActivity(), "frag_ChatMessage_change_MsgCenterTabControl", "");
            if (listItems != null) {
                listItems.clear();
            }
            initAskFriendData();
            initFriendListData();
            adapter.notifyDataSetChanged();
        }

        // 按照时间排序
        if (listItems != null) {
            // After sorting, a new adapter is built over the same static list and attached, so the
            // ListView redraws from the sorted order.
            Collections.sort(listItems, new Comparator<MsgCenterItemBean>() {

                @Override
                public int compare(MsgCenterItemBean o1, MsgCenterItemBean o2) {
                    return Long.compare(o2.getTimeLong(), o1.getTimeLong());
                }
            });
            if (adapter != null) {
                adapter = new Adapter_MainMessage(this, listItems);
                listView.setAdapter(adapter);
                listView.postInvalidate();
            }
        }

        // This repeats the header preview lookup from initHeardView so the header shows the newest
        // friend-id-0 message after each refresh.
        Map<String, Object> map = new HashMap<>();
        map.put("friendAccountId",0);
        List<ChatBean> chatBeanList = ManagerFactory.getChatManager().getListByParams(map);
        if (chatBeanList != null && chatBeanList.size() > 0 && tv_account!=null) {
            tv_account.setText(chatBeanList.get(chatBeanList.size() - 1).getContent());
            tv_account.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends the review decision for a reservation. The progress dialog shown here is closed by the
     * reviewReserveResponse listener in readMsg.
     */
    public void sendReservation(long rid, int state, String mac,
                                int channelNum) {
        // State 3 means a refusal, which first needs a reason from the dialog; any other state is
        // sent at once with no message.
        if (state == 3) {
            final RcChooseDialogRefuse rcChooseDialogRefuse = new RcChooseDialogRefuse(
                    mContext);
            rcChooseDialogRefuse.show();
            rcChooseDialogRefuse.setTitle("拒绝理由");
            rcChooseDialogRefuse
                    .setListener(new RcChooseDialogRefuse.ChooseBtnListener() {
                        @Override
                        public void onclick(View v, Integer[] cehcks) {
                            // The reason dialog stays open until an item is chosen; the message
                            // sent is the tag of the clicked view, converted to a string.
                            if (rcChooseDialogRefuse.isChooseItem()) {
                                rcChooseDialogRefuse.cancel();
                                showProgressDialog();
                                String msg = v.getTag().toString();
                                int status = 3;
                                // The first checked index picks the status: 0 gives 7, 1 gives 8,
                                // 2 gives 9, and 3 or any other index keeps 3. For example,
                                // choosing the second reason sends status 8.
                                int pos = cehcks[0];
                                switch (pos) {
                                    case 0:
                                        status = 7;
                                        break;
                                    case 1:
                                        status = 8;
                                        break;
                                    case 2:
                                        status = 9;
                                        break;
                                    case 3:
                                        status = 3;
                                        break;
                                    default:
                                        break;
                                }
                                BespeakController.reviewReserveRequest(rid,
                                        mac, channelNum, status, 1, msg);
                            } else {
                                LsToast.show(mContext.getString(R.string.qingxuanze));
                            }
                        }
                    });
        } else {
            showProgressDialog();
            BespeakController.reviewReserveRequest(rid, mac, channelNum,
                    state, 1, null);
        }
    }

    /**
     * 应答好友请求：i 为 1 时接受，为 2 时拒绝并移除该项
     */
    public void sendIsAcceptFriend(long friendAcctId, int i, int pos) {
        // On accept, the row is kept and marked as a friend in place. pos indexes listItems
        // directly and is checked only against the list size.
        if (i == 1) {
            FriendManagerController.sendAnswerAddFriend((int) friendAcctId, 1);
            if (listItems != null && pos < listItems.size()) {
                MsgCenterItemBean itemBean = listItems.get(pos);
                itemBean.setFriendList(true);
                adapter.notifyDataSetChanged();
            }
        } else if (i == 2) {
            // On refusal, the row is removed before the answer is sent, so the list updates
            // without waiting for the server.
            if (pos < listItems.size()) {
                listItems.remove(pos);
                adapter.notifyDataSetChanged();
            }
            FriendManagerController.sendAnswerAddFriend((int) friendAcctId, 2);
        }

        // For any value of i, every stored request from this account is deleted, so a later
        // initAskFriendData does not bring the row back.
        try {
            Dao<AskAddFriendBean, Object> askDao = ManagerFactory.getAskAddFriendManager().getDao();
            List<AskAddFriendBean> list = askDao.queryForEq("askAcctid", friendAcctId);
            if (list != null && list.size() > 0) {
                ManagerFactory.getAskAddFriendManager().getDao().delete(list);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles an incoming server message: it first refreshes the view, then offers the same raw
     * message to each controller decoder in turn. A message that is not a byte[] fails at the
     * first cast, and the exception becomes a toast.
     */
    @Override
    public void readMsg(Object msg) {

        try {
            refreshView();
            BespeakController.reviewReserveResponse(msg,
                    new DecodeListener() {

                        @Override
                        public void onSuccess(Object o) {
                            closeProgressAllDialog();
                            ReviewReserveCS responseS = (ReviewReserveCS) o;
                            // Statuses 2, 3, 7, 8 and 9 finish a review; the last four are the
                            // refusal codes sent by sendReservation. Any of them removes the first
                            // row with a matching reservation id.
                            if (responseS.getState() == 2
                                    || responseS.getState() == 3
                                    || responseS.getState() == 7
                                    || responseS.getState() == 8
                                    || responseS.getState() == 9) {
                                // 审核完成，移除该申请
                                int pos = -1;
                                for (int i = 0; i < listItems.size(); i++) {
                                    if (listItems.get(i).getReservationId() == responseS
                                            .getReserveId()) {
                                        pos = i;
                                        break;
                                    }
                                }
                                // pos stays -1 when no row matches, so a response for a
                                // reservation already removed changes nothing.
                                if (pos >= 0 && pos < listItems.size()) {
                                    listItems.remove(pos);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onError(Object o) {
                            closeProgressAllDialog();
                            LsToast.show(o.toString());
                        }
                    });
            FriendManagerController.addFriendsResponse((byte[]) msg,
                    new DecodeListener() {

                        @Override
                        public void onSuccess(Object o) {
                            // A new friend has its stored request deleted and gets a row appended,
                            // with no de-duplication against an existing request row for the same
                            // account.
                            if (o instanceof FriendBean) {
                                FriendBean friendBean = (FriendBean) o;
                                ManagerFactory
                                        .getAskAddFriendManager()
                                        .delAskAddFriendBeanByAcctid(
                                                friendBean.getAcctid());
                                if (listItems != null) {
                                    MsgCenterItemBean itemBean = new MsgCenterItemBean();
                                    itemBean.setAccount(friendBean.getFriendAccount());
                                    itemBean.setExtAccount(friendBean.getFriendAccount());
                                    itemBean.setContent("");
                                    itemBean.setFriendAcctId(friendBean.getAcctid());
                                    itemBean.setIcon(friendBean.getIcon());
                                    itemBean.setNick(friendBean.getNickName());
                                    itemBean.setFriendList(true);
                                    itemBean.setIsOnline(1);
                                    // lastChatTime is narrowed to int for getDateStr, which treats
                                    // it as seconds; the full value is kept in timeLong for
                                    // sorting.
                                    itemBean.setTime(getDateStr((int) friendBean.getLastChatTime()));
                                    itemBean.setTimeLong(friendBean.getLastChatTime());
                                    listItems.add(itemBean);
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onError(Object o) {
                            LsToast.show(getActivity(), mContext.getString(R.string.fail));
                        }
                    });

            FriendManagerController.friendsRequestResonse((byte[]) msg,
                    new DecodeListener() {

                        @Override
                        public void onSuccess(Object o) {
                            // This reacts only when the AskAddFriendBeanAddSuccess flag is "true",
                            // consuming it the same way refreshView does.
                            String askFriend = SharedPreferencesUtil.getData(getActivity(), "AskAddFriendBeanAddSuccess");
                            if ("true".equals(askFriend)) {
                                SharedPreferencesUtil.saveData(getActivity(), "AskAddFriendBeanAddSuccess", "");
                                if (listItems != null) {
                                    listItems.clear();
                                }
                                initAskFriendData();
                                initFriendListData();
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(Object o) {

                        }
                    });

            FriendManagerController.deleteFriendsRequestResonse((byte[]) msg,
                    new DecodeListener() {

                        @Override
                        public void onSuccess(Object o) {
                            // Deleting a friend clears and rebuilds the whole list rather than
                            // removing a single row.
                            if (o instanceof DeleteFriendRequestCS) {
                                if (listItems != null) {
                                    listItems.clear();
                                }
                                initAskFriendData();
                                initFriendListData();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onError(Object o) {

                        }
                    });

            FriendManagerController.sendAnswerAddFriendResponse((byte[]) msg,
                    new DecodeListener() {

                        @Override
                        public void onSuccess(Object o) {
                            // An answered friend request that yields a FriendBean triggers the
                            // same full rebuild.
                            if (o instanceof FriendBean) {
                                if (listItems != null) {
                                    listItems.clear();
                                }
                                initAskFriendData();
                                initFriendListData();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onError(Object o) {

                        }
                    });

            // A refreshed player info message rebuilds from scratch. Once isFirst is set, the
            // cache path reads playerInfoCache.
            FriendManagerController.refreshPlayerInfoS((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    if (listItems != null) {
                        listItems.clear();
                    }
                    initAskFriendData();
                    initFriendListData();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Object o) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
    }


    /**
     * Reservations are loaded first, then stored friend requests, then, on the first load only,
     * requests from the login cache that are not already listed.
     */
    public void initAskFriendData() {
        initReservationList();
        try {
            Dao<AskAddFriendBean, Object> askDao = ManagerFactory.getAskAddFriendManager().getDao();
            List<AskAddFriendBean> list_asks = askDao.queryForAll();
            // The stored rows are de-duplicated by askAcctid before being added, so one account
            // with several stored requests shows one row.
            List<AskAddFriendBean> new_listAskFriend = managerAskFriendData(list_asks);

            for (AskAddFriendBean askAddFriendBean : new_listAskFriend) {
                MsgCenterItemBean itemBean = new MsgCenterItemBean();
                itemBean.setAccount(askAddFriendBean.getAskAccount());
                itemBean.setExtAccount(askAddFriendBean.getAskAccount());
                itemBean.setFriendAcctId(askAddFriendBean.getAskAcctid());
                itemBean.setFriendList(false);
                itemBean.setIcon(askAddFriendBean.getIcon());
                itemBean.setNick(askAddFriendBean.getNickName());
                itemBean.setTime(getDateStr(askAddFriendBean.getOccurTime()));
                itemBean.setTimeLong(askAddFriendBean.getOccurTime());
                listItems.add(itemBean);
            }

            LogUtils.e(TAG, "RuicherConfig.loginInfoCache = " + RuicherConfig.loginInfoCache + "  isFirst = " + isFirst);
            // This block runs only while isFirst is false. It persists requests that are not yet
            // stored so that later rebuilds can read them from the database.
            if (RuicherConfig.loginInfoCache != null && !isFirst) {
                LoginPlayerRequestS playerRequestS = RuicherConfig.loginInfoCache;
                List<AskAddFriendRequestS> list = playerRequestS.getAskFriendList();
                for (AskAddFriendRequestS askAddFriendBean : list) {
                    LogUtils.e(TAG, "请求好友信息111：" + askAddFriendBean.getNickName());
                    MsgCenterItemBean itemBean = new MsgCenterItemBean();
                    itemBean.setAccount(askAddFriendBean.getAskAccount());
                    itemBean.setExtAccount(askAddFriendBean.getAskAccount());
                    itemBean.setFriendAcctId(askAddFriendBean.getAskAcctid());
                    itemBean.setFriendList(false);
                    itemBean.setIcon(askAddFriendBean.getIcon());
                    itemBean.setNick(askAddFriendBean.getNickName());
                    itemBean.setTime(getDateStr(askAddFriendBean.getOccurTime()));
                    itemBean.setTimeLong(askAddFriendBean.getOccurTime());
                    boolean has = false;
                    for (MsgCenterItemBean itb : listItems) {
                        if (itb.getFriendAcctId() == askAddFriendBean.getAskAcctid()) {
                            has = true;
                            break;
                        }
                    }

                    if (!has) {
                        AskAddFriendBean askBean = new AskAddFriendBean();
                        askBean.setAskAccount(askAddFriendBean.getAskAccount());
                        askBean.setAskAcctid(askAddFriendBean.getAskAcctid());
                        askBean.setOccurTime(askAddFriendBean.getOccurTime());
                        askBean.setNickName(askAddFriendBean.getNickName());
                        askBean.setIcon(askAddFriendBean.getIcon());
                        askBean.setCity(askAddFriendBean.getCity());
                        askBean.setSex(askAddFriendBean.getSex());
                        askBean.setType(askAddFriendBean.getAskType());
                        if (ManagerFactory.getAskAddFriendManager().getAskAddFriendBeanByAcctid(askAddFriendBean.getAskAcctid()) == null) {
                            ManagerFactory.getAskAddFriendManager().add(askBean);
                        }

                        listItems.add(itemBean);
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按 askAcctid 去除重复的好友请求
     */
    private List<AskAddFriendBean> managerAskFriendData(List<AskAddFriendBean> list) {

        boolean isAdd;
        AskAddFriendBean askAddFriendBean;
        List<AskAddFriendBean> dataList = new ArrayList<AskAddFriendBean>();
        // Keeps the first occurrence of each askAcctid in the input order. For example, acctids 5,
        // 7, 5 give 5, 7. An empty input gives an empty list.
        for (int i = 0, m = list.size(); i < m; i++) {
            askAddFriendBean = list.get(i);
            isAdd = true;
            for (int j = 0, n1 = dataList.size(); j < n1; j++) {
                if (askAddFriendBean.getAskAcctid() == dataList.get(j).getAskAcctid()) {
                    isAdd = false;
                    break;
                }
            }
            if (isAdd) {
                dataList.add(askAddFriendBean);
            }
        }
        return dataList;
    }

    /**
     * Fills friend rows either from the caches or from the friend table, depending on whether a
     * player info refresh is in progress.
     */
    public void initFriendListData() {

        // This block only logs the nicknames of cached friend requests; it adds no rows.
        if (RuicherConfig.loginInfoCache != null) {
            LoginPlayerRequestS playerRequestS = RuicherConfig.loginInfoCache;
            List<AskAddFriendRequestS> list = playerRequestS.getAskFriendList();
            for (AskAddFriendRequestS askAddFriendRequestS : list) {
                LogUtils.e(TAG, "请求好友信息：" + askAddFriendRequestS.getNickName());
            }
        }

        // While refreshPlayerInfoIng is set, rows come from refreshDataByCache, which
        // de-duplicates by account id; the database path below appends without that check.
        if (RuicherConfig.refreshPlayerInfoIng) {
            refreshDataByCache();
        } else {
            try {
                list_friends = ManagerFactory.getFriendManager().getDao()
                        .queryForAll();
                for (int i = 0; i < list_friends.size(); i++) {
                    MsgCenterItemBean itemBean = new MsgCenterItemBean();
                    itemBean.setNick(list_friends.get(i).getNickName());
                    itemBean.setFriendAcctId(list_friends.get(i).getAcctid());
                    itemBean.setIcon(list_friends.get(i).getIcon());
                    // Unlike the cache path, the online value here comes from the stored friend's
                    // state.
                    itemBean.setIsOnline(list_friends.get(i).getState());
                    List<ChatBean> list_chat = null;
                    try {
                        Dao<ChatBean, Object> chatDao = ManagerFactory.getChatManager().getDao();
                        list_chat = chatDao.queryForEq("friendAccountId", list_friends.get(i).getAcctid());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    if (list_chat != null && list_chat.size() > 0) {
                        itemBean.setTime(StringUtil.friendly_time(list_chat
                                .get(list_chat.size() - 1).getChatData()));
                        itemBean.setAccount(list_chat.get(list_chat.size() - 1).getContent());
                        itemBean.setExtAccount(list_chat.get(list_chat.size() - 1).getFriendAccountId() + "");
                        itemBean.setTimeLong(list_chat.get(list_chat.size() - 1).getChatData());
                    } else {
                        // With no stored chat, the row falls back to the friend's lastChatTime for
                        // both the shown time and the sort key.
                        itemBean.setTime(StringUtil.friendly_time(list_friends.get(i).getLastChatTime()));
                        itemBean.setTimeLong(list_friends.get(i).getLastChatTime());
                        itemBean.setAccount(" ");
                        itemBean.setExtAccount(list_friends.get(i).getFriendAccount());
                    }
                    itemBean.setFriendList(true);
                    if (listItems != null) {
                        listItems.add(itemBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private String getDateStr(int time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The argument is seconds since the epoch; multiplying by 1000L widens to long before the
        // multiply, so large values do not overflow int. For example, 86400 formats as the day
        // after the epoch in the device's time zone.
        return sdf.format(new Date(time * 1000L));
    }

    /**
     * 更新列表中对应好友的最新消息和时间
     *
     * @param chatBean
     */

    public void updateChate(final ChatBean chatBean) {
        // Does nothing for a null list or a null message; otherwise it moves the friend's rows to
        // the top and refreshes the first one with the new message.
        if (listItems == null) {
            return;
        }
        if (chatBean == null) {
            return;
        }

        // 将该好友的项排到前面
        if (listItems != null) {
            Collections.sort(listItems, new Comparator<MsgCenterItemBean>() {

                @Override
                public int compare(MsgCenterItemBean o1, MsgCenterItemBean o2) {
                    boolean m1 = o1.getFriendAcctId() == chatBean.getFriendAccountId();
                    boolean m2 = o2.getFriendAcctId() == chatBean.getFriendAccountId();
                    // Matching rows compare as smaller, so they move to the front.
                    // Collections.sort is stable, so all other rows keep their relative order.
                    return Boolean.compare(m2, m1);
                }
            });
        }

        // Only the first row for the account is updated, and the adapter is told to redraw before
        // returning.
        int num = listItems.size();
        for (int i = 0; i < num; i++) {
            MsgCenterItemBean itemBean = listItems.get(i);
            if (itemBean.getFriendAcctId() == chatBean.getFriendAccountId()) {
                itemBean.setAccount(chatBean.getContent());
                itemBean.setExtAccount(chatBean.getFriendAccountId() + "");
                itemBean.setTime(StringUtil.friendly_time(chatBean.getChatData()));
                itemBean.setTimeLong(chatBean.getChatData());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }

    }

    // 更新内存数据
    public static void upDataMemeryData(ChatBean chatBean) {
        // Updates the shared list in memory without notifying any adapter, so the change appears
        // the next time the list is redrawn. An empty list is left untouched.
        if (listItems == null || listItems.size() <= 0) {
            return;
        }
        int num = listItems.size();
        for (int i = 0; i < num; i++) {
            MsgCenterItemBean itemBean = listItems.get(i);
            // Only the first matching row gets the new text, friend id string, friendly time and
            // sort key; rows are not reordered here.
            if (itemBean.getFriendAcctId() == chatBean.getFriendAccountId()) {
                itemBean.setAccount(chatBean.getContent());
                itemBean.setExtAccount(chatBean.getFriendAccountId() + "");
                itemBean.setTime(StringUtil.friendly_time(chatBean.getChatData()));
                itemBean.setTimeLong(chatBean.getChatData());
                return;
            }
        }
    }
}
