/*
 * Launches MMEntryView with no licence set up and expects it to finish at once with a refusal
 * toast.
 */
package com.evmelin.dreye.mm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MMEntryViewStartTest {

    @Test
    public void startWithoutLicenceIsRefusedAndFinishes() {
        MMEntryView activity = Robolectric.buildActivity(MMEntryView.class).setup().get();
        assertTrue(activity.isFinishing());
        // The toast must begin with the bookmark_Mention22 string followed by "3 ".
        String refusal = activity.getString(R.string.bookmark_Mention22) + "3 ";
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(refusal));
    }
}
