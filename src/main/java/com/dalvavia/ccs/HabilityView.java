/*
 * Runs a single-player skills mini-game on an Android SurfaceView. It builds a field, a ball, the
 * local team's players and cones or targets for the mode named in the match info, then simulates,
 * draws and scores the player's flicks frame by frame in draw. Touches go from onTouchEvent to
 * MovePlayers, which either flicks a selected player or turns the ball around the player holding
 * it. Each flick is queued as a movement pack, which draw later starts with startMovement and
 * closes with endMovement. State is shared through the static Environtment e and through fields
 * such as the score counters, the goal index and the possession ids, which the drawing and touch
 * paths both read and write.
 */
package com.dalvavia.ccs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

public class HabilityView extends SurfaceView {
    /**
     * Static, so every instance shares it; each constructor points it at its own user and
     * environment, so the most recently built view's settings are the ones it holds.
     */
    static final InternetConnection ic = new InternetConnection();
    public HabilityActivity activity;

    Paint paint = new Paint();
    public Field field;
    public Ball ball;

    /**
     * Id of the player picked for a flick, or -1. It is used directly as an index into players,
     * which works because configureMatch adds players with ids 0, 1, 2... in list order.
     */
    private int playerSelected = -1;
    /**
     * Id of the player whose stats the scoreboard shows while a finger is down; ACTION_DOWN sets
     * it and ACTION_UP clears it back to -1.
     */
    private int playerInfoSelected = -1;
    /**
     * Id of the player who holds or last claimed the ball, or -1 when possession must be worked
     * out again; clearPlayerPosesion resets it and checkPlayersPosesion picks a new one.
     */
    private int nearPlayerId = -1;
    private int lastNearPlayerId = -1;
    private int tmpPlayerInfoSelected = -1;
    /**
     * Shared by two searches: ACTION_DOWN uses it for the closest touched player and
     * checkPlayersPosesion for the smallest ball-to-edge distance. ACTION_DOWN and
     * clearPlayerPosesion reset it to 500, so a value left by one search is the starting bound for
     * the next.
     */
    double nearPlayerDistance = 1000;

    /**
     * Touch positions in field units, converted with e.dX and e.dY in onTouchEvent; touchStart and
     * touchEnd become the flick vector.
     */
    private Coordinate touch = new Coordinate(0.0, 0.0);
    private Coordinate touchStart = new Coordinate(0.0, 0.0);
    private Coordinate touchEnd = new Coordinate(0.0, 0.0);

    public int downloadingDataCycle = 0;
    public boolean downloadingData = false;

    private SurfaceHolder holder;
    private HabilityLoopThread habilityLoopThread;
    /**
     * False while the online loading overlay is shown; gameRender needs both this and
     * activity.gameRender to be true before a frame is simulated.
     */
    private boolean render;
    /**
     * True until draw has handled the first frame. While the online loading branch runs it stays
     * true, so the overlay is drawn again on each call.
     */
    public boolean startMatch = true;
    public boolean forceChangeTurn = false;
    public boolean playingSound = false;
    public static Environtment e;
    private Team local, visitante;
    public ArrayList<Player> players = new ArrayList<>();
    /**
     * Queue of flicks waiting to play, with the active one at index 0. While it is not empty, draw
     * sets onlyViewMode and onTouchEvent ignores play touches.
     */
    private ArrayList<MatchMovementPack> pendingMovements = new ArrayList<>();
    public MatchMovement currentMovement;
    public MatchMovement currentMovementCloned;

    /**
     * Copied from each applied movement and passed into each new one; nothing in this class counts
     * it down.
     */
    public int remainingMoves = 3;
    public boolean serializationInProgress = false;

    Typeface SfEspresso;
    Typeface AlegrayaSans;

    /**
     * Ids returned by activity.addSound, later passed to playSound.
     */
    int chapaSound, movementSound, refereeSound, goalSound;

    //Aids
    private Bitmap target, cone, habilityArrow;
    /**
     * Raised while the ball moves during the current attempt; DISPLACEMENT and SHOOT use it to
     * find the first frame on which the ball has stopped again.
     */
    public boolean ballTouchedInThisMovement = false;
    /**
     * Raised in AIM when at least one cone was touched this frame, so the scoring step runs once
     * per frame however many cones fell.
     */
    public boolean someElementTouched = false;
    /**
     * Fixed cost of grabbing and turning the ball; on release the goal's worth loses this plus the
     * distance the ball was moved.
     */
    public int rotationPenalization = 50;
    /**
     * Makes the rotation cost apply once per grab; it is reset on ACTION_DOWN and set on the
     * ACTION_UP that pays the cost.
     */
    public boolean rotationPenalized = false;
    /**
     * Rotations paid since the last goal; more than one ends a DISPLACEMENT or SHOOT attempt with
     * a goal score of 0.
     */
    public int currentRotations = 0;
    public Coordinate preRotationBallPosition;
    /**
     * SHOOT target motion: direction 0 moves right and 1 moves left; speed starts at 1 in SHOOT
     * and rises after each attempt.
     */
    public int targetDirection = 0, targetSpeed = 0;
    /**
     * Makes the leaderboard upload in draw run only once.
     */
    boolean scoreUploaded = false;
    /**
     * habilityScore is the running total; currentHabilityGoal counts goals reached out of
     * habilityGoals; currentGoalScore is what the next goal is worth and drops with each flick and
     * rotation; currentGoalScoreBase is its reset value. habilityGoals stays 0 in the five-player
     * layout, which turns off the scoreboard and the end screen.
     */
    public int habilityScore = 0, currentHabilityGoal = 0, habilityGoals = 0,
            currentGoalScore = 0,
            currentGoalScoreBase = 1000;

    /**
     * Cones or targets for the mode; DISPLACEMENT replaces this list and AIM shrinks it as goals
     * are reached.
     */
    private ArrayList<FieldElement> fieldElements = new ArrayList<>();

    /**
     * Screen-pixel area of the back-to-menu button; it matches the rectangle checkMatchFinished
     * draws.
     */
    private CoordinatesArea bottomButtonCoordinates;

    /**
     * timeFirstTouch is the finger-down time and timeStart the start of the flick window; both are
     * equal until the finger first drags past the player's radius, when timeStart moves forward.
     */
    long timeFirstTouch, timeStart;

    /**
     * Sets up the shared environment before anything reads it: e must exist and hold the draw
     * params before configureMatch sizes the field, and the static ic is pointed at the same user
     * and environment.
     */
    public HabilityView(HabilityActivity activity) {
        super(activity);
        this.activity = activity;
        habilityLoopThread = new HabilityLoopThread(this);

        SfEspresso = Typeface.createFromAsset(activity.getAssets(), "fonts/sfespresso.ttf");
        AlegrayaSans = Typeface.createFromAsset(activity.getAssets(), "fonts/alegreyasansregular.ttf");

        paint.setTypeface(SfEspresso);
        e = new Environtment(this.activity);
        e.user = activity.user;
        e.setMatch(activity.match);
        e.defineDrawParams(activity.mobWidthDpi, activity.mobHeightDpi, activity.mobWidthPx, activity.mobHeightPx);
        ic.setUser(e.user);
        ic.setEnvironment(e);

        chapaSound = this.activity.addSound(R.raw.chapa);
        movementSound = this.activity.addSound(R.raw.movement);
        refereeSound = this.activity.addSound(R.raw.referee);
        goalSound = this.activity.addSound(R.raw.goal);

        // The loop thread exists only while the surface does: it is started when the surface is
        // created and stopped and joined when it is destroyed.
        holder = getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A thread runs once, so a surface created again gets a new loop thread.
                if (habilityLoopThread.getState() != Thread.State.NEW)
                    habilityLoopThread = new HabilityLoopThread(HabilityView.this);
                habilityLoopThread.setRunning(true);
                habilityLoopThread.start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Blocks until the loop thread has ended; an interrupt is ignored and the join is
                // tried again, so this callback does not return while the thread is still running.
                boolean retry = true;
                habilityLoopThread.setRunning(false);
                while (retry) {
                    try {
                        habilityLoopThread.join();
                        retry = false;
                    } catch (InterruptedException e) {
                    }
                }
            }
        });

        // Runs last because it reads the environment e configured above.
        configureMatch();
    }

    /**
     * Builds the scene for the mode named in e.match.info. Every mode reads activity.players at
     * index 4, so at least five entries are needed, and info must not be null, since a switch on a
     * null String throws NullPointerException.
     */
    private void configureMatch() {

        // Movement ids count from the server's value minus one, clamped at 0: a current_movement
        // of 0 or 1 both give id 0.
        e.currentMovementId = e.match.current_movement - 1;
        if(e.currentMovementId < 0)
            e.currentMovementId = 0;
        cone = BitmapFactory.decodeResource(e.hability_activity.getResources(), R.drawable.cone);
        target = BitmapFactory.decodeResource(e.hability_activity.getResources(), R.drawable.target);
        habilityArrow = BitmapFactory.decodeResource(e.hability_activity.getResources(), R.drawable.hability_arrow);

        // A strip 10 px in from each side and from the bottom, 150 px tall, in e.px units.
        bottomButtonCoordinates = new CoordinatesArea(new Coordinate(e.px(10.0), e.getMobileHeight() - e.px(160.0)), new Coordinate(e.getMobileWidth() - e.px(10.0), e.getMobileHeight() - e.px(10.0)));

        // Field size is a percentage: anything below 78 is raised to 78, then 22 is taken off, so
        // the smallest field is 56. For example 90 becomes 68 and e.setSize gets 0.68 of
        // ccsWidthDpi and ccsHeightDpi. The value is changed inside activity.match itself.
        if(activity.match.field.size < 78)
            activity.match.field.size = 78;
        activity.match.field.size-=22;
        e.setSize(activity.ccsWidthDpi * ((double)activity.match.field.size / 100), activity.ccsHeightDpi * ((double)activity.match.field.size / 100), activity.match.field.wallDistance);

        field = new Field(e, activity.match.field.image);
        field.size = (double)activity.match.field.size / 100;
        field.friction = (double)activity.match.field.friction / 100;
        field.fanAttendance = 0;
        e.setFieldFriction(field.friction);
        field.generateFieldAreas();

        ball = new Ball(activity.match.ball.size, activity.match.ball.weight);
        ball.loadStatics(e, e.hability_activity.match.ball.image);
        ball.setToCenter();

        String localTeamName = "LOC";
        if(e.match.local_team_name != null)
            localTeamName = e.match.local_team_name;
        String visitanteTeamName = "VIS";
        if(e.match.visitante_team_name != null)
            visitanteTeamName = e.match.visitante_team_name;
        local = new Team(e, e.match.id_local, true, localTeamName, activity.match.local.matchShirt);
        visitante = new Team(e, e.match.id_visitante, false, visitanteTeamName, activity.match.visitante.matchShirt);
        // Only the local team plays here; making it the current turn lets its players be picked in
        // ACTION_DOWN.
        local.isCurrentTurn = true;

        local.loadStatics(e);
        // Shirt bitmaps are sized for the largest player in activity.players, scaled by
        // getMaxSize.
        local.shirt.loadBitmapToRender(e, (int)getMaxSize(activity.players));

        visitante.loadStatics(e);
        visitante.shirt.loadBitmapToRender(e, (int)getMaxSize(activity.players));

        // The field takes the local team's shirt colours.
        field.color1 = local.shirt.color1;
        field.color2 = local.shirt.color2;

        // Maps the mode string to a number; any other string leaves -1 and falls through to the
        // default five-player layout.
        int hability_mode = -1;
        switch (e.match.info)
        {
            case "SLALOM":
                hability_mode = 0;
                break;
            case "DISPLACEMENT":
                hability_mode = 1;
                break;
            case "AIM":
                hability_mode = 2;
                break;
            case "SHOOT":
                hability_mode = 3;
                break;
            case "FREE_FIELD":
                hability_mode = 4;
                break;
        }

        switch (hability_mode)
        {
            // SLALOM: one player at the top centre and four cones down the centre line at 1/5 to
            // 4/5 of the height, with 8 goals. The first goal is worth 1000 plus the distance from
            // the top centre to the first cone. activity.hl is set per mode, 1 to 4, and must be
            // above 0 for draw to upload the score.
            case 0:
            {
                players.add(new Player(local, 0, activity.players.get(4).id, activity.players.get(4).name, activity.players.get(4).surname, "PL", "ES", activity.players.get(4).number, activity.players.get(4).size, activity.players.get(4).height, activity.players.get(4).weight, activity.players.get(4).strength, activity.players.get(4).technique, activity.players.get(4).posesion, activity.players.get(4).capColor, new Coordinate(e.getFieldWidth() / 2, e.px(0.0))));
                fieldElements.add(new FieldElement(0, 20, 80, 15, e.getFieldWidth() / 2, e.getFieldHeight() / 5, cone));
                fieldElements.add(new FieldElement(1, 20, 80, 15, e.getFieldWidth() / 2, e.getFieldHeight() * 2 / 5, cone));
                fieldElements.add(new FieldElement(2, 20, 80, 15, e.getFieldWidth() / 2, e.getFieldHeight() * 3 / 5, cone));
                fieldElements.add(new FieldElement(3, 20, 80, 15, e.getFieldWidth() / 2, e.getFieldHeight() * 4 / 5, cone));
                habilityGoals = 8;
                currentGoalScoreBase = 1000;
                currentGoalScore = currentGoalScoreBase + (int)e.distance(new Coordinate(e.getFieldWidth() / 2, 0.0), fieldElements.get(0).StartPosition);
                activity.hl = 1;
                break;
            }
            // DISPLACEMENT: one player at the top centre and one target at the field centre; the
            // first goal is worth 1000 plus the player-to-target distance.
            case 1:
            {
                players.add(new Player(local, 0, activity.players.get(4).id, activity.players.get(4).name, activity.players.get(4).surname, "PL", "ES", activity.players.get(4).number, activity.players.get(4).size, activity.players.get(4).height, activity.players.get(4).weight, activity.players.get(4).strength, activity.players.get(4).technique, activity.players.get(4).posesion, activity.players.get(4).capColor, new Coordinate(e.getFieldWidth() / 2, e.px(0.0))));
                fieldElements.add(new FieldElement(0, 100, e.getFieldWidth() / 2, e.getFieldHeight() / 2, target));
                habilityGoals = 8;
                currentGoalScoreBase = 1000;
                currentGoalScore = currentGoalScoreBase + (int)e.distance(players.get(0).Position, fieldElements.get(0).Position);
                activity.hl = 2;
                break;
            }
            // AIM: the player starts on the ball's spot and fourteen cones are spread over the
            // field, some on or past its edges; each cone is one goal, so habilityGoals is 14.
            case 2:
            {
                players.add(new Player(local, 0, activity.players.get(4).id, activity.players.get(4).name, activity.players.get(4).surname, "PL", "ES", activity.players.get(4).number, activity.players.get(4).size, activity.players.get(4).height, activity.players.get(4).weight, activity.players.get(4).strength, activity.players.get(4).technique, activity.players.get(4).posesion, activity.players.get(4).capColor, new Coordinate(ball.Position.getX(), ball.Position.getY())));
                fieldElements.add(new FieldElement(0, 20, 80, 15, e.getFieldWidth() * 3 / 4, e.getFieldHeight() / 4, cone));
                fieldElements.add(new FieldElement(1, 20, 80, 15, 0, e.getFieldHeight() / 2 + e.getFieldHeight() / 10, cone));
                fieldElements.add(new FieldElement(2, 20, 80, 15, e.getFieldWidth() - (e.getFieldWidth() / 9), e.getFieldHeight() - e.getFieldHeight() / 10, cone));
                fieldElements.add(new FieldElement(3, 20, 80, 15, e.getFieldWidth() / 10, e.getFieldHeight() - e.getFieldWidth() / 9, cone));
                fieldElements.add(new FieldElement(4, 20, 80, 15, e.getFieldWidth() / 8, e.getFieldHeight() / 8, cone));
                fieldElements.add(new FieldElement(5, 20, 80, 15, e.getFieldWidth() / 2 - e.getFieldWidth() / 14, e.getFieldHeight() - e.getFieldHeight() / 9, cone));
                fieldElements.add(new FieldElement(6, 20, 80, 15, e.getFieldWidth() - (e.getFieldWidth() / 9), e.getFieldHeight() / 2 + e.getFieldHeight() / 12, cone));
                fieldElements.add(new FieldElement(7, 20, 80, 15, e.getFieldWidth(), 0, cone));
                fieldElements.add(new FieldElement(8, 20, 80, 15, e.getFieldWidth() / 12, e.getFieldHeight() * 3 / 9, cone));
                fieldElements.add(new FieldElement(9, 20, 80, 15, e.getFieldWidth() / 2 + e.getFieldWidth() / 15, e.getFieldHeight() - e.getFieldHeight() * 2 / 9, cone));
                fieldElements.add(new FieldElement(10, 20, 80, 15, e.getFieldWidth() / 2 + e.getFieldWidth() / 21, e.getFieldWidth() / 21, cone));
                fieldElements.add(new FieldElement(11, 20, 80, 15, -e.getFieldWallDistance() / 2, -e.getFieldWallDistance() / 2, cone));
                fieldElements.add(new FieldElement(12, 20, 80, 15, e.getFieldWidth() / 3, e.getFieldHeight() / 2 + e.getFieldHeight() / 9, cone));
                fieldElements.add(new FieldElement(13, 20, 80, 15, e.getFieldWidth() + e.getFieldWallDistance() / 3, e.getFieldHeight() / 2 - e.getFieldHeight() * 2 / 9, cone));
                habilityGoals = fieldElements.size();
                currentGoalScoreBase = 1000;
                currentGoalScore = currentGoalScoreBase + (int)e.distance(new Coordinate(e.getFieldWidth() / 2, 0.0), fieldElements.get(0).StartPosition);
                activity.hl = 3;
                break;
            }
            // SHOOT: the player starts on the ball's spot and one target sits at a quarter of the
            // height, moved sideways each frame by checkHabilityGoals; 8 shots, each worth 1000
            // before bonuses.
            case 3:
            {
                players.add(new Player(local, 0, activity.players.get(4).id, activity.players.get(4).name, activity.players.get(4).surname, "PL", "ES", activity.players.get(4).number, activity.players.get(4).size, activity.players.get(4).height, activity.players.get(4).weight, activity.players.get(4).strength, activity.players.get(4).technique, activity.players.get(4).posesion, activity.players.get(4).capColor, new Coordinate(ball.Position.getX(), ball.Position.getY())));
                fieldElements.add(new FieldElement(0, 50, 400, 15, e.getFieldWidth() / 2, e.getFieldHeight() / 4, target));
                habilityGoals = 8;
                currentGoalScoreBase = 1000;
                currentGoalScore = 1000;
                targetSpeed = 1;
                activity.hl = 4;
                break;
            }
            // Default layout: five players from activity.players 0 to 4, the first as goalkeeper,
            // with no field elements, so habilityGoals stays 0.
            default:
            {
                players.add(new Player(local, 0, activity.players.get(0).id, activity.players.get(0).name, activity.players.get(0).surname, "GK", "ES", activity.players.get(0).number, activity.players.get(0).size, activity.players.get(0).height, activity.players.get(0).weight, activity.players.get(0).strength, activity.players.get(0).technique, activity.players.get(0).posesion, activity.players.get(0).capColor, new Coordinate(e.getFieldWidth() / 2, e.px(0.0))));
                players.add(new Player(local, 1, activity.players.get(1).id, activity.players.get(1).name, activity.players.get(1).surname, "PL", "ES", activity.players.get(1).number, activity.players.get(1).size, activity.players.get(1).height, activity.players.get(1).weight, activity.players.get(1).strength, activity.players.get(1).technique, activity.players.get(1).posesion, activity.players.get(1).capColor, new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, e.getFieldHeight() / 5)));
                players.add(new Player(local, 2, activity.players.get(2).id, activity.players.get(2).name, activity.players.get(2).surname, "PL", "ES", activity.players.get(2).number, activity.players.get(2).size, activity.players.get(2).height, activity.players.get(2).weight, activity.players.get(2).strength, activity.players.get(2).technique, activity.players.get(2).posesion, activity.players.get(2).capColor, new Coordinate(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2, e.getFieldHeight() / 5)));
                players.add(new Player(local, 3, activity.players.get(3).id, activity.players.get(3).name, activity.players.get(3).surname, "PL", "ES", activity.players.get(3).number, activity.players.get(3).size, activity.players.get(3).height, activity.players.get(3).weight, activity.players.get(3).strength, activity.players.get(3).technique, activity.players.get(3).posesion, activity.players.get(3).capColor, new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() * 2 / 5)));
                players.add(new Player(local, 4, activity.players.get(4).id, activity.players.get(4).name, activity.players.get(4).surname, "PL", "ES", activity.players.get(4).number, activity.players.get(4).size, activity.players.get(4).height, activity.players.get(4).weight, activity.players.get(4).strength, activity.players.get(4).technique, activity.players.get(4).posesion, activity.players.get(4).capColor, new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() * 2 / 5)));
                break;
            }
        }

        for(Player p : players)
            p.loadStatics(e);
        for(FieldElement fe : fieldElements)
            fe.loadStatics(e);

        // Spaces player and ball by the sum of their radii so they start touching: in SLALOM and
        // DISPLACEMENT the ball goes just below the player (its y cast to int), in AIM the player
        // moves up and in SHOOT down from the ball's spot. With radii 20 and 10 they end 30 apart.
        switch (e.match.info)
        {
            case "SLALOM":
            case "DISPLACEMENT":
                ball.Position.set(players.get(0).Position.getX(), (int)(players.get(0).Position.getY() + players.get(0).getRadius() + ball.getRadius()));
                break;
            case "AIM":
                players.get(0).Position.set(players.get(0).Position.getX(), players.get(0).Position.getY() - (double)(ball.getRadius() + players.get(0).getRadius()));
                break;
            case "SHOOT":
                players.get(0).Position.set(players.get(0).Position.getX(), players.get(0).Position.getY() + (double)(ball.getRadius() + players.get(0).getRadius()));
                break;
        }

        e.setGameMode("PLAY", ball);
        e.render();
    }

    /**
     * Largest size among the given players, scaled by field width over 300: a largest size of 40
     * on a field 600 wide gives 80. An empty list gives 0.
     */
    public double getMaxSize(ArrayList<MyTeamPlayer> players)
    {
        double max = 0;
        for(MyTeamPlayer p:players)
        {
            if(p.size > max)
                max = p.size;
        }
        return max * (e.getFieldWidth() / 300);
    }

    /**
     * Per-frame work. The first call either shows a loading overlay (an online match resumed past
     * movement 0 with nothing queued) or starts any queued movement. Later calls simulate and draw
     * a full frame when gameRender is true; otherwise the calling thread sleeps 2 s.
     */
    @Override
    public void draw(Canvas canvas) {
        if (activity.exitGame)
            return;
        e.restartIterations();

        // While a flick is queued or the game is over, the view only shows play and no new flick
        // can start.
        if(pendingMovements.size() > 0 || e.matchFinished)
            e.onlyViewMode = true;
        else
            e.onlyViewMode = false;
        if (startMatch)
        {
            if(e.MatchIsOnline() && e.currentMovementId != 0 && pendingMovements.size() <= 0) {
                field.onDraw(canvas);
                render = false;
                Rect rect = new Rect(0, 0, e.getMobileWidth(), e.getMobileHeight());
                paint.setColor(Color.parseColor("#80000000"));
                canvas.drawRect(rect, paint);

                paint.setColor(Color.parseColor("#BBFFFFFF"));
                paint.setTextSize(e.getMobileHeight() / 25);
                String text = getString(R.string.loading_);
                canvas.drawText(text, e.getMobileWidth() / 2 - paint.measureText(text) / 2, e.getMobileHeight() / 2 + ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4), paint);
            }
            else{
                render = true;
                // A queued pack with a finished post state is applied directly; otherwise its pre
                // state is replayed from the start.
                if(pendingMovements.size() > 0) {
                    if(pendingMovements.get(0).post != null)
                    {
                        currentMovement = pendingMovements.get(0).post;
                        placeMatchMovement();
                    }
                    else if(pendingMovements.get(0).pre != null)
                    {
                        currentMovement = pendingMovements.get(0).pre;
                        startMovement();
                    }
                }
                startMatch = false;
            }
        } else
        {
            if(gameRender())
            {
                field.onDraw(canvas);
                drawHabilityAids(canvas);
                // For each element: move it, draw it, then test it against every moving player,
                // the moving ball and each other element with a different id. Elements handled
                // earlier in the loop are tested at their already updated positions.
                for(FieldElement fe : fieldElements)
                {
                    fe.updatePosition(players, ball, field);
                    fe.onDraw(canvas);
                    for(Player p : players)
                        if(p.movement)
                            p.DetectCollision(fe);
                    if(ball.movement)
                        ball.DetectCollision(fe);
                    for(FieldElement fe2 : fieldElements)
                        if(fe.id != fe2.id)
                            fe.DetectCollision(fe2);
                }
                // Glow from the ball to the possessing player: three lines at widths of half, one
                // and two ball radii, each fainter than the last.
                if(e.ballInPosession && nearPlayerId != -1)
                {
                    paint.setColor(Color.parseColor("#40FFFFFF"));
                    paint.setStrokeWidth(e.px(ball.getRadius() / 2));
                    canvas.drawLine(e.gX(ball.Position.getX()), e.gY(ball.Position.getY()), e.gX(players.get(nearPlayerId).Position.getX()), e.gY(players.get(nearPlayerId).Position.getY()), paint);

                    paint.setColor(Color.parseColor("#30FFFFFF"));
                    paint.setStrokeWidth(e.px(ball.getRadius()));
                    canvas.drawLine(e.gX(ball.Position.getX()), e.gY(ball.Position.getY()), e.gX(players.get(nearPlayerId).Position.getX()), e.gY(players.get(nearPlayerId).Position.getY()), paint);

                    paint.setColor(Color.parseColor("#20FFFFFF"));
                    paint.setStrokeWidth(e.px(ball.getRadius() * 2));
                    canvas.drawLine(e.gX(ball.Position.getX()), e.gY(ball.Position.getY()), e.gX(players.get(nearPlayerId).Position.getX()), e.gY(players.get(nearPlayerId).Position.getY()), paint);
                }
                // Player positions are frozen while serializationInProgress is set, but the
                // players are still drawn below.
                for(Player p : players)
                    if(p.isAvailable()) {
                        if(!serializationInProgress)
                            p.updatePosition(players, ball, field);
                    }
                // Runs after the players have moved; it also refreshes e.somethingInMovement,
                // which MovePlayers reads to ignore touches while anything moves.
                checkPlayersPosesion(players);
                if(nearPlayerId != -1 && !players.get(nearPlayerId).team.cpu)
                    players.get(nearPlayerId).drawPosesion(canvas);
                for(Player p : players)
                    if(p.isAvailable()) {
                        p.onDraw(canvas);
                    }
                // drawHabilityAids replaced paint with a fresh Paint earlier in this frame, so the
                // typeface is set again here.
                paint.setTypeface(SfEspresso);
                ball.updatePosition(players, field);
                ball.checkGoal();
                ball.onDraw(canvas, e.LocalDeviceTurn(local, visitante) && !e.cpuTurn(local, visitante));
                // Goal checks run after the ball's update, so previousPosition and Position
                // describe this frame's step.
                checkHabilityGoals();
                field.onDrawPost(canvas, ball);
                if(!e.matchFinished && habilityGoals > 0)
                    drawScoreboard(canvas);
                // Sets or clears e.matchFinished every frame from the goal count.
                checkMatchFinished(canvas);
                // Replays the queued flick whose pre state matches the current movement id: it
                // starts once nothing moves, and once e reports it finished, endMovement removes
                // it and advances the id.
                if(pendingMovements != null && pendingMovements.size() > 0 && pendingMovements.get(0).pre != null && pendingMovements.get(0).pre.match_movement == e.currentMovementId)
                {
                    if(!e.somethingInMovement && !e.movementFinished) {
                        currentMovement = pendingMovements.get(0).pre;
                        startMovement();
                    }
                    if(e.movementFinished){
                        endMovement();
                    }
                }
                // Uploads the total once, when the goal count reaches its target and the mode set
                // activity.hl above 0.
                if(currentHabilityGoal >= habilityGoals && !scoreUploaded && activity.hl > 0)
                {
                    scoreUploaded = true;
                    activity.finalScore = habilityScore;
                    activity._uploadHabilityLeaderboards.execute(activity);
                }
            }
            else {
                // With rendering off, the calling thread waits 2 s before the next try.
                try{
                    render = true;
                    Thread.sleep(2000);
                }
                catch (InterruptedException e)
                {

                }
            }
        }
    }

    /**
     * Rectangle centred on the field's middle column, as wide as the vertical gap between the two
     * points and covering the middle half of that gap; the x values of the points are ignored. For
     * y 100 and 300 the gap is 200, so it spans x from W/2 - 100 to W/2 + 100 and y from 150 to
     * 250, converted to screen with gX and gY.
     */
    public Rect getRectBetweenVerticalCoord(Coordinate coord1, Coordinate coord2)
    {
        int p1x = e.gX(e.getFieldWidth() / 2 - (coord2.getY() - coord1.getY()) / 2);
        int p1y = e.gY(coord1.getY() + (coord2.getY() - coord1.getY()) / 4);
        int p2x = e.gX(e.getFieldWidth() / 2 + (coord2.getY() - coord1.getY()) / 2);
        int p2y = e.gY(coord2.getY() - (coord2.getY() - coord1.getY()) / 4);

        return new Rect(p1x, p1y, p2x, p2y);
    }

    /**
     * Advances the current mode's goal count and score from this frame's state. When a goal
     * counts, its worth is floored, added with a random 0 or 1 to habilityScore, the next goal's
     * worth is set, and restartScoreValues clears the movement counters.
     */
    public void checkHabilityGoals()
    {
        switch (e.match.info)
        {
            case "SLALOM":
            {
                // Knocking any cone more than its size from where it started ends the run at once
                // by jumping to the last goal.
                for(FieldElement fe : fieldElements)
                    if(e.distance(fe.Position, fe.StartPosition) > fe.getSize())
                        currentHabilityGoal = habilityGoals;
                // Goals follow a path through the gaps between the centre-line cones: down the
                // field, crossing x = W/2 alternately left-to-right and right-to-left, then back
                // up and out through the top goal. A goal counts when the moving ball crosses the
                // centre line in the right direction with both its previous and current y inside
                // the gap.
                switch (currentHabilityGoal)
                {
                    case 0:
                    {
                        if (ball.movement && ball.previousPosition.getX() < e.getFieldWidth() / 2 && ball.Position.getX() > e.getFieldWidth() / 2 && ball.previousPosition.getY() >= fieldElements.get(0).Position.getY() && ball.Position.getY() >= fieldElements.get(0).Position.getY() && ball.previousPosition.getY() <= fieldElements.get(1).Position.getY() && ball.Position.getY() <= fieldElements.get(1).Position.getY()) {
                            currentHabilityGoal = 1;
                            // Worth minus movement cost, with a negative result raised to 10: 1200
                            // minus 300 for the ball and 150 for players gives 750, and
                            // habilityScore gains 750 or 751.
                            currentGoalScore -= (e.currentBallMovement + e.currentPlayersMovement);
                            if (currentGoalScore < 0)
                                currentGoalScore = 10;
                            habilityScore += (currentGoalScore + generateRandomNumber(0, 2));
                            // The next goal is worth the base plus the length of the gap it spans,
                            // so longer stretches pay more.
                            currentGoalScore = currentGoalScoreBase + (int)e.distance(fieldElements.get(0).StartPosition, fieldElements.get(1).StartPosition);
                            restartScoreValues();
                        }
                        break;
                    }
                    case 1:
                    {
                        if (ball.movement && ball.previousPosition.getX() > e.getFieldWidth() / 2 && ball.Position.getX() < e.getFieldWidth() / 2 && ball.previousPosition.getY() >= fieldElements.get(1).Position.getY() && ball.Position.getY() >= fieldElements.get(1).Position.getY() && ball.previousPosition.getY() <= fieldElements.get(2).Position.getY() && ball.Position.getY() <= fieldElements.get(2).Position.getY()) {
                            currentHabilityGoal = 2;
                            currentGoalScore -= (e.currentBallMovement + e.currentPlayersMovement);
                            if (currentGoalScore < 0)
                                currentGoalScore = 10;
                            habilityScore += (currentGoalScore + generateRandomNumber(0, 2));
                            currentGoalScore = currentGoalScoreBase + (int)e.distance(fieldElements.get(1).StartPosition, fieldElements.get(2).StartPosition);
                            restartScoreValues();
                        }
                        break;
                    }
                    case 2:
                    {
                        if (ball.movement && ball.previousPosition.getX() < e.getFieldWidth() / 2 && ball.Position.getX() > e.getFieldWidth() / 2 && ball.previousPosition.getY() >= fieldElements.get(2).Position.getY() && ball.Position.getY() >= fieldElements.get(2).Position.getY() && ball.previousPosition.getY() <= fieldElements.get(3).Position.getY() && ball.Position.getY() <= fieldElements.get(3).Position.getY()) {
                            currentHabilityGoal = 3;
                            currentGoalScore -= (e.currentBallMovement + e.currentPlayersMovement);
                            if (currentGoalScore < 0)
                                currentGoalScore = 10;
                            habilityScore += (currentGoalScore + generateRandomNumber(0, 2));
                            currentGoalScore = currentGoalScoreBase + (int)e.distance(fieldElements.get(2).StartPosition, fieldElements.get(3).StartPosition);
                            restartScoreValues();
                        }
                        break;
                    }
                    case 3:
                    {
                        // The fourth gap runs from the last cone down to the bottom edge of the
                        // field.
                        if (ball.movement && ball.previousPosition.getX() > e.getFieldWidth() / 2 && ball.Position.getX() < e.getFieldWidth() / 2 && ball.previousPosition.getY() >= fieldElements.get(3).Position.getY() && ball.Position.getY() >= fieldElements.get(3).Position.getY() && ball.previousPosition.getY() < e.getFieldHeight() && ball.Position.getY() < e.getFieldHeight()) {
                            currentHabilityGoal = 4;
                            currentGoalScore -= (e.currentBallMovement + e.currentPlayersMovement);
                            if (currentGoalScore < 0)
                                currentGoalScore = 10;
                            habilityScore += (currentGoalScore + generateRandomNumber(0, 2));
                            currentGoalScore = currentGoalScoreBase + (int)e.distance(fieldElements.get(2).StartPosition, new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight()));
                            restartScoreValues();
                        }
                        break;
                    }
                    case 4:
                    {
                        // From here the path runs back up through the same gaps in reverse order.
                        if (ball.movement && ball.previousPosition.getX() < e.getFieldWidth() / 2 && ball.Position.getX() > e.getFieldWidth() / 2 && ball.previousPosition.getY() >= fieldElements.get(2).Position.getY() && ball.Position.getY() >= fieldElements.get(2).Position.getY() && ball.previousPosition.getY() <= fieldElements.get(3).Position.getY() && ball.Position.getY() <= fieldElements.get(3).Position.getY()) {
                            currentHabilityGoal = 5;
                            currentGoalScore -= (e.currentBallMovement + e.currentPlayersMovement);
                            if (currentGoalScore < 0)
                                currentGoalScore = 10;
                            habilityScore += (currentGoalScore + generateRandomNumber(0, 2));
                            currentGoalScore = currentGoalScoreBase + (int)e.distance(fieldElements.get(2).StartPosition, fieldElements.get(3).StartPosition);
                            restartScoreValues();
                        }
                        break;
                    }
                    case 5:
                    {
                        if (ball.movement && ball.previousPosition.getX() > e.getFieldWidth() / 2 && ball.Position.getX() < e.getFieldWidth() / 2 && ball.previousPosition.getY() >= fieldElements.get(1).Position.getY() && ball.Position.getY() >= fieldElements.get(1).Position.getY() && ball.previousPosition.getY() <= fieldElements.get(2).Position.getY() && ball.Position.getY() <= fieldElements.get(2).Position.getY()) {
                            currentHabilityGoal = 6;
                            currentGoalScore -= (e.currentBallMovement + e.currentPlayersMovement);
                            if (currentGoalScore < 0)
                                currentGoalScore = 10;
                            habilityScore += (currentGoalScore + generateRandomNumber(0, 2));
                            currentGoalScore = currentGoalScoreBase + (int)e.distance(fieldElements.get(1).StartPosition, fieldElements.get(2).StartPosition);
                            restartScoreValues();
                        }
                        break;
                    }
                    case 6:
                    {
                        if (ball.movement && ball.previousPosition.getX() < e.getFieldWidth() / 2 && ball.Position.getX() > e.getFieldWidth() / 2 && ball.previousPosition.getY() >= fieldElements.get(0).Position.getY() && ball.Position.getY() >= fieldElements.get(0).Position.getY() && ball.previousPosition.getY() <= fieldElements.get(1).Position.getY() && ball.Position.getY() <= fieldElements.get(1).Position.getY()) {
                            currentHabilityGoal = 7;
                            currentGoalScore -= (e.currentBallMovement + e.currentPlayersMovement);
                            if (currentGoalScore < 0)
                                currentGoalScore = 10;
                            habilityScore += (currentGoalScore + generateRandomNumber(0, 2));
                            currentGoalScore = currentGoalScoreBase + (int)e.distance(fieldElements.get(0).StartPosition, fieldElements.get(1).StartPosition);
                            restartScoreValues();
                        }
                        break;
                    }
                    case 7:
                    {
                        // Last goal: the ball goes from y at or above 0 to below 0 while within
                        // half a goal size either side of the centre.
                        if (ball.movement && ball.previousPosition.getY() >= 0 && ball.Position.getY() < 0 && ball.Position.getX() >= e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2 && ball.Position.getX() <= e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2) {
                            currentHabilityGoal = 8;
                            currentGoalScore -= (e.currentBallMovement + e.currentPlayersMovement);
                            if (currentGoalScore < 0)
                                currentGoalScore = 10;
                            habilityScore += (currentGoalScore + generateRandomNumber(0, 2));
                            currentGoalScore = currentGoalScoreBase + (int) e.distance(new Coordinate(e.getFieldWidth() / 2, 0.0), fieldElements.get(0).StartPosition);
                            restartScoreValues();
                        }
                        break;
                    }
                }
                break;
            }
            case "DISPLACEMENT":
            {
                // The flag is raised while the ball moves; an attempt ends on the first frame the
                // ball has stopped after moving, or once more than one rotation was paid. The test
                // reads as (stopped and moved) or rotations > 1.
                if(ball.movement)
                    ballTouchedInThisMovement = true;
                if(!ball.movement && ballTouchedInThisMovement || currentRotations > 1){
                    ballTouchedInThisMovement = false;
                    currentHabilityGoal++;
                    // Bonuses: overlapping the target pays 2 × (150 − target radius), so smaller
                    // targets pay more (radius 100 pays 100, radius 40 pays 220); centres closer
                    // than one ball radius add 500. Then 4 per unit of distance to the target and
                    // the movement costs are taken off.
                    if(e.distance(ball.Position, fieldElements.get(0).Position) < ball.getRadius() + fieldElements.get(0).getRadius())
                        currentGoalScore += 2 * (150 - fieldElements.get(0).getRadius());
                    if(e.distance(ball.Position, fieldElements.get(0).Position) < ball.getRadius())
                        currentGoalScore += 500;
                    currentGoalScore -= (e.distance(ball.Position, fieldElements.get(0).Position) * 4 + e.currentBallMovement + e.currentPlayersMovement);
                    if(currentRotations > 1)
                        currentGoalScore = 0;
                    // Here the floor applies below 10, so the goal adds at least 10.
                    if (currentGoalScore < 10)
                        currentGoalScore = 10;
                    habilityScore += (currentGoalScore + generateRandomNumber(0, 2));
                    // The old target is cloned before the list is cleared so its position can
                    // price the next goal.
                    FieldElement oldfe = fieldElements.get(0).clone();
                    fieldElements.clear();
                    currentRotations = 0;
                    restartScoreValues();
                    // Places the target for the new goal count; after the eighth goal none is
                    // added and the list stays empty.
                    switch (currentHabilityGoal)
                    {
                        case 0:
                        {
                            fieldElements.add(new FieldElement(0, 100, e.getFieldWidth() / 2, e.getFieldHeight() / 2, target));
                            break;
                        }
                        case 1:
                        {
                            fieldElements.add(new FieldElement(0, 80, e.getFieldWidth() * 3 / 4, e.getFieldHeight() / 4, target));
                            break;
                        }
                        case 2:
                        {
                            fieldElements.add(new FieldElement(0, 50, 0, e.getFieldHeight() / 2 + e.getFieldHeight() / 10, target));
                            break;
                        }
                        case 3:
                        {
                            fieldElements.add(new FieldElement(0, 60, e.getFieldWidth() - e.getFieldWidth() / 9, e.getFieldHeight() - e.getFieldHeight() / 10, target));
                            break;
                        }
                        case 4:
                        {
                            fieldElements.add(new FieldElement(0, 70, e.getFieldWidth() / 10, e.getFieldHeight() - e.getFieldWidth() / 9, target));
                            break;
                        }
                        case 5:
                        {
                            fieldElements.add(new FieldElement(0, 60, e.getFieldWidth() / 8, e.getFieldHeight() / 8, target));
                            break;
                        }
                        case 6:
                        {
                            fieldElements.add(new FieldElement(0, 80, e.getFieldWidth() / 2, e.getFieldHeight() - e.getFieldHeight() / 9, target));
                            break;
                        }
                        case 7:
                        {
                            fieldElements.add(new FieldElement(0, 40, e.getFieldWidth() - e.getFieldWidth() / 9, e.getFieldHeight() / 2 + e.getFieldHeight() / 12, target));
                            break;
                        }
                    }
                    // The next goal is worth the base plus twice the distance from the old target
                    // to the new one.
                    if(fieldElements.size() > 0)
                        currentGoalScore = currentGoalScoreBase + (int)(e.distance(oldfe.Position, fieldElements.get(0).Position) * 2);
                }
                break;
            }
            case "AIM":
            {
                for(FieldElement fe : fieldElements)
                    if(e.distance(fe.Position, fe.StartPosition) > fe.getSize())
                        currentHabilityGoal = habilityGoals;
                // Collects the cones the ball did not touch; the drop in list size is the number
                // of goals scored this frame.
                ArrayList<FieldElement> fetmp = new ArrayList<>();
                for(FieldElement fe : fieldElements)
                {
                    // Every cone the ball touched this frame is removed and counts as a goal.
                    // The frame's score is added once.
                    if(fe.touchedByBall){
                        someElementTouched = true;
                    }
                    else
                        fetmp.add(fe);
                }
                if(someElementTouched)
                {
                    someElementTouched = false;
                    currentHabilityGoal += fieldElements.size() - fetmp.size();
                    fieldElements = fetmp;
                    currentGoalScore -= (e.currentBallMovement + e.currentPlayersMovement);
                    if (currentGoalScore < 0)
                        currentGoalScore = 10;
                    habilityScore += (currentGoalScore + generateRandomNumber(0, 2));
                    // Every cone is worth the flat base; this mode adds no distance bonus.
                    currentGoalScore = currentGoalScoreBase;
                    restartScoreValues();
                }
                break;
            }
            case "SHOOT":
            {
                // The target being pushed vertically more than its size from its start ends the
                // run.
                if(e.distance(fieldElements.get(0).Position.getY(), fieldElements.get(0).StartPosition.getY()) > fieldElements.get(0).getSize())
                    currentHabilityGoal = habilityGoals;
                // An attempt ends when the ball hits the target, when the ball has stopped after
                // moving, or after more than one rotation. A hit pays the ball's movement count
                // plus 100 per speed level; a miss loses 4 per unit of distance from the target.
                if(fieldElements.get(0).touchedByBall || ballTouchedInThisMovement && !ball.movement || currentRotations > 1){
                    ball.endMove(players);
                    ballTouchedInThisMovement = false;
                    currentHabilityGoal++;
                    if(fieldElements.get(0).touchedByBall)
                    {
                        currentGoalScore += e.currentBallMovement + (targetSpeed * 100);
                        fieldElements.get(0).touchedByBall = false;
                    }
                    else
                        currentGoalScore -= (e.distance(ball.Position, fieldElements.get(0).Position) * 4);
                    if(currentRotations > 1)
                        currentGoalScore = 0;
                    if (currentGoalScore < 0)
                        currentGoalScore = 10;
                    habilityScore += (currentGoalScore + generateRandomNumber(0, 2));
                    currentGoalScore = currentGoalScoreBase;
                    currentRotations = 0;
                    restartScoreValues();
                    // Each attempt makes the target faster and puts the ball back at centre with
                    // the player just below it; if that row is within touching range of the
                    // target's row, the player goes to the field centre instead.
                    targetSpeed++;
                    ball.setToCenter();
                    players.get(0).Position.set(ball.Position.getX(), ball.Position.getY() + (double)(ball.getRadius() + players.get(0).getRadius()));
                    if(e.distance(players.get(0).Position.getY(), fieldElements.get(0).Position.getY()) < players.get(0).getRadius() + fieldElements.get(0).getRadius())
                        players.get(0).Position.set(e.getFieldWidth() / 2, e.getFieldHeight() / 2);
                }

                // The target moves W / (90 − 5 × targetSpeed) per frame: speed 1 gives W/85 and
                // speed 9 gives W/45. It turns round once it passes either side edge.
                if(targetDirection == 0)
                    fieldElements.get(0).Position.set(fieldElements.get(0).Position.getX() + (e.getFieldWidth() / (90 - (targetSpeed * 5))), fieldElements.get(0).Position.getY());
                else
                    fieldElements.get(0).Position.set(fieldElements.get(0).Position.getX() - (e.getFieldWidth() / (90 - (targetSpeed * 5))), fieldElements.get(0).Position.getY());
                if(fieldElements.get(0).Position.getX() > e.getFieldWidth())
                    targetDirection = 1;
                else if(fieldElements.get(0).Position.getX() < 0)
                    targetDirection = 0;
                // Raised after the test above, so a stop is only noticed on a frame after the
                // ball's last moving one.
                if(ball.movement)
                    ballTouchedInThisMovement = true;
                break;
            }
        }
    }

    /**
     * Zeroes the counters in e that goal scoring subtracts, so each goal is priced only on the
     * flicks made since the one before.
     */
    public void restartScoreValues()
    {
        e.currentPlayersMovement = 0;
        e.currentBallMovement = 0;
        e.collisionsScore = 0;
    }

    /**
     * Draws guides under the pieces: in SLALOM an arrow over the gap for the current goal, and in
     * SHOOT two dark lines at one and three quarters of the field height. It replaces the shared
     * paint with a new Paint on each call, which drops anything set on it before.
     */
    public void drawHabilityAids(Canvas canvas)
    {
        paint = new Paint();
        Matrix matrix = new Matrix();
        switch (e.match.info)
        {
            case "SLALOM":
            {
                // The arrow cases use the same gaps as checkHabilityGoals; the rotation alternates
                // between -90 and 90 with the crossing direction, and the last leg uses 180.
                switch (currentHabilityGoal) {
                    case 0: {
                        matrix.postRotate(-90);
                        // A rotated copy of the arrow bitmap is made on every frame it is drawn.
                        Bitmap aux = Bitmap.createBitmap(habilityArrow, 0, 0, habilityArrow.getWidth(), habilityArrow.getHeight(), matrix, true);
                        canvas.drawBitmap(aux, null, getRectBetweenVerticalCoord(fieldElements.get(0).StartPosition, fieldElements.get(1).StartPosition), paint);
                        break;
                    }
                    case 1: {
                        matrix.postRotate(90);
                        Bitmap aux = Bitmap.createBitmap(habilityArrow, 0, 0, habilityArrow.getWidth(), habilityArrow.getHeight(), matrix, true);
                        canvas.drawBitmap(aux, null, getRectBetweenVerticalCoord(fieldElements.get(1).StartPosition, fieldElements.get(2).StartPosition), paint);
                        break;
                    }
                    case 2: {
                        matrix.postRotate(-90);
                        Bitmap aux = Bitmap.createBitmap(habilityArrow, 0, 0, habilityArrow.getWidth(), habilityArrow.getHeight(), matrix, true);
                        canvas.drawBitmap(aux, null, getRectBetweenVerticalCoord(fieldElements.get(2).StartPosition, fieldElements.get(3).StartPosition), paint);
                        break;
                    }
                    case 3: {
                        matrix.postRotate(90);
                        Bitmap aux = Bitmap.createBitmap(habilityArrow, 0, 0, habilityArrow.getWidth(), habilityArrow.getHeight(), matrix, true);
                        canvas.drawBitmap(aux, null, getRectBetweenVerticalCoord(fieldElements.get(3).StartPosition, new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight())), paint);
                        break;
                    }
                    case 4: {
                        matrix.postRotate(-90);
                        Bitmap aux = Bitmap.createBitmap(habilityArrow, 0, 0, habilityArrow.getWidth(), habilityArrow.getHeight(), matrix, true);
                        canvas.drawBitmap(aux, null, getRectBetweenVerticalCoord(fieldElements.get(2).StartPosition, fieldElements.get(3).StartPosition), paint);
                        break;
                    }
                    case 5: {
                        matrix.postRotate(90);
                        Bitmap aux = Bitmap.createBitmap(habilityArrow, 0, 0, habilityArrow.getWidth(), habilityArrow.getHeight(), matrix, true);
                        canvas.drawBitmap(aux, null, getRectBetweenVerticalCoord(fieldElements.get(1).StartPosition, fieldElements.get(2).StartPosition), paint);
                        break;
                    }
                    case 6: {
                        matrix.postRotate(-90);
                        Bitmap aux = Bitmap.createBitmap(habilityArrow, 0, 0, habilityArrow.getWidth(), habilityArrow.getHeight(), matrix, true);
                        canvas.drawBitmap(aux, null, getRectBetweenVerticalCoord(fieldElements.get(0).StartPosition, fieldElements.get(1).StartPosition), paint);
                        break;
                    }
                    case 7: {
                        matrix.postRotate(180);
                        Bitmap aux = Bitmap.createBitmap(habilityArrow, 0, 0, habilityArrow.getWidth(), habilityArrow.getHeight(), matrix, true);
                        canvas.drawBitmap(aux, null, getRectBetweenVerticalCoord(new Coordinate(e.getFieldWidth() / 2, 0.0), fieldElements.get(0).StartPosition), paint);
                        break;
                    }
                }
                break;
            }
            case "SHOOT":
            {
                paint.setColor(Color.parseColor("#CC333333"));
                paint.setStrokeWidth(e.px(ball.getRadius() / 2));
                canvas.drawLine(e.gX(0), e.gY(e.getFieldHeight() / 4), e.gX(e.getFieldWidth()), e.gY(e.getFieldHeight() / 4), paint);
                canvas.drawLine(e.gX(0), e.gY(e.getFieldHeight() - e.getFieldHeight() / 4), e.gX(e.getFieldWidth()), e.gY(e.getFieldHeight() - e.getFieldHeight() / 4), paint);
                break;
            }
        }
    }

    /**
     * A whole number from start to start + range − 1, returned as a double; range must be positive
     * or nextInt throws. With (0, 2) it is 0 or 1, and the compound addition to the int score
     * truncates the sum back to int.
     */
    public double generateRandomNumber(int start, int range) {
        return new Random().nextInt(range) + start;
    }

    /**
     * Applies the current movement's end state if it is finished, then removes it from the queue
     * and advances the movement id; otherwise replays it from its start state.
     */
    public void placeMatchMovement()
    {
        if(setPostMovement()) {
            pendingMovements.remove(0);
            e.currentMovementId++;
        }
        else
            startMovement();
    }

    /**
     * Swaps the view's game mode, teams, players, ball and move count for those stored in
     * currentMovement. The shirts are copied onto the movement's teams first, so they keep the
     * shirt objects loaded in configureMatch.
     */
    public void setPreMovement()
    {
        e.gameMode = currentMovement.game_mode;
        currentMovement.local.shirt = local.shirt;
        currentMovement.visitante.shirt = visitante.shirt;
        local = currentMovement.local;
        visitante = currentMovement.visitante;
        players = currentMovement.players;
        ball = currentMovement.ball;
        remainingMoves = currentMovement.remaining_moves;
    }

    /**
     * The same swap as setPreMovement, done only when the movement is marked finished; returns
     * whether it was applied.
     */
    public boolean setPostMovement()
    {
        if(currentMovement.finished)
        {
            e.gameMode = currentMovement.game_mode;
            currentMovement.local.shirt = local.shirt;
            currentMovement.visitante.shirt = visitante.shirt;
            local = currentMovement.local;
            visitante = currentMovement.visitante;
            players = currentMovement.players;
            ball = currentMovement.ball;
            remainingMoves = currentMovement.remaining_moves;
            return true;
        }
        else
            return false;
    }

    /**
     * Loads the pre state and launches the selected player. Direction is the angle from TouchStart
     * to TouchEnd, speed is 20 × drag distance over time: a 150-unit drag in 100 ms gives 3000 /
     * 100 = 30. A downloaded movement first pauses 500 ms on the calling thread.
     */
    public void startMovement()
    {
        setPreMovement();
        if(currentMovement.downloaded)
        {
            try{
                Thread.sleep(500);
                e.synchRequiredFinished = true;
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        double angle = Math.atan2(currentMovement.TouchEnd.getY() - currentMovement.TouchStart.getY(), currentMovement.TouchEnd.getX() - currentMovement.TouchStart.getX());
        double velocity = e.distance(currentMovement.TouchStart, currentMovement.TouchEnd) * 20;
        // playerSelected is used as an index, relying on ids matching list positions.
        players.get(currentMovement.playerSelected).move(angle, velocity / currentMovement.timeDiff, e.getFieldFriction());
        e.movementStarted = true;
        // Possession is cleared so it is worked out again once everything stops.
        clearPlayerPosesion();
    }

    /**
     * Clears the per-movement flags, applies the queued post state if there is one, removes the
     * front pack and advances the movement id. The 500 ms pause for downloaded movements runs on
     * the calling thread.
     */
    public void endMovement()
    {
        e.movementFinished = false;
        for(Player p : players)
            p.ballTouchedInThisMovement = false;
        forceChangeTurn = false;
        clearPlayerPosesion();
        if(pendingMovements.size() > 0 && pendingMovements.get(0).post != null)
        {
            currentMovement = pendingMovements.get(0).post;
            setPostMovement();
        }
        if(pendingMovements.size() > 0)
            pendingMovements.remove(0);
        e.currentMovementId++;
        if(currentMovement.downloaded)
        {
            try{
                Thread.sleep(500);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Play touches, converted from screen pixels to field units, are accepted only while the game
     * runs and nothing is queued. After the end, the raw pixel position is tested against the back
     * button area and a press there leaves the match. Returning true keeps the rest of the gesture
     * coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!e.matchFinished && pendingMovements.size() == 0) {
            touch.set(e.dX(event.getX()), e.dY(event.getY()));
            MovePlayers(event.getAction());
        }
        if(e.matchFinished && bottomButtonCoordinates.inArea(new Coordinate(event.getX(), event.getY()))) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    activity.exitMatch();
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Handles a gesture only while nothing moves: down picks a player or grabs the ball, up fires
     * a flick or ends a ball rotation, and move follows the drag.
     */
    public void MovePlayers(int action)
    {
        if(!e.somethingInMovement) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (!e.screenTouched)
                        e.screenTouched = true;
                    // Reset so the first player within two radii of the touch wins, and later ones
                    // only if closer.
                    nearPlayerDistance = 500;
                    playerInfoSelected = -1;
                    for (Player p : this.players) {
                        if (p.isAvailable()) {
                            // Any touched available player has its info shown; only a selectable
                            // player of the team in turn becomes the flick player, and only such a
                            // player lowers nearPlayerDistance.
                            if (e.distance(p.Position, touch) < p.getRadius() * 2 && e.distance(p.Position, touch) < nearPlayerDistance) {
                                playerInfoSelected = p.Id;
                                if (p.team.isCurrentTurn && p.isSelectable()) {
                                    nearPlayerDistance = e.distance(p.Position, touch);
                                    if (playerSelected != -1)
                                        players.get(playerSelected).movementSelected = false;
                                    playerSelected = p.Id;
                                    p.movementSelected = true;
                                    touchStart.set(touch.getX(), touch.getY());
                                }
                            }
                        }
                    }
                    // Both timers start at finger down and stay equal until a drag begins.
                    timeStart = timeFirstTouch = System.currentTimeMillis();
                    // Ball grab needs the possessing player to be available and selectable, the
                    // touch near the ball (4 radii) or the player (1.5 possession radii), and the
                    // ball closer to the touch than any player picked above, so the nearer of the
                    // two wins.
                    if(nearPlayerId != -1 && players.get(nearPlayerId).isAvailable() && players.get(nearPlayerId).isSelectable())
                    {
                        if((e.distance(ball.Position, touch) < ball.getRadius() * 4 || (e.distance(players.get(nearPlayerId).Position, touch) < players.get(nearPlayerId).getPosesionRadius() * 1.5)) && players.get(nearPlayerId).hasPosesion && e.distance(ball.Position, touch) < nearPlayerDistance)
                        {
                            if (playerSelected != -1)
                                players.get(playerSelected).movementSelected = false;
                            playerSelected = -1;
                            ball.movementSelected = true;
                            preRotationBallPosition = ball.Position.clone();
                            // Puts the ball on the circle round the player at its present
                            // distance, in the direction of the touch: 30 units away with a touch
                            // straight to the right, it moves to the player's x + 30 at the
                            // player's y.
                            double angle = Math.atan2(touch.getY() - players.get(nearPlayerId).Position.getY(), touch.getX() - players.get(nearPlayerId).Position.getX());
                            double xRatio = Math.cos(angle) * e.distance(ball.Position, players.get(nearPlayerId).Position);
                            double yRatio = Math.sin(angle) * e.distance(ball.Position, players.get(nearPlayerId).Position);
                            ball.setPosition(field, new Coordinate(players.get(nearPlayerId).Position.getX() + xRatio, players.get(nearPlayerId).Position.getY() + yRatio), players);
                            rotationPenalized = false;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    long now = System.currentTimeMillis();
                    if (playerInfoSelected != -1)
                        playerInfoSelected = -1;
                    if(playerSelected != -1) {
                        // A flick needs more than 20 units of drag within 500 ms of the drag
                        // start; shorter or slower releases only deselect the player.
                        if (e.distance(touchStart, touch) > 20 && now - timeStart <= 500) {
                            touchEnd.set(touch.getX(), touch.getY());
                            long timeDiff = (now - timeStart);
                            // Times under 50 ms are raised to 50, so the speed, which divides by
                            // this time, stays bounded for very fast flicks.
                            if (timeDiff < 50)
                                timeDiff = 50;
                            // The movement is recorded from the current state and a clone is
                            // queued; draw starts it on a later frame.
                            currentMovement = new MatchMovement(e.user, e.match.id, e.currentMovementId);
                            currentMovement.startMovement(local, visitante, e.gameMode, touchStart, touchEnd, timeDiff, playerSelected, checkCurrentTurn(), remainingMoves, ball, players);
                            currentMovementCloned = currentMovement.clone();
                            pendingMovements.add(new MatchMovementPack(currentMovementCloned.clone()));
                            // Each flick costs one twentieth of the base: 50 points with a base of
                            // 1000.
                            if(e.HabilityMatch())
                                currentGoalScore -= (currentGoalScoreBase / 20);
                            e.vibrate(1L);
                            playSound(movementSound);
                        }
                    // The player is deselected whether or not a flick was made.
                    players.get(playerSelected).movementSelected = false;
                    this.playerSelected = -1;

                    }
                    if(ball.movementSelected)
                    {
                        ball.movementSelected = false;
                        // Releasing a grabbed ball costs rotationPenalization plus how far it was
                        // moved: 50 + 20 = 70 for a 20-unit move, charged once per grab.
                        if(e.HabilityMatch() && !rotationPenalized) {
                            currentGoalScore -= (rotationPenalization + e.distance(ball.Position, preRotationBallPosition));
                            rotationPenalized = true;
                            ++currentRotations;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if(playerSelected != -1) {
                        // The flick window restarts once, the first time the finger drags beyond
                        // the player's radius, so time spent holding still before the drag does
                        // not count.
                        if(timeFirstTouch == timeStart && e.distance(touchStart, touch) > players.get(playerSelected).getRadius())
                            timeStart = System.currentTimeMillis();
                    }
                    // While rotating, the ball follows the finger round the possessing player at
                    // its fixed distance, with fieldElements passed to the placement, and that
                    // player is recorded as the last to touch the ball.
                    if(ball.movementSelected && nearPlayerId != -1)
                    {
                        double angle = Math.atan2(touch.getY() - players.get(nearPlayerId).Position.getY(), touch.getX() - players.get(nearPlayerId).Position.getX());
                        double xRatio = Math.cos(angle) * e.distance(ball.Position, players.get(nearPlayerId).Position);
                        double yRatio = Math.sin(angle) * e.distance(ball.Position, players.get(nearPlayerId).Position);
                        ball.setPosition(field, new Coordinate(players.get(nearPlayerId).Position.getX() + xRatio, players.get(nearPlayerId).Position.getY() + yRatio), players, fieldElements);
                        e.lastPlayerTouchBall = players.get(nearPlayerId).Id;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Draws the bottom bar. While a finger rests on a player it shows that player's team colour
     * swatches, number, name and six stats with icons; otherwise it shows the local team's
     * swatches, the score (a negative total shown as 0) and goals reached out of the total.
     * Colour, alpha and typeface are restored at the end; the saved alpha is read right after
     * setting 255, so full opacity is restored.
     */
    private void drawScoreboard(Canvas canvas)
    {
        paint.setTypeface(AlegrayaSans);
        paint.setAlpha(255);
        paint.setAntiAlias(true);
        int normalAlpha = paint.getAlpha();
        paint.setColor(Color.parseColor("#111111"));
        canvas.drawRect(new Rect(e.px(4.0), e.getMobileHeight() - e.px(44), e.getMobileWidth() - e.px(4.0), e.getMobileHeight() - e.px(4.0)), paint);

        paint.setColor(Color.parseColor("#CCCCCC"));
        paint.setTextSize(e.px(40.0) * 0.5f);
        tmpPlayerInfoSelected = playerInfoSelected;
        if(playerInfoSelected != -1 && players.get(playerInfoSelected).isAvailable()) {
            // Swatches use a multiply colour filter built from each shirt colour; the filter is
            // cleared before the text so the text is not tinted.
            paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000") + Color.parseColor(players.get(tmpPlayerInfoSelected).team.shirt.color1), PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(new Rect(e.px(6.0), e.getMobileHeight() - e.px(42.0), e.px(26.0), e.getMobileHeight() - e.px(6.0)), paint);
            paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000") + Color.parseColor(players.get(tmpPlayerInfoSelected).team.shirt.color2), PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(new Rect(e.px(26.0), e.getMobileHeight() - e.px(42.0), e.px(46), e.getMobileHeight() - e.px(6.0)), paint);
            paint.setColorFilter(null);
            canvas.drawText(players.get(tmpPlayerInfoSelected).Number + " " + players.get(tmpPlayerInfoSelected).getName(), e.px(64), e.getMobileHeight() - ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2) - e.px(4.0), paint);

            // Stat icons sit around a point 170 px from the right edge, from 100 px left of it to
            // 120 px right, with each value drawn 25 px right of its icon.
            canvas.drawBitmap(Environtment.mt_icon_size, null, new Rect(e.getMobileWidth() - e.px(170.0) - e.px(100.0), e.getMobileHeight() - e.px(34.0), e.getMobileWidth() - e.px(170.0) - e.px(100.0) + e.px(20.0), e.getMobileHeight() - e.px(14.0)), paint);
            canvas.drawText(players.get(tmpPlayerInfoSelected).getSizeString(), e.getMobileWidth() - e.px(170.0) - e.px(75.0), e.getMobileHeight() - e.px(4.0) - ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2), paint);
            canvas.drawBitmap(Environtment.mt_icon_height, null, new Rect(e.getMobileWidth() - e.px(170.0) - e.px(50.0), e.getMobileHeight() - e.px(34.0), e.getMobileWidth() - e.px(170.0) - e.px(50.0) + e.px(20.0), e.getMobileHeight() - e.px(14.0)), paint);
            canvas.drawText(players.get(tmpPlayerInfoSelected).getHeightString(), e.getMobileWidth() - e.px(170.0) - e.px(25.0), e.getMobileHeight() - e.px(4.0) - ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2), paint);
            canvas.drawBitmap(Environtment.mt_icon_weight, null, new Rect(e.getMobileWidth() - e.px(170.0), e.getMobileHeight() - e.px(34.0), e.getMobileWidth() - e.px(170.0) + e.px(20.0), e.getMobileHeight() - e.px(14.0)), paint);
            canvas.drawText(players.get(tmpPlayerInfoSelected).getWeightString(), e.getMobileWidth() - e.px(170.0) + e.px(25.0), e.getMobileHeight() - e.px(4.0) - ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2), paint);
            canvas.drawBitmap(Environtment.mt_icon_strength, null, new Rect(e.getMobileWidth() - e.px(170.0) + e.px(40.0), e.getMobileHeight() - e.px(34.0), e.getMobileWidth() - e.px(170.0) + e.px(60.0), e.getMobileHeight() - e.px(14.0)), paint);
            canvas.drawText(players.get(tmpPlayerInfoSelected).getStrengthString(), e.getMobileWidth() - e.px(170.0) + e.px(65.0), e.getMobileHeight() - e.px(4.0) - ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2), paint);
            canvas.drawBitmap(Environtment.mt_icon_technique, null, new Rect(e.getMobileWidth() - e.px(170.0) + e.px(40.0) * 2, e.getMobileHeight() - e.px(34.0), e.getMobileWidth() - e.px(170.0) + e.px(40.0) * 2 + e.px(20.0), e.getMobileHeight() - e.px(14.0)), paint);
            canvas.drawText(players.get(tmpPlayerInfoSelected).getTechniqueString(), e.getMobileWidth() - e.px(170.0) + e.px(40.0) * 2 + e.px(25.0), e.getMobileHeight() - e.px(4.0) - ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2), paint);
            canvas.drawBitmap(Environtment.mt_icon_posesion, null, new Rect(e.getMobileWidth() - e.px(170.0) + e.px(40.0) * 3, e.getMobileHeight() - e.px(34.0), e.getMobileWidth() - e.px(170.0) + e.px(40.0) * 3 + e.px(20.0), e.getMobileHeight() - e.px(14.0)), paint);
            canvas.drawText(players.get(tmpPlayerInfoSelected).getPosesionString(), e.getMobileWidth() - e.px(170.0) + e.px(40.0) * 3 + e.px(25.0), e.getMobileHeight() - e.px(4.0) - ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2), paint);
        }
        else{
            paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000") + Color.parseColor(local.shirt.color1), PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(new Rect(e.px(6.0), e.getMobileHeight() - e.px(42.0), e.px(26.0), e.getMobileHeight() - e.px(6.0)), paint);
            paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000") + Color.parseColor(local.shirt.color2), PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(new Rect(e.px(26.0), e.getMobileHeight() - e.px(42.0), e.px(46), e.getMobileHeight() - e.px(6.0)), paint);
            paint.setColorFilter(null);
            canvas.drawText(getString(R.string.hability_score) + ": " + (habilityScore > 0 ? habilityScore : 0), e.px(94), e.getMobileHeight() - ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2) - e.px(4.0), paint);
            canvas.drawText(getString(R.string.hability_goals) + ": " + currentHabilityGoal + "/" + habilityGoals, e.getMobileWidth() - e.px(14) - paint.measureText(getString(R.string.hability_goals) + ": " + currentHabilityGoal + "/" + habilityGoals), e.getMobileHeight() - ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2) - e.px(4.0), paint);
        }
        paint.setColor(Color.WHITE);
        paint.setAlpha(normalAlpha);
        paint.setTypeface(SfEspresso);
    }

    /**
     * When all of a mode's goals are reached, draws the dim overlay, the total, a points label and
     * the back button, and sets e.matchFinished; otherwise clears it. Because it runs every frame,
     * the end screen is redrawn each time and the flag always follows the goal count.
     */
    public void checkMatchFinished(Canvas canvas)
    {
        if(habilityGoals > 0 && currentHabilityGoal >= habilityGoals)
        {
            Rect rect = new Rect(0, 0, e.getMobileWidth(), e.getMobileHeight());
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(rect, paint);

            paint.setTextSize(e.px(50.0));
            paint.setTextSize(e.px(100.0));
            paint.setColor(Color.parseColor("#CCFFFFFF"));
            canvas.drawText(String.valueOf(habilityScore), e.getMobileWidth() / 2 - paint.measureText(String.valueOf(habilityScore)) / 2, e.getMobileHeight() / 2 - ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2), paint);

            paint.setColor(Color.parseColor("#BBFFFFFF"));
            paint.setTextSize(e.getMobileHeight() / 15);
            canvas.drawText(getString(R.string.points).toUpperCase(), e.getMobileWidth() / 2 - paint.measureText(getString(R.string.points).toUpperCase()) / 2, e.getMobileHeight() / 2 + ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4), paint);
            paint.setTextSize(50);
            e.matchFinished = true;

            paint.setColor(Color.parseColor("#DDFFFFFF"));
            // Same rectangle as bottomButtonCoordinates, which onTouchEvent tests.
            canvas.drawRect(e.px(10.0), e.getMobileHeight() - e.px(160.0), e.getMobileWidth() - e.px(10.0), e.getMobileHeight() - e.px(10.0), paint);
            paint.setTextSize(e.px(24.0));
            paint.setColor(Color.parseColor("#90000000"));
            canvas.drawText(getString(R.string.match_back_menu), e.getMobileWidth() / 2 - paint.measureText(getString(R.string.match_back_menu)) / 2, e.getMobileHeight() - e.px(75.0), paint);
        }
        else
            e.matchFinished = false;
    }

    /**
     * Refreshes e.somethingInMovement, then, when play is still and no holder has been picked,
     * chooses the player whose edge is nearest the ball, with ties going to the team in turn. If
     * the ball is inside that player's possession radius they gain it and ball.rotated is set,
     * which stops this search until clearPlayerPosesion clears it.
     */
    public void checkPlayersPosesion(final ArrayList<Player> players)
    {
        e.somethingInMovement = false;
        for(Player p : players)
        {
            if(p.movement)
                e.somethingInMovement = true;
        }
        if(ball.movement)
            e.somethingInMovement = true;
        if(e.inPlayMode() && !e.somethingInMovement && nearPlayerId == -1 && !ball.rotated)
        {
            for(Player p : players)
            {
                if(p.isAvailable()) {
                    // Distance is centre distance minus the player's radius: radius 20 with the
                    // centre 50 from the ball gives 30. Each better candidate takes possession
                    // away from the one before.
                    if (nearPlayerDistance > e.distance(ball.Position, p.Position) - p.getRadius() || (nearPlayerDistance == e.distance(ball.Position, p.Position) - p.getRadius() && p.team.isCurrentTurn)) {
                        if (nearPlayerId != -1) {
                            players.get(nearPlayerId).hasPosesion = false;
                            e.ballInPosession = false;
                        }
                        nearPlayerId = p.Id;
                        nearPlayerDistance = e.distance(ball.Position, p.Position) - p.getRadius();
                        if(e.distance(ball.Position, p.Position) < p.getPosesionRadius()) {
                            p.hasPosesion = true;
                            e.ballInPosession = true;
                            ball.rotated = true;
                        }
                    }
                }
            }
            // When the player picked for a flick is the one nearest the ball, the recorded
            // movement's simulationRating rises by 200.
            if(playerSelected == nearPlayerId)
                currentMovement.simulationRating +=200;
        }
    }

    /**
     * The same nearest-edge search as checkPlayersPosesion, but with local variables and no side
     * effects; returns -1 when no player is available.
     */
    public int getNearPlayerId(ArrayList<Player> players)
    {
        double nearPlayerDistance = 1000;
        int nearPlayerId = -1;
        for(Player p : players)
        {
            if(p.isAvailable()) {
                if (nearPlayerDistance > e.distance(ball.Position, p.Position) - p.getRadius() || (nearPlayerDistance == e.distance(ball.Position, p.Position) - p.getRadius() && p.team.isCurrentTurn)) {
                    nearPlayerId = p.Id;
                    nearPlayerDistance = e.distance(ball.Position, p.Position) - p.getRadius();
                }
            }
        }
        return nearPlayerId;
    }

    /**
     * 1 when the local team is in turn and 2 otherwise; the value is stored with each new
     * movement.
     */
    public int checkCurrentTurn()
    {
        if(local.isCurrentTurn)
            return 1;
        else return 2;
    }

    /**
     * Drops possession while remembering the previous holder, and resets the search distance to
     * 500 and ball.rotated so checkPlayersPosesion can pick again once nothing moves.
     */
    public void clearPlayerPosesion()
    {
        if(nearPlayerId != -1)
        {
            lastNearPlayerId = nearPlayerId;
            players.get(nearPlayerId).hasPosesion = false;
            e.ballInPosession = false;
            nearPlayerId = -1;
        }
        nearPlayerDistance = 500;
        ball.rotated = false;
    }

    public boolean gameRender()
    {
        return render && activity.gameRender;
    }

    /**
     * No sound is played while e is simulating.
     */
    public void playSound(int soundIntId)
    {
        if(!e.simulating)
            activity.playSound(soundIntId);
    }

    public String getString(int id)
    {
        return activity.getString(id);
    }
}
