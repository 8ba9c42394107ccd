/*
 * Shows a page in an embedded WebView under a title bar whose only working control is back.
 * Callers build it through newInstance, which puts the title and address into the arguments
 * bundle. Once the view exists, initTitle reads the title and initData configures the WebView,
 * then loads the address or shows a toast if it is empty. Links tapped inside the page load in the
 * same WebView instead of leaving the screen.
 */
package com.pelsatra.ruicher.fragment.othermanager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.util.RcToast;

import roboguice.inject.InjectView;

/***
 * 地址使用说明
 * "file:///android_asset/htm/term.html"
 *
 */
public class FragWebView extends BaseFragment {

	/**
	 * Filled by RoboGuice view injection from the frag_webview layout, so it can only be used once
	 * the view has been created.
	 */
	@InjectView(R.id.wv_term)
	WebView wv_term;
	boolean isFirst;
	View view;

	/**
	 * The title and address are stored as fragment arguments so they survive the fragment being
	 * recreated. The keys "title" and "url" must match the reads in initTitle and initData.
	 */
	public static FragWebView newInstance(String titleStr,String url) {
		FragWebView frag_Menu_Term = new FragWebView();
		Bundle bundle = new Bundle();
		bundle.putString("title", titleStr);
		bundle.putString("url", url);
		frag_Menu_Term.setArguments(bundle);
		return frag_Menu_Term;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirst = true;
	}

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_webview, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		initTitle();
		initData();
	}

	private void initTitle() {
		// A missing title falls back to an empty string rather than null.
		setTitle(getArguments().getString("title", ""));
		setTitleRightVisiable(false, mContext.getString(R.string.btn_complete));
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
		titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
		titleRight.setCompoundDrawables(null, null, null, null);
	}

	private void initData() {
		// 设置WebView属性，能够执行Javascript脚本
		WebSettings settings = wv_term.getSettings();
		settings.setJavaScriptEnabled(true);
		// A wide viewport together with overview mode makes the page zoom out to fit the screen
		// width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 加载需要显示的网页
		wv_term.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {// 不跳出activity
				// The WebView loads the URL itself and true is returned, so navigation stays in
				// this view instead of being handed to another app.
				view.loadUrl(url);
				return true;
			}
		});
		String url = getArguments().getString("url", "");
		// An empty or missing address loads nothing and only shows a toast saying no address was
		// given, so the WebView stays blank.
		if (!TextUtils.isEmpty(url)) {
			wv_term.loadUrl(url);
		} else {
			RcToast.show(getActivity(), "没有指定加载地址");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the left title button does anything. The right one is hidden in initTitle, so its
		// clicks fall through to default.
		case R.id.app_left:
			onBack();
			break;
		default:
			break;
		}
	}
}
