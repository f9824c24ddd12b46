/*
 * Drives the matches list shown after login and the live-matches list against canned server
 * answers. setUp loads eight matches, one per list state, and two live matches, so tests pick rows
 * by position. Rows 0-7 are matches 101-108 in order, and row 8 is the new-match row. Taps that
 * start the game are caught as the next started intent by tapForScreen and read through game. This
 * lets the Match handed to GameActivity be checked without running that screen. The tests also
 * trace how event entries map to replay movements, when delete is offered, and how clearing,
 * sharing and profile links behave.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The matches list (the app's start screen once logged in) and the live-matches screen, against
 * the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest extends AppTestBase {

	// Fields 0-33 of a match line of matches-get.php and live-matches-get.php (up to the events)
	static String match(int id, int status, int local, int visitor, String userLocal, String userVisitor, int localGoals,
			int visitorGoals, int movement, int pending, int turn, int coins, int type, int lineupLocal, int lineupVisitor,
			String info) {
		// Joins the arguments with ;; in parameter order, with constant fields between turn and
		// coins, between coins and type, and between type and the two lineup flags. info comes
		// last, so callers append the goal and any trailing fields themselves.
		return id + ";;" + status + ";;" + local + ";;" + visitor + ";;" + userLocal + ";;" + userVisitor + ";;" + localGoals
				+ ";;" + visitorGoals + ";;" + movement + ";;" + pending + ";;" + turn
				+ ";;-1;;#cc0000;;#cc0000;;#ffffff;;0;;#0000cc;;#ffffff;;#000000;;3;;" + coins + ";;3;;50;;100;;LOC;;VIS;;" + type
				+ ";;5;;10;;100;;12;;" + lineupLocal + ";;" + lineupVisitor + ";;" + info;
	}

	// The goal of a match line (type, size, height, post, post and net colours)
	static final String GOAL = ";;1;;100;;100;;5;;#ffffff;;#eeeeee";

	/**
	 * One match per list state, in row order. 101 has movements to view (pending 2) and two
	 * events. 102 is demo's turn as local, and 103 is the opponent's turn with demo as visitor.
	 * 104 and 105 wait on demo's and the opponent's lineup. 106 is a 3-1 win and 107 a 0-3 loss.
	 * 108 has status 2 and shows as deleted.
	 */
	static final String MATCHES = match(101, 0, 7, 8, "demo", "rival", 1, 0, 5, 2, 1, 50, 1, 0, 0, "1,1,3,55,Goal by Ann,,2,2,4,56,Card for Bob") + GOAL + ";;2\n"
			+ match(102, 0, 7, 9, "demo", "champ", 0, 0, 2, 0, 1, 0, 0, 0, 0, "") + GOAL + ";;1\n"
			+ match(103, 0, 10, 7, "ace", "demo", 1, 1, 6, 0, 1, 0, 0, 0, 0, "") + GOAL + ";;0\n"
			+ match(104, 0, 7, 11, "demo", "bold", 0, 0, 0, 0, 1, 0, 0, 1, 0, "") + GOAL + ";;0\n"
			+ match(105, 0, 7, 12, "demo", "calm", 0, 0, 0, 0, 1, 0, 0, 0, 1, "") + GOAL + ";;0\n"
			+ match(106, 1, 7, 8, "demo", "rival", 3, 1, 20, 0, 2, 0, 0, 0, 0, "") + GOAL + ";;2\n"
			+ match(107, 1, 13, 7, "dart", "demo", 3, 0, 15, 0, 2, 0, 0, 0, 0, "") + GOAL + ";;0\n"
			+ match(108, 2, 7, 14, "demo", "echo", 0, 1, 4, 0, 1, 0, 0, 0, 0, "") + GOAL + ";;0\n";

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		loggedIn("1500;;4");
		reply("matches-get.php", MATCHES);
		// Live match 201 has 120 views and one event, Goal by Cy, whose third number is 4; 202 has
		// 35 views.
		reply("live-matches-get.php",
				match(201, 0, 20, 21, "ace", "bold", 2, 1, 9, 0, 1, 100, 2, 0, 0, "1,1,4,40,Goal by Cy") + ";;120;;1" + GOAL + ";;2;;1\n"
				+ match(202, 0, 22, 23, "calm", "dart", 0, 0, 3, 0, 2, 0, 0, 0, 0, "") + ";;35;;0" + GOAL + ";;0;;2\n");
		// Launched after the answers are set, so the start screen's first load uses them.
		device.launch();
	}

	private String status(int position) {
		return ((TextView) device.row(R.id.ActivityMenuMatchesList, position).findViewById(R.id.MatchStatus)).getText().toString();
	}

	// Taps a view of a list row and returns the screen the app asked for, without opening it
	private Intent tapForScreen(View view) {
		// If the tap starts nothing, getNextStartedActivity returns null, which the ignored-taps
		// test relies on.
		view.performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private Match game(Intent intent) {
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		return (Match) intent.getSerializableExtra("match");
	}

	// Drawn with real text sizes, on the default 320 dp wide screen
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void topBarButtonsFitTheWidthWithClearShown() {
		// Clear is visible because finished matches exist, which puts the most buttons in the top
		// bar.
		assertEquals(View.VISIBLE, device.view(R.id.topbar_button_clear_matches).getVisibility());
		View bar = device.view(R.id.topbar);
		View help = device.view(R.id.topbar_button_help);
		int width = help.getWidth();
		// Re-measuring the help button without limits must give the width it was laid out with, so
		// the bar did not squeeze it. Its right edge must also stay inside the bar's padding.
		help.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(help.getMeasuredWidth(), width);
		assertTrue(help.getRight() <= bar.getWidth() - bar.getPaddingRight());
	}

	@Test
	public void startShowsMyMatchesWithTheirStates() throws Exception {
		assertEquals(MenuMatchesActivity.class, device.current().getClass());
		ListView list = (ListView) device.view(R.id.ActivityMenuMatchesList);
		// Nine rows: eight matches plus the new-match row.
		assertEquals(9, list.getAdapter().getCount());
		assertEquals(string(R.string.match_movements_to_view), status(0));
		assertEquals(string(R.string.match_your_turn), status(1));
		assertEquals(string(R.string.match_opponents_turn), status(2));
		assertEquals(string(R.string.match_your_lineup), status(3));
		assertEquals(string(R.string.match_waiting_lineup), status(4));
		assertEquals(string(R.string.match_you_win), status(5));
		assertEquals(string(R.string.match_you_lose), status(6));
		assertEquals(string(R.string.match_match_deleted), status(7));
		View first = device.row(R.id.ActivityMenuMatchesList, 0);
		assertEquals("rival", ((TextView) first.findViewById(R.id.MatchOponentUsername)).getText().toString());
		assertEquals("1 - 0", ((TextView) first.findViewById(R.id.MatchScore)).getText().toString());
		assertEquals(string(R.string.league), ((TextView) first.findViewById(R.id.MatchType)).getText().toString());
		assertEquals("50", ((TextView) first.findViewById(R.id.match_coins)).getText().toString());
		assertEquals("8:", text(R.id.topbar_title_count));
		assertEquals("3", text(R.id.topbar_title_count_red));
		assertEquals(View.VISIBLE, device.view(R.id.topbar_button_clear_matches).getVisibility());
		String log = log();
		assertTrue(log, log.contains("GET matches-get.php user=7&vc="));
		assertTrue(log, log.contains("GET user-coins.php user=7"));
	}

	@Test
	public void withoutNetworkTheStartOpensTheOfflineGames() {
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network, the launch goes to the offline games instead of loading matches.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		device.launch();
		assertEquals(MenuOfflineActivity.class, device.current().getClass());
	}

	@Test
	public void tappingAPlayableMatchOpensTheGameWithIt() {
		// Row 1 is 102, demo's turn, and the game opens at the server's movement 2 and turn 1.
		Match match = game(tapForScreen(device.row(R.id.ActivityMenuMatchesList, 1)));
		assertEquals(102, match.id);
		assertEquals(2, match.current_movement);
		assertEquals(1, match.current_turn);
	}

	@Test
	public void replayStartsTheMatchFromTheFirstMovement() {
		// Replay resets both movement and turn to 0, whatever state the match is in.
		Match match = game(tapForScreen(device.row(R.id.ActivityMenuMatchesList, 0).findViewById(R.id.MatchReplayButton)));
		assertEquals(101, match.id);
		assertEquals(0, match.current_movement);
		assertEquals(0, match.current_turn);
	}

	@Test
	public void anEventReplaysFromTwoMovementsBeforeIt() {
		View row = device.row(R.id.ActivityMenuMatchesList, 0);
		// The events box is filled and shown only after the show control is clicked.
		row.findViewById(R.id.match_info_show).performClick();
		LinearLayout events = row.findViewById(R.id.MatchInfo);
		assertEquals(View.VISIBLE, events.getVisibility());
		assertEquals(2, events.getChildCount());
		assertEquals("Goal by Ann", ((TextView) events.getChildAt(0).findViewById(R.id.Text)).getText().toString());
		// Goal by Ann has 3 as its third number, so replay starts two movements earlier at 3 - 2 =
		// 1.
		Match match = game(tapForScreen(events.getChildAt(0)));
		assertEquals(101, match.id);
		assertEquals(1, match.current_movement);
	}

	@Test
	public void sharingAMatchOrAnEventSendsItsLink() {
		View row = device.row(R.id.ActivityMenuMatchesList, 0);
		Intent share = tapForScreen(row.findViewById(R.id.MatchShareButton));
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		// A match shares as /partido/<id> on the app's host, wrapped in a chooser intent.
		assertEquals("https://app.matchshare.example/partido/101", text.getStringExtra(Intent.EXTRA_TEXT));

		LinearLayout events = row.findViewById(R.id.MatchInfo);
		// The second event, Card for Bob, has 4 as its third number, so its link ends in 4 - 2 =
		// 2, the same start a replay from it would use.
		share = tapForScreen(events.getChildAt(1).findViewById(R.id.ShareIcon));
		text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://app.matchshare.example/partido/101/2", text.getStringExtra(Intent.EXTRA_TEXT));
		// Sharing sets the fromShare flag on the list screen.
		assertTrue(((MenuMatchesActivity) device.current()).fromShare);
	}

	@Test
	public void deletingAMatchAfterConfirmingReloadsTheList() throws Exception {
		reply("match-delete.php", "1");
		device.tap(device.row(R.id.ActivityMenuMatchesList, 1).findViewById(R.id.MatchDeleteButton));
		device.dialogButton(AlertDialog.BUTTON_POSITIVE);
		String log = log();
		assertTrue(log, log.contains("GET match-delete.php user=7&id=102"));
		assertTrue(shows(R.string.match_deleted_successfully));
		// Splitting on matches-get.php gives one more part than there are occurrences. The two
		// loads are the start and the reload after a successful delete.
		assertEquals(2, log.split("matches-get.php").length - 1);
	}

	@Test
	public void deleteIsOfferedOnlyForUnplayedOrEndedMatchesAndAFailedDeleteIsSilent() throws Exception {
		// A running league match with goals (row 0) and a running match at 1-1 (row 2) cannot be deleted
		assertEquals(View.GONE, device.row(R.id.ActivityMenuMatchesList, 0).findViewById(R.id.MatchDeleteButton).getVisibility());
		// Row 2 is 103, a running match at 1-1 with no delete button.
		assertEquals(View.GONE, device.row(R.id.ActivityMenuMatchesList, 2).findViewById(R.id.MatchDeleteButton).getVisibility());
		reply("match-delete.php", "-1");
		// Row 6 is 107, a finished loss, so delete is offered. The -1 answer shows no success and
		// does not reload, leaving one matches-get.php in the log.
		device.tap(device.row(R.id.ActivityMenuMatchesList, 6).findViewById(R.id.MatchDeleteButton));
		device.dialogButton(AlertDialog.BUTTON_POSITIVE);
		String log = log();
		assertTrue(log, log.contains("GET match-delete.php user=7&id=107"));
		assertFalse(shows(R.string.match_deleted_successfully));
		assertEquals(1, log.split("matches-get.php").length - 1);
	}

	@Test
	public void clearingFinishedMatchesAfterConfirming() throws Exception {
		reply("matches-clear.php", "1");
		// The reload after clearing returns only 102, so the list has that match plus the
		// new-match row. With no finished match left, the clear button hides.
		reply("matches-get.php", match(102, 0, 7, 9, "demo", "champ", 0, 0, 2, 0, 1, 0, 0, 0, 0, "") + GOAL + ";;1\n");
		device.click(R.id.topbar_button_clear_matches);
		device.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(log().contains("GET matches-clear.php user=7"));
		assertTrue(shows(R.string.match_deleted_successfully));
		assertEquals(2, ((ListView) device.view(R.id.ActivityMenuMatchesList)).getAdapter().getCount());
		assertEquals(View.GONE, device.view(R.id.topbar_button_clear_matches).getVisibility());
	}

	@Test
	public void newMatchOpensFromThePlusButtonAndTheLastRow() {
		device.click(R.id.topbar_button_plus);
		assertEquals(MenuMatchesRequestNewActivity.class, device.current().getClass());
		device.back();
		assertEquals(MenuMatchesActivity.class, device.current().getClass());
		// Row 8 is the new-match row after the eight matches.
		device.tap(device.row(R.id.ActivityMenuMatchesList, 8));
		assertEquals(MenuMatchesRequestNewActivity.class, device.current().getClass());
	}

	@Test
	public void finishedMatchOffersARematchAndOthersIgnoreTaps() {
		// Waiting for the opponent's lineup and a deleted match: nothing opens
		assertNull(tapForScreen(device.row(R.id.ActivityMenuMatchesList, 4)));
		assertNull(tapForScreen(device.row(R.id.ActivityMenuMatchesList, 7)));
		// Row 5 is the win over rival; tapping it opens a new request with rival's name filled as
		// a rematch.
		device.tap(device.row(R.id.ActivityMenuMatchesList, 5));
		assertEquals(MenuMatchesRequestNewActivity.class, device.current().getClass());
		assertEquals("rival", text(R.id.menu_matches_new_request_username));
	}

	@Test
	public void opponentNameOpensTheirProfile() throws Exception {
		reply("user-profile-get.php", UsersTest.PROFILE);
		// Row 2 is 103, where ace is local and demo the visitor, so the opponent name opens ace's
		// profile.
		device.tap(device.row(R.id.ActivityMenuMatchesList, 2).findViewById(R.id.MatchOponentUsernameContainer));
		assertEquals(MenuUserProfileActivity.class, device.current().getClass());
		assertTrue(log().contains("GET user-profile-get.php username=ace&user=7"));
	}

	@Test
	public void liveMatchesListShowsBothUsersAndViews() throws Exception {
		device.click(R.id.button_menu_tv);
		assertEquals(MenuMatchesLiveActivity.class, device.current().getClass());
		assertEquals(2, ((ListView) device.view(R.id.ActivityMenuMatchesList)).getAdapter().getCount());
		View row = device.row(R.id.ActivityMenuMatchesList, 0);
		assertEquals("ace", ((TextView) row.findViewById(R.id.MatchLocalUsername)).getText().toString());
		assertEquals("bold", ((TextView) row.findViewById(R.id.MatchVisitanteUsername)).getText().toString());
		// The live row shows 120 views, and the featured badge is visible for match 201.
		assertEquals("120", ((TextView) row.findViewById(R.id.match_views)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.match_featured).getVisibility());
		assertTrue(log().contains("GET live-matches-get.php user=7&vc="));
	}

	@Test
	public void aLiveMatchWithoutItsOptionalGoalIsListed() throws Exception {
		// This line ends right after the views and the following flag, with no goal or trailing
		// fields, and still forms a row.
		reply("live-matches-get.php", match(202, 0, 22, 23, "calm", "dart", 0, 0, 3, 0, 2, 0, 0, 0, 0, "") + ";;35;;0\n");
		device.click(R.id.button_menu_tv);
		assertEquals(1, ((ListView) device.view(R.id.ActivityMenuMatchesList)).getAdapter().getCount());
		assertEquals("calm", ((TextView) device.row(R.id.ActivityMenuMatchesList, 0).findViewById(R.id.MatchLocalUsername)).getText().toString());
	}

	@Test
	public void watchingALiveMatchFromTheStartOrFromAnEvent() {
		device.click(R.id.button_menu_tv);
		View row = device.row(R.id.ActivityMenuMatchesList, 0);
		// A live row opens the game from movement 0 with fromMatchesLive set.
		Intent watch = tapForScreen(row);
		assertEquals(0, game(watch).current_movement);
		assertTrue(watch.getBooleanExtra("fromMatchesLive", false));
		LinearLayout events = row.findViewById(R.id.MatchInfo);
		// Goal by Cy has 4 as its third number, so watching from it starts at 4 - 2 = 2.
		assertEquals(2, game(tapForScreen(events.getChildAt(0))).current_movement);
	}

	@Test
	public void eitherLiveUserOpensTheirProfile() throws Exception {
		reply("user-profile-get.php", UsersTest.PROFILE);
		device.click(R.id.button_menu_tv);
		// Row 1 is 202: calm is local and dart the visitor, and each name container opens its own
		// profile.
		device.tap(device.row(R.id.ActivityMenuMatchesList, 1).findViewById(R.id.MatchLocalUsernameContainer));
		assertEquals(MenuUserProfileActivity.class, device.current().getClass());
		device.back();
		assertEquals(MenuMatchesLiveActivity.class, device.current().getClass());
		device.tap(device.row(R.id.ActivityMenuMatchesList, 1).findViewById(R.id.MatchVisitanteUsernameContainer));
		String log = log();
		assertTrue(log, log.contains("GET user-profile-get.php username=calm&user=7"));
		assertTrue(log, log.contains("GET user-profile-get.php username=dart&user=7"));
	}
}
