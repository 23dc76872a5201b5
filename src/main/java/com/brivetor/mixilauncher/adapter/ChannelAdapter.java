/*
 * Feeds a list view with Channel rows, each showing the channel name and a cover image fetched
 * asynchronously by Universal Image Loader. The caller picks the row layout with setViewId, fills
 * the list one channel at a time with addItem, and empties it with clear. None of these notify the
 * view, so the caller has to call notifyDataSetChanged. getView recycles rows through a ViewHolder
 * kept in each row's tag.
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
import com.brivetor.mixilauncher.model.Channel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter {

	private Context context = null;
	private int viewId = 0;
	private ArrayList<Channel> channelList = null;
	
	//Image Loader;
	private DisplayImageOptions options = null;
	private ImageLoader imageLoader = null;
	
	public ChannelAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		
		// The same placeholder covers loading, an empty URL and a failed load; RGB_565 uses two
		// bytes per pixel instead of four and has no alpha.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_placeholder)
		.showImageForEmptyUri(R.drawable.bg_placeholder)
		.showImageOnFail(R.drawable.bg_placeholder)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		// The list is only created by the first addItem, so until then the adapter reports zero
		// rows.
		return channelList != null ? channelList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return channelList != null ? channelList.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = convertView;
		ViewHolder holder = null;
		if (rowView == null) {
			// viewId comes from setViewId, which has to be called before the first row is drawn.
			rowView = inflater.inflate(viewId, null);

			holder = new ViewHolder();
			holder.coverImage = (ImageView) rowView
					.findViewById(R.id.coverImage);
			holder.titleLabel = (TextView) rowView
					.findViewById(R.id.titleLabel);
		
			rowView.setTag(holder);
		}

		// The holder is read back from the tag in both branches, so a fresh row and a recycled one
		// are bound the same way.
		holder = (ViewHolder) rowView.getTag();
		Channel channel = channelList.get(position);

		// Each view is checked because the layout chosen with setViewId may lack it, and
		// findViewById then returns null.
		if (holder.titleLabel != null) {
			holder.titleLabel.setText(channel.getName());
		}

		if (holder.coverImage != null) {
			// Binding the image to the recycled ImageView replaces the load that view had for its
			// earlier position.
			imageLoader.displayImage(channel.getImageUrl(), holder.coverImage, options, null);
		}
		
		return rowView;
	}

	static class ViewHolder {
		public ImageView coverImage;
		public TextView titleLabel;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public void addItem(Channel channel) {

		if (channelList == null) {
			channelList = new ArrayList<Channel>();
		}

		channelList.add(channel);
	}

	public void clear() {

		if (channelList != null) {
			channelList.clear();
		}
	}

}
