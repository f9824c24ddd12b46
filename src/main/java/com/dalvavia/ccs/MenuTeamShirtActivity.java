/*
 * Edits one of the team's two shirts, picked by the "shirt" extra, through four MenuSelector rows:
 * style, main colour, alternative colour and number colour. onCreate seeds each selector's value
 * from the MyTeam extra, renders it, and then calls refresh to paint the preview from those
 * values. The OK button starts updateTeamShirt, which sends the shirt index and all four selectors
 * through ic. The selector fields are shared by refresh, onWindowFocusChanged and the upload task.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class MenuTeamShirtActivity extends CCSActivity {

	View TeamColor1;
	ImageView TeamColor2;
	TextView TeamNumber;
	MenuSelector TeamStyleSelector;
	MenuSelector TeamColor1Selector;
	MenuSelector TeamColor2Selector;
	MenuSelector TeamColorNumberSelector;

	/**
	 * 0 selects the local shirt and 1 the visitante shirt, with 0 as the default; any other value
	 * leaves every selector at its own initial value.
	 */
	int shirt;

	updateTeamShirt _updateTeamShirt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkUserRedirect(this);

		setContentView(R.layout.activity_menu_team_shirt);

		((TextView)findViewById(R.id.topbar_title)).setText(getString(R.string.shirt));

		activateGoBack();

		LinearLayout ok = (LinearLayout)findViewById(R.id.topbar_button_ok);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A new task is built per click because an AsyncTask instance runs only once.
				_updateTeamShirt = new updateTeamShirt();
				_updateTeamShirt.execute(MenuTeamShirtActivity.this);
			}
		});

		TeamColor1 = findViewById(R.id.TeamLocalColor1);
		TeamColor2 = (ImageView)findViewById(R.id.TeamLocalColor2);
		TeamNumber = (TextView)findViewById(R.id.TeamLocalNumber);

		// The MyTeam extra must be present, since its fields are read below for shirt 0 or 1.
		MyTeam myTeam = (MyTeam)getIntent().getSerializableExtra("myteam");
		shirt = getIntent().getIntExtra("shirt", 0);

		TeamStyleSelector = new MenuSelector(getString(R.string.shirt_design), this, (LinearLayout)findViewById(R.id.MenuTeamSelectorDesign));

		// A style of -1 or lower leaves the selector's value as it was; refresh hides the style
		// image when that value is null.
		if(shirt == 0 && myTeam.local.style > -1)
			TeamStyleSelector.value = new Shirt().getStyle(myTeam.local.style);

		if(shirt == 1 && myTeam.visitante.style > -1)
			TeamStyleSelector.value = new Shirt().getStyle(myTeam.visitante.style);

		// Rendering happens after the value is set, so the list can show the team's current
		// choice.
		TeamStyleSelector.renderStyles();

		TeamColor1Selector = new MenuSelector(getString(R.string.shirt_color), this, (LinearLayout)findViewById(R.id.MenuTeamSelectorColor1));

		if(shirt == 0)
			TeamColor1Selector.value = myTeam.local.color1;

		if(shirt == 1)
			TeamColor1Selector.value = myTeam.visitante.color1;

		TeamColor1Selector.renderColors();

		TeamColor2Selector = new MenuSelector(getString(R.string.alternative_shirt_color), this, (LinearLayout)findViewById(R.id.MenuTeamSelectorColor2));

		if(shirt == 0)
			TeamColor2Selector.value = myTeam.local.color2;

		if(shirt == 1)
			TeamColor2Selector.value = myTeam.visitante.color2;

		TeamColor2Selector.renderColors();

		TeamColorNumberSelector = new MenuSelector(getString(R.string.numbers_color), this, (LinearLayout)findViewById(R.id.MenuTeamSelectorColorNumber));

		if(shirt == 0)
			TeamColorNumberSelector.value = myTeam.local.colorNumber;

		if(shirt == 1)
			TeamColorNumberSelector.value = myTeam.visitante.colorNumber;

		TeamColorNumberSelector.renderColors();

		// Paints the preview once so it matches the seeded values before the user changes
		// anything.
		refresh();
	}

	/**
	 * Every colour value goes through Color.parseColor, so it must be a colour string such as
	 * "#FF0000"; anything else throws an IllegalArgumentException. MULTIPLY tints the drawables by
	 * the chosen colour.
	 */
	public void refresh() {
		Drawable circleshape = getResources().getDrawable(R.drawable.circle);
		circleshape.setColorFilter(new PorterDuffColorFilter(Color.parseColor(TeamColor1Selector.value), PorterDuff.Mode.MULTIPLY));
		TeamColor1.setBackground(circleshape);

		if(TeamStyleSelector.value == null) {
			TeamColor2.setVisibility(View.GONE);
		}
		else {
			TeamColor2.setVisibility(View.VISIBLE);
			// The style value is a drawable resource name resolved at runtime; a name with no
			// match gives identifier 0.
			TeamColor2.setImageResource(getResources().getIdentifier(TeamStyleSelector.value, "drawable", getPackageName()));
			TeamColor2.setColorFilter(new PorterDuffColorFilter(Color.parseColor(TeamColor2Selector.value), PorterDuff.Mode.MULTIPLY));
		}

		TeamNumber.setTextColor(Color.parseColor(TeamColorNumberSelector.value));
	}

	/**
	 * Runs on every focus change, gained or lost, when the selector rows have been laid out, and
	 * moves each row's scroll position.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		TeamStyleSelector.setScrollPosition();
		TeamColor1Selector.setScrollPosition();
		TeamColor2Selector.setScrollPosition();
		TeamColorNumberSelector.setScrollPosition();
	}

	/**
	 * Returns "1" unless the upload throws an IOException, in which case it returns "-1".
	 */
	protected class updateTeamShirt extends AsyncTask<Context, Integer, String> {
		protected String doInBackground(Context... params) {
			try {
				ic.uploadTeamShirt(shirt, TeamStyleSelector, TeamColor1Selector, TeamColor2Selector, TeamColorNumberSelector);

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

			// On success the message is carried to MenuTeamActivity, which is launched here; on
			// failure a fixed English message is shown on this screen.
			if (result.equals("1")) {
				showMessageOnNextActivity(getString(R.string.shirt_updated), true);
				launchActivity(MenuTeamShirtActivity.this, MenuTeamActivity.class, true);
			} else if (result.equals("-1")) {
				showMessage("Problem connecting server. Try again later", false);
			}

			LoadingMessage(false);
		}
	}
}
