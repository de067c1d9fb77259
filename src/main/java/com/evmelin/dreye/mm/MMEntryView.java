/*
 * Runs the main screen: a bottom bar of seven buttons and a ViewFlipper that swaps between a home
 * page in one of two styles and shared pages for history, marks, options and about. Creating the
 * activity opens the options table, reads or seeds the options, checks MMUtil.isHasRight, then
 * scans four configured folders for media subfolders and merges them into mmFiles as "path%type"
 * strings before the home page is built. Tab switches run changeTab, then flipperAddChild to
 * append and animate the new page, then resetViewBg to move the button highlight. The static
 * myActivity, mmHelper and mmrAddMarkPosition are shared with other classes; mmrAddMarkPosition is
 * restored in onCreate, saved in onStop and handed to the player activity.
 */
package com.evmelin.dreye.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evmelin.dreye.database.MMDataBaseHelper;
import com.evmelin.dreye.database.TableOptions;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;

public class MMEntryView extends Activity {
	
	public static final int MM_NUM = 23;
	public static final int MM_STARTID = R.string.folder_name1;
	
	/**
	 * Set to this activity in onCreate; static helpers such as historyModify and the toast calls
	 * read it, so they need onCreate to have run first.
	 */
	public static Activity myActivity = null;
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	public static MMDataBaseHelper mmHelper = null;
	/**
	 * Restored from SharedPreferences in onCreate (default 0), written back in onStop, and passed
	 * to MultiMediaRoom under KEY_ACTIVITYSAVE.
	 */
	public static int mmrAddMarkPosition = 0;
	
	private RelativeLayout displayLayout = null;
	/**
	 * Only the page for the current style is built. Both fields are nulled in onDestroy and after
	 * a successful online return, which makes flipperAddChild build a fresh home page.
	 */
	public MMStyle2 layoutStyle2 = null;
	public MMStyle1 layoutStyle1 = null;
	public ViewFlipper mFlipper = null;
	
	/**
	 * Their layout ids are overwritten by thisIsStyle1/thisIsStyle2 with 0 (exit), 1 to 5 (the
	 * page tags) and 6 (online), so the single click listener can switch on getId.
	 */
	public Button btnExit = null;
	public Button btnHome = null;
	public Button btnHistory = null;
	public Button btnMark = null;
	public Button btnOptions = null;
	public Button btnAbout = null;
	public Button btnMMOnline = null;
	
	public final String[] AUTOTIMES = {"30", "60", "90", "120", "150", "180"};
	public static final int FP = LayoutParams.FILL_PARENT;
	public static final int WC = LayoutParams.WRAP_CONTENT;
	
	/**
	 * Tag of the page now shown. It stays -1 until initFlipper sets HOME_LAYOUTTAG, so onDestroy
	 * leaves the flipper alone when the views were never built.
	 */
	public int currentTag = -1;		
	public static final int HOME_LAYOUTTAG = 1;
	public static final int HISTORY_LAYOUTTAG = 2;
	public static final int MARK_LAYOUTTAG = 3;
	public static final int OPTIONS_LAYOUTTAG = 4;
	public static final int ABOUT_LAYOUTTAG = 5;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 */
	public static final int ACTIVITYRESULT_OnlineStackRoom = 0;
	public static final int ACTIVITYRESULT_JumpTo = 1;
	/**
	 * Duration in milliseconds of every flipper animation.
	 */
	private final int ANIM_DURATION = 700;
	
	/**
	 * Once the history table holds this many rows or more, historyModify calls deleteBookHistory
	 * before adding the new row.
	 */
	public static final int HISTORY_TABLE_SIZE = 200;
	public static final int MARK_TABLE_SIZE = 200;
	
	/**
	 * Four search roots read from string resources in onCreate and reused for the rescan in
	 * onActivityResult.
	 */
	public String searchSDCardVideoPath = null;
	public String searchSDCardFlashPath = null;
	public String searchDreyeVideoPath = null;
	public String searchDreyeFlashPath = null;
	
	/**
	 * Merged folder list, each entry "absolute path%type", or null when no folder was found. Types
	 * are 1 video, 2 flash, 3 a video folder that has a same-named flash folder, 4 that flash
	 * folder.
	 */
	public ArrayList<String> mmFiles = null;
	public final int VIDEOFILE = 1;
	public final int FLASHFILE = 2;
	
	/**
	 * Preferences file and key under which mmrAddMarkPosition is kept.
	 */
	public static final String FILE_SaveActivity = "SaveActivity";
	public static final String KEY_ACTIVITYSAVE = "ActivitySave";	
	/**
	 * Application object cast to MyAppShare; onDestroy uses its mThread.
	 */
	public MyAppShare appState = null;
	
	/**
	 * Dispatches on the ids assigned in thisIsStyle1/thisIsStyle2. Pressing the button of the page
	 * already shown does nothing.
	 */
	private View.OnClickListener btnsClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case 0:
				// The exit warning setting decides between finishing at once and asking first.
				exitApp(((MMEntryView)myActivity).mmOptionsExitWarn);
				break;
			case HOME_LAYOUTTAG:
				if(currentTag != HOME_LAYOUTTAG)
					changeTab(HOME_LAYOUTTAG);
				break;
			case HISTORY_LAYOUTTAG:
				if(currentTag != HISTORY_LAYOUTTAG)
					changeTab(HISTORY_LAYOUTTAG);
				break;
			case MARK_LAYOUTTAG:
				if(currentTag != MARK_LAYOUTTAG)
					changeTab(MARK_LAYOUTTAG);
				break;
			case OPTIONS_LAYOUTTAG:
				if(currentTag != OPTIONS_LAYOUTTAG)
					changeTab(OPTIONS_LAYOUTTAG);
				break;
			case ABOUT_LAYOUTTAG:
				if(currentTag != ABOUT_LAYOUTTAG)
					changeTab(ABOUT_LAYOUTTAG);
				break;
			case 6:
				// The online page opens only with an active network; otherwise a short toast is
				// shown, if MMUtil returns one.
				if(isNetworkAvailable())
					startOnlineStackRoom();
				else
				{
					Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.no_internet), Toast.LENGTH_SHORT);
					if(showToast != null)
						showToast.show();
				}	
				break;
			}
		}
	};
	
	public static final int MMOPTIONS_DEFAULT_STYLE = 1;
	public static final int MMOPTIONS_DEFAULT_AUTOEXITTIME = 0;
	public static final int MMOPTIONS_DEFAULT_EXITWARN = 0;
	
	/**
	 * 0 picks MMStyle1; in initViews and initFlipper any other value picks MMStyle2. onKeyDown
	 * forwards D-pad keys only for 0 or 1.
	 */
	public static int mmOptionsStyle = MMOPTIONS_DEFAULT_STYLE;
	/**
	 * Loaded from the options table by getMMOptions; the defaults stay if the table was empty.
	 */
	public int mmOptionsAutoExitTime = MMOPTIONS_DEFAULT_AUTOEXITTIME;
	public int mmOptionsExitWarn = MMOPTIONS_DEFAULT_EXITWARN;
	
	/**
	 * Order matters: myActivity is set before the helper is built with it, and options are read
	 * before initViews because the style comes from them. Without the right from MMUtil.isHasRight
	 * the activity finishes without building any views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		myActivity = this;
		mmHelper = new MMDataBaseHelper(myActivity);
		mmHelper.openTable();
		getMMOptions();
		
		if(!MMUtil.isHasRight(myActivity))
		{
			myFinish();
		}
		else
		{			
			searchSDCardVideoPath = myActivity.getString(R.string.entry_SDCardVideoPath);
			searchSDCardFlashPath = myActivity.getString(R.string.entry_SDCardFlashPath);
			searchDreyeVideoPath = myActivity.getString(R.string.entry_DreyeVideoPath);
			searchDreyeFlashPath = myActivity.getString(R.string.entry_DreyeFlashPath);
			// Fills mmFiles before the style page is created.
			getFileContent(searchSDCardVideoPath, searchDreyeVideoPath, searchSDCardFlashPath, searchDreyeFlashPath);
			initViews(mmOptionsStyle);
			initFlipper();
			
			SharedPreferences savingInfo = getSharedPreferences(FILE_SaveActivity, Activity.MODE_PRIVATE);
			mmrAddMarkPosition = savingInfo.getInt(KEY_ACTIVITYSAVE, 0);
			
			// Throws ClassCastException unless the application object is a MyAppShare.
			appState = (MyAppShare) getApplicationContext(); 
		}
		
	}
	
	/**
	 * Style 0 builds MMStyle1 and any other value builds MMStyle2; the page is constructed before
	 * its layout becomes the content view.
	 */
	private void initViews(int style) 
	{
		if(style == 0)
		{
			layoutStyle1 = new MMStyle1(this);
			thisIsStyle1();
		}
		else
		{
			layoutStyle2 = new MMStyle2(this);
			thisIsStyle2();			
		}
	}
	
	/**
	 * Inflates the style-1 layout and rebinds the flipper and buttons to the new views.
	 * flipperAddChild calls it again, which replaces the whole content view with a new, empty
	 * flipper.
	 */
	public void thisIsStyle1()
	{
		setContentView(R.layout.style1entryview);
		
		displayLayout = (RelativeLayout)findViewById(R.id.style1entryview_forflipper);
		mFlipper = (ViewFlipper) findViewById(R.id.style1entryview_flipper);
		
		btnExit = (Button)findViewById(R.id.style1entryview_bottombtn_exit);
		btnHome = (Button)findViewById(R.id.style1entryview_bottombtn_home);
		btnHistory = (Button)findViewById(R.id.style1entryview_bottombtn_history);
		btnMark = (Button)findViewById(R.id.style1entryview_bottombtn_mark);
		btnOptions = (Button)findViewById(R.id.style1entryview_bottombtn_options);
		btnAbout = (Button)findViewById(R.id.style1entryview_bottombtn_about);
		btnMMOnline = (Button)findViewById(R.id.style1entryview_bottombtn_mmonline);
		
		// Ids must match the cases of btnsClickListener; thisIsStyle2 uses the same numbering.
		btnExit.setId(0);
		btnHome.setId(HOME_LAYOUTTAG);
		btnHistory.setId(HISTORY_LAYOUTTAG);
		btnMark.setId(MARK_LAYOUTTAG);
		btnOptions.setId(OPTIONS_LAYOUTTAG);
		btnAbout.setId(ABOUT_LAYOUTTAG);
		btnMMOnline.setId(6);
		
		btnExit.setOnClickListener(btnsClickListener);
		btnHome.setOnClickListener(btnsClickListener);
		btnHistory.setOnClickListener(btnsClickListener);
		btnMark.setOnClickListener(btnsClickListener);
		btnOptions.setOnClickListener(btnsClickListener);
		btnAbout.setOnClickListener(btnsClickListener);
		btnMMOnline.setOnClickListener(btnsClickListener);
	}
	
	/**
	 * Same as thisIsStyle1 with the style-2 layout ids; both must keep the same button id
	 * numbering because they share one listener.
	 */
	public void thisIsStyle2()
	{
		setContentView(R.layout.style2entryview);
		
		displayLayout = (RelativeLayout)findViewById(R.id.style2entryview_forflipper);
		mFlipper = (ViewFlipper) findViewById(R.id.style2entryview_flipper);
		
		btnExit = (Button)findViewById(R.id.style2entryview_bottombtn_exit);
		btnHome = (Button)findViewById(R.id.style2entryview_bottombtn_home);
		btnHistory = (Button)findViewById(R.id.style2entryview_bottombtn_history);
		btnMark = (Button)findViewById(R.id.style2entryview_bottombtn_mark);
		btnOptions = (Button)findViewById(R.id.style2entryview_bottombtn_options);
		btnAbout = (Button)findViewById(R.id.style2entryview_bottombtn_about);
		btnMMOnline = (Button)findViewById(R.id.style2entryview_bottombtn_mmonline);
		
		btnExit.setId(0);
		btnHome.setId(HOME_LAYOUTTAG);
		btnHistory.setId(HISTORY_LAYOUTTAG);
		btnMark.setId(MARK_LAYOUTTAG);
		btnOptions.setId(OPTIONS_LAYOUTTAG);
		btnAbout.setId(ABOUT_LAYOUTTAG);
		btnMMOnline.setId(6);
		
		btnExit.setOnClickListener(btnsClickListener);
		btnHome.setOnClickListener(btnsClickListener);
		btnHistory.setOnClickListener(btnsClickListener);
		btnMark.setOnClickListener(btnsClickListener);
		btnOptions.setOnClickListener(btnsClickListener);
		btnAbout.setOnClickListener(btnsClickListener);
		btnMMOnline.setOnClickListener(btnsClickListener);
	}
	
	/**
	 * Puts the home page in as the only flipper child and highlights the home button: style 0 with
	 * a background and text color argb(255, 246, 237, 134), style 2 with a background only. Only
	 * the in-animation is set here; flipperAddChild sets both later.
	 */
	private void initFlipper() 
	{		
		if(mmOptionsStyle == 0)
		{
			mFlipper.addView(layoutStyle1);
			btnHome.setBackgroundResource(R.drawable.style1_bottombtn_1);
			btnHome.setTextColor(Color.argb(255, 246, 237, 134));
		}
		else
		{
			mFlipper.addView(layoutStyle2);			
			btnHome.setBackgroundResource(R.drawable.style2_bottomhome_1);
		}
		mFlipper.setInAnimation(getAlphaAnim(0.1f, 1));		
		currentTag = HOME_LAYOUTTAG;
	}
	
	/**
	 * Either style page may be null, since only one is built.
	 */
	public void myFinish()
	{
		if(layoutStyle1 != null)
			layoutStyle1.destroyStyle1();
		if(layoutStyle2 != null)
			layoutStyle2.destroyStyle2();
		myActivity.finish();
	}
	
	/**
	 * exitWarn 1 finishes at once; any other value, including the default 0, shows a yes/no dialog
	 * whose No button just closes it.
	 */
	public void exitApp(int exitWarn)
	{
		if(exitWarn == 1)
		{
			myFinish();
		}
		else
		{
			Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.finish).setMessage(R.string.message).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					myFinish();
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
				}
			}).create();
			dialog.show();
		}
	}
	
    /**
     * The flipper holds at most two pages. With two, index 0 (the page left before the last
     * switch) is removed, so only the current page remains; the new page is then appended and
     * showNext animates to it. Example: home shown, then history, then mark: the second call
     * removes home before adding mark.
     */
    public void changeTab(int tag)
    {
    	int tempTag = currentTag;
		// Leaving the options page stops its message thread before the page is removed.
		if(tempTag == OPTIONS_LAYOUTTAG)
		{
			ShareLayout myOptions = (ShareLayout) mFlipper.getCurrentView();
			if(myOptions != null)
				myOptions.stopPlayMsgThread();
		}
    	
        if (mFlipper.getChildCount() >= 2) 
        {
        	mFlipper.removeViewAt(0);
	        // With a single child left, stepping back wraps round to that same page, so it stays
	        // shown before the next page is appended.
	        mFlipper.showPrevious();
	    }
	    // flipperAddChild reads currentTag to choose animations, so currentTag must still hold the
	    // old tag here.
	    flipperAddChild(tag);
        currentTag = tag;
        mFlipper.showNext();
        
        // tempTag keeps the old tag because currentTag has already been overwritten.
        resetViewBg(tempTag, currentTag);
    }
    
    /**
     * The first switch gives the old button its normal "_0" look (white text for style 0); the
     * second gives the new button the highlighted "_1" look. A tag outside 1 to 5, such as -1,
     * matches no case.
     */
    private void resetViewBg(int tempTag, int tag)
	{
		switch(tempTag)
		{
		case HOME_LAYOUTTAG:
			if(mmOptionsStyle == 0)
			{
				btnHome.setBackgroundResource(R.drawable.style1_bottombtn_0);
				btnHome.setTextColor(Color.WHITE);
			}
			else
			{
				btnHome.setBackgroundResource(R.drawable.style2_bottomhome_0);
			}
			break;
		case HISTORY_LAYOUTTAG:
			if(mmOptionsStyle == 0)
			{
				btnHistory.setBackgroundResource(R.drawable.style1_bottombtn_0);
				btnHistory.setTextColor(Color.WHITE);
			}
			else
			{
				btnHistory.setBackgroundResource(R.drawable.style2_bottomhistory_0);
			}
			break;
		case MARK_LAYOUTTAG:
			if(mmOptionsStyle == 0)
			{
				btnMark.setBackgroundResource(R.drawable.style1_bottombtn_0);
				btnMark.setTextColor(Color.WHITE);
			}
			else
			{
				btnMark.setBackgroundResource(R.drawable.style2_bottommark_0);
			}
			break;
		case OPTIONS_LAYOUTTAG:
			if(mmOptionsStyle == 0)
			{
				btnOptions.setBackgroundResource(R.drawable.style1_bottombtn_0);
				btnOptions.setTextColor(Color.WHITE);
			}
			else
			{
				btnOptions.setBackgroundResource(R.drawable.style2_bottomoptions_0);
			}
			break;
		case ABOUT_LAYOUTTAG:
			if(mmOptionsStyle == 0)
			{
				btnAbout.setBackgroundResource(R.drawable.style1_bottombtn_0);
				btnAbout.setTextColor(Color.WHITE);
			}
			else
			{
				btnAbout.setBackgroundResource(R.drawable.style2_bottomabout_0);
			}
			break;
		}
		
		switch(tag)
		{
		case HOME_LAYOUTTAG:
			if(mmOptionsStyle == 0)
			{
				btnHome.setBackgroundResource(R.drawable.style1_bottombtn_1);
				btnHome.setTextColor(Color.argb(255, 246, 237, 134));
			}
			else
			{
				btnHome.setBackgroundResource(R.drawable.style2_bottomhome_1);
			}
			break;
		case HISTORY_LAYOUTTAG:
			if(mmOptionsStyle == 0)
			{
				btnHistory.setBackgroundResource(R.drawable.style1_bottombtn_1);
				btnHistory.setTextColor(Color.argb(255, 246, 237, 134));
			}
			else
			{
				btnHistory.setBackgroundResource(R.drawable.style2_bottomhistory_1);
			}
			break;
		case MARK_LAYOUTTAG:
			if(mmOptionsStyle == 0)
			{
				btnMark.setBackgroundResource(R.drawable.style1_bottombtn_1);
				btnMark.setTextColor(Color.argb(255, 246, 237, 134));
			}
			else
			{
				btnMark.setBackgroundResource(R.drawable.style2_bottommark_1);
			}
			break;
		case OPTIONS_LAYOUTTAG:
			if(mmOptionsStyle == 0)
			{
				btnOptions.setBackgroundResource(R.drawable.style1_bottombtn_1);
				btnOptions.setTextColor(Color.argb(255, 246, 237, 134));
			}
			else
			{
				btnOptions.setBackgroundResource(R.drawable.style2_bottomoptions_1);
			}
			break;
		case ABOUT_LAYOUTTAG:
			if(mmOptionsStyle == 0)
			{
				btnAbout.setBackgroundResource(R.drawable.style1_bottombtn_1);
				btnAbout.setTextColor(Color.argb(255, 246, 237, 134));
			}
			else
			{
				btnAbout.setBackgroundResource(R.drawable.style2_bottomabout_1);
			}
			break;
		}
	}
	
	/**
	 * Returns true only for tags 1 to 5; any other tag adds nothing and returns false. Home reuses
	 * the existing style page; the four other tags get a new ShareLayout each time.
	 */
	public boolean flipperAddChild(int tag)
	{
		boolean isAdded = false;
		
		switch(tag)
		{
		case HOME_LAYOUTTAG:			
			if(mmOptionsStyle == 0)
			{
				// A null page (after onActivityResult or onDestroy cleared it) is rebuilt, and
				// thisIsStyle1 swaps in a new content view, so mFlipper and the buttons point at
				// new views from here on.
				if(layoutStyle1 == null)
				{
					layoutStyle1 = new MMStyle1(myActivity);
					thisIsStyle1();
				}				
				mFlipper.addView(layoutStyle1);
			}
			else
			{
				if(layoutStyle2 == null)
				{
					layoutStyle2 = new MMStyle2(myActivity);
					thisIsStyle2();
				}
				mFlipper.addView(layoutStyle2);
			}
			// Home fades in while the page left slides down off screen.
			mFlipper.setInAnimation(getAlphaAnim(0.1f, 1));
			mFlipper.setOutAnimation(getOutTranslateAnimDown());
			isAdded = true;
			break;
		case HISTORY_LAYOUTTAG:
			mFlipper.addView(new ShareLayout(myActivity, HISTORY_LAYOUTTAG));
			// Coming from home, the new page slides up from below; from any other page it fades
			// in. The old page fades out either way.
			if(currentTag == HOME_LAYOUTTAG)
			{
				mFlipper.setInAnimation(getInTranslateAnimDown());
				mFlipper.setOutAnimation(getAlphaAnim(1, 0.1f));
			}
			else
			{
				mFlipper.setInAnimation(getAlphaAnim(0.1f, 1));
				mFlipper.setOutAnimation(getAlphaAnim(1, 0.1f));
			}
			isAdded = true;
			break;
		case MARK_LAYOUTTAG:
			mFlipper.addView(new ShareLayout(myActivity, MARK_LAYOUTTAG));
			if(currentTag == HOME_LAYOUTTAG)
			{
				mFlipper.setInAnimation(getInTranslateAnimDown());
				mFlipper.setOutAnimation(getAlphaAnim(1, 0.1f));
			}
			else
			{
				mFlipper.setInAnimation(getAlphaAnim(0.1f, 1));
				mFlipper.setOutAnimation(getAlphaAnim(1, 0.1f));
			}
			isAdded = true;
			break;
		case OPTIONS_LAYOUTTAG:
			mFlipper.addView(new ShareLayout(myActivity, OPTIONS_LAYOUTTAG));			
			if(currentTag == HOME_LAYOUTTAG)
			{
				mFlipper.setInAnimation(getInTranslateAnimDown());
				mFlipper.setOutAnimation(getAlphaAnim(1, 0.1f));
			}
			else
			{
				mFlipper.setInAnimation(getAlphaAnim(0.1f, 1));
				mFlipper.setOutAnimation(getAlphaAnim(1, 0.1f));
			}
			isAdded = true;
			break;
		case ABOUT_LAYOUTTAG:
			mFlipper.addView(new ShareLayout(myActivity, ABOUT_LAYOUTTAG));
			if(currentTag == HOME_LAYOUTTAG)
			{
				mFlipper.setInAnimation(getInTranslateAnimDown());
				mFlipper.setOutAnimation(getAlphaAnim(1, 0.1f));
			}
			else
			{
				mFlipper.setInAnimation(getAlphaAnim(0.1f, 1));
				mFlipper.setOutAnimation(getAlphaAnim(1, 0.1f));
			}
			isAdded = true;
			break;
		}
		return isAdded;
	}
	
	/**
	 * Only called while the history page is shown, so the current view is a ShareLayout.
	 */
	private void reLoadHistoryLayout()
	{
		// drop the older flipper child
        if (mFlipper.getChildCount() >= 2) 
        {
        	mFlipper.removeViewAt(0);
	        mFlipper.showPrevious();
	    }
		
		// refresh the history list on the current page
        ShareLayout myShare = (ShareLayout) mFlipper.getCurrentView();
        myShare.setHistoryList();
	}
	
	/**
	 * Only called while the mark page is shown, so the current view is a ShareLayout.
	 */
	private void reLoadMarkLayout()
	{
		// drop the older flipper child
        if (mFlipper.getChildCount() >= 2) 
        {
        	mFlipper.removeViewAt(0);
	        mFlipper.showPrevious();
	    }
		
		// refresh the mark list on the current page
        ShareLayout myShare = (ShareLayout) mFlipper.getCurrentView();
        myShare.setMarkList();
	}
	
	/**
	 * Starts one flipper height below and ends in place, so the page rises from the bottom; before
	 * layout the height is 0 and the page does not move.
	 */
	private Animation getInTranslateAnimDown()
	{
		TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, mFlipper.getHeight(), 0.0f);     
        anim.setDuration(ANIM_DURATION);
        return anim;
	}
	
	/**
	 * Moves the leaving page from its place down by one flipper height.
	 */
	private Animation getOutTranslateAnimDown()
	{
		TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, mFlipper.getHeight());
        anim.setDuration(ANIM_DURATION);
        return anim;
	}
	
	/**
	 * (0.1, 1) fades a page in and (1, 0.1) fades it out.
	 */
	private Animation getAlphaAnim(float startAlpha, float toAlpha)
	{
		AlphaAnimation anim = new AlphaAnimation(startAlpha, toAlpha);  
        anim.setDuration(ANIM_DURATION);
        return anim;
	}
	
	/**
	 * Values are stored as strings and parsed with Integer.parseInt. With an empty table the
	 * defaults 1, 0, 0 are inserted and the fields keep those same defaults.
	 */
	private void getMMOptions()
	{
		Cursor cursor = mmHelper.getOptions();
		Log.i("getMMOptions", "count = " + cursor.getCount());
		if(cursor.getCount() > 0)
		{
			mmOptionsStyle = Integer.parseInt(cursor.getString(TableOptions.CURRENT_STYLE_COLUMNS));
			mmOptionsAutoExitTime = Integer.parseInt(cursor.getString(TableOptions.AUTOEXIT_TIME_COLUMNS));
			mmOptionsExitWarn = Integer.parseInt(cursor.getString(TableOptions.QUIT_DIALOG_COLUMNS));
		}
		else
		{
			mmHelper.addOptions(String.valueOf(MMOPTIONS_DEFAULT_STYLE), String.valueOf(MMOPTIONS_DEFAULT_AUTOEXITTIME), String.valueOf(MMOPTIONS_DEFAULT_EXITWARN));
		}
		cursor.close();
		Log.i("getMMOptions", "style = " + mmOptionsStyle + "; time = " + mmOptionsAutoExitTime + "; exit dialog = " + mmOptionsExitWarn);	
	}
	
	/**
	 * These save methods only write the table; the in-memory option fields are not changed, so a
	 * new style is read on the next onCreate.
	 */
	public void saveOptions(int style, int autoExitTime, int exitWarn)
	{
		mmHelper.updateOptions(String.valueOf(style), String.valueOf(autoExitTime), String.valueOf(exitWarn));
	}
	
	public void saveStyle(int style)
	{
		mmHelper.updateStyle(String.valueOf(style));
	}
	
	public void saveAutoTime(int autoExitTime)
	{
		mmHelper.updateAutoTime(String.valueOf(autoExitTime));
	}	
	
	public void saveExitInfo(int exitWarn)
	{
		mmHelper.updateExitInfo(String.valueOf(exitWarn));
	}
	
	/**
	 * Stores the file name without extension, e.g. "/sdcard/v/a/clip.mp4" gives "clip". The last
	 * path segment must contain a dot, otherwise substring(0, -1) throws. Uses its own helper,
	 * closed at the end, so it does not touch mmHelper.
	 */
	public static void historyModify(String filePath, int type)
	{
		String fileName = "";
		String[] splitTemp = filePath.split("/");
		fileName = splitTemp[splitTemp.length - 1];
		fileName = fileName.substring(0, fileName.lastIndexOf("."));
	
		MMDataBaseHelper mmTempHelper = new MMDataBaseHelper(myActivity);
		mmTempHelper.openTable();
		Cursor cursor = mmTempHelper.getBookHistory();
		
		// Both branches add the row; at the cap deleteBookHistory is first given the open cursor.
		if(cursor.getCount() >= HISTORY_TABLE_SIZE)
		{
			mmTempHelper.deleteBookHistory(cursor);
			mmTempHelper.addBookHistory(fileName, filePath, String.valueOf(type));
		}
		else
		{
			mmTempHelper.addBookHistory(fileName, filePath, String.valueOf(type));
		}
		cursor.close();
		mmTempHelper.closeTable();
	}
	
	/**
	 * True only when an active network exists and reports itself available.
	 */
	public boolean isNetworkAvailable() 
	{	    
		ConnectivityManager cManager = (ConnectivityManager) myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);	    
	    NetworkInfo info = cManager.getActiveNetworkInfo();
	    
	    if(info != null && info.isAvailable()) 
	        return true;
	    else
	        return false;
	}
	
	private void startOnlineStackRoom()
	{
		startOnlineStackRoom(myActivity.getString(R.string.internet_site), mmOptionsStyle);
	}
	
	/**
	 * The activity's answer comes back in onActivityResult under ACTIVITYRESULT_OnlineStackRoom.
	 */
	private void startOnlineStackRoom(String url, int style)
	{
		Intent intent = new Intent(myActivity, OnlineStackRoom.class);
    	intent.putExtra("URL", url);
    	intent.putExtra("STYLE", style);
    	
    	style = this.getIntent().getIntExtra("STYLE", style);
    	
		// Animations are cleared here; the next changeTab sets them again through flipperAddChild.
		mFlipper.setOutAnimation(null);
	    mFlipper.setInAnimation(null);
    	myActivity.startActivityForResult(intent, ACTIVITYRESULT_OnlineStackRoom);
	}
	
	/**
	 * commit writes synchronously, so the next onCreate reads the latest mark position.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		SharedPreferences sp = getSharedPreferences(FILE_SaveActivity, Activity.MODE_PRIVATE);
		sp.edit().putInt(KEY_ACTIVITYSAVE, mmrAddMarkPosition).commit();
	}
	
	/**
	 * Back is always consumed by exitApp, so the default back handling never finishes the
	 * activity. D-pad keys go to the home page for style 0 or 1, whatever page is shown; other
	 * style values consume them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			exitApp(((MMEntryView)myActivity).mmOptionsExitWarn);
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			if(mmOptionsStyle == 0)
				return layoutStyle1.onKeyDown(keyCode, event);
			else if(mmOptionsStyle == 1)
				return layoutStyle2.onKeyDown(keyCode, event);
			else
				return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(mmOptionsStyle == 0)
				return layoutStyle1.onKeyDown(keyCode, event);
			else if(mmOptionsStyle == 1)
				return layoutStyle2.onKeyDown(keyCode, event);
			else
				return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if(mmOptionsStyle == 0)
				return layoutStyle1.onKeyDown(keyCode, event);
			else if(mmOptionsStyle == 1)
				return layoutStyle2.onKeyDown(keyCode, event);
			else
				return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(mmOptionsStyle == 0)
				return layoutStyle1.onKeyDown(keyCode, event);
			else if(mmOptionsStyle == 1)
				return layoutStyle2.onKeyDown(keyCode, event);
			else
				return true;
		// On history and mark pages Menu toggles the delete controls, then falls through to the
		// default handling.
		case KeyEvent.KEYCODE_MENU:
			if(currentTag == HISTORY_LAYOUTTAG || currentTag == MARK_LAYOUTTAG)
			{
				ShareLayout myShare = (ShareLayout) mFlipper.getCurrentView();
				myShare.changeDelsByShowOrHide();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Closes the table, stops the shared auto thread only if its flag is set, and stops the
	 * options page's thread if that page is shown.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();	
		if(mmHelper != null)
			mmHelper.closeTable();
		if(appState != null && appState.mThread != null && appState.mThread.flag == true)
			appState.mThread.finishAutoThread();
		if(currentTag == OPTIONS_LAYOUTTAG)
		{
			ShareLayout myOptions = (ShareLayout) mFlipper.getCurrentView();
			if(myOptions != null)
				myOptions.stopPlayMsgThread();
		}
		layoutStyle1 = null;
		layoutStyle2 = null;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		String sdStatus = Environment.getExternalStorageState();
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED))
		{			
		}
	}	
	
	/**
	 * A successful online visit rescans the folders and nulls both style pages, so changeTab
	 * builds a new home page from the new list. A successful player return refreshes the history
	 * or mark list if that page is shown; other codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) 
		{
		case ACTIVITYRESULT_OnlineStackRoom:
			if(resultCode == Activity.RESULT_OK)
			{
				getFileContent(searchSDCardVideoPath, searchDreyeVideoPath, searchSDCardFlashPath, searchDreyeFlashPath);
				layoutStyle1 = null;
				layoutStyle2 = null;
				((MMEntryView)myActivity).changeTab(HOME_LAYOUTTAG);
			}
			break;
		case ACTIVITYRESULT_JumpTo:
			if(resultCode == Activity.RESULT_OK)
			{
				if(currentTag == HISTORY_LAYOUTTAG)
					reLoadHistoryLayout();
				if(currentTag == MARK_LAYOUTTAG)
					reLoadMarkLayout();
			}
		}
	}
	
	/**
	 * Per type, the second root's folders are added to the first root's list unless a folder of
	 * the same name is there; then the video and flash lists are combined. mmFiles is null only
	 * when all four scans found nothing.
	 */
	public void getFileContent(String searchSDCardVideoPath, String searchDreyeVideoPath, String searchSDCardFlashPath, String searchDreyeFlashPath)
	{
		ArrayList<String> sdVideoList = searchFile(searchSDCardVideoPath, VIDEOFILE);
		ArrayList<String> dreyeVideoList = searchFile(searchDreyeVideoPath, VIDEOFILE);
		ArrayList<String> videoList = getCompFilterMMFile(sdVideoList, dreyeVideoList);

		ArrayList<String> sdFlashList = searchFile(searchSDCardFlashPath, FLASHFILE);
		ArrayList<String> dreyeFlashList = searchFile(searchDreyeFlashPath, FLASHFILE);
		ArrayList<String> flashList = getCompFilterMMFile(sdFlashList, dreyeFlashList);
			
		mmFiles = getCompNoFilterMMFile(videoList, flashList);
		
		if(mmFiles != null)
			moveEmptyDirectoriesToBottom();
	}
	
	// entries are "<absolute path>%<type>"; null when nothing is found
	public ArrayList<String> searchFile(String path, int type) 
	{
		// Returns null when the path is missing or not a readable directory, when it has no
		// subfolders, or on any exception. Example: a root with subfolders a and b and type 1
		// gives ["<root>/a%1", "<root>/b%1"].
		ArrayList<String> contents = null;
		try 
		{
			contents = new ArrayList<String>();
			File f = new File(path);
			// The filter accepts directories only, so plain files in the root are skipped.
			File[] fs = f.listFiles(new filter());
			
			if(fs == null)
				return null;
			else if(fs.length > 0)
			{
				for (int i = 0, len = fs.length; i < len; i++) 
				{
					contents.add(fs[i].getAbsolutePath() + "%" + type);
				}
			}
			else
				return null;
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			
			contents = null;
		}
		return contents;
	}
	
	/**
	 * Compares only the last path segment, case-sensitively, and appends unmatched second-root
	 * entries to the first list, which is changed in place and returned. Example:
	 * ["/sdcard/v/a%1"] and ["/x/v/a%1", "/x/v/b%1"] give ["/sdcard/v/a%1", "/x/v/b%1"]. If one
	 * list is null the other is returned.
	 */
	public ArrayList<String> getCompFilterMMFile(ArrayList<String> sdCardList, ArrayList<String> dreyeList)
	{
		ArrayList<String> tempSDCard = sdCardList;
		ArrayList<String> tempDreye = dreyeList;
		
		if(tempDreye != null && tempSDCard != null)
		{
			boolean isHave;
			String[] fileNames;
			for (String dreyeStr : tempDreye) 
			{ 
				isHave = false;
				fileNames = dreyeStr.split("%")[0].split("/");
				String dreyeName = fileNames[fileNames.length - 1];			
				for (String sdcardStr : tempSDCard) 
				{ 
					fileNames =  sdcardStr.split("%")[0].split("/");
					String sdcardName = fileNames[fileNames.length - 1];
					
					if(dreyeName.equals(sdcardName))
					{
						isHave = true;
						break;
					}
				}
				
				if(!isHave)
				{
					tempSDCard.add(dreyeStr);
				}
			}
			
			return tempSDCard;
		}
		else if(tempDreye != null)
			return tempDreye;
		else if(tempSDCard != null)
			return tempSDCard;
		else
			return null;
	}
	
	/**
	 * Merges the video list (first) with the flash list. A flash folder whose name matches a video
	 * folder moves that video entry to the end as type 3 and appends itself as type 4. Example:
	 * video [a%1, b%1], flash [a%2, c%2] gives [b%1, a%3, a%4, c%2]. The video list is changed in
	 * place and returned.
	 */
	public ArrayList<String> getCompNoFilterMMFile(ArrayList<String> sdCardList, ArrayList<String> dreyeList)
	{
		ArrayList<String> tempSDCard = sdCardList;
		ArrayList<String> tempDreye = dreyeList;
		
		if(tempDreye != null && tempSDCard != null)
		{
			boolean isHave;
			String[] fileNames;
			String[] splitTypeSD;
			String[] splitTypeDr;
			// Index of the entry being compared, so remove(position) drops the matched entry.
			int position = 0;
			for (String dreyeStr : tempDreye) 
			{ 
				isHave = false;
				splitTypeDr = dreyeStr.split("%");
				fileNames = splitTypeDr[0].split("/");
				String dreyeName = fileNames[fileNames.length - 1];
				int typeDr = Integer.parseInt(splitTypeDr[1]);
				position = 0;
				for (String sdcardStr : tempSDCard) 
				{ 
					splitTypeSD = sdcardStr.split("%");
					fileNames =  splitTypeSD[0].split("/");
					String sdcardName = fileNames[fileNames.length - 1];
					int typeSD = Integer.parseInt(splitTypeSD[1]);
					
					if(dreyeName.equals(sdcardName))
					{
						isHave = true;
						typeSD += 2;
						typeDr += 2;
						// The list is changed inside the for-each loop; the break right after
						// leaves the loop before its iterator is used again.
						tempSDCard.remove(position);
						tempSDCard.add(splitTypeSD[0] + "%" + typeSD);
						tempSDCard.add(splitTypeDr[0] + "%" + typeDr);
						break;
					}				
					position++;
				}
				
				if(!isHave)
				{
					tempSDCard.add(dreyeStr);
				}
			}
			
			return tempSDCard;
		}
		else if(tempDreye != null)
			return tempDreye;
		else if(tempSDCard != null)
			return tempSDCard;
		else
			return null;
	}
	
	/**
	 * Entries without playable media are moved to the end, in their original order, so folders
	 * with media come first. The position counter is incremented but never read.
	 */
	public void moveEmptyDirectoriesToBottom() 
	{
		ArrayList<String> tempCombinedList = mmFiles;
		String DirectoryStr;
		int position = 0;
		ArrayList<String> tempDirectoryList = new ArrayList<String>(tempCombinedList.size());
		
		// Iterator.remove deletes entries during the walk; they are appended again after the loop,
		// after the entries with media.
		for (Iterator<String> DirectoryIterator = tempCombinedList.iterator(); DirectoryIterator.hasNext();) 
		{
			DirectoryStr = DirectoryIterator.next();
			if(!hasMediaFiles(DirectoryStr))
			{
				tempDirectoryList.add(DirectoryStr);
				DirectoryIterator.remove();
			}
			position++;
		}
		tempCombinedList.trimToSize();
		tempCombinedList.addAll(tempDirectoryList);
	}
	
	/**
	 * Expects "path%number". The number is parsed only to check it: a non-numeric type shows the
	 * load-failed toast and returns false. Folders without media show a toast and return false;
	 * otherwise the player opens at position "0" with no bookmark or file name.
	 */
	public boolean goToView(String pathInfo)
	{
		try
		{
			String[] split = pathInfo.split("%");
			String dir = split[0];
			Integer.parseInt(split[1]);
			Log.i("goToView - split[0]", dir + "");
			if (hasMediaFiles(dir)) 
			{
				Log.i("goToView", pathInfo + "");
				startVideoPlayView(dir, "", "", "0", mmOptionsStyle);
				return true;
			}
			else
			{
				Toast showToast = MMUtil.getToast(MMEntryView.myActivity, MMEntryView.myActivity.getString(R.string.entry_Mention7), Toast.LENGTH_SHORT);
				if(showToast != null)
					showToast.show();
				
				return false;
			}
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
			
			Toast showToast = MMUtil.getToast(MMEntryView.myActivity, MMEntryView.myActivity.getString(R.string.info_load_resource_failed), Toast.LENGTH_SHORT);
			if(showToast != null)
				showToast.show();
		
			return false;
		}
	}
	
	/**
	 * Does nothing for a null path. The path gets a trailing "/", and the result returns under
	 * ACTIVITYRESULT_JumpTo, where history or mark lists are refreshed.
	 */
	public void startVideoPlayView(String path, String isBookMark, String fileName, String pos, int style)
	{
		if(path != null)
    	{
    		Intent intent = new Intent(myActivity, MultiMediaRoom.class);
    		intent.putExtra("PATH", path + "/");
    		intent.putExtra("BOOKMARK", isBookMark);
    		intent.putExtra("FILENAME", fileName);
    		intent.putExtra("POSITION", pos);
    		intent.putExtra("STYLE", style);
    		intent.putExtra(KEY_ACTIVITYSAVE, mmrAddMarkPosition);
    		mFlipper.setOutAnimation(null);
    	    mFlipper.setInAnimation(null);
    		myActivity.startActivityForResult(intent, ACTIVITYRESULT_JumpTo);
    	}
	}
	
	/**
	 * Only direct children of the folder are checked, not subfolders.
	 */
	public boolean hasMediaFiles(String DirectoryInfo) 
	{
	    String DirectoryName = DirectoryInfo.split("%")[0];
	    
	    File mmFile = new File(DirectoryName);
	    
	    // hasMediaFiles returns true when the directory, or its twin under the other root,
	    // holds at least one file with an accepted extension. goToView only opens a folder on true.
	    if(mmFile != null)
		{
	    	if(mmFile.exists())
			{
	    		// listFiles returns null if the path exists but is not a readable directory.
	    		File[] fs = mmFile.listFiles(new multiMediaFileNameFilter());
	    		
	    		if (fs != null && fs.length > 0)
	    			return true;
			}
	    	
	    	// Reached when the first folder is missing or holds no accepted file. Example:
	    	// "/sdcard/v/a%1" checks "/sdcard/v/a" and then "/v/a"; a missing twin gives false.
	    	File mmmFile = new File(getAnotherPath(DirectoryName));
	    	if(mmmFile.exists())
			{
	    		File[] fs = mmmFile.listFiles(new multiMediaFileNameFilter());
	    		
	    		if (fs != null && fs.length > 0)
	    			return true;
			}
	    	else
	    		return false;
		}
	    
		return false;
	}
	
	/**
	 * The prefix match ignores case, so "/SDCard/x" also becomes "/x".
	 */
	private String getAnotherPath(String mmPath)
	{			
		// A path outside "/sdcard" gets "/sdcard" prepended. Otherwise the first seven characters
		// are cut, so "/sdcard/x" becomes "/x".
		if(!mmPath.regionMatches(true, 0, "/sdcard", 0, 7))
			return "/sdcard" + mmPath;
		else
		{
			return mmPath.substring("/sdcard".length());
		}
	}
	
	/**
	 * Used by searchFile so only subfolders become entries.
	 */
	class filter implements FileFilter 
	{
		public boolean accept(File pathname) 
		{	
			return pathname.isDirectory(); 
		}
	}
	
	/**
	 * Takes the text from the last dot, lowercases it and accepts five extensions: "clip.MP4"
	 * passes, "clip.mp4.txt" and names without a dot do not.
	 */
	class multiMediaFileNameFilter implements FilenameFilter 
	{
		public boolean accept(File dir, String filename) 
		{
			if(!filename.contains("."))
				return false;
			else{
				String type = filename.substring(filename.lastIndexOf("."));
				type = type.toLowerCase();
				if(type.equals(".mp4")     ||
				   type.equals(".3gp")     ||
				   type.equals(".dcf")     ||
				   type.equals(".swf")     ||
				   type.equals(".cff"))
					return true;
				else
					return false;
			}
		}
	}
		
}
