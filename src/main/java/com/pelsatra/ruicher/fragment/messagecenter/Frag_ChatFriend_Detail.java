/*
 * Shows a stored friend's profile (nickname, region, account, sex icon and avatar), read from the
 * local friend table by the friendAcctId argument. onCreate loads the record into fields before
 * the view exists. onCoreViewCreated then fills the views from those fields and starts the avatar
 * load. The right title button forwards the same arguments to the "more" screen, and the send
 * button only returns to the previous screen. loadUserPhoto chooses between loading a URL, loading
 * a cached file, or downloading over FTP on a background thread that signals a Handler to set the
 * bitmap.
 */
package com.pelsatra.ruicher.fragment.messagecenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.FileUtils;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.util.CircleTransform;
import com.pelsatra.ruicher.util.FtpUtil;
import com.pelsatra.ruicher.util.OtherLoginUserUtils;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.UserAddressManager;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcTextView;
import com.squareup.picasso.Picasso;

import java.io.File;

import roboguice.inject.InjectView;

public class Frag_ChatFriend_Detail extends BaseFragment implements View.OnClickListener {

	@InjectView(R.id.iv_add1_sex)
	ImageView iv_sex;
	@InjectView(R.id.iv_add1_photo)
	ImageView iv_photo;
	
	@InjectView(R.id.tv_add1_name)
	RcTextView tv_nick;
	@InjectView(R.id.tv_add1_city)
	RcTextView tv_city;
	@InjectView(R.id.tv_add1_acc)
	RcTextView tv_account;

	@InjectView(R.id.btn_add1_send)
	RcButton btn_confirm;
	@InjectView(R.id.area_layout_panel)
	private LinearLayout areaPanel;

	
	/**
	 * This is a sex code: 2 selects the female icon, and any other value selects the male icon.
	 */
	int sex;
	int fType;
	String nickName;
	String friendAccount;
	String iconName;
	String city;
	
	
	public static Frag_ChatFriend_Detail newInstance(Bundle bundle) {
		Frag_ChatFriend_Detail frag_addFriend_detail = new Frag_ChatFriend_Detail();
		frag_addFriend_detail.setArguments(bundle);
		return frag_addFriend_detail;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle!=null){
			// A missing key gives id 0. If queryForId finds no row it returns null, the first
			// getter then throws, and the catch leaves every field at its default.
			int friendAcctId = bundle.getInt("friendAcctId",0);
			try {
				FriendBean item = (FriendBean) ManagerFactory.getFriendManager().getDao().queryForId(friendAcctId);
				friendAccount = item.getFriendAccount();
				nickName = item.getNickName();
				iconName = item.getIcon();
				city = item.getCity();
				// sex is set to 1 before parsing, so an empty or non-numeric sex string keeps 1.
				// The early return only skips the parse, because the other fields are already
				// assigned.
				sex = 1;
				fType = item.getType();
				String strSex = item.getSex();
				if(TextUtils.isEmpty(strSex))
					return;
				try {
					sex = Integer.parseInt(strSex);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// With no arguments there is no friend to show, so the screen leaves at once.
			onBack();
		}
	}
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_friend_detail, container, false);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		initTitle();
		initData();
		btn_confirm.setOnClickListener(this);
		
		loadUserPhoto(iconName,iv_photo);
	}

	private void initTitle(){
		setTitle(getString(R.string.tv_friend_detail));
		
		setTitleRightVisiable(true,getString(R.string.tv_friend_more));
		
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		Drawable leftDrawable=getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
		titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,null,null,null);
		titleRight.setCompoundDrawables(null, null, null, null);
		
		// The area row is hidden whenever Utils.isEn() returns true.
		if (Utils.isEn()) {
			areaPanel.setVisibility(View.GONE);
		} else {
			areaPanel.setVisibility(View.VISIBLE);
		}
	}
	
	private void initData(){
		btn_confirm.setText(R.string.str_chat_sendmsg);
		
		tv_nick.setText(nickName);
		
		//城市的地区转化
		UserAddressManager userAddressManager = new UserAddressManager();
		String cityStr = userAddressManager.getAreaContext(getActivity(), city);
		tv_city.setText(cityStr);
		
		tv_account.setText(friendAccount);
		OtherLoginUserUtils.accountUseIcon(friendAccount, fType,tv_account);
		
		// For example, "2" shows the female icon, while "1", "0" or an unparsable string all show
		// the male icon.
		if(sex==1){
			iv_sex.setImageResource(R.mipmap.friend_man);
		}else if(sex==2){
			iv_sex.setImageResource(R.mipmap.friend_woman);
		}else {
			iv_sex.setImageResource(R.mipmap.friend_man);
		}
		
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.app_left:
			onBack();
			break;
		case R.id.app_right:
			// The screen's own arguments are passed on, so the "more" screen receives the same
			// friendAcctId.
			showFrag(Frag_ChatMessage_More.newInstance(getArguments()));
			break;
		case R.id.btn_add1_send:
			//返回到聊天界面
			onBack();
			break;
			
		default:
			break;
		}
	}

	/**
	 * 加载头像：网络地址直接加载，否则读取本地缓存或从FTP下载
	 * */
	public void loadUserPhoto(String iconName,final ImageView imageView){
		// An empty icon name loads a fixed URL with reg_photo as both placeholder and error image.
		// A null imageView skips this branch.
		if(StringUtil.isEmpty(iconName)){
			if(imageView!=null)
				Picasso.with(RuicherApplication.getInstance()).load("http://www.app-host.example/").transform(new CircleTransform()).placeholder(R.mipmap.reg_photo).error(R.mipmap.reg_photo).into(imageView);
		}else{
			final String localPath = RuicherConfig.FILE_USER_PHOTO;
			final String fileName = iconName;
			if(fileName.contains("http://")||fileName.contains("https://")){
				Picasso.with(RuicherApplication.getInstance()).load(fileName).transform(new CircleTransform()).placeholder(R.mipmap.reg_photo).error(R.mipmap.reg_photo).into(imageView);
			}else{
				final String serverPath = RuicherConfig.FTP_PATH;
				// The cache file is FILE_USER_PHOTO plus a separator plus the icon name. The same
				// name is fetched from FTP_PATH when the file is missing.
				final String localPhotoPath = localPath+File.separator+fileName;
				if(FileUtils.isFileExist(localPhotoPath)){
					File file = new File(localPhotoPath);
					imageView.setImageResource(R.mipmap.reg_photo);
					// A cached file of 0 or 1 bytes counts as unusable, so the default image
					// stays.
					if(file.length()>1){
						Picasso.with(getActivity()).load(file).transform(new CircleTransform()).placeholder(R.mipmap.reg_photo).error(R.mipmap.reg_photo).into(imageView);
					}else{
						imageView.setImageResource(R.mipmap.reg_photo);
					}
				}else{
					// A Handler built without a Looper binds to the calling thread. This method
					// runs from onCoreViewCreated, so handleMessage runs on the UI thread and may
					// touch the view.
					Handler handler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if(msg.what==1){
								// The bitmap is set only if the view's tag still equals this path.
								// A later load that retagged the same view is then not overwritten
								// by this download.
								String tag = imageView.getTag().toString();
								if(tag.equals(localPhotoPath)){
									Bitmap bm = BitmapFactory.decodeFile(localPhotoPath);
									imageView.setImageBitmap(bm);
								}
							}
						}
					};
					imageView.setImageResource(R.mipmap.reg_photo);
					// The tag is set before the thread starts, so the check in handleMessage
					// always has a value to compare.
					imageView.setTag(localPhotoPath);
					new Thread() {
						@Override
						public void run() {
							FtpUtil ftpUtil = new FtpUtil();
							// The directory is created first so the download has somewhere to
							// write.
							FileUtils.creatSDDir(localPath);
							try {
								ftpUtil.downloadSingleFile(serverPath, localPath+File.separator, fileName, new FtpUtil.DownLoadProgressListener() {
									@Override
									public void onDownLoadProgress(String currentStep, long downProcess, File file) {
										// Only the progress step equal to this literal posts
										// message 1. Any exception from the download is only
										// printed, and the default image stays.
										if (currentStep.equals("ftp文件下载成功")) {
											Message msg = handler.obtainMessage();
											msg.what = 1;
											msg.sendToTarget();
										} 
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}
	}
}
