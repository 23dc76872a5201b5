/*
 * Plays a web page full screen: it hides the title and status bar, keeps the screen on, and loads
 * the "url" extra from the launching intent into an Html5WebView whose layout wrapper becomes the
 * content view. On Back it loads an empty URL before finishing.
 */
package com.brivetor.mixilauncher;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.brivetor.mixilauncher.widget.Html5WebView;

public class Html5PlayerActivity extends Activity {
	
	private Html5WebView html5Player = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// requestWindowFeature must be called before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		html5Player = new Html5WebView(this);
		String url = getIntent().getStringExtra("url");
		html5Player.loadUrl(url);
		setContentView(html5Player.getLayout());
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The web view's state is saved along with the activity's.
        html5Player.saveState(outState);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        try {
	        	// Loading an empty URL replaces the current page before the activity finishes. The
	        	// key is still passed on to the default handling afterwards.
	        	html5Player.loadUrl("");
	        	finish();
	        } catch (Exception ex) {}
	    }
		return super.onKeyDown(keyCode, event);
	}

}
