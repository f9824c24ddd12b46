package com.dalvavia.ccs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import gameserver.GameServer;

/**
 * Shared set-up of the tests that drive the app against the game-server stand-in: the stand-in
 * runs on a temporary data folder (its replies are files there, its requests go to its log) until
 * the test ends, and a Device drives the app.
 */
abstract class AppTestBase {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	GameServer server;
	Device device;

	@Before
	public void setUp() throws Exception {
		server = Device.server(data.getRoot());
		device = new Device();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// The coins and validation answers the screens ask for
	void menuReplies(String coins) throws IOException {
		reply("user-coins.php", coins);
		reply("user-validated.php", "1");
	}

	// User 7 "demo" logged in, with the answers above
	void loggedIn(String coins) throws Exception {
		menuReplies(coins);
		device.login(7, "demo", "secret");
	}

	// Logged in as above, with TeamTest's team and this squad, as the squad screens ask for them
	void loggedInWithSquad(String squad) throws Exception {
		loggedIn("5000;;2");
		reply("myteam-get.php", TeamTest.MYTEAM);
		reply("squad-get.php", squad);
	}

	// Starts the app from its launcher and opens a screen with a button of its menu
	void openFromMenu(int button) {
		device.launch();
		device.click(button);
	}

	// Fills the login form on screen and sends it
	void logIn(String username, String password) {
		device.type(R.id.login_username, username);
		device.type(R.id.login_password, password);
		device.click(R.id.button_online_login_send);
	}

	void reply(String endpoint, String text) throws IOException {
		Device.reply(data.getRoot(), endpoint, text);
	}

	String log() throws IOException {
		return Device.log(data.getRoot());
	}

	// How many times a text occurs in the stand-in's log
	int count(String text) throws IOException {
		return log().split(text, -1).length - 1;
	}

	Activity open(Class<? extends Activity> screen) {
		return device.start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	// True when a text on screen contains the given text
	boolean shows(String text) {
		for (String t : device.texts()) if (t.contains(text)) return true;
		return false;
	}

	// True when a text on screen is the given message
	boolean shows(int message) {
		return device.texts().contains(string(message));
	}

	String text(int id) {
		return ((TextView) device.view(id)).getText().toString();
	}

	boolean visible(int id) {
		return device.view(id).getVisibility() == View.VISIBLE;
	}
}
