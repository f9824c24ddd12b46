/*
 * Shows a paged list of scout players, filtered by a panel of selectors, and keeps the page, the
 * scroll position and every filter value in the application's navigation info so the screen
 * reopens as it was left. onCreate restores those values into PlayersFilters, wires the top-bar
 * buttons and starts a first fetch. Each fetch is a new getPlayers task that reads the page and
 * filters, calls ic.getScoutPlayers, saves the filters back and stores the page count and player
 * list in this activity's fields. On success refresh sets the arrow buttons from page and pages
 * and rebuilds the list, applying the saved scroll or a jump to the bottom.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class MenuScoutActivity extends CCSActivity{

	PlayersFilters playersFilters;
	
	LinearLayout ButtonRight, ButtonLeft, ButtonSearch, ButtonFind, Filters; 
	/**
	 * Holds only the latest task; every button builds a new getPlayers because an AsyncTask
	 * instance can be executed only once.
	 */
	private getPlayers _getPlayers; 
	/**
	 * Replaced as a whole by each successful fetch; the right arrow reads its size to decide
	 * whether to advance.
	 */
	private ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
	private ListView listview;
	/**
	 * List row restored from the saved scroll position; setListAdapter applies it once and then
	 * zeroes it so later page loads do not jump back to it.
	 */
	private int initialScroll = 0;
	/**
	 * Zero-based page index sent to the server; pages is the total page count from the last
	 * successful fetch.
	 */
	int page = 0;
	int pages = 0;
	/**
	 * Set by the left arrow and cleared by the right arrow, so going back lands on the last row of
	 * the earlier page.
	 */
	boolean scrollBottom = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        checkUserRedirect(this);
        
		setContentView(R.layout.activity_menu_scout);
		// The current page, 0 at this point, is passed as the fallback when no page has been
		// saved.
		page = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityPage", page);
		initialScroll = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityScroll");
		listview = (ListView) findViewById(R.id.PlayersList); 
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) { // blank
            }
            // Saves the first visible row on every scroll, so reopening the screen can restore it
            // through initialScroll.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)  {
            	((Core)getApplication()).updateNavigationInfo("MenuScoutActivityScroll", firstVisibleItem);
            }
        });
		
		((TextView)findViewById(R.id.topbar_title)).setText(getString(R.string.scout));
		
		playersFilters = new PlayersFilters(this);
		// Bind first: bindFilters resets the position and range filters, so the saved values are
		// copied in after it.
		playersFilters.bindFilters();
		
		// Status defaults to 5; each saved value below replaces its selector's value only when the
		// stored value is not -1, which this code treats as nothing saved.
		playersFilters.StatusSelector.value = 5;
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityStatusSelector") != -1){
			playersFilters.StatusSelector.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityStatusSelector");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityNationalitySelector") != -1){
			playersFilters.NationalitySelector.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityNationalitySelector");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityPositionSelector") != -1){
			playersFilters.PositionSelector.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityPositionSelector");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivitySizeSelectorMin") != -1){
			playersFilters.SizeSelectorMin.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivitySizeSelectorMin");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivitySizeSelectorMax") != -1){
			playersFilters.SizeSelectorMax.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivitySizeSelectorMax");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityHeightSelectorMin") != -1){
			playersFilters.HeightSelectorMin.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityHeightSelectorMin");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityHeightSelectorMax") != -1){
			playersFilters.HeightSelectorMax.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityHeightSelectorMax");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityWeightSelectorMin") != -1){
			playersFilters.WeightSelectorMin.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityWeightSelectorMin");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityWeightSelectorMax") != -1){
			playersFilters.WeightSelectorMax.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityWeightSelectorMax");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityStrengthSelectorMin") != -1){
			playersFilters.StrengthSelectorMin.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityStrengthSelectorMin");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityStrengthSelectorMax") != -1){
			playersFilters.StrengthSelectorMax.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityStrengthSelectorMax");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityTechniqueSelectorMin") != -1){
			playersFilters.TechniqueSelectorMin.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityTechniqueSelectorMin");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityTechniqueSelectorMax") != -1){
			playersFilters.TechniqueSelectorMax.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityTechniqueSelectorMax");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityPossessionSelectorMin") != -1){
			playersFilters.PossessionSelectorMin.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityPossessionSelectorMin");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityPossessionSelectorMax") != -1){
			playersFilters.PossessionSelectorMax.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityPossessionSelectorMax");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityValueSelectorMin") != -1){
			playersFilters.ValueSelectorMin.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityValueSelectorMin");
		}
		if(((Core)getApplication()).getNavigationInfo("MenuScoutActivityValueSelectorMax") != -1){
			playersFilters.ValueSelectorMax.value = ((Core)getApplication()).getNavigationInfo("MenuScoutActivityValueSelectorMax");
		}
		
		// Show the restored state.
		for(MenuSelectorArrows selector : new MenuSelectorArrows[]{playersFilters.StatusSelector, playersFilters.NationalitySelector, playersFilters.PositionSelector,
				playersFilters.SizeSelectorMin, playersFilters.SizeSelectorMax, playersFilters.HeightSelectorMin, playersFilters.HeightSelectorMax,
				playersFilters.WeightSelectorMin, playersFilters.WeightSelectorMax, playersFilters.StrengthSelectorMin, playersFilters.StrengthSelectorMax,
				playersFilters.TechniqueSelectorMin, playersFilters.TechniqueSelectorMax, playersFilters.PossessionSelectorMin, playersFilters.PossessionSelectorMax,
				playersFilters.ValueSelectorMin, playersFilters.ValueSelectorMax}) selector.render();
		
		// ajusta o valor maximo ao que as coins do usuario permitem
		while(playersFilters.ValueSelectorMax.value < Integer.parseInt(d.getOption("user_coins","1000"))){
			// Steps the maximum up until it reaches or passes the coin count (1000 when the option
			// is absent); if the last step passed it, one step back leaves the maximum on the step
			// just below the coins. A saved maximum already above the coins skips the loop and
			// gets only that single step back.
			playersFilters.ValueSelectorMax.actionNext();
		}
		if(playersFilters.ValueSelectorMax.value > Integer.parseInt(d.getOption("user_coins","1000"))){
			playersFilters.ValueSelectorMax.actionPrev();
		}
		
		ButtonSearch = (LinearLayout) findViewById(R.id.topbar_button_ok);    
		ButtonFind = (LinearLayout) findViewById(R.id.topbar_button_scout);    
		Filters = (LinearLayout) findViewById(R.id.ScrollViewFilters);
		
		ButtonFind.setVisibility(View.VISIBLE);
		// Search applies the filters: hides the filter panel, shows the list and fetches.
		ButtonSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ButtonSearch.setVisibility(View.GONE);
				ButtonFind.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				Filters.setVisibility(View.GONE);
				// A new search starts from the first page, because the old page index belongs to
				// the previous result set.
				page = 0;
				_getPlayers = new getPlayers();
				_getPlayers.execute(MenuScoutActivity.this);
			}
		});
		
		// Find reopens the filter panel and hides the list and both paging arrows until the next
		// search.
		ButtonFind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ButtonSearch.setVisibility(View.VISIBLE);
				ButtonFind.setVisibility(View.GONE);
				ButtonRight.setVisibility(View.GONE);
				ButtonLeft.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				Filters.setVisibility(View.VISIBLE);
			}
		});
		
		// The find listener above uses these two fields; that works because it runs only on a
		// click, after onCreate has assigned them.
		ButtonLeft = (LinearLayout) findViewById(R.id.topbar_button_left);
		ButtonRight = (LinearLayout) findViewById(R.id.topbar_button_right);
		
		ButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stays at 0 on the first page, so the click then just reloads page 0.
				if(page > 0){
					page--;
				}
				_getPlayers = new getPlayers();
				_getPlayers.execute(MenuScoutActivity.this);
				// Set right away for feedback; refresh sets it again from the same rule once the
				// fetch succeeds.
				if(page > 0){
					ButtonLeft.setVisibility(View.VISIBLE);
				}else{
					ButtonLeft.setVisibility(View.GONE);	
				}
				// The saved scroll is reset to 0 so a reopened screen starts at the top of the new
				// page, while scrollBottom moves this load to its last row.
				scrollBottom = true;
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityScroll", 0);
			}
		});
	
		ButtonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Advances only while the current list has players; an empty list makes the click
				// reload the same page.
				if(players.size() > 0){
					page++;
				}
				_getPlayers = new getPlayers();
				_getPlayers.execute(MenuScoutActivity.this);
				scrollBottom = false;
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityScroll", 0);
			}
		});
		
		// The first fetch uses the page restored above, so the screen reopens on the page it was
		// left on.
		_getPlayers = new getPlayers();
		_getPlayers.execute(MenuScoutActivity.this);
	}
	
	/**
	 * Example: page 2 with pages 3 gives page+1 = 3, not below 3, so the right arrow hides; page 0
	 * hides the left arrow.
	 */
	public void refresh(){
		if(page > 0){
			ButtonLeft.setVisibility(View.VISIBLE);
		}else{
			ButtonLeft.setVisibility(View.GONE);	
		}
		if(page+1 < pages){
			ButtonRight.setVisibility(View.VISIBLE);
		}else{
			ButtonRight.setVisibility(View.GONE);
		}
		setListAdapter();
	}


	private void setListAdapter() {
		MyTeamPlayerAdapter adapter = new MyTeamPlayerAdapter(this, players);
		adapter.transfer_info = true;
		listview.setAdapter(adapter);
		// The empty view is shown by the ListView while the adapter holds no players.
		listview.setEmptyView(findViewById(R.id.empty_list));
		if(initialScroll > 0){
			listview.setSelection(initialScroll);
			initialScroll = 0;
		}
		// Applied after the initial scroll, so when both are set the jump to the last row wins.
		if(scrollBottom){
			listview.setSelection(listview.getCount()-1);
		}
	}

	/**
	 * Fetches one page on a background thread and shows a loading message from start to end; the
	 * page and most filters are read when doInBackground runs, not when the task is built.
	 */
	protected class getPlayers extends AsyncTask<Context, Integer, String> {
		int size = -1; // sempre nulo
		String position = ""; 
		
		/**
		 * Position is fixed when the task is built: selector value 1 maps to "PL", 2 to "GK", and
		 * any other value leaves the empty string.
		 */
		getPlayers(){ 
			if(playersFilters.PositionSelector.value == 1){
				position = "PL";
			}else if(playersFilters.PositionSelector.value == 2){
				position = "GK";
			}
		} 

		@Override
		protected String doInBackground(Context... params) { 
			try { 
				// The filters are saved only after this call returns, so an IOException leaves the
				// earlier saved filters in place.
				Pair info = ic.getScoutPlayers(
						page,  
						playersFilters.StatusSelector.value,
						size,
						position,
						playersFilters.SizeSelectorMin.value, playersFilters.SizeSelectorMax.value, 
						playersFilters.HeightSelectorMin.value, playersFilters.HeightSelectorMax.value, 
						playersFilters.WeightSelectorMin.value, playersFilters.WeightSelectorMax.value, 
						playersFilters.StrengthSelectorMin.value, playersFilters.StrengthSelectorMax.value, 
						playersFilters.TechniqueSelectorMin.value, playersFilters.TechniqueSelectorMax.value, 
						playersFilters.PossessionSelectorMin.value, playersFilters.PossessionSelectorMax.value,
						playersFilters.ValueSelectorMin.value, playersFilters.ValueSelectorMax.value, 
						playersFilters.getNationality()
						);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityPage", page);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityStatusSelector", playersFilters.StatusSelector.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityNationalitySelector", playersFilters.NationalitySelector.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityPositionSelector", playersFilters.PositionSelector.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivitySizeSelectorMin", playersFilters.SizeSelectorMin.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivitySizeSelectorMax", playersFilters.SizeSelectorMax.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityHeightSelectorMin", playersFilters.HeightSelectorMin.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityHeightSelectorMax", playersFilters.HeightSelectorMax.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityWeightSelectorMin", playersFilters.WeightSelectorMin.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityWeightSelectorMax", playersFilters.WeightSelectorMax.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityStrengthSelectorMin", playersFilters.StrengthSelectorMin.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityStrengthSelectorMax", playersFilters.StrengthSelectorMax.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityTechniqueSelectorMin", playersFilters.TechniqueSelectorMin.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityTechniqueSelectorMax", playersFilters.TechniqueSelectorMax.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityPossessionSelectorMin", playersFilters.PossessionSelectorMin.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityPossessionSelectorMax", playersFilters.PossessionSelectorMax.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityValueSelectorMin", playersFilters.ValueSelectorMin.value);
				((Core)getApplication()).updateNavigationInfo("MenuScoutActivityValueSelectorMax", playersFilters.ValueSelectorMax.value);
				
				// The page count is parsed from the text of info.first; a non-numeric value would
				// throw NumberFormatException, which this catch does not handle.
				pages = Integer.parseInt(info.first.toString());
				players = (ArrayList<MyTeamPlayer>) info.second;
				return "1";
			} catch (IOException e) {
				// On a failed fetch pages and players keep their earlier values and "-1" tells
				// onPostExecute not to refresh.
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
			// Shown on the UI thread before the background work starts and hidden again in
			// onPostExecute.
			LoadingMessage(true); 
		}

		@Override
		protected void onPostExecute(String result) { 
			super.onPostExecute(result); 
			// Only a successful fetch rebuilds the arrows and the list; on "-1" the old list stays
			// on screen.
			if(result == "1"){
				refresh();
			}
			// Hidden after either result, so a failed fetch does not leave the loading message up.
			LoadingMessage(false);
		}
	}
 
}
