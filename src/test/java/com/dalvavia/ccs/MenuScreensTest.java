/*
 * Reaches several menu screens through the control that opens each one. Each test checks the
 * screen reached, what it lists from canned server answers, and the request it logs. setUp gives
 * every test the menu answers, the user's team and a two-row ranking. All tests but the
 * remember-password one log in as user 7 before opening their first screen. The last test feeds
 * raw touch events to a selector arrow and advances the main looper by hand to time how the arrow
 * repeats.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The menu hub, the ranking, retirements, remember-password and challenge detail screens and held
 * selector arrows, each reached through the control that opens it, with the game-server stand-in's
 * data. (The requests list rows and a message carried to the next screen are driven by
 * MatchRequestsTest and ChallengesTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest extends AppTestBase {

	static final String MYTEAM = "DEMO;;1;;#cc0000;;#cc0000;;#ffffff;;-1;;#0000cc;;#0000cc;;#ffffff;;1;;3;;50;;100;;1;;0;;10;;12;;1;;0;;20;;10;;1;;#ffffff;;#cccccc\n";
	static final String RANKING = "1;;11;;alice;;250000;;-1;;#cc0000;;#cc0000;;#ffffff;;2;;2\n"
			+ "2;;12;;bob;;180000;;1;;#0000cc;;#ffffff;;#000000;;2;;1\n";

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		menuReplies("100;;2");
		reply("myteam-get.php", MYTEAM);
		reply("users-ranking-get.php", RANKING);
	}

	/**
	 * Looks the list up on whichever activity is current, so it follows screen changes.
	 */
	private ListView list(int id) {
		return (ListView) device.current().findViewById(id);
	}

	@Test
	public void welcomeOpensTheMenuHubWhoseMenuOpensAScreenThatGoesBackToIt() throws Exception {
		device.login(7, "demo", "secret");
		open(MenuWelcomeActivity.class);
		device.click(R.id.welcome_ok);
		assertEquals(MenuActivity.class, device.current().getClass());
		device.click(R.id.button_menu_ranking);
		assertEquals(MenuRankingActivity.class, device.current().getClass());
		// Back from the ranking returns to the hub that opened it.
		device.back();
		assertEquals(MenuActivity.class, device.current().getClass());
	}

	@Test
	public void rankingButtonListsTheServersRankingAndARowOpensThatProfile() throws Exception {
		device.login(7, "demo", "secret");
		openFromMenu(R.id.button_menu_ranking);
		assertEquals(MenuRankingActivity.class, device.current().getClass());
		// Two rows, one per ranking line.
		assertEquals(2, list(R.id.list).getAdapter().getCount());
		assertTrue(device.texts().contains("alice"));
		assertTrue(device.texts().contains("2500 " + string(R.string.points)));
		// The first page, 0, is the one requested.
		assertTrue(log().contains("GET users-ranking-get.php page=0&user=7"));
		// Row 1 is bob, and his name reaches the profile screen as the username extra.
		device.pick(R.id.list, 1);
		assertEquals(MenuUserProfileActivity.class, device.current().getClass());
		assertEquals("bob", device.current().getIntent().getStringExtra("username"));
	}

	@Test
	public void squadRetirementsButtonListsRetiredPlayersAndBackReturnsToTheSquad() throws Exception {
		reply("retirements-get.php", "501;;9;;Oldtimer;;es;;PL;;30;;30;;3;;3;;3;;3;;120;;45\n"
				+ "502;;1;;Keeper;;it;;GK;;32;;31;;4;;2;;3;;4;;200;;0\n");
		device.login(7, "demo", "secret");
		open(MenuSquadActivity.class);
		device.click(R.id.topbar_button_retirements);
		assertEquals(MenuRetirementsActivity.class, device.current().getClass());
		// Two rows, one per retirement line.
		assertEquals(2, list(R.id.list).getAdapter().getCount());
		assertTrue(log().contains("GET retirements-get.php user=7"));
		device.back();
		assertEquals(MenuSquadActivity.class, device.current().getClass());
	}

	@Test
	public void rememberPasswordRefusesAnEmailWithoutAtAndSendsAValidOne() throws Exception {
		device.launch();
		device.click(R.id.weblink);
		assertEquals(MenuRememberPasswordActivity.class, device.current().getClass());
		// Without an @ sign the email is refused locally, and nothing is logged for it.
		device.type(R.id.login_email, "demo.example.com");
		device.click(R.id.button_remember_password_send);
		assertTrue(shows(R.string.invalid_email));
		assertFalse(log().contains("user-remember-password-request.php"));
		reply("user-remember-password-request.php", "1");
		device.type(R.id.login_email, "demo@example.com");
		device.click(R.id.button_remember_password_send);
		assertTrue(shows(R.string.remember_password_sent));
		assertTrue(log().contains("GET user-remember-password-request.php email=demo@example.com"));
		device.back();
		// Back from remember-password returns to the login screen.
		assertEquals(MenuLoginActivity.class, device.current().getClass());
	}

	@Test
	public void challengeRowOpensItsDetailWithItsGames() throws Exception {
		reply("challenges-get.php", "31;;First steps;;Win two games;;0;;2030-12-31;;900;;10;;Star;;PLAYER;;es;;PL;;30;;30;;3;;3;;3;;3;; ;;Game one;;Game two\n");
		// The detail answer holds two games, 41 and 42, which become the detail list's two rows.
		reply("challenge-get.php", "31;;First steps;;Win two games;;2030-12-31;;900;;10;;Star;;PLAYER;;es;;PL;;30;;30;;3;;3;;3;;3;; "
				+ ";;41;;Game one;;Score 3 goals@@Win;;0;;42;;Game two;;Keep a clean sheet;;1\n");
		device.login(7, "demo", "secret");
		open(MenuChallengesActivity.class);
		device.tap(device.row(R.id.list, 0));
		assertEquals(MenuChallengeDetailActivity.class, device.current().getClass());
		assertTrue(log().contains("GET challenge-get.php challenge=31&user=7"));
		assertTrue(device.texts().contains("Win two games"));
		assertEquals(2, list(R.id.list).getAdapter().getCount());
	}

	@Test
	public void heldArrowStepsOnceAtOnceThenRepeatsUntilReleased() throws Exception {
		device.login(7, "demo", "secret");
		open(MenuMatchesRequestNewActivity.class);
		View goals = device.view(R.id.MenuMatchesNewGoalLimit);
		View next = goals.findViewById(R.id.MenuSelectorNext);
		TextView value = (TextView) goals.findViewById(R.id.MenuSelectorValue);
		// Down and up share the downTime t, and up is stamped 650 ms later.
		long t = SystemClock.uptimeMillis();
		// Pressing steps the goal limit once right away, from its default 3 to 4.
		next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("4", value.getText().toString());
		// After 500 ms held, one repeat has fired, giving 5; 100 ms more fires another, giving 6.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("5", value.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("6", value.getText().toString());
		next.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_UP, 1, 1, 0));
		// A further second after release brings no step, so the value stays 6.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("6", value.getText().toString());
	}
}
