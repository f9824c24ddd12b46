package com.dalvavia.ccs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/**
 * Drives the app under Robolectric as a device would: it starts the activities the app starts,
 * keeps their back stack, runs the app's AsyncTasks and reads what the screen shows.
 */
class Device {

	final PausedExecutorService tasks = new PausedExecutorService();
	final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	// Intents the app sent outside itself (browser, share sheet, sign-in)
	final List<Intent> external = new ArrayList<>();

	Device() {
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// A device plays every sound file it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	Core core() {
		return (Core) RuntimeEnvironment.getApplication();
	}

	// Starts the game-server stand-in on a free port and points the app at it
	static GameServer server(File data) throws IOException {
		GameServer server = new GameServer(0, data);
		System.setProperty("ccs.server", server.getBaseUrl());
		return server;
	}

	static void reply(File data, String endpoint, String text) throws IOException {
		Files.write(new File(data, endpoint).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String log(File data) throws IOException {
		File log = new File(data, "requests.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	static String md5(String text) throws Exception {
		String hash = new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())).toString(16);
		while (hash.length() < 32) hash = "0" + hash;
		return hash;
	}

	// What user-login.php answers for this user, with the hash the app checks
	static String loginReply(int id, String username, String password) throws Exception {
		return id + ";;" + username + ";;" + md5(id + md5(password) + username + "HASH_SALT_PLACEHOLDER");
	}

	// Stores a login as MenuLoginActivity does after a successful login
	void login(int id, String username, String password) throws Exception {
		DataLayer d = core().d;
		d.setOption("online_user_id", String.valueOf(id));
		d.setOption("online_username", username);
		d.setOption("online_password", md5(password));
		d.setOption("online_password_clean", password);
		d.setOption("online_hash", loginReply(id, username, password).split(";;")[2]);
	}

	Activity launch() {
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> previous = stack.peek();
			if (previous != null) previous.pause();
			ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent);
			stack.push(next);
			next.setup();
			if (previous != null) {
				previous.stop();
				if (previous.get().isFinishing()) {
					previous.destroy();
					stack.remove(previous);
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		settle();
		return current();
	}

	Activity current() {
		return stack.peek().get();
	}

	// Runs the main looper, the app's tasks and its screen changes until nothing is left to do
	void settle() {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			int ran = tasks.runAll();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				start(next);
				return;
			}
			if (next != null) {
				external.add(next);
				continue;
			}
			ActivityController<? extends Activity> top = stack.peek();
			if (top != null && top.get().isFinishing()) {
				top.pause().stop().destroy();
				stack.pop();
				if (stack.peek() != null) stack.peek().restart().resume();
				continue;
			}
			if (ran == 0 && !shadowOf(Looper.getMainLooper()).isIdle()) continue;
			if (ran == 0) return;
		}
	}

	// Waits for work the app runs on its own threads (uploads, the game loop)
	void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			settle();
		}
	}

	View view(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		return v != null ? v : current().findViewById(id);
	}

	void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	void click(int id) {
		view(id).performClick();
		settle();
	}

	// Presses a button of the dialog on screen (AlertDialog.BUTTON_POSITIVE, ...)
	void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		settle();
	}

	// Presses the device's back key: the screen's onKeyDown sees it first, as on a device
	void back() {
		current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		settle();
	}

	// Row `position` of a list on screen, built by its adapter as the list builds it (rows off screen included)
	View row(int listId, int position) {
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) current().findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	// Taps a view that is not looked up by id on the screen (a list row or a view inside one)
	void tap(View v) {
		v.performClick();
		settle();
	}

	// Picks row `position` of a list on screen, as a tap on the row does (the list's item click)
	void pick(int listId, int position) {
		((android.widget.AdapterView<?>) current().findViewById(listId)).performItemClick(row(listId, position), position, position);
		settle();
	}

	// Presses an arrow (MenuSelectorNext/MenuSelectorPrev) of the selector held by `host`, `times` times
	void arrow(int host, int arrow, int times) {
		for (int i = 0; i < times; i++) view(host).findViewById(arrow).performClick();
		settle();
	}

	// The texts a user sees on the screen, dialogs included
	List<String> texts() {
		List<String> texts = new ArrayList<>();
		collect(current().getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	// The game screens are a SurfaceView, whose frames the game loop draws on the surface's canvas
	SurfaceView surface() {
		View content = ((ViewGroup) current().findViewById(android.R.id.content)).getChildAt(0);
		return content instanceof SurfaceView ? (SurfaceView) content : null;
	}

	void screenshot(File png) throws IOException {
		View root = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		if (surface() != null) surface().draw(new Canvas(bitmap));
		else root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
