/*
 * Lists product categories as ordinary rows showing a title and the category's count, mixed with
 * header rows that show only a title. Header positions are registered with addSeparatorItem and
 * resolved by getItemViewType. getView inflates the layout for the row's type and reuses a
 * recycled row only when the type stored in its holder matches. setData swaps the list in without
 * notifying the view, so the caller triggers the refresh.
 */
package com.brivetor.mixilauncher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetor.mixilauncher.R;
import com.brivetor.mixilauncher.model.ProductCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.TreeSet;

public class ProductCategoryAdapter extends BaseAdapter {

	private Context context = null;
	private int headerViewId = 0;
	private int viewId = 0;
	private TreeSet<Integer> mSeparatorsSet = null;
	private ArrayList<ProductCategory> productCategoryList = null;
	
	//Image Loader;
	private DisplayImageOptions options = null;
	private ImageLoader imageLoader = null;

	//View types
	private final static int TYPE_ITEM = 0;
	private final static int TYPE_SEPARATOR = 1;

	public ProductCategoryAdapter(Context context, ArrayList<ProductCategory> productCategoryList) {
		this.context = context;
		// The caller's list is kept by reference, not copied.
		this.productCategoryList = productCategoryList;
		
		imageLoader = ImageLoader.getInstance();
		
		// Only caching and decoding options are set here; no placeholder images are given. RGB_565
		// halves bitmap memory compared with ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return productCategoryList != null ? productCategoryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return productCategoryList != null ? productCategoryList.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: after addSeparatorItem(2), position 2 returns TYPE_SEPARATOR and positions 0, 1
		// and 3 return TYPE_ITEM.
		return mSeparatorsSet == null ? TYPE_ITEM : (mSeparatorsSet.contains(position) ? TYPE_SEPARATOR
				: TYPE_ITEM);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int type = getItemViewType(position);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_ITEM:
				convertView = inflater.inflate(viewId, null);
				holder.titleLabel = (TextView) convertView
						.findViewById(R.id.titleLabel);
				holder.descLabel = (TextView) convertView
						.findViewById(R.id.descLabel);
				break;
			case TYPE_SEPARATOR:
				convertView = inflater.inflate(headerViewId,
						null);
				holder.titleLabel = (TextView) convertView
						.findViewById(R.id.titleLabel);
				break;
			}
			holder.viewType = type;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row of the other type lacks the views this type needs, so a new row is
			// inflated instead of reusing it.
			if (type != holder.viewType) {
				holder = new ViewHolder();
				switch (type) {
				case TYPE_ITEM:
					convertView = inflater.inflate(viewId, null);
					holder.titleLabel = (TextView) convertView
							.findViewById(R.id.titleLabel);
					holder.descLabel = (TextView) convertView
							.findViewById(R.id.descLabel);
					break;
				case TYPE_SEPARATOR:
					convertView = inflater.inflate(headerViewId,
							null);
					holder.titleLabel = (TextView) convertView
							.findViewById(R.id.titleLabel);
					break;
				}
				holder.viewType = type;
				convertView.setTag(holder);
			}
		}

		ProductCategory productCategory = productCategoryList.get(position);

		// There is no null check here, so both the item and header layouts need a view with id
		// titleLabel.
		holder.titleLabel.setText(productCategory.getTitle());

		if (holder.viewType == TYPE_ITEM) {
			// The count is an int and is turned into text first, so a count of 12 shows as "12".
			// Passed straight to setText, the int would be read as a string resource id.
			holder.descLabel.setText(Integer.toString(productCategory.getCount()));
			// The icon view is never looked up, so only load when one is present
			if (holder.iconImage != null) {
				imageLoader.displayImage(productCategory.getImageUrl(), holder.iconImage, options, null);
			}
		}
		
		return convertView;
	}

	static class ViewHolder {
		public ImageView iconImage;
		public TextView titleLabel;
		public TextView descLabel;
		public int viewType;
	}

	/**
	 * The set ignores duplicates, and positions are indexes into productCategoryList, so they have
	 * to line up with the header entries there.
	 */
	public void addSeparatorItem(int position) {

		if (mSeparatorsSet == null) {
			mSeparatorsSet = new TreeSet<Integer>();
		}

		mSeparatorsSet.add(position);
	}

	/**
	 * Afterwards every position is drawn as an item again; the set itself stays allocated.
	 */
	public void clearSeparator() {

		if (mSeparatorsSet != null) {
			mSeparatorsSet.clear();
		}
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public void setHeaderViewId(int headerViewId) {
		this.headerViewId = headerViewId;
	}
	
	/**
	 * Passing null makes getCount report zero rows.
	 */
	public void setData(ArrayList<ProductCategory> productCategoryList) {
		this.productCategoryList = productCategoryList;
	}
}
