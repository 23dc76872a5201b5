/*
 * Shows one image in a titleless dialog: setImageUrl stores the link, onCreateView inflates the
 * layout as an ImageView and has the shared ImageLoader fill it, and a click on the image
 * dismisses the dialog.
 */
package com.brivetor.mixilauncher.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.brivetor.mixilauncher.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the player's popup banner. A click on it, or Back, closes it.
 */
public class BannerDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Read only in onCreateView, so it must be set before the dialog is shown; a later call does
	 * not change a view already made.
	 */
	private String imageUrl = null;

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView bannerImage = (ImageView) inflater.inflate(R.layout.dialog_banner, container, false);
		bannerImage.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(imageUrl, bannerImage);
		return bannerImage;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
