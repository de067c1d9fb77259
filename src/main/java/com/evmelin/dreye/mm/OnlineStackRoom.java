/*
 * Shows a web page in a WebView with back, forward, reload, home, text-size and close buttons, and
 * downloads the media files that the page links to. A tapped link ending in .dcf, .mp4, .3gp, .swf
 * or .cff goes to downloadFile(), whose worker thread runs prepareDownload() and posts a result
 * code to mHandler. Code 1 leads to beginDownload(), whose own thread runs startDownloadFile() to
 * stream the file to external storage and report progress through mAddFileHandler. The UI thread
 * and these threads share fields such as file, in, out, urlcon and the download flags. A partial
 * wake lock is held from onCreate() to onDestroy().
 */
package com.evmelin.dreye.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmelin.dreye.database.MMDataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

/**  
 * @Title: OnlineStackRoom.java
 * @Description: 中文傳頌網頁
 */

public class OnlineStackRoom extends Activity {
	/** webview */
	private WebView mWebView;

	/*****  this is for click back key to exit App ****/
	public MyAppShare appState=null; 
	
	/**
	 * Root layout inflated from online_stack_room; the toolbar views and the WebView container are
	 * all looked up inside it.
	 */
	private FrameLayout mMainLayout;

	/** style, value:0 */
	private int style;

	/** TextView, show playing book name */
	private TextView mTitleView;

	/** button */
	private View mBackButton;
	private View mForwardButton;
	private View mReloadButton;
	private View mHomeButton;
	private View mFontButton;
	private ImageButton exitButton;

	/** button click listener */
	private View.OnClickListener bnClickListener = new View.OnClickListener() {
		// Dispatches on the view id, so one listener serves all six toolbar buttons wired in
		// initViews(); back and forward check canGoBack()/canGoForward() first, so a tap with no
		// history does nothing.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.CloseButton:
				// come back multimediaroom
				finish();
				break;
			case R.id.HomeButton:
				// Home goes through fillWebView(), which reapplies the settings, including the
				// current text size, before loading.
				fillWebView(HOME_PAGE_URL);
				break;
			case R.id.ReloadButton:
				mWebView.reload();
				break;
			case R.id.FontButton:
				switchTextSize();
				break;
			case R.id.BackButton:
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
				break;
			case R.id.ForwardButton:
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
				break;
			default:
				break;
			}
		}
	};
	

	/** text size */
	private WebSettings.TextSize mTextSize;

	/**home page url*/
	public String HOME_PAGE_URL;

	/** intent extra key of the url to load. */
	public static final String EXTRA_FLAG_URL = "URL";

	/** path name .*/
	public  HashMap<String, String> nameMap = null;
	
	/**
	 * Partial wake lock acquired in onCreate() and released in onDestroy(); it keeps the CPU
	 * running, for example while a download thread works with the screen off.
	 */
	PowerManager.WakeLock mWakeLock;
	/**onCreate() - called with the activity is first created*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // The static myActivity lets the static historyModify(), startVideoPlayView() and the
        // handlers reach this screen; it holds the most recently created instance.
        myActivity = this;
        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        this.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XYTEST");
        this.mWakeLock.acquire();
	    downloadWanted=true;
	    // HOME_PAGE_URL must be set before any fillWebView() call, because fillWebView() falls
	    // back to it for a null or empty url.
	    HOME_PAGE_URL = getString(R.string.internet_site);
	    // The theme is set before setContentView() so that the full-screen, no-title style applies
	    // to the inflated layout.
	    setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(R.layout.online_stack_room);
        // create webview
        mWebView = (WebView) getLayoutInflater().inflate(R.layout.online_custom_webview, null) ;
        mMainLayout = (FrameLayout) this.findViewById(R.id.main_layout);
        // set scroll bar style
        mWebView.setScrollBarStyle(2);
        // set text size
        mTextSize = WebSettings.TextSize.NORMAL;
        
        // nameMap has to exist before a download, since prepareDownload() reads it; initViews()
        // must run before the first load, because the WebViewClient callbacks update mTitleView
        // and the back/forward buttons.
        initFolderName();
        initViews();

        // add webview
        LinearLayout webContainer = ((LinearLayout) mMainLayout.findViewById(R.id.WebContainer));
        // The WebView is inflated from its own layout with no parent, so it can be added to
        // WebContainer here.
        webContainer.addView(mWebView);
        // The WebView fills its container.
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // load webview
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {

            // A missing or empty "URL" extra is turned into HOME_PAGE_URL inside fillWebView().
            fillWebView(extras.getString(EXTRA_FLAG_URL));
            // The STYLE extra defaults to the current style (0) and is later passed on to the
            // player in myVideoPlay().
            style = getIntent().getIntExtra("STYLE", style);
        }
        else
        {
        	
        	fillWebView();
    
        }
		//************ this is for click back key to exit App ************/
	    appState = ((MyAppShare)getApplicationContext());
	    //The thread is to monitor the state of the appState
		if (appState.mThread != null && appState.mThread.flag) 
	   		appState.mThread.addActivityToFinish(this);
		//**********************************************/

    }

	/** button init */
    private void initViews()
    {
    	  // initViews
        mTitleView = (TextView) mMainLayout.findViewById(R.id.WebPageName);
        mBackButton = mMainLayout.findViewById(R.id.BackButton);
        mForwardButton = mMainLayout.findViewById(R.id.ForwardButton);
        mReloadButton = mMainLayout.findViewById(R.id.ReloadButton);
        mHomeButton = mMainLayout.findViewById(R.id.HomeButton);
        mFontButton = mMainLayout.findViewById(R.id.FontButton);
        exitButton = (ImageButton)mMainLayout.findViewById(R.id.CloseButton);
        exitButton.setOnClickListener(bnClickListener);
        mHomeButton.setOnClickListener(bnClickListener);
        mReloadButton.setOnClickListener(bnClickListener);
        mBackButton.setOnClickListener(bnClickListener);
        mForwardButton.setOnClickListener(bnClickListener);
        mFontButton.setOnClickListener(bnClickListener);

    }

    /**  call fillWebView(String url) to load no url webview. */
    private void fillWebView()
    {
        // Used when the intent carries no extras at all.
        fillWebView(HOME_PAGE_URL);
    }
    /**
     * load webview
     * @param url : chinese news url.
     */
    private void fillWebView(String url)
    {
        // Example: an intent whose "URL" extra is "" loads the home page instead.
        if (url == null || url.length() == 0)
        {
            url = HOME_PAGE_URL;
        }
        // The settings are reapplied on every load: JavaScript on, zoom off, no saved passwords or
        // form data, and the text size chosen with the font button.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setTextSize(mTextSize);
        // fix character error
        webSettings.setDefaultTextEncodingName("utf-8");
        // A new LinkWebViewClient is installed on every load; it keeps the title and buttons in
        // step with the page and intercepts downloadable links.
        mWebView.setWebViewClient(new LinkWebViewClient());
        mWebView.loadUrl(url);
    }

    /**
     * onStop() - called as the activity is no longer visible to the user.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    /**
     * onDestroy()  - called when the activity is finishing.
     */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the acquire() in onCreate(); the lock is released exactly once per instance.
		this.mWakeLock.release();
		// The progress dialog is dismissed so it is not left attached to a finishing activity.
		if (addfileProDialog != null) {
			addfileProDialog.dismiss();
			addfileProDialog = null;
		}
		// A download still running is stopped here. Its partial file is deleted and its streams
		// are closed; clearing downloadWanted and runFlag keeps its threads from posting a result to
		// this screen, which is gone.
		downloadWanted = false;
		runFlag = false;
		// downloadFlag is set only in beginDownload(), after prepareDownload() returned 1 and
		// assigned file, so file is non-null inside this block.
		if (downloadFlag) {
			downloadFlag = false;
			if (file.exists()) {
				file.delete();
			}
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//************ this is for click back key to exit App ************/
		if (appState.mThread != null && appState.mThread.flag) 
			appState.mThread.removeActivityToFinish(this);
		//**********************************************************/
	}

    /**
     *  change textsize
     */
	private void switchTextSize()
    {
        // Cycles NORMAL to LARGER to LARGEST and back to NORMAL; any other value would leave
        // mTextSize unchanged.
        if (mTextSize == WebSettings.TextSize.NORMAL)
        {
            mTextSize = WebSettings.TextSize.LARGER;
        }
        else if (mTextSize == WebSettings.TextSize.LARGER)
        {
            mTextSize = WebSettings.TextSize.LARGEST;
        }
        else if (mTextSize == WebSettings.TextSize.LARGEST)
        {
            mTextSize = WebSettings.TextSize.NORMAL;
        }
        // Applied to the current page at once; the stored value also makes fillWebView() keep the
        // size on later loads.
        mWebView.getSettings().setTextSize(mTextSize);
    }

    /** Set back, forward button status */
    private void setButtonsEnable()
    {
        // Called from onPageFinished(), so the button states follow the history after each loaded
        // page.
        if (mWebView.canGoBack() == true)
        	mBackButton.setEnabled(true);
        else 
        	mBackButton.setEnabled(false);
        if (mWebView.canGoForward() == true)
        	mForwardButton.setEnabled(true);
        else
        	mForwardButton.setEnabled(false);
    }

    /**
     * Set current webpage title to textview.
     * @param string : String
     */
    private void setTitle(String string)
    {
        mTitleView.setText(string);
    }
    /**
     * Set current webpage title to textview.
     */
    private void setTitle()
    {
        // Fills the title bar from the loaded page; onPageStarted() clears it first, so an old
        // title does not stay up while the next page loads.
        setTitle(mWebView.getTitle());
    }

    /** Back key goes back in the web history, or closes the page when there is none. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mWebView.canGoBack())
            {
                mWebView.goBack();
            }
            else
            {
                finish();
            }
            // Returning true consumes the Back key, so the default handling does not run in either
            // branch.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	// **************************************************************************************************
	// private class
	// **************************************************************************************************
    private class LinkWebViewClient extends WebViewClient
    {

        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Clears the title while the new page is loading.
            OnlineStackRoom.this.setTitle("");
        }

        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Once the page has loaded, the history has changed, so the buttons and the title are
            // refreshed.
            OnlineStackRoom.this.setButtonsEnable();
            OnlineStackRoom.this.setTitle();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	    // Matching is on the lowercased end of the URL, so ".../VIDEO.MP4" is caught but
        	    // ".../a.mp4?x=1" is not. Media links return true, so the WebView does not
        	    // navigate to them; .txt, .rar and .apk links show the code 6 toast and are then
        	    // passed to the default handling.
        	    if(url.toLowerCase().endsWith(".dcf") ||
        	       url.toLowerCase().endsWith(".mp4") ||
        	       url.toLowerCase().endsWith(".3gp") ||
        	       url.toLowerCase().endsWith(".swf") ||
        	       url.toLowerCase().endsWith(".cff") 
        	      ){
        	       
        	    	// Without an active network the download is not attempted, and code 8 shows
        	    	// the "no internet" toast.
        	    	if (isNetworkAvailable()) {
        	    		downloadFile(url);
        	    	} else {
        	    		Message msg = new Message();
        				msg.what = 8;
        				mHandler.sendMessage(msg);
        	    	}
        	      return true;
        	     } else if (url.toLowerCase().endsWith(".txt") ||
        	       url.toLowerCase().endsWith(".rar")||
        	       url.toLowerCase().endsWith(".apk") ){
        	      Message msg = new Message();
        	      msg.what = 6;
        	      mHandler.sendMessage(msg);
        	     }
        	    return super.shouldOverrideUrlLoading(view, url);
        	   }
    }
    
    //下載
  	public static final String STYLE = "STYLE";
  	/**
  	 * Request code used by startVideoPlayView() when it launches the player with
  	 * startActivityForResult().
  	 */
  	public static final int ACTIVITYRESULT_JumpTo = 1;
  	/**
  	 * Extra key that startVideoPlayView() sends with the value 0.
  	 */
  	public static final String KEY_ACTIVITYSAVE="ActivitySave";
  	/**
  	 * Horizontal progress dialog shown during streaming; it is null when no download is showing,
  	 * and mHandler codes 5 and 7 wait for it to be null before opening their dialogs.
  	 */
  	private ProgressDialog addfileProDialog;
  	/**
  	 * The output and input streams are opened by startDownloadFile() on its worker thread and
  	 * closed there, or by the cancel paths and onDestroy() on the UI thread.
  	 */
  	private FileOutputStream out;
  	private InputStream in;
  	/**
  	 * Opened in prepareDownload() on the preparing thread and read from later in
  	 * startDownloadFile() on the download thread.
  	 */
  	private URLConnection urlcon;
  	/**
  	 * Volatile because the UI thread clears it while the download thread reads it; once it is
  	 * false, the failure branch of startDownloadFile() posts nothing.
  	 */
  	private volatile boolean downloadWanted;
  	/**
  	 * Progress dialog message: the "download" string at the start, switched to the "writing"
  	 * string when progress reaches fileSize.
  	 */
  	private String strMessage;
  	public static Activity myActivity = null;
  	String filePath;
  	String dir;
  	/**
  	 * The StatFs fields measure the free space of the storage that holds the video root folder.
  	 */
  	private StatFs mStatFs;
  	private long blockSize;
  	private long availableBlocks;
  	/**
  	 * Whole kilobytes written so far, e.g. 2,560 bytes gives 2.
  	 */
  	private int downloadKB;
  	/**
  	 * Content length in whole KB by integer division, e.g. 5,000,000 bytes gives 4882; also used
  	 * as the progress dialog's maximum.
  	 */
  	private int fileSize;
  	/**
  	 * Byte length reported by the connection; URLConnection gives -1 when it is unknown.
  	 */
  	private int filelength;
  	/**
  	 * Bytes actually written to the file, compared with filelength to decide whether the download
  	 * succeeded.
  	 */
  	private int counter;
  	private float freeKB;
  	/**
  	 * Indexes into the tapped URL: one past the last '?', one past the last '/', and the last '.'.
  	 */
  	private  int queryStart ;
  	private  int nameStart ;
  	private int extensionDot;
	/**
	 * The file name between the last '/' and the last '.', e.g. "laozi03" for ".../laozi03.mp4".
	 */
	private String baseName;
  	/**
  	 * The letters before the first digit of baseName, used as the nameMap key.
  	 */
  	private String folderKey;
  	private String folderName;
  	/**
  	 * The rest of the URL from the first digit on, extension included, e.g. "03.mp4".
  	 */
  	private String fileSuffix;
  	private WifiManager mWifiManager;
  	private boolean dialogFlag=false;
  	/** full file path. */
	private String fileName="";
	  /** path.SDCardVideoPath*/
	private String  loadPath="" ;
	private String urlStr;
	private File folderPath;
	/**
	 * Target file, set in prepareDownload() and used by the download thread, the cancel paths and
	 * onDestroy().
	 */
	private File file;
	/**
	 * True from beginDownload() until the download ends or is cancelled; onDestroy() and
	 * dialogBack() close the streams only while it is set.
	 */
	private boolean downloadFlag=false;
	/**
	 * Spinner shown while prepareDownload() checks storage and opens the connection.
	 */
	public ProgressDialog mDialog = null;

    /**
     * Finish dialog (code 5) and success dialog (code 7); each is null while not showing, and
     * mHandler uses this to avoid stacking a second copy.
     */
    public Dialog downloadFinishDialog = null;
    public Dialog downloadSuccessDialog = null;
    /**
     * Message for both result dialogs, set just before code 5 or 7 is posted.
     */
    private String downloadWord="";
	/**
	 * These codes belong to mAddFileHandler only, so they do not clash with mHandler's codes 1 to
	 * 8.
	 */
	public final int DOWNLOAD_START = 0;  
	public final int DOWNLOAD_ING = 1;  
	/**
	 * Created with the looper of the thread that builds the activity, so the progress messages
	 * sent from the download thread are handled on the UI thread.
	 */
	private Handler mAddFileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_START:
				// The maximum is fileSize in KB, matching the KB values that DOWNLOAD_ING sends.
				if (addfileProDialog != null)
					addfileProDialog.setMax(msg.arg1);
				break;

			case DOWNLOAD_ING:
				// The download thread may clear the field meanwhile, so it is read once.
				ProgressDialog progressDialog = addfileProDialog;
				if (progressDialog != null) {
					int addProgress = msg.arg1;
					progressDialog.setProgress(addProgress);
					// Example: with fileSize 4882, progress 4882 switches the message to the
					// "writing" text.
					if (addProgress >= fileSize) {
						strMessage = myActivity.getString(R.string.writing);
						progressDialog.setMessage(strMessage);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds the horizontal progress dialog labelled with strMessage and fileName; its button and
	 * the Back key both cancel the download.
	 */
	private void showAddFileProDialog(){
		addfileProDialog = new ProgressDialog(this);
		addfileProDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		addfileProDialog.setMessage(strMessage+"  "+fileName);
		addfileProDialog.setButton(getString(R.string.apk_update_Mention5), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel stops the download: it clears downloadFlag, deletes the partial file and
				// closes both streams, then reports the prompt_word1 message through code 5.
				downloadFlag = false;
				if (file.exists()) {
					file.delete();
				}
				try {
					if (out != null) {
						out.flush();
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Clearing downloadWanted stops the download thread from posting a failure message of
				// its own, because this handler already queues code 5.
				downloadWanted=false;
				addfileProDialog.dismiss();
				// The field is cleared before code 5 is posted, because mHandler shows the finish
				// dialog only when addfileProDialog is null.
				addfileProDialog = null;
				downloadWord = null;
				downloadWord = getString(R.string.prompt_word1);
				Message msg = new Message();
				msg.what = 5;
				mHandler.sendMessage(msg);
			}
		});
		addfileProDialog.setIndeterminate(false);
		// Back deletes the file, posts code 5 and then lets dialogBack() close the streams. It
		// returns true for every key, so the dialog's own key handling never runs.
		addfileProDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (file.exists()) {
						file.delete();
					}	
					downloadWanted=false;
					addfileProDialog.dismiss();
					addfileProDialog = null;
					downloadWord = null;
					downloadWord = getString(R.string.prompt_word1);
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);	
					dialogBack();
				}
				return true;
			}
		});
		addfileProDialog.show();
	}
	
	/**  
	* @Title: dialogBack 
	* @Description: 回頭 
	*/
	private void dialogBack(){
		// Closes the download streams only while a download is marked active, clearing the mark
		// first; out is flushed before it is closed.
		if (downloadFlag) {
			downloadFlag = false;
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * True only when there is an active network that reports itself available; it is checked
	 * before a download is queued, on the download thread, and on each pass of the copy loop.
	 */
	public boolean isNetworkAvailable() { 
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cManager.getActiveNetworkInfo();
		return (ni != null) && ni.isAvailable();
	}
	
	public void showDialog(){
		// Spinner shown while the preparing thread runs prepareDownload().
		mDialog = new ProgressDialog(this);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setTitle(getString(R.string.detect_net));
        mDialog.setMessage(getString(R.string.please_wait));
        mDialog.setIndeterminate(false);
        mDialog.setCancelable(true);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        		if (keyCode == KeyEvent.KEYCODE_BACK) {
        			mDialog.dismiss();
        			mDialog = null;
        			// Clearing runFlag makes the preparing thread drop its result code, so a
        			// cancelled preparation starts no download; code 5 then reports prompt_word1.
        			runFlag=false;
        			downloadFlag = false;
					downloadWord = null;
					downloadWord = getString(R.string.prompt_word1);
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}
				return true;
			}
		});
        mDialog.show();
	}
	
	public void showDownloadFilishDialog(){
		// A non-cancelable dialog with one confirm button, so only that button closes it;
		// resetting the field lets the next code 5 open a new one.
		downloadFinishDialog = new AlertDialog.Builder(this).setMessage(downloadWord).setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// click confirm downloadFinishDialog button then dismissDialog dialog and set null.
				if (downloadFinishDialog != null) {
					downloadFinishDialog.dismiss();
					downloadFinishDialog = null;
				}
			}
		}).create();
		downloadFinishDialog.setCancelable(false);
		downloadFinishDialog.show();
	}
	public void showDownloadSuccessDialog(){
		// Yes plays the file through myVideoPlay(), No just closes; both reset the field so a
		// later code 7 can show the dialog again.
		downloadSuccessDialog = new AlertDialog.Builder(this).setMessage(downloadWord)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				myVideoPlay();
				downloadSuccessDialog.dismiss();
	            downloadSuccessDialog = null;
			}
			
		}).setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downloadSuccessDialog.dismiss();
	            downloadSuccessDialog = null;
			}
		}).create();
		downloadSuccessDialog.setCancelable(false);
		downloadSuccessDialog.show();
	}


	/**  
	* @Title: myVideoPlay 
	* @Description: 直接調用 video
	*/
	public void myVideoPlay(){
		// Example: loadPath "a/b/" and fileName "c1.mp4" give filePath "a/b/c1.mp4" and dir "a/b".
		filePath =loadPath+fileName;
        int index = filePath.lastIndexOf("/");
        // This is the folder of the downloaded file without a trailing '/'. startVideoPlayView()
        // adds the '/' back.
        String dir = filePath.substring(0, index);
    	// position is sent as a string, "-1" while it keeps its initial value, together with the
    	// fixed BOOKMARK value "bookmark".
    	startVideoPlayView(dir, "bookmark", ""+fileName, ""+position, style);
    	// Records the played file in the history table with type 1.
    	historyModify(filePath,1);
	}
	
	/**
	 * Initial value -1; it is passed as the POSITION extra.
	 */
	int position=-1;
	public void startVideoPlayView(String ipath,String isBookMark,String fileName,String pos,int style){
		// A null path starts nothing; otherwise MultiMediaRoom is launched from myActivity with
		// request code ACTIVITYRESULT_JumpTo and a trailing '/' added to the path.
		if(ipath!=null){
	    	Intent intent=new Intent(myActivity,MultiMediaRoom.class);
	    	intent.putExtra("PATH", ipath+"/");
	    	intent.putExtra("BOOKMARK", isBookMark);
	    	intent.putExtra("FILENAME", fileName);	
	    	intent.putExtra("POSITION", pos);	
	    	intent.putExtra("STYLE", style);
	    	intent.putExtra(KEY_ACTIVITYSAVE, 0);
	    	myActivity.startActivityForResult(intent,ACTIVITYRESULT_JumpTo);
			}
	}
	
	/**  
	* @Title: historyModify 
	* @Description: 歷史記錄
	*/
	public static void historyModify(String filePath,int type) {
		// The history name is the last path segment without its extension, e.g. "a/b/c1.mp4" gives
		// "c1"; a downloaded file name always ends with the extension taken from the URL.
		String[] fileNames=filePath.split("/");
		String name=fileNames[fileNames.length-1];
		String historyName=name.substring(0, name.lastIndexOf("."));
		MMDataBaseHelper mmTempHelper=new MMDataBaseHelper(myActivity);
		mmTempHelper.openTable();
		Cursor cursor = mmTempHelper.getBookHistory();
		// When the history already holds HISTORY_TABLE_SIZE or more rows, deleteBookHistory() runs
		// on the cursor before the new row is added; both branches add the same row.
		if (cursor.getCount()>=MMEntryView.HISTORY_TABLE_SIZE) {
			/*  增加之前&,刪除舊有資料,於200筆永久保存 */
			mmTempHelper.deleteBookHistory(cursor);
			mmTempHelper.addBookHistory(historyName,filePath,String.valueOf(type));
		}else{
			mmTempHelper.addBookHistory(historyName,filePath,String.valueOf(type));
		}
		// The cursor is closed before the table so that nothing reads from a closed database.
		cursor.close();
		mmTempHelper.closeTable();
	}
	
	/**  
	* @Title: dismissDialog 
	* @Description: dialog.dismiss
	*/
	public void dismissDialog(){
		// Safe to call when no spinner is showing; each of mHandler's codes 1 to 4 calls it first.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * The letters before the first digit of the file name select the target folder.
	 * @return 1 ready to download, -1 no sdcard, -2 file exists, -3 not enough space
	 */
	public int prepareDownload() {
		// Runs on the preparing worker thread; the return value is mapped to mHandler codes by
		// downloadFile().
		if (isSDcardAvailable()) {
			
			
			//檔名分割
			char[] c = baseName.toCharArray();
			// idx stays 0 when baseName has no digit; then folderKey is "" and fileSuffix is the
			// whole file name. Example: "laozi03" gives idx 5, folderKey "laozi" and fileSuffix
			// "03.mp4".
			int idx=0;
			for(int i=0;i<c.length;i++){
				if(Character.isDigit(c[i])){
					idx=i;
					break;
				}
			}
			folderKey=urlStr.substring(nameStart, nameStart+idx);
			fileSuffix=urlStr.substring(nameStart+idx);
			
			// folderName is null when folderKey is not in nameMap; the block further down handles
			// that case.
			folderName = nameMap.get(folderKey);
			int i;
			// Creates each prefix of the video root one level at a time, because mkdir() makes
			// only the last level; "/mnt/sdcard" splits into "", "mnt", "sdcard" and gives "/",
			// "/mnt/", "/mnt/sdcard/".
			String[] dirs= getString(R.string.entry_SDCardVideoPath).split("/");
			String dirTemp="";
			for(i=0;i<dirs.length;i++){
				dirTemp=dirTemp+dirs[i]+"/";
				folderPath = null;
				folderPath = new File(dirTemp);
			// create the folder again and again	
				if (folderPath.exists() == false){
				folderPath.mkdir();
				} 
			}
			folderPath=null;
			// With a null folderName the string concatenation puts "null" into the path, which the
			// folder-missing block below replaces.
			loadPath = dirTemp+folderName+"/";	
			
			folderPath = new File(loadPath);

			// Sets RESULT_OK when the folder is missing or empty, or holds any file that is not
			// one of the five media types.
			if (folderPath.list() != null
					&& folderPath.list().length != 0) {
				String[] filesStr = folderPath.list();
				for (i = 0; i < filesStr.length; i++) {
					String filrStr = filesStr[i];
					if (filrStr.toLowerCase().endsWith(".dcf") || 
							filrStr.toLowerCase().endsWith(".mp4") || 
							filrStr.toLowerCase().endsWith(".3gp") || 
							filrStr.toLowerCase().endsWith(".swf") ||
							filrStr.toLowerCase().endsWith(".cff")) {
					}else {
						Log.i("========need to setResult(RESULT_OK); =================", "setResult(RESULT_OK);");
					    setResult(RESULT_OK);
					}
				}
			} else {
				Log.i("========need to setResult(RESULT_OK); =================folderPath.list() == null", "setResult(RESULT_OK);");
				   setResult(RESULT_OK);
				
			}
			
			mStatFs = new StatFs(dirTemp);
			blockSize = mStatFs.getBlockSize();
			availableBlocks = mStatFs.getAvailableBlocks();
			// Free space in KB, e.g. 4096-byte blocks × 1000 available = 4000 KB.
			freeKB = blockSize * availableBlocks / 1024;
			
			// For an unmapped key the folder becomes folder_name22 while folderName, and so the
			// file name, falls back to folderKey itself.
			if (folderPath.exists() == false) {// create the folder again and again
				if (folderName != null) {
					loadPath = dirTemp+folderName+"/";	
				} else {
					folderName = getString(R.string.folder_name22);
					loadPath = dirTemp+folderName+"/";	
				}
				folderPath = null;
				folderPath = new File(loadPath);
				
				folderName = null;
				folderName = nameMap.get(folderKey);
				if (folderName == null) {
					folderName=folderKey;
				}
				if (!folderPath.exists()) {
					folderPath.mkdir();
					setResult(RESULT_OK);
				}
			}

			// Example: a mapped folder name plus "03.mp4"; the file name begins with the mapped
			// name, not with the URL's letters.
			fileName = folderName +fileSuffix;
			
			file = new File(loadPath + fileName);
			// isFileAbsent() is true when the target file does not exist yet. An existing file stops
			// the download with -2 before any connection is opened.
			if(isFileAbsent()){

			}else if(!isFileAbsent()){
				return -2;//conf == file already exists
			}
			//建立連線
			try {     
				// The connection is only opened here; its input stream is read later on the
				// download thread.
				URL url = new URL(urlStr); 
				urlcon = url.openConnection();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			downloadKB=0;
			// For an unknown length (-1) fileSize comes out as 0, so the space check passes, but
			// startDownloadFile() reports success only when filelength > 0.
			filelength=urlcon.getContentLength();
			fileSize = filelength/ 1024;
			// The comparison is strict: fileSize 4000 with freeKB 4000 returns -3.
			if(hasEnoughSpace()){
				return 1;
			}else if(!hasEnoughSpace()){
				return -3;//conf == no enough memory space
		    }
		} else {
			return -1;//conf == no sdcard
		}
		return 0;
	}

	/**
	 * @Description: SD卡是否存在
	 */
	private boolean isSDcardAvailable() {
		// MEDIA_MOUNTED means the external storage is mounted with read and write access.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		
	}
	/**
	 * @Description: 檔案是否不存在
	 */
	private boolean isFileAbsent() {
		 return !file.exists();
	}
	
	/**
	 * @Description: 剩餘空間是否足夠
	 */
    private boolean hasEnoughSpace() {
    	return fileSize < freeKB;
    }

	/**
	 * @Description: 建立 addfileProDialog 下載
	 */
	private void beginDownload() {
		// This message is handled only after beginDownload() returns on the UI thread, by which
		// time showAddFileProDialog() has created the dialog, so setMax() finds it.
		Message msg = new Message();
		msg.what = DOWNLOAD_START;
		msg.arg1 = fileSize;
		mAddFileHandler.sendMessage(msg);
		// download
		downloadFlag=true;
		if(downloadFlag&& fileName!=null){

			// Only one download runs at a time: a progress dialog that is already showing blocks a
			// second thread.
			if(addfileProDialog==null){
				showAddFileProDialog();
				new Thread() {
					public void run() {
						if(isNetworkAvailable()){
							startDownloadFile();
						}	
					}
				}.start();
			}

		}
	}
	
	
	/**
	 * @Description: 下載
	 */
	private void startDownloadFile() {
		if (out != null) {
			out = null;
		}
		try {
			in = urlcon.getInputStream();
			// The file is opened in append mode. This relies on prepareDownload() having refused to
			// continue when the file already exists.
			out = new FileOutputStream(file, true);
			counter=0;
			int ch = 0;
			byte[] bs = new byte[1024];
			// The loop stops at end of stream (-1), when the network goes away, when no
			// WifiManager is available, or on an IOException from a read or a write.
			while (isNetworkAvailable() && in != null) {
				ch = in.read(bs);
				if (ch == -1) {
					break;
				}
				// Check whether close or open the WIFI.
				mWifiManager = (WifiManager) myActivity.getSystemService(Context.WIFI_SERVICE);  
				if (mWifiManager == null) {
					break;
				}
				List<ScanResult> wifiScanResults = mWifiManager.getScanResults();
				// Data read while no wifi scan results are available is not written.
				if (wifiScanResults != null && wifiScanResults.size() != 0) {
					out.write(bs, 0, ch);
					counter=counter + ch;
					// Set the percentage of download, in whole KB written.
					downloadKB = counter / 1024;
					Message msg = new Message();
					msg.what = DOWNLOAD_ING;
					msg.arg1 = downloadKB;
					msg.arg2 = fileSize;
					mAddFileHandler.sendMessage(msg);
				}
			}
			// clear the cache and switch data
			if (out != null) {
				out.flush();
				out.close();
			}
			if (in != null) {
				in.close();
			}	
		} catch (IOException e) {
			// On an I/O error both streams are closed and the partial file is deleted; counter
			// keeps the bytes already written, which makes the success test below fail.
			Log.i("startDownloadFile() - ",(out == null) +"");
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (file.exists()) {
				file.delete();
			}
		}
		// Success needs a known positive length fully written and an opened output stream, e.g.
		// filelength 5,000,000 and counter 5,000,000 post code 7. Bytes skipped while no wifi scan
		// results are available leave counter short and lead to the failure branch.
		if (counter>=filelength && filelength > 0 && out != null) {
			// Download finished 
			downloadFlag = false;
			if (addfileProDialog != null) {
				addfileProDialog.dismiss();
				addfileProDialog = null;
			}
			downloadFinishDialog = null;
			downloadWord = null;
			downloadWord = getString(R.string.prompt_word);
			Message msg = new Message();
			msg.what = 7;
			mHandler.sendMessage(msg);	
		}else if(downloadWanted){
			if (file.exists()) {
				file.delete();
			}
			downloadFlag = false;
			if (addfileProDialog != null) {
				addfileProDialog.dismiss();
				addfileProDialog = null;
			}	
			downloadFinishDialog = null;
			downloadWord = null;
			//Download failed
			if(downloadFinishDialog == null&&addfileProDialog==null){
				if (isNetworkAvailable()) {
					// With the network up, a null out means the stream was never opened, which
					// gives file_exceptions; every other failure gives wifistop.
					if (out == null) {
						downloadWord = getString(R.string.file_exceptions);
					}else {
						downloadWord = getString(R.string.wifistop);
					}
				} else {
					downloadWord = getString(R.string.wifistop);
				}
				Message msg = new Message();
				msg.what = 5;
				mHandler.sendMessage(msg);
			}
		}
	}
	public Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Codes 1 to 4 each close the spinner first, because they are the result of the
				// preparation it stood for.
				dismissDialog();
				beginDownload();
				break;
			case 2:
				dismissDialog();
				// getToast() returns null within 2 s of the previous toast, so such a message is
				// then dropped.
				Toast showToast0 = getToast(OnlineStackRoom.this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT);
				if (showToast0 != null)
					showToast0.show();
				break;
			case 3:
				dismissDialog();
				Toast showToast1 = getToast(OnlineStackRoom.this, getString(R.string.file_exists), Toast.LENGTH_SHORT);
				if (showToast1 != null)
					showToast1.show();

				break;
			case 4:
				dismissDialog();
				Toast showToast2 = getToast(OnlineStackRoom.this, getString(R.string.no_size), Toast.LENGTH_SHORT);
				if (showToast2 != null)
					showToast2.show();
				break;
			case 5:
				// Codes 5 and 7 open their dialog only when neither that dialog nor the progress
				// dialog is showing, so repeated posts do not stack dialogs.
				if (downloadFinishDialog == null
						&& addfileProDialog == null) {
					showDownloadFilishDialog();
				}
				break;
			case 6:
				Toast showToast6 = getToast(OnlineStackRoom.this, getString(R.string.unable_to_download), Toast.LENGTH_SHORT);
				if (showToast6 != null)
					showToast6.show();
				break;
			case 7:
				if (downloadSuccessDialog == null
						&& addfileProDialog == null) {
					showDownloadSuccessDialog();
				}
				break;
			case 8:
				Toast showToast8 = getToast(OnlineStackRoom.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
				// Handler codes used in this class: 1 start the download, 2 no SD card, 3 file
				// already present, 4 not enough space, 5 show the finish/failure dialog with
				// downloadWord, 6 link type that cannot be downloaded, 7 download succeeded, 8 no
				// network. Codes 1 to 4 come from the prepareDownload() results 1, -1, -2 and -3,
				// so both places must change together.
				if (showToast8 != null)
					showToast8.show();
				break;
			}
		}
	};
	/**
	 * Volatile flag between the UI thread and the preparing thread: set when a download is
	 * requested, cleared by the spinner's Back key or onDestroy() to drop the result, and cleared
	 * by the thread once it has posted.
	 */
	private volatile boolean runFlag;

	private int downloadFile(String string) {
		// The URL-derived fields are reset so nothing from the previous link carries over.
		urlStr=null;
		folderKey=null;
		fileSuffix=null;
		baseName=null;
		urlStr=string;
		runFlag=true;
		downloadWanted=true;
		strMessage=getString(R.string.download);
		try {
			queryStart = string.trim().lastIndexOf("?") + 1;//Return the value of the last occurrence
			nameStart = string.trim().lastIndexOf("/") + 1;
			extensionDot = string.trim().lastIndexOf(".");
			baseName = string.substring(nameStart, extensionDot);
			if (queryStart < nameStart ) {// There's no query string in the address
				// A new preparation starts only when neither the spinner nor the progress dialog
				// is showing.
				if (mDialog == null && addfileProDialog == null) {
					showDialog();
					new Thread() {
						public void run() {
								// Maps prepareDownload() results 1, -1, -2 and -3 to mHandler
								// codes 1 to 4; any other result posts nothing, and nothing is
								// posted once runFlag has been cleared.
								int flag = prepareDownload();
								if (runFlag) {
									if (flag == 1) {
										Message msg = new Message();
										msg.what = 1;
										mHandler.sendMessage(msg);
									} else if (flag == -1) {
										Message msg = new Message();
										msg.what = 2;
										mHandler.sendMessage(msg);
									} else if (flag == -2) {
										Message msg = new Message();
										msg.what = 3;
										mHandler.sendMessage(msg);
									} else if (flag == -3) {
										Message msg = new Message();
										msg.what = 4;
										mHandler.sendMessage(msg);
									}
									runFlag = false;
								}
						}
					}.start();
				}
			}	
		} catch (Exception e) {	
			// A malformed link is caught here, for example an extension dot lying before the last
			// '/' that makes substring() throw.
			System.out.println(" exception : " + "IOException ");		
		e.printStackTrace();
		// return the flag conf
			return -2;
		}
		return 0;	// return the flag pro
	}
	
	/**
	 * Maps the letter prefix of a downloaded file name to its folder name; one key comes from a
	 * string resource rather than a literal. It must run before prepareDownload().
	 */
	public void initFolderName(){
		/*folder name*/
		nameMap = new HashMap<String, String>();
		nameMap.put("daxue", getString(R.string.folder_name1));
		nameMap.put("mengzi", getString(R.string.folder_name2));
		nameMap.put("laozi", getString(R.string.folder_name3));
		nameMap.put("shiji", getString(R.string.folder_name4));
		nameMap.put("sunzibingfa", getString(R.string.folder_name5));
		nameMap.put("zhongyong", getString(R.string.folder_name6));
		nameMap.put("caigentan", getString(R.string.folder_name7));
		nameMap.put("chanshuo", getString(R.string.folder_name8));
		nameMap.put("donghuaxingzuo", getString(R.string.folder_name9));
		nameMap.put(getString(R.string.folder), getString(R.string.folder_name10));
		nameMap.put("fengshenbang", getString(R.string.folder_name11));
		nameMap.put("hanfeizi", getString(R.string.folder_name12));
		nameMap.put("kongzi", getString(R.string.folder_name13));
		nameMap.put("liezi", getString(R.string.folder_name14));
		nameMap.put("qinshimingyue", getString(R.string.folder_name15));
		nameMap.put("sanguozhi", getString(R.string.folder_name16));
		nameMap.put("shishuoxinyu", getString(R.string.folder_name17));
		nameMap.put("shuihuzhuan", getString(R.string.folder_name18));
		nameMap.put("xinjing", getString(R.string.folder_name19));
		nameMap.put("zhuangzi", getString(R.string.folder_name20));
		nameMap.put("baishezhuan", getString(R.string.folder_name21));
		nameMap.put("wdw", getString(R.string.folder_name23));
	}
	
	
    /**
     * Toast setting
     * @param myActivity : current activity
     * @param str : message text
     * @param duration : Toast duration
     * @return Toast, or null while a previous toast is still being shown
     */
    private static boolean toastFlash=false;
    private static final boolean TOAST_ON = true;
    private static final boolean TOAST_OFF = false;

	/**
	 * Builds a custom toast: one centred 20 sp white TextView per line, inside a layout whose
	 * white background colour is then replaced by the dlgbackgroundroll2 drawable.
	 */
	private static Toast getToast(Activity myActivity, String str,int duration) {
		if (toastFlash == false) {
			// The static toastFlash is set when a toast is built and reset by a thread after 2000
			// ms; calls in between return null and the callers skip showing anything.
			toastFlash = true;
			// Toast.LENGTH_SHORT=0,Toast.LENGTH_LONG=1
			Toast toast = new Toast(myActivity);
			LinearLayout.LayoutParams lpWW = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lpWW.setMargins(3, 3, 3, 3);
			TextView tempView;
			LinearLayout textViewlayout = new LinearLayout(myActivity);
			textViewlayout.setOrientation(LinearLayout.VERTICAL);
			textViewlayout.setBackgroundColor(Color.WHITE);
			// The prefix string and the message are joined and then split on newlines, e.g. prefix
			// "A" and message "B\nC" give the lines "A B" and "C".
			String[] showInfo = (myActivity.getString(R.string.bookmark_Mention21) + " " + str.toString()).split("\n");
			int length = showInfo.length;
			for (int i = 0; i < length; i++) {
				tempView = new TextView(myActivity);
				tempView.setText(showInfo[i]);
				tempView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tempView.setGravity(Gravity.CENTER);
				if (i == 1) {
					tempView.setTextColor(Color.WHITE);
				} else {
					tempView.setTextColor(Color.WHITE);
				}
				tempView.setTextSize(20);
				textViewlayout.addView(tempView, lpWW);
			}
			textViewlayout.setBackgroundResource(R.drawable.dlgbackgroundroll2);
			toast.setView(textViewlayout);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(duration);
			// The reset runs on a plain thread, so it waits without blocking the UI thread.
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

}
