/*
 * Shows the directory list held by the hosting MMEntryView activity as pages of up to eight
 * entries in a ViewFlipper. Pages turn by horizontal swipes, D-pad up/down, the two edge icons or
 * the page-number buttons. Construction inflates the layout and checks MMUtil.isHasRight. A
 * background thread then fills the page arrays (initData, initPage) and sends a message whose
 * handler builds and wires the views. A 250 ms timer counts `second` while timeAddFlag is set, and
 * page turns run only while it is still 0. Tapping a grid item or pressing Enter on it passes that
 * item's tag string to the activity's goToView.
 */
package com.evmelin.dreye.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MMStyle1 extends LinearLayout {

	private final int SWIPE_MIN_DISTANCE = 5;
	private final int SWIPE_MAX_OFF_PATH = 600;
	private final int SWIPE_THRESHOLD_VELOCITY = 2;
	private static final int FLING_MIN_VELOCITY = 3;
	private static final int FLING_MIN_DISTANCE = 20;

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	/**
	 * Return value of the touch listener: true consumes the gesture as a swipe, false lets the
	 * touched view handle it.
	 */
	public boolean clickFlag = false;
	/**
	 * Gates the timer task; while false, `second` does not advance even when timeAddFlag is set.
	 */
	public boolean runFlag = false;
	/**
	 * Set by every page-turn attempt to start the quarter-second counter; the timer task clears it
	 * after five ticks.
	 */
	private boolean timeAddFlag = false;
	/**
	 * Toggled by very short taps in the touch listener, so alternate quick taps return early; an
	 * item click resets it.
	 */
	private boolean selectFlag = false;

	public Activity myActivity = null;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	private LinearLayout mainLayout = null;
	private ImageView icon_left = null;
	private ImageView icon_right = null;
	private int[] rollRightResource = null;
	private int[] rollLeftResource = null;
	private int second;
	private int playNum = 0;
	private LinearLayout mainContentLayout = null;
	/**
	 * One array per page, each holding that page's strings from mmFiles in list order; built by
	 * initPage.
	 */
	String[][] showPageContents = null;
	/**
	 * One-based index of the page shown in the flipper, kept in step with showNext/showPrevious
	 * calls.
	 */
	private int currentPage = 1;
	private TextView showCurrentPage = null;
	private BytesEncodingDetect encoding = null;
	private EditText page_Edit = null;
	private boolean isNextPage = false;
	private boolean isPrePage = false;
	private LinearLayout left_Layout = null;
	private LinearLayout right_Layout = null;
	private ImageButton left_icon = null;
	private ImageButton right_icon = null;
	private LinearLayout left_layout = null;
	private LinearLayout right_layout = null;
	private LinearLayout hint_layout = null;
	private int oldTag = 0;
	private int curTag = 0;
	private int oldPosition = 0;
	private int curPosition = 0;
	private String[] firstLevel = null;
	private String[] temp = null;
	private String[] showBlock = null;
	/**
	 * Entries per page, which also sets the most columns a page's one-row grid can have.
	 */
	private final int pageSize = 8;
	private int pageNum = 0;
	private int totalNum = 0;
	private int num = 0;
	private int indexLevel = 0;
	private boolean isHideTitle = false;
	private boolean isHideTitleBn = false;
	private int contentShowType = 0;
	private int midIndex = 0;
	/**
	 * Next id to give a page grid; initPage resets it to 4000, so page i's grid gets id 4000 + i,
	 * which activationPage relies on.
	 */
	private int GDVIEWID = 4000;
	private boolean isGridEdge = false;
	private TextView showTitleText = null;
	private LinearLayout hintPageLayout = null;
	private LinearLayout numbleLayout = null;
	private RelativeLayout relatePosition = null;
	private ImageView iconLeftImage = null;
	private ImageView iconRightImage = null;
	public final int DIRECT_NEXT = 1;
	public final int DIRECT_PREV = 1;
	private GridView gd = null;
	private RelativeLayout midLayout = null;
	private TextView textView = null;
	private RelativeLayout rollLayout = null;
	private ViewFlipper viewFlipper;
	private Button b;
	private boolean isMoreBtnsBarOutSide = false;
	public final int ANIM_DURATIONTIME = 500;
	private Timer playTimer = null;
	public Handler mHandler = null;
	private int downTime, upTime, douTime;
	private Button bt;
	private TextView tv;
	/**
	 * Event times of the last down and up, in milliseconds, truncated to int.
	 */
	private int timeDown = 0, timeUp = 0;
	private Point pointClick;
	private Point pointUp;
	private int movingDistance;

	/**
	 * The activity must be an MMEntryView, because initPage and the item listeners cast it to
	 * reach mmFiles and goToView.
	 */
	public MMStyle1(Activity context) {
		super(context);
		this.myActivity = context;
		this.onCreate();
	}

	public MMStyle1(Activity context, AttributeSet attrs) {
		super(context, attrs);
		this.myActivity = context;
		this.onCreate();
	}

	private TimerTask playTimerTask;

	/**
	 * Without the right, the activity is finished and neither the worker thread nor the timer is
	 * created. With it, the view build is handed to preProcessThread and the throttle timer
	 * starts.
	 */
	public void onCreate() {
		mainLayout = (LinearLayout) ((LayoutInflater) myActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_style1, null);
		mainLayout.setBackgroundResource(R.drawable.bg2);
		addView(mainLayout);

		if (MMUtil.isHasRight(myActivity) == false) {
			timeAddFlag = false;
			if (playTimerTask != null) {
				playTimerTask.cancel();
			}
			myActivity.finish();
		} else {
			// The thread only prepares data and sends a message, so the views are built later by
			// LoadingHandler.
			new preProcessThread().start();
			
			runFlag = true;
			clickFlag = true;
			timeAddFlag = false;
			// Counts quarter seconds after a page turn to throttle repeated turns
			playTimerTask = new TimerTask() {
				@Override
				public void run() {
					if (runFlag == true && true == timeAddFlag) {
						second++;
						if (second > 4) {
							timeAddFlag = false;
							second = 0;
						}
					}
				}
			};
			// A daemon timer, so it does not keep the process alive. It ticks every 250 ms from
			// now, and a turn blocks further turns until `second` passes 4, about 1.25 s.
			playTimer = new Timer(true);
			playTimer.schedule(playTimerTask, 0, 250);
		}
	}

	/**
	 * findViewById searches this view's children, so this works only after onCreate has added
	 * mainLayout. left_layout and left_Layout hold the same view, as do right_layout and
	 * right_Layout.
	 */
	public void getViews() {
		rollLayout = (RelativeLayout) findViewById(R.id.rollView);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		right_layout = (LinearLayout) findViewById(R.id.right_layout);
		hint_layout = (LinearLayout) findViewById(R.id.hint_page_layout);

		icon_left = (ImageView) findViewById(R.id.icon_left);
		icon_right = (ImageView) findViewById(R.id.icon_right);
		showTitleText = (TextView) findViewById(R.id.textTitle);
		left_Layout = (LinearLayout) findViewById(R.id.left_layout);
		right_Layout = (LinearLayout) findViewById(R.id.right_layout);
		hintPageLayout = (LinearLayout) findViewById(R.id.hint_page_layout);
		numbleLayout = (LinearLayout) findViewById(R.id.numble_layout);
		relatePosition = (RelativeLayout) findViewById(R.id.RelatPosition);
		left_icon = (ImageButton) findViewById(R.id.icon_left_num);
		right_icon = (ImageButton) findViewById(R.id.icon_right_num);
		midLayout = (RelativeLayout) findViewById(R.id.mid_layout);

	}

	/**
	 * One shared touch listener serves the side strips, the hint strip and the flipper; the two
	 * number-bar icons jump to the first or last page.
	 */
	public void addEvents() {
		left_layout.setOnTouchListener(imageButtonTouchListener);
		right_layout.setOnTouchListener(imageButtonTouchListener);
		hint_layout.setOnTouchListener(imageButtonTouchListener);
		left_icon.setOnClickListener(bnClickListener);
		right_icon.setOnClickListener(bnClickListener);
		viewFlipper.setOnTouchListener(imageButtonTouchListener);

		currentPage = 1;
	}


	/**
	 * Three background frames for each direction; the roll runnables choose one with playNum % 3.
	 */
	public void initData() {
		rollRightResource = new int[3];
		rollRightResource[0] = R.drawable.right1style1;
		rollRightResource[1] = R.drawable.right2style1;
		rollRightResource[2] = R.drawable.right3style1;
		rollLeftResource = new int[3];
		rollLeftResource[0] = R.drawable.left1style1;
		rollLeftResource[1] = R.drawable.left2style1;
		rollLeftResource[2] = R.drawable.left3style1;

	}

	public void initDisplayEffect() {
		slideLeftIn = AnimationUtils.loadAnimation(myActivity,
				R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(myActivity,
				R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(myActivity,
				R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(myActivity,
				R.anim.slide_right_out);
	}

	/**
	 * Stops the counting and the Timer thread; playTimerTask is null when the right check failed
	 * in onCreate.
	 */
	public void destroyStyle1() {
		runFlag = false;
		timeAddFlag = false;
		playTimerTask.cancel();
		playTimer.cancel();
	}

	public void restartTimerTask(){
		runFlag = true;
	}
	
	/**
	 * Posts six frame changes 200 ms apart, so the background shows frames 0,1,2,0,1,2 over about
	 * 1.2 s. The runnable reads playNum when it runs on the handler's thread, not when it was
	 * posted.
	 */
	public void startRollRightThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				for (int i = 0; i < 6; i++) {
					playNum = i;
					rightHandler.post(rightUpdateResults);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public void startRollLeftThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				for (int i = 0; i < 6; i++) {
					playNum = i;
					leftHandler.post(leftUpdateResults);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Created during field initialisation, so it posts to the looper of the thread that constructs
	 * this view.
	 */
	final Handler rightHandler = new Handler();
	final Runnable rightUpdateResults = new Runnable() {
		public void run() {
			mainLayout.setBackgroundResource(rollRightResource[playNum % 3]);
		}
	};
	final Handler leftHandler = new Handler();
	final Runnable leftUpdateResults = new Runnable() {
		public void run() {
			mainLayout.setBackgroundResource(rollLeftResource[playNum % 3]);
		}
	};

	/**
	 * Splits mmFiles into pages of pageSize. For example, 19 entries give pageNum = 2 + 1 = 3
	 * pages of 8, 8 and 3. 16 entries give exactly 2 full pages. Zero entries, or a null list,
	 * leave pageNum at 0 and currentPage at 1.
	 */
	public void initPage() {
		GDVIEWID = 4000;
		totalNum = 0;
		pageNum = 0;
		currentPage = 1;
		if (((MMEntryView) myActivity).mmFiles == null) {
			return;
		}
		totalNum = ((MMEntryView) myActivity).mmFiles.size();
		pageNum = totalNum / pageSize + (totalNum % pageSize == 0 ? 0 : 1);
		showPageContents = null;
		showPageContents = new String[pageNum][];
		int wholePageLen = totalNum / pageSize;
		int index = 0;
		int i;
		for (i = 0; i < wholePageLen; i++) {
			showPageContents[i] = new String[pageSize];
			for (int j = 0; j < pageSize; j++) {
				showPageContents[i][j] = ((MMEntryView) myActivity).mmFiles
						.get(index);
				index++;
			}
		}
		// The leftover entries, if any, fill a shorter last page; index carries on from where the
		// full pages stopped.
		int partPageLen = totalNum % pageSize;
		if (partPageLen != 0) {
			showPageContents[pageNum - 1] = new String[partPageLen];
			for (i = 0; i < partPageLen; i++) {
				showPageContents[pageNum - 1][i] = ((MMEntryView) myActivity).mmFiles
						.get(index);
				index++;
			}
		}
		if (pageNum > 0) {
			currentPage = 1;
		}
	}

	/**
	 * For each page, builds a horizontal row of a left edge bar, the inflated grid layout and a
	 * right edge bar, added as flipper child i. Page-turn code reaches the grid as row child 1,
	 * then that layout's child 0, so this order must be kept. Grid ids continue from GDVIEWID, so
	 * initPage must run first.
	 */
	public void addcontent() {
		if (((MMEntryView) myActivity).mmFiles == null) {
			return;
		}

		if (viewFlipper != null) {
			viewFlipper.removeAllViews();
			viewFlipper.removeAllViewsInLayout();
		}
		viewFlipper = null;
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		viewFlipper.removeAllViews();
		viewFlipper.removeAllViewsInLayout();
		for (int i = 0; i < pageNum; i++) {
			// 0: only page, 1: first page, 2: last page, 3: middle page
			if (pageNum == 1) {
				contentShowType = 0;
			} else if (i == 0) {
				contentShowType = 1;
			} else if (i == pageNum - 1) {
				contentShowType = 2;
			} else {
				contentShowType = 3;
			}
			mainContentLayout = new LinearLayout(myActivity);
			mainContentLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout layout = (LinearLayout) ((LayoutInflater) myActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.mmcontent, null);

			gd = (GridView) layout.findViewById(R.id.GridView01);
			gd.setColumnWidth(0);
			// One column per entry keeps each page to a single row of up to eight items.
			gd.setNumColumns(showPageContents[i].length);
			gd.setStretchMode(GridView.NO_STRETCH);
			gd.setHorizontalSpacing(65);
			MMBookAdapter adapter = new MMBookAdapter(myActivity,
					showPageContents[i], contentShowType,
					this.gdItemKeyListener);
			// The tag keeps the page's position type; the adapter also receives it to draw first,
			// last, middle or only pages.
			gd.setTag(contentShowType);
			gd.setAdapter(adapter);
			gd.setSelector(R.drawable.mid_mid);
			gd.setOnTouchListener(imageButtonTouchListener);
			gd.setOnItemClickListener(gdItemClickListener);
			gd.setOnItemSelectedListener(gdItemSelectedListener);
			gd.setOnKeyListener(gdKeyListener);
			gd.requestFocus();
			gd.setId(GDVIEWID);
			GDVIEWID++;

			// Edge bars show only where another page exists: the left one for last and middle
			// pages, the right one for first and middle pages.
			b = new Button(myActivity);
			LayoutParams p = new LayoutParams(10, 240);
			p.setMargins(0, 35, -3, 0);
			b.setLayoutParams(p);
			b.setEnabled(false);
			b.setFocusable(false);
			b.setBackgroundResource(R.drawable.btnleft);
			mainContentLayout.addView(b);

			switch (contentShowType) {
			case 0:
				b.setVisibility(View.INVISIBLE);
				break;
			case 1:
				b.setVisibility(View.INVISIBLE);
				break;
			case 2:
				b.setVisibility(View.VISIBLE);
				break;
			case 3:
				b.setVisibility(View.VISIBLE);
				break;
			}
			// Grid width is 65 px per entry, so a 3-entry page is 195 px wide.
			LayoutParams param = new LayoutParams(
					showPageContents[i].length * 65, 240);
			param.setMargins(0, 35, 0, 0);
			gd.setLayoutParams(param);
			mainContentLayout.addView(layout);

			LinearLayout.LayoutParams parmLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			parmLayout.gravity = Gravity.CENTER_HORIZONTAL;

			b = new Button(myActivity);
			LayoutParams p1 = new LayoutParams(10, 240);
			p1.setMargins(-3, 35, 0, 0);
			b.setLayoutParams(p1);
			b.setEnabled(false);
			b.setFocusable(false);
			b.setBackgroundResource(R.drawable.btnright);
			mainContentLayout.addView(b);

			switch (contentShowType) {
			case 0:
				b.setVisibility(View.INVISIBLE);
				break;
			case 1:
				b.setVisibility(View.VISIBLE);
				break;
			case 2:
				b.setVisibility(View.INVISIBLE);
				break;
			case 3:
				b.setVisibility(View.VISIBLE);
				break;
			}

			viewFlipper.addView(mainContentLayout, i, parmLayout);
		}

		addShowNumGrid();
	}

	public View getView(int id) {
		return findViewById(id);
	}

	/**
	 * Lists only subdirectories of path, each as its decoded absolute path plus "%" plus the
	 * level, e.g. "/sdcard/a%1". It returns null rather than an empty list when the path cannot be
	 * listed, holds no subdirectories, or throws.
	 */
	public ArrayList<String>
			searchSdcardFile(String path, int firstOrSecondLevel) {
		ArrayList<String> contents = new ArrayList<String>();
		try {
			File f = new File(path);
			File[] fs = f.listFiles(new filter());
			if (fs == null) {
				return null;
			}
			int len = fs.length;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					contents.add(decodingString(fs[i].getAbsolutePath()) + "%"
							+ firstOrSecondLevel);
				}
			} else {
				contents = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			contents = null;
		}
		return contents;
	}

	/**
	 * Each call arms the counter first. A turn happens only while `second` is still 0, so after
	 * one turn, further attempts are ignored from the next tick until the counter resets.
	 */
	public void nextPage() {
		timeAddFlag = true;
		if (second < 1) {
			isNextPage = true;
			if (currentPage < pageNum) {
				viewFlipper.setInAnimation(slideLeftIn);
				viewFlipper.setOutAnimation(slideLeftOut);
				// Clears the highlight on the page being left before the flipper moves, so a later
				// return to it shows no selection.
				LinearLayout layout1 = (LinearLayout) viewFlipper
						.getCurrentView();
				LinearLayout layout2 = (LinearLayout) layout1.getChildAt(1);
				GridView gv = (GridView) layout2.getChildAt(0);
				MMBookAdapter adapter = (MMBookAdapter) gv.getAdapter();
				adapter.currentSelectPosition = -1;
				adapter.notifyDataSetChanged();
				currentPage++;
				// The left-roll frames go with moving forward; prevPage uses the right-roll
				// frames.
				startRollLeftThread();
				viewFlipper.showNext();
				activationPage(DIRECT_NEXT);
				changeBtState();
			}
			isNextPage = false;
		}
	}

	public void prevPage() {
		timeAddFlag = true;
		if (second < 1) {
			isPrePage = true;
			if (currentPage > 1) {
				viewFlipper.setInAnimation(slideRightIn);
				viewFlipper.setOutAnimation(slideRightOut);
				LinearLayout layout1 = (LinearLayout) viewFlipper
						.getCurrentView();
				LinearLayout layout2 = (LinearLayout) layout1.getChildAt(1);
				GridView gv = (GridView) layout2.getChildAt(0);
				MMBookAdapter adapter = (MMBookAdapter) gv.getAdapter();
				adapter.currentSelectPosition = -1;
				adapter.notifyDataSetChanged();
				currentPage--;
				startRollRightThread();
				viewFlipper.showPrevious();
				activationPage(DIRECT_PREV);
				changeBtState();
			}
			isPrePage = false;
		}
	}
	
	/**
	 * Steps back one page at a time until page 1, without the throttle check. Only an in-animation
	 * is set, and each step starts its own roll thread.
	 */
	public void beginPage(){
		int page = currentPage;
		for (int i=1;i<page;i++){
			isPrePage = true;
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(null);
			viewFlipper.setInAnimation(slideLeftIn);
			if (currentPage > 1) {
				LinearLayout layout1 = (LinearLayout) viewFlipper
						.getCurrentView();
				LinearLayout layout2 = (LinearLayout) layout1.getChildAt(1);
				GridView gv = (GridView) layout2.getChildAt(0);
				MMBookAdapter adapter = (MMBookAdapter) gv.getAdapter();
				adapter.currentSelectPosition = -1;
				adapter.notifyDataSetChanged();
				currentPage--;
				startRollRightThread();
				viewFlipper.showPrevious();
				activationPage(DIRECT_PREV);
				changeBtState();
			}
		}
		isPrePage = false;
	}
	
	/**
	 * Mirror of beginPage: steps forward currentPage times until the last page. For example, on
	 * page 2 of 5 it makes three showNext calls.
	 */
	public void endPage(){
		int page = pageNum-currentPage;
		for(int i=0;i<page;i++){
			isNextPage = true;
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(null);
			viewFlipper.setInAnimation(slideRightIn);
			if(currentPage<pageNum){
				LinearLayout layout1 = (LinearLayout) viewFlipper.getCurrentView();
				LinearLayout layout2 = (LinearLayout) layout1.getChildAt(1);
				GridView gv = (GridView) layout2.getChildAt(0);
				MMBookAdapter adapter = (MMBookAdapter) gv.getAdapter();
				adapter.currentSelectPosition = -1;
				adapter.notifyDataSetChanged();
				currentPage++;
				startRollLeftThread();
				viewFlipper.showNext();
				activationPage(DIRECT_NEXT);
				changeBtState();
			}
		}
		isNextPage = false;
	}

	/**
	 * Edge icons use their "_open" variants when a move in that direction is possible. On page 1
	 * of 3 the left icon is plain and the right is open; with a single page both are plain.
	 */
	public void changeBtState() {
		showTitleText.setVisibility(View.GONE);
		viewFlipper.setVisibility(View.VISIBLE);
		if (currentPage == 0 || currentPage == 1) {
			if (currentPage == pageNum) {
				left_icon.setBackgroundResource(R.drawable.left_icon);
				right_icon.setBackgroundResource(R.drawable.right_icon);
				icon_left.setVisibility(View.GONE);
				icon_right.setVisibility(View.GONE);
			} else {
				left_icon.setBackgroundResource(R.drawable.left_icon);
				right_icon.setBackgroundResource(R.drawable.right_icon_open);
				icon_left.setVisibility(View.GONE);
				icon_right.setVisibility(View.GONE);
			}
		} else {
			if (currentPage == pageNum) {
				left_icon.setBackgroundResource(R.drawable.left_icon_open);
				right_icon.setBackgroundResource(R.drawable.right_icon);
				icon_left.setVisibility(View.GONE);
				icon_right.setVisibility(View.GONE);
			} else {
				left_icon.setBackgroundResource(R.drawable.left_icon_open);
				right_icon.setBackgroundResource(R.drawable.right_icon_open);
				icon_left.setVisibility(View.GONE);
				icon_right.setVisibility(View.GONE);
			}
		}
		// Restores the previously highlighted page-number button before marking the new one.
		if (pageNum > 0) {
			if (oldBt != null) {
				oldBt.setBackgroundResource(R.drawable.circle_nor2);
				oldBt.setTextColor(Color.YELLOW);
			}
		}
		if (pageNum > 0) {
			// Page-number buttons carry ids 0 to pageNum-1 from addShowNumGrid, so currentPage - 1
			// finds the current page's button.
			Button bt = (Button) numbleLayout.findViewById(currentPage - 1);
			bt.setBackgroundResource(R.drawable.circle_selected2);
			bt.setTextColor(Color.BLACK);
			oldBt = bt;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("EntryView", "------onKeyDown-------");
		boolean consumed = true;
		// Up turns back and down turns forward; left, right and menu are consumed without action,
		// so they do not reach the parent. Back finishes the activity.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			timeAddFlag = true;
			if (second < 1) {
				prevPage();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			timeAddFlag = true;
			if (second < 1) {
				nextPage();
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			runFlag = true;
			myActivity.finish();
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * Returning false leaves every key to the grid's own handling.
	 */
	private OnKeyListener gdKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return false;
		}
	};

	/**
	 * Handed to each adapter for its item views; Enter on an item sends that TextView's tag string
	 * to the activity.
	 */
	private OnKeyListener gdItemKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, final KeyEvent event) {
			boolean consumed = false;
			if (KeyEvent.KEYCODE_ENTER == keyCode) {
				String fileInfo = null;
				TextView tv = (TextView) v;
				fileInfo = tv.getTag().toString();

				((MMEntryView) myActivity).goToView(fileInfo);
				consumed = true;
			}
			return consumed;
		}
	};
	private TextView oldTextView = null;
	private GridView oldGridView = null;
	/**
	 * Any change in the selected item clears the click highlight on the visible page.
	 */
	private AdapterView.OnItemSelectedListener gdItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			LinearLayout layout1 = (LinearLayout) viewFlipper.getCurrentView();
			LinearLayout layout2 = (LinearLayout) layout1.getChildAt(1);
			GridView gv = (GridView) layout2.getChildAt(0);
			MMBookAdapter adapter = (MMBookAdapter) gv.getAdapter();
			adapter.currentSelectPosition = -1;
			adapter.notifyDataSetChanged();
			isGridEdge = false;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Records the tapped position so the adapter redraws that item highlighted, then opens the
	 * item's tag through goToView.
	 */
	private AdapterView.OnItemClickListener gdItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adp, View view, int position,
				long id) {
			selectFlag = false;
			String fileInfo = null;

			tv = (TextView) view;

			MMBookAdapter adapter = (MMBookAdapter) adp.getAdapter();
			adapter.currentSelectPosition = position;
			adapter.notifyDataSetChanged();
			isGridEdge = false;

			fileInfo = tv.getTag().toString();
			((MMEntryView) myActivity).goToView(fileInfo);
		}
	};

	private Button oldBt = null;

	private View.OnClickListener bnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while a step loop has a direction flag set.
			if (isNextPage || isPrePage) {
				return;
			}
			switch (v.getId()) {
			case R.id.icon_left_num:
				beginPage();
				break;
			case R.id.icon_right_num:
				endPage();
				break;
			}
		}
	};
	// Page number buttons: step page by page to the chosen page without animation
	private OnClickListener numClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == null)
				return;
			int page = v.getId() + 1;
			if (page == currentPage)
				return;

			int moveLen = page - currentPage;
			if (moveLen > 0) {
				for (int i = 0; i < moveLen; i++) {
					isNextPage = true;
					if (currentPage < pageNum) {
						viewFlipper.setInAnimation(null);
						viewFlipper.setOutAnimation(null);
						LinearLayout layout1 = (LinearLayout) viewFlipper
								.getCurrentView();
						LinearLayout layout2 = (LinearLayout) layout1
								.getChildAt(1);
						GridView gv = (GridView) layout2.getChildAt(0);
						MMBookAdapter adapter = (MMBookAdapter) gv.getAdapter();
						adapter.currentSelectPosition = -1;
						adapter.notifyDataSetChanged();
						currentPage++;
						startRollLeftThread();
						viewFlipper.showNext();
						activationPage(DIRECT_NEXT);
						changeBtState();
					}

					isNextPage = false;
				}
			} else {
				for (int i = 0; i < -moveLen; i++) {
					isPrePage = true;
					if (currentPage > 1) {
						viewFlipper.setInAnimation(null);
						viewFlipper.setOutAnimation(null);
						LinearLayout layout1 = (LinearLayout) viewFlipper
								.getCurrentView();
						LinearLayout layout2 = (LinearLayout) layout1
								.getChildAt(1);
						GridView gv = (GridView) layout2.getChildAt(0);
						MMBookAdapter adapter = (MMBookAdapter) gv.getAdapter();
						adapter.currentSelectPosition = -1;
						adapter.notifyDataSetChanged();
						currentPage--;
						startRollRightThread();
						viewFlipper.showPrevious();
						activationPage(DIRECT_PREV);
						changeBtState();
					}

					isPrePage = false;
				}
			}
		}
	};

	/**
	 * Horizontal movement, in pixels, that separates a swipe from a tap.
	 */
	private int distance = 10;

	// Distinguishes taps from horizontal swipes; swipes turn the page
	private View.OnTouchListener imageButtonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Event times are uptime, so moveTime is the time between the down and up events.
				timeDown = (int) ev.getEventTime();
				pointClick = new Point((int) ev.getX(), (int) ev.getY());
				pointTemp = new Point((int) ev.getX(), (int) ev.getY());

				// For these container views clickFlag becomes true, so this listener consumes the
				// gesture.
				if (v == viewFlipper || v == hint_layout || v == right_layout
						|| v == left_layout) {
					clickFlag = true;
					break;
				}

				if (v == hint_layout)
					clickFlag = true;
				else {
					// For a page grid the highlight is cleared and false is returned, so the
					// grid's own item handling still runs.
					LinearLayout layout1 = (LinearLayout) viewFlipper
							.getCurrentView();
					LinearLayout layout2 = (LinearLayout) layout1.getChildAt(1);
					GridView gv = (GridView) layout2.getChildAt(0);
					MMBookAdapter adapter = (MMBookAdapter) gv.getAdapter();
					adapter.currentSelectPosition = -1;
					adapter.notifyDataSetChanged();
					clickFlag = false;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				movingDistance = pointTemp.x - (int) ev.getX();
				break;

			// With under 10 px of horizontal travel, a press longer than 30 ms counts as a tap and
			// returns false. One under 10 ms goes through the quick-tap handling. Everything else
			// is consumed, and it turns a page only if travel exceeds distance.
			case MotionEvent.ACTION_UP:

				timeUp = (int) ev.getEventTime();
				int moveTime = timeUp - timeDown;
				int moveLength = pointClick.x - (int) ev.getX();
				if (Math.abs(moveLength) < distance && moveTime > 30) {
					clickFlag = false;
				} else if (Math.abs(moveLength) < distance && moveTime < 10) {
					// A quick tap more than 10 ms after the previous up and within 10 px of it
					// passes through. Otherwise selectFlag alternates, and every second such tap
					// returns false at once.
					douTime = (int) ev.getEventTime();
					if (douTime - upTime > 10 && pointUp != null
							&& Math.abs(pointUp.x - (int) ev.getX()) < 10) {
						clickFlag = false;
						upTime = 0;
					} else {
						Log.i("Touch UP:", "Quick Click");
						if (selectFlag) {
							selectFlag = false;
							upTime = douTime;
							pointUp = new Point((int) ev.getX(),
									(int) ev.getY());
							return false;
						}
						selectFlag = true;
					}
					upTime = douTime;
					pointUp = new Point((int) ev.getX(), (int) ev.getY());
				} else {
					clickFlag = true;
					// Finger moved left: down at x=300 and up at x=250 gives 50 > 10, so the next
					// page. Moving right by the same amount gives -50 and the previous page.
					if (pointTemp.x - (int) ev.getX() > distance) {
						nextPage();

						pointTemp = new Point((int) ev.getX(),
								(int) ev.getY());
					} else if (pointTemp.x - (int) ev.getX() < -distance) {
						prevPage();

						pointTemp = new Point((int) ev.getX(),
								(int) ev.getY());
					}
				}

				pointUp = new Point((int) ev.getX(), (int) ev.getY());
				break;
			}

			return clickFlag;
		}
	};

	private Point pointTemp;

	/**
	 * Converts the string to its ISO-8859-1 bytes and runs the detector on them. If the result is
	 * UTF-8, those bytes are rebuilt as UTF-8 text; otherwise the string is returned unchanged. On
	 * an exception the result stays "".
	 */
	public String decodingString(String str) {
		String tempName = "";
		try {
			encoding = new BytesEncodingDetect();
			String type = BytesEncodingDetect.nicename[encoding
					.detectEncoding(str.getBytes("ISO-8859-1"))];
			if (type.equals("UTF-8")) {
				tempName = new String(str.getBytes("ISO-8859-1"), type);
			} else {
				tempName = str;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempName;
	}

	/**
	 * Accepts only directories, so searchSdcardFile lists subfolders.
	 */
	class filter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	}

	/**
	 * Creates one button per page with ids 0 to pageNum-1 and labels "1" upward; changeBtState and
	 * numClickListener depend on these ids.
	 */
	public void addShowNumGrid() {
		bt = null;
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		p.topMargin = -1;
		numbleLayout.removeAllViews();
		for (int i = 0; i < pageNum; i++) {
			bt = new Button(myActivity);
			bt.setText(i + 1 + "");
			bt.setTextColor(Color.YELLOW);
			bt.setFocusable(false);
			bt.setTextSize(8);
			bt.setBackgroundResource(R.drawable.circle_nor2);
			bt.setLayoutParams(p);
			bt.setId(i);
			bt.setOnClickListener(numClickListener);
			numbleLayout.addView(bt);
		}
	}

	public void showSelectDialog() {
		MMUtil.showBookMark(myActivity, 1);
	}

	/**
	 * Maps currentPage to grid id 4000 + page - 1 and gives that grid focus, so D-pad keys reach
	 * the visible page. direct appears only in the log.
	 */
	public void activationPage(int direct) {
		int page = currentPage - 1;
		if (page < 0) {
			page = 0;
		}
		if (page < 0 || page >= pageNum) {
			return;
		}
		if (viewFlipper != null) {
			if (oldTextView != null && oldGridView != null) {
				Integer.parseInt(oldGridView.getTag().toString());
				oldGridView.getCount();
				Integer.parseInt(oldTextView.getTag().toString().split("%")[2]);
			}
			final GridView newLayout = (GridView) viewFlipper
					.findViewById(page + 4000);
			if (newLayout != null) {
				newLayout.clearFocus();
				newLayout.requestFocus();
				newLayout.requestFocusFromTouch();
				newLayout.dispatchWindowFocusChanged(true);

				Log.e("================", "New Page is : ========" + direct);
			}
		}
	}

	/**
	 * Yes stops the timer through destroyStyle1 and finishes the activity; No only closes the
	 * dialog.
	 */
	public void activityFinish() {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(R.string.finish);
		builder.setMessage(R.string.message);
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						destroyStyle1();
						myActivity.finish();
					}
				});

		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * Builds the views once the data is ready; arg1 6 is the value preProcessThread sends.
	 */
	class LoadingHandler extends Handler {
		public LoadingHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message preProcessMessage) {
			if (6 == preProcessMessage.arg1) {
				// The order matters: the listeners need the found views, and the animations must
				// exist before any turn. addcontent must create the grids and page buttons that
				// activationPage and changeBtState look up.
				getViews();
				addEvents();
				myActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

				initDisplayEffect();

				addcontent();
				activationPage(1);
				changeBtState();
			}
		}
	}

	// Prepares page data off the UI thread, then asks the handler to build the views
	class preProcessThread extends Thread {
		@Override
		public void run() {

			// A newly started Thread has no looper unless it calls Looper.prepare, so the main
			// looper is chosen here and the view work runs on the UI thread.
			Looper myLooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			String str = "";
			if (myLooper == null) {
				str = "No looper!";
				mHandler = new MMStyle1.LoadingHandler(mainLooper);
			} else {
				str = "From preProcessThread.";
				mHandler = new MMStyle1.LoadingHandler(myLooper);
			}
			// initPage reads mmFiles on this worker thread; no view is touched until the handler
			// runs.
			initData();
			initPage();

			// what 1, arg1 6, arg2 1, with the looper note as obj.
			Message preProcessMessage = mHandler.obtainMessage(1, 6, 1, str);
			mHandler.sendMessage(preProcessMessage);

		}

	}
	
	/**
	 * Takes the directory part before the first "%". It returns true if that directory, or its
	 * alternate path from getAnotherPath, holds at least one file the media filter accepts. For
	 * "/mnt/x%1" it checks "/mnt/x", then "/sdcard/mnt/x".
	 */
	public boolean hasMediaFiles(String DirectoryInfo) {
		boolean result = false;
		String DirectoryName = DirectoryInfo.split("%")[0];

		File mmFile = new File(DirectoryName);
		if (mmFile != null && mmFile.exists()) {
			File[] fs = mmFile.listFiles(new multiMediaFileNameFilter());
			int len = fs == null ? 0 : fs.length;
			result = len <= 0 ? false : true;
			if (result) {
				return result;
			}
			
		} else {
			result = false;
		}

		File mmmFile = new File(getAnotherPath(DirectoryName));
		if (mmmFile != null && mmmFile.exists()) {
			File[] fs = mmmFile.listFiles(new multiMediaFileNameFilter());
			int len = fs == null ? 0 : fs.length;
			result = len <= 0 ? false : true;

		} else {
			result = false;
		}
		return result;
	}
	
	private String getAnotherPath(String mmPath) {
		// Paths outside "/sdcard" get the "/sdcard" prefix added. Any other path has its first 7
		// characters, the prefix, removed.
		if (!mmPath.regionMatches(true, 0, "/sdcard", 0, 7)) {
			return "/sdcard" + mmPath;
		} else {
			return mmPath.substring("/sdcard".length());
		}
	}


	/**
	 * Matches on the text after the last dot, ignoring case. "clip.MP4" is accepted, while "mp4"
	 * with no dot and "a.mp4.txt" are rejected.
	 */
	class multiMediaFileNameFilter implements FilenameFilter {
		public boolean accept(File dir, String filename) {
			boolean isRight = false;
			if (filename.contains(".") == false)
				return false;

			String type = filename.substring(filename.lastIndexOf("."));
			type = type.toLowerCase();

			if (type.equals(".mp4") || type.equals(".3gp")
					|| type.equals(".dcf") || type.equals(".swf")
					|| type.equals(".cff")) {
				isRight = true;
			}
			return isRight;
		}
	}
}
