/*
 * Tests the six lists of the transfers screen, each from its own endpoint, opened by default, by
 * tab, by a param1 extra or by the intent of a push notification. player() builds the twenty
 * common fields of a market row, and done() adds the offer, date and cap of a completed or
 * rejected row; the received and sent tests append their own tails. notified() runs the messaging
 * service on a message of the given type and returns the intent its notification would launch,
 * which device.start then opens.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The transfers screen (MenuTransfersActivity) and its six lists against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest extends MarketTestBase {

	// Fields 0-19 of a market player: id, number, name, country, type, status, size, height,
	// weight, strength, technique, possession, value, owner, owner's shirt, played, goals
	static String player(int id, String name, String owner) {
		// Twenty fields, indexes 0 to 19; everything but id, name and owner is fixed, including
		// the value 2000.
		return id + ";;7;;" + name + ";;es;;PL;;4;;30;;10;;3;;4;;2;;5;;2000;;" + owner + ";;-1;;#ff0000;;#ff0000;;#ffffff;;12;;3";
	}

	// The completed/rejected lists' rows: my offer, matches allowed, date label, cap colour
	static String done(int id, String name, String owner, int offer, String date) {
		// Adds four fields and the line end; the cap colour is a single space.
		return player(id, name, owner) + ";;" + offer + ";;20;;" + date + ";; \n";
	}

	int rows() {
		// Counts rows through the adapter, so rows not laid out on screen count too.
		return ((ListView) device.view(R.id.PlayersList)).getAdapter().getCount();
	}

	@Test
	public void offersReceivedAreTheFirstListAndOpenThePlayer() throws Exception {
		// Received rows carry two more fields after the twenty: 20 or 0, then a cap colour that is
		// blank for Cano and green for Dias.
		reply("offers-received-get.php", player(201, "Cano", "bidder1") + ";;20;; \n" + player(202, "Dias", "bidder2") + ";;0;;#00ff00\n");
		reply("player-get.php", "201;;7;;Cano;;PL;;30;;10;;3;;4;;2;;5;;es;;demo;;4;;2000;;-1;;#ff0000;;#ff0000;;#ffffff;;0;;12;;2;;3;;20;;0;;1;; \n");
		device.core().d.setOption("notifications_offers", "2");
		open(MenuTransfersActivity.class);
		// Opening the screen resets the stored count of offer notifications from 2 to 0.
		assertEquals("0", device.core().d.getOption("notifications_offers", ""));
		assertTrue(log().contains("GET offers-received-get.php user=7"));
		assertEquals(2, rows());
		assertTrue(shows("Cano") && shows("Dias"));
		// Row 1 is the second line, Dias, so the player screen gets id 202.
		device.tap(device.row(R.id.PlayersList, 1));
		assertEquals(MenuPlayerDetailActivity.class, device.current().getClass());
		assertEquals(202, device.current().getIntent().getIntExtra("id", 0));
	}

	@Test
	public void offersSentListShowsMyOffers() throws Exception {
		reply("offers-sent-get.php", player(301, "Eloy", "seller1") + ";;1750;;20;; \n" + player(302, "Faro", "seller2") + ";;900;;0;; \n");
		open(MenuTransfersActivity.class);
		device.click(R.id.TransfersOutTab);
		assertTrue(log().contains("GET offers-sent-get.php user=7"));
		assertEquals(2, rows());
		// The offer 1750 is shown as 1.750.
		assertTrue(shows("Eloy") && shows("seller1") && shows("1.750") && shows("Faro") && shows("900"));
	}

	@Test
	public void eachStartTabLoadsItsOwnList() throws Exception {
		// The param1 values 1, 3 and 5 each start on the tab whose endpoint follows them.
		String[][] tabs = {{"1", "offers-sent-get.php"}, {"3", "offers-transfers-completed-out.php"}, {"5", "offers-transfers-completed-latest.php"}};
		for (String[] tab : tabs) {
			device.start(new Intent(RuntimeEnvironment.getApplication(), MenuTransfersActivity.class).putExtra("param1", tab[0]));
			assertTrue(tab[1], log().contains("GET " + tab[1] + " user=7"));
		}
		// With a start tab given, the received list, which is the first list otherwise, is never
		// requested.
		assertFalse(log().contains("offers-received-get.php"));
	}

	// The intent of the notification that a push message of this type shows, the app being in the background
	static Intent notified(String type) {
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", type)));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first posted notification and returns the intent saved in its content
		// PendingIntent, the one a tap would start.
		return shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	@Test
	public void rejectedOffersListShowsTheirDates() throws Exception {
		reply("offers-rejected-get.php", done(401, "Gil", "seller1", 1200, "2026-12-01") + done(402, "Hugo", "seller2", 800, "2026-12-02"));
		// A first notification is posted so that the next one replaces it; get(0) then returns the
		// rejected one.
		notified("TRANSFER_COMPLETE");
		// A later notification opens the rejected offers, not the tab of the one it replaces
		device.start(notified("TRANSFER_REJECTED"));
		assertTrue(log().contains("GET offers-rejected-get.php user=7"));
		assertEquals(2, rows());
		// The offer 1200 shows as 1.200, and each row's date label is shown as sent.
		assertTrue(shows("Gil") && shows("1.200") && shows("2026-12-01") && shows("Hugo") && shows("2026-12-02"));
	}

	@Test
	public void completedTransfersInOutAndLatestHaveTheirLists() throws Exception {
		reply("offers-transfers-completed.php", done(501, "Inca", "old1", 3000, "2026-11-01") + done(502, "Jara", "old2", 2500, "2026-11-02"));
		reply("offers-transfers-completed-out.php", done(601, "Kiko", "new1", 4000, "2026-10-01") + done(602, "Lalo", "new2", 100, "2026-10-02"));
		reply("offers-transfers-completed-latest.php", done(701, "Mora", "any1", 5000, "2026-09-01") + done(702, "Nuno", "any2", 50, "2026-09-02"));
		// TRANSFER_COMPLETE opens the list of transfers completed in.
		device.start(notified("TRANSFER_COMPLETE"));
		assertTrue(log().contains("GET offers-transfers-completed.php user=7"));
		assertTrue(shows("Inca") && shows("3.000") && shows("2026-11-02"));
		device.click(R.id.TransfersCompletedOutTab);
		assertTrue(log().contains("GET offers-transfers-completed-out.php user=7"));
		// Inca being gone shows that the tab replaced the previous list rather than adding to it.
		assertTrue(shows("Kiko") && shows("new2") && !shows("Inca"));
		device.click(R.id.TransfersCompletedLatestTab);
		assertTrue(log().contains("GET offers-transfers-completed-latest.php user=7"));
		assertEquals(2, rows());
		assertTrue(shows("Mora") && shows("Nuno") && shows("5.000"));
	}
}
