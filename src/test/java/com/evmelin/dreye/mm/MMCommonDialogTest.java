/*
 * Drives MMCommonDialog inside a plain Robolectric activity: showing it a second time, splitting
 * multi-line text into separate line views that fit the dialog's height, and building the edit
 * field's text from single bytes.
 */
package com.evmelin.dreye.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's dialog: its parts, text lines and the byte-built edit field. */
@RunWith(RobolectricTestRunner.class)
public class MMCommonDialogTest {
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Every dialog here gets its size before any content is set.
	 */
	private MMCommonDialog dialog(int width, int height) {
		MMCommonDialog d = new MMCommonDialog(act);
		d.setDialogSize(width, height);
		return d;
	}

	@Test
	public void aDialogShownAgainShowsItsPartsAgain() {
		MMCommonDialog d = dialog(400, 230);
		d.setTitle("title");
		d.setButtonBar(new String[] {"ok"}, 1, null);
		d.show();
		d.dismiss();
		d.show();
		ViewGroup content = (ViewGroup) d.findViewById(android.R.id.content);
		// After the second show the first content child must hold exactly two children, not a
		// second set of parts.
		assertEquals(2, ((ViewGroup) content.getChildAt(0)).getChildCount());
		assertTrue(d.isShowing());
	}

	@Test
	public void textLinesShareTheMiddleOfTheDialog() throws Exception {
		MMCommonDialog d = dialog(400, 330);
		TextView text = new TextView(act);
		text.setText("one\ntwo\nthree");
		d.setDialogView(text);
		LinearLayout lines = (LinearLayout) EntryFixture.get(d, "textViewLayout");
		// "one\ntwo\nthree" becomes three child views of textViewLayout.
		assertEquals(3, lines.getChildCount());
		int height = 0;
		for (int i = 0; i < 3; i++)
			height += lines.getChildAt(i).getLayoutParams().height;
		// The three line heights must add up to at most 330 − 40 − 50 − 6 = 234.
		assertTrue(height <= 330 - 40 - 50 - 6);
	}

	@Test
	public void bytesAppendedOneByOneMakeMultiByteCharacters() {
		MMCommonDialog d = dialog(400, 330);
		d.et = new EditText(act);
		// "é" may take several bytes in the default charset; each is fed in alone, and the text
		// must read as one character once all have arrived.
		for (byte b : "é".getBytes())
			d.setETContent(b);
		assertEquals("é", d.getPhonetics());
		d.setETContent((byte) 'a');
		assertEquals("éa", d.getPhonetics());
		// The selection is counted in characters, so the cursor sits after both of them.
		assertEquals(2, d.et.getSelectionStart());
	}
}
