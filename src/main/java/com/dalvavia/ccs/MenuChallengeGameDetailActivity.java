/*
 * Shows one challenge game and lets the user build a five-slot lineup from their own players, then
 * submit it. Each onResume starts getChallengeGame, which fetches the game, the team and the
 * players off the UI thread. On success it calls reload, which marks players already in the lineup
 * as unavailable and rebuilds the list through setListAdapter. Picking takes two taps: a slot tap
 * sets currentPosition, then a list tap fills that slot if the player fits, clears the selection
 * and redraws through reload and refreshLineup. The OK button either leaves filter mode or
 * confirms and runs uploadChallenge, whose reply string decides between going back, an error
 * message, a reward list or a new player's screen.
 */
package com.dalvavia.ccs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MenuChallengeGameDetailActivity extends CCSActivity {
	protected getChallengeGame _getChallengeGame;
	protected uploadChallenge _uploadChallengeGame;
	LinearLayout LineupPlayer1;
	LinearLayout LineupPlayer2;
	LinearLayout LineupPlayer3;
	LinearLayout LineupPlayer4;
	LinearLayout LineupPlayer5;
	/**
	 * Written by getChallengeGame on its background thread and read on the UI thread once
	 * onPostExecute runs; reload recomputes each entry's enabled flag.
	 */
	private ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
	private MyTeamLineup lineup = new MyTeamLineup();
	/**
	 * Index of the slot waiting for a player: 0 is the goalkeeper slot and 1 to 4 are the others;
	 * -1 means no slot is selected, and list taps are then ignored.
	 */
	private int currentPosition = -1;
	private int challenge_game_id;
	PlayersFilters playersFilters;
	ChallengeGame game;
	private MyTeam myteam;
	private ListView listview;
	/**
	 * True while the filter panel replaces the player list; the OK button checks it to choose
	 * between closing the filters and submitting.
	 */
	boolean searching = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkUserRedirect(this);
		setContentView(R.layout.activity_menu_challenge_game_detail);

		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setText(getString(R.string.challenges));

		activateGoBack();

		LinearLayout ButtonOk = (LinearLayout)findViewById(R.id.topbar_button_ok);
		ButtonOk.setVisibility(View.VISIBLE);
		final LinearLayout ButtonFind = (LinearLayout)findViewById(R.id.topbar_button_scout);
		final LinearLayout Filters = (LinearLayout)findViewById(R.id.ScrollViewFilters);
		ButtonFind.setVisibility(View.VISIBLE);
		ButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				// In filter mode OK only restores the list, and reload applies the filters the
				// user just changed.
				if(searching){
					ButtonFind.setVisibility(View.VISIBLE);
					listview.setVisibility(View.VISIBLE);
					Filters.setVisibility(View.GONE);
					searching = false;
					// A failed load leaves no game or team to rebuild the list from
					if(myteam!=null)
						reload();
				}else{
					// Outside filter mode OK asks for confirmation, then sends the lineup as it
					// stands, empty slots included.
					new AlertDialog.Builder(MenuChallengeGameDetailActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.challenge_submit)
					.setMessage(getString(R.string.challenge_submit_info))
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
							_uploadChallengeGame = new uploadChallenge();
							_uploadChallengeGame.execute(MenuChallengeGameDetailActivity.this);

						}

					})
					.setNegativeButton(R.string.no, null)
					.show();
					
				}
			}
		});
		ButtonFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				ButtonFind.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				Filters.setVisibility(View.VISIBLE);
				searching = true;
			}
		});
		// The launching intent must carry extras; a missing "challenge_game" key gives id 0.
		challenge_game_id = getIntent().getExtras().getInt("challenge_game");
		
		listview = (ListView) findViewById(R.id.ActivitySquadList);

		playersFilters = new PlayersFilters(this);
		playersFilters.bindFilters();
		findViewById(R.id.PlayersScoutFilterValue).setVisibility(View.GONE);	
		findViewById(R.id.PlayersScoutFilterText).setVisibility(View.GONE);

		// Five placeholders fill the slots so get(0) to get(4) and set(currentPosition, ...)
		// always find an element; refreshLineup skips any slot whose player id is 0.
		lineup = new MyTeamLineup();
		lineup.players.add(new MyTeamPlayer());
		lineup.players.add(new MyTeamPlayer());
		lineup.players.add(new MyTeamPlayer());
		lineup.players.add(new MyTeamPlayer());
		lineup.players.add(new MyTeamPlayer());

		LineupPlayer1 = (LinearLayout)findViewById(R.id.lineup_player1);
		// Only the first slot is given the goalkeeper mask image; refreshLineup later resizes
		// masks but never changes their image.
		ImageView player_mask = (ImageView) LineupPlayer1.findViewById(R.id.player_mask);
		player_mask.setImageResource(R.drawable.cap_gk_mask_preview);	
		LineupPlayer1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				if(!actionsDisabled){
					// Tapping the selected slot again deselects it, e.g. currentPosition 0 becomes
					// -1, while a tap from any other value selects slot 0; the other four slots
					// follow the same rule.
					currentPosition = currentPosition!=0?0:-1;
					refreshLineup();
				}
			}
		});
		LineupPlayer2 = (LinearLayout)findViewById(R.id.lineup_player2);
		LineupPlayer2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				if(!actionsDisabled){
					currentPosition = currentPosition!=1?1:-1;
					refreshLineup();
				}
			}
		});
		LineupPlayer3 = (LinearLayout)findViewById(R.id.lineup_player3);
		LineupPlayer3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				if(!actionsDisabled){
					currentPosition = currentPosition!=2?2:-1;
					refreshLineup();
				}
			}
		});
		LineupPlayer4 = (LinearLayout)findViewById(R.id.lineup_player4);
		LineupPlayer4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				if(!actionsDisabled){
					currentPosition = currentPosition!=3?3:-1;
					refreshLineup();
				}
			}
		});
		LineupPlayer5 = (LinearLayout)findViewById(R.id.lineup_player5);
		LineupPlayer5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				if(!actionsDisabled){
					currentPosition = currentPosition!=4?4:-1;
					refreshLineup();
				}
			}
		});
		
	}

	@Override
	public void onResume(){
		super.onResume();
		refresh();
	}
	
	@Override
	public void refresh(){
		// A new task is created on every refresh, since an AsyncTask instance can run only once.
		_getChallengeGame = new getChallengeGame();
		_getChallengeGame.execute(this);
	}
	
	protected class getChallengeGame extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			try {
				// All three fields are set off the UI thread; if a later call throws, the fields
				// already set keep their new values, but onPostExecute skips reload.
				game = ic.getChallengeGame(challenge_game_id);
				myteam = ic.getMyTeam();
				players = ic.getMyTeamPlayers();
				return "1";
			} catch (IOException e) {
				e.printStackTrace();
				return "-1";
			} 
		}


		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			LoadingMessage(true);

		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// reload needs game, myteam and players, so it runs only after a full fetch; the
			// loading message is hidden either way.
			if(result.equals("1")){
				reload();
			}
			
			LoadingMessage(false);

		}
	}
	
	protected class uploadChallenge extends AsyncTask<Context, Integer, String> {
		@Override
		protected String doInBackground(Context... params) {

			try {
				// The server reply is returned unchanged and decoded in onPostExecute.
				return ic.uploadChallenge(challenge_game_id,lineup);
			} catch (IOException e) {
				e.printStackTrace();
				return "-1";
			} 
		}


		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			LoadingMessage(true);

		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			LoadingMessage(false);
			// "1" means accepted, and "-1" is this task's own marker for an IOException; any other
			// reply is read as an "@@"-separated list.
			if(result.equals("1")){
				showMessageOnNextActivity( getString(R.string.reward_ok), true);
				goBack();
			}else if(result.equals("-1")){
				showMessage(getString(R.string.problem_connecting_server), false);
			}else{
				// The first "@@" token is the response code, the following ones depend on it
				String[] tokens = result.split("@@");
				int previous = 0;
				String reward_message = "";
				for(String token : tokens){
					if(previous==0){
						previous = Integer.parseInt(token);
					}else{
						// With code 2 each following token should hold three ";;" fields, e.g.
						// "Goals;;1;;3" adds "-Goals (1 de 3)"; tokens with another field count
						// add nothing, and the message is shown again after each token with the
						// text gathered so far.
						if(previous==2){
							String[] fields = token.split(";;");
							if(fields.length==3)
								reward_message += "-" + fields[0] + " (" + fields[1] + " de " + fields[2] + ")\n"; 
							showMessage(getString(R.string.reward_ko) + "\n" + reward_message, false);
						}else if(previous==3){
							// With code 3 the token is a player id: this screen finishes and opens
							// that player's detail, passing an intent for the challenges list as
							// the screen to return to.
							Intent goPlayersInfo =  new Intent(MenuChallengeGameDetailActivity.this, MenuPlayerDetailActivity.class);
							finish();
							goPlayersInfo.putExtra("id", Integer.parseInt(token));
							goPlayersInfo.putExtra("previousActivityIntent", (new Intent(MenuChallengeGameDetailActivity.this, MenuChallengesActivity.class)));
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							startActivity(goPlayersInfo);
							showMessageOnNextActivity( getString(R.string.reward_ok) + ".\n" + getString(R.string.new_player_confirmation), true);
						}
					}
				}
			}

		}
	}

	public void reload(){
		// A player is disabled when its id matches any of the five slots, which stops one player
		// filling two slots; it is recomputed on every reload because the lineup changes between
		// calls.
		for(MyTeamPlayer r : players){
			if((lineup.players.get(0).id==r.id)||(lineup.players.get(1).id==r.id)||(lineup.players.get(2).id==r.id) ||(lineup.players.get(3).id==r.id)||(lineup.players.get(4).id==r.id))
				r.enabled = false;
			else
				r.enabled = true;
		}
		setListAdapter();
		// Scrolls back to the top after each rebuild.
		listview.setSelection(0);
	}
	private void setListAdapter() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(String.valueOf(game.title));
		
		TextView description = (TextView)findViewById(R.id.description);
		if(game.description.equals(""))
			description.setVisibility(View.GONE);
		else
			description.setText(game.description);
		String c = "";
		TextView conditions = (TextView) findViewById(R.id.conditions);
		// Joins the conditions as bullet lines with no trailing newline, e.g. ["A","B"] gives "-
		// A\n- B"; an empty list gives empty text.
		for(int i=0; i<game.conditions.size();i++){
			c += "- "+ game.conditions.get(i);
			if(i<game.conditions.size()-1)
				c += "\n";
		}
		conditions.setText(c);
		
		// The click listener reads this same filtered list, so a click position maps to the row
		// the adapter shows.
		final ArrayList<MyTeamPlayer> filtered_players = MyTeamPlayerAdapter.setFilters(players,playersFilters );
			
		MyTeamPlayerAdapter adapter = new MyTeamPlayerAdapter(this, filtered_players, myteam.local);
		adapter.arrows = false;
		adapter.lineups = true;
		adapter.action = false;
		listview.setAdapter(adapter);
		listview.setEmptyView(findViewById(R.id.empty_list));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				if(!actionsDisabled){
					// A list tap does nothing until a slot is selected. "GK" players fit only slot
					// 0 and "PL" players only slots 1 to 4; a mismatched or disabled player is
					// ignored, but the selection is still cleared and the list redrawn.
					if(currentPosition!=-1){
						if(filtered_players.get(position).enabled && 
								((filtered_players.get(position).type.equals("GK") && currentPosition==0) || (filtered_players.get(position).type.equals("PL") && currentPosition>0)))
							lineup.players.set(currentPosition, filtered_players.get(position));
						currentPosition = -1;
						reload();
						refreshLineup();
					}
				}
			}
		});
	}
	public void refreshLineup() {
		// The selected slot gets a translucent highlight with alpha 0x90, and every other slot is
		// set fully transparent, so at most one slot is highlighted.
		LineupPlayer1.setBackgroundColor(currentPosition==0?Color.parseColor("#90df8604"):Color.parseColor("#00000000"));
		LineupPlayer2.setBackgroundColor(currentPosition==1?Color.parseColor("#90df8604"):Color.parseColor("#00000000"));
		LineupPlayer3.setBackgroundColor(currentPosition==2?Color.parseColor("#90df8604"):Color.parseColor("#00000000"));
		LineupPlayer4.setBackgroundColor(currentPosition==3?Color.parseColor("#90df8604"):Color.parseColor("#00000000"));
		LineupPlayer5.setBackgroundColor(currentPosition==4?Color.parseColor("#90df8604"):Color.parseColor("#00000000"));
		DecimalFormat precision = new DecimalFormat("#,##0.0");
		RelativeLayout.LayoutParams lpTeamColor1;
		RelativeLayout.LayoutParams lpPlayerMask;
		// These new views are only initial values; each drawn slot replaces them with its own
		// child views before they are used.
		View colorView1 = new View(this);
		ImageView colorView2 = new ImageView(this);
		TextView playerNumber = new TextView(this);
		TextView playerName = new TextView(this);
		TextView playerStats = new TextView(this);
		ImageView playerMask = new ImageView(this);
		for(MyTeamPlayer player:lineup.players){
			// Slots with id 0 are skipped, so their views keep whatever was last drawn in them.
			if(player.id!=0){
				lpTeamColor1 = new RelativeLayout.LayoutParams(px(player.size*2-10), px(player.size*2-10));
				lpTeamColor1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				// indexOf returns the first slot holding an equal player, which is this player's
				// slot as long as no player sits in two slots, as reload's disabled flags ensure.
				if(lineup.players.indexOf(player)==0){
					colorView1 = LineupPlayer1.findViewById(R.id.player_color1);
					colorView2 = (ImageView) LineupPlayer1.findViewById(R.id.player_color2);
					playerNumber = (TextView) LineupPlayer1.findViewById(R.id.player_number);
					playerMask = (ImageView) LineupPlayer1.findViewById(R.id.player_mask);
					playerName = (TextView) findViewById(R.id.lineup_player1_name);
					playerStats = (TextView) findViewById(R.id.lineup_player1_stats);
				}
				if(lineup.players.indexOf(player)==1){
					colorView1 = LineupPlayer2.findViewById(R.id.player_color1);
					colorView2 = (ImageView) LineupPlayer2.findViewById(R.id.player_color2);
					playerNumber = (TextView) LineupPlayer2.findViewById(R.id.player_number);
					playerMask = (ImageView) LineupPlayer2.findViewById(R.id.player_mask);
					playerName = (TextView) findViewById(R.id.lineup_player2_name);
					playerStats = (TextView) findViewById(R.id.lineup_player2_stats);
				}
				if(lineup.players.indexOf(player)==2){
					colorView1 = LineupPlayer3.findViewById(R.id.player_color1);
					colorView2 = (ImageView) LineupPlayer3.findViewById(R.id.player_color2);
					playerNumber = (TextView) LineupPlayer3.findViewById(R.id.player_number);
					playerMask = (ImageView) LineupPlayer3.findViewById(R.id.player_mask);
					playerName = (TextView) findViewById(R.id.lineup_player3_name);
					playerStats = (TextView) findViewById(R.id.lineup_player3_stats);
				}
				if(lineup.players.indexOf(player)==3){
					colorView1 = LineupPlayer4.findViewById(R.id.player_color1);
					colorView2 = (ImageView) LineupPlayer4.findViewById(R.id.player_color2);
					playerNumber = (TextView) LineupPlayer4.findViewById(R.id.player_number);
					playerMask = (ImageView) LineupPlayer4.findViewById(R.id.player_mask);
					playerName = (TextView) findViewById(R.id.lineup_player4_name);
					playerStats = (TextView) findViewById(R.id.lineup_player4_stats);
				}
				if(lineup.players.indexOf(player)==4){
					colorView1 = LineupPlayer5.findViewById(R.id.player_color1);
					colorView2 = (ImageView) LineupPlayer5.findViewById(R.id.player_color2);
					playerNumber = (TextView) LineupPlayer5.findViewById(R.id.player_number);
					playerMask = (ImageView) LineupPlayer5.findViewById(R.id.player_mask);
					playerName = (TextView) findViewById(R.id.lineup_player5_name);
					playerStats = (TextView) findViewById(R.id.lineup_player5_stats);
				}

				// The mask is px(size)*2 square while the colour views are px(size*2-10), e.g.
				// size 40 gives px(40)*2 for the mask and px(70) for the colours.
				lpPlayerMask = new RelativeLayout.LayoutParams(px(player.size)*2, px(player.size)*2);
				lpPlayerMask.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				playerMask.setLayoutParams(lpPlayerMask);
				playerNumber.setText(String.valueOf(player.number));


				playerName.setText(player.name + "." + player.surname);
				// Size is shown with one decimal by the pattern and height as a plain double, both
				// divided by 10, e.g. size 185 and height 190 give "18.5-19.0", followed by the
				// raw weight, strength, technique and posesion.
				playerStats.setText(String.valueOf(precision.format(Double.valueOf(player.size)/10)+"-"+(Double.valueOf(player.height)/10))+"-"+player.weight+"-"+player.strength+"-"+player.technique+"-"+player.posesion);

				colorView1.setLayoutParams(lpTeamColor1);
				colorView2.setLayoutParams(lpTeamColor1);
				playerNumber.setTextColor(Color.parseColor(myteam.local.colorNumber)); 				

				myteam.local.render(this, colorView1,colorView2,playerNumber);
			}
		}

	}
}
