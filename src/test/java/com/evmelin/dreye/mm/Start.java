/*
 * setup() takes the activity through create, start and resume first. It then prints the latest
 * toast text, the view tree depth-first from the decor view, each visible view as its class name
 * plus any TextView text, indented two spaces per level, and whether the activity is finishing.
 */
package com.evmelin.dreye.mm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches MMEntryView in Robolectric as the system would and prints what the screen
 * shows. Run it with the start command of the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        MMEntryView activity = Robolectric.buildActivity(MMEntryView.class).setup().get();
        System.out.println("== MMEntryView started ==");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        print(activity.getWindow().getDecorView(), "");
        System.out.println("finishing: " + activity.isFinishing());
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // An invisible view is not printed, yet its children are still visited and can print under
        // it.
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
