/*
 * Exercises Core on its own: options kept by DataLayer across a new instance, menu music and its
 * setting, notifications and token upload through the messaging service, and the queue of match
 * movements sent to the server. Each test reads Core's option store and the request log to check
 * the effect.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest extends AppTestBase {

	@Test
	public void optionsSurviveARestartAndAbsentKeysGiveTheDefaultObject() {
		Core core = device.core();
		// A null value is stored as well, to check what a later read of that key returns.
		core.d.setOption("settings_goal_limit", "4");
		core.d.setOption("user_validated", null);
		// Closes the store so that a new DataLayer reads back what was written.
		core.d.DestroyDataLayer();
		DataLayer restarted = new DataLayer(RuntimeEnvironment.getApplication());
		assertEquals("4", restarted.getOption("settings_goal_limit", "1"));
		// A new String object, not the interned literal, so assertSame proves the exact default
		// object is returned for the key set to null.
		String def = new String("");
		assertSame(def, restarted.getOption("user_validated", def));
		// The one-argument form returns "" for a key never set.
		assertEquals("", restarted.getOption("missing"));
	}

	@Test
	public void musicPlaysOnMenuScreensAndStopsWhenTurnedOffInSettings() throws Exception {
		device.login(7, "demo", "secret");
		open(SettingsActivity.class);
		assertTrue(device.core().music.isPlaying());
		device.click(R.id.settings_music);
		// Turning music off stores "0" and drops the player.
		assertEquals("0", device.core().d.getOption("settings_music", "1"));
		assertNull(device.core().music);
	}

	@Test
	public void newMatchNotifiesOnlyWhenNoScreenIsVisible() {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		RemoteMessage message = new RemoteMessage(Collections.singletonMap("type", "NEW_MATCH"));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		// With a screen visible, the push only raises the counter kept in notifications_matches to
		// "1" and posts nothing.
		device.core().beOnline();
		service.onMessageReceived(message);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		assertEquals("1", device.core().d.getOption("notifications_matches", "0"));

		// Marks no screen as visible, so the next push both notifies and raises the counter to
		// "2".
		device.core().updateActivities(-1);
		service.onMessageReceived(message);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals(MenuMatchesActivity.class.getName(),
				shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("2", device.core().d.getOption("notifications_matches", "0"));
	}

	@Test
	public void newTokenIsStoredAndSent() throws Exception {
		device.login(7, "demo", "secret");
		// The host hands new tokens to the service with the MESSAGING_EVENT filter
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token42");
		assertEquals("token42", device.core().d.getOption("gcm_registration_id", ""));
		// The new token is also sent to the server together with the user id.
		assertTrue(log().contains("user-update-regid.php user=7&regid=token42"));
	}

	@Test
	public void queuedMovementsReachTheServerInOrderByTheirUploadEndpoint() throws Exception {
		Core core = device.core();
		MatchMovement tactic = movement(1);
		// One movement is marked as a tactic to send and the other as finished, queued in that
		// order.
		tactic.tacticToSend = true;
		MatchMovement finished = movement(2);
		finished.finished = true;
		core.addMovementToSend(tactic);
		core.addMovementToSend(finished);
		core.sendMovements();
		// Sending runs off the main thread, so the test polls the log; a failed read counts as not
		// done yet.
		device.waitFor(() -> {
			try {
				return log().contains("match-movement-upload-finished.php");
			} catch (java.io.IOException e) {
				return false;
			}
		});
		String log = log();
		int first = log.indexOf("POST match-movement-upload.php");
		// The first upload must come before the finished upload, and movement 1 must be among the
		// uploads.
		assertTrue(log, first >= 0 && log.contains("movement=1&") && first < log.indexOf("match-movement-upload-finished.php"));
	}

	private static MatchMovement movement(int number) {
		MatchMovement movement = new MatchMovement(7, 101, number);
		movement.local = new Team(null, 7, true, "DEMO", new Shirt());
		movement.visitante = new Team(null, 8, false, "RIV", new Shirt());
		// Distinct text per movement, e.g. "blob1" and "blob2".
		movement.serialitzation = "blob" + number;
		return movement;
	}
}
