/*
 * Column names and cursor indexes for the bookmark table. The indexes match the six-column
 * projection that every MMDataBaseHelper bookmark query uses, with the row id first at index 0,
 * whether the lookup is by name or by path.
 */
package com.evmelin.dreye.database;

public class TableMark
{
    public static final String KEY_ROWID = "_id";
    public static final String KEY_MARK_NAME = "MarkName";
    public static final String KEY_MARK_PATH = "MarkPath";
    public static final String KEY_CURRENT_FRAME = "CurrentFrame";
    public static final String KEY_CREATED_TIME = "CreatedTime";
    public static final String KEY_MARK_TYPE = "MarkType";

    public static final int ROWID_COLUMNS = 0;
    public static final int MARK_NAME_COLUMNS = 1;
    public static final int MARK_PATH_COLUMNS = 2;
    public static final int CURRENT_FRAME_COLUMNS = 3;
    public static final int CREATED_TIME_COLUMNS = 4;
    public static final int MARK_TYPE_COLUMNS = 5;
}
