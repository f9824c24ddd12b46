/*
 * Covers the recent-users list and the profile screen, after logging in and launching the app.
 * setUp registers the recent-users and profile replies. openRivalProfile goes through the
 * online-users list and picks its first row, which is rival once the list has been filtered. The
 * profile screen serves both a user's profile and, after UserProfileLoadTeam, that user's squad
 * from the same endpoint with squad=1; back returns from the squad to the profile. Further tests
 * check what a profile offers: a challenge, a share link, and nothing to share when the profile
 * did not load.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recent-users list and user profiles.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest extends AppTestBase {

	// user-profile-get.php for "rival": 30 won, 10 lost, met demo 4 times (won 2+1, lost 1)
	static final String PROFILE = "8;;rival;;12;;154000;;9;;35;;-1;;#00aa00;;#00aa00;;#ffffff;;30;;10;;120;;80;;2;;WWLWD;;Division 2;;3;;2,1,1,0\n";
	static final String SQUAD = "8;;rival;;12;;154000;;9;;35;;-1;;#00aa00;;#00aa00;;#ffffff;;30;;10;;120;;80;;WWLWD;;Division 2;;3\n"
			+ "401;;1;;Ann;;es;;GK;;1;;175;;180;;70;;5;;6;;7;;1000;;10;;3;;0;;5;;0\n"
			+ "402;;7;;Bob;;fr;;PL;;2;;170;;175;;68;;6;;7;;5;;900;;8;;2;;4;;5;;1\n";

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		loggedIn("1500;;4");
		// Four lines: rival twice with statuses 2 and 3, demo (the logged-in user 7) and champ.
		reply("users-recent-get.php", "8;;rival;;2\n7;;demo;;0\n9;;champ;;12\n8;;rival;;3\n");
		reply("user-profile-get.php", PROFILE);
		device.launch();
	}

	private void openRivalProfile() {
		device.click(R.id.button_menu_online_users);
		device.pick(R.id.listUsersOnline, 0);
		assertEquals(MenuUserProfileActivity.class, device.current().getClass());
	}

	@Test
	public void recentUsersAreListedOnceWithTheirStatus() throws Exception {
		device.click(R.id.button_menu_online_users);
		assertEquals(MenuUsersOnlineActivity.class, device.current().getClass());
		ListView list = (ListView) device.view(R.id.listUsersOnline);
		// Two rows: demo, the user himself, is left out, and rival's second line is dropped while
		// his first is kept with status 2.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("rival", ((Chat) list.getAdapter().getItem(0)).getUser());
		assertEquals(2, ((Chat) list.getAdapter().getItem(0)).status);
		assertEquals(1, ((Chat) list.getAdapter().getItem(1)).status);
		assertEquals("champ", ((TextView) device.row(R.id.listUsersOnline, 1).findViewById(R.id.ChatUserName)).getText().toString());
		// The count in the title follows the rows shown.
		assertEquals("2", text(R.id.topbar_title_count));
		assertEquals(View.GONE, device.view(R.id.no_users_found).getVisibility());
		assertTrue(log().contains("GET users-recent-get.php user=7"));

		// Only myself connected: the list says nobody is there
		reply("users-recent-get.php", "7;;demo;;0\n");
		// Refreshing with only the user's own line leaves zero rows, which shows the nobody-found
		// text and a count of 0.
		device.click(R.id.topbar_button_update);
		assertEquals(View.VISIBLE, device.view(R.id.no_users_found).getVisibility());
		assertEquals("0", text(R.id.topbar_title_count));
	}

	@Test
	public void aUserPickedFromTheListShowsTheirProfile() throws Exception {
		openRivalProfile();
		// The line ends right after user=7, so this request carries no squad parameter.
		assertTrue(log().contains("GET user-profile-get.php username=rival&user=7\n"));
		assertEquals("rival", text(R.id.UserUsername));
		assertEquals("9", text(R.id.UserLevel));
		assertEquals("#12", text(R.id.UserRanking));
		// 154000 points are shown as 1540, that is, divided by 100.
		assertEquals("1540 " + string(R.string.points), text(R.id.UserRankingValue));
		// Matches are 30 won plus 10 lost, 40 in all; 30/40 gives 75% and 10/40 gives 25%.
		assertEquals("40", text(R.id.UserMatches));
		assertEquals("75%", text(R.id.UserMatchesWinPercent));
		assertEquals("25%", text(R.id.UserMatchesLosePercent));
		// Head-to-head figures from the trailing 2,1,1,0: 4 meetings, of which 2+1 = 3 were won,
		// 75%.
		assertEquals("4", text(R.id.AgainstTPJ));
		assertEquals("75%", text(R.id.AgainstTWinPc));
		assertEquals("Division 2", text(R.id.UserLeague));
		assertEquals(View.VISIBLE, device.view(R.id.topbar_button_new_match).getVisibility());
		// The squad list stays hidden until the squad is loaded.
		assertEquals(View.GONE, device.view(R.id.ActivitySquadList).getVisibility());
	}

	@Test
	public void myOwnProfileShowsMyLevelAndNoChallenge() throws Exception {
		// Changing the id and name to 7 and demo makes the profile the user's own.
		reply("user-profile-get.php", PROFILE.replace("8;;rival", "7;;demo"));
		device.click(R.id.button_menu_my_profile);
		assertEquals(MenuUserProfileActivity.class, device.current().getClass());
		assertTrue(log().contains("GET user-profile-get.php username=demo&user=7\n"));
		assertEquals(View.GONE, device.view(R.id.topbar_button_new_match).getVisibility());
		assertEquals(View.VISIBLE, device.view(R.id.UserLevelPercent).getVisibility());
		// No head-to-head block, but my own matches figures
		assertEquals(View.GONE, device.view(R.id.UserMatchesContainer).getVisibility());
		// isShown being true means UserMatches sits outside the hidden head-to-head container.
		assertTrue(device.view(R.id.UserMatches).isShown());
	}

	@Test
	public void loadingTheSquadListsItsPlayersAndBackReturnsToTheProfile() throws Exception {
		openRivalProfile();
		// The squad reply starts with the profile line, then has one line per player, giving two
		// rows.
		reply("user-profile-get.php", SQUAD);
		device.click(R.id.UserProfileLoadTeam);
		assertTrue(log().contains("GET user-profile-get.php username=rival&user=7&squad=1\n"));
		ListView squad = (ListView) device.view(R.id.ActivitySquadList);
		assertEquals(View.VISIBLE, squad.getVisibility());
		assertEquals(2, squad.getAdapter().getCount());
		// The squad takes the place of the profile information on the same screen.
		assertEquals(View.GONE, device.view(R.id.UserProfileInformation).getVisibility());

		// The profile reply is registered again before back, so a reload on return reads a profile
		// and not the squad.
		reply("user-profile-get.php", PROFILE);
		device.back();
		assertEquals(MenuUserProfileActivity.class, device.current().getClass());
		assertEquals(View.VISIBLE, device.view(R.id.UserProfileInformation).getVisibility());
		assertEquals(View.GONE, device.view(R.id.ActivitySquadList).getVisibility());
	}

	@Test
	public void challengingTheUserOpensANewRequestForThem() {
		openRivalProfile();
		device.click(R.id.topbar_button_new_match);
		assertEquals(MenuMatchesRequestNewActivity.class, device.current().getClass());
		assertEquals("rival", text(R.id.menu_matches_new_request_username));
		assertEquals(View.VISIBLE, device.view(R.id.CreateMatchOptions).getVisibility());
	}

	@Test
	public void sharingAProfileSendsItsLink() {
		openRivalProfile();
		device.click(R.id.ShareIcon);
		// The last outside intent is the share chooser, and the text inside it is the profile link
		// ending in the user name.
		Intent share = device.external.get(device.external.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://app.playhub.example/usuario/rival", text.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareDoesNothingWhenTheProfileDidNotLoad() throws Exception {
		device.click(R.id.button_menu_online_users);
		// Stopping after the list has loaded makes only the profile request fail.
		server.stop();
		device.pick(R.id.listUsersOnline, 0);
		int sent = device.external.size();
		device.click(R.id.ShareIcon);
		assertEquals(MenuUserProfileActivity.class, device.current().getClass());
		// No new outside intent: with no profile loaded there is nothing to share.
		assertEquals(sent, device.external.size());
		// A new game server on the same data folder is stored back in server for whatever uses it
		// after this test.
		server = Device.server(data.getRoot());
	}
}
