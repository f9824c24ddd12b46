/*
 * Lists the challenges. Each onResume runs getChallenges, which fetches the challenge list and the
 * user's team off the UI thread and, only when both calls succeed, builds a ChallengeAdapter from
 * the list and the team's local field on the UI thread.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class MenuChallengesActivity extends CCSActivity {
	ArrayList<Challenge> challenges = new ArrayList<Challenge>();
	private MyTeam myteam;
	private ListView listview;
	protected getChallenges _getChallenges;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkUserRedirect(this);
		setContentView(R.layout.activity_menu_challenges_list);

		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setText(getString(R.string.challenges));


		listview = (ListView) findViewById(R.id.list);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		refresh();
	}
	
	@Override
	public void refresh(){
		// A new task is created on every refresh, since an AsyncTask instance can run only once.
		_getChallenges = new getChallenges();
		_getChallenges.execute(this);
	}
	
	protected class getChallenges extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			try {
				challenges = ic.getChallenges();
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
			// setListAdapter needs myteam, so after a failed fetch the list keeps its previous
			// adapter, and the loading message is hidden either way.
			if(result.equals("1")){
				setListAdapter();
			}
			
			LoadingMessage(false);

		}
	}

	private void setListAdapter() {

		ChallengeAdapter adapter = new ChallengeAdapter(this, challenges, myteam.local);
		listview.setAdapter(adapter);
		listview.setEmptyView(findViewById(R.id.empty_list));
	}

}
