/*
 * Tests MMEntryView through EntryFixture, which builds the media folders and sets the activity up
 * as if past its licence check, in style 2 unless a test sets mmOptionsStyle to 0 first. The tests
 * cover how folders become entries in mmFiles, opening an entry, the bottom tabs, the exit dialog
 * and back key, the menu key on the history and bookmark lists, and the online button's network
 * check.
 */
package com.evmelin.dreye.mm;

import static com.evmelin.dreye.mm.EntryFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MMEntryViewTest {
	private EntryFixture fx;

	/**
	 * A new fixture per test makes the folders and clears the bookmark database; tearDown removes
	 * both again.
	 */
	@Before
	public void setUp() throws Exception {
		fx = new EntryFixture();
	}

	@After
	public void tearDown() {
		fx.tearDown();
	}

	@Test
	public void mediaFoldersBecomeEntriesOncePerNameWithEmptyFoldersLast() throws Exception {
		folder(SD_VIDEO, "A", "a.mp4");
		folder(DR_VIDEO, "A");
		folder(DR_VIDEO, "B", "readme.txt");
		folder(SD_VIDEO, "C", "c.3gp");
		folder(SD_FLASH, "C", "c.swf");
		folder(DR_FLASH, "D", "d.CFF");
		MMEntryView a = fx.start();
		// Each entry is a folder path, "%" and a number. The A under DR_VIDEO is dropped because
		// its twin under SD_VIDEO is listed, C is kept once under video and once under flash, and
		// B, which holds no media file, comes last.
		assertEquals(Arrays.asList(SD_VIDEO + "/A%1", SD_VIDEO + "/C%3", SD_FLASH + "/C%4", DR_FLASH + "/D%2",
				DR_VIDEO + "/B%1"), a.mmFiles);
	}

	@Test
	public void folderRulesTwinRootsMissingRootsMediaNamesAndBadTypes() throws Exception {
		folder(SD_VIDEO, "T");
		folder(DR_VIDEO, "T", "t.a.MP4");
		folder(DR_VIDEO, "U", "u.dcf.txt", "mp4");
		folder(DR_VIDEO, "W", "w.Dcf");
		MMEntryView a = fx.start();
		// T is empty under SD_VIDEO but its twin under DR_VIDEO holds t.a.MP4, so it is listed
		// with the SD_VIDEO path; U at index 2 puts W at 1 and U, with no file counted as media,
		// last.
		assertEquals(SD_VIDEO + "/T%1", a.mmFiles.get(0));
		assertEquals(DR_VIDEO + "/U%1", a.mmFiles.get(2));
		// A missing root and an existing but empty root both give null.
		assertNull(a.searchFile("/sdcard/dreye/none", 1));
		assertNull(a.searchFile(SD_FLASH, 2));
		assertTrue(a.goToView(SD_VIDEO + "/T%1"));
		// The started activity gets the folder path with a trailing slash as PATH.
		assertEquals(SD_VIDEO + "/T/", shadowOf(a).getNextStartedActivity().getStringExtra("PATH"));
		assertFalse(a.goToView(DR_VIDEO + "/U%1"));
		assertTrue(toast().endsWith(a.getString(R.string.entry_Mention7)));
		set(MMUtil.class, null, "toastFlash", false);
		// An entry whose part after "%" is not a number is refused with a load failure toast.
		assertFalse(a.goToView(DR_VIDEO + "/W%x"));
		assertTrue(toast().endsWith(a.getString(R.string.info_load_resource_failed)));
		// Neither refusal started an activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void bottomButtonsSwitchTabsWithSelectedBackgrounds() throws Exception {
		MMEntryView a = fx.start();
		Button[] tabs = {a.btnHome, a.btnHistory, a.btnMark, a.btnOptions, a.btnAbout};
		int[] on = {R.drawable.style2_bottomhome_1, R.drawable.style2_bottomhistory_1, R.drawable.style2_bottommark_1,
				R.drawable.style2_bottomoptions_1, R.drawable.style2_bottomabout_1};
		int[] off = {R.drawable.style2_bottomhome_0, R.drawable.style2_bottomhistory_0, R.drawable.style2_bottommark_0,
				R.drawable.style2_bottomoptions_0, R.drawable.style2_bottomabout_0};
		int[] pages = {R.id.style2entryview_inflipper_books, R.id.history_list, R.id.mark_list, R.id.options_stylemode,
				R.id.about_info1};
		// Clicks tabs 1, 2, 3, 4 and then 0, so each one is checked after another tab was
		// selected; currentTag is the index plus 1.
		for (int tab : new int[] {1, 2, 3, 4, 0}) {
			tabs[tab].performClick();
			idle();
			assertEquals(tab + 1, a.currentTag);
			assertNotNull(a.mFlipper.getCurrentView().findViewById(pages[tab]));
			for (int i = 0; i < tabs.length; i++)
				assertEquals(i == tab ? on[i] : off[i], bg(tabs[i]));
		}
		// After five switches the flipper still holds two pages.
		assertEquals(2, a.mFlipper.getChildCount());
	}

	@Test
	public void styleOneTabsChangeBackgroundAndTextColour() throws Exception {
		// Style 0 makes the fixture build MMStyle1, whose tabs mark selection by text colour as
		// well.
		MMEntryView.mmOptionsStyle = 0;
		MMEntryView a = fx.start();
		assertEquals(R.drawable.style1_bottombtn_1, bg(a.btnHome));
		a.btnMark.performClick();
		idle();
		assertEquals(R.drawable.style1_bottombtn_0, bg(a.btnHome));
		assertEquals(Color.WHITE, a.btnHome.getCurrentTextColor());
		assertEquals(R.drawable.style1_bottombtn_1, bg(a.btnMark));
		// A selected tab's text is ARGB 255, 246, 237, 134; an unselected one is white.
		assertEquals(Color.argb(255, 246, 237, 134), a.btnMark.getCurrentTextColor());
	}

	@Test
	public void exitAsksThenFinishesAndBackFinishesAtOnceWhenTheOptionIsOne() throws Exception {
		folder(SD_VIDEO, "A", "a.mp4");
		MMEntryView a = fx.start();
		// The selected gallery book, whose image shows whether the exit went through.
		MyMMBook book = (MyMMBook) a.layoutStyle2.galleryBooks.getSelectedView();
		a.btnExit.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.message), shadowOf(dialog).getMessage());
		// The negative button keeps the activity and the book's image.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNotNull(book.imgView.img);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Each exit request builds a new dialog.
		assertNotSame(dialog, again);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(book.imgView.img);

		book.setLoc(3);
		// With the option at 1, back must not ask again, so the latest dialog is still the earlier
		// one.
		a.mmOptionsExitWarn = 1;
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(book.imgView.img);
	}

	@Test
	public void menuTogglesTheDeleteControlsOnHistoryAndBookmarks() throws Exception {
		MMEntryView a = fx.start();
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		a.btnHistory.performClick();
		idle();
		ImageButton all = a.findViewById(R.id.history_titleall);
		// The select-all button starts with no image, and each menu key press flips it.
		assertFalse(shown(all));
		a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertTrue(shown(all));
		a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertFalse(shown(all));
		a.btnMark.performClick();
		idle();
		a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		// The bookmark list has its own button, turned on by a single press.
		assertTrue(shown((ImageButton) a.findViewById(R.id.mark_titleall)));
	}

	@Test
	public void onlineButtonNeedsANetworkThenOpensTheStore() throws Exception {
		MMEntryView a = fx.start();
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		// With no active network, the online button only shows a toast and starts no activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.btnMMOnline.performClick();
		assertTrue(toast().endsWith(a.getString(R.string.no_internet)));
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		a.btnMMOnline.performClick();
		// With Wi-Fi connected, the store opens for a result with the site string as URL and the
		// current style, 1 from the fixture, as STYLE.
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(OnlineStackRoom.class.getName(), intent.getComponent().getClassName());
		assertEquals(a.getString(R.string.internet_site), intent.getStringExtra("URL"));
		assertEquals(1, intent.getIntExtra("STYLE", -1));
	}
}
