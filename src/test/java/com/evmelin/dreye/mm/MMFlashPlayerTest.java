/*
 * Runs MMFlashPlayer on files written to DIR: plain files holding SWF, and .cff files built from
 * it by cff. The tests advance the FlashView frame counter by sleeping and idling the main looper,
 * and check that a .cff file's head becomes SWF's while it plays and is written back to IFF once
 * frames run. Other tests cover header checks, the menu and play controls, adding a bookmark row,
 * and the result handed back on leaving.
 */
package com.evmelin.dreye.mm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.flash.FlashView;
import com.evmelin.dreye.database.MMDataBaseHelper;
import com.evmelin.dreye.flashencryption.FlashFileEncryption;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MMFlashPlayerTest {
	/**
	 * Every file the tests write goes here; tearDown empties and removes it.
	 */
	private static final File DIR = new File("/sdcard/dreye/flash/mmtest");
	/**
	 * The bytes of a file the player accepts and plays; head compares only the first 8.
	 */
	private static final byte[] SWF = { 'F', 'W', 'S', 10, 24, 0, 0, 0, 0x78, 0, 5, 0x5f, 0, 0, 0x0f, (byte) 0xa0, 0, 0, 0x18, 1, 0, 0x40, 0, 0 };
	/**
	 * The 8 bytes a .cff file starts with while it is not playing.
	 */
	private static final byte[] IFF = { 'I', 'F', 'F', 10, 0, 0, 0, 0 };

	private ActivityController<MMFlashPlayer> controller;
	private MMFlashPlayer player;
	private FlashView view;

	@Before
	public void setUp() throws Exception {
		DIR.mkdirs();
		Field toastFlash = MMUtil.class.getDeclaredField("toastFlash");
		toastFlash.setAccessible(true);
		// Cleared before each test, as EntryFixture does.
		toastFlash.set(null, false);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		for (File f : DIR.listFiles()) {
			f.delete();
		}
		DIR.delete();
		// The bookmark database is removed so each test starts with an empty MarkTable.
		new File(MMDataBaseHelper.DATABASE_NAME).delete();
	}

	private static String write(String name, byte[] data) throws IOException {
		File f = new File(DIR, name);
		Files.write(f.toPath(), data);
		return f.getPath();
	}

	/** The .cff form of SWF: "IFF", length zeroed, and the 9-byte trailer that keeps signature and length. */
	private static byte[] cff(char sig) {
		// Example with the 24-byte SWF: the result is 33 bytes, bytes 0 to 7 replaced by IFF,
		// bytes 24 to 28 set to sig and then SWF bytes 7, 6, 5 and 4, and the last 4 bytes left at
		// zero by copyOf.
		byte[] c = Arrays.copyOf(SWF, SWF.length + 9);
		System.arraycopy(IFF, 0, c, 0, 8);
		byte[] trailer = { (byte) sig, SWF[7], SWF[6], SWF[5], SWF[4] };
		System.arraycopy(trailer, 0, c, SWF.length, 5);
		return c;
	}

	private static byte[] head(String path) throws IOException {
		// copyOf pads with zeros when the file is shorter than 8 bytes.
		return Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), 8);
	}

	private void start(String path, int style) {
		Intent intent = new Intent().putExtra("PATH", path).putExtra("STYLE", style);
		controller = Robolectric.buildActivity(MMFlashPlayer.class, intent).setup();
		player = controller.get();
		// Each start replaces the view that the helpers below read.
		view = player.findViewById(R.id.flash_fullscreen);
	}

	private void surface() {
		// Reports an 800 × 480 surface; the tests expect no frame before this.
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 800, 480);
	}

	/** Lets the 16 ms timer tick until the frame reaches min, for at most tries * 5 ms. */
	private int frames(int min, int tries) throws InterruptedException {
		// Example: frames(3, 400) waits at most 400 × 5 ms = 2 s and stops as soon as frame 3 is
		// reached; a result below min means the time ran out.
		for (int i = 0; i < tries && view.getCurrentFrameNumber() < min; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view.getCurrentFrameNumber();
	}

	/** Ticks until the 50 ms thread has written the .cff marker back. */
	private byte[] encrypted(String path) throws Exception {
		// Up to 400 rounds of 5 ms, 2 s in all; the head is returned either way, so the caller's
		// assert shows what was left.
		for (int i = 0; i < 400 && !Arrays.equals(IFF, head(path)); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return head(path);
	}

	private void key(int code) {
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/**
	 * Leaving hands back RESULT_OK with BOOKMARK false and POS 0.
	 */
	private void assertBackResult() {
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		Intent back = shadowOf(player).getResultIntent();
		assertFalse(back.getBooleanExtra("BOOKMARK", true));
		assertEquals(0, back.getIntExtra("POS", -1));
	}

	@Test
	public void swfPlaysInFullscreenOnceSurfaceIsThere() throws Exception {
		String swf = write("a.swf", SWF);
		// Style 1, then 0; the first frames call checks that nothing plays for about 100 ms
		// without a surface.
		for (int style = 1; style >= 0; style--) {
			start(swf, style);
			assertEquals(0, frames(1, 20));
			surface();
			assertTrue(frames(3, 400) >= 3);
			assertFalse(player.isFinishing());
			controller.pause().stop().destroy();
			assertEquals(0, view.getCurrentFrameNumber());
		}
		// Set to null so tearDown does not destroy the controller a second time.
		controller = null;
	}

	@Test
	public void badFileToastsAndFinishesAndHeaderRules() throws Exception {
		// A .swf holding only the IFF bytes is refused at start.
		String bad = write("bad.swf", IFF);
		start(bad, 0);
		TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals(player.getString(R.string.bookmark_Mention21) + " " + player.getString(R.string.flash_FUNCTION_INVALIDFILE),
				toast.getText().toString());
		assertBackResult();
		// The refused run hands back an empty FILEPATH.
		assertEquals("", shadowOf(player).getResultIntent().getStringExtra("FILEPATH"));
		// Header rules: "CWS" passes in a .swf, IFF passes in a .CFF so the extension's case is
		// ignored, while SWF's bytes in a .cff, a 2-byte file and a missing file all fail.
		assertTrue(player.isFileFormatCorrect(write("c.swf", new byte[] { 'C', 'W', 'S' })));
		assertTrue(player.isFileFormatCorrect(write("d.CFF", IFF)));
		assertFalse(player.isFileFormatCorrect(write("e.cff", SWF)));
		assertFalse(player.isFileFormatCorrect(write("f.swf", new byte[] { 'F', 'W' })));
		assertFalse(player.isFileFormatCorrect(DIR + "/missing.swf"));
	}

	@Test
	public void cffIsDecryptedForPlayAndMarkedAgainAfterAFrame() throws Exception {
		String cff = write("b.cff", cff('F'));
		start(cff, 0);
		// Starting the player has already put SWF's head into the file, before any surface.
		assertArrayEquals(Arrays.copyOf(SWF, 8), head(cff));
		surface();
		// Once frames run, the file's head is IFF again.
		assertArrayEquals(IFF, encrypted(cff));
		assertTrue(view.getCurrentFrameNumber() > 0);
	}

	@Test
	public void decryptPicksSignatureByTrailerAndSkipsShortFiles() throws Exception {
		String cws = write("c.cff", cff('C'));
		new FlashFileEncryption().DecryptFile(cws, null);
		// With 'C' in the trailer the head starts "CWS", and bytes 4 to 7 come back from the
		// trailer.
		assertArrayEquals(new byte[] { 'C', 'W', 'S', 10, 24, 0, 0, 0 }, head(cws));
		String tiny = write("t.cff", IFF);
		new FlashFileEncryption().DecryptFile(tiny, null);
		// An 8-byte file, too short to hold a trailer, is left as it is.
		assertArrayEquals(IFF, head(tiny));
	}

	@Test
	public void menuSlidesAndPlayPauseStopDrivePlayer() throws Exception {
		String cff = write("b.cff", cff('F'));
		start(cff, 1);
		surface();
		// Waits until the file is marked again, so the controls act on a running player.
		encrypted(cff);
		View menu = player.findViewById(R.id.flash_menu);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Showing the menu slides it in with an animation; a second press hides it.
		assertTrue(menu.getAnimation() != null);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.INVISIBLE, menu.getVisibility());

		player.findViewById(R.id.flashpause).performClick();
		int paused = view.getCurrentFrameNumber();
		// While paused, the frame holds for 20 rounds of 5 ms.
		assertEquals(paused, frames(paused + 1, 20));
		player.findViewById(R.id.flashplay).performClick();
		assertTrue(frames(paused + 2, 400) > paused);
		player.findViewById(R.id.flashstop).performClick();
		// Stop resets the frame to 0, and it stays there.
		assertEquals(0, frames(1, 20));
		player.findViewById(R.id.flashplay).performClick();
		// Play after stop restores SWF's head again, and the file is marked once more after frames
		// run.
		assertArrayEquals(Arrays.copyOf(SWF, 8), head(cff));
		assertArrayEquals(IFF, encrypted(cff));
		assertTrue(view.getCurrentFrameNumber() > 0);
	}

	@Test
	public void bookmarkAddStoresFlashFileInMarkTable() throws Exception {
		String swf = write("a.swf", SWF);
		start(swf, 0);
		player.findViewById(R.id.flashbookmarkadd).performClick();
		// The dialog's confirm button has id 0.
		ShadowDialog.getLatestDialog().findViewById(0).performClick();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MMDataBaseHelper.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("select MarkName, MarkPath, CurrentFrame, MarkType from MarkTable", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			// The row keeps the file name without its extension, the full path, CurrentFrame "-1"
			// and MarkType "1", all read as text.
			assertEquals("a", c.getString(0));
			assertEquals(swf, c.getString(1));
			assertEquals("-1", c.getString(2));
			assertEquals("1", c.getString(3));
		}
	}

	@Test
	public void backReturnsResultAndLifecyclePausesResumesStops() throws Exception {
		start(write("a.swf", SWF), 0);
		surface();
		int n = frames(2, 400);
		controller.pause();
		// Pausing the activity stops the frame count, and resuming lets it move on.
		assertEquals(n, frames(n + 1, 20));
		controller.resume();
		assertTrue(frames(n + 1, 400) > n);
		player.findViewById(R.id.flashback).performClick();
		assertBackResult();
		controller.pause().stop().destroy();
		// Destroy resets the counter to 0.
		assertEquals(0, view.getCurrentFrameNumber());
		controller = null;

		// The second run, in style 1 and with no surface, checks that the back key gives the same
		// result.
		start(write("a.swf", SWF), 1);
		key(KeyEvent.KEYCODE_BACK);
		assertBackResult();
	}
}
