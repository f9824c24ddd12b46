/*
 * Runs one table-top football match on an Android surface: the constructor and configureMatch
 * build the field, ball, ten active pieces and two benches from the activity's match data, and
 * draw then advances the match one frame at a time. Moves reach the board by two paths that meet
 * in the pendingMovements queue: touches go through onTouchEvent, MovePlayers and PlacePlayers,
 * and the CPU's moves come from setCPUTactic and setCPUMovement; in online matches ReceiveThread
 * also appends packs fetched through ic. draw replays the head of that queue with startMovement,
 * setTactic or placeMatchMovement, then runs goalScored, faultDetected and outOfBounds, and
 * endMovement pops the head and may call changeTurn. Much of the state sits on the static e and on
 * the current MatchMovement, and setPreMovement and setPostMovement replace this view's teams,
 * pieces and ball with the objects that movement carries, so these references change during play.
 */
package com.dalvavia.ccs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Match screen that builds the field, ball, teams and players from the activity's match data,
 * then hands rendering and game mode to the shared Environtment.
 * Game surface: holds the fields, the receiver thread and the draw pass that runs each frame:
 * CPU turns, the match loading overlay, ball and player movement and simulation, the possession
 * lines, the tactical selection marker, and the menus and match end checks.
 * Holds the match state and runs the CPU move search one candidate per call.
 * Full-screen surface for the match; it also draws the substitutions menu over it.
 */
public class GameView extends SurfaceView {
	/**
	 * Shared by every instance and read throughout drawMessages, so it must be set before the
	 * first draw. px() scales a layout value before it is used as a coordinate; the inner
	 * ReceiveThread reads it too.
	 */
	public static Environtment e;
	/**
	 * Static and final, so every GameView shares one instance. The constructor points it at the
	 * current user and the newly built e before configureMatch may start a ReceiveThread that
	 * calls getMatchMovements on it.
	 */
	static final InternetConnection ic = new InternetConnection();
	/**
	 * Owner activity: it supplies the match data, sounds, strings and ads, and takes outgoing
	 * movements through addMovementToSend and sendMovements.
	 */
	public GameActivity activity;
	/**
	 * Part of gameRender(). It is cleared while the loading overlay shows and on any frame where
	 * goalScored, faultDetected or outOfBounds handled an event. The next frame then takes the
	 * pause branch of draw, which sets it back to true and sleeps 2 s unless the search is
	 * running.
	 */
	private boolean render;
	/**
	 * One Paint is reused by every draw helper, so a size, colour, typeface or filter set by one
	 * helper carries into the next unless reset. drawScoreboard restores alpha and typeface at its
	 * end, and the red tactical marker builds its own Paint so its shader does not stick here.
	 */
	Paint paint = new Paint();
	/**
	 * Replaced by setPreMovement and setPostMovement with the ball object stored in the current
	 * MatchMovement, so a reference taken before those calls points at the earlier object.
	 */
	public Ball ball;
	
	/**
	 * Replaced in the same way as ball whenever a movement's state is adopted. changeTurn and the
	 * goal counters act on whichever pair is current.
	 */
	private Team local, visitante;
	public Field field;

	/**
	 * Starts as an unstarted thread, so the isAlive() test in draw is false before any fetch. A
	 * finished thread cannot be restarted, so a new ReceiveThread is built for each fetch.
	 */
	private Thread receiveThread = new ReceiveThread();
	/**
	 * Counts candidates rated in the current search round. Once it passes 50, setCPUMovement stops
	 * searching and plays the best candidate found so far.
	 */
	private int cpuLoops = 0;
	/**
	 * Index into players. During the CPU search it is the candidate piece being tried, and the
	 * value is kept between calls. The touch handlers reset it to -1 on ACTION_UP.
	 */
	private int playerSelected = -1; //player to touch
	/**
	 * Set on ACTION_DOWN to any available piece within two radii of the finger, and cleared on
	 * ACTION_UP. While it is set, the bottom bar shows that piece's stats.
	 */
	private int playerInfoSelected = -1; //current player on card
	/**
	 * Copy of playerInfoSelected that drawScoreboard takes once, so that all of its players.get
	 * calls for the card use the same index.
	 */
	private int tmpPlayerInfoSelected = -1;
	/**
	 * Set by checkPlayersPosesion. While it is not -1 that search is skipped; clearPlayerPosesion
	 * resets it when a movement starts or ends.
	 */
	private int nearPlayerId = -1; //near player to ball //based on touch
	/**
	 * Set in setCPUTactic and at the start of each search round to the nearest piece of the side
	 * on turn within 500 units. It keeps its old value when no piece is that close.
	 * calculateSimulationRating adds 1000 to candidates that move this piece.
	 */
	private int cpuNearPlayerId = -1; //near player to ball //independent of touch
	/**
	 * The last non -1 value of nearPlayerId, saved by clearPlayerPosesion. checkPassivity charges
	 * passivity to this piece's team.
	 */
	private int lastNearPlayerId = -1;
    /**
     * A running minimum shared by two users: the touch handlers (finger to piece centre) and
     * checkPlayersPosesion (ball to piece edge). It is reset to 500 on touch-down and in
     * clearPlayerPosesion, which makes 500 the reach limit of the possession search.
     */
    double nearPlayerDistance = 1000.0;
	/**
	 * When a touch goes to the pitch this holds field coordinates from e.dX and e.dY. With a menu
	 * open it holds raw screen pixels, which MenuChangePlayer compares against its pixel rows.
	 */
	private Coordinate Touch = new Coordinate(0, 0); //currentTouch
	/**
	 * Passed together with TouchEnd to MatchMovement.startMovement. startMovement in this class
	 * later takes the angle and force of the shot from the movement's copies of these two points.
	 */
	private Coordinate TouchStart = new Coordinate(0, 0); //start touch to player
	private Coordinate TouchEnd = new Coordinate(0, 0); //end touch to player
	
	/**
	 * Offset from the touched piece's centre to the finger. Each drag target subtracts it, so the
	 * piece keeps the same spot under the finger instead of jumping to centre on it.
	 */
	private Coordinate desviation = new Coordinate(0, 0);
	/**
	 * Set by endMovement when a downloaded movement ends while the activity is recording a video.
	 */
	public boolean downloadVideoWait = false;
	
	/**
	 * Frames since the last fetch. draw starts a new ReceiveThread once the count exceeds 50, so
	 * the first poll comes on the 52nd eligible frame.
	 */
	public int downloadingDataCycle = 0;
	/**
	 * Set to true when ReceiveThread begins its fetch, and back to false once the fetched packs
	 * are queued.
	 */
	public boolean downloadingData = false;
	/**
	 * True until draw has done its first-frame setup. When an online match resumes at a later
	 * movement it stays true, and draw keeps showing the loading overlay until the first pack
	 * arrives.
	 */
	public boolean startMatch = true;
	
	/**
	 * Makes endMovement change the turn whatever the remaining moves; endMovement clears it
	 * afterwards. Goals, faults, advantage and outs set it.
	 */
	public boolean forceChangeTurn = false;
	
	/**
	 * Lets the goal or referee sound start only once during the 10-frame event animation. It is
	 * cleared when the animation ends.
	 */
	public boolean playingSound = false;
	public String statusMessage;

	/**
	 * The ten pieces on the field: indexes 0 to 4 are local and 5 to 9 are visitante. Code across
	 * the class uses a piece's Id as its index here, so substitutions copy the Id across.
	 * setPreMovement replaces this list with the movement's own list.
	 */
	public ArrayList<Player> players = new ArrayList<Player>();
	/**
	 * Bench pieces shown in the substitution page. A substitution removes the entry it brings on.
	 */
	private ArrayList<Player> players_local = new ArrayList<Player>();
	private ArrayList<Player> players_visitante = new ArrayList<Player>();
	
	/**
	 * Pause overlay is drawn while true. menuType chooses between the pause page (0) and the
	 * substitution page (1).
	 */
	private boolean showMenu = false;
	private boolean showHelp = false;
	private int menuType = 0;
	/**
	 * Set to true at the start of each touch event; handlers clear it when the touch hit a piece
	 * or the ball. The scoreboard and help taps are ignored when it is false, so dragging near
	 * those icons does not open them.
	 */
	private boolean canTouchMenu = true;
	/**
	 * Set when setTacticalPosition refuses the dragged spot. draw then marks the finger in red.
	 */
	private boolean drawRedOval = false;
		
	public int statusMessageCycle = 0;
	public int statusMessageCycles = 0;
	/**
	 * Counts frames in which the CPU may act. A step runs when it exceeds 5, after which it is set
	 * to 0 and incremented. The first step therefore comes on the seventh such frame and later
	 * steps on every sixth.
	 */
	public int cpuWaitingTime = 0;
	
	/**
	 * FIFO of movement packs: draw acts on index 0 and removes it once handled. Local moves, CPU
	 * candidates and the packs fetched by ReceiveThread are all appended at the end.
	 */
	private ArrayList<MatchMovementPack> pendingMovements = new ArrayList<MatchMovementPack>();
	
	/**
	 * Moves left for the team on turn: 3 normally, 1 after a penalty. A value of 1 enables the
	 * inverted-aim retry in setCPUMovement. Shown in the bottom bar in both normal and
	 * out-of-bounds tactical modes.
	 */
	public int remainingMoves = 3;
	
	/**
	 * currentMovement is the movement being played, built or, during the search, rated.
	 * currentMovementCloned is the copy queued and serialized for a human swipe, and draw watches
	 * it to end serializationInProgress.
	 */
	public MatchMovement currentMovement, currentMovementCloned;
	/**
	 * Set when a human move in a server match is serialized. While it is true draw skips the
	 * updatePosition calls, which freezes pieces and ball until the cloned movement's
	 * serialitzation string is non-empty.
	 */
	public boolean serializationInProgress = false;
	/**
	 * Board snapshot for a search round, taken from the round's first candidate. Every later
	 * candidate starts from a clone of it, and the rating measures how far the chosen piece
	 * travelled against it.
	 */
	public MatchMovement previousSimulatingMovement = null;
	/**
	 * Candidates tried in the current search, each given its rating once it has played out. The
	 * best one is replayed for real.
	 */
	private ArrayList<MatchMovement> simulatingMovements = new ArrayList<MatchMovement>();
	/**
	 * Stack of piece indexes still to try, taken from the end. Re-pushing the current piece keeps
	 * it for another sweep, for example for more ball rotations.
	 */
	private ArrayList<Integer> simulatedPendingPlayers = new ArrayList<Integer>();
	
	/**
	 * Whether cpuNearPlayerId held the ball when the round began. calculateSimulationRating uses
	 * this and the Id below so that keeping the same possession is not rewarded again.
	 */
	public boolean previousSimulationPlayerPosesion = false;
	public int previousSimulationPlayerPosesionId = 0;
	/**
	 * Aim sweep for one candidate piece: currentAngle runs from minAngleRange to maxAngleRange in
	 * steps of rangCurrentAngle, in radians.
	 */
	public double minAngleRange = 0, maxAngleRange = 0, currentAngle = 0, rangCurrentAngle = Math.PI / 12;
	/**
	 * Rotation sweep: positions of the ball around the piece holding it, stepped the same way. It
	 * is used only when that piece is the candidate.
	 */
	public double minAngleRangeRotation = 0, maxAngleRangeRotation = 0, currentAngleRotation = 0, rangCurrentAngleRotation = Math.PI / 12;
	/**
	 * Distance from the ball to the aim point chosen for a rotation; it sets both the rotation
	 * window and the timing range. 5000 means no aim point has been chosen in this search.
	 */
	public double currentGoalDistance = 5000.0;
	/**
	 * Swipe duration in ms for candidates. startMovement divides the force by it, so a smaller
	 * value gives a stronger shot. timeDiff steps by rangTimeDiff from timeDiffMin until it
	 * reaches timeDiffMax.
	 */
	public long timeDiffMin = 50, timeDiffMax = 300, rangTimeDiff = 200, timeDiff = 300;
	/**
	 * When set, the next piece taken from the stack aims at the centre of a goal line instead of
	 * around the ball. The flag clears once it has been used.
	 */
	public boolean inverseAngle = false;
	/**
	 * Centre of the circle on which setCPUMovement builds the end point of a swipe: the ball, or a
	 * goal-line centre in an inverted retry.
	 */
	public Coordinate pointingPoint = null;
	/**
	 * Rounds begun in this search. Higher values narrow the aim windows and widen the time ranges
	 * for pieces far from the ball.
	 */
	public int simulationIteration = 0;
	/**
	 * True when the current candidate has rotated the ball around its piece; the rating adds 1000
	 * for it. It is reset at every step.
	 */
	boolean cpuBallRotated = false;
	/**
	 * The last rating computed, shown in the bottom bar when debug_simulation is on during a CPU
	 * turn.
	 */
	int simulRating = 0;
	/**
	 * Frames left in the goal or out-of-bounds animation. The event is handled when it drops below
	 * 0 or the ball stops, and it is then reset to 10.
	 */
	int animationIterationsLeft = 10;
	/**
	 * Goal side cached on the first frame of a goal (1 local, 2 visitante, 0 none), since the ball
	 * may roll on before the goal is awarded.
	 */
	int checkGoalCached = 0;
	/**
	 * Row chosen on the substitution page: 0 to 4 for local, 5 to 9 for visitante, -1 for none.
	 */
	private int playerToChange = -1;
	
	/**
	 * Static, so it is shared across views and appended to by each configureMatch. drawMessages
	 * reads only indexes 0 to 5, which therefore keep the first view's bitmaps.
	 */
	private static ArrayList<Bitmap> matchIcons = new ArrayList<Bitmap>();
	private Bitmap ccsTVIcon, HelpIcon, GoalDirectionUp, GoalDirectionDown;
	/**
	 * Screen-pixel areas tested against raw event coordinates in onTouchEvent; configureMatch sets
	 * them up.
	 */
	private CoordinatesArea bottomButtonCoordinates;
	private CoordinatesArea helpCoordinates;
	private CoordinatesArea scoreboardCoordinates;
	private int cpuPlayerIterations;
	/**
	 * Touch-down time. timeStart moves to the moment the finger first leaves a radius around the
	 * start, and the swipe duration is measured from timeStart.
	 */
	long timeFirstTouch;
	long timeStart;
	
	private SurfaceHolder holder;
	/**
	 * Given this view. surfaceCreated starts it and surfaceDestroyed stops and joins it.
	 */
	private GameLoopThread gameLoopThread;
	Typeface SfEspresso;
	Typeface AlegrayaSans;
	
	
	/**
	 * Sound ids returned by activity.addSound. playSound passes them back to the activity outside
	 * the search.
	 */
	int chapaSound;
	int movementSound;
	int refereeSound;
	int goalSound;
	
	/**
	 * Builds the view in a fixed order: loop thread, fonts, a new static e filled with the user,
	 * match and screen metrics, ic pointed at them, sounds, the surface callback, and finally
	 * configureMatch. configureMatch needs e's draw parameters to lay out its touch areas.
	 */
	public GameView(final GameActivity activity) {
		super(activity);
		this.activity = activity;
		// Created before the surface exists. surfaceCreated starts it, or replaces it with a fresh
		// thread if this one has already run.
		gameLoopThread = new GameLoopThread(this);
		
		SfEspresso = Typeface.createFromAsset(this.activity.getAssets(), "fonts/sfespresso.ttf");
		AlegrayaSans = Typeface.createFromAsset(this.activity.getAssets(), "fonts/alegreyasansregular.ttf");
		paint.setTypeface(SfEspresso);
		// Replaces the static e for every GameView, so a view built earlier now reads this match's
		// state too.
		e = new Environtment(this.activity);
		e.user = this.activity.user;
		e.setMatch(this.activity.match);
		// Screen metrics are set before configureMatch, which places its touch areas with e.px and
		// e.getMobileWidth.
		e.defineDrawParams(
				this.activity.mobWidthDpi,
				this.activity.mobHeightDpi,
				this.activity.mobWidthPx,
				this.activity.mobHeightPx);
		ic.setUser(e.user);
		ic.setEnvironment(e);
		
		// Each call registers a sound with the activity and keeps the id that playSound later
		// uses.
		chapaSound = this.activity.addSound(R.raw.chapa);
		movementSound = this.activity.addSound(R.raw.movement);
		refereeSound = this.activity.addSound(R.raw.referee);
		goalSound = this.activity.addSound(R.raw.goal);
		
		holder = getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Stops the loop and waits for its thread to end. An interrupted join is retried,
				// so this callback returns only after the thread has finished.
				boolean retry = true;
				gameLoopThread.setRunning(false);
				while (retry) {
					try {
						gameLoopThread.join();
						retry = false;
					} catch (InterruptedException e) {
					}
				}
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The loop thread is started only when no interstitial was clicked. A thread runs
				// once, so a surface created again gets a new loop thread.
				if(!GameView.this.activity.interstitialClicked){
					if (gameLoopThread.getState() != Thread.State.NEW)
						gameLoopThread = new GameLoopThread(GameView.this);
					gameLoopThread.setRunning(true);
					gameLoopThread.start();
				}
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});
		// configureMatch may ask the activity to exit and return early, but both teams exist by
		// then, so the lines below still have objects to set.
		configureMatch();
		
		// Offline CPU match (id 0): the visitante side is played by the CPU search, at level 1,
		// which randomizeCoordinate maps to ±25.
		if(e.match.id == 0 && this.activity.cpuMatch){
			e.cpu_level = 1;
			local.cpu = false;
			visitante.cpu = true;
		}
	}
	
	/**
	 * Thread en el cual se hace la descarga de la información
	 */
	public class ReceiveThread extends Thread {
	   @Override
	   public void run() {
	         // Fetches the movements that follow e.currentMovementId for this match and appends
	         // each pack to the end of pendingMovements, which draw reads from index 0. draw
	         // starts a new fetch only when the queue is empty and this thread has ended.
	         try{
	        	 downloadingData = true;
	        	 for(MatchMovementPack pack : ic.getMatchMovements(e.match.id, e.currentMovementId)){
	        		 pendingMovements.add(pack);
	        	 }      	 
	        	downloadingData = false;
	         }catch (IOException e) {
	         	e.printStackTrace();
	         }
	   }
	}

	    /**
	     * Turns the activity's match data into game objects in an order the later steps rely on.
	     * First comes the movement id and online fetch, then the touch areas, field size and
	     * friction, ball, teams and shirts, the ten active pieces, the benches and the event
	     * icons, and last the switch to TACTICAL. With fewer than 10 roster entries it asks the
	     * activity to exit and returns before creating any piece.
	     */
	    private void configureMatch() {
			// Resumes one step before current_movement and never goes below 0. The fetch below and
			// the replay check in draw both key on this id.
			GameView.e.currentMovementId = GameView.e.match.current_movement - 1;
	        if(GameView.e.currentMovementId<0) GameView.e.currentMovementId=0;
	        // Only online matches fetch movements. The first fetch starts here and later ones
	        // start from draw.
	        if(GameView.e.MatchIsOnline()) {
	        	receiveThread = new ReceiveThread();
	        	receiveThread.start();
	        }
	        // Touch areas in screen pixels: a 30-px square for help, the 120×50 block at the top
	        // right that drawScoreboard fills with the TV icon and that serves as the menu button,
	        // and the wide bottom button that drawMenu and checkMatchFinished draw.
	        helpCoordinates = new CoordinatesArea(new Coordinate(e.getMobileWidth()-e.px(170), e.px(10)), new Coordinate(e.getMobileWidth()-e.px(140), e.px(40)));
	        scoreboardCoordinates = new CoordinatesArea(new Coordinate(e.getMobileWidth()-e.px(124), e.px(0)), new Coordinate(e.getMobileWidth()-e.px(4), e.px(50)));
	        bottomButtonCoordinates = new CoordinatesArea(new Coordinate(e.px(10), e.getMobileHeight()-e.px(160)), new Coordinate(e.getMobileWidth()-e.px(10), e.getMobileHeight()-e.px(10)));

	        ccsTVIcon = BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.ccstv);
	        HelpIcon = BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.button_icon_help_white);

			GoalDirectionUp = BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.goal_direction_up);
			GoalDirectionDown = BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.goal_direction_down);
			
	        // The field size percentage is raised to at least 78 and then reduced by 22, so the
	        // board uses 56% to 78% of the base dpi. For example 100 becomes 78, and 60 becomes
	        // 56. The value in activity.match is changed in place.
	        if(activity.match.field.size<78) activity.match.field.size = 78;
	        activity.match.field.size  = activity.match.field.size - 22;
	        // Example: a size of 78 with a base width of 1000 dpi passes a width of 780 to
	        // e.setSize, along with the match's wall distance.
	        e.setSize((activity.match.field.size / 100.00)*activity.ccsWidthDpi, (activity.match.field.size / 100.00)*activity.ccsHeightDpi, activity.match.field.wallDistance);

	        field = new Field(GameView.e, activity.match.field.image);
	        // Stored as fractions: 78 becomes 0.78, and a friction of 40 becomes 0.40, the value
	        // handed to e.setFieldFriction.
	        field.size = activity.match.field.size / 100.00;
	        field.friction = activity.match.field.friction / 100.00;
	        GameView.e.setFieldFriction(field.friction);
	        field.generateFieldAreas();

	        // Built from the match ball's size and weight; loadStatics then loads its image, and
	        // the ball starts on the centre spot.
	        ball = new Ball(activity.match.ball.size,activity.match.ball.weight);
	        ball.loadStatics(e,e.activity.match.ball.image);
	        this.ball.setToCenter();
	        
	        // Three-letter defaults stand in for team names the match data does not give.
	        String local_team_name=e.match.local_team_name;
	        if(e.match.local_team_name == null) local_team_name="LOC";
	        
	        String visitante_team_name=e.match.visitante_team_name;
	        if(e.match.visitante_team_name == null) visitante_team_name="VIS";
	        
	        local = new Team(e,e.match.id_local,true,local_team_name, activity.match.local.matchShirt);
	        visitante = new Team(e,e.match.id_visitante,false,visitante_team_name, activity.match.visitante.matchShirt);
	        
	        // Local plays first; changeTurn flips the flag on both teams afterwards.
	        local.isCurrentTurn = true;
	        
	        local.loadStatics(e);
	        // Shirt bitmaps are prepared at the size getMaxSize returns for the whole roster,
	        // bench included, because activity.players holds every entry.
	        local.shirt.loadBitmapToRender(e,(int)getMaxSize(activity.players));
	        this.visitante.loadStatics(e);
	        this.visitante.shirt.loadBitmapToRender(e,(int)getMaxSize(activity.players));

	        // The field takes the local shirt colours.
	        field.color1 = local.shirt.color1;
	        field.color2 = local.shirt.color2;

	        // A roster shorter than 10 cannot fill both sides, so the activity shows a connection
	        // message and exits. The return skips piece creation, the icons and the TACTICAL
	        // switch.
	        if(activity.players.size()<10) {
	        	activity.showMessageOnNextActivity(getString(R.string.problem_connecting_server),false);
        		activity.exitMatch();
        		return;
	        }
	        
	        // Pieces 0 to 4 are local and start in the top part of the field, with 0 as GK on the
	        // top line. Pieces 5 to 9 are visitante in the mirrored spots at the bottom, with 5 as
	        // GK on the bottom line. The second argument equals the list index, which matters
	        // because other code uses a piece's Id as an index into players.
	        players.add(new Player(local, 0, activity.players.get(0).id,activity.players.get(0).name,activity.players.get(0).surname,"GK","ES",activity.players.get(0).number,activity.players.get(0).size,activity.players.get(0).height,activity.players.get(0).weight,activity.players.get(0).strength,activity.players.get(0).technique,activity.players.get(0).posesion,activity.players.get(0).capColor,new Coordinate(e.getFieldWidth() / 2, e.px(0))));
			players.add(new Player(local, 1, activity.players.get(1).id,activity.players.get(1).name,activity.players.get(1).surname,"PL","ES",activity.players.get(1).number,activity.players.get(1).size,activity.players.get(1).height,activity.players.get(1).weight,activity.players.get(1).strength,activity.players.get(1).technique,activity.players.get(1).posesion,activity.players.get(1).capColor,new Coordinate(e.getFieldWidth() / 2-e.getFieldGoalSize()/2, e.getFieldHeight() / 5)));
			players.add(new Player(local, 2, activity.players.get(2).id,activity.players.get(2).name,activity.players.get(2).surname,"PL","ES",activity.players.get(2).number,activity.players.get(2).size,activity.players.get(2).height,activity.players.get(2).weight,activity.players.get(2).strength,activity.players.get(2).technique,activity.players.get(2).posesion,activity.players.get(2).capColor,new Coordinate(e.getFieldWidth() / 2+e.getFieldGoalSize()/2, e.getFieldHeight() / 5)));
			players.add(new Player(local, 3, activity.players.get(3).id,activity.players.get(3).name,activity.players.get(3).surname,"PL","ES",activity.players.get(3).number,activity.players.get(3).size,activity.players.get(3).height,activity.players.get(3).weight,activity.players.get(3).strength,activity.players.get(3).technique,activity.players.get(3).posesion,activity.players.get(3).capColor,new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() * 2 / 5)));
			players.add(new Player(local, 4, activity.players.get(4).id,activity.players.get(4).name,activity.players.get(4).surname,"PL","ES",activity.players.get(4).number,activity.players.get(4).size,activity.players.get(4).height,activity.players.get(4).weight,activity.players.get(4).strength,activity.players.get(4).technique,activity.players.get(4).posesion,activity.players.get(4).capColor,new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() * 2 / 5)));

			// Visitante mirrors local: the goalkeeper on the bottom line, two pieces either side
			// of the goal width at 4/5 height, and two at the quarter widths at 3/5 height.
			players.add(new Player(visitante, 5, activity.players.get(5).id,activity.players.get(5).name,activity.players.get(5).surname,"GK","ES",activity.players.get(5).number,activity.players.get(5).size,activity.players.get(5).height,activity.players.get(5).weight,activity.players.get(5).strength,activity.players.get(5).technique,activity.players.get(5).posesion,activity.players.get(5).capColor,new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight())));
			players.add(new Player(visitante, 6, activity.players.get(6).id,activity.players.get(6).name,activity.players.get(6).surname,"PL","ES",activity.players.get(6).number,activity.players.get(6).size,activity.players.get(6).height,activity.players.get(6).weight,activity.players.get(6).strength,activity.players.get(6).technique,activity.players.get(6).posesion,activity.players.get(6).capColor,new Coordinate(e.getFieldWidth() / 2-e.getFieldGoalSize() / 2, e.getFieldHeight() * 4 / 5)));
			players.add(new Player(visitante, 7, activity.players.get(7).id,activity.players.get(7).name,activity.players.get(7).surname,"PL","ES",activity.players.get(7).number,activity.players.get(7).size,activity.players.get(7).height,activity.players.get(7).weight,activity.players.get(7).strength,activity.players.get(7).technique,activity.players.get(7).posesion,activity.players.get(7).capColor,new Coordinate(e.getFieldWidth() / 2+e.getFieldGoalSize() / 2, e.getFieldHeight() * 4 / 5)));
			players.add(new Player(visitante, 8, activity.players.get(8).id,activity.players.get(8).name,activity.players.get(8).surname,"PL","ES",activity.players.get(8).number,activity.players.get(8).size,activity.players.get(8).height,activity.players.get(8).weight,activity.players.get(8).strength,activity.players.get(8).technique,activity.players.get(8).posesion,activity.players.get(8).capColor,new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() * 3 / 5)));
			players.add(new Player(visitante, 9, activity.players.get(9).id,activity.players.get(9).name,activity.players.get(9).surname,"PL","ES",activity.players.get(9).number,activity.players.get(9).size,activity.players.get(9).height,activity.players.get(9).weight,activity.players.get(9).strength,activity.players.get(9).technique,activity.players.get(9).posesion,activity.players.get(9).capColor,new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() * 3 / 5)));
			
			// Each active piece loads its drawing resources; bench pieces do not load any here.
			for(Player player: this.players) {
				player.loadStatics(e);
			}
			
	        // Bench slots 10 to 14 go to local and 15 to 19 to visitante, each only when the
	        // roster has that entry with an id above 0. Their Ids keep the roster index until a
	        // substitution gives them the replaced piece's Id.
	        if(activity.players.size()>10 && activity.players.get(10).id > 0) {
	        	players_local.add(new Player(local, 10, activity.players.get(10).id,activity.players.get(10).name,activity.players.get(10).surname,"GK","ES",activity.players.get(10).number,activity.players.get(10).size,activity.players.get(10).height,activity.players.get(10).weight,activity.players.get(10).strength,activity.players.get(10).technique,activity.players.get(10).posesion,activity.players.get(10).capColor,new Coordinate(e.getFieldWidth() / 2, e.px(50))));	    
	        }

	        if(activity.players.size()>11 && activity.players.get(11).id > 0) {
	        	players_local.add(new Player(local, 11, activity.players.get(11).id,activity.players.get(11).name,activity.players.get(11).surname,"PL","ES",activity.players.get(11).number,activity.players.get(11).size,activity.players.get(11).height,activity.players.get(11).weight,activity.players.get(11).strength,activity.players.get(11).technique,activity.players.get(11).posesion,activity.players.get(11).capColor,new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() / 5)));	    
	        }
	        
	        if(activity.players.size()>12 && activity.players.get(12).id > 0) {
	        	players_local.add(new Player(local, 12, activity.players.get(12).id,activity.players.get(12).name,activity.players.get(12).surname,"PL","ES",activity.players.get(12).number,activity.players.get(12).size,activity.players.get(12).height,activity.players.get(12).weight,activity.players.get(12).strength,activity.players.get(12).technique,activity.players.get(12).posesion,activity.players.get(12).capColor,new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() / 5)));
	        }
	        
	        if(activity.players.size()>13 && activity.players.get(13).id > 0) {
	        	players_local.add(new Player(local, 13, activity.players.get(13).id,activity.players.get(13).name,activity.players.get(13).surname,"PL","ES",activity.players.get(13).number,activity.players.get(13).size,activity.players.get(13).height,activity.players.get(13).weight,activity.players.get(13).strength,activity.players.get(13).technique,activity.players.get(13).posesion,activity.players.get(13).capColor,new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() * 2 / 5)));
	        }
	        
	        if(activity.players.size()>14 && activity.players.get(14).id > 0) {
	        	players_local.add(new Player(local, 14, activity.players.get(14).id,activity.players.get(14).name,activity.players.get(14).surname,"PL","ES",activity.players.get(14).number,activity.players.get(14).size,activity.players.get(14).height,activity.players.get(14).weight,activity.players.get(14).strength,activity.players.get(14).technique,activity.players.get(14).posesion,activity.players.get(14).capColor,new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() * 2 / 5)));
	        }
	        
	        
	        if(activity.players.size()>15 && activity.players.get(15).id > 0) {
	        	players_visitante.add(new Player(visitante, 15, activity.players.get(15).id,activity.players.get(15).name,activity.players.get(15).surname,"GK","ES",activity.players.get(15).number,activity.players.get(15).size,activity.players.get(15).height,activity.players.get(15).weight,activity.players.get(15).strength,activity.players.get(15).technique,activity.players.get(15).posesion,activity.players.get(15).capColor,new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight()-e.px(50))));	   
	        }
	        
	        if(activity.players.size()>16 && activity.players.get(16).id > 0) {
	        	players_visitante.add(new Player(visitante, 16, activity.players.get(16).id,activity.players.get(16).name,activity.players.get(16).surname,"PL","ES",activity.players.get(16).number,activity.players.get(16).size,activity.players.get(16).height,activity.players.get(16).weight,activity.players.get(16).strength,activity.players.get(16).technique,activity.players.get(16).posesion,activity.players.get(16).capColor,new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() * 4 / 5)));
	        }
	        
	        if(activity.players.size()>17 && activity.players.get(17).id > 0) {
	        	players_visitante.add(new Player(visitante, 17, activity.players.get(17).id,activity.players.get(17).name,activity.players.get(17).surname,"PL","ES",activity.players.get(17).number,activity.players.get(17).size,activity.players.get(17).height,activity.players.get(17).weight,activity.players.get(17).strength,activity.players.get(17).technique,activity.players.get(17).posesion,activity.players.get(17).capColor,new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() * 4 / 5)));
	        }
	        
	        if(activity.players.size()>18 && activity.players.get(18).id > 0) {
	        	players_visitante.add(new Player(visitante, 18, activity.players.get(18).id,activity.players.get(18).name,activity.players.get(18).surname,"PL","ES",activity.players.get(18).number,activity.players.get(18).size,activity.players.get(18).height,activity.players.get(18).weight,activity.players.get(18).strength,activity.players.get(18).technique,activity.players.get(18).posesion,activity.players.get(18).capColor,new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() * 3 / 5)));
	        }
	        
	        if(activity.players.size()>19 && activity.players.get(19).id > 0) {
	        	players_visitante.add(new Player(visitante, 19, activity.players.get(19).id,activity.players.get(19).name,activity.players.get(19).surname,"PL","ES",activity.players.get(19).number,activity.players.get(19).size,activity.players.get(19).height,activity.players.get(19).weight,activity.players.get(19).strength,activity.players.get(19).technique,activity.players.get(19).posesion,activity.players.get(19).capColor,new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() * 3 / 5)));
	        }


	        // Appended in a fixed order that drawMessages indexes: 0 referee, 1 yellow card, 2 red
	        // card, 3 goal, 4 passivity, 5 advantage, which is also used for out of bounds.
	        matchIcons.add(BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.match_icon_reeferee));
	        matchIcons.add(BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.match_icon_yellowcard));
	        matchIcons.add(BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.match_icon_redcard));
	        matchIcons.add(BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.match_icon_goal));
	        matchIcons.add(BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.match_icon_passivity));
	        matchIcons.add(BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.match_icon_advantage));

	        // Both goalkeepers sit exactly on their goal lines, at y 0 for piece 0 and at the
	        // field height for piece 5. Each start spot is set first, and the current spot is then
	        // taken from a clone of it.
	        players.get(0).StartPosition.set(new Coordinate(e.getFieldWidth() / 2, 0));
			players.get(5).StartPosition.set(new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight()));

	        players.get(0).Position.set(players.get(0).StartPosition.clone());
	        players.get(5).Position.set(players.get(5).StartPosition.clone());
	        
	        // Every match opens in TACTICAL mode with the ball on the centre spot.
	        GameView.e.setGameMode("TACTICAL",ball);
		    GameView.e.render();

	    }
	    
	    /**
	     * Returns the largest roster size scaled by the field width over 300. getFieldWidth yields
	     * an int, so the factor is a whole number: width 600 gives 2 and a size of 30 becomes 60,
	     * while width 599 gives a factor of 1. An empty roster returns 0.
	     */
	    public double getMaxSize(ArrayList<MyTeamPlayer> players) {
			double maxSize = 0.0;
	    	for(MyTeamPlayer player: players) {
	    		if(player.size>maxSize) maxSize = player.size;
	    	}
	    	double widthFactor = (e.getFieldWidth() / 300);
			return maxSize * widthFactor;
	    }




    /**
     * Does one frame's work in this order: the CPU turn, polling for downloaded movements,
     * flushing outgoing ones, the first-frame setup, and then, while gameRender holds, physics,
     * drawing, overlays, the replay of the queue head and the match-end check. Once the activity
     * is exiting it returns at once.
     */
    @Override
    public void draw (Canvas canvas) {
        if (activity.exitGame)
            return;

        e.restartIterations();

        // The CPU acts only while nothing is moving, and only every few frames (see
        // cpuWaitingTime). Tactical modes place pieces with setCPUTactic; PLAY runs one step of
        // the move search.
        if (! e.somethingInMovement && e.cpuTurn(local, visitante)) {
            if (cpuWaitingTime > 5) {
                cpuWaitingTime = 0;
                if (e.inTacticalMode())
                    setCPUTactic();
                else
                    setCPUMovement();
            }
            cpuWaitingTime++;
        }
        else {
            //  CPU Finishing the movement
            if (e.cpuTurn(local, visitante)) {
                // During a CPU turn with something moving, the movement is closed only once
                // neither any piece nor the ball is moving. Clearing somethingInMovement then lets
                // the branch above take the next CPU step.
                boolean playersInMovement = false;
                for (Player player : this.players) {
                    if (!playersInMovement && player.movement) {
                        playersInMovement = true;
                    }
                }
                if (!playersInMovement && this.ball.movement) {
                    playersInMovement = true;
                }
                if (!playersInMovement)  {
                    e.finishingMovement();
                    e.somethingInMovement = false;
                }
            }
        }

        if (! e.matchFinished) {
            // Polling for online moves: the counter grows each frame. A new ReceiveThread starts
            // once it exceeds 50, but only off the local device's turn, with an empty queue and no
            // fetch still running. Starting a fetch resets the counter.
            if (downloadingDataCycle > 50 && ! e.LocalDeviceTurn(local, visitante) && pendingMovements.size() == 0 && !receiveThread.isAlive()) {
                downloadingDataCycle = 0;
                receiveThread = new ReceiveThread();
                receiveThread.start();
            }
            else
                downloadingDataCycle++;
        }

        // Outgoing movements queued through addMovementToSend are handed to the activity on every
        // frame, before anything else is drawn.
        activity.sendMovements();


        // View-only while anything waits in the queue or the match is over. onTouchEvent also
        // rejects touches while the queue is not empty.
        if (pendingMovements.size() > 0 || e.matchFinished) e.onlyViewMode = true;
        else e.onlyViewMode = false;

        if (startMatch) {
            // An online match resuming past movement 0 waits here with an empty queue. The field
            // is drawn under a dimmed loading text and render is cleared. startMatch stays true,
            // so this repeats each frame until ReceiveThread delivers.
            if (e.MatchIsOnline() &&
                    e.currentMovementId != 0 &&
                    pendingMovements.size() <= 0
            ) {
                field.onDraw(canvas);
                render = false;

                int screenWidth = e.getMobileWidth();
                int screenHeight = e.getMobileHeight();
                Rect r = new Rect(0, 0, screenWidth, screenHeight);
                paint.setColor(Color.parseColor("#80000000"));
                canvas.drawRect(r, paint);

                paint.setColor(Color.parseColor("#BBFFFFFF"));
                paint.setTextSize(e.getMobileHeight() / 25);
                String startString = getString(R.string.loading_);
                // The text is centred horizontally. Adding a quarter of the font height to the
                // midline lowers the baseline so the text sits near the middle of the screen.
                canvas.drawText(startString, (e.getMobileWidth()/2) - (paint.measureText(startString) / 2), (e.getMobileHeight()/2) + ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4), paint);
            }
            else {
                render = true;
                // First pack: a post state jumps straight to the result of that movement.
                // Otherwise its pre state starts either a play move (game_mode 1) or a tactic.
                if (pendingMovements.size() > 0) {
                    if (pendingMovements.get(0).post != null) { // last position for the first movement
                        currentMovement = pendingMovements.get(0).post;
                        placeMatchMovement();
                    }
                    else if (pendingMovements.get(0).pre != null) { // select the pre movement mode
                        currentMovement = pendingMovements.get(0).pre;
                        if (currentMovement.game_mode == 1) {
                            startMovement();
                        }
                        else {
                            setTactic();
                        }
                    }
                }
                startMatch = false;
            }
        }
        else {

            if (gameRender()) {
                // drawMessages set synchMessageVisible on an earlier frame. This frame keeps that
                // overlay on screen for one second, then clears the three sync flags.
                if (e.synchMessageVisible) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    e.synchRequiredDetected = false;
                    e.synchRequiredFinished = false;
                    e.synchMessageVisible = false;
                }
                field.onDraw(canvas);
                // Once the cloned movement has a non-empty serialitzation, pieces and ball may
                // move again (see the two updatePosition guards below).
                if (serializationInProgress) {
                    if (currentMovementCloned.serialitzation != null && !"".equals(currentMovementCloned.serialitzation)) {
                        serializationInProgress = false;
                    }
                }


                // Possession guide from the ball to the nearest piece of a human side: the same
                // line is drawn three times with widths r/2, r and 2r and falling alpha, which
                // gives it a soft edge.
                if (!isSimulating() && e.ballInPosession && nearPlayerId != -1 && !players.get(nearPlayerId).team.cpu) { // linea de sintonia entre jugador y balon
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


                // Physics order: every available piece, then possession, then the ball. None of it
                // runs while serialization is in progress.
                for (Player player : this.players) {
                    if (player.isAvailable() && ! serializationInProgress)
                        player.updatePosition(this.players, this.ball, field);
                }
                checkPlayersPosesion(this.players);

                // While the CPU search plays its candidates nothing on the field is drawn unless
                // debug_simulation is on; the physics still run.
                if (!isSimulating() || e.debug_simulation) { // Dibujamos los jugadores solo si no estamos simulando


                    if (nearPlayerId != -1 && !players.get(nearPlayerId).team.cpu)
                        players.get(nearPlayerId).drawPosesion(canvas);

                    for (Player player : this.players) {
                        if (player.isAvailable())
                            player.onDraw(canvas);
                    }

                    // Marks the finger when the last tactical drag was refused by
                    // setTacticalPosition. The mark is 1.4 times the dragged piece's radius and
                    // fades outward.
                    if (e.getGameMode().equals("TACTICAL") && drawRedOval) {
                        if (playerSelected > -1 && playerSelected < players.size() && field.fullFieldAndBounds.inArea(Touch)) {
                            // A separate Paint keeps the gradient shader off the shared paint.
                            Paint paint = new Paint();
                            if (players.size() > playerSelected) {
                                Shader shader = new RadialGradient(e.gX(Touch.getX()), e.gY(Touch.getY()), e.px(players.get(playerSelected).getRadius() * 1.4), Color.parseColor("#90d60000"), Color.parseColor("#00d60000"), Shader.TileMode.CLAMP);
                                paint.setShader(shader);
                                canvas.drawCircle(e.gX(Touch.getX()), e.gY(Touch.getY()), e.px(players.get(playerSelected).getRadius() * 1.4), paint);
                            }
                        }
                    }

                    paint.setTypeface(SfEspresso);

                }


                // The ball moves after the pieces, so collisions with pieces use their positions
                // from this frame.
                if (! serializationInProgress)
                    ball.updatePosition(this.players, field);



                // Fast-forward the simulation while no pieces overlap and the ball stays inside the field
                if (isSimulating() && !e.debug_simulation) {
                    // The extra steps run only while the ball is inside the field and at least two
                    // ball radii from both goal lines, which leaves goals and outs to the regular
                    // updates.
                    if (field.fullField.inArea(ball.Position) && ball.Position.getY() > ball.getRadius()*2 && ball.Position.getY() < e.getFieldHeight() - ball.getRadius()*2) {
                        boolean out = true;
                        boolean atleastOneMovement = false;
                        int iterations = 0;
                        // Up to 100 extra steps per frame. Each step first checks that no two
                        // available pieces overlap and that no piece touches the ball; if all is
                        // clear, every moving body advances by its speed and loses its
                        // acceleration and friction. The loop stops at the first contact, when
                        // everything has stopped, after 100 steps, or when the ball leaves the
                        // band.
                        do {
                            iterations += 1;

                            out = true;
                            for (Player player : this.players) {
                                if (player.isAvailable()) {
                                    for (Player player2 : this.players) {
                                        if (player.Id != player2.Id && player2.isAvailable() && e.distance(player.Position, player2.Position) < player.getRadius() + player2.getRadius()) {
                                            out = false;
                                        }
                                    }
                                    if (e.distance(player.Position, ball.Position) < player.getRadius() + ball.getRadius()) {
                                        out = false;
                                    }
                                }
                            }


                            if (out) {
                                atleastOneMovement = false;
                                for (Player player : this.players) {
                                    if (player.isAvailable() && player.movement) {
                                        player.Position.move(player.angle, player.speed);
                                        player.speed -= player.aceleration;
                                        player.speed -= (e.getFieldFriction() * player.getFriction());
                                        if (player.speed > 0.0)
                                            atleastOneMovement = true;
                                        else
                                            player.speed = 0.0;
                                    }
                                }
                                if (ball.movement) {
                                    // The ball's step is scaled by 0.8 and by its altitude:
                                    // altitude 0 keeps the full 0.8, 37.5 gives 0.4, and 75 gives
                                    // 0. With effect on, the angle turns by effectAngle at every
                                    // step.
                                    ball.Position.move(ball.angle, ball.speed*0.8*(1-(ball.ballAltitude/75)));
                                    if (ball.effectBall) {
                                        ball.angle -= ball.effectAngle;
                                    }
                                    ball.speed -= ball.aceleration;
                                    ball.speed -= (e.getFieldFriction() * ball.getFriction());
                                    if (ball.speed > 0.0)
                                        atleastOneMovement = true;
                                    else
                                        ball.speed = 0.0;
                                }
                            }
                        } while (out && atleastOneMovement && iterations < 100 && field.fullField.inArea(ball.Position) && ball.Position.getY() > ball.getRadius()*2 && ball.Position.getY() < e.getFieldHeight() - ball.getRadius()*2);
                    }
                }


                // Its return value is not kept here. goalScored caches the side on the first frame
                // of a goal, and drawMessages calls it again.
                ball.checkGoal();

                // The ball gets a true flag only on the local device's human turn.
                if (!isSimulating() || e.debug_simulation) // Dibujamos el balon solo si no estamos simulando
                    ball.onDraw(canvas, e.LocalDeviceTurn(local, visitante) && ! e.cpuTurn(local, visitante));

                checkPassivity();
                // onDrawPost runs after the pieces and the ball, so whatever it draws lies on top
                // of them.
                field.onDrawPost(canvas, ball);

                // Overlays in stacking order: scoreboard, event messages, the pause or
                // substitution menu, and the help page on top.
                drawScoreboard(canvas);
                drawMessages(canvas);

                if (showMenu) {
                    if (menuType == 0) {
                        drawMenu(canvas);
                    }
                    else {
                        drawMenuChanges(canvas);
                    }
                }
                if (showHelp) {
                    drawMenuHelp(canvas);
                }


                // Replay of the queue head: it is acted on only when its pre movement carries the
                // current movement id. It starts once, while nothing moves and no finish is
                // pending; the event checks then run on every frame until endMovement closes it.
                if (pendingMovements != null && pendingMovements.size() > 0) {
                    if (pendingMovements.get(0).pre != null) {
                        if (pendingMovements.get(0).pre.match_movement == e.currentMovementId) {
                            if (!e.somethingInMovement && !e.movementFinished) {
                                currentMovement = pendingMovements.get(0).pre;
                                if (currentMovement.game_mode == 1) {
                                    startMovement();
                                }
                                else {
                                    setTactic();
                                }
                            }

                            // Uses & rather than &&, so all three checks run on every frame. Any
                            // check that handled an event clears render, which skips the match-end
                            // check now and sends the next frame into the pause branch below.
                            render = render & (!goalScored());
                            render = render & (!faultDetected());
                            render = render & (!outOfBounds());

                            if (e.movementFinished)
                                endMovement();
                        }
                    }

                }

                // The final result is checked only on a real frame in which no event was handled.
                if (!isSimulating() && render)
                    checkMatchFinished(canvas);
            }
            else {
                try {
                    // Pause after a goal, fault or out: render comes back on and the thread sleeps
                    // 2 s, except while the CPU search is running.
                    render = true;
                    if (!isSimulating())
                        Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Makes one CPU tactical submission per call. In TACTICAL mode it sets one of seven random
     * formations on the side that places now and jitters that side. In every tactical mode it then
     * nudges the CPU piece nearest the ball (or the goalkeeper on a penalty), builds a wall for a
     * FAULT, and queues the board as a tactical MatchMovement. After the second submission it
     * switches to PLAY.
     */
    public void setCPUTactic() {

        if (e.getGameMode().equals("TACTICAL")) {
            // los jugadores 5 a 9 se colocan desde el fondo del campo hacia arriba, los jugadores 0 a 4 desde arriba hacia abajo
            double offsetY;
            int firstPlayer;
            int direction;
            // tacticsSet counts the submissions in this phase. With 0 on local's turn, or 1 on
            // visitante's, the formation goes to pieces 5 to 9 from the bottom line upward
            // (offsetY is the height, direction -1). Otherwise pieces 0 to 4 are placed from the
            // top down. Example: height 1000, case 0, bottom side puts the first piece at -50 +
            // 1000 = 950.
            if (local.isCurrentTurn && e.tacticsSet == 0 ||
                    visitante.isCurrentTurn && e.tacticsSet == 1) {
                offsetY = e.getFieldHeight();
                firstPlayer = 5;
                direction = -1;
            } else {
                offsetY = 0;
                firstPlayer = 0;
                direction = 1;
            }
            // A whole number from 0 to 6 inclusive, one per formation below.
            switch ((int) generateRandomNumber(0, 6)) {
                case 0:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() * 2 / 5, e.getFieldHeight() * direction * 3 / 18 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 3 / 5, e.getFieldHeight() * direction * 3 / 18 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() / 5, e.getFieldHeight() * direction * 4 / 18 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() * 4 / 5, e.getFieldHeight() * direction * 4 / 18 + offsetY));

                    break;
                case 1:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() * 2 / 6, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() * 4 / 6, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 4 / 10, e.getFieldHeight() * direction * 3 / 20 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() * 6 / 10, e.getFieldHeight() * direction * 3 / 20 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() / 2, direction * e.getFieldHeight() / 4 + offsetY));

                    break;
                case 2:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() * 3 / 10, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 7 / 10, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() * 4 / 10, e.getFieldHeight() * direction * 2 / 16 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() * 6 / 10, e.getFieldHeight() * direction * 2 / 16 + offsetY));

                    break;
                case 3:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() * 3 / 8, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() / 2, direction * 3 * e.getFieldHeight() / 20 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 5 / 8, e.getFieldHeight() * direction * 4 / 20 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() * 7 / 8, direction * 5 * e.getFieldHeight() / 20 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() * 2 / 6, direction * 4 * e.getFieldHeight() / 10 + offsetY));


                    break;
                case 4:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() * 3 / 8, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() * direction * 3 / 20 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 5 / 8, e.getFieldHeight() * direction * 3 / 20 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() * 6 / 8, direction * 3 * e.getFieldHeight() / 10 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() / 2, direction * 4 * e.getFieldHeight() / 10 + offsetY));

                    break;
                case 5:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() * 3 / 8, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() * direction * 3 / 20 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 5 / 8, direction * 3 * e.getFieldHeight() / 20 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() * 6 / 8, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() / 2, direction * 4 * e.getFieldHeight() / 10 + offsetY));

                    break;
                case 6:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() * direction / 10 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() * 3 / 8, e.getFieldHeight() * direction * 2 / 10 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 5 / 8, e.getFieldHeight() * direction * 2 / 10 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() * 3 / 8, e.getFieldHeight() * direction * 4 / 10 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() * 5 / 8, e.getFieldHeight() * direction * 4 / 10 + offsetY));

                    break;
                default:
                    break;
            }

            // desplazar un poco al azar a los jugadores locales
            if (local.isCurrentTurn && e.tacticsSet == 1 ||
                    visitante.isCurrentTurn && e.tacticsSet == 0) {
                // The jitter goes to the side that was just placed: local when tacticsSet is 1 on
                // local's turn or 0 on visitante's. The offset is a whole number within ±radius/4,
                // e.g. ±2 for radius 10.
                for (Player p : players) {
                    if (p.team.isLocal()) {
                        p.setPosition(new Coordinate(p.Position.getX() + generateRandomNumber(-p.getRadius() / 4, p.getRadius() / 4),
                                p.Position.getY() + generateRandomNumber(-p.getRadius() / 4, p.getRadius() / 4)));
                    }
                }
            }

            // desplazar un poco al azar a los jugadores visitantes
            if (local.isCurrentTurn && e.tacticsSet == 0 ||
                    visitante.isCurrentTurn && e.tacticsSet == 1) {
                for (Player p : players) {
                    if (p.team.isVisitante()) {
                        p.setPosition(new Coordinate(p.Position.getX() + generateRandomNumber(-p.getRadius() / 4, p.getRadius() / 4),
                                p.Position.getY() + generateRandomNumber(-p.getRadius() / 4, p.getRadius() / 4)));
                    }
                }
            }
        }

        // Both counters advance before the movement is built, so the queued tactic carries the new
        // count and id.
        e.tacticsSet++;
        e.currentMovementId++;

        // seleccionar el jugador mas cercano

        double nearDistance = 500;
        // Index of an available CPU goalkeeper, the last one in list order, or -1 when there is
        // none.
        int goalKeeperId = -1;

        // Keeps the available CPU player closest to the ball, but only within 500 units; if none
        // is that close, cpuNearPlayerId keeps its previous value, and while that is -1 no player
        // is nudged. The Id is later used as an index into players, so each Id must equal that
        // player's position in the list.
        for (Player p : players) {
            if (p.isAvailable() && p.team.cpu && e.distance(p.Position, ball.Position) < nearDistance) {
                cpuNearPlayerId = p.Id;
                nearDistance = e.distance(p.Position, ball.Position);

                if (p.Type == "GK") {
                    goalKeeperId = p.Id;
                }
            }

            if (p.Type == "GK" && p.isAvailable() && p.team.cpu) {
                goalKeeperId = p.Id;
            }
        }

        // mover el jugador mas cercano un poco en eje x positivo o negativo
        double i = generateRandomNumber(0, 2);
        // i picks the nudge: 0 none, 1 to the right, 2 to the left. cantidadMover (1 to 3) picks a
        // fraction of the piece size: 0.75, 0.70 or 0.65 with the ball on either penalty spot, and
        // otherwise 0.75, 0.50 or 0.25. Example: size 40 with value 2 away from the spots moves
        // the piece 20 units.
        double cantidadMover = generateRandomNumber(1, 3);
        double porcentajeMover = 0.75;
        // The penalty spots are the centre-line points one sixth of the height from each goal
        // line. Being within 1 unit counts as on the spot.
        if (e.distance(ball.Position, new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() / 6)) < 1) {
            switch ((int) cantidadMover) {
                case 1:
                    porcentajeMover = 0.75;
                    break;
                case 2:
                    porcentajeMover = 0.70;
                    break;
                case 3:
                    porcentajeMover = 0.65;
                    break;
            }
        } else if (e.distance(ball.Position, new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() - e.getFieldHeight() / 6)) < 1) {
            switch ((int) cantidadMover) {
                case 1:
                    porcentajeMover = 0.75;
                    break;
                case 2:
                    porcentajeMover = 0.70;
                    break;
                case 3:
                    porcentajeMover = 0.65;
                    break;
            }

        } else {
            switch ((int) cantidadMover) {
                case 1:
                    porcentajeMover = 0.75;
                    break;
                case 2:
                    porcentajeMover = 0.50;
                    break;
                case 3:
                    porcentajeMover = 0.25;
                    break;
                default:
                    porcentajeMover = 0.50;
                    break;
            }
        }
        // en modo penal con el balon en el punto de penal inferior se mueve el arquero
        if (e.getGameMode().equals("PENALTY")) {

            // On a penalty from the bottom spot the goalkeeper is shifted; from the top spot the
            // nearest CPU piece is shifted instead.
            if (e.distance(ball.Position, new Coordinate(e.getFieldWidth()/2,e.getFieldHeight()-e.getFieldHeight()/6))<1) {

                if (i == 1) {
                    players.get(goalKeeperId).setPosition(new Coordinate(players.get(goalKeeperId).Position.getX()+players.get(goalKeeperId).getSize()*porcentajeMover,players.get(goalKeeperId).Position.getY()));
                }
                if (i == 2) {
                    players.get(goalKeeperId).setPosition(new Coordinate(players.get(goalKeeperId).Position.getX()-players.get(goalKeeperId).getSize()*porcentajeMover,players.get(goalKeeperId).Position.getY()));
                }

            } else if (cpuNearPlayerId != -1) {
                if (i == 1) {
                    players.get(cpuNearPlayerId).setPosition(new Coordinate(players.get(cpuNearPlayerId).Position.getX()+players.get(cpuNearPlayerId).getSize()*porcentajeMover,players.get(cpuNearPlayerId).Position.getY()));

                }
                if (i == 2) {
                    players.get(cpuNearPlayerId).setPosition(new Coordinate(players.get(cpuNearPlayerId).Position.getX()-players.get(cpuNearPlayerId).getSize()*porcentajeMover,players.get(cpuNearPlayerId).Position.getY()));
                }
            }

        } else if (cpuNearPlayerId != -1) {

            if (i == 1) {
                players.get(cpuNearPlayerId).setPosition(new Coordinate(players.get(cpuNearPlayerId).Position.getX()+players.get(cpuNearPlayerId).getSize()*porcentajeMover,players.get(cpuNearPlayerId).Position.getY()));

            }
            if (i == 2) {
                players.get(cpuNearPlayerId).setPosition(new Coordinate(players.get(cpuNearPlayerId).Position.getX()-players.get(cpuNearPlayerId).getSize()*porcentajeMover,players.get(cpuNearPlayerId).Position.getY()));
            }
        }

        // FAULT: the goalkeeper goes back to its start spot. Then, only on local's turn with the
        // ball in the bottom half, the first available visitante piece returns to its start and
        // each next one is placed against it, to the left or right depending on whether the ball
        // lies in the left or right third.
        if (e.getGameMode().equals("FAULT")) {
            // el arquero vuelve a su posicion inicial; los jugadores 5 a 9 disponibles se colocan junto al primero de ellos
            players.get(goalKeeperId).setToStartPosition();
            if (local.isCurrentTurn) {
                if (ball.Position.getY()>=e.getFieldHeight()/2) {
                    int playerBased = 5;
                    int mode = 1;
                    // mode runs from 1 to 5 as available pieces are found. playerBased is the
                    // piece each next one is placed against, and it moves up in mode 4 when the
                    // ball is in an outer third.
                    for (int h = 5; h < 10; h++) {
                        if (players.get(h).isAvailable()) {
                            if (mode == 1) {
                                players.get(h).setToStartPosition();
                                mode = 2;
                                playerBased = h;
                            } else if (mode == 2) {
                                if (ball.Position.getX() < e.getFieldWidth()/ 3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() - players.get(playerBased).getRadius() - players.get(h).getRadius(), players.get(playerBased).Position.getY()-ball.getRadius()*2));
                                } else if (ball.Position.getX() > e.getFieldWidth() - e.getFieldWidth() / 3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() + players.get(playerBased).getRadius() + players.get(h).getRadius(), players.get(playerBased).Position.getY()-ball.getRadius()*2));
                                }
                                mode = 3;
                            } else if (mode == 3) {
                                if (ball.Position.getX() < e.getFieldWidth() / 3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() + players.get(playerBased).getRadius() + players.get(h).getRadius(), players.get(playerBased).Position.getY()-ball.getRadius()*2));
                                } else if (ball.Position.getX() > e.getFieldWidth() - e.getFieldWidth() / 3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() - players.get(playerBased).getRadius() - players.get(h).getRadius(), players.get(playerBased).Position.getY()-ball.getRadius()*2));
                                }
                                mode = 4;
                            } else if (mode == 4) {
                                if (ball.Position.getX() < e.getFieldWidth() / 3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() - ball.getRadius()*2, players.get(playerBased).Position.getY()-players.get(playerBased).getRadius()-players.get(h).getRadius()));
                                    playerBased = h;
                                } else if (!(ball.Position.getX() > e.getFieldWidth() - e.getFieldWidth() / 3)) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() + players.get(h).getRadius(), players.get(playerBased).Position.getY()-players.get(playerBased).getRadius()*2-players.get(h).getRadius()*2));
                                } else {

                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX()+ ball.getRadius()*2, players.get(playerBased).Position.getY()-players.get(playerBased).getRadius()-players.get(h).getRadius()));
                                    playerBased = h;
                                }
                                mode = 5;
                            } else if (mode == 5) {
                                if (ball.Position.getX() < e.getFieldWidth() /3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() + players.get(playerBased).getRadius() + players.get(h).getRadius(), players.get(playerBased).Position.getY()-ball.getRadius()*2));
                                } else if (ball.Position.getX() > e.getFieldWidth() - e.getFieldWidth() / 3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() - players.get(playerBased).getRadius() - players.get(h).getRadius(), players.get(playerBased).Position.getY()-ball.getRadius()*2));
                                } else {
                                    // si balon en el centro, mover el resto muy cerca
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() - players.get(h).getRadius(), players.get(playerBased).Position.getY()-players.get(playerBased).getRadius()*2-players.get(h).getRadius()*2));
                                }

                            }

                        }
                    }
                }
            }
        }

        // The board is saved as a tactical movement and queued as its own pack. canTouchMenu is
        // cleared so this frame's touches do not reach the menu.
        currentMovement = new MatchMovement(e.user, e.match.id, e.currentMovementId, e.gameMode, e.tacticsSet);
        currentMovement.setTactical(local, visitante, e.gameMode, checkCurrentTurn(), remainingMoves, ball, players);
        currentMovement.tactical = e.tacticsSet;
        pendingMovements.add(new MatchMovementPack(currentMovement.clone()));
        canTouchMenu = false;

        // Two submissions close the phase: the selection and nearest-piece state are cleared, the
        // referee sounds, and PLAY starts.
        if (e.tacticsSet >= 2) {
            e.tacticsSet = 0;

            if (playerSelected != -1)
                players.get(playerSelected).tacticalSelected = false;

            playerSelected = -1;
            nearPlayerId = -1;
            nearPlayerDistance = 500;
            cpuNearPlayerId = -1;

            playSound(this.refereeSound);
            e.setGameMode("PLAY", ball);
        }
    }

    /**
     * One step of the CPU move search, called from draw every few frames outside tactical modes.
     * Each round pushes the side's pieces onto simulatedPendingPlayers. Each call rates the
     * candidate that just played out, restores the board from previousSimulatingMovement, and
     * queues the next candidate (piece, aim angle, swipe time and maybe a ball rotation), which
     * draw plays with e.simulating set. When the stack empties or cpuLoops passes 50, the best
     * candidate is replayed for real and the search state is reset.
     */
    public void setCPUMovement(){
        // Finish condition: while simulating, either no piece is left to try or more than 50
        // candidates have been rated in this round.
        if((isSimulating() && (simulatedPendingPlayers.size() == 0 || cpuLoops > 50))){
            e.simulating = false;
            ball.outOfBoundsKickOff = false;
            // The candidate that has just played out is rated before the comparison, so the last
            // one counts too.
            calculateSimulationRating();
            if(simulatingMovements.size() > 0){
                simulatingMovements.get(simulatingMovements.size() - 1).simulationRating = currentMovement.simulationRating;
            }
            simulatedPendingPlayers.clear();
            previousSimulatingMovement = null;
            int simulationMejorRating = -10000000;
            int simulationMejorMovement = 0;
            int loopId = 0;
            for(MatchMovement simulatedMovement : simulatingMovements){
                // The highest rating wins. Ties are decided by a coin toss, so an equal candidate
                // later in the list can replace an earlier one.
                if(simulatedMovement.simulationRating > simulationMejorRating || (simulatedMovement.simulationRating == simulationMejorRating && generateRandomNumber(0, 1) == 0)){
                    simulationMejorRating = simulatedMovement.simulationRating;
                    simulationMejorMovement = loopId;
                }
                loopId++;
            }
            // If more than five candidates were tried and even the best scored below -10000, the
            // best is rewritten as a direct swipe from its piece toward (width/2, height) lasting
            // 500 ms, with a rating of 0.
            if(simulationMejorRating < -10000 && simulatingMovements.size() > 5){
                simulatingMovements.get(simulationMejorMovement).simulationRating = 0;
                simulatingMovements.get(simulationMejorMovement).TouchStart = simulatingMovements.get(simulationMejorMovement).players.get(simulatingMovements.get(simulationMejorMovement).playerSelected).Position.clone();
                simulatingMovements.get(simulationMejorMovement).TouchEnd = new Coordinate(e.getFieldWidth()/2, e.getFieldHeight());
                simulatingMovements.get(simulationMejorMovement).timeDiff = 500;
            }
            // The winner is cloned into currentMovement and setPreMovement restores its starting
            // board. The id steps back by one to undo the step that each simulated run's
            // endMovement added, and the winner is queued so draw replays it with simulating off.
            currentMovement = simulatingMovements.get(simulationMejorMovement).clone();
            setPreMovement();
            e.currentMovementId--;
            pendingMovements.add(new MatchMovementPack(currentMovement.clone()));
            simulatingMovements.clear();
            e.vibrate(1);
            playSound(movementSound);
            players.get(playerSelected).movementSelected = false;
            cpuLoops = 0;
            // The search state returns to the same defaults the fields start with, ready for the
            // next CPU turn.
            minAngleRange = 0.0;
            maxAngleRange = 0.0;
            currentAngle = 0.0;

            rangCurrentAngle = Math.PI/12;
            minAngleRangeRotation = 0.0;

            maxAngleRangeRotation = 0.0;

            currentAngleRotation = 0.0;

            rangCurrentAngleRotation = Math.PI/12;

            currentGoalDistance = 5000.0;

            timeDiffMin = 50;

            timeDiffMax = 300;

            rangTimeDiff = 200;

            timeDiff = 300;
            simulationIteration = 0;
            e.currentBallMovement = 0;
            e.cpu_simulating_puntuation = 0;
        }else {
            // Still searching: the candidate just played is rated and the rating is copied onto
            // its entry, and the touch and possession flags of its pieces are cleared. The board
            // snapshot is then restored and the id stepped back, as above.
            if (e.simulating) {
                cpuLoops++;
                calculateSimulationRating();
                if(simulatingMovements.size() > 0){
                    simulatingMovements.get(simulatingMovements.size() - 1).simulationRating = currentMovement.simulationRating;
                }
                for(Player player : simulatingMovements.get(simulatingMovements.size() - 1).players){
                    player.ballTouchedInThisMovement = false;
                    player.hasPosesion = false;
                }
                currentMovement = previousSimulatingMovement.clone();
                setPreMovement();
                e.currentMovementId--;
            }
            // A new round starts when no search is running, or when the stack is empty and no more
            // than 10 candidates have been tried. Every available piece of the side on turn goes
            // on the stack, except the one recorded in ball.touchedAfterTacticalPlayerId.
            if(!e.simulating || ((simulatedPendingPlayers.size() == 0) && simulatingMovements.size() <= 10)) {
                if(checkCurrentTurn() == 1){
                    if(players.get(0).isAvailable() && ball.touchedAfterTacticalPlayerId != 0){
                        simulatedPendingPlayers.add(0);
                    }
                    if(players.get(1).isAvailable() && ball.touchedAfterTacticalPlayerId != 1){
                        simulatedPendingPlayers.add(1);
                    }
                    if(players.get(2).isAvailable() && ball.touchedAfterTacticalPlayerId != 2){
                        simulatedPendingPlayers.add(2);
                    }
                    if(players.get(3).isAvailable() && ball.touchedAfterTacticalPlayerId != 3){
                        simulatedPendingPlayers.add(3);
                    }
                    if(players.get(4).isAvailable() && ball.touchedAfterTacticalPlayerId != 4){
                        simulatedPendingPlayers.add(4);
                    }
                }else{
                    if(players.get(5).isAvailable() && ball.touchedAfterTacticalPlayerId != 5){
                        simulatedPendingPlayers.add(5);
                    }
                    if(players.get(6).isAvailable() && ball.touchedAfterTacticalPlayerId != 6){
                        simulatedPendingPlayers.add(6);
                    }
                    if(players.get(7).isAvailable() && ball.touchedAfterTacticalPlayerId != 7){
                        simulatedPendingPlayers.add(7);
                    }
                    if(players.get(8).isAvailable() && ball.touchedAfterTacticalPlayerId != 8){
                        simulatedPendingPlayers.add(8);
                    }
                    if(players.get(9).isAvailable() && ball.touchedAfterTacticalPlayerId != 9){
                        simulatedPendingPlayers.add(9);
                    }
                }
                // Sort pending players by descending distance to the ball, so the nearest one is taken first from the end
                boolean ordenated = true;
                // Bubble passes repeat until one pass makes no swap, which leaves the nearest
                // piece at the end of the list.
                do{
                    ordenated = true;
                    for(int n = 1; n < simulatedPendingPlayers.size(); n++){
                        if(e.distance(players.get(simulatedPendingPlayers.get(n - 1)).Position, ball.Position) < e.distance(players.get(simulatedPendingPlayers.get(n)).Position, ball.Position)){
                            int playerTemp = simulatedPendingPlayers.get(n - 1);
                            simulatedPendingPlayers.set(n - 1, simulatedPendingPlayers.get(n));
                            simulatedPendingPlayers.set(n, playerTemp);
                            ordenated = false;
                        }
                    }
                }while(!ordenated);
                // At an out-of-bounds kick-off, or before the first touch after tactics, only the
                // nearest piece is tried. It is copied into slot 0, then indexes 4, 3, 2 and 1 are
                // removed in that order so each removal leaves the lower indexes in place.
                // Example: five pieces sorted from far to near end up as one entry, the nearest.
                if(ball.outOfBoundsKickOff || !ball.touchedAfterTactical){
                    simulatedPendingPlayers.set(0, simulatedPendingPlayers.get(simulatedPendingPlayers.size() - 1));
                    if(simulatedPendingPlayers.size() >= 5) {
                        simulatedPendingPlayers.remove(4);
                    }
                    if(simulatedPendingPlayers.size() >= 4) {
                        simulatedPendingPlayers.remove(3);
                    }
                    if(simulatedPendingPlayers.size() >= 3) {
                        simulatedPendingPlayers.remove(2);
                    }
                    if(simulatedPendingPlayers.size() >= 2) {
                        simulatedPendingPlayers.remove(1);
                    }
                }
                // Start of a round: the rating count resets, simulation turns on, the snapshot is
                // cleared so the next candidate becomes it, and simulationIteration grows, which
                // narrows later windows.
                cpuLoops = 0;
                e.simulating = true;
                previousSimulatingMovement = null;
                simulationIteration++;
                // cpuNearPlayerId becomes the side's piece nearest the ball within 500 units.
                // Whether that piece already holds the ball is saved for the rating's possession
                // terms.
                double nearestDistance = 500.0;
                for(Player player : players){
                    if(player.isAvailable() && player.team.isCurrentTurn && e.distance(player.Position, ball.Position) < nearestDistance){
                        cpuNearPlayerId = player.Id;
                        nearestDistance = e.distance(player.Position, ball.Position);
                    }
                }
                if(cpuNearPlayerId != -1 && players.get(cpuNearPlayerId).hasPosesion){
                    previousSimulationPlayerPosesion = true;
                    previousSimulationPlayerPosesionId = cpuNearPlayerId;
                }else{
                    previousSimulationPlayerPosesion = false;
                    previousSimulationPlayerPosesionId = 0;
                }
            }
            cpuBallRotated = false;
            // On the last move, once a piece has finished its sweep and it is not a
            // cpuNearPlayerId that holds the ball, it is pushed back with inverseAngle set. It
            // then gets one more sweep aimed at a goal-line point instead of the ball.
            if(remainingMoves == 1){
                if(currentAngle > 0 && currentAngle >= maxAngleRange && timeDiff >= timeDiffMax && !inverseAngle && (playerSelected != cpuNearPlayerId || !players.get(cpuNearPlayerId).isAvailable() || !players.get(cpuNearPlayerId).hasPosesion)){
                    timeDiff = timeDiffMin;
                    simulatedPendingPlayers.add(playerSelected);
                    inverseAngle = true;
                }
            }
            // Both sweeps of the current piece are exhausted, which is also true on the first call
            // because the reset values are 0 and 300. The next piece is taken from the end of the
            // stack and its windows are set up.
            if(currentAngle >= maxAngleRange && timeDiff >= timeDiffMax){
                if(simulatedPendingPlayers.size() > 0) {
                    playerSelected = simulatedPendingPlayers.get(simulatedPendingPlayers.size() - 1);
                    simulatedPendingPlayers.remove(simulatedPendingPlayers.size() - 1);
                }
                double angleSelected;

                // The piece holding the ball sweeps ball rotations first. While
                // currentAngleRotation is below its maximum it advances one step and the piece is
                // pushed back for another try. Once the window is exhausted, a new aim point B and
                // a fresh rotation window are set.
                if(playerSelected == cpuNearPlayerId && players.get(cpuNearPlayerId).isAvailable() && players.get(cpuNearPlayerId).hasPosesion && ball.touchedAfterTactical){
                    if(currentAngleRotation < maxAngleRangeRotation) {
                        currentAngleRotation += rangCurrentAngleRotation;
                        if(currentAngleRotation < maxAngleRangeRotation) {
                            simulatedPendingPlayers.add(playerSelected);
                        }
                    }else {
                        Coordinate B;
                        // Local aims at the centre of the bottom goal line. Visitante scans each
                        // unit of the top goal mouth and keeps a point when its distance to the
                        // nearest available piece beats the best so far and the point is no
                        // farther from the ball than the last one kept, or when that distance
                        // exceeds the piece's radius plus three ball radii and the point is
                        // closer. With no point kept it aims at the centre.
                        if (players.get(playerSelected).team.isLocal()) {
                            B = new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight());
                        } else {
                            currentGoalDistance = e.getFieldHeight();
                            double coveredAngle = 0.0;
                            B = null;
                            for (Coordinate position = new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, 0.0); position.getX() <= e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2; position.set(position.getX() + 1, position.getY())) {
                                double distanceToObstacle = e.getFieldWidth();
                                int obstacleRadius = 0;
                                for (Player player : players) {
                                    if (player.isAvailable() && e.distance(player.Position, position) < distanceToObstacle) {
                                        distanceToObstacle = e.distance(player.Position, position);
                                        obstacleRadius = player.getRadius();
                                    }
                                }
                                if (distanceToObstacle > coveredAngle && e.distance(ball.Position, position) <= currentGoalDistance || distanceToObstacle > obstacleRadius + (ball.getRadius() * 3) && e.distance(ball.Position, position) < currentGoalDistance) {
                                    currentGoalDistance = e.distance(ball.Position, position);
                                    B = position.clone();
                                    coveredAngle = distanceToObstacle;
                                }
                            }
                            if (coveredAngle == 0.0) {
                                B = new Coordinate(e.getFieldWidth() / 2, 0.0);
                            }
                        }
                        angleSelected = e.calculateAngle(players.get(playerSelected).Position, B);
                        currentGoalDistance = e.distance(ball.Position, B);
                        // The rotation window depends on the aim distance: under a quarter of the
                        // height it is ±60° in 7.5° steps, under half the height ±30° in 7.5°
                        // steps, and otherwise ±20° in 15° steps. Example: ±π/3 in π/24 steps
                        // gives 16 steps.
                        if (currentGoalDistance < e.getFieldHeight() / 4) {
                            minAngleRangeRotation = angleSelected - Math.PI / 3;
                            maxAngleRangeRotation = angleSelected + Math.PI / 3;
                            rangCurrentAngleRotation = Math.PI / 24;
                        } else if (currentGoalDistance < e.getFieldHeight() / 2) {
                            minAngleRangeRotation = angleSelected - Math.PI / 6;
                            maxAngleRangeRotation = angleSelected + Math.PI / 6;
                            rangCurrentAngleRotation = Math.PI / 24;
                        } else {
                            minAngleRangeRotation = angleSelected - Math.PI / 9;
                            maxAngleRangeRotation = angleSelected + Math.PI / 9;
                            rangCurrentAngleRotation = Math.PI / 12;
                        }
                        currentAngleRotation = minAngleRangeRotation;
                        simulatedPendingPlayers.add(playerSelected);
                    }

                    // The ball goes on the circle through its current position around the piece,
                    // at the rotation angle, but only when that point lies inside the field.
                    double ballMoveX =  Math.cos(currentAngleRotation) * e.distance(ball.Position, players.get(playerSelected).Position);
                    double ballMoveY =  Math.sin(currentAngleRotation) * e.distance(ball.Position, players.get(playerSelected).Position);

                    if(players.get(playerSelected).Position.getX() + ballMoveX >= 0 && players.get(playerSelected).Position.getX() + ballMoveX <= e.getFieldWidth() && players.get(playerSelected).Position.getY() + ballMoveY >= 0 && players.get(playerSelected).Position.getY() + ballMoveY <= e.getFieldHeight()){
                        ball.setPosition(field, new Coordinate(players.get(playerSelected).Position.getX() + ballMoveX, players.get(playerSelected).Position.getY() + ballMoveY), players);
                    }

                    cpuBallRotated = true;
                }
                // The aim half-window is π divided by circleQuantityPoints. It stays 100 unless
                // the angle from the piece to the ball is positive for local or negative for
                // visitante; then it becomes simulationIteration × 20 × the angular gap to π/2
                // (local) or -π/2, with a minimum of 6. Example: iteration 1 and a 0.2 rad gap
                // give 4, raised to 6, which is a ±30° window.
                angleSelected = e.calculateAngle(players.get(playerSelected).Position, ball.Position);
                int circleQuantityPoints = 100;
                if(players.get(playerSelected).team.isLocal() && angleSelected > 0) {
                    circleQuantityPoints = (int) ((simulationIteration * 20) * e.distanceBetweenAngles(angleSelected, Math.PI/2));
                    if(circleQuantityPoints < 6){
                        circleQuantityPoints = 6;
                    }
                }else if(!players.get(playerSelected).team.isLocal() && angleSelected < 0){
                    circleQuantityPoints = (int) ((simulationIteration * 20) * e.distanceBetweenAngles(angleSelected, (-Math.PI/2)));
                    if(circleQuantityPoints < 6){
                        circleQuantityPoints = 6;
                    }
                }
                // Swipe-time window in ms. After a rotation: 50 near the aim, 50 to 151 at middle
                // range, 1 to 152 far away. At restarts: 50 to 151. For a piece farther than half
                // the width from the ball it widens with each iteration (iteration 2 gives 50 to
                // 250). Otherwise: 50 to 400.
                if(cpuBallRotated){
                    if(currentGoalDistance < e.getFieldHeight() / 4){
                        timeDiffMin = 50;
                        timeDiffMax = 50;
                        rangTimeDiff = 100;
                    }else if(currentGoalDistance < e.getFieldHeight() / 2){
                        timeDiffMin = 50;
                        timeDiffMax = 151;
                        rangTimeDiff = 100;
                    }else{
                        timeDiffMin = 1;
                        timeDiffMax = 152;
                        rangTimeDiff = 150;
                    }
                }else if(ball.outOfBoundsKickOff || !ball.touchedAfterTactical) {
                    timeDiffMin = 50;
                    timeDiffMax = 151;
                    rangTimeDiff = 100;
                }else{
                    if (e.distance(players.get(playerSelected).Position, ball.Position) > e.getFieldWidth() / 2){
                        if(simulationIteration > 1) {
                            // Iteration 3 gives a minimum of 25, which is raised to 50 before the
                            // candidate is built.
                            timeDiffMin = 100 - (simulationIteration * 25);
                            timeDiffMax = (simulationIteration * 25) + 200;
                            rangTimeDiff = 100;
                        }else{
                            timeDiffMin = 100;
                            timeDiffMax = 201;
                            rangTimeDiff = 100;
                        }
                    }else{
                        timeDiffMin = 50;
                        timeDiffMax = 400;
                        rangTimeDiff = 100;
                    }
                }
                // Inverted retry: the window is ±15° around the direction to the centre of the
                // goal line at y 0 (local) or at the field height (visitante), and that point
                // becomes pointingPoint.
                if(inverseAngle){
                    if (players.get(playerSelected).team.isLocal()) {
                        pointingPoint = new Coordinate((e.getFieldWidth() / 2), 0);
                        minAngleRange = e.calculateAngle(players.get(playerSelected).Position, pointingPoint) - Math.PI / 12;
                        maxAngleRange = e.calculateAngle(players.get(playerSelected).Position, pointingPoint) + Math.PI / 12;
                    } else {
                        pointingPoint = new Coordinate((e.getFieldWidth() / 2), e.getFieldHeight());
                        minAngleRange = e.calculateAngle(players.get(playerSelected).Position, pointingPoint) - Math.PI / 12;
                        maxAngleRange = e.calculateAngle(players.get(playerSelected).Position, pointingPoint) + Math.PI / 12;
                    }
                    inverseAngle = false;
                    rangCurrentAngle = Math.PI/12;
                    timeDiffMin = 100;
                    timeDiffMax = 301;
                    rangTimeDiff = 200;
                }else {
                    // Normal aim around the ball. A close piece (within an eighth or a quarter of
                    // the height, with circleQuantityPoints below 100) gets
                    // ±π/circleQuantityPoints. A farther piece on a later iteration gets ±π/(6 ×
                    // iteration). On the first iteration a farther piece gets a single angle,
                    // since a step of π passes the maximum at once.
                    pointingPoint = ball.Position;
                    if (circleQuantityPoints < 100 && e.distance(players.get(playerSelected).Position, ball.Position) < e.getFieldHeight()/8) {
                        minAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position) - Math.PI/circleQuantityPoints;
                        maxAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position) + Math.PI/circleQuantityPoints;
                        rangCurrentAngle = Math.PI/24;
                    } else if (circleQuantityPoints < 100 && e.distance(players.get(playerSelected).Position, ball.Position) < e.getFieldHeight()/4) {
                        minAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position) - Math.PI/circleQuantityPoints;
                        maxAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position) + Math.PI/circleQuantityPoints;
                        rangCurrentAngle = Math.PI/12;
                    } else if (simulationIteration > 1) {
                        minAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position) - Math.PI/(6 * simulationIteration);
                        maxAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position) + Math.PI/(6 * simulationIteration);
                        rangCurrentAngle = Math.PI/(12 * simulationIteration);
                    } else {
                        minAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position);
                        maxAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position);
                        rangCurrentAngle = Math.PI;
                    }
                }
                // Both sweeps start at the low end of their windows.
                timeDiff = timeDiffMin;
                currentAngle = minAngleRange;
            } else {
                // Sweep step: the time grows by rangTimeDiff until it reaches timeDiffMax, then
                // the angle steps and the time restarts. Example with 50, 400 and 100: the times
                // 50, 150, 250, 350 and 450 are tried at each angle.
                if (timeDiff >= timeDiffMax) {
                    timeDiff = timeDiffMin;
                    currentAngle += rangCurrentAngle;
                }else {
                    timeDiff += rangTimeDiff;
                }
                // For the piece holding the ball, the rotation steps on while the ball's spot
                // would overlap any piece, and the ball is placed at the first clear spot. The
                // loop also stops when the angle leaves its window.
                if(playerSelected == cpuNearPlayerId && players.get(cpuNearPlayerId).isAvailable() && players.get(cpuNearPlayerId).hasPosesion){
                    while (true) {
                        boolean newAngle = true;

                        double ballMoveX =  Math.cos(currentAngleRotation) * e.distance(ball.Position, players.get(playerSelected).Position);
                        double ballMoveY =  Math.sin(currentAngleRotation) * e.distance(ball.Position, players.get(playerSelected).Position);
                        for (Player player : players) {
                            if (e.distance(player.Position, new Coordinate(players.get(playerSelected).Position.getX() + ballMoveX, players.get(playerSelected).Position.getY() + ballMoveY)) < player.getRadius() + ball.getRadius()) {
                                newAngle = false;
                            }
                        }
                        if (!newAngle) {
                            currentAngleRotation += rangCurrentAngleRotation;
                        }
                        if (newAngle || minAngleRangeRotation >= currentAngleRotation || currentAngleRotation >= maxAngleRangeRotation) {
                            if (newAngle) {
                                ball.setPosition(field, new Coordinate(players.get(playerSelected).Position.getX() + ballMoveX, players.get(playerSelected).Position.getY() + ballMoveY), players);
                                cpuBallRotated = true;
                            }
                            break;
                        }
                    }
                }
            }
            // Fallback when no piece is set: random indexes from the side's range are drawn until
            // an available piece turns up. continue re-tests the while condition, which then ends
            // the loop.
            while(playerSelected == -1){
                if(checkCurrentTurn() == 1){
                    playerSelected = (int) generateRandomNumber(0, 4);
                } else{
                    playerSelected = (int) generateRandomNumber(5, 9);
                }
                if(players.size() > playerSelected && players.get(playerSelected).isAvailable()){
                    continue;
                }
                playerSelected = -1;
            }
            if(pointingPoint == null){
                pointingPoint = ball.Position;
            }
            // End point of the swipe: when the ball is ahead of the piece on the y axis for its
            // side (greater y for local, smaller for visitante), e.generateNewCoordinate builds a
            // point around pointingPoint at currentAngle, with radius piece-to-pointingPoint.
            // Otherwise the end point is pointingPoint itself.
            Coordinate movementEnd =null;
            if(checkCurrentTurn() == 1 && ball.Position.getY() > players.get(playerSelected).Position.getY()) {
                movementEnd = e.generateNewCoordinate(pointingPoint, currentAngle, e.distance(players.get(playerSelected).Position, pointingPoint));
            }else if (checkCurrentTurn() == 2 && ball.Position.getY() < players.get(playerSelected).Position.getY()) {
                movementEnd = e.generateNewCoordinate(pointingPoint, currentAngle, e.distance(players.get(playerSelected).Position, pointingPoint));
            }else{
                movementEnd =new Coordinate(pointingPoint);
            }
            // Covers a null from e.generateNewCoordinate by aiming at the ball, or at a point 2
            // units off when the piece sits on it, so the swipe still has a length.
            if(movementEnd == null) {
                if(e.distance(players.get(playerSelected).Position, ball.Position) > 1) {
                    movementEnd = new Coordinate(ball.Position);
                }else{
                    movementEnd = new Coordinate(ball.Position.getX() + 2, ball.Position.getY() + 2);
                }
            }
            // The same 50 ms floor that MovePlayers applies to a human swipe.
            if(timeDiff < 50){
                timeDiff = 50;
            }
            // The swipe starts at the piece's own Position; clones are handed over so the
            // movement's points are separate objects.
            Coordinate movementStart = players.get(playerSelected).Position;
            currentMovement = new MatchMovement(e.user, e.match.id, e.currentMovementId);
            currentMovement.simulationRating = 0;
            currentMovement.startMovement(local, visitante, e.gameMode, movementStart.clone(), movementEnd.clone(), timeDiff, playerSelected, checkCurrentTurn(), remainingMoves, ball, players);
            // The first candidate of a round also becomes the snapshot every later candidate is
            // restored from.
            if(previousSimulatingMovement == null) {
                previousSimulatingMovement = currentMovement.clone();
            }
            // Added both to the candidate list, for rating, and to the queue, so draw plays it
            // with e.simulating set.
            simulatingMovements.add(currentMovement.clone());
            pendingMovements.add(new MatchMovementPack(currentMovement.clone()));
            players.get(playerSelected).movementSelected = false;
        }
    }

    /**
     * Adds terms to currentMovement.simulationRating from the board as the candidate left it. It
     * also consumes e.cpu_simulating_puntuation, e.currentBallMovement and the two simulating
     * flags, so the next candidate starts from zero. The result is copied to simulRating for the
     * debug bar.
     */
    public void calculateSimulationRating(){
        // Event points collected while the candidate played: ±500000 for goals in goalScored and
        // -2000 for an out in outOfBounds.
        currentMovement.simulationRating += e.cpu_simulating_puntuation;
        e.cpu_simulating_puntuation = 0;
        if(cpuBallRotated){
            currentMovement.simulationRating += 1000;
        }
        if(currentMovement.playerSelected == cpuNearPlayerId){
            currentMovement.simulationRating += 1000;
        }
        currentMovement.simulationRating+=6*e.currentBallMovement;
        e.currentBallMovement = 0;
        // The distance to (x, 0) is the ball's y, so each unit of y costs 4. Example: a ball at y
        // 300 costs 1200.
        currentMovement.simulationRating-=4*e.distance(ball.Position,new Coordinate(ball.Position.getX(),0.0));

        // A chosen piece that touched the ball earns 2000; otherwise its distance to the ball in
        // the stored movement is subtracted.
        if(currentMovement.players.get(currentMovement.playerSelected).ballTouchedInThisMovement){
            currentMovement.simulationRating+=2000;
        }else{
            currentMovement.simulationRating-=e.distance(currentMovement.players.get(currentMovement.playerSelected).Position,currentMovement.ball.Position);
        }

        double nearest_player_id = -1;
        double turn_nearest_player_id = -1;

        double nearest_player_distance = 500;
        double turn_nearest_player_distance = 500;

        double distance_to_enemy_goal=0;

        for(Player p: players){
            // Possession by the side on turn earns 3000 unless that same piece already held the
            // ball before the round; possession by the other side costs 2000.
            if(p.hasPosesion){
                if((checkCurrentTurn()==1 && p.team.isLocal()) || (checkCurrentTurn()==2 && p.team.isVisitante())){
                    if(!previousSimulationPlayerPosesion || previousSimulationPlayerPosesionId!=p.Id) {
                        currentMovement.simulationRating += 3000;
                    }
                }else{
                    currentMovement.simulationRating-=2000;
                }
            }

            if(p.team.isCurrentTurn){

                // Position term for each piece of the side on turn. A piece inside the bounds in
                // its zone (local in the top third, visitante in the bottom third) adds twice the
                // width minus half its offset from the centre line; others add half the width
                // minus that offset. Half its distance to the goal-line centre at y 0 (local) or
                // at the height (visitante) is then subtracted, and its side's big area adds 200
                // and its goal area 500.
                if((p.team.isLocal() && p.Position.getY()<e.getFieldHeight()/3) && (field.fullFieldAndBounds.inArea(p.Position))||
                        (p.team.isVisitante() && p.Position.getY()>e.getFieldHeight()*2/3) && (field.fullFieldAndBounds.inArea(p.Position))){
                    distance_to_enemy_goal+=((e.getFieldWidth()*4)/2 - (e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, p.Position.getY()))/2));
                }else{
                    distance_to_enemy_goal+=((e.getFieldWidth()/2) - (e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, p.Position.getY()))/2));
                }

                distance_to_enemy_goal-=(p.team.isLocal()?e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, 0.0)):
                        e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, e.getFieldHeight())))/2;
                if((checkCurrentTurn()==1&& field.localBigArea.inArea(p.Position))|| (checkCurrentTurn()==2&& field.visitanteBigArea.inArea(p.Position))){
                    distance_to_enemy_goal+=200;
                }
                if((checkCurrentTurn()==1&& field.localGoal.inArea(p.Position))|| (checkCurrentTurn()==2&& field.visitanteGoal.inArea(p.Position))){
                    distance_to_enemy_goal+=500;
                }
            }

            if(p.isAvailable()) {

                // Finds the nearest available piece to the ball overall and the nearest of the
                // side on turn, both limited to 500 units.
                if (e.distance(p.Position, ball.Position) < nearest_player_distance) {
                    nearest_player_id = p.Id;
                    nearest_player_distance = e.distance(p.Position, ball.Position);
                }

                if (p.team.isCurrentTurn) {
                    if (e.distance(p.Position, ball.Position) < turn_nearest_player_distance) {
                        turn_nearest_player_id = p.Id;
                        turn_nearest_player_distance = e.distance(p.Position, ball.Position);
                    }
                }
            }
        }
        // The position term is weighted by moves left: a sixth with 3 or more, a quarter with 2,
        // all of it on the last move. Example: a term of 1200 adds 200, 300 or 1200.
        if(currentMovement.remaining_moves>=3){
            currentMovement.simulationRating+= distance_to_enemy_goal/6;
        }else{
            if(currentMovement.remaining_moves==2){
                currentMovement.simulationRating+= distance_to_enemy_goal/4;
            }else{
                currentMovement.simulationRating+= distance_to_enemy_goal;
            }
        }
        // The side's distance to the ball is subtracted (500 when none of its pieces is within
        // range), and 250 is added when its nearest piece is also the nearest overall.
        currentMovement.simulationRating-=turn_nearest_player_distance;
        if(nearest_player_id==turn_nearest_player_id){
            currentMovement.simulationRating+=250;
        }
        // Rewards how far the chosen piece travelled from the snapshot, 3 points per unit.
        // previousSimulatingMovement is set when the round's first candidate is built.
        currentMovement.simulationRating+=3*e.distance(currentMovement.players.get(currentMovement.playerSelected).Position,previousSimulatingMovement.players.get(currentMovement.playerSelected).Position);
        // Possession by the chosen piece gives +500 when nobody held the ball before the round and
        // -500 when someone did.
        if(currentMovement.players.get(currentMovement.playerSelected).hasPosesion) {
            if(previousSimulationPlayerPosesion){
                currentMovement.simulationRating-=500;
            }else {
                currentMovement.simulationRating += 500;
            }
        }

        // A fault costs 20000 and an out 5000. Both flags are cleared here so they count for one
        // candidate only.
        if(e.simulating_fault){
            currentMovement.simulationRating-=20000;
            e.simulating_fault=false;
        }
        if(e.simulating_outofbounds){
            currentMovement.simulationRating-=5000;
            e.simulating_outofbounds=false;
        }
        simulRating=currentMovement.simulationRating;
    }

    /**
     * A second rating from the same inputs with other weights. It rewards ball progress toward the
     * far goal-line centre, touch and possession and the side's positions, and penalizes a
     * shooting-direction distance, a ball still inside the field, faults and outs. It adds to
     * currentMovement.simulationRating but leaves e's event counters untouched.
     */
    public void calculateSimulationRatingOriginal(){
        //He avanzado hacia la porteria contraria
        if(checkCurrentTurn()==1){
            // Example: width 600, height 1000 and a ball 400 from the target give 4 × (300 + 1000
            // - 400) = 3600.
            currentMovement.simulationRating+= 4*(e.getFieldWidth()/2+
                    e.getFieldHeight()- (e.distance(ball.Position,new Coordinate(e.getFieldWidth()/2, e.getFieldHeight()))));
        }else{
            currentMovement.simulationRating+= 4*(e.getFieldWidth()/2+
                    e.getFieldHeight()- (e.distance(ball.Position,new Coordinate(e.getFieldWidth()/2, 0.0))));
        }
        currentMovement.simulationRating-=3*e.distance(currentMovement.players.get(currentMovement.playerSelected).Position,currentMovement.ball.Position);

        if(currentMovement.players.get(currentMovement.playerSelected).ballTouchedInThisMovement){
            currentMovement.simulationRating+=2000;
        }

        double nearest_player_id = -1;
        double turn_nearest_player_id = -1;

        double nearest_player_distance = 500;
        double turn_nearest_player_distance = 500;

        for(Player p: players){
            if(p.hasPosesion){
                if((checkCurrentTurn()==1 && p.team.isLocal()) || (checkCurrentTurn()==2 && p.team.isVisitante())){
                    currentMovement.simulationRating+=3000;
                }else{
                    currentMovement.simulationRating-=1000;
                }
            }

            if(p.team.isCurrentTurn){

                if((p.team.isLocal() && p.Position.getY()<e.getFieldHeight()/3) && (field.fullFieldAndBounds.inArea(p.Position))||
                   (p.team.isVisitante() && p.Position.getY()>e.getFieldHeight()*2/3) && (field.fullFieldAndBounds.inArea(p.Position))){
                    currentMovement.simulationRating+=((e.getFieldWidth()*4)/2 - (e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, p.Position.getY()))/2));
                }else{
                    currentMovement.simulationRating+=((e.getFieldWidth()/2) - (e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, p.Position.getY()))/2));
                }

                if(p.team.isLocal()){
                    currentMovement.simulationRating-=(e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, 0.0)))/2;
                }else{
                    currentMovement.simulationRating-=(e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, e.getFieldHeight())))/2;
                }
                if(checkCurrentTurn()==1&& field.localBigArea.inArea(p.Position)){
                    currentMovement.simulationRating+=200;
                }else if(checkCurrentTurn()==2&& field.visitanteBigArea.inArea(p.Position)){
                    currentMovement.simulationRating+=200;
                }
                if(checkCurrentTurn()==1&& field.localGoal.inArea(p.Position)){
                    currentMovement.simulationRating+=500;
                }else if(checkCurrentTurn()==2&& field.visitanteGoal.inArea(p.Position)){
                    currentMovement.simulationRating+=500;
                }
            }

            if(p.isAvailable()) {

                if (e.distance(p.Position, ball.Position) < nearest_player_distance) {
                    nearest_player_id = p.Id;
                    nearest_player_distance = e.distance(p.Position, ball.Position);

                }

                if (p.team.isCurrentTurn) {
                    if (e.distance(p.Position, ball.Position) < turn_nearest_player_distance) {
                        turn_nearest_player_id = p.Id;
                        turn_nearest_player_distance = e.distance(p.Position, ball.Position);
                    }
                }
            }
        }
        currentMovement.simulationRating-=turn_nearest_player_distance;
        if(nearest_player_id==turn_nearest_player_id){
            currentMovement.simulationRating+=250;
        }
        currentMovement.simulationRating+=2*e.distance(currentMovement.players.get(currentMovement.playerSelected).Position,previousSimulatingMovement.players.get(currentMovement.playerSelected).Position);
        if(currentMovement.players.get(currentMovement.playerSelected).ballTouchedInThisMovement) {
            currentMovement.simulationRating += 1000;
        }

        //Busco la direccion para disparar
        if(checkCurrentTurn()==1){
            currentMovement.simulationRating-=6*(e.distance(ball.Position,new Coordinate(e.getFieldWidth()/2, e.getFieldHeight())));
        }else{
            currentMovement.simulationRating-=6*(e.distance(ball.Position,new Coordinate(e.getFieldWidth()/2, 0.0)));
        }

        if(currentMovement.players.get(currentMovement.playerSelected).hasPosesion) {
            if(previousSimulationPlayerPosesion){
                currentMovement.simulationRating-=500;
            }else {
                currentMovement.simulationRating += 500;
            }
        }

        if(field.fullField.inArea(ball.Position)){
            currentMovement.simulationRating-=2000;
        }

        if(e.simulating_fault){
            currentMovement.simulationRating-=6000;
            e.simulating_fault=false;
        }
        if(e.simulating_outofbounds){
            currentMovement.simulationRating-=2000;
            e.simulating_outofbounds=false;
        }
    }

    /**
     * Shifts coor in place by a whole-number offset on each axis set by cpu_level: ±50 at level 0,
     * ±25 at level 1, none at any other level. The same object is returned.
     */
    public Coordinate randomizeCoordinate(Coordinate coor){
        int min = 0;
        int max = 0;
        switch(e.cpu_level){
            case 0:
                min = -50;
                max = 50;
                break;
            case 1:
                min = -25;
                max = 25;
                break;
        }
        coor.set(coor.getX()+(int)generateRandomNumber(min,max),coor.getY()+(int)generateRandomNumber(min,max));
        return coor;
    }

    /**
     * A uniform whole number between the two bounds, both included; (0, 6) gives one of seven
     * values. It is returned as a double, so the callers' == 1 tests are exact. A new Random is
     * made on each call.
     */
    public double generateRandomNumber(int scope1, int scope2){
        return new Random().nextInt((scope2 - scope1) + 1) + scope1;
    }

    /**
     * Adds minAngle plus a random fraction of differenceInAngle, truncated toward zero, so the
     * offset is a whole number. Example: 0 and 3 give 0, 1 or 2.
     */
    public double randomizeAngle(double angle, double minAngle, double differenceInAngle){
        return angle + (int)(minAngle + (Math.random() * ((differenceInAngle))));
    }

    /**
     * Routes touches. Touches are ignored while the match is over (except the exit button), while
     * the CPU search runs, while the queue is not empty, or on the CPU's turn. With a menu open
     * the event goes to the menu in screen pixels; otherwise it goes to PlacePlayers or
     * MovePlayers in field coordinates. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        canTouchMenu = true;
        if (!e.matchFinished && !isSimulating() && pendingMovements.size() == 0 && !e.cpuTurn(local,visitante)) {
            if(showMenu){

                Touch.set(event.getX(),event.getY());
                if(menuType==0) {
                    MenuPause(event.getAction());
                    // The change-players button works only online, in tactical mode, on this
                    // device's turn, and only on touch-down.
                    if (e.MatchIsOnline() && e.inTacticalMode() && e.LocalDeviceTurn(local, visitante) && bottomButtonCoordinates.inArea(new Coordinate(event.getX(), event.getY())) && event.getAction() == MotionEvent.ACTION_DOWN) {
                        menuType = 1;
                    }
                }else{
                    MenuChangePlayer(event.getAction());
                }
            }else{

                Touch.set(e.dX(event.getX()),e.dY(event.getY()));
                if(e.inTacticalMode()){
                    PlacePlayers(event.getAction());
                }else{
                    MovePlayers(event.getAction());
                }
            }

            // Tapping the scoreboard icon toggles the pause menu; when help is open it closes help
            // instead. Either way the menu returns to the pause page.
            if(canTouchMenu && scoreboardCoordinates.inArea(new Coordinate(event.getX(), event.getY())) && event.getAction() == MotionEvent.ACTION_DOWN){
                if (!showHelp) {
                    showMenu = !showMenu;
                }
                showHelp = false;
                menuType = 0;
            }
            if(canTouchMenu && helpCoordinates.inArea(new Coordinate(event.getX(), event.getY())) && event.getAction() == MotionEvent.ACTION_DOWN){
                showHelp = !showHelp;
            }
        }
        if(e.matchFinished && bottomButtonCoordinates.inArea(new Coordinate(event.getX(), event.getY())) && event.getAction() == MotionEvent.ACTION_DOWN){
            activity.exitMatch();
        }
        return true;
    }

  /**
   * Turns a human swipe into a movement. Down selects the nearest selectable piece of the side on
   * turn, or grabs the ball when the touch is near the piece holding it. Move turns the grabbed
   * ball around that piece, or notes when the swipe began. Up turns a quick, long enough swipe
   * into a MatchMovement that is queued and, in server matches, serialized for sending. Nothing
   * happens while something moves or the CPU searches.
   */
  public void MovePlayers(int eventType) {
    if (e.somethingInMovement || isSimulating()) {
      return;
    }
    switch (eventType) {
      case MotionEvent.ACTION_DOWN:
        if (!e.screenTouched) {
          e.screenTouched = true;
        }
        nearPlayerDistance = 500;
        playerInfoSelected = -1;
        // Any available piece within two radii may show its card. Only a selectable piece of the
        // side on turn is selected, and only its distance lowers nearPlayerDistance, so a closer
        // piece later in the list replaces it.
        for (Player p : players) {
          if (p.isAvailable()) {
            if (e.distance(p.Position, Touch) < (p.getRadius() * 2)) {
              if (e.distance(p.Position, Touch) < nearPlayerDistance) {
                playerInfoSelected = p.Id;
                if (p.team.isCurrentTurn) {
                  if (p.isSelectable()) {
                    nearPlayerDistance = e.distance(p.Position, Touch);
                    if (playerSelected != -1) {
                      players.get(playerSelected).movementSelected = false;
                    }
                    playerSelected = p.Id;
                    p.movementSelected = true;
                    TouchStart.set(Touch.getX(), Touch.getY());
                    canTouchMenu = false;
                  }
                }
              }
            }

          }
        }

        // Equal timestamps mean the finger has not moved yet; ACTION_MOVE shifts timeStart once it
        // does.
        timeStart = System.currentTimeMillis();
        timeFirstTouch = timeStart;

        // comprobar si hay un jugador con posesión que esté más cerca del Touch que el balón      
        if (nearPlayerId != -1 && players.get(nearPlayerId).isAvailable() && players.get(nearPlayerId).isSelectable()) {
          // Ball grab: the touch is within four ball radii of the ball or 1.5 possession radii of
          // the nearest piece, that piece holds the ball, and the ball is closer to the finger
          // than any selected piece. The selected piece is then released so the ball can be turned
          // instead.
          if (e.distance(ball.Position, Touch) < (ball.getRadius() * 4) || e.distance(players.get(nearPlayerId).Position, Touch) < players.get(nearPlayerId).getPosesionRadius() * 1.5) {
            if (players.get(nearPlayerId).hasPosesion && e.distance(ball.Position, Touch) < nearPlayerDistance) {
              if (playerSelected != -1) {
                players.get(playerSelected).movementSelected = false;
              }
              playerSelected = -1;
              ball.movementSelected = true;
              // The ball keeps its distance from the piece and turns to face the finger. Example:
              // piece at (100, 100), ball 30 away, touch at (100, 200); the angle is π/2 and the
              // ball goes to (100, 130).
              double angle = Math.atan2(Touch.getY() - players.get(nearPlayerId).Position.getY(), Touch.getX() - players.get(nearPlayerId).Position.getX());
              double new_x = Math.cos(angle) * e.distance(ball.Position, players.get(nearPlayerId).Position);
              double new_y = Math.sin(angle) * e.distance(ball.Position, players.get(nearPlayerId).Position);

              ball.setPosition(field, new Coordinate(players.get(nearPlayerId).Position.getX() + new_x, players.get(nearPlayerId).Position.getY() + new_y), players);
              canTouchMenu = false;
            }
          }
        }

        break;
      case MotionEvent.ACTION_MOVE:
        if (playerSelected != -1) {
          // The swipe clock restarts when the finger first leaves a radius around its start, so
          // time spent holding still before the flick is not counted.
          if (timeFirstTouch == timeStart) {
            if (e.distance(TouchStart, Touch) > players.get(playerSelected).getRadius()) {
              timeStart = System.currentTimeMillis();
              canTouchMenu = false;
            }
          }
        }

        if (ball.movementSelected) {
          if (nearPlayerId != -1) {
            double angle = Math.atan2(Touch.getY() - players.get(nearPlayerId).Position.getY(), Touch.getX() - players.get(nearPlayerId).Position.getX());
            double new_x = Math.cos(angle) * e.distance(ball.Position, players.get(nearPlayerId).Position);
            double new_y = Math.sin(angle) * e.distance(ball.Position, players.get(nearPlayerId).Position);

            ball.setPosition(field, new Coordinate(players.get(nearPlayerId).Position.getX() + new_x, players.get(nearPlayerId).Position.getY() + new_y), players);
            canTouchMenu = false;
            // The rotating piece is recorded as the last to touch the ball, which outOfBounds
            // later uses to decide the turn.
            e.lastPlayerTouchBall = players.get(nearPlayerId).Id;
          }
        }

        break;
      case MotionEvent.ACTION_UP:
        long timeFinish = System.currentTimeMillis();
        if (this.playerInfoSelected != -1) {
          this.playerInfoSelected = -1;
        }
        if (playerSelected != -1) {
          // A swipe counts when it is longer than 20 units and lasts at most 500 ms; shorter
          // durations are raised to 50 ms. The interval is passed as the movement's time, and
          // startMovement divides 20 × length by it: 100 units in 200 ms give 10, and 50 units in
          // 30 ms give 1000/50 = 20.
          if (e.distance(TouchStart, Touch) > 20 && timeFinish - timeStart <= 500) {
            TouchEnd.set(Touch.getX(), Touch.getY());
            long interval = timeFinish - timeStart;
            if (interval < 50) {
              interval = 50;
            }
            currentMovement = new MatchMovement(e.user, e.match.id, e.currentMovementId);
            currentMovement.startMovement(local, visitante, e.gameMode, TouchStart, TouchEnd, interval, playerSelected, checkCurrentTurn(), remainingMoves, ball, players);
            // This clone is queued and serialized, and draw watches it to lift
            // serializationInProgress.
            currentMovementCloned = currentMovement.clone();
            pendingMovements.add(new MatchMovementPack(currentMovementCloned.clone()));
            // Only server matches (id above 0) send. The pieces stop moving in draw until
            // serialization has finished.
            if (e.match.id > 0) {
              serializationInProgress = true;
              activity.addMovementToSend(currentMovementCloned.serialize());
            }
            e.vibrate(1); // Short vibration after a movement set
            playSound(movementSound);
          }
          // The selection is dropped whether or not a movement was made.
          players.get(playerSelected).movementSelected = false;
          playerSelected = -1;
        }
        if (ball.movementSelected) {
          ball.movementSelected = false;
        }
        break;
    }
  }

  /**
   * Tactical placement by touch. Down selects the nearest selectable piece and records the grip
   * offset, or, on a tap at the ball, submits the tactic. Move drags the selected piece, and
   * setTacticalPosition may refuse the spot. Up releases it and moves opposing pieces onto pending
   * tactical spots that have become free.
   */
  public void PlacePlayers(int eventType) {
    switch (eventType) {
      case MotionEvent.ACTION_DOWN:

        playerInfoSelected = -1;

        nearPlayerDistance = 500;
        for (Player p : players) {
          if (p.isAvailable()) {
            if (e.distance(p.Position, Touch) < (p.getRadius() * 2)) {
              if (e.distance(p.Position, Touch) < nearPlayerDistance) {
                playerInfoSelected = p.Id;
                // In OUTOFBOUNDS, the first piece of the side on turn that is touched becomes the
                // kicker; later touches leave it unchanged.
                if (e.getGameMode() == "OUTOFBOUNDS" && e.outOfBoundsKickerPlayerId == -1) {
                  if (p.team.isCurrentTurn) {
                    e.outOfBoundsKickerPlayerId = p.Id;
                  }
                }
                if (p.isSelectable()) {
                  nearPlayerDistance = e.distance(p.Position, Touch);
                  if (playerSelected != -1) {
                    players.get(playerSelected).tacticalSelected = false;
                  }
                  playerSelected = p.Id;
                  p.tacticalSelected = true;
                  desviation.set(Touch.getX() - p.Position.getX(), Touch.getY() - p.Position.getY());
                  canTouchMenu = false;
                }
              }
            }
          }
        }

        // Tactical gameModes
        if (e.distance(ball.Position, Touch) < (ball.getRadius() * 5) && e.distance(ball.Position, Touch) < nearPlayerDistance) {
          // A tap within five radii of the ball, closer than any selected piece, submits on this
          // device's turn. tacticsSet advances, the board is saved as a tactical movement, pending
          // tactical spots are cleared with the (-1, -1) marker, and the movement is queued and,
          // for non-zero match ids, sent.
          if (isDeviceCurrentTurn()) {
            // End tactics
            e.tacticsSet++;
            currentMovement = new MatchMovement(e.user, e.match.id, e.currentMovementId, e.gameMode, e.tacticsSet);
            currentMovement.setTactical(local, visitante, e.gameMode, checkCurrentTurn(), remainingMoves, ball, players);
            currentMovement.tactical = e.tacticsSet;
            for (Player p : players) {
              p.TacticalPosition = new Coordinate(-1, -1);
            }
            pendingMovements.add(new MatchMovementPack(currentMovement.clone()));
            if (e.match.id != 0) {
              activity.addMovementToSend(currentMovement.serialize());
            }
            canTouchMenu = false;
          }
        }

        break;
      case MotionEvent.ACTION_MOVE:

        if (playerSelected > -1) {
          // A refused spot sets drawRedOval, so draw marks the finger in red.
          if (players.get(playerSelected).setTacticalPosition(field, new Coordinate(Touch.getX() - desviation.getX(), Touch.getY() - desviation.getY()), players, ball)) {
            drawRedOval = false;
          } else {
            drawRedOval = true;
          }
          canTouchMenu = false;
        }
        break;
      case MotionEvent.ACTION_UP:
        if (this.playerInfoSelected != -1) {
          this.playerInfoSelected = -1;
        }
        if (playerSelected != -1) { // Move opposite players to their pending tactical position when that spot is free
          for (Player p : players) {
            if (players.get(playerSelected).team != p.team) { // Check opposite team free spots
              // A pending spot is one not marked (-1, -1) and not already reached by the piece. It
              // is taken only when no other piece overlaps it, counting both radii; the ball is
              // not checked.
              if (p.TacticalPosition != null && p.TacticalPosition.getX() != -1 && (p.Position.getX() != p.TacticalPosition.getX() || p.Position.getY() != p.TacticalPosition.getY())) {
                boolean isFreeSpot = true;
                for (Player o : players) {
                  if (p.Id == o.Id) {
                    continue;
                  }
                  if (e.distance(p.TacticalPosition, o.Position) < (p.getRadius() + o.getRadius())) {
                    isFreeSpot = false;
                    break;
                  }
                }
                if (isFreeSpot) {
                  p.Position = p.TacticalPosition.clone();
                }
              }
            }
          }
          players.get(playerSelected)
              .tacticalSelected = false;
        }
        playerSelected = -1;
        break;

    }
  }

  /**
   * Goal handling spread over frames. An out-of-bounds message still on screen cancels a goal. On
   * the first frame the scoring side is cached, and the goal is awarded after 10 frames or once
   * the ball stops. Awarding ends all movement, resets the board to TACTICAL with pieces on their
   * start spots, writes the goal into currentMovement's info fields and returns true; while
   * waiting it returns false.
   */
  public boolean goalScored() {
    if (e.keepOutOfBoundsMessage) e.goalDetected = false;
    if (e.goalDetected || e.forceGoalDetected) {
      animationIterationsLeft--;
      if (e.forceGoalDetected == false) {
        e.forceGoalDetected = true;
        // Cached as 1 for a goal that counts for local and 2 for visitante, as the switch below
        // shows; 0 adds no goal.
        checkGoalCached = ball.checkGoal();
      }
      if (playingSound == false) {
        this.playSound(goalSound);
        playingSound = true;
      }
      if (animationIterationsLeft < 0 || ball.speed <= 0) {
        animationIterationsLeft = 10;
        e.forceGoalDetected = false;
        playingSound = false;
        boolean scoredByoppositeTeam = false;
        switch (checkGoalCached) {
          case 1:
            local.goals++;
            // A goal that counts for the side not on turn is treated as scored by the opposite
            // team.
            if (!local.isCurrentTurn) {scoredByoppositeTeam = true;}
            break;
          case 2:
            visitante.goals++;
            if (!visitante.isCurrentTurn) {scoredByoppositeTeam = true;}
            break;
          default:
            break;
        }
        // During the search a goal decides the candidate: +500000 for the side on turn, which also
        // empties the stack of pieces to try, and -500000 for a goal against it.
        if (isSimulating()) {
          if (scoredByoppositeTeam) {
            e.cpu_simulating_puntuation -= 500000;
          }
          else {
            e.cpu_simulating_puntuation += 500000;
            simulatedPendingPlayers.clear();
          }
        }
        checkGoalCached = 0;
        ball.endMove(players);
        for (Player p : players) {
          p.endMove(players, ball);
        }
        // A side on turn that scores hands the turn over. After a goal counted for the side not on
        // turn, the side on turn keeps playing with 4 moves, one more than a fresh turn, so that
        // the decrement in endMovement leaves 3.
        if (isSimulating() || scoredByoppositeTeam == false) {
          this.forceChangeTurn = true;
        }
        else {
          this.remainingMoves = 4; // Kickoff for you
        }
        ball.setToCenter();
        for (Player p : players) {
          if (p.isAvailable()) {
            p.setToStartPosition();
          }
        }
        e.setGameMode("TACTICAL", ball);
        e.goalDetected = false;
        this.currentMovement.infoType = 1;
        // e.actionPlayer must index the scorer here; it is reset to -1 afterwards.
        this.currentMovement.infoPlayerId = players.get(e.actionPlayer).Id;

        this.currentMovement.infoString = players.get(e.actionPlayer).Number + " " + players.get(e.actionPlayer).getName();
        if (scoredByoppositeTeam == false && players.get(e.actionPlayer).team.isCurrentTurn) {
          if (local.isCurrentTurn) {
            this.currentMovement.infoTeam = 1;
          }
          else {
            this.currentMovement.infoTeam = 2;
          }
        }
        else {
          // (PP) marks a goal counted against the scorer's side, and infoTeam is then the side not
          // on turn.
          this.currentMovement.infoString += " (PP)";
          if (local.isCurrentTurn) {
            this.currentMovement.infoTeam = 2;
          }
          else {
            this.currentMovement.infoTeam = 1;
          }
        }
        // Example: a 2-1 score appends " (2-1)".
        this.currentMovement.infoString += " (" + local.goals + "-" + visitante.goals + ")";
        e.actionPlayer = -1;
        if (this.activity.downloadVideo) {
          this.activity.downloadVideoFinished = true;
        }
        // In replay mode the goal stays on screen for 2 s and then the match closes.
        if (this.activity.goalReplay) {
          try {
            Thread.sleep(2000);
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
          this.activity.exitMatch();
        }
        return true;
      }
    }
    return false;
  }

    /**
     * Applies a detected fault once. It fills in missing goalkeepers, ends the match by forfeit
     * when three pieces are out, and then either plays on (advantage) or rebuilds the board for a
     * PENALTY or FAULT restart. Pieces are then separated and kept inside the bounds, the turn is
     * marked to change, and any card is written into currentMovement. Returns true when a fault
     * was handled this frame.
     */
    public boolean faultDetected(){

        // A fault is dropped while the out-of-bounds message is still showing.
        if(e.faultDetected && e.keepOutOfBoundsMessage)
            e.faultDetected=false;

        if (e.faultDetected && !e.adventagePlaying){
            boolean gk1 = true;
            boolean gk2 = true;
            int homeOut = 0;
            int visitanteOut = 0;

            // Counts the unavailable pieces on each side and notes a missing goalkeeper.
            for(Player item: this.players){
                if(!item.isAvailable()){
                    if(item.team.isLocal()){
                        homeOut++;
                        if(item.Type.equals("GK")){
                            gk1=false;
                        }
                    }else{
                        if(item.team.isVisitante()){
                            visitanteOut++;
                            if (item.Type.equals("GK")){
                                gk2=false;
                            }
                        }
                    }
                }
            }
            // The first available piece of a side without a goalkeeper takes the goal-line start
            // spot of piece 0 or 5 and is made a goalkeeper through toGk.
            if(!gk1){
                for (Player item: this.players){
                    if(item.team.isLocal() && !gk1 && item.isAvailable()){
                        item.StartPosition.set(players.get(0).StartPosition);
                        item.toGk();
                        gk1=true;
                    }
                }
            }
            if(!gk2){
                for (Player item: this.players){
                    if(item.team.isVisitante() && !gk2 && item.isAvailable()){
                        item.StartPosition.set(players.get(5).StartPosition);
                        item.toGk();
                        gk2=true;
                    }
                }
            }
            // Three or more pieces out on one side: the other side gets the goal limit and this
            // one 0, which checkMatchFinished then shows as the result.
            if(homeOut >= 3){
                visitante.goals=e.match.goal_limit;
                local.goals=0;
            }

            if(visitanteOut >= 3) {
                local.goals = e.match.goal_limit;
                visitante.goals = 0;
            }
            // Advantage (type 3): nothing is moved. The turn is marked to change and
            // adventagePlaying is set, which hides the fault overlay and makes later calls return
            // false.
            if(e.faultType==3){
                forceChangeTurn=true;
                e.faultDetected=false;
                e.adventagePlaying=true;
                return true;
            }
            ball.endMove(players);
            for (Player item: players){
                item.endMove(players, ball);
            }
            // It is a penalty when the fault lies in localBigArea on local's turn or in
            // visitanteBigArea on visitante's; points on the border count.
            boolean penalty = (local.isCurrentTurn && field.localBigArea.inAreaInclude(e.faultPosition,0) ||
                    visitante.isCurrentTurn && field.visitanteBigArea.inAreaInclude(e.faultPosition,0));
            // define the closest player to the fault posirion. (number of player in collection)
            double closestDistance = 5000.0;
            double distanceStart = 5000;
            int closestPlayer=-1;
            int closestStartPlayer=-1;
            // closestPlayer is the non-GK piece of the side not on turn nearest the fault. It
            // becomes the kicker and is placed behind the ball.
            for (Player p: players){
                if(!p.Type.equals("GK") && p.isAvailable() && !p.team.isCurrentTurn &&
                        e.distance(p.Position,e.faultPosition)<closestDistance){
                    closestDistance=e.distance(p.Position,e.faultPosition);
                    closestPlayer=p.Id;
                }
                if(!p.Type.equals("GK") && p.isAvailable() && !p.team.isCurrentTurn &&
                        e.distance(p.StartPosition,e.faultPosition)<distanceStart){
                    distanceStart=e.distance(p.StartPosition,e.faultPosition);
                    closestStartPlayer=p.Id;
                }
            }
            if(penalty){
                if (local.isCurrentTurn){
                    // The penalty spot is a sixth of the height from the top line on local's turn,
                    // and from the bottom line otherwise.
                    ball.Position.set(e.getFieldWidth()/2, e.getFieldHeight()/6);
                }else {
                    ball.Position.set(e.getFieldWidth()/2, e.getFieldHeight()-e.getFieldHeight()/6);
                }
                //definir o ângulo da bola em relação a baliza
                double angle;
                if (visitante.isCurrentTurn)
                    angle = e.calculateAngle(ball.Position, new Coordinate(e.getFieldWidth()/2, e.getFieldHeight()));
                else
                    angle = e.calculateAngle(ball.Position, new Coordinate(e.getFieldWidth()/2, 0.0));
                //colocar o jogador mais próximo atrás da bola
                if(closestPlayer!=-1) {
                    players.get(closestPlayer).Position.set(ball.Position);
                    // The kicker touches the ball on the side away from the target goal-line
                    // centre: it is placed at the ball and moved out by the sum of the radii at
                    // angle + π.
                    players.get(closestPlayer).Position.move(angle + Math.PI, players.get(closestPlayer).getRadius() + ball.getRadius());
                }
                // verticalPosition is the line the other outfield pieces stand on: a quarter of
                // the height plus a quarter of the goal size plus a ball radius from the top on
                // local's turn, and the same from the bottom otherwise. limited moves each piece
                // one further radius in that direction.
                int limited = 1;
                int verticalPosition = 0;
                if (visitante.isCurrentTurn){
                    verticalPosition = e.getFieldHeight() - e.getFieldHeight()/4 - e.getFieldGoalSize()/4 - ball.getRadius();
                    limited = -1;
                }else{
                    verticalPosition = e.getFieldHeight()/4 + e.getFieldGoalSize()/4 + ball.getRadius();
                }

                int sum=0;
                for (Player p: players) {
                    if (p.isAvailable() && !p.Type.equals("GK") && p.Id!=closestPlayer)
                        sum += p.getRadius() * 2;
                }
                // The free width is split in 7. Width 700 and seven pieces of radius 20 (sum 280)
                // give 60; the spacing is 1 when the pieces fill the width.
                int distanceBetweenPlayers = 1;
                if (sum < e.getFieldWidth())
                    distanceBetweenPlayers = (e.getFieldWidth() - sum)/7;

                // Pieces 3 and 9 stand at the edges, with 8 and 4 next inward. Depending on the
                // side on turn, either 6 and 7 or 1 and 2 fill the middle, and the other pair
                // returns to its start spots.
                if(players.get(3).isAvailable() && players.get(3).Id!=closestPlayer)
                    players.get(3).setPosition(new Coordinate(players.get(3).getRadius(), verticalPosition + players.get(3).getRadius() * limited));

                if(players.get(4).isAvailable() && players.get(4).Id!=closestPlayer)
                    players.get(4).setPosition(new Coordinate(e.getFieldWidth() - players.get(9).getRadius() * 2 - players.get(4).getRadius() - distanceBetweenPlayers, verticalPosition + players.get(4).getRadius() * limited));

                if(players.get(8).isAvailable() && players.get(8).Id!=closestPlayer)
                    players.get(8).setPosition(new Coordinate(players.get(3).getRadius() * 2 + players.get(8).getRadius() + distanceBetweenPlayers, verticalPosition + players.get(8).getRadius() * limited));

                if(players.get(9).isAvailable() && players.get(9).Id!=closestPlayer)
                    players.get(9).setPosition(new Coordinate(e.getFieldWidth() - players.get(9).getRadius(), verticalPosition + players.get(9).getRadius() * limited));

                if(visitante.isCurrentTurn) {
                    if (players.get(1).isAvailable() && players.get(1).Id!=closestPlayer)
                        players.get(1).setToStartPosition();
                    if (players.get(2).isAvailable() && players.get(2).Id!=closestPlayer)
                        players.get(2).setToStartPosition();

                    if (players.get(6).isAvailable() && players.get(6).Id!=closestPlayer)
                        players.get(6).setPosition(new Coordinate(e.getFieldWidth() - players.get(9).getRadius() * 2 - players.get(4).getRadius() * 2 - players.get(6).getRadius() - distanceBetweenPlayers * 2, verticalPosition + players.get(6).getRadius() * limited));
                    if (players.get(7).isAvailable() && players.get(7).Id!=closestPlayer)
                        players.get(7).setPosition(new Coordinate(players.get(3).getRadius() * 2 + players.get(8).getRadius() * 2 + players.get(7).getRadius() + distanceBetweenPlayers * 2, verticalPosition + players.get(7).getRadius() * limited));
                }else{
                    if (players.get(6).isAvailable() && players.get(6).Id!=closestPlayer)
                        players.get(6).setToStartPosition();
                    if (players.get(7).isAvailable() && players.get(7).Id!=closestPlayer)
                        players.get(7).setToStartPosition();

                    if(players.get(1).isAvailable() && players.get(1).Id!=closestPlayer)
                        players.get(1).setPosition(new Coordinate(e.getFieldWidth() - players.get(9).getRadius() * 2 - players.get(4).getRadius() * 2 - players.get(1).getRadius() - distanceBetweenPlayers * 2, verticalPosition + players.get(1).getRadius() * limited));
                    if(players.get(2).isAvailable() && players.get(2).Id!=closestPlayer)
                        players.get(2).setPosition(new Coordinate(players.get(3).getRadius() * 2 + players.get(8).getRadius() * 2 + players.get(2).getRadius() + distanceBetweenPlayers * 2, verticalPosition + players.get(2).getRadius() * limited));
                }
                // Goalkeepers go back to their start spots before PENALTY mode begins.
                for(Player p: players){
                    if(p.isAvailable() && p.Type.equals("GK"))
                        p.setToStartPosition();
                }
                playSound(refereeSound);
                e.setGameMode("PENALTY", ball);
            }else {
                // The free-kick spot is kept a ball radius inside the field.
                if (e.faultPosition.getX() < ball.getRadius())
                    e.faultPosition.set(ball.getRadius(), e.faultPosition.getY());
                if (e.faultPosition.getX() > e.getFieldWidth() - ball.getRadius())
                    e.faultPosition.set(e.getFieldWidth() - ball.getRadius(), e.faultPosition.getY());
                if (e.faultPosition.getY() < ball.getRadius())
                    e.faultPosition.set(e.faultPosition.getX(), ball.getRadius());
                if (e.faultPosition.getY() > e.getFieldHeight() - ball.getRadius())
                    e.faultPosition.set(e.faultPosition.getX(), e.getFieldHeight() - ball.getRadius());
                //definir local da falta fora da área grande devido à área de guarda redes.
                if (field.localBigArea.inAreaInclude(e.faultPosition, 0) || field.visitanteBigArea.inAreaInclude(e.faultPosition, 0)) {
                    // A spot inside either big area is moved out to a depth of width/300 × 70 ×
                    // 0.8 plus a ball radius from the goal line. With the integer division, width
                    // 600 gives 112 plus the radius.
                    if (e.faultPosition.getY() < (e.getFieldWidth() / 300 * 70 * 0.8 + ball.getRadius()))
                        e.faultPosition.set(e.faultPosition.getX(), e.getFieldWidth() / 300 * 70 * 0.8 + ball.getRadius());
                    if (e.faultPosition.getY() > (e.getFieldHeight() - e.getFieldWidth() / 300 * 70 * 0.8 - ball.getRadius()))
                        e.faultPosition.set(e.faultPosition.getX(), e.getFieldHeight() - e.getFieldWidth() / 300 * 70 * 0.8 - ball.getRadius());
                }
                // The ball goes on the spot. On visitante's turn the kicker is set behind it, away
                // from the goal-line centre at the field height; on local's turn, away from the
                // one at y 0.
                ball.Position.set(e.faultPosition.clone());
                if (visitante.isCurrentTurn) {
                    //colocar o jogador mais próximo atrás da bola
                    if(closestPlayer!=-1) {
                        players.get(closestPlayer).Position.set(e.faultPosition);
                        players.get(closestPlayer).Position.move(e.calculateAngle(e.faultPosition, new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight())) + Math.PI, players.get(closestPlayer).getRadius() + ball.getRadius());
                    }
                    //afastar da falta os jogadores que estão demasiado perto.
                    for (Player item : players) {
                        // Pieces of the side on turn that lie closer than half a goal plus both
                        // radii are pushed out along the line from the spot. A piece pushed past a
                        // side line is mirrored to the other side of the ball.
                        if (item.isAvailable() && item.team.isVisitante() && item.Id!=closestPlayer)
                            if (e.distance(item.Position, e.faultPosition) < e.getFieldGoalSize() / 2 + ball.getRadius() + item.getRadius()) {
                                double awayFromFault = e.calculateAngle(item.Position, e.faultPosition) + Math.PI;
                                item.Position.set(e.faultPosition);
                                item.Position.move(awayFromFault, e.getFieldGoalSize() / 2 + ball.getRadius() + item.getRadius());
                                if (item.Position.getX() < 0)
                                    item.Position.set(ball.Position.getX() + (ball.Position.getX() - item.Position.getX()), item.Position.getY());
                                if (item.Position.getX() > e.getFieldWidth())
                                    item.Position.set(ball.Position.getX() - (item.Position.getX() - ball.Position.getX()), item.Position.getY());
                            }
                    }
                } else {
                    //colocar o jogador mais próximo da falta atrás da bola
                    if(closestPlayer!=-1) {
                        players.get(closestPlayer).Position.set(e.faultPosition);
                        players.get(closestPlayer).Position.move(e.calculateAngle(e.faultPosition, new Coordinate(e.getFieldWidth() / 2, 0.0)) + Math.PI, players.get(closestPlayer).getRadius() + ball.getRadius());
                    }
                    //afastar da falta os jogadores que estão demasiado perto.
                    for (Player item : players) {
                        if (item.isAvailable() && item.team.isLocal() && item.Id!=closestPlayer)
                            if (e.distance(item.Position, e.faultPosition) < e.getFieldGoalSize() / 2 + ball.getRadius() + item.getRadius()) {
                                double awayFromFault = e.calculateAngle(item.Position, e.faultPosition) + Math.PI;
                                item.Position.set(e.faultPosition);
                                item.Position.move(awayFromFault, e.getFieldGoalSize() / 2 + ball.getRadius() + item.getRadius());
                                if (item.Position.getX() < 0)
                                    item.Position.set(ball.Position.getX() + (ball.Position.getX() - item.Position.getX()), item.Position.getY());
                                if (item.Position.getX() > e.getFieldWidth())
                                    item.Position.set(ball.Position.getX() - (item.Position.getX() - ball.Position.getX()), item.Position.getY());
                            }
                    }

                }
                playSound(refereeSound);
                e.setGameMode("FAULT", ball);
            }

            // Separation: up to 50 rounds, restarted whenever a piece outside the bounds is sent
            // back to its start. Overlapping pieces are pushed away from the ball by the size of
            // the overlap; the kicker is not pushed, and exactly coincident pieces are first
            // nudged 1 unit along angle -π (local) or π. Non-kickers touching the ball are pushed
            // off it.
            boolean positioning = true;
            int i=0;
            //Looping para garantir que ninguém está fora do campo.
            do {
                i++;
                //tentar evitar que os gajos andem uns em cima dos outros.
                for (Player item : players) {
                    if (item.isAvailable()) {
                        for (Player item2 : players) {
                            if (item2.isAvailable() && item.playerId != item2.playerId) {
                                if (e.distance(item.Position, item2.Position) < item.getRadius() + item2.getRadius()) {
                                    if (e.distance(item.Position, item2.Position) == 0){
                                        item2.Position.move(item2.team.local ? -Math.PI : Math.PI, 1);
                                    }
                                    //se o item não é player afetado pela falta...
                                    if (item2.Id != closestPlayer &&
                                            (item.Id == closestPlayer ||
                                                    !(e.distance(item.Position, ball.Position) > e.distance(item2.Position, ball.Position)))) {
                                        if (item2.Id!=closestPlayer)
                                            item2.Position.move(e.calculateAngle(item2.Position, ball.Position) + Math.PI, item.getRadius() + item2.getRadius() - e.distance(item.Position, item2.Position));
                                    } else {
                                        item.Position.move(e.calculateAngle(item.Position, ball.Position) + Math.PI, item.getRadius() + item2.getRadius() - e.distance(item.Position, item2.Position));
                                    }
                                }
                                if(item.Id!=closestPlayer && e.distance(item.Position, ball.Position) < item.getRadius()+ball.getRadius()){
                                    if(e.distance(item.Position, ball.Position)==0)
                                        item.Position.move(item.team.local?-Math.PI:Math.PI,1);
                                    item.Position.move(e.calculateAngle(item.Position, this.ball.Position) + Math.PI, item.getRadius() + ball.getRadius() - e.distance(item.Position, ball.Position));
                                }
                            }
                        }
                    }
                }
                positioning = true;
                for (Player item : players) {
                    if (item.isAvailable()) {
                        // The loop ends only when checkPosition passes for every available piece.
                        positioning &= item.checkPosition(players, ball);
                        if (!field.fullFieldAndBounds.inArea(item.Position)) {
                            item.setToStartPosition();
                            i = 0;
                        }
                    }
                }
            } while (!positioning && i<50);
            // The fault is consumed, and endMovement will change the turn.
            e.faultDetected = false;
            forceChangeTurn=true;
            // Card info for the movement record: infoType 2 for yellow and 3 for red, with the
            // side on turn as infoTeam and e.actionPlayer as the player.
            if (e.faultCard > 0) {
                if(e.faultCard==1){
                    currentMovement.infoType=2;
                }
                if(e.faultCard==2){
                    currentMovement.infoType=3;
                }
                if(local.isCurrentTurn){
                    currentMovement.infoTeam=1;
                }else{
                    currentMovement.infoTeam=2;
                }
                currentMovement.infoPlayerId=players.get(e.actionPlayer).Id;
                currentMovement.infoString=(players.get(e.actionPlayer).Number+" "+players.get(e.actionPlayer).getName());
                e.faultCard=0;
                e.actionPlayer=-1;
            }
            return true;
        } else {
            if (e.adventagePlaying){
                e.faultDetected=false;
            }
            return false;
        }

    }

    /**
     * Adopts the state stored in currentMovement before it plays: game mode, teams, pieces, ball
     * and remaining moves. The live shirts are first put on the movement's teams, so the bitmaps
     * loaded in configureMatch stay in use. In OUTOFBOUNDS it also sets tacticsSet to 1, flags a
     * side-line kick-off when the ball lies within a radius of either side line, and clears the
     * kicker.
     */
    public void setPreMovement(){

        e.gameMode = currentMovement.game_mode;

        currentMovement.local.shirt = local.shirt;
        currentMovement.visitante.shirt = visitante.shirt;

        local = currentMovement.local;
        visitante = currentMovement.visitante;

        // players and ball now refer to the movement's objects; the bench lists are left
        // unchanged.
        players = currentMovement.players;
        ball = currentMovement.ball;

        remainingMoves = currentMovement.remaining_moves;

        if(e.getGameMode().equals("OUTOFBOUNDS")) {
            e.tacticsSet = 1;

            if(
                ball.Position.getX() <= ball.getRadius() ||
                ball.Position.getX() >= e.getFieldWidth() - ball.getRadius()
            ){
                ball.outOfBoundsKickOff = true;
            }

            e.outOfBoundsKickerPlayerId = -1;
        }
    }

    /**
     * The same adoption as setPreMovement, but from a finished movement's end state. It returns
     * false and changes nothing when the movement is not finished. Outside tactical modes,
     * SynchRequired first compares the current board with it.
     */
    public boolean setPostMovement(){

        if(currentMovement.finished) {

            e.gameMode = currentMovement.game_mode;

            if(!e.inTacticalMode()) {
                // The comparison must come before players and ball are replaced; afterwards both
                // would be the same objects.
                SynchRequired();
            }

            currentMovement.local.shirt = local.shirt;
            currentMovement.visitante.shirt = visitante.shirt;

            local = currentMovement.local;
            visitante = currentMovement.visitante;

            players = currentMovement.players;
            ball = currentMovement.ball;

            remainingMoves = currentMovement.remaining_moves;

            if(e.getGameMode().equals("OUTOFBOUNDS")) {
                e.tacticsSet = 1;

                if(
                    ball.Position.getX() <= ball.getRadius() ||
                    ball.Position.getX() >= e.getFieldWidth() - ball.getRadius()
                ){
                    ball.outOfBoundsKickOff = true;
                }

                e.outOfBoundsKickerPlayerId = -1;
            }

            return true;
        }

        return false;
    }

    /**
     * Sums how far the ten pieces and the ball are from the movement's copies and sets
     * synchRequiredDetected when the total passes 10; drawMessages then shows the notice. The int
     * sum is truncated after each addition: eleven bodies each 1.2 off give 1, 2, … 11, which is
     * just enough.
     */
    public void SynchRequired (){

        int totalDistance = 0;

        for(int i = 0 ; i < 10 ; i ++){
            totalDistance += e.distance(
                    players.get(i).Position, currentMovement.players.get(i).Position
            );
        }

        totalDistance += e.distance(
                ball.Position, currentMovement.ball.Position
        );

        if(totalDistance > 10) {
            e.synchRequiredDetected = true;
        }
    }

    /**
     * Applies a tactical movement from the queue head. It adopts its state, waits 500 ms for
     * downloaded ones so the change is visible, and copies its tacticsSet. Two submissions switch
     * to PLAY and clear pending tactical spots. In every case the head is removed and the movement
     * id advances.
     */
    public void setTactic(){
        setPreMovement();

        if(currentMovement.downloaded) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        e.tacticsSet = currentMovement.tactical;

        if(e.tacticsSet >= 2){
            e.tacticsSet = 0;

            if(playerSelected != -1) {
                players.get(playerSelected).tacticalSelected = false;
            }

            playerSelected = -1;
            nearPlayerId = -1;
            nearPlayerDistance = 500;

            playSound(refereeSound);

            e.setGameMode("PLAY", ball);

            for (Player player : players) {
                player.TacticalPosition = new Coordinate(-1.0, -1.0);
            }
        }

        pendingMovements.remove(0);
        e.currentMovementId ++;
    }

    /**
     * For a first pack that has a post state: a finished one is adopted directly, which pops the
     * head and advances the id; an unfinished one is played from its start.
     */
    public void placeMatchMovement(){
        if(setPostMovement()){
            pendingMovements.remove(0);
            e.currentMovementId ++;
        }else{
            startMovement();
        }
    }

    /**
     * Plays currentMovement. It adopts the start state, pauses 500 ms for downloaded movements,
     * forces PLAY mode and launches the chosen piece. The direction is the swipe angle, and the
     * value passed as speed is 20 × swipe length ÷ timeDiff; 80 units over 160 ms give 10.
     * Possession is cleared afterwards so it is looked for again once the move settles.
     */
    public void startMovement(){
        setPreMovement();

        if(currentMovement.downloaded) {
            try {
                Thread.sleep(500);
                e.synchRequiredFinished = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(!e.getGameMode().equals("PLAY")) {
            e.setGameMode("PLAY", ball);
        }

        double angle = Math.atan2(
            currentMovement.TouchEnd.getY() - currentMovement.TouchStart.getY(),
            currentMovement.TouchEnd.getX() - currentMovement.TouchStart.getX()
        );

        double force = ( e.distance(currentMovement.TouchStart, currentMovement.TouchEnd) * 20);

        players.get(currentMovement.playerSelected).move(angle, force / currentMovement.timeDiff, e.getFieldFriction());

        e.movementStarted = true;

        clearPlayerPosesion();
    }

    /**
     * Closes the movement at the queue head. The move count drops only outside the search, and the
     * turn changes at 0 moves or when forced. In online matches, a movement made here, or one
     * whose pack has no post state, has its end state serialized and sent; a post state, when
     * present, then replaces the local result. The head is popped, the movement id advances, and
     * downloaded movements pause 500 ms.
     */
    public void endMovement(){
        e.movementFinished = false;

        if(!isSimulating()) {
            remainingMoves --;
        }

        for(Player p: players) {
            p.ballTouchedInThisMovement = false;
        }

        if (remainingMoves == 0 || forceChangeTurn) {
            changeTurn();
        }

        forceChangeTurn = false;

        clearPlayerPosesion();

        if(e.MatchIsOnline() && (!currentMovement.downloaded || (pendingMovements.size() > 0 &&  pendingMovements.get(0).post == null))) {
            currentMovement.endMovement(local, visitante, e.gameMode, checkCurrentTurn(), remainingMoves, ball, players);

            activity.addMovementToSend(currentMovement.clone().serialize());
        }

        if(pendingMovements.size() > 0 && pendingMovements.get(0).post != null) {
            currentMovement = pendingMovements.get(0).post;

            setPostMovement();
        }

        if(pendingMovements.size() > 0){
            pendingMovements.remove(0);
        }

        e.currentMovementId ++;

        if(currentMovement.downloaded) {
            if(activity.downloadVideo) {
                downloadVideoWait = true;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the turn over outside the search. It clears the kick-off and advantage flags and the
     * selection, lowers the passivity of the side leaving by 4 when it has that much, gives the
     * new side 3 moves (1 in PENALTY), and marks the ball as touched with no piece recorded.
     */
    public void changeTurn() {

        if(isSimulating()){
            return;
        }

        if(ball.outOfBoundsKickOff){
            ball.outOfBoundsKickOff = false;
        }

        e.adventagePlaying = false;
        playerSelected = -1;

        if(local.isCurrentTurn) {
            local.isCurrentTurn = false;

            if(local.passivity >= 4){
                local.passivity -= 4;
            }

            visitante.isCurrentTurn = true;
            remainingMoves = 3;

            if(e.getGameMode().equals("PENALTY")){
                remainingMoves = 1;
            }

            ball.touchedAfterTacticalPlayerId = -1;
            ball.touchedAfterTactical = true;
        }
         else {
            local.isCurrentTurn = true;
            visitante.isCurrentTurn = false;

            if(visitante.passivity >= 4){
                visitante.passivity -= 4;
            }

            remainingMoves = 3;

            if(e.getGameMode().equals("PENALTY")){
                remainingMoves = 1;
            }

            ball.touchedAfterTacticalPlayerId = -1;
            ball.touchedAfterTactical = true;
        }
    }

    /**
     * Handles the ball leaving the field once its message has run. It ends all movement, decides
     * the turn and moves, picks a kicker, places the ball on the side line, at a corner or for a
     * goal kick, clears space around it, separates the pieces, and enters FAULT for a corner or
     * OUTOFBOUNDS otherwise. Returns true only on the frame it does this.
     */
    public boolean outOfBounds() {

            // A fault or a goal takes precedence over an out on the same frame.
            if(
                e.outOfBounds &&
                (
                    e.getGameMode().equals("FAULT") ||
                    e.goalDetected ||
                    e.forceGoalDetected
                )
            ) {
                e.outOfBounds = false;
            }

            // During the animation the message stays up and the referee sound plays once.
            if(e.outOfBounds) {
                animationIterationsLeft --;
                e.keepOutOfBoundsMessage = true;

                if(!playingSound) {
                    playSound(refereeSound);
                    playingSound = true;
                }

                // Let the ball keep rolling while the out-of-bounds animation is still running
                if(animationIterationsLeft < 0 || ball.speed <= 0) {
                    animationIterationsLeft = 10;
                    playingSound = false;
                    e.keepOutOfBoundsMessage = false;
                } else {
                    return false;
                }

                // An out costs a search candidate 2000 points.
                if(isSimulating()){
                    e.cpu_simulating_puntuation -= 2000;
                }

                // If the side of the last piece to touch the ball is on turn, the turn changes.
                // Otherwise the side on turn keeps it, and a side on its last move gets a second
                // one.
                if(players.get(e.lastPlayerTouchBall).team.isCurrentTurn) {
                    forceChangeTurn = true;
                } else {
                    forceChangeTurn = false;

                    if(remainingMoves == 1) {
                        remainingMoves ++;
                    }
                }

                // Local variable that hides the field of the same name. The kicker is the nearest
                // available non-GK piece to where the ball left: from the side on turn when it
                // keeps the turn with more than one move, and from the other side when the turn
                // changes.
                int nearPlayerId = -1;
                double DistanceBallPlayer = 5000;

                for (Player player : players) {
                    if(
                        !player.Type.equals("GK") &&
                        player.isAvailable() &&
                        (
                            (!forceChangeTurn && player.team.isCurrentTurn && remainingMoves > 1) ||
                            (!forceChangeTurn && !player.team.isCurrentTurn && remainingMoves == 1) ||
                            (forceChangeTurn && !player.team.isCurrentTurn)
                        ) &&
                        e.distance(player.Position, e.faultPosition) < DistanceBallPlayer
                    ) {
                        DistanceBallPlayer = e.distance(player.Position, e.faultPosition);
                        nearPlayerId = player.Id;
                    }
                }

                boolean goalKick = false;
                boolean cornerKick = false;

                // All motion stops before the ball is placed for the restart.
                ball.endMove(players);

                for (Player player : players) {
                    player.endMove(players, ball);
                }

                // Past a side line the ball is set on that line at the height where it left.
                if(e.faultPosition.getX() - ball.getRadius() > e.getFieldWidth()) {
                    ball.Position.set(
                        e.getFieldWidth(),
                        e.faultPosition.getY()
                    );
                } else if(e.faultPosition.getX() + ball.getRadius() < 0) {
                    ball.Position.set(
                        0.0,
                        e.faultPosition.getY()
                    );
                }

                // Past the bottom goal line, on the left or right half: a corner at (0, height) or
                // (width, height), or a goal kick a third of the width in from that side and an
                // eighth of the height above the line. The corner test works out as: when the turn
                // changes, a corner if visitante is on turn; otherwise a corner when visitante is
                // on turn with at most 1 move left, or when local is on turn with any count but
                // exactly 1.
                if(e.faultPosition.getY() - ball.getRadius() > e.getFieldHeight()) {

                        if (e.faultPosition.getX() < e.getFieldWidth() / 2) {

                            if (
                                (forceChangeTurn || !visitante.isCurrentTurn || remainingMoves <= 1) &&
                                (forceChangeTurn || visitante.isCurrentTurn || remainingMoves != 1) &&
                                (!forceChangeTurn || visitante.isCurrentTurn)
                            ) {
                                ball.Position.set(
                            0.0,
                                e.getFieldHeight()
                            );

                        cornerKick = true;
                    }
                    else {
                                ball.Position.set(
                                    e.getFieldWidth() * 2 / 6,
                                    e.getFieldHeight() - e.getFieldHeight() / 8
                                );

                        goalKick = true;
                    }
                }
                else {

                            if (
                                (forceChangeTurn || !visitante.isCurrentTurn || remainingMoves <= 1) &&
                                (forceChangeTurn || visitante.isCurrentTurn || remainingMoves != 1) &&
                                (!forceChangeTurn || visitante.isCurrentTurn)
                            ) {
                                ball.Position.set(
                            e.getFieldWidth(),
                                    e.getFieldHeight()
                                );

                        cornerKick = true;
                    }
                    else {
                                ball.Position.set(
                                    e.getFieldWidth() -
                                    e.getFieldWidth() * 2 / 6,
                                    e.getFieldHeight() - e.getFieldHeight() / 8
                                );

                        goalKick = true;
                    }
                }

                } else if(e.faultPosition.getY() + ball.getRadius() < 0) {
                    // The top goal line mirrors the bottom one with local in place of visitante:
                    // corners at (0, 0) and (width, 0), and goal kicks an eighth of the height
                    // below the line.
                    if(e.faultPosition.getX() < e.getFieldWidth() / 2) {
                        if(
                            (forceChangeTurn || !local.isCurrentTurn || remainingMoves <= 1) &&
                            (forceChangeTurn || local.isCurrentTurn || remainingMoves != 1) &&
                            (!forceChangeTurn || local.isCurrentTurn)
                        ) {
                                ball.Position.set(
                            0.0,
                            0.0
                                );

                        cornerKick = true;
                        }
                    else {
                                ball.Position.set(
                            e.getFieldWidth()*2/6,
                                e.getFieldHeight()/8
                                );

                        goalKick = true;
                        }
                    } else {
                        if(
                            (forceChangeTurn || !local.isCurrentTurn || remainingMoves <= 1) &&
                            (forceChangeTurn || local.isCurrentTurn || remainingMoves != 1) &&
                            (!forceChangeTurn || local.isCurrentTurn)
                        ) {
                                ball.Position.set(
                            e.getFieldWidth(),
                            0.0
                            );

                        cornerKick = true;
                        }
                    else {
                                ball.Position.set(
                            e.getFieldWidth() -
                                    e.getFieldWidth()*2/6,
                                e.getFieldHeight()/8
                            );

                        goalKick = true;
                        }
                    }
                }

                // The kicker is moved next to the ball for every corner, and for other restarts
                // only in a CPU match on a human turn. For corners and throw-ins it goes beside
                // the ball toward the nearer side; for goal kicks it goes above or below the ball.
                if(
                    (activity.cpuMatch && !e.cpuTurn(local, visitante)) ||
                    cornerKick
                ) {
                    if(!goalKick) {
                        if(e.faultPosition.getX() < e.getFieldWidth() / 2) {
                            players.get(nearPlayerId).setPosition(
                                new Coordinate(
                                    ball.Position.getX() - ball.getRadius() - players.get(nearPlayerId).getRadius(),
                                    ball.Position.getY()
                                )
                            );
                        } else {
                            players.get(nearPlayerId).setPosition(
                                new Coordinate(
                                    ball.Position.getX() + ball.getRadius() + players.get(nearPlayerId).getRadius(),
                                    ball.Position.getY()
                                )
                            );
                        }
                    } else {
                        if(e.faultPosition.getX() < e.getFieldWidth() / 2) {
                            if(e.faultPosition.getY() < e.getFieldHeight() / 2) {
                                players.get(nearPlayerId).setPosition(
                                    new Coordinate(
                                        ball.Position.getX(),
                                        ball.Position.getY() - ball.getRadius() - players.get(nearPlayerId).getRadius()
                                    )
                                );
                            } else {
                                players.get(nearPlayerId).setPosition(
                                    new Coordinate(
                                        ball.Position.getX(),
                                        ball.Position.getY() + ball.getRadius() + players.get(nearPlayerId).getRadius()
                                    )
                                );
                            }
                        } else {
                            if(e.faultPosition.getY() < e.getFieldHeight() / 2) {
                                players.get(nearPlayerId).setPosition(
                                    new Coordinate(
                                        ball.Position.getX(),
                                        ball.Position.getY() - ball.getRadius() - players.get(nearPlayerId).getRadius()
                                    )
                                );
                            } else {
                                players.get(nearPlayerId).setPosition(
                                    new Coordinate(
                                        ball.Position.getX(),
                                        ball.Position.getY() + ball.getRadius() + players.get(nearPlayerId).getRadius()
                                    )
                                );
                            }
                        }
                    }
                }

                // A corner kicker is then moved one more radius beyond the goal line.
                if(cornerKick) {

                    if(ball.Position.getY() == 0.0) {

                            players.get(nearPlayerId).Position.set(
                            new Coordinate(
                                players.get(nearPlayerId).Position.getX(),
                                players.get(nearPlayerId).Position.getY() -
                                    players.get(nearPlayerId).getRadius()
                                )
                            );

                    }
                    else if(ball.Position.getY() == e.getFieldHeight()) {

                            players.get(nearPlayerId).Position.set(
                            new Coordinate(
                                    players.get(nearPlayerId).Position.getX(),
                                    players.get(nearPlayerId).Position.getY() +
                                    players.get(nearPlayerId).getRadius()
                                )
                            );

                    }

                }

                e.outOfBoundsKickerPlayerId = -1;

                // Only a side-line throw is flagged as a kick-off from out of bounds.
                if(!cornerKick && !goalKick) {
                    ball.outOfBoundsKickOff = true;
                }

                // Keep every other player at a minimum distance from the ball
                for (Player p : players) {
                    // Pieces other than the kicker that lie inside the field and within a quarter
                    // goal plus both radii of the ball are moved out to that distance along the
                    // line from the ball.
                    if (
                        p.Id != nearPlayerId &&
                            p.isAvailable() &&
                            field.fullField.inAreaExclude(
                                p.Position, p.getRadius()) &&
                            e.distance(
                                p.Position, ball.Position) <
                                    e.getFieldGoalSize() / 4 + ball.getRadius() + p.getRadius()
                            ) {
                                double angleToPlayer =
                                    e.calculateAngle(p.Position, ball.Position) + Math.PI;

                                p.Position.set(ball.Position.clone());

                                p.Position.move(angleToPlayer,
                                    e.getFieldGoalSize() / 4 + ball.getRadius() + p.getRadius());
                    }
                }

                for (Player p : players) {
                    if (
                        p.Id != nearPlayerId &&
                            p.isAvailable() &&
                            field.fullField.inAreaExclude(
                                p.Position, p.getRadius()) &&
                            e.distance(
                                p.Position, ball.Position) <
                                    e.getFieldGoalSize() / 4 + ball.getRadius() + p.getRadius()
                            ) {
                                double angleToPlayer =
                                    e.calculateAngle(p.Position, ball.Position) + Math.PI;

                                p.Position.set(ball.Position.clone());

                                p.Position.move(angleToPlayer,
                                    e.getFieldGoalSize() / 4 + ball.getRadius() + p.getRadius());
                    }
                }

                // The kicker is chosen again by the same rules, since the pushes above may have
                // changed which piece is nearest.
                nearPlayerId = -1;
                DistanceBallPlayer = 5000;

                for (Player player : players) {
                    if(
                        !player.Type.equals("GK") &&
                        player.isAvailable() &&
                        (
                            (!forceChangeTurn && player.team.isCurrentTurn && remainingMoves > 1) ||
                            (!forceChangeTurn && !player.team.isCurrentTurn && remainingMoves == 1) ||
                            (forceChangeTurn && !player.team.isCurrentTurn)
                        ) &&
                        e.distance(player.Position, e.faultPosition) < DistanceBallPlayer
                    ) {
                        DistanceBallPlayer = e.distance(player.Position, e.faultPosition);
                        nearPlayerId = player.Id;
                    }
                }

                boolean found = false;
                int iterationCounter = 0;

                // Push overlapping players apart until every position is valid (at most 50 rounds)
                while (!found) {
                    iterationCounter++;

                    for (Player p1 : players) {
                        for (Player p2 : players) {
                            if (p1.playerId != p2.playerId) {
                                if (
                                    e.distance(p1.Position,
                                        p2.Position) < p1.getRadius() + p2.getRadius()
                                ) {
                                    // Of two overlapping pieces, p1 moves when p2 is the kicker,
                                    // or when p1 is not the kicker and is farther from the ball;
                                    // otherwise p2 moves. The piece that moves is pushed straight
                                    // away from the ball by the overlap.
                                    if (
                                        p2.Id == nearPlayerId ||
                                            (p1.Id != nearPlayerId &&
                                            e.distance(p1.Position, ball.Position) >
                                                e.distance(p2.Position, ball.Position))
                                    ) {
                                        p1.Position.move(
                                            e.calculateAngle(p1.Position, ball.Position) + Math.PI,
                                            p1.getRadius() + p2.getRadius() - e.distance(p1.Position, p2.Position)
                                        );
                                    } else {
                                        p2.Position.move(
                                            e.calculateAngle(p2.Position, ball.Position) + Math.PI,
                                            p1.getRadius() + p2.getRadius() - e.distance(p1.Position, p2.Position)
                                        );
                                    }
                                }

                                if (
                                    e.distance(p1.Position,
                                        ball.Position) < p1.getRadius() + ball.getRadius()
                                ) {
                                    p1.Position.move(
                                        e.calculateAngle(p1.Position, ball.Position) + Math.PI,
                                        p1.getRadius() + ball.getRadius() - e.distance(p1.Position, ball.Position)
                                    );
                                }
                            }
                        }
                    }

                    found = true;

                    // Any available piece outside the bounds goes back to its start and the round
                    // count restarts. checkPosition must pass for every piece to stop.
                    for (Player p : players) {
                        if (p.isAvailable()) {
                            found = p.checkPosition(players, ball) && found;

                            if(!field.fullFieldAndBounds.inArea(p.Position)) {
                                p.setToStartPosition();
                                iterationCounter = 0;
                            }
                        }
                    }

                    // At most 50 rounds since the last restart.
                    if(iterationCounter >= 50){
                        found = true;
                    }
                }

                // A corner is played as a FAULT restart; throws and goal kicks use OUTOFBOUNDS
                // with the extra argument 1.
                if(
                    cornerKick
                ){
                    e.setGameMode("FAULT", ball);
                } else {
                    e.setGameMode("OUTOFBOUNDS", ball, 1);
                }

                for (Player player : players) {
                    player.hasPosesion = false;
                }

                // No piece holds the ball at the restart.
                e.ballInPosession = false;
                e.outOfBounds = false;
                return true;
            }
        return false;
    }


    /**
     * Draws the event overlays across the middle third of the screen: fault, out of bounds and
     * goal, plus a full-screen synchronizing notice. Nothing is drawn during the search.
     */
    public void drawMessages(Canvas canvas){

        if(isSimulating()){
            return;
        }

        /**** VISUAL MESSAGE OF PENALTY ****/

        if(e.faultDetected && !e.adventagePlaying){

            Rect mRect = new Rect(0, e.getMobileHeight() / 3, e.getMobileWidth(), e.getMobileHeight() * 2 / 3);
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(mRect, paint);
            paint.setColor(Color.parseColor("#BBFFFFFF"));
            paint.setTextSize( e.getMobileHeight() / 8);
            String foulString= getString(R.string.match_fault);
            String obs = "";
            // Icon index into matchIcons; it stays 0 (referee) unless the fault type picks
            // another.
            int iMatchIcon = 0;

            // faultType 0 shows the card when one was given, 1 shows a plain message, 2 shows
            // passivity with a smaller title, and 3 shows advantage with any card appended.
            if(e.faultType == 0){
                if(e.faultCard == 1){
                    obs = getString(R.string.match_fault_yellow);
                    iMatchIcon = 1;
                }else if(e.faultCard == 2){
                    obs = getString(R.string.match_fault_red);
                    iMatchIcon = 2;
                }


            }else if(e.faultType == 1){
                obs = getString(R.string.match_fault_m);

            }else if(e.faultType == 2){

                paint.setTextSize( e.getMobileHeight() / 12);
                foulString = getString(R.string.match_passivity);
                obs =  getString(R.string.match_passivity_m);
                iMatchIcon = 4;


            }else if(e.faultType == 3){
                paint.setTextSize( e.getMobileHeight() / 12);
                foulString = getString(R.string.match_advantage);
                obs = getString(R.string.match_advantage_m);
                if(e.faultCard == 1){
                    obs += ". " + getString(R.string.match_fault_yellow);
                    iMatchIcon = 1;
                }else if(e.faultCard == 2){
                    obs += ". " + getString(R.string.match_fault_red);
                    iMatchIcon = 2;
                }else{
                    iMatchIcon = 5;
                }


            }

            canvas.drawText(foulString, e.getMobileWidth() / 2 - paint.measureText(foulString) / 2, e.getMobileHeight() / 2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4 , paint);

            // The subtitle sizes 18 and 26 are raw pixels, not scaled through e.px.
            paint.setTextSize(18);

            if(e.faultCard == 1 ){
                paint.setColor(Color.parseColor("#DDFFFF00"));
                paint.setTextSize(26);
            }else if(e.faultCard == 2 ){
                paint.setColor(Color.parseColor("#DDFF0000"));
                paint.setTextSize(26);
            }

            if(!obs.equals(""))
                canvas.drawText(obs, e.getMobileWidth() / 2 - paint.measureText(obs) / 2, e.getMobileHeight() * 2 / 3 - e.px(5.0), paint);

            paint.setColor(Color.parseColor("#BBFFFFFF"));

            if(iMatchIcon > -1){
                // The icon is centred on the top edge of the band, at its own bitmap size.
                Rect matchIconRect = new Rect(e.getMobileWidth() / 2 - matchIcons.get(iMatchIcon).getWidth() / 2,
                        e.getMobileHeight() / 3 - matchIcons.get(iMatchIcon).getHeight() / 2,
                        e.getMobileWidth() / 2 + matchIcons.get(iMatchIcon).getWidth() / 2,
                        e.getMobileHeight() / 3 + matchIcons.get(iMatchIcon).getHeight() / 2);

                canvas.drawBitmap(matchIcons.get(iMatchIcon),null,matchIconRect,null);
            }

        }

        /**** VISUAL MESSAGE OF BALL OUT OF BOUNDS ****/

        if(e.keepOutOfBoundsMessage){

            Rect mRect = new Rect(0, e.getMobileHeight() / 3, e.getMobileWidth(), e.getMobileHeight() * 2 / 3);
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(mRect, paint);
            paint.setColor(Color.parseColor("#BBFFFFFF"));
            paint.setTextSize( e.getMobileHeight() / 8);
            String foulString = getString(R.string.match_out_of_bounds);
            canvas.drawText(foulString,  e.getMobileWidth() / 2 - paint.measureText(foulString) / 2, e.getMobileHeight() / 2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4 , paint);
            paint.setTextSize(18);

            paint.setColor(Color.parseColor("#BBFFFFFF"));
            // Out of bounds reuses the icon at index 5.
            Rect matchIconRect = new Rect(e.getMobileWidth() / 2 - matchIcons.get(5).getWidth() / 2,
                    e.getMobileHeight() / 3 - matchIcons.get(5).getHeight() / 2,
                    e.getMobileWidth() / 2 + matchIcons.get(5).getWidth() / 2,
                    e.getMobileHeight() / 3 + matchIcons.get(5).getHeight() / 2);

            canvas.drawBitmap(matchIcons.get(5),null,matchIconRect,null);

        }

        /**** VISUAL MESSAGE OF GOAL ****/

        if(e.goalDetected){

            Rect mRect = new Rect(0, e.getMobileHeight() / 3, e.getMobileWidth(), e.getMobileHeight() * 2 / 3);
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(mRect, paint);
            paint.setColor(Color.parseColor("#BBFFFFFF"));
            paint.setTextSize( e.getMobileHeight() / 8);
            String foulString= getString(R.string.match_goal);
            canvas.drawText(foulString, e.getMobileWidth() / 2 - paint.measureText(foulString) / 2, e.getMobileHeight() / 2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4 , paint);

            Rect matchIconRect = new Rect(e.getMobileWidth() / 2 - matchIcons.get(3).getWidth() / 2,
                    e.getMobileHeight() / 3 - matchIcons.get(3).getHeight() / 2,
                    e.getMobileWidth() / 2 + matchIcons.get(3).getWidth() / 2,
                    e.getMobileHeight() / 3 + matchIcons.get(3).getHeight() / 2);

            canvas.drawBitmap(matchIcons.get(3),null,matchIconRect,null);

            paint.setTextSize(e.px(24.0));
            String scoreString;

            // The goal being celebrated is not yet counted in the team's score
            if( ball.checkGoal() == 1 || checkGoalCached == 1)
                scoreString = (local.goals + 1) + " - ";
            else
                scoreString = local.goals + " - ";

            // (PP) is added when the scoring side is not on turn or when the scorer's team is not
            // on turn.
            if( ball.checkGoal() == 2 || checkGoalCached == 2)
                scoreString += (visitante.goals + 1) + "    " + players.get(e.actionPlayer).Number + " " + players.get(e.actionPlayer).getName();
            else
                scoreString += visitante.goals + "    " + players.get(e.actionPlayer).Number + " " + players.get(e.actionPlayer).getName();

            if((( ball.checkGoal() == 1 || checkGoalCached == 1) && !local.isCurrentTurn)
                    || (( ball.checkGoal() == 2 || checkGoalCached == 2) && !visitante.isCurrentTurn)
                    || (!players.get(e.actionPlayer).team.isCurrentTurn))
                scoreString += " (PP)";

            // The score strip is centred a quarter of the screen height above the bottom, and
            // extends one text height above and below.
            Rect scoreRect = new Rect(0, e.getMobileHeight() - e.getMobileHeight() / 4 - (int)(paint.getFontMetrics().descent - paint.getFontMetrics().ascent),
                    e.getMobileWidth(),
                    e.getMobileHeight() - e.getMobileHeight() / 4 + (int)(paint.getFontMetrics().descent - paint.getFontMetrics().ascent));
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(scoreRect, paint);
            paint.setColor(Color.parseColor("#BBFFFFFF"));

            canvas.drawText(scoreString, e.getMobileWidth() / 2 - paint.measureText(scoreString) / 2, e.getMobileHeight() - e.getMobileHeight() / 4 + (int)(paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2 , paint);
        }

        /**** MESSAGE OF SYNC REQUIRED ****/

        if(e.synchRequiredDetected){
            // Marks the notice as visible; on the next frame draw holds it for a second and then
            // clears the flags.
            e.synchMessageVisible = true;
            Rect mRect = new Rect(0, 0, e.getMobileWidth(), e.getMobileHeight());
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(mRect, paint);
            paint.setColor(Color.parseColor("#BBFFFFFF"));
            paint.setTextSize(e.getMobileHeight() / 20);
            String synchString = getString(R.string.synchronizing_);
            canvas.drawText(synchString, e.getMobileWidth() / 2 - paint.measureText(synchString) / 2, e.getMobileHeight() / 2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4 , paint);

        }
    }
	/**
	 * Draws the top bar (movement number, team names, goals and shirt-colour strips), the TV icon
	 * that doubles as the menu button, the optional help icon, and the bottom bar. The bottom bar
	 * shows the touched piece's card or else the turn, help and remaining moves. Positions are in
	 * e.px units. It sets alpha, typeface and anti-alias on the shared paint and restores alpha
	 * and typeface at the end.
	 */
	private void drawScoreboard(Canvas canvas){
		int TmpAlpha=paint.getAlpha();
		paint.setTypeface(this.AlegrayaSans);
		paint.setAlpha(255);
		paint.setAntiAlias(true);
		//Scoreboard background
		paint.setColor(Color.parseColor("#111111"));
		canvas.drawRect(new Rect(e.px(4),e.px(4), e.px(324),e.px(44)), paint);
		
		//Color Box
		paint.setColor(Color.parseColor("#999999"));
		// Two light boxes behind the goal counts, which are drawn centred near 180 and 220.
		canvas.drawRect(e.px(166),e.px(6), e.px(202),e.px(42), paint);
		canvas.drawRect(e.px(206),e.px(6), e.px(242),e.px(42), paint);
		paint.setColor(Color.parseColor("#111111"));
		paint.setColor(Color.parseColor("#CCCCCC"));
		paint.setTextSize(e.px(40)*0.85f);
		// The movement number comes from currentMovement, and 0 is shown before one exists.
		if (this.currentMovement!=null)
		canvas.drawText(Integer.toString(currentMovement.match_movement), (e.px(40))-paint.measureText(Integer.toString(this.currentMovement.match_movement))/2+ e.px(4),(e.px(20)/2)+((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2) + e.px(4), paint);
		else
		canvas.drawText(Integer.toString(0), (e.px(40))-paint.measureText(Integer.toString(0))/2+ e.px(4),(e.px(20)/2)+((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2) + e.px(4), paint);
		

		
		//Draw the scoreboard
		if (!isSimulating()){
			// Goals are hidden during the search, since the search's trial goals are counted on
			// team objects that are later replaced.
			paint.setColor(Color.parseColor("#111111"));
			canvas.drawText(Integer.toString(local.goals), (e.px(180))-paint.measureText(Integer.toString(local.goals))/2+ e.px(4),(e.px(20)/2)+((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2) + e.px(4), paint);
			canvas.drawText(Integer.toString(visitante.goals), (e.px(220))-paint.measureText(Integer.toString(visitante.goals))/2+ e.px(4),(e.px(20)/2)+((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2) + e.px(4), paint);
			

	
		}
		paint.setColor(Color.parseColor("#CCCCCC"));
		paint.setTextSize(e.px(40)*0.7f);
		//Team Name
		// Local
		canvas.drawText(local.name, (e.px(120))-paint.measureText(local.name)/2+ e.px(4),(e.px(20)/2)+((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2) + e.px(4), paint);
		// Visitante
		canvas.drawText(visitante.name, (e.px(280))-paint.measureText(visitante.name)/2+ e.px(4),(e.px(20)/2)+((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2) + e.px(4), paint);
		
		//Primary color
		paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(local.shirt.color1), PorterDuff.Mode.MULTIPLY));
		// Colour strips: the parsed shirt colour is added to #DD000000 and used as a MULTIPLY
		// filter. For a six-digit string, whose parse has alpha FF, the int sum carries out of the
		// top byte and leaves alpha DC with the same RGB.
		canvas.drawRect(new Rect(e.px(84)+1,e.px(38), e.px(123), e.px(42)), paint);
		
		
		//Secondary Color
		paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(local.shirt.color2), PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(new Rect(e.px(124)+1, e.px(38), e.px(163), e.px(42)), paint);
		
		//	Visitante
		//Primary color
		paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(visitante.shirt.color1), PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(new Rect(e.px(244)+1,e.px(38), e.px(283), e.px(42)), paint);
		
		
		//Secondary Color
		paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(visitante.shirt.color2), PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(new Rect(e.px(284)+1, e.px(38), e.px(323), e.px(42)), paint);
		paint.setColorFilter(null);
	
		// The same rectangle as scoreboardCoordinates, so this icon is the menu button.
		canvas.drawBitmap(this.ccsTVIcon, null,new Rect(e.getMobileWidth()-e.px(124),
				e.px(0), e.getMobileWidth()-e.px(4), e.px(50)), paint);
		
		//Help
		if (activity.d.getOption("settings_match_help", "1").equals("1") && !activity.fromMatchesLive){
			// The help icon appears only when the settings_match_help option is "1" and the match
			// was not opened from the live list.
			canvas.drawBitmap(this.HelpIcon, null,new Rect(e.getMobileWidth()-e.px(174),
					e.px(10), e.getMobileWidth()-e.px(144), e.px(40)), paint);
			
		}
		paint.setColor(Color.parseColor("#111111"));

		// Dark bottom bar across the full width, 40 px tall.
		canvas.drawRect(new Rect( e.px(4),
				e.getMobileHeight()-e.px(44), e.getMobileWidth()-e.px(4), e.getMobileHeight()-e.px(4) ), paint);
		paint.setColor(Color.parseColor("#CCCCCC"));
		paint.setTextSize(e.px(40)*0.5f);
		tmpPlayerInfoSelected=playerInfoSelected;
		
		// Card for the touched piece: its shirt colours, number and name, then six stat icons with
		// values, stepping right from 270 px before the right edge.
		if (tmpPlayerInfoSelected!=-1 && players.get(tmpPlayerInfoSelected).isAvailable()){
			paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(players.get(tmpPlayerInfoSelected).team.shirt.color1), PorterDuff.Mode.MULTIPLY));
			canvas.drawRect(new Rect(e.px(6),e.getMobileHeight()-e.px(42), e.px(26), e.getMobileHeight()-e.px(6)), paint);
			
			paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(players.get(tmpPlayerInfoSelected).team.shirt.color2), PorterDuff.Mode.MULTIPLY));
			canvas.drawRect(new Rect(e.px(26),e.getMobileHeight()-e.px(42), e.px(46), e.getMobileHeight()-e.px(6) ), paint);
			paint.setColorFilter(null);
			
			
			
			canvas.drawText(players.get(tmpPlayerInfoSelected).Number+" "+players.get(tmpPlayerInfoSelected).getName(), e.px(64),e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
			canvas.drawBitmap(Environtment.mt_icon_size, null,new Rect(e.getMobileWidth()-e.px(170)-e.px(100),
					e.getMobileHeight()-e.px(34), e.getMobileWidth()-e.px(170)-e.px(100)+e.px(20),
					e.getMobileHeight()-e.px(14)), paint);
			canvas.drawText(players.get(tmpPlayerInfoSelected).getSizeString(), e.getMobileWidth()-e.px(170)-e.px(75),e.getMobileHeight()-e.px(4)-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2), paint);
			
			canvas.drawBitmap(Environtment.mt_icon_height, null,new Rect(e.getMobileWidth()-e.px(170)-e.px(50),
					e.getMobileHeight()-e.px(34), e.getMobileWidth()-e.px(170)-e.px(50)+e.px(20),
					e.getMobileHeight()-e.px(14)), paint);
			canvas.drawText(players.get(tmpPlayerInfoSelected).getHeightString(), e.getMobileWidth()-e.px(170)-e.px(25),e.getMobileHeight()-e.px(4)-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2), paint);
			
			canvas.drawBitmap(Environtment.mt_icon_weight, null,new Rect(e.getMobileWidth()-e.px(170),
					e.getMobileHeight()-e.px(34),e.getMobileWidth()-e.px(170)+e.px(20),
					e.getMobileHeight()-e.px(14)), paint);
			
			canvas.drawText(players.get(tmpPlayerInfoSelected).getWeightString(), e.getMobileWidth()-e.px(170)+e.px(25),e.getMobileHeight()-e.px(4)-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2), paint);
			
			
			
			
			canvas.drawBitmap(Environtment.mt_icon_strength, null,new Rect(e.getMobileWidth()-e.px(170)+e.px(40),
					e.getMobileHeight()-e.px(34),e.getMobileWidth()-e.px(170)+e.px(60),
					e.getMobileHeight()-e.px(14)), paint);
			
			canvas.drawText(players.get(tmpPlayerInfoSelected).getStrengthString(), e.getMobileWidth()-e.px(170)+e.px(65),e.getMobileHeight()-e.px(4)-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2), paint);
			

			canvas.drawBitmap(Environtment.mt_icon_technique, null,new Rect(e.getMobileWidth()-e.px(170)+e.px(40)*2,
					e.getMobileHeight()-e.px(34),e.getMobileWidth()-e.px(170)+e.px(40)*2+e.px(20),
					e.getMobileHeight()-e.px(14)), paint);
			
			canvas.drawText(players.get(tmpPlayerInfoSelected).getTechniqueString(), e.getMobileWidth()-e.px(170)+e.px(40)*2+e.px(25),e.getMobileHeight()-e.px(4)-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2), paint);
			
			
			canvas.drawBitmap(Environtment.mt_icon_posesion, null,new Rect(e.getMobileWidth()-e.px(170)+e.px(40)*3,
					e.getMobileHeight()-e.px(34),e.getMobileWidth()-e.px(170)+e.px(40)*3+e.px(20),
					e.getMobileHeight()-e.px(14)), paint);
			
			canvas.drawText(players.get(tmpPlayerInfoSelected).getPosesionString(), e.getMobileWidth()-e.px(170)+e.px(40)*3+e.px(25),e.getMobileHeight()-e.px(4)-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2), paint);
			
			
		}else{
			// With no card: on this device's human tactical turn the bar explains the phase (out
			// of bounds with moves left, defensive for tacticsSet 0, otherwise offensive). Off its
			// turn in tactics it says it is waiting. In play it shows the side on turn with its
			// colours and goal-direction arrow (or the search rating in debug), and the moves
			// left.
			if (e.inTacticalMode() && e.LocalDeviceTurn(local, visitante) && !e.cpuTurn(local, visitante)){
				if (e.getGameMode()=="OUTOFBOUNDS"){
					canvas.drawText(getString(R.string.help_tactical_out_of_bounds)+". "+getString(R.string.remaining_moves_short)+": "+Integer.toString(remainingMoves), e.getMobileWidth()/2-paint.measureText(getString(R.string.help_tactical_out_of_bounds)+". "+getString(R.string.remaining_moves_short)+": "+Integer.toString(remainingMoves))/2,e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
				}else if(e.tacticsSet==0)
					canvas.drawText(getString(R.string.help_tactical_defensive), e.getMobileWidth()/2-paint.measureText(getString(R.string.help_tactical_defensive))/2,e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
				else
					canvas.drawText(getString(R.string.help_tactical_ofensive), e.getMobileWidth()/2-paint.measureText(getString(R.string.help_tactical_ofensive))/2,e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
			}else{
				if (!e.LocalDeviceTurn(local, visitante)  && e.inTacticalMode()){
					canvas.drawText(getString(R.string.help_tactical_waiting), e.getMobileWidth()/2-paint.measureText(getString(R.string.help_tactical_waiting))/2,e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
				}else{
					if (!e.debug_simulation || !e.cpuTurn(local, visitante)){
						if (local.isCurrentTurn){
							paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(local.shirt.color1), PorterDuff.Mode.MULTIPLY));
							canvas.drawRect(new Rect(e.px(6),e.getMobileHeight()-e.px(42), e.px(26), e.getMobileHeight()-e.px(6)), paint);
							
							paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(local.shirt.color2), PorterDuff.Mode.MULTIPLY));
							canvas.drawRect(new Rect(e.px(26),e.getMobileHeight()-e.px(42), e.px(46), e.getMobileHeight()-e.px(6) ), paint);
							paint.setColorFilter(null);
							canvas.drawText(getString(R.string.current_turn)+": "+local.name, e.px(94),e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
							
							
							
							canvas.drawBitmap(this.GoalDirectionDown, null,new Rect(e.px(64),
									e.getMobileHeight()-e.px(34), e.px(84),e.getMobileHeight()-e.px(14)), paint);
						}else{
							
							paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(visitante.shirt.color1), PorterDuff.Mode.MULTIPLY));
							canvas.drawRect(new Rect(e.px(6),e.getMobileHeight()-e.px(42), e.px(26), e.getMobileHeight()-e.px(6)), paint);
							
							paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(visitante.shirt.color2), PorterDuff.Mode.MULTIPLY));
							canvas.drawRect(new Rect(e.px(26),e.getMobileHeight()-e.px(42), e.px(46), e.getMobileHeight()-e.px(6) ), paint);
							paint.setColorFilter(null);
							
							// While the CPU searches in a CPU match the label says so and the
							// arrow is left out, so the text starts at 64 px instead of 94.
							if (activity.cpuMatch && e.cpuTurn(local, visitante) && e.somethingInMovement==false){
								canvas.drawText(getString(R.string.current_turn)+": "+visitante.name+" (Simulando...)", e.px(64),e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
							}else{
								canvas.drawText(getString(R.string.current_turn)+": "+visitante.name, e.px(94),e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
								
								
								
								canvas.drawBitmap(this.GoalDirectionUp, null, new Rect(e.px(64),
										e.getMobileHeight()-e.px(34), e.px(84),e.getMobileHeight()-e.px(14)), paint);
							}
							
						}
					}else{
						// The debug view shows the last rating from calculateSimulationRating.
						canvas.drawText(Integer.toString(this.simulRating), e.px(94),e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
					}
					
					//Remaining moves
					canvas.drawText(getString(R.string.remaining_moves)+": "+Integer.toString(remainingMoves), e.getMobileWidth()-e.px(14)-paint.measureText(getString(R.string.remaining_moves)+": "+Integer.toString(remainingMoves)),e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
				}
			}
			

		}
		
		//RESTORE PAINT
		paint.setColor(Color.WHITE);
		// Only alpha and typeface are restored; the colour is reset to white and anti-alias stays
		// on.
		paint.setAlpha(TmpAlpha);
		paint.setTypeface(SfEspresso);


		
	}

    // Comprueba si se acabó el partido y, si es así, dibuja el resultado final.
    public void checkMatchFinished(Canvas canvas){
        // Either side at the goal limit ends the match. The result screen is drawn over a dim
        // layer on every frame from then on, matchFinished is set (which limits onTouchEvent to
        // the exit button), and showAd is called on each such frame. Otherwise matchFinished is
        // reset to false.
        if (local.goals >= e.match.goal_limit || visitante.goals >= e.match.goal_limit){
            Rect r = new Rect();

            r.set(0, 0, e.getMobileWidth(), e.getMobileHeight());
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(r, paint);

            activity.showAd();

            paint.setTextSize(e.px(50));
            paint.setColor(Color.parseColor("#CCFFFFFF"));

            canvas.drawText(local.name, (e.getMobileWidth() / 3) - paint.measureText(local.name) / 2, e.px(140), paint);
            canvas.drawText(visitante.name, (e.getMobileWidth() * 2 / 3) - paint.measureText(visitante.name) / 2, e.px(140), paint);

            paint.setTextSize(e.px(100));
            canvas.drawText(String.valueOf(local.goals), (e.getMobileWidth() / 3) - paint.measureText(String.valueOf(local.goals)) / 2, e.px(290), paint);
            canvas.drawText(String.valueOf(visitante.goals), (e.getMobileWidth() * 2 / 3) - paint.measureText(String.valueOf(visitante.goals)) / 2, e.px(290), paint);

            paint.setColor(Color.parseColor("#BBFFFFFF"));

            paint.setTextSize(e.getMobileHeight() / 15);
            String strFinished = getString(R.string.finished);
            canvas.drawText(strFinished, (e.getMobileWidth() / 2) - (paint.measureText(strFinished) / 2), e.getMobileHeight() / 2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4, paint);

            paint.setTextSize(50);

            if (local.goals >= e.match.goal_limit){
                canvas.drawText(local.name + " " + getString(R.string.wins), (e.getMobileWidth() / 2) - (paint.measureText(local.name + " " + getString(R.string.wins)) / 2), (e.getMobileHeight() * 2 / 3) - e.px(5), paint);
            }

            if (visitante.goals >= e.match.goal_limit){
                canvas.drawText(visitante.name + " " + getString(R.string.wins), (e.getMobileWidth() / 2) - (paint.measureText(visitante.name + " " + getString(R.string.wins)) / 2), (e.getMobileHeight() * 2 / 3) - e.px(5), paint);
            }

            e.matchFinished = true;

            paint.setColor(Color.parseColor("#DDFFFFFF"));
            // The button is drawn over bottomButtonCoordinates, the area onTouchEvent checks for
            // leaving the match.
            canvas.drawRect(e.px(10), e.getMobileHeight() - e.px(160), e.getMobileWidth() - e.px(10), e.getMobileHeight() - e.px(10), paint);

            paint.setTextSize(e.px(24));
            paint.setColor(Color.parseColor("#90000000"));

            canvas.drawText(getString(R.string.match_back_menu), (e.getMobileWidth() / 2) - (paint.measureText(getString(R.string.match_back_menu)) / 2), e.getMobileHeight() - e.px(75), paint);
        }else{
            e.matchFinished = false;
        }
    }

    /**
     * Pause overlay: dims the screen, turns the TV icon area into an OK box (the same area closes
     * the menu in onTouchEvent), and shows names, score, the side on turn and the moves left. The
     * change-players button appears under the same conditions in which onTouchEvent opens the
     * substitution page.
     */
    public void drawMenu(Canvas canvas){
        paint.setColor(Color.parseColor("#CC000000"));
        canvas.drawRect(e.px(0), e.px(0), e.getMobileWidth(), e.getMobileHeight(), paint);

        paint.setColor(Color.parseColor("#DDFFFFFF"));
        canvas.drawRect(e.getMobileWidth() - e.px(124), e.px(0), e.getMobileWidth() - e.px(4), e.px(50), paint);

        paint.setTextSize(e.px(24));
        paint.setColor(Color.parseColor("#90000000"));

        canvas.drawText("OK", e.getMobileWidth() - e.px(60) - paint.measureText("OK") / 2, e.px(20) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);

        paint.setTextSize(e.px(50));
        paint.setColor(Color.parseColor("#CCFFFFFF"));

        canvas.drawText(local.name, (e.getMobileWidth() / 3) - paint.measureText(local.name) / 2, e.px(140), paint);
        canvas.drawText(visitante.name, (e.getMobileWidth() * 2 / 3) - paint.measureText(visitante.name) / 2, e.px(140), paint);

        paint.setTextSize(e.px(100));
        canvas.drawText(String.valueOf(local.goals), (e.getMobileWidth() / 3) - paint.measureText(String.valueOf(local.goals)) / 2, e.px(290), paint);
        canvas.drawText(String.valueOf(visitante.goals), (e.getMobileWidth() * 2 / 3) - paint.measureText(String.valueOf(visitante.goals)) / 2, e.px(290), paint);

        paint.setTextSize(e.px(24));
        if (local.isCurrentTurn){
            canvas.drawText(getString(R.string.current_turn) + ": " + local.name, (e.getMobileWidth() / 2) - (paint.measureText(getString(R.string.current_turn) + ": " + local.name) / 2), e.px(440), paint);
        }else{
            canvas.drawText(getString(R.string.current_turn) + ": " + visitante.name, (e.getMobileWidth() / 2) - (paint.measureText(getString(R.string.current_turn) + ": " + visitante.name) / 2), e.px(440), paint);
        }

        canvas.drawText(getString(R.string.remaining_moves) + ": " + remainingMoves, (e.getMobileWidth() / 2) - (paint.measureText(getString(R.string.remaining_moves) + ": " + remainingMoves) / 2), e.px(490), paint);

        if (e.MatchIsOnline() && e.inTacticalMode() && e.LocalDeviceTurn(local, visitante)) {
            paint.setColor(Color.parseColor("#DDFFFFFF"));
            canvas.drawRect(e.px(10), e.getMobileHeight() - e.px(160), e.getMobileWidth() - e.px(10), e.getMobileHeight() - e.px(10), paint);

            paint.setTextSize(e.px(24));
            paint.setColor(Color.parseColor("#90000000"));

            canvas.drawText(getString(R.string.change_players), (e.getMobileWidth() / 2) - (paint.measureText(getString(R.string.change_players)) / 2), e.getMobileHeight() - e.px(75), paint);
        }
    }

    /*                          MENU CAMBIOS                               */
    public void drawMenuChanges(Canvas canvas)
    {
        // Substitution page. The device's own five pieces on the field (those whose team is not
        // online) are listed in rows from 180 px, each row 40 px plus a text height apart, and its
        // bench follows from the screen middle plus 130 px. MenuChangePlayer hit-tests the same
        // row positions. The chosen row is drawn red and unavailable pieces faint.
        paint.setColor(Color.parseColor("#CC000000"));
        canvas.drawRect(e.px(0),e.px(0),e.getMobileWidth(),e.getMobileHeight(),paint);
        //BOTONES
        paint.setColor(Color.parseColor("#DDFFFFFF"));
        canvas.drawRect(e.getMobileWidth()-e.px(120+4),e.px(0),e.getMobileWidth()-e.px(4),e.px(50),paint);
        paint.setTextSize(e.px(24));
        paint.setColor(Color.parseColor("#90000000"));
        canvas.drawText("OK",e.getMobileWidth()-e.px(60)-paint.measureText("OK")/2,e.px(20) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
        paint.setTextSize(e.px(16));
        paint.setColor(Color.parseColor("#80FFFFFF"));
        // Remaining-changes label; the count itself is added below once the side is known.
        canvas.drawText(getString(R.string.change_remaining_changes)+": ",e.px(20),e.px(20) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
        if (e.MatchIsOnline())
        {
            if (e.inTacticalMode())
            {
                if (e.LocalDeviceTurn(local,visitante))
                {
                    paint.setTextSize(e.px(16));
                    paint.setColor(Color.parseColor("#90FFFFFF"));
                    canvas.drawText(getString(R.string.change_player), e.px(20), e.px(18) + e.px(100) - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2, paint);
                    canvas.drawText(getString(R.string.change_pos),e.px(270)-paint.measureText(getString(R.string.change_pos))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    canvas.drawText(getString(R.string.change_size),e.px(330)-paint.measureText(getString(R.string.change_size))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    canvas.drawText(getString(R.string.change_height),e.px(390)-paint.measureText(getString(R.string.change_size))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    canvas.drawText(getString(R.string.change_w),e.px(445)-paint.measureText(getString(R.string.change_w))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    canvas.drawText(getString(R.string.change_s),e.px(460)-paint.measureText(getString(R.string.change_w))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    canvas.drawText(getString(R.string.change_t),e.px(485)-paint.measureText(getString(R.string.change_s))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    canvas.drawText(getString(R.string.change_p),e.px(510)-paint.measureText(getString(R.string.change_p))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    paint.setColor(Color.parseColor("#80FFFFFF"));
                    canvas.drawRect(e.px(20),e.px(18) + e.px(100),e.getMobileWidth()-e.px(20), e.px(22) + e.px(100), paint);
                    // n counts rows only for pieces of teams that are not online, so it matches
                    // MenuChangePlayer's contLine, and playerToChange is either n or n + 5.
                    int n=-1;
                    for(Player player: players) {
                        if (!player.team.isOnline())
                        {
                            n++;
                            if(playerToChange==n || playerToChange==n+5)
                                paint.setColor(Color.RED);
                            else if(player.isAvailable())
                                paint.setColor(Color.parseColor("#90FFFFFF"));
                            else
                                paint.setColor(Color.parseColor("#30FFFFFF"));
                            canvas.drawText(player.Number + ". " + player.getName(), e.px(20), e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.Type, e.px(270) - paint.measureText(player.getSizeString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.getSizeString(), e.px(330) - paint.measureText(player.getSizeString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.getHeightString(), e.px(390) - paint.measureText(player.getSizeString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.getWeightString(), e.px(435) - paint.measureText(player.getWeightString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.getStrengthString(), e.px(460) - paint.measureText(player.getStrengthString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.getTechniqueString(), e.px(485) - paint.measureText(player.getStrengthString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.getPosesionString(), e.px(510) - paint.measureText(player.getPosesionString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);

                            paint.setColor(Color.parseColor("#40FFFFFF"));
                            canvas.drawRect(e.px(20),e.px(180) + e.px(40) * n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2+e.px(19),e.getMobileWidth()-e.px(20),e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2+e.px(21),paint);
                        }
                    }
                    paint.setColor(Color.parseColor("#80FFFFFF"));
                    canvas.drawText(getString(R.string.change_replace_for), e.px(20), e.getMobileHeight() / 2 + e.px(50) + e.px(18) - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                    canvas.drawRect(e.px(20), e.getMobileHeight() / 2 + e.px(50) + e.px(18), e.getMobileWidth() - e.px(20), e.getMobileHeight() / 2 + e.px(50) + e.px(22), paint);

                    // The local bench is listed when local is not online, otherwise visitante's.
                    // At most 21 rows are drawn, and bench entries whose playerId matches a piece
                    // on the field are skipped, though their separator line is still drawn.
                    if (!local.isOnline())
                    {
                        canvas.drawText(Integer.toString(local.remainingChanges), e.px(25) + paint.measureText(getString(R.string.change_remaining_changes) + ": "), e.px(20) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                        n=-1;
                        for(Player player: players_local)
                        {
                            n++;
                            if(n>20)
                                break;
                            if(player.playerId!=players.get(0).playerId &&  player.playerId!=players.get(1).playerId && player.playerId!=players.get(2).playerId && player.playerId!=players.get(3).playerId && player.playerId!=players.get(4).playerId)
                            {
                                if(player.isAvailable())
                                    paint.setColor(Color.parseColor("#90FFFFFF"));
                                else
                                    paint.setColor(Color.parseColor("#30FFFFFF"));
                                canvas.drawText(player.Number+". "+player.getName(), e.px(20), e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.Type, e.px(270) - paint.measureText(player.getSizeString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getSizeString(), e.px(330) - paint.measureText(player.getSizeString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getHeightString(), e.px(390) - paint.measureText(player.getSizeString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getWeightString(), e.px(435) - paint.measureText(player.getWeightString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getStrengthString(), e.px(460) - paint.measureText(player.getStrengthString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getTechniqueString(), e.px(485) - paint.measureText(player.getPosesionString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getPosesionString(), e.px(510) - paint.measureText(player.getPosesionString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            }
                            paint.setColor(Color.parseColor("#40FFFFFF"));
                            canvas.drawRect(e.px(20),e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2+e.px(19),e.getMobileWidth()-e.px(20),e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2+e.px(21),paint);
                        }
                    }
                    else if (!visitante.isOnline())
                    {
                        canvas.drawText(Integer.toString(visitante.remainingChanges), e.px(25) + paint.measureText(getString(R.string.change_remaining_changes) + ": "), e.px(20) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                        n=-1;
                        for(Player player: players_visitante)
                        {
                            n++;
                            if(n>20)
                                break;
                            if(player.playerId!=players.get(5).playerId &&  player.playerId!=players.get(6).playerId && player.playerId!=players.get(7).playerId && player.playerId!=players.get(8).playerId && player.playerId!=players.get(9).playerId)
                            {
                                if(player.isAvailable())
                                    paint.setColor(Color.parseColor("#90FFFFFF"));
                                else
                                    paint.setColor(Color.parseColor("#30FFFFFF"));
                                canvas.drawText(player.Number+". "+player.getName(), e.px(20), e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.Type, e.px(270) - paint.measureText(player.getSizeString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getSizeString(), e.px(330) - paint.measureText(player.getSizeString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getHeightString(), e.px(390) - paint.measureText(player.getSizeString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getWeightString(), e.px(435) - paint.measureText(player.getWeightString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getStrengthString(), e.px(460) - paint.measureText(player.getStrengthString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getTechniqueString(), e.px(485) - paint.measureText(player.getPosesionString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getPosesionString(), e.px(510) - paint.measureText(player.getPosesionString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            }
                            paint.setColor(Color.parseColor("#40FFFFFF"));
                            canvas.drawRect(e.px(20),e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2+e.px(19),e.getMobileWidth()-e.px(20),e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2+e.px(21),paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Help overlay: the text is chosen from whose turn it is, the game mode, tacticsSet and the
     * moves left, with notes added for yellow cards and possession. It is then wrapped by a
     * StaticLayout 80 px narrower than the canvas and drawn at (40, 120) px.
     */
    public void drawMenuHelp(Canvas canvas)
    {
        paint.setColor(Color.parseColor("#DD000000"));
        canvas.drawRect(e.px(0), e.px(0), e.getMobileWidth(), e.getMobileHeight(), paint);

        paint.setColor(Color.parseColor("#DDFFFFFF"));
        canvas.drawRect(e.getMobileWidth() - e.px(124), e.px(0), e.getMobileWidth() - e.px(4), e.px(50), paint);

        paint.setTextSize(e.px(24));
        paint.setColor(Color.parseColor("#90000000"));
        canvas.drawText("OK", e.getMobileWidth() - e.px(60) - (paint.measureText("OK")/2), e.px(20) + ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2), paint);

        String textoAyuda = " ";
        // Off this device's turn only the waiting text is shown.
        if(!isDeviceCurrentTurn())
        {
            textoAyuda = "Es el turno de tu rival. Espera a que realice su jugada para que sea tu turno.\n\n- Puedes hacerlo en el partido si el usuario está conectado. En cuanto realice algún movimiento se reproducirá automaticamente.\n\n- Puedes volver al menú y mover en otros partidos o realizar cualquier tipo de gestión en el juego. Cuando el rival realice algún movimiento recibirás una notificación y se te indicará en el listado de partidos.\n\n- Si el usuario no mueve pasado un tiempo (depende del tipo de partido), serás el ganador.";
        }
        else if(e.inTacticalMode())
        {
            if(e.getGameMode() == "OUTOFBOUNDS")
            {
                if(e.LocalDeviceTurn(local, visitante))
                {
                    textoAyuda = "El balón ha salido de banda/puerta, no puedes volver a colocar a tus jugadores, así que se tendrá que sacar con el jugador que está más cerca del balón. Ten en cuenta que la potencia en el saque de banda es mucho más baja que cualquier tiro normal.\n\n" +
                            "Para hacerlo debes colocar la chapa que saca en la posición deseada:\n" +
                            "- Pulsa (y deja pulsado) sobre la chapa.\n" +
                            "- Arrastra la chapa hasta la posición deseada y sueltala\n" +
                            "- ¡La chapa ya está colocada!\n\n" +
                            "Mientras pulsas en una chapa verás sus caracteristicas en la barra de estado de la parte inferior de la pantalla. Te será util para elegir la mejor estrategia\n\n" +
                            "Una vez hayas colocado todas las chapas en la posición deseada PULSA SOBRE EL BALÓN PARA CONFIRMAR TU TACTICA.\n\n";
                }
                else
                {
                    textoAyuda = "El balón ha salido de banda/puerta, no puedes volver a colocar a tus jugadores, así que se tendrá que sacar con el jugador que está más cerca del balón. Ten en cuenta que la potencia en el saque de banda es mucho más baja que cualquier tiro normal.\n\n";
                }
            }
            else
            {
                textoAyuda = "Es el momento de colocar la tactica de juego.\n\n";

                // tacticsSet 0 is the defensive placement and any other value the offensive one;
                // PENALTY and FAULT add their own lead-in text.
                if(e.tacticsSet == 0)
                {
                    if(e.getGameMode() == "PENALTY")
                    {
                        textoAyuda += "Has realizado un penalti. Coloca al portero en la posición que creas que va a chutar tu rival.\nSolo puedes mover el portero a la altura de la linea de meta, tu rival no verá la posición en la que está colocado hasta el momento del disparo. Tendrá un solo movimiento para intentar anotar el penalti y el turno volverá a ser tuyo.\n\nNo puedes colocar jugadores por detrás de la linea de 3/4 del campo.";
                    }
                    else
                    {
                        if(e.getGameMode() == "FAULT")
                        {
                            textoAyuda += "Has realizado una falta, así que el turno pasa a ser de tu rival. ";
                        }

                        textoAyuda +=  "Debes colocar una tactica DEFENSIVA, así que intenta bloquear todos los espacios por los cuales crees que el rival pueda marcarte gol.\nTen en cuenta que tu rival verá tu tactica antes de colocarse para atacar.\n\n";
                    }
                }
                else
                {
                    if(e.getGameMode() == "PENALTY")
                    {
                        textoAyuda += "Has recibido un penalti. Coloca al lanzador en la posición que quieras chutar el penalti y dispondrás de un solo movimiento. No puedes ver dónde está colocado el portero, así que deberás intentar adivinarlo.\n\nNo puedes colocar jugadores por detrás de la linea de 3/4 del campo.";
                    }
                    else
                    {
                        if(e.getGameMode() == "FAULT")
                        {
                            textoAyuda += "Has recibido una falta, así que ahora es tu turno. ";
                        }

                        textoAyuda +=  "Debes colocar una tactica OFENSIVA, intenta buscar espacios en la tactica de tu rival para encontrar el camino del gol.\n\n";
                    }
                }

                textoAyuda +=  "Para hacerlo debes colocar cada chapa en la posición deseada:\n" +
                        "- Pulsa (y deja pulsado) sobre la chapa que quieras mover.\n" +
                        "- Arrastra la chapa hasta la posición deseada y sueltala\n" +
                        "- ¡La chapa ya está colocada!\n\n" +
                        "Mientras pulsas en una chapa verás sus caracteristicas en la barra de estado de la parte inferior de la pantalla. Te será util para elegir la mejor estrategia\n\n" +
                        "Una vez hayas colocado todas las chapas en la posición deseada PULSA SOBRE EL BALÓN PARA CONFIRMAR TU TACTICA.\n\n";

                if(e.tacticsSet == 0)
                    textoAyuda += "Si arrastras una chapa y no se mueve, posiblemente sea porque la estás intentando colocar en un sitio no permitido: demasiado cerca del balón, en campo contrario en un saque de centro, dentro del area en un penalti,...\n\n";
                else
                    textoAyuda += "Si arrastras una chapa y no se mueve, posiblemente sea porque la estás intentando colocar en un sitio no permitido: no puedes colocar chapas por delante del balón.\nEn esta fase, también puedes desplazar ligeramente chapas que tu rival haya colocado en tu campo y ganarles la posición.\n\n";
            }

            // The yellow-card note is added when any selectable piece has card 1.
            boolean tieneAmarillas = false;
            for(Player player : players)
            {
                if(player.isSelectable()) {
                    if (player.card == 1) {
                        tieneAmarillas = true;
                    }
                }
            }

            if(tieneAmarillas)
                textoAyuda += "Tienes jugadores con tarjetas amarillas, recuerda que puedes realizar TRES cambios por partido. Para hacerlo, cierra la pantalla de ayuda y pulsa sobre el icono de CCS TV mientras el juego este en el Modo táctica.\n\n";
        }
        else
        {
            // The play help depends on the moves left: the last move, two left, the first of
            // three, or generic text.
            switch(remainingMoves)
            {
                case 1:
                    textoAyuda = "Te toca mover. Pulsa (y deja pulsado) sobre la chapa que quieras mover, y deslizala rapidamente hacia la dirección que quieras moverla como si la lanzaras, a la vez que dejas de pulsar.\n\n" +
                            "En función de la velocidad y longitud del movimiento la chapa cogerá más o menos fuerza.\n\n" +
                            "Es tu ultimo movimiento. Una vez lo hayas realizado, si no ocurre ninguna situación especial (gol, falta, fuera, ...) el turno pasara a tu rival. Tenlo en cuenta a la hora de arriesgar más o menos en tu jugada, y en la posibilidad de dejar desguarnecida la defensa.\n\n";
                    break;
                case 2:
                    textoAyuda = "Te toca mover. Pulsa (y deja pulsado) sobre la chapa que quieras mover, y deslizala rapidamente hacia la dirección que quieras moverla como si la lanzaras, a la vez que dejas de pulsar.\n\n" +
                            "En función de la velocidad y longitud del movimiento la chapa cogerá más o menos fuerza.\n\n" +
                            "Te queda un movimiento en este turno. Tenlo en cuenta para tu estrategia y recuerda que puedes consultarlo en cualquier momento en el menú inferior. Una buena opción cuando te restan dos movimientos es acercarte al balón para tenerlo en posesión y así poder chutar con tu último movimiento.\n\n";
                    break;
                case 3:
                    textoAyuda = "Te toca mover. Pulsa (y deja pulsado) sobre la chapa que quieras mover, y deslizala rapidamente hacia la dirección que quieras moverla como si la lanzaras, a la vez que dejas de pulsar.\n\n" +
                            "En función de la velocidad y longitud del movimiento la chapa cogerá más o menos fuerza.\n\n" +
                            "Es tu primer movimiento en este turno, así que dispondrás de dos movimientos más. Tenlo en cuenta para tu estrategia y recuerda que puedes consultarlo en cualquier momento en el menú inferior. Una buena opción para tu primer movimiento es acercar el balón a la portería rival.\n\n";
                    break;
                default:
                    textoAyuda = "Te toca mover. Pulsa (y deja pulsado) sobre la chapa que quieras mover, y deslizala rapidamente hacia la dirección que quieras moverla como si la lanzaras, a la vez que dejas de pulsar.\n\n" +
                            "En función de la velocidad y longitud del movimiento la chapa cogerá más o menos fuerza.\n\n";
                    break;
            }

            for (Player player : players)
            {
                // The possession paragraph is appended once for each piece that holds the ball.
                if(player.hasPosesion)
                {
                    textoAyuda += "Tienes el balón en tu posesión. Esto quiere decir que puedes rotarlo para apuntar hacia la dirección que prefieras. La distancia a la que una chapa puede rotar el balón viene determinada por el atributo: Posesión, que puede tener valores de 1 (menor distancia) a 5 (mayor distancia).\n\n" +
                    "Para rotar el balon pulsa encima del mismo o de la zona de rotacion y arrastra hasta la posicion deseada.\n\n";
                }
            }
        }

        textoAyuda += "Cuando estés preparado puedes desactivar el icono de ayuda en cualquier momento en el menú de Opciones del juego.";

        paint.setTypeface(AlegrayaSans);
        TextPaint textPaint = new TextPaint();

        textPaint.setColor(Color.parseColor("#CCFFFFFF"));
        textPaint.setTextSize(e.px(18));
        // The StaticLayout wraps the text to the given width. The canvas is shifted for drawing
        // and restored afterwards so later drawing uses the usual origin.
        StaticLayout staticLayout = new StaticLayout(textoAyuda, textPaint, canvas.getWidth()-e.px(80), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

        canvas.save();
        canvas.translate(e.px(40), e.px(120));

        staticLayout.draw(canvas);
        canvas.restore();

        paint.setTypeface(SfEspresso);

    }

    /**
     * Pause-menu touch only sets the paint size; opening the substitution page and closing the
     * menu are handled in onTouchEvent.
     */
    public void MenuPause(int SelectedItem)
    {
        paint.setTextSize(e.px(20));
    }

    /**
     * Substitution by touch. On ACTION_DOWN (value 0) each of five rows is tested in both lists. A
     * tap on a field row selects or deselects the piece to replace; with a piece selected, a tap
     * on a bench row brings that bench piece on when the types match and changes remain. Rows take
     * taps within ±20 px of a centre worked out like the rows in drawMenuChanges.
     */
    public void MenuChangePlayer(int SelectedItem)
    {
        paint.setTextSize(e.px(20));

        if(SelectedItem == 0)
        {
            // Example: row 1 with a 24 px text height is centred at 180 + 40 + 24 - 12 = 232 px
            // and takes taps from 212 to 252.
            for(int contLine = 0; contLine < 5; contLine++)
            {
                // Touch on the list of players on the field selects (or deselects) the one to replace
                if(e.isBetween(e.px(180) + e.px(40) * contLine + ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)*contLine) - ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)/2) - e.px(20), Touch.getY(), e.px(180) + e.px(40) * contLine + ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)*contLine) - ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)/2) + e.px(20)))
                {
                    if(playerToChange == contLine)
                        playerToChange = -1;
                    else
                    {
                        // Local rows map to indexes 0 to 4 and visitante rows to 5 to 9. Local is
                        // tried first, then visitante, and a side counts only when it is not
                        // online, has changes left and its piece is available.
                        if(!local.isOnline() && local.remainingChanges > 0 && players.get(contLine).isAvailable())
                            playerToChange = contLine;
                        else if(!visitante.isOnline() && visitante.remainingChanges > 0 && players.get(contLine + 5).isAvailable())
                            playerToChange = contLine + 5;
                    }
                }

                // Touch on the list of substitutes swaps the chosen one in, if its type matches
                if(playerToChange != -1 && e.isBetween(e.getMobileHeight()/2 + e.px(130) + e.px(40) * contLine + ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)*contLine) - ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)/2) - e.px(20), Touch.getY(), e.getMobileHeight()/2 + e.px(130) + e.px(40) * contLine + ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)*contLine) - ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)/2) + e.px(20)))
                {
                    // The bench is that of the chosen player's side: rows 0-4 local, 5-9 visitante.
                    if(playerToChange < 5 && !local.isOnline() && local.remainingChanges > 0)
                    {
                        if(players_local.size() > contLine && players_local.get(contLine).Type.equals(this.players.get(playerToChange).Type))
                        {
                            // The bench piece takes the outgoing piece's Id, position, start spot
                            // and team, so its Id still equals its index in players. A clone
                            // replaces the outgoing piece, the bench entry is removed and one
                            // change is used.
                            players_local.get(contLine).Id = this.players.get(playerToChange).Id;
                            players_local.get(contLine).setPosition(this.players.get(playerToChange).Position);
                            players_local.get(contLine).StartPosition = this.players.get(playerToChange).StartPosition;
                            players_local.get(contLine).team = this.players.get(playerToChange).team;

                            this.players.set(playerToChange, players_local.get(contLine).clone());
                            players_local.remove(contLine);
                            local.remainingChanges = local.remainingChanges-1;
                            playerToChange = -1;
                        }
                    }
                    else if(!visitante.isOnline() && visitante.remainingChanges > 0)
                    {
                        if(players_visitante.size() > contLine && players_visitante.get(contLine).Type.equals(this.players.get(playerToChange).Type))
                        {
                            players_visitante.get(contLine).Id = this.players.get(playerToChange).Id;
                            players_visitante.get(contLine).setPosition(this.players.get(playerToChange).Position);
                            players_visitante.get(contLine).StartPosition = this.players.get(playerToChange).StartPosition;
                            players_visitante.get(contLine).team = this.players.get(playerToChange).team;

                            this.players.set(playerToChange, players_visitante.get(contLine).clone());
                            players_visitante.remove(contLine);
                            visitante.remainingChanges = visitante.remainingChanges-1;
                            playerToChange = -1;
                        }
                    }

                }
            }
        }
    }

    /**
     * Outside the search, after a movement that ended without a goal, fault or out, scores
     * passivity from how far the ball travelled, and calls e.fault with type 2 once the side on
     * turn passes 10. Example: three moves that leave the ball still add 4 each, and the total of
     * 12 triggers on the third.
     */
    public void checkPassivity()
    {
        if(!e.simulating)
        {
            if(e.movementFinished && !e.goalDetected && !e.faultDetected && !e.outOfBounds)
            {
                // Over half the field height clears both sides, and over 100 clears the side on
                // turn. Otherwise the side of lastNearPlayerId, if it is on turn, gains 1 above
                // 50, 2 above 0, and 4 when the ball did not move.
                if (ball.movementDistance > e.getFieldHeight()/2) {
                    local.passivity = 0;
                    visitante.passivity = 0;
                }
                else if (ball.movementDistance > 100) {
                    if (local.isCurrentTurn) local.passivity = 0;
                    if (visitante.isCurrentTurn) visitante.passivity = 0;
                } else if (lastNearPlayerId != -1 && players.get(lastNearPlayerId).team.isCurrentTurn && !e.faultDetected) {
                    if (ball.movementDistance > 50) {
                        players.get(lastNearPlayerId).team.passivity += 1;
                    } else if (ball.movementDistance > 0) {
                        players.get(lastNearPlayerId).team.passivity += 2;
                    } else {
                        players.get(lastNearPlayerId).team.passivity += 4;
                    }
                }
                // Reset so the next movement is measured from zero.
                ball.movementDistance = 0;

                if (local.isCurrentTurn && local.passivity > 10)
                    e.fault(2, ball.Position);
                else if (visitante.isCurrentTurn && visitante.passivity > 10)
                    e.fault(2, ball.Position);
            }
            // Any fault wipes both counts; changeTurn also lowers them by 4.
            if(e.faultDetected)
            {
                local.passivity = 0;
                visitante.passivity = 0;
            }
        }
    }

    /**
     * Finds the piece nearest the ball by edge distance (centre distance minus radius, ties going
     * to the side on turn, within nearPlayerDistance). It gives that piece the ball when the piece
     * is on turn, the ball was touched after tactics by another piece, and the ball's centre is
     * within its possession radius. It runs only in PLAY with nothing moving, until nearPlayerId
     * or ball.rotated is set; clearPlayerPosesion opens it again.
     */
    public void checkPlayersPosesion(ArrayList<Player> playersTeam)
    {
        if (e.inPlayMode() && !e.somethingInMovement && nearPlayerId == -1 && !ball.rotated) {
            for (Player player : playersTeam) {
                if(!player.isAvailable())
                    continue;

                if((nearPlayerDistance > e.distance(ball.Position, player.Position) - player.getRadius()) || (nearPlayerDistance == e.distance(ball.Position, player.Position) - player.getRadius() && player.team.isCurrentTurn)) {
                    // A nearer piece replaces the previous one and takes away its possession.
                    if (nearPlayerId != -1) {
                        playersTeam.get(nearPlayerId).hasPosesion = false;
                        e.ballInPosession = false;
                    }
                    nearPlayerId = player.Id;
                    nearPlayerDistance = e.distance(ball.Position, player.Position) - player.getRadius();

                    if (player.team.isCurrentTurn && ball.touchedAfterTactical && ball.touchedAfterTacticalPlayerId != player.Id && e.distance(ball.Position, player.Position) < (player.getPosesionRadius())) {
                        player.hasPosesion = true;
                        e.ballInPosession = true;
                        ball.rotated = true;
                    }
                }
            }
        }
    }

    /**
     * The same nearest-by-edge ranking as checkPlayersPosesion, but starting from 1000 and without
     * changing any state. Returns -1 when no available piece is that close.
     */
    public int getNearPlayerId(ArrayList<Player> playersTeam)
    {
        double nearDistance = 1000;
        int nearId = -1;
        for (Player player : playersTeam) {
            if(!player.isAvailable())
                continue;

            if((nearDistance > e.distance(ball.Position, player.Position) - player.getRadius()) || (nearDistance == e.distance(ball.Position, player.Position) - player.getRadius() && player.team.isCurrentTurn)) {
                nearId = player.Id;
                nearDistance = e.distance(ball.Position, player.Position) - player.getRadius();
            }
        }

        return nearId;
    }

    /**
     * 1 when local is on turn, 2 otherwise; the move search and the rating compare against these
     * numbers.
     */
    public int checkCurrentTurn()
    {
        if(local.isCurrentTurn) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Called when a movement starts and ends. It remembers the nearest piece for checkPassivity,
     * takes away its possession, and opens the possession search again by resetting nearPlayerId,
     * the 500 distance and ball.rotated.
     */
    public void clearPlayerPosesion()
    {
        if(nearPlayerId != -1)
        {
            this.lastNearPlayerId = nearPlayerId;
            players.get(nearPlayerId).hasPosesion = false;
            e.ballInPosession = false;
            nearPlayerId = -1;
        }

        nearPlayerDistance = 500;

        ball.rotated = false;
    }

    /**
     * False while render is cleared after an event, or while the activity's gameRender is false;
     * draw then pauses instead of drawing.
     */
    public boolean gameRender()
    {
        return (render && activity.gameRender);
    }

    public boolean isSimulating()
    {
        return e.simulating;
    }

    public void clearSimulation()
    {
        e.simulating = false;
    }

    public boolean isDebugSimulation()
    {
        return e.debug_simulation;
    }

    /**
     * Sounds are muted while the search plays its candidates.
     */
    public void playSound(int resource)
    {
        if(!e.simulating)
            activity.playSound(resource);
    }

    public String getString(int resource)
    {
        return activity.getString(resource);
    }

    /**
     * With one side online, the device plays the other side. In PLAY it is the device's turn when
     * its side is on turn. In tactics it places with tacticsSet 0 while the online side is on
     * turn, and with any other value while its own side is. With neither side online every turn
     * belongs to this device.
     */
    public boolean isDeviceCurrentTurn()
    {
        if(local.isOnline())
        {
            if(e.getGameMode() == "PLAY")
            {
                if (visitante.isCurrentTurn) return true;
                else return false;
            }
            else
            {
                if (local.isCurrentTurn && e.tacticsSet != 0) return false;
                if (visitante.isCurrentTurn && e.tacticsSet == 0) return false;
            }
        }

        if(visitante.isOnline())
        {
            if(e.getGameMode() == "PLAY")
            {
                if (local.isCurrentTurn) return true;
                else return false;
            }
            else
            {
                if (visitante.isCurrentTurn && e.tacticsSet != 0) return false;
                if (local.isCurrentTurn && e.tacticsSet == 0) return false;
            }
        }

        return true;
    }

    public void printStatusMessage(String statusMsg, int validate)
    {
    }
}
