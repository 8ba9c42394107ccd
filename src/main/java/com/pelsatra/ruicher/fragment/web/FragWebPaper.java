/*
 * Shows a remote H5 page in a WebView, built from clazz, the logged-in account id and the channel,
 * and reports the page's pass or fail result to a CoreBaseListener. The caller sets the control
 * model, clazz and listener before the view is created, and onCoreViewCreated then calls loadHtml
 * and initWebView. The page calls SendControlCommand with "1" or "2", which leaves the screen and
 * calls onError or onComplete. Pressing back while a loaded page is showing instead calls
 * receiveAction(1) in the page.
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

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.util.FileUtils;
import com.pelsatra.ruicher.util.LogUtils;
import com.pelsatra.ruicher.view.RcWebView;

import roboguice.inject.InjectView;

public class FragWebPaper extends BaseFragment {
	@InjectView(R.id.webView)
	private RcWebView webView;
	private String RcUrl = "";
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	@InjectView(R.id.textView_error)
	private TextView textError;

	/**
	 * Optional; when null, the page's result only closes the screen.
	 */
	private CoreBaseListener baseListener;

	// 当前应用程序对应的设备
	private ControlModel controlModel;
	private ChannelBean channelBean;
	/**
	 * Sent as the clazz query parameter.
	 */
	private int clazz;

	private Handler mHandler;

	private boolean pageLoading = false;
	private boolean pageFail = false;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_web_contral, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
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

		if (null == channelBean) {
			LsToast.show("抱歉，此硬件没有对应的控制面板！");
			onBack();
		} else {
			setTitle(controlModel.getName() + "");

			setTitleRightVisiable(true,
					RuicherConfig.isDebugWebView ? "debug" : "模式", null);

			setTitleLeftVisiable(true, getString(R.string.btn_back), getResources()
					.getDrawable(R.drawable.bg_btn_left));

			loadHtml();
		}
	}

	private void loadHtml() {
		// Stays 0 when no user is logged in. With clazz 2, acctid 15, MAC "AA" and channel 1, the
		// URL ends "?clazz=2&acctid=15&mac=AA&channelNum=1".
		long acctId = 0;
		if(UserManager.user != null){
			acctId = UserManager.user.getAcctid();
		}
		RcUrl = RuicherConfig.H5ZrControllerURL
				+ "?clazz=" + clazz + "&acctid=" + acctId;
		if(channelBean != null){
			RcUrl += ("&mac=" + channelBean.getDeviceMac() + "&channelNum=" + channelBean
					.getChannelNumber());
		}
		
		pageFail = false;
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// 添加标识
		String myUserAgent = webView.getSettings().getUserAgentString();
		webView.getSettings()
				.setUserAgentString(myUserAgent + " Ruicher:Android");

		webView.getSettings().setJavaScriptEnabled(true);// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript

		CookieManager.getInstance().setAcceptCookie(true);// 设置cookies
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存
		webView.getSettings().setDomStorageEnabled(true);// 临时存储
		webView.getSettings().setDatabaseEnabled(true); // 可以读取本地存储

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
				// Shows the error text and sets pageFail, which onPageFinished and onBack both
				// check.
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
				LogUtils.e(TAG, "onPageFinished = " + url);
			}
		};
		webView.setWebViewClient(wc);

		webView.loadUrl(RcUrl);
		// Makes SendControlCommand callable from page script as RuiCherJsBridge.
		webView.addJavascriptInterface(this, "RuiCherJsBridge");

		// 这个是为了去掉长按 出现的 复制 面板
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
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
			// "1" means failed and "2" means passed; other numbers are ignored, and non-numeric
			// text throws NumberFormatException, which is caught and toasted.
			switch (Integer.parseInt(params)) {
			case 1:// 未通过
				// The screen is closed before the listener is notified in both cases.
				back2LastFrag(null);
				if (null != baseListener) {
					baseListener.onError("答题未通过！");
				}
				break;
			case 2:// 通过
				back2LastFrag(null);
				if (null != baseListener) {
					baseListener.onComplete("");
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LsToast.show(e.getLocalizedMessage());
		}
	}

	/**
	 * There is no priority filter here, and params is inserted into the script unquoted, so it
	 * must be a valid JavaScript expression such as "1".
	 */
	public void ReceiveControlCommand(final String params) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:receiveAction(" + params + ")");
			}
		});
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
			// loadHtml here does not read the debug flag, so the same URL is reloaded.
			loadHtml();
			break;

		default:
			break;
		}
	}

	@Override
	public void readMsg(Object msg) {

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
		this.channelBean = (ChannelBean) controlModel.getBean();
	}

	public int getClazz() {
		return clazz;
	}

	public void setClazz(int clazz) {
		this.clazz = clazz;
	}

	public CoreBaseListener getBaseListener() {
		return baseListener;
	}

	public void setBaseListener(CoreBaseListener baseListener) {
		this.baseListener = baseListener;
	}

	@Override
	public boolean onBack() {
		// With a channel and a page that finished loading without error, back calls
		// receiveAction(1) in the page instead of leaving. While loading, after a failure, or
		// without a channel, the screen closes directly. Returns true in every case.
		if (null != channelBean && !pageFail && !pageLoading) {
			ReceiveControlCommand("1");
		} else {
			back2LastFrag(null);
		}
		return true;
	}
}
