/*
 * Lists products in two row types: ordinary rows with a cover image, title and description, and
 * header rows showing only a title. A position is a header when it was registered with
 * addSeparatorItem; header entries are still Products in the same list, and only their title is
 * used. getView picks the layout by type and reuses a recycled row only if its holder records the
 * same type. It also tags each cover image with its position so the shared click listener can tell
 * which product was tapped.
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
import com.brivetor.mixilauncher.model.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.TreeSet;

public class ProductAdapter extends BaseAdapter {

	private Context context = null;
	private int headerViewId = 0;
	private int viewId = 0;
	/**
	 * Holds the positions drawn as headers; because it is a set, registering the same position
	 * twice has no effect.
	 */
	private TreeSet<Integer> mSeparatorsSet = null;
	private ArrayList<Product> productList = null;
	
	//Image Loader;
	private DisplayImageOptions options = null;
	private ImageLoader imageLoader = null;
	
	//OnClickListener
	private View.OnClickListener onClickListener = null;

	//View types
	private final static int TYPE_ITEM = 0;
	private final static int TYPE_SEPARATOR = 1;

	public ProductAdapter(Context context, ArrayList<Product> productList) {
		this.context = context;
		// The list is kept by reference, so clear empties the caller's list as well.
		this.productList = productList;
		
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
	public int getCount() {
		return productList != null ? productList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return productList != null ? productList.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: after addSeparatorItem(0) and addSeparatorItem(4), positions 0 and 4 return
		// TYPE_SEPARATOR and all others TYPE_ITEM. Before any separator is added, every position
		// is an item.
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
				holder.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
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
					holder.coverImage = (ImageView) convertView.findViewById(R.id.coverImage);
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

		Product product = productList.get(position);

		// There is no null check here, so both layouts need a view with id titleLabel.
		holder.titleLabel.setText(product.getTitle());

		if (holder.viewType == TYPE_ITEM) {
			holder.descLabel.setText(product.getDesc());
			imageLoader.displayImage(product.getImageUrl(), holder.coverImage, options, null);
			
			// The position is stored on the image so the listener can read it back with getTag and
			// look up the product.
			holder.coverImage.setTag(position);
			holder.coverImage.setOnClickListener(onClickListener);
		}

		return convertView;
	}

	static class ViewHolder {
		public ImageView coverImage;
		public TextView titleLabel;
		public TextView descLabel;
		public int viewType;
	}

	/**
	 * Positions are list indexes, so they have to match the places where header products sit in
	 * productList.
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
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void clear() {
		productList.clear();
		notifyDataSetChanged();
	}
}
