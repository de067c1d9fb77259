package com.evmelin.dreye.mm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

/**
 * Number strip: a left arrow at position 0, the labels 1..numLen, then a right arrow at numLen+1.
 * For example, numLen 3 gives 5 cells.
 */
public class MMShowNumAdapter extends BaseAdapter {
	private int numLen = 0;
	private Activity myActivity = null;
	
	public MMShowNumAdapter(Activity myAct, int numLen){
		this.numLen = numLen;
		this.myActivity = myAct;
	}
	
	@Override
	public int getCount() {
		return numLen+2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/** Arrow cells (type 0) and number cells (type 1) are recycled apart, as each keeps its look. */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (position == 0 || position == numLen+1) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button iv;

		if (convertView == null) {
			iv = new Button(myActivity);
		} else {
			// A recycled button comes from a cell of the same type, so it keeps the right look.
			iv = (Button) convertView;
		}
		
		if (position == 0) {
			iv.setBackgroundResource(R.drawable.ico_left);
			iv.setFocusable(false);
		} else if (position == numLen+1) {
			iv.setBackgroundResource(R.drawable.ico_right);
			iv.setFocusable(false);
		} else {
			iv.setText(position+"");
		}
		
		return iv;
	}
}
