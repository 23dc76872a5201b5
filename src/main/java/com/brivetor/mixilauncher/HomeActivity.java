/*
 * Runs the launcher's home screen, which has a menu of focusable buttons, an image slider, a
 * clock, two embedded stat web pages and a scrolling message line. On the first resume with a
 * network, it POSTs an authen request, and its reply either starts an app update or fills
 * preferences and the stat views and then triggers a banner request. The banner reply is cached in
 * preferences as raw JSON and parsed by initBanner, which is also the offline path using the last
 * cached copy. One Handler-driven loop ticks the clock every second and another advances the
 * slider every three seconds; both start in onResume and stop in onPause. Focusing a menu button
 * swaps which banner list the shared ImageAdapter shows.
 */
package com.brivetor.mixilauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivetor.mixilauncher.adapter.ImageAdapter;
import com.brivetor.mixilauncher.config.AppPreference;
import com.brivetor.mixilauncher.config.WebAPI;
import com.brivetor.mixilauncher.net.Connection;
import com.brivetor.mixilauncher.net.DownloadFile;
import com.brivetor.mixilauncher.net.NetworkInfo;
import com.brivetor.mixilauncher.net.security.MCrypt;
import com.brivetor.mixilauncher.widget.Html5WebView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, Connection.OnConnectionCallBackListener, DownloadFile.OnFileDownloadedListener {
	
	/**
	 * onSuccess serves both requests, so requestId records which POST is in flight; requestAuthen
	 * and requestBanner set it just before executing, and onSuccess branches on it to choose how
	 * to read the reply.
	 */
	private final int kRequestAuthen = 1;
	private final int kRequestBanner = 2;
	private int requestId = kRequestAuthen;
	
	/**
	 * Holds the menu view that delayMenu gives focus to. It starts as the live button and is
	 * replaced on every click, so coming back to this screen restores focus to the last clicked
	 * view.
	 */
	private View currentMenu = null;
    
    /**
     * The handler and runnable are created together on the first startTimeDelay call and are then
     * reused, so removeCallbacks in stopTimeDelay can find the same runnable.
     */
    private Handler timeHandler = null;
    private Runnable timeAction = null;
    private TextView timeLabel = null;
    private TextView dayLabel = null;
    private TextView monthLabel = null;
    
    // Slider UI components
  	private ViewPager imageSlider = null;
	/**
	 * liveImageList is created in initSlider because the adapter is built around it. The series
	 * and other lists stay null until initBanner parses a banner.
	 */
	private ArrayList<String> liveImageList = null;
	private ArrayList<String> seriesImageList = null;
	private ArrayList<String> otherImageList = null;
	private ImageAdapter imageAdapter = null;
	
	/**
	 * Created lazily by startBannerDelay, in the same way as the clock handler.
	 */
	private Handler bannerHandler = null;
    private Runnable bannerAction = null;
    
    // Stat view
    private Html5WebView statView1 = null;
    private Html5WebView statView2 = null;
    
    // Status
    private boolean isActivityLoaded = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initWidget, because every init step looks its views up
		// with findViewById.
		setContentView(R.layout.activity_home);
		
		// Init widget
        initWidget();
        // Init dynamic ImageLoader
        initImageCache();
	}
	
	/**
     * init UI component
     */
    private void initWidget(){
    	// Slider
    	initSlider();
    	// Timer
    	initTimer();
    	// Menu
    	initMenu();
    }
	
	/**
     * init slider
     */
    private void initSlider(){
    	// Init slider components
    	imageSlider = (ViewPager) findViewById(R.id.imageSlider);
    	// The adapter is built only once, around liveImageList. Later list swaps go through
    	// setImageList in onFocusChange rather than through a new adapter.
    	if(liveImageList == null){
    		liveImageList = new ArrayList<String>();
    		imageAdapter = new ImageAdapter(this, liveImageList);
    		imageAdapter.setViewId(R.layout.item_image);
    	}
    	imageSlider.setAdapter(imageAdapter);
    	// Clicks on the slider and its indicator reach onClick, where their ids match no menu
    	// branch and fall to the final else.
    	imageSlider.setOnClickListener(this);
    	
    	CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
    	indicator.setViewPager(imageSlider);
    	indicator.setOnClickListener(this);
    }
    
    /**
     * init timer
     */
    private void initTimer(){
    	// The labels must be found before initDate runs, since it writes to all three of them.
    	timeLabel = (TextView) findViewById(R.id.timeLabel);
    	dayLabel = (TextView) findViewById(R.id.dayLabel);
    	monthLabel = (TextView) findViewById(R.id.monthLabel);
    	// Call first time
    	initDate();
    }
    
    /**
     * init menu
     */
    private void initMenu(){
    	// All twelve buttons get the same setup, with this activity as both click and focus
    	// listener. Focus drives the slider content and clicks drive navigation.
    	ImageButton menuButton = null;
    	// Live
    	menuButton = (ImageButton) findViewById(R.id.liveMenu);
    	menuButton.setFocusable(true);
    	// Because the buttons are focusable in touch mode, a tap on an unfocused button first
    	// gives it focus, which swaps the slider list, and a second tap clicks it.
    	menuButton.setFocusableInTouchMode(true);
    	menuButton.setOnClickListener(this);
    	menuButton.setOnFocusChangeListener(this);
    	// The live button is the initial focus target for delayMenu.
    	currentMenu = menuButton;
    	// Series
    	menuButton = (ImageButton) findViewById(R.id.seriesMenu);
    	menuButton.setFocusable(true);
    	menuButton.setFocusableInTouchMode(true);
    	menuButton.setOnClickListener(this);
    	menuButton.setOnFocusChangeListener(this);
    	// Lakon
    	menuButton = (ImageButton) findViewById(R.id.lakonMenu);
    	menuButton.setFocusable(true);
    	menuButton.setFocusableInTouchMode(true);
    	menuButton.setOnClickListener(this);
    	menuButton.setOnFocusChangeListener(this);
    	// Clip
    	menuButton = (ImageButton) findViewById(R.id.clipMenu);
    	menuButton.setFocusable(true);
    	menuButton.setFocusableInTouchMode(true);
    	menuButton.setOnClickListener(this);
    	menuButton.setOnFocusChangeListener(this);
    	// File Manager
    	menuButton = (ImageButton) findViewById(R.id.fileManagerMenu);
    	menuButton.setFocusable(true);
    	menuButton.setFocusableInTouchMode(true);
    	menuButton.setOnClickListener(this);
    	menuButton.setOnFocusChangeListener(this);
    	// Browser
    	menuButton = (ImageButton) findViewById(R.id.browserMenu);
    	menuButton.setFocusable(true);
    	menuButton.setFocusableInTouchMode(true);
    	menuButton.setOnClickListener(this);
    	menuButton.setOnFocusChangeListener(this);
    	// App Manager
    	menuButton = (ImageButton) findViewById(R.id.appManagerMenu);
    	menuButton.setFocusable(true);
    	menuButton.setFocusableInTouchMode(true);
    	menuButton.setOnClickListener(this);
    	menuButton.setOnFocusChangeListener(this);
    	// Shopping
    	menuButton = (ImageButton) findViewById(R.id.shoppingMenu);
    	menuButton.setFocusable(true);
    	menuButton.setFocusableInTouchMode(true);
    	menuButton.setOnClickListener(this);
    	menuButton.setOnFocusChangeListener(this);
    	// Facebook
    	menuButton = (ImageButton) findViewById(R.id.facebookMenu);
    	menuButton.setFocusable(true);
    	menuButton.setFocusableInTouchMode(true);
    	menuButton.setOnClickListener(this);
    	menuButton.setOnFocusChangeListener(this);
    	// Youtube
    	menuButton = (ImageButton) findViewById(R.id.youtubeMenu);
    	menuButton.setFocusable(true);
    	menuButton.setFocusableInTouchMode(true);
    	menuButton.setOnClickListener(this);
    	menuButton.setOnFocusChangeListener(this);
    	// Play Store
    	menuButton = (ImageButton) findViewById(R.id.playStoreMenu);
    	menuButton.setFocusable(true);
    	menuButton.setFocusableInTouchMode(true);
    	menuButton.setOnClickListener(this);
    	menuButton.setOnFocusChangeListener(this);
    	// Setting
    	menuButton = (ImageButton) findViewById(R.id.settingMenu);
    	menuButton.setFocusable(true);
    	menuButton.setFocusableInTouchMode(true);
    	menuButton.setOnClickListener(this);
    	menuButton.setOnFocusChangeListener(this);
    }
    
    /**
     * init dynamic image cache
     */
    private void initImageCache(){
    	// ImageLoader is a process-wide singleton. It is destroyed first so that the init call
    	// below starts from this configuration each time the activity is created.
    	ImageLoader imageLoader = ImageLoader.getInstance();
    	if(imageLoader.isInited()){
    		imageLoader.destroy();
    	}
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
    	
    	// The memory cache takes 13 percent of the app's available memory. The disk cache lives
    	// under filesDir/cache and is limited to 50 * 1024 * 1024 = 52,428,800 bytes and 100
    	// files.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
    	.memoryCacheSizePercentage(13)
    	.discCache(new UnlimitedDiscCache(new File(this.getFilesDir()+"/cache")))
    	.discCacheSize(50 * 1024 * 1024)
		.discCacheFileCount(100)
		.defaultDisplayImageOptions(options)
		.build();
    	
    	imageLoader.init(config);
    }
    
    /**
     * init stat code
     */
    private void initStat(String stat1, String stat2){
    	// Init webview
    	statView1 = new Html5WebView(this);
    	// Both stat views get identical settings: file access and JavaScript on, zoom controls
    	// off, and a transparent background so the container shows through.
    	statView1.getSettings().setAllowFileAccess(true);
    	statView1.getSettings().setJavaScriptEnabled(true);
    	statView1.getSettings().setBuiltInZoomControls(false);
    	statView1.setBackgroundColor(Color.TRANSPARENT);
    	
    	// Load web view from domain
        FrameLayout statContainer1 = (FrameLayout) findViewById(R.id.statContainer1);
        // What goes into the container is the view's getLayout() wrapper, not the web view itself.
        statContainer1.addView(statView1.getLayout());
        
        // Clear cache
        statView1.clearCache(true);
        // clearCache(true) also deletes disk-cached files, so every load fetches the page again
        // instead of showing a stored copy.
        statView1.loadUrl(stat1);
        
        // Init webview
    	statView2 = new Html5WebView(this);
    	statView2.getSettings().setAllowFileAccess(true);
    	statView2.getSettings().setJavaScriptEnabled(true);
    	statView2.getSettings().setBuiltInZoomControls(false);
    	statView2.setBackgroundColor(Color.TRANSPARENT);
    	
    	// Load web view from domain
        FrameLayout statContainer2 = (FrameLayout) findViewById(R.id.statContainer2);
        statContainer2.addView(statView2.getLayout());
        
        // Clear cache
        statView2.clearCache(true);
        statView2.loadUrl(stat2);
    }
    
    /**
     * refresh stat
     */
    private void refreshStat(){
    	// Stat views exist only after a successful authen
    	if(statView1 == null || statView2 == null){
    		return;
    	}
    	// Reloads the URLs saved by the last successful authen, so a resume shows fresh pages
    	// without a new network request.
    	AppPreference appPref = AppPreference.getInstance(this);
    	String stat1 = appPref.getValueString("stat1");
    	String stat2 = appPref.getValueString("stat2");
    	// Clear cache
        statView1.clearCache(true);
        statView1.loadUrl(stat1);
        // Clear cache
        statView2.clearCache(true);
        statView2.loadUrl(stat2);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Check activity loaded
    	if(!isActivityLoaded){
    		// The flag makes the network request (or the offline banner load) run only once for
    		// each activity instance. Every later resume only restarts the slider and reloads the
    		// stats.
    		isActivityLoaded = true;
    		// Check network connection
    		if(isNetworkConnected()){
    			// Request authen
                requestAuthen();
    		} else {
    			// Init exist banner image
    			initBanner();
    		}
    	} else {
    		// Start banner
    		startBannerDelay();
    		// Refresh stat
    		refreshStat();
    	}
    	// Start timer
    	startTimeDelay();
    	// Delay menu focus on create activity
    	delayMenu();
    }
    
    @Override
	public void onPause() {
    	super.onPause();
    	// Stop banner
		stopBannerDelay();
		// Stop timer
		stopTimeDelay();
	}
    
    /**
     * Delay menu focus
     */
    private void delayMenu(){
    	// The one-second delay gives the layout time to settle before focus is requested. Focusing
    	// the button also fires onFocusChange, which picks the slider list for it.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
			public void run() {
				currentMenu.requestFocus();
			}
		}, 1000);
    }
    
    /**
     * request authen
     */
    private void requestAuthen(){
    	// Set before execute so that onSuccess reads the reply as an authen reply.
    	requestId = kRequestAuthen;
    	// Get app version
    	String appVersion = null;
    	try {
    		// If the package lookup fails, appVersion stays null and is sent as the text "null".
    		appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
        
        // Get mac address
        String url = WebAPI.URL;
        String function = WebAPI.AUTHEN;
        String inputKey = "input";
        		
        // Both requests identify the device the same way, by the MAC address from NetworkInfo and
        // the Settings ANDROID_ID.
        String macId = NetworkInfo.getMACAddress();
        String androidId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        
        // The parameters are built as one query-style string, for example
        // mac_id=M&android_id=A&function=F&app_version=V. That string goes through MCrypt.encode
        // and is posted as the single field "input".
        String inputValue = "mac_id="+macId+"&android_id="+androidId+"&function="+function+"&app_version="+appVersion;
    	BasicNameValuePair[] postData = new BasicNameValuePair[]{
    			// Encrypt
        		new BasicNameValuePair(inputKey, MCrypt.encode(inputValue))
        };
        
        // The reply arrives through the OnConnectionCallBackListener methods of this activity.
        Connection connection = new Connection(url);
        connection.setMethod(Connection.POST_METHOD);
        connection.setData(postData);
        connection.setOnConnectionCallBackListener(this);
        connection.execute();
    }
    
    /**
     * request banner
     */
    private void requestBanner(){
    	// Called only from the authen branch of onSuccess, so a banner request always follows a
    	// successful authen reply that was not an update.
    	requestId = kRequestBanner;
    	// Get mac address
        String url = WebAPI.URL;
        String function = WebAPI.BANNER;
        String inputKey = "input";
        		
        String macId = NetworkInfo.getMACAddress();
        String androidId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        
        // The same encoded "input" form as authen, but without app_version.
        String inputValue = "mac_id="+macId+"&android_id="+androidId+"&function="+function;
    	BasicNameValuePair[] postData = new BasicNameValuePair[]{
    			// Encrypt
        		new BasicNameValuePair(inputKey, MCrypt.encode(inputValue))
        };
        
        Connection connection = new Connection(url);
        connection.setMethod(Connection.POST_METHOD);
        connection.setData(postData);
        connection.setOnConnectionCallBackListener(this);
        connection.execute();
    }
    
    @Override
    public void onClick(View v) {
    	// The clicked view becomes currentMenu before dispatch, so delayMenu refocuses it when
    	// this screen resumes.
    	int resId = v.getId();
    	currentMenu = v;
    	// Any id not matched below, including the slider and indicator that share this listener,
    	// ends in the final branch and opens system Settings.
    	if(resId == R.id.liveMenu){
    		// Live
    		changeToLiveActivity();
    	} else if(resId == R.id.seriesMenu){
    		// Series
    		changeToSeriesActivity();
    	} else if(resId == R.id.lakonMenu){
    		// Lakon
    		changeToLakonActivity();
    	} else if(resId == R.id.clipMenu){
    		// Clip
    		changeToVideoActivity();
    	} else if(resId == R.id.fileManagerMenu){
    		// File manager
    		changeToFileManagerApp();
    	} else if(resId == R.id.browserMenu){
    		// Browser
    		changeToBrowserApp();
    	} else if(resId == R.id.appManagerMenu){
    		// App manager
    		changeToAppManager();
    	} else if(resId == R.id.shoppingMenu){
    		// Shopping
    		changeToShoppingApp();
    	} else if(resId == R.id.facebookMenu){
    		// Facebook
    		changeToFacebookApp();
    	} else if(resId == R.id.youtubeMenu){
    		// Youtube
    		changeToYoutubeApp();
    	} else if(resId == R.id.playStoreMenu){
    		// Play store
    		changeToPlayStoreApp();
    	} else {
    		// Setting
    		changeToSetting();
    	}
    }
    
    /**
     * change to tv online activity
     */
    private void changeToLiveActivity(){
    	Intent intent = new Intent(this, LiveActivity.class);
    	startActivity(intent);
    }
    
    /**
     * change to series activity
     */
    private void changeToSeriesActivity(){
    	Intent intent = new Intent(this, SeriesActivity.class);
    	startActivity(intent);
    }
    
    /**
     * change to video activity
     */
    private void changeToVideoActivity(){
    	Intent intent = new Intent(this, VideoActivity.class);
    	startActivity(intent);
    }
    
    /**
     * change to lakorn activity
     */
    private void changeToLakonActivity(){
    	Intent intent = new Intent(this, LakonActivity.class);
    	startActivity(intent);
    }
    
    /**
     * change to file manager app
     */
    private void changeToFileManagerApp(){
    	// The browser, file manager, social, video and store buttons each open a fixed package
    	// through its launch intent.
    	Intent intent = getPackageManager().getLaunchIntentForPackage("com.softwinner.TvdFileManager");
		startActivity(intent);
    }
    
    /**
     * change to browser app
     */
    private void changeToBrowserApp(){
    	Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.chrome");
		startActivity(intent);
    }
    
    /**
     * change to app manager
     */
    private void changeToAppManager(){
    	// The app manager and settings buttons use system Settings actions instead of package
    	// launch intents.
    	Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
		startActivity(intent);
    }
    
    /**
     * change to shopping activity
     */
    private void changeToShoppingApp(){
    	Intent intent = new Intent(this, ShoppingActivity.class);
    	startActivity(intent);
    }
    
    /**
     * change to facebook
     */
    private void changeToFacebookApp(){
    	Intent intent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
		startActivity(intent);
    }
    
    /**
     * change to youtube app
     */
    private void changeToYoutubeApp(){
    	Intent intent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
		startActivity(intent);
    }
    
    /**
     * change to play store
     */
    private void changeToPlayStoreApp(){
    	Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
		startActivity(intent);
    }
    
    /**
     * change to setting page
     */
    private void changeToSetting(){
    	Intent intent = new Intent(Settings.ACTION_SETTINGS);
    	startActivity(intent);
    }
    
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus, not click, chooses the slider content: live, series, or the shared "other" list
		// for every remaining button.
		if(hasFocus){
			int resId = v.getId();
			if(resId == R.id.liveMenu){
				imageAdapter.setImageList(liveImageList);
			} else if(resId == R.id.seriesMenu){
				imageAdapter.setImageList(seriesImageList);
			} else {
				imageAdapter.setImageList(otherImageList);
			}
			// The adapter is set again so the ViewPager rebuilds its pages from the new list,
			// starting from the first page.
			imageSlider.setAdapter(imageAdapter);
		}
	}

	@Override
	public void onSuccess(String result) {
		try {
			// If any JSON read below throws, the outer catch stops processing. Preference values
			// already written before that point stay saved.
			JSONObject resultJObj = new JSONObject(result);
			if(requestId == kRequestAuthen){
				// Get app version
				double appVersion = resultJObj.getDouble("app_version");
				String appLink = resultJObj.getString("app_link");
				// Current app version
				double curAppversion = 0;
				try {
					curAppversion = Double.parseDouble(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if(curAppversion < appVersion){
					updateNewVersion(appLink);
				} else {
					// The reply must contain a "message" object with main, tvonline, series,
					// lakorn and clip strings. The last four are stored under the preference keys
					// that other screens read.
					AppPreference appPreference = AppPreference.getInstance(this);
					// Emergency message
		        	JSONObject emerJObj = resultJObj.getJSONObject("message");
		        	// Home page message
		        	String homeText = emerJObj.getString("main");
		        	TextView emerTextLabel = (TextView) findViewById(R.id.emerTextLabel);
		        	emerTextLabel.setText(homeText);
		        	// Auto scroll
		        	emerTextLabel.setSelected(true);
		        	// TV online message
		        	String tvText = emerJObj.getString("tvonline");
		        	// The preference keys differ from the JSON keys. For example, "lakorn" is
		        	// stored as "lakonText" and "clip" as "videoText".
		        	appPreference.setValueString("tvText", tvText);
		        	// Series message
		        	String seriesText = emerJObj.getString("series");
		        	appPreference.setValueString("seriesText", seriesText);
		        	// Lakon message
		        	String lakornText = emerJObj.getString("lakorn");
		        	appPreference.setValueString("lakonText", lakornText);
		        	// Video message
		        	String videoText = emerJObj.getString("clip");
		        	appPreference.setValueString("videoText", videoText);
		        	// Get stat
		        	String stat1 = resultJObj.getString("stat_link1");
		        	appPreference.setValueString("stat1", stat1);
		        	String stat2 = resultJObj.getString("stat_link2");
		        	appPreference.setValueString("stat2", stat2);
		        	// Init stat view
		        	initStat(stat1, stat2);
		        	// Get webview player link
		        	String linkPlayerWebView = resultJObj.getString("link_webview");
		        	appPreference.setValueString("webviewPlayer", linkPlayerWebView);
		        	// Check banner version
		        	double prevBannerVersion = appPreference.getValueDouble("bannerVersion");
		        	double newBannerVersion = resultJObj.getDouble("slide_version");
		        	if(prevBannerVersion < newBannerVersion){
		        		appPreference.setValueDouble("bannerVersion", newBannerVersion);
		        	}
		        	// Load banner
		        	requestBanner();
				}
			} else {
				// Cache banner
				AppPreference appPreference = AppPreference.getInstance(this);
				// The whole raw reply is stored, so the offline path in initBanner can parse the
				// same text later.
				appPreference.setValueString("banner", result);
				// Init banner
	        	initBanner();
			}
		} catch (Exception e) {
			// Errors from parsing or from the views are only printed, and the screen keeps
			// whatever state it had reached.
			e.printStackTrace();
		}
	}

	@Override
	public void onLostConnection() {
		
	}

	@Override
	public void onUnreachHost() {
		
	}
	
	/**
	 * Start banner handler
	 */
	private void startBannerDelay(){
		// The handler and runnable are built once. Each run posts the same runnable again, which
		// keeps the slider advancing until stopBannerDelay removes it.
		if(bannerHandler == null){
			bannerHandler = new Handler();
			bannerAction = new Runnable() {
				@Override
				public void run() {
					// Advances one page every 3000 ms and wraps to page 0 after the last one. For
					// example, with 4 images: 0, 1, 2, 3, 0.
					int nextPosition = imageSlider.getCurrentItem()+1;
					if(nextPosition == imageAdapter.getCount()){
						nextPosition = 0;
					}
					imageSlider.setCurrentItem(nextPosition);
					// Rescheduling from inside run keeps the interval at 3000 ms after each page
					// change.
					startBannerDelay();
				}
			};
		}
		// The first post happens from initBanner on the first load, and from onResume on every
		// later resume.
		bannerHandler.postDelayed(bannerAction, 3000);
	}
	
	/**
	 * Stop banner handler
	 */
	private void stopBannerDelay(){
		if(bannerHandler != null){
			// Removing the shared runnable stops the loop, since each run only continues by
			// posting itself again.
			bannerHandler.removeCallbacks(bannerAction);
		}
	}
	
	/**
	 * Start time handler
	 */
	private void startTimeDelay(){
		// The clock loop works the same way as the banner loop, but ticks every 1000 ms, so a
		// change of minute shows within about a second.
		if(timeHandler == null){
			timeHandler = new Handler();
			timeAction = new Runnable() {
				@Override
				public void run() {
					initDate();
					startTimeDelay();
				}
			};
		}
		timeHandler.postDelayed(timeAction, 1000);
	}
	
	/**
	 * Fills the three labels from a single Date so they always agree. Each label has a fixed
	 * US-English pattern: 24-hour time, full weekday with the day of month, and full month name
	 * with a four-digit year.
	 */
	private void initDate(){
		Date nowDate = new Date();
		
		SimpleDateFormat fm = new SimpleDateFormat("HH:mm", Locale.US);
		String dateTime = fm.format(nowDate);
		timeLabel.setText(dateTime);
		
		fm = new SimpleDateFormat("EEEE d", Locale.US);
		dateTime = fm.format(nowDate);
		dayLabel.setText(dateTime);
		
		fm = new SimpleDateFormat("MMMM yyyy", Locale.US);
		dateTime = fm.format(nowDate);
		monthLabel.setText(dateTime);
	}
	
	/**
	 * Stop time handler
	 */
	private void stopTimeDelay(){
		if(timeHandler != null){
			timeHandler.removeCallbacks(timeAction);
		}
	}
	
	/**
	 * Update new version
	 * @param downloadUrl
	 */
	private void updateNewVersion(String downloadUrl){
		// The downloaded path comes back to onFileDownloaded, which installs it only after the
		// package name and signature check.
		DownloadFile downloadFile = new DownloadFile(this);
		// Downloads the update archive as an .apk file and, once it is whole, passes the path to
		// onFileDownloaded.
		downloadFile.setFileName(DownloadFile.kAutoGenerateName);
		downloadFile.setFileExtension("apk");
		downloadFile.setFileUrl(downloadUrl);
		downloadFile.setOnFileDownloadedListener(this);
		downloadFile.execute();
	}
	
	@Override
	public void onFileDownloaded(String filePath) {
		// The install screen opens only for an archive that passes isSignedAsThisApp. Otherwise
		// the update is silently dropped.
		if(!isSignedAsThisApp(filePath)){
			return;
		}
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is handed over as a file URI with the APK MIME type, which opens the system
        // package installer.
        intent.setDataAndType(Uri.fromFile(file.getAbsoluteFile()), "application/vnd.android.package-archive");
        startActivity(intent);
	}
	
	/**
	 * Check that the archive is this app, signed with the same certificates
	 * @param filePath
	 * @return
	 */
	private boolean isSignedAsThisApp(String filePath){
		try {
			PackageManager pm = getPackageManager();
			// Reading the archive with GET_SIGNATURES gives its package name and signing
			// certificates without installing it.
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			// An unreadable archive, one without signatures, or one for a different package name
			// is rejected.
			if(archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)){
				return false;
			}
			// Arrays.equals compares the two signature arrays element by element and in order, so
			// the archive must carry exactly the same certificates as the installed app, and there
			// must be at least one.
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Check network connected
	 * @return
	 */
	private boolean isNetworkConnected() {
		  // The device counts as online only when an active network exists and reports itself as
		  // both connected and available.
		  ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		  android.net.NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		  if (activeNetwork == null)
		    return false;
		  if (!activeNetwork.isConnected())
		    return false;
		  if (!activeNetwork.isAvailable())
		    return false;
		  return true;
	}
	
	/**
	 * Init banner
	 */
	private void initBanner(){
		// Slider
        try {
        	// Get banner
        	String result = AppPreference.getInstance(this).getValueString("banner");
        	// The cached banner must look like {"result":[[live urls],[series urls],[other
        	// urls]]}, an array of three URL arrays indexed 0, 1 and 2.
        	JSONObject resultJObj = new JSONObject(result);
        	JSONArray bannerJArr = resultJObj.getJSONArray("result");
        	
	        	// Live URLs go into the list the adapter was built around in initSlider, so they
	        	// show without a list swap.
	        	JSONArray liveJArr = bannerJArr.getJSONArray(0);
	        	int count = liveJArr.length();
	        	for(int i=0; i<count; i++){
	        		String imageUrl = liveJArr.getString(i);
	        		liveImageList.add(imageUrl);
	        	}
	        	
	        	JSONArray seriesJArr = bannerJArr.getJSONArray(1);
	        	count = seriesJArr.length();
	        	// The series and other lists are created here on first use, which is why they are
	        	// null before any banner has been parsed.
	        	if(seriesImageList == null){
	        		seriesImageList = new ArrayList<String>();
	        	}
	        	for(int i=0; i<count; i++){
	        		String imageUrl = seriesJArr.getString(i);
	        		seriesImageList.add(imageUrl);
	        	}
	        	
	        	JSONArray otherJArr = bannerJArr.getJSONArray(2);
	        	count = otherJArr.length();
	        	if(otherImageList == null){
	        		otherImageList = new ArrayList<String>();
	        	}
	        	for(int i=0; i<count; i++){
	        		String imageUrl = otherJArr.getString(i);
	        		otherImageList.add(imageUrl);
	        	}
	        	
	        // Refreshes the adapter's current list, and then starts the slide loop.
	        imageAdapter.notifyDataSetChanged();
	        // Start banner
	        startBannerDelay();
        } catch (Exception ex){
        	ex.printStackTrace();
        }
	}
}
