/*
 * Robolectric tests for the style-2 entry screen, where a Gallery shows one book per media folder
 * and a dots view follows the selected book. Each test creates folders with EntryFixture's folder
 * helper, starts the entry activity through fx.start(), then drives the Gallery by selection and
 * item clicks. A book's cover is either a front.png already in its folder or one written there
 * when the book is opened and a clip frame can be read. Books without a cover keep a shared lost
 * image. The fixture is rebuilt before each test and torn down after it.
 */
package com.evmelin.dreye.mm;

import static com.evmelin.dreye.mm.EntryFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Gallery;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class MMStyle2Test {
	private EntryFixture fx;

	@Before
	public void setUp() throws Exception {
		fx = new EntryFixture();
	}

	@After
	public void tearDown() {
		fx.tearDown();
	}

	/**
	 * Writes an 8x8 PNG named front.png into the folder, so that folder's book shows its own cover
	 * instead of the lost image.
	 */
	private static void cover(File dir) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(dir, "front.png"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Setting the selection is not enough. The main looper must be drained so the Gallery lays out
	 * the newly selected child before getSelectedView returns it.
	 */
	private static MyMMBook select(Gallery g, int position) {
		g.setSelection(position);
		idle();
		return (MyMMBook) g.getSelectedView();
	}

	/**
	 * With four folders the Gallery opens on position 2. The dots view mirrors both the book count
	 * and the current index.
	 */
	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void galleryShowsOneBookPerFolderAndTheSelectedBookOpensItsFolder() throws Exception {
		File a = folder(SD_VIDEO, "A", "a.mp4");
		cover(folder(DR_VIDEO, "B", "b.3gp"));
		folder(SD_FLASH, "C", "c.swf");
		// D holds only a text file, so clicking its book shows the entry_Mention7 toast and starts
		// no activity.
		folder(DR_FLASH, "D", "notes.txt");
		MMEntryView act = fx.start();
		Gallery g = act.layoutStyle2.galleryBooks;
		MMStyle2CurView dots = act.findViewById(R.id.style2style2_curview);
		assertEquals(4, g.getCount());
		assertEquals(2, g.getSelectedItemPosition());
		assertEquals(4, dots.getImgNums());
		assertEquals(2, dots.getImgCur());
		assertEquals(act.layoutStyle2.getWidth(), g.getWidth());
		assertEquals(4, g.getChildCount());
		assertTrue(dots.getBottom() <= act.layoutStyle2.getHeight());
		MyMMBook c = (MyMMBook) g.getSelectedView();
		assertEquals(SD_FLASH + "/C%2", c.getMIpath());
		assertTrue(c.isLostImg);
		assertSame(MMStyle2.getLostImg(2), c.imgView.img);

		MyMMBook b = select(g, 1);
		assertEquals(1, dots.getImgCur());
		assertFalse(b.isLostImg);
		assertEquals(DR_VIDEO + "/B/front.png", b.getMImgPath());

		MyMMBook d = select(g, 3);
		g.performItemClick(d, 3, 3);
		assertTrue(toast().endsWith(act.getString(R.string.entry_Mention7)));
		assertNull(shadowOf(act).getNextStartedActivity());

		MyMMBook book = select(g, 0);
		assertTrue(book.isLostImg);
		// A frame is registered for a.mp4 only at this point, so the click below can write
		// front.png from it.
		ShadowMediaMetadataRetriever.addFrame(a + "/a.mp4", 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		g.performItemClick(book, 0, 0);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(MultiMediaRoom.class.getName(), intent.getComponent().getClassName());
		assertEquals(SD_VIDEO + "/A/", intent.getStringExtra("PATH"));
		assertEquals("", intent.getStringExtra("BOOKMARK"));
		assertEquals("", intent.getStringExtra("FILENAME"));
		assertEquals("0", intent.getStringExtra("POSITION"));
		assertEquals(1, intent.getIntExtra("STYLE", -1));
		assertTrue(new File(a, "front.png").length() > 0);
		idle();
		assertFalse(book.isLostImg);
		assertNotNull(book.imgView.img);
	}

	/**
	 * With nine folders the first selection is position 3. Clicking a position other than the
	 * selected one opens nothing. After moving to position 8, the book at position 1 has a layout
	 * of 120 by 299.
	 */
	@Test
	public void manyBooksStartAtTheFourthOnlyTheSelectedOpensAndFarBooksAreReset() throws Exception {
		for (int i = 1; i <= 9; i++)
			folder(SD_FLASH, "F" + i, "f.swf");
		MMEntryView act = fx.start();
		Gallery g = act.layoutStyle2.galleryBooks;
		assertEquals(3, g.getSelectedItemPosition());
		MyMMBook selected = (MyMMBook) g.getSelectedView();
		g.performItemClick(null, 4, 4);
		assertNull(shadowOf(act).getNextStartedActivity());

		g.performItemClick(selected, 3, 3);
		assertNotNull(shadowOf(act).getNextStartedActivity());
		idle();

		select(g, 8);
		MyMMBook far = (MyMMBook) g.getItemAtPosition(1);
		assertEquals(120, far.getLayoutParams().width);
		assertEquals(299, far.getLayoutParams().height);
	}

	/**
	 * At first no frame is registered, so opening the book writes no cover and the book stays
	 * lost. Once a frame exists, the same click writes front.png and clears the lost flag.
	 */
	@Test
	public void aBookWithNoFrameStaysWithoutCoverUntilAFrameCanBeTaken() throws Exception {
		File a = folder(SD_VIDEO, "A", "a.mp4");
		MMEntryView act = fx.start();
		Gallery g = act.layoutStyle2.galleryBooks;
		MyMMBook book = (MyMMBook) g.getSelectedView();
		g.performItemClick(book, 0, 0);
		assertFalse(new File(a, "front.png").exists());
		assertTrue(book.isLostImg);
		ShadowMediaMetadataRetriever.addFrame(a + "/a.mp4", 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		g.performItemClick(book, 0, 0);
		assertTrue(new File(a, "front.png").length() > 0);
		assertFalse(book.isLostImg);
	}
}
