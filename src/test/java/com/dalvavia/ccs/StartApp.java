package com.dalvavia.ccs;

import android.app.Activity;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import gameserver.GameServer;

/**
 * The start: runs the app from its launcher as a device would, against the game-server stand-in,
 * and prints the texts of each screen it reaches and writes a PNG of it to target/start/.
 * -Dccs.data gives the stand-in's data folder; -Dccs.steps a list of steps separated by ';':
 * "view_id=text" types, "click=view_id" taps, "back" presses back, "wait=ms" waits.
 * Run by ./start.sh, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		GameServer server = Device.server(new File(System.getProperty("ccs.data", "stubs/gameserver-data")));
		Device device = new Device();
		device.launch();
		show(device, 0);
		int screen = 1;
		for (String step : System.getProperty("ccs.steps", "").split(";")) {
			if (step.isBlank()) continue;
			String[] parts = step.trim().split("=", 2);
			if (parts[0].equals("back")) device.back();
			else if (parts[0].equals("wait")) waitFor(device, Long.parseLong(parts[1]));
			else if (parts[0].equals("click")) device.click(id(parts[1]));
			else device.type(id(parts[0]), parts[1]);
			System.out.println("-- step: " + step.trim());
			show(device, screen++);
		}
		server.stop();
	}

	// Waits as a device would, drawing the game's frames when a game is on screen
	private static void waitFor(Device device, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (device.surface() != null) device.surface().draw(new Canvas());
			else Thread.sleep(20);
			device.settle();
		}
	}

	private static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.dalvavia.ccs");
	}

	private static void show(Device device, int screen) throws Exception {
		Activity activity = device.current();
		File png = new File("target/start/screen-" + screen + ".png");
		png.getParentFile().mkdirs();
		device.screenshot(png);
		System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName() + " (" + png + ")");
		for (String text : device.texts()) System.out.println("   " + text);
	}
}
