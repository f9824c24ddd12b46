/*
 * Checks the behaviour every screen gets from CCSActivity by launching the app or opening
 * settings, then reading the top bar, bottom menu panels, banners and messages. setUp logs in with
 * a user-coins.php answer of 1234567 coins and 25 crowns before each test. Menu entries are
 * checked through the intents they start rather than by driving each screen. Pushes are fed
 * straight to the messaging service, and leaving the app is checked through the killed process.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

/**
 * What every screen shares (CCSActivity): top bar, bottom menu, banners and the back key, on the
 * matches list the app starts on and the settings screen its menu opens, against the game-server
 * stand-in. (The top bar's OK/KO messages are driven by SettingsTest's password change.)
 */
@RunWith(RobolectricTestRunner.class)
public class SharedScreenTest extends AppTestBase {

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		// Coins and crowns, in the form user-coins.php answers them.
		loggedIn("1234567;;25");
	}

	private int visibility(int id) {
		return device.view(id).getVisibility();
	}

	@Test
	public void coinsAndCrownsFromTheServerShowGroupedInTheTopBar() throws Exception {
		device.launch();
		assertTrue(log().contains("GET user-coins.php user=7"));
		// Coins are grouped by thousands with dots.
		assertEquals("1.234.567", text(R.id.menu_text_online_coins));
		assertEquals("25", text(R.id.menu_text_online_crowns));
		// Other screens show the stored numbers
		device.click(R.id.button_menu_settings);
		assertEquals("1.234.567", text(R.id.menu_text_online_coins));
		// Only the launch fetched the coins.
		assertEquals(1, count("user-coins.php"));
	}

	@Test
	public void anUnvalidatedEmailHidesCompetitionsAndForumAndTheBannerResendsTheEmail() throws Exception {
		// An answer of 0 means the email is not validated.
		reply("user-validated.php", "0");
		reply("user-validation-resend.php", "1");
		openFromMenu(R.id.button_menu_settings);
		assertTrue(log().contains("GET user-validated.php user=7"));
		assertEquals(View.VISIBLE, visibility(R.id.validation_message));
		assertEquals(View.GONE, visibility(R.id.button_menu_competitions));
		assertEquals(View.GONE, visibility(R.id.button_menu_competitions_separator));
		assertEquals(View.GONE, visibility(R.id.button_menu_forum));

		device.click(R.id.validation_message);
		assertTrue(log().contains("GET user-validation-resend.php user=7"));
		assertTrue(shows(R.string.validate_message_ok));
		// The loading message is hidden again once the resend is answered.
		assertEquals(View.GONE, visibility(R.id.loading_message));
		// Asked on every screen while not validated: the matches list, settings, and settings again
		assertEquals(3, count("user-validated.php"));
	}

	@Test
	public void menuTabsOpenTheirPanelAndEachEntryOpensItsScreen() {
		openFromMenu(R.id.button_menu_settings);
		// Each tab opens its own panel and closes the other, and tapping an open tab closes it.
		device.click(R.id.banner_button_play);
		assertEquals(View.VISIBLE, visibility(R.id.MenuBannerPlay));
		device.click(R.id.banner_button_my_team);
		assertEquals(View.VISIBLE, visibility(R.id.MenuBannerTeam));
		assertEquals(View.GONE, visibility(R.id.MenuBannerPlay));
		device.click(R.id.banner_button_my_team);
		assertEquals(View.GONE, visibility(R.id.MenuBannerTeam));

		Object[][] entries = {{R.id.button_offline_menu, MenuOfflineActivity.class}, {R.id.button_hability_games, MenuHabilityActivity.class},
				{R.id.button_menu_challenges, MenuChallengesActivity.class}, {R.id.button_menu_matches, MenuMatchesActivity.class},
				{R.id.button_menu_competitions, MenuCompetitionsActivity.class}, {R.id.button_menu_forum, MenuForumActivity.class},
				{R.id.button_menu_matches_requests, MenuMatchesRequestsActivity.class}, {R.id.button_menu_team, MenuTeamActivity.class},
				{R.id.button_menu_lineups, MenuLineupsActivity.class}, {R.id.button_menu_squad, MenuSquadActivity.class},
				{R.id.button_menu_scout, MenuScoutActivity.class}, {R.id.button_menu_transfers, MenuTransfersActivity.class},
				{R.id.button_menu_store, MenuStoreActivity.class}, {R.id.button_menu_ranking, MenuRankingActivity.class},
				{R.id.button_menu_tv, MenuMatchesLiveActivity.class}, {R.id.button_menu_my_profile, MenuUserProfileActivity.class},
				{R.id.button_menu_online_users, MenuUsersOnlineActivity.class}, {R.id.button_menu_settings, SettingsActivity.class}};
		for (Object[] entry : entries) {
			// The screen each entry asks for (each is driven by its own area's tests)
			device.view((Integer) entry[0]).performClick();
			// Pops the intent of the activity the click asked to start, so each entry is checked
			// without opening its screen.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
			// My profile opens the user profile screen with the logged-in name and the myprofile
			// flag.
			if (entry[1] == MenuUserProfileActivity.class) {
				assertEquals("demo", next.getStringExtra("username"));
				assertTrue(next.getBooleanExtra("myprofile", false));
			}
		}
		device.view(R.id.button_menu_exit).performClick();
		// The exit entry ends the app by killing its process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void helpButtonTogglesTheHelpOnlyWhileHelpIsOn() {
		device.launch();
		assertEquals(View.VISIBLE, visibility(R.id.topbar_button_help));
		assertEquals(View.GONE, visibility(R.id.HelpContainer));
		device.click(R.id.topbar_button_help);
		assertEquals(View.VISIBLE, visibility(R.id.HelpContainer));
		device.click(R.id.topbar_button_help);
		assertEquals(View.GONE, visibility(R.id.HelpContainer));

		// With help switched off, the next screen opened hides the help button.
		device.core().d.setOption("settings_help", "0");
		open(MenuMatchesActivity.class);
		assertEquals(View.GONE, visibility(R.id.topbar_button_help));
	}

	@Test
	public void withoutNetworkTheScreenSaysSo() {
		device.launch();
		assertEquals(View.GONE, visibility(R.id.without_connection_message));
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no active network from now on, so the next screen opened shows the message.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		device.click(R.id.button_menu_settings);
		assertEquals(View.VISIBLE, visibility(R.id.without_connection_message));
		assertTrue(shows(R.string.label_without_connection));
	}

	@Test
	public void pushedMatchesRequestsAndTransfersMarkTheMenuOfTheNextScreen() {
		device.launch();
		MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		for (String type : new String[] {"NEW_MATCH", "NEW_REQUEST", "OFFER_RECEIVED", "TRANSFER_COMPLETE"}) {
			// Each pushed message carries only its type.
			push.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", type)));
		}
		device.click(R.id.button_menu_settings);
		assertEquals(string(R.string.new_matches), text(R.id.button_menu_matches_count));
		assertEquals(View.VISIBLE, visibility(R.id.button_menu_matches_count));
		assertEquals(string(R.string.new_requests), text(R.id.button_menu_requests_count));
		assertEquals(string(R.string.new_transfers_and_offers), text(R.id.button_menu_transfers_count));
		// The notification markers on the play and team tabs turn this translucent red.
		int red = Color.parseColor("#90ff0000");
		assertEquals(red, ((ColorDrawable) device.view(R.id.banner_button_play_notification).getBackground()).getColor());
		assertEquals(red, ((ColorDrawable) device.view(R.id.banner_button_team_notification).getBackground()).getColor());
	}

	// No screen launches another by its name yet: called here as the settings screen would
	@Test
	public void aScreenLaunchedByItsNameOpensWithBackToTheScreenThatLaunchedIt() {
		openFromMenu(R.id.button_menu_settings);
		CCSActivity settings = (CCSActivity) device.current();
		// Starts the screen from its class name given as a string.
		settings.launchActivity(settings, MenuOfflineActivity.class.getName(), false);
		// Lets the started activity come up before it is checked.
		device.settle();
		assertEquals(MenuOfflineActivity.class, device.current().getClass());
		device.back();
		assertEquals(SettingsActivity.class, device.current().getClass());
	}

	@Test
	public void backKeyGoesToTheMatchesListAndLeavesTheAppFromThere() {
		openFromMenu(R.id.button_menu_settings);
		// Back from settings lands on the matches list, and back again from there ends the
		// process.
		device.back();
		assertEquals(MenuMatchesActivity.class, device.current().getClass());
		device.back();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
