/*
 * Checks that picking a Flash file in the media room and pressing Play hands it to the Flash
 * player and records it in play history. setUp writes a small .swf into a folder on external
 * storage. tearDown deletes the file, the folder and the database file, so no history carries over
 * between runs. The test opens the room on that folder in style 1, selects the first row, presses
 * Play and drains the main looper. It then reads the started intent, and reads the history table
 * through a read-only SQLite connection.
 */
package com.evmelin.dreye.mm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.evmelin.dreye.database.MMDataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiMediaRoomFlashTest {
	private static final File DIR = new File("/sdcard/dreye/flash/mmroom");
	private static final File SWF = new File(DIR, "clip.swf");

	@Before
	public void setUp() throws Exception {
		DIR.mkdirs();
		try (FileOutputStream out = new FileOutputStream(SWF)) {
			out.write(new byte[] { 'F', 'W', 'S', 10, 8, 0, 0, 0 });
		}
	}

	@After
	public void tearDown() {
		SWF.delete();
		DIR.delete();
		new File(MMDataBaseHelper.DATABASE_NAME).delete();
	}

	@Test
	public void playOnFlashRowStartsPlayerAndAddsHistory() {
		// PATH ends with a slash and BOOKMARK is empty, which opens the folder with nothing chosen
		// yet.
		Intent intent = new Intent().putExtra("PATH", DIR.getPath() + "/").putExtra("BOOKMARK", "").putExtra("STYLE", 1);
		MultiMediaRoom room = Robolectric.buildActivity(MultiMediaRoom.class, intent).setup().get();
		ListView list = room.findViewById(R.id.MMList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		room.findViewById(R.id.PlayBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(room).getNextStartedActivity();
		assertEquals(MMFlashPlayer.class.getName(), started.getComponent().getClassName());
		assertEquals(SWF.getPath(), started.getStringExtra("PATH"));
		assertEquals(1, started.getIntExtra("STYLE", -1));
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MMDataBaseHelper.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("select HistoryName, HistoryPath, HistoryType from HistoryTable", null)) {
			c.moveToFirst();
			assertEquals(1, c.getCount());
			// The history name is the file name without its .swf extension, while the stored path
			// keeps the full file name.
			assertEquals("clip", c.getString(0));
			assertEquals(SWF.getPath(), c.getString(1));
			assertEquals("1", c.getString(2));
		}
	}
}
