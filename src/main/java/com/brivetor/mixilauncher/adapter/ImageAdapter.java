/*
 * Supplies ViewPager pages, each inflated from the layout set with setViewId and showing one image
 * loaded from a URL in the list. instantiateItem builds a page, adds it to the pager and returns
 * the page view itself as the page key. isViewFromObject compares against that key and destroyItem
 * removes it. setImageList replaces the list and notifies the pager.
 */
package com.brivetor.mixilauncher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivetor.mixilauncher.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter {

	private Context context = null;
	private int viewId = 0;
	private ArrayList<String> coverImageList = null;
	
	public ImageAdapter(Context context, ArrayList<String> coverImageList) {
		
		this.context = context;
		// The caller's list is kept by reference, so later changes to it show up in getCount.
		this.coverImageList = coverImageList;
		
		imageLoader = ImageLoader.getInstance();
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_placeholder)
		.showImageForEmptyUri(R.drawable.bg_placeholder)	
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the inflated view, so the layout's root has to be a RelativeLayout for
		// this cast to pass.
		return view == ((RelativeLayout) object);
	}
	
	@Override
	public int getCount() {

		return coverImageList != null ? coverImageList.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The container supplies layout parameters here, but the view is attached separately with
		// addView below.
		View itemView = inflater.inflate(viewId, container,
				false);

		ImageView coverImage = (ImageView) itemView.findViewById(R.id.coverImage);
	
		String imageUrl = coverImageList.get(position);
		// No failure image is set here, so a failed load leaves whatever the view held after the
		// loading placeholder.
		imageLoader.displayImage(imageUrl, coverImage, options, null);
		
		// Add the item view to the ViewPager
		((ViewPager) container).addView(itemView);
		
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Remove the item view from the ViewPager
		((ViewPager) container).removeView((RelativeLayout) object);

	}
	
	static class ViewHolder {
		public ImageView coverImage;
	}
	
	//Image Loader
	private DisplayImageOptions options = null;
	/**
	 * Field initializers run before the constructor body wherever they sit in the class, so these
	 * nulls never overwrite the values set in the constructor.
	 */
	private ImageLoader imageLoader = null;
	
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}
	
	/**
	 * Passing null makes getCount report zero pages.
	 */
	public void setImageList(ArrayList<String> coverImageList) {
		this.coverImageList = coverImageList;
		
		notifyDataSetChanged();
	}

}
