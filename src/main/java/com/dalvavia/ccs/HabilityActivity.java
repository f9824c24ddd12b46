package com.dalvavia.ccs;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Local skill drill screen. The drill is the "mode" extra (SLALOM, DISPLACEMENT, AIM, SHOOT or
 * FREE_FIELD), stored in match.info, and is run by a HabilityView. MenuHabilityActivity starts it
 * and is its previousActivityIntent.
 */
public class HabilityActivity extends CCSActivity {

    public SoundPool soundPool;
    ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();

    public Match match;
    MyTeam myteam;
    protected getMyTeam _getMyTeam;
    protected uploadHabilityLeaderboards _uploadHabilityLeaderboards;

    boolean gameRender = true;
    boolean exitGame = false;

    /**
     * Leaderboard of the drill, set by HabilityView (1 SLALOM, 2 DISPLACEMENT, 3 AIM, 4 SHOOT); 0
     * means no upload.
     */
    int hl = 0;
    int finalScore = 0;

    public HabilityActivity() {
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // HabilityView copies user, so it is loaded before the view is built.
        checkUserRedirect(this);

        // HabilityView executes this once from its loop thread when the drill ends.
        _uploadHabilityLeaderboards = new uploadHabilityLeaderboards();

        // A fresh match every time: HabilityView shrinks match.field.size in place.
        match = new Match();
        match.id = 0;
        match.info = getIntent().getStringExtra("mode");

        if(!isNetworkAvailable()) {
            generateDefaultMatch();
        } else {
            _getMyTeam = new getMyTeam();
            _getMyTeam.execute(this);
        }
    }

    /**
     * Plain shirts, the basic field, ball and goal, and five default players.
     */
    public void generateDefaultMatch()
    {
        match.local = new MyTeam();
        match.local.matchShirt = new Shirt();
        match.local.matchShirt.style = -1;
        match.local.matchShirt.color1 = "#000000";
        match.local.matchShirt.color2 = "#000000";
        match.local.matchShirt.colorNumber = "#FFFFFF";

        match.visitante = new MyTeam();
        match.visitante.matchShirt = new Shirt();
        match.visitante.matchShirt.style = -1;
        match.visitante.matchShirt.color1 = "#FFFFFF";
        match.visitante.matchShirt.color2 = "#FFFFFF";
        match.visitante.matchShirt.colorNumber = "#000000";

        match.field = new FieldConfig(1,1,35,90);
        match.ball = new BallConfig(1,1,20,11);
        match.goal = new GoalConfig();

        addDefaultPlayers();

        setContentView(new HabilityView(HabilityActivity.this));
    }

    public void addDefaultPlayers()
    {
        MyTeamPlayer player = new MyTeamPlayer();
        player.id = 1;player.name = "P";player.surname = "DEFAULT";player.number = 99;
        player.size = 28;
        player.height = 9;
        player.weight = 3;
        player.strength = 3;
        player.technique = 2;
        player.posesion = 1;
        for(int x=0; x < 5; x++) {
            players.add(player);
        }
    }

    //function for sound
    public int addSound(int id){
        return soundPool.load(this, id, 1);
    }

    public void playSound(int sound){
        if(d.getOption("settings_sounds", "1").equals("1")) {
            soundPool.play(sound, 1, 1, 0, 0, 1);
        }
    }

    //end code for sound

    @Override
    protected void onPause() {
        // The loop thread cannot be started twice, so the drill is not resumed.
        gameRender = false;
        exitGame = true;
        finish();

        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitMatch();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    public void exitMatch()
    {
        gameRender = false;
        exitGame = true;

        goBack();
    }

    protected class getMyTeam extends AsyncTask<Context, Integer, String > {

        ArrayList<MyTeamLineup> lineups;

        @Override
        protected String doInBackground(Context... params) {
            try {
                myteam = ic.getMyTeam();

                lineups = ic.getTrainingLineups();
            } catch (IOException e) {
                e.printStackTrace();
                return "-1"; //-1 for error
            }
            return "1";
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

            if (result.equals("-1") || myteam == null) {
                generateDefaultMatch();
            } else {

                match.local = new MyTeam();

                match.local.matchShirt = myteam.local;
                if(match.local.matchShirt.style == -1) {
                    match.local.matchShirt.color2 = match.local.matchShirt.color1;
                }

                match.visitante = new MyTeam();
                match.visitante.matchShirt = myteam.visitante;
                if(match.visitante.matchShirt.style == -1) {
                    match.visitante.matchShirt.color2 = match.visitante.matchShirt.color1;
                }

                match.field = myteam.field;
                match.ball = myteam.ball;
                match.goal = myteam.goal;

                // The drills use the local training lineup (the one GameActivity's training match
                // gives the local side).
                for( MyTeamLineup lineup : lineups) {
                    if(lineup.training == 1) {
                        players.add(lineup.players.get(0));
                        players.add(lineup.players.get(1));
                        players.add(lineup.players.get(2));
                        players.add(lineup.players.get(3));
                        players.add(lineup.players.get(4));
                    }
                }

                if(players.size() == 0) {
                    addDefaultPlayers();
                }

                setContentView(new HabilityView(HabilityActivity.this));
            }

            LoadingMessage(false);
        }
    }

    /**
     * Sends finalScore to leaderboard hl. HabilityView executes it from its loop thread, so
     * onPreExecute touches no views.
     */
    protected class uploadHabilityLeaderboards extends AsyncTask<Context, Integer, String > {

        @Override
        protected String doInBackground(Context... params) {
            try {
                ic.uploadHabilityLeaderboard(hl, finalScore);
            } catch (IOException e) {
                e.printStackTrace();
                return "-1"; //-1 for error
            }
            return "1";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

}
