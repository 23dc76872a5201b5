/*
 * Checks VideoActivity's clip series and their clips: the first series' eight clips load with the
 * screen, reaching the end fetches the next page, and a tapped clip goes to PlayerFilterActivity
 * with player type 4.
 */
package com.brivetor.mixilauncher;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {

	@Test
	public void clipsPageOnScrollAndPlayByLinkType() throws Exception {
		VideoActivity video = open(home(), R.id.clipMenu);
		await(() -> count(video, R.id.seriesView) == 3 && count(video, R.id.episodeView) == 8);
		assertEquals("Clips: the week's funniest", text(video, R.id.emerTextLabel));
		ListView seriesView = (ListView) video.findViewById(R.id.seriesView);
		ListView episodeView = (ListView) video.findViewById(R.id.episodeView);
		// A series chosen while a page of the last one is on its way shows alone, and one without
		// clips shows its empty list
		scrollToEnd(episodeView);
		// The spinner shows while the next page is on its way; series 2, chosen meanwhile, must
		// stay empty.
		assertEquals(View.VISIBLE, video.findViewById(R.id.moreProgressBar).getVisibility());
		clickItem(seriesView, 2);
		await(() -> episodeView.getVisibility() == View.VISIBLE && count(video, R.id.episodeView) == 0);

		clickItem(seriesView, 0);
		await(() -> count(video, R.id.episodeView) == 8);
		// Selecting the last of eight rows fetches page 2, three more clips.
		episodeView.setSelection(7);
		await(() -> count(video, R.id.episodeView) == 11);

		// Position 8 is the ninth clip, hence clip-9.mp4.
		clickItem(episodeView, 8);
		Intent intent = shadowOf(video).getNextStartedActivity();
		assertEquals(PlayerFilterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("playerType", 0));
		assertEquals(server.getBase() + "/video/clip-9.mp4", intent.getStringExtra("url"));
	}
}
