// Stand-in for umeng's Weibo share callback activity (not served); no Weibo client here, so it adds nothing.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
