// Stand-in for the VStarcam demo's LocalPictureAndVideoActivity (not served): the app only starts it; there is no camera
// picture or demo screen here, so it adds nothing to Activity.
package com.ipcamera.demo;

import android.app.Activity;

public class LocalPictureAndVideoActivity extends Activity {
}
