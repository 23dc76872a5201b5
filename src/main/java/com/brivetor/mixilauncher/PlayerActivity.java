/*
 * Plays a stream URL with MediaPlayer on a SurfaceView, with a seek bar and a play/pause icon
 * driven by remote keys, and periodically posts an encrypted banner request whose reply may open a
 * dialog. Control runs from onCreate wiring the views and the surface callback, to surfaceCreated
 * building and async-preparing the player, to onPrepared starting it along with a one-second seek
 * refresh loop. Each Handler/Runnable pair is created on first use and then reused, so
 * removeCallbacks in onPause, onDestroy and surfaceDestroyed cancels exactly what was posted. The
 * banner timer is rearmed only by onSuccess and onResume, so a failed request stops it until the
 * next resume.
 */
package com.brivetor.mixilauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.brivetor.mixilauncher.config.WebAPI;
import com.brivetor.mixilauncher.fragment.BannerDialog;
import com.brivetor.mixilauncher.net.Connection;
import com.brivetor.mixilauncher.net.NetworkInfo;
import com.brivetor.mixilauncher.net.security.MCrypt;
import com.brivetor.mixilauncher.util.SystemUiHider;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Full-screen native player for the "url" extra. Playback starts only once the surface exists, and
 * a banner request repeats on a timer while the activity is in front.
 */
public class PlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener, Connection.OnConnectionCallBackListener{

	/**
	 * The only request tag in this class; requestBanner sets requestId to it and onSuccess checks
	 * it before reading the reply as a banner.
	 */
	private final int kRequestBanner = 1;
    private int requestId = kRequestBanner;
    private String streamUrl = null;
    private SurfaceView mPreview = null;
    private SurfaceHolder holder = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * True while key events are being ignored; dispatchKeyEvent sets it and remotePressAction
     * clears it one second later.
     */
    private boolean isRemotePressed = false;
    private Handler remotePressHandler = null;
    private Runnable remotePressAction = null;
    private boolean isActivityLoaded = false;
    private boolean isTVPlayer = false;
    private ImageView statusIcon = null;
    private LinearLayout seekView = null;
	private SeekBar seekBar = null;
	private Handler seekHandler = null;
	private Runnable seekAction = null;
	private Handler toolHandler = null;
	private Runnable toolAction = null;
	private ProgressBar progressBar = null;
	private Handler bannerHandler = null;
	private Runnable bannerAction = null;

	private SystemUiHider mSystemUiHider = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// requestWindowFeature has to come before setContentView, because the platform rejects
		// window features once content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_player);
		
		// streamUrl stays null when the intent carries no extras.
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	streamUrl = extras.getString("url");
	     }

		initWidget();
		// initFullscreen must follow initPlayer, because it hands mPreview to SystemUiHider and
		// mPreview is assigned in initPlayer.
		initPlayer();
		initFullscreen();
    }



	private void initWidget(){
		statusIcon = (ImageView) findViewById(R.id.statusIcon);
		seekView = (LinearLayout) findViewById(R.id.seekView);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(PlayerActivity.this);
	}
	
	private void initPlayer(){
		mPreview = (SurfaceView) findViewById(R.id.surface);
		holder = mPreview.getHolder();
		holder.addCallback(this);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}	
	
	/**
	 * Runs on every surfaceCreated, so each new surface gets a fresh MediaPlayer. prepareAsync
	 * returns at once, and onPrepared or onError follows later. Any exception during setup is only
	 * printed, so the player never prepares and the progress bar stays visible.
	 */
	private void initVideo(){
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(streamUrl);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.setOnPreparedListener(PlayerActivity.this);
			mMediaPlayer.setOnErrorListener(PlayerActivity.this);
			mMediaPlayer.prepareAsync();

		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initFullscreen(){
		// Set up an instance of SystemUiHider to control the system UI for
		// this activity.

		mSystemUiHider = SystemUiHider.getInstance(this, mPreview, SystemUiHider.FLAG_FULLSCREEN | SystemUiHider.FLAG_HIDE_NAVIGATION);
		mSystemUiHider.setup();
		mSystemUiHider.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
			@Override
			public void onVisibilityChange(boolean visible) {
				// Each time the system bars reappear, they are hidden again after
				// AUTO_HIDE_DELAY_MILLIS (3000 ms).
				if (visible && AUTO_HIDE) {
					delayedHide(AUTO_HIDE_DELAY_MILLIS);
				}
			}
		});


	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Hides the system UI and the seek toolbar 100 ms after creation. The hideTool call also
        // creates toolHandler, which showTool depends on.
        delayedHide(100);
        hideTool(100);
    }

    @Override
    protected void onResume(){
    	super.onResume();
    	if (!isActivityLoaded){
            isActivityLoaded = true;
    	}
    	// Every resume posts the banner timer again, which onPause removed. The first call waits
    	// 1 minute and later ones wait 5.
    	startBannerDelay();
    }

    @Override
    protected void onPause(){
    	super.onPause();
    	// Cancels any pending banner request while the activity is not in front.
    	stopBannerDelay();
    }

    @Override
	public void onDestroy(){
		super.onDestroy();
		// The seek loop stops before the release, because seekUpdation reads mMediaPlayer and
		// would hit the nulled field.
		if (seekHandler != null){
			seekHandler.removeCallbacks(seekAction);
		}
		if (mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		stopBannerDelay();
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		seekBar.setProgress(0);
		// The bar's range is the duration in milliseconds, so a progress value is directly a
		// seekTo position. For example, a 90 s clip gives a max of 90000.
		seekBar.setMax(mediaPlayer.getDuration());
		mMediaPlayer.start();
	    progressBar.setVisibility(View.GONE);
	    seekUpdation();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		
	}


	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		initVideo();
	}


	/**
	 * The player goes with its surface, as the user leaves; surfaceCreated makes a new one.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Same order as onDestroy: the seek loop is stopped before the player is released and
		// nulled.
		if (seekHandler != null){
			seekHandler.removeCallbacks(seekAction);
		}
		if (mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	/**
	 * Only the first key event in any one-second window is handled. Later events, including the
	 * matching key-up, skip the switch until delayRemotePress clears the flag. Every event still
	 * reaches super.
	 */
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event){ 
		if (!isRemotePressed){
		   isRemotePressed = true;

	       int keycode = event.getKeyCode();
	       switch (keycode){
	           case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE :{
	    	       if (mMediaPlayer.isPlaying()){
	        	      mMediaPlayer.pause();
		  	          statusIcon.setImageResource(R.drawable.ic_play_video);
		  	          statusIcon.setVisibility(View.VISIBLE);
		  	          // setListener(null) drops the hide-on-end listener that the resume branch
		  	          // installed on this same animator, so the fade-in does not end by hiding the
		  	          // icon.
		  	          statusIcon.animate().alpha(1.0f).setDuration(200).setListener(null);
	  	           }
	  	           else{
	  	        	  mMediaPlayer.start();
	  	        	  statusIcon.setImageResource(R.drawable.ic_pause_video);
	  	        	   // Fades the icon out over 200 ms and only then sets it GONE, so the icon is
	  	        	   // not cut off mid-fade.
	  	        	   statusIcon.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter(){
		  		           @Override
		  		           public void onAnimationEnd(Animator animator) {
		  		        	   statusIcon.setVisibility(View.GONE);
		  	               }
                       });
	  	           }
	  	    	   break;
	           }
	           case KeyEvent.KEYCODE_DPAD_LEFT:
	           case KeyEvent.KEYCODE_DPAD_RIGHT:{
	        	   // showTool dereferences toolHandler, so it runs only once hideTool has created
	        	   // it. After that, hideTool(5000) schedules a fresh hide 5 s after this press.
	        	   if (toolHandler != null){
	        		   showTool();
	        	   }
	        	   hideTool(5000);
		    	   break;
	           }
	       }   
	       
	       delayRemotePress();
		}		
		return super.dispatchKeyEvent(event);
	}
	
	
	/**
	 * Reached only when the flag has just been set, so normally a single clear is pending at a
	 * time.
	 */
	private void delayRemotePress(){
		if (remotePressHandler==null){
			remotePressHandler = new Handler();
		}
		
		if (remotePressAction == null){
			remotePressAction = new Runnable(){
				public void run(){
					isRemotePressed = false;
			   }				
	        };	      
		}
		
		remotePressHandler.postDelayed(remotePressAction,1000);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    // setProgress calls from seekUpdation arrive with fromUser false, so only drags by the
	    // user seek the player, and the refresh loop does not feed back into seekTo.
	    if( fromUser ){
	    	mMediaPlayer.seekTo(progress);
	    }
	}


    /**
     * Copies the playback position into the bar and posts itself again after 1000 ms. It is
     * started by onPrepared and stopped only by removeCallbacks on seekAction.
     */
    public void seekUpdation() {
		seekBar.setProgress(mMediaPlayer.getCurrentPosition());
		if (seekHandler==null){
			seekHandler = new Handler();
			seekAction = new Runnable(){
				public void run(){
					seekUpdation();
		        }
			};
		}
		seekHandler.postDelayed(seekAction, 1000);
	}

    Handler mHideHandler;
	Runnable mHideRunnable;

	/**
	 * Removing the runnable before posting makes repeated calls restart the countdown instead of
	 * queuing several hides.
	 */
	private void delayedHide(int delayMillis) {
		if (mHideHandler==null){
			mHideHandler = new Handler();
		}

		if (mHideRunnable == null) {
			mHideRunnable = new Runnable(){
				@Override
				public void run() {
					mSystemUiHider.hide();
				}
			};
		}

		// Schedule a runnable to remove the status and navigation bar after a delay
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	/**
	 * Fades the toolbar in only when it is hidden, then cancels any pending hide so that the
	 * caller's next hideTool sets the only deadline.
	 */
	public void showTool(){
		 if (!seekView.isShown()){
		     seekView.setAlpha(0.0f);
		     seekView.setVisibility(View.VISIBLE);
		     seekView.animate().alpha(1.0f).setDuration(200).setListener(null);
		 }
	     toolHandler.removeCallbacks(toolAction);
	}
	
	/**
	 * Creates the handler and the fade-out runnable on first call. It does not cancel earlier
	 * posts, so showTool is what clears them.
	 */
	public void hideTool(int delayMillis){
		if (toolHandler==null){
			toolHandler = new Handler();
			toolAction = new Runnable() {
				@Override
				public void run() {
					seekView.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter(){
		      		   @Override
		      		   public void onAnimationEnd(Animator animator) {
		      			   seekView.setVisibility(View.GONE);
		                 }
		              });		
				}
			};
		}
		 
		toolHandler.postDelayed(toolAction, delayMillis);		
	}
	
	private final static boolean AUTO_HIDE = true;

	/**
	 * If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after
	 * user interaction before hiding the system UI.
	 */
	private final static int AUTO_HIDE_DELAY_MILLIS = 3000;


	/**
	 * Returning false marks the error as unhandled, so MediaPlayer goes on to its completion
	 * callback, and none is registered here.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Joins the device identifiers and the function name into one query string, encodes it with
	 * MCrypt.encode, and POSTs it as the single field "input". The reply arrives at onSuccess.
	 */
	private void requestBanner() {
		requestId = kRequestBanner;
		String url = WebAPI.URL;
		String function = WebAPI.POPUP_BANNER;

		String mac = NetworkInfo.getMACAddress();
		String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		String inputName = "input";
		String inputValue = "mac_id=" + mac + "&android_id=" + androidId + "&function=" + function;
		BasicNameValuePair[] nameValues = new BasicNameValuePair[] { new BasicNameValuePair(inputName, MCrypt.encode(inputValue)) };

		Connection connection = new Connection(url);
		connection.setMethod(Connection.POST_METHOD);
		connection.setData(nameValues);
		connection.setOnConnectionCallBackListener(this);
		connection.execute();
	}

	@Override
	public void onSuccess(String result) {
		try {
			// The reply must be JSON with a "link" string. Bad JSON or a missing key throws, the
			// exception is printed, and startBannerDelay is skipped.
			JSONObject resultJObj = new JSONObject(result);
			if (requestId == kRequestBanner) {
				String bannerImageUrl = resultJObj.getString("link");
				// An empty link shows no dialog, but the timer below is still rearmed.
				if (!bannerImageUrl.isEmpty()) {
					FragmentManager fm = getFragmentManager();
					BannerDialog dialog = new BannerDialog();
					dialog.setImageUrl(bannerImageUrl);
					dialog.show(fm, "BannerDialog");
				}

				startBannerDelay();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onLostConnection() {

	}

	@Override
	public void onUnreachHost() {

	}

	/**
	 * A null bannerHandler marks the first call, which waits 1000 * 60 * 1 = 60000 ms. Later calls
	 * reuse the handler and wait 1000 * 60 * 5 = 300000 ms.
	 */
	private void startBannerDelay(){
		int interval = 5;
		if (bannerHandler == null){
			interval = 1;
			bannerHandler = new Handler();
			bannerAction = new  Runnable() {
				@Override
				public void run() {
					requestBanner();
				}
			};
		}
		bannerHandler.postDelayed(bannerAction, 1000 * 60 * interval);
	}

	/**
	 * Does nothing if no banner timer was ever started.
	 */
	private void stopBannerDelay(){
		if (bannerHandler!=null){
			bannerHandler.removeCallbacks(bannerAction);
		}
	}
}
