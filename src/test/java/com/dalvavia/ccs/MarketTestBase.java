package com.dalvavia.ccs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import gameserver.GameServer;

/**
 * Shared set-up of the scout, transfers, store, competitions and challenges tests: the stand-in
 * runs, user 7 "demo" is logged in, and the coins, validation and ads answers every screen asks
 * for are in place.
 */
abstract class MarketTestBase {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	GameServer server;
	Device device;

	@Before
	public void setUp() throws Exception {
		server = Device.server(data.getRoot());
		device = new Device();
		device.login(7, "demo", "secret");
		reply("user-coins.php", "2500;;12");
		reply("user-validated.php", "1");
		reply("user-ads-free.php", "1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void reply(String endpoint, String text) throws IOException {
		Device.reply(data.getRoot(), endpoint, text);
	}

	String log() throws IOException {
		return Device.log(data.getRoot());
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

	String text(int id) {
		return ((TextView) device.view(id)).getText().toString();
	}

	boolean visible(int id) {
		return device.view(id).getVisibility() == View.VISIBLE;
	}

	// Taps row i of a list whose rows carry their own click listener
	void tapRow(int list, int i) {
		ListView listView = (ListView) device.view(list);
		listView.getAdapter().getView(i, null, listView).performClick();
		device.settle();
	}
}
