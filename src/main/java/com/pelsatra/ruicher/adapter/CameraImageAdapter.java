/*
 * Shows a list of local image file paths as a grid of square, center-cropped thumbnails. Picasso
 * loads each one from disk at a fixed size of 100 dp converted to pixels. Tapping a cell hands
 * that file to whichever app handles viewing images.
 */
package com.pelsatra.ruicher.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixrelix.core.utils.LsViewUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * The photos of a camera as a grid of thumbnails; a tap shows the photo.
 */
public class CameraImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> list;
	private int size;

	public CameraImageAdapter(Context context, List<String> listData) {
		this.mContext = context;
		this.list = listData;
		// size is in pixels; it is used both as the cell height and as the Picasso resize target,
		// so each image is decoded no larger than it is shown.
		this.size = LsViewUtil.dip2px(context, 100);
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Calling into() on a recycled ImageView makes Picasso drop any earlier request for that
		// view, so fast scrolling does not leave a stale photo in a reused cell.
		Picasso.with(mContext).load(new File(list.get(position))).resize(size, size).centerCrop().into(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.parse("file://" + list.get(position)), "image/*");
				mContext.startActivity(it);
			}
		});
		return imageView;
	}
}
