/*
 * Checks the squad screen opened from the menu after logging in with the three-player SQUAD reply.
 * setUp registers that reply before opening the screen, so every test starts on MenuSquadActivity
 * with the squad and team already requested. Rows are read straight from the list adapter. The
 * filter test opens the filter panel with the scout button, moves selectors and applies them with
 * OK, and it moves each selector back before moving the next so that two filters are never
 * combined.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My squad from the menu: its list and its filters (a row opening its player: PlayerDetailTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SquadTest extends AppTestBase {

	// Ana: key player from es; Bo: goalkeeper on reserve from it, not transferable, green cap;
	// Cy: transferable from es
	static final String SQUAD = "101;;7;;Ana;;PLAYER;;es;;PL;;30;;10;;3;;4;;2;;5;;12;;1;;2;;0;;4;;40;;1;; \n"
			+ "102;;1;;Bo;;Keeper;;it;;GK;;32;;11;;2;;3;;3;;2;;5;;3;;0;;1;;0;;40;;0;;#00ff00\n"
			+ "103;;9;;Cy;;PLAYER;;es;;PL;;28;;9;;4;;2;;4;;3;;30;;4;;1;;0;;9;;40;;1;; \n";

	@Before
	@Override
	public void setUp() throws Exception {
		// The base setup runs first because the login, the reply and the menu tap all go through
		// its device and game-server fields.
		super.setUp();
		// The squad reply must be in place before the menu tap, since opening the screen is what
		// requests it.
		loggedInWithSquad(SQUAD);
		openFromMenu(R.id.button_menu_squad);
	}

	/**
	 * Looks the list up on every call rather than keeping it, so each check reads the view of the
	 * screen now on top.
	 */
	private ListView list() {
		return (ListView) device.view(R.id.ActivitySquadList);
	}

	@Test
	public void squadListsMyPlayersWithTheirStatsAndCount() throws Exception {
		assertEquals(MenuSquadActivity.class, device.current().getClass());
		String log = log();
		assertTrue(log.contains("GET squad-get.php user=7"));
		assertTrue(log.contains("GET myteam-get.php user=7"));
		assertEquals(3, list().getAdapter().getCount());
		assertEquals("3", text(R.id.topbar_title_count));
		// getView builds the row for position 1, the second SQUAD line, whether or not it is laid
		// out on screen; Bo's two names are joined as Bo.Keeper, while for Ana the name PLAYER is
		// left out.
		View bo = list().getAdapter().getView(1, null, list());
		assertEquals("Bo.Keeper", ((TextView) bo.findViewById(R.id.player_name)).getText().toString());
		assertEquals("3.2", ((TextView) bo.findViewById(R.id.player_size)).getText().toString());
		// The matches figure joins the two numbers of Bo's line, 5 and 40, with a slash.
		assertEquals("5/40", ((TextView) bo.findViewById(R.id.player_matches)).getText().toString());
		// Bo's flag after the 40 is 0, where Ana and Cy have 1, and his row shows the
		// non-transferable mark.
		assertEquals(View.VISIBLE, bo.findViewById(R.id.NonTransferable).getVisibility());
		View ana = list().getAdapter().getView(0, null, list());
		assertEquals("Ana", ((TextView) ana.findViewById(R.id.player_name)).getText().toString());
		assertEquals("2", ((TextView) ana.findViewById(R.id.player_lineups)).getText().toString());
		// On a 320 dp screen a player with a squad status keeps room for his name beside the cap
		View shown = list().getChildAt(0);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.player_status).getVisibility());
		// A width above zero means the name was laid out beside the visible status instead of
		// being squeezed to nothing.
		assertTrue(shown.findViewById(R.id.player_name).getWidth() > 0);
	}

	@Test
	public void filtersByStatusPositionAndRangesThenShowTheShorterList() throws Exception {
		device.click(R.id.topbar_button_scout);
		assertEquals(View.VISIBLE, device.view(R.id.ScrollViewFilters).getVisibility());
		// Position: all, PL, GK
		device.arrow(R.id.PlayersScoutFilterPosition, R.id.MenuSelectorNext, 2);
		// Two steps from all land on GK, and only Bo's line has GK, so a single row with id 102
		// remains.
		device.click(R.id.topbar_button_ok);
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals(1, list().getAdapter().getCount());
		assertEquals(102, ((MyTeamPlayer) list().getAdapter().getItem(0)).id);

		device.click(R.id.topbar_button_scout);
		// Moving back two steps returns the position to all, so the status filter next is tested
		// on its own.
		device.arrow(R.id.PlayersScoutFilterPosition, R.id.MenuSelectorPrev, 2);
		// Status: all, unknown, key, ...
		device.arrow(R.id.PlayersScoutFilterStatus, R.id.MenuSelectorNext, 2);
		// Two steps on status reach key, and Ana, the key player, is the one row left.
		device.click(R.id.topbar_button_ok);
		assertEquals(1, list().getAdapter().getCount());
		assertEquals(101, ((MyTeamPlayer) list().getAdapter().getItem(0)).id);

		device.click(R.id.topbar_button_scout);
		device.arrow(R.id.PlayersScoutFilterStatus, R.id.MenuSelectorPrev, 2);
		// Size 2.9 and up
		device.arrow(R.id.PlayersScoutFilterSizeMin, R.id.MenuSelectorNext, 4);
		// Four steps set the minimum size to 2.9. Ana's 30 and Bo's 32 (shown as 3.2) pass, while
		// Cy's 28 is below it, leaving two rows.
		device.click(R.id.topbar_button_ok);
		assertEquals(2, list().getAdapter().getCount());
	}

	@Test
	public void afterAFailedLoadTheFiltersCloseOnAnEmptyList() {
		// Stopping the game server before opening makes this screen's loads fail; opening and
		// applying the filters must still leave the squad screen with its empty list visible.
		server.stop();
		open(MenuSquadActivity.class);
		device.click(R.id.topbar_button_scout);
		device.click(R.id.topbar_button_ok);
		assertEquals(MenuSquadActivity.class, device.current().getClass());
		assertEquals(View.VISIBLE, list().getVisibility());
	}
}
