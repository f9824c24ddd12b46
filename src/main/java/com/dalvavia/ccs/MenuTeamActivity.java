/*
 * Shows the user's team settings: an editable short name, the local and visitante shirts, and the
 * current field, ball and goal. Each resume starts a getMyTeam task that loads the team on a
 * worker thread into the shared myteam field. On success it calls refresh to fill the views. Until
 * that first load succeeds, myteam is null, so the five tap handlers that open other screens do
 * nothing; the short name OK button does not depend on it. Each of those handlers finishes this
 * screen before starting the next and passes along the intent that launched this one.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MenuTeamActivity extends CCSActivity {

    /**
     * Team data loaded by getMyTeam. It is written on the worker thread and read on the UI thread
     * by refresh and the tap handlers.
     */
    MyTeam myteam;
    EditText ButtonShortName;
    /**
     * Holds the most recent load task; each resume replaces it with a new one.
     */
    protected getMyTeam _getMyTeam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        checkUserRedirect(this);

        setContentView(R.layout.activity_menu_team);

        // Keeps the keyboard hidden when the screen opens, even though the short name field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView topbartitle = (TextView) findViewById(R.id.topbar_title);
        topbartitle.setText(getString(R.string.team));

        ButtonShortName = (EditText) findViewById(R.id.team_short_name);
        ButtonShortName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clearing on focus means a user who taps the field and then presses OK without
                // typing gets the fallback name set in the OK handler.
                if(hasFocus) { ButtonShortName.setText(""); }
            }
        });

        LinearLayout topbar_button_ok = (LinearLayout) findViewById(R.id.team_short_name_ok);

        topbar_button_ok.setVisibility(View.VISIBLE);
        topbar_button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input falls back to MYT before anything is sent.
                if(ButtonShortName.getText().toString().equals("")){ ButtonShortName.setText("MYT"); }
                // Builds a list holding one key/value pair. For example, input "abc" becomes
                // ["shortname", "ABC"].
                ArrayList<ArrayList<String>> keyvalues = new ArrayList<ArrayList<String>>(Arrays.asList(new ArrayList<String>(Arrays.asList("shortname", ButtonShortName.getText().toString().toUpperCase()))));
                // Shows the upper-cased text so the field matches the value being sent.
                ButtonShortName.setText(ButtonShortName.getText().toString().toUpperCase());
                // Targets the users record whose id column equals the current user and hands the
                // confirmation string to the task.
                new executeQuery("users", "id", String.valueOf(user), keyvalues, getString(R.string.team_short_name_updated)).execute(MenuTeamActivity.this);
            }
        });

        LinearLayout team_local_shirt = (LinearLayout) findViewById(R.id.TeamLocalShirtContainer);
        team_local_shirt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass: actionsDisabled comes from the base class, and myteam
                // must already be loaded.
                if(!actionsDisabled && myteam != null) {
                    Intent menuteamshirt = new Intent(MenuTeamActivity.this, MenuTeamShirtActivity.class);
                    // finish comes before the extras and startActivity, so this screen does not
                    // stay behind the shirt editor.
                    finish();
                    // Shirt index 0 selects the local shirt; the visitante handler below sends 1
                    // with otherwise identical extras.
                    menuteamshirt.putExtra("shirt", 0);
                    // myteam stays null until a getMyTeam succeeds, and taps are ignored until
                    // then.
                    menuteamshirt.putExtra("myteam", myteam);
                    menuteamshirt.putExtra("previousActivityIntent", getIntent());
                    // Sets the slide animation for the transition that startActivity performs
                    // next.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    startActivity(menuteamshirt);
                }
            }
        });

        LinearLayout team_visitante_shirt = (LinearLayout) findViewById(R.id.TeamVisitanteShirtContainer);
        team_visitante_shirt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!actionsDisabled && myteam != null) {
                    Intent menuteamshirt = new Intent(MenuTeamActivity.this, MenuTeamShirtActivity.class);
                    finish();
                    // Index 1 selects the visitante shirt.
                    menuteamshirt.putExtra("shirt", 1);
                    menuteamshirt.putExtra("myteam", myteam);
                    menuteamshirt.putExtra("previousActivityIntent", getIntent());
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    startActivity(menuteamshirt);
                }
            }
        });

        LinearLayout menu_team_fields = (LinearLayout) findViewById(R.id.MenuTeamField);
        menu_team_fields.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!actionsDisabled && myteam != null) {
                    Intent activity = new Intent(MenuTeamActivity.this, MenuTeamFieldsActivity.class);
                    finish();
                    activity.putExtra("previousActivityIntent", getIntent());
                    // activeItem is the id currently in use, so the list can mark that row. This
                    // needs myteam loaded, which the check above ensures.
                    activity.putExtra("activeItem", myteam.field.id);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    startActivity(activity);
                }
            }
        });

        LinearLayout menu_team_goal = (LinearLayout) findViewById(R.id.MenuTeamGoal);
        menu_team_goal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!actionsDisabled && myteam != null) {
                    Intent activity = new Intent(MenuTeamActivity.this, MenuTeamGoalsActivity.class);
                    finish();
                    activity.putExtra("previousActivityIntent", getIntent());
                    // Passes the current goal id under the same activeItem key that the field and
                    // ball lists read.
                    activity.putExtra("activeItem", myteam.goal.id);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    startActivity(activity);
                }
            }
        });

        LinearLayout menu_team_ball = (LinearLayout) findViewById(R.id.MenuTeamBall);
        menu_team_ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!actionsDisabled && myteam != null) {
                    Intent activity = new Intent(MenuTeamActivity.this, MenuTeamBallsActivity.class);
                    finish();
                    activity.putExtra("previousActivityIntent", getIntent());
                    // The ball list compares this id with each row to mark the ball in use.
                    activity.putExtra("activeItem", myteam.ball.id);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    startActivity(activity);
                }
            }
        });

    }


    /**
     * Reloads the team every time the screen resumes, including right after onCreate.
     */
    public void onResume(){

        super.onResume();

        this._getMyTeam = new getMyTeam();
        this._getMyTeam.execute(this);

    }

    @Override
    public void refresh() {

        // Needs myteam to be non-null; in this class it is called only after a successful load.
        this.ButtonShortName.setText(this.myteam.name);

        // Each shirt draws itself into its two colour views and its number view.
        this.myteam.local.render(this, this.findViewById(R.id.TeamLocalShirtColor1), (ImageView) this.findViewById(R.id.TeamLocalShirtColor2), (TextView) this.findViewById(R.id.TeamLocalShirtNumber));
        this.myteam.visitante.render(this, this.findViewById(R.id.TeamVisitanteShirtColor1), (ImageView) this.findViewById(R.id.TeamVisitanteShirtColor2), (TextView) this.findViewById(R.id.TeamVisitanteShirtNumber));

        /* field */

        LinearLayout underlayer = (LinearLayout) findViewById(R.id.FieldIcon);
        // Drawables and strings are found by name at run time. A field image named X uses drawable
        // X_icon, and a field of type 3 uses string field_3. getIdentifier returns 0 when no
        // resource has that name.
        String iconImg = this.myteam.field.image + "_icon";
        underlayer.setBackgroundResource(getResources().getIdentifier(iconImg , "drawable", getPackageName()));
        ((TextView) findViewById(R.id.FieldName)).setText(getResources().getIdentifier("field_"+ String.valueOf(this.myteam.field.type), "string", getPackageName()));
        ((TextView) findViewById(R.id.FieldSize)).setText(String.valueOf(this.myteam.field.size));

        /* ball */

        LinearLayout ballunderlayer = (LinearLayout) findViewById(R.id.BallIcon);
        // The ball drawable uses the image name as is, without the _icon suffix that the field
        // uses.
        ballunderlayer.setBackgroundResource(getResources().getIdentifier(this.myteam.ball.image, "drawable", getPackageName()));
        ((TextView) findViewById(R.id.BallSize)).setText(String.valueOf(this.myteam.ball.size));
        ((TextView) findViewById(R.id.BallName)).setText(getResources().getIdentifier("ball_"+ String.valueOf(this.myteam.ball.type), "string", getPackageName()));



        /* Goal */

        LinearLayout goalunderlayer = (LinearLayout) findViewById(R.id.GoalIconPost);
        // Color.parseColor needs a colour string such as #RRGGBB and throws
        // IllegalArgumentException for anything else.
        goalunderlayer.setBackgroundColor(Color.parseColor(this.myteam.goal.postColor));

        LinearLayout goalunderlayer2 = (LinearLayout) findViewById(R.id.GoalIconNet);
        // Below, goal size is divided by 20 as a double, so 150 shows 7.5. The post value is
        // doubled and floored, so 1.3 becomes 2.6 and shows 2.
        goalunderlayer2.setBackgroundColor(Color.parseColor(this.myteam.goal.netColor));

        ((TextView) findViewById(R.id.GoalSize)).setText(String.valueOf((double)(this.myteam.goal.size)/20));
        ((TextView) findViewById(R.id.GoalPostSize)).setText(String.valueOf((int)Math.floor(this.myteam.goal.poste*2)));

    }

    /**
     * onPreExecute shows the loading indicator on the UI thread. doInBackground fetches the team
     * on a worker thread and returns "1", or "-1" on IOException. onPostExecute refreshes the
     * views only for "1" and hides the indicator after either outcome.
     */
    protected class getMyTeam extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... contexts) {

            try {
                // On IOException, myteam keeps its earlier value, which is null on the first load.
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

            // On "-1" the views keep whatever they showed before.
            if(result == "1") {
                refresh();
            }
            // Runs after both outcomes so the loading indicator does not stay up after a failed
            // load.
            LoadingMessage(false);

        }
    }



}
