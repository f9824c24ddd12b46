/*
 * Runs one match screen. onCreate reads flags from the Intent and starts stadium audio and an
 * interstitial load. It then gets a Match and its players from one of three sources: a server
 * fetch of the passed match's players (getMatchPlayers), the user's team and training lineups
 * (getMyTeam), or generateRandomMatch. The shared match and players fields are filled by that path
 * before GameView is built and set as content. exitMatch is the common way out, used by the back
 * key, an ad click and a failed player fetch, while onPause finishes the activity unless an
 * interstitial is on screen.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class GameActivity extends CCSActivity {

    private static final int RC_VIDEO_OVERLAY = 9011;

    /**
     * Created in the constructor; addSound loads samples into it and playSound plays them.
     */
    public SoundPool soundPool;
    /**
     * Filled by generateRandomMatch, getMatchPlayers or getMyTeam before GameView is created; a
     * server-loaded match needs at least ten entries here or it is abandoned.
     */
    ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();

    public Match match;
    MyTeam myteam;
    protected getMyTeam _getMyTeam;
    protected getMatchPlayers _getMatchPlayers;
    protected matchMovementBadMark _matchMovementBadMark;

    GameView gameView;

    /**
     * Set false together with exitGame = true by onPause, exitMatch and an ad click.
     */
    boolean gameRender = true;
    MediaPlayer mediaPlayer;

    boolean exitGame = false;
    boolean fromMatchesLive = false;
    boolean cpuMatch = false;
    boolean randomTestMatch = false;
    boolean goalReplay = false;
    boolean downloadVideo = false;
    boolean downloadVideoFinished = false;
    /**
     * Cleared by the back key while recording, so exitMatch skips CreateVideo and the capture is
     * not written.
     */
    boolean downloadVideoSave = true;
    int downloadVideoFPS = 20;

    MMediaMuxer mm;

    int volume = 0;

    public GameActivity() {
        // At most four sounds play at once, routed through the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * interstitialShowed limits showAd to one display per activity instance, interstitialVisible
     * stops onPause from finishing the activity while the ad covers it, interstitialLoaded holds
     * display back until the load callback fires, and interstitialClicked records a click.
     */
    boolean interstitialShowed = false;
    boolean interstitialVisible = false;
    boolean interstitialClicked = false;
    boolean interstitialLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        System.gc();

        super.onCreate(savedInstanceState);

        stopMusic();

        // Must come before any setContentView; the content is set later by generateRandomMatch or
        // by a task's onPostExecute.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.d("TEST INTER", "START ACTIVITY");

        // Ads load only when the ads-free option is "0", which is the default, and no ad is held
        // yet.
        if(d.getOption("user_ads_free","0").equals("0") && mInterstitialAd == null) {
            Log.d("TEST INTER", "LOADED");
            requestNewInterstitial();
        }

        // Stadium ambience loops at full volume until onPause or exitMatch stops it under the same
        // option.
        if(d.getOption("settings_sounds", "1").equals("1"))
        {
            mediaPlayer = MediaPlayer.create(this, R.raw.stadium);
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(1,1);
            mediaPlayer.start();
        }

        // Each flag is read only when its extra is present, so a missing extra leaves the field at
        // false.
        if(getIntent().getSerializableExtra("cpuMatch") != null) {
            cpuMatch = (Boolean)getIntent().getSerializableExtra("cpuMatch");
        }

        if(getIntent().getSerializableExtra("randomTestMatch") != null) {
            randomTestMatch = (Boolean)getIntent().getSerializableExtra("randomTestMatch");
        }

        if(getIntent().getSerializableExtra("downloadVideo") != null) {
            downloadVideo = (Boolean)getIntent().getSerializableExtra("downloadVideo");
        }

        if(getIntent().getSerializableExtra("goalReplay") != null) {
            goalReplay = (Boolean)getIntent().getSerializableExtra("goalReplay");
        }

        // The muxer is sized to the screen in pixels; getRatio is called before mobWidthPx and
        // mobHeightPx are read.
        if(downloadVideo) {
            mm = new MMediaMuxer();
            getRatio();
            mm.Init(this, (int)mobWidthPx, (int)mobHeightPx, "Video", "Video");
        }

        if(!randomTestMatch) {
            checkUserRedirect(this);
        }

        match = (Match) getIntent().getSerializableExtra("match");

        // With no Match in the Intent, a match with id 0 is built: random when offline or in test
        // mode, otherwise from the user's team. A passed Match instead has its players fetched by
        // id.
        if (match == null) {

            match = new Match();
            match.id = 0;

            if(!isNetworkAvailable() || randomTestMatch) {
                generateRandomMatch();
            } else {
                _getMyTeam = new getMyTeam();
                _getMyTeam.execute(this);
            }

        } else {
            _getMatchPlayers = new getMatchPlayers();
            _getMatchPlayers.execute(this);
        }

        if(getIntent().getSerializableExtra("fromMatchesLive") != null) {
            fromMatchesLive = (Boolean)getIntent().getSerializableExtra("fromMatchesLive");
        }
    }

    /**
     * Builds an offline match with a black local kit and a white visitor kit, both style -1. It
     * uses fixed field and ball configs, a default goal and the settings_goal_limit option
     * (default 3), plus ten players with random attributes, then shows GameView and hides the
     * loading message.
     */
    public void generateRandomMatch()
    {
        match.local = new MyTeam();
        match.local.name = "LOC";
        match.local.matchShirt = new Shirt();
        match.local.matchShirt.style = -1;
        match.local.matchShirt.color1 = "#000000";
        match.local.matchShirt.color2 = "#000000";
        match.local.matchShirt.colorNumber = "#FFFFFF";

        match.visitante = new MyTeam();
        match.visitante.name = "VIS";
        match.visitante.matchShirt = new Shirt();
        match.visitante.matchShirt.style = -1;
        match.visitante.matchShirt.color1 = "#FFFFFF";
        match.visitante.matchShirt.color2 = "#FFFFFF";
        match.visitante.matchShirt.colorNumber = "#000000";

        match.field = new FieldConfig(1,1,35,90);
        match.ball = new BallConfig(1,1,20,11);
        match.goal_limit = Integer.parseInt(d.getOption("settings_goal_limit", "3"));

        match.goal = new GoalConfig();

        // All ten players get id 1; given generateRandomNumber's range, size lands in 25..35 and
        // height in 8..12.
        for(int x=0;x<10;x++)
        {
            MyTeamPlayer player = new MyTeamPlayer();
            player.id = 1;player.name = "P";player.surname = "DEFAULT";player.number = (int)generateRandomNumber(1,99);
            player.size = 24+(int)generateRandomNumber(1,11);
            player.height = 7+(int)generateRandomNumber(1,5);
            player.weight = (int)generateRandomNumber(1,5);
            player.strength = (int)generateRandomNumber(1,5);
            player.technique = (int)generateRandomNumber(1,5);
            player.posesion = (int)generateRandomNumber(1,5);
            players.add(player);
        }

        gameView = new GameView(GameActivity.this);
        setContentView(gameView);
        LoadingMessage(false);
    }

    /**
     * Returns an integer in min..max+min-1 as a double, since nextInt(max) yields 0..max-1: (1,5)
     * gives 1..5 and (1,99) gives 1..99. A zero or negative max makes nextInt throw
     * IllegalArgumentException.
     */
    public double generateRandomNumber(int min, int max)
    {
        Random r = new Random();
        return r.nextInt(max) + min;
    }

    /**
     * Starts a background report of one movement for the current match id; the loading message
     * shows until it ends, and its result is not checked.
     */
    public void matchMovementBadMark(int match_movement)
    {
        _matchMovementBadMark = new matchMovementBadMark(match_movement);
        _matchMovementBadMark.execute(this);
    }

    //function for sound
    public int addSound(int id){
        return soundPool.load(this, id, 1);
    }

    /**
     * Silent while GameView is simulating or when the sounds option is off; otherwise plays once
     * at full volume, normal rate, priority 0.
     */
    public void playSound(int sound){
        if(gameView != null && gameView.isSimulating()) {
            return;
        }
            if(d.getOption("settings_sounds", "1").equals("1")) {
                soundPool.play(sound, 1, 1, 0, 0, 1);
            }
    }

    //end code for sound

    public void showAd()
    {
        // The show runs on the UI thread. If the load has not finished, nothing happens and
        // interstitialShowed stays false, so a later call can try again.
        if(d.getOption("user_ads_free","0").equals("0") && interstitialShowed == false) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(interstitialLoaded) {
                        interstitialShowed = true;
                        interstitialVisible = true;
                        showInterstitial();
                    }
                }
            });
        }
    }

    InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {

        // The initialization result is ignored and the load below is issued right away.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // On success the ad is kept and marked loaded; on failure the reference is cleared and
        // interstitialLoaded stays false, so showAd never displays anything.
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        interstitialLoaded = true;
                        Log.i("ContentValues", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("ContentValues", loadAdError.toString());
                        mInterstitialAd = null;
                    }
                });
    }

    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null) {
            // A click leaves the match, and dismissal or a failed show drops the reference. An
            // impression or display clears interstitialVisible and calls updateActivities(-1) on
            // the application.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d("ContentValues", "Ad was clicked.");
                    gameRender = false;
                    interstitialClicked = true;
                    exitMatch();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    Log.d("ContentValues", "Ad dismissed fullscreen content.");
                    mInterstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.e("ContentValues", "Ad failed to show fullscreen content.");
                    mInterstitialAd = null;
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d("ContentValues", "Ad recorded an impression.");
                    interstitialVisible = false;
                    ((Core) getApplication()).updateActivities(-1);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d("ContentValues", "Ad showed fullscreen content.");
                    interstitialVisible = false;
                    ((Core) getApplication()).updateActivities(-1);
                }
            });
            mInterstitialAd.show(GameActivity.this);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends the match by finishing the activity, except while the
        // interstitial covers it, since showing that ad pauses this activity as well.
        if(!this.interstitialVisible) {
            gameRender = false;
            exitGame = true;

            if(d.getOption("settings_sounds", "1").equals("1")) {
                mediaPlayer.stop();
            }

            finish();
        }

        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back is consumed here: it discards any video being recorded and exits the match.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(downloadVideo)
            {
                downloadVideoSave = false;
            }
            exitMatch();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    /**
     * Stops rendering and clears the simulation and field, then stops stadium audio and writes the
     * recorded video unless back cancelled it. Finally it calls goBack and startMusic.
     */
    public void exitMatch()
    {
        gameRender = false;
        exitGame = true;

        // gameView is still null while players load or after a failed fetch, so the clear calls
        // are skipped then.
        if(gameView != null) {
            gameView.clearSimulation();
            gameView.field.clear();
        }

        if(d.getOption("settings_sounds", "1").equals("1")) {
            mediaPlayer.stop();
        }

        if(downloadVideo && downloadVideoSave)
        {
            mm.CreateVideo();
        }

        goBack();
        startMusic();

    }

    /**
     * Fetches the passed match's players, retrying up to ten times until at least ten arrive; an
     * IOException stops the retries at once. onPostExecute builds GameView only when ten or more
     * players arrived; otherwise it queues an error message and exits.
     */
    protected class getMatchPlayers extends AsyncTask<Context, Integer, String > {
        int intents = 0;

        @Override
        protected String doInBackground(Context... params) {
            try {
                intents = 0;
                do {
                    intents++;
                    // Each attempt replaces players, so the last response counts; for example,
                    // responses of 6 and then 10 players stop after two attempts.
                    players = ic.getMatchPlayers(match.id);
                } while (players.size() < 10 && intents < 10);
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

            // Checked on players rather than on the result string, because players holds whatever
            // the last attempt produced.
            if(players.size() >= 10) {
                setContentView(gameView = new GameView(GameActivity.this));
            } else {
                showMessageOnNextActivity(getString(R.string.problem_connecting_server), false);
                exitMatch();
            }

            LoadingMessage(false);
        }
    }

    /**
     * Sends a bad mark for one movement of the current match in the background, showing the
     * loading message meanwhile; the "-1"/"1" result is ignored.
     */
    protected class matchMovementBadMark extends AsyncTask<Context, Integer, String > {

        int match_movement;

        matchMovementBadMark(int match_movement)
        {
            this.match_movement = match_movement;
        }

        @Override
        protected String doInBackground(Context... params) {
            try {
                ic.badMatchMovementMark(match.id, match_movement);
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

            LoadingMessage(false);
        }
    }

    /**
     * Loads the user's team kits, field, ball and goal plus the training lineups; a missing team
     * falls back to a random match.
     */
    protected class getMyTeam extends AsyncTask<Context, Integer, String > {

        ArrayList<MyTeamLineup> lineups = new ArrayList<>();

        ArrayList<MyTeamPlayer> local_players = new ArrayList<>();
        ArrayList<MyTeamPlayer> visitante_players = new ArrayList<>();

        @Override
        protected String doInBackground(Context... params) {
            try {
                // An IOException can leave myteam null, or set with lineups still empty, and
                // onPostExecute handles both cases.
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

            if (myteam == null) {
                generateRandomMatch();
            } else {

                match.local = new MyTeam();

                // The shirt objects are shared with myteam by reference, so the color2 change
                // below also alters myteam's shirts.
                match.local.matchShirt = myteam.local;
                // For style -1 the second color is made equal to the first.
                if(match.local.matchShirt.style == -1) {
                    match.local.matchShirt.color2 = match.local.matchShirt.color1;
                }

                //get visitante
                match.visitante = new MyTeam();
                match.visitante.matchShirt = myteam.visitante;
                if(match.visitante.matchShirt.style == -1) {
                    match.visitante.matchShirt.color2 = match.visitante.matchShirt.color1;
                }

                match.field = myteam.field;
                match.ball = myteam.ball;
                match.goal = myteam.goal;
                match.goal_limit = Integer.parseInt(d.getOption("settings_goal_limit", "3"));

                // Lineups with training 1 supply local players and training 2 visitor players,
                // taking the first five of each. A matching lineup with fewer than five players
                // throws IndexOutOfBoundsException, and each further matching lineup adds five
                // more.
                for( MyTeamLineup lineup : lineups) {
                    if(lineup.training == 1) {
                        local_players.add(lineup.players.get(0));
                        local_players.add(lineup.players.get(1));
                        local_players.add(lineup.players.get(2));
                        local_players.add(lineup.players.get(3));
                        local_players.add(lineup.players.get(4));
                    }

                    if(lineup.training == 2) {
                        visitante_players.add(lineup.players.get(0));
                        visitante_players.add(lineup.players.get(1));
                        visitante_players.add(lineup.players.get(2));
                        visitante_players.add(lineup.players.get(3));
                        visitante_players.add(lineup.players.get(4));
                    }
                }

                // Local entries go into players before visitor ones. With no local lineup, five
                // references to one default player fill the slots, so a change to one shows in all
                // five.
                if(local_players.size() > 0) {
                    for( MyTeamPlayer player : local_players ) {
                        players.add(player);
                    }
                } else // default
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

                // Same fallback for the visitor side, so one lineup or the default per side gives
                // ten entries in total.
                if(visitante_players.size() > 0) {
                    for( MyTeamPlayer player : visitante_players ) {
                        players.add(player);
                    }
                } else // default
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

                gameView = new GameView(GameActivity.this);
                setContentView(gameView);

                LoadingMessage(false);
            }
        }
    }

}
