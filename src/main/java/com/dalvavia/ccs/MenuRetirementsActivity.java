package com.dalvavia.ccs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the user's retired players. Retired rows carry no shirt, so they are drawn with the team's
 * local shirt; a row opens the player detail. Back returns to the squad.
 */
public class MenuRetirementsActivity extends CCSActivity {

	private ListView listview;
	protected getPlayers _getPlayers;
	private ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
	private MyTeam myteam;

	TextView TopBarTitleCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkUserRedirect(this);
		setContentView(R.layout.activity_menu_retirements);

		((TextView) findViewById(R.id.topbar_title)).setText(getString(R.string.retirements));
		TopBarTitleCount = (TextView) findViewById(R.id.topbar_title_count);

		activateGoBack();

		listview = (ListView) findViewById(R.id.list);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void refresh() {
		// A new task per load, since an AsyncTask can run only once.
		_getPlayers = new getPlayers();
		_getPlayers.execute(this);
	}

	private void setListAdapter() {
		MyTeamPlayerAdapter adapter = new MyTeamPlayerAdapter(this, players, myteam.local);
		listview.setAdapter(adapter);
		listview.setEmptyView(findViewById(R.id.empty_list));
		TopBarTitleCount.setText(String.valueOf(players.size()));
		findViewById(R.id.topbar_title_count_container).setVisibility(View.VISIBLE);
		// The retirement notifications are seen once the list is shown.
		d.setOption("notifications_retirements", "0");
	}

	protected class getPlayers extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			try {
				players = ic.getMyTeamRetiredPlayers();
				myteam = ic.getMyTeam();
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
			// On "-1" the previous list stays and only the loading message is hidden.
			if(result.equals("1")){
				setListAdapter();
			}
			LoadingMessage(false);
		}
	}
}
