/*
 * Covers the lineups screens against scripted replies. setUp logs in with a six-player squad,
 * registers two lineups and opens the lineups menu, so each test starts on the card list. The put
 * helper fills a slot by tapping it and then the squad row whose player id matches. Tests read
 * what the editor sent to lineup-upload.php and lineup-remove.php from the request log. They cover
 * the slot and duplicate rules that hold a lineup back, the cap mask images read from resources,
 * the training cones, and screens surviving an activity restart or a stopped server.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * My lineups from the menu: the list, a new lineup built from my squad, editing, deleting and
 * the training marks, against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LineupsTest extends AppTestBase {

	// One goalkeeper (102) and five outfield players
	static final String SQUAD = SquadTest.SQUAD
			+ "104;;4;;Di;;PLAYER;;fr;;PL;;30;;10;;3;;3;;3;;3;;2;;2;;1;;0;;0;;40;;1;; \n"
			+ "105;;5;;Ed;;PLAYER;;fr;;PL;;30;;10;;3;;3;;3;;3;;2;;2;;1;;0;;0;;40;;1;; \n"
			+ "106;;6;;Flo;;PLAYER;;fr;;PL;;30;;10;;3;;3;;3;;3;;0;;3;;0;;0;;0;;40;;1;; \n";

	/**
	 * One lineup player, led by the ';;' that joins it to what precedes it: id, id mod 100, name,
	 * the position word and fixed stats. For example, 105 gives 5, the number checked on the card.
	 */
	static String player(int id, String name) {
		return ";;" + id + ";;" + id % 100 + ";;" + name + ";;PLAYER;;30;;10;;3;;3;;3;;3;; ";
	}

	/**
	 * Each line is id, name and the training mark, then five players. Starters is 0 and Second is
	 * 1, which the cone tests rely on.
	 */
	static final String LINEUPS = "301;;Starters;;0" + player(102, "Bo") + player(101, "Ana") + player(103, "Cy") + player(104, "Di") + player(105, "Ed") + "\n"
			+ "302;;Second;;1" + player(102, "Bo") + player(105, "Ed") + player(104, "Di") + player(103, "Cy") + player(101, "Ana") + "\n";

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		loggedInWithSquad(SQUAD);
		reply("lineups-get.php", LINEUPS);
		openFromMenu(R.id.button_menu_lineups);
	}

	private ViewGroup cards() {
		return (ViewGroup) device.view(R.id.ActivityLineupsList);
	}

	private ListView squad() {
		return (ListView) device.view(R.id.ActivitySquadList);
	}

	// Taps a slot, then the squad row of the player with that id
	private void put(int slot, int playerId) {
		device.click(slot);
		ListView list = squad();
		// Matches rows on id, so callers need no row index. An id not in the list fails the test
		// at once instead of leaving the slot untouched.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((MyTeamPlayer) list.getAdapter().getItem(i)).id == playerId) {
				device.pick(R.id.ActivitySquadList, i);
				return;
			}
		}
		throw new AssertionError("no row for player " + playerId);
	}

	@Test
	public void lineupsListShowsEachLineupWithItsFivePlayersAndTheCount() throws Exception {
		assertEquals(MenuLineupsActivity.class, device.current().getClass());
		assertTrue(log().contains("GET lineups-get.php user=7"));
		assertEquals(2, cards().getChildCount());
		// The top bar counter shows the number of cards.
		assertEquals("2", text(R.id.topbar_title_count));
		View second = cards().getChildAt(1);
		assertEquals("Second", ((TextView) second.findViewById(R.id.lineup_name)).getText().toString());
		// A name shows as first name, a dot, then the position word, in the slot order of the
		// reply.
		assertEquals("Bo.PLAYER", ((TextView) second.findViewById(R.id.lineup_player1_name)).getText().toString());
		assertEquals("Ed.PLAYER", ((TextView) second.findViewById(R.id.lineup_player2_name)).getText().toString());
		// The shirt number is the id mod 100 from player(): Ed's 105 shows 5.
		assertEquals("5", ((TextView) second.findViewById(R.id.lineup_player2).findViewById(R.id.player_number)).getText().toString());
	}

	@Test
	public void newLineupOfFiveOfMyPlayersIsSavedAndTheListComesBack() throws Exception {
		reply("lineup-upload.php", "1");
		device.click(R.id.topbar_button_plus);
		assertEquals(MenuLineupActivity.class, device.current().getClass());
		// All six squad players are offered for a new lineup.
		assertEquals(6, squad().getAdapter().getCount());
		put(R.id.lineup_player1, 102);
		put(R.id.lineup_player2, 101);
		put(R.id.lineup_player3, 103);
		put(R.id.lineup_player4, 104);
		put(R.id.lineup_player5, 105);
		assertEquals("Bo.Keeper", text(R.id.lineup_player1_name));
		// The player in row 0, already placed, is marked disabled so it cannot be picked again.
		assertFalse(((MyTeamPlayer) squad().getAdapter().getItem(0)).enabled);
		device.type(R.id.lineup_name, "Attack");
		device.click(R.id.topbar_button_ok);
		// A new lineup goes out with id=0 and the slots in order from player1 to player5.
		assertTrue(log(), log().contains("GET lineup-upload.php id=0&user=7&name=Attack&player1=102&player2=101&player3=103&player4=104&player5=105"));
		assertEquals(MenuLineupsActivity.class, device.current().getClass());
	}

	// The colour of the most opaque pixel of the drawable that a slot's cap shows, which must be visible
	private int capColour(int slot) throws IOException {
		ImageView mask = device.view(slot).findViewById(R.id.player_mask);
		// The shadow gives the resource id the drawable came from, so the raw image can be read
		// with ImageIO.
		int resource = shadowOf(mask.getDrawable()).getCreatedFromResId();
		BufferedImage image = ImageIO.read(RuntimeEnvironment.getApplication().getResources().openRawResource(resource));
		int best = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// The top 8 bits of getRGB are alpha. Only a strictly higher alpha replaces best,
				// so the first pixel with the highest alpha wins.
				if ((image.getRGB(x, y) >>> 24) > (best >>> 24)) best = image.getRGB(x, y);
			}
		}
		// An alpha of at least 0x40, that is 64 of 255, keeps an almost invisible mask from
		// passing.
		assertTrue(best >>> 24 >= 0x40);
		// Alpha is dropped, so masks are compared by RGB alone.
		return best & 0xffffff;
	}

	@Test
	public void newLineupShowsFiveCapsAndACapColourChangesTheMask() throws Exception {
		device.click(R.id.topbar_button_plus);
		// Slot 1 holds the goalkeeper cap; the other four share one outfield cap.
		int goalkeeper = capColour(R.id.lineup_player1);
		int player = capColour(R.id.lineup_player2);
		assertNotEquals(goalkeeper, player);
		for (int slot : new int[] {R.id.lineup_player3, R.id.lineup_player4, R.id.lineup_player5}) assertEquals(player, capColour(slot));
		// Bo has a cap colour: his mask is the other goalkeeper's one
		put(R.id.lineup_player1, 102);
		assertNotEquals(goalkeeper, capColour(R.id.lineup_player1));
	}

	@Test
	public void lineupWithAnEmptySlotOrAPlayerInTheWrongPlaceOrTwiceIsNotSent() throws Exception {
		device.click(R.id.topbar_button_plus);
		// An outfield player is not taken as goalkeeper, nor the goalkeeper outfield
		String empty = text(R.id.lineup_player1_name);
		put(R.id.lineup_player1, 101);
		put(R.id.lineup_player2, 102);
		// Both misplaced picks leave the slots showing the empty text.
		assertEquals(empty, text(R.id.lineup_player1_name));
		assertEquals(empty, text(R.id.lineup_player2_name));
		put(R.id.lineup_player1, 102);
		put(R.id.lineup_player2, 101);
		// Nor a player already in the lineup
		put(R.id.lineup_player3, 101);
		assertEquals(empty, text(R.id.lineup_player3_name));
		device.click(R.id.topbar_button_ok);
		// Slot 3 is still empty, so OK only shows the message and nothing is uploaded.
		assertTrue(shows(R.string.you_have_to_select_all_players_of_lineup));
		assertFalse(log().contains("lineup-upload.php"));
		assertEquals(MenuLineupActivity.class, device.current().getClass());
	}

	@Test
	public void squadFiltersWhileChoosingShortenTheList() throws Exception {
		device.click(R.id.topbar_button_plus);
		device.click(R.id.topbar_button_scout);
		assertEquals(View.VISIBLE, device.view(R.id.ScrollViewFilters).getVisibility());
		// Position: all, PL, GK
		device.arrow(R.id.PlayersScoutFilterPosition, R.id.MenuSelectorNext, 2);
		// OK here applies the filters; the log check shows it does not save the lineup.
		device.click(R.id.topbar_button_ok);
		assertFalse(log().contains("lineup-upload.php"));
		assertEquals(1, squad().getAdapter().getCount());
		assertEquals(102, ((MyTeamPlayer) squad().getAdapter().getItem(0)).id);
	}

	@Test
	public void editedLineupIsSavedUnderItsIdAndStays() throws Exception {
		reply("lineup-upload.php", "1");
		// Tapping a card opens the editor loaded with that lineup.
		device.tap(cards().getChildAt(0));
		assertEquals(MenuLineupActivity.class, device.current().getClass());
		assertEquals("Starters", text(R.id.lineup_name));
		assertEquals("Ana.PLAYER", text(R.id.lineup_player2_name));
		put(R.id.lineup_player3, 106);
		device.click(R.id.topbar_button_ok);
		// The edited lineup keeps its id 301, and only slot 3 changes to 106.
		assertTrue(log(), log().contains("GET lineup-upload.php id=301&user=7&name=Starters&player1=102&player2=101&player3=106&player4=104&player5=105"));
		assertTrue(shows(R.string.lineup_saved));
		// Unlike a new lineup, a saved edit stays in the editor.
		assertEquals(MenuLineupActivity.class, device.current().getClass());
	}

	@Test
	public void deletingALineupAfterConfirmingGoesBackToTheListWithItsMessage() throws Exception {
		reply("lineup-remove.php", "1");
		device.tap(cards().getChildAt(1));
		device.click(R.id.topbar_button_ko);
		// Registered after the delete tap but before confirming, so the list reloaded after
		// removal holds only the first lineup.
		reply("lineups-get.php", LINEUPS.split("\n")[0] + "\n");
		device.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(log().contains("GET lineup-remove.php id=302&user=7"));
		assertEquals(MenuLineupsActivity.class, device.current().getClass());
		assertTrue(shows(R.string.lineup_removed));
		assertEquals(1, cards().getChildCount());
	}

	@Test
	public void conesMarkTheLineupAsTrainingLineupOneOrTwo() throws Exception {
		reply("lineup-upload.php", "1");
		device.tap(cards().getChildAt(0));
		device.click(R.id.topbar_button_cono_1);
		// A cone sends only id, user and the training number, with no players.
		assertTrue(log().contains("GET lineup-upload.php id=301&user=7&training=1"));
		assertTrue(shows(R.string.lineup_training));
		// Cone 1 hides once the lineup is training lineup 1.
		assertEquals(View.GONE, device.view(R.id.topbar_button_cono_1).getVisibility());
		device.click(R.id.topbar_button_cono_2);
		assertTrue(log().contains("GET lineup-upload.php id=301&user=7&training=2"));
	}

	@Test
	public void aLineupOfTrainingOneCanGoToTwoAndBack() throws Exception {
		reply("lineup-upload.php", "1");
		device.tap(cards().getChildAt(1));
		// Second is training 1 from its reply, so its cone 1 starts hidden.
		assertEquals(View.GONE, device.view(R.id.topbar_button_cono_1).getVisibility());
		device.click(R.id.topbar_button_cono_2);
		device.click(R.id.topbar_button_cono_1);
		assertTrue(log(), log().contains("GET lineup-upload.php id=302&user=7&training=2"));
		assertTrue(log(), log().contains("GET lineup-upload.php id=302&user=7&training=1"));
		// Switching back to 1 hides cone 1 again.
		assertEquals(View.GONE, device.view(R.id.topbar_button_cono_1).getVisibility());
	}

	@Test
	public void returningToTheListShowsEachLineupOnce() {
		// Takes the list activity through pause, stop, restart and resume; the card count must
		// stay 2 rather than grow with the reload.
		device.stack.peek().pause().stop().restart().resume();
		device.settle();
		assertEquals(2, cards().getChildCount());
	}

	@Test
	public void afterAFailedLoadTheFiltersAndSlotsKeepTheScreen() {
		// With the server stopped, every request fails. The editor must still open the filters,
		// close them with OK and take a slot tap without leaving the screen.
		server.stop();
		device.tap(cards().getChildAt(0));
		device.click(R.id.topbar_button_scout);
		device.click(R.id.topbar_button_ok);
		device.click(R.id.lineup_player2);
		assertEquals(MenuLineupActivity.class, device.current().getClass());
		// The slot tap still shows the squad list after the failed loads.
		assertEquals(View.VISIBLE, squad().getVisibility());
	}
}
