/*
 * Checks the competitions, league, forum and help screens against game server replies that each
 * test writes for each endpoint. A test sets a reply, opens a screen, then reads texts,
 * visibility, the request log or the web view's last URL. Actions write a second
 * competitions-get.php reply before the click, and the tests count requests to prove the screen
 * reloads its status after each request.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The competitions screen (cup, league, match of the day) and the league, forum and help pages,
 * against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitionsTest extends MarketTestBase {

	// competitions-get.php for a user in no competition yet
	static final String NEWCOMER = "0;;0;;0;;0;;0;;0;;0;;0;;0\n";

	/**
	 * The URL most recently loaded into the current screen's web view.
	 */
	String page() {
		return shadowOf((WebView) device.view(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void statusShowsCupLeagueAndMatchOfTheDay() throws Exception {
		// Ten ";;"-separated fields; the asserts below show 3 as the title count and 2 and 4 as
		// division and group, and the free text at the end as league info.
		reply("competitions-get.php", "2;;3;;1;;0;;7;;5;;2;;4;;1;;Next round on Monday\n");
		open(MenuCompetitionsActivity.class);
		assertTrue(log().contains("GET competitions-get.php user=7"));
		assertEquals("3", text(R.id.TitlesCount));
		assertEquals(string(R.string.second_round) + " (" + string(R.string.start_pending) + ")", text(R.id.CurrentStatus));
		assertEquals(string(R.string.champion), text(R.id.LastEdition));
		assertEquals(string(R.string.start_next_round), text(R.id.CupButtonText));
		assertTrue(visible(R.id.LeagueInformationContainer) && !visible(R.id.LeagueStartsInformation));
		assertEquals("2", text(R.id.LeagueDivision));
		assertEquals("4", text(R.id.LeagueDivisionGroup));
		assertEquals(string(R.string.view_league_table), text(R.id.LeagueButtonText));
		assertEquals("Next round on Monday", text(R.id.LeagueInfo));
		assertEquals(string(R.string.subscribed), text(R.id.MotdStatus));
		assertEquals(string(R.string.unsubscribe), text(R.id.MotdButtonText));
	}

	@Test
	public void cupEntryIsSentAndTheStatusReloaded() throws Exception {
		reply("competitions-get.php", NEWCOMER);
		open(MenuCompetitionsActivity.class);
		assertEquals(string(R.string.start_pending), text(R.id.CurrentStatus));
		// Written before the click, so the reload after the cup entry reads this status; its
		// fourth field set to 1 gives first round, waiting for an opponent.
		reply("competitions-get.php", "0;;0;;0;;1;;0;;0;;0;;0;;0\n");
		device.click(R.id.CupButton);
		assertTrue(log().contains("GET competitions-cup-new.php user=7"));
		assertEquals(string(R.string.request_send_successfully), text(R.id.TopBarMessageOK));
		// Two reads: one when the screen opens and one after the entry.
		assertEquals(2, count("competitions-get.php"));
		assertFalse(visible(R.id.CupButtonContainer));
		assertEquals(string(R.string.first_round) + " (" + string(R.string.waiting_opponent) + ")", text(R.id.CurrentStatus));
	}

	@Test
	public void leagueInscriptionIsSentAndTheWaitingListShown() throws Exception {
		reply("competitions-get.php", NEWCOMER);
		open(MenuCompetitionsActivity.class);
		// With the first field set to 1, the screen shows the waiting list.
		reply("competitions-get.php", "1;;0;;0;;0;;0;;0;;0;;0;;0\n");
		device.click(R.id.LeagueButton);
		assertTrue(log().contains("GET league-add-user.php user=7"));
		assertEquals(string(R.string.request_send_successfully), text(R.id.TopBarMessageOK));
		assertEquals(2, count("competitions-get.php"));
		assertTrue(shows(string(R.string.on_waiting_list)));
		// Null, not merely hidden: the button is absent from the screen.
		assertNull(device.view(R.id.LeagueButton));
	}

	@Test
	public void matchOfTheDaySubscriptionIsChanged() throws Exception {
		reply("competitions-get.php", NEWCOMER);
		open(MenuCompetitionsActivity.class);
		assertEquals(string(R.string.unsubscribed), text(R.id.MotdStatus));
		// The last field set to 1 shows the subscription as active after the change.
		reply("competitions-get.php", "0;;0;;0;;0;;0;;0;;0;;0;;1\n");
		device.click(R.id.MotdButton);
		assertTrue(log().contains("GET competitions-motd-change.php user=7"));
		assertEquals(string(R.string.request_send_successfully), text(R.id.TopBarMessageOK));
		assertEquals(string(R.string.subscribed), text(R.id.MotdStatus));
	}

	@Test
	public void cupButtonIsHiddenWhileARoundIsWaitingOrOnGoing() throws Exception {
		reply("competitions-get.php", "0;;0;;2;;2;;3;;0;;0;;0;;0\n");
		open(MenuCompetitionsActivity.class);
		// The cup button stays hidden while a round is waiting or in progress.
		assertFalse(visible(R.id.CupButtonContainer));
		assertEquals(string(R.string.round_of_eight) + " (" + string(R.string.on_going) + ")", text(R.id.CurrentStatus));
		assertEquals(string(R.string.round_of_eight), text(R.id.LastEdition));
	}

	@Test
	public void leagueTableOpensInTheWebViewAndBackReturns() throws Exception {
		reply("competitions-get.php", "2;;0;;0;;0;;0;;5;;1;;1;;0\n");
		open(MenuCompetitionsActivity.class);
		device.click(R.id.LeagueButton);
		assertEquals(MenuCompetitionsLeagueActivity.class, device.current().getClass());
		// The URL carries the default locale's language code.
		assertEquals("http://www.gamesite.example/liga/index.php?lang=" + Locale.getDefault().getLanguage(), page());
		device.back();
		assertEquals(MenuCompetitionsActivity.class, device.current().getClass());
	}

	@Test
	public void forumOpensSignedInInTheWebView() {
		open(MenuForumActivity.class);
		assertTrue(visible(R.id.HelpForoText));
		// The forum URL carries the stored username and plain password in its query string.
		assertEquals("http://www.gamesite.example/forum-redirect.php?lang=" + Locale.getDefault().getLanguage()
				+ "&username=demo&password=secret", page());
	}

	@Test
	public void helpOpensInTheWebView() {
		open(MenuHelpActivity.class);
		assertEquals("http://www.gamesite.example/help.php?lang=" + Locale.getDefault().getLanguage(), page());
	}
}
