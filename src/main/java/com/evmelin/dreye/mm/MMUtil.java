/*
 * Static helpers that run bookmark dialogs for media files, backed by a bookmark table reached
 * through MMDataBaseHelper, plus a throttled custom toast and a license and device check.
 * addBookMark opens an input dialog whose save button runs addMarkContents, and showBookMark opens
 * a list dialog whose buttons run jumpToPlay, deleteSelectBookMark and deleteAllBookMark. All of
 * these share static state: the current dialog, its views, the host activity and the pending path,
 * frame and type. Each entry point must set that state before its listeners run. When the host
 * activity is MMEntryView its static helper is used; otherwise a helper is opened and closed
 * inside each operation.
 */
package com.evmelin.dreye.mm;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmelin.dreye.MyDictInitEngineManager;
import com.evmelin.dreye.database.MMDataBaseHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MMUtil {

	/**
	 * Set to true each time showBookMark opens its list dialog; it is public, so other classes can
	 * read or reset it.
	 */
	public static boolean isFirst = false;
	private static final boolean TOAST_ON = true;
	private static final boolean TOAST_OFF = false;
	/**
	 * Shared by the add dialog and the list dialog; each entry point replaces it with a new
	 * dialog, and every listener here acts on whichever one was built last.
	 */
	private static MMCommonDialog dlg = null;
	/**
	 * Filled by initDialogView from the inflated add-dialog layout and read back by
	 * addMarkContents when save is pressed.
	 */
	private static EditText edit_BookMarkName = null;
	private static CheckBox check_BookMarkState = null;
	/**
	 * Pending bookmark data, set by addBookMark and consumed by addMarkContents; dismissDialog
	 * sets the path and frame to null and the type to 0.
	 */
	private static String filePath = "";
	private static String markName = "";
	private static String currentFrame = "";
	private static int mediaType = 0;
	/**
	 * Host of the current dialog; it picks which database helper is used and supplies strings for
	 * toasts, and dismissDialog sets it to null.
	 */
	private static Activity myActivity = null;
	private static int viewType = 1;
	public static int currentSelectposition = 0;

	/**
	 * Opens the add-bookmark dialog for path at frame; only type 0 lets the user keep the frame. A
	 * null or empty path just shows a toast. The arguments go into static fields because the save
	 * listener runs later and takes no arguments.
	 */
	public static void addBookMark(Activity activity, String path, String frame, int type) {
		filePath = path;
		currentFrame = frame;
		mediaType = type;
		myActivity = activity;
		if (filePath == null || filePath.equals("")) {
			Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention4), Toast.LENGTH_SHORT);
			if (showToast != null)
				showToast.show();
		} else {
			String[] buttonTag = { myActivity.getString(R.string.bookmark_Mention1), myActivity.getString(R.string.bookmark_Mention2) };
			dlg = new MMCommonDialog(myActivity);
			dlg.setDialogSize(400, 230);
			// The title uses the last "/" segment, so "/sdcard/movies/clip.mp4" gives "clip.mp4";
			// a path with no slash is used whole.
			String[] temp = filePath.split("/");
			String file_name = temp[temp.length - 1];
			dlg.setTitle(myActivity.getString(R.string.bookmark_Mention3) + file_name);
			LinearLayout contentLL = (LinearLayout) ((LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mmaddbookmark, null);
			dlg.setExportLinearLayout(contentLL);
			CheckBox chBox = (CheckBox) contentLL.findViewById(R.id.bookmark_checkbox);
			chBox.setButtonDrawable(R.drawable.dreyecheckbox);
			initDialogView(contentLL);
			// Default bookmark name is the file name cut at its last ".", so "clip.mp4" becomes
			// "clip"; a name with no dot is kept whole.
			int dot = file_name.lastIndexOf(".");
			edit_BookMarkName.setText(dot < 0 ? file_name : file_name.subSequence(0, dot));
			// Two buttons; the listener treats view id 0 as save and any other id as cancel.
			dlg.setButtonBar(buttonTag, 2, addDialogBnListener);
			dlg.show();
		}
	}

	/**
	 * Binds the input and checkbox fields. For type 0 the checkbox is enabled and starts checked
	 * when the last save kept its frame (mmrAddMarkPosition 1); other types disable it, so their
	 * frame is never stored.
	 */
	private static void initDialogView(LinearLayout contentLL) {
		edit_BookMarkName = (EditText) contentLL.findViewById(R.id.bookmark_input);
		check_BookMarkState = (CheckBox) contentLL.findViewById(R.id.bookmark_checkbox);
		if (mediaType == 0) {
			check_BookMarkState.setEnabled(true);
			if (MMEntryView.mmrAddMarkPosition == 1) {
				check_BookMarkState.setChecked(true);
			}
		} else {
			check_BookMarkState.setEnabled(false);
		}
	}

	/**
	 * Only a successful save calls dismissDialog, so an empty or rejected name leaves the dialog
	 * open for another try.
	 */
	private static View.OnClickListener addDialogBnListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case 0:
				addMarkContents();
				break;
			case 1:
				dlg.dismiss();
				break;
			default:
				dlg.dismiss();
				break;
			}
		}
	};

	/**
	 * Saves the typed bookmark; an empty name does nothing. The frame becomes "-1" unless the type
	 * is 0 and the box is ticked, and the tick is remembered in mmrAddMarkPosition. It then counts
	 * rows with the same path and rows with the same name. A taken name is refused with a toast,
	 * and a known path has its row replaced. A new path is added; if the table already holds
	 * MARK_TABLE_SIZE rows, a cursor over all bookmarks is passed to deleteBookMark first.
	 */
	private static void addMarkContents() {

		String markName = edit_BookMarkName.getText().toString();
		if (!markName.equals("")) {

			if (mediaType == 0) {
				if (!check_BookMarkState.isChecked()) {
					currentFrame = "-1";
					MMEntryView.mmrAddMarkPosition = 0;
				} else
					MMEntryView.mmrAddMarkPosition = 1;
			} else {
				currentFrame = "-1";
			}

			Cursor cur, curName;
			MMDataBaseHelper mmTempHelper = null;
			// When the host is MMEntryView its open helper is reused. Any other activity gets a
			// freshly opened MMDataBaseHelper, used for the whole save and closed after it.
			if (myActivity.getLocalClassName().equals("MMEntryView")) {
				cur = MMEntryView.mmHelper.getBookMarkByPath(filePath);
				curName = MMEntryView.mmHelper.getBookMark(markName);
			} else {
				mmTempHelper = new MMDataBaseHelper(myActivity);
				mmTempHelper.openTable();
				cur = mmTempHelper.getBookMarkByPath(filePath);
				curName = mmTempHelper.getBookMark(markName);
			}
			// len counts rows for this file and lenName rows with this name; the name cursor is
			// closed at once because only its count is needed.
			int len = cur.getCount();
			int lenName = curName.getCount();
			curName.close();
			if (len > 0) {
				if (lenName > 0) {
					Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention29), Toast.LENGTH_SHORT);
					if (showToast != null)
						showToast.show();
				} else {
					if (myActivity.getLocalClassName().equals("MMEntryView")) {
						// Only this MMEntryView branch sets RESULT_OK on the host when a bookmark
						// is replaced.
						MMEntryView.mmHelper.deleteBookMark(cur);
						MMEntryView.mmHelper.addBookMark(markName, filePath, currentFrame, String.valueOf(mediaType));
						myActivity.setResult(Activity.RESULT_OK);
					} else {
						mmTempHelper.deleteBookMark(cur);
						mmTempHelper.addBookMark(markName, filePath, currentFrame, String.valueOf(mediaType));
					}
					Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention5), Toast.LENGTH_SHORT);
					if (showToast != null)
						showToast.show();
					// dismissDialog sets myActivity to null, so nothing after it in this method
					// may use the activity; the cursor and helper closes below do not.
					dismissDialog();
				}
			} else {
				if (lenName > 0) {
					Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention29), Toast.LENGTH_SHORT);
					if (showToast != null)
						showToast.show();
				} else {
					if (myActivity.getLocalClassName().equals("MMEntryView")) {
						Cursor tempCur = MMEntryView.mmHelper.getBookMark();
						// With the table full, the cursor over all bookmarks goes to
						// deleteBookMark before the new row is added, and a different toast is
						// shown.
						if (tempCur.getCount() >= MMEntryView.MARK_TABLE_SIZE) {
							MMEntryView.mmHelper.deleteBookMark(tempCur);
							MMEntryView.mmHelper.addBookMark(markName, filePath, currentFrame, String.valueOf(mediaType));
							Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention7), Toast.LENGTH_SHORT);
							if (showToast != null)
								showToast.show();
							dismissDialog();
						} else {
							MMEntryView.mmHelper.addBookMark(markName, filePath, currentFrame, String.valueOf(mediaType));
							Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention6), Toast.LENGTH_SHORT);
							if (showToast != null)
								showToast.show();
							dismissDialog();
						}
						tempCur.close();
					} else {
						Cursor tempCur = mmTempHelper.getBookMark();
						if (tempCur.getCount() >= MMEntryView.MARK_TABLE_SIZE) {
							mmTempHelper.deleteBookMark(tempCur);
							mmTempHelper.addBookMark(markName, filePath, currentFrame, String.valueOf(mediaType));
							Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention7), Toast.LENGTH_SHORT);
							if (showToast != null)
								showToast.show();
							dismissDialog();
						} else {
							mmTempHelper.addBookMark(markName, filePath, currentFrame, String.valueOf(mediaType));
							Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention6), Toast.LENGTH_SHORT);
							if (showToast != null)
								showToast.show();
							dismissDialog();
						}
						tempCur.close();
					}
				}
			}
			// The path cursor and any per-call helper are closed on every non-empty-name path,
			// after the branches that may still read them.
			cur.close();
			if (mmTempHelper != null)
				mmTempHelper.closeTable();
		}
	}

	/**
	 * Closes whichever dialog is current and clears the pending add state, so a later save cannot
	 * pick up old values; System.gc is only a hint to the runtime.
	 */
	public static void dismissDialog() {
		dlg.dismiss();
		filePath = null;
		currentFrame = null;
		mediaType = 0;
		myActivity = null;
		System.gc();
	}

	/**
	 * Lists all bookmarks newest first in a four-button dialog. The cursor is read fully into name
	 * and tag arrays and closed, along with any per-call helper, before the dialog is built, so
	 * the adapter holds plain strings. With no rows only a toast is shown.
	 */
	public static void showBookMark(Activity activity, int viewTypeValue) {
		myActivity = activity;
		viewType = viewTypeValue;
		Cursor cur;
		MMDataBaseHelper mmTempHelper = null;
		String sortOrder = "CreatedTime desc";
		if (myActivity.getLocalClassName().equals("MMEntryView")) {
			cur = MMEntryView.mmHelper.getBookMarkByOrder(sortOrder);
		} else {
			mmTempHelper = new MMDataBaseHelper(myActivity);
			mmTempHelper.openTable();
			cur = mmTempHelper.getBookMarkByOrder(sortOrder);
		}
		int len = cur.getCount();
		if (len > 0) {
			String[] strArray = new String[len];
			String[] tagArray = new String[len];
			cur.moveToFirst();
			for (int i = 0; i < len; i++) {
				strArray[i] = cur.getString(cur.getColumnIndex("MarkName"));
				// Each row's tag packs "path%frame%type", for example "/sdcard/a.mp4%-1%0".
				// jumpToPlay reads the frame and type from the end of the tag.
				tagArray[i] = cur.getString(cur.getColumnIndex("MarkPath")) + "%"
						+ cur.getString(cur.getColumnIndex("CurrentFrame")) + "%"
						+ cur.getString(cur.getColumnIndex("MarkType"));
				cur.moveToNext();
			}
			cur.close();
			if (mmTempHelper != null)
				mmTempHelper.closeTable();
			String[] buttonTag = { myActivity.getString(R.string.bookmark_Mention9), myActivity.getString(R.string.bookmark_Mention10),
					myActivity.getString(R.string.bookmark_Mention11), myActivity.getString(R.string.bookmark_Mention12) };
			dlg = new MMCommonDialog(myActivity);
			dlg.setDialogSize(600, 350);
			dlg.setTitle(myActivity.getString(R.string.bookmark_Mention13));
			ListView lv = new ListView(myActivity);
			DictDialogAdapter adapter = new DictDialogAdapter(myActivity, strArray, tagArray);
			lv.setAdapter(adapter);
			dlg.setListIsFirstClick();
			dlg.initSelectPosition();
			dlg.setSelectedKeyWordNULL();
			dlg.setDialogView(lv);
			dlg.setButtonBar(buttonTag, 4, showSelectDialogBnListener);
			dlg.setHasListClick(true);
			dlg.initSelectPosition();
			isFirst = true;
			dlg.show();
		} else {
			cur.close();
			if (mmTempHelper != null)
				mmTempHelper.closeTable();
			Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention8), Toast.LENGTH_SHORT);
			if (showToast != null)
				showToast.show();
		}
	}

	/**
	 * Id 0 plays the selected bookmark, 1 deletes it, 2 deletes all and 3 closes; the two delete
	 * actions keep the dialog open.
	 */
	private static View.OnClickListener showSelectDialogBnListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case 0:
				jumpToPlay();
				break;
			case 1:
				deleteSelectBookMark();
				break;
			case 2:
				deleteAllBookMark();
				break;
			case 3:
				dlg.dismiss();
				System.gc();
				break;
			default:
				dismissListDialog();
				break;
			}
		}
	};

	/**
	 * Plays the selected bookmark in the host, which must be a MultiMediaRoom because it is cast
	 * to one. No selection or a missing file only shows a toast. For the tag
	 * "/sdcard/a%b.mp4%120%0" the path is "/sdcard/a%b.mp4", the frame 120 and the type 0.
	 * Playback gets the directory "/sdcard/" and the name "a%b.mp4". The play history is updated
	 * before the host's onCreate overload runs, and RESULT_OK is set with the host's own intent.
	 */
	private static void jumpToPlay() {
		String markTag = dlg.getSelectedMarkTag();
		if (markTag == null) {
			Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention14), Toast.LENGTH_SHORT);
			if (showToast != null)
				showToast.show();
		} else {
			// The frame and type are the last two fields, so a "%" in the path stays in the path.
			String[] temp = markTag.split("%");
			// The inner lastIndexOf finds the "%" before the type and the outer one the "%" before
			// the frame; the path is everything before that.
			String temp_markPath = markTag.substring(0, markTag.lastIndexOf("%", markTag.lastIndexOf("%") - 1));
			File f = new File(temp_markPath);
			if (!f.exists()) {
				Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention15), Toast.LENGTH_SHORT);
				if (showToast != null)
					showToast.show();
			} else {
				String temp_currentFrame = temp[temp.length - 2];
				// A bookmark saved without a position carries frame "-1", which is passed on as
				// -1.
				int temp_currentFrameValue = Integer.parseInt(temp_currentFrame);
				String temp_mediaType = temp[temp.length - 1];
				int temp_mediaTypeValue = Integer.parseInt(temp_mediaType);
				int lastIndex = temp_markPath.lastIndexOf("/");
				String temp_PlayPath = temp_markPath.substring(0, lastIndex);
				String temp_PlayName = temp_markPath.substring(lastIndex + 1, temp_markPath.length());

				if (temp_mediaTypeValue == 1) {
					Log.i("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@", "Flash");
					MMEntryView.historyModify(temp_markPath, temp_mediaTypeValue);
					((MultiMediaRoom) myActivity).onCreate(true, temp_PlayPath + "/", temp_PlayName, temp_currentFrameValue, MMEntryView.mmOptionsStyle);
				} else {
					Log.i("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@", "Video");
					MMEntryView.historyModify(temp_markPath, temp_mediaTypeValue);
					((MultiMediaRoom) myActivity).onCreate(true, temp_PlayPath + "/", temp_PlayName, temp_currentFrameValue, MMEntryView.mmOptionsStyle);
				}
				myActivity.setResult(Activity.RESULT_OK, myActivity.getIntent());
				dlg.dismiss();
				System.gc();
			}
		}
	}

	/**
	 * Deletes the selected bookmark by name and rebuilds the list in the same dialog. The label is
	 * cut after its first ".", so "3.clip" becomes "clip"; a label with no dot stays whole, since
	 * indexOf gives -1 and the cut starts at 0.
	 */
	private static void deleteSelectBookMark() {
		String deleteMark = dlg.getSelectedMarkName();
		if (deleteMark != null) {
			deleteMark = deleteMark.substring(deleteMark.indexOf(".") + 1);
			Cursor cur;
			MMDataBaseHelper mmTempHelper = null;
			String sortOrder = "CreatedTime desc";
			if (myActivity.getLocalClassName().equals("MMEntryView")) {
				MMEntryView.mmHelper.deleteBookMark(deleteMark);
				cur = MMEntryView.mmHelper.getBookMarkByOrder(sortOrder);
			} else {
				mmTempHelper = new MMDataBaseHelper(myActivity);
				mmTempHelper.openTable();
				mmTempHelper.deleteBookMark(deleteMark);
				cur = mmTempHelper.getBookMarkByOrder(sortOrder);
			}
			deleteMark = myActivity.getString(R.string.bookmark_Mention17) + deleteMark + myActivity.getString(R.string.bookmark_Mention18);
			Toast showToast = getToast(myActivity, deleteMark, Toast.LENGTH_SHORT);
			if (showToast != null)
				showToast.show();
			int len = cur.getCount();
			// When the last row is gone, the dialog's stored name and tag selections are reset.
			if (len == 0) {
				dlg.setSelectedKeyWordNULL();
				dlg.setSelectedTagNULL();
			}
			String[] strArray = new String[len];
			String[] tagArray = new String[len];
			cur.moveToFirst();
			for (int i = 0; i < len; i++) {
				strArray[i] = cur.getString(cur.getColumnIndex("MarkName"));
				tagArray[i] = cur.getString(cur.getColumnIndex("MarkPath")) + "%"
						+ cur.getString(cur.getColumnIndex("CurrentFrame")) + "%"
						+ cur.getString(cur.getColumnIndex("MarkType"));
				cur.moveToNext();
			}
			cur.close();
			if (mmTempHelper != null)
				mmTempHelper.closeTable();
			ListView lv = new ListView(myActivity);
			DictDialogAdapter adapter = new DictDialogAdapter(myActivity, strArray, tagArray);
			lv.setAdapter(adapter);
			// The rebuilt list is swapped into the open dialog rather than a new dialog, so the
			// button bar and its listener stay in place.
			dlg.setDialogListViewAgain(lv);
			dlg.setListIsFirstClick();
		} else {
			Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention16), Toast.LENGTH_SHORT);
			if (showToast != null)
				showToast.show();
		}
	}

	/**
	 * Deletes every bookmark, then queries again. An empty result shows the success toast and puts
	 * an empty list in the dialog; any remaining row shows the other toast and leaves the list as
	 * it was.
	 */
	private static void deleteAllBookMark() {
		Cursor cur;
		MMDataBaseHelper mmTempHelper = null;
		String sortOrder = "CreatedTime desc";
		if (myActivity.getLocalClassName().equals("MMEntryView")) {
			MMEntryView.mmHelper.deleteBookMark();
			cur = MMEntryView.mmHelper.getBookMarkByOrder(sortOrder);
		} else {
			mmTempHelper = new MMDataBaseHelper(myActivity);
			mmTempHelper.openTable();
			mmTempHelper.deleteBookMark();
			cur = mmTempHelper.getBookMarkByOrder(sortOrder);
		}
		int len = cur.getCount();
		if (len == 0) {
			Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention19), Toast.LENGTH_SHORT);
			if (showToast != null)
				showToast.show();
			String[] strArray = new String[len];
			String[] tagArray = new String[len];
			cur.moveToFirst();
			for (int i = 0; i < len; i++) {
				strArray[i] = cur.getString(cur.getColumnIndex("MarkName"));
				tagArray[i] = cur.getString(cur.getColumnIndex("MarkPath")) + "%"
						+ cur.getString(cur.getColumnIndex("CurrentFrame")) + "%"
						+ cur.getString(cur.getColumnIndex("MarkType"));
				cur.moveToNext();
			}
			ListView lv = new ListView(myActivity);
			DictDialogAdapter adapter = new DictDialogAdapter(myActivity, strArray, tagArray);
			lv.setAdapter(adapter);
			dlg.setDialogListViewAgain(lv);
		} else {
			Toast showToast = getToast(myActivity, myActivity.getString(R.string.bookmark_Mention20), Toast.LENGTH_SHORT);
			if (showToast != null)
				showToast.show();
		}
		cur.close();
		if (mmTempHelper != null)
			mmTempHelper.closeTable();
	}

	private static void dismissListDialog() {
		dlg.dismiss();
	}

	/**
	 * True while a toast built by getToast is held as showing; it limits getToast to one toast per
	 * two seconds.
	 */
	private static boolean toastFlash = false;

	public static Toast getToast(Activity context, String Text, int duration) {
		if (!toastFlash) {
			toastFlash = true;
			Toast toast = new Toast(context);
			LinearLayout.LayoutParams lpWW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpWW.setMargins(3, 3, 3, 3);
			LinearLayout textViewLayout = new LinearLayout(context);
			textViewLayout.setOrientation(LinearLayout.VERTICAL);
			textViewLayout.setBackgroundColor(Color.WHITE);
			String Mention = context.getString(R.string.bookmark_Mention21);
			String showMention = Mention + " " + Text.toString();
			String[] CompositString = showMention.split("\n");
			for (int i = 0, len = CompositString.length; i < len; i++) {
				TextView temp = new TextView(context);
				temp.setText(CompositString[i]);
				temp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				temp.setGravity(Gravity.CENTER);
				if (i == 1) {
					if (MMEntryView.mmOptionsStyle == 0)
						temp.setTextColor(Color.rgb(231, 177, 113));
					else
						temp.setTextColor(Color.WHITE);
				} else {
					if (MMEntryView.mmOptionsStyle == 0)
						temp.setTextColor(Color.BLACK);
					else
						temp.setTextColor(Color.WHITE);
				}
				temp.setTextSize(20);
				textViewLayout.addView(temp, lpWW);
			}
			if (MMEntryView.mmOptionsStyle == 0)
				textViewLayout.setBackgroundResource(R.drawable.dlgbackgroundroll);
			else
				textViewLayout.setBackgroundResource(R.drawable.dlgbackgroundroll1);
			toast.setView(textViewLayout);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(duration);
			// A background thread clears toastFlash after 2000 ms; Looper.prepare gives that
			// thread a looper. If the sleep is interrupted, the flag stays set.
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					try {
						Thread.sleep(2000);
						toastFlash = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			return toast;
		}
		return null;
	}

	/**
	 * Runs three checks in order and returns false at the first failure: a license file, the WiFi
	 * hardware address, then the dictionary engine. Each failure shows a toast built from two
	 * strings and a code from 1 to 6. Only passing all three returns true.
	 */
	public static boolean isHasRight(Activity myActivity) {
		FileInputStream fin = null;
		BufferedInputStream bif = null;
		String licensePath = "//data//anr//abus";
		String strLicense = "";
		String[] temp;
		byte[] b = new byte[1024];
		boolean ret = false;

		/* judging validity */
		try {
			// Reads at most 1024 bytes in one read and splits them on "%"; field 30 must equal a
			// fixed string, ignoring case. Too few fields gives code 2, a different value code 1,
			// and any exception while opening, reading or comparing code 3.
			fin = new FileInputStream(new File(licensePath));
			bif = new BufferedInputStream(fin);
			if (bif.read(b) != -1) {
				strLicense = new String(b);
			}
			temp = strLicense.split("%");

			if (temp.length < 30) {
				Toast.makeText(myActivity, myActivity.getString(R.string.bookmark_Mention22) + "2 \n" + myActivity.getString(R.string.bookmark_Mention23) + "\n  ", Toast.LENGTH_SHORT).show();
			} else if (!temp[30].equalsIgnoreCase("Evmelin@SRD00")) {
				Toast.makeText(myActivity, myActivity.getString(R.string.bookmark_Mention22) + "1 \n" + myActivity.getString(R.string.bookmark_Mention23) + "\n  ", Toast.LENGTH_SHORT).show();
			} else {

				ret = true;
			}

		} catch (Exception ex) {
			Toast.makeText(myActivity, myActivity.getString(R.string.bookmark_Mention22) + "3 \n" + myActivity.getString(R.string.bookmark_Mention23) + "\n  ", Toast.LENGTH_SHORT).show();
		} finally {
			try {
				if (bif != null) {
					bif.close();
				}
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!ret) {
			return false;
		}

		/* judging macAddr */
		WifiManager wifiManager = (WifiManager) myActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddr;
		String[] arr;

		// Without connection info the address becomes "Empty", which fails the prefix test below
		// and gives code 4. A null, all-zero or all-ff address skips the address test entirely.
		if (wifiInfo == null)
			macAddr = "Empty";
		else
			macAddr = wifiInfo.getMacAddress();

		if (!(macAddr == null || macAddr.equalsIgnoreCase("00:00:00:00:00:00") || macAddr.equalsIgnoreCase("ff:ff:ff:ff:ff:ff"))) {
			arr = macAddr.split(":");

			// The first four groups must match fixed values, ignoring case; otherwise the result
			// is code 4.
			if (!(arr[0].equalsIgnoreCase("00") && arr[1].equalsIgnoreCase("1e") && arr[2].equalsIgnoreCase("33") && arr[3].equalsIgnoreCase("2f"))) {

				Toast.makeText(myActivity, myActivity.getString(R.string.bookmark_Mention22) + "4 \n" + myActivity.getString(R.string.bookmark_Mention23) + "\n  ", Toast.LENGTH_SHORT).show();
				return false;
			}
			// The last two groups are read together as one hexadecimal number, so "ab" and "cd"
			// give 0xabcd, which is 43981.
			int subfix = Integer.parseInt(arr[4] + arr[5], 16);
			if (subfix < 0 || subfix > 65535) {
				Toast.makeText(myActivity, myActivity.getString(R.string.bookmark_Mention22) + "5 \n" + myActivity.getString(R.string.bookmark_Mention23) + "\n  ", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		/* judging dictionary engine validity */
		MyDictInitEngineManager MyDictInit = new MyDictInitEngineManager();
		// A return of -1 from the engine setup is the only failure here and gives code 6; any
		// other value passes.
		int _MyDictInitEnginect = MyDictInit.MyDictInitEngine(null, 1, 8);
		if (_MyDictInitEnginect == -1) {
			Toast.makeText(myActivity, myActivity.getString(R.string.bookmark_Mention22) + "6 \n" + myActivity.getString(R.string.bookmark_Mention23) + "\n  ", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}
