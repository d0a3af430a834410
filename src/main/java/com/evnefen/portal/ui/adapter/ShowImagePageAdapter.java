/*
 * ViewPager adapter over a fixed list of prebuilt views. createImageViews builds that list from
 * image addresses.
 */
package com.evnefen.portal.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import unnamed.ImageLoaderHelper;

/**
 * 图片查看Adapter
 */
public class ShowImagePageAdapter extends PagerAdapter {

	// 数据源
	private ArrayList<View> pages;

	public ShowImagePageAdapter(ArrayList<View> pages) {
		super();
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// item key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view on destroy is what lets a later instantiateItem add the same view
		// again, since a view can have only one parent.
		container.removeView(pages.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	public static ArrayList<View> createImageViews(String[] images, Context context) {
		ArrayList<View> imageViews = new ArrayList<View>();
		for (int i = 0; i < images.length; i++) {
			ImageView iv = new ImageView(context);
			// A null entry still gets an empty ImageView, so page index i always matches
			// images[i].
			if (images[i] != null) {
				ImageLoaderHelper.displayImageSimple(iv, images[i]);
			}
			imageViews.add(iv);
		}
		return imageViews;
	}
}
