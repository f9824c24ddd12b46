package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * This activity lists the players of the user's squad
 *
 */
public class MenuSquadActivity extends CCSActivity {
	
	// Building the listView
    private ListView listview;
	
	// Class for getting all players
	protected getPlayers _getPlayers;
	private ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
	private MyTeam myteam;
	private int initialScroll = 0;
	
	// Players filters
	PlayersFilters playersFilters;
	
	// Number of players
	TextView TopBarTitleCount;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        checkUserRedirect(this);

	    // Inflating the main layout
	    setContentView(R.layout.activity_menu_squad);
	    
	    // The current activity is finished before starting retirements, and its intent goes along
	    // as "previousActivityIntent" for the way back.
	    LinearLayout TopBarButtonRetirements = ((LinearLayout) findViewById(R.id.topbar_button_retirements));
	    TopBarButtonRetirements.setVisibility(LinearLayout.VISIBLE);
	    TopBarButtonRetirements.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	        	// Beginning the new activity
	        	Intent intent = new Intent(MenuSquadActivity.this, MenuRetirementsActivity.class);
				
	    		// Disabling current activity
	    		MenuSquadActivity.this.finish();
	        	
				// Associating the origin activity
				intent.putExtra("previousActivityIntent", MenuSquadActivity.this.getIntent());

				
				// Starting slide in from the right
            	MenuSquadActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				
				// Starting the new activity
	        	MenuSquadActivity.this.startActivity(intent);
	        } 
	    });
	    
	    // Restores the first visible row saved by onScroll, so returning to this screen keeps the
	    // list position.
	    initialScroll = ((Core)getApplication()).getNavigationInfo("MenuSquadActivityScroll");
	    
	    // Setting the list view
	    listview = (ListView) findViewById(R.id.ActivitySquadList);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				((Core)getApplication()).updateNavigationInfo("MenuSquadActivityScroll", firstVisibleItem);
		
			}
		});
	    
        // Binding the filters
        playersFilters = new PlayersFilters(this);
        playersFilters.bindFilters();
	    
	    // Hide irrelevant buttons
    	findViewById(R.id.PlayersScoutFilterValue).setVisibility(LinearLayout.GONE);
    	findViewById(R.id.PlayersScoutFilterText).setVisibility(LinearLayout.GONE);
		
		// Setting top-bar title
		((TextView) findViewById(R.id.topbar_title)).setText(this.getString(R.string.squad));

	    // The number of items
	    TopBarTitleCount = (TextView) findViewById(R.id.topbar_title_count);
	    
	    // Creating the search selector 
	    final LinearLayout ButtonSearch = (LinearLayout) findViewById(R.id.topbar_button_ok);
	    final LinearLayout ButtonFind = (LinearLayout) findViewById(R.id.topbar_button_scout);
		final LinearLayout Filters = (LinearLayout) findViewById(R.id.ScrollViewFilters);
		ButtonFind.setVisibility(View.VISIBLE);
		// Leaving the filter panel reapplies the filters through refresh.
		ButtonSearch.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				ButtonSearch.setVisibility(View.GONE);
				ButtonFind.setVisibility(View.VISIBLE);
				listview.setVisibility(ListView.VISIBLE);
				Filters.setVisibility(LinearLayout.GONE);
				TopBarButtonRetirements.setVisibility(LinearLayout.VISIBLE);
				// Only a successful load sets myteam; before it there is no list to filter.
				if (myteam != null) refresh();
			}
		});
		
		// Setting the "find"
		ButtonFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonSearch.setVisibility(View.VISIBLE);
				ButtonFind.setVisibility(View.GONE);
				TopBarButtonRetirements.setVisibility(LinearLayout.GONE);
				listview.setVisibility(ListView.GONE);
				Filters.setVisibility(LinearLayout.VISIBLE);
			}
		});
	    	    
	}
	
	// Resuming activity
	@Override
	public void onResume() {

	    super.onResume();
		// Players are reloaded from the network on every resume, not only on create.
		_getPlayers = new getPlayers();
		_getPlayers.execute(this);

	}

    @Override
	public void refresh() {
    	
    	// Setting listview adapter
		setListAdapter();
		
		// Checking how many players
		if (players.size() > 0) {
			// With no players the count keeps its previous text and visibility.
			TopBarTitleCount.setText(String.valueOf(players.size()));
			findViewById(R.id.topbar_title_count_container).setVisibility(View.VISIBLE);
		}
		
	}
	    
	/**
	 * This method is used for putting the players in the listview
	 */
	private void setListAdapter() {
		
		// myteam is set only by a successful load, and refresh runs only after one, so myteam is
		// filled here.
		MyTeamPlayerAdapter adapter = new MyTeamPlayerAdapter(this, MyTeamPlayerAdapter.setFilters(players, playersFilters), myteam.local);			
		adapter.lineups = true; 
	    listview.setAdapter(adapter);
	    listview.setEmptyView(findViewById(R.id.empty_list));
		// The saved scroll is applied once and then reset, so later refreshes start at the top.
		listview.setSelection(initialScroll);
		initialScroll = 0;
		
	}
	
	protected class getPlayers extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... params) {
            
            try {
    			
            	// Getting data from the internet
            	players = ic.getMyTeamPlayers();
            	myteam = ic.getMyTeam();
            	            	
            	return "1";
            
            } catch (IOException e) {
				
				// Not changes if there is issues
				e.printStackTrace();
			}
            
            // On an IOException players and myteam keep their previous contents and the list is
            // not refreshed.
            return "-1";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
             super.onProgressUpdate(progress);
        }

        @Override
        protected void onPreExecute() {
             super.onPreExecute();
             LoadingMessage(true);
        }

        @Override
        protected void onPostExecute(String response) {
             super.onPostExecute(response);
             if (response == "1") {
            	 refresh();
             }
             // The loading message is hidden whether or not the load succeeded.
             LoadingMessage(false);
        }
   }
	
}
