/*
 * Robolectric tests for the media room activity: file list, preview, playback controls, volume,
 * bookmarks, history, full-screen player and lifecycle. The tests use two folders, DIR and TWIN,
 * whose media the room merges into one name-sorted list. setUp fills both folders, gives every
 * clip a 30-second duration and registers preview frames of distinct sizes, so shown() reveals
 * which file's frame is on screen. Tests start the room with start(...), act through click,
 * selectRow, enter and press, and advance simulated time with idleFor. tearDown cancels the play
 * timer, empties both folders and deletes the database, so bookmarks and history never leak
 * between tests.
 */
package com.evmelin.dreye.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelin.dreye.database.MMDataBaseHelper;
import com.evmelin.dreye.player.WVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class MultiMediaRoomTest {
	/**
	 * DIR is the PATH the room opens. TWIN repeats its tail without the /sdcard prefix, and its
	 * d.mp4 appears in DIR's list.
	 */
	static final String DIR = "/sdcard/dreye/video/t4/";
	static final String TWIN = "/dreye/video/t4/";

	ActivityController<MultiMediaRoom> ctl;
	MultiMediaRoom room;

	@Before
	public void setUp() throws Exception {
		new File(DIR).mkdirs();
		new File(TWIN).mkdirs();
		// x.txt never shows in the list. The other four files join d.mp4 from TWIN.
		for (String n : new String[] { "b.mp4", "a.3gp", "bb.swf", "c.dcf", "x.txt" })
			write(DIR + n);
		write(TWIN + "d.mp4");
		write(TWIN + "01.png");
		// Every clip reports 30000 ms, which the seek, end-of-clip and timer tests depend on.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		// The frame sizes 4x3, 3x4 and 5x5 let shown() tell a.3gp, b.mp4 and d.mp4 apart.
		ShadowMediaMetadataRetriever.addFrame(DIR + "a.3gp", 1, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
		ShadowMediaMetadataRetriever.addFrame(DIR + "b.mp4", 1, Bitmap.createBitmap(3, 4, Bitmap.Config.ARGB_8888));
		ShadowMediaMetadataRetriever.addFrame(TWIN + "d.mp4", 1, Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
		// A static field keeps its value across tests in the same JVM, so it is reset here.
		MMEntryView.mmrAddMarkPosition = 0;
		allowToast();
	}

	/**
	 * Sets MMUtil's private static toastFlash to false. Tests call this again right before each
	 * action whose toast they read.
	 */
	static void allowToast() throws Exception {
		Field f = MMUtil.class.getDeclaredField("toastFlash");
		f.setAccessible(true);
		f.set(null, false);
	}

	@After
	public void tearDown() {
		// The room's play timer is cancelled, so it stops firing once the test has finished.
		if (room != null && room.playTimer != null)
			room.playTimer.cancel();
		for (String d : new String[] { DIR, TWIN }) {
			File[] fs = new File(d).listFiles();
			if (fs != null)
				for (File f : fs)
					f.delete();
			new File(d).delete();
		}
		new File(MMDataBaseHelper.DATABASE_NAME).delete();
	}

	/**
	 * Writes three placeholder bytes. The files are only listed and matched by path.
	 */
	static void write(String p) throws Exception {
		FileOutputStream o = new FileOutputStream(p);
		o.write(new byte[] { 1, 2, 3 });
		o.close();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Keeps the controller so tests can later drive pause, stop, restart and resume.
	 */
	MultiMediaRoom start(Intent i) {
		ctl = Robolectric.buildActivity(MultiMediaRoom.class, i).setup();
		room = ctl.get();
		idle();
		return room;
	}

	/**
	 * Without a BOOKMARK extra, the room opens on the folder with nothing playing.
	 */
	MultiMediaRoom start(int style) {
		return start(new Intent().putExtra("PATH", DIR).putExtra("STYLE", style));
	}

	void click(int id) {
		room.findViewById(id).performClick();
		idle();
	}

	void selectRow(int i) {
		ListView l = room.findViewById(R.id.MMList);
		l.performItemClick(l.getChildAt(i), i, i);
		idle();
	}

	/**
	 * Returns the resource id the background drawable was created from, so button states can be
	 * compared with R.drawable ids.
	 */
	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * The first child of a list row is its name label.
	 */
	String rowText(int i) {
		ViewGroup row = (ViewGroup) ((ViewGroup) room.findViewById(R.id.MMList)).getChildAt(i);
		return text(row.getChildAt(0));
	}

	/**
	 * Depth-first search that returns the first matching view, the root included, or null when
	 * none matches.
	 */
	static View find(View v, java.util.function.Predicate<View> p) {
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * Finds a dialog button by its label text, resolved through the given activity's resources,
	 * then clicks it and drains the looper.
	 */
	static void press(Dialog d, Activity a, int label) {
		String t = a.getString(label);
		find(d.getWindow().getDecorView(), v -> v instanceof Button && t.equals(text(v))).performClick();
		idle();
	}

	static MMDataBaseHelper db() {
		// Each call opens a new helper with a null context.
		return new MMDataBaseHelper(null).openTable();
	}

	/**
	 * Returns null when no toast has been shown. Otherwise returns the text of the first child of
	 * the toast's custom view.
	 */
	static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: text(((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0));
	}

	/**
	 * The toasts checked here read bookmark_Mention21, a space, then the specific message.
	 */
	static String mention(Activity a, int id) {
		return a.getString(R.string.bookmark_Mention21) + " " + a.getString(id);
	}

	/**
	 * An ACTION_DOWN at (1, 1).
	 */
	static MotionEvent down() {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
	}

	ImageView surface() {
		return room.findViewById(R.id.ImageSurface);
	}

	/**
	 * Size of the bitmap on the preview surface, written as "WxH".
	 */
	String shown() {
		return size(surface().getDrawable());
	}

	@Test
	public void opensFolderWithTwinSortedInBothStyles() {
		for (int style = 0; style < 2; style++) {
			start(style);
			MMplayListView l = room.findViewById(R.id.MMList);
			assertEquals("[a.3gp, b.mp4, bb.swf, c.dcf, d.mp4]", java.util.Arrays.toString(l.videoList));
			assertEquals("  a", rowText(0));
			assertEquals("  bb", rowText(2));
			assertEquals("4x3", shown());
			assertEquals(style == 0 ? R.drawable.playbutton : R.drawable.playbutton_2, bg(room.findViewById(R.id.PlayBtn)));
			// The next pass starts a second room, so this room's timer is stopped first.
			room.playTimer.cancel();
		}
	}

	@Test
	public void selectingRowPreviewsFrameOrFolderPicture() {
		start(0);
		selectRow(1);
		assertEquals("3x4", shown());
		selectRow(3);
		assertNotNull(room.mmvideo_encrypted);
		assertSame(room.mmvideo_encrypted, surface().getDrawable());
		selectRow(2);
		assertSame(room.mmvideo_encrypted, surface().getDrawable());
		assertEquals(room.getString(R.string.file_selecting), text(room.findViewById(R.id.TitleView)));
	}

	/** Open files of the bookmark and history database. */
	static long dbFiles() throws Exception {
		// Each entry under /proc/self/fd is a symbolic link to what that descriptor has open.
		// Links that cannot be read count as non-matching.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().startsWith(MMDataBaseHelper.DATABASE_NAME);
				} catch (Exception e) {
					return false;
				}
			}).count();
		}
	}

	@Test
	public void playButtonPlaysMarksListAndAddsHistory() throws Exception {
		start(0);
		// The database descriptor count is compared before and after Play. This checks that
		// recording history leaves no extra database connection open.
		long open = dbFiles();
		click(R.id.PlayBtn);
		assertEquals(open, dbFiles());
		assertEquals(View.VISIBLE, room.MMVideoView.getVisibility());
		assertTrue(room.MMVideoView.isPlaying());
		assertEquals(R.drawable.playingbutton, bg(room.findViewById(R.id.PlayBtn)));
		assertEquals(R.drawable.fullscreenbutton, bg(room.findViewById(R.id.FullBtn)));
		ViewGroup row = (ViewGroup) ((ViewGroup) room.findViewById(R.id.MMList)).getChildAt(0);
		// The playing row's label turns opaque white.
		assertEquals(0xFFFFFFFF, ((TextView) row.getChildAt(0)).getCurrentTextColor());
		Cursor c = db().getBookHistory();
		assertEquals(1, c.getCount());
		assertEquals("a", c.getString(1));
		assertEquals(DIR + "a.3gp", c.getString(2));
	}

	@Test
	public void pauseHoldsPositionAndPlayResumes() {
		start(0);
		click(R.id.PlayBtn);
		// After 3 s of playback, Pause freezes the position, so two more seconds leave it
		// unchanged. One second after Play, it has moved on by at least that second.
		idleFor(3000);
		click(R.id.PauseBtn);
		int at = room.MMVideoView.getCurrentPosition();
		assertFalse(room.MMVideoView.isPlaying());
		assertEquals(R.drawable.pauseingbutton, bg(room.findViewById(R.id.PauseBtn)));
		idleFor(2000);
		assertEquals(at, room.MMVideoView.getCurrentPosition());
		click(R.id.PlayBtn);
		idleFor(1000);
		assertTrue(room.MMVideoView.isPlaying());
		assertTrue(room.MMVideoView.getCurrentPosition() >= at + 1000);
	}

	@Test
	public void stopGoesBackToPreview() {
		start(0);
		click(R.id.PlayBtn);
		click(R.id.StopBtn);
		assertEquals(View.GONE, room.MMVideoView.getVisibility());
		assertEquals(View.VISIBLE, surface().getVisibility());
		assertEquals("4x3", shown());
		assertEquals(R.drawable.playbutton, bg(room.findViewById(R.id.PlayBtn)));
		assertEquals(room.getString(R.string.file_selecting), text(room.findViewById(R.id.TitleView)));
		assertEquals(-1, room.gIndex);
	}

	@Test
	public void seekForwardAndBackTenSeconds() {
		start(0);
		click(R.id.PlayBtn);
		idleFor(12000);
		click(R.id.ForwardBtn);
		assertEquals(22000, room.MMVideoView.getCurrentPosition());
		click(R.id.BackwardBtn);
		assertEquals(12000, room.MMVideoView.getCurrentPosition());
		click(R.id.BackwardBtn);
		click(R.id.BackwardBtn);
		assertEquals(0, room.MMVideoView.getCurrentPosition());
		idleFor(25000);
		click(R.id.ForwardBtn);
		assertEquals(1, room.gIndex);
	}

	@Test
	public void timerShowsTimesProgressAndScrollingTitle() throws Exception {
		start(0);
		click(R.id.PlayBtn);
		idleFor(6000);
		String title = room.getString(R.string.file_playing) + "a";
		TextView tv = room.findViewById(R.id.TitleView);
		// The loop sleeps in real time as well as draining the looper, for up to 50 rounds of 100
		// ms. It stops once the label shows a shorter tail of the full title, which is what
		// scrolling produces.
		for (int i = 0; i < 50 && !(title.endsWith(text(tv)) && text(tv).length() < title.length()); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(title.endsWith(text(tv)) && text(tv).length() < title.length());
		// Six seconds into the 30-second clip.
		assertEquals("00:06", text(room.findViewById(R.id.CurTime)));
		assertEquals("00:30", text(room.findViewById(R.id.TotalTime)));
		Field f = iMediaPlayingProcessBarView.class.getDeclaredField("CurPos");
		f.setAccessible(true);
		assertEquals(20, f.get(room.MMPlayingProcessBar));
	}

	@Test
	public void endOfClipPlaysNextAndEndOfListStops() {
		start(0);
		click(R.id.PlayBtn);
		idleFor(30000);
		assertEquals(1, room.gIndex);
		assertTrue(room.MMVideoView.isPlaying());
		click(R.id.StopBtn);
		selectRow(4);
		click(R.id.PlayBtn);
		idleFor(30000);
		assertEquals(-1, room.gIndex);
		assertFalse(room.MMVideoView.isPlaying());
		assertEquals(View.VISIBLE, surface().getVisibility());
		assertEquals("5x5", shown());
	}

	/**
	 * Builds the full-screen activity from the intent the room launched and drains the looper.
	 */
	MMVideoView full(Intent started) {
		MMVideoView v = Robolectric.buildActivity(MMVideoView.class, started).setup().get();
		idle();
		return v;
	}

	@Test
	public void fullScreenPlaysFromPositionAndRoomGoesOnFromReturnedOne() {
		start(0);
		click(R.id.PlayBtn);
		idleFor(4000);
		click(R.id.FullBtn);
		Intent i = shadowOf(room).getNextStartedActivityForResult().intent;
		assertEquals(MMVideoView.class.getName(), i.getComponent().getClassName());
		assertEquals(DIR + "a.3gp", i.getStringExtra("VIDEO"));
		int pos = i.getIntExtra("POS", -1);
		assertTrue(pos >= 4000);
		assertEquals(0, i.getIntExtra("STYLE", -1));
		// The room is paused and stopped as it would be behind the full-screen activity. It is
		// later restarted so it can take the result.
		ctl.pause().stop();
		MMVideoView v = full(i);
		WVideoView w = v.findViewById(R.id.fullsurface_view);
		assertTrue(w.isPlaying());
		assertEquals(pos, w.getCurrentPosition());
		assertEquals(800, w.getWidth());
		assertEquals(480, w.getHeight());
		v.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, v.findViewById(R.id.flash_menu).getVisibility());
		idleFor(2000);
		v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(v.isFinishing());
		Intent back = shadowOf(v).getResultIntent();
		int ret = back.getIntExtra("POS", -1);
		assertTrue(ret >= pos + 2000);
		ctl.restart();
		// The result is delivered between restart and resume, and the room then plays from exactly
		// the returned POS.
		shadowOf(room).receiveResult(i, Activity.RESULT_OK, back);
		ctl.resume();
		idle();
		assertTrue(room.MMVideoView.isPlaying());
		assertEquals(ret, room.MMVideoView.getCurrentPosition());
		// A touch on the room's video opens full screen again. A touch there finishes it and
		// returns a position no earlier than ret.
		room.MMVideoView.dispatchTouchEvent(down());
		v = full(shadowOf(room).getNextStartedActivityForResult().intent);
		v.onTouchEvent(down());
		assertTrue(v.isFinishing());
		assertTrue(shadowOf(v).getResultIntent().getIntExtra("POS", -1) >= ret);
	}

	@Test
	public void volumeButtonsAndKeys() {
		// Volume starts at 7. Two ups give 9 and four downs give 5, with the progress bar and
		// level image following each step.
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		start(0);
		View level = room.findViewById(R.id.flash_volumeProcess);
		android.widget.ProgressBar bar = room.findViewById(R.id.myProgress);
		assertEquals(R.drawable.volumethree_nor, bg(level));
		click(R.id.upButton);
		click(R.id.upButton);
		assertEquals(9, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(9, bar.getProgress());
		click(R.id.downButton);
		click(R.id.downButton);
		click(R.id.downButton);
		click(R.id.downButton);
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.volumetwo_nor, bg(level));
		click(R.id.muteButton);
		assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.speakoffbutton_2, bg(room.findViewById(R.id.muteButton)));
		// Raising the volume while muted also unmutes and restores the speaker-on drawable.
		click(R.id.upButton);
		assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.speakonbutton_2, bg(room.findViewById(R.id.muteButton)));
		// From volume 12, the Volume Up key shows the volumefive level and the Volume Down key
		// shows the volumefour level.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
		room.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(R.drawable.volumefive_nor, bg(level));
		room.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(R.drawable.volumefour_nor, bg(level));
	}

	/**
	 * Fills in the bookmark dialog currently showing and presses its confirm button. The box is
	 * checked only when checked is 1, and the name is typed only when non-null.
	 */
	Dialog addMark(int checked, String name) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.bookmark_checkbox)).setChecked(checked == 1);
		if (name != null)
			((EditText) d.findViewById(R.id.bookmark_input)).setText(name);
		allowToast();
		press(d, room, R.string.bookmark_Mention1);
		return d;
	}

	@Test
	public void addBookmarkInRoomKeepsPosition() throws Exception {
		start(0);
		click(R.id.PlayBtn);
		idleFor(4000);
		click(R.id.add_bookmark_video);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("a", text(d.findViewById(R.id.bookmark_input)));
		// With the box checked, the stored position is the current play position, at least the
		// 4000 ms already played.
		addMark(1, null);
		assertFalse(d.isShowing());
		assertEquals(mention(room, R.string.bookmark_Mention6), toast());
		Cursor c = db().getBookMark();
		assertEquals(1, c.getCount());
		assertEquals("a", c.getString(1));
		assertEquals(DIR + "a.3gp", c.getString(2));
		assertTrue(Integer.parseInt(c.getString(3)) >= 4000);
		assertEquals("0", c.getString(5));
	}

	/**
	 * Inserts a bookmark row straight into MarkTable with MarkType "0", without going through the
	 * dialog.
	 */
	static void mark(String name, String path, String frame, String time) {
		ContentValues cv = new ContentValues();
		cv.put("MarkName", name);
		cv.put("MarkPath", path);
		cv.put("CurrentFrame", frame);
		cv.put("CreatedTime", time);
		cv.put("MarkType", "0");
		db().db.insert("MarkTable", null, cv);
	}

	@Test
	public void addBookmarkRules() throws Exception {
		start(0);
		mark("taken", DIR + "b.mp4", "1", "2020-01-01 00:00:00");
		click(R.id.add_bookmark_video);
		Dialog d = addMark(0, "");
		assertTrue(d.isShowing());
		assertEquals(1, db().getBookMark().getCount());
		addMark(0, "taken");
		assertTrue(d.isShowing());
		assertEquals(mention(room, R.string.bookmark_Mention29), toast());
		addMark(0, "mine");
		assertFalse(d.isShowing());
		Cursor c = db().getBookMarkByPath(DIR + "a.3gp");
		assertEquals("mine", c.getString(1));
		assertEquals("-1", c.getString(3));
		selectRow(1);
		click(R.id.add_bookmark_video);
		addMark(0, "other");
		assertEquals(mention(room, R.string.bookmark_Mention5), toast());
		assertEquals(0, db().getBookMark("taken").getCount());
		assertEquals("other", db().getBookMarkByPath(DIR + "b.mp4").getString(1));
		// With "mine" and "other" stored, 198 more marks make 200. Adding one for d.mp4 then
		// toasts bookmark_Mention7, the count stays at 200, and the first row's id grows.
		for (int i = 0; i < 198; i++)
			mark("m" + i, "/p" + i, "1", "2020-01-02 00:00:00");
		long first = db().getMarkRowId(db().getBookMark());
		selectRow(4);
		click(R.id.add_bookmark_video);
		addMark(0, null);
		assertEquals(mention(room, R.string.bookmark_Mention7), toast());
		assertEquals(200, db().getBookMarkCount());
		assertTrue(db().getMarkRowId(db().getBookMark()) > first);
		// The suggested name is the text after the path's last slash.
		MMUtil.addBookMark(room, DIR + "clip", "-1", 0);
		assertEquals("clip", text(ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_input)));
	}

	@Test
	public void bookmarkListPlaysAndDeletes() throws Exception {
		// Three marks with different creation times. "gone" points at a file that does not exist.
		mark("old", DIR + "b.mp4", "7000", "2020-01-01 00:00:00");
		mark("new", TWIN + "d.mp4", "-1", "2021-01-01 00:00:00");
		mark("gone", DIR + "zz.mp4", "1", "2019-01-01 00:00:00");
		start(0);
		click(R.id.show_bookmark_video);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) find(d.getWindow().getDecorView(), v -> v instanceof ListView);
		// Rows are numbered and ordered newest first, so "new" (2021) comes before "old" (2020),
		// and "gone" (2019) is third.
		assertEquals("1.new", text(lv.getChildAt(0)));
		assertEquals("2.old", text(lv.getChildAt(1)));
		// Playing the mark of the missing file toasts bookmark_Mention15.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		allowToast();
		press(d, room, R.string.bookmark_Mention9);
		assertEquals(mention(room, R.string.bookmark_Mention15), toast());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		press(d, room, R.string.bookmark_Mention9);
		assertFalse(d.isShowing());
		// Playing "old" closes the dialog and starts b.mp4, list index 1, at its stored 7000 ms.
		assertEquals(1, room.gIndex);
		assertTrue(room.MMVideoView.isPlaying());
		assertEquals(7000, room.MMVideoView.getCurrentPosition());
		click(R.id.show_bookmark_video);
		d = ShadowDialog.getLatestDialog();
		lv = (ListView) find(d.getWindow().getDecorView(), v -> v instanceof ListView);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// bookmark_Mention10 deletes only the selected mark, and bookmark_Mention11 then clears
		// all of them.
		press(d, room, R.string.bookmark_Mention10);
		assertEquals(0, db().getBookMark("old").getCount());
		assertEquals(2, db().getBookMarkCount());
		press(d, room, R.string.bookmark_Mention11);
		assertEquals(0, db().getBookMarkCount());
	}

	@Test
	public void fullScreenMenuAddsBookmark() throws Exception {
		// Full screen starts on b.mp4 at 3000 ms, and the checked box stores a position whose
		// whole seconds equal 3.
		MMVideoView v = full(new Intent().putExtra("VIDEO", DIR + "b.mp4").putExtra("POS", 3000).putExtra("STYLE", 1));
		v.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		v.findViewById(R.id.flashbookmarkadd).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("b", text(d.findViewById(R.id.bookmark_input)));
		((CheckBox) d.findViewById(R.id.bookmark_checkbox)).setChecked(true);
		press(d, v, R.string.bookmark_Mention1);
		Cursor c = db().getBookMarkByPath(DIR + "b.mp4");
		assertEquals("b", c.getString(1));
		assertEquals(3, Integer.parseInt(c.getString(3)) / 1000);
	}

	@Test
	public void startAtBookmarkPlaysFileFromPosition() {
		// d.mp4 from TWIN sits last in the five-row list at index 4. The room plays it from
		// POSITION 9000 with style 1's playing drawable.
		start(new Intent().putExtra("PATH", TWIN).putExtra("BOOKMARK", "bookmark").putExtra("FILENAME", "d.mp4")
				.putExtra("POSITION", "9000").putExtra("STYLE", 1));
		assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
		assertEquals(5, ((ListView) room.findViewById(R.id.MMList)).getCount());
		assertEquals(4, room.gIndex);
		assertTrue(room.MMVideoView.isPlaying());
		assertEquals(9000, room.MMVideoView.getCurrentPosition());
		assertEquals(R.drawable.playingbutton_2, bg(room.findViewById(R.id.PlayBtn)));
	}

	@Test
	public void previewGridPagesAndPlaysCell() throws Exception {
		for (String n : new String[] { "e.mp4", "f.mp4", "g.mp4", "h.mp4" })
			write(DIR + n);
		start(0);
		click(R.id.PreviewBtn);
		GridView g = room.findViewById(R.id.VideoGrid);
		assertEquals(6, g.getAdapter().getCount());
		assertEquals("4x3", size(((ImageView) g.getChildAt(0)).getDrawable()));
		assertFalse(room.findViewById(R.id.PrePageBtn).isEnabled());
		assertTrue(room.findViewById(R.id.NextPageBtn).isEnabled());
		click(R.id.NextPageBtn);
		assertEquals(1, g.getAdapter().getCount());
		assertFalse(room.findViewById(R.id.NextPageBtn).isEnabled());
		assertTrue(room.findViewById(R.id.PrePageBtn).isEnabled());
		click(R.id.FirstPageBtn);
		// Clicking a cell replaces it with a video view that starts playing.
		g.performItemClick(g.getChildAt(1), 1, 1);
		idle();
		assertTrue(g.getChildAt(1) instanceof WVideoView);
		assertTrue(((WVideoView) g.getChildAt(1)).isPlaying());
		// Both ReturnBtn2 and the Back key go from the grid back to the list without finishing the
		// room.
		click(R.id.ReturnBtn2);
		assertNotNull(room.findViewById(R.id.MMList));
		click(R.id.PreviewBtn);
		room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(room.findViewById(R.id.MMList));
		assertFalse(room.isFinishing());
	}

	/**
	 * Width and height of a BitmapDrawable's bitmap, written as "WxH".
	 */
	static String size(android.graphics.drawable.Drawable d) {
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void leavePauseResumeAndScreenOffReceiver() {
		start(0);
		click(R.id.PlayBtn);
		idleFor(5000);
		ctl.pause();
		// Pausing records the position in gOnPausePos, and resuming plays again from exactly
		// there.
		int at = room.gOnPausePos;
		assertTrue(at >= 5000);
		ctl.resume();
		idle();
		assertTrue(room.MMVideoView.isPlaying());
		assertEquals(at, room.MMVideoView.getCurrentPosition());
		room.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(room.gScreenTurnedOff);
		click(R.id.ReturnBtn);
		assertTrue(room.isFinishing());
		ctl.pause().stop();
		// After leaving through Return, stopping unregisters every receiver and does not kill the
		// process. A style 1 room finishes on the Back key.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		start(1);
		room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(room.isFinishing());
	}

	@Test
	public void screenOffReachesTheRoomThroughALayoutItHosts() {
		start(0);
		// The receiver gets an anonymous layout built on the room's context, not the room itself,
		// and still sets the room's flag.
		new MultiMediaReceiver(new iBaseLinearLayout(room) {}).onReceive(room, new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(room.gScreenTurnedOff);
	}

	@Test
	public void emptyFolderToastsAndFinishes() throws Exception {
		// The folder is empty when the room opens, so the room finishes with the load-failed
		// toast.
		new File(DIR + "e/").mkdirs();
		start(new Intent().putExtra("PATH", DIR + "e/").putExtra("STYLE", 0));
		new File(DIR + "e/").delete();
		assertTrue(room.isFinishing());
		assertEquals(room.getString(R.string.bookmark_Mention21) + " " + room.getString(R.string.info_load_resource_failed), toast());
	}

	/**
	 * Sends Enter through dispatchKeyEvent, then drains the looper.
	 */
	void enter() {
		room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	@Test
	public void enterAndQuickButtonPlayPauseOrSwitchFile() {
		start(0);
		enter();
		assertTrue(room.MMVideoView.isPlaying());
		enter();
		assertFalse(room.MMVideoView.isPlaying());
		enter();
		assertTrue(room.MMVideoView.isPlaying());
		selectRow(1);
		assertEquals(View.VISIBLE, room.MMVideoView.getVisibility());
		ViewGroup row = (ViewGroup) ((ViewGroup) room.findViewById(R.id.MMList)).getChildAt(1);
		row.getChildAt(row.getChildCount() - 1).performClick();
		idle();
		assertEquals(1, room.gIndex);
		assertTrue(room.MMVideoView.isPlaying());
		selectRow(0);
		enter();
		assertEquals(0, room.gIndex);
		assertTrue(room.MMVideoView.isPlaying());
	}

	@Test
	public void stopKillsProcessUnlessLeavingOnPurpose() {
		start(0);
		ctl.pause().stop();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void bookmarkStartWithMissingFilePlaysNothing() {
		start(new Intent().putExtra("PATH", DIR).putExtra("BOOKMARK", "bookmark").putExtra("FILENAME", "zz.mp4")
				.putExtra("STYLE", 0));
		assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
		assertEquals(-1, room.gIndex);
		assertEquals(View.GONE, room.MMVideoView.getVisibility());
	}
}
