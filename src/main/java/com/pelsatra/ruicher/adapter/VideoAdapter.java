/*
 * Lists recorded video files by path and shows each file's name. A tap opens the file in any app
 * that can view video. A long press asks for confirmation, then deletes the file from storage and
 * removes its path from the list. The list passed to the constructor is held and edited directly,
 * so a deletion also shrinks the caller's list.
 */
package com.pelsatra.ruicher.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.base.HiTools;
import com.pelsatra.ruicher.activity.camera.bean.HiDataValue;
import com.pelsatra.ruicher.util.FileUtils;

import java.io.File;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private int itemViewResource;
	private Context mContext;
	private List<String> list;

	static class ListItemView { // 自定义控件集合
		public LinearLayout layout;
		public TextView textView;
	}

	public VideoAdapter(Context context, List<String> listData) {
		this.mContext = context;
		this.listContainer = LayoutInflater.from(mContext);
		this.itemViewResource = R.layout.frag_camera_vedio_item;
		this.list = listData;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;

		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.layout = (LinearLayout) convertView.findViewById(R.id.frag_camera_video_item_panel);
			listItemView.textView = (TextView) convertView.findViewById(R.id.frag_camera_video_item_text);
			// Rows here use the item_grid_view tag key, and the else branch must read the holder
			// back with that same key.
			convertView.setTag(R.id.item_grid_view, listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag(R.id.item_grid_view);
		}

		// File only serves to take the part after the last path separator. For example,
		// "/sdcard/rec/a.mp4" is shown as "a.mp4".
		File fileImg = new File(list.get(position));
		listItemView.textView.setText("" + fileImg.getName());
		// The listeners capture this row's position. Each rebind installs new ones, so a recycled
		// row acts on the position it currently shows.
		listItemView.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HiDataValue.ANDROID_VERSION = HiTools.getAndroidVersion();
				String filePath = list.get(position);
				playbackRecording(filePath);
			}
		});
		listItemView.layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
				dialog.setTitleText("你确删除吗？");
				dialog.setContentText("");
				dialog.setConfirmText("确定");
				dialog.setCancelText("取消");
				// The file is deleted by path before the entry is removed, while the position
				// still points at it. notifyDataSetChanged then rebinds the rows, so later entries
				// shift down by one.
				dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						FileUtils.deleteFile(list.get(position));
						list.remove(position);
						notifyDataSetChanged();
					}
				});
				dialog.show();

				// Returning true consumes the long press, so the tap listener does not also fire
				// and start playback.
				return true;
			}
		});

		return convertView;
	}

	private void playbackRecording(String bpath) {
		Intent it = new Intent("android.intent.action.VIEW");
		Uri uri = Uri.parse("file://" + bpath);
		it.setDataAndType(uri, "video/*");
		mContext.startActivity(it);
	}
}
