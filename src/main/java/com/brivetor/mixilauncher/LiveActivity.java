/*
 * Shows a grid of live TV channels and opens the chosen one in PlayerFilterActivity. On the first
 * onResume, it posts a request built from the device's MAC address and Android ID, encoded with
 * MCrypt, and it sets up two stat web views. The JSON reply fills the channel adapter and fades in
 * the grid. Each channel carries its stream link and a player type, and a tap forwards both as
 * intent extras.
 */
package com.brivetor.mixilauncher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivetor.mixilauncher.adapter.ChannelAdapter;
import com.brivetor.mixilauncher.animate.Animator;
import com.brivetor.mixilauncher.config.AppPreference;
import com.brivetor.mixilauncher.config.WebAPI;
import com.brivetor.mixilauncher.model.Channel;
import com.brivetor.mixilauncher.net.Connection;
import com.brivetor.mixilauncher.net.NetworkInfo;
import com.brivetor.mixilauncher.net.security.MCrypt;
import com.brivetor.mixilauncher.widget.Html5WebView;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveActivity extends Activity implements AdapterView.OnItemClickListener, Connection.OnConnectionCallBackListener {
	/**
	 * This is the only request kind the screen sends. requestId is never assigned anything else,
	 * so onSuccess always takes its single branch.
	 */
	private final int kRequestChannel = 1;
	
	private int requestId = kRequestChannel;
	
	private GridView channelView = null;
	private ChannelAdapter channelAdapter = null;
	private ProgressBar progressBar = null;
	
	/**
	 * Makes onResume load the channels and stat views once, so coming back from the player does
	 * not request the list again.
	 */
	private boolean isActivityLoaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        initWidget();
        initEmerText();
	}

	private void initWidget() {
		channelView = (GridView) findViewById(R.id.channelView);
		if(channelAdapter == null){
			channelAdapter = new ChannelAdapter(this);
			channelAdapter.setViewId(R.layout.item_channel);
		}
		channelView.setAdapter(channelAdapter);
		channelView.setOnItemClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initEmerText(){
		AppPreference appPreference = AppPreference.getInstance(this);
		TextView emerTextLabel = (TextView) findViewById(R.id.emerTextLabel);
		// Works like the Lakon screen's marquee label but reads the "tvText" preference.
		emerTextLabel.setText(appPreference.getValueString("tvText"));
		emerTextLabel.setSelected(true);
	}
	
	/**
	 * Sets up the same two stat web views as the Lakon screen but appends "_tv" instead. A stat2
	 * of "S" loads "S_tv".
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
        statContainer1.addView(statView1.getLayout());

        statView1.clearCache(true);
        statView1.loadUrl(stat1+"_tv");
		
		Html5WebView statView2 = new Html5WebView(this);
		statView2.getSettings().setAllowFileAccess(true);
		statView2.getSettings().setJavaScriptEnabled(true);
		statView2.getSettings().setBuiltInZoomControls(false);
		statView2.setBackgroundColor(Color.TRANSPARENT);
		
		FrameLayout statContainer2 = (FrameLayout) findViewById(R.id.statContainer2);
		statContainer2.addView(statView2.getLayout());
	    
		statView2.clearCache(true);
		statView2.loadUrl(stat2+"_tv");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(isActivityLoaded == false){
			isActivityLoaded = true;
			requestChannel();
			initStat();
		}
	}
	
	private void requestChannel(){
		requestId = kRequestChannel;
		String url = WebAPI.URL;
		String function = WebAPI.TV;
		String inputKey = "input";
		String macAddress = NetworkInfo.getMACAddress();
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The plain text is three query-style pairs. For MAC M, Android ID A and function F it
		// reads "mac_id=M&android_id=A&function=F", and MCrypt encodes that whole string into one
		// POST field named "input".
		String inputValue = "mac_id="+macAddress+"&android_id="+androidId+"&function="+function;
		BasicNameValuePair[] postData = new BasicNameValuePair[]{new BasicNameValuePair(inputKey, MCrypt.encode(inputValue))};
		
		Connection connection = new Connection(url);
		connection.setMethod(Connection.POST_METHOD);
		connection.setData(postData);
		connection.setOnConnectionCallBackListener(this);
		connection.execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The player type and stream link stored at parse time are passed straight to the player
		// screen.
		Channel channel = (Channel) channelAdapter.getItem(position);
		openPlayerFilter(channel.getPlayerType(), channel.getStreamUrl());
	}
	
	@Override
	public void onSuccess(String result) {
		try {
			JSONObject resultJObj = new JSONObject(result);
			JSONArray channelJArr;
			JSONObject channelJObj;
			int count;
			
			if(requestId == kRequestChannel){
				channelJArr = resultJObj.getJSONArray("result");
				count = channelJArr.length();
				for(int i=0; i < count; i++){
					channelJObj = channelJArr.getJSONObject(i);
					// Each entry needs tv_id, tv_name, tv_image and tv_link. One missing key
					// throws, and the catch below stops the whole update.
					String id = channelJObj.getString("tv_id");
					String name = channelJObj.getString("tv_name");
					String imageUrl = channelJObj.getString("tv_image");
					String streamUrl = channelJObj.getString("tv_link");
					// Every channel gets player type 1, since the reply has no field for it.
					int playerType = 1;
					
					// create channel and put into adapter
					Channel channel = new Channel(id, name);
					channel.setImageUrl(imageUrl);
					channel.setStreamUrl(streamUrl);
					channel.setPlayerType(playerType);
					channelAdapter.addItem(channel);
				}
				channelAdapter.notifyDataSetChanged();
				
				// The progress bar disappears at once, while the grid fades in.
				progressBar.setVisibility(View.GONE);
				Animator animator = Animator.getInstance();
				animator.fadeIn(channelView);
				// Selects the first channel and focuses the grid, so navigation starts there.
				channelView.setSelection(0);
				channelView.requestFocus();
			}
		} catch (Exception e) {
			// Parse failures are only printed, and the screen stays as it was.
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
	 * The extras are stored under "playerType" and "url", so the receiving activity must read
	 * those keys.
	 */
	private void openPlayerFilter(int playerType, String streamUrl){
		Intent intent = new Intent(this, PlayerFilterActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("playerType", playerType);
		extras.putString("url", streamUrl);
		intent.putExtras(extras);
		startActivity(intent);
	}
}
