/*
 * Routes a stream URL to the player chosen by the integer "playerType" extra. The choices are the
 * in-app native player, an external player package in software or hardware decode mode, the HTML5
 * activity with or without a stored prefix, or an external video app. The routing runs once, on
 * the first resume. The next resume, when the launched player returns, finishes this activity.
 * When a target package is not installed, isAppExists opens its store details page and finishes
 * instead.
 */
package com.brivetor.mixilauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.brivetor.mixilauncher.config.AppPreference;

import java.util.List;

public class PlayerFilterActivity extends Activity{
	
	private final String MX_PACKAGE = "com.mxtech.videoplayer.ad";
	private final String YOUTUBE_PACKAGE = "com.google.android.youtube";
	private final String DAILY_PACKAGE = "com.dailymotion.dailymotion";
	
	/**
	 * Defaults to 0 when the extra is missing. No branch of findPlayer matches 0 or any value
	 * outside 1 to 7, so nothing is launched in that case.
	 */
	private int playerType = 0;
	private String streamUrl = null;
	private boolean isActivityCreated = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_player_filter);
		
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
	        playerType = extras.getInt("playerType");
        	streamUrl = extras.getString("url");
        }
        
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A second resume means control came back from the launched player, so this routing screen
		// closes instead of launching again.
		if (isActivityCreated){
			finish();
		}
		else{
		    isActivityCreated = true;
		    findPlayer();
		}
	}
	
	private void findPlayer() {
	
		if (playerType==1){
			playNative();
		}
		else if (playerType==2){
	    	playMXplayerSW();
	    }
	    else if (playerType==3){
	    	playMXplayerHW();
	    }
	    else if (playerType==4){
	        playWebview();
	    }
	    else if (playerType==5){
	    	playIframe();
	    }
	    else if (playerType==6){
	    	playYoutube();
	    }
	    else if (playerType==7){
	    	playDailymotion();
	    }
	
	}

	/**
	 * Does not finish, so this activity stays below PlayerActivity and closes on its next resume.
	 */
	private void playNative(){
    	Intent  intent = new Intent(PlayerFilterActivity.this, PlayerActivity.class);
    	Bundle extras = new Bundle();
    	extras.putString("url", streamUrl);
		intent.putExtras(extras);    	
    	startActivity(intent);
	}
	
	private void playMXplayerSW(){
		if (isAppExists(MX_PACKAGE)){
			Bundle extras = new Bundle();
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			Uri vidUri = Uri.parse(streamUrl);  
			// Marks the URI as an HLS playlist. setPackage sends the intent straight to that one
			// app with no chooser.
			intent.setDataAndType(vidUri, "application/x-mpegURL");
			intent.setPackage(MX_PACKAGE);
			byte decodeModeByte = 2;
			extras.putByte("decode_mode", decodeModeByte); //decode_mode 1  is HW and 2  is SW
			extras.putBoolean("suppress_error_message", true);
			extras.putBoolean("secure_uri", true);
			byte zoomValue = 0;
			extras.putByte("video_zoom", zoomValue); 

			intent.putExtras(extras);
			startActivity(intent);    
		}
	}
		
	private void playMXplayerHW(){
		if (isAppExists(MX_PACKAGE)){
			Bundle extras = new Bundle();
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			Uri vidUri = Uri.parse(streamUrl);  
			intent.setDataAndType(vidUri, "application/x-mpegURL");
			intent.setPackage(MX_PACKAGE);
			byte decodeModeByte = 1;
			extras.putByte("decode_mode", decodeModeByte); //decode_mode 1  is HW and 2  is SW
			extras.putBoolean("suppress_error_message", true);
			extras.putBoolean("secure_uri", true);
			byte zoomValue = 0;
			extras.putByte("video_zoom", zoomValue); 

			intent.putExtras(extras);
			startActivity(intent);
		}
	}


    private void playWebview(){
    	// The stored prefix and the stream URL are joined with no separator. For example, a prefix
    	// "P" and a URL "U" give "PU".
    	String linkPlayerWebView = AppPreference.getInstance(this).getValueString("webviewPlayer");
    	Intent intent = new Intent(PlayerFilterActivity.this, Html5PlayerActivity.class);
    	intent.putExtra("url", linkPlayerWebView + streamUrl);
		startActivity(intent);
		finish();
    }
    
    private void playIframe(){
    	Intent intent = new Intent(PlayerFilterActivity.this, Html5PlayerActivity.class);
    	intent.putExtra("url", streamUrl);
		startActivity(intent);
		finish();
    }

	private void playYoutube(){
		if (isAppExists(YOUTUBE_PACKAGE)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage(YOUTUBE_PACKAGE);
			intent.setData(Uri.parse(streamUrl));
			intent.putExtra("force_fullscreen", true);
			startActivity(intent);
			finish();
		}
	}
	
	private void playDailymotion(){
		if (isAppExists(DAILY_PACKAGE)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage(DAILY_PACKAGE);
			intent.setData(Uri.parse(streamUrl));
			startActivity(intent);
			finish();
		}
	}
		
	/**
	 * Scans every installed application for an exact package-name match. On a miss it has already
	 * started the store intent and finished, so callers only act on true.
	 */
	private boolean isAppExists(String packageName){
		boolean isExist = false;           
		 PackageManager packageManager = getPackageManager();
		 List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
		 for (ApplicationInfo appInfo : packages) {
			 if (appInfo.packageName.equals(packageName)){
				 isExist = true;
				 break;
			 }
		 }
		 
		 if (!isExist){
			 Intent intent = new Intent(Intent.ACTION_VIEW);
			 intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
			 startActivity(intent);
			 finish();
		 }
		 
		 return isExist;
	}

}
