/*
 * Drives the store screen against the game-server, billing and ads test servers of MarketTestBase.
 * setUp registers the store offers and the team, fields, balls and goals replies before any test
 * opens the store, so both the store and the list screen a purchase leads to can load. A purchase
 * is a tap followed by a yes in the confirmation dialog. An id answer opens the player with that
 * id or the item's list with that id marked; a -2 answer keeps the store and shows a not-enough
 * message. The billing and ads test servers never deliver, so those tests check that nothing is
 * sent or granted.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store (MenuStoreActivity) against the game-server stand-in and the billing and ads stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends MarketTestBase {

	// A field, a ball and a goal for crowns (store-get.php)
	static final String STORE = "11;;Gold field;;A shiny field;;5;;183600;;1;;3;;100;;90\n"
			+ "12;;Fire ball;;A hot ball;;3;;5400;;2;;20;;10;;12\n"
			+ "13;;Big goal;;A wide goal;;4;;7200;;3;;1;;100;;30;;2;;#ffffff;;#cccccc\n";

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		reply("store-get.php", STORE);
		// These replies feed the field, ball and goal list screens that the purchases open.
		reply("myteam-get.php", "DEM;;-1;;#ff0000;;#ff0000;;#ffffff;;0;;#0000ff;;#ffffff;;#000000;;88;;3;;100;;90;;66;;5;;10;;12;;44;;1;;100;;30;;2;;#ffffff;;#cccccc\n");
		reply("fields-get.php", "88;;3;;100;;90;;0\n89;;5;;90;;100;;1\n");
		reply("balls-get.php", "66;;5;;10;;12;;0\n67;;20;;12;;10;;1\n");
		reply("goals-get.php", "44;;1;;100;;30;;2;;#ffffff;;#cccccc;;0\n45;;2;;110;;32;;3;;#ff0000;;#eeeeee;;1\n");
	}

	// Taps a store button and says yes to its confirmation
	void buy(int button) {
		device.click(button);
		// Confirming is what sends the purchase request that the tests look for in the log.
		device.dialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	LinearLayout elements() {
		// Each child of this container is one offer of the store reply, in reply order: child 0 is
		// element 11 and child 1 is element 12.
		return (LinearLayout) device.view(R.id.StoreElementsContainer);
	}

	@Test
	public void storeShowsItsOffersAndTheSpecialElements() throws Exception {
		open(MenuStoreActivity.class);
		String log = log();
		assertTrue(log, log.contains("GET store-get.php user=7") && log.contains("GET user-ads-free.php user=7")
				&& log.contains("GET user-coins.php user=7"));
		// Three children, one per line of STORE.
		assertEquals(3, elements().getChildCount());
		// 183600 seconds is 51 hours, shown as 2d 3h.
		assertTrue(shows("Gold field") && shows("A shiny field") && shows("2d 3h"));
		// 5400 seconds shows as 1h 30m and 7200 as 2h 0m, with the zero minutes kept.
		assertTrue(shows("Fire ball") && shows("1h 30m") && shows("Big goal") && shows("2h 0m"));
		// The balance 2500 is shown with a dot grouping the thousands, while the stored option
		// keeps the plain 2500 checked in the billing test.
		assertEquals("2.500", text(R.id.menu_text_online_coins));

		// Back to the store after leaving the app: the offers are loaded again and shown once
		device.stack.peek().pause().stop().restart().resume();
		// Settling lets the reload started by the resume finish before the requests are counted.
		device.settle();
		// Two requests: one when the store opened, one when it resumed.
		assertEquals(2, count("GET store-get.php"));
		// Still three children, so the reload replaces the offers instead of adding a second set.
		assertEquals(3, elements().getChildCount());
	}

	@Test
	public void newPlayerIsBoughtAndShown() throws Exception {
		reply("player-new.php", "55\n");
		reply("player-get.php", "55;;4;;Novo;;PL;;30;;10;;3;;3;;3;;3;;es;;demo;;0;;0;;-1;;#ff0000;;#ff0000;;#ffffff;;0;;0;;0;;0;;0;;0;;1;; \n");
		open(MenuStoreActivity.class);
		device.click(R.id.new_player_button);
		// The dialog quotes the player price as 1.000 before anything is requested.
		assertTrue(shows(string(R.string.store_confirmation_message, "1.000")));
		device.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(log().contains("GET player-new.php user=7"));
		assertEquals(MenuPlayerDetailActivity.class, device.current().getClass());
		// The 55 answered by player-new.php becomes the id extra of the player detail screen.
		assertEquals(55, device.current().getIntent().getIntExtra("id", 0));
		assertTrue(shows(string(R.string.new_player_confirmation)));
	}

	@Test
	public void fieldGoalBallAndSpecialBallAreBoughtAndShownMarkedInTheirLists() throws Exception {
		reply("field-new.php", "89\n");
		reply("goal-new.php", "45\n");
		reply("ball-new.php", "67\n");
		reply("ball-special-new.php", "67\n");
		// Each row gives the button, the endpoint expected in the log, the list screen it must
		// open, the id from that endpoint's reply expected as activeItem, and the message that
		// screen shows.
		Object[][] purchases = {
				{R.id.new_field_button, "field-new.php", MenuTeamFieldsActivity.class, 89, R.string.new_field_confirmation},
				{R.id.new_goal_button, "goal-new.php", MenuTeamGoalsActivity.class, 45, R.string.new_goal_confirmation},
				{R.id.new_ball_button, "ball-new.php", MenuTeamBallsActivity.class, 67, R.string.new_ball_confirmation},
				{R.id.new_ball_special_button, "ball-special-new.php", MenuTeamBallsActivity.class, 67, R.string.new_ball_confirmation}};
		for (Object[] purchase : purchases) {
			// The store is reopened each round because a successful purchase leaves it for the
			// list screen.
			open(MenuStoreActivity.class);
			buy((Integer) purchase[0]);
			assertTrue(log().contains("GET " + purchase[1] + " user=7"));
			Activity list = device.current();
			assertEquals(purchase[2], list.getClass());
			// activeItem carries the id answered by the endpoint, for example 89 from
			// field-new.php for the field button.
			assertEquals(purchase[3], list.getIntent().getSerializableExtra("activeItem"));
			assertTrue(shows(string((Integer) purchase[4])));
		}
	}

	@Test
	public void specialElementIsBoughtWithCrownsAndShownInItsList() throws Exception {
		reply("store-buy-element.php", "67\n");
		open(MenuStoreActivity.class);
		// Child 1 is Fire ball, element 12, whose fourth field is 3: the confirmation quotes 3
		// crowns and the request names element 12.
		device.tap(elements().getChildAt(1));
		assertTrue(shows(string(R.string.store_confirmation_coronas_message, "3")));
		device.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(log().contains("GET store-buy-element.php user=7&store_element_id=12"));
		assertEquals(MenuTeamBallsActivity.class, device.current().getClass());
		// The 67 answered by store-buy-element.php is the ball marked in the balls list.
		assertEquals(67, device.current().getIntent().getSerializableExtra("activeItem"));
	}

	@Test
	public void notEnoughCoinsOrCrownsKeepTheStoreWithItsMessage() throws Exception {
		for (String endpoint : new String[] {"player-new.php", "field-new.php", "goal-new.php", "ball-new.php", "ball-special-new.php", "store-buy-element.php"}) {
			// -2 is the not-enough answer for every purchase endpoint in this test.
			reply(endpoint, "-2\n");
		}
		open(MenuStoreActivity.class);
		for (int button : new int[] {R.id.new_player_button, R.id.new_field_button, R.id.new_goal_button, R.id.new_ball_button, R.id.new_ball_special_button}) {
			device.view(R.id.TopBarMessageKO).performClick();
			buy(button);
			// Each coin purchase answered with -2 keeps the store and shows the not-enough-coins
			// message.
			assertEquals(MenuStoreActivity.class, device.current().getClass());
			assertTrue(visible(R.id.TopBarMessageKO));
			assertEquals(string(R.string.not_enough_coins), text(R.id.TopBarMessageKO));
		}
		// Child 0 is Gold field, element 11, paid in crowns, so the same -2 answer shows the
		// crowns message instead.
		device.tap(elements().getChildAt(0));
		device.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MenuStoreActivity.class, device.current().getClass());
		assertEquals(string(R.string.not_enough_crowns), text(R.id.TopBarMessageKO));
		assertTrue(log().contains("store-buy-element.php user=7&store_element_id=11"));
	}

	@Test
	public void coinsCannotBePaidWithoutPlayBilling() throws Exception {
		open(MenuStoreActivity.class);
		device.click(R.id.purchase_show);
		assertTrue(visible(R.id.purchase_container));
		assertFalse(visible(R.id.purchase_show));
		device.click(R.id.ccs_coins_6000);
		device.click(R.id.ccs_coins_75000);
		// The billing stand-in never connects: nothing is paid, sent or granted
		assertFalse(log().contains("google-play-purchase.php"));
		assertEquals(MenuStoreActivity.class, device.current().getClass());
		assertFalse(visible(R.id.TopBarMessageOK));
		// The stored balance is unchanged after tapping both coin packs.
		assertEquals("2500", device.core().d.getOption("user_coins", ""));
	}

	@Test
	public void rewardedAdButtonStaysWaitingForAnAdThatNeverLoads() throws Exception {
		open(MenuStoreActivity.class);
		assertEquals(string(R.string.ad_loading), text(R.id.ad_reward_status));
		String before = log();
		device.click(R.id.ad_reward_button);
		assertEquals(MenuStoreActivity.class, device.current().getClass());
		// No outside intent was started and the log is unchanged, so tapping before an ad has
		// loaded does nothing but keep the loading status.
		assertTrue(device.external.isEmpty());
		assertEquals(before, log());
		assertEquals(string(R.string.ad_loading), text(R.id.ad_reward_status));
	}
}
