/*
 * Holds the shared state and screen geometry of a match against a goal: the constructors load
 * settings, stat icons and typefaces from either a GameActivity or a HabilityActivity. After that,
 * defineDrawParams and setSize must run before render, and render must run before gX/gY/dX/dY give
 * useful results, because those conversions use the margins render computes. Other game classes
 * read and write the public flags (gameMode, simulating, tacticsSet, faultDetected and others)
 * directly; setGameMode and vibrate do nothing while simulating is true. The remaining methods are
 * pure geometry and collision math, plus static bitmap decode, crop and blur helpers.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

public class Environtment {
	/**
	 * Drawing-area size as handed to defineDrawParams; the Dpi pair is only reported by
	 * getCcsWidth/getCcsHeight, while the Px pair is what render centres the field in.
	 */
	private double ccsWidthDpi;
	private double ccsHeightDpi;
	private double ccsWidthPx;
	private double ccsHeightPx;
	/**
	 * Field size in unscaled units, truncated from the doubles given to setSize; render converts
	 * it to pixels with px.
	 */
	private int fieldWidth;
	private int fieldHeight;
	private int fieldWallDistance;
	/**
	 * Pixel offsets set by render; gX/gY add them and dX/dY subtract them, so they stay 0 until
	 * render has run.
	 */
	private int marginLeft;
	private int marginTop;
	private double fieldFriction;
	public transient Bitmap ballTexture;
	public transient BitmapDrawable ballTextureTile;
	public transient Bitmap currentRenderImage;
	public transient boolean withTexture = false;
	public transient double texturex = 0;
	public transient double texturey = 0;
	public transient double rotatedAngle = 0;
	/**
	 * Encoded as getGameMode shows (0 TACTICAL, 1 PLAY, 2 FAULT, 3 PENALTY, 4 OUTOFBOUNDS);
	 * inTacticalMode counts every listed value except 1 as tactical.
	 */
	public int gameMode;
	public boolean forceGoalDetected = false;
	public boolean ballInPosession = false;
	Match match;
	
	/**
	 * Budget for checkIterations: after restartIterations it answers true for calls 1 to 999 and
	 * false from call 1000 on.
	 */
	private int maxIterations = 1000;
	private int iterations = 0;
	
	private int goalSize = 140;
	private int posteRadius = 5;
	
	public int currentPlayersMovement = 0;
	public int currentBallMovement = 0;
	public int collisionsScore = 0;
	public int cpu_level=0;
	public boolean simulating=false;
	public boolean simulating_fault=false;
	public boolean simulating_outofbounds=false;
	public int cpu_simulating_puntuation=0;
	public boolean debug_simulation=false;
	
	//simulation
	public int currentMovementId = 0;
	public boolean movementStarted = false;
	public boolean movementFinished = false;
	public boolean somethingInMovement = false;
	/**
	 * The movementNumber last passed to setGameMode; cpuTurn and LocalDeviceTurn read 0 and 1 to
	 * decide which side is placing tactics.
	 */
	public int tacticsSet = 0;
    
    public boolean faultDetected = false;
    public boolean goalDetected = false;
    public boolean outOfBounds = false;
    public boolean keepOutOfBoundsMessage = false;
    public int outOfBoundsKickerPlayerId = 0;
    public boolean outOfBoundsKickOff = false;
    public boolean synchRequiredDetected = false;
    public boolean synchRequiredFinished = false;
    public boolean synchMessageVisible = false;
    public Coordinate faultPosition = new Coordinate(0.0, 0.0);
    public boolean screenTouched = false;
    public boolean onlyViewMode = false;
    public boolean matchFinished = false;
    public int lastPlayerTouchBall = 0;
    public int actionPlayer=-1;
    public int faultType=0;
    public int faultCard=0;
    
    public boolean adventagePlaying=false;
    
    /**
     * Scale factor from the activity's getRatio; px multiplies it into every dp value and dp
     * divides it back out.
     */
    private double ratio;
    
    private DisplayMetrics metrics;
    public GameActivity activity;
    public CCSActivity ccs_activity;
    Vibrator vibration;
    SoundPool soundPool;
    
    /**
     * Read once in the constructor, so later changes to the stored options are not seen by this
     * instance.
     */
    boolean settings_vibration;
    boolean settings_stats;
    
    int user;
    
    public boolean isTablet;
    
    /**
     * Static, so each new instance replaces the icons seen by every other instance.
     */
    public static Bitmap mt_icon_size;
    public static Bitmap mt_icon_height;
    public static Bitmap mt_icon_weight;
    public static Bitmap mt_icon_strength;
    public static Bitmap mt_icon_technique;
    public static Bitmap mt_icon_posesion;
    
    public Typeface DorsalName;
    public Typeface Dorsal1;
    public Typeface Dorsal2;
    
    public int Dorsal1Size;
    public int Dorsal2Size;

    public HabilityActivity hability_activity;
    

    
	/**
	 * Stores the activity in both activity and ccs_activity so px/dp can reach its resources;
	 * hability_activity stays null, which makes HabilityMatch false.
	 */
	public Environtment(GameActivity a){
        activity = a;
        ccs_activity = a;
		this.ratio = activity.getRatio();
		metrics = activity.getResources().getDisplayMetrics();
        vibration = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        soundPool = activity.soundPool;

        // An option value of "1" enables a setting; vibration defaults to on and stats to off, and
        // both are forced off while activity.downloadVideo is true.
        settings_vibration = activity.d.getOption("settings_vibration", "1").equals("1") && activity.downloadVideo==false;
        settings_stats = activity.d.getOption("settings_stats", "0").equals("1") && activity.downloadVideo==false;
        isTablet = activity.getResources().getBoolean(R.bool.isTablet);

        // Runs after ratio and ccs_activity are set because px needs both; each icon is scaled to
        // px(20) square.
        mt_icon_size = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.player_size_icon), px(20),px(20), true);
        mt_icon_height = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.player_height_icon), px(20),px(20), true);
        mt_icon_weight = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.player_weight_icon), px(20),px(20), true);
        mt_icon_strength = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.player_strength_icon), px(20),px(20), true);
        mt_icon_technique = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.player_technique_icon), px(20),px(20), true);
        mt_icon_posesion = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.player_posesion_icon), px(20),px(20), true);

        DorsalName = Typeface.createFromAsset(activity.getAssets(),  "fonts/alegreyasanslight.ttf");
        Dorsal1 = Typeface.createFromAsset(activity.getAssets(),  "fonts/dorsal-1.ttf");
        Dorsal2 = Typeface.createFromAsset(activity.getAssets(),  "fonts/dorsal-1.ttf");

	}

    /**
     * Same loading as the GameActivity constructor but without the downloadVideo check; setting
     * hability_activity makes HabilityMatch true, so fault() ignores faults, and playSound routes
     * to this activity since activity stays null.
     */
    public Environtment(HabilityActivity a){
        hability_activity = a;
        ccs_activity = a;
        this.ratio = hability_activity.getRatio();
        metrics = hability_activity.getResources().getDisplayMetrics();
        vibration = (Vibrator) hability_activity.getSystemService(Context.VIBRATOR_SERVICE);
        soundPool = hability_activity.soundPool;

        settings_vibration = hability_activity.d.getOption("settings_vibration", "1").equals("1");
        settings_stats = hability_activity.d.getOption("settings_stats", "0").equals("1");
        isTablet = hability_activity.getResources().getBoolean(R.bool.isTablet);

        mt_icon_size = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(hability_activity.getResources(), R.drawable.player_size_icon), px(20),px(20), true);
        mt_icon_height = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(hability_activity.getResources(), R.drawable.player_height_icon), px(20),px(20), true);
        mt_icon_weight = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(hability_activity.getResources(), R.drawable.player_weight_icon), px(20),px(20), true);
        mt_icon_strength = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(hability_activity.getResources(), R.drawable.player_strength_icon), px(20),px(20), true);
        mt_icon_technique = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(hability_activity.getResources(), R.drawable.player_technique_icon), px(20),px(20), true);
        mt_icon_posesion = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(hability_activity.getResources(), R.drawable.player_posesion_icon), px(20),px(20), true);

        DorsalName = Typeface.createFromAsset(hability_activity.getAssets(),  "fonts/alegreyasanslight.ttf");
        Dorsal1 = Typeface.createFromAsset(hability_activity.getAssets(),  "fonts/dorsal-1.ttf");
        Dorsal2 = Typeface.createFromAsset(hability_activity.getAssets(),  "fonts/dorsal-1.ttf");

    }
	
	public void setMatch(Match match){
        this.match = match;
	}
	
	/**
	 * Only stores the sizes; render must be called afterwards for the margins to reflect them.
	 */
	public void defineDrawParams(double ccsWidthDpi, double ccsHeightDpi, double ccsWidthPx, double ccsHeightPx){
		
		this.ccsWidthDpi = ccsWidthDpi;
		this.ccsHeightDpi = ccsHeightDpi;
		this.ccsWidthPx = ccsWidthPx;
		this.ccsHeightPx = ccsHeightPx;
}
	
	public void setSize(double width, double height){
		setSize(width, height, 0);
	}
	
	/**
	 * Values are truncated toward zero, for example 10.9 becomes 10; the two-argument overload
	 * passes a wall distance of 0.
	 */
	public void setSize(double width, double height, double wallDistance){
		this.fieldWidth = (int)width;
		this.fieldHeight = (int)height;
		this.fieldWallDistance = (int)wallDistance;
	}
	
	public void render(){
		// Example: ccsWidthPx 1080 and a field of 1000 px give marginLeft (1080-1000)/2 = 40; a
		// field wider than the screen would give a negative margin, so it is clamped to 0 and the
		// field starts at the left edge.
		int fieldWidth = px(this.fieldWidth);
		int fieldHeight = px(this.fieldHeight);
		
		// center the field on the screen
		this.marginLeft = (int) (this.ccsWidthPx-fieldWidth)/2;
		this.marginTop = (int) (this.ccsHeightPx-fieldHeight)/2;
		if(this.marginLeft<0)this.marginLeft = 0;
		if(this.marginTop<0)this.marginTop = 0;
	}

	public void setFieldFriction(double friction){
		this.fieldFriction = friction;
	}

	public int getCcsWidth() {
		return (int) ccsWidthDpi;
	}
	
	public int getMobileWidth() {
		return (int) ccsWidthPx;
	}

	public int getCcsHeight() {		
		return (int) ccsHeightDpi;
	}
	
	public int getMobileHeight() {		
		return (int) ccsHeightPx;
	}

	public int getFieldWidth() {
		return fieldWidth;
	}

	public int getFieldHeight() {
		return fieldHeight;
	}
	
	public int getFieldWallDistance() {
		return fieldWallDistance;
	}
	
	/**
	 * Needs setMatch first; returns 90 percent of match.goal.size, truncated, so a size of 140
	 * gives 126.
	 */
	public int getFieldGoalSize() {
		return  (int) (((double)match.goal.size) *0.9);
	}
	
	public int getFieldPosteRadius() {
		// Same 90 percent scaling applied to match.goal.poste, so 5 gives 4.
		return  (int) (((double)match.goal.poste) *0.9);
	}
	
	public double getFieldFriction() {	
		return fieldFriction;
	}
	
	public double getFieldFriction(Ball ball) {
        // An airborne ball (ballAltitude above 0) uses a fixed friction of 0.35 instead of the
        // field friction.
        if(ball.ballAltitude> 0)
            return 0.35;
		return getFieldFriction();
	}

	public int gX(double px){
		return gX((int)px);
	}

	public int gY(double px){
		return gY((int)px);
	}
	
	/**
	 * Field unit to screen pixel: scale with px, then shift by the margin, so with marginLeft 40
	 * and px(100) = 200 the result is 240.
	 */
	public int gX(int px){
		return marginLeft+px(px);
	}

	public int gY(int px){
		return marginTop+px(px);
	}

	public int dX(float px){
		return dX((int)px);
	}

	public int dY(float px){
		return dY((int)px);
	}
	
	public int dX(int px){
		// Inverse of gX: removes the margin, then scales back with dp; both directions round, so a
		// round trip can be off by a unit.
		return (int) dp(px-marginLeft);
	}

	public int dY(int px){
		return (int) dp(px-marginTop);
	}
	
	
	public String getGameMode(){
		String mode;
		// Any value outside 0 to 4 is reported as "TACTICAL".
		switch(this.gameMode){
			case 0:
				mode = "TACTICAL";
				break;
			case 1:
				mode = "PLAY";
				break;
			case 2:
				mode = "FAULT";
				break;
			case 3:
				mode = "PENALTY";
				break;
			case 4:
				mode = "OUTOFBOUNDS";
				break;
			default:
				mode = "TACTICAL";
				break;
		}
		return mode;
	}
	
	public void setGameMode(String mode, Ball ball){
		setGameMode(mode, ball, 0);
	}
	public void setGameMode(String mode, Ball ball, int movementNumber){
		// While simulating, nothing changes, so trial movements leave the real mode, the ball flag
		// and tacticsSet as they were; a string matching none of the five modes keeps gameMode but
		// still resets the ball flag and tacticsSet.
		if(!simulating){
			if(mode=="TACTICAL") this.gameMode = 0;
			if(mode=="PLAY") this.gameMode = 1;
			if(mode=="FAULT") this.gameMode = 2;
			if(mode=="PENALTY") this.gameMode = 3;
			if(mode=="OUTOFBOUNDS") this.gameMode = 4;
			ball.touchedAfterTactical = false;
			this.tacticsSet = movementNumber;
		}
	}
	
	public boolean inTacticalMode(){
		if(this.gameMode==0 || this.gameMode==2 || this.gameMode==3 || this.gameMode==4 ) return true;
		return false;
	}
	
	public boolean inPlayMode(){
		if(this.gameMode==1) return true;
		return false;
	}
	
	public void fault(int faultType, Coordinate faultPosition){
		// Faults are ignored in a HabilityActivity session; otherwise the type and position are
		// stored and faultDetected is raised for other code to act on, keeping the caller's
		// Coordinate object.
		if(!HabilityMatch()){
			this.faultType = faultType;
			faultDetected = true;
			this.faultPosition = faultPosition;
		}
	}
    public void finishingMovement(){
        // Fires only once per movement: only a started movement that is not yet finished is marked
        // finished, and that also clears somethingInMovement and screenTouched.
        if(movementStarted && !movementFinished){
            movementFinished = true;
            somethingInMovement = false;
            screenTouched = false;
        }
    }
    public boolean LocalDeviceTurn(Team team1, Team team2){
		// Offline matches are always the local device's turn; online, the local team must not be
		// online itself, must hold the turn in play mode, and in tactical modes acts without the
		// turn when tacticsSet is 0 and with it when tacticsSet is 1.
		if(!MatchIsOnline()) return true;
		if(!this.getLocalDeviceTeam(team1, team2).isOnline()){
			if( this.getLocalDeviceTeam(team1, team2).isCurrentTurn && !inTacticalMode()) return true;
			if( inTacticalMode() && !this.getLocalDeviceTeam(team1, team2).isCurrentTurn && tacticsSet == 0) return true;
			if( inTacticalMode() && this.getLocalDeviceTeam(team1, team2).isCurrentTurn && tacticsSet == 1) return true;
		}
		return false;
	}
    public boolean MatchIsOnline(){
        // A match id of 0 means an offline match.
        return match.id != 0;
    }
    public boolean cpuTurn(Team team1, Team team2){
		// Tactical modes use the same tacticsSet rule as LocalDeviceTurn, 0 for the side without
		// the turn and 1 for the side with it; in play mode only the turn holder's cpu flag
		// matters.
		if(inTacticalMode()){
			if( team1.isCurrentTurn && team2.cpu && tacticsSet == 0) return true;
			if( team1.isCurrentTurn && team1.cpu && tacticsSet == 1) return true;

			if( team2.isCurrentTurn && team1.cpu && tacticsSet == 0) return true;
			if( team2.isCurrentTurn && team2.cpu && tacticsSet == 1) return true;
		}else{
			if( team1.isCurrentTurn && team1.cpu) return true;
			if( team2.isCurrentTurn && team2.cpu) return true;
		}
		return false;
	}
    public Team getLocalDeviceTeam(Team team1, Team team2){
		// Prefers a team not flagged online; when both are online, the team holding the turn is
		// returned.
		if(!team1.isOnline())return team1;
		if(!team2.isOnline())return team2;
		
		if(team1.isCurrentTurn)return team1;
		return team2;
	}
	
	public void vibrate(double millis){
        // Truncates the duration to long and delegates; the long overload cancels any running
        // vibration before starting a new one.
        if(settings_vibration && !simulating)vibrate((long) millis);
	}

    public void vibrate(long millis){
        if(settings_vibration && !simulating){
            vibration.cancel();
            vibration.vibrate(40);
        }
    }

	public int px(double dp){
		return px(dp, ratio);
	}

	// average of the horizontal and vertical density scaling
	public int px(double dp, double ratio){
		// Density divided by 160 is the dp-to-px factor; each axis is rounded separately and the
		// two are averaged with integer division, so xdpi 320, ydpi 330, ratio 1 and dp 10 give
		// (20 + 21) / 2 = 20.
		return (int) (Math.round(ccs_activity.getResources().getDisplayMetrics().xdpi/160f*(ratio*dp)) + Math.round(ccs_activity.getResources().getDisplayMetrics().ydpi/160f*(ratio*dp)))/2;
	}
	
	public double dp(double px){
		return dp(px, ratio);

	}
	
	public double dp(double px, double ratio){
		// Reverses px by dividing by ratio and by each axis density factor, rounding each,
		// averaging with integer division and returning that whole number as a double; it reads
		// the system display metrics rather than the activity's.
		return (int) (Math.round(px / ratio / (ccs_activity.getResources().getSystem().getDisplayMetrics().xdpi/160f)) + Math.round(px / ratio / (ccs_activity.getResources().getSystem().getDisplayMetrics().ydpi/160f)))/2;
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Reales dimensiones de la imagen
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    // Example: a 2000x1500 image requested at 400x300 halves to 1000x750, the loop goes 1 to 2
	    // to 4 and stops when 250 is not above 400, returning 4 for a 500x375 decode.
	    if (height > reqHeight || width > reqWidth) {
	
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	
	        // Calcula el valor más grande de inSampleSize que es 
	        // una potencia de 2 anda mantiene ambas dimensiones
	        // más grandes o iguales a la solicitada.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	
	    return inSampleSize;
	}
	
	/**
	 * Stretches the drawable to exactly widthPixels by heightPixels; setBounds changes the
	 * drawable's own bounds as a side effect.
	 */
	public static Bitmap convertToBitmap(BitmapDrawable drawable, int widthPixels, int heightPixels) {
	    Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(mutableBitmap);
	    drawable.setBounds(0, 0, widthPixels, heightPixels);
	    drawable.draw(canvas);
	
	    return mutableBitmap;
	}


	public static Bitmap getRoundedCroppedBitmap(Bitmap bitmap){
		return  getRoundedCroppedBitmap(bitmap,0,0);
	}

	public static Bitmap getRoundedCroppedBitmap(Bitmap bitmap,int w,int h) {

		// A w or h of 0 means the bitmap's full width or height.
		if(w ==0)
			w = bitmap.getWidth();
		if(h == 0)
			h = bitmap.getHeight();

		// The output always has the source bitmap's size, whatever w and h are.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Draws an opaque ellipse w wide and h high at the top left; the SRC_ATOP paint below then
		// keeps source pixels only where that ellipse was drawn, leaving the rest transparent.
		canvas.drawRoundRect(new RectF(new Rect(0,0,w,h)), w / 2,h / 2, paint);

		final Paint bitmapPaint = new Paint();
		bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

		return output;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
	
	    // Primero, obtenemos las dimensiones de la imagen
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // First pass reads only the dimensions into options, so calculateInSampleSize can choose a
	    // sample size before the second pass decodes the pixels.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);
	
	    // Calcula inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	
	    // Decodificamos el bitmap
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	public Bitmap blur(Bitmap bitmap, float bitmapScale) {
	    Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(),
	            bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	
	    // Uses the GameActivity as context; the script blurs into a new ARGB bitmap of the same
	    // size, with bitmapScale as the blur radius, and rs.destroy releases the RenderScript
	    // resources afterwards.
	    RenderScript rs = RenderScript.create(activity);
	
	    Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
	    Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);
	
	    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
	
	    theIntrinsic.setInput(tmpIn);
	    theIntrinsic.setRadius(bitmapScale);
	    theIntrinsic.forEach(tmpOut);
	
	    tmpOut.copyTo(outBitmap);

	    rs.destroy();
	
	    return outBitmap;
	}
	
	private void blur(TextView v, BlurMaskFilter.Blur style){
	    //Android Blur Method
	    v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    v.setText(style.name());
	    float radius = v.getTextSize()/10;
	    BlurMaskFilter filter = new BlurMaskFilter(radius, style);
	    v.getPaint().setMaskFilter(filter);
	}
	

	
	public void restartIterations(){
		iterations = 0;
	}
	
	public boolean checkIterations(){
		iterations++;
		if(iterations<maxIterations)return true;
		return false;
	}
	
	/**
	 * True only when this instance was built from a HabilityActivity.
	 */
	public boolean HabilityMatch(){
		if(hability_activity!=null) return true;
		return false;
		
	}
	
	/**
	 * Return the distance between 2 coordinates
	 */
	public double distance(Coordinate c1, Coordinate c2){
		return Math.sqrt((c1.getX()-c2.getX())*(c1.getX()-c2.getX()) + (c1.getY()-c2.getY())*(c1.getY()-c2.getY()));
	}
	public double distance(double a1, double a2){
		// One-dimensional distance, i.e. the absolute difference of the two values.
		return Math.sqrt((a1-a2)*(a1-a2));
	}
	
	public double calculateAngle(Coordinate c1, Coordinate c2){
		// Angle from c1 towards c2 in radians, in the range minus pi to pi.
		return Math.atan2((c2.getY() - c1.getY()), (c2.getX() - c1.getX()));
	}
	
	public double distanceBetweenAngles(double angle1, double angle2){
		// Shortest gap around the circle: angles 0.1 and 6.2 differ by 6.1, which exceeds pi, so
		// the result is 2 pi minus 6.1, about 0.18.
		double d = Math.abs(angle2 - angle1) % (2*Math.PI);
		return  d>Math.PI?Math.PI*2-d:d;
	}
	
	public double normalizeAngle(double angle){
		// Negative input is lifted by one full turn, so -pi/2 becomes 3pi/2; input above 2pi is
		// wrapped with modulo, and exactly 2pi is returned as is.
		if(angle<0){
			return Math.PI*2 - Math.abs(angle);
		}else{
			if(angle > Math.PI*2){
				return angle % (Math.PI*2);
			}
		}
		return angle;
	}
	
	public Coordinate generateNewCoordinate(Coordinate c, double angle, double distance){
		// Moves from c by distance along angle, with x following cosine and y following sine.
		return new Coordinate(c.getX() + (Math.cos(angle) * distance ), c.getY() +(Math.sin(angle) * distance ));
	}
	
	public double getSpeedCollition(int type , double weight1, double speed1, double weight2, double speed2, double angle){
		return this.getSpeedCollition(type, weight1, speed1, weight2, speed2, angle, 0);
	}
	
	public double getSpeedCollition(int type , double weight1, double speed1, double weight2, double speed2, double angle, double firstSpeedCollition){
		double velp = 0;
		double m1 = weight1;
		double m2 = weight2;

		// Type 1 combines both masses, both speeds and the cosine of the angle; any other type
		// scales speed1 by 2m1/(m1+m2) and the sine of half the angle.
		if(type==1){
			double step1 = m1 * m1 + m2 * m2 + (m1 * m2) * Math.cos(angle);
			double step2 = speed1 * Math.sqrt(step1 );
			velp = speed2 * step2 / (m1 + m2);
			
		}else{
			double step1 = (m1 * 2) / (m1 + m2);
			double step2 = Math.sin(angle / 2);
			velp = speed1 * step1 * step2;
		}
		// The result is made positive and rounded; for the non-1 branch, equal masses, speed1 10
		// and angle pi give 10, and a firstSpeedCollition of 10 lowers it by 10 percent to 9
		// before rounding.
		if(velp<0) velp = velp*-1;
		// avoid repeating the first collision speed exactly
		if(firstSpeedCollition>0) {
			if(velp==firstSpeedCollition){
				velp=velp-(velp*0.1);
			}
		}
		return Math.round(velp);
	}
    public void playSound(int soundId){
        // Sends the sound to whichever activity this instance was built with.
        if(activity!=null)activity.playSound(soundId);
        else hability_activity.playSound(soundId);
    }
	
	public double angleFrom360(double angle){
		double out = angle; 
		// Maps angles above pi into the negative range, so 3pi/2 becomes -pi/2.
		if(out>Math.PI) out =  -Math.PI + (angle - Math.PI);
		return out;
	}
	
	public double angleTo360(double angle){
		double out = angle; 
		// Inverse of angleFrom360: negative angles gain a full turn, so -pi/2 becomes 3pi/2.
		if(out<0) out =  Math.PI*2 + angle;
		return out;
	}
	public boolean isBetween(double x, double y, double z){
		// True only when y lies strictly between x and z in either order; equal values or y on an
		// endpoint give false.
		if(x<y && y<z) return true;
		if(x>y && y>z) return true;
		return false;
	}
}
