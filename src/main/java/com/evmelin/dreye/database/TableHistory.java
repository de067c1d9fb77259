/*
 * Column names and cursor indexes for the history table. The indexes match the projection order of
 * MMDataBaseHelper's history queries, which always put the row id first at index 0.
 */
package com.evmelin.dreye.database;

public class TableHistory
{
    public static final String KEY_ROWID = "_id";
    public static final String KEY_HISTORY_NAME = "HistoryName";
    public static final String KEY_HISTORY_PATH = "HistoryPath";
    public static final String KEY_CREATED_TIME = "CreatedTime";
    public static final String KEY_HISTORY_TYPE = "HistoryType";

    public static final int ROWID_COLUMNS = 0;
    public static final int HISTORY_NAME_COLUMNS = 1;
    public static final int HISTORY_PATH_COLUMNS = 2;
    public static final int CREATED_TIME_COLUMNS = 3;
    public static final int HISTORY_TYPE_COLUMNS = 4;
}
