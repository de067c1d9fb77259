/*
 * Builds one of four full-screen panels inside a LinearLayout: a playback history list, a bookmark
 * list, an options page or an about/update page, picked by the tag passed to the constructor.
 * History and bookmark rows come from the shared database helper on MMEntryView, newest first, and
 * each row carries a tag of path, position and type joined by "%". A click parses that tag in
 * jumpToPlay and starts the player; in delete mode it instead flips a per-row flag in listChosen,
 * which the delete, select-all and select-none buttons read. The options page writes changes
 * straight into the activity's settings and restarts the auto-exit thread and a countdown thread
 * that posts the remaining time to the UI. The about page runs version checks and APK downloads on
 * worker threads that report back through messages to mAddFileHandler.
 */
package com.evmelin.dreye.mm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evmelin.dreye.ui.AppInfo;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShareLayout extends LinearLayout 
{
	/**
	 * Number of upcoming spinner selection callbacks that only store the chosen time and do not
	 * restart the timers. It is static, so it is shared by every instance; the constructor resets
	 * it from the stored time index just before the options panel is built, and each callback
	 * lowers it by one until it reaches zero.
	 */
	public static int initSpinnerSelected=2;
	/**
	 * The hosting context cast to MMEntryView; the constructor throws ClassCastException if
	 * another kind of Context is passed. All settings, the database helper and the tab switching
	 * go through it.
	 */
	private MMEntryView  myActivity=null;
	/**
	 * Row background drawables for normal and highlighted rows. They stay -1 until
	 * resetHistoryViewBG or resetMarkViewBG sets them from the current style, and the adapters and
	 * listeners read them afterwards.
	 */
	private int listitem0=-1;
	private int listitem1=-1;
	/**
	 * Check-button images for chosen and unchosen rows in delete mode.
	 */
	private int delChosen=R.drawable.style1_listitembtn_1;
	private int delNoChosen=R.drawable.style1_listitembtn_0;
	/**
	 * One flag per row of the list on screen, in the same order as the adapter positions and the
	 * historys or marks array. Every new adapter and every switch into or out of delete mode
	 * replaces it with all flags false, so an index always matches the rows now shown.
	 */
	private ArrayList<Boolean> listChosen=null;
	//版本升级
	private String updateVersionPCode="OzgwMCo0ODA7OzAwMEFEMDAw";
	/**
	 * Type and language values passed to AppInfo both at construction and on every version check,
	 * together with the product code above.
	 */
	private String updateVersionType="media";
	private String updateVersionLang;
	/**
	 * Message codes that mAddFileHandler switches on: a result to show, download progress,
	 * download finished, and a request to run the version check again.
	 */
	private final int SHOW_INFO_MSG=0;
	private final int DOWNLOADING_APK_MSG=1;
	private final int DOWNLOADED_APK_MSG=2;
	private final int READING_VERSION_MSG=3;
	/**
	 * Result codes returned by AppInfo's check and download calls. SHOW_INFO_MSG turns each code
	 * into a message; after a download, RET_UNKNOWNERROR produces no further message.
	 */
	private final int RET_SUCCESS=0;
	private final int RET_NOSDCARD=1;
	private final int RET_NONETWORK=2;
	private final int RET_NOINTERMEMORY=3;
	private final int RET_NOEXTMEMORY=4;
	private final int RET_NOUPDATEVER=5;
	private final int RET_UNKNOWNERROR=6;
	//History and Mark
	private String [] marks;
	/**
	 * Names shown in the bookmark and history lists, indexed like listChosen. They are replaced on
	 * every reload, and the delete-chosen methods read them to find the rows to delete.
	 */
	private String [] historys;
	//Options
	private RadioGroup rgStyle=null;
	private RadioButton style1=null;
	private RadioButton style2=null;
	private RadioGroup rgPlay=null;
	private RadioButton play1=null;
	private RadioButton play2=null;
	/**
	 * Spinner of auto-exit durations built from the activity's AUTOTIMES. Its selected index is
	 * what gets stored as mmOptionsAutoExitTime.
	 */
	private Spinner playTimeParamater=null;
	private RadioGroup rgExit=null;
	private RadioButton exit1=null;
	private RadioButton exit2=null;
	private LinearLayout optionsBg=null;
	private TextView textStyleTitle=null;
	private TextView textPlayTitle=null;
	private TextView textPlayMsg=null;
	private TextView textExitTitle=null;
	/**
	 * Most recently started countdown thread. Stopping it only clears its flag, and starting
	 * always creates a new thread, so an old loop can run for up to one more delay before it ends.
	 */
	private PlayMsgThread playMsgThread=null;
	/**
	 * Working copies of the style, auto-exit index and exit-warning setting. The listeners compare
	 * them with the activity's values so that a setting is saved only when it really changes.
	 */
	private int styleTemp=1;
	private int autoTimeTemp;
	private int exitTemp;
    //About Apk
	private String version;
	/**
	 * The tag must be one of the four MMEntryView layout tags; any other value leaves this view
	 * empty. The AppInfo object is set up for every panel, not only the about page.
	 */
	public ShareLayout(Context context,int tag) 
	{
		super(context);
		myActivity=(MMEntryView)context;
		updateVersionLang=myActivity.getString(R.string.version_lang);
		// mAddFileHandler is already built here, because field initialisers run right after
		// super(context) and before the rest of this body, so AppInfo gets a live handler to post
		// results to.
		appInfo=new AppInfo(myActivity, mAddFileHandler);
		appInfo.apk_init(updateVersionPCode,updateVersionType,updateVersionLang);
		switch(tag)
		{
			case MMEntryView.HISTORY_LAYOUTTAG:
				historyLayout();
				break;
			case MMEntryView.MARK_LAYOUTTAG:
				markLayout();
				break;
			case MMEntryView.OPTIONS_LAYOUTTAG:
				// With stored index 0 the spinner-callback count is set to 1, otherwise to 2.
				// These first callbacks fire after the listener is attached and only store the
				// value; later ones also restart the timers.
				if(myActivity.mmOptionsAutoExitTime==0)
				{
					initSpinnerSelected=1;
				}
				else
				{
					initSpinnerSelected=2;
				}
				optionsLayout();
				break;
			case MMEntryView.ABOUT_LAYOUTTAG:
				aboutLayout();
				break;
			default:	
		}
	}
	//0. function start Movie
	private void jumpToPlay(String tag)
	{
		// A null tag means no row is selected, so the empty-list message for the current tab is
		// shown and nothing is played.
		if(tag==null)
		{
			if(myActivity.currentTag==MMEntryView.HISTORY_LAYOUTTAG)
			{
				Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookhistory_Mention9), Toast.LENGTH_SHORT);
				if (showToast != null)
	            {
					showToast.show();
	            }
			}
			else if(myActivity.currentTag==MMEntryView.MARK_LAYOUTTAG)
			{
				Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookmark_Mention14), Toast.LENGTH_SHORT);
	            if (showToast != null)
	            {
	            	showToast.show();
	            }
			}
		}
		else
		{
			// The last two fields are the position and type and must parse as ints; a "%" in the
			// path stays in the path.
			String [] tags = tag.split("%");
			// The path is everything before the second-to-last "%". For example, the tag
			// "/sdcard/a%b.mp4%120%1" gives the path "/sdcard/a%b.mp4", position 120 and type 1,
			// even though split also breaks the path itself into two pieces.
			String filePath=tag.substring(0, tag.lastIndexOf("%", tag.lastIndexOf("%")-1));
			File f = new File(filePath);
			// A missing file shows a tab-specific message and does not start the player. The stale
			// row stays in the list.
			if(!f.exists())
			{
				if(myActivity.currentTag==MMEntryView.HISTORY_LAYOUTTAG)
				{
					Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookhistory_Mention12), Toast.LENGTH_SHORT);
					if (showToast != null)
					{
						showToast.show();
					}
				}
				else if(myActivity.currentTag==MMEntryView.MARK_LAYOUTTAG)
				{
					Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookmark_Mention15), Toast.LENGTH_SHORT);
					if (showToast != null)
					{
						showToast.show();
					}
				}
			}
			else
			{
				// History rows always carry -1 here, because setHistoryList writes "-1" as their
				// position. Bookmark rows carry the stored CurrentFrame value.
				int position=Integer.parseInt(tags[tags.length-2]);
				int type=Integer.parseInt(tags[tags.length-1]);
				// The path must contain at least one "/"; the player gets the directory and the
				// bare file name separately.
				int index = filePath.lastIndexOf("/");
				String dir = filePath.substring(0, index);
				String fileName = filePath.substring(index+1);
				// For either type, the player starts with the "bookmark" label, the saved position
				// as a string and the current style. Then historyModify records this path and type
				// in the history.
				if(type==1)
				{
					myActivity.startVideoPlayView(dir,"bookmark",""
							+ fileName,""+position,MMEntryView.mmOptionsStyle);
					MMEntryView.historyModify(filePath, type);
				}
				else
				{
					myActivity.startVideoPlayView(dir,"bookmark",""
							+ fileName,""+position,MMEntryView.mmOptionsStyle);
					MMEntryView.historyModify(filePath, type);
				}
				System.gc();
			}
		}
	}
	//1. History Layout
	private ListView listHistory=null;
	private ImageButton btnBackHistory=null;
	private ImageButton btnDelHistory=null;
	private ImageButton btnNoHistory=null;
	private ImageButton btnAllHistory=null;
	private ImageButton btnBackDelHistory=null;
	private RelativeLayout historyTitleBar=null;
	private RelativeLayout historyTitledels=null;
	private RelativeLayout historyBg=null;
	private TextView historyBgText=null;
	/**
	 * Delete-mode flag shared by the history and bookmark code. Each instance builds only one of
	 * the two panels, so the flag always belongs to the list on screen.
	 */
	private boolean isDelState=false;
	/**
	 * Inflates the history page, binds its views, styles them, wires the buttons and finally loads
	 * the rows. Styling has to come first, because it sets listitem0 and listitem1, which the
	 * adapter uses while drawing.
	 */
	public void historyLayout()
	{
		LinearLayout layout=(LinearLayout) ((LayoutInflater)myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.style2entryview_history, null);
		this.addView(layout);
		listHistory=(ListView)layout.findViewById(R.id.history_list);
		btnBackHistory=(ImageButton)layout.findViewById(R.id.history_titleexit);
		btnDelHistory=(ImageButton)layout.findViewById(R.id.history_titledel);
		btnNoHistory=(ImageButton)layout.findViewById(R.id.history_titleno);
		btnAllHistory=(ImageButton)layout.findViewById(R.id.history_titleall);
		btnBackDelHistory=(ImageButton)layout.findViewById(R.id.history_titleback);
		historyTitleBar=(RelativeLayout)layout.findViewById(R.id.layout_historytitlebar);
		historyTitledels=(RelativeLayout)layout.findViewById(R.id.layout_historytitledels);
		historyBg=(RelativeLayout)layout.findViewById(R.id.layout_historybg);
		historyBgText=(TextView)layout.findViewById(R.id.historybg_text);
		resetHistoryViewBG(MMEntryView.mmOptionsStyle);
		btnBackHistory.setOnClickListener(btnBackClickListener);
		// The first press enters delete mode. Once in delete mode, a press with at least one row
		// chosen asks for confirmation and deletes the chosen rows only on "yes"; with nothing
		// chosen it does nothing.
		btnDelHistory.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				if(isDelState==false)
				{
					showDels();
				}
				else
				{
					if(thereIsChosen())
					{
						Dialog dialog = new AlertDialog.Builder(myActivity)
			          	.setTitle(myActivity.getString(R.string.bookmark_Mention10))
			          	.setMessage(myActivity.getString(R.string.bookmark_Mention30))
			          	.setPositiveButton(myActivity.getString(R.string.yes),
			          		new DialogInterface.OnClickListener()
			          		{
			          			public void onClick(DialogInterface dialog, int whichButton)
			          			{
			          				deleteChosenHistory();
			          			}
			          		}
			          	)
		            	.setNegativeButton(myActivity.getString(R.string.no),
			            	new DialogInterface.OnClickListener()
			            	{
			            		public void onClick(DialogInterface dialog, int whichButton)
			            		{
			            			
			            		}
			            	}
			            ).create();
			          	dialog.show();
					}
				}
			}
		});
		// Clears every choice, but only in delete mode. The adapter check matters because an empty
		// history never gets an adapter.
		btnNoHistory.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				if(isDelState==true)
				{
					if(listHistory.getAdapter()!=null)
					{
						cleanListChosen(false);
						((HistoryListAdapter)listHistory.getAdapter()).notifyDataSetChanged();
					}
				}
			}
		});
		// Chooses every row, with the same delete-mode and adapter conditions as the select-none
		// button.
		btnAllHistory.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				if(isDelState==true)
				{
					if(listHistory.getAdapter()!=null)
					{
						cleanListChosen(true);
						((HistoryListAdapter)listHistory.getAdapter()).notifyDataSetChanged();
					}
				}
			}
		});
		// Leaves delete mode. That also rebuilds listChosen, so any choices are dropped.
		btnBackDelHistory.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				hideDels();
			}
		});
		setHistoryList();
	}
	/**
	 * Toggles delete mode for the current tab, using the same checks as showDels and hideDels.
	 */
	public void changeDelsByShowOrHide() 
	{
		if(isDelState==true)
		{
			hideDels();
		}
		else
		{
			showDels();
		}
	}
	/**
	 * Returns true only when it actually switched into delete mode. It returns false if delete
	 * mode was already on or the current tab is neither history nor bookmarks.
	 */
	public boolean showDels() 
	{
		boolean ret=false;
		if(myActivity.currentTag==MMEntryView.HISTORY_LAYOUTTAG&&isDelState==false)
		{
			resetHistoryDelState(true);
			ret=true;
		}
		else if(myActivity.currentTag==MMEntryView.MARK_LAYOUTTAG&&isDelState==false)
		{
			resetMarkDelState(true);
			ret=true;
		}
		return ret;
	}
	/**
	 * Mirror of showDels: returns true only when it actually left delete mode on the history or
	 * bookmark tab.
	 */
	public boolean hideDels() 
	{
		boolean ret=false;
		if(myActivity.currentTag==MMEntryView.HISTORY_LAYOUTTAG&&isDelState==true)
		{
			resetHistoryDelState(false);
			ret=true;
		}
		else if(myActivity.currentTag==MMEntryView.MARK_LAYOUTTAG&&isDelState==true)
		{
			resetMarkDelState(false);
			ret=true;
		}
		return ret;
	}
	/**
	 * Returns false when listChosen is null or every flag is false, so the delete button shows no
	 * dialog in those cases.
	 */
	private boolean thereIsChosen()
	{
		if(listChosen!=null)
		{
			for(int i=0;i<listChosen.size();i++)
			{
				if(listChosen.get(i).booleanValue())
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * Replaces the list with a new one holding size false flags, so no flag from an earlier,
	 * longer list can remain.
	 */
	private void cleanListChosen(int size)
	{
		listChosen=new ArrayList<Boolean>();
		for(int i=0;i<size;i++)
		{
			listChosen.add(false);
		}
	}
	/**
	 * Sets every existing flag to b without changing the list size. It does nothing while
	 * listChosen is null.
	 */
	private void cleanListChosen(boolean b)
	{
		if(listChosen!=null)
		{
			for(int i=0;i<listChosen.size();i++)
			{
				listChosen.set(i,b);
			}
		}
	}
	/**
	 * Deletes each chosen row by its name, relying on listChosen and historys having the same
	 * order and length. The reload afterwards builds a new adapter, which resets the choices and
	 * highlights the first row again.
	 */
	private void deleteChosenHistory()
	{
		for(int i=0;i<listChosen.size();i++)
		{
			if(listChosen.get(i).booleanValue())
			{
				deleteHistory(historys[i]);
			}
		}
		refreshHistory();
	}
	/**
	 * Bookmark counterpart of deleteChosenHistory: deletes each chosen mark by name, then reloads
	 * the list.
	 */
	private void deleteChosenMark()
	{
		for(int i=0;i<listChosen.size();i++)
		{
			if(listChosen.get(i).booleanValue())
			{
				deleteMark(marks[i]);
			}
		}
		refreshMark();
	}
	/**
	 * Swaps the title-bar icons between delete mode and normal mode. It then resizes listChosen to
	 * the current row count, all false, and redraws so each row shows or hides its check button.
	 */
	private void resetHistoryDelState(boolean state)
	{
		isDelState=state;
		if(isDelState)
		{
			btnDelHistory.setImageResource(R.drawable.style1_titledelselected);
			btnNoHistory.setImageResource(R.drawable.style1_titlenoselected);
			btnAllHistory.setImageResource(R.drawable.style1_titleallselected);
			btnBackDelHistory.setImageResource(R.drawable.style1_titleexit2selected);
			historyTitledels.setBackgroundResource(R.drawable.showdelsbg_1);
		}
		else
		{
			btnDelHistory.setImageResource(R.drawable.style1_titledel2selected);
			btnNoHistory.setImageBitmap(null);
			btnAllHistory.setImageBitmap(null);
			btnBackDelHistory.setImageBitmap(null);
			historyTitledels.setBackgroundResource(R.drawable.showdelsbg_0);
		}
		if(listHistory.getAdapter()!=null)
		{
			cleanListChosen(listHistory.getCount());
			((HistoryListAdapter)listHistory.getAdapter()).notifyDataSetChanged();
		}
	}
	/**
	 * Bookmark counterpart of resetHistoryDelState, acting on the bookmark title bar and list.
	 */
	private void resetMarkDelState(boolean state)
	{
		isDelState=state;
		if(isDelState)
		{
			btnDelMark.setImageResource(R.drawable.style1_titledelselected);
			btnNoMark.setImageResource(R.drawable.style1_titlenoselected);
			btnAllMark.setImageResource(R.drawable.style1_titleallselected);
			btnBackDelMark.setImageResource(R.drawable.style1_titleexit2selected);
			markTitledels.setBackgroundResource(R.drawable.showdelsbg_1);
		}
		else
		{
			btnDelMark.setImageResource(R.drawable.style1_titledel2selected);
			btnNoMark.setImageBitmap(null);
			btnAllMark.setImageBitmap(null);
			btnBackDelMark.setImageBitmap(null);
			markTitledels.setBackgroundResource(R.drawable.showdelsbg_0);
		}
		if(listMark.getAdapter()!=null)
		{
			cleanListChosen(listMark.getCount());
			((MarkListAdapter)listMark.getAdapter()).notifyDataSetChanged();
		}
	}
	/**
	 * Style 0 uses the style1 title bar, background and row drawables; any other value uses the
	 * style2 ones. The button images are the same in both branches, and the delete-mode buttons
	 * start blank.
	 */
	private void resetHistoryViewBG(int style)
	{
		if(style==0)
		{
			btnBackHistory.setImageResource(R.drawable.style1_titleexitselected);
			btnDelHistory.setImageResource(R.drawable.style1_titledel2selected);
			btnNoHistory.setImageBitmap(null);
			btnAllHistory.setImageBitmap(null);
			btnBackDelHistory.setImageBitmap(null);
			historyTitleBar.setBackgroundResource(R.drawable.style1_layoutoptionstitlebar);
			historyTitledels.setBackgroundResource(R.drawable.showdelsbg_0);
			historyBg.setBackgroundResource(R.drawable.style1_layoutoptionsbg);
			listitem0=R.drawable.style1_listitem_0;
			listitem1=R.drawable.style1_listitem_1;
		}
		else
		{
			btnBackHistory.setImageResource(R.drawable.style1_titleexitselected);
			btnDelHistory.setImageResource(R.drawable.style1_titledel2selected);
			btnNoHistory.setImageBitmap(null);
			btnAllHistory.setImageBitmap(null);
			btnBackDelHistory.setImageBitmap(null);
			historyTitleBar.setBackgroundResource(R.drawable.style2_titlebar);
			historyTitledels.setBackgroundResource(R.drawable.showdelsbg_0);
			historyBg.setBackgroundResource(R.drawable.style2_layouthistorybg);
			listitem0=R.drawable.style2_listitem_0;
			listitem1=R.drawable.style2_listitem_1;
		}
	}
	/**
	 * Loads history rows newest first into three parallel arrays: names, display dates and tags.
	 * With no rows it only closes the cursor and shows the empty message; no adapter is set in
	 * that case, which is why the buttons check for a null adapter.
	 */
	public void setHistoryList() 
	{	
		String orderBy="CreatedTime desc";
		Cursor cur=MMEntryView.mmHelper.getBookHistoryByOrder(orderBy);
		int len=cur.getCount();
		if(len>0)
		{
			historys=new String[len];
			String [] historyDates=new String[len];
			String [] tags=new String[len];
			cur.moveToFirst();
			for(int i=0;i<len;i++)
			{
				historys[i]=cur.getString(cur.getColumnIndex("HistoryName"));
				historyDates[i]=cur.getString(cur.getColumnIndex("CreatedTime"));
				String [] date=historyDates[i].split(" ");
				// CreatedTime must contain a space, or date[1] throws. A value "D T" is shown as
				// D, seven spaces, then T.
				historyDates[i]=date[0]+"       "+date[1];
				// History tags always use -1 as the position field, so jumpToPlay can parse them
				// the same way as bookmark tags.
				tags[i]=cur.getString(cur.getColumnIndex("HistoryPath"))+"%"+"-1"+"%"+cur.getString(cur.getColumnIndex("HistoryType"));
				cur.moveToNext();
			}
			cur.close();
			HistoryListAdapter adapter = new HistoryListAdapter(myActivity, historys,historyDates,tags);
			listHistory.setAdapter(adapter);	
			listHistory.setCacheColorHint(Color.TRANSPARENT);
			listHistory.setFadingEdgeLength(0);
			listHistory.setDividerHeight(1);
			listHistory.setVerticalFadingEdgeEnabled(false);
			listHistory.setOnItemSelectedListener(historyListItemSelectedListener);
			listHistory.setOnItemClickListener(historyListItemClickListener);
			// Selecting row 0 matches the first-row highlight that the adapter draws on its first
			// pass.
			listHistory.setSelection(0);
		}
		else
		{
			cur.close();
			historyBgText.setText(myActivity.getString(R.string.bookhistory_Mention9));
		}
		
	}
	//1.1 for history list focus change and showing background
	private boolean isFirstListHistory=false;
	/**
	 * Selection state for the history list. curSelectPositionListHistory remembers which row is
	 * highlighted, so redraws keep the highlight. oldLayoutListHistory is the row view to restore
	 * on the next change. The stored text and tag feed deleteSelectHistory and jumpToPlay.
	 */
	private int curSelectPositionListHistory=0;
	private RelativeLayout newLayoutListHistory=null;
	private RelativeLayout oldLayoutListHistory=null;
	private String curSelectedListTagHistory="";
	private String curSelectedListTextHistory="";
	/**
	 * Runs when the list selection moves without a click. It returns the previous row to the
	 * normal background and style text colour, highlights the new row in white, and stores its
	 * text and tag. Views that are not RelativeLayout only update the position.
	 */
	private OnItemSelectedListener historyListItemSelectedListener = new OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent,
				View v, int position, long id) 
		{
			curSelectPositionListHistory=position;
			if(v instanceof RelativeLayout)
			{
				newLayoutListHistory=(RelativeLayout)v;
				if(oldLayoutListHistory!=null)
				{
					oldLayoutListHistory.setBackgroundResource(listitem0);
					if(MMEntryView.mmOptionsStyle==0)
					{
						// Style 0 uses a dark brown text colour; every other style uses black.
						setLayoutChildTextColor(oldLayoutListHistory,Color.argb(255, 100, 34, 3));
						((HistoryListAdapter)(listHistory.getAdapter())).notifyDataSetChanged();
					}
					else
					{
						setLayoutChildTextColor(oldLayoutListHistory,Color.BLACK);
						((HistoryListAdapter)(listHistory.getAdapter())).notifyDataSetChanged();
					}
				}
				if(newLayoutListHistory!=null)
				{
					newLayoutListHistory.setBackgroundResource(listitem1);
					setLayoutChildTextColor(newLayoutListHistory,Color.WHITE);
					// The stored text keeps its "n." number prefix; deleteSelectHistory strips it
					// before using it as a name.
					curSelectedListTextHistory=((TextView)(newLayoutListHistory.getChildAt(0))).getText().toString();
					curSelectedListTagHistory=newLayoutListHistory.getTag().toString();
				}
				oldLayoutListHistory=newLayoutListHistory;
			}
		}
	
		public void onNothingSelected(AdapterView<?> parent)
		{
			
		}
	};
	/**
	 * Applies the same highlight as selection does, then either plays the row's tag or, in delete
	 * mode, flips that row's flag and redraws so the check image updates.
	 */
	private OnItemClickListener historyListItemClickListener = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> arg0, View v, int position,long id) 
		{
			curSelectPositionListHistory=position;
			if(v instanceof RelativeLayout)
			{
				newLayoutListHistory=(RelativeLayout)v;
				if(oldLayoutListHistory!=null)
				{
					oldLayoutListHistory.setBackgroundResource(listitem0);
					if(MMEntryView.mmOptionsStyle==0)
					{
						setLayoutChildTextColor(oldLayoutListHistory,Color.argb(255, 100, 34, 3));
						((HistoryListAdapter)(listHistory.getAdapter())).notifyDataSetChanged();
					}
					else
					{
						setLayoutChildTextColor(oldLayoutListHistory,Color.BLACK);
						((HistoryListAdapter)(listHistory.getAdapter())).notifyDataSetChanged();
					}
				}
				if(newLayoutListHistory!=null)
				{
					newLayoutListHistory.setBackgroundResource(listitem1);
					setLayoutChildTextColor(newLayoutListHistory,Color.WHITE);
					curSelectedListTextHistory=((TextView)(newLayoutListHistory.getChildAt(0))).getText().toString();
					curSelectedListTagHistory=newLayoutListHistory.getTag().toString();
				}
				oldLayoutListHistory=newLayoutListHistory;
			}
			if(isDelState==false)
			{
				jumpToPlay(curSelectedListTagHistory);
			}
			else
			{
				// position is always within range here, because listChosen was sized from this
				// adapter's row count.
				if(listChosen.get(position).booleanValue())
				{
					listChosen.set(position, false);
				}
				else
				{
					listChosen.set(position, true);
				}
				((HistoryListAdapter)(listHistory.getAdapter())).notifyDataSetChanged();
			}
		}
	};
	//1.2 for show txt in listView
	class HistoryListAdapter extends BaseAdapter 
	{
		/**
		 * The adapter keeps the name, date and tag arrays passed to it, in the same order, and
		 * reads them by position.
		 */
		private Context context;
		private String [] historys=null;
		private String [] historyDates=null;
		private String[] tags=null;
		/**
		 * Each new adapter re-arms the first-row highlight and resets listChosen to one false flag
		 * per name. So every reload starts with row 0 highlighted and nothing chosen.
		 */
		public HistoryListAdapter (Context context,String [] historys,String [] historyDates,String[] tags) 
		{
			this.context=context;
			this.historys = historys;
			this.historyDates=historyDates;
			this.tags = tags;
			isFirstListHistory=true;
			cleanListChosen(this.historys.length);
		}
		public int getCount() 
		{
			return historys.length;
		}

		public Object getItem(int position) 
		{
			return historys[position];
		}

		public long getItemId(int position) 
		{
			return position;
		}
		/**
		 * A reused row is expected to hold its name, date and check button as children 0, 1 and 2,
		 * the order in which setHistoryLayoutParamsByIsDelState adds them. The layout parameters
		 * are rebuilt on every call, so a delete-mode change takes effect once the list is
		 * notified.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			RelativeLayout layout=null;
			TextView mTextName=null;
			TextView mTextDate=null;
			ImageButton mBtnChosen=null;
			if(convertView == null) 
			{
				layout = new RelativeLayout(context);
				mTextName = new TextView(context);
				mTextDate = new TextView(context);
				mBtnChosen=new ImageButton(context);
				mBtnChosen.setBackgroundColor(Color.TRANSPARENT);
				mBtnChosen.setClickable(false);
				mBtnChosen.setFocusable(false);
				mTextName.setPadding(4, 4, 4, 4);
				mTextName.setTextSize(20);
				mTextName.setSingleLine(true);
				mTextName.setEllipsize(TruncateAt.END);
				mTextDate.setPadding(4, 4, 4, 4);
				mTextDate.setTextSize(20);
				mTextDate.setSingleLine(true);
				mTextDate.setEllipsize(TruncateAt.END);
				mTextDate.setGravity(Gravity.RIGHT);
			} 
			else 
			{
				layout = (RelativeLayout)convertView;
				mTextName = (TextView)(layout.getChildAt(0));
				mTextDate = (TextView)(layout.getChildAt(1));
				mBtnChosen=(ImageButton)(layout.getChildAt(2));
			}
			setHistoryLayoutParamsByIsDelState(layout,mTextName,mTextDate,mBtnChosen,position);
			// The normal background is set first; the block below switches it to the highlight
			// drawable only for the selected row.
			layout.setBackgroundResource(listitem0);
			layout.setTag(tags[position]);
			//mText->1
			if(MMEntryView.mmOptionsStyle==0)
			{
				mTextName.setTextColor(Color.argb(255, 100, 34, 3));
			}
			else
			{
				mTextName.setTextColor(Color.BLACK);
			}
			mTextName.setBackgroundColor(Color.TRANSPARENT);
			// Rows are numbered from 1, so position 0 with name "X" shows as "1.X".
			mTextName.setText((position+1) + "." + historys[position]);
			//mText->2
			if(MMEntryView.mmOptionsStyle==0)
			{
				mTextDate.setTextColor(Color.argb(255, 100, 34, 3));
			}
			else
			{
				mTextDate.setTextColor(Color.BLACK);
			}
			mTextDate.setBackgroundColor(Color.TRANSPARENT);
			mTextDate.setText(historyDates[position]);
			//set background
			if(isFirstListHistory==true)
			{
				// The first time row 0 is drawn after a new adapter, it is highlighted and
				// recorded as the current selection. A play or delete without any prior movement
				// then acts on row 0.
				if(position==0)
				{
					layout.setBackgroundResource(listitem1);
					setLayoutChildTextColor(layout,Color.WHITE);
					isFirstListHistory=false;
					curSelectPositionListHistory=0;
					oldLayoutListHistory=layout;
					curSelectedListTextHistory=((TextView)(oldLayoutListHistory.getChildAt(0))).getText().toString();
					curSelectedListTagHistory=oldLayoutListHistory.getTag().toString();
				}
			}
			else
			{
				// On later redraws, only the row at the remembered position is highlighted. The
				// view drawn for it becomes the one to restore when the selection moves.
				if(curSelectPositionListHistory==position)
				{
					layout.setBackgroundResource(listitem1);
					setLayoutChildTextColor(layout,Color.WHITE);
					oldLayoutListHistory=layout;
				}
			}
			//end for set background
			return layout;
		}
		
		/**
		 * Sizes are in pixels: the name takes 0–400. Outside delete mode the date takes 450–800
		 * and the button is hidden; in delete mode the date takes 400–750 and the 50-wide button
		 * sits at 750–800.
		 */
		private void setHistoryLayoutParamsByIsDelState(RelativeLayout layout,TextView mTextName,TextView mTextDate,ImageButton mBtnChosen,int position)
		{
			android.widget.RelativeLayout.LayoutParams lp1=new android.widget.RelativeLayout.LayoutParams(400,41);
			android.widget.RelativeLayout.LayoutParams lp2=new android.widget.RelativeLayout.LayoutParams(350,41);
			android.widget.RelativeLayout.LayoutParams lp3=new android.widget.RelativeLayout.LayoutParams(50,41);
			if(isDelState==false)
			{
				lp2.leftMargin=450;
				mBtnChosen.setVisibility(View.INVISIBLE);
			}
			else
			{
				lp2.leftMargin=400;
				lp3.leftMargin=750;
				mBtnChosen.setVisibility(View.VISIBLE);
				if(listChosen.get(position).booleanValue())
				{
					mBtnChosen.setImageResource(delChosen);
				}
				else
				{
					mBtnChosen.setImageResource(delNoChosen);
				}
			}
			// A reused row still holds these children, so they are all removed before being added
			// back with fresh parameters. Adding a view that already has a parent would throw.
			if(mTextName.getParent()!=null)
			{
				((RelativeLayout)mTextName.getParent()).removeAllViews();
			}
			layout.addView(mTextName, lp1);
			layout.addView(mTextDate, lp2);
			layout.addView(mBtnChosen, lp3);
		}
	}
	//end History Layout
	//2. Mark Layout
	private ListView listMark=null;
	private ImageButton btnBackMark=null;
	private ImageButton btnDelMark=null;
	private ImageButton btnNoMark=null;
	private ImageButton btnAllMark=null;
	private ImageButton btnBackDelMark=null;
	private RelativeLayout markTitleBar=null;
	private RelativeLayout markTitledels=null;
	private RelativeLayout markBg=null;
	private TextView markBgText=null;
	/**
	 * Same structure as historyLayout for the bookmark page, with its own views and the bookmark
	 * delete and reload methods. Bookmark rows have no date column.
	 */
	private void markLayout()
	{
		LinearLayout layout=(LinearLayout) ((LayoutInflater)myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.style2entryview_mark, null);
		this.addView(layout);
		listMark=(ListView)layout.findViewById(R.id.mark_list);
		btnBackMark=(ImageButton)layout.findViewById(R.id.mark_titleexit);
		btnDelMark=(ImageButton)layout.findViewById(R.id.mark_titledel);
		btnNoMark=(ImageButton)layout.findViewById(R.id.mark_titleno);
		btnAllMark=(ImageButton)layout.findViewById(R.id.mark_titleall);
		btnBackDelMark=(ImageButton)layout.findViewById(R.id.mark_titleback);
		markTitleBar=(RelativeLayout)layout.findViewById(R.id.layout_marktitlebar);
		markTitledels=(RelativeLayout)layout.findViewById(R.id.layout_marktitledels);
		markBg=(RelativeLayout)layout.findViewById(R.id.layout_markbg);
		markBgText=(TextView)layout.findViewById(R.id.markbg_text);
		resetMarkViewBG(MMEntryView.mmOptionsStyle);
		btnBackMark.setOnClickListener(btnBackClickListener);
		btnDelMark.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				if(isDelState==false)
				{
					showDels();
				}
				else
				{
					if(thereIsChosen())
					{
						Dialog dialog = new AlertDialog.Builder(myActivity)
			          	.setTitle(myActivity.getString(R.string.bookmark_Mention10))
			          	.setMessage(myActivity.getString(R.string.bookmark_Mention30))
			          	.setPositiveButton(myActivity.getString(R.string.yes),
			          		new DialogInterface.OnClickListener()
			          		{
			          			public void onClick(DialogInterface dialog, int whichButton)
			          			{
			          				deleteChosenMark();
			          			}
			          		}
			          	)
		            	.setNegativeButton(myActivity.getString(R.string.no),
			            	new DialogInterface.OnClickListener()
			            	{
			            		public void onClick(DialogInterface dialog, int whichButton)
			            		{
			            			
			            		}
			            	}
			            ).create();
			          	dialog.show();
					}
				}
			}
		});
		btnNoMark.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				if(isDelState==true)
				{
					if(listMark.getAdapter()!=null)
					{
						cleanListChosen(false);
						((MarkListAdapter)listMark.getAdapter()).notifyDataSetChanged();
					}
				}
			}
		});
		btnAllMark.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				if(isDelState==true)
				{
					if(listMark.getAdapter()!=null)
					{
						cleanListChosen(true);
						((MarkListAdapter)listMark.getAdapter()).notifyDataSetChanged();
					}
				}
			}
		});
		btnBackDelMark.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				hideDels();
			}
		});
		setMarkList();
	}
	/**
	 * Bookmark counterpart of resetHistoryViewBG. It also sets the shared listitem0 and listitem1
	 * drawables.
	 */
	private void resetMarkViewBG(int style)
	{
		if(style==0)
		{
			btnBackMark.setImageResource(R.drawable.style1_titleexitselected);
			btnDelMark.setImageResource(R.drawable.style1_titledel2selected);
			btnNoMark.setImageBitmap(null);
			btnAllMark.setImageBitmap(null);
			btnBackDelMark.setImageBitmap(null);
			markTitleBar.setBackgroundResource(R.drawable.style1_layoutoptionstitlebar);
			markTitledels.setBackgroundResource(R.drawable.showdelsbg_0);
			markBg.setBackgroundResource(R.drawable.style1_layoutoptionsbg);
			listitem0=R.drawable.style1_listitem_0;
			listitem1=R.drawable.style1_listitem_1;
		}
		else
		{
			btnBackMark.setImageResource(R.drawable.style1_titleexitselected);
			btnDelMark.setImageResource(R.drawable.style1_titledel2selected);
			btnNoMark.setImageBitmap(null);
			btnAllMark.setImageBitmap(null);
			btnBackDelMark.setImageBitmap(null);
			markTitleBar.setBackgroundResource(R.drawable.style2_titlebar);
			markTitledels.setBackgroundResource(R.drawable.showdelsbg_0);
			markBg.setBackgroundResource(R.drawable.style2_layouthistorybg);
			listitem0=R.drawable.style2_listitem_0;
			listitem1=R.drawable.style2_listitem_1;
		}
	}
	/**
	 * Loads bookmarks newest first. Each tag is path%CurrentFrame%MarkType, so the saved frame
	 * becomes the start position in jumpToPlay. With no rows, only the empty message is shown and
	 * no adapter is set.
	 */
	public void setMarkList() 
	{
		String orderBy="CreatedTime desc";
		Cursor cur=MMEntryView.mmHelper.getBookMarkByOrder(orderBy);
		int len=cur.getCount();
		if(len>0)
		{
			marks=new String[len];
			String [] tags=new String[len];
			cur.moveToFirst();
			for(int i=0;i<len;i++)
			{
				marks[i]=cur.getString(cur.getColumnIndex("MarkName"));
				tags[i]=cur.getString(cur.getColumnIndex("MarkPath"))+"%"+cur.getString(cur.getColumnIndex("CurrentFrame"))+"%"+cur.getString(cur.getColumnIndex("MarkType"));
				cur.moveToNext();
			}
			cur.close();
			MarkListAdapter adapter = new MarkListAdapter(myActivity, marks,tags);
			listMark.setAdapter(adapter);	
			listMark.setCacheColorHint(Color.TRANSPARENT);
			listMark.setFadingEdgeLength(0);
			listMark.setDividerHeight(1);
			listMark.setVerticalFadingEdgeEnabled(false);
			listMark.setOnItemSelectedListener(markListItemSelectedListener);
			listMark.setOnItemClickListener(markListItemClickListener);
			listMark.setSelection(0);
		}
		else
		{
			cur.close();
			markBgText.setText(myActivity.getString(R.string.bookmark_Mention8));
		}
		
	}
	//1.1 for mark list focus change and showing background
	private boolean isFirstList=false;
	/**
	 * Selection state for the bookmark list, used like the history fields above. isFirstList
	 * re-arms the first-row highlight for each new adapter.
	 */
	private int curSelectPositionList=0;
	private RelativeLayout newLayoutListMark=null;
	private RelativeLayout oldLayoutListMark=null;
	private String curSelectedListTag="";
	private String curSelectedListText="";
	/**
	 * Moves the highlight and stores the text and tag of the newly selected bookmark row, the same
	 * way the history selection listener does.
	 */
	private OnItemSelectedListener markListItemSelectedListener = new OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent,
				View v, int position, long id) 
		{
			curSelectPositionList=position;
			if(v instanceof RelativeLayout)
			{
				newLayoutListMark=(RelativeLayout)v;
				if(oldLayoutListMark!=null)
				{
					oldLayoutListMark.setBackgroundResource(listitem0);
					if(MMEntryView.mmOptionsStyle==0)
					{
						setLayoutChildTextColor(oldLayoutListMark,Color.argb(255, 100, 34, 3));
						((MarkListAdapter)(listMark.getAdapter()) ).notifyDataSetChanged();
					}
					else
					{
						setLayoutChildTextColor(oldLayoutListMark,Color.BLACK);
						((MarkListAdapter)(listMark.getAdapter()) ).notifyDataSetChanged();
					}
				}
				if(newLayoutListMark!=null)
				{
					newLayoutListMark.setBackgroundResource(listitem1);
					setLayoutChildTextColor(newLayoutListMark,Color.WHITE);
					curSelectedListText=((TextView)(newLayoutListMark.getChildAt(0))).getText().toString();
					curSelectedListTag=newLayoutListMark.getTag().toString();
				}
				oldLayoutListMark=newLayoutListMark;
			}
		}
	
		public void onNothingSelected(AdapterView<?> parent)
		{
			
		}
	};
	/**
	 * Unlike the history list, the highlight moves only outside delete mode. In delete mode a
	 * click only flips that row's flag and redraws.
	 */
	private OnItemClickListener markListItemClickListener = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> arg0, View v, int position,long id) 
		{
			if(isDelState==false)
			{
				curSelectPositionList=position;
				if(v instanceof RelativeLayout)
				{
					newLayoutListMark=(RelativeLayout)v;
					if(oldLayoutListMark!=null)
					{
						oldLayoutListMark.setBackgroundResource(listitem0);
						if(MMEntryView.mmOptionsStyle==0)
						{
							setLayoutChildTextColor(oldLayoutListMark,Color.argb(255, 100, 34, 3));
							((MarkListAdapter)(listMark.getAdapter()) ).notifyDataSetChanged();
						}
						else
						{
							setLayoutChildTextColor(oldLayoutListMark,Color.BLACK);
							((MarkListAdapter)(listMark.getAdapter()) ).notifyDataSetChanged();
						}
					}
					if(newLayoutListMark!=null)
					{
						newLayoutListMark.setBackgroundResource(listitem1);
						setLayoutChildTextColor(newLayoutListMark,Color.WHITE);
						curSelectedListText=((TextView)(newLayoutListMark.getChildAt(0))).getText().toString();
						curSelectedListTag=newLayoutListMark.getTag().toString();
					}
					oldLayoutListMark=newLayoutListMark;
				}
				jumpToPlay(curSelectedListTag);
			}
			else
			{
				if(listChosen.get(position).booleanValue())
				{
					listChosen.set(position, false);
				}
				else
				{
					listChosen.set(position, true);
				}
				((MarkListAdapter)(listMark.getAdapter())).notifyDataSetChanged();
			}
		}
	};
	//1.2 for show txt in listView
	class MarkListAdapter extends BaseAdapter 
	{
		private Context context;
		private String [] marks=null;
		private String[] tags=null;
		private TextView mText=null;
		/**
		 * Like the history adapter, it re-arms the first-row highlight and resets listChosen to
		 * one false flag per bookmark.
		 */
		public MarkListAdapter (Context context,String[] marks,String[] tags) 
		{
			this.context=context;
			this.marks = marks;
			this.tags = tags;
			isFirstList=true;
			cleanListChosen(this.marks.length);
		}
		public int getCount() 
		{
			return marks.length;
		}

		public Object getItem(int position) 
		{
			return marks[position];
		}

		public long getItemId(int position) 
		{
			return position;
		}
		/**
		 * A reused row is expected to hold the text as child 0 and the check button as child 1,
		 * the order in which setMarkLayoutParamsByIsDelState adds them.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
		    RelativeLayout layout=null;
		    TextView mText=null;
		    ImageButton mBtnChosen=null;
			if(convertView == null) 
			{
				layout = new RelativeLayout(context);
				mText = new TextView(context);
				mBtnChosen=new ImageButton(context);
				mBtnChosen.setBackgroundColor(Color.TRANSPARENT);
				mBtnChosen.setClickable(false);
				mBtnChosen.setFocusable(false);
				mText.setPadding(4, 4, 4, 4);
				mText.setTextSize(20);
				mText.setSingleLine(true);
				mText.setEllipsize(TruncateAt.END);
			} 
			else 
			{
				layout = (RelativeLayout)convertView;
				mText = (TextView)(layout.getChildAt(0));
				mBtnChosen=(ImageButton)(layout.getChildAt(1));
			}
			setMarkLayoutParamsByIsDelState(layout,mText,mBtnChosen,position);
			layout.setBackgroundResource(listitem0);
			layout.setTag(tags[position]);
			//mText->1
			if(MMEntryView.mmOptionsStyle==0)
			{
				mText.setTextColor(Color.argb(255, 100, 34, 3));
			}
			else
			{
				mText.setTextColor(Color.BLACK);
			}
			mText.setBackgroundResource(Color.TRANSPARENT);
			// Numbered from 1, like the history rows.
			mText.setText((position+1) + "." + marks[position]);
			//set background
			if(isFirstList==true)
			{
				// The first draw of row 0 after a new adapter highlights it and records it as the
				// selection, so jumpToPlay and deleteSelectMark have a target before any movement.
				if(position==0)
				{
					layout.setBackgroundResource(listitem1);
					setLayoutChildTextColor(layout,Color.WHITE);
					isFirstList=false;
					curSelectPositionList=0;
					oldLayoutListMark=layout;
					curSelectedListText=((TextView)(oldLayoutListMark.getChildAt(0))).getText().toString();
					curSelectedListTag=oldLayoutListMark.getTag().toString();
				}
			}
			else
			{
				if(curSelectPositionList==position)
				{
					layout.setBackgroundResource(listitem1);
					setLayoutChildTextColor(layout,Color.WHITE);
					oldLayoutListMark=layout;
				}
			}
			//end for set background
			return layout;
		}
		
		/**
		 * The text takes 0–400 px. The 50 px check button is moved to 750 and shown only in delete
		 * mode; otherwise it stays invisible at margin 0.
		 */
		private void setMarkLayoutParamsByIsDelState(RelativeLayout layout,TextView mText,ImageButton mBtnChosen,int position)
		{
			android.widget.RelativeLayout.LayoutParams lp1=new android.widget.RelativeLayout.LayoutParams(400,41);
			android.widget.RelativeLayout.LayoutParams lp2=new android.widget.RelativeLayout.LayoutParams(50,41);
			if(isDelState==false)
			{
				mBtnChosen.setVisibility(View.INVISIBLE);
			}
			else
			{
				lp2.leftMargin=750;
				mBtnChosen.setVisibility(View.VISIBLE);
				if(listChosen.get(position).booleanValue())
				{
					mBtnChosen.setImageResource(delChosen);
				}
				else
				{
					mBtnChosen.setImageResource(delNoChosen);
				}
			}
			if(mText.getParent()!=null)
			{
				((RelativeLayout)mText.getParent()).removeAllViews();
			}
			layout.addView(mText, lp1);
			layout.addView(mBtnChosen, lp2);
		}
	}
	//2.1 Delete and refresh
	private void deleteMark(String name)
	{
		// Deletes by name, so the helper decides how many rows share that name.
		MMEntryView.mmHelper.deleteBookMark(name);
	}
	/**
	 * Reloads without checking for zero rows: an empty result installs an adapter with empty
	 * arrays and a zero-length listChosen.
	 */
	private void refreshMark()
	{
		String orderBy="CreatedTime desc";
		Cursor cur=MMEntryView.mmHelper.getBookMarkByOrder(orderBy);
		int len=cur.getCount();
		marks=new String[len];
		String [] tags=new String[len];
		cur.moveToFirst();
		for(int i=0;i<len;i++)
		{
			marks[i]=cur.getString(cur.getColumnIndex("MarkName"));
			tags[i]=cur.getString(cur.getColumnIndex("MarkPath"))+"%"+cur.getString(cur.getColumnIndex("CurrentFrame"))+"%"+cur.getString(cur.getColumnIndex("MarkType"));
			cur.moveToNext();
		}
		cur.close();
		MarkListAdapter adapter = new MarkListAdapter(myActivity, marks,tags);
		listMark.setAdapter(adapter);	
	}
	/**
	 * Clears the remembered selection, then refuses with a message when there are no bookmarks.
	 * Otherwise it deletes them all and checks again. Zero remaining means success, and an empty
	 * adapter is installed; anything left shows a failure message.
	 */
	private void deleteAllMarks()
	{
		curSelectedListText="";
		curSelectedListTag="";
		String orderBy="CreatedTime desc";
		if(MMEntryView.mmHelper.getBookMarkByOrder(orderBy).getCount()==0)
		{
			Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookmark_Mention16), Toast.LENGTH_SHORT);
			if (showToast != null)
			{
				showToast.show();
			}
			return;
		}
		else
		{
			MMEntryView.mmHelper.deleteBookMark();
			Cursor cur=MMEntryView.mmHelper.getBookMarkByOrder(orderBy);
			int len=cur.getCount();
			if(len==0)
			{
				Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookmark_Mention19), Toast.LENGTH_SHORT);
				if (showToast != null)
				{
		            showToast.show();
				}
				// len is 0 in this branch, so the loop never runs and the list is reset to an
				// empty adapter.
				marks=new String[len];
				String [] tags=new String[len];
				cur.moveToFirst();
				for(int i=0;i<len;i++)
				{
					marks[i]=cur.getString(cur.getColumnIndex("MarkName"));
					tags[i]=cur.getString(cur.getColumnIndex("MarkPath"))+"%"+cur.getString(cur.getColumnIndex("CurrentFrame"))+"%"+cur.getString(cur.getColumnIndex("MarkType"));
					cur.moveToNext();
				}
				cur.close();
				MarkListAdapter adapter = new MarkListAdapter(myActivity, marks,tags);
				listMark.setAdapter(adapter);	
				return;
			}
			else
			{
				Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookmark_Mention20), Toast.LENGTH_SHORT);
				if (showToast != null)
				{
		            showToast.show();
				}
				return;
			}
		}	
	}
	/**
	 * Deletes the highlighted bookmark by name. If nothing is highlighted, it shows the empty
	 * message. Otherwise it deletes, reports the name and reloads the list.
	 */
	private void deleteSelectMark()
	{
		String markName=curSelectedListText;
		if(markName==null||markName.equals(""))
		{
			Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookmark_Mention16), Toast.LENGTH_SHORT);
			if (showToast != null)
			{
				showToast.show();
			}
		}
		else
		{
			// Strips the row number up to the first ".". For example, "3.a.b" becomes "a.b", so
			// dots inside the name are kept.
			markName=markName.substring(markName.indexOf(".")+1);
			MMEntryView.mmHelper.deleteBookMark(markName);
			String orderBy="CreatedTime desc";
			Cursor cur=MMEntryView.mmHelper.getBookMarkByOrder(orderBy);
			Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookmark_Mention17)+markName+myActivity.getString(R.string.bookmark_Mention18), Toast.LENGTH_SHORT);
			if (showToast != null)
			{
				showToast.show();
			}
			int len=cur.getCount();
			// When nothing is left, the selection is cleared so that a further call shows the
			// empty message instead of reusing a stale name.
			if(len==0)
			{
				curSelectedListText="";
				curSelectedListTag="";
			}
			marks=new String[len];
			String [] tags=new String[len];
			cur.moveToFirst();
			for(int i=0;i<len;i++)
			{
				marks[i]=cur.getString(cur.getColumnIndex("MarkName"));
				tags[i]=cur.getString(cur.getColumnIndex("MarkPath"))+"%"+cur.getString(cur.getColumnIndex("CurrentFrame"))+"%"+cur.getString(cur.getColumnIndex("MarkType"));
				cur.moveToNext();
			}
			cur.close();
			MarkListAdapter adapter = new MarkListAdapter(myActivity, marks,tags);
			listMark.setAdapter(adapter);	
		}
	}
	/**
	 * History counterpart of deleteSelectMark, using the same messages and the same "n." prefix
	 * stripping.
	 */
	private void deleteSelectHistory()
	{
		String historyName=curSelectedListTextHistory;
		if(historyName==null||historyName.equals(""))
		{
			Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookmark_Mention16), Toast.LENGTH_SHORT);
			if (showToast != null)
			{
				showToast.show();
			}
		}
		else
		{
			historyName=historyName.substring(historyName.indexOf(".")+1);
			String orderBy="CreatedTime desc";
			MMEntryView.mmHelper.deleteBookHistory(historyName);
			Cursor cur=MMEntryView.mmHelper.getBookHistoryByOrder(orderBy);
			Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookmark_Mention17)+historyName+myActivity.getString(R.string.bookmark_Mention18), Toast.LENGTH_SHORT);
			if (showToast != null)
			{
				showToast.show();
			}
			int len=cur.getCount();
			if(len==0)
			{
				curSelectedListTextHistory="";
				curSelectedListTagHistory="";
			}
			historys=new String[len];
			String [] historyDates=new String[len];
			String [] tags=new String[len];
			cur.moveToFirst();
			for(int i=0;i<len;i++)
			{
				historys[i]=cur.getString(cur.getColumnIndex("HistoryName"));
				historyDates[i]=cur.getString(cur.getColumnIndex("CreatedTime"));
				String [] date=historyDates[i].split(" ");
				historyDates[i]=date[0]+"       "+date[1];
				tags[i]=cur.getString(cur.getColumnIndex("HistoryPath"))+"%"+"-1"+"%"+cur.getString(cur.getColumnIndex("HistoryType"));
				cur.moveToNext();
			}
			cur.close();
			HistoryListAdapter adapter = new HistoryListAdapter(myActivity, historys,historyDates,tags);
			listHistory.setAdapter(adapter);
		}
	}
	private void deleteHistory(String name)
	{
		MMEntryView.mmHelper.deleteBookHistory(name);
	}
	/**
	 * Like refreshMark for history. It also needs every CreatedTime value to contain a space.
	 */
	private void refreshHistory()
	{
		String orderBy="CreatedTime desc";
		Cursor cur=MMEntryView.mmHelper.getBookHistoryByOrder(orderBy);
		int len=cur.getCount();
		historys=new String[len];
		String [] historyDates=new String[len];
		String [] tags=new String[len];
		cur.moveToFirst();
		for(int i=0;i<len;i++)
		{
			historys[i]=cur.getString(cur.getColumnIndex("HistoryName"));
			historyDates[i]=cur.getString(cur.getColumnIndex("CreatedTime"));
			String [] date=historyDates[i].split(" ");
			historyDates[i]=date[0]+"       "+date[1];
			tags[i]=cur.getString(cur.getColumnIndex("HistoryPath"))+"%"+"-1"+"%"+cur.getString(cur.getColumnIndex("HistoryType"));
			cur.moveToNext();
		}
		cur.close();
		HistoryListAdapter adapter = new HistoryListAdapter(myActivity, historys,historyDates,tags);
		listHistory.setAdapter(adapter);
	}
	/**
	 * History counterpart of deleteAllMarks, with the same three outcomes: nothing to delete, all
	 * deleted, or rows still present.
	 */
	private void deleteAllHistorys()
	{
		curSelectedListTextHistory="";
		curSelectedListTagHistory="";
		String orderBy="CreatedTime desc";
		if(MMEntryView.mmHelper.getBookHistoryByOrder(orderBy).getCount()==0)
		{
			Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookhistory_Mention9), Toast.LENGTH_SHORT);
		    if (showToast != null)
			{
		    	showToast.show();
			}
			return;
		}
		else
		{
			MMEntryView.mmHelper.deleteBookHistory();
			Cursor cur=MMEntryView.mmHelper.getBookHistoryByOrder(orderBy);
			int len=cur.getCount();
			if(len==0)
			{
				Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookmark_Mention19), Toast.LENGTH_SHORT);
				if (showToast != null)
				{
		            showToast.show();
				}
				historys=new String[len];
				String [] historyDates=new String[len];
				String [] tags=new String[len];
				cur.moveToFirst();
				for(int i=0;i<len;i++)
				{
					historys[i]=cur.getString(cur.getColumnIndex("HistoryName"));
					historyDates[i]=cur.getString(cur.getColumnIndex("CreatedTime"));
					String [] date=historyDates[i].split(" ");
					historyDates[i]=date[0]+"       "+date[1];
					tags[i]=cur.getString(cur.getColumnIndex("HistoryPath"))+"%"+"-1"+"%"+cur.getString(cur.getColumnIndex("HistoryType"));
					cur.moveToNext();
				}
				cur.close();
				HistoryListAdapter adapter = new HistoryListAdapter(myActivity, historys,historyDates,tags);
				listHistory.setAdapter(adapter);
				return;
			}
			else
			{
				Toast showToast = MMUtil.getToast(myActivity, myActivity.getString(R.string.bookmark_Mention20), Toast.LENGTH_SHORT);
				if (showToast != null)
				{
		            showToast.show();
				}
				return;
			}
		}	
	}
	//end Mark Layout
	//3. Options Layout
	private ImageButton btnBackOptions=null;
	private RelativeLayout optionsTitleBar=null;
	private RelativeLayout playTitleBar=null;
	/**
	 * Radio buttons and the spinner get their starting values before any listener is attached, so
	 * these setChecked calls do not save or restart anything. The spinner, however, reports its
	 * selection after the listener is attached, which initSpinnerSelected absorbs.
	 */
	private void optionsLayout()
	{
		LinearLayout layout=(LinearLayout) ((LayoutInflater)myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.style2entryview_options, null);
		this.addView(layout);
		rgStyle=(RadioGroup)layout.findViewById(R.id.options_stylemode);
		style1=(RadioButton)layout.findViewById(R.id.options_style_1);
		style2=(RadioButton)layout.findViewById(R.id.options_style_2);
		rgPlay=(RadioGroup)layout.findViewById(R.id.options_playmode);
		play1=(RadioButton)layout.findViewById(R.id.options_play_1);
		play2=(RadioButton)layout.findViewById(R.id.options_play_2);
		playTimeParamater=(Spinner)layout.findViewById(R.id.options_play_Paramater);
		rgExit=(RadioGroup)layout.findViewById(R.id.options_exitmode);
		exit1=(RadioButton)layout.findViewById(R.id.options_exit_1);
		exit2=(RadioButton)layout.findViewById(R.id.options_exit_2);
		//temp
		styleTemp=MMEntryView.mmOptionsStyle;
		// The working copies start equal to the stored settings, so a listener saves only a real
		// change.
		autoTimeTemp=myActivity.mmOptionsAutoExitTime;
		exitTemp=myActivity.mmOptionsExitWarn;
		//style init
		if(MMEntryView.mmOptionsStyle==1)
		{
			// Style 1 checks the second style button; any other value checks the first.
			style2.setChecked(true);
		}
		else
		{
			style1.setChecked(true);
		}
		//setSpinnerStyle
		TimesAdapter adapter=new TimesAdapter(myActivity, myActivity.AUTOTIMES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        playTimeParamater.setAdapter(adapter);
        // The stored setting is an index into AUTOTIMES, not a number of minutes.
        playTimeParamater.setSelection(myActivity.mmOptionsAutoExitTime);
        //play mode init
		if(myActivity.appState.mThread!=null&&myActivity.appState.mThread.flag)
		{
	        // A running auto-exit thread with its flag set means timed mode is on. The spinner is
	        // enabled, and the countdown display starts from that thread's remaining time.
	        setPlayTimeParamaterEnabled(true);
			play2.setChecked(true);
			startPlayMsgThread();
		}
		else
		{
			setPlayTimeParamaterEnabled(false);
			play1.setChecked(true);
		}
        //exit init
        if(myActivity.mmOptionsExitWarn==0)
        {
        	exit2.setChecked(true);
        }
        else
        {
        	exit1.setChecked(true);
        }
        //change playTime
        playTimeParamater.setOnItemSelectedListener
        (
			new OnItemSelectedListener() 
			{
				public void onItemSelected(AdapterView<?> parent, View v,
						int position, long id) 
				{
					// The new index is saved right away, even during the first callbacks that are
					// absorbed below.
					autoTimeTemp=position;
					Log.i("playTimeParamater.setOnItemSelectedListener","position = "+autoTimeTemp);
					if(autoTimeTemp!=myActivity.mmOptionsAutoExitTime)
					{
						myActivity.mmOptionsAutoExitTime=autoTimeTemp;
						myActivity.saveAutoTime(myActivity.mmOptionsAutoExitTime);
					}
					// Example: with a non-zero stored index the count starts at 2, so the first
					// two callbacks only decrement it. A later change, in timed mode, restarts the
					// auto-exit thread with the new duration and also restarts the countdown
					// thread.
					if(initSpinnerSelected>0)
					{
						initSpinnerSelected--;
					}
					else
					{
						if(rgPlay.getCheckedRadioButtonId()==play2.getId())
				        {
				        	stopAutoFinish();
				        	startAutoFinish();
				        	stopPlayMsgThread();
				        	startPlayMsgThread();
				        }
					}
					
				}

				public void onNothingSelected(AdapterView<?> arg0) 
				{
			
				}
			}
		);
        //change style mode
        rgStyle.setOnCheckedChangeListener
        (
        	new OnCheckedChangeListener()
        	{
				// On a real change, it builds the activity's layout object for the new style,
				// drops the other one, asks the activity to show the options tab again and saves
				// the style.
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					if(checkedId==style2.getId())
					{
						styleTemp=1;
					}
					else
					{
						styleTemp=0;
					}
					if(styleTemp!=MMEntryView.mmOptionsStyle)
					{
						MMEntryView.mmOptionsStyle=styleTemp;
						if(MMEntryView.mmOptionsStyle==0)
						{
							myActivity.layoutStyle1=new MMStyle1(myActivity);
							myActivity.thisIsStyle1();
							if(myActivity.layoutStyle2!=null)
							{
								myActivity.layoutStyle2=null;
							}
						}
						else
						{
							myActivity.layoutStyle2=new MMStyle2(myActivity);
							myActivity.thisIsStyle2();
							if(myActivity.layoutStyle1!=null)
							{
								myActivity.layoutStyle1=null;
							}
						}
						myActivity.changeTab(MMEntryView.OPTIONS_LAYOUTTAG);
						myActivity.saveStyle(MMEntryView.mmOptionsStyle);
					}
				}
        	}
        );
        //change play mode
        rgPlay.setOnCheckedChangeListener
        (
	        new OnCheckedChangeListener()
	        {
				// Timed mode enables the spinner and restarts both the auto-exit thread and the
				// countdown thread. The other mode disables the spinner and stops both.
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					if(checkedId==play2.getId())
					{
						setPlayTimeParamaterEnabled(true);
						stopAutoFinish();
						startAutoFinish();
						stopPlayMsgThread();
						startPlayMsgThread();
					}
					else
					{
						setPlayTimeParamaterEnabled(false);
						stopAutoFinish();
						stopPlayMsgThread();
					}
				}
	        }
        );
        //change exit mode
        rgExit.setOnCheckedChangeListener
        (
        	new OnCheckedChangeListener()
        	{
				// The second button stores 0 and the first stores 1. The value is saved only when
				// it differs from the stored one.
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					if(checkedId==exit2.getId())
					{
						exitTemp=0;
					}
					else
					{
						exitTemp=1;
					}
					if(exitTemp!=myActivity.mmOptionsExitWarn)
					{
						myActivity.mmOptionsExitWarn=exitTemp;
						myActivity.saveExitInfo(myActivity.mmOptionsExitWarn);
					}
				}
        	}
        );
        // These views are bound only now, but resetOptionsViewBG below needs them and the radio
        // buttons, so it has to run after this point.
        btnBackOptions=(ImageButton)layout.findViewById(R.id.options_titleexit);
        optionsTitleBar=(RelativeLayout)layout.findViewById(R.id.layout_optionstitlebar);
        playTitleBar=(RelativeLayout)layout.findViewById(R.id.layoutoptions_playtext);
        optionsBg=(LinearLayout)layout.findViewById(R.id.layout_optionsbg);
        textStyleTitle=(TextView)layout.findViewById(R.id.options_styletext);
        textPlayTitle=(TextView)layout.findViewById(R.id.options_playtext);
        textPlayMsg=(TextView)layout.findViewById(R.id.options_playtextmsg);
        textExitTitle=(TextView)layout.findViewById(R.id.options_exittext);
        resetOptionsViewBG(MMEntryView.mmOptionsStyle);
        btnBackOptions.setOnClickListener(btnBackClickListener);
	}
	/**
	 * Always starts a new thread. Callers stop the previous one first, and that one exits after
	 * its current sleep.
	 */
	public void startPlayMsgThread()
	{
		playMsgThread=new PlayMsgThread(myActivity);
		playMsgThread.start();
	}
	/**
	 * Clears the countdown text at once. The handler ignores messages that arrive after the flag
	 * is cleared, so the text stays empty.
	 */
	public void stopPlayMsgThread()
	{
		if(playMsgThread!=null)
		{
			playMsgThread.flag=false;
			textPlayMsg.setText("");
		}
	}
	/**
	 * Polls the activity's auto-exit thread for its remaining time every DELAY ms and posts it to
	 * a handler on the main looper until flag is cleared. It needs appState.mThread to be
	 * non-null, which the callers ensure by starting it only when timed mode is active.
	 */
	class PlayMsgThread extends Thread
	{
		/**
		 * Poll interval in milliseconds, so the display updates about once per second.
		 */
		public long DELAY=1000;
		/**
		 * Written on the UI thread and read by this loop, so it is volatile to make the stop
		 * visible.
		 */
		public volatile boolean flag=false;
		public final int UPDATE_MSG=1000;
		public PlayMsgThread(Context context)
		{
			flag=true;
		}	
		public void run () 
		{
			// A plain worker thread has no Looper, so the handler is bound to the main looper.
			// That is required because it updates textPlayMsg. The outer mHandler field is
			// replaced by this handler.
			Looper mLooper = Looper.myLooper();  
	        Looper mainLooper = Looper.getMainLooper();
	        if(mLooper==null)
	        {
	        	mHandler = new TimeLeftHandler(mainLooper);
	        }
	        else
	        {
	        	mHandler = new TimeLeftHandler(mLooper);
	        }
			while(flag)
			{
				// timeleft is sent as a string and parsed back to an int in the handler.
				String t=""+myActivity.appState.mThread.timeleft;
				Message msg = mHandler.obtainMessage(UPDATE_MSG,0,0,t);
		        mHandler.sendMessage(msg);
		        try 
		        {
					// An interrupt is only logged; the loop keeps running until flag is cleared.
					sleep(DELAY);
				}
		        catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}		
		}	
	    /**
	     * Turns a remaining time in milliseconds into a "MM : SS" label on the options page.
	     */
	    class TimeLeftHandler extends Handler 
	    {
	        public TimeLeftHandler(Looper looper) 
	        {
	            super(looper);
	        }
	        public void handleMessage(Message msg) 
	        {
	            switch (msg.what)
	            {
	                case UPDATE_MSG:
	                	// A time sent before the thread was stopped is not shown over the cleared text.
	                	if(!flag)
	                		break;
	                	// Example: "125000" is 125 s, shown as "02 : 05". Minutes above 99 print
	                	// with more digits.
	                	int m=Integer.valueOf((String)msg.obj)/1000;
	                	Log.i("handleMessage UPDATE_MSG",""+m);
	                	DecimalFormat df = new DecimalFormat("00");
	                	textPlayMsg.setText(df.format(m/60)+" : "+df.format(m%60));
	                	break;
	                default:
	            }
	        }
	    }	
	}
	/**
	 * Views of the about page, bound in aboutLayout and read by its listeners and by
	 * mAddFileHandler.
	 */
	public LinearLayout aboutBg=null;
	public ImageButton btnBackAbout=null;
	public ImageButton btnUpdateApk=null;
	public RelativeLayout aboutTitleBar=null;
	public TextView aboutTextView=null;
	public TextView apkUpdateTextView=null;
	/**
	 * Style 0 gives brown titles on style1 backgrounds; any other style gives white titles on
	 * style2 backgrounds. Radio button text is black in both.
	 */
	private void resetOptionsViewBG(int style)
	{
		if(style==0)
		{
			btnBackOptions.setImageResource(R.drawable.style1_titleexitselected);
			optionsTitleBar.setBackgroundResource(R.drawable.style1_layoutoptionstitlebar);
			optionsBg.setBackgroundResource(R.drawable.style1_layoutoptionsbg);
			textStyleTitle.setBackgroundResource(R.drawable.style1_layoutoptiontitle);
			playTitleBar.setBackgroundResource(R.drawable.style1_layoutoptiontitle);
			textExitTitle.setBackgroundResource(R.drawable.style1_layoutoptiontitle);
			style1.setTextColor(Color.BLACK);
			style2.setTextColor(Color.BLACK);
			play1.setTextColor(Color.BLACK);
			play2.setTextColor(Color.BLACK);
			exit1.setTextColor(Color.BLACK);
			exit2.setTextColor(Color.BLACK);
			textStyleTitle.setTextColor(Color.argb(255, 100, 34, 3));
			textPlayTitle.setTextColor(Color.argb(255, 100, 34, 3));
			textPlayMsg.setTextColor(Color.argb(255, 100, 34, 3));
			textExitTitle.setTextColor(Color.argb(255, 100, 34, 3));
		}
		else
		{
			btnBackOptions.setImageResource(R.drawable.style1_titleexitselected);
			optionsTitleBar.setBackgroundResource(R.drawable.style2_titlebar);
			optionsBg.setBackgroundResource(R.drawable.style2_layoutoptionsbg);
			textStyleTitle.setBackgroundResource(R.drawable.style2_layoutoptiontitle);
			playTitleBar.setBackgroundResource(R.drawable.style2_layoutoptiontitle);
			textExitTitle.setBackgroundResource(R.drawable.style2_layoutoptiontitle);
			style1.setTextColor(Color.BLACK);
			style2.setTextColor(Color.BLACK);
			play1.setTextColor(Color.BLACK);
			play2.setTextColor(Color.BLACK);
			exit1.setTextColor(Color.BLACK);
			exit2.setTextColor(Color.BLACK);
			textStyleTitle.setTextColor(Color.WHITE);
			textPlayTitle.setTextColor(Color.WHITE);
			textPlayMsg.setTextColor(Color.WHITE);
			textExitTitle.setTextColor(Color.WHITE);
		}
	}
	/**
	 * Besides enabling or disabling the spinner, it changes the adapter's text colour and notifies
	 * it, so the shown row turns black or grey.
	 */
	private void setPlayTimeParamaterEnabled(boolean b)
	{
		if(b)
		{
	        playTimeParamater.setEnabled(true);
	        playTimeParamater.setClickable(true);
	        playTimeParamater.setFocusable(true);
	        playTimeParamater.setBackgroundResource(R.drawable.spinner_enable);
	        ((TimesAdapter)(playTimeParamater.getAdapter()) ).setTimeTextColor(Color.BLACK);
	        ((TimesAdapter)(playTimeParamater.getAdapter())).notifyDataSetChanged();
		}
		else
		{
	        playTimeParamater.setEnabled(false);
	        playTimeParamater.setClickable(false);
	        playTimeParamater.setFocusable(false);
	        playTimeParamater.setBackgroundResource(R.drawable.spinner_disable);
	        ((TimesAdapter)(playTimeParamater.getAdapter()) ).setTimeTextColor(Color.GRAY);
	        ((TimesAdapter)(playTimeParamater.getAdapter())).notifyDataSetChanged();
		}
	}
	/**
	 * Spinner adapter for the auto-exit durations. Its text colour can be switched so the spinner
	 * looks disabled.
	 */
	class TimesAdapter extends ArrayAdapter<String> 
	{
	    private String[] times;
	    private int textColor;

	    public TimesAdapter(Context context, String[] times) 
	    {
	      super(context, R.layout.timesrow, times);
	      this.times = times;
	      textColor=Color.BLACK;
	    }
	    private void setTimeTextColor(int color)
	    {
	    	textColor=color;
	    }
	    /**
	     * Inflates a new row on every call, so the current textColor applies after
	     * notifyDataSetChanged. Each entry is shown with a suffix string from the resources.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	      LinearLayout layout = (LinearLayout) ((LayoutInflater)myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.timesrow, null);
	      TextView textTime=(TextView)layout.findViewById(R.id.text_autotime);
          textTime.setText(times[position]+" "+myActivity.getString(R.string.bookinstall_Mention11));
          textTime.setTextColor(textColor);
	      return layout;
	    }
	}
	/**
	 * AUTOTIMES entries are minutes as strings. For example, "30" gives 30*60*1000 = 1800000 ms
	 * for the new auto-exit thread, which replaces the one stored in appState.
	 */
	private void startAutoFinish()
	{
		int min=Integer.valueOf(myActivity.AUTOTIMES[myActivity.mmOptionsAutoExitTime]);
		long ms=min*60*1000;
	    myActivity.appState.mThread=new AutoThread(myActivity, ms);
	    myActivity.appState.mThread.start();
	}
	/**
	 * Only a thread that exists and still has its flag set is finished; otherwise nothing is done.
	 */
	private void stopAutoFinish() 
	{
		if(myActivity.appState.mThread!=null&&myActivity.appState.mThread.flag)    
		{
			myActivity.appState.mThread.finishAutoThread();
		}
	}
	//end Options Layout
	//4.About Layout
	public Button btnUpdate=null;
	public LinearLayout aboutLayout=null;
	public Button btnApkUpdate=null;
	public Button btnApkDownload=null;
	
	public Button btnAbout=null;

	public LinearLayout aboutLayout01=null;
	public LinearLayout aboutLayout02=null;

	/**
	 * The about page holds two sub-pages in one container: page 01 with the version text and an
	 * update link, and page 02 with the check result and a download link. Only one is attached at
	 * a time, and page 01 comes first. The About and Update buttons act as tabs between them.
	 */
	private void aboutLayout()
	{
		LayoutInflater inflate = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		LinearLayout layout=(LinearLayout) inflate.inflate(R.layout.style2entryview_about, null);
		
		this.addView(layout);
		aboutLayout01=(LinearLayout)inflate.inflate(R.layout.style2entryview_about01, null);
		aboutLayout02=(LinearLayout)inflate.inflate(R.layout.style2entryview_about02, null);
        
		btnBackAbout=(ImageButton)layout.findViewById(R.id.about_titleexit);
		btnUpdateApk=(ImageButton)layout.findViewById(R.id.about_titleupdateapk);
		aboutTitleBar=(RelativeLayout)layout.findViewById(R.id.layout_abouttitlebar);
		aboutBg=(LinearLayout)layout.findViewById(R.id.layout_aboutbg);
		
		btnAbout=(Button)layout.findViewById(R.id.btn_about);
		btnUpdate=(Button)layout.findViewById(R.id.btn_update);

		if(MMEntryView.mmOptionsStyle==0)
		{
			btnAbout.setTextColor(Color.argb(255, 100, 34, 3));
		}
		else
		{
			btnAbout.setTextColor(Color.BLACK);
		}
		btnUpdate.setTextColor(Color.BLUE);

		aboutLayout=(LinearLayout)layout.findViewById(R.id.LinearLayout02);
		btnApkUpdate=(Button)aboutLayout01.findViewById(R.id.apk_update);
		btnApkDownload=(Button)aboutLayout02.findViewById(R.id.apk_download);
        
		aboutLayout.addView(aboutLayout01);
        aboutTextView=(TextView)aboutLayout01.findViewById(R.id.about_info1);
        apkUpdateTextView=(TextView)aboutLayout02.findViewById(R.id.about_info2);
        sv=(ScrollView)aboutLayout02.findViewById(R.id.ScrollView01);

        btnAbout.setText(myActivity.getString(R.string.menu_XMLConfig6));
        btnUpdate.setText(Html.fromHtml("<u>"+myActivity.getString(R.string.menu_XMLConfig12)+"</u>"));
        btnApkUpdate.setText(Html.fromHtml("<u>"+myActivity.getString(R.string.menu_XMLConfig12)+"</u>"));
        btnApkDownload.setText(Html.fromHtml("<u>"+myActivity.getString(R.string.bookabout_Mention6)+"</u>"));
 
        btnAbout.setOnClickListener(btnAboutClickListener);
        btnUpdate.setOnClickListener(btnUpdateClickListener);
        btnApkUpdate.setOnClickListener(btnUpdateClickListener);
        btnApkDownload.setOnClickListener(btnApkDownloadClickListener);
        
        // The About button stays disabled while its own page is shown. The title-bar update button
        // is hidden and its click handler does nothing.
        btnAbout.setEnabled(false);
        btnUpdateApk.setVisibility(View.GONE);
        
		resetAboutViewBG(MMEntryView.mmOptionsStyle);
        
		btnBackAbout.setOnClickListener(btnBackClickListener);
        btnUpdateApk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
	}
	
	/**
	 * Besides the colours, it fills in the version text: the "Version " prefix is removed from the
	 * version_name resource, so "Version X" becomes "X", and the result is formatted into
	 * bookabout_Mention4.
	 */
	private void resetAboutViewBG(int style){
		if(style==0)
		{
			btnBackAbout.setImageResource(R.drawable.style1_titleexitselected);
			btnUpdateApk.setImageResource(R.drawable.style1_titleupdateapkselected);
			aboutTitleBar.setBackgroundResource(R.drawable.style1_layoutoptionstitlebar);
			aboutBg.setBackgroundResource(R.drawable.style1_layoutoptionsbg);

			aboutTextView.setTextColor(Color.argb(255, 100, 34, 3));
			apkUpdateTextView.setTextColor(Color.argb(255, 100, 34, 3));
		}
		else
		{
			btnBackAbout.setImageResource(R.drawable.style1_titleexitselected);
			btnUpdateApk.setImageResource(R.drawable.style1_titleupdateapkselected);
			aboutTitleBar.setBackgroundResource(R.drawable.style2_titlebar);
			aboutBg.setBackgroundResource(R.drawable.style2_layoutoptionsbg);

			aboutTextView.setTextColor(Color.BLACK);
			apkUpdateTextView.setTextColor(Color.BLACK);
		}
		
		/* About String Set */
		version = myActivity.getString(R.string.version_name).replaceAll("Version ", "");
		aboutTextView.setText(myActivity.getString(R.string.bookabout_Mention4,version));
	}
	
	/**
	 * Switches back to page 01 and swaps the tab looks: About becomes plain and disabled, Update
	 * becomes a blue underlined link. The container slides in from 800 px to 0 over 400 ms.
	 */
	private OnClickListener btnAboutClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
			
			aboutTextView.setText(myActivity.getString(R.string.bookabout_Mention4,version));
			aboutLayout.removeAllViews();
			aboutLayout.addView(aboutLayout01);
			
			btnAbout.setText(myActivity.getString(R.string.menu_XMLConfig6));
			if(MMEntryView.mmOptionsStyle==0)
			{
				btnAbout.setTextColor(Color.argb(255, 100, 34, 3));
			}
			else
			{
				btnAbout.setTextColor(Color.BLACK);
			}
			btnAbout.setEnabled(false);

			btnUpdate.setTextColor(Color.BLUE);
			btnUpdate.setText(Html.fromHtml("<u>"+myActivity.getString(R.string.menu_XMLConfig12)+"</u>"));
			btnUpdate.setEnabled(true);

			TranslateAnimation anim = new TranslateAnimation(800,0,0,0); 	
			anim.setDuration(400);   							
			aboutLayout.startAnimation(anim);
		}
	};
	/**
	 * Used by both the Update tab and the link on page 01; each starts a version check.
	 */
	private OnClickListener btnUpdateClickListener = new View.OnClickListener() {
		public void onClick(View v) 
		{
			showVersionInfo();
		}
	};
	/**
	 * The database directory and files are set up before the download starts.
	 */
	private OnClickListener btnApkDownloadClickListener = new View.OnClickListener() {
		public void onClick(View v) 
		{
			createDB();
			downloadApk();
		}
	};
	
	private ScrollView sv = null;
	/*-------------------Apk Update Page---------------------*/
	//apk update
	private AppInfo appInfo;
	/**
	 * Shared by all four panels: returns to the home tab.
	 */
	private OnClickListener btnBackClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
			myActivity.changeTab(MMEntryView.HOME_LAYOUTTAG);
		}
	};
	/**
	 * A placeholder handler; starting PlayMsgThread replaces it with a main-looper
	 * TimeLeftHandler.
	 */
	public Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Created while the panel is built, so it runs on that thread's looper. It receives check
	 * results, download progress and completion, and re-check requests from worker threads and
	 * AppInfo.
	 */
	private Handler mAddFileHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what)
			{
				// Closes the check dialog, switches to page 02 and flips the tabs: About becomes
				// the link and Update is disabled. The page slides in after a 200 ms delay, then
				// shows the update details or a message for the error code.
				case SHOW_INFO_MSG:
					Log.i("update version:","SHOW_INFO_MSG ret="+msg.arg1);
					if(appInfo.checkVersionProDialog!=null)
					{
						appInfo.checkVersionProDialog.dismiss();
						appInfo.checkVersionProDialog=null;
					}	
					
					aboutLayout.removeAllViews();
					btnAbout.setTextColor(Color.BLUE);
					btnAbout.setText(Html.fromHtml("<u>"+myActivity.getString(R.string.menu_XMLConfig6)+"</u>"));
					btnAbout.setEnabled(true);

					if(MMEntryView.mmOptionsStyle==0)
					{
						btnUpdate.setTextColor(Color.argb(255, 100, 34, 3));
					}
					else
					{
						btnUpdate.setTextColor(Color.BLACK);
					}
					btnUpdate.setText(Html.fromHtml(myActivity.getString(R.string.menu_XMLConfig12)));
					btnUpdate.setEnabled(false);

					aboutLayout.addView(aboutLayout02);
					
					TranslateAnimation anim = new TranslateAnimation(800,0,0,0); 	
					anim.setStartOffset(200);
					anim.setDuration(400);   							
					aboutLayout02.startAnimation(anim);
					
					// Success shows AppInfo's update details and the download link. Both memory
					// codes share one message, and any unlisted code falls back to the no-update
					// message.
					int ret=msg.arg1;
					if(ret==RET_SUCCESS)
					{
						apkUpdateTextView.setText(appInfo.apk_getUpdateVersionDispInfo());
						btnApkDownload.setVisibility(View.VISIBLE);
					}
					else
					{
						btnApkDownload.setVisibility(View.GONE);
						String dispInfo="";
						switch(ret)
						{
							case RET_NOSDCARD:
								dispInfo=myActivity.getResources().getString(R.string.nosdcardmessage);
								break;
							case RET_NONETWORK:
								dispInfo=myActivity.getResources().getString(R.string.nonettitle);
								break;
							case RET_NOINTERMEMORY:
								dispInfo=myActivity.getResources().getString(R.string.nomemory);
								break;
							case RET_NOEXTMEMORY:
								dispInfo=myActivity.getResources().getString(R.string.nomemory);
								break;
							case RET_NOUPDATEVER:
								dispInfo=myActivity.getResources().getString(R.string.nomodifyversion);
								break;
							default:
								dispInfo=myActivity.getResources().getString(R.string.nomodifyversion);
								break;
						}
						apkUpdateTextView.setText(dispInfo);
					}
					break;
				// The two message arguments go to the progress dialog in the order AppInfo
				// expects.
				case DOWNLOADING_APK_MSG:
					Log.i("update version:","DOWNLOAD_APK_MSG ret="+msg.arg1);
					appInfo.setProgressDialogValue(msg.arg2,msg.arg1);
					break;
				// Success installs the APK. Other failures, except RET_UNKNOWNERROR, are re-sent
				// as SHOW_INFO_MSG so page 02 explains them.
				case DOWNLOADED_APK_MSG:
					Log.i("update version:","DOWNLOADED_APK_MSG ret="+msg.arg1);
					appInfo.dismissProgressDialog();
					int retval=msg.arg1;
					if(retval==RET_SUCCESS)
					{
						appInfo.apk_installApk();
					}
					else if(retval!=RET_UNKNOWNERROR)
						sendMessage(obtainMessage(SHOW_INFO_MSG,retval,0));
					break;
				// Runs the version check again.
				case READING_VERSION_MSG:
					showVersionInfo();
				break;
			}
		}
	};
	/**
	 * A check starts only when no check dialog is open, so repeated taps do not start a second
	 * one. versionFlag is set before the thread starts; the result is posted only if the flag is
	 * still set when the check returns, and the flag is then cleared.
	 */
	public void showVersionInfo()
    {
    	if(appInfo.checkVersionProDialog==null)
    	{		
    		appInfo.showCheckVersionProgressDialog();
    		appInfo.versionFlag = true;
        	new Thread()
        	{
        		public void run()
        		{
        			super.run();
        			
        			int ret=appInfo.apk_checkUpdateVersion(updateVersionPCode,updateVersionType,updateVersionLang);
        			if(appInfo.versionFlag)
        			{
	        			Message msg=new Message();
		        		msg.what=SHOW_INFO_MSG;
		        		msg.arg1=ret;
		        		mAddFileHandler.sendMessage(msg);
        			}
        			appInfo.versionFlag = false;
        		}
        	}.start();
    	}
    }
	/**
	 * A download starts only when no progress dialog is open. The worker always posts
	 * DOWNLOADED_APK_MSG with AppInfo's result code.
	 */
	public void downloadApk()
    {
    	if(appInfo.addfileProDialog==null)
    	{				
    		appInfo.showProgressDialog();
        	new Thread()
        	{
        		public void run()
        		{
        			super.run();
        			int ret=appInfo.apk_downloadApk();
        			Message msg=new Message();
	        		msg.what=DOWNLOADED_APK_MSG;
	        		msg.arg1=ret;
	        		mAddFileHandler.sendMessage(msg);
        		}
        	}.start();
    	}
    }
	
    /**
     * Makes sure the app's private databases directory and the two web view database files exist,
     * each with owner-only permissions.
     */
    private void createDB()
    {
    	//创建webview.db所在目录
    	checkAndCreateDir("/data/data/com.evmelin.dreye.mm/databases/");
    	//创建webview.db、webviewCache.db文件
    	checkAndCreateFile("/data/data/com.evmelin.dreye.mm/databases/"+"webview.db");
    	checkAndCreateFile("/data/data/com.evmelin.dreye.mm/databases/"+"webviewCache.db");
    }
    
    /**
     * An existing directory just gets its permissions set. If mkdirs fails, nothing is set or
     * reported.
     */
    private void checkAndCreateDir(String filepath){
        File f=new File(filepath);
        if(f.exists()){
        	setFileProperty(filepath);
        }else{
        	if( f.mkdirs()){
        		setFileProperty(filepath);
        	}
        }
    }
    
    /**
     * createNewFile returns false when the file appeared in between, so permissions are set only
     * on files that already existed or were created here. An IOException is only printed.
     */
    private void checkAndCreateFile(String filepath){
    	try{
	        File f=new File(filepath);
	        if(f.exists()){
	        	setFileProperty(filepath);
	        }else{
		        if(f.createNewFile()){		
		        	setFileProperty(filepath);
		        }			
	        }
    	}catch(IOException e)
    	{
    		e.printStackTrace();
    	}
    		
    }
    //Set File Property
    private void setFileProperty(String filepath){
    	// First removes read, write and execute for everyone, then grants the owner read and
    	// write; directories also get owner execute so they can be entered. Because of &&, the
    	// first failing step skips the rest. The result is rw------- for files and rwx------ for
    	// directories.
    	File f=new File(filepath);
    	boolean ok=f.setReadable(false, false) && f.setWritable(false, false) && f.setExecutable(false, false)
    			&& f.setReadable(true, true) && f.setWritable(true, true);
    	if(ok && f.isDirectory()){
    		ok=f.setExecutable(true, true);
    	}
    	if(!ok){
			Log.e("UpdatePage", "update DB property error");
		}
    }
	//end About Layout
	//for setLayoutChildTextColor()
	private void setLayoutChildTextColor(RelativeLayout layout,int color)
	{
		// Covers every child except the last. In rows built by the adapters, the last child is the
		// check button, so this recolours the name, and for history rows the date as well.
		for(int i=0;i<layout.getChildCount()-1;i++)
		{
			if(layout.getChildAt(i) instanceof TextView)
			{
				((TextView)(layout.getChildAt(i))).setTextColor(color);
			}
		}
	}
}
