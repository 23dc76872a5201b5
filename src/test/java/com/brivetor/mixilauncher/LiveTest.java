/*
 * Opens the live-TV screen from home and checks what it loads from the server: four channels, the
 * message line and the stat page in the first stat container. A tapped channel is not played here
 * but handed to PlayerFilterActivity with player type 1.
 */
package com.brivetor.mixilauncher;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LiveTest extends AppTest {

	@Test
	public void channelOpensPlayerFilterWithNativePlayer() throws Exception {
		LiveActivity live = open(home(), R.id.liveMenu);
		await(() -> count(live, R.id.channelView) == 4);
		assertEquals("Live TV: the football starts at 20:00", text(live, R.id.emerTextLabel));
		WebView stat = webViewIn(live.findViewById(R.id.statContainer1));
		assertEquals(server.getBase() + "/stat/one_tv", shadowOf(stat).getLastLoadedUrl());

		// Position 1 is the second channel, hence live-2.m3u8 below.
		clickItem((GridView) live.findViewById(R.id.channelView), 1);
		Intent intent = shadowOf(live).getNextStartedActivity();
		assertEquals(PlayerFilterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("playerType", 0));
		assertEquals(server.getBase() + "/video/live-2.m3u8", intent.getStringExtra("url"));
	}
}
