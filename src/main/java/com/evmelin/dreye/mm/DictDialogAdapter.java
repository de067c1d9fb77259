/*
 * Builds one single-line text row per entry of marks, numbered from 1 and tagged with the matching
 * entry of tags. Background colours follow the static style value in MMEntryView, and a static
 * flag in MMUtil gives row 0 a one-time highlight.
 */
package com.evmelin.dreye.mm;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class DictDialogAdapter extends BaseAdapter {
    private static TextView myTV = null;
    private Context ctx;

    private String[] marks = null;
    private String[] tags = null;

    /**
     * Both arrays are read by position and the length of m sets the count, so t must be at least
     * as long as m.
     */
    public DictDialogAdapter(Context c, String[] m, String[] t) {
        super();
        ctx = c;
        marks = m;
        tags = t;
    }

    public int getCount() {
        return marks.length;
    }

    public Object getItem(int position) {
        return marks[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;

        if (convertView == null) {
            tv = new TextView(ctx);
        } else {
            tv = (TextView) convertView;
        }

        tv.setTextColor(Color.BLACK);
        tv.setPadding(4, 4, 4, 4);
        tv.setTextSize(24);
        tv.setHeight(35);
        // Example: position 0 with mark "abc" shows "1.abc".
        tv.setText((position + 1) + "." + marks[position]);
        tv.setTag(tags[position]);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setId(position);

        if (MMEntryView.mmOptionsStyle == 0)
            tv.setBackgroundColor(Color.rgb(245, 233, 188));
        else
            tv.setBackgroundColor(Color.TRANSPARENT);

        // Only row 0 is highlighted, and only while MMUtil.isFirst is set; clearing it here means
        // later redraws of row 0 use the normal background.
        if ((position == 0) && (MMUtil.isFirst == true)) {
            if (MMEntryView.mmOptionsStyle == 0) {
                tv.setBackgroundColor(Color.rgb(193, 126, 47));
            } else {
                tv.setBackgroundColor(Color.argb(255, 128, 111, 111));
            }
            tv.setTextColor(Color.WHITE);
            MMUtil.isFirst = false;
        }

        return tv;
    }
}
