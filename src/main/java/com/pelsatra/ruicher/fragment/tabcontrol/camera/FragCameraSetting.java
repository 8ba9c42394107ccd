/*
 * Builds a title bar plus one text row for each entry of ROWS, each row tagged with its index. A
 * click on a row opens the matching settings page after passing it the camera given through
 * setMyCamera; the title's left button goes back instead.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsViewUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;

/**
 * Settings of one camera v1: a row for each settings page, each handed the same MyCamera.
 */
public class FragCameraSetting extends BaseFragment {
	/**
	 * Order matters: each string's index is both its row tag and its case number in onClick, so
	 * reordering here means reordering the switch too.
	 */
	private static final int[] ROWS = { R.string.mimaxiugai, R.string.sdcardshezhi, R.string.baojingliandong,
			R.string.wifishezhi };
	private MyCamera myCamera;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(inflater.getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		view.addView(inflater.inflate(R.layout.layout_app_title, view, false));
		// 16 dp converted to pixels, since setPadding takes pixels.
		int padding = LsViewUtil.dip2px(inflater.getContext(), 16);
		for (int i = 0; i < ROWS.length; i++) {
			TextView row = new TextView(inflater.getContext());
			row.setText(ROWS[i]);
			row.setTextSize(16);
			row.setPadding(padding, padding, padding, padding);
			row.setTag(i);
			row.setOnClickListener(this);
			view.addView(row);
		}
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(getString(R.string.btn_set));
		setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, null);
	}

	@Override
	public void onClick(View v) {
		// Checked before the tag cast, because only the rows carry an Integer tag.
		if (v.getId() == R.id.app_left) {
			onBack();
			return;
		}
		switch ((Integer) v.getTag()) {
		case 0: {
			FragCameraChangePwd frag = new FragCameraChangePwd();
			frag.setMyCamera(myCamera);
			showFrag(frag);
		}
			break;
		case 1: {
			FragCameraSdkSet frag = new FragCameraSdkSet();
			frag.setMyCamera(myCamera);
			showFrag(frag);
		}
			break;
		case 2: {
			FragCameraWarning frag = new FragCameraWarning();
			frag.setMyCamera(myCamera);
			showFrag(frag);
		}
			break;
		case 3: {
			FragCameraWifi frag = new FragCameraWifi();
			frag.setMyCamera(myCamera);
			showFrag(frag);
		}
			break;
		}
	}

	/**
	 * Must be called before a row is clicked; otherwise each page is given null.
	 */
	public void setMyCamera(MyCamera myCamera) {
		this.myCamera = myCamera;
	}
}
