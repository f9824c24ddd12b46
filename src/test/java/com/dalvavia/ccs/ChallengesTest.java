/*
 * Drives the challenge screens against the test GameServer, with replies set in setUp for the
 * team, one challenge with two games, the first game and a six-player squad. place and submit act
 * like the user: tapping a slot and then a squad row, or setting the upload answer and confirming
 * the dialog. Each test checks the requests in the server log, the adapter contents and the texts
 * shown. Several tests stop the server partway through to reach the no-connection branches, then
 * start a new one on the same folder.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The challenges list and a challenge game's lineup (MenuChallengesActivity, ChallengeAdapter,
 * MenuChallengeGameDetailActivity) against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTest extends MarketTestBase {

	// A squad player of squad-get.php
	static String squad(int id, String name, String type) {
		// Only the id (used twice), the name and the type vary, so every player shows as its name
		// plus ".Pl", for example "Keeper.Pl".
		return id + ";;" + id + ";;" + name + ";;Pl;;es;;" + type + ";;30;;10;;3;;3;;3;;3;;10;;1;;2;;0;;0;;20;;1;; \n";
	}

	@Before
	@Override
	public void setUp() throws Exception {
		// The base setUp logs in user 7, which is why every request below carries user=7.
		super.setUp();
		reply("myteam-get.php", "DEM;;-1;;#ff0000;;#ff0000;;#ffffff;;0;;#0000ff;;#ffffff;;#000000;;88;;3;;100;;90;;66;;5;;10;;12;;44;;1;;100;;30;;2;;#ffffff;;#cccccc\n");
		reply("challenge-get.php", "31;;First steps;;Win two games;;2030-12-31;;900;;10;;Star;;PLAYER;;es;;PL;;30;;10;;3;;3;;3;;3;; ;;41;;Game one;;Win by two@@Score three;;0;;42;;Game two;;Win;;1\n");
		reply("challenge-game-get.php", "41;;Game one;;Beat the robot;;Win by two@@Score three\n");
		// Squad rows: 0 is Keeper (GK), rows 1 to 4 are Ana to Dani (PL) and row 5 is Reserve
		// (GK); place refers to these indexes.
		reply("squad-get.php", squad(1, "Keeper", "GK") + squad(2, "Ana", "PL") + squad(3, "Bea", "PL") + squad(4, "Cris", "PL")
				+ squad(5, "Dani", "PL") + squad(6, "Reserve", "GK"));
	}

	ListView squadList() {
		return (ListView) device.view(R.id.ActivitySquadList);
	}

	// Taps a lineup slot, then the squad player at that row
	void place(int slot, int row) {
		device.click(slot);
		device.pick(R.id.ActivitySquadList, row);
	}

	void submit(String answer) throws Exception {
		// The answer is stored before the OK click, so the upload confirmed by the dialog's
		// positive button finds it.
		reply("challenge-upload.php", answer);
		device.click(R.id.topbar_button_ok);
		device.dialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void challengesAreListedAndCompletedOnesCannotBeOpened() throws Exception {
		// The second line describes a challenge that is already completed, shown below the first
		// one.
		reply("challenges-get.php", "31;;First steps;;Win two games;;0;;2030-12-31;;900;;10;;Star;;PLAYER;;es;;PL;;30;;10;;3;;3;;3;;3;; ;;Game one;;Game two\n"
				+ "32;;Old times;;Already done;;1;;2026-01-31;;901;;1;;Keeper;;Prize;;it;;GK;;32;;11;;4;;3;;3;;3;;#00ff00;;Game three\n");
		open(MenuChallengesActivity.class);
		assertTrue(log().contains("GET challenges-get.php user=7") && log().contains("GET myteam-get.php user=7"));
		ListView list = (ListView) device.view(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(shows("First steps") && shows("Win two games") && shows("2030-12-31") && shows("- Game one") && shows("- Game two"));
		assertTrue(shows("Star"));
		// The completed challenge, below the first one
		View done = list.getAdapter().getView(1, null, list);
		assertEquals("Old times", ((TextView) done.findViewById(R.id.challenge_title)).getText().toString());
		assertEquals("- Game three", ((TextView) ((ViewGroup) done.findViewById(R.id.games_layout)).getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, done.findViewById(R.id.challenge_ok_icon).getVisibility());
		// Tapping the completed row leaves the list on screen.
		device.tap(done);
		assertEquals(MenuChallengesActivity.class, device.current().getClass());
	}

	@Test
	public void lineupTakesAGoalkeeperOnlyFirstAndIsSubmitted() throws Exception {
		// The first row of challenge 31's detail opens game 41, which loads both the game and the
		// squad.
		device.start(new Intent(RuntimeEnvironment.getApplication(), MenuChallengeDetailActivity.class).putExtra("challenge", 31));
		device.tap(device.row(R.id.list, 0));
		assertEquals(MenuChallengeGameDetailActivity.class, device.current().getClass());
		assertTrue(log().contains("GET challenge-game-get.php challenge_game=41&user=7") && log().contains("GET squad-get.php user=7"));
		assertTrue(shows("Game one") && shows("Beat the robot") && shows("- Win by two\n- Score three"));
		assertEquals(6, squadList().getAdapter().getCount());

		place(R.id.lineup_player1, 1);      // a field player in the goalkeeper's slot: ignored
		assertEquals("", text(R.id.lineup_player1_name));
		place(R.id.lineup_player1, 0);
		assertEquals("Keeper.Pl", text(R.id.lineup_player1_name));
		place(R.id.lineup_player2, 5);      // a goalkeeper in a field slot: ignored
		place(R.id.lineup_player2, 0);      // a player already placed: ignored
		assertEquals("", text(R.id.lineup_player2_name));
		place(R.id.lineup_player2, 1);
		place(R.id.lineup_player3, 2);
		place(R.id.lineup_player4, 3);
		place(R.id.lineup_player5, 4);
		assertEquals("Dani.Pl", text(R.id.lineup_player5_name));
		// A placed player's row is disabled, which is why row 0 was refused for slot 2.
		assertFalse(squadList().getAdapter().isEnabled(0));

		submit("1\n");
		// Player ids are sent in slot order, from player1 to player5.
		assertTrue(log().contains("GET challenge-upload.php id=41&user=7&player1=1&player2=2&player3=3&player4=4&player5=5"));
		assertEquals(MenuChallengeDetailActivity.class, device.current().getClass());
		assertTrue(shows(string(R.string.reward_ok)));
	}

	@Test
	public void unmetConditionsNewPlayerAndNoConnectionAnswersShowTheirMessages() throws Exception {
		device.start(new Intent(RuntimeEnvironment.getApplication(), MenuChallengeGameDetailActivity.class).putExtra("challenge_game", 41));
		// Empty slots are not checked: they go as player 0
		submit("2@@Goals;;1;;3@@Wins;;0;;2\n");
		assertTrue(log().contains("challenge-upload.php id=41&user=7&player1=0&player2=0&player3=0&player4=0&player5=0"));
		// Each condition is given as its name, current value and target, so "Goals;;1;;3" is shown
		// as "-Goals (1 de 3)".
		assertEquals(string(R.string.reward_ko) + "\n-Goals (1 de 3)\n-Wins (0 de 2)\n", text(R.id.TopBarMessageKO));

		server.stop();
		submit("1\n");
		assertEquals(string(R.string.problem_connecting_server), text(R.id.TopBarMessageKO));
		// A new server on the same folder, so the next replies are served.
		server = Device.server(data.getRoot());

		reply("player-get.php", "77;;5;;Prize;;PL;;30;;10;;3;;3;;3;;3;;es;;demo;;0;;0;;-1;;#ff0000;;#ff0000;;#ffffff;;0;;0;;0;;0;;0;;0;;1;; \n");
		// An answer of 3 followed by a player id opens that player's detail, which requests
		// player-get.php for player 77.
		submit("3@@77\n");
		assertEquals(MenuPlayerDetailActivity.class, device.current().getClass());
		assertEquals(77, device.current().getIntent().getIntExtra("id", 0));
		assertTrue(shows(string(R.string.reward_ok) + ".\n" + string(R.string.new_player_confirmation)));
	}

	@Test
	public void filtersCloseAfterALoadWithNoConnection() throws Exception {
		// With no server while the screen loads, opening and confirming the filters still hides
		// them and shows the squad list.
		server.stop();
		device.start(new Intent(RuntimeEnvironment.getApplication(), MenuChallengeGameDetailActivity.class).putExtra("challenge_game", 41));
		device.click(R.id.topbar_button_scout);
		device.click(R.id.topbar_button_ok);
		assertEquals(MenuChallengeGameDetailActivity.class, device.current().getClass());
		assertTrue(visible(R.id.ActivitySquadList) && !visible(R.id.ScrollViewFilters));
		server = Device.server(data.getRoot());
	}
}
