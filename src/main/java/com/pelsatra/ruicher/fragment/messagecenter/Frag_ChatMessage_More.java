/*
 * Offers two actions on one friend, identified by the friendAcctId argument: deleting the local
 * chat history with that friend, and sending a request to remove the friend. Clearing history
 * deletes matching ChatBean rows from the local database, sets two shared-preferences flags for
 * other screens to read, and pops back twice. The removal reply arrives later as bytes in readMsg.
 * On a decoded success it sets its own flag, shows a toast and pops three screens.
 */
package com.pelsatra.ruicher.fragment.messagecenter;

import Common.PBMessage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChatBean;
import com.pelsatra.ruicher.net.controller.FriendManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.RcToast;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;

import java.sql.SQLException;
import java.util.List;

import roboguice.inject.InjectView;

public class Frag_ChatMessage_More extends BaseFragment {

	@InjectView(R.id.btn_more_deletefriend)
	Button 			btn_delteFriend;
	@InjectView(R.id.rl_more_deleterecord)
	RelativeLayout 	rl_deleteRecord;
	/**
	 * This stays 0 until initData reads the argument, and it remains 0 when there are no
	 * arguments.
	 */
	private int friendAcctid=0;
	
	public static Frag_ChatMessage_More newInstance(Bundle bundle){
		Frag_ChatMessage_More frag_Message_More=new Frag_ChatMessage_More();
		frag_Message_More.setArguments(bundle);
		return frag_Message_More;
	}
	
	public Frag_ChatMessage_More(){
	}
	@Override
	    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.frag_friend_more, container,false);
	    	return view;
	    }


	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		initTitle();
		initData();
	}
	
	private void initTitle(){
		setTitle("");
		
		setTitleRightVisiable(false,mContext.getString(R.string.sure));
		
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		Drawable leftDrawable=getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
		titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,null,null,null);
		titleRight.setCompoundDrawables(null, null, null, null);
	}
	
	private void initData(){
		Bundle bundle = getArguments();
		// The click listeners are attached only when arguments exist, so without them neither
		// action responds.
		if (bundle != null) {
			friendAcctid=getArguments().getInt("friendAcctId");
			
			btn_delteFriend.setOnClickListener(this);
			rl_deleteRecord.setOnClickListener(this);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.app_left:
			onBack();
			break;
		case R.id.rl_more_deleterecord:
			DBClearChatBean();
			break;
		case R.id.btn_more_deletefriend:
			// This only sends the request. The screen reacts to the reply in readMsg.
			FriendManagerController.deleteFriendsRequest(friendAcctid);
			break;
		default:
			break;
		}
	}
	
	private void DBClearChatBean(){
		try {
			Dao<ChatBean, Object> chatDao = ManagerFactory.getChatManager().getDao();
			//根据friendAcctId  删除聊天记录
			List<ChatBean> list_chat=chatDao.queryForEq("friendAccountId", friendAcctid);
			// A null or empty result skips the delete, but the flags below are still set.
			if(list_chat!=null&&list_chat.size()>0){
				chatDao.delete(list_chat);
			}
			
			// Both flags are written as "true" so that other screens can notice the cleared
			// history when they refresh.
			SharedPreferencesUtil.saveData(getActivity(), "frag_ChatMessage_More_clear_chat", "true");
			SharedPreferencesUtil.saveData(getActivity(), "frag_ChatMessage_More_clear_chat_by_MsgCenterTabControl", "true");
			// onBack is called twice to pop both this screen and the screen it was opened from,
			// such as the friend detail screen.
			onBack();
			
			onBack();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readMsg(Object msg){
		try {
			FriendManagerController.deleteFriendsRequestResonse(
					(byte[])msg, new DecodeListener() {
				@Override
				public void onSuccess(Object msg) {
					// Only a decoded DeleteFriendRequestCS counts as success. onError is empty, so
					// a failed reply changes nothing on screen.
					if(msg instanceof PBMessage.DeleteFriendRequestCS){
						//修改SharedPreferences
						SharedPreferencesUtil.saveData(getActivity(), "frag_ChatMessage_More_delete_friends", "true");
						
						RcToast.show(getActivity(), getString(R.string.success));
						// Three pops move past this screen and two screens beneath it, back to the
						// list.
						onBack();
						onBack();
						onBack();
						//返回到列表界面
					}
					
				}
				@Override
				public void onError(Object msg) {}
			});
		} catch (Exception e) {
			e.printStackTrace();
			LsToast.show(e.getLocalizedMessage());
		}
	}

}
