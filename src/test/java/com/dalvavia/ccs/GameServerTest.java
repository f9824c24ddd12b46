/*
 * Drives the app against scripted server replies, with the request log as evidence. setUp
 * registers a two-match reply and then launches the device, so whatever the app fetches on entry
 * already has an answer. The tests cover three cases: a login that reaches the matches list, a
 * bare request with no arguments, and a refused login that stays put.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameServerTest extends AppTestBase {

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		// Each line is one match with fields joined by ';;'. The test below reads the first field
		// of the second line as the match id 102.
		reply("matches-get.php",
				"101;;0;;7;;8;;demo;;rival;;1;;0;;5;;0;;1;;-1;;#cc0000;;#cc0000;;#ffffff;;2;;#0000cc;;#ffffff;;#000000;;3;;0;;3;;50;;100;;DEMO;;RIV;;0;;0;;5;;10;;1200;;0;;0\n"
				+ "102;;0;;9;;7;;champ;;demo;;2;;2;;9;;1;;2;;1;;#00aa00;;#ffffff;;#000000;;-1;;#ffcc00;;#ffcc00;;#000000;;5;;100;;2;;40;;90;;CHA;;DEMO;;1;;2;;4;;12;;980;;0;;0\n");
		// Replies are registered before launch, so every request that launching makes is answered.
		device.launch();
	}

	@Test
	public void loginReachesTheMatchesListFromTheServer() throws Exception {
		reply("user-login.php", Device.loginReply(7, "demo", "secret"));
		logIn("demo", "secret");
		assertEquals(MenuMatchesActivity.class, device.current().getClass());
		ListView list = (ListView) device.current().findViewById(R.id.ActivityMenuMatchesList);
		// the two matches and the trailing new-match row
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 holds the second reply line, so the list keeps the server's order.
		assertEquals(102, ((Match) list.getAdapter().getItem(1)).id);
		String log = log();
		// The password goes out as Device.md5 of it rather than as typed. The log is passed as the
		// message so a failure shows every request.
		assertTrue(log, log.contains("GET user-login.php username=demo&password=" + Device.md5("secret")));
		assertTrue(log, log.contains("GET matches-get.php user=7"));
	}

	// Every request of the app carries arguments; the signature alone still reaches the endpoint
	@Test
	public void aRequestWithoutArgumentsIsAnsweredByItsEndpoint() throws Exception {
		reply("user-check.php", "1");
		assertEquals("1", new GameUrl("user-check.php").sendData());
	}

	@Test
	public void wrongPasswordStaysOnLoginWithItsMessage() throws Exception {
		// A reply of -1 is what the app reads as refused credentials.
		reply("user-login.php", "-1");
		logIn("demo", "wrong");
		assertEquals(MenuLoginActivity.class, device.current().getClass());
		assertTrue(shows(R.string.invalid_credentials));
	}
}
