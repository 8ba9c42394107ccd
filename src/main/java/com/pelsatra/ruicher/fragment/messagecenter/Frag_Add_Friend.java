/*
 * Lets the user look up another user to add as a friend, by mobile number or by nickname, and then
 * opens a result screen. search() chooses the request type from the typed text and shows a
 * progress dialog keyed "searchFriends". The reply later arrives as raw bytes in readMsg, which
 * passes them to both the number decoder and the nickname decoder. A success callback closes that
 * dialog and pushes either a detail or a list fragment. refreshView watches a shared-preferences
 * flag, so a successful request made on a later screen also pops this screen.
 */
package com.pelsatra.ruicher.fragment.messagecenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.net.controller.FriendManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.KeyBoardUtils;
import com.pelsatra.ruicher.util.RcToast;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcEditText;

import java.io.Serializable;
import java.util.List;

import roboguice.inject.InjectView;

public class Frag_Add_Friend extends BaseFragment implements View.OnClickListener {
	
	@InjectView(R.id.et_add_search)
	RcEditText searchEditText;
	
	@InjectView(R.id.btn_add_search)
	Button btn_add_search;
	
	/**
	 * The arguments bundle is left empty because this screen reads no input from it.
	 */
	public static Frag_Add_Friend newInstance() {
		Frag_Add_Friend frag_add_friend = new Frag_Add_Friend();
		Bundle bundle = new Bundle();
		frag_add_friend.setArguments(bundle);
		return frag_add_friend;
	}
	
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_friend_add, container, false);
		
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		initTitle();
		initData();
	}

	private void initTitle(){
		setTitle(mContext.getString(R.string.tianjiahaoyou));
		
		// The right title button is hidden. It still gets this listener, but onClick has no case
		// for it.
		setTitleRightVisiable(false,mContext.getString(R.string.sure));
		
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		Drawable leftDrawable=getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
		titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,null,null,null);
		titleRight.setCompoundDrawables(null, null, null, null);
	}
	
	private void initData(){
		btn_add_search.setOnClickListener(this);
		
		//弹出键盘
		KeyBoardUtils.openKeybord(getActivity(), searchEditText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The back button closes the keyboard and then calls onBack, which hides the input once
		// more through InputMethodManager.
		case R.id.app_left:
			//收起键盘
			KeyBoardUtils.closeKeybord(getActivity(), searchEditText);
			onBack();
			break;
		case R.id.btn_add_search:
			search();
			break;
	
		default:
			break;
		}
		
	}
	@Override
	public void readMsg(Object msg){
		try {
			FriendManagerController.searchFriendsResponse((byte[])msg, new DecodeListener() {
				@Override
				public void onSuccess(Object msg) {
					closeProgressDialog("searchFriends");
					if(msg instanceof FriendBean){
						FriendBean item = (FriendBean)msg;
						// The found user's fields are copied into the bundle that the detail
						// screen is built from.
						Bundle mbundle = new Bundle();
						mbundle.putString("friendAccount", item.getFriendAccount());
						mbundle.putString("nickName", item.getNickName());
						mbundle.putString("iconName", item.getIcon());
						mbundle.putString("city", item.getCity());
						mbundle.putString("sex", item.getSex());
						showFrag(Frag_AddFriend_Detail.newInstance(mbundle));
					}
				}
				
				@Override
				public void onError(Object msg) {
					RcToast.show(getActivity(), mContext.getString(R.string.fail));
					closeProgressDialog("searchFriends");
				}
			});
			
			FriendManagerController.searchFriendsResponseByNickName((byte[])msg, new DecodeListener() {
				@Override
				public void onSuccess(Object msg) {
					closeProgressDialog("searchFriends");
					UserInfoBean user = ManagerFactory.getUserManager().getUserInfoBean();
					if(msg instanceof List<?>){
						@SuppressWarnings("unchecked")
						List<FriendBean> myFriendList = (List<FriendBean>)msg;
						// The size is checked before the user's own entry is removed. A result
						// holding only the current user therefore still opens the list screen,
						// with an empty list.
						int size = myFriendList.size();
						if(size>0){
							int count = myFriendList.size();
							// The loop drops the entry whose acctid equals the logged-in user's,
							// so the user's own account is not listed. The break after the first
							// removal stops the loop before it runs on a list that has just
							// shrunk.
							for(int i=0;i<count;i++){
								FriendBean item = myFriendList.get(i);
								if(item.getAcctid() == user.getAcctid()){
									myFriendList.remove(item);
									break;
								}
							}
							Bundle mbundle = new Bundle();
							mbundle.putSerializable("data", (Serializable)myFriendList);
							showFrag(Frag_AddFriend_ListDetail.newInstance(mbundle));
						}
						
					}
				}
				@Override
				public void onError(Object msg) {
					RcToast.show(getActivity(), mContext.getString(R.string.fail));
					closeProgressDialog("searchFriends");
				}
			});
		} catch (Exception e) {
			// A message that is not a byte[] throws a ClassCastException here. It is logged and
			// its message is shown as a toast.
			e.printStackTrace();
			LsToast.show(e.getLocalizedMessage());
		}
	}
	
	@Override
	public boolean onBack() {
		//收起键盘
		hideInput(getActivity(), searchEditText);
		
		return super.onBack();
	}
	
	private void hideInput(Context context, View edit) {
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
	
	public void search(){
		String phoneNo=searchEditText.getText().toString();
		// Empty input only shows a hint toast, and no request is sent.
		if("".equals(phoneNo)){
			LsToast.show(getActivity(), mContext.getString(R.string.sousuoneirong));
		}
		else if(StringUtil.isMobliePhoneNum(phoneNo)==true){
			KeyBoardUtils.closeKeybord(getActivity(), searchEditText);
			UserBean userBean=ManagerFactory.getUserManager().getUserBean();
			String mobile=userBean.getAcctName();
			
			// Typing the user's own account name shows a toast instead of sending a request.
			if(phoneNo.equals(mobile)){
				LsToast.show(getActivity(), mContext.getString(R.string.gaishoujihaoweidangqianshoujihao));
			}else{
				// This dialog key must match the key closed in the readMsg callbacks, or the
				// dialog stays open.
				showProgressDialog("searchFriends");
				FriendManagerController.searchFriends(phoneNo);
			}
			
		}else{//按昵称查找
			showProgressDialog("searchFriends");
			FriendManagerController.searchFriendsByNickName(phoneNo);
		}
		
	}
	@Override
	public void refreshView() {
		//收到请求后   返回
		String flag=SharedPreferencesUtil.getData(getActivity(), "frag_friend_detail_success");
		// The flag is reset to empty before going back, so one "true" value causes only one pop.
		if("true".equals(flag)){
			SharedPreferencesUtil.saveData(getActivity(), "frag_friend_detail_success", "");
			onBack();
		}
	}
}
