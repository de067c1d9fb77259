/*
 * Supplies the text cells of a list of folders, each given as an entry of the form "path%type".
 * getView splits the entry and shows the last path segment, with a suffix character for types 3
 * and 4. It tags the cell with the entry plus its position and greys folders that hold no media
 * file. It then picks a rounded or middle background from pageType and position, with
 * currentSelectPosition switching that cell to the focus background. hasMediaFiles tests the path
 * as given and then its counterpart with the /sdcard prefix toggled, using an extension filter.
 */
package com.evmelin.dreye.mm;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;

public class MMBookAdapter extends BaseAdapter {

    /**
     * Each entry must contain "%" followed by an integer type, otherwise getView throws on the
     * index or the parse.
     */
    private String[] booksName = null;
    private Activity myActivity = null;
    int[] color = {Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN};
    private int pageType = 0;
    private String[] fileName = null;
    private String[] temp = null;
    private View.OnKeyListener mKeyListener = null;
    private int type = 0;
    /**
     * Position drawn with the focus background; -1 matches no row, and the adapter never changes
     * it itself.
     */
    public int currentSelectPosition = -1;

    public MMBookAdapter(Activity act, String[] s, int pageType, View.OnKeyListener l) {
        booksName = s;
        myActivity = act;
        this.pageType = pageType;
        mKeyListener = l;
        type = 0;
    }

    public int getCount() {
        return booksName.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = null;
        if (convertView == null) {
            tv = new TextView(myActivity);
        } else {
            tv = (TextView) convertView;
        }
        // Example: "/sdcard/books/Math%3" gives the path "/sdcard/books/Math", the last segment
        // "Math" and type 3, so the text is " Math" plus the type-3 suffix.
        temp = booksName[position].split("%");
        fileName = temp[0].split("/");
        type = Integer.parseInt(temp[1]);
        if (type == 3) {
            tv.setText(" " + fileName[fileName.length - 1] + "\u4e00");
        } else if (type == 4) {
            tv.setText(" " + fileName[fileName.length - 1] + "\u4e8c");
        } else {
            tv.setText(" " + fileName[fileName.length - 1]);
        }
        // The tag keeps the full entry and appends the position, e.g. "/sdcard/books/Math%3%5" at
        // position 5, so the key listener can recover both.
        tv.setTag(booksName[position] + "%" + position);
        tv.setVisibility(View.VISIBLE);
        tv.setTextSize(26);
        tv.setGravity(Gravity.TOP);

        // hasMediaFiles returns true when media files exist, so black marks folders that have media
        // and gray marks empty ones.
        if (hasMediaFiles(temp[0]))
            tv.setTextColor(Color.BLACK);
        else
            tv.setTextColor(Color.GRAY);

        tv.setOnKeyListener(mKeyListener);
        tv.setPadding(18, 0, 18, 0);
        // pageType 0 gives both ends of the row rounded backgrounds; pageType 1 rounds only the
        // left end, pageType 2 only the right end, and pageType 3 none.
        if (pageType == 0) {
            if (booksName.length == 1) {
                tv.setBackgroundResource(R.drawable.only_nor);
            } else if (position == 0) {
                tv.setBackgroundResource(R.drawable.left_nor);
            } else if (position == booksName.length - 1) {
                tv.setBackgroundResource(R.drawable.right_nor);
            } else {
                tv.setBackgroundResource(R.drawable.mid_nor);
            }
        } else if (pageType == 1) {
            if (booksName.length == 1) {
                tv.setBackgroundResource(R.drawable.left_nor);
            } else if (position == 0) {
                tv.setBackgroundResource(R.drawable.left_nor);
            } else {
                tv.setBackgroundResource(R.drawable.mid_nor);
            }
        } else if (pageType == 2) {
            if (booksName.length == 1) {
                tv.setBackgroundResource(R.drawable.right_nor);
            } else if (position == booksName.length - 1) {
                tv.setBackgroundResource(R.drawable.right_nor);
            } else {
                tv.setBackgroundResource(R.drawable.mid_nor);
            }
        } else if (pageType == 3) {
            tv.setBackgroundResource(R.drawable.mid_nor);
        }
        // Applied last, so the selected row's focus background replaces whichever shape was chosen
        // above.
        if (currentSelectPosition == position) {
            tv.setBackgroundResource(R.drawable.mid_focus);
        }
        // Every cell gets a fixed 65 by 240 pixel size in the list, whatever the length of its
        // text.
        tv.setLayoutParams(new AbsListView.LayoutParams(65, 240));
        return tv;
    }

    /**
     * Toggles the /sdcard prefix, ignoring case: "/books" becomes "/sdcard/books", and
     * "/SDCARD/books" becomes "/books".
     */
    private String getAnotherPath(String mmPath) {
        if (!mmPath.regionMatches(true, 0, "/sdcard", 0, 7))
            return "/sdcard" + mmPath;
        return mmPath.substring("/sdcard".length());
    }

    /**
     * Returns true when the folder holds at least one media file.
     */
    public boolean hasMediaFiles(String DirectoryInfo) {
        // Only the part before any "%" is used, so either a full entry or a bare path works.
        String DirectoryName = DirectoryInfo.split("%")[0];
        boolean result = false;
        File mmFile = new File(DirectoryName);
        if (mmFile != null) {
            if (mmFile.exists()) {
                // listFiles returns null when the path is not a readable directory.
                File[] fs = mmFile.listFiles(new multiMediaFileNameFilter());
                if (fs != null && fs.length > 0) {
                    result = true;
                    return result;
                }
            }
            // Reached when the first path is missing, is not a readable directory or has no
            // matching file; the toggled path then gets the same test.
            File mmmFile = new File(getAnotherPath(DirectoryName));
            if (mmmFile.exists()) {
                File[] fs = mmmFile.listFiles(new multiMediaFileNameFilter());
                if (fs != null && fs.length > 0) {
                    result = true;
                    return result;
                }
            }
        }
        return result;
    }

    class multiMediaFileNameFilter implements FilenameFilter {
        public boolean accept(File dir, String filename) {
            boolean isRight = false;
            // Names without a dot are rejected; otherwise the extension runs from the last dot,
            // e.g. "Clip.MP4" gives ".mp4" after lowercasing and is accepted.
            if (!filename.contains(".")) {
                isRight = false;
            } else {
                String type = filename.substring(filename.lastIndexOf("."));
                type = type.toLowerCase();
                // Only these five extensions count as media; a name ending in a dot yields "." and
                // is rejected.
                if ((type.equals(".mp4")) || (type.equals(".3gp")) || (type.equals(".dcf"))
                        || (type.equals(".swf")) || (type.equals(".cff"))) {
                    isRight = true;
                }
            }
            return isRight;
        }
    }
}
