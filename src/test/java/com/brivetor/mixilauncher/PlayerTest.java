/*
 * Runs PlayerActivity on Robolectric's shadow media player and fake surface holder, moving the
 * main looper's clock by hand with Host.advance. play registers media info for the url, sets the
 * activity up, fires surfaceCreated and keeps the controller, so a test can later pause and resume
 * the same activity.
 */
package com.brivetor.mixilauncher;

import android.app.DialogFragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {

	private ActivityController<PlayerActivity> controller;

	private PlayerActivity play(String url) {
		// MediaInfo(600000, 500) is a 600 s clip that takes 500 ms to prepare, so the spinner is
		// up right after setup and gone once 500 ms have passed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 500));
		controller = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("url", url)).setup();
		surface(controller.get(), true);
		return controller.get();
	}

	/** The host creates the surface, or takes it away as the user leaves. */
	private static void surface(PlayerActivity player, boolean created) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.surface)).getFakeSurfaceHolder();
		// Every registered callback is told, as the window would tell it; the END state checked
		// later shows that surfaceDestroyed releases the player.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	private static void press(PlayerActivity player, int keyCode) {
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		Host.advance(1000);
	}

	@Test
	public void remoteControlsPlaybackAndSeekBar() throws Exception {
		PlayerActivity player = play(server.getBase() + "/video/live-1.m3u8");
		View spinner = player.findViewById(R.id.progressBar);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		Host.advance(500);
		assertEquals(View.GONE, spinner.getVisibility());

		// The seek bar follows playback; the system bars, shown when the window opened, hide 3 s on
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
		Host.advance(3000);
		// 500 ms of preparing plus 3000 ms leaves at least 2000 ms of playback; progress counts
		// milliseconds, as 300000 of the 600000 ms clip shows below.
		assertTrue(seekBar.getProgress() >= 2000);
		int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		assertEquals(hidden, player.findViewById(R.id.surface).getSystemUiVisibility() & hidden);

		press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		View statusIcon = player.findViewById(R.id.statusIcon);
		assertEquals(View.VISIBLE, statusIcon.getVisibility());
		int paused = seekBar.getProgress();
		Host.advance(2000);
		assertEquals(paused, seekBar.getProgress());
		press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals(View.GONE, statusIcon.getVisibility());

		View seekView = player.findViewById(R.id.seekView);
		press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(View.VISIBLE, seekView.getVisibility());
		Host.advance(5000);
		assertEquals(View.GONE, seekView.getVisibility());

		// Dragging seeks
		seekBar.setProgress(300000);
		((SeekBar.OnSeekBarChangeListener) player).onProgressChanged(seekBar, 300000, true);
		// A drag reports fromUser true, so the listener was called by hand with it; one second
		// later playback must be at or past 300000.
		Host.advance(1000);
		assertTrue(seekBar.getProgress() >= 300000);

		// Away, the player goes with its surface; back, a new one plays from the start
		MediaPlayer first = ReflectionHelpers.getField(player, "mMediaPlayer");
		// Losing the surface must end this player; a new surface brings a new one from the start,
		// so 1.5 s later progress is above 0 but well below 300000.
		surface(player, false);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		surface(player, true);
		Host.advance(1500);
		assertTrue(seekBar.getProgress() > 0 && seekBar.getProgress() < 300000);
	}

	@Test
	public void popupBannerShowsAfterOneMinute() throws Exception {
		home();
		PlayerActivity player = play(server.getBase() + "/video/live-1.m3u8");
		Host.advance(60000);
		await(() -> player.getFragmentManager().findFragmentByTag("BannerDialog") != null);
		DialogFragment banner = (DialogFragment) player.getFragmentManager().findFragmentByTag("BannerDialog");
		View image = banner.getDialog().findViewById(R.id.bannerImage);
		assertNotNull(image);
		image.performClick();
		Host.advance(10);
		assertFalse(banner.isAdded());

		// Paused, the player asks for no banner; resumed, it asks once 5 minutes on
		List<Runnable> requests = new ArrayList<Runnable>();
		// The banner request runs as an AsyncTask: the override only collects each task without
		// running it, and reset in finally restores the default executor even if an assert fails.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		try {
			controller.pause();
			Host.advance(5 * 60000);
			assertEquals(0, requests.size());
			// The quick pause and resume in between must not leave a second timer: five minutes
			// after the last resume exactly one request is queued.
			controller.resume().pause().resume();
			Host.advance(5 * 60000);
			assertEquals(1, requests.size());
		} finally {
			ShadowPausedAsyncTask.reset();
		}
	}
}
