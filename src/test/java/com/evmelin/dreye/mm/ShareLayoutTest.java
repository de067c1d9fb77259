/*
 * Robolectric tests drive MMEntryView's history, bookmark, options and about pages through clicks
 * on its views and list rows; EntryFixture starts the activity and supplies folder, idle, toast,
 * bg and await. Tests seed rows through the static mmHelper before opening a tab; rows added later
 * appear only after reopening the tab or sending an OK result. Deleting takes two steps: the first
 * delete click shows row check boxes, and a second click with a checked row asks for confirmation.
 * List rows are numbered from 1, newest first.
 */
package com.evmelin.dreye.mm;

import static com.evmelin.dreye.mm.EntryFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareLayoutTest {
	private EntryFixture fx;
	private MMEntryView act;
	private File dir;

	@Before
	public void setUp() throws Exception {
		fx = new EntryFixture();
		// The folder holds old, new and Lesson.1 videos but no gone.mp4, so rows pointing at
		// gone.mp4 exercise the missing-file toasts.
		dir = folder(SD_VIDEO, "H", "old.mp4", "new.mp4", "Lesson.1.mp4");
		act = fx.start();
	}

	@After
	public void tearDown() {
		fx.tearDown();
	}

	private void history(String name, String file, String time) {
		// History paths are the fixture folder plus the file name; the last argument is the type,
		// 1 here.
		MMEntryView.mmHelper.addBookHistory(name, dir + "/" + file, time, "1");
	}

	private void mark(String name, String file, String frame, String time) {
		ContentValues cv = new ContentValues();
		cv.put("MarkName", name);
		cv.put("MarkPath", dir + "/" + file);
		cv.put("CurrentFrame", frame);
		cv.put("CreatedTime", time);
		cv.put("MarkType", "0");
		// Bookmarks go straight into MarkTable; CurrentFrame is stored as text and comes back
		// unchanged as the POSITION extra.
		MMEntryView.mmHelper.db.insert("MarkTable", null, cv);
	}

	private <T extends View> T open(View tab, int view) {
		tab.performClick();
		idle();
		// Clicking the tab and idling lets the page build before the view is looked up.
		return act.findViewById(view);
	}

	private static String cell(ListView list, int row, int col) {
		// Column 0 holds the numbered name and column 1 the time.
		return ((TextView) ((ViewGroup) list.getChildAt(row)).getChildAt(col)).getText().toString();
	}

	private static void tap(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
	}

	private static boolean checked(ListView list, int row) {
		ViewGroup r = (ViewGroup) list.getChildAt(row);
		// The check box is a row's last child and must be visible, so this helper only works in
		// delete mode; a row counts as checked when the box's drawable came from
		// style1_listitembtn_1.
		ImageButton box = (ImageButton) r.getChildAt(r.getChildCount() - 1);
		assertEquals(View.VISIBLE, box.getVisibility());
		return shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.style1_listitembtn_1;
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		idle();
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert must be showing, so a test fails here if no confirmation was raised.
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static int rows(Cursor c) {
		// Closes the cursor after counting so no test leaves one open.
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void historyListsNewestFirstOpensARowAndDeletesTheCheckedRows() throws Exception {
		history("old", "old.mp4", "2010-01-01 10:00:00");
		history("new", "new.mp4", "2011-02-03 04:05:06");
		ListView list = open(act.btnHistory, R.id.history_list);
		// The newer row is numbered 1; the time column shows the date and the clock time separated
		// by a run of spaces.
		assertEquals("1.new", cell(list, 0, 0));
		assertEquals("2011-02-03       04:05:06", cell(list, 0, 1));
		assertEquals("2.old", cell(list, 1, 0));
		// Tapping row 2 opens the player with the folder path ending in a slash, the bookmark tag,
		// the file name and POSITION -1.
		tap(list, 1);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(MultiMediaRoom.class.getName(), intent.getComponent().getClassName());
		assertEquals(dir + "/", intent.getStringExtra("PATH"));
		assertEquals("bookmark", intent.getStringExtra("BOOKMARK"));
		assertEquals("old.mp4", intent.getStringExtra("FILENAME"));
		assertEquals("-1", intent.getStringExtra("POSITION"));

		click(R.id.history_titledel);
		// After the first delete click a tap checks the row instead of opening it.
		tap(list, 1);
		assertTrue(checked(list, 1));
		assertFalse(checked(list, 0));
		click(R.id.history_titledel);
		confirm();
		assertEquals(1, list.getCount());
		assertEquals("1.new", cell(list, 0, 0));
		// Only the checked row is removed, from both the list and the database.
		assertEquals(0, rows(MMEntryView.mmHelper.getBookHistory("old")));

		history("third", "new.mp4", "2012-01-01 00:00:00");
		// An OK result from the player reloads the list, bringing the newly added row to the top.
		shadowOf(act).receiveResult(intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("1.third", cell(list, 0, 0));
	}

	@Test
	public void historyRulesEmptyMissingFileCheckAllNoneNothingCheckedAndDottedNames() throws Exception {
		ListView list = open(act.btnHistory, R.id.history_list);
		// An empty history shows Mention9 in the background text.
		assertEquals(act.getString(R.string.bookhistory_Mention9),
				((TextView) act.findViewById(R.id.historybg_text)).getText().toString());
		history("gone", "gone.mp4", "2010-01-01 10:00:00");
		history("Lesson.1", "Lesson.1.mp4", "2011-01-01 10:00:00");
		history("1", "new.mp4", "2009-01-01 10:00:00");
		// Rows added after the tab opened show only once the tab is reopened.
		act.btnHome.performClick();
		list = open(act.btnHistory, R.id.history_list);
		// Rows sort as Lesson.1, gone, then 1, so row 2 is the one whose file is absent: it toasts
		// Mention12 and starts nothing.
		tap(list, 1);
		assertTrue(toast().endsWith(act.getString(R.string.bookhistory_Mention12)));
		assertNull(shadowOf(act).getNextStartedActivity());

		click(R.id.history_titledel);
		click(R.id.history_titleall);
		assertTrue(checked(list, 0) && checked(list, 1) && checked(list, 2));
		click(R.id.history_titleno);
		assertFalse(checked(list, 0) || checked(list, 1) || checked(list, 2));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(R.id.history_titledel);
		// With nothing checked, the delete click raises no new dialog.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		tap(list, 0);
		click(R.id.history_titledel);
		confirm();
		assertEquals(0, rows(MMEntryView.mmHelper.getBookHistory("Lesson.1")));
		// Deleting Lesson.1 leaves the row named 1, so the dotted name is not confused with it.
		assertEquals(1, rows(MMEntryView.mmHelper.getBookHistory("1")));
		click(R.id.history_titleback);
		// Back leaves delete mode and hides the check boxes; exit then returns to the home tab.
		assertEquals(View.INVISIBLE, ((ViewGroup) list.getChildAt(0)).getChildAt(2).getVisibility());
		click(R.id.history_titleexit);
		assertEquals(MMEntryView.HOME_LAYOUTTAG, act.currentTag);
	}

	@Test
	public void bookmarksOpenAtTheStoredPositionAndDeleteTheCheckedRows() throws Exception {
		mark("older", "old.mp4", "-1", "2010-01-01 10:00:00");
		mark("clip", "new.mp4", "1234", "2011-01-01 10:00:00");
		ListView list = open(act.btnMark, R.id.mark_list);
		assertEquals("1.clip", cell(list, 0, 0));
		assertEquals("2.older", cell(list, 1, 0));
		// The bookmark's stored frame 1234 is passed on as POSITION.
		tap(list, 0);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(dir + "/", intent.getStringExtra("PATH"));
		assertEquals("bookmark", intent.getStringExtra("BOOKMARK"));
		assertEquals("new.mp4", intent.getStringExtra("FILENAME"));
		assertEquals("1234", intent.getStringExtra("POSITION"));

		click(R.id.mark_titledel);
		// Check all, then delete and confirm, empties both the list and the table.
		click(R.id.mark_titleall);
		click(R.id.mark_titledel);
		confirm();
		assertEquals(0, list.getCount());
		assertEquals(0, rows(MMEntryView.mmHelper.getBookMark()));
	}

	@Test
	public void bookmarkRulesEmptyMissingFileReloadAndDottedNames() throws Exception {
		ListView list = open(act.btnMark, R.id.mark_list);
		assertEquals(act.getString(R.string.bookmark_Mention8),
				((TextView) act.findViewById(R.id.markbg_text)).getText().toString());
		mark("gone", "gone.mp4", "5", "2011-01-01 10:00:00");
		mark("Lesson.1", "Lesson.1.mp4", "7", "2010-01-01 10:00:00");
		mark("1", "new.mp4", "9", "2009-01-01 10:00:00");
		act.btnHome.performClick();
		list = open(act.btnMark, R.id.mark_list);
		// The newest bookmark, gone, points at a missing file and toasts Mention15; row 2,
		// Lesson.1, opens at position 7.
		tap(list, 0);
		assertTrue(toast().endsWith(act.getString(R.string.bookmark_Mention15)));
		tap(list, 1);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals("7", intent.getStringExtra("POSITION"));

		click(R.id.mark_titledel);
		tap(list, 1);
		click(R.id.mark_titledel);
		confirm();
		// Only Lesson.1 is deleted; the bookmark named 1 survives.
		assertEquals(0, rows(MMEntryView.mmHelper.getBookMark("Lesson.1")));
		assertEquals(1, rows(MMEntryView.mmHelper.getBookMark("1")));
		mark("new", "new.mp4", "3", "2012-01-01 10:00:00");
		shadowOf(act).receiveResult(intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("1.new", cell(list, 0, 0));
	}

	@Test
	public void optionsSaveTheStyleAndExitChoiceRebuildTheScreenAndSurviveANewEntryScreen() throws Exception {
		open(act.btnOptions, R.id.options_stylemode);
		click(R.id.options_exit_1);
		// options_exit_1 stores exit warning 1, while options_style_1 stores style 0.
		assertEquals(1, act.mmOptionsExitWarn);
		click(R.id.options_style_1);
		assertEquals(0, MMEntryView.mmOptionsStyle);
		// Picking a style rebuilds the screen with the style-1 flipper and drops the style-2
		// layout; the options page stays current, its tab button showing the selected drawable.
		assertNotNull(act.findViewById(R.id.style1entryview_flipper));
		assertNotNull(act.layoutStyle1);
		assertNull(act.layoutStyle2);
		assertEquals(MMEntryView.OPTIONS_LAYOUTTAG, act.currentTag);
		assertNotNull(act.mFlipper.getCurrentView().findViewById(R.id.options_stylemode));
		assertEquals(R.drawable.style1_bottombtn_1, bg(act.btnOptions));

		MMEntryView.mmOptionsStyle = 1;
		// A new entry screen reloads the saved choices, overriding the static style set just
		// before; the exit warning stays 1 and the auto-exit index 0.
		MMEntryView again = Robolectric.buildActivity(MMEntryView.class).setup().get();
		assertEquals(0, MMEntryView.mmOptionsStyle);
		assertEquals(1, again.mmOptionsExitWarn);
		assertEquals(0, again.mmOptionsAutoExitTime);
	}

	@Test
	public void autoExitCountsDownRestartsWithTheChosenTimeStopsAndFinishesAtTheDeadline() throws Exception {
		open(act.btnOptions, R.id.options_stylemode);
		TextView countdown = act.findViewById(R.id.options_playtextmsg);
		click(R.id.options_play_2);
		AutoThread first = act.appState.mThread;
		// options_play_2 starts an AutoThread whose deadline is thirty minutes ahead, within five
		// seconds, and the countdown soon reads 29 minutes and fifty-odd seconds.
		assertTrue(first.flag);
		assertEquals(30 * 60 * 1000, first.timeToFinish - System.currentTimeMillis(), 5000);
		assertTrue(await(() -> countdown.getText().toString().matches("29 : 5\\d")));

		((Spinner) act.findViewById(R.id.options_play_Paramater)).setSelection(1);
		idle();
		// Choosing spinner entry 1 stops the first thread, starts one with a sixty-minute deadline
		// and saves the index.
		assertFalse(first.flag);
		AutoThread second = act.appState.mThread;
		assertEquals(60 * 60 * 1000, second.timeToFinish - System.currentTimeMillis(), 5000);
		assertEquals(1, act.mmOptionsAutoExitTime);
		// options_play_1 stops the thread and clears the countdown.
		click(R.id.options_play_1);
		assertFalse(second.flag);
		assertEquals("", countdown.getText().toString());

		click(R.id.options_play_2);
		Activity room = Robolectric.buildActivity(Activity.class).setup().get();
		act.appState.mThread.addActivityToFinish(room);
		// An activity registered with the thread, plus a deadline set to now, gets finished, and
		// the thread then clears its flag.
		act.appState.mThread.timeToFinish = System.currentTimeMillis();
		assertTrue(await(room::isFinishing));
		assertFalse(act.appState.mThread.flag);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void aboutShowsTheVersionAndTheAboutButtonBringsItBack() throws Exception {
		open(act.btnAbout, R.id.about_info1);
		ShareLayout about = (ShareLayout) act.mFlipper.getCurrentView();
		assertEquals(about.getWidth(), about.getChildAt(0).getWidth());
		assertEquals(about.getHeight(), about.getChildAt(0).getHeight());
		// The version line is bookabout_Mention4 formatted with the version name.
		String version = act.getString(R.string.bookabout_Mention4, "1.0.0");
		assertEquals(version, about.aboutTextView.getText().toString());
		assertFalse(about.btnAbout.isEnabled());
		assertEquals(View.GONE, about.btnUpdateApk.getVisibility());
		// The update-info layout is put in place by hand to reach the state the About button
		// undoes.
		about.aboutLayout.removeAllViews();
		about.aboutLayout.addView(about.aboutLayout02);
		about.aboutTextView.setText("");
		about.btnAbout.setEnabled(true);
		about.btnAbout.performClick();
		// The About button restores layout01 as the only child, rewrites the version text,
		// disables itself and enables the update button.
		assertSame(about.aboutLayout01, about.aboutLayout.getChildAt(0));
		assertEquals(1, about.aboutLayout.getChildCount());
		assertEquals(version, about.aboutTextView.getText().toString());
		assertFalse(about.btnAbout.isEnabled());
		assertTrue(about.btnUpdate.isEnabled());
	}
}
