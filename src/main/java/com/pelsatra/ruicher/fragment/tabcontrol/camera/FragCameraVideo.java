/*
 * Lists one camera's locally saved video files, oldest first, in a ListView through VideoAdapter.
 * setMyCamera and setRemote must be called before the view is created, since the title and the
 * listing are chosen once in onCoreViewCreated. In remote mode only the title changes and nothing
 * is listed.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;
import com.pelsatra.ruicher.adapter.VideoAdapter;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectView;

public class FragCameraVideo extends BaseFragment {

	@InjectView(R.id.frag_camera_video_list)
	private ListView listView;
	
	private MyCamera myCamera;
	private VideoAdapter videoAdapter;
	/**
	 * Picks the title, and when true, init lists nothing.
	 */
	private boolean isRemote = false;
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_camera_video, null);
		return view;
	}
	
	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		if (isRemote) {
			setTitle(mContext.getString(R.string.yuanchengshipin));
		} else {
			setTitle(mContext.getString(R.string.bendishipin));
		}
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, null);
		
		init();
	}

	private void init() {
		//本地视频
		if (!isRemote) {
			// With no camera set, the list stays without an adapter.
			if (myCamera != null) {
				//判断是否存过视频
				String fileRoot = RuicherConfig.FILE_CAMERA_VIDEO + File.separator +
						myCamera.getUid() + File.separator;
				// Videos are read from a per-camera folder named by uid under the video root; a
				// missing folder leaves the list empty.
				if (FileUtils.isFileExist(fileRoot)) {
					File rootDir = new File(fileRoot);
					File[] videoFiles = rootDir.listFiles();
					// listFiles returns null when the path is not a readable directory, so an
					// empty array lets the sort and the loop still run.
					if (videoFiles == null) {
						videoFiles = new File[0];
					}
					Arrays.sort(videoFiles,new Comparator<File>() {
						
						@Override  
						public boolean equals(Object obj) {  
						   return true;  
						 }  
						
						@Override
						public int compare(File lhs, File rhs) {
							// Orders by modification time ascending, so the oldest file comes
							// first; the long difference is compared with 0 rather than cast to
							// int.
							if (lhs.lastModified() - rhs.lastModified() > 0) {  
					            return 1;  
					         } else if (lhs.lastModified() - rhs.lastModified() == 0) {  
					            return 0;  
					         } else {  
					            return -1;  
					         }  
						}
					});
					// Absolute paths are handed to the adapter in sorted order.
					List<String> listPath = new ArrayList<String>();
					for (File file : videoFiles) {
						listPath.add(file.getAbsolutePath());
					}
					videoAdapter = new VideoAdapter(mContext, listPath);
					listView.setAdapter(videoAdapter);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			this.onBack();
			break;
		default:
			break;
		}
	}
	
	public MyCamera getMyCamera() {
		return myCamera;
	}
	
	public void setMyCamera(MyCamera myCamera) {
		this.myCamera = myCamera;
	}

	/**
	 * @return the isRemote
	 */
	public boolean isRemote() {
		return isRemote;
	}

	/**
	 * @param isRemote the isRemote to set
	 */
	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}
	
	
	
}
