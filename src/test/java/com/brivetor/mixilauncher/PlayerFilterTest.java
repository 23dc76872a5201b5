/*
 * Drives PlayerFilterActivity directly with playerType and url extras and checks the intent it
 * starts for each type. Types 1 and 5 open the in-app players, and type 4 opens the server's
 * webview page with the stream in its query. Types 2, 6 and 7 address installed packages. A type
 * whose app is missing leads to its store page, and returning to the filter after leaving it
 * finishes it.
 */
package com.brivetor.mixilauncher;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerFilterTest extends AppTest {

	private static final String STREAM = "http://127.0.0.1/video/a.mp4";

	private ActivityController<PlayerFilterActivity> filter(int playerType) {
		Intent intent = new Intent().putExtra("playerType", playerType).putExtra("url", STREAM);
		return Robolectric.buildActivity(PlayerFilterActivity.class, intent).setup();
	}

	/**
	 * Each call builds and sets up a new filter and reads the first intent it started, so calling
	 * started(1) twice checks two separate activities.
	 */
	private Intent started(int playerType) {
		return shadowOf(filter(playerType).get()).getNextStartedActivity();
	}

	@Test
	public void nativeAndHtml5PlayersGetTheStream() throws Exception {
		home();
		assertEquals(PlayerActivity.class.getName(), started(1).getComponent().getClassName());
		assertEquals(STREAM, started(1).getStringExtra("url"));
		assertEquals(server.getBase() + "/player/webview.html?url=" + STREAM, started(4).getStringExtra("url"));
		Intent iframe = started(5);
		assertEquals(Html5PlayerActivity.class.getName(), iframe.getComponent().getClassName());
		assertEquals(STREAM, iframe.getStringExtra("url"));

		// The HTML5 player shows the page full screen; Back closes it
		Activity player = Host.start(iframe).get();
		assertEquals(STREAM, shadowOf(webViewIn(player.findViewById(android.R.id.content))).getLastLoadedUrl());
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
	}

	@Test
	public void installedAppsGetTheStream() {
		// Without this registration the filter treats the app as missing; the store-page test
		// below relies on that for type 6.
		for (String app : new String[] { "com.mxtech.videoplayer.ad", "com.google.android.youtube", "com.dailymotion.dailymotion" }) {
			installApp(app);
		}
		Intent software = started(2);
		assertEquals("com.mxtech.videoplayer.ad", software.getPackage());
		assertEquals(STREAM, software.getDataString());
		// The first package's decode_mode extra is a byte: 2 for type 2 and 1 for type 3.
		assertEquals(2, software.getByteExtra("decode_mode", (byte) 0));
		assertEquals(1, started(3).getByteExtra("decode_mode", (byte) 0));
		assertEquals("com.google.android.youtube", started(6).getPackage());
		assertTrue(started(6).getBooleanExtra("force_fullscreen", false));
		assertEquals("com.dailymotion.dailymotion", started(7).getPackage());
	}

	@Test
	public void missingAppOpensItsStorePage() {
		ActivityController<PlayerFilterActivity> filter = filter(6);
		Intent store = shadowOf(filter.get()).getNextStartedActivity();
		assertEquals("http://play.google.com/store/apps/details?id=com.google.android.youtube", store.getDataString());
		assertTrue(filter.get().isFinishing());
	}

	@Test
	public void closesWhenTheUserComesBack() {
		ActivityController<PlayerFilterActivity> filter = filter(1);
		// The full pause-to-resume round trip stands for the user coming back from the player;
		// after it the filter must be finishing.
		filter.pause().stop().restart().start().resume();
		assertTrue(filter.get().isFinishing());
	}
}
