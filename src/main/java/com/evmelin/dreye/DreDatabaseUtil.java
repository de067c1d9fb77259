package com.evmelin.dreye;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Open helper that caches one database, runs create or upgrade on a version mismatch, and can fall
 * back to read-only.
 */
public class DreDatabaseUtil {
  public final String TAG = DreDatabaseUtil.class.getSimpleName();

  // When acquiring a lock, we will warn if it looks like the lock will not
  // be acquired within this many milliseconds.
  public final int LOCK_WARNING_WINDOW_IN_MS = 20 * 1000;

  // ---------------------------------------------------------------------------
  // Context variables
  public Context mContext;
  public String mDatabasePath;
  public SQLiteDatabase.CursorFactory mFactory;
  public int mNewVersion;

  // ---------------------------------------------------------------------------
  // Thread-related variables
  public SQLiteDatabase mDatabase = null;
  public boolean mIsInitializing = false;
  public final ReentrantLock mLock = new ReentrantLock(true);
  public long mLockAcquiredWallTime = 0L;
  public long mLockAcquiredThreadTime = 0L;
  public long mLastLockMessageTime = 0L;
  public boolean mLockingEnabled = true;
  public String mFilePath = "";

  // ---------------------------------------------------------------------------
  // Lock-monitoring variables

  // Thresholds for warning about locks held for an excessive amount of time
  public final int LOCK_ACQUIRED_WARNING_TIME_IN_MS = 300;
  public final int LOCK_ACQUIRED_WARNING_THREAD_TIME_IN_MS = 100;
  public final int LOCK_ACQUIRED_WARNING_TIME_IN_MS_ALWAYS_PRINT = 2 * 1000;

  // ---------------------------------------------------------------------------
  // Create helpers

  /**
   * Create and initialize a Database object
   * 
   * @param context The context from which we get application-wide resources
   * @param pathName The database file path, or null for a temporary database
   * @param version The DB version, must be >= 1
   */
  public DreDatabaseUtil(Context context, String pathName,
      SQLiteDatabase.CursorFactory factory, int version) {
    if (version < 1) {
      throw new IllegalArgumentException("Version must be >= 1, was " + version);
    }
    mContext = context;
    mDatabasePath = pathName;
    mFactory = factory;
    mNewVersion = version;
  }

  /**
   * Create and/or open a database that will be used for reading and writing.
   * Once opened successfully, the database is cached, so you can call this
   * method every time you need to write to the database. (Make sure to call
   * close() when you no longer need the database.) Errors such as bad
   * permissions or a full disk may cause this operation to fail, but future
   * attempts may succeed if the problem is fixed.
   * 
   * @return a read/write database object valid until close() is called
   */
  public synchronized SQLiteDatabase getWritableDatabase(int reuseOpen) {
    // A nonzero reuseOpen returns the cached writable database. With 0, it is closed and a fresh
    // one is opened.
    if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
      if (reuseOpen != 0) {
        return mDatabase; // The database is already open for business
      } else {
        mDatabase.close();
        mDatabase = null;
      }
    }

    if (mIsInitializing) {
      throw new IllegalStateException("getWritableDatabase called recursively");
    }

    // If we have a read-only database open, someone could be using it
    // (though they shouldn't), which would cause a lock to be held on
    // the file, and our attempts to open the database read-write would
    // fail waiting for the file lock. To prevent that, we acquire the
    // lock on the read-only database, which shuts out other users.

    boolean success = false;
    SQLiteDatabase db = null;
    // Locked only when an older database is cached. Both finally branches unlock under the same
    // condition, and mDatabase does not change in between.
    if (mDatabase != null)
      lock();
    try {
      mIsInitializing = true;
      if (mDatabasePath == null) {

        // A null path gives an in-memory database.
        db = SQLiteDatabase.create(null);
      } else {
        db = SQLiteDatabase.openDatabase(mDatabasePath, null,
                SQLiteDatabase.CREATE_IF_NECESSARY);
      }
      int version = db.getVersion();

      if (mNewVersion != version) {
        db.beginTransaction();
        try {
          Log.e("DreDatabaseUtil : ", "  mNewVersion != version" + version);

          // A stored version of 0 means a new database. Any other mismatch calls onUpgrade,
          // downgrades included: stored 3 with version 2 calls onUpgrade(db, 3, 2).
          if (version == 0) {
            onCreate(db);
          } else {
            onUpgrade(db, version, mNewVersion);
          }
          Log.e("DreDatabaseUtil : ", "  set mNewVersion");
          db.setVersion(mNewVersion);
          setFileProperty(mDatabasePath);
          db.setTransactionSuccessful();
        } catch (RuntimeException e) {
          // A failed create or upgrade is rolled back and handed on, so no caller gets a
          // database with the wrong schema.
          e.printStackTrace();
          throw e;
        } finally {
          db.endTransaction();
        }
      }
      Log.e("DreDatabaseUtil : ", mDatabasePath);
      onOpen(db);
      success = true;
      return db;
    } finally {
      // Cleared on every exit, so a later call is not rejected as recursive.
      mIsInitializing = false;

      if (success) {
        // The old database is closed only once the new one opened, and errors from that close are
        // ignored.
        if (mDatabase != null) {
          try {
            mDatabase.close();
          } catch (Exception e) {
          }
          unlock();
        }
        mDatabase = db;
      } else {
        if (mDatabase != null)
          unlock();
        if (db != null)
          db.close();
      }
    }
  }

  /**
   * Create and/or open a database. This will be the same object returned by
   * getWritableDatabase() unless some problem, such as a full disk, requires
   * the database to be opened by the fallback path. If the problem is fixed,
   * a future call to getWritableDatabase() may succeed, in which case the
   * fallback database object will be closed and the read/write object will
   * be returned in the future.
   * 
   * @return a database object valid until close() is called
   */
  public synchronized SQLiteDatabase getReadableDatabase() {
    if (mDatabase != null && mDatabase.isOpen()) {
      return mDatabase; // The database is already open for business
    }

    if (mIsInitializing) {
      throw new IllegalStateException("getReadableDatabase called recursively");
    }

    try {
      // Here mDatabase is null or already closed, so the 0 closes nothing.
      return getWritableDatabase(0);
    } catch (SQLiteException e) {
      // An in-memory database cannot be reopened read-only.
      if (mDatabasePath == null)
        throw e; // Can't open a temp database read-only!
      Log.e(TAG, "Couldn't open " + mDatabasePath + " for writing (will try read-only):", e);
    }

    SQLiteDatabase db = null;
    try {
      mIsInitializing = true;
      db = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.OPEN_READONLY);
      // Create and upgrade need write access, so a read-only open must already be at the expected
      // version.
      if (db.getVersion() != mNewVersion) {
        throw new SQLiteException("Can't upgrade read-only database from version "
                + db.getVersion() + " to " + mNewVersion + ": " + mDatabasePath);
      }
      onOpen(db);
      Log.w(TAG, "Opened " + mDatabasePath + " in read-only mode");
      mDatabase = db;
      return mDatabase;
    } finally {
      mIsInitializing = false;
      // Closes the handle unless it became the cached database.
      if (db != null && db != mDatabase)
        db.close();
    }
  }

  /**
   * Close any open database object.
   */
  public synchronized void close() {
    if (mIsInitializing)
      throw new IllegalStateException("Closed during initialization");

    if (mDatabase != null && mDatabase.isOpen()) {
      mDatabase.close();
      mDatabase = null;
    }
  }

  /**
   * Empty hooks for subclasses; onCreate and onUpgrade run inside the version-change transaction.
   */
  public void onCreate(SQLiteDatabase db) {
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public void onOpen(SQLiteDatabase db) {
  }

  // ---------------------------------------------------------------------------
  // Database lock helpers

  /**
   * Lock support functions; locking can be switched off through
   * mLockingEnabled.
   */
  public void lock() {
    // mLockingEnabled must not change between a lock() and its unlock().
    if (mLockingEnabled) {
      mLock.lock();
    }
  }

  public void unlock() {
    if (mLockingEnabled)
      mLock.unlock();
  }

  /**
   * Holds under 300 ms are never reported. Longer ones are logged if thread CPU time exceeded 100
   * ms or wall time 2 s. Messages are limited to one per 20 s unless verbose logging is on or 2 s
   * was reached. Example: 500 ms held, 150 ms CPU, last message 30 s ago, so it is logged.
   */
  public void checkLockHoldTime() {
    long now = SystemClock.elapsedRealtime();
    long wallTime = now - mLockAcquiredWallTime;

    final boolean printAlways;
    printAlways = wallTime >= LOCK_ACQUIRED_WARNING_TIME_IN_MS_ALWAYS_PRINT;

    if (printAlways || Log.isLoggable(TAG, Log.VERBOSE)
            || (now - mLastLockMessageTime) >= LOCK_WARNING_WINDOW_IN_MS) {
      if (wallTime <= LOCK_ACQUIRED_WARNING_TIME_IN_MS) {
        return;
      }
      // Nanoseconds to milliseconds: 150,000,000 ns becomes 150.
      int threadTime = (int) ((Debug.threadCpuTimeNanos() - mLockAcquiredThreadTime) / 1000000);
      if ((threadTime > LOCK_ACQUIRED_WARNING_THREAD_TIME_IN_MS)
              || wallTime > LOCK_ACQUIRED_WARNING_TIME_IN_MS_ALWAYS_PRINT) {
        mLastLockMessageTime = now;
        String msg = "lock held on " + " for " + wallTime + "ms. Thread time was " + threadTime
                + "ms";
        Log.d(TAG, msg);
      }
    }
  }

  private boolean setFileProperty(String filepath) {
    try {
      // Read and write for the owner and its group only, as Android gives its own databases.
      String[] cmdstr = { "chmod", "660", filepath };
      // Returns true once chmod is started; its exit status is not read.
      Runtime.getRuntime().exec(cmdstr);

    } catch (IOException e) {
      Log.e("DreDatabaseUtil", "update so property error");
      return false;
    }
    return true;
  }
}
