/*
 * Shows the stored chat messages whose friend account id is 0 in a list that stays scrolled to its
 * bottom, passing a push-message avatar resource to the adapter. onCoreViewCreated sets up the
 * title bar and then runs init, which queries the chat manager, builds the adapter and registers
 * this fragment as its message click listener. onClick reacts only to the title's left button,
 * which goes back.
 */
package com.pelsatra.ruicher.fragment.messagecenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChatBean;
import com.pelsatra.ruicher.fragment.messagecenter.adapter.Adapter_MessageChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FragPushMsg extends BaseFragment implements Adapter_MessageChat.MsgViewClickListener{


    @InjectView(R.id.lv_chat_chat)
    private ListView lv_chat;

    private Adapter_MessageChat adapter;
    List<ChatBean> listItems;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_push_msg, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle(mContext.getString(R.string.app_name));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back),
                getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(false, null);
        init();
    }

    /**
     * Runs after the title is set, once the injected list view is available; the query map's only
     * key, friendAccountId set to 0, selects which chat rows the manager returns.
     */
    private void init() {
        listItems = new ArrayList<ChatBean>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("friendAccountId", 0);
        List<ChatBean> list = ManagerFactory.getChatManager().getListByParams(
                params);
        adapter = new Adapter_MessageChat(mContext, list, R.mipmap.push_msg_photo);
        adapter.setMsgListener(this);
        // Always-scroll transcript mode together with selecting the last index keeps the newest
        // row in view, both on first display and when the adapter's data changes.
        lv_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        lv_chat.setAdapter(adapter);
        lv_chat.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLongClick(View v) {
        
    }
}
