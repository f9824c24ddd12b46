/*
 * Exercises the team screen and the fields, balls and goals lists, which setUp reaches through the
 * menu after logging in and registering the team and list replies. MYTEAM's values fill the team
 * screen, and its items 11, 21 and 31 come first in their list replies and are marked current.
 * rows(), clickInRow and confirm act on whichever list screen is on top, so each test opens its
 * list before using them. Server answers decide the outcome. When choosing, user-update.php
 * answering 1 returns to the team screen with a message, and for a goal, 0 stays on the list. When
 * recycling, 1 reloads the list, while -1 and -2 show their own failure messages.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My team, its shirts and the fields, balls and goals lists, reached from the menu as the app
 * reaches them, against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamTest extends AppTestBase {

	// Short name RED, plain red home shirt, blue away shirt with design 2, field 11 (type 3),
	// ball 21 (type 5), goal 31 (size 50, post 2)
	static final String MYTEAM = "RED;;-1;;#cc0000;;#cc0000;;#ffffff;;1;;#0000cc;;#ffffff;;#000000;;11;;3;;50;;100;;21;;5;;10;;30;;31;;2;;50;;20;;2;;#ffffff;;#cccccc\n";

	@Before
	@Override
	public void setUp() throws Exception {
		super.setUp();
		loggedIn("5000;;2");
		reply("myteam-get.php", MYTEAM);
		reply("fields-get.php", "11;;3;;50;;100;;0\n12;;9;;70;;90;;1\n");
		reply("balls-get.php", "21;;5;;10;;30;;0\n22;;20;;12;;28;;1\n23;;4;;10;;30;;0\n");
		reply("goals-get.php", "31;;2;;50;;20;;2;;#ffffff;;#cccccc;;0\n32;;1;;60;;22;;3;;#ff0000;;#000000;;1\n");
		// Opening last means the team screen loads with every reply already registered.
		openFromMenu(R.id.button_menu_team);
	}

	// The row views of a fields/balls/goals list
	private ViewGroup rows() {
		// The three list screens share this container; its children are the rows in reply order.
		return (ViewGroup) device.view(R.id.ActivityList);
	}

	private void clickInRow(int row, int id) {
		// Finds the button by id inside the given row, so the same ids act on different items:
		// topbar_button_ok chooses and topbar_button_ko recycles.
		device.tap(rows().getChildAt(row).findViewById(id));
	}

	private void confirm() {
		device.dialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void teamScreenShowsShortNameShirtsFieldBallAndGoal() throws Exception {
		assertEquals(MenuTeamActivity.class, device.current().getClass());
		assertTrue(log().contains("GET myteam-get.php user=7"));
		assertEquals("RED", text(R.id.team_short_name));
		// The home design -1 hides the second colour, while the away design 1 shows it.
		assertEquals(View.GONE, device.view(R.id.TeamLocalShirtColor2).getVisibility());
		assertEquals(View.VISIBLE, device.view(R.id.TeamVisitanteShirtColor2).getVisibility());
		// Field type 3 picks the field_3 name, and the field's 100 is shown as its size.
		assertEquals(string(R.string.field_3), text(R.id.FieldName));
		assertEquals("100", text(R.id.FieldSize));
		assertNotNull(device.view(R.id.FieldIcon).getBackground());
		assertNotNull(device.view(R.id.BallIcon).getBackground());
		assertEquals(string(R.string.ball_5), text(R.id.BallName));
		// The goal size 50 is shown divided by 20, giving 2.5; goal 32's 60 gives the 3.0 seen in
		// the goals list.
		assertEquals("2.5", text(R.id.GoalSize));
		assertEquals("4", text(R.id.GoalPostSize));
	}

	@Test
	public void renamingSendsTheUpperCasedShortNameAndAnEmptyNameBecomesMYT() throws Exception {
		// Lower-case input is sent and shown upper-cased.
		device.type(R.id.team_short_name, "abc");
		device.click(R.id.team_short_name_ok);
		assertTrue(log().contains("GET query-update.php query_table=users&query_field=id&query_value=7&shortname=ABC"));
		assertEquals("ABC", text(R.id.team_short_name));
		assertTrue(shows(R.string.team_short_name_updated));

		// An empty name is sent as MYT instead of as an empty value.
		device.type(R.id.team_short_name, "");
		device.click(R.id.team_short_name_ok);
		assertTrue(log().contains("&shortname=MYT"));
	}

	@Test
	public void homeShirtEditedWithTheSelectorsIsSentAndTheTeamScreenSaysSo() throws Exception {
		device.click(R.id.TeamLocalShirtContainer);
		assertEquals(MenuTeamShirtActivity.class, device.current().getClass());
		// Design 2 (the plain circle comes first), colour #FFFF00, second colour #000000, number #FFFFFF
		((ViewGroup) device.view(R.id.MenuTeamSelectorDesign).findViewById(R.id.MenuSelectorContainer)).getChildAt(2).performClick();
		((ViewGroup) device.view(R.id.MenuTeamSelectorColor1).findViewById(R.id.MenuSelectorContainer)).getChildAt(5).performClick();
		((ViewGroup) device.view(R.id.MenuTeamSelectorColor2).findViewById(R.id.MenuSelectorContainer)).getChildAt(0).performClick();
		((ViewGroup) device.view(R.id.MenuTeamSelectorColorNumber).findViewById(R.id.MenuSelectorContainer)).getChildAt(4).performClick();
		// Picking design child 2 shows the second colour, and that choice is sent as design 1,
		// followed by the three colours picked at children 5, 0 and 4.
		assertEquals(View.VISIBLE, device.view(R.id.TeamLocalColor2).getVisibility());
		device.click(R.id.topbar_button_ok);
		assertTrue(log(), log().contains("GET user-update.php user=7&local_shirt=1;;#FFFF00;;#000000;;#FFFFFF"));
		assertEquals(MenuTeamActivity.class, device.current().getClass());
		assertTrue(shows(R.string.shirt_updated));
	}

	@Test
	public void fieldsListMarksTheCurrentOneAndChoosingAnotherGoesBackToTheTeam() throws Exception {
		// Answer 1 from user-update.php is what sends the app back to the team screen after
		// choosing.
		reply("user-update.php", "1");
		device.click(R.id.MenuTeamField);
		assertEquals(MenuTeamFieldsActivity.class, device.current().getClass());
		assertTrue(log().contains("GET fields-get.php user=7"));
		assertEquals(2, rows().getChildCount());
		// Row 0 is field 11, the team's current field: it is marked current and has no choose
		// button.
		assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(R.id.FieldCurrent).getVisibility());
		assertEquals(View.GONE, rows().getChildAt(0).findViewById(R.id.topbar_button_ok).getVisibility());
		// Field 12's trailing 1 in the reply shows as the new mark.
		assertEquals(View.VISIBLE, rows().getChildAt(1).findViewById(R.id.FieldNew).getVisibility());
		assertTrue(shows(R.string.field_9));
		clickInRow(1, R.id.topbar_button_ok);
		assertTrue(log().contains("GET user-update.php user=7&field=12"));
		assertEquals(MenuTeamActivity.class, device.current().getClass());
		assertTrue(shows(R.string.field_updated));
	}

	@Test
	public void recyclingAFieldShowsEachServerAnswersMessage() throws Exception {
		device.click(R.id.MenuTeamField);
		// Registered after the list has loaded, so only the recycle request gets -2.
		reply("field-recycle.php", "-2");
		clickInRow(1, R.id.topbar_button_ko);
		confirm();
		assertTrue(log().contains("GET field-recycle.php user=7&field=12"));
		// -2 shows the message for recycling the current field, -1 the plain failure and 1 the
		// success.
		assertTrue(shows(R.string.field_recycled_current_failed));
		reply("field-recycle.php", "-1");
		clickInRow(1, R.id.topbar_button_ko);
		confirm();
		assertTrue(shows(R.string.field_recycled_failed));
		reply("field-recycle.php", "1");
		// The one-field reply is set before the successful recycle, so the list it reloads has a
		// single row.
		reply("fields-get.php", "11;;3;;50;;100;;0\n");
		clickInRow(1, R.id.topbar_button_ko);
		confirm();
		assertTrue(shows(R.string.field_recycled));
		assertEquals(1, rows().getChildCount());
	}

	@Test
	public void ballsListChoosesABallAndRecyclingSaysItsPriceAndAnswer() throws Exception {
		reply("user-update.php", "1");
		device.click(R.id.MenuTeamBall);
		assertEquals(MenuTeamBallsActivity.class, device.current().getClass());
		// Three rows, one per balls-get.php line.
		assertEquals(3, rows().getChildCount());
		assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(R.id.BallCurrent).getVisibility());
		assertTrue(shows(R.string.ball_20));
		clickInRow(1, R.id.topbar_button_ko);
		// Recycling ball 22 quotes 300 in its confirmation, while ball 23 quotes 100.
		assertTrue(device.texts().contains(string(R.string.recycle_ball_confirmation, 300)));
		reply("ball-recycle.php", "-1");
		confirm();
		assertTrue(log().contains("GET ball-recycle.php user=7&ball=22"));
		assertTrue(shows(R.string.ball_recycled_failed));
		clickInRow(2, R.id.topbar_button_ko);
		assertTrue(device.texts().contains(string(R.string.recycle_ball_confirmation, 100)));
		// Cancelling sends no recycle request, and the same row can then still be chosen.
		device.dialogButton(AlertDialog.BUTTON_NEGATIVE);
		clickInRow(2, R.id.topbar_button_ok);
		assertTrue(log().contains("GET user-update.php user=7&ball=23"));
		assertEquals(MenuTeamActivity.class, device.current().getClass());
		assertTrue(shows(R.string.ball_updated));
	}

	@Test
	public void goalsListChoosesAGoalAndRecyclesAnother() throws Exception {
		device.click(R.id.MenuTeamGoal);
		assertEquals(MenuTeamGoalsActivity.class, device.current().getClass());
		assertEquals(2, rows().getChildCount());
		assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(R.id.GoalCurrent).getVisibility());
		assertEquals("3.0", ((TextView) rows().getChildAt(1).findViewById(R.id.GoalSize)).getText().toString());
		reply("goal-recycle.php", "1");
		// Set before recycling, so the reload after answer 1 shows only goal 31.
		reply("goals-get.php", "31;;2;;50;;20;;2;;#ffffff;;#cccccc;;0\n");
		clickInRow(1, R.id.topbar_button_ko);
		confirm();
		assertTrue(log().contains("GET goal-recycle.php user=7&goal=32"));
		assertTrue(shows(R.string.goal_recycled));
		assertEquals(1, rows().getChildCount());
		// Both goals are restored before the list is reopened, so row 1 is goal 32 again.
		reply("goals-get.php", "31;;2;;50;;20;;2;;#ffffff;;#cccccc;;0\n32;;1;;60;;22;;3;;#ff0000;;#000000;;1\n");
		// With answer 0 the choice keeps the goals list; the later answer 1 returns to the team
		// screen with its message.
		reply("user-update.php", "0");
		// Back leaves the goals list, and clicking the entry again reopens it with the restored
		// reply.
		device.back();
		device.click(R.id.MenuTeamGoal);
		clickInRow(1, R.id.topbar_button_ok);
		assertTrue(log().contains("GET user-update.php user=7&goal=32"));
		assertEquals(MenuTeamGoalsActivity.class, device.current().getClass());
		reply("user-update.php", "1");
		clickInRow(1, R.id.topbar_button_ok);
		assertEquals(MenuTeamActivity.class, device.current().getClass());
		assertTrue(shows(R.string.goal_updated));
	}

	@Test
	public void beforeTheTeamHasLoadedItsEntriesKeepTheTeamScreen() {
		// With the game server stopped the team never loads, and each entry tap keeps the team
		// screen instead of opening a list or the shirt editor.
		server.stop();
		open(MenuTeamActivity.class);
		for (int entry : new int[] {R.id.MenuTeamField, R.id.MenuTeamGoal, R.id.MenuTeamBall, R.id.TeamLocalShirtContainer}) {
			device.click(entry);
			assertEquals(MenuTeamActivity.class, device.current().getClass());
		}
	}
}
