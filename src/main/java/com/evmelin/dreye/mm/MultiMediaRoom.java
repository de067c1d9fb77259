/*
 * Lists the media files of one directory, merged from its SD-card path and its path without the
 * sdcard segment, and plays videos in an embedded view. Flash files and full-screen video are
 * launched as separate activities whose results return through onActivityResult. Buttons, list
 * selection, keys, touches and a one-second timer all become events for StateEntry, which
 * dispatches on gState to the handlers for the init, play, pause and full-screen states. gIndex is
 * the file loaded in the player and MMIndex the one selected in the list, and most handlers
 * compare the two to choose between resuming and starting fresh. A preview mode replaces the
 * content view with a paged grid of thumbnails of unencrypted videos. The extra onCreate overloads
 * rerun stop, layout, start and resume by hand, so that a returned bookmark can reopen the room at
 * a given file and position.
 */
package com.evmelin.dreye.mm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evmelin.dreye.database.MMDataBaseHelper;
import com.evmelin.dreye.player.WVideoView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Of the MediaPlayer and SurfaceHolder callbacks, only onCompletion and onPrepared do any work.
 * They run because SetListener registers this object with MMVideoView, and both route video files
 * to the per-type handlers below.
 */
public class MultiMediaRoom extends Activity implements View.OnClickListener, 
														MediaPlayer.OnBufferingUpdateListener,
														MediaPlayer.OnCompletionListener, 
														MediaPlayer.OnPreparedListener,
														SurfaceHolder.Callback {
	
	/**
	 * Event codes for StateEntry. Each state handler switches on them and ignores any event it
	 * does not list. EVN_OS_TIMER comes from playTimer once a second and EVN_MM_ON_RESUME comes
	 * from doResume.
	 */
	static final int EVN_OS_TIMER          = 0;
	static final int EVN_MM_PLAY           = 1;
	static final int EVN_MM_PREV           = 2;
	static final int EVN_MM_NEXT           = 3;
	static final int EVN_MM_STOP           = 4;
	static final int EVN_MM_FULLSCR        = 5;
	static final int EVN_MM_NORMAL         = 6;
	static final int EVN_MM_PAUSE          = 7;
	static final int EVN_MM_PLAY_COMPLETE  = 8;	
	static final int EVN_MM_KEY_ENTER      = 9;
	static final int EVN_MM_ICON_STATE     = 10;
	static final int EVN_MM_ON_RESUME      = 11;
	
		
	/**
	 * Values held in gState. StateEntry has no case for STE_MM_STOP_s4 or STE_MM_PLAY_COMPLETE_s5,
	 * so every event would be dropped while gState held one of them; no assignment of either
	 * appears here.
	 */
	static final int STE_MM_INIT_s0        = 0;
	static final int STE_MM_PLAY_s1        = 1;
	static final int STE_MM_PAUSE_s2       = 2;
	static final int STE_MM_FULLPLAY_s3    = 3;
	static final int STE_MM_STOP_s4        = 4;
	static final int STE_MM_PLAY_COMPLETE_s5 = 5;
	

	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private static LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(FP, FP);
	
	/**
	 * Geometry of the preview grid: three 240-pixel columns and six thumbnails per page. The page
	 * count is the ceiling of videos / 6, so 13 videos give 3 pages.
	 */
	public static int GRID_NUMCOLUMNS                = 3;
	public static int GRID_MM_VIEW_PER_PAGE          = 6;
	public static int GRID_COLUMNWIDTH               = 240;
	
	/**
	 * These statics are written by addHistory with the path, the position as text and the media
	 * type of the latest history entry. Being static, they are shared by every instance of the
	 * room.
	 */
	private static String filePath = "";
	private static String markName = "";
	private static String currentFrame = "";
	private static int mediaType = 0;
	
	/**
	 * View references are filled by GetControlVar after each setContentView. While the preview
	 * layout is shown they still point at the room's views, which are then off screen, until
	 * ShowPreviewLayout looks them up again.
	 */
	ImageView ImageSurface;
	LinearLayout AudioSurface;
	WVideoView MMVideoView;
	TextView TitleView;
	VideoView MMFullVideoView;
	ImageView MMListIndicator;
	LinearLayout MMListLayout;
	MMplayListView MMList;
	LinearLayout PlayingProcess;
	iMediaPlayingProcessBarView MMPlayingProcessBar;
	LinearLayout PlayProcessBar;
	TextView CurTime;
	TextView AudioName;
	TextView TotalTime;
	Button FullScrBtn;
	Button PrevBtn;
	Button PlayBtn;
	Button PauseBtn;
	Button NextBtn;
	Button PreviewBtn;
	Button StopBtn;
	Button ReturnBtn;
	Button PrePageBtn;
	Button NextPageBtn;
	Button FirstPageBtn;
	Button LastPageBtn;
	Button ReturnBtn2;
	
	private ImageButton muteButton;
	private ImageButton volumeButton;
	private ImageButton upButton;
	private ImageButton downButton;
	private ProgressBar myProgress;
	
	
    /**
     * Placeholder image read from "01.png" in the media directory. It is shown for encrypted
     * videos, for flash files and for grid cells without a thumbnail, and it stays null when
     * neither candidate file decodes.
     */
    android.graphics.drawable.Drawable mmvideo_encrypted;
    
    GridView MMPreView;
	ImageAdapter adp;
	
	MultiMediaReceiver myReceiver;
	IntentFilter brdcastFilter;

	
	/**
	 * MMData holds the display names and MMPath the full paths, index for index, sorted by name.
	 * MMPath_NoEncrypted holds only the unencrypted video paths, for the preview grid. MMIndex is
	 * the list item currently selected.
	 */
	private String[] MMData;
	private String[] MMPath;
	private String[] MMPath_NoEncrypted;
	private int MMIndex;
	
	/**
	 * gMMPath is the directory that is scanned. Full paths are built as gMMPath + name, so it must
	 * end with "/" for those paths to name files inside it.
	 */
	private String gMMPath;
	/**
	 * Bookmark target set by setInputParameters or getInputParametersFromIntent. doResume consumes
	 * it once, while mBookMarkJumpFlag is true.
	 */
	private String mBookMarkedPath;
	private String mBookMarkedFileName;
	private int mBookMarkedPos;
	
	/**
	 * Preview paging state: the number of previewable videos, the page count and the zero-based
	 * page currently shown.
	 */
	private int mVideoFileCount;	
	private int mPreViewPagesCount;
	private int mPreViewCurrentPage;
	
	private VideoListAdapter mVideoListAdapter;
	
	/**
	 * Index into MMPath of the file loaded in the player, or -1 when nothing is loaded.
	 * ShowPreviewLayout and stopPlay_doSetUI reset it to -1, and the event handlers test it before
	 * indexing MMPath.
	 */
	int gIndex;
	int gPreIndex = 0;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so CreateTimer replaces this Timer each
	 * time instead of reusing it.
	 */
	Timer playTimer;
	
	private MediaPlayer mp;
	private int mVideoWidth;
	private int mVideoHeight;
	private SurfaceHolder holder;
	
	/**
	 * True while the paged preview grid is the content view. Back, ReturnBtn and ReturnBtn2 use it
	 * to choose between returning to the room layout and leaving.
	 */
	boolean gPreviewShown = false;
	/**
	 * Created on first use by createVideoThumbnail, reused for every thumbnail, and released in
	 * doDestroy.
	 */
	private MediaMetadataRetriever mRetriever = null;
	
	/**
	 * Set by dispatchKeyEvent on any key and cleared only by ShowPreviewLayout. List selection
	 * callbacks act only while it is true.
	 */
	boolean flagKeyPressed = false;
	/**
	 * volume mirrors the music stream level that the icon and progress bar show. muteFlag is the
	 * user's mute toggle; doStart reapplies it and doStop lifts the mute on the stream without
	 * clearing the flag.
	 */
	private AudioManager mAudioManager;
	private int originalVolume;
	private boolean originalMute;
	private int volume = 0;
	private boolean muteFlag = false; 
	/**
	 * True from MM_STATE_EventProcess_PlayVideo until a pause or stop. While it is set,
	 * MMList_ItemSelected leaves the play area alone, so browsing the list does not cover the
	 * picture of the playing file.
	 */
	private boolean mPlaying = false;   
	/**
	 * One-shot flag: doResume plays the bookmark, if it is found, and then clears it.
	 */
	private boolean mBookMarkJumpFlag = false;

	/**
	 * gState drives StateEntry and the button icons. mHandler is created with the object, so it
	 * posts to the thread that constructs the activity. gFullPos is the position handed back by
	 * full screen, gTitlePos the scroll offset of the title, and gVideoDuration the cached
	 * duration in ms.
	 */
	int gState;
	Handler mHandler = new Handler();
	int gFullPos;
	int gTitlePos = 0;
	int gVideoDuration;
    Thread myThread;
    
    /**
     * Set before the full-screen video or flash activity is launched, so a repeated event cannot
     * launch a second one. playFlashFromBookmark also clears it before launching flash.
     */
    private boolean mFullScreenStarting = false;
    
    private Button bt_AddMark_video = null;
	private Button bt_ShowMark_video = null;
	
	/**
	 * Application object, cast in onCreate. When its mThread exists with flag true, the room
	 * registers itself there to be finished and unregisters in doDestroy.
	 */
	public MyAppShare appState = null;
	
	/**
	 * Set when the activity is paused while in full-screen playback.
	 */
	public boolean gScreenTurnedOff = false;
	
	/**
	 * Mark the position when the activity was turned to onPause state.
	 */
	public int gOnPausePos = 0;
	
    /**
     * When false, doStop kills the whole process. Code that finishes deliberately or launches a
     * child activity sets it true first, so the stop that follows leaves the process alive.
     */
    private boolean flag_finish = false;
    
    /**
     * Activity whose window, services and resources every UI call uses. onCreate(Bundle) sets it
     * to this, and addHistory overwrites it with its argument.
     */
    private Activity myActivity;
    
    /**
     * Layout and drawable style: 1 selects the "_2" set, and 0 or any other value selects the
     * first set.
     */
    private int mUIStyle = 0;
    
    /**
     * Upper bound used by the volume-up key when it predicts the next level for the icon.
     */
    private final int TotalVolume = 15;
    
	/**
	 * Reinitializes the room in place without a new activity. It first tears down as a stop would,
	 * then stores the parameters, rebuilds the layout and list, and reruns start and resume.
	 * doStop unregisters the old receiver before doStart registers a new one, and that pairing
	 * depends on this order.
	 */
	public void onCreate(boolean bBookMarkJumpFlag, String strPath, String strBookMarkedFileName, int nBookMarkedPos)
	{
		iLog.i("MultiMediaRoom", "=======onCreate---------", iLog.getLineNumber(new Exception()));
		
		// This sets flag_finish to true before its doStop, so this simulated stop does not kill
		// the process.
		doStop_ActivitySimulation();
		
		setInputParameters(bBookMarkJumpFlag, strPath, strBookMarkedFileName, nBookMarkedPos);
		
		ShowPreviewLayout();
		
		myActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		gScreenTurnedOff = false;
		flag_finish = false;
		
		doStart();
		doResume();
	}
	
	/**
	 * stopPlay runs first, while gIndex still names the loaded file. The finish flag is then set
	 * so that doStop unregisters and unmutes without killing the process.
	 */
	private void doStop_ActivitySimulation()
	{
		stopPlay();
		setFlag_ActivityFinish(true);
		doPause();
		doStop();
	}
	
	/**
	 * A bookmark path without an "sdcard" segment is treated as relative to the card: "/Movies/"
	 * splits into ["", "Movies"] and becomes "/sdcard/Movies/", while "/sdcard/Movies/" is kept as
	 * it is. A negative position is clamped to 0. This overload leaves mUIStyle unchanged.
	 */
	private void setInputParameters(boolean bBookMarkJumpFlag, String strPath, String strBookMarkedFileName, int nBookMarkedPos)
	{
		if (bBookMarkJumpFlag)
		{
			mBookMarkJumpFlag = true;

			mBookMarkedPath = strPath;
			iLog.i("MMR  BOOKMARK  ----  01:  ", "mBookMarkedPath = " + mBookMarkedPath + "; gMMPath = " + gMMPath, iLog.getLineNumber(new Exception()));
			String[] paths = mBookMarkedPath.split("/");
			// The match is case-sensitive, so a segment spelled "SDCARD" is not found and the path
			// gets the "/sdcard" prefix.
			if(getItemIndexOfStrings(paths, "sdcard", false) != -1)
			{
				gMMPath = mBookMarkedPath;
			}
			else
			{
				gMMPath = "/sdcard" + mBookMarkedPath;
			}
			iLog.i("MMR  BOOKMARK  ----  02:  ", "mBookMarkedPath = " + mBookMarkedPath + "; gMMPath = " + gMMPath, iLog.getLineNumber(new Exception()));

			mBookMarkedFileName = strBookMarkedFileName;
			if (nBookMarkedPos >= 0)
			{
				mBookMarkedPos = nBookMarkedPos;
			}
			else
			{
				mBookMarkedPos = 0;
			}
			
			iLog.i("MMR  BOOKMARK  ----  03:  ", "mBookMarkedPath = " + mBookMarkedPath + "; mBookMarkedFileName = " + mBookMarkedFileName + "; mBookMarkedPos = " + mBookMarkedPos, iLog.getLineNumber(new Exception()));
		}
		else
		{
			mBookMarkJumpFlag = false;
			
			gMMPath = strPath;
			
			mBookMarkedPath = "";
			mBookMarkedFileName = "";
			mBookMarkedPos = 0;

			iLog.i("MMR  BOOKMARK  ----  04:  ", "gMMPath = " + gMMPath, iLog.getLineNumber(new Exception()));
		}
	}
	
	/**
	 * Same re-entry as the four-argument overload, but it also takes a UI style, which is stored
	 * before ShowPreviewLayout picks the layout.
	 */
	public void onCreate(boolean bBookMarkJumpFlag, String strPath, String strBookMarkedFileName, int nBookMarkedPos, int nUIStyle)
	{
		iLog.i("MultiMediaRoom", "=======onCreate---------", iLog.getLineNumber(new Exception()));
		
		doStop_ActivitySimulation();
		
		setInputParameters(bBookMarkJumpFlag, strPath, strBookMarkedFileName, nBookMarkedPos, nUIStyle);
		
		ShowPreviewLayout();
		
		myActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		gScreenTurnedOff = false;
		flag_finish = false;
		
		doStart();
		doResume();
	}
	
	/**
	 * Differs from the four-argument version only in setting mUIStyle in both branches.
	 */
	private void setInputParameters(boolean bBookMarkJumpFlag, String strPath, String strBookMarkedFileName, int nBookMarkedPos, int nUIStyle)
	{
		if (bBookMarkJumpFlag)
		{
			mBookMarkJumpFlag = true;

			mBookMarkedPath = strPath;
			iLog.i("MMR  BOOKMARK  ----  01:  ", "mBookMarkedPath = " + mBookMarkedPath + "; gMMPath = " + gMMPath, iLog.getLineNumber(new Exception()));
			String[] paths = mBookMarkedPath.split("/");
			if(getItemIndexOfStrings(paths, "sdcard", false) != -1)
			{
				gMMPath = mBookMarkedPath;
			}
			else
			{
				gMMPath = "/sdcard" + mBookMarkedPath;
			}
			iLog.i("MMR  BOOKMARK  ----  02:  ", "mBookMarkedPath = " + mBookMarkedPath + "; gMMPath = " + gMMPath, iLog.getLineNumber(new Exception()));

			mBookMarkedFileName = strBookMarkedFileName;
			if (nBookMarkedPos >= 0)
			{
				mBookMarkedPos = nBookMarkedPos;
			}
			else
			{
				mBookMarkedPos = 0;
			}

			mUIStyle = nUIStyle;
			
			iLog.i("MMR  BOOKMARK  ----  03:  ", "mBookMarkedPath = " + mBookMarkedPath + "; mBookMarkedFileName = " + mBookMarkedFileName + "; mBookMarkedPos = " + mBookMarkedPos, iLog.getLineNumber(new Exception()));
		}
		else
		{
			mBookMarkJumpFlag = false;
			
			gMMPath = strPath;
			
			mBookMarkedPath = "";
			mBookMarkedFileName = "";
			mBookMarkedPos = 0;
			mUIStyle = nUIStyle;

			iLog.i("MMR  BOOKMARK  ----  04:  ", "gMMPath = " + gMMPath, iLog.getLineNumber(new Exception()));
		}
	}
    
	/**
	 * Reads the launch extras, so the intent must carry a Bundle. A "BOOKMARK" extra equal to
	 * "bookmark" selects bookmark mode; "PATH", "FILENAME", "POSITION" (as text) and "STYLE" fill
	 * the fields. A missing STYLE gives 0, Bundle's default for getInt.
	 */
	private void getInputParametersFromIntent()
	{
		String strBookMark = this.getIntent().getExtras().getString("BOOKMARK");
		if ((strBookMark != null) && strBookMark.equals("bookmark"))
		{
			// Returns the launching intent as the result with RESULT_OK, so the caller gets its
			// own extras back when the room finishes.
			setResult(RESULT_OK, this.getIntent());
			
			mBookMarkJumpFlag = true;

			mBookMarkedPath = this.getIntent().getExtras().getString("PATH");
			Log.i("MMR  BOOKMARK  ----  01:  ", "mBookMarkedPath = " + mBookMarkedPath + "; gMMPath = " + gMMPath);
			String[] paths = mBookMarkedPath.split("/");
			if(getItemIndexOfStrings(paths, "sdcard", false) != -1)
			{
				gMMPath = mBookMarkedPath;
			}
			else
			{
				gMMPath = "/sdcard" + mBookMarkedPath;
			}
			Log.i("MMR  BOOKMARK  ----  02:  ", "mBookMarkedPath = " + mBookMarkedPath + "; gMMPath = " + gMMPath);

			mBookMarkedFileName = this.getIntent().getExtras().getString("FILENAME");
			// POSITION arrives as text. A non-numeric value makes Integer.parseInt throw, and a
			// negative one is not clamped here but is later turned into 0 by
			// playVideoFromBookmark.
			String strTemp = this.getIntent().getExtras().getString("POSITION");
			if (strTemp != null)
			{
				mBookMarkedPos = Integer.parseInt(strTemp);
			}
			else
			{
				mBookMarkedPos = 0;
			}

			mUIStyle = this.getIntent().getExtras().getInt("STYLE");
			
			Log.i("MMR  BOOKMARK  ----  03:  ", "mBookMarkedPath = " + mBookMarkedPath + "; mBookMarkedFileName = " + mBookMarkedFileName + "; mBookMarkedPos = " + mBookMarkedPos);
		}
		else
		{
			mBookMarkJumpFlag = false;
			
			gMMPath = this.getIntent().getExtras().getString("PATH");
			
			mBookMarkedPath = "";
			mBookMarkedFileName = "";
			mBookMarkedPos = 0;			
			mUIStyle = this.getIntent().getExtras().getInt("STYLE");

			Log.i("MMR  BOOKMARK  ----  04:  ", "gMMPath = " + gMMPath);
		}
	}
	
	/**
	 * myActivity has to be set and the intent read before ShowPreviewLayout, because the layout
	 * choice depends on mUIStyle and the file scan on gMMPath. The finish flag starts false, so an
	 * unannounced stop ends the process.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iLog.i("MultiMediaRoom", "------onCreate-------", iLog.getLineNumber(new Exception()));


		myActivity = this;
		
		getInputParametersFromIntent();

		ShowPreviewLayout();
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		gScreenTurnedOff = false;
		setFlag_ActivityFinish(false);
		
		// The cast requires the application class to be MyAppShare.
		appState = (MyAppShare)getApplicationContext();
        if((appState.mThread!=null)&&(appState.mThread.flag==true)){
  		  appState.mThread.addActivityToFinish(this);
  	    }
	}

	/**
	 * Registers the screen-off receiver through doStart. onStop undoes this through doStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		iLog.i(   "MMR  onStart  ", 
					"--------  onStart  --------" +
					"mBookMarkedPath + mBookMarkedFileName = " + mBookMarkedPath + mBookMarkedFileName, iLog.getLineNumber(new Exception()));
		
		doStart();
	}
	
	
	/**
	 * A new MultiMediaReceiver is registered for ACTION_SCREEN_OFF on every start. The stored mute
	 * state is applied again because doStop lifts the mute. mAudioManager must already be set by
	 * ShowPreviewLayout.
	 */
	private void doStart(){
		iLog.i("MultiMediaRoom", "......doStart......", iLog.getLineNumber(new Exception()));

		brdcastFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

		myReceiver = new MultiMediaReceiver(this);
		myActivity.registerReceiver(myReceiver, brdcastFilter);
		
		this.mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, muteFlag);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		iLog.i("----    MultiMediaRoom    ----", "  --  onStop  --", iLog.getLineNumber(new Exception()));
		
		doStop();
	}
	
	/**
	 * Unregisters the receiver from doStart; Android throws if the receiver was never registered,
	 * so doStart and doStop must stay paired. The stream is unmuted so the mute does not outlast
	 * the room.
	 */
	private void doStop(){
		iLog.i("----    MultiMediaRoom    ----", "  --  doStop  --", iLog.getLineNumber(new Exception()));
		
		myActivity.unregisterReceiver(myReceiver);

		this.mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		
		// A stop that was not announced by setFlag_ActivityFinish(true) ends the whole process, so
		// the room never stays stopped in the background.
		if(!flag_finish)
		{
			iLog.i("----    MultiMediaRoom    ----", "  --  Kill  --", iLog.getLineNumber(new Exception()));
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		iLog.i("----  Activity  ----", "  --  onResume  --" +
			"  gScreenTurnedOff = " + gScreenTurnedOff, iLog.getLineNumber(new Exception()));

		doResume();
	}
	
	/**
	 * Clears the finish flag, so a later unannounced stop kills the process again, and starts a
	 * new timer, which doPause cancelled.
	 */
	private void doResume(){
		iLog.i("MultiMediaRoom", "......doResume......", iLog.getLineNumber(new Exception()));
		
		setFlag_ActivityFinish(false);
		
		CreateTimer();
		
		new WVideoView(myActivity).doFullscreen(false);
		
		// Skipped when coming back from full screen (gScreenTurnedOff), because onActivityResult
		// has already resumed playback through EVN_MM_NORMAL before onResume runs. It is also
		// skipped for a bookmark jump, and when nothing is loaded, which is the case after
		// ShowPreviewLayout.
		if ((!gScreenTurnedOff) && (!mBookMarkJumpFlag) && (gIndex >= 0))
		{
			StateEntry(EVN_MM_ON_RESUME);
			
			MMList.setSelection(MMIndex);
		}
		
		
		// The bookmark is found by a case-insensitive comparison of directory + file name with
		// MMPath entries, which are built as directory + name. The flag is cleared whether or not
		// the file is found.
		if (mBookMarkJumpFlag)
		{
			if (MMData != null)
			{
				String strFileFullName = mBookMarkedPath + mBookMarkedFileName;
				int nFileIndex = getBookMarkedFileIndex(strFileFullName);
				if (nFileIndex != -1)
				{
					MMIndex = nFileIndex;
					
					playMediaFromBookmark(mBookMarkedPos);
				}
			}
			mBookMarkJumpFlag = false;
		}

		mFullScreenStarting = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		iLog.i("----  Activity  ----", "  --  onPause  --", iLog.getLineNumber(new Exception()));

		doPause();
	}
	
	/**
	 * Cancelling the timer stops EVN_OS_TIMER updates. The full-screen state is recorded in
	 * gScreenTurnedOff and the video position in gOnPausePos, with negative values clamped to 0;
	 * doResume later replays from that position.
	 */
	private void doPause(){
		iLog.i("----  MultiMediaRoom  ----", "  --  doPause  --", iLog.getLineNumber(new Exception()));
		

		if (playTimer != null)
		{
			iLog.i("  --  doPause  --", "" +
					"  ---------   playTimer.cancel()!    ------------", iLog.getLineNumber(new Exception()));
			playTimer.cancel();
		}
		
		gScreenTurnedOff = false;
		
		if (gState == STE_MM_FULLPLAY_s3)
		{
			gScreenTurnedOff = true;
		}

		gOnPausePos = MMVideoView.getCurrentPosition();

		if (gOnPausePos < 0)
		{
			gOnPausePos = 0;
		}
		
		mFullScreenStarting = false;
	}

	/**
	 * Results from the full-screen player, the flash player and the bookmark list arrive here, and
	 * data must carry extras. A true "BOOKMARK" boolean reinitializes the room in place at
	 * FILEPATH, FILENAME and POS. Otherwise a loaded video resumes normal playback.
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		iLog.i("MultiMediaRoom", "------onActivityResult-----------", iLog.getLineNumber(new Exception()));

		// A missing "BOOKMARK" extra reads as false, so results without it take the resume branch.
		Boolean bBookMarkJump = data.getExtras().getBoolean("BOOKMARK");

		if(bBookMarkJump)
		{
			String strPath = data.getExtras().getString("FILEPATH");
			String strBookMarkedFileName = data.getExtras().getString("FILENAME");
			int nBookMarkedPos = data.getExtras().getInt("POS");

			onCreate(bBookMarkJump, strPath, strBookMarkedFileName, nBookMarkedPos);
		}
		else
		{
			if (gIndex != -1)
			{
				switch(MMFile_FileType (MMPath[gIndex])){
					 case FILETYPE_VIDEO:
						 onActivityResult_Video(requestCode,resultCode,data);
						 break;
					 case FILETYPE_AUDIO:
						 break;
					 case FILETYPE_FLASH:
						 break;
					 default:
						 TitleView.setText(R.string.resource_support_failed);
						 break;
				 }
			}
			
			 // Get MediaPlayer volume data
			 volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			 // The child activity may have changed the music volume, so the icon is redrawn from
			 // the level just read.
			 volumeDrawPic(volume);
		}
	}
		
	/**
	 * POS is where full-screen playback stopped; a negative value leaves playback alone. gFullPos
	 * must be stored before EVN_MM_NORMAL, because the full-screen state handler reads it, and no
	 * other state acts on that event.
	 */
	private void onActivityResult_Video(int requestCode,int resultCode,Intent data)
	{

			 int pos=data.getExtras().getInt("POS");
			 iLog.i("...onActivityResult_Video...", " pos = " + pos + " gState = " + gState, iLog.getLineNumber(new Exception()));
			 if(MMVideoView!=null && pos>=0)
			 {
				 gFullPos = pos;
				 StateEntry(EVN_MM_NORMAL);
			 }
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		iLog.i("    onDestroy    ", "+ + + +  onDestroy  + + + +", iLog.getLineNumber(new Exception()));
		
		doDestroy();
	}

	/**
	 * Cancels the timer and frees the thumbnail retriever. It runs for a real destroy only, not
	 * for the simulated stop in the onCreate overloads.
	 */
	private void doDestroy()
	{
		iLog.i("MultiMediaRoom", "+ + + +  doDestroy  + + + +", iLog.getLineNumber(new Exception()));

		if (playTimer != null)
		{
			iLog.i("  --  onDestroy  --", "" +
					"  ---------   playTimer.cancel()!    ------------", iLog.getLineNumber(new Exception()));
			playTimer.cancel();
		}
		if (mRetriever != null)
		{
			// The thumbnail retriever lives as long as the room; its native resources go with it.
			try {
				mRetriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRetriever = null;
		}
		// Removes the room from the application's finish list that onCreate(Bundle) added it to.
		if((appState.mThread!=null)&&(appState.mThread.flag==true)){
	  		  appState.mThread.removeActivityToFinish(this);
	  	    }
	}
	
    public void doShowTestLog()
    {
    	iLog.i("MultiMediaRoom", "......doShowTestLog......", iLog.getLineNumber(new Exception()));
    	
    }

    /**
     * Leaving through Back or a return button: stop playback, stop the timer, then mark the finish
     * as deliberate so that the doStop after finish() does not kill the process.
     */
    private void doExit_ActivitySimulation(){
    	iLog.i("MultiMediaRoom", "......doExit_ActivitySimulation......", iLog.getLineNumber(new Exception()));
    	
    	stopPlay();
    	
		if (playTimer != null)
		{
			playTimer.cancel();
		}
		
		setFlag_ActivityFinish(true);
		myActivity.finish();
    }
    
    private void setPreviousUI()
    {

    }
	
    /**
     * Case-insensitive search of MMPath. It returns -1 when the file is not listed or MMPath is
     * still null.
     */
    public int getBookMarkedFileIndex(String strFileFullName)
    {
    	return getItemIndexOfStrings(MMPath, strFileFullName, true);
    }

    
    /**
     * Linear search that returns the first matching index and skips null entries. It returns -1
     * for a null array, a null item or no match; for example, "sdcard" in ["", "sdcard", "Movies"]
     * gives 1.
     */
    public int getItemIndexOfStrings(String[] arrStrings, String strItem, boolean bIgnoreCase)
    {
        int nItemIndex = - 1;

    	if ((arrStrings != null) && (strItem != null))
    	{
    		for (int i = 0; i < arrStrings.length; i ++)
    		{
    			if (arrStrings[i] != null)
    			{
    				boolean bEqual;
    				if (bIgnoreCase)
    				{
    					bEqual = arrStrings[i].equalsIgnoreCase(strItem);
    				}
    				else
    				{
    					bEqual = arrStrings[i].equals(strItem);
    				}
    				if (
    						bEqual
    						)
    				{
    					nItemIndex = i;
    					break;
    				}
    			}
    		}
    	}
    	else
    	{
    		nItemIndex = - 1;
    	}
    	
        return nItemIndex;
    }
    
	/**
	 * Builds the room layout, not the preview grid. It chooses the layout by mUIStyle, looks up
	 * views, wires listeners and scans the media directory, then resets the state machine and the
	 * loaded index. Calling it to leave the preview therefore also forgets which file was loaded.
	 */
	private void ShowPreviewLayout()
	{
		iLog.i("ShowPreviewLayout", ":  ---------   Show Layout!    ------------", iLog.getLineNumber(new Exception()));

		switch(mUIStyle)
		{
			case 0:
					myActivity.setContentView(R.layout.multimediaroom01);
					break;
	
			case 1:
					myActivity.setContentView(R.layout.multimediaroom02);
					break;
	
			default:
					myActivity.setContentView(R.layout.multimediaroom01);
					break;
		}
		
	    // View lookup must come before the listeners and the list adapter, which use those fields.
	    // SetMMListAdapter may finish the activity when no files are found.
	    GetControlVar();
		SetListener();
	    SetMMListAdapter();
	    
		InitStateM();
		
		// Nothing is loaded after a rebuild, so resume and stop handlers that test gIndex do
		// nothing until a new play.
		gIndex = -1;
	    flagKeyPressed = false;

	    // Starts unmuted and reads the current music level, which the progress bar and icon then
	    // show.
	    mAudioManager = (AudioManager)myActivity.getSystemService(Context.AUDIO_SERVICE);
	    mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	    originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    volume = originalVolume;			 
	    myProgress.setProgress(volume);
	    volumeDrawPic(volume);
	}
	
    /**
     * The first tick comes after 500 ms and later ticks every 1000 ms. TimerTask.run executes on
     * the Timer's own thread, so StateEntry runs off the UI thread for EVN_OS_TIMER, and only the
     * play state acts, by posting to mHandler.
     */
    private void CreateTimer()
    {
		if (playTimer != null)
		{
			iLog.i("  --  CreateTimer  --", "" +
					"  ---------   playTimer.cancel()!    ------------", iLog.getLineNumber(new Exception()));
			playTimer.cancel();
		}
		// Any earlier timer has just been cancelled, so two timers never tick at once.
		playTimer = new Timer();
		playTimer.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				StateEntry(EVN_OS_TIMER);
			}
		}, 500, 1000);
    }
    
	/**
	 * Must run after setContentView, because every lookup is in the current layout. Style 0 and
	 * unknown styles get identical list drawables; style 1 differs in the unselected and playing
	 * backgrounds.
	 */
	private void GetControlVar()
	{
		PrevBtn = (Button)findViewById(R.id.BackwardBtn);
		PlayBtn = (Button)findViewById(R.id.PlayBtn);
		PauseBtn = (Button)findViewById(R.id.PauseBtn);
		StopBtn = (Button)findViewById(R.id.StopBtn);
		NextBtn = (Button)findViewById(R.id.ForwardBtn);
		FullScrBtn = (Button)findViewById(R.id.FullBtn);
		ReturnBtn = (Button)findViewById(R.id.ReturnBtn);
		PreviewBtn = (Button)findViewById(R.id.PreviewBtn);
		
		MMPreView = (GridView)findViewById(R.id.VideoGrid);
		
		bt_AddMark_video = (Button) findViewById(R.id.add_bookmark_video);		
		bt_ShowMark_video = (Button) findViewById(R.id.show_bookmark_video);

    	MMListLayout = (LinearLayout)findViewById(R.id.MMListLayout);
		MMList = (MMplayListView)findViewById(R.id.MMList);		
		MMList.setDividerHeight(1);
		MMList.setPadding(3, 0, 3, 0);
		
		MMList.setUIStyle(mUIStyle);
		switch(mUIStyle)
		{
			case 0:
					MMList.setResourceID_unselectd(R.drawable.playlist_unselected);
					MMList.setResourceID_selectd(R.drawable.playlist_selected);
					MMList.setResourceID_playing(R.drawable.playlist_playing);
					MMList.setResourceID_selplaying(R.drawable.playlist_selplaying);
					MMList.setResourceID_focusselected(R.drawable.playlist_focusselected);
					MMList.setResourceID_unfocusselected(R.drawable.playlist_unfocusselected);
					MMList.setFontColor_playing(Color.WHITE);
					MMList.setFontColor_unplaying(Color.BLACK);
					break;
	
			case 1:
					MMList.setResourceID_unselectd(R.drawable.playlist_unselected_2);
					MMList.setResourceID_selectd(R.drawable.playlist_selected);		
					MMList.setResourceID_playing(R.drawable.playlist_playing_2);		
					MMList.setResourceID_selplaying(R.drawable.playlist_selplaying);
					MMList.setResourceID_focusselected(R.drawable.playlist_focusselected);
					MMList.setResourceID_unfocusselected(R.drawable.playlist_unfocusselected);	
					MMList.setFontColor_playing(Color.WHITE);
					MMList.setFontColor_unplaying(Color.BLACK);
					break;
	
			default:
					MMList.setResourceID_unselectd(R.drawable.playlist_unselected);
					MMList.setResourceID_selectd(R.drawable.playlist_selected);
					MMList.setResourceID_playing(R.drawable.playlist_playing);
					MMList.setResourceID_selplaying(R.drawable.playlist_selplaying);
					MMList.setResourceID_focusselected(R.drawable.playlist_focusselected);
					MMList.setResourceID_unfocusselected(R.drawable.playlist_unfocusselected);
					MMList.setFontColor_playing(Color.WHITE);
					MMList.setFontColor_unplaying(Color.BLACK);
					break;
		}
		
		MMListIndicator = (ImageView)findViewById(R.id.MMListIndicator);		
		ImageSurface = (ImageView)findViewById(R.id.ImageSurface);
		ImageSurface.setScaleType(ImageView.ScaleType.FIT_XY);
		AudioSurface = (LinearLayout)findViewById(R.id.AudioSurface);
		AudioName = (TextView)findViewById(R.id.AudioName);
		CurTime = (TextView)findViewById(R.id.CurTime);
		TotalTime = (TextView)findViewById(R.id.TotalTime);
		PlayingProcess = (LinearLayout)findViewById(R.id.PlayingProcess);
		// The progress bar is created in code and added to PlayingProcess. setPlayingProgress and
		// stopPlay_doSetUI later feed it percentage values.
		MMPlayingProcessBar = new iMediaPlayingProcessBarView(myActivity, 12, 200);
		MMPlayingProcessBar.initBar(100);
		
		switch(mUIStyle)
		{
			case 0:
					MMPlayingProcessBar.setProgressbarColor(0xfffe9807);
					break;
	
			case 1:
					MMPlayingProcessBar.setProgressbarColor(Color.WHITE);
					break;
	
			default:
					MMPlayingProcessBar.setProgressbarColor(0xfffe9807);
					break;
		}
		
		PlayingProcess.addView(MMPlayingProcessBar);
		PlayProcessBar = (LinearLayout)findViewById(R.id.PlayProcessBar);
		PlayProcessBar.setVisibility(View.INVISIBLE);
		TitleView = (TextView)findViewById(R.id.TitleView);
		MMVideoView = (WVideoView)findViewById(R.id.MMSurface);
		MMVideoView.setDisplaySize(320, 240);
		showPlayAreaImageView();

		muteButton = (ImageButton)findViewById(R.id.muteButton);  
        volumeButton = (ImageButton)findViewById(R.id.flash_volumeProcess);
        upButton = (ImageButton)findViewById(R.id.upButton);
        downButton = (ImageButton)findViewById(R.id.downButton);
        myProgress = (ProgressBar)findViewById(R.id.myProgress);

		// Every control is made non-focusable, so key focus stays with MMList, which onKeyDown and
		// dispatchTouchEvent give it explicitly.
		ReturnBtn.setFocusable(false);		
		PrevBtn.setFocusable(false);
		PlayBtn.setFocusable(false);
		PauseBtn.setFocusable(false);
		StopBtn.setFocusable(false);   
		NextBtn.setFocusable(false);  
		FullScrBtn.setFocusable(false); 
		PreviewBtn.setFocusable(false);
		ImageSurface.setFocusable(false); 
		AudioSurface.setFocusable(false); 
		MMVideoView.setFocusable(false);
		CurTime.setFocusable(false); 
		TotalTime.setFocusable(false);
		MMPlayingProcessBar.setFocusable(false); 
		muteButton.setFocusable(false);
        upButton.setFocusable(false);
        downButton.setFocusable(false);
        myProgress.setFocusable(false);
	}
	
	/**
	 * These three methods each show exactly one of the image, video and audio areas. Hidden areas
	 * are GONE, so they take no layout space.
	 */
	private void showPlayAreaImageView ()
	{
	    ImageSurface.setVisibility(View.VISIBLE);
	    MMVideoView.setVisibility(View.GONE);
	    AudioSurface.setVisibility(View.GONE);
	}
	
	private void showPlayAreaVideoView()
	{
	    ImageSurface.setVisibility(View.GONE);
	    MMVideoView.setVisibility(View.VISIBLE);
	    AudioSurface.setVisibility(View.GONE);
	}
	
	private void showPlayAreaAudioView()
	{
	    ImageSurface.setVisibility(View.GONE);
	    MMVideoView.setVisibility(View.GONE);
	    AudioSurface.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A single onClick serves every button. Video completion and prepared events come back to this
	 * activity, the context menu on the video is emptied, and touching a playing video asks for
	 * full screen.
	 */
	private void SetListener()
	{
		PrevBtn.setOnClickListener(this);
		PlayBtn.setOnClickListener(this);
		PauseBtn.setOnClickListener(this);
		NextBtn.setOnClickListener(this);
		FullScrBtn.setOnClickListener(this);
		ReturnBtn.setOnClickListener(this);
		PreviewBtn.setOnClickListener(this);
		StopBtn.setOnClickListener(this);
		bt_AddMark_video.setOnClickListener(this);
		bt_ShowMark_video.setOnClickListener(this);
		muteButton.setOnClickListener(this);
	    upButton.setOnClickListener(this);
	    downButton.setOnClickListener(this);		
		
		MMList.setOnItemClickListener(MMListlistener);
		MMList.setOnItemSelectedListener(MMListItemSelListener);
		MMList.setOnKeyListener(MMListKeyListener);
	    MMList.setOnScrollListener(MMListScrollListener);
	    MMList.setQuickBtnOnClickListener(MMListItemQuickBtnClickListener);
	    MMList.setQuickBtnOnTouchListener (MMListItemQuickBtnTouchListener);
	    MMList.setCacheColorHint(Color.TRANSPARENT);
		
		MMVideoView.setOnCompletionListener(this);
		MMVideoView.setOnPreparedListener(this);
	    MMVideoView.setOnCreateContextMenuListener(MenuListener);
	    MMVideoView.setOnTouchListener(VideoViewTouchListener);
		// Keeps the screen on while the video surface is shown.
		MMVideoView.getHolder().setKeepScreenOn(true);
	}
	
	/**
	 * @param flag the flag_finish to set
	 */
	public void setFlag_ActivityFinish(boolean flag) {
		flag_finish = flag;
	}
	
	/**
	 * One handler for both layouts. ReturnBtn2 and the four page buttons exist only while the
	 * preview layout is shown, since they are looked up in the PreviewBtn branch.
	 */
	@Override
	public void onClick(View v){
		switch(v.getId()){
		  case R.id.ReturnBtn2:
			  iLog.i("ReturnBtn2", ": Return Button!", iLog.getLineNumber(new Exception()));
			  
			  // Leaving the preview rebuilds the room layout and restarts the timer that
			  // PreviewBtn cancelled.
			  if(gPreviewShown)
			  {
				  ShowPreviewLayout();
				  CreateTimer();
				  gPreviewShown = !gPreviewShown;
			  }
			  else
			  {  
				  doExit_ActivitySimulation();
			  }
			  
			  break;
			  
		  // Each page button updates the enabled state and reloads the page; -1 means no cell on
		  // the new page plays.
		  case R.id.FirstPageBtn:
				if(mPreViewCurrentPage != 0)
				{
					mPreViewCurrentPage = 0;
					doPreView_PageControl();
					doPreView_PageLoad(-1);
				}
			  break;
			  
		  case R.id.PrePageBtn:
			  iLog.i("PrePageBtn", "" + (mPreViewCurrentPage - 1), iLog.getLineNumber(new Exception()));
				if(mPreViewCurrentPage > 0)
				{
					mPreViewCurrentPage --;
					doPreView_PageControl();
					doPreView_PageLoad(-1);
				} 
			  break;

		  case R.id.NextPageBtn:
			  iLog.i("PrePageBtn", "" + (mPreViewCurrentPage + 1), iLog.getLineNumber(new Exception()));
				// For example, with 3 pages, page index 2 is the last one, so Next does nothing
				// there.
				if(mPreViewCurrentPage < mPreViewPagesCount - 1)
				{
					mPreViewCurrentPage ++;
					doPreView_PageControl();
					doPreView_PageLoad(-1);
				}			  			    			    	    
			  break;

		  case R.id.LastPageBtn:
			  iLog.i("LastPageBtn", "" + (mPreViewPagesCount - 1), iLog.getLineNumber(new Exception()));
				if(mPreViewCurrentPage != mPreViewPagesCount - 1)
				{
					mPreViewCurrentPage = mPreViewPagesCount - 1;
					doPreView_PageControl();
					doPreView_PageLoad(-1);
				} 
			  break;
				
		  // The mute is lifted first so that the raise is heard. FLAG_SHOW_UI shows the system
		  // volume panel, and the level is read back because the system clamps it.
		  case R.id.upButton:
				CloseMute_BeforeAdjustVolume();
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	
			 	myProgress.setProgress(volume);
	
			 	volumeDrawPic(volume);
			 	break;
		  
		  case R.id.downButton:
				CloseMute_BeforeAdjustVolume();
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	
			 	myProgress.setProgress(volume);
	
				volumeDrawPic(volume);
				break;
		  
		  // Toggles the mute and shows the matching speaker image.
		  case R.id.muteButton:
			  muteFlag = !muteFlag;
			  mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, muteFlag);

			  if(muteFlag)
			  {
				  muteButton.setBackgroundResource(R.drawable.speakoffbutton_2);
			  }
			  else
			  {
				  muteButton.setBackgroundResource(R.drawable.speakonbutton_2);			    		  
			  }
			  break;		  
		  
		  case R.id.ReturnBtn:
			  iLog.i("onClick", ": Return Button!", iLog.getLineNumber(new Exception()));
			  
			  if(gPreviewShown)
			  {
				  ShowPreviewLayout();
				  CreateTimer();
				  gPreviewShown = !gPreviewShown;
			  }
			  else
			  {  
				  doExit_ActivitySimulation();
			  }
			  
			  break;

		  case R.id.add_bookmark_video:
			  showAddDialog();
			  break;
		  case R.id.show_bookmark_video:
			  showSelectDialog();
			  break;
		  			    			    	    			    	    
		  // Replaces the whole content view with the preview grid. The timer is cancelled so that
		  // no tick updates room views that are no longer shown, and the page state is reset to
		  // the first page.
		  case R.id.PreviewBtn:
			  iLog.i("Show Preview Layout", ": Show Layout!", iLog.getLineNumber(new Exception()));
			  
			  myActivity.setContentView(R.layout.mmpreview);
				
			  if (playTimer != null)
			  {
				  iLog.i("   R.id.PreviewBtn   ", ":  ---------   playTimer.cancel()!    ------------",
						  iLog.getLineNumber(new Exception()));
				 
				  playTimer.cancel();
			  }		  
	
			  ReturnBtn2 = (Button)findViewById(R.id.ReturnBtn2);
			  ReturnBtn2.setOnClickListener(this);
			  
			  FirstPageBtn = (Button)findViewById(R.id.FirstPageBtn);
			  FirstPageBtn.setOnClickListener(this);
			  
			  PrePageBtn = (Button)findViewById(R.id.PrePageBtn);
			  PrePageBtn.setOnClickListener(this);
			  
			  NextPageBtn = (Button)findViewById(R.id.NextPageBtn);
			  NextPageBtn.setOnClickListener(this);
			  
			  LastPageBtn = (Button)findViewById(R.id.LastPageBtn);
			  LastPageBtn.setOnClickListener(this);
					  
			  MMPreView = (GridView)findViewById(R.id.VideoGrid);
			  MMPreView.setHorizontalSpacing(20);
			  MMPreView.setVerticalSpacing(10);
			  MMPreView.setVerticalScrollBarEnabled(true);
			  MMPreView.setStretchMode(GridView.NO_STRETCH);
			  MMPreView.setNumColumns(GRID_NUMCOLUMNS);
			  MMPreView.setColumnWidth(GRID_COLUMNWIDTH);
			  
			  MMPreView.setOnItemClickListener(MMGridlistener);
			  MMPreView.setOnItemSelectedListener(MMGridItemSelListener);
				//obtain video file names
				mVideoFileCount = MMPath.length - MMPath_NoPreviewCount(MMPath);
				
				iLog.i(   "   R.id.PreviewBtn   ", 
						  "  TotalCount = " + MMPath.length + ", mVideoFileCount = " + mVideoFileCount,
						  iLog.getLineNumber(new Exception()));
				
				// Previewable count = total − (encrypted or non-video). For example, 10 files with
				// 3 audio and 1 .dcf leave 6, giving 6 / 6 = 1 page; 7 videos give 1 + 1 = 2
				// pages. With none, the page count is 0 and the grid is empty.
				MMPath_NoEncrypted = new String[mVideoFileCount];
				MMPath_NoEncryptedFileName (MMPath);
				mPreViewPagesCount =  mVideoFileCount / GRID_MM_VIEW_PER_PAGE;
				if(mVideoFileCount % GRID_MM_VIEW_PER_PAGE != 0) mPreViewPagesCount ++;
		    	mPreViewCurrentPage = 0;
		    	
		    	doPreView_PageControl();
		    	doPreView_PageLoad(-1);
		    	
		    	gPreviewShown = true;
			  
		    	break;
		    	
		  case R.id.PlayBtn:
			  iLog.i("onClick", ": Play Button!", iLog.getLineNumber(new Exception()));
			  
			  StateEntry(EVN_MM_PLAY);
			  
			  break;
			  
		  case R.id.PauseBtn:
			  iLog.i("onClick", "  :    Pause Button!", iLog.getLineNumber(new Exception()));
			  
			  StateEntry(EVN_MM_PAUSE);
			  
			  break;
			  
		  case R.id.StopBtn:
			  iLog.i("onClick", ": Stop Button!", iLog.getLineNumber(new Exception()));
			  
			  // The title is reset after the event, whichever state handled the stop, or if none
			  // did.
			  StateEntry(EVN_MM_STOP);
			  TitleView.setText(R.string.file_selecting);
			  
			  break;
			  
		  // Backward and Forward seek 10 seconds within the loaded video; they do not change
		  // files.
		  case R.id.BackwardBtn:
			  iLog.i("onClick", ": Prev Button!", iLog.getLineNumber(new Exception()));
			  
			  StateEntry(EVN_MM_PREV);
			  
			  break;

		  case R.id.ForwardBtn:
			  iLog.i("onClick", ": Next Button!", iLog.getLineNumber(new Exception()));
			  
			  StateEntry(EVN_MM_NEXT);
			  
			  break;
			  
		  case R.id.FullBtn:
			  iLog.i("onClick", ": Full Button!", iLog.getLineNumber(new Exception()));
			  
			  StateEntry(EVN_MM_FULLSCR);
			  
			  break;
			  
		  default:
			  iLog.i("onClick", ": other Button!", iLog.getLineNumber(new Exception()));
			  break;
		}
	}
	
	/**
	 * Every volume-change path in onClick and onKeyDown calls this first, so a muted stream never
	 * changes level unheard.
	 */
	private void CloseMute_BeforeAdjustVolume()
	{
		// Unmute and reset the mute button before the volume is adjusted
		if(muteFlag)
		{
			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			muteButton.setBackgroundResource(R.drawable.speakonbutton_2);

			muteFlag = false;
		}
	}
	
	/**
	 * One page disables all four buttons. On the first of several pages only Prev is disabled, on
	 * the last only Next, and on middle pages all are enabled; disabled buttons get gray text. For
	 * example, page index 1 of 3 matches the third block.
	 */
	private void doPreView_PageControl()
	{
		if(mPreViewCurrentPage == 0)
		{
			if(mPreViewPagesCount == 1)
			{
				FirstPageBtn.setEnabled(false);				
				FirstPageBtn.setTextColor(Color.GRAY);
				PrePageBtn.setEnabled(false);				
				PrePageBtn.setTextColor(Color.GRAY);
				
				NextPageBtn.setEnabled(false);				
				NextPageBtn.setTextColor(Color.GRAY);				
				LastPageBtn.setEnabled(false);				
				LastPageBtn.setTextColor(Color.GRAY);
			}
			else
			{
				FirstPageBtn.setEnabled(true);				
				FirstPageBtn.setTextColor(Color.WHITE);				
				PrePageBtn.setEnabled(false);				
				PrePageBtn.setTextColor(Color.GRAY);
				
				NextPageBtn.setEnabled(true);				
				NextPageBtn.setTextColor(Color.WHITE);				
				LastPageBtn.setEnabled(true);				
				LastPageBtn.setTextColor(Color.WHITE);	  						
			}
		}
		if(
				(mPreViewCurrentPage == mPreViewPagesCount - 1)	&&
				(mPreViewPagesCount > 1)								
			)
		{
			FirstPageBtn.setEnabled(true);				
			FirstPageBtn.setTextColor(Color.WHITE);				
			PrePageBtn.setEnabled(true);				
			PrePageBtn.setTextColor(Color.WHITE);
			
			NextPageBtn.setEnabled(false);				
			NextPageBtn.setTextColor(Color.GRAY);				
			LastPageBtn.setEnabled(true);				
			LastPageBtn.setTextColor(Color.WHITE);	  									
		}
		if(
				(mPreViewCurrentPage != mPreViewPagesCount - 1)	&&
				(mPreViewCurrentPage != 0) 							&&
				(mPreViewPagesCount > 1)
			)
		{
			FirstPageBtn.setEnabled(true);				
			FirstPageBtn.setTextColor(Color.WHITE);				
			PrePageBtn.setEnabled(true);				
			PrePageBtn.setTextColor(Color.WHITE);
			NextPageBtn.setEnabled(true);				
			NextPageBtn.setTextColor(Color.WHITE);				
			LastPageBtn.setEnabled(true);				
			LastPageBtn.setTextColor(Color.WHITE);	  										
		}
	}
		
	/**
	 * Shows one page of MMPath_NoEncrypted. With 6 per page and 8 videos, page 1 spans 6..11,
	 * clamped to 6..7, which gives two cells. nSelectPlayingIndex is a position within the page,
	 * not within the whole list.
	 */
	private void doPreView_PageLoad(int nSelectPlayingIndex)
	{
		int nLBound = mPreViewCurrentPage * GRID_MM_VIEW_PER_PAGE;
		int nUBound = (mPreViewCurrentPage + 1) * GRID_MM_VIEW_PER_PAGE - 1;
		
		if(nUBound > mVideoFileCount - 1) nUBound = mVideoFileCount - 1;
		
		Bitmap[] bmpArray = new Bitmap[nUBound - nLBound + 1];	
		String[] strArrayPath = new String[nUBound - nLBound + 1];
		
		for(int ii = nLBound; ii <= nUBound; ii++)
		{
			// Thumbnails are extracted one by one on the calling thread each time a page loads; a
			// failed extraction stores null.
			bmpArray[ii - nLBound] = createVideoThumbnail(MMPath_NoEncrypted[ii]);
			strArrayPath[ii - nLBound] = MMPath_NoEncrypted[ii];
		}
		
		// A new adapter is made for every load, so the grid rebuilds every cell, including the one
		// that plays.
		adp = new ImageAdapter(myActivity);
		adp.setBmpArray(bmpArray);
		adp.setVideoPathArray(strArrayPath);
		adp.setSelectPlayingIndex(nSelectPlayingIndex);
		
		iLog.i("setSelectPlayingIndex:", "" + nSelectPlayingIndex, iLog.getLineNumber(new Exception()));

		MMPreView.setAdapter(adp);
		
		iLog.i("setSelectPlayingIndex After:", "" + nSelectPlayingIndex, iLog.getLineNumber(new Exception()));

	}

	/**
	 * Returning false leaves touch events unconsumed by the activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		iLog.i("onTouchEvent:", "" + event.getAction(), iLog.getLineNumber(new Exception()));
		
		return false;
	}
	
	/**
	 * Back leaves the preview or exits. The D-pad and the raw codes 102 and 103 move focus to the
	 * list and are consumed. Enter and Center depend on the state. The volume keys only redraw the
	 * icon for the expected next level and then fall through to return false, so the system still
	 * changes the volume.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		iLog.i("++++  MultiMediaRoom  onKeyDown  ++++", 
					"  keyCode= " + keyCode + "  !!!!!!", iLog.getLineNumber(new Exception()));
		
		switch (keyCode) {
		  case KeyEvent.KEYCODE_BACK:
			  if(gPreviewShown)
			  {
				iLog.i("onKeyDown", "KEYCODE_BACK:" + keyCode, iLog.getLineNumber(new Exception()));
				
				ShowPreviewLayout();
				CreateTimer();
				gPreviewShown = !gPreviewShown;
				
				return true;
			  }
			  else
			  {  
				  doExit_ActivitySimulation();
				  return true;
			  }
		   
		  case KeyEvent.KEYCODE_DPAD_UP:
		  case KeyEvent.KEYCODE_DPAD_DOWN:
		  case KeyEvent.KEYCODE_DPAD_LEFT:
		  case KeyEvent.KEYCODE_DPAD_RIGHT:
			  if(MMList != null)
			  {
				  
				iLog.i("++++  MultiMediaRoom  onKeyDown  ++++", 
							"  keyCode= " + keyCode + "  !!!!!!", iLog.getLineNumber(new Exception()));

					MMList.requestFocus();
					MMList.setFocused(true);				
			  }
			  return true;
		  
		  case 102:
		  case 103:
			  if(MMList != null)
			  {

				  iLog.i("++++  MultiMediaRoom  onKeyDown  ++++", 
							"  keyCode= " + keyCode + "  !!!!!!", iLog.getLineNumber(new Exception()));
				  
				  MMList.requestFocus();
				  MMList.setFocused(true);				
			  }

			  return true;
		  
		  case KeyEvent.KEYCODE_DPAD_CENTER:
		  case KeyEvent.KEYCODE_ENTER:	  
			  return KeyProcess_Enter ();


		  case KeyEvent.KEYCODE_VOLUME_UP:
				{
					CloseMute_BeforeAdjustVolume();
					
					AudioManager audioManager = (AudioManager)myActivity.getSystemService(Context.AUDIO_SERVICE); 
					
					volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
					
					// The icon level is predicted as the current level plus 1, capped at 15. For
					// example, 15 stays 15 and 7 draws as 8, which is the third icon.
					if(volume < TotalVolume)
					{
						volume ++;						
					}			
					volumeDrawPic(volume);				
				}
				
				break;
				
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				{
					CloseMute_BeforeAdjustVolume();
					
					AudioManager audioManager = (AudioManager)myActivity.getSystemService(Context.AUDIO_SERVICE); 
					
					volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					
					if(volume > 0)
					{
						volume --;
					}			
					volumeDrawPic(volume);			
				}
				
				break;
		}

		return false;
	}

	/**
	 * Every touch first clears the list's focused flag and gives it focus, then is dispatched as
	 * usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
    {
			iLog.i("++++    MMR  dispatchTouchEvent    ++++", 
					"    !!!!", iLog.getLineNumber(new Exception()));

			if(MMList != null)
			{
				MMList.setFocused(false);
				MMList.requestFocus();			
			}

            return super.dispatchTouchEvent(ev);
    }

	/**
	 * Any key marks the room as driven by keys, which lets the list selection callbacks act.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		iLog.i("MMListKeyListener", "-----dispatchKeyEvent------", iLog.getLineNumber(new Exception()));
		
		flagKeyPressed = true;

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Quick play button of a playlist item.
	 */
	View.OnClickListener MMListItemQuickBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.i("MMListItemQuickBtnClickListener onClick", ": Play Button!");
			
			// Plays whatever MMIndex names. The list callbacks keep MMIndex in step with the
			// selection.
			StateEntry(EVN_MM_PLAY);
		}
	};
	
	View.OnTouchListener MMListItemQuickBtnTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			v.setBackgroundResource(R.drawable.qckplaybutton);
			
			// Returning false lets the click listener still fire after the background is reset.
			return false;
		}
	};
	
	
	/**
	 * A click selects and previews the item but does not start playback; Enter, the play button or
	 * the quick button does that.
	 */
	AdapterView.OnItemClickListener MMListlistener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			iLog.i("++++++++   OnItemClickListener   ++++++++", ":  onItemClick!" + position,
			iLog.getLineNumber(new Exception()));

			MMIndex = position;
			MMList.setCurPos (position);
			
			view.setSelected(true);
			MMList_ItemSelected();	
		}
	};
	
	AdapterView.OnItemSelectedListener MMListItemSelListener = new AdapterView.OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			iLog.i("OnItemSelectedListener", 
				":  ++++++++  OnItemSelected!  ++++++++  " + position, iLog.getLineNumber(new Exception()));

			// Selection changes made by code before any key press, such as setSelection in
			// doResume, are ignored here.
			if(flagKeyPressed == true)
			{
				MMIndex = position;
				MMList.setCurPos (position);
				MMList.setFocused(true);
				MMList_ItemSelected();
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	};
	
	View.OnKeyListener MMListKeyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			iLog.i("MMListKeyListener", "-----OnKeyListener------", iLog.getLineNumber(new Exception()));
			
			boolean bRet = false;
			
			// Only the key-down half of Enter or Center is handled, and other keys return false so
			// the list handles them.
			if(event.getAction() == KeyEvent.ACTION_DOWN) 
			{
				iLog.i("MMListKeyListener  OnKeyListener", "  gState :" + gState, iLog.getLineNumber(new Exception()));

				switch(keyCode) 
				{
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						bRet = KeyProcess_Enter ();
						break;
						
					default:
						break;
				}
			}
					
			return bRet;
		}			
	};
	
	/**
	 * Clearing and closing the menu leaves the video view without a long-press menu.
	 */
	View.OnCreateContextMenuListener MenuListener=new View.OnCreateContextMenuListener(){
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) 
		{
			 iLog.i("OnCreateContextMenuListener", "abc test!", iLog.getLineNumber(new Exception()));
			 menu.clear();	 
			 menu.close();
		}		
	};

		
	AdapterView.OnItemClickListener MMGridlistener=new AdapterView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			iLog.i("MMGridlistener", ":  onItemClick!" + position, iLog.getLineNumber(new Exception()));

			// Reloads the current page with the clicked cell as the playing video; position is
			// within the page.
			doPreView_PageLoad(position);
		}
	};
	
	AdapterView.OnItemSelectedListener MMGridItemSelListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
			iLog.i("MMGridItemSelListener", 
						":  onItemSelected!" + position, iLog.getLineNumber(new Exception()));
	  	  }
	  	  
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	};
	
	/**
	 * Scans gMMPath and its form without the sdcard segment. For example, "/sdcard/Movies/" splits
	 * into ["", "sdcard", "Movies"], which gives "/Movies/". Entries from that second path come
	 * first, card entries are added only if their name is not already present (ignoring case), and
	 * the result is sorted by name.
	 */
	public void SetMMListAdapter()
	{
	    MMFileManager MMFileMang = new MMFileManager();
	    
	    iLog.i("----    SetMMListAdapter    ----", ", gMMPath = " + gMMPath, iLog.getLineNumber(new Exception()));
	    
	    String[] arrMMData_SDCard = MMFileMang.getMMFile(gMMPath, "", 0);	    
	    String strMMPath_InnerFlash = "/";
	    
    	String[] paths = gMMPath.split("/");
    	int nItemIndex = getItemIndexOfStrings(paths, "sdcard", false);
		if(nItemIndex != -1)
		{
			for(int i = (nItemIndex + 1); i < paths.length; i ++)
			{
				strMMPath_InnerFlash += paths[i].trim() + "/";
			}
			iLog.i("  MMPath in the Inner Flash  ", 
						" strMMPath_InnerFlash = " + strMMPath_InnerFlash, 
						iLog.getLineNumber(new Exception()));
		}
		else
		{
			// Without an "sdcard" segment both scans read the same directory, and the duplicate
			// check below keeps only one copy of each name.
			strMMPath_InnerFlash = gMMPath;
			iLog.i("  gMMPath == strMMPath_InnerFlash  ", 
					" strMMPath_InnerFlash = " + strMMPath_InnerFlash, 
					iLog.getLineNumber(new Exception()));
		}
	    
	    String[] arrMMData_InnerFlash = MMFileMang.getMMFile(strMMPath_InnerFlash, "", 0);

	    int len = 0;
	    if(arrMMData_SDCard != null)
	    {
	    	len += arrMMData_SDCard.length;
	    }
	    if(arrMMData_InnerFlash != null)
	    {
		    len += arrMMData_InnerFlash.length;
	    }
	    
	    // Both arrays are sized for the worst case. nNextIndex counts the filled slots; the rest
	    // stay null and are never sorted or copied.
	    String[] arrMMData_All = new String[len];
	    String[] arrMMPath_All = new String[len];
	    
	    int nNextIndex = 0;
	    
	    if(arrMMData_InnerFlash != null)
	    {
		    for(int i = 0; i < arrMMData_InnerFlash.length; i ++)
		    {
		    	arrMMData_All[nNextIndex] = arrMMData_InnerFlash[i];
		    	arrMMPath_All[nNextIndex] = strMMPath_InnerFlash + arrMMData_InnerFlash[i];
		    	nNextIndex ++;
		    }
	    }

		if(arrMMData_SDCard != null)
		{
		    for(int i = 0; i < arrMMData_SDCard.length; i ++)
		    {
		    	// Null slots past nNextIndex are skipped by the search, so only filled names count
		    	// as duplicates.
		    	nItemIndex = getItemIndexOfStrings(arrMMData_All, arrMMData_SDCard[i], true);
		    	if(nItemIndex == -1)
		    	{
			    	arrMMData_All[nNextIndex] = arrMMData_SDCard[i];
			    	arrMMPath_All[nNextIndex] = gMMPath + arrMMData_SDCard[i];
			    	nNextIndex ++;
		    	}
		    }
		}
	    
		MMData = new String[nNextIndex];
		MMPath = new String[nNextIndex];
		
		if ((MMData != null) && (MMPath != null))
		{
			//*****************************************************************
			// Sort for every entry
			//*****************************************************************
			doArraySort_Bubble(arrMMData_All, arrMMPath_All, MMData.length);
			
			// The sort covers only the filled prefix and keeps each name paired with its path.
			// MMData and MMPath then get exactly that many entries.
			for(int i = 0; i < MMData.length; i ++)
			{
				MMData[i] = arrMMData_All[i];
				MMPath[i] = arrMMPath_All[i];
			}
			
			// An empty directory shows a toast and finishes deliberately, so doStop does not kill
			// the process; the return skips the list setup below.
			if(MMData.length <= 0)
			{
				Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.info_load_resource_failed), Toast.LENGTH_SHORT);
				if (showToast != null)
					showToast.show();
				
				setFlag_ActivityFinish(true);
				myActivity.finish();
				return;
			}
				
			MMList.setVideoList(MMData);
			
			int[] arrWidth = new int[1];
			
			// A single column width of 290 is handed to the list for its items.
			arrWidth[0] = 290;
				
			MMList.setListItemWidth(arrWidth);
				
			MMList.setListAdapter();
				
			// The scroll indicator appears only when there are more items than the five that
			// MMLIST_DISPLAY_ITEMCOUNT allows on screen.
			if(MMList.getCount()<= MMLIST_DISPLAY_ITEMCOUNT)
			{
				MMListIndicator.setVisibility(View.INVISIBLE);
			}
			else
			{
				MMListIndicator.setVisibility(View.VISIBLE);
			}
	
			// The first item is selected and previewed, and the list takes focus so keys reach it.
			MMIndex = 0;
				
			MMList.setSelected(true);
			MMList.setClickable(true);
			MMList.setFocusable(true);
			MMList.setPressed(true);
			MMList.requestFocus();

			// The placeholder is looked up first in the path without the sdcard segment and then
			// in the card path; it may remain null.
			mmvideo_encrypted = Drawable.createFromPath(strMMPath_InnerFlash + "01.png");
			if (mmvideo_encrypted == null)
			{
				iLog.i("----  Drawable  mmvideo_encrypted  ----", "  --  NULL  --", iLog.getLineNumber(new Exception()));
				
				mmvideo_encrypted = Drawable.createFromPath(gMMPath + "01.png");
				if (mmvideo_encrypted == null)
				{
					iLog.i("----  Drawable  mmvideo_encrypted  ----", "  --  SD CARD NULL  --", iLog.getLineNumber(new Exception()));
				}
			}
			
			showMediaFilePreviewInfo(MMIndex);
			
			MMList.setSelPos(MMIndex);
		}
		else
		{
			Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.no_enough_memory), Toast.LENGTH_SHORT);
			if (showToast != null)
				showToast.show();
		}

	}
	
	/**
	 * Ascending bubble sort by String.compareTo, which is case-sensitive, so upper-case initials
	 * sort first: ["b","A","a"] becomes ["A","a","b"]. Paths are swapped along with names. nLength
	 * must not exceed either array, and the first nLength entries must be non-null.
	 */
	private void doArraySort_Bubble(String[] arrData, String[] arrPath, int nLength)
	{
		if ((arrData != null) && (arrPath != null))
		{
			String strTemp;
			
			for(int i = nLength - 1; i > 0; i --)
			{
				for (int j = 0; j < i; j ++)
				{
					if (arrData[j].compareTo(arrData[j + 1]) > 0)
					{
						strTemp = arrData[j];
						arrData[j] = arrData[j + 1];
						arrData[j + 1] = strTemp;

						strTemp = arrPath[j];
						arrPath[j] = arrPath[j + 1];
						arrPath[j + 1] = strTemp;
					}
				}
			}
		}
		else
		{
			iLog.i(
						"--  -- doArraySort_Bubble --  ", 
						"  --  NULL  --", iLog.getLineNumber(new Exception()));
		}
			
	}
	
	/**
	 * Refreshes the play area for the selected item only when nothing is playing. For video this
	 * also requires the view itself to report not playing. An unknown type only sets the failure
	 * title.
	 */
	public void MMList_ItemSelected()
	{
		if(MMIndex != -1)
		{
			 switch(MMFile_FileType (MMPath[MMIndex])){
				 case FILETYPE_VIDEO:
					 if( (MMVideoView == null) || (!(MMVideoView.isPlaying())&&(!mPlaying)) )
					 {
						 MMList_ItemSelected_Video();
					 }
					 break;
				 case FILETYPE_AUDIO:
					 if(!mPlaying)
					 {
						 showAudioFilePreviewInfo(MMIndex);
					 }
					 break;
				 case FILETYPE_FLASH:
					 if(!mPlaying)
					 {
						 showFlashFilePreviewImage(MMIndex);
					 }
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
	}
	

	/**
	 * Reselecting the loaded but idle video shows its surface and draws the pause icons, while
	 * gState becomes INIT. The next play event then comes from INIT with gIndex == MMIndex, so it
	 * resumes with start() instead of reloading.
	 */
	private void MMList_ItemSelected_Video()
	{
		if(gIndex == MMIndex)
		{
			showPlayAreaVideoView();		    

			gState = STE_MM_INIT_s0;
			// The overload draws icons for the paused state without changing gState.
			Variable_gState_Changed(STE_MM_PAUSE_s2);

			TitleView.setText(R.string.file_selecting);
	
	
			PlayProcessBar.setVisibility(View.VISIBLE);
		}
		else
		{
			showVideoFilePreviewImage(MMIndex);
		}
	}
	
	private void showMediaFilePreviewInfo(int index)
	{
		if(index != -1)
		{
			 switch(MMFile_FileType (MMPath[index])){
				 case FILETYPE_VIDEO:
					 showVideoFilePreviewImage(index);
					 break;
				 case FILETYPE_AUDIO:
					 showAudioFilePreviewInfo(index);
					 break;
				 case FILETYPE_FLASH:
					 showFlashFilePreviewImage(index);
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
	}

	/**
	 * Encrypted (.dcf) videos show the placeholder. Others show their extracted frame, and if
	 * extraction returns null the play area is left as it was. In both shown cases
	 * initVideoDurationTag resets the state to INIT and hides the progress bar.
	 */
	private void showVideoFilePreviewImage(int index)
	{
		if(!MMFile_VideoEncrypted(MMPath[index]))
		{
			Bitmap btp = createVideoThumbnail(MMPath[index]);
			if(btp != null)
			{
				showPlayAreaImageView();
				
			    ImageSurface.setImageBitmap(btp);
			
			    initVideoDurationTag(0, false);
			}
		}
		else
		{
			showPlayAreaImageView();						    
		    ImageSurface.setImageDrawable(mmvideo_encrypted);
			initVideoDurationTag(0, false);
		}			
	}
	
	/**
	 * Audio files only switch to the audio area; no play, pause or stop handler has an audio
	 * branch that acts.
	 */
	private void showAudioFilePreviewInfo(int index)
	{
		showPlayAreaAudioView();
	}

	private void showFlashFilePreviewImage(int index)
	{
		showPlayAreaImageView();						    
	    ImageSurface.setImageDrawable(mmvideo_encrypted);
		initVideoDurationTag(0, false);
	}
	
	/**
	 * From INIT or PAUSE, Enter plays. While playing, Enter pauses if the selected item is the
	 * loaded one and otherwise plays the selected item. In full screen it returns false, so the
	 * key is not consumed.
	 */
	public boolean KeyProcess_Enter ()
	{
		boolean bRet = false;

		switch(gState) 
		{
			case STE_MM_INIT_s0:
			case STE_MM_PAUSE_s2:
			{
				StateEntry(EVN_MM_PLAY);	

				bRet = true;
			}
				
			break;
				
			case STE_MM_PLAY_s1:
			{
				if(gIndex == MMIndex)
				{
					StateEntry(EVN_MM_PAUSE);
				}
				else
				{
					StateEntry(EVN_MM_PLAY);
				}

				bRet = true;
			}	
	
			break;
			
		}
			
		return bRet;
	}
	
	public boolean KeyProcess_EnterEvent ()
	{
		boolean bRet = false;
		
		return bRet;
	}
	
	
    /**
     * Picks the arrow from the first visible index. At the top it is down, near the bottom it is
     * up, otherwise both. With 10 items, first index 4 gives a last index of 8 ≥ 10 − 2, so up;
     * first index 2 gives 6, so both.
     */
    private void doMMListIndicatorChange(int nIndex)
    {
    	this.listFirstDisplayIndex = nIndex;
    	this.listLastMaxDisplayIndex = this.listFirstDisplayIndex + MMLIST_DISPLAY_ITEMCOUNT - 1;
    	
    	if(listFirstDisplayIndex == 0)
		{
			MMListIndicator.setImageResource(R.drawable.list_direction_down);				    						
		}
		if(listFirstDisplayIndex > 0)
		{
			
			if(this.listLastMaxDisplayIndex >= MMList.getCount() - 2)
			{
				MMListIndicator.setImageResource(R.drawable.list_direction_up);	
			}
			else
			{
				MMListIndicator.setImageResource(R.drawable.list_direction_all);					    						    							
			}
		
		}
    }

    /**
     * Items the list shows at once; it is used for the indicator's visibility and its window.
     */
    public final int MMLIST_DISPLAY_ITEMCOUNT = 5;
    public int listFirstDisplayIndex = 0;
    public int listLastMaxDisplayIndex = 0;
    
	public AbsListView.OnScrollListener MMListScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			doMMListIndicatorChange(firstVisibleItem);
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
    					
		}
		
	};
	 
	 View.OnTouchListener VideoViewTouchListener  = new View.OnTouchListener()
	 {
		 @Override
		 public boolean onTouch(View v, MotionEvent event)
		 {
			iLog.i("----    onTouch    ----", "  --  EVN_MM_FULLSCR  --", iLog.getLineNumber(new Exception()));
			
			if((MMVideoView != null) && (MMVideoView.isPlaying()))
			{
				StateEntry(EVN_MM_FULLSCR);	 
			}
 
			// Returning false lets the touch go on to the video view after full screen is
			// requested.
			return false;
		 }				
	 };

	
    void MMSurfaceInit()
    {
	}
    
    /**
     * Get the frame of video.
     */
    private Bitmap createVideoThumbnail(String filePath)
    {
		// One retriever is reused, with a new data source per file. The duration is read only for
		// logging. A RuntimeException from the retriever yields null, which callers turn into the
		// placeholder or an unchanged view.
		if (mRetriever == null)
		{
			mRetriever = new MediaMetadataRetriever();
			
		}
		
        Bitmap bitmap = null;
        
        try
        {
        	mRetriever.setDataSource(filePath);
        	
            // Without arguments, getFrameAtTime lets the retriever choose the frame.
            bitmap = mRetriever.getFrameAtTime();
			
        	String timeDur = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			
			if (timeDur  ==  null)
			{
				iLog.i("During", "=null", iLog.getLineNumber(new Exception()));
			}
			else
			{
				iLog.i("extractMetadata During", " = "+timeDur, iLog.getLineNumber(new Exception()));
			}

        } 
        catch (RuntimeException ex) 
        {
            // Assume this is a corrupt video file.
            Log.w("createVideoThumbnail", "set data source failed");
        } 
        
       return bitmap;
    }
    
    /**
     * Resets the state to INIT, the icons and the title, and hides the progress bar. Only when
     * bChangeable is set does it also zero the bar and format the total: 3725000 ms gives sec
     * 3725, min 62, hour 1, so "01:02:05"; 95000 gives "01:35". Every caller shown passes false.
     */
    private void initVideoDurationTag(int nMilliSecond, boolean bChangeable)
    {
    	gState = STE_MM_INIT_s0;
    	Variable_gState_Changed();

    	TitleView.setText(R.string.file_selecting);
    	
    	PlayProcessBar.setVisibility(View.INVISIBLE);
    	
    	if (bChangeable)
    	{
    		MMPlayingProcessBar.setProgress(0);
    		MMPlayingProcessBar.invalidate();
    		
    		int sec = nMilliSecond/1000;
    		int min = sec/60;
    		int hour = min/60;
    		if ( hour == 0 )
    		{
    		String str = String.format("%02d:%02d", min, sec%60);
    		TotalTime.setText(""+str);
    		CurTime.setText("00:00");
    		}
    		else
    		{
    		String str = String.format("%02d:%02d:%02d", hour, min%60, sec%60);
    		TotalTime.setText(""+str);
    		CurTime.setText("00:00:00");
    		}
    	}
    }
    
    private void playVideo (int index, int pos, boolean isfull)
    {
		iLog.i("playVideo", "index=" + index, iLog.getLineNumber(new Exception()));
		
		try
		{
			// If the path cannot be opened, a toast is shown and the method returns before seeking
			// or starting.
			MMVideoView.setVideoPath(MMPath[index]);
		}
		catch (IOException e)
		{
			// A path that fails to open is reported, and nothing is sought or started.
			e.printStackTrace();
			Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.info_load_resource_failed), Toast.LENGTH_SHORT);
			if (showToast != null)
				showToast.show();
			return;
		}
		
		MMVideoView.requestFocus();
		// Seeking before start makes playback begin at pos. The state, icons and list marker are
		// updated by the callers, not here.
		MMVideoView.seekTo(pos);
		MMVideoView.start();
    }

    /**
     * Stops the loaded video, or for other types only resets the UI. gIndex is -1 afterwards, so
     * callers needing the old index must read it first.
     */
    public void stopPlay()
    {
		if (gIndex != -1)
		{
			 switch(MMFile_FileType (MMPath[gIndex])){
				 case FILETYPE_VIDEO:
						MMVideoView.stopPlayback();
				     break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }

			 stopPlay_doSetUI();
		}
    }
    
	/**
	 * Back to INIT with nothing loaded, the time at 00:00 and the bar empty.
	 */
	private void stopPlay_doSetUI()
	{
		gState = STE_MM_INIT_s0;
		Variable_gState_Changed();
		
		gIndex = -1;
	    mPlaying = false;
        
		CurTime.setText("00:00");
   	    MMPlayingProcessBar.setProgress(0);
   	    MMPlayingProcessBar.invalidate();
	}
	
	private void pausePlay()
	{
		if (gIndex != -1)
		{
			 switch(MMFile_FileType (MMPath[gIndex])){
				 case FILETYPE_VIDEO:
						MMVideoView.pause();
				     break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * Routes the end of playback for videos; the file type is taken from the loaded entry, not the
	 * selected one.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		if (gIndex != -1)
		{
			 switch(MMFile_FileType (MMPath[gIndex])){
				 case FILETYPE_VIDEO:
						onCompletion_doVideo();
				     break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
	}	

	@Override
	public void onPrepared(MediaPlayer mp) {

		if (gIndex != -1)
		{
			 switch(MMFile_FileType (MMPath[gIndex])){
				 case FILETYPE_VIDEO:
						onPrepared_doVideo();
				     break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		iLog.i("surfaceChanged", "Width:" + width + "  Height:" + height, iLog.getLineNumber(new Exception()));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	/**
	 * The completion event is sent first, and it may start the next file or stop. The time and bar
	 * written afterwards are read from MMVideoView as that handler left it.
	 */
	private void onCompletion_doVideo()
	{
		iLog.i(   "onCompletion_doVideo", 
				  " Video Over! ",
				  iLog.getLineNumber(new Exception()));
		
		StateEntry(EVN_MM_PLAY_COMPLETE);

		int sec = MMVideoView.getDuration()/1000;
		int min = sec/60;
		int hour = min/60;
		if ( hour == 0 )
		{
		String str = String.format("%02d:%02d", min, sec%60);
		CurTime.setText(""+str);
		}
		else
		{
		String str = String.format("%02d:%02d:%02d", hour, min%60, sec%60);
		CurTime.setText(""+str);
		}

		setPlayingProgress();
	}
	
	/**
	 * Caches the duration for setPlayingProgress and shows the total. Seconds are truncated, so
	 * 59999 ms shows "00:59".
	 */
	private void onPrepared_doVideo()
	{
		iLog.i("onPrepared called  ====  : Width=" + mVideoWidth,
				"  Height=" + mVideoHeight, iLog.getLineNumber(new Exception()));

		gVideoDuration = MMVideoView.getDuration();
		
		int sec = gVideoDuration/1000;
		int min = sec/60;
		int hour = min/60;
		if ( hour == 0 )
		{
		String str = String.format("%02d:%02d", min, sec%60);
		TotalTime.setText(""+str);
		}
		else
		{
		String str = String.format("%02d:%02d:%02d", hour, min%60, sec%60);
		TotalTime.setText(""+str);
		}
		
		iLog.i("onPrepared called  ====  gVideoDuration = " + gVideoDuration, 
				"  : sec = MMVideoView.getDuration()/1000 =" + sec, iLog.getLineNumber(new Exception()));
	}

	
	private void InitStateM()
    {
    	gState = STE_MM_INIT_s0;
    	Variable_gState_Changed();
    }
    
    /**
     * Called from the UI thread and, for EVN_OS_TIMER, from the Timer thread. States outside 0 to
     * 3 have no handler, so their events are dropped.
     */
    private void StateEntry(int iEvent)
    {
    	switch(gState){
    	case STE_MM_INIT_s0:
    		MM_STATE_Init_s0(iEvent);
    		break;
    	case STE_MM_PLAY_s1:
    		MM_STATE_Play_s1(iEvent);
    		break;
    	case STE_MM_PAUSE_s2:
    		MM_STATE_Pause_s2(iEvent);
    		break;
    	case STE_MM_FULLPLAY_s3:
    		MM_STATE_FullScr_s3(iEvent);
    		break;
    	default:
    		break;
    	}
    }
    
    /**
     * Refreshes the playing time, the progress bar and the scrolling title.
     */
    final Runnable mUpdateResults=new Runnable()
	{
    	// The field keeps its value between runs, but each run overwrites it before reading it.
    	int sec=0;
		@Override
		public void run() 
		{
			sec = MMVideoView.getCurrentPosition()/1000;
			
        	setPlayingCurTime();
			
			setPlayingProgress();
			

			// Each tick drops one more leading character of the title. When the offset passes the
			// length it wraps to 0: for a 20-character title the offsets go 0 through 20, then 21
			// resets to 0. setPlayingProgress also resets it near the end.
			if((sec >= 0) && (gIndex >= 0))
			{
			    // The title is the playing label plus the loaded file name without its extension.
			    String titleStr = myActivity.getString(R.string.file_playing) + FileExtension_Truncation(MMData[gIndex]);
			    if(gTitlePos > titleStr.length()) gTitlePos = 0;
				TitleView.setText(
				  titleStr.subSequence(gTitlePos, titleStr.length())
				  );
				
				gTitlePos ++;
			}
		}
		
	};
    
    //---------------------  State Entry Function -----------------------
    void MM_STATE_Init_s0(int iEvent)
    {
    	// In INIT, seek and stop act only on the loaded file when it is also selected, and timer
    	// ticks are ignored, so the time display does not update.
    	iLog.i(   "---MM_STATE_Init_s0---", 
				  "........iEvent = " + iEvent, iLog.getLineNumber(new Exception()));

    	switch(iEvent){
    	case EVN_MM_PLAY:
				MM_STATE_INIT_EventProcess_PLAY();
    		break;
    	case EVN_MM_FULLSCR:
    		break;
    	case EVN_MM_NORMAL:
    		break;
    	case EVN_MM_PAUSE:
    		break;
    	case EVN_MM_STOP:
			MM_STATE_INIT_EventProcess_STOP();
    		break;
    	case EVN_MM_NEXT:
			MM_STATE_INIT_EventProcess_NEXT();
    		break;
    	case EVN_MM_PREV:
			MM_STATE_INIT_EventProcess_PREV();
    		break;
    	case EVN_MM_PLAY_COMPLETE:
			MM_STATE_INIT_EventProcess_COMPLETE();
    		break;
    	case EVN_MM_ON_RESUME:
			MM_STATE_INIT_EventProcess_ONRESUME();
    		break; 
    	case EVN_OS_TIMER:
    		break;
    	case EVN_MM_ICON_STATE:
    		break;
    	}

    }
    
    void MM_STATE_Play_s1(int iEvent)
    {
    	iLog.i(   "......MM_STATE_Play_s1.....", 
				      "----iEvent = " + iEvent, iLog.getLineNumber(new Exception()));

    	switch(iEvent)
    	{
    	case EVN_OS_TIMER:
			// mHandler posts to the thread that created the activity, so mUpdateResults touches
			// views there. The new thread calls Looper.prepare but never loops, so it ends right
			// after posting, and one such thread is made per tick.
			myThread =  new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					mHandler.post(mUpdateResults);
				}
			});
			myThread.start();
    		break;
    	case EVN_MM_PLAY:
			MM_STATE_PLAY_EventProcess_PLAY();
    		break;
    	case EVN_MM_FULLSCR:
			MM_STATE_PLAY_EventProcess_FULLSCR();
    		break;
    	case EVN_MM_NORMAL:
    		break;
    	case EVN_MM_PAUSE:
			MM_STATE_PLAY_EventProcess_PAUSE();
    		break;
    	case EVN_MM_STOP:
			MM_STATE_PLAY_EventProcess_STOP();
    		break;
    	case EVN_MM_NEXT:
			MM_STATE_PLAY_EventProcess_NEXT();
    		break;
    	case EVN_MM_PREV:
			MM_STATE_PLAY_EventProcess_PREV();
    		break;        		
    	case EVN_MM_PLAY_COMPLETE:
			MM_STATE_PLAY_EventProcess_COMPLETE();
    		break;
    	case EVN_MM_ON_RESUME:
			MM_STATE_PLAY_EventProcess_ONRESUME();
    		break; 
    	case EVN_MM_ICON_STATE:
    		break;
    	}

    }
    
    /**
     * Timer ticks are ignored while paused, so the time and title freeze.
     */
    void MM_STATE_Pause_s2(int iEvent)
    {
    	iLog.i(   ".......MM_STATE_Pause_s2.......", 
				      "......iEvent = " + iEvent, iLog.getLineNumber(new Exception()));

    	switch(iEvent){
    	case EVN_MM_PLAY:
				MM_STATE_PAUSE_EventProcess_PLAY();
    		break;
    	case EVN_MM_FULLSCR:
    		break;
    	case EVN_MM_NORMAL:
    		break;
    	case EVN_MM_PAUSE:
				MM_STATE_PAUSE_EventProcess_PAUSE();
    		break;
    	case EVN_MM_STOP:
				MM_STATE_PAUSE_EventProcess_STOP();
    		break;
    	case EVN_MM_NEXT:
				MM_STATE_PAUSE_EventProcess_NEXT();
    		break;
    	case EVN_MM_PREV:
				MM_STATE_PAUSE_EventProcess_PREV();
    		break;
    	case EVN_MM_PLAY_COMPLETE:
				MM_STATE_PAUSE_EventProcess_COMPLETE();
    		break;
    	case EVN_MM_ICON_STATE:
    		break;
    	case EVN_MM_ON_RESUME:
			MM_STATE_PAUSE_EventProcess_ONRESUME();
    		break; 
    	}
 	
    }
    
    /**
     * Play events use the type of the selected file, while pause, stop, seek and completion use
     * the loaded one.
     */
    private void MM_STATE_INIT_EventProcess_PLAY()
    {
		if(MMIndex != -1)
		{
			switch(MMFile_FileType (MMPath[MMIndex])){
				 case FILETYPE_VIDEO:
						MM_STATE_INIT_PlayVideo();
					 break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
						MM_STATE_INIT_PlayFlash();
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
    }
    
    private void MM_STATE_PLAY_EventProcess_PLAY()
    {
		if(MMIndex != -1)
		{
			switch(MMFile_FileType (MMPath[MMIndex])){
				 case FILETYPE_VIDEO:
						MM_STATE_PLAY_PlayVideo();
					 break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
						MM_STATE_PLAY_PlayFlash();
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
    }
    
    private void MM_STATE_PAUSE_EventProcess_PLAY()
    {
		if(MMIndex != -1)
		{
			switch(MMFile_FileType (MMPath[MMIndex])){
				 case FILETYPE_VIDEO:
						MM_STATE_PAUSE_PlayVideo();
					 break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
						MM_STATE_PAUSE_PlayFlash();
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
    }
    
    /**
     * MM_STATE_PAUSE_EventProcess_PAUSE below uses the same pause path.
     */
    private void MM_STATE_PLAY_EventProcess_PAUSE()
    {
		if(gIndex != -1)
		{
			switch(MMFile_FileType (MMPath[gIndex])){
				 case FILETYPE_VIDEO:
						MM_STATE_PLAY_PauseVideo();
					 break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
    }
    
    private void MM_STATE_PAUSE_EventProcess_PAUSE()
    {
		if(gIndex != -1)
		{
			switch(MMFile_FileType (MMPath[gIndex])){
				 case FILETYPE_VIDEO:
						iLog.i("MultiMediaRoom", "<><><>Should never be excute<><><>", iLog.getLineNumber(new Exception()));
						MM_STATE_PAUSE_PauseVideo();
					 break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
    }
    
    /**
     * NEXT and PREV seek within the loaded video, in INIT only when it is also selected.
     */
    private void MM_STATE_INIT_EventProcess_NEXT()
    {
		if(gIndex != -1)
		{
			switch(MMFile_FileType (MMPath[gIndex])){
				 case FILETYPE_VIDEO:
						MM_STATE_INIT_VideoSeekNext();
					 break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
    }
    
    private void MM_STATE_PLAY_EventProcess_NEXT()
    {
		if(gIndex != -1)
		{
			switch(MMFile_FileType (MMPath[gIndex])){
				 case FILETYPE_VIDEO:
						MM_STATE_PLAY_VideoSeekNext();
					 break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
    }
    
    private void MM_STATE_PAUSE_EventProcess_NEXT()
    {
		if(gIndex != -1)
		{
			switch(MMFile_FileType (MMPath[gIndex])){
				 case FILETYPE_VIDEO:
						MM_STATE_PAUSE_VideoSeekNext();
					 break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
    }
    
    private void MM_STATE_INIT_EventProcess_PREV()
    {
		if(gIndex != -1)
		{
			switch(MMFile_FileType (MMPath[gIndex])){
				 case FILETYPE_VIDEO:
						MM_STATE_INIT_VideoSeekPrev();
					 break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
    }
    
    private void MM_STATE_PLAY_EventProcess_PREV()
    {
		if(gIndex != -1)
		{
			switch(MMFile_FileType (MMPath[gIndex])){
				 case FILETYPE_VIDEO:
						MM_STATE_PLAY_VideoSeekPrev();
					 break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
    }
    
    private void MM_STATE_PAUSE_EventProcess_PREV()
    {
		if(gIndex != -1)
		{
			switch(MMFile_FileType (MMPath[gIndex])){
				 case FILETYPE_VIDEO:
						MM_STATE_PAUSE_VideoSeekPrev();
					 break;
				 case FILETYPE_AUDIO:
					 break;
				 case FILETYPE_FLASH:
					 break;
				 default:
					 TitleView.setText(R.string.resource_support_failed);
					 break;
			 }
		}
    }
    
    /**
     * Only EVN_MM_NORMAL acts here. It reloads the loaded file at gFullPos and moves to INIT when
     * that position equals the duration, otherwise to PLAY; all other events wait until full
     * screen returns.
     */
    void MM_STATE_FullScr_s3(int iEvent)
    {
    	iLog.i(   "......MM_STATE_FullScr_s3.....", 
    				  "gIndex = " + gIndex + "  gState = " + gState, iLog.getLineNumber(new Exception()));

    	switch(iEvent){
    	case EVN_MM_FULLSCR:
    		break;
    	case EVN_MM_NORMAL:
				playVideo(gIndex, gFullPos, false);
				
    			if(gFullPos == MMVideoView.getDuration())
    			{
    				iLog.i(   "MM_STATE_FullScr_s3    ", 
							   "gFullPos == MMVideoView.getDuration() = " + gFullPos, iLog.getLineNumber(new Exception()));
    				
    				gState = STE_MM_INIT_s0;
    				Variable_gState_Changed();
    			}
    			else
    			{
    				iLog.i(   "MM_STATE_FullScr_s3    ", 
							   "MMVideoView.getDuration() = " + MMVideoView.getDuration(), iLog.getLineNumber(new Exception()));
    				
    				gState = STE_MM_PLAY_s1;
    				Variable_gState_Changed();
    			}
    		break;

    	case EVN_MM_PAUSE:
    		break;

    	case EVN_MM_STOP:
    		break;
    		
    	case EVN_MM_NEXT:
    		break;

    	case EVN_MM_PREV:
    		break;

    	case EVN_MM_PLAY_COMPLETE:
    		break;
    		
    	case EVN_OS_TIMER:
    		break;
    	case EVN_MM_ICON_STATE:
    		break;
    	}
    }
    
    /**
     * Redraws the icons for gState. The overload below draws a given state without changing
     * gState.
     */
    public void Variable_gState_Changed()
    {	
		MM_STATE_EventProcess_IconState(gState);
    }
    
    public void Variable_gState_Changed(int nState)
    {	
		MM_STATE_EventProcess_IconState(nState);
    }
    
    public void MM_STATE_EventProcess_IconState(int nState)
    {
		switch(mUIStyle)
		{
			case 0:
					MM_STATE_EventProcess_IconState_Style01(nState);
					break;
	
			case 1:
					MM_STATE_EventProcess_IconState_Style02(nState);
					break;
	
			default:
					MM_STATE_EventProcess_IconState_Style01(nState);
					break;
		}
    }
    
    /**
     * INIT shows plain buttons with full screen disabled, PLAY highlights play and enables full
     * screen only for video, and PAUSE highlights pause. Full-screen state has no case, so the
     * icons stay as they were.
     */
    private void MM_STATE_EventProcess_IconState_Style01(int nState)
    {
		switch(nState){
		case STE_MM_INIT_s0:
				PlayBtn.setBackgroundResource(R.drawable.playbutton);
				PauseBtn.setBackgroundResource(R.drawable.pausebutton);		    
				StopBtn.setBackgroundResource(R.drawable.stopbutton);	
				PrevBtn.setBackgroundResource(R.drawable.backwardbutton);	
				NextBtn.setBackgroundResource(R.drawable.forwardbutton);  
				FullScrBtn.setBackgroundResource(R.drawable.fullscreen_disabled); 
			break;
		case STE_MM_PLAY_s1:
				PlayBtn.setBackgroundResource(R.drawable.playingbutton);
				PauseBtn.setBackgroundResource(R.drawable.pausebutton);		    
				StopBtn.setBackgroundResource(R.drawable.stopbutton);	
				PrevBtn.setBackgroundResource(R.drawable.backwardbutton);	
				NextBtn.setBackgroundResource(R.drawable.forwardbutton);  
				
				if(gIndex != -1)
				{
					switch(MMFile_FileType (MMPath[gIndex]))
					{
						 case FILETYPE_VIDEO:
							FullScrBtn.setBackgroundResource(R.drawable.fullscreenbutton);
							break;
						 case FILETYPE_AUDIO:
						 case FILETYPE_FLASH:
						 default:
							FullScrBtn.setBackgroundResource(R.drawable.fullscreen_disabled); 
							break;
					}
				}
			break;		    
		case STE_MM_PAUSE_s2:
				PlayBtn.setBackgroundResource(R.drawable.playbutton);
				PauseBtn.setBackgroundResource(R.drawable.pauseingbutton);		    
				StopBtn.setBackgroundResource(R.drawable.stopbutton);	
				PrevBtn.setBackgroundResource(R.drawable.backwardbutton);	
				NextBtn.setBackgroundResource(R.drawable.forwardbutton);  
				FullScrBtn.setBackgroundResource(R.drawable.fullscreen_disabled); 
			break;		    
		}
    }
    
    private void MM_STATE_EventProcess_IconState_Style02(int nState)
    {
		switch(nState){
		case STE_MM_INIT_s0:
				PlayBtn.setBackgroundResource(R.drawable.playbutton_2);
				PauseBtn.setBackgroundResource(R.drawable.pausebutton_2);		    
				StopBtn.setBackgroundResource(R.drawable.stopbutton_2);	
				PrevBtn.setBackgroundResource(R.drawable.backwardbutton_2);	
				NextBtn.setBackgroundResource(R.drawable.forwardbutton_2);  
				FullScrBtn.setBackgroundResource(R.drawable.fullscreen_disabled_2); 
			break;
		case STE_MM_PLAY_s1:
				PlayBtn.setBackgroundResource(R.drawable.playingbutton_2);
				PauseBtn.setBackgroundResource(R.drawable.pausebutton_2);		    
				StopBtn.setBackgroundResource(R.drawable.stopbutton_2);	
				PrevBtn.setBackgroundResource(R.drawable.backwardbutton_2);	
				NextBtn.setBackgroundResource(R.drawable.forwardbutton_2);  
				
				if(gIndex != -1)
				{
					switch(MMFile_FileType (MMPath[gIndex]))
					{
						 case FILETYPE_VIDEO:
							FullScrBtn.setBackgroundResource(R.drawable.fullscreenbutton_2);
							break;
						 case FILETYPE_AUDIO:
						 case FILETYPE_FLASH:
						 default:
							FullScrBtn.setBackgroundResource(R.drawable.fullscreen_disabled_2); 
							break;
					}
				}
			break;		    
		case STE_MM_PAUSE_s2:
				PlayBtn.setBackgroundResource(R.drawable.playbutton_2);
				PauseBtn.setBackgroundResource(R.drawable.pauseingbutton_2);		    
				StopBtn.setBackgroundResource(R.drawable.stopbutton_2);	
				PrevBtn.setBackgroundResource(R.drawable.backwardbutton_2);	
				NextBtn.setBackgroundResource(R.drawable.forwardbutton_2);  
				FullScrBtn.setBackgroundResource(R.drawable.fullscreen_disabled_2); 
			break;		    
		}
    }
    
	/**
	 * Converts ms to mm:ss, or to hh:mm:ss from one hour on; for example, 754000 ms gives "12:34".
	 */
	public void setPlayingCurTime()
	{
    	int sec = MMVideoView.getCurrentPosition()/1000;
    	int min = sec/60;
    	int hour = min/60;
    	
    	if ( hour == 0 )
    	{
    		String str = String.format("%02d:%02d", min, sec%60);
    		CurTime.setText(""+str);
    	}
    	else
    	{
    		String str = String.format("%02d:%02d:%02d", hour, min%60, sec%60);
    		CurTime.setText(""+str);
    	}
	}
	
	/**
	 * Refreshes the cached duration when the view reports a different value other than -1, and
	 * replaces 0 with -1 so the division cannot be by zero. For example, position 30000 of 120000
	 * gives 25; 99 or more is shown as 100 and restarts the title scroll.
	 */
	public void setPlayingProgress()
	{
		if(gVideoDuration != MMVideoView.getDuration())
		{
			if(MMVideoView.getDuration() != -1) gVideoDuration = MMVideoView.getDuration();
		}
		
		if(gVideoDuration == 0)
		{
			gVideoDuration = -1;
		}
    
		int nProgress = 100*MMVideoView.getCurrentPosition()/gVideoDuration;
		if(nProgress >= 99)
		{
			nProgress = 100;
			gTitlePos = 0;
		}
	
		MMPlayingProcessBar.setProgress(nProgress);
		MMPlayingProcessBar.invalidate();
	}
	
	/**
	 * Fills the bar and restarts the title scroll unconditionally.
	 */
	public void setPlayingFullProgress()
	{
		int nProgress = 100;
		if(nProgress >= 99)
		{
			nProgress = 100;
			gTitlePos = 0;
		}
	
		MMPlayingProcessBar.setProgress(nProgress);
		MMPlayingProcessBar.invalidate();
	}


    public void volumeDrawPic(int CurrentVolume)
    {
		iLog.i(   "  ----  volumeDrawPic  ----", 
				   "  CurrentVolume =" + CurrentVolume, iLog.getLineNumber(new Exception()));

		switch(mUIStyle)
		{
			case 0:
					volumeDrawPic_Style01(CurrentVolume);
					break;
	
			case 1:
					volumeDrawPic_Style02(CurrentVolume);
					break;
	
			default:
					volumeDrawPic_Style01(CurrentVolume);
					break;
		}
    }
    
    /**
     * Levels fall into buckets of three: 1–3 draws one bar and 13–15 five; for example, 7 gives (6
     * / 3) + 1 = 3. 0 draws the empty icon, and levels above 15 leave the icon unchanged.
     */
    private void volumeDrawPic_Style01(int CurrentVolume)
    {
		if(CurrentVolume == 0)
		{
			volumeButton.setBackgroundResource(R.drawable.volumeempty_nor);
		}
		else
		{
			switch(((CurrentVolume - 1)/3) + 1)
			{
			case 1:
					volumeButton.setBackgroundResource(R.drawable.volumeone_nor);
					break;
			case 2:
					volumeButton.setBackgroundResource(R.drawable.volumetwo_nor);
					break;
			case 3:
					volumeButton.setBackgroundResource(R.drawable.volumethree_nor);
					break;
			case 4:
					volumeButton.setBackgroundResource(R.drawable.volumefour_nor);
					break;
			case 5:
					volumeButton.setBackgroundResource(R.drawable.volumefive_nor);
					break;
			default:
					break;
			}
		}
    }
    
    private void volumeDrawPic_Style02(int CurrentVolume)
    {
		if(CurrentVolume == 0)
		{
			volumeButton.setBackgroundResource(R.drawable.volumeempty_nor_2);
		}
		else
		{
			switch(((CurrentVolume - 1)/3) + 1)
			{
			case 1:
					volumeButton.setBackgroundResource(R.drawable.volumeone_nor_2);
					break;
			case 2:
					volumeButton.setBackgroundResource(R.drawable.volumetwo_nor_2);
					break;
			case 3:
					volumeButton.setBackgroundResource(R.drawable.volumethree_nor_2);
					break;
			case 4:
					volumeButton.setBackgroundResource(R.drawable.volumefour_nor_2);
					break;
			case 5:
					volumeButton.setBackgroundResource(R.drawable.volumefive_nor_2);
					break;
			default:
					break;
			}
		}
    }
	
	/**
	 * Cuts at the last dot: "clip.v2.mp4" gives "clip.v2". A name without a dot comes back whole,
	 * and null gives "".
	 */
	public String FileExtension_Truncation(String fileName)
	{
		String strResult = "";
		
		if(fileName != null)
		{
			strResult = fileName;
			
			int nEnd = fileName.lastIndexOf(".");
		    
			if(nEnd >= 0)
			{
				strResult = fileName.substring(0, nEnd);
			}
		}
		
		return strResult;
	}
	
	/**
	 * True only for a ".dcf" extension, in any case.
	 */
	public boolean MMFile_VideoEncrypted(String fileName)
	{
		boolean bRet = false;
		
		if(fileName != null)
		{
			int nEnd = fileName.lastIndexOf(".");
		    
			if(nEnd >= 0)
			{
				String strTemp = fileName.substring(nEnd + 1, fileName.length());
		    	
				iLog.i("----    MMFile_VideoEncrypted    ", 
						  "  strTemp = " + strTemp + 
						  "  fileName = " + fileName, iLog.getLineNumber(new Exception()));
		    	
				if(strTemp.equalsIgnoreCase("dcf"))
				{
					bRet = true;
				} 
			}
		}
		
		return bRet;
	}
	
    private final int FILETYPE_VIDEO = 1;
    private final int FILETYPE_AUDIO = 2;
    private final int FILETYPE_FLASH = 3;
    
	/**
	 * Maps extensions, in any case, to a type: mp4, 3gp and dcf are video; swf and cff are flash;
	 * mp3, amr and aac are audio. No dot or any other extension gives -1, which the callers'
	 * default branches report as unsupported.
	 */
	public int MMFile_FileType(String fileName)
	{
		int nRet = -1;
		
		if(fileName != null)
		{
			int nEnd = fileName.lastIndexOf(".");
		    
			if(nEnd >= 0)
			{
				String strTemp = fileName.substring(nEnd + 1, fileName.length());
		    	
				iLog.i("----    MMFile_FileType    ", 
						  "  strTemp = " + strTemp + 
						  "  fileName = " + fileName, iLog.getLineNumber(new Exception()));
		    	
				if(strTemp.equalsIgnoreCase("mp4") ||
					strTemp.equalsIgnoreCase("3gp") ||
					strTemp.equalsIgnoreCase("dcf")
					)
				{
					nRet = FILETYPE_VIDEO;
				} 
				else if(
							strTemp.equalsIgnoreCase("swf") ||
							strTemp.equalsIgnoreCase("cff")
						)
				{ 
					nRet = FILETYPE_FLASH;
				} 
				else if(strTemp.equalsIgnoreCase("mp3") ||
						strTemp.equalsIgnoreCase("amr") ||
						strTemp.equalsIgnoreCase("aac")
						)
				{
					nRet = FILETYPE_AUDIO;
				} 
			}
		}
		
		return nRet;
	}


	/**
	 * Counts entries that are encrypted or not video; for example, ["a.mp4","b.dcf","c.mp3"] gives
	 * 2.
	 */
	public int MMPath_NoPreviewCount(String[] filePath)
	{
		int nRet = 0;
		
		if(filePath != null)
		{
			for(int i = 0; i < filePath.length; i ++)
			{
				// Encrypted videos and files that are no video are left out of the preview.
				if(MMFile_VideoEncrypted(filePath[i]) || MMFile_FileType(filePath[i]) != FILETYPE_VIDEO) nRet ++;
			}
		}
		
		return nRet;
	}
	
	/**
	 * Keeps unencrypted videos in list order. The target array must already be sized with the
	 * complementary count, as PreviewBtn does, so every slot is filled.
	 */
	public void MMPath_NoEncryptedFileName(String[] filePath)
	{
		int nIndex = 0;
		if(filePath != null)
		{
			for(int i = 0; i < filePath.length; i ++)
			{
				if(!MMFile_VideoEncrypted(filePath[i]) && MMFile_FileType(filePath[i]) == FILETYPE_VIDEO) 
				{
					MMPath_NoEncrypted[nIndex] = filePath[i];
					nIndex ++;
				}
			}
		
			iLog.i("  --  MMPath_NoEncryptedFileName  --  ", 
					"  nIndex = " + nIndex, iLog.getLineNumber(new Exception()));
		}
	}

	/**
	 * While playing, the loaded file is bookmarked at its position. Otherwise the loaded file is
	 * used if it is selected, and any other selected file is bookmarked with -1. The position is
	 * passed as text.
	 */
	public void showAddDialog()
	{
		String strPath;
		int nPos;
		
		if(gState == STE_MM_PLAY_s1)
		{
			strPath = this.MMPath [gIndex];
			nPos = this.MMVideoView.getCurrentPosition();
		}
		else
		{
		    if(gIndex == MMIndex)
		    {
				strPath = this.MMPath [gIndex];
				nPos = this.MMVideoView.getCurrentPosition();
		    }
		    else
		    {
				strPath = this.MMPath [this.MMIndex];
				nPos = -1;
		    }
		}
		
		MMUtil.addBookMark(this.myActivity
							, 
							strPath
							, 
							nPos + ""
							, 
							0);
	}
	
	/**
	 * Records the file in the history table, choosing the file the same way as showAddDialog. The
	 * name loses its directory and extension, so "/sdcard/Movies/trip.mp4" is stored as "trip".
	 * Only video (0) and flash (1) callers reach it, and both types require an extension.
	 */
	private void addHistory(Activity activity, int type)
	{
		myActivity = activity;
		
		String strPath;
		int nPos;
		
		if(gState == STE_MM_PLAY_s1)
		{
			strPath = this.MMPath [gIndex];
			nPos = this.MMVideoView.getCurrentPosition();
		}
		else
		{
		    if(gIndex == MMIndex)
		    {
				strPath = this.MMPath [gIndex];
				nPos = this.MMVideoView.getCurrentPosition();
		    }
		    else
		    {
				strPath = this.MMPath [this.MMIndex];
				nPos = -1;
		    }
		}
		
		// These statics keep the values of this call after it returns.
		filePath = strPath;
		currentFrame = nPos + "";
		mediaType = type;
		
		String[] fileNames = filePath.split("/");
		String name = fileNames[fileNames.length - 1];
		String historyName = name.substring(0, name.lastIndexOf("."));
		
		// Once the table holds HISTORY_TABLE_SIZE rows, deleteBookHistory runs on the cursor
		// before the new row is added.
		MMDataBaseHelper mmTempHelper = new MMDataBaseHelper(myActivity);
		mmTempHelper.openTable();
		Cursor cursor = mmTempHelper.getBookHistory();
		
		// Keep the history at most 200 entries
		if(cursor.getCount() >= MMEntryView.HISTORY_TABLE_SIZE)
		{
			mmTempHelper.deleteBookHistory(cursor);
			mmTempHelper.addBookHistory(historyName, filePath, String.valueOf(mediaType));
		}
		else
		{
			mmTempHelper.addBookHistory(historyName, filePath, String.valueOf(mediaType));
		}
		cursor.close();
		mmTempHelper.closeTable();
	}
	
	public void showSelectDialog()
	{
		MMUtil.showBookMark(
				this.myActivity
				, 
				2);
	}
	  
		/**
		 * Plays the bookmarked file by its type and marks it in the list; audio does nothing.
		 */
		private void playMediaFromBookmark(int nBookMarkedPos)
		{
			if(MMIndex != -1)
			{
				 switch(MMFile_FileType (MMPath[MMIndex])){
					 case FILETYPE_VIDEO:
						playVideoFromBookmark(nBookMarkedPos);
				     	break;
					 case FILETYPE_AUDIO:
						 break;
					 case FILETYPE_FLASH:
						 playFlashFromBookmark(nBookMarkedPos);
						 break;
					 default:
						 TitleView.setText(R.string.resource_support_failed);
						 break;
				 }

				 MMList.setSelPos (MMIndex);
			}
		}
		
		/**
		 * Loads and plays the selected file from the bookmark, with a negative position starting
		 * at 0. Unlike MM_STATE_NewPlay, it adds no history entry.
		 */
		public void playVideoFromBookmark(int nBookMarkedPos)
		{
			int nStartPos;
			if (nBookMarkedPos < 0)
			{
				nStartPos = 0;
			}
			else
			{
				nStartPos = nBookMarkedPos;
			}

			gIndex = MMIndex;
			gTitlePos = 0;

    		playVideo (MMIndex, nStartPos, false);
    		
    		MM_STATE_EventProcess_PlayVideo();
		}
		
		/**
		 * The guard is cleared so the launch proceeds. The bookmarked position is not passed to
		 * the flash player.
		 */
		public void playFlashFromBookmark(int nBookMarkedPos)
		{
			mFullScreenStarting = false;
			
			MM_STATE_EventProcess_PlayFlash();
		}
		
		/**
		 * Resume handlers stop the view and restart from gOnPausePos, so a video paused before the
		 * activity paused comes back playing. In INIT, playback resumes only if the loaded file is
		 * still selected; otherwise it is fully stopped.
		 */
		private void MM_STATE_PAUSE_EventProcess_ONRESUME()
		{
			if (gIndex != -1)
			{
				 switch(MMFile_FileType (MMPath[gIndex])){
					 case FILETYPE_VIDEO:
							MM_STATE_PAUSE_Video_OnResume();
						 break;
					 case FILETYPE_AUDIO:
						 break;
					 case FILETYPE_FLASH:
						 break;
					 default:
						 TitleView.setText(R.string.resource_support_failed);
						 break;
				 }
			}
		}
		
		private void MM_STATE_PLAY_EventProcess_ONRESUME()
		{
			if (gIndex != -1)
			{
				 switch(MMFile_FileType (MMPath[gIndex])){
					 case FILETYPE_VIDEO:
							MM_STATE_PLAY_Video_OnResume();
						 break;
					 case FILETYPE_AUDIO:
						 break;
					 case FILETYPE_FLASH:
						 break;
					 default:
						 TitleView.setText(R.string.resource_support_failed);
						 break;
				 }
			}
		}
		
		private void MM_STATE_INIT_EventProcess_ONRESUME()
		{
			if (gIndex != -1)
			{
				 switch(MMFile_FileType (MMPath[gIndex])){
					 case FILETYPE_VIDEO:
							MM_STATE_INIT_Video_OnResume();
						 break;
					 case FILETYPE_AUDIO:
						 break;
					 case FILETYPE_FLASH:
						 break;
					 default:
						 TitleView.setText(R.string.resource_support_failed);
						 break;
				 }
			}
		}
		
		
		/**
		 * Final step of every video start: mark playing, enter PLAY, redraw the icons, mark the
		 * list row, show the video area and the progress bar.
		 */
		public void MM_STATE_EventProcess_PlayVideo()
		{
			mPlaying = true;
			  
		    gState = STE_MM_PLAY_s1;
		    Variable_gState_Changed();

		    MMList.setPlayingPos (gIndex);

			showPlayAreaVideoView();

			PlayProcessBar.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Pauses the view and marks the row as pausing; mPlaying false lets list browsing preview
		 * again.
		 */
		public void MM_STATE_EventProcess_PauseVideo()
		{
		    pausePlay();
		    mPlaying = false;
		    
		    gState = STE_MM_PAUSE_s2;
		    Variable_gState_Changed();
		    
		    MMList.setPausingPos (gIndex);
		}
		
		/**
		 * Clears the list marker, stops playback and then previews the selected item. The preview
		 * works because stopPlay has just set mPlaying to false.
		 */
		public void MM_STATE_EventProcess_StopVideo()
		{
    		iLog.i("  MM_STATE_EventProcess_StopVideo  : ", 
    				    " gState = " + gState + "  gIndex = " + gIndex, iLog.getLineNumber(new Exception()));

    		MMList.setPlayingPos (-1);
			MMIndex_saved = -1;
			
			if(gIndex >= 0)
			{
				MMIndex_saved = MMIndex;
			}

			stopPlay();
			
			MMList_ItemSelected();
		}
		
		/**
		 * gIndex is set before playVideo, so prepared and completion callbacks see the new file.
		 */
		public void MM_STATE_NewPlay()
		{
		  addHistory(myActivity, 0);

   		  gIndex = MMIndex;
          gTitlePos = 0;
		  playVideo(MMIndex, 0, false);
		}
		
		/**
		 * Stops the current file, previews the selection and marks the finish as deliberate so
		 * that stopping for the child activity does not kill the process. It then records history
		 * as type 1 and starts MMFlashPlayer, whose result comes back to onActivityResult.
		 */
		public void MM_STATE_EventProcess_PlayFlash()
		{
			if(!mFullScreenStarting)
			{
				mFullScreenStarting = true;
				
				stopPlay();
				MMList_ItemSelected();
				
				MMList.setPlayingPos (-1);
				
				setFlag_ActivityFinish(true);
				
				addHistory(myActivity, 1);
				
				Intent intent = new Intent(myActivity, MMFlashPlayer.class);

				intent.putExtra("PATH", 
								MMPath[MMIndex]);
				intent.putExtra("STYLE", 
						mUIStyle);
				
				myActivity.startActivityForResult(intent, 0);
			}
		}
		
		private void MM_STATE_PLAY_PauseVideo()
		{
			MM_STATE_EventProcess_PauseVideo();
		}
		
		private void MM_STATE_PAUSE_PauseVideo()
		{
			MM_STATE_EventProcess_PauseVideo();
		}
		
		/**
		 * A different file is stopped and loaded fresh; the same file resumes with start(). Either
		 * way the play bookkeeping follows.
		 */
		private void MM_STATE_INIT_PlayVideo()
		{
			if(gIndex != MMIndex)
			{
				stopPlay();
				
				MM_STATE_NewPlay();
			}
			else
			{
				gTitlePos = 0;
				
				MMVideoView.start();
			}
			MM_STATE_EventProcess_PlayVideo();
		}
		
		/**
		 * If the selected file is already the playing one, nothing happens.
		 */
		private void MM_STATE_PLAY_PlayVideo()
		{
			if(gIndex != MMIndex)
			{
				stopPlay();
				MM_STATE_NewPlay();
				
				MM_STATE_EventProcess_PlayVideo();
			}
		}
		
		/**
		 * Resuming the same file keeps the title scroll where it was; a different file starts from
		 * 0.
		 */
		private void MM_STATE_PAUSE_PlayVideo()
		{
			if(gIndex != MMIndex)
			{
				stopPlay();
				MM_STATE_NewPlay();
			}
			else
			{
				MMVideoView.start();
			}
			MM_STATE_EventProcess_PlayVideo();
		}
		
		private void MM_STATE_INIT_PlayFlash()
		{
			MM_STATE_EventProcess_PlayFlash();
		}
		
		private void MM_STATE_PLAY_PlayFlash()
		{
			MM_STATE_EventProcess_PlayFlash();
		}
		
		private void MM_STATE_PAUSE_PlayFlash()
		{
			MM_STATE_EventProcess_PlayFlash();
		}
		
		private void MM_STATE_INIT_Video_OnResume()
		{
			MMVideoView.stopPlayback();
			if(gIndex == MMIndex)
			{
				MM_STATE_EventProcess_OnResume_PlayVideo(gIndex);
			}
			else
			{
				MM_STATE_EventProcess_StopVideo();
			}
		}
		
		private void MM_STATE_PLAY_Video_OnResume()
		{
			MMVideoView.stopPlayback();

			MM_STATE_EventProcess_OnResume_PlayVideo(gIndex);
		}

		private void MM_STATE_PAUSE_Video_OnResume()
		{
			MMVideoView.stopPlayback();

			MM_STATE_EventProcess_OnResume_PlayVideo(gIndex);
		}
		
		/**
		 * gOnPausePos is the position doPause recorded.
		 */
		public void MM_STATE_EventProcess_OnResume_PlayVideo(int nIndex)
		{
			iLog.i(	  "....MM_STATE_OnResume_Play....", 
							" nIndex = " + nIndex, iLog.getLineNumber(new Exception()));

			gTitlePos = 0;

    		playVideo (nIndex, gOnPausePos, false);
    		
    		MM_STATE_EventProcess_PlayVideo();
		}
		
		/**
		 * Pauses the inline player so full screen starts at the current position, then enters the
		 * full-screen state, where only EVN_MM_NORMAL acts until the result returns.
		 */
		private void MM_STATE_PLAY_Video_FullScreen()
		{
			
			// mFullScreenStarting guards against a second launch while the first full-screen start
			// is still pending. It is cleared on pause and resume.
			if(!mFullScreenStarting)
			{
				mFullScreenStarting = true;
				
				if(MMVideoView != null)
				{
					if(MMVideoView.isPlaying())
					{
						MMVideoView.pause();
					}
				}
				
				VideoViewPlay(MMPath [gIndex]);
				
				gState = STE_MM_FULLPLAY_s3;
				Variable_gState_Changed();
			}
		}
		
		void VideoViewPlay(String strFileName)
		{
			// MMVideoView.class names a class of that name, not the WVideoView field. POS is read
			// after the pause, so it is the position that full screen starts from.
			Intent intent = new Intent(myActivity, MMVideoView.class);
			intent.putExtra("VIDEO", strFileName);
			intent.putExtra("POS", MMVideoView.getCurrentPosition());
			intent.putExtra("STYLE", mUIStyle);
			myActivity.startActivityForResult(intent, 0);
			
			// The flag is set before this activity stops for the child, so doStop does not kill
			// the process.
			setFlag_ActivityFinish(true);
		}
		
		/**
		 * Full screen is offered only for videos.
		 */
		private void MM_STATE_PLAY_EventProcess_FULLSCR() 
		{
			if(gIndex != -1)
			{
				switch(MMFile_FileType (MMPath[gIndex])){
					 case FILETYPE_VIDEO:
							MM_STATE_PLAY_Video_FullScreen();
						 break;
					 case FILETYPE_AUDIO:
						 break;
					 case FILETYPE_FLASH:
						 break;
					 default:
						 TitleView.setText(R.string.resource_support_failed);
						 break;
				 }
			}		
		}
		
		/**
		 * In each of the three states, completion of a loaded video goes to
		 * MM_STATE_EventProcess_VideoComplete.
		 */
		private void MM_STATE_PAUSE_EventProcess_COMPLETE()
		{
			if(gIndex != -1)
			{
				switch(MMFile_FileType (MMPath[gIndex])){
					 case FILETYPE_VIDEO:
							MM_STATE_PAUSE_VideoComplete();
						 break;
					 case FILETYPE_AUDIO:
						 break;
					 case FILETYPE_FLASH:
						 break;
					 default:
						 TitleView.setText(R.string.resource_support_failed);
						 break;
				 }
			}
		}
		
		private void MM_STATE_PLAY_EventProcess_COMPLETE()
		{
			if(gIndex != -1)
			{
				switch(MMFile_FileType (MMPath[gIndex])){
					 case FILETYPE_VIDEO:
							MM_STATE_PLAY_VideoComplete();
						 break;
					 case FILETYPE_AUDIO:
						 break;
					 case FILETYPE_FLASH:
						 break;
					 default:
						 TitleView.setText(R.string.resource_support_failed);
						 break;
				 }
			}
		}
		
		private void MM_STATE_INIT_EventProcess_COMPLETE()
		{
			if(gIndex != -1)
			{
				switch(MMFile_FileType (MMPath[gIndex])){
					 case FILETYPE_VIDEO:
							MM_STATE_INIT_VideoComplete();
						 break;
					 case FILETYPE_AUDIO:
						 break;
					 case FILETYPE_FLASH:
						 break;
					 default:
						 TitleView.setText(R.string.resource_support_failed);
						 break;
				 }
			}
		}
		
        
		/**
		 * In each state, stop acts only on a loaded video; in INIT only if it is also selected.
		 */
		private void MM_STATE_PAUSE_EventProcess_STOP()
		{
			if(gIndex != -1)
			{
				switch(MMFile_FileType (MMPath[gIndex])){
					 case FILETYPE_VIDEO:
							MM_STATE_PAUSE_StopVideo();
						 break;
					 case FILETYPE_AUDIO:
						 break;
					 case FILETYPE_FLASH:
						 break;
					 default:
						 TitleView.setText(R.string.resource_support_failed);
						 break;
				 }
			}
		}
		
	    private void MM_STATE_PLAY_EventProcess_STOP()
	    {
			if(gIndex != -1)
			{
				switch(MMFile_FileType (MMPath[gIndex])){
					 case FILETYPE_VIDEO:
							MM_STATE_PLAY_StopVideo();
						 break;
					 case FILETYPE_AUDIO:
						 break;
					 case FILETYPE_FLASH:
						 break;
					 default:
						 TitleView.setText(R.string.resource_support_failed);
						 break;
				 }
			}
	    }
	    
	    private int MMIndex_saved = 0;
	    private void MM_STATE_INIT_EventProcess_STOP()
	    {
			if(gIndex != -1)
			{
				switch(MMFile_FileType (MMPath[gIndex]))
				{
					 case FILETYPE_VIDEO:
						 MM_STATE_INIT_StopVideo();
						 break;
					 case FILETYPE_AUDIO:
						 break;
					 case FILETYPE_FLASH:
						 break;
					 default:
						 TitleView.setText(R.string.resource_support_failed);
						 break;
				 }
				
			}
	    }
	    
		/**
		 * Stops only when the selected item is the loaded one.
		 */
		private void MM_STATE_INIT_StopVideo()
		{
			if((gIndex == MMIndex)&&(gIndex!=-1))
			{
				MM_STATE_EventProcess_StopVideo();
			}
		}
		
		private void MM_STATE_PAUSE_StopVideo()
		{
			MM_STATE_EventProcess_StopVideo();
		}
		
	    private void MM_STATE_PLAY_StopVideo()
	    {
	    	MM_STATE_EventProcess_StopVideo();
	    }
	    
	    /**
	     * Advances only when the finished file is the selected one and not the last: with 5 files,
	     * finishing index 2 selects and plays index 3, while finishing index 4 stops. The next
	     * item goes through the play event, so a flash file launches its player and an audio file
	     * does nothing.
	     */
	    public void MM_STATE_EventProcess_VideoComplete()
	    {
			if((MMIndex < MMPath.length - 1)&&(MMIndex == gIndex))
			{
				MMIndex ++;
				MMList.setCurPos (MMIndex);
				StateEntry(EVN_MM_PLAY);
			}	
			else
			{
				MM_STATE_EventProcess_StopVideo();
			}
		
	    }
	    
		private void MM_STATE_PAUSE_VideoComplete()
		{
			MM_STATE_EventProcess_VideoComplete();
		}
		
	    private void MM_STATE_PLAY_VideoComplete()
	    {
			MM_STATE_EventProcess_VideoComplete();
	    }
	    
	    private void MM_STATE_INIT_VideoComplete()
	    {
	    	MM_STATE_EventProcess_VideoComplete();
	    }
	    
	    /**
	     * Jumps 10 s forward; within 10 s of the end it seeks to the end and starts. For example,
	     * position 50000 of 55000 leaves 5000 < 10000, so it seeks to 55000. The time and bar
	     * update at once instead of on the next tick.
	     */
	    public void MM_STATE_EventProcess_VideoSeekNext()
	    {
    		iLog.i("===   MM_STATE_EventProcess_VideoSeekNext ===", 
        			"  gState = " + gState, iLog.getLineNumber(new Exception()));
    		
    		int nPos = MMVideoView.getCurrentPosition();
    		int nDuration = MMVideoView.getDuration();
    		
    		if(nDuration-nPos < 10000)
    		{
    			MMVideoView.seekTo(nDuration);
    			MMVideoView.start();
    		}
    		else
    		{
    			MMVideoView.seekTo(nPos + 10000);
    		}
    		setPlayingCurTime();
    		setPlayingProgress();
	    }
	    /**
	     * In INIT, seeking acts only on the loaded file when it is also selected.
	     */
	    private void MM_STATE_INIT_VideoSeekNext()
	    {
    		if((gIndex == MMIndex)&&(gIndex!=-1))
    		{
    			MM_STATE_EventProcess_VideoSeekNext();
    		}
	    }
	    
	    private void MM_STATE_PLAY_VideoSeekNext()
	    {
	    	MM_STATE_EventProcess_VideoSeekNext();
	    }
	    
	    private void MM_STATE_PAUSE_VideoSeekNext()
	    {
	    	MM_STATE_EventProcess_VideoSeekNext();
	    }
	    
	    /**
	     * Jumps 10 s back, clamped at 0: 7000 gives 0 and 25000 gives 15000.
	     */
	    public void MM_STATE_EventProcess_VideoSeekPrev()
	    {
    		iLog.i("=== MM_STATE_EventProcess_VideoSeekPrev ===", 
    				        "  gState = " + gState, iLog.getLineNumber(new Exception()));

	    	int nPos = MMVideoView.getCurrentPosition();
    		if(nPos < 10000)
    		{
    			MMVideoView.seekTo(0);
    		}
    		else
    		{
    			MMVideoView.seekTo(nPos - 10000);
    		}
    		
    		setPlayingCurTime();
    		setPlayingProgress();
	    }
	    private void MM_STATE_INIT_VideoSeekPrev()
	    {
	    	if((gIndex == MMIndex)&&(gIndex!=-1))
	    	{
	    		MM_STATE_EventProcess_VideoSeekPrev();
	    	}
	    }
	    private void MM_STATE_PLAY_VideoSeekPrev()
	    {
    		MM_STATE_EventProcess_VideoSeekPrev();
	    }
	    
	    private void MM_STATE_PAUSE_VideoSeekPrev()
	    {
    		MM_STATE_EventProcess_VideoSeekPrev();
	    }

	/**
	 * Supplies the preview grid's 240×180 cells, one per bitmap. The cell whose position equals
	 * mSelectPlayingIndex becomes a WVideoView that starts playing its path; the others are
	 * thumbnails.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private Bitmap[] bmpAry;
		private String[] mVideoPathAry;
		/**
		 * The count comes from the bitmap array, so the path array must be at least as long.
		 */
		private int mCount = 0;
		private int mCurPos = 0;
		private int mSelectPlayingIndex = -1;
		boolean gPrePlayFlag = false;
		private Context mContext;
		
		public ImageAdapter(Context c)
		{
			mContext = c;
		}
		
		public ImageAdapter(AdapterView.OnItemClickListener onItemClickListener)
		{
		}
		
		public ImageAdapter(AdapterView.OnItemSelectedListener onItemSelectedListener)
		{
		}
		
		public void setSelectPlayingIndex(int nIndex)
		{
			mSelectPlayingIndex = nIndex;
		}
		
		public void setBmpArray(Bitmap[] iBmpAry)
		{
			if(iBmpAry != null)
			{
				bmpAry = iBmpAry;
				mCount = iBmpAry.length;
				iLog.i("Bitmap", " Count =" + mCount, iLog.getLineNumber(new Exception()));
			}
		}
		
		public void setVideoPathArray(String[] iVideoAry)
		{
			if(iVideoAry != null)
			{
				mVideoPathAry = iVideoAry;
				iLog.i("iVideoAry", " Count =" + mVideoPathAry.length, iLog.getLineNumber(new Exception()));
			}
		}
		
		public void setCurSelectPos(int pos)
		{
			iLog.i("setCurSelectPos:", "" + pos, iLog.getLineNumber(new Exception()));
			mCurPos = pos;
		}
		
		@Override
		public int getCount()
		{
			return mCount;
		}
		
		@Override
		public Object getItem(int position)
		{
			iLog.i("getItem:", "" + position, iLog.getLineNumber(new Exception()));
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			iLog.i("getItemId:", "" + position, iLog.getLineNumber(new Exception()));
			return position;
		}
		
		/**
		 * A recycled convertView is returned as it is; content is set only when a view is created.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			iLog.i("getView:", "" + position, iLog.getLineNumber(new Exception()));
			
			View view;
			
			// The selected cell plays the video itself, the others show a thumbnail
			if(position == mSelectPlayingIndex)
			{
				iLog.i("getView:", "" + gPrePlayFlag, iLog.getLineNumber(new Exception()));
				gPrePlayFlag = true;
				
				WVideoView CurVideoView;
				if(convertView == null)
				{
					CurVideoView = new WVideoView(mContext);
					CurVideoView.setLayoutParams(new AbsListView.LayoutParams(240, 180));
					CurVideoView.measure(240, 180);
					CurVideoView.setDisplaySize(240, 180);
					try
					{
						CurVideoView.setVideoPath(mVideoPathAry[position]);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					CurVideoView.requestFocus();
					CurVideoView.seekTo(0);
					CurVideoView.start();
					CurVideoView.setPadding(0, 0, 0, 0);
					CurVideoView.getHolder().setKeepScreenOn(true);
				}
				else
				{
					CurVideoView = (WVideoView)convertView;
				}
				view = CurVideoView;
			}
			else
			{
				ImageView imageView;
				if(convertView == null)
				{
					imageView = new ImageView(mContext);
					imageView.setLayoutParams(new AbsListView.LayoutParams(240, 180));
					imageView.setAdjustViewBounds(false);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setPadding(0, 0, 0, 0);
					// A thumbnail that failed to extract shows the room's placeholder image.
					if(bmpAry[position] != null)
					{
						imageView.setImageBitmap(bmpAry[position]);
					}
					else
					{
						imageView.setImageDrawable(mmvideo_encrypted);
					}
				}
				else
				{
					imageView = (ImageView)convertView;
				}
				view = imageView;
			}
			
			return view;
		}
	}
	
	/**
	 * Text list adapter that shows names without extensions as single ellipsized lines of size 24.
	 * Both text color states are black.
	 */
	public class VideoListAdapter extends BaseAdapter
	{
		String[] videoList;
		int mCount = 0;
		/**
		 * Starts as the room's activity at construction and is replaced by the constructor
		 * argument.
		 */
		private Context mContext = myActivity;
		
		public VideoListAdapter(Context c)
		{
			mContext = c;
		}
		
		public void setVideoList(String[] curVideoList)
		{
			if(curVideoList != null)
			{
				videoList = curVideoList;
				mCount = curVideoList.length;
			}
		}
		
		@Override
		public int getCount()
		{
			return mCount;
		}
		
		@Override
		public Object getItem(int position)
		{
			return videoList[position];
		}
		
		@Override
		public long getItemId(int position)
		{
			iLog.i("     getItemId      ", "   position = " + position, iLog.getLineNumber(new Exception()));
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView tv;
			if(convertView == null)
			{
				tv = new TextView(mContext);
			}
			else
			{
				tv = (TextView)convertView;
			}
			
			tv.setTextColor(new ColorStateList(
					new int[][]{ {android.R.attr.state_selected}, new int[0] },
					new int[]{ Color.BLACK, Color.rgb(0, 0, 0) }));
			tv.setTextSize(24.0f);
			
			tv.setText(FileExtension_Truncation(videoList[position]));
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setSingleLine(true);
			tv.setPadding(2, 16, 2, 17);
			
			// Each call also makes the parent focusable and clears its padding.
			ViewGroup viewGroup = parent;
			viewGroup.setFocusableInTouchMode(true);
			viewGroup.setFocusable(true);
			viewGroup.setPadding(0, 0, 0, 0);
			
			return tv;
		}
	}

}
