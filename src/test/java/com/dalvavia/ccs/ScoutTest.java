/*
 * Drives the market search screen, where players-scout.php answers with a page-count header line
 * and then one ';;'-separated row per player. Each test reads back the request it sent from log(),
 * and lastSearch cuts the log at the last search so assertions see only the newest query and its
 * filters. Filters change by stepping the filter selectors with arrows and apply with the top
 * bar's OK button, and paging uses the top bar's left and right arrows. The search state, page
 * included, survives a trip to a player's detail screen and back.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The transfer market search (MenuScoutActivity) against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoutTest extends MarketTestBase {

	// Header line (number of pages) and two players of players-scout.php
	static final String MARKET = "2\n"
			+ "101;;9;;Alves;;es;;PL;;4;;30;;10;;3;;4;;2;;5;;1500;;rival;;-1;;#ff0000;;#ff0000;;#ffffff;;12;;3;;20;;1;; \n"
			+ "102;;1;;Bruno;;br;;GK;;4;;32;;11;;4;;3;;3;;2;;900;;champ;;0;;#0000ff;;#ffffff;;#000000;;5;;0;;0;;1;;#00ff00\n";

	/**
	 * Needs at least one search in the log: with none, lastIndexOf returns -1 and substring
	 * throws.
	 */
	String lastSearch() throws Exception {
		String log = log();
		return log.substring(log.lastIndexOf("players-scout.php"));
	}

	@Test
	public void searchListsTheMarketAndSendsTheChosenFilters() throws Exception {
		reply("players-scout.php", MARKET);
		// My coins set the first search's upper price bound, v2=2500.
		device.core().d.setOption("user_coins", "2500");
		open(MenuScoutActivity.class);
		assertEquals(2, ((ListView) device.view(R.id.PlayersList)).getAdapter().getCount());
		// Prices show grouped with dots, so 1500 appears as '1.500'.
		assertTrue(shows("Alves") && shows("rival") && shows("1.500") && shows("Bruno") && shows("champ"));
		// First search: transferable players (selector 5 sends status 4) priced up to my coins
		assertTrue(log(), log().contains("GET players-scout.php user=7&page=0&size1=25&size2=36&height1=8&height2=12"));
		assertTrue(lastSearch().contains("&v1=0&v2=2500&country=&status=4"));

		// The scout button opens the filter panel.
		device.click(R.id.topbar_button_scout);
		assertTrue(visible(R.id.ScrollViewFilters));
		// One step each: position becomes PL, nationality becomes af and minimum strength becomes
		// 2 (s1).
		device.arrow(R.id.PlayersScoutFilterPosition, R.id.MenuSelectorNext, 1);
		device.arrow(R.id.PlayersScoutFilterNationality, R.id.MenuSelectorNext, 1);
		device.arrow(R.id.PlayersScoutFilterStrengthMin, R.id.MenuSelectorNext, 1);
		// OK closes the panel and searches again from page 0 with the new filters.
		device.click(R.id.topbar_button_ok);
		assertFalse(visible(R.id.ScrollViewFilters));
		assertTrue(lastSearch(), lastSearch().contains("page=0&") && lastSearch().contains("&s1=2&s2=5&")
				&& lastSearch().contains("&country=af&status=4&position=PL"));
	}

	@Test
	public void arrowsPageThroughTheResults() throws Exception {
		reply("players-scout.php", MARKET);
		open(MenuScoutActivity.class);
		assertFalse(visible(R.id.topbar_button_left));
		// The header says there are 2 pages, so page 0 offers only the way forward.
		assertTrue(visible(R.id.topbar_button_right));
		device.click(R.id.topbar_button_right);
		assertTrue(lastSearch().contains("page=1&"));
		// Last of the two pages: only the way back is offered
		assertTrue(visible(R.id.topbar_button_left));
		assertFalse(visible(R.id.topbar_button_right));
		device.click(R.id.topbar_button_left);
		assertTrue(lastSearch().contains("page=0&"));
		assertFalse(visible(R.id.topbar_button_left));
	}

	@Test
	public void playerOpensFromTheListAndBackReturnsToTheSameSearchAndPage() throws Exception {
		reply("players-scout.php", MARKET);
		// Queued so that opening Alves from the list can load him.
		reply("player-get.php", "101;;9;;Alves;;PL;;30;;10;;3;;4;;2;;5;;es;;rival;;4;;1500;;-1;;#ff0000;;#ff0000;;#ffffff;;0;;12;;2;;3;;20;;0;;1;; \n");
		open(MenuScoutActivity.class);
		device.click(R.id.topbar_button_scout);
		// One step back from the default status selector (5, which sends status 4) selects
		// reserve, sent as status=3.
		device.arrow(R.id.PlayersScoutFilterStatus, R.id.MenuSelectorPrev, 1);
		device.arrow(R.id.PlayersScoutFilterPosition, R.id.MenuSelectorNext, 1);
		device.arrow(R.id.PlayersScoutFilterStrengthMin, R.id.MenuSelectorNext, 1);
		device.click(R.id.topbar_button_ok);
		// Moves to page 1 so that the return can be checked against the page as well.
		device.click(R.id.topbar_button_right);

		device.tap(device.row(R.id.PlayersList, 0));
		assertEquals(MenuPlayerDetailActivity.class, device.current().getClass());
		assertTrue(log().contains("GET player-get.php player_id=101&user=7"));
		device.back();
		assertEquals(MenuScoutActivity.class, device.current().getClass());
		// Reserve field players of strength 2 or more, on the second page, as before
		assertTrue(lastSearch(), lastSearch().startsWith("players-scout.php user=7&page=1&")
				&& lastSearch().contains("&s1=2&s2=5&") && lastSearch().contains("&status=3&position=PL"));
		// The filter selectors also keep their shown values after coming back.
		assertEquals(string(R.string.pl), ((TextView) device.view(R.id.PlayersScoutFilterPosition).findViewById(R.id.MenuSelectorValue)).getText().toString());
		assertEquals("2", ((TextView) device.view(R.id.PlayersScoutFilterStrengthMin).findViewById(R.id.MenuSelectorValue)).getText().toString());
	}
}
