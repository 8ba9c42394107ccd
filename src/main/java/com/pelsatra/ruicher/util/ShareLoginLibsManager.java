/*
 * Fetches a user's profile from a sign-in platform through the umeng share SDK and forwards the
 * SDK's completion, error and cancel callbacks to a ShareLoginUserInfo. The calling activity
 * passes its activity results to onActivityResult so the SDK can finish the sign-in.
 */
package com.pelsatra.ruicher.util;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Third-party sign-in (QQ, WeChat, Weibo) through the umeng share SDK.
 */
public class ShareLoginLibsManager {

	public interface ShareLoginUserInfo {
		void getInfo(Map<String, String> data);

		void onError(Throwable t);

		void onCancel();
	}

	public static void getPlatformInfo(Activity activity, SHARE_MEDIA platform, final ShareLoginUserInfo userInfo) {
		UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
			}

			@Override
			public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
				// data is the platform's user info map as the SDK delivers it.
				userInfo.getInfo(data);
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int action, Throwable t) {
				userInfo.onError(t);
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int action) {
				userInfo.onCancel();
			}
		});
	}

	/**
	 * Called from the activity's onActivityResult, since the platform's sign-in screen returns its
	 * result there.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
	}
}
