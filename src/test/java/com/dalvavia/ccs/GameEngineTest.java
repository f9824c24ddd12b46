package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * The match engine as the app joins it: GameActivity shows a GameView, which the tests drive
 * frame by frame (as GameLoopThread does) and with touches, in field units.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEngineTest extends AppTestBase {

	// --- driving the match ---

	GameView view() {
		return ((GameActivity) device.current()).gameView;
	}

	Environtment e() {
		return GameView.e;
	}

	Player cap(int i) {
		return view().players.get(i);
	}

	Ball ball() {
		return view().ball;
	}

	// One frame of the game loop; a fresh Canvas each time, as the surface hands out
	void frames(int n) {
		for (int i = 0; i < n; i++) view().draw(new Canvas());
	}

	void until(BooleanSupplier condition) {
		for (int i = 0; i < 4000 && !condition.getAsBoolean(); i++) frames(1);
		assertTrue(condition.getAsBoolean());
	}

	void touch(int action, double x, double y) {
		long now = SystemClock.uptimeMillis();
		view().onTouchEvent(MotionEvent.obtain(now, now, action, e().gX(x), e().gY(y), 0));
	}

	void tapBall() {
		touch(MotionEvent.ACTION_DOWN, ball().Position.getX(), ball().Position.getY());
		touch(MotionEvent.ACTION_UP, ball().Position.getX(), ball().Position.getY());
		frames(2);
	}

	// Drags cap i by length along angle and lets go at once, then plays until the movement ends
	void flick(int i, double angle, double length) {
		double x = cap(i).Position.getX(), y = cap(i).Position.getY();
		int movement = e().currentMovementId;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + Math.cos(angle) * length / 2, y + Math.sin(angle) * length / 2);
		touch(MotionEvent.ACTION_UP, x + Math.cos(angle) * length, y + Math.sin(angle) * length);
		until(() -> e().currentMovementId > movement);
		frames(1);
	}

	double angleToBall(int i) {
		return Math.atan2(ball().Position.getY() - cap(i).Position.getY(), ball().Position.getX() - cap(i).Position.getX());
	}

	// From the login screen, "try game" and one of the offline buttons
	void startOfflineMatch(int button) {
		device.launch();
		device.click(R.id.button_try_game);
		device.click(button);
		assertEquals(GameActivity.class, device.current().getClass());
		frames(1);
	}

	// Both sides confirm their placement by tapping the ball: the visitor first, then the local side
	void confirmPlacements() {
		tapBall();
		tapBall();
		assertEquals("PLAY", e().getGameMode());
	}

	// Ball at (x, y) and local cap 1 behind it, facing it from angle; the visiting keeper steps aside
	void setUpShot(double x, double y, double angle) {
		ball().Position.set(x, y);
		cap(1).Position.set(x - Math.cos(angle) * (cap(1).getRadius() + ball().getRadius() + 30), y - Math.sin(angle) * (cap(1).getRadius() + ball().getRadius() + 30));
		cap(5).Position.set(30, e().getFieldHeight() - 30);
	}

	// Cap `fouler` runs up into the rival `fouled` at (middle, y) past its team-mates `left` and `right`, which stand
	// beside the rival: the foul pushes each of them away on its own side
	void foulBetweenMates(int fouler, int fouled, int left, int right, double y) {
		double x = e().getFieldWidth() / 2.0, side = cap(left).getRadius() + cap(fouled).getRadius() + 10;
		cap(fouled).Position.set(x, y);
		cap(fouler).Position.set(x, y + cap(fouler).getRadius() + cap(fouled).getRadius() + 20);
		cap(left).Position.set(x - side, y);
		cap(right).Position.set(x + side, y);
		flick(fouler, -Math.PI / 2, 80);
		assertEquals("FAULT", e().getGameMode());
		assertTrue(cap(left).Position.getX() < ball().Position.getX());
		assertTrue(cap(right).Position.getX() > ball().Position.getX());
	}

	// --- online matches from the stand-in ---

	static final String PLAYERS = "11;;1;;Ann;;ONE;;30;;10;;3;;3;;3;;3;; \n12;;2;;Bea;;TWO;;30;;10;;3;;3;;3;;3;; \n"
			+ "13;;3;;Cid;;THREE;;30;;10;;3;;3;;3;;3;; \n14;;4;;Dan;;FOUR;;30;;10;;3;;3;;3;;3;; \n15;;5;;Eve;;FIVE;;30;;10;;3;;3;;3;;3;; \n"
			+ "21;;1;;Fay;;SIX;;30;;10;;3;;3;;3;;3;; \n22;;2;;Gus;;SEVEN;;30;;10;;3;;3;;3;;3;; \n23;;3;;Hal;;EIGHT;;30;;10;;3;;3;;3;;3;; \n"
			+ "24;;4;;Ivy;;NINE;;30;;10;;3;;3;;3;;3;; \n25;;5;;Jon;;TEN;;30;;10;;3;;3;;3;;3;; \n";

	// User 7 (local) against user 8; match 501 is at its first movement
	void openOnlineMatch() throws Exception {
		reply("matches-get.php",
				"501;;0;;7;;8;;demo;;rival;;0;;0;;1;;0;;1;;-1;;#cc0000;;#cc0000;;#ffffff;;2;;#0000cc;;#ffffff;;#000000;;3;;0;;3;;50;;100;;DEMO;;RIV;;0;;0;;5;;10;;1200;;0;;0\n");
		reply("match-players-get-with-capcolor.php", PLAYERS);
		device.login(7, "demo", "secret");
		device.launch();
		device.tap(device.row(R.id.ActivityMenuMatchesList, 0));
		assertEquals(GameActivity.class, device.current().getClass());
		assertTrue(e().MatchIsOnline());
	}

	// What match-movement-get.php serves for movements made on user 8's device
	void serveMovements(MatchMovement... movements) throws Exception {
		StringBuilder reply = new StringBuilder();
		for (MatchMovement m : movements) reply.append(m.serialize().serialitzation).append(";;-1\n");
		reply("match-movement-get.php", reply.toString());
	}

	// --- playing matches ---

	@Test
	public void tryGamePlacesCapsFlicksAndPassesTheTurnAfterThreeMoves() {
		startOfflineMatch(R.id.offline_button_two_players);
		assertEquals("TACTICAL", e().getGameMode());
		confirmPlacements();
		assertTrue(cap(0).team.isCurrentTurn);

		double ballX = ball().Position.getX(), capX = cap(3).Position.getX();
		flick(3, angleToBall(3), 60);
		assertNotEquals(capX, cap(3).Position.getX(), 0.5);
		assertNotEquals(ballX, ball().Position.getX(), 0.5);
		assertEquals(2, view().remainingMoves);

		flick(1, -Math.PI / 2, 30);
		flick(2, -Math.PI / 2, 30);
		assertFalse(cap(0).team.isCurrentTurn);
		assertTrue(cap(5).team.isCurrentTurn);
		assertEquals(3, view().remainingMoves);
	}

	@Test
	public void cpuPlacesItsCapsAndShootsOnItsTurn() {
		startOfflineMatch(R.id.offline_button_cpu);
		assertTrue(cap(5).team.cpu);
		until(() -> e().tacticsSet == 1);
		tapBall();
		assertEquals("PLAY", e().getGameMode());

		view().changeTurn();
		Coordinate[] before = new Coordinate[10];
		for (int i = 5; i < 10; i++) before[i] = cap(i).Position.clone();
		int movement = e().currentMovementId;
		until(() -> !view().isSimulating() && e().currentMovementId > movement);
		double moved = 0;
		for (int i = 5; i < 10; i++) moved = Math.max(moved, e().distance(cap(i).Position, before[i]));
		assertTrue(moved > 1);
	}

	@Test
	public void onlineMovementReachesTheServerThroughCore() throws Exception {
		openOnlineMatch();
		MatchMovement placed = new MatchMovement(8, 501, 0, 0, 1);
		placed.setTactical(cap(0).team, cap(5).team, 0, 1, 3, ball(), view().players);
		placed.tactical = 1;
		serveMovements(placed);
		until(() -> e().tacticsSet == 1);

		tapBall();
		flick(3, angleToBall(3), 60);
		device.waitFor(() -> {
			try {
				return log().contains("match-movement-upload-finished.php");
			} catch (Exception ex) {
				return false;
			}
		});
		String log = log();
		assertTrue(log, log.contains("GET match-players-get-with-capcolor.php user=7"));
		assertTrue(log, log.contains("POST match-movement-upload.php user=7&unique_id="));
		assertTrue(log, log.contains("match_id=501&movement=2"));
		assertTrue(log, log.contains("POST match-movement-upload-finished.php"));
	}

	@Test
	public void movementsServedByTheServerReplayOnScreen() throws Exception {
		openOnlineMatch();
		Team local = cap(0).team.clone(), visitor = cap(5).team.clone();
		local.isCurrentTurn = false;
		visitor.isCurrentTurn = true;
		Coordinate start = cap(6).Position.clone();
		MatchMovement shot = new MatchMovement(8, 501, 0);
		shot.startMovement(local, visitor, 1, start, new Coordinate(start.getX(), start.getY() - 40), 50, 6, 2, 3, ball(), view().players);
		serveMovements(shot);

		until(() -> e().currentMovementId == 1);
		assertTrue(start.getY() - cap(6).Position.getY() > 20);
		assertTrue(cap(5).team.isCurrentTurn);
	}

	@Test
	public void aLineupsFetchThatFailsStartsTheTeamsMatchWithDefaultCaps() throws Exception {
		loggedIn("100;;2");
		reply("myteam-get.php", TeamTest.MYTEAM);
		// The stand-in cannot read this reply and drops the connection, as a network error does
		java.nio.file.Files.createSymbolicLink(new java.io.File(data.getRoot(), "lineups-get-with-capcolor.php").toPath(), java.nio.file.Paths.get("/proc/self/mem"));
		open(MenuOfflineActivity.class);
		device.click(R.id.offline_button_two_players);
		assertEquals(GameActivity.class, device.current().getClass());
		assertTrue(log().contains("GET lineups-get-with-capcolor.php"));
		assertEquals("DEFAULT", cap(0).Surname);
		assertEquals("DEFAULT", cap(5).Surname);
	}

	@Test
	public void cpuPlacesForThrowInsFarFromAllItsCaps() {
		startOfflineMatch(R.id.offline_button_cpu);
		until(() -> e().tacticsSet == 1);
		tapBall();
		view().changeTurn();
		// Each throw-in, at the local end with the CPU's caps at theirs, is the CPU's first placement since the last one
		// ended its tactical phase
		for (int n = 0; n < 8; n++) {
			for (int i = 5; i < 10; i++) cap(i).Position.set(30 + i * 50, e().getFieldHeight() - 30);
			ball().Position.set(0, 30);
			e().setGameMode("OUTOFBOUNDS", ball(), 1);
			until(() -> e().getGameMode().equals("PLAY") && !e().onlyViewMode);
		}
	}

	@Test
	public void leavingTheMatchAndComingBackRunsItsLoopAgain() {
		startOfflineMatch(R.id.offline_button_two_players);
		// The surface goes when the app goes to the background and comes again when the user returns
		SurfaceHolder holder = view().getHolder();
		for (SurfaceHolder.Callback surface : shadowOf(view()).getFakeSurfaceHolder().getCallbacks()) {
			surface.surfaceCreated(holder);
			surface.surfaceDestroyed(holder);
			surface.surfaceCreated(holder);
			surface.surfaceDestroyed(holder);
		}
	}

	// A match the user plays on both sides: neither team is online, so both benches are on this device
	@Test
	public void aCapOfTheVisitorsIsChangedForOneOfTheirBench() throws Exception {
		reply("matches-get.php",
				"501;;0;;7;;7;;demo;;demo;;0;;0;;1;;0;;1;;-1;;#cc0000;;#cc0000;;#ffffff;;2;;#0000cc;;#ffffff;;#000000;;3;;0;;3;;50;;100;;DEMO;;DEM;;0;;0;;5;;10;;1200;;0;;0\n");
		reply("match-players-get-with-capcolor.php", PLAYERS + PLAYERS.replaceAll("(?m)^(\\d)", "9$1"));
		device.login(7, "demo", "secret");
		device.launch();
		device.tap(device.row(R.id.ActivityMenuMatchesList, 0));
		MatchMovement placed = new MatchMovement(7, 501, 0, 0, 1);
		placed.setTactical(cap(0).team, cap(5).team, 0, 1, 3, ball(), view().players);
		placed.tactical = 1;
		serveMovements(placed);
		until(() -> e().tacticsSet == 1);

		// The local cap of row 1 is sent off, so row 1 chooses the visitors' cap 6; then bench row 1 comes on
		cap(1).card = 2;
		view().paint.setTextSize(e().px(20));
		int line = (int) (view().paint.getFontMetrics().descent - view().paint.getFontMetrics().ascent);
		int[][] taps = {{e().getMobileWidth() - e().px(60), e().px(25)}, {e().getMobileWidth() / 2, e().getMobileHeight() - e().px(80)},
				{e().px(100), e().px(180) + e().px(40) + line / 2}, {e().px(100), e().getMobileHeight() / 2 + e().px(130) + e().px(40) + line / 2}};
		for (int[] tap : taps) {
			long now = SystemClock.uptimeMillis();
			view().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tap[0], tap[1], 0));
		}
		assertEquals(922, cap(6).playerId);
		assertEquals(3, cap(0).team.remainingChanges);
		assertEquals(2, cap(6).team.remainingChanges);
	}

	@Test
	public void backLeavesTheMatchForThePreviousScreen() {
		startOfflineMatch(R.id.offline_button_cpu);
		device.back();
		assertEquals(MenuOfflineActivity.class, device.current().getClass());
	}

	// --- rules ---

	@Test
	public void goalRaisesTheScoreAndTheGoalLimitEndsTheMatch() {
		device.core().d.setOption("settings_goal_limit", "1");
		startOfflineMatch(R.id.offline_button_two_players);
		confirmPlacements();
		setUpShot(e().getFieldWidth() / 2, e().getFieldHeight() - 40, Math.PI / 2);
		flick(1, Math.PI / 2, 80);
		assertEquals(1, cap(0).team.goals);
		assertEquals(0, cap(5).team.goals);

		frames(1);
		assertTrue(e().matchFinished);
		touch(MotionEvent.ACTION_DOWN, e().dX(e().getMobileWidth() / 2), e().dY(e().getMobileHeight() - e().px(80)));
		device.settle();
		assertEquals(MenuOfflineActivity.class, device.current().getClass());
	}

	@Test
	public void hardHitOnARivalBeforeTheBallIsAFoulWithAYellowCard() {
		startOfflineMatch(R.id.offline_button_two_players);
		confirmPlacements();
		cap(8).Position.set(cap(3).Position.getX(), cap(3).Position.getY() - cap(3).getRadius() - cap(8).getRadius() - 20);
		flick(3, -Math.PI / 2, 80);
		assertEquals(1, cap(3).card);
		assertEquals("FAULT", e().getGameMode());
		assertTrue(cap(5).team.isCurrentTurn);
	}

	@Test
	public void capsLeftOverlappingInsideTheFieldArePushedApartAtTheRestart() {
		startOfflineMatch(R.id.offline_button_two_players);
		confirmPlacements();
		setUpShot(e().getFieldWidth() - 30, e().getFieldHeight() / 2, 0);
		// Two local caps overlap well inside the field, far from the ball
		cap(3).Position.set(e().getFieldWidth() / 4, e().getFieldHeight() / 4);
		cap(2).Position.set(e().getFieldWidth() / 4 + cap(3).getRadius(), e().getFieldHeight() / 4);
		flick(1, 0, 80);
		assertEquals("OUTOFBOUNDS", e().getGameMode());
		assertTrue(e().distance(cap(2).Position, cap(3).Position) >= cap(2).getRadius() + cap(3).getRadius() - 0.01);
	}

	@Test
	public void aFoulPushesTheFoulersMatesAwayEachOnItsOwnSide() {
		startOfflineMatch(R.id.offline_button_two_players);
		confirmPlacements();
		foulBetweenMates(3, 8, 1, 2, e().getFieldHeight() / 3.0);
		confirmPlacements();
		foulBetweenMates(8, 3, 6, 7, e().getFieldHeight() * 2 / 3.0);
	}

	// The CPU's look-ahead runs a shot ahead many steps a frame while nothing overlaps
	@Test
	public void lookAheadStopsACapWhoseSpeedIsSpentWhileTheBallRollsOn() {
		startOfflineMatch(R.id.offline_button_two_players);
		confirmPlacements();
		e().simulating = true;
		ball().movement = true;
		ball().angle = 0;
		ball().speed = 5;
		double x = cap(3).Position.getX(), step = cap(3).aceleration + e().getFieldFriction() * cap(3).getFriction();
		cap(3).movement = true;
		cap(3).angle = 0;
		cap(3).speed = step * 1.5;
		frames(1);
		assertEquals(x + step * 2, cap(3).Position.getX(), 0.01);
	}

	@Test
	public void ballOverTheSideLineIsOutOfBoundsForTheOtherSide() {
		startOfflineMatch(R.id.offline_button_two_players);
		confirmPlacements();
		setUpShot(e().getFieldWidth() - 30, e().getFieldHeight() / 2, 0);
		flick(1, 0, 80);
		assertEquals("OUTOFBOUNDS", e().getGameMode());
		assertEquals(e().getFieldWidth(), ball().Position.getX(), 0.5);
		assertTrue(cap(5).team.isCurrentTurn);
	}
}
