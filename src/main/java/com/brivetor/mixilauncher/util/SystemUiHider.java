package com.brivetor.mixilauncher.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides the system bars through an anchor view and reports when they show again.
 */
public class SystemUiHider {

	/**
	 * Hide the status bar as well: full screen.
	 */
	public static final int FLAG_FULLSCREEN = 0x2;

	/**
	 * Hide the navigation bar as well.
	 */
	public static final int FLAG_HIDE_NAVIGATION = 0x4;

	private View anchorView = null;
	private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	private OnVisibilityChangeListener listener = null;

	public interface OnVisibilityChangeListener {
		public void onVisibilityChange(boolean visible);
	}

	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(anchorView, flags);
	}

	private SystemUiHider(View anchorView, int flags) {
		this.anchorView = anchorView;
		if ((flags & FLAG_FULLSCREEN) != 0) {
			hideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if ((flags & FLAG_HIDE_NAVIGATION) != 0) {
			hideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}

	/**
	 * Reports each change of the bars' visibility to the listener.
	 */
	public void setup() {
		anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if (listener != null) {
					listener.onVisibilityChange((visibility & hideFlags) != hideFlags);
				}
			}
		});
	}

	public void hide() {
		anchorView.setSystemUiVisibility(hideFlags);
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		this.listener = listener;
	}
}
