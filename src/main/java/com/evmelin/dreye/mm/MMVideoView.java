/*
 * Plays one video full screen, taking the path, start position and layout style from the launching
 * intent's extras "VIDEO", "POS" and "STYLE". Each onResume reloads the file and seeks to pos, and
 * onPause stores the current position so playback picks up where it left off. The back key, a
 * touch-down, playback completion and the back button all go through FullScreenPlay_Exit. That
 * method pauses playback, returns the position under "POS" with RESULT_OK, sets flag_finish and
 * finishes. If onStop runs without that flag, the whole process is killed. While the shared
 * AutoThread in MyAppShare is active, the activity registers itself there and unregisters in
 * onDestroy.
 */
package com.evmelin.dreye.mm;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evmelin.dreye.player.WVideoView;

import java.io.IOException;

/**
 * VideoView
 * ----------------------------------------------------------
 * 读入视频文件路径名 videoPath 后，从指定位置 pos 播放
 * ----------------------------------------------------------
 * 负责把视频播放位置参数返回到父对象
 * ----------------------------------------------------------
 */


public class MMVideoView extends Activity implements OnCompletionListener {

	/**
	 * Set only by FullScreenPlay_Exit. onStop reads it to tell a deliberate exit apart from any
	 * other stop.
	 */
	private boolean flag_finish ;
	
	/**
	 * Written by onPause, showAddDialog and FullScreenPlay_Exit, and read by onResume's seekTo, so
	 * it carries the resume point between lifecycle calls.
	 */
	private int    pos; // 一开始从指定位置开始播放

	private String videoPath; // 当前音频文件路径、名

	private final boolean mDreyeVideoView = true;
	private WVideoView mVideoView; //播放器
	
	private int mUIStyle = 0 ; //缺省 = 0 


	private Activity myActivity ;// 自己的Activity对象

	public MyAppShare appState = null;
	private Thread myThread;
	
	private LinearLayout Flash_Menu;
	private Button addBookMarkButton;
	private Button backButton;
	
	/**
	 * Starts false (HIDE), which matches the menu layout being made invisible in initView.
	 */
	private boolean flagMenu;//表示菜单是否在 显示状态，即true 显示  false 隐藏

	/** MenuStatus 对应上面的 flagMenu 的值 */
	public class MenuStatus {
		public static final boolean SHOW = true;
		public static final boolean HIDE = false;
	}// #enum - MenuStatus

	
	private String path = "/sdcard/dreye/mmr/kz1.mp4";
	

	
	Handler mHandler = new Handler();
	
	final Runnable mUpdateResults = new Runnable() {
		public void run()
		{
			
		}
	};// #NInner struct Object - mUpdateResults
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.i("----  MMVideoView  ----", "  onCreate!");		

		// Android requires requestWindowFeature before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Android title栏		 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN ); // 去掉状态栏
		
		// getExtras returns null when the intent has no extras, so the launcher must supply them.
		// A missing "POS" or "STYLE" reads as 0 through Bundle.getInt.
		this.videoPath = this.getIntent().getExtras().getString("VIDEO"); //获取 音视频文件路径、名
		this.pos = this.getIntent().getExtras().getInt("POS"); // 从指定位置播放
		
		this.mUIStyle = this.getIntent().getExtras().getInt("STYLE");
		
		// STYLE 1 selects videoview02, and every other value selects videoview01. Both layouts
		// must contain the view ids that initView looks up.
		switch (mUIStyle)
		{
		case 0:
			setContentView(R.layout.videoview01); // R.id.fullsurface_view
			break;
		case 1:
			setContentView(R.layout.videoview02);
			break;
		default:
			setContentView(R.layout.videoview01); // R.id.fullsurface_view
			break;
		}	
	
		

		
		// Must run after setContentView, since it resolves views by id from the inflated layout.
		initView();


		//自动睡眠功能--start
		myActivity = this;
		appState = ((MyAppShare) getApplicationContext());

		// 把自己加入在MMRoom里的List中
		if (appState.mThread != null && appState.mThread.flag) {
			appState.mThread.addActivityToFinish(myActivity);// 加入自己
		}	
		//自动睡眠功能--end
	}// #OnCreate()


	private void initView() {
		mVideoView = (WVideoView) this.findViewById(R.id.fullsurface_view);
		// Makes onCompletion fire at the end of the video, which leaves through the normal exit
		// path.
		mVideoView.setOnCompletionListener(this);
		//全屏，不要关屏
		mVideoView.getHolder().setKeepScreenOn(true);
		
        Flash_Menu = (LinearLayout)findViewById(R.id.flash_menu);//菜单layout
        // Hidden at start so that the MENU key's first press shows it.
        Flash_Menu.setVisibility(LinearLayout.INVISIBLE);//设置menu布局不可见
        
        backButton = (Button) findViewById(R.id.flashback);
        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                FullScreenPlay_Exit();
            }
        });
		
        addBookMarkButton = (Button) findViewById(R.id.flashbookmarkadd);
        addBookMarkButton.setOnClickListener(bookMarkClickListener);
	}//#InitView();


    private View.OnClickListener bookMarkClickListener = 
        new View.OnClickListener()
    {
        public void onClick(View v)
        {
            switch(v.getId())
            {      
            case R.id.flashbookmarkadd: 
            	showAddDialog();
            	break;
            default:
            	break;
            }           
        }              
    };

    
	public void showAddDialog() {
		
		// A negative position is clamped to 0 before it is stored as a string bookmark.
		pos = mVideoView.getCurrentPosition();
		if (pos < 0) {
			pos = 0;
		}
	    
	    //--- add BookMark ---    	
    	MMUtil.addBookMark(myActivity, videoPath, pos + "", 0);
	} // #AddBookMarkActivity()
	
	
	protected void onStop() {
		super.onStop();
		// Any stop that did not go through FullScreenPlay_Exit kills the whole process, not just
		// this activity.
		if (! flag_finish) {
			// 不是自己主动结束的，直接结束进程

			Log.i("----    MMVideoView Activity    ----",
					"  --  Kill  --");
			android.os.Process.killProcess(android.os.Process.myPid());			
		}
	}



	// 自动睡眠功能
	protected void onDestroy() {
		super.onDestroy();
		Log.i("----  MMVideoView Activity  ----", "  --  onDestroy  --");

		if (appState.mThread != null && appState.mThread.flag) {
			appState.mThread.removeActivityToFinish(this);// 删除自己
		}

	}// #onDestroy()

	
	protected void onPause() {
		super.onPause();
		Log.i("----  MMVideoView Activity  ----", "  --  onPause  --");				

			// Saved so that onResume's seekTo continues from here.
			pos = mVideoView.getCurrentPosition(); // 记忆当前pos
			if (pos < 0) {
				pos = 0;
			}
	}
	
	
	protected void onResume() {
		super.onResume();
		Log.i("----  MMVideoView Activity  ----", "  --  onResume  --");		
		
		if(mVideoView == null){
			Log.i("----  MMVideoView Activity  ----", "  --  mVideoView == null  --");	
		} 
		else // mVideoView != null 的情况
		{
			// Playback is stopped and the file reloaded on every resume, not only the first.
			mVideoView.stopPlayback();
			// An empty path only shows a message. A null path is not equal to "", so it takes the
			// else branch.
			if ("".equals(videoPath)) {
				// No video file specified
				Toast
						.makeText(
								this,
								"Please edit VideoViewDemo Activity, and set path"
										+ " variable to your media file URL/path",
								Toast.LENGTH_LONG).show();

			} else {
				// The display size is fixed at 800 by 480 whatever the screen is.
				mVideoView.setDisplaySize(800, 480);
				try {
					mVideoView.setVideoPath(videoPath);
				} catch (IOException e) {
					// A file that cannot be opened is reported, and nothing is sought or started.
					e.printStackTrace();
					Toast showToast = MMUtil.getToast(this, getString(R.string.info_load_resource_failed), Toast.LENGTH_SHORT);
					if (showToast != null)
						showToast.show();
					return;
				}
				
				mVideoView.requestFocus();
				// Seeking happens before start, so playback begins at pos rather than at 0.
				mVideoView.seekTo(pos); // 从指定位置开始播放
				mVideoView.start();
								
			}
		}		

	} //#onResume()	

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		
		boolean retval = true;
		Log.i(" MMVideoView onKeyDown", "keyCode=" + keyCode);

		switch (keyCode) {
		// FullScreenPlay_Exit has already set the result and called finish before the default back
		// handling runs.
		case KeyEvent.KEYCODE_BACK:	
			FullScreenPlay_Exit();
			retval = super.onKeyDown(keyCode, event);
			break;
		
		// Each MENU press toggles the slide-in menu between shown and hidden.
		case KeyEvent.KEYCODE_MENU://MENU键
			if(flagMenu == MMVideoView.MenuStatus.HIDE ){//当前隐藏菜单
				showMenu();
			}else if(flagMenu == MMVideoView.MenuStatus.SHOW ){//当前显示着菜单
				hideMenu();
			}

			retval = true;
			break;
			
		default:
			// Every other key returns false, reporting it as unhandled.
			retval = false;
		}
		return retval;

	}// #onKeyDown


	public boolean onTouchEvent(MotionEvent event) { // 屏幕被点击
		Log.i(" MMVideoView onTouchEvent:", "" + event.getAction());
		
		boolean flag = true;
		switch (event.getAction()) {
		// Any touch-down on the activity ends playback and returns to the caller.
		case MotionEvent.ACTION_DOWN:
			FullScreenPlay_Exit();
			break;
		case MotionEvent.ACTION_UP:
			// gFullFlag is static, so this toggle is shared by all instances in the process.
			// Returning false marks the up event as unhandled.
			gFullFlag = !gFullFlag;

			flag = false;
			break;
		default:
			flag = false;
			break;
		}// switch (event.getAction())

		return flag;
	}// #onTouchEvent

	private static boolean gFullFlag = true;

	private void FullScreenPlay_Exit() {
		// 先停止播放
		mVideoView.pause();
		
		Bundle bundle = new Bundle();
				
		Log.i("----  MMVideoView  ----", "  getCurrentPosition() = "
				+ mVideoView.getCurrentPosition() + ", pos = " + pos);

		// Only a positive reading replaces pos. If pos is 5000 and the player reports 0, then 5000
		// is returned.
		if (mVideoView.getCurrentPosition() > 0) {
			pos = mVideoView.getCurrentPosition();
		}
				
		// 把要返回父对象用的变量，放入Bundle类
		bundle.putBoolean("BOOKMARK", false);
		bundle.putString("FILEPATH", "" );
		bundle.putString("FILENAME", ""  );
		bundle.putInt("POS", pos);// 把当前播放位置返回给外层上级Activity（即MMRoom）
		
		
		Intent intent = new Intent();
		
		intent.putExtras(bundle); // 参数打包
		setResult(RESULT_OK, intent); // 影片播放页面，不需做返回值，所以全部返回OK	
		//---把intent传回父Activity---
		
		flag_finish = true;
		finish(); // 结束自己，通过回调传参数 --意味着本Activity 执行完成--	
		
	// #FullScreenPlay_Exit()
	}
	

//--- MediaPlayer事件监听  OnCompletion
	@Override
	public void onCompletion(MediaPlayer mp) {
        Log.i("----  MMVideoView Activity  onCompletion  ----", "  Video Over!  ");            
        FullScreenPlay_Exit();	
	} // #onCompletion




	/**
	 * -------------------------------------------------------------------
	 * 显示菜单动画
	 */
	private void showMenu() {
		Log.i("----  MMVideoView  ----", "  showMenu  ");				
		// The TranslateAnimation arguments are fromX, toX, fromY, toY, so the menu slides up from
		// 60 pixels below its place over 500 ms.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 60, 0);
		anim.setDuration(500);			
		
		// The menu becomes visible before the animation starts so the slide can be seen.
		Flash_Menu.setVisibility(LinearLayout.VISIBLE);// 是因为动画
		Flash_Menu.startAnimation(anim);
		
		flagMenu = MMVideoView.MenuStatus.SHOW; 
	}//#showMenu


	/**
	 * -------------------------------------------------------------------
	 * 隐藏菜单动画
	 */
	private void hideMenu() {
		Log.i("----  MMVideoView  ----", "  hideMenu  ");				
		// Slides the menu 60 pixels down. The menu is marked invisible right after the animation
		// starts.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 60);		
		anim.setDuration(500);	
		
		Flash_Menu.startAnimation(anim);
		Flash_Menu.setVisibility(LinearLayout.INVISIBLE);
		
		flagMenu = MMVideoView.MenuStatus.HIDE;		
	}//#hideMenu
	
	
}// #class
