/*
 * Shows one row per NoAddHardBean with a selection marker, a code, a name and an icon, reusing row
 * views through the ListItemView tag. On every call, getView copies the row's iconSn and clas from
 * the current bean into the holder before binding. The name and final icon image come from Utils,
 * keyed on clas. Static helpers load an icon bitmap from the icons asset folder by serial number
 * at reduced size. They also pick a background drawable by which block of sixteen serial numbers
 * the value falls into.
 */
package com.pelsatra.ruicher.fragment.homemanager.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.entitys.NoAddHardBean;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcTextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Adapter_MenuNoAddHard extends BaseAdapter implements
		View.OnClickListener {
	List<NoAddHardBean> listItems;// 存放数据的list

	LayoutInflater layoutInflater;

	Context context;
	Matrix matrix;

	public Adapter_MenuNoAddHard(Context context,
			List<NoAddHardBean> listItems) {
		this.context = context;
		this.listItems = listItems;
		this.layoutInflater = LayoutInflater.from(context);
		matrix = new Matrix();
		matrix.postScale(0.31640625f, 0.31640625f);
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = this.layoutInflater.inflate(
					R.layout.listview_item_homenoaddhard, null);
			listItemView.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_noaddhard_icon);
			listItemView.tv_name = (RcTextView) convertView
					.findViewById(R.id.tv_noaddhard_name);
			listItemView.tv_code = (RcTextView) convertView
					.findViewById(R.id.tv_noaddhard_code);
			listItemView.iv_select = (ImageView) convertView
					.findViewById(R.id.iv_noaddhard_select);
			// The holder stores the bean's icon serial and class so the binding below reads them
			// from the holder.
			listItemView.iconSn = listItems.get(position).getIconSn();
			listItemView.clas = listItems.get(position).getClas();
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
			// Refreshed on reuse, because the recycled holder still holds the values of the row it
			// last showed.
			listItemView.iconSn = listItems.get(position).getIconSn();
			listItemView.clas = listItems.get(position).getClas();
		}
		int iv_select = listItems.get(position).getIv_select();
		// The bean's value is used like the View visibility constants: 0 shows the marker, 4 hides
		// it but keeps its space, and any other value removes it from the layout.
		if (iv_select == 0) {
			listItemView.iv_select.setVisibility(View.VISIBLE);
		} else if (4 == iv_select) {
			listItemView.iv_select.setVisibility(View.INVISIBLE);
		} else {
			listItemView.iv_select.setVisibility(View.GONE);
		}

		// A zero serial clears the background and uses the bean's resource icon, or the default
		// light icon when that resource id is 0.
		if (listItemView.iconSn == 0) {
			listItemView.iv_icon.setBackgroundResource(0);
			if (0 != listItems.get(position).getIv_icon()) {
				listItemView.iv_icon.setImageResource(listItems.get(position)
						.getIv_icon());
			} else {
				listItemView.iv_icon.setImageResource(R.mipmap.icon_light);
			}
		} else {
			// A non-zero serial loads the asset bitmap and sets a colored background chosen by
			// serial range.
			listItemView.iv_icon.setImageBitmap(getBitmapByiconSn(context,
					listItemView.iconSn));
			listItemView.iv_icon
					.setBackgroundResource(getIconBackByIconSn(listItemView.iconSn));
		}

		NoAddHardBean bean = listItems.get(position);// 新的icon
		listItemView.tv_code.setText(listItems.get(position).getTv_code());
		listItemView.tv_name.setText(Utils.getDeviceDsc(bean.getClas()));
		// This replaces the image set above with the icon for the bean's class; only the
		// background from the iconSn branch stays.
		listItemView.iv_icon.setImageResource(Utils.getDeviceIcon(bean
				.getClas()));

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	// 优化 listview
	public final class ListItemView { // 自定义控件集合
		ImageView iv_icon;
		ImageView iv_select;
		RcTextView tv_name;
		RcTextView tv_code;
		int iconSn;
		int clas;
	}

	public void onClick(View v) {
	}

	/**
	 * Builds a two-digit asset name for 1 to 9 and uses the plain number otherwise; for example, 5
	 * gives icons/set1__05.png and 12 gives icons/set1__12.png, while 0 decodes the bundled light
	 * icon instead.
	 */
	public static Bitmap getBitmapByiconSn(Context context, int i) {
		String fileName;
		if (i == 0) {
			return BitmapFactory.decodeResource(context.getResources(),
					R.mipmap.icon_light);
		} else if (i > 0 && i <= 9) {
			fileName = "set1__0" + i + ".png";
		} else {
			fileName = "set1__" + i + ".png";
		}
		return getImageFromAssetsFile(context, "icons/" + fileName);
	}

	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		Bitmap image = null;
		BitmapFactory.Options localOptions = new BitmapFactory.Options();
		// A sample size of 2 decodes the image at half its width and height, one quarter of the
		// pixels.
		localOptions.inSampleSize = 2;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is, null, localOptions);
			is.close();
		} catch (IOException e) {
			// On a read failure the trace is printed and null is returned, which leaves the
			// ImageView without a bitmap.
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * Each block of sixteen serials maps to one drawable; for example, 40 lies in 33 to 48 and
	 * gets icon_red. Zero, negative values and anything above 80 return 0, which clears the
	 * background when passed to setBackgroundResource.
	 */
	public static int getIconBackByIconSn(int iconSn) {
		if (iconSn > 0 && iconSn <= 16) {
			return R.drawable.icon_safe;
		} else if (iconSn > 16 && iconSn <= 32) {
			return R.drawable.icon_socket;
		} else if (iconSn > 32 && iconSn <= 48) {
			return R.drawable.icon_red;
		} else if (iconSn > 48 && iconSn <= 64) {
			return R.drawable.icon_green;
		} else if (iconSn > 64 && iconSn <= 80) {
			return R.drawable.icon_blue;
		}
		return 0;
	}
}
