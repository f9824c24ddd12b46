/*
 * Shows one player's details and lets the viewing user act on that player. onResume either starts
 * a background load by the "id" extra or takes a serialized player from the intent. renderPlayer
 * then decides ownership, builds the selectors and wires every button, and finally calls refresh,
 * which fills the labels and rebuilds the offer and history rows. Every action (scout, send or
 * cancel an offer, accept or reject one, recycle) runs as an AsyncTask that calls ic off the UI
 * thread. Most tasks reload the shared `player` field and re-render in onPostExecute. refresh
 * depends on the `owner` flag and the selectors that renderPlayer sets up first.
 */
package com.dalvavia.ccs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class MenuPlayerDetailActivity extends CCSActivity {

	/**
	 * The player on screen. Background tasks replace this whole object with fresh results.
	 * Listeners read the field when they are clicked, not when they are created, so they always
	 * act on the latest load.
	 */
	MyTeamPlayer player = new MyTeamPlayer();
	/**
	 * Taken from the "id" extra on every resume. 0 means no fetch is done. getPlayer, sendOffer,
	 * cancelOffer and respondOffer reload the player by this value after their call.
	 */
	int id = 0;
	/**
	 * Set by renderPlayer and read by refresh to choose between the owner controls and the plain
	 * read-only labels.
	 */
	boolean owner = false;

	/**
	 * Assigned in refresh. The number button's listener writes to it, and that listener can only
	 * be clicked after renderPlayer's closing refresh has assigned it.
	 */
	TextView PlayerNumber;

	/**
	 * Each field keeps the most recently started task of its kind. Every click builds a new
	 * instance because an AsyncTask can be executed only once.
	 */
	scoutPlayer _scoutPlayer;
	respondOffer _respondOffer;
	cancelOffer _cancelOffer;
	recyclePlayer _recyclePlayer;
	getPlayer _getPlayer;
	sendOffer _sendOffer;
	
	/**
	 * Created in renderPlayer. NumberSelector and StatusSelector exist only for the owner.
	 * ValueSelector exists for the owner, or for a non-owner with no pending offer. refresh
	 * dereferences them under exactly these conditions.
	 */
	MenuSelectorArrows NumberSelector;
	MenuSelectorArrows ValueSelector;
	MenuSelectorArrows StatusSelector;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkUserRedirect(this);
		
        // The layout is inflated once. onResume and renderPlayer only look up and change views
        // inside it, so running them again reuses the same views.
        setContentView(R.layout.activity_menu_player_detail);
        
	}

    @Override
    public void onResume(){
    	super.onResume();
        // This is read on every resume, so coming back to this screen with an id loads the player
        // again from ic.
        id = getIntent().getIntExtra("id", 0);
        if(id != 0){
            // A new task instance is needed on each resume because an AsyncTask cannot be executed
            // twice.
            _getPlayer = new getPlayer();
            _getPlayer.execute(this);
        }else{
        	// Without an id the caller must pass the whole player as the "player" extra; it is
        	// rendered as passed, with no fetch. Its transient history does not travel with it.
        	player = (MyTeamPlayer)getIntent().getSerializableExtra("player");
        	// refresh loops over history without a null check, so an empty list keeps that loop
        	// from failing.
        	if(player.history == null) player.history = new ArrayList<MyTeamPlayerHistory>();
        	renderPlayer();
        }

    }	

    /**
     * Sets up the top bar, ownership, selectors, offer controls, help buttons and section
     * visibility, then calls refresh. It runs again after every successful action, so each
     * listener is set again, replacing the previous one on the same view.
     */
    public void renderPlayer(){
        TextView TopbarTitle = (TextView) findViewById(R.id.topbar_title);
        TopbarTitle.setText(R.string.player_details);
        activateGoBack();
    	
        
        // A weight of 0 marks a player whose stats are not yet known; refresh shows "-" for those
        // zero stats. The scout button appears only in that case and is hidden again once a reload
        // brings back a weight.
        if(player.weight == 0){
            LinearLayout TopbarButtonScout = (LinearLayout) findViewById(R.id.topbar_button_scout);
            TopbarButtonScout.setVisibility(View.VISIBLE);
            TopbarButtonScout.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
    	    		new AlertDialog.Builder(MenuPlayerDetailActivity.this)
    		        .setIcon(android.R.drawable.ic_dialog_alert)
    		        .setTitle(R.string.scout_player)
    		        .setMessage(getString(R.string.scout_player_message, player.name))
    		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
    		            public void onClick(DialogInterface dialog, int whichButton){
    		            	 // scoutPlayer reloads the player and re-renders whatever the server
    		            	 // answers.
    		            	 _scoutPlayer = new scoutPlayer();
    		            	 _scoutPlayer.execute(MenuPlayerDetailActivity.this);
    		            }
    		        })
    		        .setNegativeButton(R.string.no, null)
    		        .show();
    	        }
            });
        }else{
        	findViewById(R.id.topbar_button_scout).setVisibility(View.GONE);
        }

        
        // Ownership needs both a matching username and PJ < PR. For example, with PJ 10 and PR 10
        // even the real owner gets the non-owner layout, which the retired/PJ check near the end
        // then hides entirely.
        if(username.equals(player.username) && player.PJ < player.PR){
        	owner = true;
        }else{
        	owner = false;
        }

        if(owner){
        	findViewById(R.id.OwnerLayout).setVisibility(View.VISIBLE);
        	findViewById(R.id.NotOwnerLayout).setVisibility(View.GONE);
        }else{
        	findViewById(R.id.OwnerLayout).setVisibility(View.GONE);
        	findViewById(R.id.NotOwnerLayout).setVisibility(View.VISIBLE);
        }

        
        if(owner){

            
            // limit caps the shirt number at 99. The listener set just below is what sends the
            // chosen number.
            NumberSelector = new MenuSelectorArrows(getString(R.string.player_dorsal), this, (LinearLayout) findViewById(R.id.PlayerNumberContainer));
        	NumberSelector.type = 1;
        	NumberSelector.limit = 99;
        	NumberSelector.setAction("players", "id", String.valueOf(player.id), "number", getString(R.string.player_number_updated));
        	
            LinearLayout NumberExecuteButton = (LinearLayout) findViewById(R.id.PlayerNumberContainer).findViewById(R.id.MenuSelectorAction);
            NumberExecuteButton.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
    	        	// The local copy is updated first so the shirt label can show the new number
    	        	// at once, without a reload.
    	        	player.number = NumberSelector.value;
    	        	// fields holds [column, value] pairs; here there is one pair, for the "number"
    	        	// column of the players row with this player's id.
    	        	ArrayList<ArrayList<String>> fields = new ArrayList<ArrayList<String>>(Arrays.asList(      	new ArrayList<String>(Arrays.asList(
    	        			"number", String.valueOf(NumberSelector.value)
    	        	))));
    	    		executeQuery("players","id",String.valueOf(player.id), fields, getString(R.string.player_number_updated));
    	    		// PlayerNumber was assigned by the refresh that ended renderPlayer, so it is
    	    		// set by the time this button can be tapped.
    	    		PlayerNumber.setText(String.valueOf(player.number));
    	        }
            });
        	
            
            StatusSelector = new MenuSelectorArrows(getString(R.string.squad_status), this, (LinearLayout) findViewById(R.id.OwnerPlayerStatusContainer));
        	// Status values index this list: 0 unknown, 1 key, 2 rotation, 3 reserve, 4
        	// transferable. This matches the switch in refresh. The fifth option is offered only
        	// for a transferable player.
        	if(player.transferable){
        		StatusSelector.setValues(new ArrayList<String>(Arrays.asList(getString(R.string.unknown), getString(R.string.key_player), getString(R.string.rotation_player), getString(R.string.reserve_player), getString(R.string.transferable_player))));
        	}else{
        		StatusSelector.setValues(new ArrayList<String>(Arrays.asList(getString(R.string.unknown), getString(R.string.key_player), getString(R.string.rotation_player), getString(R.string.reserve_player))));
        	}
        	StatusSelector.setAction("players", "id", String.valueOf(player.id), "status", getString(R.string.player_status_updated));
        	
            LinearLayout StatusExecuteButton = (LinearLayout) findViewById(R.id.OwnerPlayerStatusContainer).findViewById(R.id.MenuSelectorAction);
            StatusExecuteButton.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
    	        	player.status = StatusSelector.value;
    	        	ArrayList<ArrayList<String>> fields = new ArrayList<ArrayList<String>>(Arrays.asList(      	new ArrayList<String>(Arrays.asList(
    	        			"status", String.valueOf(StatusSelector.value)
    	        	))));
    	    		executeQuery("players","id",String.valueOf(player.id), fields, getString(R.string.player_status_updated));
    	        }
            });
        	
            // An owner cannot bid on their own player, so the offer selector stays hidden on this
            // path.
            findViewById(R.id.PlayerOfferSelectorContainer).setVisibility(View.GONE);
            
            ValueSelector = new MenuSelectorArrows(getString(R.string.value), this, (LinearLayout) findViewById(R.id.OwnerPlayerValueContainer));
            // emptyValue is the text the selector shows for an unset value. On this owner path the
            // value is saved through the listener below.
            ValueSelector.emptyValue = getString(R.string.unknown_masc);
        	ValueSelector.type = 2;
        	ValueSelector.correction = 100;
        	ValueSelector.setAction("players", "id", String.valueOf(player.id), "value", getString(R.string.player_value_updated));
        	
            LinearLayout ValueExecuteButton = (LinearLayout) findViewById(R.id.OwnerPlayerValueContainer).findViewById(R.id.MenuSelectorAction);
            ValueExecuteButton.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
    	        	player.value = ValueSelector.value;
    	        	ArrayList<ArrayList<String>> fields = new ArrayList<ArrayList<String>>(Arrays.asList(      	new ArrayList<String>(Arrays.asList(
    	        			"value", String.valueOf(ValueSelector.value)
    	        	))));
    	    		executeQuery("players","id",String.valueOf(player.id), fields, getString(R.string.player_value_updated));
    	        }
            });
            
            
            // The top-bar clear-matches button is reused here to start recycling the player, after
            // a yes/no dialog.
            LinearLayout TopbarButtonClearMatches = (LinearLayout) findViewById(R.id.topbar_button_clear_matches);
            TopbarButtonClearMatches.setVisibility(View.VISIBLE);
            TopbarButtonClearMatches.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
    	    		new AlertDialog.Builder(MenuPlayerDetailActivity.this)
    		        .setIcon(android.R.drawable.ic_dialog_alert)
    		        .setTitle(R.string.recycle)
    		        .setMessage(R.string.recycle_confirmation)
    		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
    		            public void onClick(DialogInterface dialog, int whichButton){
    		            	 _recyclePlayer = new recyclePlayer();
    		            	 _recyclePlayer.execute(MenuPlayerDetailActivity.this);
    		            }
    		        })
    		        .setNegativeButton(R.string.no, null)
    		        .show();
    	        }
            });
            
        }else{
        	
            // offert is the viewing user's own pending offer. 0 shows the offer selector, and a
            // positive amount shows that offer with a cancel button. A negative amount matches
            // neither branch, so both containers keep their earlier visibility.
            if(player.offert == 0){

            	findViewById(R.id.PlayerMyOfferContainer).setVisibility(View.GONE);

            	findViewById(R.id.PlayerOfferSelectorContainer).setVisibility(View.VISIBLE);
                
                ValueSelector = new MenuSelectorArrows(getString(R.string.value), this, (LinearLayout) findViewById(R.id.PlayerOfferSelectorContainerField));
                // A new offer starts at 0, displayed as "0". refresh may then raise it to the
                // asking value.
                ValueSelector.emptyValue = "0";
                ValueSelector.value = 0;
            	ValueSelector.type = 2;
            	ValueSelector.correction = 100;
            	// For a transferable player (status 4) with a known value, the offer is capped at
            	// that value. For example, a value of 5000 allows offers up to 5000.
            	if(player.status == 4 && player.value > 0) ValueSelector.limit = player.value;
            	// The action name matches the public sendOffer(int) method of this activity, which
            	// starts the sendOffer task.
            	ValueSelector.setAction("sendOffer");
            	
                LinearLayout ValueExecuteButton = (LinearLayout) findViewById(R.id.PlayerOfferSelectorContainerField).findViewById(R.id.MenuSelectorAction);
                ValueExecuteButton.setOnClickListener(new View.OnClickListener() {
        	        public void onClick(View v) {
        	        	// Zero offers are refused with a message before any dialog opens.
        	        	if(ValueSelector.value > 0){
        	        		// For a transferable player, an offer at or above the asking value
        	        		// gets the buy confirmation text. After such an offer the reload in
        	        		// sendOffer can show the current user as the owner, which triggers the
        	        		// transferred message.
        	        		if(player.status == 4 && ValueSelector.value >= player.value) {
        	        			ValueSelector.setConfirmationDialog(R.string.send_offer, R.string.buy_player_confirmation);
        	        		}else{
        	        			ValueSelector.setConfirmationDialog(R.string.send_offer, R.string.send_offer_confirmation);
        	        		}
        	        		ValueSelector.executeAction();
        	        	}else{
        					showMessage(getString(R.string.you_can_not_send_0_offer), false);
        	        	}
        	        }
                });
            	
            }else if(player.offert > 0){

            	findViewById(R.id.PlayerMyOfferContainer).setVisibility(View.VISIBLE);
            	findViewById(R.id.PlayerOfferSelectorContainer).setVisibility(View.GONE);
            	
            	TextView offerTitle = (TextView) findViewById(R.id.offerTitle);
            	offerTitle.setText(getString(R.string.your_offer));
            	
            	TextView PlayerOfferValue = (TextView) findViewById(R.id.PlayerOfferValue);
            	// Shows the pending offer formatted by formatNumber. The cancel dialog below
            	// passes the raw amount into its message string.
            	PlayerOfferValue.setText(formatNumber(player.offert));
            	
                LinearLayout PlayerOfferCancel = (LinearLayout) findViewById(R.id.PlayerOfferCancel);
                PlayerOfferCancel.setOnClickListener(new View.OnClickListener() {
        	        public void onClick(View v) {
        	    		new AlertDialog.Builder(MenuPlayerDetailActivity.this)
        		        .setIcon(android.R.drawable.ic_dialog_alert)
        		        .setTitle(R.string.cancel_offer)
        		        .setMessage(getString(R.string.cancel_offer_confirmation, player.offert))
        		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
        		            public void onClick(DialogInterface dialog, int whichButton){
        		            	 // cancelOffer reloads the player by id and re-renders only if the
        		            	 // call does not throw.
        		            	 _cancelOffer = new cancelOffer();
        		            	 _cancelOffer.execute(MenuPlayerDetailActivity.this);
        		            }
        		        })
        		        .setNegativeButton(R.string.no, null)
        		        .show();
        	        }
                });
            	
            }
        	
        }
                
        

        // Help buttons are wired only when the "settings_help" option is "1", which is the default
        // when the option is unset.
        if(d.getOption("settings_help", "1").equals("1")){
        	
            findViewById(R.id.topbar_button_help).setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
    	        	// The top-bar help button toggles the panel. Opening it first calls closeHelp
    	        	// so that only the general text shows, whichever attribute text was open
    	        	// before.
    	        	if(findViewById(R.id.HelpContainer).getVisibility() == View.VISIBLE){
    	        		closeHelp();
    	        	}else {	
    	        		closeHelp();
    	        		findViewById(R.id.HelpText).setVisibility(View.VISIBLE);
    	        		findViewById(R.id.HelpContainer).setVisibility(View.VISIBLE);
    	        	}
    	        }
            });
        	
            LinearLayout PlayerDetailHelpButtonSize = (LinearLayout) findViewById(R.id.player_detail_help_button_size);
            PlayerDetailHelpButtonSize.setVisibility(View.VISIBLE);
            PlayerDetailHelpButtonSize.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
           			// Each attribute help button resets the panel, hides the general text and
           			// shows only its own text, so two help texts are never visible together.
           			closeHelp();
		    		findViewById(R.id.HelpContainer).setVisibility(View.VISIBLE);
		    		findViewById(R.id.HelpText).setVisibility(View.GONE);
		    		findViewById(R.id.HelpTextAtributeSize).setVisibility(View.VISIBLE);
    	        }
            });

            LinearLayout PlayerDetailHelpButtonHeight = (LinearLayout) findViewById(R.id.player_detail_help_button_height);
            PlayerDetailHelpButtonHeight.setVisibility(View.VISIBLE);
            PlayerDetailHelpButtonHeight.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
           			closeHelp();
		    		findViewById(R.id.HelpContainer).setVisibility(View.VISIBLE);
		    		findViewById(R.id.HelpText).setVisibility(View.GONE);
		    		findViewById(R.id.HelpTextAtributeHeight).setVisibility(View.VISIBLE);
    	        }
            });
            
            LinearLayout PlayerDetailHelpButtonWeight = (LinearLayout) findViewById(R.id.player_detail_help_button_weight);
            PlayerDetailHelpButtonWeight.setVisibility(View.VISIBLE);
            PlayerDetailHelpButtonWeight.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
           			closeHelp();
		    		findViewById(R.id.HelpContainer).setVisibility(View.VISIBLE);
		    		findViewById(R.id.HelpText).setVisibility(View.GONE);
		    		findViewById(R.id.HelpTextAtributeWeight).setVisibility(View.VISIBLE);
    	        }
            });
            
            LinearLayout PlayerDetailHelpButtonStrength = (LinearLayout) findViewById(R.id.player_detail_help_button_strength);
            PlayerDetailHelpButtonStrength.setVisibility(View.VISIBLE);
            PlayerDetailHelpButtonStrength.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
           			closeHelp();
		    		findViewById(R.id.HelpContainer).setVisibility(View.VISIBLE);
		    		findViewById(R.id.HelpText).setVisibility(View.GONE);
		    		findViewById(R.id.HelpTextAtributeStrength).setVisibility(View.VISIBLE);
    	        }
            });

            LinearLayout PlayerDetailHelpButtonTechnique = (LinearLayout) findViewById(R.id.player_detail_help_button_technique);
            PlayerDetailHelpButtonTechnique.setVisibility(View.VISIBLE);
            PlayerDetailHelpButtonTechnique.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
           			closeHelp();
		    		findViewById(R.id.HelpContainer).setVisibility(View.VISIBLE);
		    		findViewById(R.id.HelpText).setVisibility(View.GONE);
		    		findViewById(R.id.HelpTextAtributeTechnique).setVisibility(View.VISIBLE);
    	        }
            });
            
            LinearLayout PlayerDetailHelpButtonPosesion = (LinearLayout) findViewById(R.id.player_detail_help_button_posesion);
            PlayerDetailHelpButtonPosesion.setVisibility(View.VISIBLE);
            PlayerDetailHelpButtonPosesion.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
           			closeHelp();
		    		findViewById(R.id.HelpContainer).setVisibility(View.VISIBLE);
		    		findViewById(R.id.HelpText).setVisibility(View.GONE);
		    		findViewById(R.id.HelpTextAtributePosesion).setVisibility(View.VISIBLE);
    	        }
            });
                        
            LinearLayout PlayerDetailHelpButtonMatches = (LinearLayout) findViewById(R.id.player_detail_help_button_matches);
            PlayerDetailHelpButtonMatches.setVisibility(View.VISIBLE);
            PlayerDetailHelpButtonMatches.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
           			closeHelp();
		    		findViewById(R.id.HelpContainer).setVisibility(View.VISIBLE);
		    		findViewById(R.id.HelpText).setVisibility(View.GONE);
		    		findViewById(R.id.HelpTextMatches).setVisibility(View.VISIBLE);
    	        }
            });
        	
        
	        // Tapping any open help text closes the panel and restores the default state for the
	        // next open.
	        findViewById(R.id.HelpTextAtributeSize).setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	closeHelp();
    	        }
	        });

	        findViewById(R.id.HelpTextAtributeHeight).setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	closeHelp();
    	        }
	        });
	        
	        findViewById(R.id.HelpTextAtributeWeight).setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	closeHelp();
    	        }
	        });
	        
	        findViewById(R.id.HelpTextAtributeStrength).setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	closeHelp();
    	        }
	        });

	        findViewById(R.id.HelpTextAtributeTechnique).setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	closeHelp();
    	        }
	        });
	        
	        findViewById(R.id.HelpTextAtributePosesion).setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	closeHelp();
    	        }
	        });
	        
	        findViewById(R.id.HelpTextMatches).setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	closeHelp();
    	        }
	        });
        }
        
        findViewById(R.id.ShareIcon).setOnClickListener(new View.OnClickListener() {
  	        public void onClick(View v) {
  	        	// actionsDisabled is checked before sharing, in the same way as the username links
  	        	// in refresh.
  	        	if(!actionsDisabled){
	  		        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	  		        sharingIntent.setType("text/plain");
	  		        // The subject has a fixed Spanish prefix before the player's name, and the
	  		        // body is a web address ending in the player's id.
	  		        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Perfil del jugador "+player.name);
	  		        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://app.tabletop-league.example/jugador/"+player.id);
	  		        startActivity(Intent.createChooser(sharingIntent, "Share"));
  	        	}
  	        }
        });
        
        // This runs after the owner and non-owner setup above, so for a non-transferable player it
        // overrides any value or offer areas they made visible.
        if(!player.transferable) {
        	findViewById(R.id.NonTransferable).setVisibility(View.VISIBLE);
        	findViewById(R.id.OwnerPlayerValueContainer).setVisibility(View.GONE);
        	findViewById(R.id.PlayerValueContainer).setVisibility(View.GONE);
        	findViewById(R.id.PlayerOfferSelectorContainer).setVisibility(View.GONE);
        	findViewById(R.id.PlayerMyOfferContainer).setVisibility(View.GONE);
        	findViewById(R.id.OwnerPlayerValueContainer).setVisibility(View.GONE);
        } 
        
        // A retired player, or one with PJ >= PR, hides both action layouts, overriding the
        // ownership choice made above.
        if(player.retired || player.PJ >= player.PR) {
        	findViewById(R.id.OwnerLayout).setVisibility(View.GONE);
        	findViewById(R.id.NotOwnerLayout).setVisibility(View.GONE);
        }
        
        // refresh must come last, because it reads `owner` and the selectors that were created
        // above.
        refresh();
        
    }

    /**
     * Restores the help panel to its default state: container hidden, general text visible and
     * every specific text hidden. The next open therefore starts from the general text.
     */
    public void closeHelp() {
		findViewById(R.id.HelpContainer).setVisibility(View.GONE);
		findViewById(R.id.HelpText).setVisibility(View.VISIBLE);
		findViewById(R.id.HelpTextAtributeSize).setVisibility(View.GONE);
		findViewById(R.id.HelpTextAtributeHeight).setVisibility(View.GONE);
		findViewById(R.id.HelpTextAtributeWeight).setVisibility(View.GONE);
		findViewById(R.id.HelpTextAtributeStrength).setVisibility(View.GONE);
		findViewById(R.id.HelpTextAtributeTechnique).setVisibility(View.GONE);
		findViewById(R.id.HelpTextAtributePosesion).setVisibility(View.GONE);
		findViewById(R.id.HelpTextMatches).setVisibility(View.GONE);
    }
	
    /**
     * Fills every label from `player`, rebuilds the offer and history rows, and renders the
     * selectors. It expects renderPlayer to have already set `owner` and created the selectors.
     */
    @Override
	public void refresh(){
    	
    	refreshCoins();
    	
        TextView PlayerName = (TextView) findViewById(R.id.PlayerName);
        PlayerName.setText(player.name);
        
        if(player.retired){
        	// A retired player's name gets the localized "retired" word in parentheses after it.
        	PlayerName.setText(player.name+" ("+getString(R.string.retired)+")");
        }
        
        TextView PlayerSize = (TextView) findViewById(R.id.PlayerSize);
        // Size and height are stored in tenths and shown with one decimal. For example, 57 becomes
        // 5.7; grouping and decimal separators follow the default locale.
        PlayerSize.setText(String.valueOf(new DecimalFormat("#,##0.0").format(((double)player.size)/10)));

        TextView PlayerHeight = (TextView) findViewById(R.id.PlayerHeight);
        PlayerHeight.setText(String.valueOf(new DecimalFormat("#,##0.0").format(((double)player.height)/10)));
        
        TextView PlayerWeight = (TextView) findViewById(R.id.PlayerWeight);
        // A zero weight, strength, technique or possession means the stat is unknown and is shown
        // as "-".
        if(player.weight == 0){
        	PlayerWeight.setText("-");
        }else{
        	PlayerWeight.setText(String.valueOf(player.weight));
        }
        
        TextView PlayerStrength = (TextView) findViewById(R.id.PlayerStrength);
        if(player.strength == 0){
        	PlayerStrength.setText("-");
        }else{
        	PlayerStrength.setText(String.valueOf(player.strength));
        }

        TextView PlayerTechnique = (TextView) findViewById(R.id.PlayerTechnique);
        if(player.technique == 0){
        	PlayerTechnique.setText("-");
        }else{
        	PlayerTechnique.setText(String.valueOf(player.technique));
        }

        TextView PlayerPosesion = (TextView) findViewById(R.id.PlayerPosesion);
        if(player.posesion == 0){
        	PlayerPosesion.setText("-");
        }else{
        	PlayerPosesion.setText(String.valueOf(player.posesion));
        }
        
      	// Kept in the field so the number button's listener can update this same label later.
      	PlayerNumber = (TextView) findViewById(R.id.player_number);
      	PlayerNumber.setText(String.valueOf(player.number));
        View PlayerColor1 = findViewById(R.id.player_color1);
        ImageView PlayerColor2 = (ImageView) findViewById(R.id.player_color2);
        ImageView PlayerMask = (ImageView) findViewById(R.id.player_mask);
        LinearLayout PlayerDetailRender = (LinearLayout) findViewById(R.id.PlayerDetailRender);
        // The render box is a square whose side is the box's current height / 40 * size, with the
        // division done first in integers. For example, a height of 400 and a size of 20 give 10 *
        // 20 = 200 px. Before layout getHeight() is 0, and so is the side.
        PlayerDetailRender.setLayoutParams(new LinearLayout.LayoutParams((PlayerDetailRender.getHeight()/40*player.size), (PlayerDetailRender.getHeight()/40*player.size)));
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        PlayerNumber.setTextColor(Color.parseColor(player.shirt.colorNumber));
        PlayerNumber.setTextSize(24);
        
        // Goalkeepers start with the goalkeeper cap mask. With a non-empty capColor, both
        // goalkeepers and outfield players switch to the "_2" mask tinted by MULTIPLY with that
        // colour. Outfield players without a capColor keep the layout's own mask.
        if(player.type.equals("GK")){
    		PlayerMask.setImageResource(R.drawable.cap_gk_mask);
        	if(player.capColor != null && !player.capColor.equals(null) && !player.capColor.equals("")){
        		PlayerMask.setImageResource(R.drawable.cap_gk_mask_2);
                PlayerMask.setColorFilter(new PorterDuffColorFilter(Color.parseColor(player.capColor), PorterDuff.Mode.MULTIPLY));
        	}
        }else{
        	if(player.capColor != null && !player.capColor.equals(null) && !player.capColor.equals("")){
        		PlayerMask.setImageResource(R.drawable.cap_pl_mask_2);
                PlayerMask.setColorFilter(new PorterDuffColorFilter(Color.parseColor(player.capColor), PorterDuff.Mode.MULTIPLY));
        	}
        }
        
        
        Log.d("RENDER", "...");
        player.shirt.render(this, PlayerColor1, PlayerColor2, PlayerNumber, px(player.size));
        
        ImageView PlayerFlag = (ImageView) findViewById(R.id.PlayerFlag);
        // The flag and the country name are looked up by a resource name built from the country
        // code, e.g. "es" gives zflag_es and country_es. A missing string resource makes
        // getIdentifier return 0, and getString then throws Resources.NotFoundException.
        PlayerFlag.setImageResource(getResources().getIdentifier("zflag_"+player.country, "drawable", getPackageName()));
        TextView PlayerCountry = (TextView) findViewById(R.id.PlayerCountry);
        PlayerCountry.setText(getString(getResources().getIdentifier("country_"+player.country, "string", getPackageName())));
        
        TextView PlayerMatches = (TextView) findViewById(R.id.PlayerMatches);
        // Shown as played over the PR limit, e.g. "12/30". The same pair decides ownership and the
        // hiding of the action layouts in renderPlayer.
        PlayerMatches.setText(String.valueOf(player.PJ)+"/"+String.valueOf(player.PR));

        TextView PlayerGoals = (TextView) findViewById(R.id.PlayerGoals);
        PlayerGoals.setText(String.valueOf(player.GF));

        TextView PlayerUsername = (TextView) findViewById(R.id.PlayerUsername);
        PlayerUsername.setText(player.username);
        
        // Owners see the lineups count. Others lose that row and get the username underlined as a
        // link to the user's profile.
        if(owner){
            TextView PlayerLineups = (TextView) findViewById(R.id.PlayerLineups);
            PlayerLineups.setText(String.valueOf(player.lineups));	
        }else{
            findViewById(R.id.PlayerLineupsContainer).setVisibility(View.GONE);
            PlayerUsername.setPaintFlags(PlayerUsername.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            PlayerUsername.setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
    	        	if(!actionsDisabled){
		    	        Intent i = new Intent(MenuPlayerDetailActivity.this, MenuUserProfileActivity.class);
		    	    	// This screen is finished before the profile starts, and its own launching
		    	    	// intent is passed along as "previousActivityIntent".
		    	    	MenuPlayerDetailActivity.this.finish();
		    	    	i.putExtra("username",player.username);
		    	        i.putExtra("previousActivityIntent", getIntent());
		    			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		    			startActivity(i);
    	        	}
    	        }
            });
        }

        
        
        // Owner selectors start from the player's stored number, status and value before they are
        // rendered at the end.
        if(owner){
        	NumberSelector.value = player.number;
        	StatusSelector.value = player.status;
        	ValueSelector.value = player.value;
        }else{
        
            TextView PlayerStatus = (TextView) findViewById(R.id.PlayerStatus);
            // For retired players, non-owners see neither the status nor the value label filled.
            if(!player.retired){
	            switch(player.status) {
	            	case 1: PlayerStatus.setText(getString(R.string.key_player));break;
	            	case 2: PlayerStatus.setText(getString(R.string.rotation_player)); break;
	            	case 3: PlayerStatus.setText(getString(R.string.reserve_player)); break;
	            	case 4: PlayerStatus.setText(getString(R.string.transferable_player)); break;
	            	default: PlayerStatus.setText(getString(R.string.unknown_fem)); break;
	            }
            
	            TextView PlayerValue = (TextView) findViewById(R.id.PlayerValue);
            
	            if(player.value == 0){
	            	PlayerValue.setText(getString(R.string.unknown));
	            }else{
	            	PlayerValue.setText(formatNumber(player.value));
	            	// With no pending offer, the offer selector starts at the asking value.
	            	// ValueSelector exists here because renderPlayer creates it whenever offert is
	            	// 0.
	            	if(player.offert == 0) {
	            		ValueSelector.value = player.value;
	            	}
	            }

            }
            
            
        }
        
        
        
        LinearLayout PlayerOffersContainer = (LinearLayout) findViewById(R.id.PlayerOffersContainer);
        // Cleared first so that re-rendering after an action does not duplicate rows.
        PlayerOffersContainer.removeAllViews();
        if(player.offerts != null && player.offerts.size() != 0){
	        for (final MyTeamPlayerOffer offer : player.offerts) {
	        	// The outer offers section is shown only when there is at least one offer; an
	        	// empty or null list hides it below.
	        	findViewById(R.id.PlayerOffersAllContainer).setVisibility(View.VISIBLE);
	        	// Each row shows this player's number on the bidder's shirt, using the
	        	// four-argument render with no size.
	        	View v = LayoutInflater.from(this).inflate(R.layout.activity_menu_player_detail_offer, null);
	        	LinearLayout OfferPlayer = (LinearLayout) v.findViewById(R.id.OfferPlayer);
	        	TextView OfferName = (TextView) v.findViewById(R.id.OfferName);
	        	TextView OfferValue = (TextView) v.findViewById(R.id.OfferValue);
	        	TextView player_number = (TextView) OfferPlayer.findViewById(R.id.player_number);
	        	player_number.setText(String.valueOf(player.number));
	            View player_color1 = OfferPlayer.findViewById(R.id.player_color1);
	            ImageView player_color2 = (ImageView) OfferPlayer.findViewById(R.id.player_color2);
	            offer.shirt.render(this, player_color1, player_color2, player_number);
	            
	            OfferName.setText(offer.username);
	            OfferName.setPaintFlags(OfferName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	            OfferName.setOnClickListener(new View.OnClickListener() {
	    	        public void onClick(View v) {
	    	        	if(!actionsDisabled){
			    	        Intent i = new Intent(MenuPlayerDetailActivity.this, MenuUserProfileActivity.class);
			    	    	// Same navigation as the owner link, but it opens the bidder's
			    	    	// profile.
			    	    	MenuPlayerDetailActivity.this.finish();
			    	    	i.putExtra("username",offer.username);
			    	        i.putExtra("previousActivityIntent", getIntent());
			    			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			    			startActivity(i);
	    	        	}
	    	        }
	            });
	            OfferValue.setText(formatNumber(offer.value));
	            
	            // Accept starts respondOffer with action 1 and reject with action 0; both ask for
	            // confirmation first.
	            LinearLayout OfferButtonAccept = (LinearLayout) v.findViewById(R.id.OfferAccept);
	            OfferButtonAccept.setOnClickListener(new View.OnClickListener() {
	    	        public void onClick(View v) {
	    	    		new AlertDialog.Builder(MenuPlayerDetailActivity.this)
	    		        .setIcon(android.R.drawable.ic_dialog_alert)
	    		        .setTitle(R.string.accept_offer)
	    		        .setMessage(getString(R.string.accept_offer_confirmation, offer.username, offer.value))
	    		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
	    		            public void onClick(DialogInterface dialog, int whichButton){
	    		            	 _respondOffer = new respondOffer(offer, 1);
	    		            	 _respondOffer.execute(MenuPlayerDetailActivity.this);
	    		            }
	    		        })
	    		        .setNegativeButton(R.string.no, null)
	    		        .show();
	    	        }
	            });

	            LinearLayout OfferButtonReject = (LinearLayout) v.findViewById(R.id.OfferReject);
	            OfferButtonReject.setOnClickListener(new View.OnClickListener() {
	    	        public void onClick(View v) {
	    	    		new AlertDialog.Builder(MenuPlayerDetailActivity.this)
	    		        .setIcon(android.R.drawable.ic_dialog_alert)
	    		        .setTitle(R.string.reject_offer)
	    		        .setMessage(getString(R.string.reject_offer_confirmation, offer.username))
	    		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
	    		            public void onClick(DialogInterface dialog, int whichButton){
	    		            	 _respondOffer = new respondOffer(offer, 0);
	    		            	 _respondOffer.execute(MenuPlayerDetailActivity.this);
	    		            }
	    		        })
	    		        .setNegativeButton(R.string.no, null)
	    		        .show();
	    	        }
	            });
	            
	  	        PlayerOffersContainer.addView(v);
	        }
        }else{
        	findViewById(R.id.PlayerOffersAllContainer).setVisibility(View.GONE);
        }
        
        ((LinearLayout)findViewById(R.id.PlayerHistoryContainer)).removeAllViews();
        ((LinearLayout)findViewById(R.id.PlayerHistoryContainer)).addView(LayoutInflater.from(this).inflate(R.layout.activity_menu_player_detail_history, null));
        // Rows follow the order of player.history, which must not be null. The intent path
        // guarantees this; on the load path history comes from ic.getPlayer.
        for (final MyTeamPlayerHistory history : player.history) {
        	View v = LayoutInflater.from(this).inflate(R.layout.activity_menu_player_detail_history, null);
        	((TextView)v.findViewById(R.id.player_history_date)).setText(history.date);
        	((TextView)v.findViewById(R.id.player_history_date)).setTextSize(10);
        	((TextView)v.findViewById(R.id.player_history_username)).setText(history.username);
        	((TextView)v.findViewById(R.id.player_history_username)).setPaintFlags(((TextView)v.findViewById(R.id.player_history_username)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        	v.findViewById(R.id.player_history_username).setOnClickListener(new View.OnClickListener() {
	  	         public void onClick(View v) {
	  	        	if(!actionsDisabled){
			        	Intent i = new Intent(MenuPlayerDetailActivity.this, MenuUserProfileActivity.class);
			        	MenuPlayerDetailActivity.this.finish();
			        	i.putExtra("username",history.username);
			            i.putExtra("previousActivityIntent", getIntent());
			   			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			   			startActivity(i);
	  	        	}
	  	        }
	        });
        	((TextView)v.findViewById(R.id.player_history_pj)).setText(String.valueOf(history.PJ));
        	((TextView)v.findViewById(R.id.player_history_gf)).setText(String.valueOf(history.GF));
            ((TextView)v.findViewById(R.id.player_history_value)).setText(formatNumber(history.value));
	        ((LinearLayout)findViewById(R.id.PlayerHistoryContainer)).addView(v);
        }
        
        
        // The selectors are rendered last, after their values were set above. A non-owner with a
        // pending offer has no selector to render.
        if(owner){
	    	NumberSelector.render();  
	    	StatusSelector.render();  
	    	ValueSelector.render();  
        }else if(player.offert == 0) {
        	ValueSelector.render();  
        }
        
    }

    /**
     * Called by name through ValueSelector's "sendOffer" action. value is the offer amount, and a
     * value of 0 is rejected inside the task.
     */
    public void sendOffer(int value){
    	_sendOffer = new sendOffer(value);
    	_sendOffer.execute(MenuPlayerDetailActivity.this);
    }
    
    
    /**
     * Loads the player by `id` on a background thread and replaces `player`. On "1" it re-renders
     * and refreshes; on an IOException only the loading message is cleared, and the screen keeps
     * its previous contents.
     */
    protected class getPlayer extends AsyncTask<Context, Integer, String> {
	    @Override
	    protected String doInBackground(Context... contexts) {
			try {
				player = ic.getPlayer(id);
				return "1";
	        } catch (IOException e) {
	        	e.printStackTrace();
				return "-1";
	        }
	    }
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	    }
	    /**
	     * Every task here shows the loading message before it starts and clears it at the end of
	     * onPostExecute, whatever the result.
	     */
	    protected void onPreExecute() {
	        super.onPreExecute();
	        LoadingMessage(true);
	    }
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        if(result == "1"){
	        	renderPlayer();
	        	refresh();
	        }
	        LoadingMessage(false);
	    }
    }
    
    
    protected class sendOffer extends AsyncTask<Context, Integer, String> {
    	int value = 0;
    	
    	sendOffer(int value){
    		this.value = value;
    	}
    	
	    @Override
	    protected String doInBackground(Context... contexts) {
	    	// An offer of 0 returns "-2" before any call is made, which shows the zero-coins
	    	// error.
	    	if(value == 0) return "-2";
			try {
				// The server's status string becomes the result, and the player is reloaded so the
				// new pending offer or new owner shows.
				String status = ic.sendOffer(player.id, value);
				player = ic.getPlayer(id);
				return status;
	        } catch (IOException e) {
	        	e.printStackTrace();
				return "-1";
	        }
	    }
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	    }
	    protected void onPreExecute() {
	        super.onPreExecute();
	        LoadingMessage(true);
	    }
	    protected void onPostExecute(String success) {
	        super.onPostExecute(success);
	        if(success.equals("1")){
	        	// After the reload, a current user who now owns the player means the offer bought
	        	// them outright; otherwise the offer is simply pending.
	        	if (username.equals(player.username)) {
		        	showMessage(getString(R.string.player_transferred), true);
	        	} else {
		        	showMessage(getString(R.string.offer_sent), true);
	        	}
	        	// Re-renders only on "1"; other results just show a message, or nothing for codes
	        	// not listed here.
	        	renderPlayer();
	        }else if(success.equals("-1")){
	        	showMessage(getString(R.string.not_enough_coins_offer), false);
	        }else if(success.equals("-2")){
	        	showMessage(getString(R.string.coins_0_error), false);
	        }
	        LoadingMessage(false);
	    }
    }
    
    
    protected class scoutPlayer extends AsyncTask<Context, Integer, String> {
	    @Override
	    protected String doInBackground(Context... contexts) {
			try {
				String response = ic.scoutPlayer(player.id);
				// This reload uses player.id rather than the id field, so it also works when the
				// screen was opened with a serialized player and id is 0.
				player = ic.getPlayer(player.id);
				return response;
	        } catch (IOException e) {
	        	e.printStackTrace();
				return "-1";
	        }
	    }
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	    }
	    protected void onPreExecute() {
	        super.onPreExecute();
	        LoadingMessage(true);
	    }
	    protected void onPostExecute(String response) {
	        super.onPostExecute(response);
	        if(response.equals("1")){
	        	showMessage(getString(R.string.player_scouted), true);
	        }else if(response.equals("-1")){
	            showMessage(getString(R.string.something_fails), false);
	        }else if(response.equals("-2")){
	            showMessage(getString(R.string.not_enough_coins), false);
	        }
	        // Re-rendering happens on every outcome. When ic.getPlayer threw, `player` is
	        // unchanged and the old data is drawn again.
	        renderPlayer();
	        LoadingMessage(false);
	    }
    }
    

    protected class recyclePlayer extends AsyncTask<Context, Integer, String> {
	    @Override
	    protected String doInBackground(Context... contexts) {
			try {
				// The server's answer is returned directly. An IOException becomes "-2", which is
				// shown as a generic failure.
				return ic.recyclePlayer(player.id);
	        } catch (IOException e) {
	        	e.printStackTrace();
				return "-2";
	        }
	    }
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	    }
	    protected void onPreExecute() {
	        super.onPreExecute();
	        LoadingMessage(true);
	    }
	    protected void onPostExecute(String response) {
	        super.onPostExecute(response);
	        if(response.equals("1")){
	        	// On success the coin display is updated, the message is queued for the next
	        	// screen, and this screen is left through goBack.
	        	refreshCoins();
	        	showMessageOnNextActivity(getString(R.string.player_recycled), true);
  				goBack();
	        }else if(response.equals("-1")){
	            showMessage(getString(R.string.you_can_not_recycle_this_player), false);
	        }else if(response.equals("-2")){
	            showMessage(getString(R.string.something_fails), false);
	        }
	        LoadingMessage(false);
	    }
    }
    

    protected class cancelOffer extends AsyncTask<Context, Integer, String> {
	    @Override
	    protected String doInBackground(Context... contexts) {
			try {
				// The result of cancelOffer is not read; success here means only that neither call
				// threw.
				ic.cancelOffer(player.id);
				player = ic.getPlayer(id);
				return "1";
	        } catch (IOException e) {
	        	e.printStackTrace();
				return "-1";
	        }
	    }
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	    }
	    protected void onPreExecute() {
	        super.onPreExecute();
	        LoadingMessage(true);
	    }
	    protected void onPostExecute(String response) {
	        super.onPostExecute(response);
	        if(response.equals("1")){
	        	showMessage(getString(R.string.offer_cancelled), true);
	        	renderPlayer();
	        }else if(response.equals("-1")){
	            showMessage(getString(R.string.something_fails), false);
	        }
	        LoadingMessage(false);
	    }
    }
    

    /**
     * Accepts (action 1) or rejects (action 0) one offer, then reloads the player by id.
     */
    protected class respondOffer extends AsyncTask<Context, Integer, String> {
    	MyTeamPlayerOffer playerOffer;
    	int action;
    	respondOffer(MyTeamPlayerOffer playerOffer, int action){
    		this.playerOffer = playerOffer;	
    		this.action = action;
    	}
	    @Override
	    protected String doInBackground(Context... contexts) {
			try {
				ic.respondOffer(playerOffer, action);
				player = ic.getPlayer(id);
				return "1";
	        } catch (IOException e) {
	        	e.printStackTrace();
				return "-1";
	        }
	    }
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	    }
	    protected void onPreExecute() {
	        super.onPreExecute();
	        LoadingMessage(true);
	    }
	    protected void onPostExecute(String response) {
	        super.onPostExecute(response);
	        if(response.equals("1")){
	        	// The success message depends on the action: a rejected offer, or a transferred
	        	// player for an accepted one.
	        	if(action == 0){
	        		showMessage(getString(R.string.offer_rejected), true);
	        	}
	        	if(action == 1){
	        		showMessage(getString(R.string.player_transferred), true);
	        	}
	        	renderPlayer();
	        }else if(response.equals("-1")){
	            showMessage(getString(R.string.something_fails), false);
	        }
	        LoadingMessage(false);
	    }
    }

}
