/*
 * Drives the login, register and import screens against the test GameServer, which answers each
 * endpoint with the text set by reply and writes every request it gets to the log these tests read
 * back. setUp stores the coins and validation answers, then launches the app, which lands on
 * MenuLoginActivity. Most tests check three things: which screen class is current, which message
 * string is shown, and which GET lines reached the log. When input is refused on the device, they
 * check instead that no request for that endpoint was logged.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in, registering, importing an old account and the welcome page, from the login screen
 * the launcher shows when nobody is logged in, against the game-server stand-in. (A good login and
 * the server's -1 are in GameServerTest; remember-password in MenuScreensTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

	@Before
	@Override
	public void setUp() throws Exception {
		// The base setUp must run first, since it creates the server and the device that
		// menuReplies and launch use.
		super.setUp();
		// These replies are written before launch so the first screen's requests already find an
		// answer.
		menuReplies("1500;;4");
		device.launch();
	}

	/**
	 * Opens the email form first; AppTestBase.logIn then fills it in and sends it.
	 */
	private void logInByEmail(String username, String password) {
		device.click(R.id.button_online_login_email);
		logIn(username, password);
	}

	private void register(String username, String email, String password) {
		device.type(R.id.login_username, username);
		device.type(R.id.login_email, email);
		device.type(R.id.login_password, password);
		device.click(R.id.button_online_register);
	}

	@Test
	public void emptyOrTooShortCredentialsAreRefusedBeforeSending() throws Exception {
		// Each pair breaks one rule: an empty username, an empty password, a two-letter username
		// and a three-letter password. All four stay on MenuLoginActivity with the
		// invalid_username message.
		String[][] refused = {{"", "secret"}, {"demo", ""}, {"ab", "secret"}, {"demo", "abc"}};
		for (String[] credentials : refused) {
			logInByEmail(credentials[0], credentials[1]);
			assertEquals(MenuLoginActivity.class, device.current().getClass());
			assertTrue(credentials[0] + "/" + credentials[1], shows(R.string.invalid_username));
		}
		// Checked once after all four attempts, proving that none of them reached the server.
		assertFalse(log().contains("user-login.php"));
	}

	@Test
	public void aReplyWithoutHashOrAnUnreachableServerIsAServerProblem() throws Exception {
		// This reply is treated like a failed connection, and the send button stays visible so the
		// next step can press it again.
		reply("user-login.php", "7;;demo");
		logInByEmail("demo", "secret");
		assertTrue(shows(R.string.problem_connecting_server));
		assertEquals(View.VISIBLE, device.view(R.id.button_online_login_send).getVisibility());

		// With the server stopped, the retry fails at the network, and no online_hash option is
		// stored.
		server.stop();
		device.click(R.id.button_online_login_send);
		assertEquals(MenuLoginActivity.class, device.current().getClass());
		assertTrue(shows(R.string.problem_connecting_server));
		assertEquals("", device.core().d.getOption("online_hash", ""));
	}

	@Test
	public void googleSignInFailsWithTheStandInAndShowsTheConnectionProblem() throws Exception {
		device.click(R.id.button_online_login_google);
		// device.external collects the intents started for other apps; the last one is the sign-in
		// request.
		Intent signIn = device.external.get(device.external.size() - 1);
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
		// A cancelled result with no data ends in the connection message, without calling
		// user-login-social.php.
		shadowOf(device.current()).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		device.settle();
		assertEquals(MenuLoginActivity.class, device.current().getClass());
		assertTrue(shows(R.string.problem_connecting_server));
		assertFalse(log().contains("user-login-social.php"));
	}

	@Test
	public void tryGameOpensTheOfflineMatchesWithoutLoggingIn() {
		device.click(R.id.button_try_game);
		assertEquals(MenuOfflineActivity.class, device.current().getClass());
	}

	@Test
	public void registeringFromLoginLandsLoggedInOnMyMatches() throws Exception {
		reply("user-register.php", "1");
		// After registering, the app logs in with the same name and password, then loads the
		// matches of user 12, as the three log lines below show.
		reply("user-login.php", Device.loginReply(12, "newbie", "secret1"));
		device.click(R.id.button_online_register);
		assertEquals(MenuRegisterActivity.class, device.current().getClass());
		// The privacy box must be ticked first; without it, register only shows the toast checked
		// in a later test.
		device.click(R.id.privacy_accept);
		register("newbie", "newbie@mail.example.com", "secret1");
		assertEquals(MenuMatchesActivity.class, device.current().getClass());
		assertEquals("newbie", device.core().d.getOption("online_username", ""));
		String log = log();
		assertTrue(log, log.contains("GET user-register.php username=newbie&email=newbie@mail.example.com&password="
				+ Device.md5("secret1") + "&password_clean=secret1"));
		assertTrue(log, log.contains("GET user-login.php username=newbie&password=" + Device.md5("secret1")));
		assertTrue(log, log.contains("GET matches-get.php user=12"));
	}

	@Test
	public void anEmptyLoginReplyAfterRegisteringIsAFailureOnTheRegisterScreen() throws Exception {
		reply("user-register.php", "1");
		// The register reply succeeds, but this login reply keeps the user on the register screen
		// with something_fails.
		reply("user-login.php", "\n");
		device.click(R.id.button_online_register);
		device.click(R.id.privacy_accept);
		register("newbie", "newbie@mail.example.com", "secret1");
		assertEquals(MenuRegisterActivity.class, device.current().getClass());
		assertTrue(shows(R.string.something_fails));
	}

	@Test
	public void registerRefusesUncheckedPrivacyAndABadEmailAndShowsTheServersRefusals() throws Exception {
		device.click(R.id.button_online_register);
		register("newbie", "newbie@mail.example.com", "secret1");
		// The toast is compared as literal text, not by resource id.
		assertEquals("Tienes que aceptar los terminos y condiciones y la pol\u00edtica de privacidad antes de acceder al juego.",
				ShadowToast.getTextOfLatestToast());
		device.click(R.id.privacy_accept);
		// This address is refused on the device, so user-register.php never appears in the log.
		register("newbie", "newbie@localhost", "secret1");
		assertTrue(shows(R.string.invalid_email));
		assertFalse(log().contains("user-register.php"));

		// Server answers -2 and -3 map to the username and email messages. The second attempt only
		// presses the button again, reusing the filled form.
		reply("user-register.php", "-2");
		register("newbie", "newbie@mail.example.com", "secret1");
		assertTrue(shows(R.string.username_already_exists));
		reply("user-register.php", "-3");
		device.click(R.id.button_online_register);
		assertTrue(shows(R.string.email_already_exists));
		assertEquals(MenuRegisterActivity.class, device.current().getClass());
		assertFalse(log().contains("user-login.php"));
	}

	// Nothing in the app opens the import screen (not the login screen, not the menu hub): started
	// here by its Intent.
	private void openImport() {
		open(MenuImportCCSActivity.class);
		assertEquals(MenuImportCCSActivity.class, device.current().getClass());
	}

	private void importAccount(String newUsername, String oldUsername, String oldPassword) {
		device.type(R.id.login_username, newUsername);
		device.type(R.id.login_old_ccs_username, oldUsername);
		device.type(R.id.login_old_ccs_password, oldPassword);
		device.click(R.id.button_online_register);
	}

	@Test
	public void anOldAccountIsImportedUnderANewNameAndOpensTheMenu() throws Exception {
		// The app logs in under the new name with the old password and lands on MenuActivity,
		// whereas registering lands on MenuMatchesActivity.
		reply("user-import.php", "1");
		reply("user-login.php", Device.loginReply(15, "fresh", "oldpass"));
		openImport();
		importAccount("fresh", "veteran", "oldpass");
		assertEquals(MenuActivity.class, device.current().getClass());
		assertEquals("fresh", device.core().d.getOption("online_username", ""));
		String log = log();
		assertTrue(log, log.contains("GET user-import.php new_username=fresh&username=veteran&password="
				+ Device.md5("oldpass") + "&password_clean=oldpass"));
		// Unlike the register test, this login line is checked to end with regid=null.
		assertTrue(log, log.contains("GET user-login.php username=fresh&password=" + Device.md5("oldpass") + "&regid=null"));
	}

	@Test
	public void importRefusesAShortOldPasswordAndShowsTheServersRefusals() throws Exception {
		openImport();
		// A three-letter old password is refused before any import request is sent.
		importAccount("fresh", "veteran", "abc");
		assertTrue(shows(R.string.password_too_short));
		assertFalse(log().contains("user-import.php"));

		// An answer of -1 shows invalid_login and -2 shows username_already_exists; the app stays
		// on the import screen.
		reply("user-import.php", "-1");
		importAccount("fresh", "veteran", "oldpass");
		assertTrue(shows(R.string.invalid_login));
		reply("user-import.php", "-2");
		device.click(R.id.button_online_register);
		assertTrue(shows(R.string.username_already_exists));
		assertEquals(MenuImportCCSActivity.class, device.current().getClass());
	}

	// Nothing in the app opens the welcome screen either; its OK is driven by MenuScreensTest.
	@Test
	public void welcomePageLoadsInItsViewAndLinksElsewhereOpenTheBrowser() throws Exception {
		device.login(7, "demo", "secret");
		open(MenuWelcomeActivity.class);
		WebView page = (WebView) device.view(R.id.webview);
		// The page is loaded with lang=en and with JavaScript turned off.
		assertEquals("https://www.tablegame.example/welcome.php?lang=en", shadowOf(page).getLastLoadedUrl());
		assertFalse(page.getSettings().getJavaScriptEnabled());
		// The WebViewClient returns false for the app's own site, so the view keeps that link, and
		// true for another host, which instead starts an activity with that URI.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://tablegame.example/rules.php"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/"));
		assertEquals(Uri.parse("https://elsewhere.example/"),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
	}
}
