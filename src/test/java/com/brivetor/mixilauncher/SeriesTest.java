package com.brivetor.mixilauncher;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brivetor.mixilauncher.model.Channel;

import org.junit.Test;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SeriesTest extends AppTest {

	private SeriesActivity series;
	private ListView seriesView;

	private void openCategory(int position) throws Exception {
		series = open(home(), R.id.seriesMenu);
		seriesView = (ListView) series.findViewById(R.id.seriesView);
		await(() -> count(series, R.id.seriesView) == 2);
		assertEquals("Series: two new episodes today", text(series, R.id.emerTextLabel));
		clickItem(seriesView, position);
		await(() -> count(series, R.id.episodeView) == 2);
	}

	@Test
	public void categoryOpensFirstSeriesAndEpisodePlays() throws Exception {
		openCategory(0);
		assertEquals(8, count(series, R.id.seriesView));
		assertEquals("Sea Breeze", episodesTitle(series));
		assertEquals(View.VISIBLE, series.findViewById(R.id.detailContainer).getVisibility());

		clickItem((ListView) series.findViewById(R.id.episodeView), 1);
		Intent intent = shadowOf(series).getNextStartedActivity();
		assertEquals(PlayerFilterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("playerType", 0));
		assertEquals(server.getBase() + "/video/series-1-2.mp4", intent.getStringExtra("url"));
		await(() -> server.viewLog.contains("102"));

		// Series tapped one after the other show the last one's episodes alone
		clickItem(seriesView, 1);
		clickItem(seriesView, 2);
		await(() -> count(series, R.id.episodeView) == 2 && firstEpisode().equals("River Town EP 1"));
	}

	private String firstEpisode() {
		return ((Channel) ((ListView) series.findViewById(R.id.episodeView)).getAdapter().getItem(0)).getName();
	}

	@Test
	public void scrollingToTheEndPagesOnUntilAnEmptyPage() throws Exception {
		openCategory(0);
		// A series tapped while the next page is on its way opens, and the page still lands
		scrollToEnd(seriesView);
		clickItem(seriesView, 1);
		await(() -> count(series, R.id.seriesView) == 12 && count(series, R.id.episodeView) == 2);
		assertEquals("Golden Hour EP 1", firstEpisode());
		Host.advance(1000);
		assertEquals(View.GONE, series.findViewById(R.id.moreProgressBar).getVisibility());
		// Page 3 is empty: the spinner stops and paging ends
		seriesView.setSelection(11);
		Host.advance(2000);
		long shown = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > shown);
		Host.advance(1000);
		assertEquals(View.GONE, series.findViewById(R.id.moreProgressBar).getVisibility());
		assertEquals(12, count(series, R.id.seriesView));

		// Back shows the categories without paging them, and the next category starts at page 1
		series.onBackPressed();
		Host.advance(1000);
		clickItem(seriesView, 1);
		await(() -> count(series, R.id.seriesView) == 3);
		assertEquals("Seoul Nights", episodesTitle(series));
		// A series without episodes shows its empty list
		clickItem(seriesView, 2);
		await(() -> series.findViewById(R.id.episodeView).getVisibility() == View.VISIBLE && count(series, R.id.episodeView) == 0);
	}

	private void search(String keyword) {
		series.findViewById(R.id.searchBtn).performClick();
		Host.advance(10);
		DialogFragment search = (DialogFragment) series.getFragmentManager().findFragmentByTag("SearchDialog");
		((EditText) search.getDialog().findViewById(R.id.keywordText)).setText(keyword);
		search.getDialog().findViewById(R.id.searchBtn).performClick();
	}

	@Test
	public void searchFindsSeriesAndBackReturnsToCategories() throws Exception {
		series = open(home(), R.id.seriesMenu);
		seriesView = (ListView) series.findViewById(R.id.seriesView);
		await(() -> count(series, R.id.seriesView) == 2);
		search("e");
		await(() -> count(series, R.id.episodeView) == 2);
		assertEquals("Sea Breeze", episodesTitle(series));
		// The next page of a search asks with its keyword
		seriesView.setSelection(7);
		await(() -> count(series, R.id.seriesView) > 8);
		assertEquals(11, count(series, R.id.seriesView));

		// A found series opens its episodes
		clickItem(seriesView, 3);
		assertEquals(0, count(series, R.id.episodeView));
		await(() -> count(series, R.id.episodeView) == 2);
		assertEquals("Night Market EP 1", firstEpisode());

		series.onBackPressed();
		assertEquals(2, count(series, R.id.seriesView));
		// A search that finds nothing shows its empty list, so Back reaches the categories
		search("nothing like this");
		await(() -> seriesView.getVisibility() == View.VISIBLE && count(series, R.id.seriesView) == 0);
		series.onBackPressed();
		assertEquals(2, count(series, R.id.seriesView));
		series.findViewById(R.id.backBtn).performClick();
		assertTrue(series.isFinishing());
	}
}
