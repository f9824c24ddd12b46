/*
 * Tests the settings screen by clicking its switches and selectors, then reading both the stored
 * option from the core's option store and the drawable each indicator image was created from.
 * setUp logs in and opens settings from the bottom menu before every test. The local switches only
 * change options. The notification switches and the password form also send requests, which are
 * checked in log(). The password change replaces the stored password and hash, after which
 * checkUser must still pass.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen, opened from the bottom menu, against the game-server stand-in. (The music
 * switch is in CoreTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		// The argument gives coins and crowns, in the form SharedScreenTest's top bar shows them.
		loggedIn("1500;;4");
		openFromMenu(R.id.button_menu_settings);
		assertEquals(SettingsActivity.class, device.current().getClass());
	}

	private String option(String name) {
		// Reads a stored option, or an empty string when it is not set.
		return device.core().d.getOption(name, "");
	}

	private int indicator(int id) {
		// The drawable resource the indicator was made from tells on from off.
		return shadowOf(((ImageView) device.view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachLocalSwitchFlipsItsOptionAndIndicator() {
		// Each row pairs a switch with its indicator, and options holds the matching stored option
		// in the same order.
		int[][] switches = {{R.id.settings_help, R.id.settings_indicator_help}, {R.id.settings_sounds, R.id.settings_indicator_sounds},
				{R.id.settings_vibration, R.id.settings_indicator_vibration}, {R.id.settings_match_help, R.id.settings_indicator_match_help}};
		String[] options = {"settings_help", "settings_sounds", "settings_vibration", "settings_match_help"};
		for (int i = 0; i < switches.length; i++) {
			// Each of these switches starts on, turns off ('0') on one click and back on ('1') on
			// the next.
			assertEquals(options[i], R.drawable.settings_on_icon, indicator(switches[i][1]));
			device.click(switches[i][0]);
			assertEquals(options[i], "0", option(options[i]));
			assertEquals(options[i], R.drawable.settings_off_icon, indicator(switches[i][1]));
			device.click(switches[i][0]);
			assertEquals(options[i], "1", option(options[i]));
		}
		// Stats start off
		assertEquals(R.drawable.settings_off_icon, indicator(R.id.settings_indicator_stats));
		device.click(R.id.settings_stats);
		assertEquals("1", option("settings_stats"));
		assertEquals(R.drawable.settings_on_icon, indicator(R.id.settings_indicator_stats));
		// Help off also hides the top bar's help button
		device.click(R.id.settings_help);
		assertEquals(View.GONE, device.view(R.id.topbar_button_help).getVisibility());
	}

	@Test
	public void notificationsBackOnSendTheStoredTokenForMessagesAndWaitForATokenForMatches() throws Exception {
		// A token is already stored, so turning message notifications back on can send it straight
		// away.
		device.core().d.setOption("gcm_registration_id", "token42");
		// The first click turns them off and the second turns them on again.
		device.click(R.id.settings_notifications_messages);
		assertEquals("0", option("settings_notifications_messages"));
		device.click(R.id.settings_notifications_messages);
		assertEquals("1", option("settings_notifications_messages"));
		assertTrue(log().contains("GET user-update-regid.php user=7&regid=token42"));

		// The messaging stand-in never issues a token, so turning match notifications on sends nothing
		device.click(R.id.settings_notifications);
		assertEquals(R.drawable.settings_off_icon, indicator(R.id.settings_indicator_notifications));
		device.click(R.id.settings_notifications);
		assertEquals("1", option("settings_notifications"));
		assertEquals(R.drawable.settings_on_icon, indicator(R.id.settings_indicator_notifications));
		// Only the messages switch sent the token.
		assertEquals(1, count("user-update-regid.php"));
	}

	@Test
	public void goalLimitArrowsStoreTheDefaultBetweenOneAndNine() {
		View goalLimit = device.view(R.id.GoalLimitContainer);
		TextView value = (TextView) goalLimit.findViewById(R.id.MenuSelectorValue);
		// The limit defaults to 3; eight steps up stop at 9 after six of them, and ten steps down
		// stop at 1 after eight.
		assertEquals("3", value.getText().toString());
		device.arrow(R.id.GoalLimitContainer, R.id.MenuSelectorNext, 8);
		assertEquals("9", option("settings_goal_limit"));
		assertEquals("9", value.getText().toString());
		device.arrow(R.id.GoalLimitContainer, R.id.MenuSelectorPrev, 10);
		assertEquals("1", option("settings_goal_limit"));
		assertEquals("1", value.getText().toString());
	}

	// Also the top bar's messages: one bar at a time, a tap hides it
	@Test
	public void shortPasswordIsRefusedThenANewOneIsSentAndItsHashKeepsMeLoggedIn() throws Exception {
		// Three characters are too short, so the form refuses them without sending a request.
		device.type(R.id.change_password, "abc");
		device.click(R.id.change_password_ok);
		assertEquals(string(R.string.password_too_short), text(R.id.TopBarMessageKO));
		assertFalse(log().contains("user-change-password.php"));

		// The third ';;' field of the login reply Device builds for the new password serves as the
		// hash the server returns.
		String hash = Device.loginReply(7, "demo", "newpass").split(";;")[2];
		reply("user-change-password.php", hash);
		device.type(R.id.change_password, "newpass");
		device.click(R.id.change_password_ok);
		assertEquals(string(R.string.password_updated), text(R.id.TopBarMessageOK));
		assertEquals(View.GONE, device.view(R.id.TopBarMessageKO).getVisibility());
		// Both passwords go out as MD5 hashes and also in plain form; 'secret' is the current
		// password from login.
		assertTrue(log().contains("GET user-change-password.php user=7&current_password=" + Device.md5("secret")
				+ "&password=" + Device.md5("newpass") + "&current_password_clean=secret&password_clean=newpass"));
		// On success the new MD5 and the returned hash replace the stored credentials.
		assertEquals(Device.md5("newpass"), option("online_password"));
		assertEquals(hash, option("online_hash"));
		device.click(R.id.TopBarMessageOK);
		assertEquals(View.GONE, device.view(R.id.TopBarMessageOK).getVisibility());
		// The check every screen makes still passes
		assertTrue(((CCSActivity) device.current()).checkUser());
	}

	@Test
	public void aFailedChangeShowsNothingAndKeepsThePassword() throws Exception {
		// Kept to show that the failed change leaves the stored hash untouched.
		String hash = option("online_hash");
		// An answer of -1 marks a failed change.
		reply("user-change-password.php", "-1");
		device.type(R.id.change_password, "newpass");
		device.click(R.id.change_password_ok);
		assertTrue(log().contains("user-change-password.php"));
		assertEquals(View.GONE, device.view(R.id.TopBarMessageOK).getVisibility());
		assertEquals(View.GONE, device.view(R.id.TopBarMessageKO).getVisibility());
		assertEquals(hash, option("online_hash"));
		assertEquals(Device.md5("secret"), option("online_password"));
	}
}
