/*
 * Hosts the login, registration and password-reset screens as fragments in one container. Clicks,
 * back presses, TCP messages, activity results and resume events are all routed to whichever
 * fragment is current. On create it registers as a TCP read listener, connects to the login server
 * on a background thread and starts the heartbeat once connected. It then shows the login fragment
 * and registers an SMS verification event handler. The third-party login methods fetch a profile
 * from a share platform, map it into a LoginOtherClass and pass it to the login fragment.
 */
package com.pelsatra.ruicher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ixrelix.core.activity.BaseFragmentActivity;
import com.ixrelix.core.database.DatabaseHelper;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.frame.AppFrame;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.config.RuicherManager;
import com.pelsatra.ruicher.database.db.RcAssetsAreaDBHelper;
import com.pelsatra.ruicher.database.model.Area;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.fragment.accountmanager.Frag_Account_City;
import com.pelsatra.ruicher.fragment.accountmanager.Frag_Account_NickName;
import com.pelsatra.ruicher.fragment.accountmanager.Frag_Account_Sex;
import com.pelsatra.ruicher.fragment.login.ForgetFrag;
import com.pelsatra.ruicher.fragment.login.LoginFrag;
import com.pelsatra.ruicher.fragment.login.RegisFrag;
import com.pelsatra.ruicher.net.HeartThread;
import com.pelsatra.ruicher.net.tcp.RcTcpReadListener;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.LoginOtherManager;
import com.pelsatra.ruicher.util.ShareLoginLibsManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener,RcTcpReadListener {

	private static String TAG = "LoginActivity";
	/**
	 * The three screen fragments are created lazily by their show methods and then kept, so later
	 * switches hide and reveal the same instances instead of adding new ones.
	 */
	private LoginFrag loginFrag;
	private RegisFrag regisFrag;
	private ForgetFrag forgetFrag;
	private FragmentManager fragmentManager;
	/**
	 * Every dispatch method reads this field; it is null only before the first show call, and each
	 * show method sets it in the same transaction that reveals the fragment.
	 */
	private BaseFragment currentFragment;
	/**
	 * Set by a first back press on the main screens and cleared by a timer thread three seconds
	 * later; a second press while it is true exits the app.
	 */
	private boolean isBack2Finlish = false;

	/**
	 * Kept in a field so releaseListeners unregisters the same handler instance that initSmsMob
	 * registered.
	 */
	private EventHandler eh = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		fragmentManager = getSupportFragmentManager();
		// Removed again in finish() and in onDestroy().
		RcTcpUtil.addReadListener(this);
		// The connect call runs off the UI thread; its onError is empty, so a failed connection
		// leaves the screen shown and the heartbeat not started.
		new Thread() {
			@Override
			public void run() {
				CoreTcpUtil.connect(RuicherConfig.LOGIN_HOST,
						RuicherConfig.LOGIN_PORT, new CoreBaseListener() {
							@Override
							public void onError(String err) {
							}

							@Override
							public void onComplete(String context) {
								LogUtils.e(TAG, "login_1:成功链接到login服务器");
								HeartThread.getHeartThread().startHeart();
							}
						});
			}
		}.start();
		// Shown right away while the connection is still pending, so the UI does not wait on the
		// server.
		showLoginFrag();

		// 初始化短信验证码平台
		initSmsMob();
	}

	/**
	 * Hides only the three lazily created login fragments; pages added through showFragPage are
	 * not touched here.
	 */
	public void hideAllFrag(FragmentTransaction transaction) {
		if (loginFrag != null) {
			transaction.hide(loginFrag);
		}
		if (regisFrag != null) {
			transaction.hide(regisFrag);
		}
		if (forgetFrag != null) {
			transaction.hide(forgetFrag);
		}
	}

	/**
	 * The first call creates and adds the fragment; later calls refresh and show the existing one,
	 * so its state persists across switches. The other two show methods follow the same pattern.
	 */
	public void showLoginFrag() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideAllFrag(transaction);
		if (loginFrag == null) {
			loginFrag = new LoginFrag();
			transaction.add(R.id.frag_login_content, loginFrag);
		} else {
			loginFrag.refreshView();
			transaction.show(loginFrag);
		}
		currentFragment = loginFrag;
		transaction.commit();
	}

	public void showRegisFrag() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideAllFrag(transaction);
		if (regisFrag == null) {
			regisFrag = new RegisFrag();
			transaction.add(R.id.frag_login_content, regisFrag);
		} else {
			regisFrag.refreshView();
			transaction.show(regisFrag);
		}
		currentFragment = regisFrag;
		transaction.commit();
	}

	public void showForgetFrag() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideAllFrag(transaction);
		if (forgetFrag == null) {
			forgetFrag = new ForgetFrag();
			transaction.add(R.id.frag_login_content, forgetFrag);
		} else {
			forgetFrag.refreshView();
			transaction.show(forgetFrag);
		}
		currentFragment = forgetFrag;
		transaction.commit();
	}

	@Override
	public void onClick(View view) {
		if (currentFragment != null)
			currentFragment.onClick(view);
	}

	/**
	 * Account detail pages go back through onBackPressed, which removes them and returns to
	 * registration; registration or reset return to login; from login the activity finishes.
	 */
	@Override
	public void back2LastFrag(Bundle arg) {
		if (currentFragment instanceof Frag_Account_NickName
				|| currentFragment instanceof Frag_Account_Sex
				|| currentFragment instanceof Frag_Account_City) {
			onBackPressed();
		} else if (currentFragment != loginFrag) {
			showLoginFrag();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Account detail pages are removed rather than hidden, because showFragPage adds a fresh
		// instance each time; control goes back to the registration fragment.
		if (currentFragment instanceof Frag_Account_NickName	|| currentFragment instanceof Frag_Account_Sex
				|| currentFragment instanceof Frag_Account_City) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.remove(currentFragment);
			transaction.show(regisFrag);
			currentFragment = regisFrag;
			transaction.commit();
		} else if (currentFragment != null) {
			// Other fragments decide their own back behavior through onBack.
			currentFragment.onBack();
		} else {
			onBack();
		}
	}

	@Override
	public void showFragPage(BaseFragment frag) {
		// Adds the given fragment as a new page on every call and makes it current; it is never
		// reused, which is why onBackPressed removes these pages.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideAllFrag(transaction);
		transaction.add(R.id.frag_login_content, frag);
		currentFragment = frag;
		transaction.commit();
	}

	/**
	 * Press-twice-to-exit. Example: a press at 0 s sets the flag and shows a toast, a press at 2 s
	 * exits, and a press at 4 s, after the timer cleared the flag, only shows the toast again.
	 */
	public void onBack() {
		if (currentFragment instanceof Frag_Account_NickName
				|| currentFragment instanceof Frag_Account_Sex
				|| currentFragment instanceof Frag_Account_City) {
			currentFragment.onBack();
		} else if (isBack2Finlish) {
			exitApplication();
		} else {
			isBack2Finlish = true;
			// The three-second wait runs on its own thread so the UI thread is not blocked while
			// the flag stays set.
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(3 * 1000);
						isBack2Finlish = false;
					} catch (Exception e) {}
				}
			}.start();
			LsToast.show(getApplicationContext(), R.string.notice_exit_app);
		}
	}

	private void exitApplication() {
		// The app-wide exit in RuicherManager runs only when AppFrame.appExit() returns true.
		if (AppFrame.getAppFrame().appExit()) {
			RuicherManager.AppExit(getApplicationContext());
		}

	}

	@Override
	public void finish() {
		releaseListeners();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		releaseListeners();
		super.onDestroy();
	}

	/** Failures while detaching are swallowed so the caller's super call always runs. */
	private void releaseListeners() {
		// Both detach calls share one try block, so an exception from the first skips the second.
		try {
			RcTcpUtil.removeReadListener(this);
			// 销毁短信验证平台
			SMSSDK.unregisterEventHandler(eh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化短信验证平台
	private void initSmsMob() {
		try {
			eh = new EventHandler() {
				@Override
				public void afterEvent(int event, int result, Object data) {
					// A completed result needs no action here; any other result treats data as a
					// Throwable, closes open progress dialogs and shows its message.
					if (result == SMSSDK.RESULT_COMPLETE) {
					} else {
						((Throwable) data).printStackTrace();
						LoginActivity.this.closeAllProgressDialog();
						LsToast.show("发生错误："
								+ ((Throwable) data).getLocalizedMessage());
					}
				}
			};
			SMSSDK.registerEventHandler(eh);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void readMsg(Object msg) {
		if (msg instanceof Integer && (Integer) msg==-1) {	//如果是该处收到当前网络异常退出了登录界面，取消掉当前的进度条（在进度条中注册或登录）
			closeAllProgressDialog();
		}
		// Every message, including -1, is still passed on to the current fragment.
		if (currentFragment != null) {
			currentFragment.readMsg(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the visible fragment each time the activity returns to the foreground.
		if (currentFragment != null) {
			currentFragment.refreshView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("MainActivity", "onActivityResult is run");
		// Only the registration fragment gets results, and only while it is current; every result
		// is also passed to ShareLoginLibsManager below.
		if (currentFragment instanceof RegisFrag) {
			regisFrag.onActivityResult(requestCode, resultCode, data);
		}
		ShareLoginLibsManager.onActivityResult(this, requestCode, resultCode, data);
		if (null!=data) {
			Log.e("MainActivity", "onActivityResult=" + data.toString());
		}else {
			Log.e("MainActivity", "onActivityResult is else");	
		}

			
		
	}
	
	/**
	 * 微博登录
	 */
	public void loginBySINA() {
		// Deletes all stored FriendBean rows before the platform login starts, whatever its
		// outcome; the QQ and WeChat methods do the same.
		DatabaseHelper.getHelper(this).deleteData(FriendBean.class);	
		ShareLoginLibsManager.getPlatformInfo(this,SHARE_MEDIA.SINA, new ShareLoginLibsManager.ShareLoginUserInfo() {
			
			@Override
			public void onError(Throwable t) {
				Toast.makeText(LoginActivity.this, "失败", Toast.LENGTH_LONG).show();
				Log.e("MainActivity", "失败=" + t.getMessage());
			}
			
			@Override
			public void onCancel() {
				Toast.makeText(LoginActivity.this, "取消", Toast.LENGTH_LONG).show();
			}

			@Override
			public void getInfo(Map<String, String> data) {
				Toast.makeText(LoginActivity.this, "成功", Toast.LENGTH_LONG).show();
				Log.e("MainActivity", "loginBySINA成功=" + data.keySet());
				// The profile is used only if the login fragment is still current; otherwise the
				// callback just shows the toast.
				if (currentFragment instanceof LoginFrag) {
					LoginOtherManager.LoginOtherClass item = new LoginOtherManager.LoginOtherClass();
					item.accountName = data.get("uid");
					// The male gender value maps to 1 and the female value to 2; any other value
					// also falls back to 1.
					if (data.get("gender").equals("男")) {
						item.sex = 1;
					} else if (data.get("gender").equals("女")) {
						item.sex = 2;
					} else {
						item.sex = 1;
					}
					item.icon = data.get("iconurl");
					item.nickName = data.get("name");
					item.password = "";
					// Each platform sends its own fixed registerType: 18 here, 6 for WeChat and 10
					// for QQ.
					item.registerType = 18;
					item.brithday = "";
					// No city is read from this platform's profile, so the empty name makes
					// getCityCode query its fixed default city name.
					item.city = getCityCode("");
					((LoginFrag)currentFragment).loginByOther(item);				
				}
			}
		});
	}
	
	/**
	 * 微信登录
	 */
	public void loginByWeiXin() {
		DatabaseHelper.getHelper(this).deleteData(FriendBean.class);	
		ShareLoginLibsManager.getPlatformInfo(this,SHARE_MEDIA.WEIXIN, new ShareLoginLibsManager.ShareLoginUserInfo() {
			
			@Override
			public void onError(Throwable t) {
				Toast.makeText(LoginActivity.this, "失败",Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onCancel() {
				Toast.makeText(LoginActivity.this, "取消", Toast.LENGTH_LONG).show();
			}

			@Override
			public void getInfo(Map<String, String> data) {
				Toast.makeText(LoginActivity.this, "loginByWeiXin成功",Toast.LENGTH_LONG).show();
				Log.e("MainActivity", "成功=" + data.keySet());
				if (currentFragment instanceof LoginFrag) {
					LoginOtherManager.LoginOtherClass item = new LoginOtherManager.LoginOtherClass();
					// Same mapping as loginBySINA, except the account name comes from openid and
					// the city from the profile.
					item.accountName = data.get("openid");
					if (data.get("gender").equals("男")) {
						item.sex = 1;
					} else if (data.get("gender").equals("女")) {
						item.sex = 2;
					} else {
						item.sex = 1;
					}
					item.icon = data.get("iconurl");
					item.nickName = data.get("name");
					item.password = "";
					item.registerType = 6;
					item.brithday = "";
					item.city = getCityCode(data.get("city"));
					((LoginFrag)currentFragment).loginByOther(item);	
					
				}
			}
		});
	}

	/**
	 * QQ登录
	 */
	public void loginByQQ(){
		DatabaseHelper.getHelper(this).deleteData(FriendBean.class);	
		ShareLoginLibsManager.getPlatformInfo(this,SHARE_MEDIA.QQ, new ShareLoginLibsManager.ShareLoginUserInfo() {
			
			@Override
			public void onError(Throwable t) {
				Toast.makeText(LoginActivity.this, "失败",Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onCancel() {
				Toast.makeText(LoginActivity.this, "取消", Toast.LENGTH_LONG).show();
			}

			@Override
			public void getInfo(Map<String, String> data) {
				Toast.makeText(LoginActivity.this, "loginByQQ成功",Toast.LENGTH_LONG).show();
				Log.e("MainActivity", "成功=" + data.keySet());
				if (currentFragment instanceof LoginFrag) {
					LoginOtherManager.LoginOtherClass item = new LoginOtherManager.LoginOtherClass();
					// Same mapping as loginByWeiXin, differing only in registerType.
					item.accountName = data.get("openid");
					if (data.get("gender").equals("男")) {
						item.sex = 1;
					} else if (data.get("gender").equals("女")) {
						item.sex = 2;
					} else {
						item.sex = 1;
					}
					item.icon = data.get("iconurl");
					item.nickName = data.get("name");
					item.password = "";
					item.registerType = 10;
					item.brithday = "";
					item.city = getCityCode(data.get("city"));
					((LoginFrag)currentFragment).loginByOther(item);	
					
				}
			}
		});
	}
	/**
	 * 得到城市编码
	 */
	private String getCityCode(String city) {
		// Returns the areano of the first Area row whose areaname matches, starting from a fixed
		// default code. Empty names use a fixed default name, and names without the 市 suffix get
		// it appended, so a name X is queried as X市. With no match or a query error, the default
		// code is returned.
		String citycode = "610100";
		if (TextUtils.isEmpty(city)) {
			city = "西安市";
		} else if (!city.contains("市")) {
			city = city + "市";
		}

		if (!TextUtils.isEmpty(city)) {
			try {
				List<Area> areas = RcAssetsAreaDBHelper.getHelper(this)
						.getDao(Area.class).queryForEq("areaname", city);
				if (areas.size() > 0) {
					citycode = areas.get(0).getAreano();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return citycode;
	}

}
