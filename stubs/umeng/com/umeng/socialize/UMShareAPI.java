// Stand-in for umeng's com.umeng.socialize.UMShareAPI sign-in (not served). No QQ/WeChat/Weibo client here:
// the platform asked answers at once with the profile of this install's account on it, made from the
// platform name and an id made once on this machine.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    public static final int ACTION_GET_PROFILE = 2;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        SharedPreferences sp = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
        String key = "uid_" + platform.name();
        String id = sp.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, id).apply();
        }
        String name = platform.name().toLowerCase();
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", name + "_" + id);
        data.put("openid", name + "_" + id);
        data.put("name", name + "_" + id.substring(0, 6));
        data.put("gender", "");
        data.put("iconurl", "");
        data.put("city", "");
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_GET_PROFILE, data);
    }

    /** The platform clients would answer through here; sign-in above answers at once. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
