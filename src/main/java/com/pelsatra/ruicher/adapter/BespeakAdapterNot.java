/*
 * Shows Reservation requests as ListView rows, each with a summary, times, an optional photo and
 * agree and refuse buttons. The agree button, the refuse button and the row panel share the click
 * listener given to the constructor, and each is tagged with its Reservation. That listener can
 * therefore tell them apart by view and read the reservation from the tag. Long-pressing a row
 * asks for confirmation and then sends a delete request through BespeakController; the list itself
 * is not changed here. Tapping the photo opens it full screen through showImage.
 */
package com.pelsatra.ruicher.adapter;

import Common.PBMessage.Reservation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.PhotoViewActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.net.controller.BespeakController;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BespeakAdapterNot extends BaseAdapter {
	private int pageNumber = 0;
	private int pageSize = 10;

	// 绑定布局
	private Context mContext;
	private LayoutInflater listContainer;
	private int itemViewResource;

	/**
	 * A value of 3 hides the agree and refuse buttons. It is 0 until setRoleNum is called, and a
	 * new value affects only rows bound afterwards.
	 */
	private int roleNum;
	private OnClickListener onClickListener;
	/**
	 * Assigned from the constructor's raw List, so its elements must be Reservation objects or the
	 * read in getView fails with ClassCastException.
	 */
	private List<Reservation> list;

	// 构造类，上下文Context，加载布局及数据
	public BespeakAdapterNot(Context context, List listData,
							 OnClickListener onClickListener) {
		this.mContext = context;
		this.listContainer = LayoutInflater.from(mContext);
		this.itemViewResource = R.layout.list_item_bespeak_not;
		this.onClickListener = onClickListener;
		this.list = listData;
	}

	// 返回集合的大小
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	// 下面几个返回默认
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Every part of the row is set on each bind, visibility included, because a recycled view
	 * still holds the previous reservation's state.
	 */
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.layout = (LinearLayout) convertView
					.findViewById(R.id.item_bespeak_panel);

			listItemView.btnAgree = (Button) convertView
					.findViewById(R.id.item_bespeak_agree_btn);
			listItemView.btnRefuse = (Button) convertView
					.findViewById(R.id.item_bespeak_refuse_btn);
			listItemView.textMsg = (TextView) convertView
					.findViewById(R.id.item_bespeak_msg_text);
			listItemView.textRemark = (TextView) convertView
					.findViewById(R.id.item_bespeak_remark_text);
			listItemView.img = (ImageView) convertView
					.findViewById(R.id.item_bespeak_msg_img);
			convertView.setTag(R.id.item_list_view, listItemView);
		} else {
			listItemView = (ListItemView) convertView
					.getTag(R.id.item_list_view);
		}
		final Reservation r = list.get(position);
		String msg = r.getNickname() + "的预约";

		String remark = "";
		// Start, end and request times go to getDateStr2Second as stored, while the duration call
		// below receives them multiplied by 1000.
		remark += "开始时间：" + StringUtil.getDateStr2Second(r.getStartTime())
				+ "\n";
		remark += "结束时间：" + StringUtil.getDateStr2Second(r.getEndTime())
				+ "\n";
		remark += "申请时间：" + StringUtil.getDateStr2Second(r.getRequestTime())
				+ "\n";
		remark += "申请总时长："
				+ StringUtil.daysBetween(r.getStartTime() * 1000,
						r.getEndTime() * 1000) + "\n";
		// The note line is added only when the field is present and non-empty.
		if (r.hasInf() && !StringUtil.isEmpty(r.getInf())) {
			remark += "附言：" + r.getInf();
		}

		listItemView.textMsg.setText(msg);
		listItemView.textRemark.setText(remark);
		listItemView.btnAgree.setTag(r);
		listItemView.btnRefuse.setTag(r);
		listItemView.btnAgree.setOnClickListener(onClickListener);
		listItemView.btnRefuse.setOnClickListener(onClickListener);
		// With a photo name, the image is loaded and tagged with that name. The click handler
		// reads the tag back, so it shows this row's photo even on a recycled view.
		if (r.hasImgName() && !StringUtil.isEmpty(r.getImgName())) {

			Utils.loadPhoto(listItemView.img, r.getImgName());
			listItemView.img.setVisibility(View.VISIBLE);
			listItemView.img.setTag(r.getImgName());
			listItemView.img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = v.getTag().toString();
					// Builds a local path from the reservation photo folder, a separator and the
					// tagged name.
					String localPic = RuicherConfig.FILE_RESERVATION_PHOTO
							+ File.separator + url;
					showImage(localPic);

				}
			});
		} else {
			// Without a photo the default image is shown, and a tap only shows a toast.
			listItemView.img.setVisibility(View.VISIBLE);
			listItemView.img.setImageResource(R.mipmap.loading_default);
			listItemView.img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LsToast.show("没有上传图片");
				}
			});
		}
		// Both branches set visibility so that a recycled row is restored to the current role
		// setting.
		if (roleNum == 3) {
			listItemView.btnAgree.setVisibility(View.GONE);
			listItemView.btnRefuse.setVisibility(View.GONE);
		} else {
			listItemView.btnAgree.setVisibility(View.VISIBLE);
			listItemView.btnRefuse.setVisibility(View.VISIBLE);
		}
		listItemView.layout.setOnClickListener(onClickListener);
		listItemView.layout.setTag(r);
		listItemView.layout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The reservation comes from the row panel's tag set just above, so it is the one
				// bound to this row when the press happens.
				final Reservation reservationCur = (Reservation) v.getTag();

				SweetAlertDialog sDialog = new SweetAlertDialog(mContext,
						SweetAlertDialog.WARNING_TYPE)
						.setTitleText("您确定删除该预约信息吗？")
						.setContentText("")
						.setCancelText(mContext.getString(R.string.cancel))
						.setConfirmText(mContext.getString(R.string.sure))
						.showCancelButton(true)
						.setCancelClickListener(
								new OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.cancel();
									}
								})
						.setConfirmClickListener(
								new OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										// Deletion is requested by reservation id, MAC and
										// channel, and then the dialog closes.
										BespeakController
												.delReviewReserveRequest(
														reservationCur.getId(),
														reservationCur.getMac(),
														reservationCur
																.getChannel());
										sDialog.cancel();
									}
								});
				sDialog.show();
				// Consuming the long press keeps the row's click listener from firing as well.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * 展示图片，path是具体路径
	 * @param path
	 */
	public void showImage(String path) {
		// Wraps the single path in a list because the photo viewer takes a list under "imgs" and
		// an index under "position"; 0 selects this only image.
		List<String> list = new ArrayList<String>();
		list.add(path);
		Intent intent = new Intent();
		intent.putExtra("imgs", (Serializable) list);

		intent.putExtra("position", 0);
		intent.setClass(mContext, PhotoViewActivity.class);
		mContext.startActivity(intent);
	}

	public List<Reservation> getList() {
		return list;
	}

	public void setList(List<Reservation> list) {
		this.list = list;
	}

	public int getRoleNum() {
		return roleNum;
	}

	public void setRoleNum(int roleNum) {
		this.roleNum = roleNum;
	}

	static class ListItemView {
		public TextView textMsg;
		public TextView textRemark;
		public Button btnAgree;
		public Button btnRefuse;
		public LinearLayout layout;
		public ImageView img;

	}
}
