/*
 * Lists the team's goals and lets the user make one the current goal or recycle one after a
 * confirmation. Each onResume starts getGoals, which fetches the list through ic on a background
 * thread and stores it in the shared goals field; on success its onPostExecute calls refreshGoals
 * to rebuild one inflated row per goal. Each row's buttons start setUserGoal or recycleGoal with
 * that row's goal id. Every task turns LoadingMessage on in onPreExecute and off at the end of
 * onPostExecute, whatever the result.
 */
package com.dalvavia.ccs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class MenuTeamGoalsActivity extends CCSActivity {

	/**
	 * Replaced as a whole by getGoals and recycleGoal on their background threads, and read by
	 * refreshGoals on the UI thread.
	 */
	private ArrayList<GoalConfig> goals = new ArrayList<GoalConfig>();
	private LinearLayout list;
	/**
	 * Each field holds the latest task started; a new instance is built per run because an
	 * AsyncTask can be executed only once.
	 */
	getGoals _getGoals;
	setUserGoal _setUserGoal;
	recycleGoal _recycleGoal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkUserRedirect(this);

		setContentView(R.layout.activity_list);

		findViewById(R.id.HelpGoals).setVisibility(View.VISIBLE);

		list = (LinearLayout)findViewById(R.id.ActivityList);

		((TextView)findViewById(R.id.topbar_title)).setText(getString(R.string.netgoals));

		activateGoBack();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, not only on creation, so the list is fetched again whenever the
		// activity comes back to the front.
		_getGoals = new getGoals();
		_getGoals.execute(this);
	}

	private void refreshGoals() {
		// Rows are cleared first so that a redraw after a recycle replaces the old rows instead of
		// adding to them.
		list.removeAllViews();

		for(final GoalConfig goal : goals) {
			View v = LayoutInflater.from(this).inflate(R.layout.activity_menu_goal, null);

			// The size is shown divided by 20, so 50 becomes 2.5, and poste is doubled and
			// floored, so 1.3 becomes 2.
			if (goal.newGoal)
				v.findViewById(R.id.GoalNew).setVisibility(View.VISIBLE);

			((TextView)v.findViewById(R.id.GoalName)).setText(R.string.netgoal);

			((LinearLayout)v.findViewById(R.id.GoalIconPost)).setBackgroundColor(Color.parseColor(goal.postColor));
			((LinearLayout)v.findViewById(R.id.GoalIconNet)).setBackgroundColor(Color.parseColor(goal.netColor));
			((TextView)v.findViewById(R.id.GoalSize)).setText(String.valueOf(goal.size / 20.0));
			((TextView)v.findViewById(R.id.GoalPostSize)).setText(String.valueOf((int)Math.floor(goal.poste * 2)));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			list.addView(v, params);

			LinearLayout ok = (LinearLayout)v.findViewById(R.id.topbar_button_ok);
			// The listener captures this iteration's final goal, so each row's button sends its
			// own id.
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					_setUserGoal = new setUserGoal(goal.id);
					_setUserGoal.execute(MenuTeamGoalsActivity.this);
				}
			});

			LinearLayout ko = (LinearLayout)v.findViewById(R.id.topbar_button_ko);
			ko.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Recycling runs only after the user picks yes; the no button has no listener
					// and just closes the dialog.
					new AlertDialog.Builder(MenuTeamGoalsActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.recycle)
							.setMessage(R.string.recycle_goal_confirmation)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									_recycleGoal = new recycleGoal(goal.id);
									_recycleGoal.execute(MenuTeamGoalsActivity.this);
								}
							})
							.setNegativeButton(R.string.no, null)
							.show();
				}
			});

			// The null check comes before the Integer unboxing. The row whose id equals the
			// activeItem extra is marked current and loses both buttons, so the current goal
			// cannot be set again or recycled from this screen.
			if(getIntent().getSerializableExtra("activeItem") != null && (Integer)getIntent().getSerializableExtra("activeItem") == goal.id) {
				v.findViewById(R.id.GoalCurrent).setVisibility(View.VISIBLE);
				ok.setVisibility(View.GONE);
				ko.setVisibility(View.GONE);
			}
		}

		// With no goals, a centred message is added with a 20-pixel top margin in place of rows.
		if(goals.size() == 0) {
			TextView noFound = new TextView(this);
			noFound.setText(getString(R.string.no_match_requests_found));
			noFound.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 20, 0, 0);
			list.addView(noFound, params);
		}
	}

	/**
	 * Returns "1" when the list loaded and "-1" on an IOException; on failure the rows already
	 * shown stay as they were.
	 */
	protected class getGoals extends AsyncTask<Context, Integer, String> {
		protected String doInBackground(Context... params) {
			try {
				goals = ic.getGoals();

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

			if (result == "1") {
				refreshGoals();
			}

			LoadingMessage(false);
		}
	}

	/**
	 * Returns the server's reply as given. Only "1" shows a message carried to the next screen and
	 * goes back; any other reply just ends the loading state.
	 */
	protected class setUserGoal extends AsyncTask<Context, Integer, String> {
		int id;

		setUserGoal(int goalId) {
			this.id = goalId;
		}

		protected String doInBackground(Context... params) {
			try {
				return ic.setUserGoal(id);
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

			if (result.equals("1")) {
				showMessageOnNextActivity(getString(R.string.goal_updated), true);
				goBack();
			}

			LoadingMessage(false);
		}
	}

	protected class recycleGoal extends AsyncTask<Context, Integer, String> {
		int id;

		recycleGoal(int goalId) {
			this.id = goalId;
		}

		protected String doInBackground(Context... params) {
			try {
				// The list is reloaded in the same background call so that a success can redraw
				// without the recycled goal. If that reload throws after the recycle went through,
				// the old list and the recycle call's result are kept.
				String response = ic.recycleGoal(id);
				try {
					goals = ic.getGoals();
				} catch (IOException e) {
					e.printStackTrace();
				}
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

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On "1", the list reloaded in doInBackground is redrawn. "-1" comes from an
			// IOException in the recycle call or from the server itself, and "-2" gets its own
			// message about the current goal. Any other reply shows nothing.
			if (result.equals("1")) {
				refreshCoins();
				showMessage(getString(R.string.goal_recycled), true);
				refreshGoals();
			} else if (result.equals("-1")) {
				showMessage(getString(R.string.goal_recycled_failed), false);
			} else if (result.equals("-2")) {
				showMessage(getString(R.string.goal_recycled_current_failed), false);
			}

			LoadingMessage(false);
		}
	}
}
