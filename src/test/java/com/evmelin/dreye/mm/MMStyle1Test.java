/*
 * Tests MMStyle1, the shelf built in style 0, over eleven entries: ten folders with a video and
 * one empty. Books are laid out eight to a page across a ViewFlipper with numbered page buttons
 * and left and right arrows. The tests turn pages by button, arrow, D-pad key and swipe, open
 * books, and check MMBookAdapter colours and the MMShowNumAdapter strip as it scrolls.
 */
package com.evmelin.dreye.mm;

import static com.evmelin.dreye.mm.EntryFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MMStyle1Test {
	private EntryFixture fx;
	private MMEntryView act;
	private MMStyle1 shelf;
	private ViewFlipper pages;

	@Before
	public void setUp() throws Exception {
		fx = new EntryFixture();
		// Eleven entries, V0 to V9 with a video each and Z with none, so page 1 holds eight and
		// page 2 three, with Z last.
		for (int i = 0; i < 10; i++)
			folder(SD_VIDEO, "V" + i, "v.mp4");
		folder(SD_VIDEO, "Z");
		// Style 0 makes the fixture build MMStyle1.
		MMEntryView.mmOptionsStyle = 0;
		act = fx.start();
		shelf = act.layoutStyle1;
		pages = shelf.findViewById(R.id.flipper);
	}

	@After
	public void tearDown() {
		fx.tearDown();
	}

	/**
	 * Page buttons are the children of numble_layout, with index 0 for page 1.
	 */
	private Button pageButton(int i) {
		return (Button) ((LinearLayout) shelf.findViewById(R.id.numble_layout)).getChildAt(i);
	}

	private void assertPage(int page) {
		assertEquals(page - 1, pages.getDisplayedChild());
		assertEquals(R.drawable.circle_selected2, bg(pageButton(page - 1)));
		// 2 − page is the other button: index 1 on page 1, index 0 on page 2.
		assertEquals(R.drawable.circle_nor2, bg(pageButton(2 - page)));
		// The left arrow shows its closed image only on page 1, and the right arrow only on page
		// 2.
		assertEquals(page == 1 ? R.drawable.left_icon : R.drawable.left_icon_open, bg(shelf.findViewById(R.id.icon_left_num)));
		assertEquals(page == 2 ? R.drawable.right_icon : R.drawable.right_icon_open, bg(shelf.findViewById(R.id.icon_right_num)));
	}

	@Test
	public void shelfShowsEightBooksAPageWithPageButtonsAndABookOpensItsFolder() throws Exception {
		assertEquals(2, pages.getChildCount());
		LinearLayout first = (LinearLayout) pages.getChildAt(0);
		// On page 1 the page's first child is hidden and its third carries btnright.
		assertEquals(View.INVISIBLE, first.getChildAt(0).getVisibility());
		assertEquals(R.drawable.btnright, bg(first.getChildAt(2)));
		assertEquals(View.VISIBLE, first.getChildAt(2).getVisibility());
		// The grids take ids from 4000 up, one per page: 8 books, then 3.
		assertEquals(8, ((GridView) shelf.findViewById(4000)).getCount());
		GridView last = shelf.findViewById(4001);
		assertEquals(3, last.getCount());
		assertEquals("2", pageButton(1).getText().toString());
		assertPage(1);

		pageButton(1).performClick();
		assertPage(2);
		shelf.findViewById(R.id.icon_left_num).performClick();
		assertPage(1);
		shelf.findViewById(R.id.icon_right_num).performClick();
		assertPage(2);
		idle();

		TextView empty = (TextView) last.getChildAt(2);
		// Z, the empty folder, shows its name after a space in grey, and clicking it gives the
		// entry_Mention7 toast.
		assertEquals(" Z", empty.getText().toString());
		assertEquals(Color.GRAY, empty.getCurrentTextColor());
		last.performItemClick(empty, 2, 0);
		assertTrue(toast().endsWith(act.getString(R.string.entry_Mention7)));
		TextView book = (TextView) last.getChildAt(0);
		assertEquals(Color.BLACK, book.getCurrentTextColor());
		last.performItemClick(book, 0, 0);
		String path = shadowOf(act).getNextStartedActivity().getStringExtra("PATH");
		// A book opens its folder under SD_VIDEO, with the name's leading space trimmed and a
		// trailing slash added.
		assertEquals(SD_VIDEO + "/" + book.getText().toString().trim() + "/", path);
	}

	private void swipe(float from, float to) {
		// A horizontal drag along y = 100 from one x to another, lasting 50 ms.
		long t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 100, 0));
	}

	@Test
	public void keysAndSwipesTurnPagesWithSlideAnimations() throws Exception {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, down));
		assertPage(2);
		// Going forward uses slideLeftIn.
		assertSame(get(shelf, "slideLeftIn"), pages.getInAnimation());
		// await idles for up to 5 s until the shelf's first child has the left3style1 background.
		assertTrue(await(() -> bg(shelf.getChildAt(0)) == R.drawable.left3style1));
		act.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, down);
		// A second DPAD_DOWN on the last page stays there.
		assertPage(2);

		// A drag to the right goes back a page and a drag to the left goes forward, while a
		// 4-pixel drag turns nothing.
		swipe(50, 250);
		assertPage(1);
		assertSame(get(shelf, "slideRightIn"), pages.getInAnimation());
		swipe(250, 50);
		assertPage(2);
		swipe(100, 104);
		assertPage(2);
		act.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertPage(1);
		idle();
	}

	@Test
	public void booksLookInTheirTwinFolderAndAFileEntryIsGrey() throws Exception {
		folder(SD_VIDEO, "Y", "y.mp4");
		File plain = new File(DR_VIDEO, "plain.mp4");
		plain.createNewFile();
		try {
			// The first entry names DR_VIDEO/Y, which was never made, yet shows black because its
			// twin under SD_VIDEO holds y.mp4; the entry for a plain file shows grey.
			MMBookAdapter books = new MMBookAdapter(act, new String[] {DR_VIDEO + "/Y%1", plain + "%1"}, 0, null);
			assertEquals(Color.BLACK, ((TextView) books.getView(0, null, null)).getCurrentTextColor());
			assertEquals(Color.GRAY, ((TextView) books.getView(1, null, null)).getCurrentTextColor());
		} finally {
			plain.delete();
		}
	}

	@Test
	public void numberStripKeepsArrowsAndNumbersApartWhenItScrolls() {
		GridView strip = new GridView(act);
		strip.setNumColumns(1);
		// 20 numbers give 22 cells: positions 0 and 21 are arrows with no text that are not
		// focusable, and positions 1 to 20 show their number.
		strip.setAdapter(new MMShowNumAdapter(act, 20));
		act.setContentView(strip, new ViewGroup.LayoutParams(100, 150));
		idle();
		// cells that scroll off are handed back for the cells that scroll in
		for (int step = 0; step < 100 && strip.getLastVisiblePosition() < 21; step++) {
			// Each step moves 40 pixels in a 150-pixel-high strip, and every visible cell is
			// checked after it.
			strip.scrollListBy(40);
			for (int i = 0; i < strip.getChildCount(); i++) {
				int position = strip.getFirstVisiblePosition() + i;
				Button cell = (Button) strip.getChildAt(i);
				boolean arrow = position == 0 || position == 21;
				assertEquals(!arrow, cell.isFocusable());
				assertEquals(arrow ? "" : String.valueOf(position), cell.getText().toString());
			}
		}
		// The loop ends only once the last arrow, at position 21, is in view.
		assertEquals(21, strip.getLastVisiblePosition());
	}
}
