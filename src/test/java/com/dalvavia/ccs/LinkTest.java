/*
 * Checks that shared https links, resolved through the package manager as a browser's VIEW intent
 * would be, reach LinkActivity and from there the screen the path names. A path
 * /partido/<id>[/<movement>] loads that match and opens the game at the movement given. If the
 * match is not found, it falls back to the live list with a not-found message. /usuario/<name> and
 * /jugador/<id> open a profile or a player, and either one without its id opens the matches menu.
 * Each test logs in first, so every expected request carries user=7.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared links, opened as the browser opens them (a VIEW Intent the manifest routes to
 * LinkActivity), against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest extends AppTestBase {

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		loggedIn("1500;;4");
	}

	/**
	 * Builds the link on the app's host and asserts that the manifest's filters resolve it to
	 * LinkActivity. It then starts that same resolved component with the same intent, so a filter
	 * that routes a path elsewhere fails here.
	 */
	private void open(String path) {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.matchshare.example" + path));
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(LinkActivity.class.getName(), target.activityInfo.name);
		device.start(link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
	}

	@Test
	public void matchLinkOpensTheMatchFromItsMovement() throws Exception {
		// The match line puts 9 in the movement field, yet the game must open at movement 5 from
		// the link, so the link's movement takes precedence over the server's.
		reply("match-get.php", MatchesTest.match(101, 0, 20, 21, "ace", "bold", 2, 1, 9, 0, 1, 100, 2, 0, 0, "")
				+ MatchesTest.GOAL + "\n");
		StringBuilder players = new StringBuilder();
		// Ten squad lines, player ids 11 to 20 numbered 1 to 10, as the answer to the players
		// request.
		for (int i = 1; i <= 10; i++) players.append(10 + i).append(";;").append(i).append(";;P;;CAP").append(i).append(";;30;;10;;3;;3;;3;;3;; \n");
		reply("match-players-get-with-capcolor.php", players.toString());
		open("/partido/101/5");
		assertTrue(log().contains("GET match-get.php user=7&match=101"));
		assertEquals(GameActivity.class, device.current().getClass());
		Match match = (Match) device.current().getIntent().getSerializableExtra("match");
		assertEquals(101, match.id);
		assertEquals("ace", match.username_local);
		assertEquals(5, match.current_movement);
		// Back from the game must lead to the live-matches list, which travels in the
		// previousActivityIntent extra.
		assertEquals(MenuMatchesLiveActivity.class.getName(),
				((Intent) device.current().getIntent().getParcelableExtra("previousActivityIntent")).getComponent().getClassName());
	}

	@Test
	public void aMatchTheServerDoesNotKnowShowsNotFoundOnTheLiveList() throws Exception {
		// The live list gets two matches here so the fallback screen has content to show under the
		// message.
		reply("live-matches-get.php",
				MatchesTest.match(201, 0, 20, 21, "ace", "bold", 2, 1, 9, 0, 1, 100, 2, 0, 0, "") + ";;120;;1" + MatchesTest.GOAL + ";;2;;1\n"
				+ MatchesTest.match(202, 0, 22, 23, "calm", "dart", 0, 0, 3, 0, 2, 0, 0, 0, 0, "") + ";;35;;0" + MatchesTest.GOAL + ";;0;;2\n");
		// No match-get.php answer is set for 999, so the lookup finds nothing and LinkActivity
		// falls back to the live list with the not-found text in its top bar.
		open("/partido/999");
		assertTrue(log().contains("GET match-get.php user=7&match=999"));
		assertEquals(MenuMatchesLiveActivity.class, device.current().getClass());
		assertEquals(string(R.string.match_not_found), text(R.id.TopBarMessageKO));
		assertTrue(shows(R.string.match_not_found));
	}

	// The manifest routes only the three keywords here; the exported screen is opened by its name
	@Test
	public void aLinkToTheSiteRootOpensTheMatchesMenu() {
		device.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.matchshare.example/"))
				.setClass(RuntimeEnvironment.getApplication(), LinkActivity.class));
		assertEquals(MenuMatchesActivity.class, device.current().getClass());
	}

	@Test
	public void userAndPlayerLinksWithoutTheirIdOpenTheMatchesMenu() {
		// A trailing slash and no slash both count as a missing id.
		open("/usuario/");
		assertEquals(MenuMatchesActivity.class, device.current().getClass());
		open("/jugador");
		assertEquals(MenuMatchesActivity.class, device.current().getClass());
	}

	@Test
	public void userLinkOpensTheirProfile() throws Exception {
		reply("user-profile-get.php", UsersTest.PROFILE);
		open("/usuario/rival");
		assertEquals(MenuUserProfileActivity.class, device.current().getClass());
		assertTrue(log().contains("GET user-profile-get.php username=rival&user=7"));
		assertEquals("rival", text(R.id.UserUsername));
	}

	@Test
	public void playerLinkOpensThePlayer() throws Exception {
		reply("player-get.php", PlayerDetailTest.DAX);
		open("/jugador/201");
		assertEquals(MenuPlayerDetailActivity.class, device.current().getClass());
		assertTrue(log().contains("GET player-get.php player_id=201&user=7"));
		assertEquals("Dax", text(R.id.PlayerName));
	}
}
