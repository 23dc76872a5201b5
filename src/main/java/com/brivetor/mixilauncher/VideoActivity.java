/*
 * Shows video series and their episodes side by side. On first resume it posts a request for the
 * series, fills the series list, picks the first series and requests page 1 of its episodes.
 * Scrolling to the end of the episode list requests the next page, which is appended to the list,
 * and an empty page stops further paging. Tapping a series restarts paging for it, and tapping an
 * episode opens PlayerFilterActivity with its stream URL and player type. requestId, pageNumber,
 * seriesId and the two loading flags are shared by the click, scroll and reply callbacks.
 */
package com.brivetor.mixilauncher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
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

public class VideoActivity extends Activity implements
		Connection.OnConnectionCallBackListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Request kinds stored in requestId before each request and read in onSuccess; only the series
	 * kind is compared, and every other value is parsed as episodes.
	 */
	private final int kRequestSeries = 1;
	private final int kRequestEpisode = 2;
	private int requestId = kRequestSeries;

	private ListView seriesView = null;
	private ChannelAdapter seriesAdapter = null;
	private ProgressBar seriesProgressBar = null;

	private ListView episodeView = null;
	private ChannelAdapter episodeAdapter = null;
	private ProgressBar episodeProgressBar = null;
	private ProgressBar moreProgressBar = null;

	/**
	 * True while a next-page request is pending: it stops onScroll from sending duplicates and
	 * makes requestEpisode and onSuccess append rows instead of replacing them.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Set by an empty episode page; it blocks further paging until another series is chosen.
	 */
	private boolean isNoLoadingMore = false;
	/**
	 * Page of the current series sent as page_id; starts at 1 and is raised by one before each
	 * load-more request.
	 */
	private int pageNumber = 1;
	/**
	 * Series whose episodes are listed, reused by onScroll to fetch the next page.
	 */
	private String seriesId = null;
	/**
	 * The last episode request sent, so that choosing another series can cancel it.
	 */
	private Connection episodeConnection = null;

	/**
	 * Keeps onResume from reloading the lists and stat views after the first time.
	 */
	private boolean isActivityLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video);

		initWidget();
	}

	private void initWidget() {

		initSeriesView();
		initEpisodeView();
		initEmerText();
	}

	private void initSeriesView() {

		if (seriesAdapter == null) {

			seriesAdapter = new ChannelAdapter(this);
			seriesAdapter.setViewId(R.layout.item_video);
		}

		seriesView = (ListView) findViewById(R.id.seriesView);
		seriesView.setAdapter(seriesAdapter);
		seriesView.setOnItemClickListener(this);

		seriesProgressBar = (ProgressBar) findViewById(R.id.seriesProgressBar);

		Button backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setSelected(true);
		backBtn.setOnClickListener(this);
	}

	private void initEpisodeView() {

		// The adapters are created once; the lists are rebound to them each time the views are
		// looked up.
		if (episodeAdapter == null) {

			episodeAdapter = new ChannelAdapter(this);
			episodeAdapter.setViewId(R.layout.item_episode2);
		}

		episodeView = (ListView) findViewById(R.id.episodeView);
		episodeView.setAdapter(episodeAdapter);
		episodeView.setOnItemClickListener(this);
		episodeView.setOnScrollListener(this);

		episodeProgressBar = (ProgressBar) findViewById(R.id.episodeProgressBar);
		moreProgressBar = (ProgressBar) findViewById(R.id.moreProgressBar);
	}

	private void initEmerText() {

		AppPreference appPreference = AppPreference.getInstance(this);

		TextView emerTextLabel = (TextView) findViewById(R.id.emerTextLabel);
		emerTextLabel.setText(appPreference.getValueString("videoText"));
		emerTextLabel.setSelected(true);
	}

	/**
	 * Same stat views as the shopping screen, but the stored URLs get "_clip" appended.
	 */
	private void initStat() {

		AppPreference appPreference = AppPreference.getInstance(this);
		String stat1 = appPreference.getValueString("stat1");
		String stat2 = appPreference.getValueString("stat2");

		Html5WebView statView = new Html5WebView(this);
		statView.getSettings().setAllowFileAccess(true);
		statView.getSettings().setJavaScriptEnabled(true);
		statView.getSettings().setBuiltInZoomControls(false);
		statView.setBackgroundColor(Color.TRANSPARENT);

		FrameLayout statContainer1 = (FrameLayout) findViewById(R.id.statContainer1);
		statContainer1.addView(statView.getLayout());

		statView.clearCache(true);
		statView.loadUrl(stat1 + "_clip");

		statView = new Html5WebView(this);
		statView.getSettings().setAllowFileAccess(true);
		statView.getSettings().setJavaScriptEnabled(true);
		statView.getSettings().setBuiltInZoomControls(false);
		statView.setBackgroundColor(Color.TRANSPARENT);

		FrameLayout statContainer2 = (FrameLayout) findViewById(R.id.statContainer2);
		statContainer2.addView(statView.getLayout());

		statView.clearCache(true);
		statView.loadUrl(stat2 + "_clip");
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (!isActivityLoaded) {

			isActivityLoaded = true;
			requestSeries();
			initStat();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		if (parent.getId() == R.id.seriesView) {

			// The series' id becomes the one that later pages are fetched for.
			Channel channel = (Channel) seriesAdapter.getItem(position);
			seriesId = channel.getId();
			// Choosing a series restarts paging from page 1 and allows more pages again. A page
			// still on its way belongs to the series chosen before, so it is cancelled unseen.
			pageNumber = 1;
			isNoLoadingMore = false;
			isLoadingMore = false;
			episodeConnection.cancel(true);
			Animator.getInstance().fadeOut(moreProgressBar);
			requestEpisode(channel.getId());

		} else {

			// An episode row opens the player chooser with that episode's player type and stream
			// link.
			Channel channel = (Channel) episodeAdapter.getItem(position);
			openPlayerFilter(channel.getPlayerType(), channel.getStreamUrl());
		}
	}

	// OnScrollListener implementation

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Index just past the last visible row. Example: first 10, visible 5, total 15 gives 15,
		// equal to the total, so the end is on screen.
		int lastInScreen = firstVisibleItem + visibleItemCount;

		// Paging needs more rows than fit on screen, so a short or empty list never triggers it,
		// and only one page is requested at a time.
		if ((!isNoLoadingMore) && (lastInScreen == totalItemCount)
				&& !isLoadingMore && episodeAdapter.getCount() > visibleItemCount) {

			isLoadingMore = true;

			Animator animator = Animator.getInstance();
			animator.fadeIn(moreProgressBar);

			// Raised before the call because requestEpisode reads pageNumber when building the
			// request.
			pageNumber++;
			requestEpisode(seriesId);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void requestSeries() {

		// Marks the pending reply as the series list.
		requestId = kRequestSeries;
		String url = WebAPI.URL;
		String function = WebAPI.VIDEO;

		String inputKey = "input";
		String macAddress = NetworkInfo.getMACAddress();
		String androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String inputValue = "mac_id=" + macAddress + "&android_id="
				+ androidId + "&function=" + function;
		BasicNameValuePair[] postData = new BasicNameValuePair[1];
		postData[0] = new BasicNameValuePair(inputKey,
				MCrypt.encode(inputValue));

		Connection connection = new Connection(url);
		connection.setMethod(Connection.POST_METHOD);
		connection.setData(postData);
		connection.setOnConnectionCallBackListener(this);
		connection.execute();
	}

	private void requestEpisode(String seriesId) {

		requestId = kRequestEpisode;
		String url = WebAPI.URL;
		String function = WebAPI.VIDEO_EPISODE;

		String inputKey = "input";
		String macAddress = NetworkInfo.getMACAddress();
		String androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// cat_id comes from the parameter and page_id from the pageNumber field, for example
		// "...&cat_id=7&page_id=2" on the second page of series 7.
		String inputValue = "mac_id=" + macAddress + "&android_id="
				+ androidId + "&function=" + function + "&cat_id=" + seriesId
				+ "&page_id=" + pageNumber;
		BasicNameValuePair[] postData = new BasicNameValuePair[1];
		postData[0] = new BasicNameValuePair(inputKey,
				MCrypt.encode(inputValue));

		Connection connection = new Connection(url);
		connection.setMethod(Connection.POST_METHOD);
		connection.setData(postData);
		connection.setOnConnectionCallBackListener(this);
		connection.execute();
		// Kept so that choosing another series can cancel this request.
		episodeConnection = connection;

		// A first page hides the list behind the spinner and empties it; a load-more page leaves
		// the loaded rows in place.
		if (!isLoadingMore) {

			episodeView.setVisibility(View.GONE);
			Animator animator = Animator.getInstance();
			animator.fadeIn(episodeProgressBar);

			if (episodeAdapter != null) {
				episodeAdapter.clear();
			}
		}
	}

	@Override
	public void onSuccess(String result) {

		try {

			// Parsing result
			JSONObject resultJObj = new JSONObject(result);

			// The series reply and the episode reply both carry their rows in "result".
			if (requestId == kRequestSeries) {

				JSONArray categoryJArr = resultJObj.getJSONArray("result");
				int count = categoryJArr.length();

				for (int i = 0; i < count; i++) {

					JSONObject categoryJObj = categoryJArr.getJSONObject(i);

					String id = categoryJObj.getString("cat_id");
					String name = categoryJObj.getString("cat_name");

					Channel channel = new Channel(id, name);
					seriesAdapter.addItem(channel);
				}

				seriesAdapter.notifyDataSetChanged();

				Animator animator = Animator.getInstance();
				animator.fadeOut(seriesProgressBar);
				animator.fadeIn(seriesView);

				seriesView.setSelection(0);
				seriesView.requestFocus();

				// The first series is chosen automatically and its first page requested, switching
				// requestId to the episode kind.
				Channel channel = (Channel) seriesAdapter.getItem(0);
				seriesId = channel.getId();
				requestEpisode(channel.getId());

			} else {

				JSONArray episodeJArr = resultJObj.getJSONArray("result");

				int count = episodeJArr.length();

				if (count != 0) {

					for (int i = 0; i < count; i++) {

						JSONObject episodeJObj = episodeJArr.getJSONObject(i);

						String id = episodeJObj.getString("id");
						String name = episodeJObj.getString("name");
						String streamUrl = episodeJObj.getString("link");
						String imageUrl = episodeJObj.getString("picture");
						int playerType = episodeJObj.getInt("link_type");

						Channel channel = new Channel(id, name);
						channel.setStreamUrl(streamUrl);
						channel.setImageUrl(imageUrl);
						channel.setPlayerType(playerType);
						episodeAdapter.addItem(channel);
					}

					episodeAdapter.notifyDataSetChanged();

					Animator animator = Animator.getInstance();

					// A load-more page only hides the small spinner, keeping the scroll position,
					// while a first page reveals the list from the top.
					if (isLoadingMore) {

						isLoadingMore = false;
						animator.fadeOut(moreProgressBar);

					} else {

						animator.fadeOut(episodeProgressBar);
						animator.fadeIn(episodeView);
						episodeView.setSelection(0);
					}

				} else {

					// No more pages for this series; onScroll stops requesting until a series is
					// tapped again.
					isNoLoadingMore = true;

					// An empty page ends the load-more request as well, and an empty first page still
					// swaps the spinner for the (empty) list
					if (isLoadingMore) {

						isLoadingMore = false;
						Animator.getInstance().fadeOut(moreProgressBar);
					} else {

						Animator.getInstance().fadeOut(episodeProgressBar);
						Animator.getInstance().fadeIn(episodeView);
					}
				}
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
	 * Passes "playerType" and "url" as extras to PlayerFilterActivity.
	 */
	private void openPlayerFilter(int playerType, String streamUrl) {

		Intent intent = new Intent(this, PlayerFilterActivity.class);

		Bundle extras = new Bundle();
		extras.putInt("playerType", playerType);
		extras.putString("url", streamUrl);
		intent.putExtras(extras);

		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.backBtn) {

			finish();
		}
	}
}
