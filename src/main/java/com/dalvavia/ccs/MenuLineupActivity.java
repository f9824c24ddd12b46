/*
 * Lets the user build or edit a lineup of five players: a first slot for a player of type GK and
 * four slots for type PL, filled from the team's squad list. Each time the screen resumes, a
 * background task loads the players and the team, then refresh redraws the five slots and the
 * list. A slot tap stores its index in currentPosition, and a later tap on a list player writes
 * that player into lineup.players at that index. Save, delete and training changes each run their
 * own AsyncTask against the shared lineup object. Nothing is drawn until a load has set myteam.
 */
package com.dalvavia.ccs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Calls ic, px, actionsDisabled, LoadingMessage, showMessage and goBack without declaring them, so
 * they come from CCSActivity. The four AsyncTask subclasses all follow one pattern: a loading
 * message while the call runs, and a string code ("1" success, "-1" IOException) to choose the
 * message shown.
 */
public class MenuLineupActivity extends CCSActivity {
    EditText 		LineupName;
    LinearLayout 	LineupPlayer1;
    LinearLayout 	LineupPlayer2;
    LinearLayout 	LineupPlayer3;
    LinearLayout 	LineupPlayer4;
    LinearLayout 	LineupPlayer5;
	/**
	 * Holds the filter state that setListAdapter applies to the squad list before showing it.
	 */
	PlayersFilters 	playersFilters;

    /**
     * Full squad as last loaded by getPlayers; refresh sets each entry's enabled flag by whether
     * it already sits in a slot.
     */
    private ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
    /**
     * Working lineup, always five entries with index 0 for the GK slot; when an existing lineup is
     * edited it is the same object as currentLineup.
     */
    private MyTeamLineup 			lineup = new MyTeamLineup();

    private removeLineup 			_removeLineup;
    private uploadLineup 			_uploadLineup;
    private setTrainingLineup 		_setTrainingLineup;

    protected getPlayers    		_getPlayers;
	private ListView 		listview;
	private MyTeam 			myteam;

    /**
     * Null when the screen creates a new lineup, which decides whether delete and training buttons
     * exist and whether a save leaves the screen.
     */
    public 	MyTeamLineup    currentLineup;
    /**
     * Index of the selected slot, 0 to 4, or -1 when none is selected and list taps do nothing.
     */
    private int          	currentPosition = -1;
    /**
     * True while the filter panel replaces the list; the save button then closes the panel instead
     * of uploading.
     */
    boolean  searching = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The redirect check runs before any layout is set.
        this.checkUserRedirect(this);
        setContentView(R.layout.activity_menu_lineup);

        listview = (ListView) this.findViewById(R.id.ActivitySquadList);

        TextView title = (TextView) findViewById(R.id.topbar_title);
        title.setText(R.string.lineup);
		this.activateGoBack();

		// The save button is always shown; delete and the two training buttons stay hidden unless
		// an existing lineup was passed in.
		LinearLayout TopbarButtonSave	= (LinearLayout) findViewById(R.id.topbar_button_ok); 	// SAVE
		LinearLayout TopBarButtonKo 	= (LinearLayout) findViewById(R.id.topbar_button_ko);	// DELETE
		LinearLayout TopBarButtonCono1 	= (LinearLayout) findViewById(R.id.topbar_button_cono_1); // CONO 1
		LinearLayout TopBarButtonCono2 	= (LinearLayout) findViewById(R.id.topbar_button_cono_2); // CONO 2

        TopbarButtonSave.setVisibility(View.VISIBLE);

		final LinearLayout ButtonFind 			= (LinearLayout)    findViewById(R.id.topbar_button_scout); // SEARCH
        final LinearLayout Filters 	= (LinearLayout)    findViewById(R.id.ScrollViewFilters);

        ButtonFind.setVisibility(View.VISIBLE);

        // Opening the filters hides the list, the search button and every top-bar action visible
        // for an existing lineup, so that only save (acting as close) stays usable.
        ButtonFind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ButtonFind.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
                Filters.setVisibility(View.VISIBLE);
                if(currentLineup != null){
                    TopBarButtonKo.setVisibility(View.GONE);
                    // A training button whose value equals lineup.training is already hidden, so
                    // only the visible one is hidden here and restored at close.
                    if(lineup.training!=1) TopBarButtonCono1.setVisibility(View.GONE);
                    if(lineup.training!=2) TopBarButtonCono2.setVisibility(View.GONE);
                }
                searching = true;
            }
        });

        TopbarButtonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While searching, save only restores the hidden views and calls refresh so the
                // list is rebuilt with the new filters; no upload happens.
                if(searching){
                    ButtonFind.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.VISIBLE);
                    Filters.setVisibility(View.GONE);
                    if (currentLineup != null) {
                        TopBarButtonKo.setVisibility(View.VISIBLE);
                        if (lineup.training != 1) TopBarButtonCono1.setVisibility(View.VISIBLE);
                        if (lineup.training != 2) TopBarButtonCono2.setVisibility(View.VISIBLE);
                    }
                    searching = false;
                    refresh();
                }else {
                    _uploadLineup = new uploadLineup();
                    _uploadLineup.execute(MenuLineupActivity.this);
                }
            }
        });

        // bindFilters is called before the filter value and text views below are hidden, so these
        // two are removed from the screen.
        playersFilters 				= new PlayersFilters(this);
        playersFilters.bindFilters();

        View filterView = findViewById(R.id.PlayersScoutFilterValue);
        filterView.setVisibility(View.GONE);
        filterView = findViewById(R.id.PlayersScoutFilterText);
        filterView.setVisibility(View.GONE);

        this.LineupPlayer1 = (LinearLayout) findViewById(R.id.lineup_player1);
        // The first slot shows the GK cap mask even before a player fills it.
        ImageView mask = (ImageView) LineupPlayer1.findViewById(R.id.player_mask);
        mask.setImageResource(R.drawable.cap_gk_mask_preview);
        this.LineupPlayer1.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                // actionsDisabled blocks slot changes, for example while a task is running.
                if(actionsDisabled == false) {
                    // A tap toggles selection: with currentPosition -1 or another slot, it becomes
                    // 0; a second tap on the same slot sets it back to -1. The other four slot
                    // listeners do the same with 1 to 4.
                    currentPosition = (currentPosition!=0 ? 0 : -1);
                    refreshLineup();
                }
            }
        });

        this.LineupPlayer2 = (LinearLayout) findViewById(R.id.lineup_player2);
        this.LineupPlayer2.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                if(actionsDisabled == false) {
                    currentPosition = (currentPosition != 1 ? 1 : -1);
                    refreshLineup();
                }
            }
        });

        this.LineupPlayer3 = (LinearLayout) findViewById(R.id.lineup_player3);
        this.LineupPlayer3.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                if(actionsDisabled == false) {
                    currentPosition = (currentPosition != 2 ? 2 : -1);
                    refreshLineup();
                }
            }
        });

        this.LineupPlayer4 = (LinearLayout) findViewById(R.id.lineup_player4);
        this.LineupPlayer4.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                if(actionsDisabled == false) {
                    currentPosition = (currentPosition != 3 ? 3 : -1);
                    refreshLineup();
                }
            }
        });

        this.LineupPlayer5 = (LinearLayout) findViewById(R.id.lineup_player5);
        this.LineupPlayer5.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                if(actionsDisabled == false) {
                    currentPosition = (currentPosition != 4 ? 4 : -1);
                    refreshLineup();
                }
            }
        });

        this.LineupName = (EditText) findViewById(R.id.lineup_name);
        this.LineupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus erases the whole name, including a loaded lineup name, so the
                    // user types it again from empty.
                    LineupName.setText("");
                }
            }
        }
        );

        // The lineup passed by the caller; assigning it to lineup below shares the object, so
        // edits here change currentLineup too.
        currentLineup = (MyTeamLineup) getIntent().getSerializableExtra("lineup");

        if(currentLineup==null){
            // A new lineup starts with five fresh player objects so index 0 to 4 always exists for
            // set(), get() and the id checks.
            lineup = new MyTeamLineup();
            lineup.players.add(new MyTeamPlayer());
            lineup.players.add(new MyTeamPlayer());
            lineup.players.add(new MyTeamPlayer());
            lineup.players.add(new MyTeamPlayer());
            lineup.players.add(new MyTeamPlayer());
        }else{
            lineup = currentLineup;

            this.LineupName.setText(currentLineup.name);

            TopBarButtonKo.setVisibility(View.VISIBLE);
            TopBarButtonKo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Deletion runs only after the confirm dialog's yes button; no does nothing.
                    new AlertDialog.Builder(MenuLineupActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.delete_lineup)
                            .setMessage(getString(R.string.are_you_sure))
                            .setNegativeButton(R.string.no, null)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    _removeLineup = new removeLineup();
                                    _removeLineup.execute(MenuLineupActivity.this);
                                }
                            }).show();
                }
            });

            // Only a training button whose value differs from the lineup's training value is shown
            // when the screen opens. Both get a listener, since a tap on one shows the other.
            if(lineup.training!=1) TopBarButtonCono1.setVisibility(View.VISIBLE);
            TopBarButtonCono1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both buttons are switched and lineup.training is set before the request, and
                    // the task result only chooses the message. Example: training 2, tap the first
                    // button, so training becomes 1 and only the second button stays visible.
                    TopBarButtonCono1.setVisibility(View.GONE);
                    TopBarButtonCono2.setVisibility(View.VISIBLE);
                    lineup.training = 1;
                    _setTrainingLineup = new setTrainingLineup();
                    _setTrainingLineup.execute(MenuLineupActivity.this);
                }
            });
            if(lineup.training!=2) TopBarButtonCono2.setVisibility(View.VISIBLE);
            TopBarButtonCono2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TopBarButtonCono1.setVisibility(View.VISIBLE);
                    TopBarButtonCono2.setVisibility(View.GONE);
                    lineup.training = 2;
                    _setTrainingLineup = new setTrainingLineup();
                    _setTrainingLineup.execute(MenuLineupActivity.this);
                }
            });
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Players and team are loaded again on every resume, not just on create, so the list
        // reflects changes made elsewhere.
        _getPlayers = new getPlayers();
        _getPlayers.execute(MenuLineupActivity.this);
    }

    /* REFRESH */
    @Override
    public void refresh(){
        // Nothing is drawn until a load has set the team, as when the filters close after a
        // failed load.
        if(myteam == null) return;

        // The slots are drawn first, then the list's enabled flags and adapter are rebuilt.
        this.refreshLineup();

        for(MyTeamPlayer p : this.players){
            // A player is disabled when its id matches any of the five slot ids, which keeps one
            // player from filling two slots. Example: slot ids 7, 3, 9, 0, 0 disable players 7, 3
            // and 9; every other player is enabled, unless one has id 0.
            if(!(this.lineup.players.get(0).id == p.id || this.lineup.players.get(1).id == p.id || this.lineup.players.get(2).id == p.id || this.lineup.players.get(3).id == p.id || this.lineup.players.get(4).id == p.id)){
                p.enabled = true;
            }else{
                p.enabled = false;
            }
        }
        this.setListAdapter();
        // After each rebuild the list scrolls back to its top.
        listview.setSelection(0);
    }

    /* LIST ADAPTER */
    private void setListAdapter(){
        // Positions in the click listener index this filtered list, not players, so the listener
        // captures it.
        final ArrayList<MyTeamPlayer> filtered_players 	= MyTeamPlayerAdapter.setFilters(players,playersFilters);
        MyTeamPlayerAdapter adapter = new MyTeamPlayerAdapter(this, filtered_players, myteam.local);
        adapter.arrows = false;
        adapter.lineups = true;
        adapter.action = false;
        listview.setAdapter(adapter);
        listview.setEmptyView(findViewById(R.id.empty_list));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                // With no slot selected, list taps are ignored entirely.
                if(actionsDisabled == false && currentPosition!=-1) {
                    // A player is placed only if enabled and its type fits the slot: GK for slot
                    // 0, PL for slots 1 to 4. Example: slot 0 selected and a PL player tapped
                    // leaves the slot unchanged.
                    if (filtered_players.get(position).enabled && ((filtered_players.get(position).type.equals("GK") && currentPosition == 0) || (filtered_players.get(position).type.equals("PL") && currentPosition > 0))) {
                        lineup.players.set(currentPosition, filtered_players.get(position));
                    }
                    // Whether the tap placed a player or was rejected, the selection is cleared
                    // and everything redrawn.
                    currentPosition = -1;
                    refresh();
                }
            }
        });
    }

    public void refreshLineup(){

        // The selected slot gets a translucent highlight from the "#90df8604" ARGB string; all
        // others are fully transparent.
        this.LineupPlayer1.setBackgroundColor((currentPosition == 0 ? Color.parseColor("#90df8604") : Color.parseColor("#00000000")));
        this.LineupPlayer2.setBackgroundColor((currentPosition == 1 ? Color.parseColor("#90df8604") : Color.parseColor("#00000000")));
        this.LineupPlayer3.setBackgroundColor((currentPosition == 2 ? Color.parseColor("#90df8604") : Color.parseColor("#00000000")));
        this.LineupPlayer4.setBackgroundColor((currentPosition == 3 ? Color.parseColor("#90df8604") : Color.parseColor("#00000000")));
        this.LineupPlayer5.setBackgroundColor((currentPosition == 4 ? Color.parseColor("#90df8604") : Color.parseColor("#00000000")));

        DecimalFormat formatter = new DecimalFormat("#,##0.0");

        View color1;
        ImageView color2;
        TextView number;
        ImageView mask;
        TextView name;
        TextView stats;

        // These throwaway views are only defaults; each drawn slot replaces them with its own
        // views.
        color1 = new View(this);
        color2 = new ImageView(this);
        number = new TextView(this);
        name = new TextView(this);
        stats = new TextView(this);
        mask = new ImageView(this);

        // The slots' players are drawn in the team's shirt, so only once a load has set the team.
        if(myteam == null) return;

        for (MyTeamPlayer p : this.lineup.players) {
            // Slots whose player id is 0 are empty and keep their previous drawing.
            if(p.id != 0) {
                // The colour views are sized from p.size: with size 30, both sides are px(50),
                // while the mask below gets px(30) * 2.
                RelativeLayout.LayoutParams listItemLayout = new RelativeLayout.LayoutParams(px((p.size * 2) - 10), px((p.size * 2) - 10));
                listItemLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                // indexOf finds the slot of this player object, and each of the five branches
                // binds that slot's views. Only slot 0 uses the GK cap masks.
                if (this.lineup.players.indexOf(p) == 0) {
                    color1 = this.LineupPlayer1.findViewById(R.id.player_color1);
                    color2 = (ImageView) this.LineupPlayer1.findViewById(R.id.player_color2);
                    number = (TextView) this.LineupPlayer1.findViewById(R.id.player_number);
                    mask =  (ImageView) this.LineupPlayer1.findViewById(R.id.player_mask);
                    // A non-empty capColor tints the second mask with a MULTIPLY colour filter;
                    // Color.parseColor throws IllegalArgumentException if the string is not a
                    // colour it can parse. Otherwise the plain mask is restored and any old filter
                    // removed.
                    if(p.capColor!=null && !p.capColor.equals(null) && !p.capColor.equals("")){
                        mask.setImageResource(R.drawable.cap_gk_mask_2_preview);
                        mask.setColorFilter(new PorterDuffColorFilter(Color.parseColor(p.capColor), PorterDuff.Mode.MULTIPLY));
                    }else{
                        mask.setImageResource(R.drawable.cap_gk_mask_preview);
                        mask.setColorFilter(null);
                    }
                    name = (TextView) findViewById(R.id.lineup_player1_name);
                    stats = (TextView) findViewById(R.id.lineup_player1_stats);
                }
                if (this.lineup.players.indexOf(p) == 1) {
                    color1 = this.LineupPlayer2.findViewById(R.id.player_color1);
                    color2 = (ImageView) this.LineupPlayer2.findViewById(R.id.player_color2);
                    number = (TextView) this.LineupPlayer2.findViewById(R.id.player_number);
                    mask =  (ImageView) this.LineupPlayer2.findViewById(R.id.player_mask);
                    if(p.capColor!=null && !p.capColor.equals(null) && !p.capColor.equals("")){
                        mask.setImageResource(R.drawable.cap_pl_mask_2_preview);
                        mask.setColorFilter(new PorterDuffColorFilter(Color.parseColor(p.capColor), PorterDuff.Mode.MULTIPLY));
                    }else{
                        mask.setImageResource(R.drawable.cap_pl_mask_preview);
                        mask.setColorFilter(null);
                    }
                    name = (TextView) findViewById(R.id.lineup_player2_name);
                    stats = (TextView) findViewById(R.id.lineup_player2_stats);
                }
                if (this.lineup.players.indexOf(p) == 2) {
                    color1 = this.LineupPlayer3.findViewById(R.id.player_color1);
                    color2 = (ImageView) this.LineupPlayer3.findViewById(R.id.player_color2);
                    number = (TextView) this.LineupPlayer3.findViewById(R.id.player_number);
                    mask =  (ImageView) this.LineupPlayer3.findViewById(R.id.player_mask);
                    if(p.capColor!=null && !p.capColor.equals(null) && !p.capColor.equals("")){
                        mask.setImageResource(R.drawable.cap_pl_mask_2_preview);
                        mask.setColorFilter(new PorterDuffColorFilter(Color.parseColor(p.capColor), PorterDuff.Mode.MULTIPLY));
                    }else{
                        mask.setImageResource(R.drawable.cap_pl_mask_preview);
                        mask.setColorFilter(null);
                    }
                    name = (TextView) findViewById(R.id.lineup_player3_name);
                    stats = (TextView) findViewById(R.id.lineup_player3_stats);
                }
                if (this.lineup.players.indexOf(p) == 3) {
                    color1 = this.LineupPlayer4.findViewById(R.id.player_color1);
                    color2 = (ImageView) this.LineupPlayer4.findViewById(R.id.player_color2);
                    number = (TextView) this.LineupPlayer4.findViewById(R.id.player_number);
                    mask =  (ImageView) this.LineupPlayer4.findViewById(R.id.player_mask);
                    if(p.capColor!=null && !p.capColor.equals(null) && !p.capColor.equals("")){
                        mask.setImageResource(R.drawable.cap_pl_mask_2_preview);
                        mask.setColorFilter(new PorterDuffColorFilter(Color.parseColor(p.capColor), PorterDuff.Mode.MULTIPLY));
                    }else{
                        mask.setImageResource(R.drawable.cap_pl_mask_preview);
                        mask.setColorFilter(null);
                    }
                    name = (TextView) findViewById(R.id.lineup_player4_name);
                    stats = (TextView) findViewById(R.id.lineup_player4_stats);
                }
                if (this.lineup.players.indexOf(p) == 4) {
                    color1 = this.LineupPlayer5.findViewById(R.id.player_color1);
                    color2 = (ImageView) this.LineupPlayer5.findViewById(R.id.player_color2);
                    number = (TextView) this.LineupPlayer5.findViewById(R.id.player_number);
                    mask =  (ImageView) this.LineupPlayer5.findViewById(R.id.player_mask);
                    if(p.capColor!=null && !p.capColor.equals(null) && !p.capColor.equals("")){
                        mask.setImageResource(R.drawable.cap_pl_mask_2_preview);
                        mask.setColorFilter(new PorterDuffColorFilter(Color.parseColor(p.capColor), PorterDuff.Mode.MULTIPLY));
                    }else{
                        mask.setImageResource(R.drawable.cap_pl_mask_preview);
                        mask.setColorFilter(null);
                    }
                    name = (TextView) findViewById(R.id.lineup_player5_name);
                    stats = (TextView) findViewById(R.id.lineup_player5_stats);
                }

                RelativeLayout.LayoutParams listItemLayout2 = new RelativeLayout.LayoutParams(px(p.size) * 2, px(p.size) * 2);
                listItemLayout2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mask.setLayoutParams(listItemLayout2);

                number.setText(String.valueOf(p.number));
                name.setText(p.name+"." + p.surname);
                // Size goes through the "#,##0.0" formatter while height is a plain double.
                // Example: size 185 and height 190 give "18.5-19.0-" followed by weight, strength,
                // technique and posesion.
                stats.setText(String.valueOf(formatter.format((double) p.size / 10) + "-" + (double) p.height / 10 + "") + "-" + p.weight + "-" + p.strength + "-" + p.technique + "-" + p.posesion);

                color1.setLayoutParams(listItemLayout);
                color2.setLayoutParams(listItemLayout);

                // The number colour and render come from the local part of the loaded team, which
                // is why drawing needs myteam.
                number.setTextColor(Color.parseColor(myteam.local.colorNumber));
                myteam.local.render(this, color1, color2, number);
            }
        }
    }

    protected  class getPlayers extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context...params) {
            try {
                // If this call throws, players keeps its old list; if the next one throws, players
                // is new but myteam keeps its old value.
                players  =  ic.getMyTeamPlayers(); // GET PLAYER LIST
                myteam   =  ic.getMyTeam();        // GET MYTEAM
                return "1";
            } catch (IOException e) {
                e.printStackTrace();
                return "-1";
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress){
            super.onProgressUpdate(progress);
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            LoadingMessage(true);
        }
        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // Only the code "1" draws the screen; on "-1" just the loading message is removed.
            if(result == "1"){
                refresh();
            }
            LoadingMessage(false);
        }
    }


    protected  class uploadLineup extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context...params) {

            // Upload goes ahead only when all five slots hold a player with a non-zero id;
            // otherwise it returns "-2" without a request.
            if(lineup.players.get(0).id !=0 && lineup.players.get(1).id !=0 && lineup.players.get(2).id !=0 && lineup.players.get(3).id!=0 && lineup.players.get(4).id!=0) {
                // The name is read from the text field at upload time and written into lineup
                // before sending.
                lineup.name = LineupName.getText().toString(); // LINEUP NAME
                try {
                    return ic.uploadLineup(lineup);
                } catch (IOException e) {
                    e.printStackTrace();
                    return "-1";
                }
            }else{
                return "-2";
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress){
            super.onProgressUpdate(progress);
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            LoadingMessage(true);
        }
        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            LoadingMessage(false);
            // After a successful save, a new lineup closes the screen, while an edited one stays
            // open for further changes. Result codes other than "1", "-1" and "-2" show no
            // message.
            if(result.equals("1")) {
                showMessage(getString(R.string.lineup_saved),true);
                if(currentLineup == null) {
                    goBack();
                }
            } else if(result.equals("-1")){
                showMessage(getString(R.string.problem_connecting_server),false);
            } else if(result.equals("-2")){
                showMessage(getString(R.string.you_have_to_select_all_players_of_lineup),false);
            }
        }
    }

    protected  class removeLineup extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context...params) {

            try {
                // Only the lineup id is sent; this task starts only from the delete button, which
                // is set up only for a lineup passed in.
                return ic.removeLineup(lineup.id);
            } catch (IOException e) {
                e.printStackTrace();
                return "-1";
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress){
            super.onProgressUpdate(progress);
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            LoadingMessage(true);
        }
        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            LoadingMessage(false);
            if(result.equals("1")) {
                // The message is set to appear on the next activity because goBack leaves this
                // screen right away.
                showMessageOnNextActivity(getString(R.string.lineup_removed),true);
                goBack();
            } else if(result.equals("-1")){
                showMessage(getString(R.string.problem_connecting_server),false);
            }
        }
    }

    protected  class setTrainingLineup extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context...params) {

            try {
                // The whole lineup is sent, with training already set by the button that started
                // the task.
                return ic.setTrainingLineup(lineup);
            } catch (IOException e) {
                e.printStackTrace();
                return "-1";
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress){
            super.onProgressUpdate(progress);
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            LoadingMessage(true);
        }
        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            LoadingMessage(false);
            if(result.equals("1")) {
                showMessage(getString(R.string.lineup_training),true);
            } else if(result.equals("-1")){
                showMessage(getString(R.string.problem_connecting_server),false);
            }
        }
    }

}
