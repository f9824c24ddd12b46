/*
 * Drives the player detail screen as a user would, with each endpoint's answer queued by reply()
 * and each request it sends checked in log(). setUp logs in with a squad and launches the app
 * before every test. openMine then reaches Ana through the squad list, openOther starts the screen
 * straight from an id, and one test passes a whole player object instead. A queued reply keeps
 * answering its endpoint until it is replaced, so tests queue the next player-get.php answer
 * before any action that makes the screen reload. The reply strings use ';;'-separated player
 * fields, 'H' lines for history and one line per offer received.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player screen: as the owner (from my squad) and as another user (opened by the player's id,
 * as the market, transfers and links open it), against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDetailTest extends AppTestBase {

	// Mine: key player, no asking value, one history line and an offer of 800 from rival (id 8)
	static final String ANA = "101;;7;;Ana;;PL;;30;;10;;3;;4;;2;;5;;es;;demo;;1;;0;;-1;;#cc0000;;#cc0000;;#ffffff;;0;;12;;2;;4;;40;;0;;1;; \n"
			+ "H;;2024-01-02;;champ;;10;;3;;500\n"
			+ "101;;800;;8;;rival;;-1;;#0000cc;;#0000cc;;#ffffff\n";
	// rival's: transferable (status 4) asking 500, no offer of mine
	static final String DAX = "201;;5;;Dax;;PL;;31;;10;;4;;3;;3;;3;;it;;rival;;4;;500;;1;;#0000cc;;#ffffff;;#000000;;0;;3;;0;;1;;40;;0;;1;; \n";
	// rival's, not scouted, no asking value
	static final String EVE = "202;;8;;Eve;;PL;;29;;9;;0;;0;;0;;0;;es;;rival;;1;;0;;1;;#0000cc;;#ffffff;;#000000;;0;;1;;0;;0;;40;;0;;1;; \n";

	/**
	 * Runs before each test; openMine taps row 0 of the squad list, so it relies on that row being
	 * player 101, as the first test's player-get.php request shows.
	 */
	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		loggedInWithSquad(SquadTest.SQUAD);
		device.launch();
	}

	// Opens my player Ana from my squad, by tapping its row
	private void openMine() {
		device.click(R.id.button_menu_squad);
		device.tap(device.row(R.id.ActivitySquadList, 0));
	}

	// Opens another user's player by its id, as the market's rows do
	private void openOther(int id) {
		// Built by hand so the screen gets only an id and has to fetch the player with
		// player-get.php.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuPlayerDetailActivity.class);
		intent.putExtra("id", id);
		// Carries the current screen's intent along, the way the market's rows pass on the screen
		// they came from.
		intent.putExtra("previousActivityIntent", device.current().getIntent());
		device.start(intent);
	}

	/**
	 * Taps the action button of the selector laid out inside the given container, which submits
	 * that selector's chosen value.
	 */
	private void action(int host) {
		device.tap(device.view(host).findViewById(R.id.MenuSelectorAction));
	}

	private void yes() {
		device.dialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void ownerSeesMyPlayerWithStatsHistoryOffersAndOwnerControls() throws Exception {
		// Queued before openMine because the detail screen requests the player as it opens.
		reply("player-get.php", ANA);
		openMine();
		// user=7 is the logged-in user, and 101 is the id of the squad's first row.
		assertTrue(log().contains("GET player-get.php player_id=101&user=7"));
		assertEquals("Ana", text(R.id.PlayerName));
		assertEquals("3.0", text(R.id.PlayerSize));
		assertEquals("3", text(R.id.PlayerWeight));
		assertEquals("7", text(R.id.player_number));
		// Played matches over a total, joined from two fields of the reply: 12 and 40 for Ana.
		assertEquals("12/40", text(R.id.PlayerMatches));
		assertEquals("4", text(R.id.PlayerGoals));
		assertEquals("demo", text(R.id.PlayerUsername));
		assertEquals("2", text(R.id.PlayerLineups));
		assertEquals(string(R.string.country_es), text(R.id.PlayerCountry));
		// For one's own player the owner layout replaces the other-user layout, and the scout
		// button stays hidden.
		assertEquals(View.VISIBLE, device.view(R.id.OwnerLayout).getVisibility());
		assertEquals(View.GONE, device.view(R.id.NotOwnerLayout).getVisibility());
		assertEquals(View.GONE, device.view(R.id.topbar_button_scout).getVisibility());
		// The history row shows its 'champ' line, and the offer row shows the bidder's name and
		// the 800 offered.
		assertTrue(device.texts().contains("champ"));
		assertTrue(device.texts().contains("rival"));
		assertTrue(device.texts().contains("800"));
	}

	@Test
	public void aPlayerPassedWithoutItsIdIsShownAsPassed() throws Exception {
		// The row adds a 20 after the TransfersTest player fields, and it shows below as the total
		// in '12/20'.
		reply("offers-received-get.php", TransfersTest.player(201, "Cano", "bidder1") + ";;20;; \n");
		open(MenuTransfersActivity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuPlayerDetailActivity.class);
		// Takes the MyTeamPlayer object from the first row of the transfers list instead of
		// passing an id.
		intent.putExtra("player", (MyTeamPlayer) ((ListView) device.view(R.id.PlayersList)).getAdapter().getItem(0));
		// Delivered across processes as a device delivers it, so the player arrives serialized
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds the parcel so createFromParcel reads from its start.
		parcel.setDataPosition(0);
		device.start(Intent.CREATOR.createFromParcel(parcel));
		assertEquals("Cano", text(R.id.PlayerName));
		assertEquals("12/20", text(R.id.PlayerMatches));
		assertEquals(View.VISIBLE, device.view(R.id.NotOwnerLayout).getVisibility());
		// The passed player is shown as it is, without being fetched by id.
		assertFalse(log().contains("player-get.php"));
	}

	@Test
	public void scoutingAnUnknownPlayerShowsEachAnswerAndTheScoutedStats() throws Exception {
		reply("player-get.php", EVE);
		openOther(202);
		// Eve's four stats fields are all 0 and she is not scouted, so her weight shows '-'.
		assertEquals("-", text(R.id.PlayerWeight));
		// An answer of -2 means too few coins, -1 a failure and 1 success, and each one gets its
		// own message.
		reply("player-scout.php", "-2");
		device.click(R.id.topbar_button_scout);
		// The confirmation names the player before anything is sent.
		assertTrue(device.texts().contains(string(R.string.scout_player_message, "Eve")));
		yes();
		assertTrue(log().contains("GET player-scout.php user=7&player=202"));
		assertTrue(shows(R.string.not_enough_coins));
		reply("player-scout.php", "-1");
		device.click(R.id.topbar_button_scout);
		yes();
		assertTrue(shows(R.string.something_fails));
		reply("player-scout.php", "1");
		// After a successful scout, the reload returns Eve with her four stats filled in; the
		// first of them, 2, is the weight checked below.
		reply("player-get.php", EVE.replace(";;0;;0;;0;;0;;es", ";;2;;3;;4;;5;;es"));
		device.click(R.id.topbar_button_scout);
		yes();
		assertTrue(shows(R.string.player_scouted));
		assertEquals("2", text(R.id.PlayerWeight));
		// Once the player is scouted, the scout button hides.
		assertEquals(View.GONE, device.view(R.id.topbar_button_scout).getVisibility());
	}

	@Test
	public void ownerChangesNumberSquadStatusAndAskingValue() throws Exception {
		reply("player-get.php", ANA);
		openMine();
		// One step up from Ana's number 7 gives 8.
		device.arrow(R.id.PlayerNumberContainer, R.id.MenuSelectorNext, 1);
		action(R.id.PlayerNumberContainer);
		// Sent through the generic query-update.php with the table, key field and key value,
		// followed by the changed column.
		assertTrue(log().contains("GET query-update.php query_table=players&query_field=id&query_value=101&number=8"));
		assertEquals("8", text(R.id.player_number));
		assertTrue(shows(R.string.player_number_updated));
		// unknown, key, rotation, reserve, transferable
		device.arrow(R.id.OwnerPlayerStatusContainer, R.id.MenuSelectorNext, 3);
		action(R.id.OwnerPlayerStatusContainer);
		assertTrue(log().contains("query_value=101&status=4"));
		assertTrue(shows(R.string.player_status_updated));
		// Two steps up from Ana's asking value of 0 send 150.
		device.arrow(R.id.OwnerPlayerValueContainer, R.id.MenuSelectorNext, 2);
		action(R.id.OwnerPlayerValueContainer);
		assertTrue(log().contains("query_value=101&value=150"));
		assertTrue(shows(R.string.player_value_updated));
	}

	@Test
	public void recyclingARefusedPlayerSaysSoAndARecycledOneGoesBackToTheSquad() throws Exception {
		reply("player-get.php", ANA);
		openMine();
		// An answer of -1 means the server refuses the recycle, and 1 means the player was
		// recycled.
		reply("player-recycle.php", "-1");
		// Recycling sits on this screen's topbar_button_clear_matches button.
		device.click(R.id.topbar_button_clear_matches);
		yes();
		assertTrue(log().contains("GET player-recycle.php user=7&player=101"));
		assertTrue(shows(R.string.you_can_not_recycle_this_player));
		reply("player-recycle.php", "1");
		device.click(R.id.topbar_button_clear_matches);
		yes();
		// On success the app returns to the squad screen and shows the message there.
		assertEquals(MenuSquadActivity.class, device.current().getClass());
		assertTrue(shows(R.string.player_recycled));
	}

	@Test
	public void ownerAcceptsOrRejectsAnOffer() throws Exception {
		reply("player-get.php", ANA);
		// This single reply serves both the reject and the accept below.
		reply("player-transfer-action.php", "1");
		openMine();
		device.tap(device.view(R.id.PlayerOffersContainer).findViewById(R.id.OfferReject));
		assertTrue(device.texts().contains(string(R.string.reject_offer_confirmation, "rival")));
		yes();
		// user_to=8 is the bidder's id from the offer line; action=0 rejects the offer and
		// action=1 accepts it.
		assertTrue(log().contains("GET player-transfer-action.php user=7&player=101&user_to=8&action=0"));
		assertTrue(shows(R.string.offer_rejected));
		device.tap(device.view(R.id.PlayerOffersContainer).findViewById(R.id.OfferAccept));
		// The accept confirmation names the bidder and the 800 offered.
		assertTrue(device.texts().contains(string(R.string.accept_offer_confirmation, "rival", 800)));
		yes();
		assertTrue(log().contains("user_to=8&action=1"));
		assertTrue(shows(R.string.player_transferred));
	}

	@Test
	public void offerOfZeroIsRefusedAndOthersAreSentWithEachAnswersMessage() throws Exception {
		reply("player-get.php", EVE);
		openOther(202);
		// For a player who is not transferable the selector starts at 0, so submitting at once is
		// refused on the device and no request goes out.
		assertEquals(View.VISIBLE, device.view(R.id.PlayerOfferSelectorContainer).getVisibility());
		action(R.id.PlayerOfferSelectorContainerField);
		assertTrue(shows(R.string.you_can_not_send_0_offer));
		assertFalse(log().contains("player-transfer-offer.php"));

		reply("player-transfer-offer.php", "-1");
		// One step up gives 100.
		device.arrow(R.id.PlayerOfferSelectorContainerField, R.id.MenuSelectorNext, 1);
		action(R.id.PlayerOfferSelectorContainerField);
		assertTrue(device.texts().contains(string(R.string.send_offer_confirmation, "100")));
		yes();
		assertTrue(log().contains("GET player-transfer-offer.php user=7&player=202&value=100"));
		assertTrue(shows(R.string.not_enough_coins_offer));

		reply("player-transfer-offer.php", "1");
		// This reload carries 100 in the field for my pending offer, which makes the my-offer box
		// appear.
		reply("player-get.php", EVE.replace(";;0;;1;;0;;0;;40", ";;100;;1;;0;;0;;40"));
		// No arrow is needed, because the selector still holds 100 from the refused attempt.
		action(R.id.PlayerOfferSelectorContainerField);
		yes();
		assertTrue(shows(R.string.offer_sent));
		assertEquals(View.VISIBLE, device.view(R.id.PlayerMyOfferContainer).getVisibility());
		assertEquals("100", text(R.id.PlayerOfferValue));
	}

	@Test
	public void buyingATransferablePlayerAtItsAskingValueMakesItMine() throws Exception {
		reply("player-get.php", DAX);
		openOther(201);
		// A transferable player shows its asking value, and the offer selector starts there.
		assertEquals("500", text(R.id.PlayerValue));
		reply("player-transfer-offer.php", "1");
		// After the purchase the reload gives the player to demo, the logged-in user, so the owner
		// layout appears.
		reply("player-get.php", DAX.replace(";;rival;;", ";;demo;;"));
		action(R.id.PlayerOfferSelectorContainerField);
		// At the asking value the confirmation speaks of buying, but the request still goes to the
		// offer endpoint with value=500.
		assertTrue(device.texts().contains(string(R.string.buy_player_confirmation, "500")));
		yes();
		assertTrue(log().contains("GET player-transfer-offer.php user=7&player=201&value=500"));
		assertTrue(shows(R.string.player_transferred));
		assertEquals(View.VISIBLE, device.view(R.id.OwnerLayout).getVisibility());
	}

	@Test
	public void cancellingMyOfferSendsItAndShowsTheOfferSelectorAgain() throws Exception {
		// A 300 in the my-offer field makes the screen open with my pending offer and its cancel
		// button.
		reply("player-get.php", DAX.replace(";;0;;3;;0;;1;;40", ";;300;;3;;0;;1;;40"));
		openOther(201);
		assertEquals("300", text(R.id.PlayerOfferValue));
		// The reload after cancelling has no offer of mine.
		reply("player-get.php", DAX);
		device.click(R.id.PlayerOfferCancel);
		assertTrue(device.texts().contains(string(R.string.cancel_offer_confirmation, 300)));
		yes();
		assertTrue(log().contains("GET player-transfer-offer-cancel.php user=7&player=201"));
		assertTrue(shows(R.string.offer_cancelled));
		assertEquals(View.GONE, device.view(R.id.PlayerMyOfferContainer).getVisibility());
		assertEquals(View.VISIBLE, device.view(R.id.PlayerOfferSelectorContainer).getVisibility());
	}

	@Test
	public void namesOnThePlayerOpenThoseUsersProfiles() throws Exception {
		// DAX plus one history line, so the history container's last row belongs to 'champ'.
		reply("player-get.php", DAX + "H;;2023-05-01;;champ;;20;;6;;900\n");
		openOther(201);
		// The owner's name opens that user's profile, with the name passed as the username extra.
		device.click(R.id.PlayerUsername);
		assertEquals(MenuUserProfileActivity.class, device.current().getClass());
		assertEquals("rival", device.current().getIntent().getStringExtra("username"));
		device.back();
		assertEquals(MenuPlayerDetailActivity.class, device.current().getClass());
		ViewGroup history = (ViewGroup) device.view(R.id.PlayerHistoryContainer);
		// The last history row is the one added above.
		device.tap(history.getChildAt(history.getChildCount() - 1).findViewById(R.id.player_history_username));
		assertEquals("champ", device.current().getIntent().getStringExtra("username"));
		device.back();
		// Queued before leaving, so the player-get.php request that openMine triggers answers with
		// Ana.
		reply("player-get.php", ANA);
		device.back();
		openMine();
		// The bidder's name on an offer row also opens that bidder's profile.
		device.tap(device.view(R.id.PlayerOffersContainer).findViewById(R.id.OfferName));
		assertEquals("rival", device.current().getIntent().getStringExtra("username"));
	}
}
