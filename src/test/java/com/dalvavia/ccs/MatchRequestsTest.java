/*
 * Drives the match-request screens from the matches list: the received requests and their detail,
 * and accepting or rejecting one. It also covers sending a new request by name, at random or from
 * recent users, and choosing the lineups a match waits for. Each test starts from setUp's launch
 * with two lineups, Attack (players 301-305) and Defence (311-315), and two received requests, 501
 * from rival and 502 from champ. Each test checks both the screen reached and the exact request
 * line logged. The player parameters show a slot rule: sending a request or a lineup as local
 * fills player1-5 and player11-15, while accepting or playing as visitor fills player6-10 and
 * player16-20.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Match requests: the received list, seeing, accepting and rejecting one, sending a new one
 * (by name, random or picked from the recent users) and sending the lineups a new match asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchRequestsTest extends AppTestBase {

	// One line of lineups-get.php: a lineup of five players numbered from `player`
	static String lineup(int id, String name, int player) {
		// For example, lineup(31, "Attack", 301) gives 31;;Attack;;0, then five player groups for
		// ids 301 to 305 numbered 1 to 5, each ending in a space field, and a closing newline.
		StringBuilder line = new StringBuilder(id + ";;" + name + ";;0");
		for (int i = 0; i < 5; i++) {
			line.append(";;").append(player + i).append(";;").append(i + 1).append(";;P;;N").append(player + i)
					.append(";;175;;180;;70;;5;;6;;7;; ");
		}
		return line + "\n";
	}

	/**
	 * Attack comes first and Defence second, so by default Attack starts and Defence is the
	 * reserve, as the accept and send assertions expect.
	 */
	static final String LINEUPS = lineup(31, "Attack", 301) + lineup(32, "Defence", 311);

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		loggedIn("1500;;4");
		reply("lineups-get.php", LINEUPS);
		reply("matches-requests-get.php",
				"501;;8;;7;;rival;;4;;200;;12;;1;;3;;50;;100;;5;;10;;100\n"
				+ "502;;9;;7;;champ;;3;;0;;20;;0;;0;;50;;90;;0;;10;;100\n");
		// Launched only after the answers are set, so the first screen's load already sees them.
		device.launch();
	}

	/**
	 * Position 0 is rival's request 501 and position 1 is champ's 502.
	 */
	private void openRequest(int position) {
		device.click(R.id.button_menu_matches_requests);
		device.tap(device.row(R.id.ActivityMenuMatchesList, position));
		assertEquals(MenuMatchesRequestViewActivity.class, device.current().getClass());
	}

	private void openNewRequest() {
		device.click(R.id.topbar_button_plus);
		assertEquals(MenuMatchesRequestNewActivity.class, device.current().getClass());
	}

	@Test
	public void requestsListShowsEachReceivedRequest() throws Exception {
		device.click(R.id.button_menu_matches_requests);
		assertEquals(MenuMatchesRequestsActivity.class, device.current().getClass());
		ListView list = (ListView) device.view(R.id.ActivityMenuMatchesList);
		// The adapter has three rows for two requests, while the title count shows 2, so the count
		// follows the requests, not the rows.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("2", text(R.id.topbar_title_count));
		View row = device.row(R.id.ActivityMenuMatchesList, 0);
		assertEquals("rival", ((TextView) row.findViewById(R.id.MatchRequestOponent)).getText().toString());
		assertEquals("200", ((TextView) row.findViewById(R.id.MatchRequestCoins)).getText().toString());
		// The expected text stops at vc=, so that value is not checked.
		assertTrue(log().contains("GET matches-requests-get.php user=7&vc="));
	}

	@Test
	public void aRequestShowsItsOpponentAndConditions() {
		openRequest(0);
		assertEquals("rival", text(R.id.MatchRequestOponent));
		// Level 12, goals 4 and coins 200 here, and field 3 and ball 5 below, all come from
		// rival's request line.
		assertEquals("12", text(R.id.UserLevel));
		assertEquals("4", text(R.id.MatchRequestGoals));
		assertEquals("200", text(R.id.MatchRequestCoins));
		assertEquals(string(R.string.field_3), text(R.id.FieldName));
		assertEquals(string(R.string.ball_5), text(R.id.BallName));
		assertTrue(device.texts().contains("Attack"));
	}

	@Test
	public void acceptingWithLineupsCreatesTheMatch() throws Exception {
		reply("match-request-response.php", "1");
		openRequest(0);
		device.click(R.id.topbar_button_ok);
		// Accepting sends Attack's 301-305 as player6-10 and Defence's 311-315 as player16-20.
		assertTrue(log().contains("GET match-request-response.php user=7&id=501&request_accepted=1"
				+ "&player6=301&player7=302&player8=303&player9=304&player10=305"
				+ "&player16=311&player17=312&player18=313&player19=314&player20=315"));
		assertEquals(MenuMatchesActivity.class, device.current().getClass());
		assertTrue(shows(R.string.match_created));
	}

	@Test
	public void rejectingReturnsToTheRequests() throws Exception {
		reply("match-request-response.php", "1");
		openRequest(1);
		// Request 502 shows no lineup box. Rejecting it sends request_accepted=0 with no players,
		// and the trailing newline in the expected text proves nothing follows.
		assertEquals(View.GONE, device.view(R.id.MatchLineupsBox).getVisibility());
		device.click(R.id.topbar_button_ko);
		assertTrue(log().contains("GET match-request-response.php user=7&id=502&request_accepted=0\n"));
		assertEquals(MenuMatchesRequestsActivity.class, device.current().getClass());
		assertTrue(shows(R.string.match_rejected));
	}

	@Test
	public void acceptingWithoutEnoughCoinsSaysSoAndOtherRepliesShowNothing() throws Exception {
		openRequest(1);
		// The -6 answer must show the not-enough-coins message. That message is dismissed by
		// clicking it before the next attempt.
		reply("match-request-response.php", "-6");
		device.click(R.id.topbar_button_ok);
		assertTrue(shows(R.string.not_enough_coins));
		device.view(R.id.TopBarMessageKO).performClick();
		// An answer of 0 is neither success nor a known refusal, so the screen stays open and both
		// top-bar messages stay hidden.
		reply("match-request-response.php", "0");
		device.click(R.id.topbar_button_ok);
		assertEquals(MenuMatchesRequestViewActivity.class, device.current().getClass());
		assertEquals(View.GONE, device.view(R.id.TopBarMessageOK).getVisibility());
		assertEquals(View.GONE, device.view(R.id.TopBarMessageKO).getVisibility());
	}

	@Test
	public void challengingAUserByNameWithBetAndGoalLimit() throws Exception {
		reply("match-request-send.php", "1");
		openNewRequest();
		device.click(R.id.CreateMatcMethodUsername);
		device.type(R.id.menu_matches_new_request_username, "rival");
		// One step each takes the goal limit from 3 to 4 and the bet to 50, which gives
		// goal_limit=4&coins=50.
		device.arrow(R.id.MenuMatchesNewGoalLimit, R.id.MenuSelectorNext, 1);
		device.arrow(R.id.MenuMatchesNewBet, R.id.MenuSelectorNext, 1);
		device.click(R.id.topbar_button_ok);
		assertTrue(log().contains("GET match-request-send.php user=7&username=rival&goal_limit=4&coins=50"
				+ "&player1=301&player2=302&player3=303&player4=304&player5=305"
				+ "&player11=311&player12=312&player13=313&player14=314&player15=315"));
		assertEquals(MenuMatchesActivity.class, device.current().getClass());
		assertTrue(shows(R.string.request_send_successfully));
		// The chosen goal limit is stored as the default_goal_limit option for later requests.
		assertEquals("4", device.core().d.getOption("default_goal_limit", ""));
	}

	@Test
	public void challengingARandomOpponentWithoutLineupsBettingAtMostMyCoins() throws Exception {
		reply("match-request-send.php", "1");
		// With an empty lineups answer, no player parameters are sent and the success message is
		// the default-lineup one.
		reply("lineups-get.php", "");
		// With 40 coins, the bet step that reaches 50 for a richer user must stop at 40, which
		// gives coins=40.
		device.core().d.setOption("user_coins", "40");
		// With no matches yet, the list's own start widget opens the new request
		assertTrue(device.view(R.id.StartNewMatchWidget).isShown());
		device.click(R.id.StartNewMatchWidget);
		assertEquals(MenuMatchesRequestNewActivity.class, device.current().getClass());
		device.click(R.id.CreateMatcMethodRandom);
		assertEquals(View.VISIBLE, device.view(R.id.random_user_message).getVisibility());
		device.arrow(R.id.MenuMatchesNewBet, R.id.MenuSelectorNext, 1);
		device.click(R.id.topbar_button_ok);
		// A random opponent sends an empty username, and the goal limit stays at its default of 3.
		assertTrue(log().contains("GET match-request-send.php user=7&username=&goal_limit=3&coins=40\n"));
		assertTrue(shows(R.string.request_send_successfully_default_lineup));
	}

	@Test
	public void anEmptyNameIsRefusedAndEachServerRefusalShowsItsMessage() throws Exception {
		openNewRequest();
		device.click(R.id.CreateMatcMethodUsername);
		// With the name field left empty, the request is refused on the device and never logged.
		device.click(R.id.topbar_button_ok);
		assertTrue(shows(R.string.invalid_username));
		assertFalse(log().contains("match-request-send.php"));

		device.type(R.id.menu_matches_new_request_username, "ghost");
		// Each server code and the text it must show. Every refusal leaves the new-request screen
		// open, so the loop can try the next code.
		String[][] refusals = { { "-3", string(R.string.no_user_found) }, { "-4", string(R.string.no_request_yourself) },
				{ "-5", string(R.string.another_request_to_this_user) }, { "-6", string(R.string.not_enough_coins) },
				{ "-1", string(R.string.problem_connecting_server) } };
		for (String[] refusal : refusals) {
			reply("match-request-send.php", refusal[0]);
			device.click(R.id.topbar_button_ok);
			assertTrue(refusal[0], device.texts().contains(refusal[1]));
		}
		assertEquals(MenuMatchesRequestNewActivity.class, device.current().getClass());

		// The same -5 after a random request must show a different message than after a named one.
		reply("match-request-send.php", "-5");
		device.back();
		openNewRequest();
		device.click(R.id.CreateMatcMethodRandom);
		device.click(R.id.topbar_button_ok);
		assertTrue(shows(R.string.another_request_random));
	}

	@Test
	public void pickingARecentUserToChallenge() throws Exception {
		// The answer lists the user's own entry (7, demo) and rival twice, yet only two rows
		// appear, rival then champ, so the self entry and the duplicate are dropped.
		reply("users-recent-get.php", "8;;rival;;2\n7;;demo;;0\n9;;champ;;12\n8;;rival;;2\n");
		openNewRequest();
		device.click(R.id.CreateMatcMethodOnline);
		assertEquals(MenuMatchesRequestNewOnlineUsersActivity.class, device.current().getClass());
		ListView list = (ListView) device.view(R.id.listUsersOnline);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", text(R.id.topbar_title_count));
		// Row 1 is champ; picking it returns to the new-request screen with the name filled and
		// the options shown.
		device.pick(R.id.listUsersOnline, 1);
		assertEquals(MenuMatchesRequestNewActivity.class, device.current().getClass());
		assertEquals("champ", text(R.id.menu_matches_new_request_username));
		assertEquals(View.VISIBLE, device.view(R.id.CreateMatchOptions).getVisibility());
		assertTrue(log().contains("GET users-recent-get.php user=7"));
	}

	@Test
	public void sendingTheLineupsAMatchWaitsFor() throws Exception {
		// In match 104 demo is local and the local lineup flag is set, so its row opens the lineup
		// screen. The update button reloads the list to pick up this answer.
		reply("matches-get.php",
				MatchesTest.match(104, 0, 7, 11, "demo", "bold", 0, 0, 0, 0, 1, 0, 0, 1, 0, "") + MatchesTest.GOAL + ";;0\n");
		reply("match-lineup-response.php", "1");
		device.click(R.id.topbar_button_update);
		device.tap(device.row(R.id.ActivityMenuMatchesList, 0));
		assertEquals(MenuMatchesLineupActivity.class, device.current().getClass());
		assertEquals("bold", text(R.id.MatchRequestOponent));
		// Second lineup as the starting one; the first one then shares no player with it and is the reserve
		device.arrow(R.id.MenuMatchesStartingLineup, R.id.MenuSelectorNext, 1);
		device.click(R.id.topbar_button_ok);
		// Defence 311-315 starts as player1-5 and Attack 301-305 is the reserve as player11-15.
		assertTrue(log().contains("GET match-lineup-response.php user=7&id=104"
				+ "&player1=311&player2=312&player3=313&player4=314&player5=315"
				+ "&player11=301&player12=302&player13=303&player14=304&player15=305"));
		assertEquals(MenuMatchesActivity.class, device.current().getClass());
		assertTrue(shows(R.string.lineup_saved));
	}

	@Test
	public void theChosenReserveStaysChosenWhenTheStartingLineupChanges() throws Exception {
		// "Mixed" shares player 305 with "Attack", so it is no reserve while "Attack" starts
		reply("lineups-get.php", LINEUPS + lineup(33, "Mixed", 305) + lineup(34, "Youth", 321));
		// Match 104 again, with demo local, so the saved lineups go in player1-5 and player11-15.
		reply("matches-get.php",
				MatchesTest.match(104, 0, 7, 11, "demo", "bold", 0, 0, 0, 0, 1, 0, 0, 1, 0, "") + MatchesTest.GOAL + ";;0\n");
		reply("match-lineup-response.php", "1");
		device.click(R.id.topbar_button_update);
		device.tap(device.row(R.id.ActivityMenuMatchesList, 0));
		// Reserves Defence and Youth: Youth; then Defence starts, and the reserves are Attack, Mixed and Youth
		device.arrow(R.id.MenuMatchesReserveLineup, R.id.MenuSelectorNext, 1);
		device.arrow(R.id.MenuMatchesStartingLineup, R.id.MenuSelectorNext, 1);
		// Youth is still a valid reserve once Defence starts, so it stays chosen even though the
		// reserve choices have changed around it.
		assertEquals("Youth", ((TextView) device.view(R.id.MenuMatchesReserveLineup).findViewById(R.id.MenuSelectorValue)).getText().toString());
		device.click(R.id.topbar_button_ok);
		// Defence starts as 311-315, and Youth, built from 321, is the reserve as 321-325.
		assertTrue(log().contains("&player1=311&player2=312&player3=313&player4=314&player5=315"
				+ "&player11=321&player12=322&player13=323&player14=324&player15=325"));
	}

	@Test
	public void withoutLineupsDefaultPlayersAreSentAndARefusalStaysWithTheConnectionMessage() throws Exception {
		// Here demo (user 7) is the visitor and the visitor lineup flag is set, so the lineup goes
		// in player6-10.
		reply("matches-get.php",
				MatchesTest.match(104, 0, 11, 7, "bold", "demo", 0, 0, 0, 0, 1, 0, 0, 0, 1, "") + MatchesTest.GOAL + ";;0\n");
		reply("match-lineup-response.php", "-1");
		reply("lineups-get.php", "");
		device.click(R.id.topbar_button_update);
		device.tap(device.row(R.id.ActivityMenuMatchesList, 0));
		device.click(R.id.topbar_button_ok);
		// With no lineups, each of the five slots is sent as player id 1 and nothing follows.
		assertTrue(log().contains("GET match-lineup-response.php user=7&id=104"
				+ "&player6=1&player7=1&player8=1&player9=1&player10=1\n"));
		// A -1 answer keeps the lineup screen open with the connection message.
		assertEquals(MenuMatchesLineupActivity.class, device.current().getClass());
		assertTrue(shows(R.string.problem_connecting_server));
	}
}
