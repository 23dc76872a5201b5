/*
 * Drives the home screen against the stub server: the authen reply's clock, message, stored
 * preferences, stat pages and banner lists; which banner list each focused menu shows; the banner
 * cache and version kept in AppPreference across online and offline starts; the update, installed
 * only when the downloaded archive is signed as this app; and where each menu item leads.
 */
package com.brivetor.mixilauncher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivetor.mixilauncher.config.AppPreference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

	@Test
	public void homeShowsClockMessageStatsAndBannersFromAuthen() throws Exception {
		home();
		// The weekday name and day of month, formatted in a US locale.
		assertEquals(new SimpleDateFormat("EEEE d", Locale.US).format(new Date()), text(home, R.id.dayLabel));
		assertEquals("Welcome to MixiLauncher: new series every Friday", text(home, R.id.emerTextLabel));
		AppPreference preference = AppPreference.getInstance(home);
		assertEquals("Live TV: the football starts at 20:00", preference.getValueString("tvText"));
		assertEquals("Clips: the week's funniest", preference.getValueString("videoText"));
		assertEquals(server.getBase() + "/player/webview.html?url=", preference.getValueString("webviewPlayer"));
		assertEquals(2.0, preference.getValueDouble("bannerVersion"), 0);
		// statContainer2 holds an Html5WebView frame; webViewIn takes the web view out of it to
		// read the last page it loaded.
		WebView stat = webViewIn(home.findViewById(R.id.statContainer2));
		assertEquals(server.getBase() + "/stat/two", shadowOf(stat).getLastLoadedUrl());

		// The live list shows first and advances every 3 s; the clock ticks every second
		assertEquals(3, slider().getAdapter().getCount());
		Host.advance(3000);
		assertEquals(1, slider().getCurrentItem());
		((TextView) home.findViewById(R.id.timeLabel)).setText("");
		Host.advance(1000);
		assertTrue(text(home, R.id.timeLabel).matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void focusedMenuPicksTheSliderList() throws Exception {
		home();
		home.findViewById(R.id.seriesMenu).requestFocus();
		assertEquals(2, slider().getAdapter().getCount());
		home.findViewById(R.id.shoppingMenu).requestFocus();
		assertEquals(4, slider().getAdapter().getCount());
		home.findViewById(R.id.liveMenu).requestFocus();
		assertEquals(3, slider().getAdapter().getCount());
	}

	@Test
	public void storedBannerVersionOnlyIncreases() throws Exception {
		// Stored on the application context before launch; getInstance keeps one instance per
		// application context, so the home screen reads this 5.
		AppPreference.getInstance(RuntimeEnvironment.getApplication()).setValueDouble("bannerVersion", 5);
		home();
		// The server offers version 2, below the stored 5, so 5 is kept.
		assertEquals(5.0, AppPreference.getInstance(home).getValueDouble("bannerVersion"), 0);
	}

	@Test
	public void offlineStartRebuildsSliderFromCachedBanner() throws Exception {
		// Three cached banner lists; offline, the slider shows the first list's two images.
		AppPreference.getInstance(RuntimeEnvironment.getApplication()).setValueString("banner", "{\"result\":[[\"a.png\",\"b.png\"],[\"c.png\"],[\"d.png\"]]}");
		goOffline();
		home = Host.<HomeActivity>launch().get();
		assertEquals(2, slider().getAdapter().getCount());
		assertEquals("", text(home, R.id.emerTextLabel));
	}

	@Test
	public void offlineStartWithoutCacheLeavesSliderEmpty() throws Exception {
		goOffline();
		home = Host.<HomeActivity>launch().get();
		// Waits past one 3 s slide period; the slider still has nothing to show.
		Host.advance(3000);
		assertEquals(0, slider().getAdapter().getCount());
	}

	@Test
	public void newerVersionOpensInstallerForArchiveSignedAsThisApp() throws Exception {
		Intent installer = downloadUpdate(new Signature("abcd"));
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(installer.getData().getPath().startsWith(home.getFilesDir().getPath()));
		assertTrue(new File(installer.getData().getPath()).length() > 0);
		// An update skips the messages and banners
		assertEquals("", text(home, R.id.emerTextLabel));
	}

	@Test
	public void newerVersionRefusesArchiveSignedByAnother() throws Exception {
		// Same package name, other certificate: no installer is started.
		assertNull(downloadUpdate(new Signature("ef01")));
	}

	/**
	 * Offers version 2.0, downloads it and reports the archive as this app signed with the given
	 * certificate (this app's own is "abcd"); gives the activity started after the download.
	 */
	private Intent downloadUpdate(Signature archiveSignature) throws Exception {
		// The version the stub server offers; AppTest.stopServer clears it.
		System.setProperty("stubs.app_version", "2.0");
		List<Runnable> tasks = new ArrayList<Runnable>();
		// AsyncTasks queue here instead of running, so the test runs them one at a time in launch
		// order.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		try {
			home = Host.<HomeActivity>launch().get();
			PackageManager packageManager = home.getPackageManager();
			shadowOf(packageManager).getInternalMutablePackageInfo(home.getPackageName()).signatures = new Signature[] { new Signature("abcd") };
			tasks.remove(0).run(); // authen
			// Lets the main thread take the authen reply, after which the download task is queued.
			Host.advance(10);
			tasks.remove(0).run(); // the download
			File[] archives = home.getFilesDir().listFiles((dir, name) -> name.endsWith(".apk"));
			assertEquals(1, archives.length);
			PackageInfo archive = new PackageInfo();
			archive.packageName = home.getPackageName();
			archive.signatures = new Signature[] { archiveSignature };
			// Registered before the next advance, so the home screen's signature check reads this
			// package info for the archive.
			shadowOf(packageManager).setPackageArchiveInfo(archives[0].getPath(), archive);
			Host.advance(10);
			return shadowOf(home).getNextStartedActivity();
		} finally {
			// Restores the normal executor even when an assertion fails, so later tests' tasks
			// run.
			ShadowPausedAsyncTask.reset();
		}
	}

	@Test
	public void menuOpensScreensAppsAndSettings() throws Exception {
		home();
		// Installed with launcher activities so each app menu resolves to a component.
		installApp("com.softwinner.TvdFileManager");
		installApp("com.android.chrome");
		installApp("com.facebook.katana");
		installApp("com.google.android.youtube");
		installApp("com.android.vending");
		int[] menus = { R.id.liveMenu, R.id.seriesMenu, R.id.lakonMenu, R.id.clipMenu, R.id.shoppingMenu, R.id.fileManagerMenu,
				R.id.browserMenu, R.id.facebookMenu, R.id.youtubeMenu, R.id.playStoreMenu };
		String[] opened = { "LiveActivity", "SeriesActivity", "LakonActivity", "VideoActivity", "ShoppingActivity", "com.softwinner.TvdFileManager",
				"com.android.chrome", "com.facebook.katana", "com.google.android.youtube", "com.android.vending" };
		for (int i = 0; i < menus.length; i++) {
			home.findViewById(menus[i]).performClick();
			String className = shadowOf(home).getNextStartedActivity().getComponent().getClassName();
			// The app's own screens match by class-name suffix; installed apps' launcher
			// activities start with their package name.
			assertTrue(className, className.startsWith(opened[i]) || className.endsWith("." + opened[i]));
		}
		home.findViewById(R.id.appManagerMenu).performClick();
		assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
		home.findViewById(R.id.settingMenu).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
	}

	private static void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, which the home screen takes as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}
}
