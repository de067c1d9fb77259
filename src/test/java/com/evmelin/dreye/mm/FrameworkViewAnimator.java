package com.evmelin.dreye.mm;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewFlipper run the framework's own ViewAnimator code. Robolectric's ShadowViewAnimator keeps
 * an index of its own that setDisplayedChild does not wrap, so the framework's addView (which
 * bumps the index when a page is inserted before the shown one) leaves no page shown.
 */
@Implements(ViewAnimator.class)
public class FrameworkViewAnimator extends ShadowViewGroup {
}
