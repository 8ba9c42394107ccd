/*
 * Shows a device's HTML control panel in a WebView and relays commands both ways between the page
 * and the hardware. setControlModel must be called before the view is created, because
 * onCoreViewCreated reads channelBean, looks up the device by MAC for its user id and product id,
 * and then calls loadHtml. loadHtml picks the remote panel URL or an unpacked offline index.html,
 * unzipping on a worker thread and returning to the main-thread Handler to start the WebView. The
 * page sends commands through the RuiCherJsBridge interface, and device frames arriving via
 * readMsg or deviceOpenHeartMsg are filtered by MAC and priority before being pushed into the
 * page.
 */
package com.pelsatra.ruicher.fragment.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.ixrelix.core.widget.LsTextView;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.Action;
import com.pelsatra.ruicher.database.model.AppVersionBean;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.DeviceBean;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.net.controller.WebController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.FileUtils;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.util.ZipUtilsMe;
import com.pelsatra.ruicher.view.RcWebView;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FragWebControl extends BaseFragment {
	@InjectView(R.id.webView)
	private RcWebView webView;
	/**
	 * Target of the next load; written by loadHtml, sometimes from the unzip worker thread, and
	 * read by initWebView.
	 */
	private String RcUrl = "";
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	@InjectView(R.id.textView_error)
	private TextView textError;

	@InjectView(R.id.app_right)
	private LsTextView appRight;

	// 当前应用程序对应的设备
	private ControlModel controlModel;
	private ChannelBean channelBean;

	private Handler mHandler;

	/**
	 * Set by the WebViewClient callbacks; pageFail is reset before each load so an earlier failure
	 * does not hide a new page.
	 */
	private boolean pageLoading = false;
	private boolean pageFail = false;

	// 应用程序对应的用户信息
	private String uidStr = "";
	private int pid = 0;
	private long uid = 0;

	/**
	 * Last priority accepted by ReceiveControlCommand; -1 until the first frame passes
	 * Utils.isNeedUpdateByPri.
	 */
	private int oldPri = -1;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_web_contral, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// A Handler built without a Looper binds to the creating thread, here the UI thread, so
		// message 1 from the unzip worker runs initWebView on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Intent intent = new Intent();
				switch (msg.what) {
				case 1:// 加载离线包成功
					initWebView();
					break;
				default:
					break;
				}
			}
		};

		// channelBean is null when setControlModel was never called, so there is no device to
		// control.
		if (null == channelBean) {
			LsToast.show("抱歉，此硬件没有对应的控制面板！");
			onBack();
		} else {
			Map<String, Object> map = new HashMap<>();
			map.put("deviceMac", channelBean.getDeviceMac());
			LogUtils.e(TAG, "deviceMac = " + channelBean.getDeviceMac());
			List<DeviceBean> listDeviceBean = ManagerFactory
					.getDeviceManager().getListByParams(map);
			if (null != listDeviceBean && listDeviceBean.size() > 0) {
				DeviceBean deviceBean = listDeviceBean.get(0);
				uid = deviceBean.getUserId();
				pid = deviceBean.getProductId();
				LogUtils.e(TAG, "long userid = " + uid);
				// Base-36 text of the user id used as the uid query parameter, e.g. uid 1295 gives
				// "zz".
				uidStr = Long.toString(uid, 36);
				LogUtils.e(TAG, "userId = " + uidStr + " pid = " + pid);
			} else {
				LsToast.show("抱歉，此硬件没有对应的控制面板！");
				onBack();
				// Returning here stops the title and page setup, which would otherwise run with no
				// uid or pid.
				return;
			}

			// Concatenating "" yields a String even when the name is null.
			setTitle(controlModel.getName() + "");

			setTitleRightVisiable(true,
					RuicherConfig.isDebugWebView ? "debug" : "模式", null);

			setTitleLeftVisiable(true, getString(R.string.btn_back), getResources()
					.getDrawable(R.drawable.bg_btn_left));

			loadHtml();
		}
	}

	private void loadHtml() {
		// 调试模式直接加载web
		if (RuicherConfig.isDebugWebView) {
			// With uidStr "zz" and pid 7 this appends "?uid=zz&pid=7" to the panel URL.
			RcUrl = RuicherConfig.H5ControllerPanleURL + "?uid=" + uidStr
					+ "&pid=" + pid;
			initWebView();
		} else {
			// 判断本地是否有离线包
			Map<String, Object> mapParams = new HashMap<>();
			mapParams.put("mac", channelBean.getDeviceMac());
			List<AppVersionBean> appVersionBeanList = ManagerFactory
					.getAppVersionManager().getListByParams(mapParams);
			if (appVersionBeanList != null && appVersionBeanList.size() > 0) {
				final AppVersionBean appVersionBean = appVersionBeanList.get(0);
				// The offline package is unzipped from fileDir + ".zip" into fileDir, and the page
				// lives at fileDir/<uid>_<pid>_<cid>/index.html.
				final String fileDir = RuicherConfig.FILE_OPEN_ZIP
						+ File.separator + "open" + appVersionBean.getId() + "_"
						+ appVersionBean.getNum();
				final String indexPath = fileDir + File.separator
						+ appVersionBean.getUid() + "_" + appVersionBean.getPid()
						+ "_" + appVersionBean.getCid() + File.separator + "index.html";
				if (FileUtils.isFileExist(indexPath)) {
					// 检查文件是否存在
					if (checkLocalPath(indexPath)) {
						RcUrl = "file://" + indexPath;
					} else {
						RcUrl = RuicherConfig.H5ControllerPanleURL + "?uid="
								+ uidStr + "&pid=" + pid;
					}
					initWebView();
				} else {
					// 解压离线包(新开线程操作)
					try {
						// Unzipping runs off the UI thread; if index.html still does not exist
						// afterwards, the remote panel URL is used instead.
						new Thread(new Runnable() {
							@Override
							public void run() {
								ZipUtilsMe.upZipFile(fileDir + ".zip", fileDir);

								if (checkLocalPath(indexPath)) {
									RcUrl = "file://" + indexPath;
								} else {
									RcUrl = RuicherConfig.H5ControllerPanleURL
											+ "?uid=" + uidStr + "&pid=" + pid;
								}
								// initWebView is not called here because it touches views; the
								// Handler posts it back to the UI thread.
								if (mHandler != null) {
									mHandler.sendEmptyMessage(1);
								}
							}
						}).start();
						
					} catch (Exception e) {
						// This catch only covers creating or starting the thread; exceptions
						// thrown inside run() do not reach it.
						e.printStackTrace();
						RcUrl = RuicherConfig.H5ControllerPanleURL + "?uid="
								+ uidStr + "&pid=" + pid;
						initWebView();
					}
				}

			} else {
				// No version record for this MAC, so the remote panel is loaded.
				RcUrl = RuicherConfig.H5ControllerPanleURL + "?uid=" + uidStr
						+ "&pid=" + pid;
				initWebView();
			}
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// 重新赋予User Agent
		webView.getSettings().setUserAgentString("ruicherandroid");
		webView.getSettings().setJavaScriptEnabled(true);// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript

		CookieManager.getInstance().setAcceptCookie(true);// 设置cookies
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存
		webView.getSettings().setDomStorageEnabled(true);// 临时存储
		webView.getSettings().setDatabaseEnabled(true); // 可以读取本地存储

		// The suffix is joined directly to the files directory path with no separator.
		String cacheDirPath = mContext.getFilesDir().getAbsolutePath()
				+ "webcache";
		System.out.println("cacheDirPath=" + cacheDirPath);

		webView.getSettings().setDatabasePath(cacheDirPath);
		webView.getSettings().setAppCachePath(cacheDirPath);
		webView.getSettings().setAppCacheEnabled(true);// 开启HTML5 缓存支持

		WebViewClient wc = new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replaces the content with an error message and sets pageFail, so the later
				// onPageFinished keeps the error text showing instead of the WebView.
				view.loadData("页面加载失败，请检查网络后，稍后重试！",
	                    "text/html; charset=utf-8", "utf-8");
				webView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				pageFail = true;
				textError.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The WebView stays hidden with the progress bar showing until onPageFinished
				// decides which view to reveal.
				webView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				pageLoading = true;
				textError.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (pageFail) {
					webView.setVisibility(View.GONE);
					textError.setVisibility(View.VISIBLE);
				} else {
					webView.setVisibility(View.VISIBLE);
					textError.setVisibility(View.GONE);
				}
				progressBar.setVisibility(View.GONE);
				pageLoading = false;
				com.pelsatra.ruicher.util.LogUtils.e(TAG, "onPageFinished = " + url);
			}
		};
		webView.setWebViewClient(wc);

		pageFail = false;
		webView.loadUrl(RcUrl);
		// Exposes this fragment to page scripts as RuiCherJsBridge; on current platforms only
		// @JavascriptInterface methods are reachable.
		webView.addJavascriptInterface(this, "RuiCherJsBridge");

		// 这个是为了去掉长按 出现的 复制 面板
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the default selection/copy handling
				// does not start.
				return true;
			}
		});
	}

	public boolean checkLocalPath(String path) {
		return FileUtils.isFileExist(path);
	}

	@JavascriptInterface
	public void SendControlCommand(String params) {
		try {
			Gson gson = new Gson();
			Action action = gson.fromJson(params, Action.class);
			// 透传
			String order = StringUtil.bytesToHexString(action.getBytes());
			WebController.operateOpenDevice(channelBean.getDeviceMac(), order);
		} catch (Exception e) {
			e.printStackTrace();
			LsToast.show(e.getLocalizedMessage());
		}
	}

	/**
	 * Frames whose priority Utils.isNeedUpdateByPri does not accept over oldPri are dropped. An
	 * accepted frame is wrapped as a "hardware" Action with hex order and decoded bytes,
	 * serialised to JSON and passed to $.receiveAction in the page. loadUrl is posted to the UI
	 * thread.
	 */
	public void ReceiveControlCommand(int newPpri, final String params) {
		boolean isUpdate = Utils.isNeedUpdateByPri(newPpri, oldPri);
		if (isUpdate) {
			oldPri = newPpri;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 解包处理
					Action action = new Action();
					action.setType("hardware");
					action.setOrder(params);
					action.setBytes(Utils.hexString2Bytes(params));
					webView.loadUrl("javascript:$.receiveAction("
							+ StringUtil.toJson(action) + ")");
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;

		case R.id.app_right:
			// 切换模式
			RuicherConfig.isDebugWebView = !RuicherConfig.isDebugWebView;

			// 显示模式
			String text = RuicherConfig.isDebugWebView ? "debug" : "模式";
			appRight.setText(text);

			loadHtml();
			break;

		default:
			break;
		}
	}

	@Override
	public void readMsg(Object msg) {
		try {
			// The decoded result is a map with "mac", "pri" and "order"; MACs are compared
			// case-insensitively and only frames for this channel are forwarded.
			OperateController.decodeOpenZiggber(msg, new DecodeListener() {
				@Override
				public void onSuccess(Object result) {
					Map<String, Object> objectMap = (Map<String, Object>) result;
					String mac = objectMap.get("mac").toString();
					int pri = (Integer) objectMap.get("pri");
					String order = objectMap.get("order").toString();

					if (!StringUtil.isEmpty(mac)
							&& mac.toUpperCase().equals(
									channelBean.getDeviceMac().toUpperCase())) {
						ReceiveControlCommand(pri, order);
					}
				}

				@Override
				public void onError(Object error) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void readMsg(Object msg, InetAddress address) {

	}

	public void deviceOpenHeartMsg(String mac, String customData) {
		if (!StringUtil.isEmpty(mac)
				&& mac.toUpperCase().equals(
						channelBean.getDeviceMac().toUpperCase())) {
			// customData is read as "pri,order", e.g. "3,A1B2" gives priority 3 and order "A1B2".
			String[] split = customData.toString().split(",");
			ReceiveControlCommand(Integer.parseInt(split[0]), split[1]);
		}
	}

	/**
	 * getter()、setter()
	 * 
	 * */

	public ControlModel getControlModel() {
		return controlModel;
	}

	public void setControlModel(ControlModel controlModel) {
		this.controlModel = controlModel;
		// Also caches the bean as a ChannelBean; must run before onCoreViewCreated, which depends
		// on it.
		this.channelBean = (ChannelBean) controlModel.getBean();
	}

}
