/*
 * Checks two rules of database creation under Robolectric: the bookmark database file ends up
 * readable and writable by owner and group only, and a DreDatabaseUtil whose onCreate throws
 * passes the SQLiteException on and leaves the database at version 0.
 */
package com.evmelin.dreye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.evmelin.dreye.database.MMDataBaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Creating the bookmark and history database. */
@RunWith(RobolectricTestRunner.class)
public class DreDatabaseUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * DATABASE_NAME is used as a file path, so deleting it lets each test start with no database.
	 */
	@After
	public void tearDown() {
		new File(MMDataBaseHelper.DATABASE_NAME).delete();
	}

	/**
	 * Gives the permissions in the form "rw-rw----".
	 */
	private static String mode() throws Exception {
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get(MMDataBaseHelper.DATABASE_NAME)));
	}

	@Test
	public void aNewDatabaseIsKeptFromOtherApps() throws Exception {
		new File(MMDataBaseHelper.DATABASE_NAME).delete();
		new MMDataBaseHelper(null).openTable().closeTable();
		// the mode is set by a chmod process of its own
		for (int i = 0; i < 50 && !mode().equals("rw-rw----"); i++)
			Thread.sleep(100);
		// The loop above waits at most 50 × 100 ms, about 5 s, before this final check.
		assertEquals("rw-rw----", mode());
	}

	@Test
	public void aFailedCreateIsHandedOnAndLeavesTheDatabaseUnmade() throws Exception {
		String path = tmp.getRoot() + "/t.db";
		DreDatabaseUtil twice = new DreDatabaseUtil(null, path, null, 4) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table T (a text)");
				// The second identical create throws, so onCreate fails partway through.
				db.execSQL("create table T (a text)");
			}
		};
		assertThrows(SQLiteException.class, () -> twice.getWritableDatabase(1));
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
			// Version 0, SQLite's default, shows that the failed create was not committed.
			assertEquals(0, db.getVersion());
		}
	}
}
