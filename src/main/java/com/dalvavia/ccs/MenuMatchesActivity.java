/*
 * Shows the user's list of matches, counts how many are waiting on the user or already finished,
 * and lets the user reload, delete or clear finished matches. Each load runs in a getMatches task,
 * whose onPostExecute swaps in the new list and calls RefreshMatchesList to rebuild the adapter
 * and the top-bar counters. The delete and clear tasks start a fresh getMatches when the server
 * answers "1". onCreate also checks network and login, asks for the notification permission on API
 * 33+, and sends a changed push token to the server through updateNotifications.
 */
package com.dalvavia.ccs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.ArrayList;

public class MenuMatchesActivity 
extends CCSActivity 
implements SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Backs the list adapter. Each successful load replaces it, and RefreshMatchesList appends one
	 * empty Match to it when it is non-empty.
	 */
	private ArrayList<Match> matches = new ArrayList<Match>();
	
	private ListView listview;
	
	TextView TopBarTitleCount;
	TextView TopBarTitleCountRed;
	
	/**
	 * Set by RefreshMatchesList when any match reached its goal limit or has status 2 and has no
	 * pending movements. It decides whether the clear button is shown.
	 */
	public boolean matches_finisheds;  
	
	/**
	 * When true, the next onResume skips the automatic load. onResume resets it to false every
	 * time.
	 */
	public boolean fromShare = false;

	protected getMatches _getMatches;
	protected deleteMatch _deleteMatch;
	protected clearMatches _clearMatches;
	updateNotifications _updateNotifications;
	
	/**
	 * Matches waiting on this user, recomputed from zero on every list rebuild and shown in red in
	 * the top bar.
	 */
	int matchesPending = 0;
	
	private LinearLayout ButtonClearFinishedMatches;
	
	/**
	 * Token read by updateNotifications.doInBackground, so it has to be set before that task is
	 * executed.
	 */
	String regid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if(!isNetworkAvailable())
		{
			this.launchActivityOverrideBack(this, MenuOfflineActivity.class);
		}
		
		if(!this.checkUser())
		{
			Intent i = new Intent(this, MenuLoginActivity.class);
	        finish();
	        startActivity(i);
		}
		
		// POST_NOTIFICATIONS only exists from API 33, where it is requested with code 101 unless
		// already granted. Below API 33, or with the permission granted, the token is fetched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
		}
		else {
			// A token is fetched only when none is stored yet. The listener compares again so an
			// unchanged token is not sent to the server.
			if(d.getOption("gcm_registration_id", "").equals("")) {
				FirebaseMessaging.getInstance().getToken()
						.addOnCompleteListener(new OnCompleteListener<String>() {
							@Override
							public void onComplete(@NonNull Task<String> task) {
								// A failed fetch has no result to read
								if (!task.isSuccessful()) {
									return;
								}
								String myFCMToken = task.getResult();
								// Only send the token to the server when it changed
								if(!d.getOption("gcm_registration_id", "").equals(myFCMToken))
								{
									d.setOption("gcm_registration_id", myFCMToken);
									// Assigned before execute because the background step reads
									// this field rather than a parameter.
									regid = myFCMToken;
									_updateNotifications = new updateNotifications();
									_updateNotifications.execute(MenuMatchesActivity.this);
								}
							}
						});
			}
		}
		
		setContentView(R.layout.activity_menu_matches);
		
		listview = (ListView) findViewById(R.id.ActivityMenuMatchesList);
		
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);

		// Pull-to-refresh only while the list is scrolled to the very top
		listview.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		    {
		        // With no rows laid out, enable stays false, so an empty list cannot be pulled to
		        // refresh.
		        boolean enable = false;
		        if(listview != null && listview.getChildCount() > 0) 
		        {
		            boolean firstItemVisible = listview.getFirstVisiblePosition() == 0;
		            // The top-offset check keeps refresh off when the first row is only partly
		            // scrolled into view.
		            boolean topOfFirstItemVisible = listview.getChildAt(0).getTop() == 0;
		            enable = firstItemVisible && topOfFirstItemVisible;
		        }
		        swipeLayout.setEnabled(enable);
		    }

		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {}
		});
		
		((TextView) findViewById(R.id.topbar_title)).setText(getString(R.string.matches));
		
		TopBarTitleCount = ((TextView) findViewById(R.id.topbar_title_count));
		TopBarTitleCountRed = ((TextView) findViewById(R.id.topbar_title_count_red));
		
		final RelativeLayout MatchHelpContainer = (RelativeLayout) findViewById(R.id.MatchHelpContainer);
		MatchHelpContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the help container hides it again. The help text below toggles the same
				// container.
				if(MatchHelpContainer.getVisibility()==View.VISIBLE)
					MatchHelpContainer.setVisibility(View.GONE);
				else
					MatchHelpContainer.setVisibility(View.VISIBLE);
					
			}
		});
		
		TextView HelpMatchesMatchText = ((TextView) findViewById(R.id.HelpMatchesMatchText));
		if(HelpMatchesMatchText != null) 
		{
			
			HelpMatchesMatchText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MatchHelpContainer.getVisibility()==View.VISIBLE)
						MatchHelpContainer.setVisibility(View.GONE);
					else
						MatchHelpContainer.setVisibility(View.VISIBLE);
						
				}
			});
		}
		
		ImageView UpdateMatchesButton = (ImageView) findViewById(R.id.topbar_button_update);
		UpdateMatchesButton.setVisibility(View.VISIBLE);
		UpdateMatchesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Manual reload, the same path as pull-to-refresh and onResume.
				_getMatches = new getMatches();
		 		_getMatches.execute(MenuMatchesActivity.this);
			}
		});
		
		LinearLayout ButtonStartNewMatch = (LinearLayout) findViewById(R.id.topbar_button_plus);
		ButtonStartNewMatch.setVisibility(View.VISIBLE);
		ButtonStartNewMatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchActivity(MenuMatchesActivity.this, MenuMatchesRequestNewActivity.class);
			}
		});
		
		ButtonClearFinishedMatches = (LinearLayout) findViewById(R.id.topbar_button_clear_matches);
		ButtonClearFinishedMatches.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Only the positive button starts clearMatches. The negative button has a null
				// listener and just dismisses the dialog.
				new AlertDialog.Builder(MenuMatchesActivity.this)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(getString(R.string.clear_matches))
		        .setMessage(getString(R.string.are_you_sure))
		        .setNegativeButton(getString(R.string.no), null)
		        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	_clearMatches = new clearMatches();
		            	_clearMatches.execute(MenuMatchesActivity.this);
		            }

		        }).show();
			}
		});
	}

	@Override
	public void onRefresh() 
	{
		// Shows the spinner while the reload task runs.
		swipeLayout.setRefreshing(true);
		_getMatches = new getMatches();
		_getMatches.execute(this);
	}
	
	@Override
	public void onResume()
	{ 		
		super.onResume();
		
		if(!fromShare)
		{
			_getMatches = new getMatches();
	 		_getMatches.execute(this);
		}
		
		fromShare = false;
	}
	
	/**
	 * Runs on the UI thread after a successful load. It cancels all of this app's notifications,
	 * zeroes the stored notification counters, then classifies every match before it rebuilds the
	 * adapter and the top bar.
	 */
	private void RefreshMatchesList()
	{
		System.gc();
		
		NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notif.cancelAll();
		
		this.d.setOption("notifications_matches", "0");
		this.d.setOption("notifications_movements", "0");
		
		refreshCoins();
		
		refreshMenuNotifications();
		
		boolean HasDefaultMatch = false;
		
		matches_finisheds = false;
		
		matchesPending = 0;
		
		// Order matters: pending movements are checked first, so such a match counts as pending
		// even past its goal limit. For example, the user is visitor, has no pending movements,
		// the score is 1-2 with limit 3, the status is not 2, no lineup is pending and
		// current_turn is 2: matchesPending goes up by one.
		for(Match m : matches)
		{
			// A match with id 1 is treated as a default entry and left out of the title count
			// below.
			if(m.id==1)
			{
				HasDefaultMatch = true;
			}
			
			if(m.pending_movements>0)
			{
				matchesPending++;
			}
			else if(m.local_goals >= m.goal_limit || m.visitante_goals >= m.goal_limit)
			{
				matches_finisheds = true;
			}
			else if(m.status == 2)
			{
				matches_finisheds = true;
			}
			else
			{
				// While either lineup is still pending, only the user's own missing lineup counts.
				// Turn order is looked at only once both lineups are set.
				if((m.lineup_local_pending)||(m.lineup_visitante_pending))
				{
					if((  (m.lineup_local_pending==true)&&(m.id_local==user))||
						(  (m.lineup_visitante_pending==true)&&(m.id_visitante==user)) )
					{
						matchesPending++;
					}
				}
				else
				{
					if((  (m.current_turn==1)&&(m.id_local==user))||
						(  (m.current_turn==2)&&(m.id_visitante==user)) )
					{
						matchesPending++;
					}
				}
			}
		}
		
		// Example: 4 loaded matches, one with id 1. The empty entry makes the size 5, and the
		// title shows 5-2=3. Without an id-1 match it would show 5-1=4.
		if(matches.size()>0)
		{
			// Extra empty entry at the end of the list; not counted in the title
			matches.add(new Match());
			
			if(HasDefaultMatch)
			{
				TopBarTitleCount.setText(String.valueOf((matches.size()-2)));
			}
			else
			{
				TopBarTitleCount.setText(String.valueOf((matches.size()-1)));
			}
		}
		else
		{
			// The loop ran zero times here, so HasDefaultMatch is false and the title shows 0.
			if(HasDefaultMatch)
				TopBarTitleCount.setText(String.valueOf((matches.size()-1)));
			else
				TopBarTitleCount.setText(String.valueOf(matches.size()));
			
			// On an empty list, this widget finishes this screen and opens the new-match request,
			// passing this intent as previousActivityIntent.
			View StartANewMatchWidget = findViewById(R.id.StartNewMatchWidget);
			StartANewMatchWidget.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(MenuMatchesActivity.this, MenuMatchesRequestNewActivity.class);
					finish();
		         	myIntent.putExtra("previousActivityIntent", MenuMatchesActivity.this.getIntent());
		         	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					startActivity(myIntent);
				}
			});
		}

		setListAdapter();
		// Jumps back to the top after the new adapter is set.
		listview.setSelection(0);
		
		if(matches_finisheds)
		{
			ButtonClearFinishedMatches.setVisibility(View.VISIBLE);
		}
		else
		{
			ButtonClearFinishedMatches.setVisibility(View.GONE);
		}
		
		if(matchesPending>0)
		{
			// Example: a title of "3" becomes "3:" followed by a red "2" when two matches wait on
			// the user.
			TopBarTitleCount.setText(TopBarTitleCount.getText() + ":");
			TopBarTitleCountRed.setText( String.valueOf(matchesPending) );
			TopBarTitleCountRed.setVisibility(View.VISIBLE);
		}
		else
		{
			TopBarTitleCountRed.setVisibility(View.GONE);
		}

		this.findViewById(R.id.topbar_title_count_container).setVisibility(View.VISIBLE);
	}
	
	private void setListAdapter()
	{
		// A new adapter each time, over the list that already holds the trailing empty entry.
		MatchAdapter adapter = new MatchAdapter(this, matches);
        listview.setAdapter(adapter);
        
		listview.setEmptyView(findViewById(R.id.empty_list));
	}
	
	/**
	 * Starts a background delete. On success the task reloads the whole list.
	 */
	public void deleteMatch(int match_id)
	{
		_deleteMatch = new deleteMatch(match_id);
		_deleteMatch.execute(MenuMatchesActivity.this);
	}
	
	/**
	 * Loads the whole matches list off the UI thread. Returns "1" on success and "-1" on
	 * IOException. The list is replaced and the screen rebuilt only on "1", but the loading
	 * message is hidden either way.
	 */
	protected class getMatches extends AsyncTask<Context, Integer, String>
	{	
		// This load's own list, so an overlapping load cannot swap it before onPostExecute
		ArrayList<Match> loaded;

		protected getMatches() {}

		@Override
	    protected String doInBackground(Context... params)
	    {
			try {
				loaded = CCSActivity.ic.getMatches();
				return "1";
			} catch (IOException e) {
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
	    
	    protected void onPostExecute(String results) 
	    {
	    	super.onPostExecute(results);
	    	if(results.equals("1"))
	    	{
	    		MenuMatchesActivity.this.matches = loaded;
	    		RefreshMatchesList();
	    	}
	    	
	    	LoadingMessage(false);
	    }
	}
	
	/**
	 * Returns the server's answer, or "-1" on IOException. On "1" it starts a reload and leaves
	 * the loading message for that reload's onPostExecute to hide. Otherwise it hides the message
	 * itself.
	 */
	protected class clearMatches extends AsyncTask<Context, Integer, String>
	{
		protected clearMatches() {}

		@Override
	    protected String doInBackground(Context... params)
	    {
			try {
				return CCSActivity.ic.clearMatches();
			} catch (IOException e) {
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
	    
	    protected void onPostExecute(String results) 
	    {
	    	super.onPostExecute(results);
	    	if(results.equals("1"))
	    	{
	    		showMessage(getString(R.string.match_deleted_successfully), true);
	    		_getMatches = new getMatches();
        		_getMatches.execute(MenuMatchesActivity.this);
	    	}
	    	else
	    	{
	    		LoadingMessage(false);
	    	}
	    }
	}
	
	/**
	 * Same flow as clearMatches, for the one match_id given at construction.
	 */
	protected class deleteMatch extends AsyncTask<Context, Integer, String>
	{	
		int match_id;
		
		deleteMatch(int match_id)
		{ 
			this.match_id = match_id;
		}
		
		@Override
	    protected String doInBackground(Context... params)
	    {
			try {
				return CCSActivity.ic.deleteMatch(this.match_id);
			} catch (IOException e) {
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
	    
	    protected void onPostExecute(String results) 
	    {
	    	super.onPostExecute(results);

	    	if(results.equals("1")) 
	    	{
	    		showMessage(getString(R.string.match_deleted_successfully), true);
        		
        		_getMatches = new getMatches();
        		_getMatches.execute(MenuMatchesActivity.this);
	    	}
	    	else
	    	{
	    		LoadingMessage(false);
	    	}
	    }
	}
	
	/**
	 * Sends regid to the server. The answer is ignored, so only the loading message is toggled.
	 */
	protected class updateNotifications extends AsyncTask<Context, Integer, String>
	{
		protected updateNotifications(){}

		@Override
	    protected String doInBackground(Context... params)
	    {
			try {
				return CCSActivity.ic.updateRegId(regid);
			} catch (IOException e) {
				e.printStackTrace();
				return "-1";
			}
	    }
		
		@Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	    }
		
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	LoadingMessage(true);
	    }
	    
	    protected void onPostExecute(String results) 
	    {
	    	super.onPostExecute(results);
        	LoadingMessage(false);
	    }
	}
	
	@Override
	public void onBackPressed()
	{
		// After the default back handling, finishCCS runs as well.
		super.onBackPressed();
		finishCCS();
	}
}
