/*
 * Lets the user pick a starting and a reserve lineup for the match passed in the intent, then
 * sends both choices to the server. onCreate builds two MenuSelectorArrows and renders them over
 * the initially empty lineups list. Each onResume reloads the user's lineups in getLineups, which
 * renders both selectors, preselects the stored default lineups and calls refresh. The OK button
 * runs sendMatchLineups, which reads each selector's currentIndex and, on "1", goes back to the
 * matches list.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class MenuMatchesLineupActivity 
extends CCSActivity
{
	protected getLineups _getLineups;
	private sendMatchLineups _sendMatchLineups;
	
	/**
	 * Read from the Serializable "match" extra. The OK button and the opponent link both use it.
	 */
	Match match;
	
	MenuSelectorArrows StartingLineupSelector;
	MenuSelectorArrows ReserveLineupSelector;
	
	private ArrayList<MyTeamLineup> lineups = new ArrayList<MyTeamLineup>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.checkUserRedirect(this);
		setContentView(R.layout.activity_menu_matches_lineup);
		
		this.getIntent().getExtras().getInt("id");
		
		match = (Match) this.getIntent().getExtras().getSerializable("match");
		
		activateGoBack();
		
		LinearLayout BtnOk = (LinearLayout) findViewById(R.id.topbar_button_ok);
		BtnOk.setVisibility(View.VISIBLE);
		BtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// local is true when the user is the home side of this match.
				_sendMatchLineups = new sendMatchLineups(match.id, (match.id_local==user)?true:false);
				_sendMatchLineups.execute(MenuMatchesLineupActivity.this);
			}
		});
		
		((TextView) findViewById(R.id.topbar_title)).setText(getString(R.string.new_request_response));
		
		TextView MatchRequestOponent = ((TextView) findViewById(R.id.MatchRequestOponent));
		MatchRequestOponent.setText(match.getOponentUsername(user));
		MatchRequestOponent.setPaintFlags(MatchRequestOponent.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		MatchRequestOponent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The opponent link opens the profile only while actionsDisabled is false, and
				// passes this intent as previousActivityIntent.
				if(!actionsDisabled)
				{
					Intent intent = new Intent(MenuMatchesLineupActivity.this, MenuUserProfileActivity.class);
	                finish();
	                intent.putExtra("username",match.getOponentUsername(user));
	                intent.putExtra("previousActivityIntent", MenuMatchesLineupActivity.this.getIntent());
	                
	                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	                startActivity(intent);
				}
			}
		});
		
		StartingLineupSelector = new MenuSelectorArrows(getString(R.string.starting_lineup),
				MenuMatchesLineupActivity.this,
				(LinearLayout)findViewById(R.id.MenuMatchesStartingLineup),
				false);
		
		StartingLineupSelector.type = 4;
		StartingLineupSelector.emptyValue = getString(R.string.lineups_empty_starting);
		
		// Unlike the starting selector, this one offers a "none" choice, labelled with noneValue.
		ReserveLineupSelector = new MenuSelectorArrows(getString(R.string.reserve_lineup), 
				MenuMatchesLineupActivity.this, 
				(LinearLayout)findViewById(R.id.MenuMatchesReserveLineup),
				false); 
			
		ReserveLineupSelector.type = 4;
		ReserveLineupSelector.emptyValue = getString(R.string.lineups_empty);
		ReserveLineupSelector.noneValue = getString(R.string.no_reserves);
		ReserveLineupSelector.noneAllowed = true;
		
		// First render, before any lineups are loaded.
		this.refresh();
	}
	
	@Override
    public void onResume() 
	{
        super.onResume();
        
        _getLineups = new getLineups();
		_getLineups.execute(MenuMatchesLineupActivity.this);
        
    }
	
	@Override
	public void refresh()
	{
		StartingLineupSelector.renderLineups(lineups);
		// Rendered after the starting selector, which it is given as an argument.
		ReserveLineupSelector.renderLineups(lineups, StartingLineupSelector);
	}
	
	protected class getLineups extends AsyncTask<Context, Integer, String>
	{
		protected getLineups(){}
	
		@Override
		protected String doInBackground(Context... params) 
	    {
			try 
			{
				// Replaces the activity's list from the background thread. onPostExecute renders
				// from it afterwards.
				lineups = CCSActivity.ic.getMyTeamLineups();
				return "1";
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			return "-1";
	    }
		
		@Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	    }
		
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	LoadingMessage(true);
	    }
	    
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if(result == "1")
			{
				StartingLineupSelector.renderLineups(lineups);
				ReserveLineupSelector.renderLineups(lineups, StartingLineupSelector);

				// Preselect the user's default lineups
				int i = 0;
				// When no default is stored, the "-1" fallback matches no id and currentIndex
				// stays as it was. Example: a stored "7" with lineup ids [3, 7, 9] gives
				// currentIndex 1. If two entries share the id, the later one wins.
				for(MyTeamLineup l:StartingLineupSelector.lineups)
				{
					if(l.id == Integer.parseInt(d.getOption("default_starting_lineup", "-1")))
					{
						StartingLineupSelector.currentIndex = i;
					}
					i++;
				}
				
				i = 0;
				for(MyTeamLineup l:ReserveLineupSelector.lineups)
				{
					if(l.id == Integer.parseInt(d.getOption("default_reserve_lineup", "-1")))
					{
						ReserveLineupSelector.currentIndex = i;
					}
					i++;
				}
				refresh();
			}
			
	    	LoadingMessage(false);
		}
	}
	
	protected class sendMatchLineups 
	extends AsyncTask<Context, Integer, String>
	{	
		int id;
		boolean local;
		
		protected sendMatchLineups(int match_id, boolean local) 
		{ 
			this.id = match_id;
			this.local = local;
		}

		@Override
	    protected String doInBackground(Context... params)
	    {
			try 
			{
				MyTeamLineup starting = null;
				MyTeamLineup reserve = null;
				
				// An index of -1 means nothing is selected, so starting is sent as null.
				if(StartingLineupSelector.currentIndex != -1)
				{
					starting = StartingLineupSelector.lineups.get(StartingLineupSelector.currentIndex);
				}
				
				// The reserve index is also checked against the list size. Out of range, reserve
				// stays null.
				if((ReserveLineupSelector.currentIndex != -1) && (ReserveLineupSelector.lineups.size() > ReserveLineupSelector.currentIndex) )
				{
					reserve = ReserveLineupSelector.lineups.get(ReserveLineupSelector.currentIndex);
				}
				
				return CCSActivity.ic.sendMatchLineups(this.id, this.local, starting, reserve);
			} 
			catch (IOException e) 
			{ 
				e.printStackTrace(); 
			}
			
			return "-1";
	    }
		
		@Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	    }
		
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	LoadingMessage(true);
	    }
	    
	    @Override
	    protected void onPostExecute(String results) 
	    {
	    	super.onPostExecute(results);
	    	
	    	// Hidden before branching. On "1" the saved message is queued for the next activity
	    	// and the matches list opens with a backward slide. Any other answer shows a server
	    	// error.
	    	LoadingMessage(false);
	    	if(results.equals("1"))
	    	{
	    		showMessageOnNextActivity(getString(R.string.lineup_saved), true);
	    		Intent intent = new Intent(MenuMatchesLineupActivity.this, MenuMatchesActivity.class);
	    		finish();
	    		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	    		startActivity(intent);
	    	}
	    	else
	    	{
	    		showMessage(getString(R.string.problem_connecting_server), false);
	    	}
	    }
	}
}
