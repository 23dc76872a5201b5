package com.brivetor.mixilauncher;

import android.content.Intent;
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
		ListView episodeView = (ListView) video.findViewById(R.id.episodeView);
		episodeView.setSelection(7);
		await(() -> count(video, R.id.episodeView) == 11);

		clickItem(episodeView, 8);
		Intent intent = shadowOf(video).getNextStartedActivity();
		assertEquals(PlayerFilterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("playerType", 0));
		assertEquals(server.getBase() + "/video/clip-9.mp4", intent.getStringExtra("url"));
	}
}
