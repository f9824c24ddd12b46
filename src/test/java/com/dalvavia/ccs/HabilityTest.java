/*
 * Exercises the skill games against scripted replies. setUp logs in, registers a team, a training
 * lineup and two leaderboards, then opens the skill-games menu, so every test starts on the boards
 * screen. Drill tests start SLALOM or the shot drill and draw frames by hand onto a bitmap the
 * size of the mobile screen, sending touch flicks between frames. They then read positions, goal
 * counters, scores and pixels from the view. Other tests run the surface callbacks by hand to
 * watch the loop thread come and go, and one draws off the UI thread so the finishing frame starts
 * the upload.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The skill games: the leaderboards screen reached from the bottom menu, and the SLALOM drill it
 * starts, played with the team's training cap, its frames drawn as the loop thread draws them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HabilityTest extends AppTestBase {

	/**
	 * Target of the drawn frames, sized from the shared Environtment, so pixel reads use screen
	 * coordinates.
	 */
	Bitmap screen;

	// Two boards (a two-field line opens a board), the first with a gap in its positions
	static final String BOARDS = "1;;SLALOM\n1;;alice;;5200\n2;;bob;;4100\n5;;demo;;900\n"
			+ "2;;DISPLACEMENT\n1;;carol;;3000\n2;;demo;;2500\n";

	/**
	 * Builds one lineup player: id, then id plus 10, first name, surname, fixed stats and a
	 * trailing space field. For example, player(5, "Winger") gives "5;;15;;Al;;Winger;;30;;…".
	 */
	static String player(int id, String surname) {
		return id + ";;" + (id + 10) + ";;Al;;" + surname + ";;30;;30;;3;;3;;3;;3;; ";
	}

	/**
	 * One lineup with id 31 and five players; the drill tests expect the fifth, Winger, as the cap
	 * in the view.
	 */
	static final String TRAINING = "31;;Drills;;1;;" + player(1, "Keeper") + ";;" + player(2, "Back") + ";;"
			+ player(3, "Half") + ";;" + player(4, "Forward") + ";;" + player(5, "Winger") + "\n";

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		loggedIn("100;;2");
		reply("myteam-get.php", MenuScreensTest.MYTEAM);
		reply("lineups-get-with-capcolor.php", TRAINING);
		reply("hability-leaderboards-get.php", BOARDS);
		// The menu has requested the boards registered above before any test runs.
		openFromMenu(R.id.button_hability_games);
	}

	/**
	 * Opens SLALOM and takes the HabilityView as the first child of the content root. It then
	 * sizes the bitmap and draws two frames, so the cone pixels exist before a test reads them.
	 */
	private HabilityView slalom() {
		device.click(R.id.hability_button_slalom);
		HabilityView view = (HabilityView) ((ViewGroup) device.current().findViewById(android.R.id.content)).getChildAt(0);
		screen = Bitmap.createBitmap(HabilityView.e.getMobileWidth(), HabilityView.e.getMobileHeight(), Bitmap.Config.ARGB_8888);
		frames(view, 2);
		return view;
	}

	// Frames as HabilityLoopThread draws them on the locked canvas
	private void frames(HabilityView view, int count) {
		// Each draw also advances the drill, which the flick and gate tests rely on; one canvas
		// serves the whole count.
		Canvas canvas = new Canvas(screen);
		for (int i = 0; i < count; i++) view.draw(canvas);
	}

	/**
	 * Converts the cap's field position to screen pixels with gX and gY, then sends down, a
	 * halfway move at 40 ms and up at 80 ms. For dx 60 and dy 120, the move lands at +30, +60 and
	 * the release at +60, +120.
	 */
	private void flick(HabilityView view, Player cap, int dx, int dy) {
		Environtment e = HabilityView.e;
		float x = e.gX(cap.Position.getX()), y = e.gY(cap.Position.getY());
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void skillGamesButtonShowsTheServersLeaderboards() throws Exception {
		assertEquals(MenuHabilityActivity.class, device.current().getClass());
		// The gap from position 2 to 5 in BOARDS becomes a "..." line, and each score carries the
		// word "puntos".
		assertTrue(device.texts().contains("1. alice 5200 puntos\n2. bob 4100 puntos\n...\n5. demo 900 puntos"));
		assertTrue(device.texts().contains("1. carol 3000 puntos\n2. demo 2500 puntos"));
		assertTrue(log().contains("GET hability-leaderboards-get.php user=7"));
	}

	@Test
	public void slalomShowsTheTrainingCapAndItsConesAndBackReturnsToTheBoards() throws Exception {
		HabilityView view = slalom();
		HabilityActivity drill = (HabilityActivity) device.current();
		// hl 1 is the value later uploaded as hl=1.
		assertEquals("SLALOM", drill.match.info);
		assertEquals(1, drill.hl);
		assertEquals("Winger", view.players.get(0).Surname);
		Environtment e = HabilityView.e;
		for (int cone = 1; cone <= 4; cone++) {
			// Cones sit on the vertical centre line at fifths of the field height, cone 1 at
			// height/5 up to cone 4 at 4/5. Each is drawn opaque orange 0xFFFF6D00.
			assertEquals(0xFFFF6D00, screen.getPixel(e.gX(e.getFieldWidth() / 2), e.gY(e.getFieldHeight() * cone / 5)));
		}
		device.back();
		assertEquals(MenuHabilityActivity.class, device.current().getClass());
	}

	@Test
	public void aFlickMovesTheCapAndTheBall() throws Exception {
		HabilityView view = slalom();
		Player cap = view.players.get(0);
		double capX = cap.Position.getX(), ballY = view.ball.Position.getY();
		flick(view, cap, 60, 120);
		frames(view, 5);
		// With a delta of 1, the check passes only if the cap moved more than one field unit.
		assertNotEquals(capX, view.players.get(0).Position.getX(), 1);
		assertNotEquals(ballY, view.ball.Position.getY(), 1);
	}

	@Test
	public void theSurfaceStartsAndStopsTheDrillsLoop() throws Exception {
		HabilityView view = slalom();
		// Robolectric makes no real surface, so the callbacks are run by hand on the fake holder.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		assertTrue(loopRunning());
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
		assertFalse(loopRunning());
		// The user leaves the app and comes back: the surface is created again
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		assertTrue(loopRunning());
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
		assertFalse(loopRunning());
	}

	/**
	 * Scans every live thread for a HabilityLoopThread. The destroy checks therefore pass only if
	 * the loop thread has ended once surfaceDestroyed returns.
	 */
	private static boolean loopRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HabilityLoopThread) return true;
		}
		return false;
	}

	@Test
	public void aShotThatEndsPutsTheShooterBackBesideTheCentredBall() throws Exception {
		device.click(R.id.hability_button_shoot);
		HabilityView view = (HabilityView) ((ViewGroup) device.current().findViewById(android.R.id.content)).getChildAt(0);
		screen = Bitmap.createBitmap(HabilityView.e.getMobileWidth(), HabilityView.e.getMobileHeight(), Bitmap.Config.ARGB_8888);
		frames(view, 2);
		// The shooter, under the ball, shoots it up the field; the attempt ends when the ball stops or hits
		flick(view, view.players.get(0), 0, -120);
		// One frame at a time, at most 2000, stopping as soon as the goal counter leaves 0, so a
		// ball that never finishes cannot hang the test.
		for (int i = 0; i < 2000 && view.currentHabilityGoal == 0; i++) frames(view, 1);
		assertEquals(1, view.currentHabilityGoal);
		Player cap = view.players.get(0);
		// After the reset the ball is at the field's horizontal centre, and the cap sits right
		// below it, touching: ball y plus both radii.
		assertEquals(HabilityView.e.getFieldWidth() / 2, view.ball.Position.getX(), 1);
		assertEquals(view.ball.Position.getX(), cap.Position.getX(), 0.01);
		assertEquals(view.ball.Position.getY() + view.ball.getRadius() + cap.getRadius(), cap.Position.getY(), 0.01);
	}

	@Test
	public void aGatePassedScores() throws Exception {
		HabilityView view = slalom();
		Environtment e = HabilityView.e;
		// The ball crosses the cone line rightwards between cones 1 and 2: the first gate
		view.ball.Position.set(e.getFieldWidth() / 2 - 40, e.getFieldHeight() * 3 / 10);
		// Angle 0 with speed 20 under field friction carries the ball rightwards across the cone
		// line.
		view.ball.move(0, 20, e.getFieldFriction());
		frames(view, 5);
		assertEquals(1, view.currentHabilityGoal);
		assertTrue(view.habilityScore > 0);
	}

	@Test
	public void aMovedConeEndsTheRunAndItsScoreIsUploadedOnce() throws Exception {
		HabilityView view = slalom();
		Environtment e = HabilityView.e;
		// The cap is sent into the first cone and knocks it off its spot
		Player cap = view.players.get(0);
		// On the first cone's column, 60 units above it. Angle PI/2 heads toward larger y,
		// straight into the cone.
		cap.Position.set(e.getFieldWidth() / 2, e.getFieldHeight() / 5 - 60);
		cap.move(Math.PI / 2, 40, e.getFieldFriction());
		// Drawn off the UI thread, as the loop draws: the frame that ends the run starts the upload
		Thread loop = new Thread(() -> frames(view, 10));
		loop.start();
		// join waits for all ten frames, so the checks below see the finished run.
		loop.join();
		assertEquals(8, view.currentHabilityGoal);
		assertTrue(e.matchFinished);
		// The upload was started on the drawing thread, so the device is settled before the log is
		// read.
		device.settle();
		String log = log();
		assertTrue(log, log.contains("GET hability-leaderboards-upload.php user=7&hl=1&score=" + view.habilityScore + "\n"));
		// Equal first and last positions mean the upload appears exactly once across the ten
		// frames.
		assertEquals(log, log.indexOf("hability-leaderboards-upload"), log.lastIndexOf("hability-leaderboards-upload"));
		// The panel under the score leads back to the boards
		long t = SystemClock.uptimeMillis();
		// Touches the horizontal centre, e.px(80.0) above the bottom edge, where the panel under
		// the score lies.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, e.getMobileWidth() / 2f, e.getMobileHeight() - e.px(80.0), 0));
		device.settle();
		assertEquals(MenuHabilityActivity.class, device.current().getClass());
	}
}
