package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Skill games: the four leaderboards and the buttons that start each drill in HabilityActivity.
 */
public class MenuHabilityActivity extends CCSActivity {

	/**
	 * One preformatted text per board, in server order; board i is leaderboard hl i + 1.
	 */
	ArrayList<String> leaderboards = new ArrayList<String>();
	protected getHabilityLeaderboards _getHabilityLeaderboards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkUserRedirect(this);
		setContentView(R.layout.activity_menu_hability);

		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setText(getString(R.string.label_menu_hability));

		setHabilityButton(R.id.hability_button_slalom, "SLALOM");
		setHabilityButton(R.id.hability_button_displacement, "DISPLACEMENT");
		setHabilityButton(R.id.hability_button_aim, "AIM");
		setHabilityButton(R.id.hability_button_shoot, "SHOOT");
		setHabilityButton(R.id.hability_button_free_field, "FREE_FIELD");
	}

	@Override
	public void onResume(){
		super.onResume();
		// Reloads on every resume, so a score uploaded by a drill shows on return.
		refresh();
	}

	@Override
	public void refresh(){
		_getHabilityLeaderboards = new getHabilityLeaderboards();
		_getHabilityLeaderboards.execute(this);
	}

	private void setHabilityButton(int id, final String mode) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!actionsDisabled) {
					Intent i = new Intent(MenuHabilityActivity.this, HabilityActivity.class);
					// This screen is finished and its intent travels as previousActivityIntent, so
					// HabilityActivity.exitMatch comes back here.
					finish();
					i.putExtra("mode", mode);
					i.putExtra("previousActivityIntent", getIntent());
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					startActivity(i);
				}
			}
		});
	}

	protected class getHabilityLeaderboards extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			try {
				leaderboards = ic.getHabilityLeaderboards();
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
			// On "-1" the boards shown stay and only the loading message is hidden.
			if(result.equals("1")){
				setLeaderboards();
			}

			LoadingMessage(false);

		}
	}

	private void setLeaderboards() {
		// SLALOM, DISPLACEMENT, AIM and SHOOT have boards 1 to 4; FREE_FIELD has none.
		int[] boards = {R.id.hability_leaderboard_slalom, R.id.hability_leaderboard_displacement, R.id.hability_leaderboard_aim, R.id.hability_leaderboard_shoot};
		for(int x = 0; x < boards.length; x++) {
			TextView board = (TextView) findViewById(boards[x]);
			if(x < leaderboards.size()) {
				board.setText(leaderboards.get(x));
				board.setVisibility(View.VISIBLE);
			} else {
				board.setVisibility(View.GONE);
			}
		}
	}

}
