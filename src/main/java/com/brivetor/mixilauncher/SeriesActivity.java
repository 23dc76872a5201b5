/*
 * Shows a two-level browser: server-supplied series categories, then the series in a chosen
 * category or search, paged in as the list scrolls, with a side pane listing the episodes of a
 * selected series. Every request is a POST through Connection carrying one encoded "input" field.
 * Replies come back through listenerFor into onSuccess, which picks a parser by requestId. The
 * click, scroll, search and back handlers share isSeriesCatShown, categoryId, searchKeyword,
 * pageNumber, isLoadingMore and isNoLoadingMore, and these must be reset together whenever a new
 * series list starts. Tapping an episode logs it to the server and opens PlayerFilterActivity with
 * its stream url.
 */
package com.brivetor.mixilauncher;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivetor.mixilauncher.adapter.ChannelAdapter;
import com.brivetor.mixilauncher.animate.Animator;
import com.brivetor.mixilauncher.config.AppPreference;
import com.brivetor.mixilauncher.config.WebAPI;
import com.brivetor.mixilauncher.fragment.SearchDialog;
import com.brivetor.mixilauncher.model.Channel;
import com.brivetor.mixilauncher.net.Connection;
import com.brivetor.mixilauncher.net.NetworkInfo;
import com.brivetor.mixilauncher.net.security.MCrypt;
import com.brivetor.mixilauncher.widget.Html5WebView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesActivity extends Activity implements
    Connection.OnConnectionCallBackListener,
    AdapterView.OnItemClickListener,
    AbsListView.OnScrollListener,
    View.OnClickListener {
   /**
    * These are the three reply kinds that onSuccess can parse; listenerFor binds one of them to
    * each outgoing request.
    */
   private final int kRequestSeriesCat = 1;
   private final int kRequestSeries = 2;
   private final int kRequestEpisode = 3;
   /**
    * onSuccess has only one callback for every request, so it parses each response according to
    * this field. Each request method sets it, and its listener sets it back to that request's id
    * when the reply arrives, since a series page and an episode list may be on their way at once.
    */
   private int requestId = kRequestSeriesCat;

   /**
    * One ListView serves both levels. Its adapter is swapped between seriesCatAdapter and
    * seriesAdapter, and isSeriesCatShown records which one is attached.
    */
   private ListView seriesView = null;
   private ChannelAdapter seriesCatAdapter = null;
   private ChannelAdapter seriesAdapter = null;
   private ProgressBar seriesProgressBar = null;
   /**
    * This is the category of the current series list, or "S" after a search. onScroll reuses it to
    * fetch later pages.
    */
   private String categoryId = null;
   private ProgressBar moreProgressBar = null;
   /**
    * isLoadingMore is true while a next-page request is pending; it makes requestSeries append
    * instead of clearing, and makes onSuccess hide the small spinner instead of the big one.
    * isNoLoadingMore turns true after an empty page and blocks paging until a new list starts.
    */
   private boolean isLoadingMore = false;
   private boolean isNoLoadingMore = false;
   private boolean isSeriesCatShown = true;
   private String searchKeyword = "";

   private LinearLayout detailContainer = null;
   private ImageView coverImage = null;
   private TextView titleLabel = null;
   private ListView episodeView = null;
   private ChannelAdapter episodeAdapter = null;
   private ProgressBar episodeProgressBar = null;

   /**
    * This is the 1-based page sent as page_id. pageNumber grows by one per scroll-triggered
    * request and returns to 1 on back or search. episodePageNumber is never changed in this class,
    * so every episode request asks for page 1.
    */
   private int pageNumber = 1;
   private int episodePageNumber = 1;

   private DisplayImageOptions options = null;
   private ImageLoader imageLoader = null;

   /**
    * This makes onResume request categories and build the stat views on the first resume only, not
    * on every return from the player.
    */
   private boolean isActivityLoaded = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_series);
      initWidget();
   }

   /**
    * This runs from onCreate, so every view and adapter exists before onResume sends the first
    * request and before any reply touches them.
    */
   private void initWidget() {
      this.initSeriesView();
      this.initEpisodeView();
      this.initImageCaching();
      this.initEmerText();
   }

   private void initSeriesView() {
      // Both series adapters are created together, so checking one of them covers the other.
      if (this.seriesCatAdapter == null) {
         this.seriesCatAdapter = new ChannelAdapter(this);
         this.seriesCatAdapter.setViewId(R.layout.item_series);

         this.seriesAdapter = new ChannelAdapter(this);
         this.seriesAdapter.setViewId(R.layout.item_lakon);
      }

      this.seriesView = (ListView) findViewById(R.id.seriesView);
      // The list starts on the category adapter, which matches the initial true value of
      // isSeriesCatShown.
      this.seriesView.setAdapter(this.seriesCatAdapter);
      this.seriesView.setOnItemClickListener(this);
      this.seriesView.setOnScrollListener(this);

      this.seriesProgressBar = (ProgressBar) findViewById(R.id.seriesProgressBar);
      this.moreProgressBar = (ProgressBar) findViewById(R.id.moreProgressBar);

      final Button backBtn = (Button) findViewById(R.id.backBtn);
      backBtn.setOnClickListener(this);

      final Button searchBtn = (Button) findViewById(R.id.searchBtn);
      searchBtn.setOnClickListener(this);
   }

   private void initEpisodeView() {
      this.detailContainer = (LinearLayout) findViewById(R.id.detailContainer);
      this.coverImage = (ImageView) findViewById(R.id.coverImage);
      this.titleLabel = (TextView) findViewById(R.id.titleLabel);

      if (this.episodeAdapter == null) {
         this.episodeAdapter = new ChannelAdapter(this);
         this.episodeAdapter.setViewId(R.layout.item_episode);
      }

      this.episodeView = (ListView) findViewById(R.id.episodeView);
      this.episodeView.setAdapter(this.episodeAdapter);
      this.episodeView.setOnItemClickListener(this);

      this.episodeProgressBar = (ProgressBar) findViewById(R.id.episodeProgressBar);
   }

   /**
    * The placeholder shows while an image loads, for an empty uri and on failure. RGB_565 stores
    * two bytes per pixel instead of four, which halves bitmap memory for cover images.
    */
   private void initImageCaching() {
      this.imageLoader = ImageLoader.getInstance();
      this.options = new DisplayImageOptions.Builder()
          .showImageOnLoading(R.drawable.bg_placeholder)
          .showImageForEmptyUri(R.drawable.bg_placeholder)
          .showImageOnFail(R.drawable.bg_placeholder)
          .cacheInMemory(true)
          .cacheOnDisc(true)
          .considerExifParams(true)
          .bitmapConfig(Bitmap.Config.RGB_565)
          .build();
   }

   private void initEmerText() {
      final AppPreference appPreference = AppPreference.getInstance(this);

      final TextView emerTextLabel = (TextView) findViewById(R.id.emerTextLabel);
      emerTextLabel.setText(appPreference.getValueString("seriesText"));
      // A TextView only runs a marquee while it is selected, if its layout sets one.
      emerTextLabel.setSelected(true);
   }

   /**
    * Two stored url prefixes are loaded into transparent web views, each with "_series" appended.
    * For example, a stored ".../stat" loads ".../stat_series".
    */
   private void initStat() {
      final AppPreference appPreference = AppPreference.getInstance(this);
      String stat1 = appPreference.getValueString("stat1");
      String stat2 = appPreference.getValueString("stat2");

      final Html5WebView statView1 = new Html5WebView(this);
      statView1.getSettings().setAllowFileAccess(true);
      statView1.getSettings().setJavaScriptEnabled(true);
      statView1.getSettings().setBuiltInZoomControls(false);
      statView1.setBackgroundColor(Color.TRANSPARENT);

      final FrameLayout statContainer1 = (FrameLayout) findViewById(R.id.statContainer1);
      statContainer1.addView(statView1.getLayout());
      // Clearing the cache first makes each view fetch its page anew instead of reusing a cached
      // copy.
      statView1.clearCache(true);
      statView1.loadUrl(stat1 + "_series");

      final Html5WebView statView2 = new Html5WebView(this);
      statView2.getSettings().setAllowFileAccess(true);
      statView2.getSettings().setJavaScriptEnabled(true);
      statView2.getSettings().setBuiltInZoomControls(false);
      statView2.setBackgroundColor(Color.TRANSPARENT);

      final FrameLayout statContainer2 = (FrameLayout) findViewById(R.id.statContainer2);
      statContainer2.addView(statView2.getLayout());
      statView2.clearCache(true);
      statView2.loadUrl(stat2 + "_series");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (!this.isActivityLoaded) {
         this.isActivityLoaded = true;
         this.requestSeriesCat();
         this.initStat();
      }
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      // One listener serves both lists, and the parent's id tells them apart. Any tap not from
      // seriesView is handled as an episode tap.
      if (parent.getId() == R.id.seriesView) {
         v.setSelected(true);

         // handle on series cat / series view click.
         if (this.isSeriesCatShown) {
            final Channel channel = (Channel) this.seriesCatAdapter.getItem(position);
            // categoryId and the empty keyword are kept so that scroll paging can ask for more of
            // the same category. pageNumber is already 1 here because back() resets it, and no
            // paging runs while the categories are shown.
            this.categoryId = channel.getId();
            this.searchKeyword = "";
            this.isSeriesCatShown = false;
            this.isLoadingMore = false;
            this.isNoLoadingMore = false;

            this.requestSeries(channel.getId(), "");
         } else {
            // A series tap sets the title at once and asks for its episodes; the cover is filled
            // in later from the episode reply.
            final Channel channel = (Channel) this.seriesAdapter.getItem(position);
            this.titleLabel.setText(channel.getName());
            this.requestEpisode(channel.getId());
         }
      } else { // on episode item click
         final Channel channel = (Channel) this.episodeAdapter.getItem(position);
         // The log request and the player start are independent, so the player opens without
         // waiting for the log reply.
         this.saveSeriesLog(channel.getId());
         this.openPlayerFilter(channel.getPlayerType(), channel.getStreamUrl());
      }
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
      // Example: with first 0, 10 visible and 10 total, lastInScreen is 10 and equals
      // totalItemCount, so the bottom of the list is on screen.
      final int lastInScreen = firstVisibleItem + visibleItemCount;

      // isLoadingMore blocks repeat requests while a page is pending, and isNoLoadingMore stops
      // paging for good after an empty page. The count check keeps a list that fits on one screen
      // from paging on every scroll callback. Only the series list pages, never the categories.
      if (!this.isNoLoadingMore && (lastInScreen == totalItemCount) && !this.isLoadingMore
          && !this.isSeriesCatShown && (this.seriesAdapter.getCount() > visibleItemCount)) {
         // This flag is set before the request so that requestSeries keeps the current items and
         // shows no full-screen spinner.
         this.isLoadingMore = true;
         final Animator animator = Animator.getInstance();
         animator.fadeIn(this.moreProgressBar);

         // The page number rises before the request, so the first scroll after a fresh list asks
         // for page 2.
         ++this.pageNumber;
         requestSeries(this.categoryId, this.searchKeyword);
      }
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
   }

   /**
    * This is called only from the first onResume; the reply is appended to seriesCatAdapter
    * without clearing it first.
    */
   private void requestSeriesCat() {
      this.requestId = this.kRequestSeriesCat;

      final String url = WebAPI.URL;
      final String function = WebAPI.SERIES_CAT;
      final String inputKey = "input";
      final String macAddress = NetworkInfo.getMACAddress();
      // Each request sends the device's MAC address and Android id along with the function name,
      // joined into one query-style string.
      final String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
      final String inputValue = "mac_id=" + macAddress +
          "&android_id=" + androidId +
          "&function=" + function;

      final BasicNameValuePair[] postData = new BasicNameValuePair[1];
      // The whole string passes through MCrypt.encode and is posted as the single "input" field.
      postData[0] = new BasicNameValuePair(inputKey, MCrypt.encode(inputValue));
      final Connection connection = new Connection(url);
      connection.setMethod(Connection.POST_METHOD);
      connection.setData(postData);
      connection.setOnConnectionCallBackListener(this.listenerFor(this.kRequestSeriesCat));
      connection.execute();
   }

   /**
    * catId and keyword go into cat_id and text. A category tap passes the category id with an
    * empty keyword, and the search dialog passes "S" with the typed words.
    */
   private void requestSeries(String catId, String keyword) {
      this.requestId = this.kRequestSeries;

      final String url = WebAPI.URL;
      final String function = WebAPI.SERIES;
      final String inputKey = "input";
      final String macAddress = NetworkInfo.getMACAddress();
      final String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

      try {
         // Encoding stops characters such as & and = in a search from splitting the string into
         // extra fields; for example, "a&b" becomes "a%26b". If encoding throws, the raw keyword
         // is sent.
         keyword = URLEncoder.encode(keyword, "UTF-8");
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      final String inputValue = "mac_id=" + macAddress +
          "&android_id=" + androidId +
          "&function=" + function +
          "&cat_id=" + catId +
          "&text=" + keyword +
          "&page_id=" + this.pageNumber;

      BasicNameValuePair[] postData = new BasicNameValuePair[1];
      postData[0] = new BasicNameValuePair(inputKey, MCrypt.encode(inputValue));
      final Connection connection = new Connection(url);
      connection.setMethod(Connection.POST_METHOD);
      connection.setData(postData);
      connection.setOnConnectionCallBackListener(this.listenerFor(this.kRequestSeries));
      connection.execute();

      // A fresh list (not a load-more) hides the list, shows the big spinner and drops the old
      // series; onSuccess reverses the visibility when the reply arrives.
      if (!this.isLoadingMore) {
         this.seriesView.setVisibility(View.GONE);
         final Animator animator = Animator.getInstance();
         animator.fadeIn(this.seriesProgressBar);
         if (this.seriesAdapter != null) {
            this.seriesAdapter.clear();
         }
      }
   }

   /**
    * Unlike requestSeries, this clears the pane and shows the spinner only if the pane is already
    * visible. The first time, the pane stays hidden until onSuccess fades it in with the list
    * filled.
    */
   private void requestEpisode(String seriesId) {
      this.requestId = this.kRequestEpisode;

      final String url = WebAPI.URL;
      final String function = WebAPI.SERIES_DETAIL;
      final String inputKey = "input";
      final String macAddress = NetworkInfo.getMACAddress();
      final String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
      final String inputValue = "mac_id=" + macAddress +
          "&android_id=" + androidId +
          "&function=" + function +
          "&series_id=" + seriesId +
          "&page_id=" + this.episodePageNumber;

      BasicNameValuePair[] postData = new BasicNameValuePair[1];
      postData[0] = new BasicNameValuePair(inputKey, MCrypt.encode(inputValue));
      final Connection connection = new Connection(url);
      connection.setMethod(Connection.POST_METHOD);
      connection.setData(postData);
      connection.setOnConnectionCallBackListener(this.listenerFor(this.kRequestEpisode));
      connection.execute();

      if (this.detailContainer.getVisibility() == View.VISIBLE) {
         this.episodeView.setVisibility(View.GONE);
         final Animator animator = Animator.getInstance();
         animator.fadeIn(this.episodeProgressBar);
         if (this.episodeAdapter != null) {
            this.episodeAdapter.clear();
         }
      }
   }

   /**
    * Hands a reply on to this activity as the reply to a request of the given id.
    */
   private Connection.OnConnectionCallBackListener listenerFor(final int id) {
      // Each request gets its own listener, so the id travels with the reply instead of depending
      // on whatever requestId holds when the reply lands. Lost-connection and unreachable-host
      // calls go to the activity's own handlers.
      return new Connection.OnConnectionCallBackListener() {
         @Override
         public void onSuccess(String result) {
            // requestId is restored just before parsing because later sends overwrite it. For
            // example, the automatic requestEpisode inside a series reply sets it to
            // kRequestEpisode.
            requestId = id;
            SeriesActivity.this.onSuccess(result);
         }

         @Override
         public void onLostConnection() {
            SeriesActivity.this.onLostConnection();
         }

         @Override
         public void onUnreachHost() {
            SeriesActivity.this.onUnreachHost();
         }
      };
   }

   /**
    * No listener is set here and requestId is left as it was, so this request has no effect on the
    * parsing in onSuccess.
    */
   private void saveSeriesLog(String episodeId) {
      final String url = WebAPI.URL;
      final String function = WebAPI.SERIES_LOG;
      final String inputKey = "input";
      final String macAddress = NetworkInfo.getMACAddress();
      final String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
      final String inputValue = "mac_id=" + macAddress +
          "&android_id=" + androidId +
          "&function=" + function +
          "&series_detail_id=" + episodeId;

      BasicNameValuePair[] postData = new BasicNameValuePair[1];
      postData[0] = new BasicNameValuePair(inputKey, MCrypt.encode(inputValue));
      final Connection connection = new Connection(url);
      connection.setMethod(Connection.POST_METHOD);
      connection.setData(postData);
      connection.execute();
   }

   @Override
   public void onSuccess(String result) {
      try {
         // Every reply is read as a JSON object holding a "result" array. A parse error or missing
         // key jumps to the catch below, and the spinners stay as they were.
         final JSONObject resultJObj = new JSONObject(result);

         // handle series cat
         if (this.requestId == this.kRequestSeriesCat) {
            // Each category becomes a Channel built from cat_id and cat_name.
            final JSONArray categoryJArr = resultJObj.getJSONArray("result");
            final int count = categoryJArr.length();
            for (int i = 0; i < count; ++i) {
               final JSONObject categoryJObj = categoryJArr.getJSONObject(i);
               final String id = categoryJObj.getString("cat_id");
               final String name = categoryJObj.getString("cat_name");

               final Channel channel = new Channel(id, name);
               this.seriesCatAdapter.addItem(channel);
            }
            this.seriesCatAdapter.notifyDataSetChanged();

            final Animator animator = Animator.getInstance();
            animator.fadeOut(this.seriesProgressBar);
            animator.fadeIn(this.seriesView);
            this.seriesView.setSelection(0);
         } else if (this.requestId == this.kRequestSeries) {
            final JSONArray seriesJArr = resultJObj.getJSONArray("result");
            final int count = seriesJArr.length();

            // An empty page marks the end of the list, and ends a load-more request. An empty first
            // page still swaps the spinner for the (empty) series list, so Back can show the
            // categories again.
            if (count == 0) {
               this.isNoLoadingMore = true;
               if (this.isLoadingMore) {
                  this.isLoadingMore = false;
                  Animator.getInstance().fadeOut(this.moreProgressBar);
               } else {
                  this.seriesView.setAdapter(this.seriesAdapter);
                  Animator.getInstance().fadeOut(this.seriesProgressBar);
                  Animator.getInstance().fadeIn(this.seriesView);
               }
            } else {
               for (int i = 0; i < count; ++i) {
                  final JSONObject seriesJObj = seriesJArr.getJSONObject(i);
                  final String id = seriesJObj.getString("series_id");
                  final String name = seriesJObj.getString("series_name");
                  final String imageUrl = seriesJObj.getString("series_pic");

                  final Channel channel = new Channel(id, name);
                  channel.setImageUrl(imageUrl);
                  this.seriesAdapter.addItem(channel);
               }
               this.seriesAdapter.notifyDataSetChanged();

               final Animator animator = Animator.getInstance();
               if (this.isLoadingMore) {
                  this.isLoadingMore = false;
                  animator.fadeOut(this.moreProgressBar);
               } else {
                  // seriesAdapter is attached here rather than at the category tap, so the swap
                  // happens together with the spinner fading out.
                  this.seriesView.setAdapter(this.seriesAdapter);
                  animator.fadeOut(this.seriesProgressBar);
                  animator.fadeIn(this.seriesView);
                  this.seriesView.setSelection(0);
                  this.seriesView.requestFocus();

                  // The first series is opened automatically so the detail pane always matches the
                  // top of a freshly loaded list. This also sends the episode request.
                  final Channel channel = (Channel) this.seriesAdapter.getItem(0);
                  this.titleLabel.setText(channel.getName());
                  this.requestEpisode(channel.getId());
               }
            }
         } else { // handle series detail
            // Any reply that is neither a category nor a series reply is parsed as an episode
            // list.
            JSONArray episodeJArr = resultJObj.getJSONArray("result");
            final int count = episodeJArr.length();
            // A reply replaces the list. Requests run one at a time, so after two taps in a row
            // the reply to the last one comes last and is the one shown.
            this.episodeAdapter.clear();
            for (int i = 0; i < count; ++i) {
               final JSONObject episodeJObj = episodeJArr.getJSONObject(i);
               final String id = episodeJObj.getString("series_detail_id");
               final String name = episodeJObj.getString("series_detail_name");
               final String imageUrl = episodeJObj.getString("series_detail_pic");
               final String streamUrl = episodeJObj.getString("series_detail_link");
               // Every episode gets player type 1, which is passed to PlayerFilterActivity as
               // "playerType".
               final int playerType = 1;

               final Channel channel = new Channel(id, name);
               channel.setStreamUrl(streamUrl);
               channel.setImageUrl(imageUrl);
               channel.setPlayerType(playerType);
               this.episodeAdapter.addItem(channel);
            }
            this.episodeAdapter.notifyDataSetChanged();

            final Animator animator = Animator.getInstance();
            // The cover shows the image of the first episode in the result, if there is one.
            if (count > 0) {
               final Channel channel = (Channel) this.episodeAdapter.getItem(0);
               this.imageLoader.displayImage(channel.getImageUrl(), this.coverImage, this.options, null);
            }

            // On the first episode reply the whole pane fades in; later replies swap the spinner
            // shown by requestEpisode for the refreshed list.
            if (this.detailContainer.getVisibility() == View.GONE) {
               animator.fadeIn(this.detailContainer);
            } else {
               animator.fadeOut(this.episodeProgressBar);
               animator.fadeIn(this.episodeView);
               this.episodeView.setSelection(0);
            }
         }
      } catch (Exception ex) {
         // A JSON error in any item is only logged. Items added before the error stay in the
         // adapter, but notifyDataSetChanged and the spinner changes are skipped.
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
    * The stream url goes in the "url" extra and the player type in the "playerType" extra.
    */
   private void openPlayerFilter(int playerType, String streamUrl) {
      final Intent intent = new Intent(this, PlayerFilterActivity.class);
      final Bundle extras = new Bundle();
      extras.putInt("playerType", playerType);
      extras.putString("url", streamUrl);
      intent.putExtras(extras);
      this.startActivity(intent);
   }

   @Override
   public void onClick(View v) {
      // The back button finishes the activity from either level; any other click reaching here
      // comes from searchBtn.
      if (v.getId() == R.id.backBtn) {
         this.finish();
      } else { // handle on searchBtn click
         this.openSearchDialog();
      }
   }

   @Override
   public void onBackPressed() {
      // The system back key first steps from series to categories, and only leaves the activity
      // from the category level.
      if (this.isSeriesCatShown) {
         super.onBackPressed();
      } else {
         this.back();
      }
   }

   /**
    * The cached categories are shown again without a new request, and the old series stay in
    * seriesAdapter until the next requestSeries clears them. Resetting the paging state here is
    * what lets the next category tap start at page 1.
    */
   private void back() {
      this.isSeriesCatShown = true;
      this.seriesView.setAdapter(this.seriesCatAdapter);

      this.pageNumber = 1;
      this.isLoadingMore = false;
      this.isNoLoadingMore = false;
   }

   /**
    * A search can start from either level and switches the list to series results.
    */
   private void openSearchDialog() {
      final FragmentManager fm = this.getFragmentManager();
      final SearchDialog dialog = new SearchDialog();
      dialog.setOnSearchListener(new SearchDialog.OnSearchListener() {
         @Override
         public void onSearch(String keyword) {
            // This is the same reset as a category tap, so the results start at page 1 and paging
            // is allowed again.
            pageNumber = 1;
            isLoadingMore = false;
            isNoLoadingMore = false;
            // Paging after a search reuses this category id and keyword.
            categoryId = "S";
            searchKeyword = keyword;
            isSeriesCatShown = false;
            requestSeries(categoryId, keyword);
         }
      });
      dialog.show(fm, "SearchDialog");
   }

}
