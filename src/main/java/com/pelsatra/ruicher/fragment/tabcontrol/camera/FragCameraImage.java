/*
 * Shows the photos saved for one camera in a grid. init builds a directory path from
 * RuicherConfig.FILE_CAMERA_PHOTO and the camera's UID, lists the files there, sorts them oldest
 * first by last-modified time and passes their absolute paths to CameraImageAdapter. setMyCamera
 * must be called before the view is created, because init reads the UID. When the directory does
 * not exist, no adapter is set and the grid stays empty.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;
import com.pelsatra.ruicher.adapter.CameraImageAdapter;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 摄像的照片
 *
 */
public class FragCameraImage extends BaseFragment {
	@InjectView(R.id.frag_camera_image_gridview) private GridView gridView;
	private MyCamera myCamera;
	private CameraImageAdapter cameraImageAdapter;
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_camera_image, null);
		return v;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(mContext.getString(R.string.zhaopian));
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back),getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, "");
		init();
	}

	private void init(){
		// The path has the form FILE_CAMERA_PHOTO/uid/; for example, a camera whose UID is abc
		// maps to a path ending in /abc/.
		String fileRoot = RuicherConfig.FILE_CAMERA_PHOTO +File.separator+myCamera.getUid()+File.separator;
		if (FileUtils.isFileExist(fileRoot)) {
			File fileRt = new File(fileRoot);
			// Every entry in the directory is listed, subdirectories included, and each one
			// becomes a grid item.
			File[] fs = fileRt.listFiles();
			Arrays.sort(fs, new Comparator<File>(){
				public int compare(File f1, File f2) {
					// The result comes from the sign of the long difference instead of a cast to
					// int, so large time gaps cannot overflow. For example, 2000 vs 1000 gives 1,
					// which puts the newer file later.
					long diff = f1.lastModified() - f2.lastModified();
					if(diff > 0)
						return 1;
					else if(diff == 0)
						return 0;
					else
						return -1;
				}

				public boolean equals(Object obj){
					return true;
				}

			});
		    List<String> listPath = new ArrayList<String>();
		    // Paths keep the sorted order, so the adapter receives the oldest file first.
		    for(File f:fs){
		    	listPath.add(f.getAbsolutePath());
		    }
			cameraImageAdapter = new CameraImageAdapter(mContext, listPath);
			gridView.setAdapter(cameraImageAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:{
			onBack();
		}
			break;
		}
	}

	public MyCamera getMyCamera() {
		return myCamera;
	}

	public void setMyCamera(MyCamera myCamera) {
		this.myCamera = myCamera;
	}
}
