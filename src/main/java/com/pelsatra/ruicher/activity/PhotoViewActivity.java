/*
 * Builds a black ViewPager in code. Its adapter makes one ImageView per path in the "imgs" extra
 * by decoding the file, and removes that view when the pager drops the page.
 */
package com.pelsatra.ruicher.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrelix.core.activity.BaseActivity;

import java.util.List;

/**
 * Shows the local photos of the "imgs" extra (a list of file paths) one a page, starting at
 * "position". A tap closes it.
 */
public class PhotoViewActivity extends BaseActivity {

	private List<String> imgs;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves imgs null, which getCount turns into zero pages.
		imgs = (List<String>) getIntent().getSerializableExtra("imgs");
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(0xFF000000);
		setContentView(pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgs == null ? 0 : imgs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PhotoViewActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves
				// the page blank.
				image.setImageBitmap(BitmapFactory.decodeFile(imgs.get(position)));
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Set after the adapter, so there are pages to move to.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
