/*
 * Base Activity that the app's screens extend, holding the screen logic they share: login state,
 * top-bar messages, coin and crown counters, the help overlay, the bottom banner menu, music, ads,
 * screen scaling and navigation. onCreate takes the DataLayer owned by the Core application
 * object, so every screen reads and writes the same option store, and that store carries messages,
 * counters and notification counts from one screen to the next. onResume rebuilds the shared
 * chrome each time a screen returns to the front, and its call to checkUser sets the user id,
 * device id and version code on the static InternetConnection before the background tasks at the
 * end use it. The launch helpers pass the current Intent to the next screen as
 * "previousActivityIntent", and goBack restarts that Intent.
 */
package com.dalvavia.ccs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class CCSActivity extends Activity{

	/**
	 * Static, so every screen and every background task in the process shares one connection
	 * object; checkUser sets its user id, device id and version code.
	 */
	static final InternetConnection ic = new InternetConnection();

	// Logged in user data
	String username;
	/**
	 * Parsed from the "online_user_id" option by checkUser and copied to Core; it stays 0 until
	 * credentials are found.
	 */
	int user;

	// Reference screen size in dp (540x960) and the device screen size in px and dp
	double ccsWidthDpi = 540;
	double ccsHeightDpi = 960;
	/**
	 * The four device metrics below stay 0 until getRatio runs, and each call to getRatio
	 * overwrites them.
	 */
	double mobWidthPx = 0;
	double mobHeightPx = 0;
	double mobWidthDpi = 0;
	double mobHeightDpi = 0;

	// Pull to refresh layout
	SwipeRefreshLayout swipeLayout;
	// True while the loading message is shown
	boolean actionsDisabled = false;
	// Set by activateGoBack so the back key returns to the previous activity
	boolean goBack = false;
	// Intent of the activity to go back to
	Intent previousActivityIntent;
	// Datalayer for local database
	DataLayer d;
	// Firebase Analytics
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * One request code is used for any permission that checkPermission asks for, so a result
	 * handler cannot tell two permissions apart by this code.
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 12318;
	/**
	 * Request code passed to the Google Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * The night mode is a process-wide AppCompat setting, so the light theme is forced for every
	 * screen created after this call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Always use Light theme active regardless of Day/Night mode in device settings
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		super.onCreate(savedInstanceState);
		// The DataLayer belongs to the Core application object, so every screen shares one store;
		// all option reads in this class go through it.
		d = ((Core) CCSActivity.this.getApplication()).d;

		// Firebase Analytics
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	/**
	 * The order is deliberate: the back target and credentials load first, then the pending
	 * message, then the counters, help, banner, music and ads. Many layout lookups are
	 * null-checked because screens use layouts that lack some of these views.
	 */
	@Override
	public void onResume(){
		super.onResume();
		// Mark the user as online
		((Core) CCSActivity.this.getApplication()).beOnline();
		// Holds whatever the previous screen put in the extra; it is null when the screen was
		// started without it, and goBack then exits the app.
		previousActivityIntent = getIntent().getParcelableExtra("previousActivityIntent");
		// Load the stored user credentials
		checkUser();
		// Show the message a previous screen stored with showMessageOnNextActivity
		checkMessage();
		// If no internet connection we notify the user
		if(!isNetworkAvailable() && findViewById(R.id.without_connection_message)!= null){
			findViewById(R.id.without_connection_message).setVisibility(View.VISIBLE);
		}
		// Show coins and crowns on activities
		TextView text = (TextView) findViewById(R.id.menu_text_online_coins);
		// The counters come from options cached by refreshCoinsTask and are shown with dot
		// grouping, for example "1234567" becomes "1.234.567".
		if(text != null) {
			text.setText(formatNumber(d.getOption("user_coins", "")));
		}
		text = (TextView) findViewById(R.id.menu_text_online_crowns);
		if(text != null) {
			text.setText(formatNumber(d.getOption("user_crowns", "")));
		}
		// Check if help is active to show info
		if(d.getOption("settings_help", "1").equals("1") && findViewById(R.id.HelpContainer) != null){
			// Help is on unless the "settings_help" option holds something other than "1". When
			// HelpContainer is present, the button is looked up and used without a null check, so
			// the two must appear together.
			final LinearLayout HelpButton = (LinearLayout) findViewById(R.id.topbar_button_help);
			final RelativeLayout HelpContainer = (RelativeLayout) findViewById(R.id.HelpContainer);
			View HelpText = findViewById(R.id.HelpText);
			HelpButton.setVisibility(View.VISIBLE);
			HelpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same toggle is attached to the button, the container and the text, so
					// tapping any of them opens or closes the help overlay.
					if(HelpContainer.getVisibility() == View.VISIBLE){
						HelpContainer.setVisibility(View.GONE);
					}else{
						HelpContainer.setVisibility(View.VISIBLE);
					}
				}
			});
			HelpContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(HelpContainer.getVisibility() == View.VISIBLE){
						HelpContainer.setVisibility(View.GONE);
					}else{
						HelpContainer.setVisibility(View.VISIBLE);
					}
				}
			});
			if(HelpText!=null){
				HelpText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (HelpContainer.getVisibility() == View.VISIBLE) {
							HelpContainer.setVisibility(View.GONE);
						} else {
							HelpContainer.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
		// Check if user email is validated
		if(d.getOption("user_validated", "0").equals("0") || d.getOption("user_validated", "0").equals("-1")){
			// The server check runs on every resume while the option is "0" or "-1"; once
			// checkValidated stores any other value, it stops running.
			new checkValidated().execute(this);
		}

		// The four panels act as tabs: at most one is visible at a time, and the button of the
		// open panel is drawn in the highlight colour.
		final LinearLayout MenuBannerPlay = (LinearLayout) findViewById(R.id.MenuBannerPlay);
		final LinearLayout MenuBannerTeam = (LinearLayout) findViewById(R.id.MenuBannerTeam);
		final LinearLayout MenuBannerMarket = (LinearLayout) findViewById(R.id.MenuBannerMarket);
		final LinearLayout MenuBannerCommunity = (LinearLayout) findViewById(R.id.MenuBannerCommunity);

		final LinearLayout BannerButtonPlay = (LinearLayout) findViewById(R.id.banner_button_play);
		final LinearLayout BannerButtonTeam = (LinearLayout) findViewById(R.id.banner_button_my_team);
		final LinearLayout BannerButtonMarket = (LinearLayout) findViewById(R.id.banner_button_market);
		final LinearLayout BannerButtonCommunity = (LinearLayout) findViewById(R.id.banner_button_community);

		// Each listener touches all four buttons and all four panels without null checks, so a
		// layout holding one banner button must hold all eight views.
		if(BannerButtonPlay != null) {
			BannerButtonPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A hidden panel opens, and the other three close with their buttons reset to
					// the dark colour; tapping the button of the open panel closes it instead.
					if(MenuBannerPlay.getVisibility() == View.GONE) {
						BannerButtonPlay.setBackgroundColor(getResources().getColor(R.color.menuBarGreyHard));
						BannerButtonTeam.setBackgroundColor(Color.parseColor("#212121"));
						BannerButtonMarket.setBackgroundColor(Color.parseColor("#212121"));
						BannerButtonCommunity.setBackgroundColor(Color.parseColor("#212121"));
						MenuBannerPlay.setVisibility(View.VISIBLE);
						MenuBannerTeam.setVisibility(View.GONE);
						MenuBannerMarket.setVisibility(View.GONE);
						MenuBannerCommunity.setVisibility(View.GONE);
					} else {
						MenuBannerPlay.setVisibility(View.GONE);
						BannerButtonPlay.setBackgroundColor(Color.parseColor("#212121"));
					}
				}
			});
		}
		if(BannerButtonTeam != null) {
			BannerButtonTeam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MenuBannerTeam.getVisibility() == View.GONE) {
						BannerButtonPlay.setBackgroundColor(Color.parseColor("#212121"));
						BannerButtonTeam.setBackgroundColor(getResources().getColor(R.color.menuBarGreyHard));
						BannerButtonMarket.setBackgroundColor(Color.parseColor("#212121"));
						BannerButtonCommunity.setBackgroundColor(Color.parseColor("#212121"));
						MenuBannerPlay.setVisibility(View.GONE);
						MenuBannerTeam.setVisibility(View.VISIBLE);
						MenuBannerMarket.setVisibility(View.GONE);
						MenuBannerCommunity.setVisibility(View.GONE);
					} else {
						MenuBannerTeam.setVisibility(View.GONE);
						BannerButtonTeam.setBackgroundColor(Color.parseColor("#212121"));
					}
				}
			});
		}
		if(BannerButtonMarket != null) {
			BannerButtonMarket.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MenuBannerMarket.getVisibility() == View.GONE) {
						BannerButtonPlay.setBackgroundColor(Color.parseColor("#212121"));
						BannerButtonTeam.setBackgroundColor(Color.parseColor("#212121"));
						BannerButtonMarket.setBackgroundColor(getResources().getColor(R.color.menuBarGreyHard));
						BannerButtonCommunity.setBackgroundColor(Color.parseColor("#212121"));
						MenuBannerPlay.setVisibility(View.GONE);
						MenuBannerTeam.setVisibility(View.GONE);
						MenuBannerMarket.setVisibility(View.VISIBLE);
						MenuBannerCommunity.setVisibility(View.GONE);
					} else {
						MenuBannerMarket.setVisibility(View.GONE);
						BannerButtonMarket.setBackgroundColor(Color.parseColor("#212121"));
					}
				}
			});
		}
		if(BannerButtonCommunity != null) {
			BannerButtonCommunity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MenuBannerCommunity.getVisibility() == View.GONE) {
						BannerButtonPlay.setBackgroundColor(Color.parseColor("#212121"));
						BannerButtonTeam.setBackgroundColor(Color.parseColor("#212121"));
						BannerButtonMarket.setBackgroundColor(Color.parseColor("#212121"));
						BannerButtonCommunity.setBackgroundColor(getResources().getColor(R.color.menuBarGreyHard));
						MenuBannerPlay.setVisibility(View.GONE);
						MenuBannerTeam.setVisibility(View.GONE);
						MenuBannerMarket.setVisibility(View.GONE);
						MenuBannerCommunity.setVisibility(View.VISIBLE);
					} else {
						MenuBannerCommunity.setVisibility(View.GONE);
						BannerButtonCommunity.setBackgroundColor(Color.parseColor("#212121"));
					}
				}
			});
		}


		// When the menu container exists, each button below is looked up and dereferenced without
		// a null check, so that layout must hold all of them.
		if(findViewById(R.id.BannerMenuContainer)!= null) {

			// Kept in a local because inside the anonymous listeners "this" refers to the
			// listener, not the activity.
			final CCSActivity mContext = this;

			// These entries use launchActivityOverrideBack, so the new screen inherits this
			// screen's own back target instead of returning to this screen.
			findViewById(R.id.button_offline_menu).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { finish(); launchActivityOverrideBack(mContext, MenuOfflineActivity.class);}});
			findViewById(R.id.button_hability_games).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) {  finish(); launchActivityOverrideBack(mContext, MenuHabilityActivity.class);}});
			findViewById(R.id.button_menu_challenges).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { finish(); launchActivityOverrideBack(mContext, MenuChallengesActivity.class);}});
			findViewById(R.id.button_menu_matches).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { finish(); launchActivityOverrideBack(mContext, MenuMatchesActivity.class);}});
			findViewById(R.id.button_menu_competitions).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { launchActivityOverrideBack(mContext, MenuCompetitionsActivity.class);}});
			findViewById(R.id.button_menu_forum).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { launchActivityOverrideBack(mContext, MenuForumActivity.class);}});
			findViewById(R.id.button_menu_matches_requests).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { launchActivityOverrideBack(mContext, MenuMatchesRequestsActivity.class);}});
			findViewById(R.id.button_menu_team).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { launchActivityOverrideBack(mContext, MenuTeamActivity.class);}});
			findViewById(R.id.button_menu_lineups).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { launchActivityOverrideBack(mContext, MenuLineupsActivity.class);}});
			findViewById(R.id.button_menu_squad).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { launchActivityOverrideBack(mContext, MenuSquadActivity.class);}});
			findViewById(R.id.button_menu_scout).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { launchActivityOverrideBack(mContext, MenuScoutActivity.class);}});
			findViewById(R.id.button_menu_transfers).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { launchActivityOverrideBack(mContext, MenuTransfersActivity.class);}});
			findViewById(R.id.button_menu_store).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { launchActivityOverrideBack(mContext, MenuStoreActivity.class);}});
			// Sets the red indicators and count labels from the stored notification counters each
			// time the menu is wired.
			refreshMenuNotifications();
			findViewById(R.id.button_menu_ranking).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { launchActivityOverrideBack(mContext, MenuRankingActivity.class);}});
			findViewById(R.id.button_menu_tv).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { finish(); launchActivityOverrideBack(mContext, MenuMatchesLiveActivity.class);}});
			// The profile is opened with this screen's Intent as its back target and the flag
			// marking it as the user's own profile; the slide animation is set before
			// startActivity.
			findViewById(R.id.button_menu_my_profile).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, MenuUserProfileActivity.class);
					finish();
					intent.putExtra("username", username);
					intent.putExtra("myprofile", true);
					intent.putExtra("previousActivityIntent", getIntent());
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					startActivity(intent);}});
			findViewById(R.id.button_menu_online_users).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { launchActivityOverrideBack(mContext, MenuUsersOnlineActivity.class);}});
			findViewById(R.id.button_menu_settings).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { launchActivityOverrideBack(mContext, SettingsActivity.class);}});
			findViewById(R.id.button_menu_exit).setOnClickListener(new View.OnClickListener() {  @Override
				public void onClick(View arg0) { finishCCS();}});

			// The runtime subclass picks the banner section to highlight. MenuForumActivity, for
			// example, turns the community icon and label orange. A class not listed gets no
			// highlight.
			switch (getClass().getCanonicalName()) {
				case "com.dalvavia.ccs.MenuRankingActivity":
				case "com.dalvavia.ccs.MenuUsersOnlineActivity":
				case "com.dalvavia.ccs.MenuUserProfileActivity":
				case "com.dalvavia.ccs.ChatIndividualActivity":
				case "com.dalvavia.ccs.ChatRoomActivity":
				case "com.dalvavia.ccs.ChatChatsActivity":
				case "com.dalvavia.ccs.Chat":
				case "com.dalvavia.ccs.MenuForumActivity":
				case "com.dalvavia.ccs.MenuMatchesLiveActivity":
					((ImageView)findViewById(R.id.banner_button_community_icon)).setImageResource(R.drawable.menu_community_selected);
					((TextView)findViewById(R.id.banner_button_community_text)).setTextColor(Color.parseColor("#d78104"));
					break;

				case "com.dalvavia.ccs.MenuMatchesActivity":
				case "com.dalvavia.ccs.MenuMatchesRequestsActivity":
				case "com.dalvavia.ccs.MenuMatchesRequestActivity":
				case "com.dalvavia.ccs.MenuMatchesRequestNewActivity":
				case "com.dalvavia.ccs.MenuMatchesRequestViewActivity":
				case "com.dalvavia.ccs.MenuChallengeDetailActivity":
				case "com.dalvavia.ccs.MenuChallengesActivity":
				case "com.dalvavia.ccs.MenuCompetitionsActivity":
				case "com.dalvavia.ccs.MenuCompetitionsLeagueActivity":
				case "com.dalvavia.ccs.MenuChallengeGameDetailActivity":
				case "com.dalvavia.ccs.MenuHabilityActivity":
				case "com.dalvavia.ccs.MenuOfflineActivity":
					((ImageView)findViewById(R.id.banner_button_play_icon)).setImageResource(R.drawable.menu_ball_selected);
					((TextView)findViewById(R.id.banner_button_play_text)).setTextColor(Color.parseColor("#d78104"));
					break;

				case "com.dalvavia.ccs.MenuTeamActivity":
				case "com.dalvavia.ccs.MenuSquadActivity":
				case "com.dalvavia.ccs.MenuTeamBallsActivity":
				case "com.dalvavia.ccs.MenuTransfersActivity":
				case "com.dalvavia.ccs.MenuScoutActivity":
				case "com.dalvavia.ccs.MenuTeamFieldsActivity":
				case "com.dalvavia.ccs.MenuLineupsActivity":
				case "com.dalvavia.ccs.MenuTeamShirtActivity":
				case "com.dalvavia.ccs.MenuRetirementsActivity":
				case "com.dalvavia.ccs.MenuLineupActivity":
				case "com.dalvavia.ccs.MenuPlayerDetailActivity":
					((ImageView)findViewById(R.id.banner_button_my_team_icon)).setImageResource(R.drawable.menu_shield_selected);
					((TextView)findViewById(R.id.banner_button_my_team_text)).setTextColor(Color.parseColor("#d78104"));
					break;

				case "com.dalvavia.ccs.SettingsActivity":
				case "com.dalvavia.ccs.MenuDonationsActivity":
				case "com.dalvavia.ccs.MenuStoreActivity":
					((ImageView)findViewById(R.id.banner_button_menu_icon)).setImageResource(R.drawable.menu_menu_selected);
					((TextView)findViewById(R.id.banner_button_menu_text)).setTextColor(Color.parseColor("#d78104"));
					break;
			}
		}

		// getLocalClassName is relative to the package, so these names only match activities in
		// com.dalvavia.ccs; these screens run without music and all others start it.
		if(getLocalClassName().equals("GameActivity") || getLocalClassName().equals("HabilityActivity") || getLocalClassName().equals("MenuLoginActivity") || getLocalClassName().equals("MenuRegisterActivity") || getLocalClassName().equals("MenuImportCCSActivity")) ((Core)CCSActivity.this.getApplication()).stopMusic();
		else ((Core)CCSActivity.this.getApplication()).startMusic();

		// ADMOB BANNER
		AdView mAdView = (AdView) findViewById(R.id.adView);
		// The ad loads only while "user_ads_free" is "0"; checkAdsFree stores the server's value,
		// and any other value hides the banner on the next resume.
		if(mAdView != null) {
			if(d.getOption("user_ads_free", "0").equals("0")) {
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			} else {
				mAdView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Clears the section indicators first, then turns them red again from the counter options.
	 * Each counter is read with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException; zero or a negative number counts as nothing new.
	 */
	public void refreshMenuNotifications() {

		if(findViewById(R.id.BannerMenuContainer)!=null) {

			findViewById(R.id.banner_button_play_notification).setBackgroundColor(Color.TRANSPARENT);
			findViewById(R.id.banner_button_team_notification).setBackgroundColor(Color.TRANSPARENT);
			findViewById(R.id.banner_button_community_notification).setBackgroundColor(Color.TRANSPARENT);
			findViewById(R.id.banner_button_community_notification).setBackgroundColor(Color.TRANSPARENT);

			TextView tv;

			// The label reflects which counters are positive: matches 2 and movements 0 gives
			// new_matches, and both positive gives new_matches_and_movements. Either one also
			// marks the play section red.
			if (Integer.parseInt(d.getOption("notifications_matches", "0")) > 0 || Integer.parseInt(d.getOption("notifications_movements", "0")) > 0) {
				tv = (TextView) findViewById(R.id.button_menu_matches_count);
				tv.setVisibility(View.VISIBLE);
				findViewById(R.id.banner_button_play_notification).setBackgroundColor(Color.parseColor("#90ff0000"));
				if (Integer.parseInt(d.getOption("notifications_matches", "0")) > 0 && Integer.parseInt(d.getOption("notifications_movements", "0")) > 0) {
					tv.setText(R.string.new_matches_and_movements);
				} else if (Integer.parseInt(d.getOption("notifications_matches", "0")) > 0){
					tv.setText(R.string.new_matches);
				} else {
					tv.setText(R.string.new_movements);
				}
			}
			// Pending requests also mark the play section, so its indicator is red when matches,
			// movements or requests are pending.
			if (Integer.parseInt(d.getOption("notifications_requests", "0")) > 0) {
				tv = (TextView) findViewById(R.id.button_menu_requests_count);
				tv.setVisibility(View.VISIBLE);
				tv.setText(R.string.new_requests);
				findViewById(R.id.banner_button_play_notification).setBackgroundColor(Color.parseColor("#90ff0000"));
			}
			// The transfers label first gets the sum of the two counters, for example offers 1 and
			// transfer 2 give "3".
			if (Integer.parseInt(d.getOption("notifications_offers", "0")) + Integer.parseInt(d.getOption("notifications_transfer", "0")) > 0) {
				tv = (TextView) findViewById(R.id.button_menu_transfers_count);
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.valueOf(Integer.parseInt(d.getOption("notifications_offers", "0")) + Integer.parseInt(d.getOption("notifications_transfer", "0"))));
				findViewById(R.id.banner_button_team_notification).setBackgroundColor(Color.parseColor("#90ff0000"));
			}
			// This block has the same condition and sets the label again with a resource string:
			// both positive gives new_transfers_and_offers, transfers only gives new_transfers,
			// and offers only gives new_offers.
			if (Integer.parseInt(d.getOption("notifications_offers", "0")) + Integer.parseInt(d.getOption("notifications_transfer", "0")) > 0) {
				tv = (TextView) findViewById(R.id.button_menu_transfers_count);
				tv.setVisibility(View.VISIBLE);
				findViewById(R.id.banner_button_team_notification).setBackgroundColor(Color.parseColor("#90ff0000"));
				if (Integer.parseInt(d.getOption("notifications_offers", "0")) > 0 && Integer.parseInt(d.getOption("notifications_transfer", "0")) > 0) {
					tv.setText(R.string.new_transfers_and_offers);
				} else if (Integer.parseInt(d.getOption("notifications_transfer", "0")) > 0){
					tv.setText(R.string.new_transfers);
				} else {
					tv.setText(R.string.new_offers);
				}
			}
		}
	}

	/**
	 * Every stop passes -1 to Core.updateActivities.
	 */
	@Override
	protected void onStop(){
		super.onStop();
		((Core)CCSActivity.this.getApplication()).updateActivities(-1);
	}

	@Override
	protected void onDestroy() {
		// Asks the VM to collect garbage before the activity is torn down.
		System.gc();
		super.onDestroy();
	}

	// Sends the user to MenuLoginActivity if the stored credentials are not valid
	public void checkUserRedirect(Context mContext){
		// Only starts the login screen; the current activity stays open below it.
		if(!checkUser()) {
			startActivity(new Intent(mContext, MenuLoginActivity.class));
		}
	}
	// Loads the stored credentials and checks them against the stored hash
	public boolean checkUser(){

		// All four values must be non-empty for a login to count. The id defaults to "0", so a
		// missing id still passes this check and parses to 0.
		username = d.getOption("online_username", "");
		String password = d.getOption("online_password", "");
		String user_id = d.getOption("online_user_id", "0");
		String user_hash = d.getOption("online_hash", "");
		if(!username.equals("") && !password.equals("") && !user_hash.equals("")
				&& !user_id.equals("")){

			if(user_id.equals("")){
				user = 0;
			} else {
				user = Integer.parseInt(user_id);
			}

			((Core)CCSActivity.this.getApplication()).user = this.user;
			((Core)CCSActivity.this.getApplication()).username = this.username;

			((Core)CCSActivity.this.getApplication()).unique_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// The connection's identity is set before the hash is compared, so it is set even when
			// the check below fails.
			ic.setUser(user);
			ic.setUniqueId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

			try {
				// On NameNotFoundException the connection keeps the version code it had before.
				ic.setVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Concatenation order is id, password, username, then the fixed suffix. The MD5 digest
			// is read as a positive BigInteger and written as lower-case hex. toString drops
			// leading zeros, so the loop pads to 32 characters: a digest starting with byte 0x0a
			// gives 31 hex digits before padding.
			String user_hash_string = user_id+password+username+"HASH_SALT_PLACEHOLDER";
			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("MD5");
				digest.reset();
				digest.update(user_hash_string.getBytes());
				BigInteger user_hash_big = new BigInteger(1, digest.digest());
				String user_hash_check = user_hash_big.toString(16);
				while(user_hash_check.length() < 32 ){
					user_hash_check = "0"+ user_hash_check;
				}
				// The stored hash must match the computed one
				if(user_hash.equals(user_hash_check)){
					// The compare is exact and case-sensitive against the stored "online_hash".
					return true;
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		// Reached when any field is empty, when the hashes differ, or when MD5 is not available.
		return false;
	}

	// Gets the ratio of the screen to the 540x960 dp reference
	public double getRatio(){

		// Takes the smaller of the width and height ratios so a 540x960 dp design fits both ways.
		// A 400x640 dp screen gives 0.741 for width and 0.667 for height, so 0.667 is returned.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		// Side effect: each call refreshes the four device metric fields used elsewhere in the
		// class.
		mobWidthPx = width;
		mobHeightPx = height;
		mobWidthDpi = dp(width);
		mobHeightDpi = dp(height);

		double ratioHorizontal = mobWidthDpi/ccsWidthDpi;
		double ratioVertical = mobHeightDpi/ccsHeightDpi;
		if (ratioVertical < ratioHorizontal)
			return ratioVertical;
		else
			return ratioHorizontal;
	}
	// Converts a reference dp value to device pixels using the screen ratio
	public int px(double value){
		// Reads the display again on every call; callers converting many values can compute
		// getRatio once and pass it in.
		return px(value, getRatio());
	}

	/**
	 * Scales the reference value by the ratio, then by the physical xdpi and ydpi over the 160
	 * baseline, rounds each, and averages with integer division. Value 100 at ratio 0.5 and 320
	 * dpi on both axes gives 50, then 100 and 100, then 100.
	 */
	public int px(double value, double ratio) {
		double pixels = value*ratio;
		// Scale factor from the screen dpi relative to the 160 dpi baseline
		double scaleFactorHorizontal = getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT;
		long res= Math.round(pixels * scaleFactorHorizontal);
		double scaleFactorVertical = getResources().getDisplayMetrics().ydpi/DisplayMetrics.DENSITY_DEFAULT;
		int result = (int)(res + Math.round(pixels * scaleFactorVertical))/2;
		return result;
	}

	/** Converts device specific pixels to density independent pixels.
	 *  @param px A value in px (pixels) unit. Which we need to convert into dp
	 * @return A value to represent dp equivalent to px value
	 */
	public double dp(double px){
		// Scale factor from the screen dpi relative to the 160 dpi baseline
		double scaleFactorHorizontal = getResources().getSystem().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT;
		// Uses the system Resources metrics, not the activity's. 1080 px at 480 dpi on both axes
		// gives 1080/3 = 360 on each axis, averaged to 360.
		long res = Math.round(px/scaleFactorHorizontal);
		getResources();
		double scaleFactorVertical = Resources.getSystem().getDisplayMetrics().ydpi/DisplayMetrics.DENSITY_DEFAULT;
		int result = (int)(res + Math.round(px/scaleFactorVertical))/2;

		// The result is an int widened to double, so fractions of a dp are lost.
		return result;

	}

	// Methods that send/retrieve data from Core class
	public void sendMovements(){
		((Core)CCSActivity.this.getApplication()).sendMovements();
	}
	/**
	 * The movement is handed to Core, which queues it until sendMovements is called.
	 */
	public void addMovementToSend(MatchMovement movement){
		((Core)CCSActivity.this.getApplication()).addMovementToSend(movement);
	}
	public void executeQuery(String table, String field,  String value, ArrayList<ArrayList<String>> fields, String ok_message){
		// Runs the update in the background behind the loading overlay and reports success or
		// failure on the top bar.
		new executeQuery(table, field, value, fields, ok_message).execute(this);
	}
	public XMPPTCPConnection getChatConnection(){
		// Connects through Core only when it holds no connection yet, then returns Core's field.
		if(((Core)CCSActivity.this.getApplication()).connection == null) {
			((Core) CCSActivity.this.getApplication()).connect();
		}
		return ((Core)CCSActivity.this.getApplication()).connection;
	}
	public void accessFeed(ListView messages){
		((Core)CCSActivity.this.getApplication()).accessFeed(CCSActivity.this, messages);
	}
	public void exitFeed(){
		((Core)CCSActivity.this.getApplication()).exitFeed();
	}
	/**
	 * The room and roster getters return Core's fields as they stand.
	 */
	public MultiUserChat getOnlineRoom(){
		return ((Core)CCSActivity.this.getApplication()).onlineRoom;
	}
	public MultiUserChat getConnectedRoom(){
		return ((Core)CCSActivity.this.getApplication()).connectedRoom;
	}
	public Roster getChatRoster(){
		return ((Core)CCSActivity.this.getApplication()).roster;
	}
	// Method to turn music back on when needed
	public void startMusic(){
		((Core)CCSActivity.this.getApplication()).startMusic();
	}
	// Method to stop music
	public void stopMusic(){
		((Core)CCSActivity.this.getApplication()).stopMusic();
	}

	/**
	 * Passing true shows the overlay and sets actionsDisabled, unless a pull-to-refresh spinner is
	 * already running. Passing false stops that spinner too. On layouts without both views,
	 * nothing changes, actionsDisabled included.
	 */
	public void LoadingMessage(boolean start){
		LinearLayout LoadingMessage = (LinearLayout) findViewById(R.id.loading_message);
		LinearLayout LoadingBackground = (LinearLayout) findViewById(R.id.loading_background);
		if(LoadingBackground !=null && LoadingMessage !=null) {
			if (start) {
				if (swipeLayout == null || !swipeLayout.isRefreshing()) {
					LoadingBackground.setVisibility(View.VISIBLE);
					LoadingMessage.setVisibility(View.VISIBLE);
					actionsDisabled=true;
				}
			}else {
				if(swipeLayout!=null){
					swipeLayout.setRefreshing(false);
				}
				LoadingBackground.setVisibility(View.GONE);
				LoadingMessage.setVisibility(View.GONE);
				actionsDisabled=false;
			}
		}
	}

	// Method to update views when swipe down
	public void refresh(){
	}
	// Method to update each field of the view when refresh is finished
	public void updateField(){
	}
	// Sends back to activity that called activity
	public void goBack(){
		// Finishes first, then restarts the stored Intent. Returning from MenuActivity slides the
		// other way. With no stored Intent, finishCCS ends the whole process.
		finish();
		if(previousActivityIntent!=null) {
			if(getClass().equals(MenuActivity.class)) { overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else { overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); }
			startActivity(previousActivityIntent);
		}else{
			// No previous activity, so we exit
			finishCCS();
		}
	}
	/**
	 * Names the target by its full class name, which setClassName resolves in the given context's
	 * package.
	 */
	public void launchActivity(Context mContext, String activity, boolean skipPrevious){
		launchActivity(mContext, activity, null, skipPrevious);
	}
	// Method used to launch a new activity, named by its full class name, from current activity
	// showing the transition
	public void launchActivity(Context mContext, String activity, Intent intent, boolean skipPrevious){
		// A caller-supplied Intent keeps its extras; only its component and the back target are
		// set here.
		if(intent==null){
			intent = new Intent();
		}
		intent.setClassName(mContext, activity);
		if(!skipPrevious) {
			intent.putExtra("previousActivityIntent", getIntent());
		}
		// This variant always slides in from the left, whatever the target.
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		mContext.startActivity(intent);
	}
	// Method used to launch a new activity from current activity showing the transition
	public void launchActivity(Context mContext, Class<?> activity){
		// A plain launch records this screen as the new screen's back target.
		launchActivity(mContext, activity, false, false);
	}
	// Method used to launch a new activity from current activity showing the transition
	public void launchActivityOverrideBack(Context mContext, Class<?> activity){
		launchActivity(mContext, activity, false, true);
	}
	// Method used to launch a new activity from current activity showing the transition
	public void launchActivity(Context mContext, Class<?> activity, boolean skipPrevious){
		launchActivity(mContext, activity, skipPrevious, false);
	}
	/**
	 * Sets the back target and slide direction for the next screen. With skipPrevious nothing is
	 * stored, so back on the new screen does not return here. With overrideBack the new screen
	 * gets this screen's own target: after A opens B, and B opens C this way, back from C goes to
	 * A.
	 */
	public void launchActivity(Context mContext, Class<?> activity, boolean skipPrevious, boolean overrideBack){
		Intent intent = new Intent(mContext, activity);
		finish();
		if(!skipPrevious) {
			if(overrideBack && getIntent().getParcelableExtra("previousActivityIntent") != null && !mContext.getClass().equals(MenuActivity.class)){
				intent.putExtra("previousActivityIntent", (Intent) getIntent().getParcelableExtra("previousActivityIntent"));
			} else {
				intent.putExtra("previousActivityIntent", getIntent());
			}
		}
		// Moving to MenuActivity, or dropping the back target, slides in from the left; any other
		// launch slides in from the right.
		if(activity.equals(MenuActivity.class) || skipPrevious) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		} else {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		startActivity(intent);
	}

	/**
	 * Stored rather than shown because this screen is about to close; checkMessage on the next
	 * screen's onResume shows it. The flag is stored as "true" or "false".
	 */
	public void showMessageOnNextActivity(String message, boolean ok){
		d.setOption("top_bar_message", message);
		d.setOption("top_bar_message_type", Boolean.toString(ok));
	}
	public void checkMessage(){
		// Shown once and then cleared. parseBoolean gives false for anything other than "true", so
		// a missing type shows as an error.
		showMessage(d.getOption("top_bar_message", ""), Boolean.parseBoolean(d.getOption("top_bar_message_type", "")));
		d.setOption("top_bar_message", "");
		d.setOption("top_bar_message_type", "");
	}
	// Shows a message on the top bar, either as OK or as error. Tapping it hides it
	public void showMessage(String message, boolean ok){

		// Both bars are hidden first, so at most one of them is visible and an empty message
		// clears any earlier one.
		if(findViewById(R.id.TopBarMessageOK) != null){
			findViewById(R.id.TopBarMessageOK).setVisibility(View.GONE);
		}
		if(findViewById(R.id.TopBarMessageKO) != null){
			findViewById(R.id.TopBarMessageKO).setVisibility(View.GONE);
		}

		if(!message.equals("")) {
			final TextView TopBarMessage;
			if (ok) {
				TopBarMessage = (TextView) findViewById(R.id.TopBarMessageOK);
			} else {
				TopBarMessage = (TextView) findViewById(R.id.TopBarMessageKO);
			}
			if (TopBarMessage != null) {
				TopBarMessage.setOnClickListener(new View.OnClickListener() { @Override
				public void onClick(View arg0) { TopBarMessage.setVisibility(View.GONE); }});
				TopBarMessage.setText(message);
				TopBarMessage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fetches the counters in the background and updates both the options and any counter views on
	 * screen.
	 */
	public void refreshCoins(){
		refreshCoinsTask task = new refreshCoinsTask();
		task.execute(this);
	}

	/**
	 * The cast truncates toward zero, so 1234.9 is shown as "1.234".
	 */
	public String formatNumber(double number){ return formatNumber(String.valueOf((int)number) ); }
	public String formatNumber(int number){ return formatNumber(String.valueOf(number) ); }
	/**
	 * "%,d" groups digits with the default locale's separator, and commas are then turned into
	 * dots, so 1234567 becomes "1.234.567" in comma-grouping locales. A non-numeric string makes
	 * parseLong throw NumberFormatException.
	 */
	public String formatNumber(String number){
		return number != "" ? String.format("%,d", Long.parseLong(number)).replaceAll(",", ".") : "";
	}

	/**
	 * Once set, the back key calls goBack instead of returning to the matches menu.
	 */
	public void activateGoBack(){
		goBack = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is always consumed. On MenuMatchesActivity itself, matched by exact class,
		// it exits the app. Otherwise it goes back when activateGoBack was called, and in every
		// other case it returns to MenuMatchesActivity with no back target.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(this.getClass() == MenuMatchesActivity.class) finishCCS();
			else if(goBack) goBack();
			else launchActivity(this, MenuMatchesActivity.class, true);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only when the permission is already granted. Otherwise it starts the system
	 * request, which answers later, and returns false, so the caller has to ask again once the
	 * user has answered.
	 */
	public boolean checkPermission(String permission){
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			ActivityCompat.requestPermissions(this, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
		}
		return false;
	}

	/**
	 * Any result other than SUCCESS returns false; a dialog is shown only when the user can
	 * resolve the error.
	 */
	public boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * A null active network, or one that is not connected, counts as offline.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * The DataLayer is destroyed before the process kills itself; no further lifecycle callbacks
	 * run after this.
	 */
	public void finishCCS(){
		((Core)CCSActivity.this.getApplication()).d.DestroyDataLayer();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * doInBackground stores the server's validation state in the options. On "1", onPostExecute
	 * reads it back, and if it is still "0" it hides competitions and the forum and shows a
	 * message that resends the email when tapped. On IOException it returns "-1" and nothing
	 * changes on screen.
	 */
	protected class checkValidated extends AsyncTask<Context, Integer, String> {

		/**
		 * Set to false in the background just before the server call; onPostExecute reads it
		 * together with the stored option.
		 */
		boolean validated = true;

		protected String doInBackground(Context... p1) {
			try {
				validated = false;
				d.setOption("user_validated", ic.getValidated());
				return "1";
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "-1";
		}

		protected void onProgressUpdate(Integer... progress) { super.onProgressUpdate(progress); }

		protected void onPreExecute() { super.onPreExecute(); }

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equals("1")){
				if(!validated && d.getOption("user_validated", "0").equals("0")) {
					if (findViewById(R.id.BannerMenuContainer) != null) {
						findViewById(R.id.button_menu_competitions_separator).setVisibility(View.GONE);
						findViewById(R.id.button_menu_competitions).setVisibility(View.GONE);
						findViewById(R.id.button_menu_forum).setVisibility(View.GONE);
					}

					if (findViewById(R.id.validation_message) != null) {
						findViewById(R.id.validation_message).setVisibility(View.VISIBLE);
						findViewById(R.id.validation_message).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new resendValidationEmail().execute(CCSActivity.this);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Carries the update arguments from the constructor into doInBackground; the list passed as
	 * fields is kept in values.
	 */
	protected class executeQuery extends AsyncTask<Context, Integer, String>
	{
		String table;
		String field;
		String value;
		ArrayList<ArrayList<String>> values;
		String ok_message;

		executeQuery(String table, String field,  String value, ArrayList<ArrayList<String>> values, String ok_message){
			this.table=table;
			this.field=field;
			this.value=value;
			this.values=values;
			this.ok_message=ok_message;
		}

		protected String doInBackground(Context... p1)
		{
			try {
				// Any IOException becomes "-1", which onPostExecute shows as a fixed English error
				// message.
				ic.executeQuery(table, field, value, values);
				return "1";
			}catch (IOException e) { e.printStackTrace(); }
			return "-1";
		}

		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			// Shows the overlay on the UI thread before the background call starts; onPostExecute
			// hides it after the result message.
			LoadingMessage(true);
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if(result.equals("1")){
				showMessage(ok_message, true);
			}else if(result.equals("-1")){
				showMessage("Problem connecting server. Try again later", false);
			}
			LoadingMessage(false);
		}
	}

	/**
	 * Expects the server to answer "coins;;crowns". "1500;;3" stores "1500" and "3" and shows
	 * "1.500" and "3". An IOException returns "-1", which leaves everything unchanged.
	 */
	protected class refreshCoinsTask extends AsyncTask<Context, Integer, String>
	{
		protected String doInBackground(Context... strings)
		{
			try {
				return ic.getCoins();
			}catch (IOException e) { e.printStackTrace(); }
			return "-1";
		}

		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if(result!=null&&!result.equals("-1")){
				// Both parts are required: coins[1] is read below, so a reply without the ";;"
				// separator throws ArrayIndexOutOfBoundsException.
				String[] coins = result.split(";;");
				d.setOption("user_coins", coins[0]);
				TextView textView = (TextView) findViewById(R.id.menu_text_online_coins);
				if(textView != null) {
					textView.setText(formatNumber(coins[0]));
				}
				d.setOption("user_crowns", coins[1]);
				textView = (TextView) findViewById(R.id.menu_text_online_crowns);
				if(textView != null) {
					textView.setText(formatNumber(coins[1]));
				}
			}
		}
	}

	/**
	 * Asks the server to send the validation email again, behind the loading overlay. Only the
	 * reply "1" shows a dialog; any other reply just hides the overlay.
	 */
	protected class resendValidationEmail extends AsyncTask<Context, Integer, String>
	{
		protected String doInBackground(Context... p1)
		{
			try {
				return ic.resendValidationEmail();
			}catch (IOException e) { e.printStackTrace(); }
			return "-1";
		}

		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			LoadingMessage(true);
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			LoadingMessage(false);
			if(result.equals("1")){
				AlertDialog.Builder a_builder = new AlertDialog.Builder(CCSActivity.this);
				a_builder.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.app_name)
						.setMessage(getString(R.string.validate_message_ok))
						.setNegativeButton(R.string.ok, null)
						.show();
				// Runs the resume work directly, so the validation state and the rest of the
				// screen are checked again.
				onResume();
			}
		}
	}
	/**
	 * Fetches the ad-free status and stores it in "user_ads_free"; the AdView reads that option on
	 * the next onResume. An IOException returns "-1" and leaves the option unchanged.
	 */
	public class checkAdsFree extends AsyncTask<Context, Integer, String>
	{
		@Override
		protected String doInBackground(Context... strings)
		{
			try {
				String adsFreeStatus = ic.checkAdsFree();
				d.setOption("user_ads_free", adsFreeStatus);
				return adsFreeStatus;
			}catch (IOException e) { e.printStackTrace(); }
			return "-1";
		}

		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			LoadingMessage(true);
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		}
	}
}
