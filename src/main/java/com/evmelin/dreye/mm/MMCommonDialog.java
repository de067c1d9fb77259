/*
 * Builds a custom dialog from optional parts, each made by its own setter: a title bar, a block of
 * text lines, a list, a grid with a phonetic edit field, an export layout and a button bar. show()
 * calls showUI, which stacks whichever parts exist in a fixed vertical order. setDialogSize must
 * run before the part setters, because they size themselves from the width and middle height it
 * stores. Two listeners highlight one list row at a time and copy its text and tag into
 * listSelectedMark and listSelectedTag. The selected position and the first-click flag are static,
 * so every instance shares them.
 */
package com.evmelin.dreye.mm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MMCommonDialog extends Dialog {

	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	/**
	 * Wrap-content in both directions; showUI copies these into the root layout's parameters.
	 */
	private LinearLayout.LayoutParams layout_paramWW = new LinearLayout.LayoutParams(
			WC, WC);
	// requset from who
	private Context myContext = null;
	// dialog size
	private int winWidth = 0;
	private int winHeight = 0;
	private int titleHeight = 0;
	private int bottomHeight = 0;
	private int buttonHeight = 0;
	private int buttonWidth = 0;
	/**
	 * Height left for the middle part once the title and button bar are taken out; computed in
	 * setDialogSize.
	 */
	private int midHeight = 0;
	private int bnWidth = 0;
	private int space = 0;
	// dialog position
	private int x_position = 0;
	private int y_position = 0;

	/**
	 * When set, any touch that reaches the dialog's own onTouchEvent dismisses it.
	 */
	private boolean isMenu = false;
	/**
	 * showUI attaches the item click listener only when this is true.
	 */
	private boolean hasListClick = false;

	private LinearLayout dlgLayout = null;

	// define layout
	private LinearLayout titleLayout = null;
	private ListView listView = null;
	private LinearLayout textViewLayout = null;
	private LinearLayout bnLayout = null;

	/**
	 * Text of the chosen list row; null after a list with no rows or no adapter is set.
	 */
	public String listSelectedMark = "";

	public String listSelectedTag = "";

	public GridView gridView = null;
	public LinearLayout gridViewLayout = null;
	public EditText et = null;
	/**
	 * Bytes last written by setETContent, reused while the field still shows exactly their
	 * decoding.
	 */
	private byte[] etBytes = new byte[0];

	public LinearLayout exportLayout = null;
	public LinearLayout exportContentLayout = null;
	private LinearLayout viewLayout;

	/**
	 * Static, so a click in one dialog changes the position seen by all of them.
	 */
	public static int currentSelectPosition = 0; // save the item click position

	public int listLength;
	private TextView newTv = null;
	private TextView oldTv = null;
	private LinearLayout newLayout = null;
	private LinearLayout oldLayout = null;
	private static boolean isChangeColor = false;
	/**
	 * Static; while true, the next item click first loads the first visible row through initList.
	 */
	private static boolean isFirstClick = true;

	public MMCommonDialog(Context context) {
		super(context);
		myContext = context;
	}

	/**
	 * Call this before the part setters: until then winWidth and midHeight are 0 and every part
	 * would be sized from zero.
	 */
	public void setDialogSize(int width, int height) {
		Window w = getWindow();
		w.setBackgroundDrawableResource(R.drawable.dlgbackground);
		// set dialog size
		WindowManager.LayoutParams wl = w.getAttributes();
		wl.width = width;
		wl.height = height;
		w.setAttributes(wl);

		// initial dialog parameters
		winWidth = width;
		winHeight = height;
		titleHeight = 40;
		bottomHeight = 50;
		buttonHeight = 45;
		buttonWidth = 120;
		space = 20;
		// For example, a height of 400 gives 400 - (40 + 50) = 310 for the middle part.
		midHeight = winHeight - (titleHeight + bottomHeight);
	}

	/**
	 * Only stored here; showUI writes these into the window's x and y offsets.
	 */
	public void setDialogPosition(int x, int y) {
		x_position = x;
		y_position = y;
	}

	public void setDialogToMenu() {
		isMenu = true;
	}

	/**
	 * A null text leaves no title bar; the text gets two leading spaces and is cut with an
	 * ellipsis to fit one line.
	 */
	public void setTitle(String text) {
		if (text != null) {
			titleLayout = new LinearLayout(myContext);
			titleLayout.setLayoutParams(new ViewGroup.LayoutParams(winWidth,
					titleHeight));
			if (MMEntryView.mmOptionsStyle == 0) {
				titleLayout.setBackgroundResource(R.drawable.dlgtitlebar);
			} else {
				titleLayout.setBackgroundResource(R.drawable.dlgtitlebar1);
			}
			titleLayout.setGravity(Gravity.CENTER_VERTICAL);
			titleLayout.setOrientation(LinearLayout.HORIZONTAL);
			TextView title = new TextView(myContext);
			title.setTextColor(Color.WHITE);
			title.setText("  " + text);
			title.setSingleLine();
			title.setEllipsize(TextUtils.TruncateAt.END);
			title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			title.setTextSize(20f);
			title.setLayoutParams(new ViewGroup.LayoutParams(winWidth,
					titleHeight));
			titleLayout.addView(title);
		}
	}

	/**
	 * Only copies of the view's lines are shown: each newline-separated line becomes its own
	 * centred TextView in textViewLayout. The passed view is styled but never added. Empty text
	 * splits into one empty line.
	 */
	public void setDialogView(TextView view) {
		if (view != null) {
			LinearLayout.LayoutParams lpWW = new LinearLayout.LayoutParams(
					winWidth - 6, midHeight - 6);
			lpWW.setMargins(3, 0, 3, 0);
			textViewLayout = new LinearLayout(myContext);
			textViewLayout.setOrientation(LinearLayout.VERTICAL);
			textViewLayout.setBackgroundColor(Color.WHITE);
			TextView textView = view;
			String content = textView.getText().toString();
			String[] showInfo = content.split("\n");
			TextView tempView = null;
			int i, length;
			// For example, midHeight 310 with three lines gives each line (310 - 6) / 3 = 101
			// pixels.
			length = showInfo.length;
			// The lines share the middle height, so every line stays inside the dialog.
			lpWW.height = (midHeight - 6) / length;
			for (i = 0; i < length; i++) {
				tempView = new TextView(myContext);
				// Lines over 50 characters keep their first 50 and get " ..." appended.
				if (showInfo[i].length() > 50) {
					showInfo[i] = showInfo[i].substring(0, 50) + " ...";
				}
				tempView.setText(showInfo[i]);
				tempView.setBackgroundColor(Color.WHITE);
				tempView.setLayoutParams(new ViewGroup.LayoutParams(
						winWidth - 6, ViewGroup.LayoutParams.WRAP_CONTENT));
				tempView.setGravity(Gravity.CENTER);
				// The second line (index 1) gets a different colour; all others are black.
				if (i == 1) {
					tempView.setTextColor(0xffe7b171);
				} else {
					tempView.setTextColor(Color.BLACK);
				}
				tempView.setTextSize(20f);
				textViewLayout.addView(tempView, lpWW);
			}
			textView.setBackgroundColor(Color.WHITE);
			textView.setLayoutParams(new ViewGroup.LayoutParams(winWidth - 6,
					midHeight - 6));
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(18f);
		}
	}

	/**
	 * Wraps the list in viewLayout with a 3-pixel margin and attaches only the selection listener;
	 * showUI adds the click listener when hasListClick is set. It then preloads the selection from
	 * row 0, so a caller that reads it before any click gets the first item.
	 */
	public void setDialogView(ListView list) {
		if (list != null) {
			viewLayout = new LinearLayout(myContext);
			viewLayout.setLayoutParams(new ViewGroup.LayoutParams(winWidth,
					midHeight));
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			viewLayout.setBackgroundColor(Color.WHITE);
			listView = list;
			listView.setFadingEdgeLength(0);
			listView.setDividerHeight(0);
			listView.setCacheColorHint(Color.TRANSPARENT);
			// The later call wins, so dividers end up 1 pixel high.
			listView.setDividerHeight(1);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setSelection(0);
			listView.setOnItemSelectedListener(chgItemSelectedListener);
			if (MMEntryView.mmOptionsStyle == 0) {
				listView.setBackgroundResource(R.drawable.dlgbackgroundroll);
			} else {
				listView.setBackgroundColor(Color.argb(0xff, 0xdd, 0xdf, 0xde));
			}
			LinearLayout.LayoutParams lpWW = new LinearLayout.LayoutParams(
					winWidth - 6, midHeight - 6);
			lpWW.setMargins(3, 3, 3, 3);
			viewLayout.addView(listView, lpWW);

			listLength = listView.getCount();

			// get listView content
			ListAdapter adapter = listView.getAdapter();
			if (listView.getCount() > 0 && adapter != null) {
				// Builds a fresh view for row 0 from the adapter instead of reading an on-screen
				// child, which may not exist before layout.
				View myView = adapter.getView(0, null, null);
				if (myView != null) {
					if (myView instanceof TextView) {
						listSelectedMark = ((TextView) myView).getText()
								.toString();
						listSelectedTag = ((TextView) myView).getTag()
								.toString();
					} else if (myView instanceof LinearLayout) {

					}
				}
			} else {
				listSelectedMark = null;
				listSelectedTag = null;
			}
		}
	}

	/**
	 * Swaps in a new list after the dialog is shown. It needs viewLayout from
	 * setDialogView(ListView) and dlgLayout from showUI. It always attaches the click listener,
	 * and sets no background in the second style.
	 */
	public void setDialogListViewAgain(ListView list) {
		if (list != null) {
			viewLayout.removeAllViews();
			viewLayout.removeView(listView);
			dlgLayout.removeView(viewLayout);
			viewLayout = new LinearLayout(myContext);
			viewLayout.setLayoutParams(new ViewGroup.LayoutParams(winWidth,
					midHeight));
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			viewLayout.setBackgroundColor(Color.WHITE);
			listView = list;
			listView.setFadingEdgeLength(0);
			listView.setDividerHeight(0);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setDividerHeight(1);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setSelection(0);
			if (MMEntryView.mmOptionsStyle == 0) {
				listView.setBackgroundResource(R.drawable.dlgbackgroundroll);
			}
			listView.setOnItemSelectedListener(chgItemSelectedListener);
			listView.setOnItemClickListener(dialogItemClickListener);
			LinearLayout.LayoutParams lpWW = new LinearLayout.LayoutParams(
					winWidth - 6, midHeight - 6);
			lpWW.setMargins(3, 3, 3, 3);
			viewLayout.addView(listView, lpWW);
			// Index 1 is directly under the title bar when one exists.
			dlgLayout.addView(viewLayout, 1);

			listLength = listView.getCount();

			// get listView content
			ListAdapter adapter = listView.getAdapter();
			if (listView.getCount() > 0 && adapter != null) {
				View myView = adapter.getView(0, null, null);
				if (myView != null) {
					if (myView instanceof TextView) {
						listSelectedMark = ((TextView) myView).getText()
								.toString();
						listSelectedTag = ((TextView) myView).getTag()
								.toString();
					} else if (myView instanceof LinearLayout) {

					}
				}
			} else {
				listSelectedMark = null;
				listSelectedTag = null;
			}
		}
	}

	/**
	 * Puts a single-line edit field, 50 pixels high and using a font loaded from the app's assets,
	 * above the grid.
	 */
	public void setDialogView(GridView grid) {
		if (grid != null) {
			gridViewLayout = new LinearLayout(myContext);
			gridViewLayout.setOrientation(LinearLayout.VERTICAL);
			gridViewLayout.setBackgroundColor(Color.WHITE);
			gridView = grid;
			gridView.setLayoutParams(new ViewGroup.LayoutParams(winWidth - 6,
					midHeight - 2));
			gridView.setBackgroundResource(R.drawable.popmenu);
			gridView.setFadingEdgeLength(0);

			// set editText
			et = new EditText(myContext);
			Typeface someFont = Typeface.createFromAsset(
					myContext.getAssets(), "Dr.eye phonetic symbol.ttf");
			et.setTypeface(someFont);
			// set single line
			et.setSingleLine();
			LinearLayout.LayoutParams ed = new LinearLayout.LayoutParams(
					winWidth - 6, 50);
			ed.setMargins(3, 1, 3, 1);
			gridViewLayout.addView(et, ed);

			LinearLayout.LayoutParams lpWW = new LinearLayout.LayoutParams(
					winWidth - 6, midHeight - 6);
			lpWW.setMargins(3, 1, 3, 1);
			gridViewLayout.addView(gridView, lpWW);
		}
	}

	/**
	 * Appends one raw byte to the UTF-8-style default-charset bytes of the current text and
	 * decodes them again, so multi-byte characters can be built up one byte at a time; the bytes
	 * appended so far are kept while the text still shows them, so a character whose bytes are
	 * not all in yet is not lost. The cursor moves to the end of the text.
	 */
	public void setETContent(byte content) {
		if (et != null) {
			String str = et.getText().toString();
			// If the user has edited the field, the stored bytes no longer match, and the current
			// text is encoded again.
			byte[] bt = str.equals(new String(etBytes)) ? etBytes : str.getBytes();
			int len = bt.length;
			int i;
			// For example, 2 existing bytes give a 3-byte array with the new byte at index 2.
			byte[] mybt = new byte[len + 1];
			for (i = 0; i < len; i++) {
				mybt[i] = bt[i];
			}
			mybt[len] = content;
			etBytes = mybt;
			et.setText(new String(mybt));
			et.setSelection(et.getText().length());
		}
	}

	/**
	 * etBytes is kept, but it no longer matches the empty text, so the next append starts again
	 * from "".
	 */
	public void setInitPhonetics() {
		if (et != null) {
			et.setText("");
		}
	}

	/**
	 * Returns "" when no grid view (and so no edit field) has been set.
	 */
	public String getPhonetics() {
		String str = "";
		if (et != null) {
			str = et.getText().toString();
		}
		return str;
	}

	/**
	 * Needs setDialogView(GridView) first, since et is used here without a null check.
	 */
	public void setPhonetics(String phonetic) {
		if (phonetic != null) {
			et.setText(phonetic);
		}
	}

	/**
	 * Wraps the caller's layout in exportLayout, inset by 3 pixels left and right and 1 pixel top
	 * and bottom.
	 */
	public void setExportLinearLayout(LinearLayout layout) {
		if (layout != null) {
			exportLayout = new LinearLayout(myContext);
			exportLayout.setOrientation(LinearLayout.VERTICAL);
			exportLayout.setBackgroundColor(Color.WHITE);
			exportContentLayout = layout;
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					winWidth - 0, midHeight - 2);
			param.rightMargin = 0;
			exportLayout.setLayoutParams(new ViewGroup.LayoutParams(winWidth,
					midHeight - 2));
			exportContentLayout.setLayoutParams(param);
			exportContentLayout.setFadingEdgeLength(0);

			LinearLayout.LayoutParams lpWW = new LinearLayout.LayoutParams(
					winWidth - 6, midHeight - 6);
			lpWW.setMargins(3, 1, 3, 1);
			exportLayout.addView(exportContentLayout, lpWW);
		}
	}

	/**
	 * Creates min(arrStr.length, number) buttons with invisible spacers of width space between
	 * them. A null array still gives an empty grey bar.
	 */
	public void setButtonBar(String[] arrStr, int number,
			View.OnClickListener bnClick) {
		bnLayout = new LinearLayout(myContext);
		bnLayout.setLayoutParams(new ViewGroup.LayoutParams(winWidth,
				bottomHeight));
		bnLayout.setBackgroundColor(Color.rgb(0xdc, 0xdc, 0xdc));
		bnLayout.setGravity(Gravity.CENTER);
		bnLayout.setOrientation(LinearLayout.HORIZONTAL);
		if (arrStr != null) {
			int i, bnNum;
			if (arrStr.length < number) {
				bnNum = arrStr.length;
			} else {
				bnNum = number;
			}
			// For example, a width of 480 with 3 buttons gives 480 / 5 = 96.
			bnWidth = winWidth / (bnNum * 2 - 1);
			Button bn;

			for (i = 0; i < bnNum; i++) {
				bn = new Button(myContext);
				if (MMEntryView.mmOptionsStyle == 0) {
					bn.setBackgroundResource(R.drawable.dreyefunctionbutton);
				} else {
					bn.setBackgroundResource(R.drawable.dreyefunctionbutton1);
				}
				bn.setText(arrStr[i]);
				bn.setGravity(Gravity.CENTER_HORIZONTAL);
				bn.setTextSize(24f);
				bn.setTextColor(Color.WHITE);
				bn.setFocusable(false);
				bn.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth,
						buttonHeight));
				// Ids run 0 to bnNum - 1, so one shared listener can tell the buttons apart with
				// getId.
				bn.setId(i);
				if (bnClick != null) {
					bn.setOnClickListener(bnClick);
				}
				bnLayout.addView(bn);
				if (i < bnNum - 1) {
					bn = new Button(myContext);
					bn.setText("    ");
					bn.setLayoutParams(new ViewGroup.LayoutParams(space,
							buttonHeight));
					bn.setVisibility(View.INVISIBLE);
					bnLayout.addView(bn);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Dialog.show runs onCreate first,
		// and setContentView only happens later in showUI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void show() {
		super.show();
		showUI();

	}

	/**
	 * Each call builds a new root, ordered title, text lines, list, grid, export area, buttons. A
	 * part is included only if its setter has been called.
	 */
	public void showUI() {
		// Set the Origin Position of the dialog
		Window win = getWindow();
		WindowManager.LayoutParams wl = win.getAttributes();
		wl.x = x_position;
		wl.y = y_position;
		win.setAttributes(wl);
		win.setBackgroundDrawableResource(R.drawable.dlgbackground);
		// The parts are let go by the layout of an earlier show, so they can be added again.
		if (dlgLayout != null) {
			dlgLayout.removeAllViews();
		}
		dlgLayout = new LinearLayout(myContext);
		LinearLayout.LayoutParams dlgLP = new LinearLayout.LayoutParams(
				(ViewGroup.MarginLayoutParams) layout_paramWW);
		dlgLayout.setOrientation(LinearLayout.VERTICAL);
		dlgLayout.setLayoutParams(dlgLP);
		if (titleLayout != null) {
			dlgLayout.addView(titleLayout);
		}
		if (textViewLayout != null) {
			dlgLayout.addView(textViewLayout);
		}
		if (listView != null) {
			if (hasListClick) {
				listView.setOnItemClickListener(dialogItemClickListener);
			}
			dlgLayout.addView(viewLayout);
		}
		if (gridViewLayout != null) {
			dlgLayout.addView(gridViewLayout);
		}
		if (exportLayout != null) {
			dlgLayout.addView(exportLayout);
		}
		if (bnLayout != null) {
			dlgLayout.addView(bnLayout);
		}
		setContentView(dlgLayout);

	}

	/**
	 * Keeps only one row highlighted. On the first click it takes the first visible row as the old
	 * row, restores the old row's colours, marks the clicked row and copies its text and tag. Rows
	 * that are not TextViews only update the position.
	 */
	private AdapterView.OnItemClickListener dialogItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isFirstClick) {
				initList(listView);
				isFirstClick = false;
			}
			currentSelectPosition = position;
			if (view instanceof TextView) // confirm the view is TextView
			{
				// The highlighted rows are kept per dialog; setListIsFirstClick resets the first
				// click before a new list is shown.
				newTv = (TextView) view;
				if (oldTv != null) {
					if (MMEntryView.mmOptionsStyle == 0) {
						oldTv.setBackgroundColor(0xfff5e9bc);
						oldTv.setTextColor(Color.BLACK);
					} else {
						oldTv.setBackgroundColor(Color.TRANSPARENT);
						oldTv.setTextColor(Color.BLACK);
					}
				}
				if (newTv != null) {
					if (MMEntryView.mmOptionsStyle == 0) {
						newTv.setBackgroundColor(0xffc17e2f);
						newTv.setTextColor(Color.WHITE);
					} else {
						newTv.setBackgroundColor(Color
								.argb(0xff, 0x80, 0x6f, 0x6f));
						newTv.setTextColor(Color.WHITE);
					}
					if (newTv.getText() != null) // if textView content is not
					// null, then send it
					{
						listSelectedMark = newTv.getText().toString();
						listSelectedTag = newTv.getTag().toString();
					}
				}
				oldTv = newTv;

			}
		}
	};

	/**
	 * Same highlighting as the click listener; it clears isFirstClick because this path already
	 * keeps oldTv current.
	 */
	private AdapterView.OnItemSelectedListener chgItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			isFirstClick = false;
			currentSelectPosition = position;
			if (view instanceof TextView) // confirm the view is TextView
			{
				newTv = (TextView) view;
				if (oldTv != null) {
					if (MMEntryView.mmOptionsStyle == 0) {
						oldTv.setBackgroundColor(0xfff5e9bc);
						oldTv.setTextColor(Color.BLACK);
					} else {
						oldTv.setBackgroundColor(Color.TRANSPARENT);
						oldTv.setTextColor(Color.BLACK);
					}
				}
				if (newTv != null) {
					if (MMEntryView.mmOptionsStyle == 0) {
						newTv.setBackgroundColor(0xffc17e2f);
						newTv.setTextColor(Color.WHITE);
					} else {
						newTv.setBackgroundColor(Color
								.argb(0xff, 0x80, 0x6f, 0x6f));
						newTv.setTextColor(Color.WHITE);
					}
					if (newTv.getText() != null) // if textView content is not
					// null, then send it
					{
						listSelectedMark = newTv.getText().toString();
						listSelectedTag = newTv.getTag().toString();
					}
				}
				oldTv = newTv;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isMenu) {
			dlgLayout.onTouchEvent(event);
			dismiss();
		}
		return super.onTouchEvent(event);
	}

	public String getSelectedMarkName() {
		return listSelectedMark;
	}

	public void setSelectedMarkName(String keyWord) {
		listSelectedMark = keyWord;
	}

	/**
	 * Sets the mark to null, as an empty list does.
	 */
	public void setSelectedKeyWordNULL() {
		listSelectedMark = null;
	}

	public String getSelectedMarkTag() {
		return listSelectedTag;
	}

	public void setSelectedMarkTag(String keyWord) {
		listSelectedTag = keyWord;
	}

	public void setSelectedTagNULL() {
		listSelectedTag = null;
	}

	public int getSelectPosition() {
		return currentSelectPosition;
	}

	/**
	 * Resets the shared static position for all dialogs.
	 */
	public void initSelectPosition() {
		currentSelectPosition = 0;
	}

	public void setHasListClick(boolean has) {
		hasListClick = has;
	}

	/**
	 * getChildAt(0) is the first visible row, which is item 0 only when the list is not scrolled.
	 * A LinearLayout row is only kept in oldLayout.
	 */
	public void initList(ListView list) {
		if (list != null) {
			int itemNum = list.getCount();
			if (itemNum > 0) {
				View child = list.getChildAt(0);
				if (child instanceof TextView) {
					oldTv = (TextView) child;
					listSelectedMark = oldTv.getText().toString();
					listSelectedTag = oldTv.getTag().toString();
				} else if (child instanceof LinearLayout) {
					oldLayout = (LinearLayout) child;
				}
			}
		}

	}

	/**
	 * Call before showing a new list, so its first click loads the first row again.
	 */
	public void setListIsFirstClick() {
		isFirstClick = true;
	}
}
