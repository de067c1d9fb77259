/*
 * The indexes fit getOptions' full projection; the narrower style, auto-exit and quit-dialog
 * queries keep only index 0, the row id, in the same place.
 */
package com.evmelin.dreye.database;

public class TableOptions {
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CURRENT_STYLE = "CurrentStyle";
    public static final String KEY_AUTOEXIT_TIME = "AutoExitTime";
    public static final String KEY_QUIT_DIALOG ="QuitDialog";

    public static final int ROWID_COLUMNS =0;
    public static final int CURRENT_STYLE_COLUMNS = 1;
    public static final int AUTOEXIT_TIME_COLUMNS = 2;
    public static final int QUIT_DIALOG_COLUMNS =3;


}
