/*
 * Wraps a WebView in a FrameLayout it owns, with JavaScript and DOM storage on and links kept in
 * the view. When a page asks for full screen, the chrome client adds the page's view over the web
 * view in the same frame and hides the web view; when the page leaves full screen, it removes that
 * view, tells the page and shows the web view again.
 */
package com.brivetor.mixilauncher.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A WebView for HTML5 pages and video. Screens add its frame (getLayout), not the view itself: a
 * page's full-screen video is shown over the page in that frame.
 */
public class Html5WebView extends WebView {

	private FrameLayout layout = null;
	private View customView = null;
	private WebChromeClient.CustomViewCallback customViewCallback = null;

	public Html5WebView(Context context) {
		super(context);
		layout = new FrameLayout(context);
		layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		// Links open inside this view
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// One full-screen view at a time: a second request is told at once that its view
				// was hidden.
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				customView = view;
				customViewCallback = callback;
				layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView() {
				if (customView == null) {
					return;
				}
				layout.removeView(customView);
				customView = null;
				customViewCallback.onCustomViewHidden();
				setVisibility(View.VISIBLE);
			}
		});
	}

	public FrameLayout getLayout() {
		return layout;
	}
}
