/*
 * Binds each Reservation in the list to a recycled row. The header shows the requester's nickname
 * with the review result from getStateDsc. The body lists the start, end and request times plus
 * any note. A photo thumbnail appears only when the reservation names an image. Tapping the
 * thumbnail calls showImage with the file under the local reservation-photo folder. Tapping the
 * row panel goes to the listener passed in, which gets the Reservation from the panel's tag.
 */
package com.pelsatra.ruicher.adapter;

import Common.PBMessage.Reservation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.PhotoViewActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists reviewed reservations (approved or refused) with their result; the sibling of
 * BespeakAdapterNot, on the same row layout without the agree and refuse buttons.
 */
public class BespeakAdapterHas extends BaseAdapter {

	private Context mContext;
	private LayoutInflater listContainer;
	private OnClickListener onClickListener;
	private List<Reservation> list;

	/**
	 * listData is an untyped List, but getView casts each element to Reservation, so it must hold
	 * only Reservation objects; a null list gives zero rows through getCount.
	 */
	public BespeakAdapterHas(Context context, List listData, OnClickListener onClickListener) {
		this.mContext = context;
		this.listContainer = LayoutInflater.from(mContext);
		this.onClickListener = onClickListener;
		this.list = listData;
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

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			// The agree and refuse buttons are hidden only when a row is first inflated; recycled
			// rows keep them hidden because this adapter never shows them again.
			convertView = listContainer.inflate(R.layout.list_item_bespeak_not, null);
			convertView.findViewById(R.id.item_bespeak_agree_btn).setVisibility(View.GONE);
			convertView.findViewById(R.id.item_bespeak_refuse_btn).setVisibility(View.GONE);
		}
		TextView textMsg = (TextView) convertView.findViewById(R.id.item_bespeak_msg_text);
		TextView textRemark = (TextView) convertView.findViewById(R.id.item_bespeak_remark_text);
		ImageView img = (ImageView) convertView.findViewById(R.id.item_bespeak_msg_img);
		View layout = convertView.findViewById(R.id.item_bespeak_panel);

		Reservation r = list.get(position);
		textMsg.setText(r.getNickname() + "的预约：" + getStateDsc(r.getState()));
		String remark = "开始时间：" + StringUtil.getDateStr2Second(r.getStartTime()) + "\n"
				+ "结束时间：" + StringUtil.getDateStr2Second(r.getEndTime()) + "\n"
				+ "申请时间：" + StringUtil.getDateStr2Second(r.getRequestTime()) + "\n";
		if (r.hasInf() && !StringUtil.isEmpty(r.getInf())) {
			remark += "附言：" + r.getInf();
		}
		textRemark.setText(remark);

		// The else branch is needed because rows are recycled: without it, a row reused for a
		// reservation with no image would keep the previous thumbnail and its click handler.
		if (r.hasImgName() && !StringUtil.isEmpty(r.getImgName())) {
			Utils.loadPhoto(img, r.getImgName());
			img.setVisibility(View.VISIBLE);
			img.setTag(r.getImgName());
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showImage(RuicherConfig.FILE_RESERVATION_PHOTO + File.separator + v.getTag().toString());
				}
			});
		} else {
			img.setVisibility(View.GONE);
			img.setOnClickListener(null);
		}
		// FragBespeak reads the Reservation back from the row's tag.
		layout.setTag(r);
		layout.setOnClickListener(onClickListener);
		return convertView;
	}

	/** States as FragBespeak sends them: 2 approved; 7, 8, 9 and 3 refused with a reason. */
	private String getStateDsc(int state) {
		// Any state other than 2, 7, 8 or 9, state 3 included, falls through to the plain refused
		// text.
		switch (state) {
		case 2:
			return "已同意";
		case 7:
			return "已拒绝（申请使用时间太长）";
		case 8:
			return "已拒绝（房间设备另有安排）";
		case 9:
			return "已拒绝（补全文字或图片信息）";
		default:
			return "已拒绝";
		}
	}

	/**
	 * PhotoViewActivity gets a one-element list, so start position 0 is the only valid one; the
	 * cast to Serializable is what lets the list go in as an extra, and ArrayList is Serializable.
	 */
	public void showImage(String path) {
		List<String> imgs = new ArrayList<String>();
		imgs.add(path);
		Intent intent = new Intent();
		intent.putExtra("imgs", (Serializable) imgs);
		intent.putExtra("position", 0);
		intent.setClass(mContext, PhotoViewActivity.class);
		mContext.startActivity(intent);
	}

	public List<Reservation> getList() {
		return list;
	}
}
