/*
 * Shows the chat conversation with one friend, whose nickname, account id and icon come from the
 * fragment arguments. initData loads the stored ChatBean rows for that friend id into listItems
 * and binds them to a new adapter. Sent text and decoded incoming messages are appended to the
 * same list. Shared-preference flags pass changes to the message center:
 * "frag_ChatMessage_change_MsgCenterTabControl" is set to "true" after any chat, and refreshView
 * consumes "frag_ChatMessage_More_clear_chat". The isBack flag lets a delayed refresh be skipped
 * once the user has left.
 */
package com.pelsatra.ruicher.fragment.messagecenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChatBean;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.fragment.messagecenter.adapter.Adapter_MessageChat;
import com.pelsatra.ruicher.net.controller.ChatManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.KeyBoardUtils;
import com.pelsatra.ruicher.util.RcToast;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.view.RcEditText;
import com.pelsatra.ruicher.view.RcTextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * The fragment registers itself with the adapter as MsgViewClickListener, so long clicks on
 * message views arrive in onLongClick.
 */
public class Frag_Message_Chat extends BaseFragment implements Adapter_MessageChat.MsgViewClickListener {

    /**
     * Backing list of the adapter; initData clears and refills this same instance, and sending or
     * receiving appends to it.
     */
    List<ChatBean> listItems;
    @InjectView(R.id.btn_chat_send)
    Button btn_sendMessage;
    Adapter_MessageChat adapter;
    @InjectView(R.id.et_chat_chatcontent)
    RcEditText et_content;
    @InjectView(R.id.lv_chat_chat)
    ListView lv_chat;

    /**
     * Assigned in initData; the send branch of onClick writes new outgoing messages through it.
     */
    Dao<ChatBean, Object> chatDao = null;
    List<ChatBean> list_chat;
    String friendName;
    String friendHead;
    String userHead;
    UserInfoBean userBean;
    int friendId;

    /**
     * hasMainSkip comes from the arguments; isBack is set by onBack to cancel the delayed refresh;
     * isChat records that a message was sent or received so onBack can flag the message center.
     */
    boolean hasMainSkip = false;
    boolean isBack = false;
    boolean isChat = false;

    /**
     * Expected bundle keys are "nickname", "friendAcctId", "icon" and "hasMainSkip", as read in
     * onCoreViewCreated.
     */
    public static Frag_Message_Chat newInstance(Bundle bd) {
        Frag_Message_Chat r = new Frag_Message_Chat();
        r.setArguments(bd);
        return r;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listItems = new ArrayList<ChatBean>();
        list_chat = new ArrayList<ChatBean>();
        ManagerFactory.getUserManager();
        // When no user info is available, userHead stays null and the adapter is given that null.
        userBean = UserManager.getUserInfoBean();
        if (userBean != null) {
            userHead = userBean.getIcon();
        }
        // ADJUST_RESIZE lets the list shrink above the keyboard; the back button switches this to
        // ADJUST_PAN before leaving.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_friend_chat, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        Bundle bd = getArguments();
        friendName = bd.getString("nickname", "");
        // A missing "friendAcctId" gives 0, which refIconAndNickname treats as no friend to look
        // up.
        friendId = bd.getInt("friendAcctId", 0);
        friendHead = bd.getString("icon", "");
        hasMainSkip = bd.getBoolean("hasMainSkip", false);
        initTitle();
        initData();
        // Reset each time the view is created so a new delayed refresh is not blocked by an
        // earlier back press.
        isBack = false;
        if (hasMainSkip) {
            // Opening from the main screen marks the message center for refresh right away, not
            // only after chatting.
            SharedPreferencesUtil.saveData(getActivity(), "frag_ChatMessage_change_MsgCenterTabControl", "true");
            // 延迟刷新聊天记录和好友信息
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (!isBack) {
                        initData();
                        refIconAndNickname();
                    }
                }
            };
            // After 2000 ms the runnable sends an empty message, and handleMessage reloads history
            // and friend info unless onBack has run in the meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.obtainMessage().sendToTarget();
                }
            }, 2000L);
        }
    }

    /**
     * The title uses the friend's nickname or a fallback string; both title buttons route their
     * clicks to onClick.
     */
    private void initTitle() {
        if (friendName != null) {
            setTitle(friendName);
        } else {
            setTitle(mContext.getString(R.string.liaotianhuihua));
        }
        setTitleRightVisiable(true, "");
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        Drawable rightDrawable = getActivity().getResources().getDrawable(R.mipmap.chat_top_right);
        titleRight.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        titleRight.setVisibility(View.VISIBLE);
    }

    /**
     * Each call replaces the adapter, so the latest friendHead and userHead are passed in; on
     * SQLException the list stays empty but the adapter is still bound.
     */
    private void initData() {
        btn_sendMessage.setOnClickListener(this);
        if (listItems != null && listItems.size() > 0) {
            listItems.clear();
        }
        try {
            chatDao = ManagerFactory.getChatManager().getDao();
            Bundle bd = this.getArguments();
            if (bd != null) {
                // The query reads the argument again rather than the friendId field; both come
                // from the same "friendAcctId" key.
                list_chat = chatDao.queryForEq("friendAccountId", getArguments().getInt("friendAcctId"));
                if (list_chat != null) {
                    for (int i = 0; i < list_chat.size(); i++) {
                        ChatBean item = list_chat.get(i);
                        listItems.add(item);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        adapter = new Adapter_MessageChat(this, listItems, friendHead, userHead);
        adapter.setMsgListener(this);
        // ALWAYS_SCROLL keeps the newest row visible after each notifyDataSetChanged.
        lv_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        lv_chat.setAdapter(adapter);
        scrollMyListViewToBottom();
    }

    /**
     * 滚动到ListView底部
     */
    private void scrollMyListViewToBottom() {
        // Posting delays the selection until the list has laid out its new adapter.
        lv_chat.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                lv_chat.setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                //关闭键盘
                KeyBoardUtils.closeKeybord(getActivity(), et_content);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                onBack();
                break;
            case R.id.app_right:
                KeyBoardUtils.closeKeybord(getActivity(), et_content);
                showFrag(Frag_ChatFriend_Detail.newInstance(getArguments()));
                break;
            // Empty input is ignored, but the field is still cleared. The message is shown before
            // it is sent and saved; if saving fails, the error is only logged, the message stays
            // on screen, and isChat is not set.
            case R.id.btn_chat_send:
                String s = et_content.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    ChatBean bean = new ChatBean(friendId, s, System.currentTimeMillis(), true);
                    listItems.add(bean);
                    adapter.notifyDataSetChanged();
                    ChatManagerController.sendChatMsg(s, friendId);
                    try {
                        chatDao.createOrUpdate(bean);
                        isChat = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                et_content.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Setting isBack first stops a pending delayed refresh from rebuilding the list after leaving.
     */
    @Override
    public boolean onBack() {
        isBack = true;
        // The flag is written only if a message was sent or received during this visit.
        if (isChat) {
            // 保存，更新MsgCenter内前一条消息
            SharedPreferencesUtil.saveData(getActivity(), "frag_ChatMessage_change_MsgCenterTabControl", "true");
        }
        return super.onBack();
    }

    /**
     * 实现文本复制功能
     * @param content
     */
    public void showCopyDialog(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // API 11 and later use ClipData with a label; older versions use the plain setText call.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipData clip = ClipData.newPlainText(mContext.getString(R.string.fuzhi), content);
            cmb.setPrimaryClip(clip);
        } else {
            cmb.setText(content);
        }
        RcToast.show(mContext, mContext.getString(R.string.xiaoxiyifuzhidaojiantieban));
    }

    @Override
    public void onLongClick(View view) {
        // Only RcTextView views are copied; long clicks on any other view do nothing.
        if (view instanceof RcTextView) {
            String msg = ((RcTextView) view).getText().toString();
            showCopyDialog(msg);
        }
    }

    /**
     * The payload is cast to byte[]; a failed cast or a decode exception is logged and its message
     * shown as a toast, and decode errors passed to onError are ignored.
     */
    @Override
    public void readMsg(Object msg) {
        try {
            ChatManagerController.receiveChatResponse((byte[]) msg, new DecodeListener() {

                @Override
                public void onSuccess(Object obj) {
                    if (obj instanceof ChatBean) {
                        // Any decoded ChatBean sets isChat, even one from a different friend, so
                        // the message center is flagged on back.
                        if (!isChat) {
                            // 只要从网络接收一条消息，则认为Msg有内容更新
                            isChat = true;
                        }
                        ChatBean bean = (ChatBean) obj;
                        // 判断当前人的信息是否为用户所选聊天朋友，如果是，则更新聊天界面
                        if (bean.getFriendAccountId() == friendId) {
                            hasChatUpdateListView(bean);
                        }
                    }
                }

                @Override
                public void onError(Object obj) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
    }

    /**
     * 有聊天信息更新listView
     */
    private void hasChatUpdateListView(ChatBean bean) {
        // A new bean is built with the local receipt time and marked as not said by the user; it
        // is only added to the screen list and is not written to the database here.
        ChatBean chat = new ChatBean();
        chat.setChatData(System.currentTimeMillis());
        chat.setContent(bean.getContent());
        chat.setFriendAccountId(bean.getFriendAccountId());
        chat.setMeSaid(false);
        if (listItems != null && adapter != null) {
            listItems.add(chat);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshView() {
        // The flag is reset to "" right away, so a clear request empties the list only once; only
        // the list in memory is cleared.
        String more_isHasChanged = SharedPreferencesUtil.getData(getActivity(), "frag_ChatMessage_More_clear_chat");
        if ("true".equals(more_isHasChanged)) {
            SharedPreferencesUtil.saveData(getActivity(), "frag_ChatMessage_More_clear_chat", "");
            // 聊天记录已被清空，清空聊天列表
            if (listItems != null && adapter != null) {
                listItems.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 刷新头像信息
     */
    private void refIconAndNickname() {
        // Reloads the friend record so the title and adapter reflect any nickname or icon change
        // picked up after opening.
        if (friendId > 0) {
            FriendBean fb = ManagerFactory.getFriendManager().getObjectById(friendId);
            if (fb != null) {
                friendName = fb.getNickName();
                friendHead = fb.getIcon();
                initTitle();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }
}
