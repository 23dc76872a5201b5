package com.brivetor.mixilauncher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the stub server and, where a user would, the launcher's home screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;
	protected HomeActivity home;

	@Before
	public void startServer() throws Exception {
		server = Host.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("stubs.app_version");
	}

	/** The home screen with its banners loaded. */
	protected HomeActivity home() throws Exception {
		home = Host.<HomeActivity>launch().get();
		await(() -> slider().getAdapter().getCount() > 0);
		return home;
	}

	protected ViewPager slider() {
		return (ViewPager) home.findViewById(R.id.imageSlider);
	}

	/** Clicks the view and shows the screen that it started. */
	protected <T extends Activity> T open(Activity from, int viewId) throws Exception {
		from.findViewById(viewId).performClick();
		return Host.<T>start(shadowOf(from).getNextStartedActivity()).get();
	}

	protected static void await(BooleanSupplier done) throws Exception {
		assertTrue("timed out", Host.runUntil(done));
	}

	protected static void clickItem(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
	}

	/** Scrolls the list to its last row at once, so nothing else runs in between. */
	protected static void scrollToEnd(AbsListView list) {
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(list.getHeight());
		}
	}

	protected static int count(Activity activity, int listId) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The web view in a frame that holds an Html5WebView's layout. */
	protected static WebView webViewIn(View frame) {
		return (WebView) ((ViewGroup) ((ViewGroup) frame).getChildAt(0)).getChildAt(0);
	}

	/** The title over a screen's episode list (rows have titles of their own). */
	protected static String episodesTitle(Activity activity) {
		View column = (View) activity.findViewById(R.id.episodeView).getParent().getParent();
		return ((TextView) column.findViewById(R.id.titleLabel)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Installs an app with a launcher activity. */
	protected static void installApp(String packageName) {
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		packageManager.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packageManager.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			packageManager.addIntentFilterForActivity(main, filter);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
