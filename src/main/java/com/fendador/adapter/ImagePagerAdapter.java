/*
 * Builds a new ImageView for each page when the ViewPager asks for it and starts an async load of
 * that page's URL with ImageLoader. The view is added to the container and returned as the page
 * key, and destroyItem removes the same view.
 */
package com.fendador.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendador.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One ImageView page per picture URL. The count is the real number of pictures, so a page
 * indicator draws one dot each; AutoScrollViewPager does the cycling.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * Held by reference, so a change to this list needs notifyDataSetChanged before the pager sees
	 * it.
	 */
	private List<String> imgUrls;

	public ImagePagerAdapter(Context context, List<String> imgUrls) {
		mContext = context;
		this.imgUrls = imgUrls;
	}

	@Override
	public int getCount() {
		return imgUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(imgUrls.get(position), imageView, ImageOptions.getListOptions());
		container.addView(imageView);
		// The view itself is the page key, which is why isViewFromObject compares by identity.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
