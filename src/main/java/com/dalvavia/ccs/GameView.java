package com.dalvavia.ccs;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;

public class GameView extends SurfaceView {
	public static Environtment e;
	/**
	 * One connection object shared by all views, handed the current user and environment in the
	 * constructor.
	 */
	static final InternetConnection ic = new InternetConnection();
	public GameActivity activity;
	private boolean render;
	Paint paint = new Paint();
	public Ball ball;
	
	private Team local, visitante;
	public Field field;

	private Thread receiveThread = new ReceiveThread();
	private int cpuLoops = 0;
	/**
	 * -1 means no player is selected.
	 */
	private int playerSelected = -1; //player to touch
	private int playerInfoSelected = -1; //current player on card
	private int tmpPlayerInfoSelected = -1;
	private int nearPlayerId = -1; //near player to ball //based on touch
	private int cpuNearPlayerId = -1; //near player to ball //independent of touch
	private int lastNearPlayerId = -1;
    /**
     * Starts at 1000.0 so any closer player replaces it.
     */
    double nearPlayerDistance = 1000.0;
	private Coordinate Touch = new Coordinate(0, 0); //currentTouch
	private Coordinate TouchStart = new Coordinate(0, 0); //start touch to player
	private Coordinate TouchEnd = new Coordinate(0, 0); //end touch to player
	
	private Coordinate desviation = new Coordinate(0, 0);
	public boolean downloadVideoWait = false;
	
	public int downloadingDataCycle = 0;
	public boolean downloadingData = false;
	public boolean startMatch = true;
	
	public boolean forceChangeTurn = false;
	
	public boolean playingSound = false;
	public String statusMessage;

	public ArrayList<Player> players = new ArrayList<Player>();
	private ArrayList<Player> players_local = new ArrayList<Player>();
	private ArrayList<Player> players_visitante = new ArrayList<Player>();
	
	private boolean showMenu = false;
	private boolean showHelp = false;
	private int menuType = 0;
	private boolean canTouchMenu = true;
	private boolean drawRedOval = false;
		
	public int statusMessageCycle = 0;
	public int statusMessageCycles = 0;
	public int cpuWaitingTime = 0;
	
	private ArrayList<MatchMovementPack> pendingMovements = new ArrayList<MatchMovementPack>();
	
	public int remainingMoves = 3;
	
	public MatchMovement currentMovement, currentMovementCloned;
	public boolean serializationInProgress = false;
	public MatchMovement previousSimulatingMovement = null;
	private ArrayList<MatchMovement> simulatingMovements = new ArrayList<MatchMovement>();
	private ArrayList<Integer> simulatedPendingPlayers = new ArrayList<Integer>();
	
	public boolean previousSimulationPlayerPosesion = false;
	public int previousSimulationPlayerPosesionId = 0;
	/**
	 * PI / 12 is 15 degrees.
	 */
	public double minAngleRange = 0, maxAngleRange = 0, currentAngle = 0, rangCurrentAngle = Math.PI / 12;
	public double minAngleRangeRotation = 0, maxAngleRangeRotation = 0, currentAngleRotation = 0, rangCurrentAngleRotation = Math.PI / 12;
	public double currentGoalDistance = 5000.0;
	/**
	 * Milliseconds; timeDiff starts at the upper bound of 300, with 50 as the lower bound.
	 */
	public long timeDiffMin = 50, timeDiffMax = 300, rangTimeDiff = 200, timeDiff = 300;
	public boolean inverseAngle = false;
	public Coordinate pointingPoint = null;
	public int simulationIteration = 0;
	boolean cpuBallRotated = false;
	int simulRating = 0;
	int animationIterationsLeft = 10;
	int checkGoalCached = 0;
	private int playerToChange = -1;
	
	private static ArrayList<Bitmap> matchIcons = new ArrayList<Bitmap>();
	private Bitmap ccsTVIcon, HelpIcon, GoalDirectionUp, GoalDirectionDown;
	private CoordinatesArea bottomButtonCoordinates;
	private CoordinatesArea helpCoordinates;
	private CoordinatesArea scoreboardCoordinates;
	private int cpuPlayerIterations;
	long timeFirstTouch;
	long timeStart;
	
	private SurfaceHolder holder;
	private GameLoopThread gameLoopThread;
	Typeface SfEspresso;
	Typeface AlegrayaSans;
	
	
	int chapaSound;
	int movementSound;
	int refereeSound;
	int goalSound;
	
	public GameView(final GameActivity activity) {
		super(activity);
		this.activity = activity;
		gameLoopThread = new GameLoopThread(this);
		
		SfEspresso = Typeface.createFromAsset(this.activity.getAssets(), "fonts/sfespresso.ttf");
		AlegrayaSans = Typeface.createFromAsset(this.activity.getAssets(), "fonts/alegreyasansregular.ttf");
		paint.setTypeface(SfEspresso);
		// Static, so every GameView shares one Environtment and each new view replaces it; it is
		// built before ic gets its user and environment.
		e = new Environtment(this.activity);
		e.user = this.activity.user;
		e.setMatch(this.activity.match);
		e.defineDrawParams(
				this.activity.mobWidthDpi,
				this.activity.mobHeightDpi,
				this.activity.mobWidthPx,
				this.activity.mobHeightPx);
		ic.setUser(e.user);
		ic.setEnvironment(e);
		
		chapaSound = this.activity.addSound(R.raw.chapa);
		movementSound = this.activity.addSound(R.raw.movement);
		refereeSound = this.activity.addSound(R.raw.referee);
		goalSound = this.activity.addSound(R.raw.goal);
		
		holder = getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Clears the running flag before joining so the loop can end; an interrupted join
				// is retried until the thread has finished.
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
				// The loop thread is started only when no interstitial was clicked.
				if(!GameView.this.activity.interstitialClicked){
					gameLoopThread.setRunning(true);
					gameLoopThread.start();
				}
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});
		configureMatch();
		
		// A match with id 0 played against the CPU keeps the local team human and gives the
		// visitor to the CPU at level 1; this runs after configureMatch().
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
	         try{
	        	 downloadingData = true;
	        	 // Asks only for movements of this match from e.currentMovementId on and appends
	        	 // them to pendingMovements in the order they come.
	        	 for(MatchMovementPack pack : ic.getMatchMovements(e.match.id, e.currentMovementId)){
	        		 pendingMovements.add(pack);
	        	 }      	 
	        	downloadingData = false;
	         }catch (IOException e) {
	         	e.printStackTrace();
	         }
	   }
	}
}
