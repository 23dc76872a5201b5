/*
 * Shows a two-pane video browser: a list of series fetched from the LAKON endpoint and, for the
 * chosen series, a list of episodes with a cover image and title. The first onResume requests the
 * series list. Its reply fills the series adapter and then requests episodes for the first series,
 * and tapping a series requests that series' episodes. Both requests report to the single
 * onSuccess, which reads the shared requestId field, set by whichever request ran last, to choose
 * how to parse the reply. Tapping an episode hands its video id to an installed YouTube app.
 */
package com.brivetor.mixilauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivetor.mixilauncher.adapter.ChannelAdapter;
import com.brivetor.mixilauncher.animate.Animator;
import com.brivetor.mixilauncher.config.AppPreference;
import com.brivetor.mixilauncher.config.WebAPI;
import com.brivetor.mixilauncher.model.Channel;
import com.brivetor.mixilauncher.net.Connection;
import com.brivetor.mixilauncher.widget.Html5WebView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class LakonActivity extends Activity implements Connection.OnConnectionCallBackListener, AdapterView.OnItemClickListener, View.OnClickListener {
	//--------------------------------------------------
	// Member Variable
	//--------------------------------------------------
	// request id
	private final int kRequestSeries = 1;
	/**
	 * These are the two values of requestId, and onSuccess compares against them to tell a series
	 * reply from an episode reply.
	 */
	private final int kRequestEpisode = 2;
	/**
	 * Holds the kind of the most recent request sent, not of the reply being delivered. Each
	 * request method overwrites it before starting its connection.
	 */
	private int requestId = kRequestSeries;
	
	// series
	private ListView seriesView = null;
	/**
	 * Created only while null, so running initSeriesView again reuses the same adapter and its
	 * items.
	 */
	private ChannelAdapter seriesAdapter = null;
	private ProgressBar seriesProgressBar = null;
	
	// episode
	private ImageView coverImage = null;
	private TextView titleLabel = null;
	private ListView episodeView = null;
	private ChannelAdapter episodeAdapter = null;
	private ProgressBar episodeProgressBar = null;
	
	// image caching
	private DisplayImageOptions options = null;
	private ImageLoader imageLoader = null;
	
	/**
	 * Lets onResume start the network requests and stat web views on the first resume only, not
	 * each time the user comes back from the YouTube app.
	 */
	private boolean isActivityLoaded = false;
	
	
	//--------------------------------------------------
	// Override Method
	//--------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lakon);
		initWidget();
	}
	
	private void initWidget() {
		initSeriesView();
		initEpisodeView();
		initImageCaching();
		initEmerText();
	}

	private void initSeriesView() {
		if(seriesAdapter == null){
			seriesAdapter = new ChannelAdapter(this);
			seriesAdapter.setViewId(R.layout.item_lakon);
		}
		
		seriesView = (ListView) findViewById(R.id.seriesView);
		seriesView.setAdapter(seriesAdapter);
		// The activity listens to both lists, and onItemClick tells them apart by the parent's id.
		seriesView.setOnItemClickListener(this);
		
		seriesProgressBar = (ProgressBar) findViewById(R.id.seriesProgressBar);
		
		Button backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setSelected(true);
		backBtn.setOnClickListener(this);
	}
	
	private void initEpisodeView() {
		coverImage = (ImageView) findViewById(R.id.coverImage);
		titleLabel = (TextView) findViewById(R.id.titleLabel);
		
		if(episodeAdapter == null){
			episodeAdapter = new ChannelAdapter(this);
			episodeAdapter.setViewId(R.layout.item_episode);
		}
		
		episodeView = (ListView) findViewById(R.id.episodeView);
		episodeView.setAdapter(episodeAdapter);
		episodeView.setOnItemClickListener(this);
		
		episodeProgressBar = (ProgressBar) findViewById(R.id.episodeProgressBar);
	}
	
	private void initImageCaching(){
		imageLoader = ImageLoader.getInstance();
		// One placeholder covers loading, an empty address and a failed load. Caching in memory
		// and on disc keeps cover images from being fetched again, and RGB_565 uses 2 bytes per
		// pixel instead of the 4 of ARGB_8888, which halves bitmap memory.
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
	
	private void initEmerText(){
		AppPreference appPreference = AppPreference.getInstance(this);
		TextView emerTextLabel = (TextView) findViewById(R.id.emerTextLabel);
		// The text comes from the stored "lakonText" preference. Selecting the label is what lets
		// a TextView with marquee ellipsizing scroll.
		emerTextLabel.setText(appPreference.getValueString("lakonText"));
		emerTextLabel.setSelected(true);
	}
	
	/**
	 * Adds two transparent, JavaScript-enabled web views, one per container, and loads the stored
	 * stat1 and stat2 addresses with "_lakon" appended. For a stat1 of "S", the page loaded is
	 * "S_lakon". Clearing the cache first makes each load fetch afresh.
	 */
	private void initStat() {
		AppPreference appPreference = AppPreference.getInstance(this);
		String stat1 = appPreference.getValueString("stat1");
		String stat2 = appPreference.getValueString("stat2");
		
		Html5WebView statView1 = new Html5WebView(this);
        statView1.getSettings().setAllowFileAccess(true);
        statView1.getSettings().setJavaScriptEnabled(true);
        statView1.getSettings().setBuiltInZoomControls(false);
        statView1.setBackgroundColor(Color.TRANSPARENT);
        
        FrameLayout statContainer1 = (FrameLayout) findViewById(R.id.statContainer1);
        // The container receives the wrapper returned by getLayout(), not the web view itself.
        statContainer1.addView(statView1.getLayout());

        statView1.clearCache(true);
        statView1.loadUrl(stat1+"_lakon");
		
		Html5WebView statView2 = new Html5WebView(this);
		statView2.getSettings().setAllowFileAccess(true);
		statView2.getSettings().setJavaScriptEnabled(true);
		statView2.getSettings().setBuiltInZoomControls(false);
		statView2.setBackgroundColor(Color.TRANSPARENT);
		
		FrameLayout statContainer2 = (FrameLayout) findViewById(R.id.statContainer2);
		statContainer2.addView(statView2.getLayout());
	    
		statView2.clearCache(true);
		statView2.loadUrl(stat2+"_lakon");
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on the first resume only, so later resumes keep the lists already loaded.
		if(isActivityLoaded == false){
			isActivityLoaded = true;
			requestSeries();
			
			initStat();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A series tap sets the title at once and reloads the episode pane. Any other tap comes
		// from the episode list and opens that episode's video.
		if(parent.getId() == R.id.seriesView){
			Channel channel = (Channel) seriesAdapter.getItem(position);
			titleLabel.setText(channel.getName());
			requestEpisode(channel.getId());
		}
		else{
			Channel channel = (Channel) episodeAdapter.getItem(position);
			// For episodes, the channel id holds the reply's video_id, which is what the YouTube
			// intent carries.
			openYoutubeApp(channel.getId());
		}
	}

	
	//--------------------------------------------------
	// Request API
	//--------------------------------------------------
	private void requestSeries(){
		// Set before execute so that onSuccess parses the reply as a series list.
		requestId = kRequestSeries;
		
		String url = WebAPI.LAKON;
		Connection connection = new Connection(url);
		connection.setMethod(Connection.POST_METHOD);
		// Unlike LiveActivity's channel request, no post data is attached, and the decrypt flag is
		// switched off.
		connection.setDecrypt(false);
		connection.setOnConnectionCallBackListener(this);
		connection.execute(); 
	}
	
	private void requestEpisode(String seriesId){
		requestId = kRequestEpisode;
		
		// The series id is sent as a cat_id query parameter even though the method is POST. For
		// series "7", the address is LAKON followed by "?cat_id=7".
		String url = WebAPI.LAKON + "?cat_id=" + seriesId;
		Connection connection = new Connection(url);
		connection.setMethod(Connection.POST_METHOD);
		connection.setDecrypt(false);
		connection.setOnConnectionCallBackListener(this);
		connection.execute(); 
		
		// The episode list is hidden and the progress bar faded in. The episode branch of
		// onSuccess reverses both.
		episodeView.setVisibility(View.GONE);
		Animator animator = Animator.getInstance();
		animator.fadeIn(episodeProgressBar);

		// The previous series' episodes are cleared here, so none show while this one loads.
		if(episodeAdapter != null) episodeAdapter.clear();
	}
	
	@Override
	public void onSuccess(String result) {
		try {
			JSONObject resultJObj = new JSONObject(result);
			JSONArray categoryJArr;
			JSONObject categoryJObj;
			int count;
			
			// requestId reflects the latest request sent, so this branch runs for a series reply
			// only if no episode request was started in between.
			if(requestId == kRequestSeries){
				categoryJArr = resultJObj.getJSONArray("HDvideo");
				count = categoryJArr.length();
				for(int i=0; i < count; i++){
					categoryJObj = categoryJArr.getJSONObject(i);
					// Each entry needs cid, category_name and category_image. A missing key throws
					// a JSONException, and the catch below stops the whole update.
					String id = categoryJObj.getString("cid");
					String name = categoryJObj.getString("category_name");
					String imageUrl = categoryJObj.getString("category_image");
					
					// create channel and put into adapter
					Channel channel = new Channel(id, name);
					// The reply's image value is appended to the LAKON_IMAGE prefix to form the
					// full address.
					channel.setImageUrl(WebAPI.LAKON_IMAGE+imageUrl);
					seriesAdapter.addItem(channel);
				}
				seriesAdapter.notifyDataSetChanged();
				
				Animator animator = Animator.getInstance();
				animator.fadeOut(seriesProgressBar);
				animator.fadeIn(seriesView);
				
				// Selects the first series and gives the list focus, so navigation starts at the
				// top.
				seriesView.setSelection(0);
				seriesView.requestFocus();
				
				// The first series is opened automatically. This overwrites requestId with
				// kRequestEpisode, so the next reply is parsed as episodes.
				Channel channel = (Channel) seriesAdapter.getItem(0);
				titleLabel.setText(channel.getName());
				requestEpisode(channel.getId());
			}
			else{
				categoryJArr = resultJObj.getJSONArray("HDvideo");
				count = categoryJArr.length();
				// A reply replaces the list. Requests run one at a time, so after two taps in a row
				// the reply to the last one comes last and is the one shown.
				episodeAdapter.clear();
				for(int i=0; i < count; i++){
					categoryJObj = categoryJArr.getJSONObject(i);
					// video_id serves both as the Channel id later passed to openYoutubeApp and as
					// the key in the thumbnail address built below.
					String id = categoryJObj.getString("video_id");
					String name = categoryJObj.getString("video_title");
					String streamUrl = categoryJObj.getString("video_url");
					
					// The thumbnail address is built from the video id rather than taken from the
					// reply, while video_url is kept separately as the stream URL.
					String imageUrl = "http://img.youtube.com/vi/"+id+"/hqdefault.jpg";
					
					// create channel and put into adapter
					Channel channel = new Channel(id, name);
					channel.setStreamUrl(streamUrl);
					channel.setImageUrl(imageUrl);
					
					episodeAdapter.addItem(channel);
				}
				episodeAdapter.notifyDataSetChanged();
				
				Animator animator = Animator.getInstance();
				animator.fadeOut(episodeProgressBar);
				animator.fadeIn(episodeView);
				
				// display cover image
				Channel channel = (Channel) episodeAdapter.getItem(0);
				// The cover shows the first episode's thumbnail, using the same placeholder and
				// caching options as elsewhere.
				imageLoader.displayImage(channel.getImageUrl(), coverImage, options, null);
			}
		} catch (Exception e) {
			// Any failure in either branch is only printed, and the screen keeps whatever state it
			// had reached.
			e.printStackTrace();
		}
	}

	@Override
	public void onLostConnection() {
		
	}

	@Override
	public void onUnreachHost() {

	}
	
	//--------------------------------------------------
	// Youtube App
	//--------------------------------------------------
	private void openYoutubeApp(String videoId){
		// If no installed app handles the vnd.youtube scheme, the tap does nothing.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        // The video id is passed both in the vnd.youtube URI and as a VIDEO_ID extra.
        intent.putExtra("VIDEO_ID", videoId);
        try {
        	startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	e.printStackTrace();
        }
	}

	//--------------------------------------------------
	// Action Event of User Interaction
	//--------------------------------------------------
	@Override
	public void onClick(View v) {
		// The back button closes this screen and returns to whatever started it.
		if(v.getId() == R.id.backBtn){
			finish();
		}
	}
}
