package com.dalvavia.ccs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AdapterViewFlipper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One challenge: its text, the reward player and its games. A game row opens the game detail,
 * which comes back here after an upload, so the challenge is reloaded on every resume.
 */
public class MenuChallengeDetailActivity extends CCSActivity {

	private int challenge_id;
	private Challenge challenge;
	private MyTeam myteam;
	private ListView listview;
	protected getChallenge _getChallenge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkUserRedirect(this);
		setContentView(R.layout.activity_menu_challenge_detail);

		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setText(getString(R.string.challenges));

		activateGoBack();

		// The starting Intent carries the challenge id as the int extra "challenge".
		challenge_id = getIntent().getIntExtra("challenge", 0);

		listview = (ListView) findViewById(R.id.list);
	}

	@Override
	public void onResume(){
		super.onResume();
		refresh();
	}

	@Override
	public void refresh(){
		// A new task per load, since an AsyncTask can run only once.
		_getChallenge = new getChallenge();
		_getChallenge.execute(this);
	}

	private void reload() {
		((TextView) findViewById(R.id.challenge_title)).setText(String.valueOf(challenge.title));
		((TextView) findViewById(R.id.challenge_description)).setText(String.valueOf(challenge.description));
		((TextView) findViewById(R.id.challenge_ends)).setText(String.valueOf(challenge.date_end));

		// The reward player has no shirt of its own, so it wears the team's local shirt.
		ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
		players.add(challenge.player);
		AdapterViewFlipper player_view = (AdapterViewFlipper) findViewById(R.id.player_view);
		player_view.setAdapter(new MyTeamPlayerAdapter(this, players, myteam.local, false));

		listview.setAdapter(new ChallengeGameAdapter(this, challenge.games));
		listview.setEmptyView(findViewById(R.id.empty_list));
	}

	protected class getChallenge extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			try {
				challenge = ic.getChallenge(challenge_id);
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
			// On "-1" the screen keeps what it showed and only the loading message is hidden.
			if(result.equals("1")){
				reload();
			}
			LoadingMessage(false);
		}
	}
}
