/*
 * Shows the player's cup, league and motd state, and sends the three requests that change it. Each
 * resume starts a getCompetitions task. Its background step fills the shared competitions field,
 * and its onPostExecute writes that snapshot into the views bound in onCreate. The three action
 * tasks follow one pattern: show loading, make one blocking call off the UI thread, map success to
 * "1" and an IOException to "-1", then show a message and, on success, call reload so the screen
 * reflects the new state. The league button gets its click listener only after a load, because its
 * action depends on the fetched league state.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class MenuCompetitionsActivity extends CCSActivity {
	
	/**
	 * Each field holds the most recent task started for its action. A new instance is made on
	 * every click or reload because an AsyncTask can be executed only once.
	 */
	protected sendLeagueInscription _sendLeagueInscription;
	protected getCompetitions _getCompetitions;
	protected sendNewCupRequest _sendNewCupRequest;
	protected motdChangeStatus _motdChangeStatus;
	
	/**
	 * Latest snapshot. It is assigned on a worker thread in getCompetitions.doInBackground and
	 * read only in its onPostExecute, so it stays null until the first load succeeds.
	 */
	Competitions competitions;
	
	TextView CupLastEdition, CupCurrentStatus, CupTitlesCount, MotdCurrentStatus;
	TextView LeagueDivision, LeagueDivisionGroup;
	LinearLayout LeagueButtonContainer, LeagueButton;
	TextView LeagueButtonText, MotdButtonText;
	LinearLayout SendCupRequestButton, MotdButton;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		checkUserRedirect(this);
		
		//basic layout
		setContentView(R.layout.activity_menu_competitions);
		
		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setText(getString(R.string.competitions));

		
		//get views
		LeagueButtonText = (TextView) findViewById(R.id.LeagueButtonText);
		MotdButtonText = (TextView) findViewById(R.id.MotdButtonText);
		CupLastEdition = (TextView) findViewById(R.id.LastEdition);
		CupCurrentStatus = (TextView) findViewById(R.id.CurrentStatus);
		CupTitlesCount = (TextView) findViewById(R.id.TitlesCount);
		LeagueDivision = (TextView) findViewById(R.id.LeagueDivision);
		LeagueDivisionGroup = (TextView) findViewById(R.id.LeagueDivisionGroup);
		MotdCurrentStatus = (TextView) findViewById(R.id.MotdStatus);
		
		
		//Send cup request
		SendCupRequestButton = (LinearLayout) findViewById(R.id.CupButton);
		// The cup listener is fixed here, unlike the league button, whose listener depends on the
		// loaded state.
		SendCupRequestButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_sendNewCupRequest = new sendNewCupRequest();
				_sendNewCupRequest.execute(MenuCompetitionsActivity.this);
			}
		});
		
		
		//main League button
		LeagueButtonContainer = (LinearLayout) findViewById(R.id.LeagueButtonContainer);		
		// No listener is set yet. onPostExecute attaches one only when league_status is 0 or
		// league is non-zero, so in other cases taps do nothing.
		LeagueButton = (LinearLayout) findViewById(R.id.LeagueButton);
		
		
		//motd button
		MotdButton = (LinearLayout) findViewById(R.id.MotdButton);
		MotdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_motdChangeStatus = new motdChangeStatus();
				_motdChangeStatus.execute(MenuCompetitionsActivity.this);
			}
		});
	}
	
	public void onResume() {
		super.onResume();
		
		// Reloading on every resume picks up changes made while another screen, such as the league
		// page, was in front.
		reload();
	}
	
	public void reload() {
		_getCompetitions = new getCompetitions();
		_getCompetitions.execute(this);
	}
	
	protected class getCompetitions extends AsyncTask<Context, Integer, String> {
		/**
		 * Runs off the UI thread. An IOException leaves competitions at its previous value and
		 * yields "-1".
		 */
		protected String doInBackground(Context... arg0) {
			try {
				competitions = ic.getCompetitions();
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
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// On "-1" nothing is redrawn and no error is shown; only the loading indicator is
			// hidden below.
			if(result.equals("1")) {
				//cup titles
		        CupTitlesCount.setText(String.valueOf(competitions.cup_titltes));
		        
				//current round
		        switch(competitions.cup_current) {
		        case 0:	 CupCurrentStatus.setText(R.string.first_round); break;
		        case 1:	 CupCurrentStatus.setText(R.string.second_round); break;
		        case 2:	 CupCurrentStatus.setText(R.string.round_of_eight); break;
		        case 3:	 CupCurrentStatus.setText(R.string.quarter_finals); break;
		        case 4:	 CupCurrentStatus.setText(R.string.semifinals); break;
		        case 5:	 CupCurrentStatus.setText(R.string.final_round); break;
		        }

		        
	        	// Last play-off
		        switch(competitions.cup_last) {
		        case 0:	CupLastEdition.setText(R.string.doesnt_participate); break;
		        case 1: CupLastEdition.setText(R.string.first_round); break;
		        case 2: CupLastEdition.setText(R.string.second_round); break;
		        case 3: CupLastEdition.setText(R.string.round_of_eight); break;
		        case 4: CupLastEdition.setText(R.string.quarter_finals); break;
		        case 5: CupLastEdition.setText(R.string.semifinals); break;
		        case 6: CupLastEdition.setText(R.string.final_round); break;
		        case 7: CupLastEdition.setText(R.string.champion); break;
		        }

				//Cup button
		        if(competitions.cup_sent==1 || competitions.cup_sent==2) {
		        	//Hide button
		        	findViewById(R.id.CupButtonContainer).setVisibility(View.GONE);
					// The suffix is appended to the round text the switch just set, so the switch
					// must run first. cup_sent 1 adds waiting for opponent and 2 adds on going,
					// and both hide the cup button.
					if(competitions.cup_sent==1) CupCurrentStatus.setText(CupCurrentStatus.getText() + " (" + getString(R.string.waiting_opponent) + ")");
					else if(competitions.cup_sent==2) CupCurrentStatus.setText(CupCurrentStatus.getText() + " (" + getString(R.string.on_going) + ")");
		        } else if(competitions.cup_current>0) {
					// With no request sent and cup_current above 0, the button is relabelled to
					// start the next round. For example, cup_current 3 shows quarter finals plus
					// start pending.
					CupCurrentStatus.setText(CupCurrentStatus.getText() + " (" + getString(R.string.start_pending) + ")");
					((TextView) findViewById(R.id.CupButtonText)).setText(R.string.start_next_round);
		        } else {
					// For cup_current 0 or below with no request sent, this replaces the round
					// label set by the switch instead of appending to it.
					CupCurrentStatus.setText(R.string.start_pending);
		        }
				
		        //League main button
		        if(competitions.league_status==0) {
		        	// Status 0 lets the player sign up. The listener stays attached on later loads
		        	// unless the league branch below replaces it.
		        	LeagueButton.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			_sendLeagueInscription = new sendLeagueInscription();
		        			_sendLeagueInscription.execute(MenuCompetitionsActivity.this);
		        		}
		        	});
		        }
		        
		        if(competitions.league_status==1 && competitions.league==0) {
		        	// Waiting for a division: the container's views, LeagueButton among them, are
		        	// removed and replaced by a plain text line. This code never adds them back.
		        	LeagueButtonContainer.removeAllViews();
		        	TextView tv = new TextView(MenuCompetitionsActivity.this);
					tv.setTextColor(getResources().getColor(R.color.listWidgetBlack));
					tv.setPadding(px(10.0), px(10.0), px(10.0), px(10.0));
					tv.setText(R.string.on_waiting_list);
					tv.setTextSize((float) 16.0);
					LeagueButtonContainer.addView(tv);
		        }
		        
		        // Any non-zero league counts as assigned. This runs after the status-0 branch, so
		        // it overrides that listener with one that opens the league table page.
		        if(competitions.league!=0) {
		        	findViewById(R.id.LeagueStartsInformation).setVisibility(View.GONE);
		        	findViewById(R.id.LeagueInformationContainer).setVisibility(View.VISIBLE);
		        	
		        	LeagueDivision.setText(Integer.toString(competitions.league_division));
		        	LeagueDivisionGroup.setText(Integer.toString(competitions.league_group));
		        	
		        	LeagueButtonText.setText(getString(R.string.view_league_table));
		        	LeagueButton.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			launchActivity(MenuCompetitionsActivity.this, MenuCompetitionsLeagueActivity.class);
		        		}
		        	});
		        }
		        
		        //League information
		        if(competitions.league_info!=null) {
		        	// A null league_info leaves the block as it was.
		        	findViewById(R.id.LeagueInfoBlock).setVisibility(View.VISIBLE);
		        	((TextView) findViewById(R.id.LeagueInfo)).setText(competitions.league_info);
		        }
		        
		        //Motd button & status
		        if(competitions.motd_status==1) {
		        	// Only motd_status 1 counts as subscribed; any other value offers the
		        	// subscribe action.
		        	MotdButtonText.setText(getString(R.string.unsubscribe));
		        	MotdCurrentStatus.setText(getString(R.string.subscribed));
		        } else {
		        	MotdButtonText.setText(getString(R.string.subscribe));
		        	MotdCurrentStatus.setText(getString(R.string.unsubscribed));
		        }
			}
			
			// Runs for both results, so a load never leaves this indicator up.
			LoadingMessage(false);
		}
	}
	
	/**
	 * Signs the player up for the league, using the same request-then-reload pattern as the cup
	 * and motd tasks.
	 */
	protected class sendLeagueInscription extends AsyncTask<Context, Integer, String> {
		protected String doInBackground(Context... arg0) {
			try {
				ic.sendLeagueInscription();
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
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result.equals("1")) {
				// On success, reload fetches fresh state so the league button and texts match the
				// server.
				showMessage(getString(R.string.request_send_successfully), true);
				reload();
			} else if(result.equals("-1")) {
				showMessage(getString(R.string.problem_connecting_server), false);
			}
			
			LoadingMessage(false);
		}
	}
	
	/**
	 * Asks for the next cup round. After the reload, a cup_sent of 1 or 2 hides the cup button.
	 */
	protected class sendNewCupRequest extends AsyncTask<Context, Integer, String> {
		protected String doInBackground(Context... arg0) {
			try {
				ic.sendNewCupRequest();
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
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result.equals("1")) {
				showMessage(getString(R.string.request_send_successfully), true);
				reload();
			} else if(result.equals("-1")) {
				showMessage(getString(R.string.problem_connecting_server), false);
			}
			
			LoadingMessage(false);
		}
	}
	
	/**
	 * One call serves both subscribe and unsubscribe; the reloaded motd_status decides which label
	 * appears next.
	 */
	protected class motdChangeStatus extends AsyncTask<Context, Integer, String> {
		protected String doInBackground(Context... arg0) {
			try {
				ic.motdChangeStatus();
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
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result.equals("1")) {
				showMessage(getString(R.string.request_send_successfully), true);
				reload();
			} else if(result.equals("-1")) {
				showMessage(getString(R.string.problem_connecting_server), false);
			}
			
			LoadingMessage(false);
		}
	}
	
	public void refresh() {
		
	}
}
