/*
 * Walks the lakon screen from the home menu: the first series' episodes load with it, a tapped
 * series replaces the episode list and its title, an episode opens its video by id in the YouTube
 * scheme, and with no app for that scheme a tap starts nothing and leaves the screen open.
 */
package com.brivetor.mixilauncher;

import android.content.Intent;
import android.widget.ListView;

import com.brivetor.mixilauncher.config.WebAPI;
import com.brivetor.mixilauncher.model.Channel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LakonTest extends AppTest {

	@Test
	public void firstSeriesOpensAndEpisodePlaysInYoutube() throws Exception {
		LakonActivity lakon = open(home(), R.id.lakonMenu);
		await(() -> count(lakon, R.id.seriesView) == 2 && count(lakon, R.id.episodeView) == 2);
		assertEquals("Lakon: the final week of Jasmine", text(lakon, R.id.emerTextLabel));
		assertEquals("Jasmine", episodesTitle(lakon));
		ListView seriesView = (ListView) lakon.findViewById(R.id.seriesView);
		// Series pictures are file names joined to WebAPI.LAKON_IMAGE; episode pictures are the
		// YouTube thumbnail of the video id.
		assertEquals(WebAPI.LAKON_IMAGE + "harbour.png", ((Channel) seriesView.getAdapter().getItem(1)).getImageUrl());
		ListView episodeView = (ListView) lakon.findViewById(R.id.episodeView);
		assertEquals("http://img.youtube.com/vi/jasmine02/hqdefault.jpg", ((Channel) episodeView.getAdapter().getItem(1)).getImageUrl());

		clickItem(seriesView, 1);
		await(() -> count(lakon, R.id.episodeView) == 1);
		assertEquals("Old Harbour", episodesTitle(lakon));
		clickItem(episodeView, 0);
		Intent intent = shadowOf(lakon).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("vnd.youtube:harbour01", intent.getDataString());

		// Series tapped one after the other show the last one's episodes alone
		clickItem(seriesView, 1);
		clickItem(seriesView, 0);
		await(() -> count(lakon, R.id.episodeView) == 2);
		// jasmine01 belongs to the first series, so the earlier tap's reply did not replace the
		// list.
		assertEquals("jasmine01", ((Channel) episodeView.getAdapter().getItem(0)).getId());

		// With no app for the video scheme, an episode tap leaves the screen as it is
		shadowOf(lakon.getApplication()).checkActivities(true);
		// checkActivities(true) makes an unresolved start throw instead of being recorded, so the
		// asserts below show the tap neither started anything nor finished the screen.
		clickItem(episodeView, 0);
		assertNull(shadowOf(lakon).getNextStartedActivity());
		assertFalse(lakon.isFinishing());
	}
}
