/*
 * Shows a shop browser with a category list and a product list side by side. On first resume it
 * posts a request for the whole category tree and stores every node in the local database through
 * ProductHelper, keyed by parent id. It then shows the root level (parent id "0") and requests the
 * products of category "0". Tapping a category either drills into its children, read back from the
 * database, or loads that category's products, and a stack of visited categories lets Back climb
 * one level at a time. Both requests report to the same onSuccess, so the single requestId field
 * tells it which kind of reply it holds.
 */
package com.brivetor.mixilauncher;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brivetor.mixilauncher.adapter.ProductAdapter;
import com.brivetor.mixilauncher.adapter.ProductCategoryAdapter;
import com.brivetor.mixilauncher.animate.Animator;
import com.brivetor.mixilauncher.config.AppPreference;
import com.brivetor.mixilauncher.config.WebAPI;
import com.brivetor.mixilauncher.database.ProductHelper;
import com.brivetor.mixilauncher.model.Product;
import com.brivetor.mixilauncher.model.ProductCategory;
import com.brivetor.mixilauncher.net.Connection;
import com.brivetor.mixilauncher.net.NetworkInfo;
import com.brivetor.mixilauncher.net.security.MCrypt;
import com.brivetor.mixilauncher.widget.Html5WebView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingActivity extends Activity implements
		Connection.OnConnectionCallBackListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Request kinds stored in requestId just before a request is sent and read back in onSuccess
	 * to pick the parser.
	 */
	private final int kRequestProductCategory = 1;
	private final int kRequestProduct = 2;
	private int requestId = kRequestProductCategory;

	/**
	 * Makes onResume load data and the stat views only the first time, so returning from a product
	 * page keeps the current state.
	 */
	private boolean isActivityLoaded = false;

	// Category View
	private ListView categoryView = null;
	private ArrayList<ProductCategory> categoryList = null;
	private ProductCategoryAdapter categoryAdapter = null;
	/**
	 * Categories drilled into, oldest first; the last element is the category whose children are
	 * on screen, and back() pops from the end.
	 */
	private ArrayList<ProductCategory> categoryStackList = null;
	private ProgressBar categoryProgressBar = null;

	// Product View
	private ListView productView = null;

	private ArrayList<Product> productList = null;
	private ProductAdapter productAdapter = null;
	private ProgressBar productProgressBar = null;

	/**
	 * True while the root level is shown, so onBackPressed leaves the activity instead of climbing
	 * up a level.
	 */
	private boolean isCatRootShown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shopping);

		initWidget();
	}

	private void initWidget() {

		Button backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		backBtn.setSelected(true);

		initProduct();
	}

	private void initProduct() {

		// Category
		categoryView = (ListView) findViewById(R.id.categoryView);

		// The category list, adapter and stack are built once; a repeated call only rebinds the
		// existing adapter to the looked-up view.
		if (categoryList == null) {
			categoryList = new ArrayList<ProductCategory>();
			categoryAdapter = new ProductCategoryAdapter(this, categoryList);
			categoryAdapter.setHeaderViewId(R.layout.item_product_category_header);
			categoryAdapter.setViewId(R.layout.item_product_category);

			categoryStackList = new ArrayList<ProductCategory>();
		}

		categoryView.setAdapter(categoryAdapter);
		categoryView.setOnItemClickListener(this);

		categoryProgressBar = (ProgressBar) findViewById(R.id.categoryProgressBar);

		// Product
		productView = (ListView) findViewById(R.id.productView);
		// Both lists share onItemClick, which tells them apart by the parent view's id; the
		// product adapter is attached only when the first product reply arrives.
		productView.setOnItemClickListener(this);

		productProgressBar = (ProgressBar) findViewById(R.id.productProgressBar);
	}

	/**
	 * Adds two transparent web views to the two stat containers, each loading a URL read from
	 * preferences with "_shopping" appended (the "stat1" value plus "_shopping", then the same for
	 * "stat2"), with the cache cleared first.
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
		statView.loadUrl(stat1 + "_shopping");

		statView = new Html5WebView(this);
		statView.getSettings().setAllowFileAccess(true);
		statView.getSettings().setJavaScriptEnabled(true);
		statView.getSettings().setBuiltInZoomControls(false);
		statView.setBackgroundColor(Color.TRANSPARENT);

		FrameLayout statContainer2 = (FrameLayout) findViewById(R.id.statContainer2);
		statContainer2.addView(statView.getLayout());

		statView.clearCache(true);
		statView.loadUrl(stat2 + "_shopping");
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (!isActivityLoaded) {

			isActivityLoaded = true;
			// Only the category tree is requested here; its reply in onSuccess then triggers the
			// first product request.
			requestProductCategory();
			initStat();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		if (parent.getId() == R.id.categoryView) {

			// A copy of the tapped row is pushed onto the stack, and another copy, with parent id
			// "-1", is used as the header of the next level.
			ProductCategory category = (ProductCategory) categoryList.get(
					position).clone();

			// Rows whose parent id is "-1" are level headers, so tapping them does nothing.
			if (!category.getParentId().equals("-1")) {

				ProductHelper productHelper = new ProductHelper(this);
				// The children come from the locally stored tree, with the tapped id escaped as an
				// SQL string literal inside the condition text passed to ProductHelper.
				ArrayList<ProductCategory> tempCategoryList = productHelper
						.getProductCategories("AND parent_id == "
								+ DatabaseUtils.sqlEscapeString(category.getId()));

				// A category without stored children is a leaf: the category list stays as it is
				// and only the product side reloads.
				if (tempCategoryList.size() == 0) {

					requestProduct(category.getId());
				} else {

					isCatRootShown = false;
					categoryList = tempCategoryList;
					categoryAdapter.clearSeparator();
					// Position 0 becomes the header, a copy of the tapped category marked "-1";
					// selecting position 1 highlights the first real child.
					categoryAdapter.addSeparatorItem(0);
					ProductCategory header = (ProductCategory) category.clone();
					header.setParentId("-1");
					categoryList.add(0, header);
					categoryAdapter.setData(categoryList);
					categoryAdapter.notifyDataSetChanged();
					categoryView.setSelection(1);

					// The pushed copy keeps its real parent id, which back() needs to fetch this
					// category's siblings.
					categoryStackList.add(category);
				}
			}
		} else {

			Product product = productList.get(position);
			Intent intent = new Intent(this, Html5PlayerActivity.class);
			intent.putExtra("url", product.getLinkUrl());
			startActivity(intent);
		}
	}

	private void requestProductCategory() {

		// Set before execute so that onSuccess parses the reply as the category tree.
		requestId = kRequestProductCategory;
		String url = WebAPI.URL2;
		String function = WebAPI.PRODUCT_CAT;

		String inputKey = "input";
		String macAddress = NetworkInfo.getMACAddress();
		String androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The request travels as one POST field "input" holding a query string passed through
		// MCrypt.encode, for example
		// "mac_id=<mac>&android_id=<id>&function=<PRODUCT_CAT>&language=en".
		String inputValue = "mac_id=" + macAddress + "&android_id="
				+ androidId + "&function=" + function + "&language=en";
		BasicNameValuePair[] postData = new BasicNameValuePair[1];
		postData[0] = new BasicNameValuePair(inputKey,
				MCrypt.encode(inputValue));

		Connection connection = new Connection(url);
		connection.setMethod(Connection.POST_METHOD);
		connection.setData(postData);
		connection.setOnConnectionCallBackListener(this);
		connection.execute();
	}

	private void requestProduct(String categoryId) {

		// Marks the pending reply as a product list for onSuccess.
		requestId = kRequestProduct;
		String url = WebAPI.URL2;
		String function = WebAPI.PRODUCT_LIST;

		String inputKey = "input";
		String macAddress = NetworkInfo.getMACAddress();
		String androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String inputValue = "mac_id=" + macAddress + "&android_id="
				+ androidId + "&function=" + function + "&id=" + categoryId
				+ "&language=en";
		BasicNameValuePair[] postData = new BasicNameValuePair[1];
		postData[0] = new BasicNameValuePair(inputKey,
				MCrypt.encode(inputValue));

		Connection connection = new Connection(url);
		connection.setMethod(Connection.POST_METHOD);
		connection.setData(postData);
		connection.setOnConnectionCallBackListener(this);
		connection.execute();

		// While products load, the list is hidden, the spinner fades in and the old rows are
		// removed from the adapter.
		productView.setVisibility(View.GONE);
		Animator animator = Animator.getInstance();
		animator.fadeIn(productProgressBar);

		if (productAdapter != null) {
			productAdapter.clear();
		}
	}

	@Override
	public void onSuccess(String result) {

		try {

			// Parsing result
			JSONObject resultJObj = new JSONObject(result);
			JSONObject metadataJObj = resultJObj.getJSONObject("metadata");

			// Any request id other than the category one is parsed as a product list, which ends
			// with a return.
			if (requestId != kRequestProductCategory) {

				// The adapter is made on the first product reply and reused afterwards; later
				// replies refill the same list object the adapter was built with.
				if (productList == null) {
					productList = new ArrayList<Product>();
					productAdapter = new ProductAdapter(this, productList);
					productAdapter.setHeaderViewId(R.layout.item_product_category_header);
					productAdapter.setViewId(R.layout.item_product);
					productAdapter.setOnClickListener(this);
				} else {
					productList.clear();
				}

				JSONArray productJArr = metadataJObj.getJSONArray("results");
				int count = productJArr.length();

				for (int i = 0; i < count; i++) {

					JSONObject productJObj = productJArr.getJSONObject(i);

					String id = productJObj.getString("id");
					JSONObject dataJObj = productJObj.getJSONObject("data");
					String title = dataJObj.getString("name");
					String desc = dataJObj.getString("description");
					String linkUrl = dataJObj.getString("product_url");

					JSONArray imageJArray = productJObj.getJSONArray("images");
					// Only the "path" of the first entry in "images" is kept as the product
					// picture.
					String imageUrl = imageJArray.getJSONObject(0).getString(
							"path");

					Product product = new Product(id, title);
					product.setDesc(desc);
					product.setImageUrl(imageUrl);
					product.setLinkUrl(linkUrl);

					productList.add(product);
				}

				// Setting the adapter again shows the refilled list and attaches it on the first
				// reply.
				productView.setAdapter(productAdapter);

				Animator animator = Animator.getInstance();
				animator.fadeOut(productProgressBar);
				animator.fadeIn(productView);

				return;
			}

			ProductHelper productHelper = new ProductHelper(this);
			// Old categories are deleted first so the database holds only the tree from this
			// reply.
			productHelper.deleteAllProductCategory();

			JSONArray catJArr = metadataJObj.getJSONArray("data");
			// A null parent makes the top-level nodes get parent id "0", which the root query
			// below selects.
			getChildrenCategory(null, catJArr);

			// Root Category
			categoryList = productHelper
					.getProductCategories("AND parent_id == '0'");
			categoryAdapter.setData(categoryList);
			categoryAdapter.notifyDataSetChanged();

			Animator animator = Animator.getInstance();
			animator.fadeOut(categoryProgressBar);
			animator.fadeIn(categoryView);

			categoryView.setSelection(0);
			// Once the root level is visible, the products of category "0" are requested, which
			// switches requestId to the product kind.
			requestProduct("0");

		} catch (Exception e) {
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
	 * Walks the JSON tree depth first and stores each node with its parent's id, or "0" at the
	 * top; a node is stored after its children. Example: [{id_category 5, children [{id_category
	 * 9}]}] stores 9 with parent 5, then 5 with parent 0. A parsing error stops the remaining
	 * siblings of that array only, since the catch is per call.
	 */
	private void getChildrenCategory(ProductCategory productCategory,
			JSONArray catJArr) {

		ProductHelper productHelper = new ProductHelper(this);

		try {

			int count = catJArr.length();

			for (int i = 0; i < count; i++) {

				JSONObject catJObj = catJArr.getJSONObject(i);

				String id = catJObj.getString("id_category");
				String title = catJObj.getString("name");
				int productCount = catJObj.getInt("product_count");
				String apiUrl = catJObj.getString("api_url");
				String imageUrl = catJObj.getString("android_url_icons");

				ProductCategory tempCat = new ProductCategory(id, title);
				tempCat.setCount(productCount);
				tempCat.setApiUrl(apiUrl);
				tempCat.setImageUrl(imageUrl);

				String parentId;
				if (productCategory == null) {

					parentId = "0";
				} else {

					parentId = productCategory.getId();
				}

				// Both branches give the same parent id; "children" only decides whether to
				// recurse, and an empty array adds nothing.
				if (catJObj.has("children")) {

					tempCat.setParentId(parentId);
					JSONArray childrenArr = catJObj.getJSONArray("children");

					if (childrenArr.length() > 0) {

						getChildrenCategory(tempCat, childrenArr);
					}

				} else {

					tempCat.setParentId(parentId);
				}

				productHelper.addProductCategory(tempCat);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.backBtn) {

			finish();
		} else {

			// A product's picture, tagged with its row's position, opens the product like its row
			productView.performItemClick(v, (Integer) v.getTag(), 0);
		}
	}

	@Override
	public void onBackPressed() {

		// Below the root, Back climbs one category level instead of closing the screen.
		if (isCatRootShown) {

			super.onBackPressed();
		} else {

			back();
		}
	}

	/**
	 * Pops the last drilled category and lists its siblings by its parent id. Example: stack [A,
	 * B] with B a child of A: popping B lists A's children under a header copy of A and selects
	 * row 1; popping A then lists the children of "0", the root, with no header.
	 */
	private void back() {

		int lastIndex = categoryStackList.size() - 1;

		// With an empty stack nothing changes.
		if (lastIndex > -1) {

			// The old header marker is cleared first, so the root level ends up with no separator.
			categoryAdapter.clearSeparator();

			ProductCategory category = categoryStackList.remove(lastIndex--);

			ProductHelper productHelper = new ProductHelper(this);
			categoryList = productHelper
					.getProductCategories("AND parent_id == "
							+ DatabaseUtils.sqlEscapeString(category.getParentId()));

			// The remaining top of the stack is the parent whose children are now shown, headed by a
			// copy of it that does nothing when tapped
			if (lastIndex > -1) {

				ProductCategory prevCategory = (ProductCategory) categoryStackList
						.get(lastIndex).clone();
				prevCategory.setParentId("-1");
				categoryAdapter.addSeparatorItem(0);
				categoryList.add(0, prevCategory);
				categoryView.setSelection(1);

			} else {

				// Root reached again: the next Back closes the activity.
				isCatRootShown = true;
				categoryView.setSelection(0);
			}

			categoryAdapter.setData(categoryList);
			categoryAdapter.notifyDataSetChanged();
		}
	}
}
