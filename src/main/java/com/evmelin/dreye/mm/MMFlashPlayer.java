/*
 * Plays one Flash movie full screen, chosen by the PATH extra, with a slide-in menu of back,
 * bookmark, play, pause and stop buttons that the Menu key toggles. onCreate checks the file's
 * three-byte header, decrypts a .cff file through FlashFileEncryption before handing the path to
 * FlashView, and otherwise finishes at once with an empty result. The flagStop field links the
 * stop and play buttons, so play after stop reloads the file instead of resuming. A bookmark
 * choice is handed over through the static bookMarkPlayFlag and BookMarkPath, which a one-second
 * timer started by showSelectDialog watches before it switches the movie on the UI thread.
 */
package com.evmelin.dreye.mm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.flash.FlashView;
import com.evmelin.dreye.flashencryption.FlashFileEncryption;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

public class MMFlashPlayer extends Activity {
	public static Activity fatherActivity = null;
	/**
	 * This class only clears this flag and only reads BookMarkPath; the poll in showSelectDialog
	 * acts once the flag is true and the path is non-null.
	 */
	public static boolean bookMarkPlayFlag = false;
	public static String BookMarkPath = null;

	public static void setFather(Activity fatherAct) {
		MMFlashPlayer.fatherActivity = fatherAct;
	}

	private AudioManager mAudioManager;
	private FlashView mFlashView;
	public Handler messageHandler;

	private boolean soundOn = true;
	private String FlashFilePath = null;
	private Activity myActivity = null;
	private FlashFileEncryption FlashEncryption = null;

	private LinearLayout Flash_Menu = null;
	private Button backButton = null;
	private Button addBookMarkButton = null;
	private Button playButton = null;
	private Button pauseButton = null;
	private Button stopButton = null;

	private int uiStyle = 0;
	
	public MyAppShare appState = null;

	/**
	 * Set by the stop button; the play button then reloads the file with playNewFile instead of
	 * calling resume, and clears this once it has reloaded.
	 */
	private boolean flagStop = false;	
	private OnClickListener bookMarkClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.flashbookmarkadd:
				showAddDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.myActivity = this;

		// The launching intent must carry extras; a missing STYLE reads as 0, and any value but 1
		// selects flashview01.
		this.FlashFilePath = this.getIntent().getExtras().getString("PATH");
		this.uiStyle = this.getIntent().getExtras().getInt("STYLE");
		
		switch (this.uiStyle) {
		case 0:
			this.setContentView(R.layout.flashview01);
			break;

		case 1:
			this.setContentView(R.layout.flashview02);
			break;
			
		default:
			this.setContentView(R.layout.flashview01);
			break;
		}
		// initView must run after setContentView, because it looks up the FlashView and buttons in
		// the chosen layout, and before playback, which uses mFlashView.
		this.initView();		
		
		appState = ((MyAppShare) getApplicationContext());
		// The activity is registered only while the shared thread's flag is set; onDestroy removes
		// it under the same test.
		if (appState.mThread != null && appState.mThread.flag) {
			appState.mThread.addActivityToFinish(myActivity);
		}

		// The header check also catches a missing or unreadable file, because isFileFormatCorrect
		// returns false on any IOException; the activity then finishes without playing.
		if (!this.isFileFormatCorrect(this.FlashFilePath)) {
			Toast showToast = MMUtil.getToast(this.myActivity,
					this.myActivity.getString(R.string.flash_FUNCTION_INVALIDFILE),
					Toast.LENGTH_SHORT);
			if (showToast != null) {
				showToast.show();
			}

			// Every exit returns this same result: BOOKMARK false, empty FILEPATH and FILENAME,
			// POS 0. The back button and back key build it too, so the three must stay in step.
			Bundle bundle = new Bundle();
			bundle.putBoolean("BOOKMARK", false);
			bundle.putString("FILEPATH", "");
			bundle.putString("FILENAME", "");
			bundle.putInt("POS", 0);
			Intent backIntent = new Intent();
			backIntent.putExtras(bundle);
			this.myActivity.setResult(RESULT_OK, backIntent);
			this.myActivity.finish();
		} else {
			// A .cff file is decrypted into the view before play, and its decryption thread is
			// opened after play is called; the play button and playBookMarkFile repeat this order.
			if (this.isEncryptionType(this.FlashFilePath)) {
				this.FlashEncryption = new FlashFileEncryption();
				this.FlashEncryption.DecryptFile(this.FlashFilePath,
						this.mFlashView);
				this.mFlashView.play(this.FlashFilePath);
				this.FlashEncryption.openEnCryptionThread();
				this.mFlashView.getHolder().setKeepScreenOn(true);
			} else {
				this.mFlashView.play(this.FlashFilePath);
				this.mFlashView.getHolder().setKeepScreenOn(true);
			}
			// Lets the hardware volume keys adjust the music stream while this screen is in front.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		this.mFlashView = (FlashView) this.findViewById(R.id.flash_fullscreen);

		Flash_Menu = (LinearLayout) findViewById(R.id.flash_menu);
		// The menu starts hidden, which matches flagMenu starting false, so the first Menu key
		// press shows it.
		Flash_Menu.setVisibility(View.INVISIBLE);
		backButton = (Button) findViewById(R.id.flashback);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("BOOKMARK", false);
				bundle.putString("FILEPATH", "");
				bundle.putString("FILENAME", "");
				bundle.putInt("POS", 0);
				Intent backIntent = new Intent();
				backIntent.putExtras(bundle);
				myActivity.setResult(RESULT_OK, backIntent);
				myActivity.finish();
			}
		});
		addBookMarkButton = (Button) findViewById(R.id.flashbookmarkadd);
		addBookMarkButton.setOnClickListener(bookMarkClickListener);
		playButton = (Button) findViewById(R.id.flashplay);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After stop, the view is reloaded from FlashFilePath and a .cff file is decrypted
				// again; otherwise play resumes from a pause.
				if (flagStop) {
					if (isEncryptionType(FlashFilePath)) {
						FlashEncryption = new FlashFileEncryption();
						FlashEncryption.DecryptFile(FlashFilePath, mFlashView);
						mFlashView.playNewFile(FlashFilePath);
						FlashEncryption.openEnCryptionThread();
						mFlashView.getHolder().setKeepScreenOn(true);
					} else {
						mFlashView.playNewFile(FlashFilePath);
						mFlashView.getHolder().setKeepScreenOn(true);
					}
				
					flagStop = false;
				} else {
					mFlashView.resume();
				}				
			}
		});
		pauseButton = (Button) findViewById(R.id.flashpause);
		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFlashView.pause();
			}
		});
		stopButton = (Button) findViewById(R.id.flashstop);
		stopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFlashView.stop();
				flagStop = true;				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is paused and stopped only when the view reports a frame number above zero.
		if (this.mFlashView.getCurrentFrameNumber() > 0) {
			this.mFlashView.pause();
			this.mFlashView.stop();
		}
		
		if (appState.mThread != null && appState.mThread.flag) {
			appState.mThread.removeActivityToFinish(this);
		}
		// A bookmark poll still running ends with the screen.
		if (bookmarkPollTimer != null) {
			bookmarkPollTimer.cancel();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.mAudioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// soundOn is true by default, so the music stream is unmuted each time the activity
		// starts.
		this.mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, !this.soundOn);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback follows the activity: it is paused here and resumed in onResume, even if the
		// user had paused it with the button.
		this.mFlashView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mFlashView.resume();
	}
	
	/**
	 * Holds MenuStatus values; showMenu and hideMenu are its only setters.
	 */
	private boolean flagMenu = false;
	public class MenuStatus{
		public static final boolean SHOW = true;
		public static final boolean HIDE = false;
	}
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flagResult = false;
		// The Menu key toggles the menu and always counts as handled. The back key finishes with
		// the empty result but still falls through, so super.onKeyDown decides what it returns.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!flagMenu) {
				showMenu();
			} else if (flagMenu) {
				hideMenu();
			}
					
			flagResult = true;
		}else
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("BOOKMARK", false);
			bundle.putString("FILEPATH", "");
			bundle.putString("FILENAME", "");
			bundle.putInt("POS", 0);
			Intent backIntent = new Intent();
			backIntent.putExtras(bundle);
			this.myActivity.setResult(RESULT_OK, backIntent);
			this.myActivity.finish();
		}
		
		flagResult = flagResult || super.onKeyDown(keyCode, event);
		return flagResult;
	}

	/**
	 * Created on a worker thread in showSelectDialog; bookMarkPlay, a later showSelectDialog call
	 * or onDestroy cancels it.
	 */
	private Timer bookmarkPollTimer = null;

	public void showAddDialog() {
		MMUtil.addBookMark(this.myActivity, this.FlashFilePath, "-1", 1);
	}

	public void showSelectDialog() {
		MMUtil.showBookMark(this.myActivity, 3);
		// A poll left from an earlier dialog is stopped before a new one starts.
		if (bookmarkPollTimer != null) {
			bookmarkPollTimer.cancel();
		}

		// The Timer is built on a short-lived thread. Its task checks the static bookmark fields
		// at once and then every 1000 ms, and posts bookMarkPlay to bookMarkPlayHandler, which is
		// bound to the thread that created the activity.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				bookmarkPollTimer = new Timer();
				bookmarkPollTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (MMFlashPlayer.bookMarkPlayFlag
								&& MMFlashPlayer.BookMarkPath != null) {
							bookMarkPlayHandler.post(bookMarkPlay);
						}
					}
				}, 0, 1 * 1000);
			}
		});
		t.start();
	}

	final Handler bookMarkPlayHandler = new Handler();
	final Runnable bookMarkPlay = new Runnable() {
		@Override
		public void run() {
			// The poll is cancelled first so later ticks stop, then the movie is switched and the
			// flag cleared.
			bookmarkPollTimer.cancel();
			MMFlashPlayer.this.playBookMarkFile(MMFlashPlayer.BookMarkPath);
			MMFlashPlayer.bookMarkPlayFlag = false;
		}
	};

	public void playBookMarkFile(String path) {
		// Choosing the file already playing only shows a toast. Otherwise the path is replaced,
		// the current movie is stopped and the new one is started.
		if (this.FlashFilePath != null
				&& this.FlashFilePath.compareTo(path) == 0) {
			Toast showToast = MMUtil.getToast(this.myActivity,
					this.getString(R.string.flash_BOOKMARK_INFO),
					Toast.LENGTH_SHORT);
			if (showToast != null) {
				showToast.show();
			}
		} else {
			this.FlashFilePath = path;
			this.mFlashView.stop();
			if (this.isEncryptionType(this.FlashFilePath)) {
				this.FlashEncryption = new FlashFileEncryption();
				this.FlashEncryption.DecryptFile(this.FlashFilePath,
						this.mFlashView);
				this.mFlashView.play(this.FlashFilePath);
				this.FlashEncryption.openEnCryptionThread();
				this.mFlashView.getHolder().setKeepScreenOn(true);
			} else {
				this.mFlashView.play(this.FlashFilePath);
				this.mFlashView.getHolder().setKeepScreenOn(true);
			}
		}
	}

	public boolean isEncryptionType(String filename) {
		// Takes the text from the last dot on and compares it ignoring case, so "a/b.CFF" gives
		// ".CFF", then ".cff", and returns true. The name needs a dot, because lastIndexOf gives
		// -1 and substring(-1) throws.
		String type = filename.substring(filename.lastIndexOf("."));
		return type.toLowerCase().equals(".cff");
	}

	public boolean isFileFormatCorrect(String filename) {
		boolean result = false;
		try {
			// A file shorter than three bytes leaves zeros in the buffer and fails. A .cff file
			// must start with IFF; any other file needs the SWF signature FWS (uncompressed) or
			// CWS (zlib-compressed).
			byte tempbuffer[] = new byte[3];
			RandomAccessFile fileStream = new RandomAccessFile(filename, "r");
			fileStream.read(tempbuffer, 0, 3);
			fileStream.close();

			if (isEncryptionType(filename)) {
				result = (tempbuffer[0] == 'I' && tempbuffer[1] == 'F' && tempbuffer[2] == 'F');
			} else {
				result = ((tempbuffer[0] == 'C' || tempbuffer[0] == 'F') && tempbuffer[1] == 'W' && tempbuffer[2] == 'S');
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	private void showMenu() {
		// Slides the menu up into place from 60 pixels below over 500 ms; hideMenu runs the
		// reverse.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 60, 0);
		anim.setDuration(500);
		
		Flash_Menu.setVisibility(View.VISIBLE);
		Flash_Menu.startAnimation(anim);
		
		this.flagMenu = MenuStatus.SHOW;
	}

	private void hideMenu() {
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 60);
		anim.setDuration(500);
		
		Flash_Menu.startAnimation(anim);
		Flash_Menu.setVisibility(View.INVISIBLE);
		
		this.flagMenu = MenuStatus.HIDE;
	}
}
