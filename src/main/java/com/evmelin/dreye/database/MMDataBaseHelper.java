/*
 * Stores bookmarks, reading history and one row of options in a local SQLite database, through a
 * DbOpenHelper built on DreDatabaseUtil. A caller constructs the helper, calls openTable to get
 * the shared db handle that every query and write below uses, and calls closeTable when done.
 * Bookmarks and history entries are added as upserts: bookmarks are matched by path and history by
 * name, and a match only refreshes some fields plus the timestamp. The query methods return
 * cursors already moved to the first row when there is one, and the caller owns and must close
 * them. The option setters update the first options row, or insert a row when the table is empty.
 */
package com.evmelin.dreye.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.evmelin.dreye.DreDatabaseUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MMDataBaseHelper {
    /**
     * Owns the connection; closeTable closes it and then drops this reference.
     */
    public DbOpenHelper dbOpenHelper;
    /**
     * Null until openTable runs, and every table method dereferences it, so calling any of them
     * earlier throws NullPointerException.
     */
    public SQLiteDatabase db;

    /**
     * Path string handed to the DreDatabaseUtil constructor as the database name.
     */
    public static final String DATABASE_NAME = "/dreye/dict/Database/BookMark.db";

    /**
     * Version passed to DreDatabaseUtil; onUpgrade below drops and recreates every table, so a
     * version change handled there discards all saved bookmarks, history and options.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String TABLENAME_MARK = "MarkTable";
    public static final String TABLENAME_HISTORY = "HistoryTable";
    public static final String TABLENAME_OPTIONS = "OptionsTable";
    /**
     * Every bookmark data column is not null, so SQLite rejects a write that puts null into any of
     * them.
     */
    public static final String CREATETABLE_MARK = "create table "
            + TABLENAME_MARK + "(" + TableMark.KEY_ROWID + " integer primary key autoincrement,"
            + TableMark.KEY_MARK_NAME + " text not null,"
            + TableMark.KEY_MARK_PATH + " text not null,"
            + TableMark.KEY_CURRENT_FRAME + " text not null,"
            + TableMark.KEY_CREATED_TIME + " text not null,"
            + TableMark.KEY_MARK_TYPE + " text not null);";
    /**
     * History rows have no frame column, and all four data columns are not null.
     */
    public static final String CREATETABLE_HISTORY = "create table "
            + TABLENAME_HISTORY + "(" + TableHistory.KEY_ROWID + " integer primary key autoincrement,"
            + TableHistory.KEY_HISTORY_NAME + " text not null,"
            + TableHistory.KEY_HISTORY_PATH + " text not null,"
            + TableHistory.KEY_CREATED_TIME + " text not null,"
            + TableHistory.KEY_HISTORY_TYPE + " text not null);";
    /**
     * Option columns allow null, unlike the other two tables; on a first insert, the single-value
     * setters fill the columns they don't set with "0".
     */
    public static final String CREATETABLE_OPTIONS ="create table "
            + TABLENAME_OPTIONS + "(" +TableOptions.KEY_ROWID + " integer primary key autoincrement,"
            +TableOptions.KEY_CURRENT_STYLE +" text,"
            +TableOptions.KEY_AUTOEXIT_TIME +" text,"
            +TableOptions.KEY_QUIT_DIALOG   +" text);";

    /**
     * Binds the schema constants and version to DreDatabaseUtil through the two callbacks below.
     */
    class DbOpenHelper extends DreDatabaseUtil
        {

            public DbOpenHelper(Context context)
            {
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

            @Override
            public void onCreate(SQLiteDatabase db)
            {
                // The three tables share no keys, so the order they are created in doesn't matter.
                db.execSQL(CREATETABLE_MARK);
                db.execSQL(CREATETABLE_HISTORY);
                db.execSQL(CREATETABLE_OPTIONS);
                Log.i("creat table", "MarkTable and HistoryTable and OptionsTable");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db,int _oldVersion,int _newVersion)
            {
                Log.i("onUpgrade", "Upgrading database from version " + _oldVersion + " to "
                        + _newVersion + ", which will destroy all old data");

                // The version numbers are ignored: every upgrade drops all three tables and
                // rebuilds them empty through onCreate, whatever the old version was.
                db.execSQL("drop table if exists " + TABLENAME_MARK);
                db.execSQL("drop table if exists " + TABLENAME_HISTORY);
                db.execSQL("drop table if exists " + TABLENAME_OPTIONS);
                onCreate(db);
            }
        }

        public MMDataBaseHelper(Context _context)
        {

            // The database isn't opened here; openTable obtains the handle.
            dbOpenHelper = new DbOpenHelper(_context);
        }

        /**
         * Returns this so construction and opening can be chained, e.g. new
         * MMDataBaseHelper(context).openTable().
         */
        public MMDataBaseHelper openTable()
        {
            try
            {
                this.db = dbOpenHelper.getWritableDatabase(1);

            }
            catch (SQLiteException e)
            {
                // Fallback after a failed writable open: db may then be read-only, so the add,
                // update and delete methods can fail while the queries still work.
                this.db = dbOpenHelper.getReadableDatabase();
            }

            return this;
        }
        public void closeTable()
        {
            dbOpenHelper.close();
            // Once closed, this instance can't be reopened, because openTable would call through
            // the nulled helper; build a new MMDataBaseHelper instead.
            dbOpenHelper = null;
        }

        /*---------------------BookMarkTable-----------------------------------*/

        public long getMarkRowId(Cursor cursor)
        {
            // Reads column 0 as text and parses it. This works because every bookmark projection
            // here lists the row id first; the cursor must sit on a row.
            return Long.parseLong(cursor.getString(TableMark.ROWID_COLUMNS));
        }

        /**
         * Upsert keyed on path: an existing row with the same path gets a new name, frame and
         * timestamp but keeps its type and row id; otherwise a new row is inserted. E.g. adding
         * path p twice leaves one row for p.
         */
        public void addBookMark(String markName,String markPath,String currentFrame,String markType)
        {
            // Local time to the second. The fixed-width yyyy-MM-dd HH:mm:ss text sorts in time
            // order, so ordering by CreatedTime as text is chronological.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            String addTime = formatter.format(calendar.getTime());
            // getBookMarkByPath has already moved the cursor to its first row, so if several rows
            // share the path, only the first match is updated.
            Cursor cursor = getBookMarkByPath(markPath);
            if (cursor.getCount() > 0)
            {
                updateBookMark(getMarkRowId(cursor),markName,currentFrame,addTime);
            }
            else
            {
                addBookMark(markName,markPath,currentFrame, addTime, markType);
            }
            cursor.close();
        }

        /**
         * Insert half of the upsert; returns the new row id, or -1 if SQLite rejects the row.
         */
        private long addBookMark(String markName,String markPath,String currentFrame,String addTime,String markType)
        {
            ContentValues cv=new ContentValues();
            cv.put(TableMark.KEY_MARK_NAME,markName);
            cv.put(TableMark.KEY_MARK_PATH,markPath);
            cv.put(TableMark.KEY_CURRENT_FRAME,currentFrame);
            cv.put(TableMark.KEY_CREATED_TIME,addTime);
            cv.put(TableMark.KEY_MARK_TYPE,markType);
            return db.insert(TABLENAME_MARK,null,cv);
        }

        /**
         * Leaves path and type untouched; returns true when a row with that id exists.
         */
        public boolean updateBookMark(long markId,String markName,String currentFrame,String addTime)
        {
            ContentValues cv=new ContentValues();
            cv.put(TableMark.KEY_MARK_NAME,markName);
            cv.put(TableMark.KEY_CURRENT_FRAME,currentFrame);
            cv.put(TableMark.KEY_CREATED_TIME,addTime);
            return db.update(TABLENAME_MARK,cv,TableMark.KEY_ROWID + "=" + markId,null) >0;
        }

        /**
         * Deletes by exact name. If several bookmarks share the name, only the first row the query
         * returns is removed. The finally block closes the cursor on both returns.
         */
        public boolean deleteBookMark(String markName)
        {
            Cursor cursor = getBookMark(markName);
            try {
                if(cursor.getCount() > 0){
                    return deleteBookMark(getMarkRowId(cursor));
                }
                return false;
            } finally {
                cursor.close();
            }
        }

        /**
         * The caller's cursor must be positioned on a row with the id at column 0, and it stays
         * open for the caller to close.
         */
        public boolean deleteBookMark(Cursor cursor)
        {
            return deleteBookMark(getMarkRowId(cursor));
        }
        public boolean deleteBookMark(long markId) {
            return db.delete(TABLENAME_MARK, TableMark.KEY_ROWID + "=" + markId, null) > 0;
        }

        /**
         * Clears the whole table; returns false when it was already empty.
         */
        public boolean deleteBookMark()
        {
            return db.delete(TABLENAME_MARK,null,null) > 0;
        }

        /**
         * Exact match on the name. The returned cursor may be empty, and the caller must close it.
         */
        public Cursor getBookMark(String markName)
        {
            // Escape single quotes for the SQL string literal
            String filterMarkName = markName.replaceAll("'","''");
            String [] col = {TableMark.KEY_ROWID , TableMark.KEY_MARK_NAME,TableMark.KEY_MARK_PATH,
                                TableMark.KEY_CURRENT_FRAME,TableMark.KEY_CREATED_TIME,TableMark.KEY_MARK_TYPE};

            Cursor cursor = db.query(TABLENAME_MARK,col,TableMark.KEY_MARK_NAME + " = "+
                                "'"+filterMarkName+"'",null,null,null,null);
            if(cursor != null){
                cursor.moveToFirst();
            }
            return cursor;
        }

        /**
         * Same query as getBookMark(String), but on path, the key that addBookMark upserts on.
         */
        public Cursor getBookMarkByPath(String markPath)
        {
            // Escape single quotes for the SQL string literal
            String filterMarkPath = markPath.replaceAll("'","''");
            String [] col = {TableMark.KEY_ROWID , TableMark.KEY_MARK_NAME,TableMark.KEY_MARK_PATH,
                    TableMark.KEY_CURRENT_FRAME,TableMark.KEY_CREATED_TIME,TableMark.KEY_MARK_TYPE};

            Cursor cursor = db.query(TABLENAME_MARK,col,TableMark.KEY_MARK_PATH + " = "+
                    "'"+filterMarkPath+"'",null,null,null,null);
            if(cursor != null){
                cursor.moveToFirst();
            }
            return cursor;
        }

        /**
         * There is no ORDER BY, so rows come in whatever order SQLite yields; use
         * getBookMarkByOrder for a defined order.
         */
        public Cursor getBookMark()
        {
            String [] col = {TableMark.KEY_ROWID , TableMark.KEY_MARK_NAME,TableMark.KEY_MARK_PATH,
                    TableMark.KEY_CURRENT_FRAME,TableMark.KEY_CREATED_TIME,TableMark.KEY_MARK_TYPE};
            Cursor cursor = db.query(TABLENAME_MARK,col,null,null,null,null,null);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
            }
            return cursor;
        }

        /**
         * order is a raw ORDER BY clause, e.g. TableMark.KEY_CREATED_TIME + " desc" for newest
         * first; null leaves the order undefined.
         */
        public Cursor getBookMarkByOrder(String order)
        {
            String [] col = {TableMark.KEY_ROWID , TableMark.KEY_MARK_NAME,TableMark.KEY_MARK_PATH,
                    TableMark.KEY_CURRENT_FRAME,TableMark.KEY_CREATED_TIME,TableMark.KEY_MARK_TYPE};
            Cursor cursor = db.query(TABLENAME_MARK,col,null,null,null,null,order);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
            }
            return cursor;
        }

        public int getBookMarkCount()
        {
            // The count covers every bookmark row.
            Cursor cursor = getBookMark();
            // Runs the full query only to read its size.
            int count = cursor.getCount();
            cursor.close();
            return count;
        }

          /*---------------------BookHistoryTable-----------------------------------*/

        public long getHistoryRowId(Cursor cursor)
        {
            // Same parsing as getMarkRowId; every history projection puts the row id at index 0.
            return Long.parseLong(cursor.getString(TableHistory.ROWID_COLUMNS));
        }

        /**
         * Upsert keyed on name, not on path as for bookmarks: a match only gets a fresh timestamp,
         * so the path and type from the first insert stay. E.g. recording name n with path a, then
         * n with path b, leaves one row for n that still holds path a.
         */
        public void addBookHistory(String historyName,String historyPath,String historyType)
        {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            String addTime = formatter.format(calendar.getTime());
            Cursor cursor = getBookHistory(historyName);
            if (cursor.getCount() > 0)
            {
                updateBookHistory(getHistoryRowId(cursor),addTime);
            }
            else
            {
                addBookHistory(historyName, historyPath, addTime,historyType);
            }
            cursor.close();
        }

        /**
         * Public, unlike the bookmark insert, so calling it directly adds a row even when the name
         * already exists, bypassing the upsert.
         */
        public long addBookHistory(String historyName,String historyPath,String addTime,String historyType)
        {
            ContentValues cv=new ContentValues();
            cv.put(TableHistory.KEY_HISTORY_NAME,historyName);
            cv.put(TableHistory.KEY_HISTORY_PATH,historyPath);
            cv.put(TableHistory.KEY_CREATED_TIME,addTime);
            cv.put(TableHistory.KEY_HISTORY_TYPE,historyType);
            return db.insert(TABLENAME_HISTORY,null,cv);
        }

        /**
         * Only the timestamp changes; returns true when a row with that id exists.
         */
        public boolean updateBookHistory(long historyId,String addTime)
        {
            ContentValues cv=new ContentValues();
            cv.put(TableHistory.KEY_CREATED_TIME,addTime);
            return db.update(TABLENAME_HISTORY,cv,TableHistory.KEY_ROWID + "=" + historyId,null) >0;
        }

        /**
         * Removes only the first row with that name; the finally block closes the cursor on both
         * returns.
         */
        public boolean deleteBookHistory(String historyName)
        {
            Cursor cursor = getBookHistory(historyName);
            try {
                if(cursor.getCount() > 0){
                    return deleteBookHistory(getHistoryRowId(cursor));
                }
                return false;
            } finally {
                cursor.close();
            }
        }

        /**
         * The caller's cursor must be on a row, and it isn't closed here.
         */
        public boolean deleteBookHistory(Cursor cursor)
        {
            return deleteBookHistory(getHistoryRowId(cursor));
        }
        public boolean deleteBookHistory(long historyId) {
            return db.delete(TABLENAME_HISTORY, TableHistory.KEY_ROWID + "=" + historyId, null) > 0;
        }

        /**
         * Empties the history table; returns false if it held no rows.
         */
        public boolean deleteBookHistory()
        {
            return db.delete(TABLENAME_HISTORY,null,null) > 0;
        }

        /**
         * Exact match on the name. The cursor may be empty and is the caller's to close.
         */
        public Cursor getBookHistory(String historyName)
        {
            // Escape single quotes for the SQL string literal
            String filterHistoryName = historyName.replaceAll("'","''");
            String [] col = {TableHistory.KEY_ROWID , TableHistory.KEY_HISTORY_NAME,
                    TableHistory.KEY_HISTORY_PATH,TableHistory.KEY_CREATED_TIME,TableHistory.KEY_HISTORY_TYPE};
            Cursor cursor = db.query(TABLENAME_HISTORY,col,TableHistory.KEY_HISTORY_NAME + " = "+
                    "'"+filterHistoryName+"'",null,null,null,null);
            if(cursor != null){
                cursor.moveToFirst();
            }
            return cursor;
        }

        public Cursor getBookHistory()
        {
            String [] col = {TableHistory.KEY_ROWID , TableHistory.KEY_HISTORY_NAME,
                    TableHistory.KEY_HISTORY_PATH,TableHistory.KEY_CREATED_TIME,TableHistory.KEY_HISTORY_TYPE};
            Cursor cursor = db.query(TABLENAME_HISTORY,col,null,null,null,null,null);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
            }
            return cursor;
        }

        /**
         * order is a raw ORDER BY clause, as in getBookMarkByOrder.
         */
        public Cursor getBookHistoryByOrder(String order)
        {
            String [] col = {TableHistory.KEY_ROWID , TableHistory.KEY_HISTORY_NAME,
                    TableHistory.KEY_HISTORY_PATH,TableHistory.KEY_CREATED_TIME,TableHistory.KEY_HISTORY_TYPE};
            Cursor cursor = db.query(TABLENAME_HISTORY,col,null,null,null,null,order);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
            }
            return cursor;
        }

        public int getBookHistoryCount()
        {
            // Loads all history rows just to count them.
            Cursor cursor = getBookHistory();
            int count = cursor.getCount();
            cursor.close();
            return count;
        }

        //*****************OptionsTable*********************/
        public Cursor getOptions(){

            // The setters treat this table as a single row: they read the first row of these
            // queries and update it, or insert one when there is none.
            String [] col = {TableOptions.KEY_ROWID , TableOptions.KEY_CURRENT_STYLE,
                    TableOptions.KEY_AUTOEXIT_TIME,TableOptions.KEY_QUIT_DIALOG};
            Cursor cursor = db.query(TABLENAME_OPTIONS,col,null,null,null,null,null);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
            }
            return cursor;
        }

        public Cursor getStyle(){
            // The row id stays at index 0, matching TableOptions.ROWID_COLUMNS, and the style
            // lands at index 1.
            String [] col = {TableOptions.KEY_ROWID , TableOptions.KEY_CURRENT_STYLE};
            Cursor cursor = db.query(TABLENAME_OPTIONS,col,null,null,null,null,null);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
            }
            return cursor;
        }

        public Cursor getAutoTime(){
            // The auto-exit time sits at index 1 here, not at TableOptions.AUTOEXIT_TIME_COLUMNS
            // (2), which fits only getOptions.
            String [] col = {TableOptions.KEY_ROWID , TableOptions.KEY_AUTOEXIT_TIME};
            Cursor cursor = db.query(TABLENAME_OPTIONS,col,null,null,null,null,null);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
            }
            return cursor;
        }

        public Cursor getExitInfo(){
            // The quit-dialog value is at index 1 here; TableOptions.QUIT_DIALOG_COLUMNS (3) fits
            // only getOptions.
            String [] col = {TableOptions.KEY_ROWID , TableOptions.KEY_QUIT_DIALOG};
            Cursor cursor = db.query(TABLENAME_OPTIONS,col,null,null,null,null,null);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
            }
            return cursor;
        }

        /**
         * Returns the new row id, or -1 on failure. Callers test for > 0, which holds on success
         * because autoincrement ids start at 1.
         */
        public long addOptions(String style,String time,String dialog) {
            ContentValues cv=new ContentValues();
            cv.put(TableOptions.KEY_CURRENT_STYLE,style);
            cv.put(TableOptions.KEY_AUTOEXIT_TIME,time);
            cv.put(TableOptions.KEY_QUIT_DIALOG,dialog);
            return db.insert(TABLENAME_OPTIONS,null,cv);
        }

        /**
         * Writes all three values into the first options row, or inserts them when the table is
         * empty.
         */
        public boolean updateOptions(String style,String Time,String dialog){
            Cursor cursor = getOptions();
            if(cursor.getCount() > 0) {
                // The id is read before the cursor is closed, since a closed cursor can't be read.
                long optionId = Long.parseLong(cursor.getString(TableOptions.ROWID_COLUMNS));
                cursor.close();
                return  updateOptions(optionId,style,Time,dialog);
            }
            else {
                cursor.close();
                return addOptions(style,Time,dialog) > 0;
            }
        }
       /**
        * On an empty table this inserts a row with "0" for time and dialog, e.g. updateStyle("s")
        * yields the row (s, "0", "0").
        */
       public boolean updateStyle(String style){
           Cursor cursor = getStyle();
           if(cursor.getCount() > 0) {
               long optionId = Long.parseLong(cursor.getString(TableOptions.ROWID_COLUMNS));
               cursor.close();
               return updateStyle(optionId,style);
           }
           else {
               cursor.close();
               return addOptions(style,"0","0") > 0;
           }

       }

       /**
        * Same pattern: a missing row is created as ("0", Time, "0").
        */
       public boolean updateAutoTime(String Time){
           Cursor cursor = getAutoTime();
           if(cursor.getCount() > 0) {
               long optionId = Long.parseLong(cursor.getString(TableOptions.ROWID_COLUMNS));
               cursor.close();
              return updateAutoTime(optionId,Time);
           }
           else {
               cursor.close();
               return addOptions("0",Time,"0") > 0;
           }
       }

        /**
         * Same pattern: a missing row is created as ("0", "0", dialog).
         */
        public boolean updateExitInfo(String dialog){
            Cursor cursor = getExitInfo();
            if(cursor.getCount() > 0) {
                long optionId = Long.parseLong(cursor.getString(TableOptions.ROWID_COLUMNS));
                cursor.close();
                return updateExitInfo(optionId,dialog);
            }
            else {
                cursor.close();
                return addOptions("0","0",dialog) > 0;
            }
    }

        /**
         * Overwrites all three columns of the given row; returns true when the id matched.
         */
        public boolean updateOptions(long optionId,String style,String Time,String dialog){
            ContentValues cv=new ContentValues();
            cv.put(TableOptions.KEY_CURRENT_STYLE,style);
            cv.put(TableOptions.KEY_AUTOEXIT_TIME,Time);
            cv.put(TableOptions.KEY_QUIT_DIALOG,dialog);
            return db.update(TABLENAME_OPTIONS,cv,TableOptions.KEY_ROWID + "=" + optionId,null) >0;
        }

        /**
         * Changes only the style column and leaves the time and dialog as stored.
         */
        public boolean updateStyle(long optionId,String style){
            ContentValues cv=new ContentValues();
            cv.put(TableOptions.KEY_CURRENT_STYLE,style);
            return db.update(TABLENAME_OPTIONS,cv,TableOptions.KEY_ROWID + "=" + optionId,null) >0;
        }

        /**
         * Changes only the auto-exit time column of the given row.
         */
        public boolean updateAutoTime(long optionId,String Time){
            ContentValues cv=new ContentValues();
            cv.put(TableOptions.KEY_AUTOEXIT_TIME,Time);
            return db.update(TABLENAME_OPTIONS,cv,TableOptions.KEY_ROWID + "=" + optionId,null) >0;
        }

        /**
         * Changes only the quit-dialog column of the given row.
         */
        public boolean updateExitInfo(long optionId,String dialog){
            ContentValues cv=new ContentValues();
            cv.put(TableOptions.KEY_QUIT_DIALOG,dialog);
            return db.update(TABLENAME_OPTIONS,cv,TableOptions.KEY_ROWID + "=" + optionId,null) >0;
        }

}
