/*
 * Loads one page of the users ranking from the server and shows it in a list, with top-bar arrows
 * that step the page. onCreate wires row taps and both arrows, then calls refresh. refresh starts
 * getRanking, which replaces users from a background thread. On success, setListAdapter rebuilds
 * the rows and sets which arrows show. Both page and users are shared by the click handlers and
 * the task, so each arrow changes page before it reloads.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The users ranking, one page at a time. Each row shows position, user, points, shirt and online
 * status; a tap opens the user's profile.
 */
public class MenuRankingActivity extends CCSActivity {

	private ListView listview;
	private ArrayList<User> users = new ArrayList<User>();
	protected getRanking _getRanking;
	// Zero-based page of the ranking shown
	int page = 0;

	LinearLayout ButtonLeft;
	LinearLayout ButtonRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkUserRedirect(this);
		setContentView(R.layout.activity_menu_ranking);

		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setText(getString(R.string.ranking));

		activateGoBack();

		listview = (ListView) findViewById(R.id.list);
		// A tap opens the profile for that row's username. This screen finishes and passes its own
		// intent as previousActivityIntent, so going back from the profile returns here.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				if(!actionsDisabled) {
					Intent intent = new Intent(MenuRankingActivity.this, MenuUserProfileActivity.class);
					finish();
					intent.putExtra("username", users.get(position).username);
					intent.putExtra("previousActivityIntent", getIntent());
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					startActivity(intent);
				}
			}
		});

		ButtonLeft = (LinearLayout) findViewById(R.id.topbar_button_left);
		ButtonRight = (LinearLayout) findViewById(R.id.topbar_button_right);

		ButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On page 0 the tap does not change the page; it just reloads it.
				if(page > 0){
					page--;
				}
				refresh();
			}
		});

		ButtonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The reply carries no page count, so the next page is offered while a page has rows.
				if(users.size() > 0){
					// If the next page comes back empty, setListAdapter hides this arrow, and the
					// left arrow still leads back.
					page++;
				}
				refresh();
			}
		});

		refresh();
	}

	@Override
	public void refresh(){
		// A new task per load, since an AsyncTask can run only once.
		_getRanking = new getRanking();
		_getRanking.execute(this);
	}

	/**
	 * The left arrow shows only after page 0. The right arrow shows only while the loaded page has
	 * rows.
	 */
	private void setListAdapter() {
		if(page > 0){
			ButtonLeft.setVisibility(View.VISIBLE);
		}else{
			ButtonLeft.setVisibility(View.GONE);
		}
		if(users.size() > 0){
			ButtonRight.setVisibility(View.VISIBLE);
		}else{
			ButtonRight.setVisibility(View.GONE);
		}
		listview.setAdapter(new RankingAdapter(this, users));
		listview.setEmptyView(findViewById(R.id.empty_list));
		// Each newly loaded page starts scrolled to the top.
		listview.setSelection(0);
	}

	protected class getRanking extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			try {
				// page is read when the task runs. users is replaced as a whole, so it only ever
				// holds the current page, which the row taps index into.
				users = ic.getUsersRanking(page);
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
			// On "-1" the previous page stays and only the loading message is hidden.
			if(result.equals("1")){
				setListAdapter();
			}
			LoadingMessage(false);
		}
	}

	/**
	 * Rows of the ranking. A new row is inflated on every call.
	 */
	static class RankingAdapter extends ArrayAdapter<User> {
		private final Context context;
		private final ArrayList<User> values;

		RankingAdapter(Context context, ArrayList<User> values) {
			super(context, R.layout.activity_menu_ranking_row, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.activity_menu_ranking_row, parent, false);
			// The points shown are rank_value divided by 100 and rounded. For example, a
			// rank_value of 12345 shows "123" followed by the points label.
			User u = values.get(position);

			((TextView) rowView.findViewById(R.id.RankingPosition)).setText("#" + u.ranking);
			((TextView) rowView.findViewById(R.id.RankingUsername)).setText(u.username);
			((TextView) rowView.findViewById(R.id.RankingPoints)).setText(Math.round(u.rank_value/100) + " " + context.getString(R.string.points));

			// ranking_old is the previous position: a smaller number than now means the user went
			// down. No change (or no previous position) shows nothing.
			TextView change = (TextView) rowView.findViewById(R.id.RankingChange);
			// Example: ranking_old 10 and ranking 7 shows a green "+3". ranking_old 4 and ranking
			// 6 shows a red "-2".
			if(u.ranking_old > 0 && u.ranking_old != u.ranking){
				if(u.ranking_old > u.ranking){
					change.setText("+" + (u.ranking_old - u.ranking));
					change.setTextColor(Color.parseColor("#00a000"));
				}else{
					change.setText("-" + (u.ranking - u.ranking_old));
					change.setTextColor(Color.parseColor("#ff0000"));
				}
				change.setVisibility(View.VISIBLE);
			}

			// The row's shirt is drawn from the user's shirt into the three shirt views: colour
			// layer, second colour and number.
			View shirt = rowView.findViewById(R.id.RankingShirt);
			u.shirt.render(context,
					shirt.findViewById(R.id.player_color1),
					(ImageView) shirt.findViewById(R.id.player_color2),
					(TextView) shirt.findViewById(R.id.player_number));

			Drawable circle = context.getResources().getDrawable(R.drawable.circle);
			// Status 2 tints the circle with the online colour and 1 with the away colour. Any
			// other value gets the offline colour.
			if(u.status == 2)
				circle.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userOnline), PorterDuff.Mode.MULTIPLY));
			else if(u.status == 1)
				circle.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userAway), PorterDuff.Mode.MULTIPLY));
			else
				circle.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userOffline), PorterDuff.Mode.MULTIPLY));
			rowView.findViewById(R.id.RankingStatus).setBackground(circle);

			return rowView;
		}
	}
}
