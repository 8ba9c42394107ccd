/*
 * Each page is a four-column grid, and page p, position i stands for icon p*16+i+1; for example,
 * page 2, position 3 is icon 36. The selected number lives in curIconSN. A tap calls setCurIconSN,
 * which also writes FragChangeIcon.imgPos and has every live page adapter redraw, so the highlight
 * moves even across pages.
 */
package com.pelsatra.ruicher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelsatra.ruicher.fragment.tabcontrol.FragChangeIcon;
import com.pelsatra.ruicher.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The device icons of Utils.getIconSet in 4 pages of 16 (icon numbers 1 to 64). A tap selects an
 * icon; the selected one is drawn on a highlighted background.
 */
public class ChangeIconAdapter extends PagerAdapter {
	private static final int PAGES = 4;
	private static final int PAGE_SIZE = 16;

	private Context mContext;
	/**
	 * Starts at 0, which matches no icon because icon numbers start at 1, so nothing is
	 * highlighted until a selection is set.
	 */
	private int curIconSN;
	/**
	 * Holds the grid adapters of the pages now attached: instantiateItem adds one per page and
	 * destroyItem removes it, so a selection refreshes only pages that still exist.
	 */
	private List<BaseAdapter> pageAdapters = new ArrayList<BaseAdapter>();

	public ChangeIconAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return PAGES;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the GridView itself, which instantiateItem returns and destroyItem
		// casts back.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int page) {
		GridView grid = new GridView(mContext);
		grid.setNumColumns(4);
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return PAGE_SIZE;
			}

			@Override
			public Object getItem(int position) {
				return page * PAGE_SIZE + position + 1;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
				image.setPadding(8, 8, 8, 8);
				image.setAdjustViewBounds(true);
				int sn = page * PAGE_SIZE + position + 1;
				image.setImageResource(Utils.getIconSet(sn));
				// The background is set on every bind, including the clear case, so a recycled
				// cell does not keep the highlight of the icon it showed before.
				image.setBackgroundColor(sn == curIconSN ? 0x552D8CF0 : 0);
				return image;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setCurIconSN(page * PAGE_SIZE + position + 1);
			}
		});
		pageAdapters.add(adapter);
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		GridView grid = (GridView) object;
		pageAdapters.remove(grid.getAdapter());
		container.removeView(grid);
	}

	public int getCurIconSN() {
		return curIconSN;
	}

	/** Also remembered in FragChangeIcon.imgPos, which opens the pager on this icon's page. */
	public void setCurIconSN(int curIconSN) {
		this.curIconSN = curIconSN;
		FragChangeIcon.imgPos = curIconSN;
		for (BaseAdapter adapter : pageAdapters) {
			adapter.notifyDataSetChanged();
		}
	}
}
