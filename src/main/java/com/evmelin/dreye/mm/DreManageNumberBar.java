/*
 * Keeps a window of visibleLength consecutive views shown within a list, sliding it by one step at
 * a time: the view leaving one end is hidden and the view entering the other is shown. The window
 * starts at indices 0 to visibleLength-1 and the constructor changes no visibility, so callers
 * must set the initial state to match. A move returns false and changes nothing when the window
 * already touches that end.
 */
package com.evmelin.dreye.mm;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/* Scrolls a fixed number of visible views through a list of views */
class DreManageNumberBar {
    private Context ctx;

    private ArrayList<View> mViewList;

    private int mTotalViewNum = 0;
    private int mVisibleLength = 0;

    private int mTopIndex = 0;
    private int mBottomIndex = 0;

    public DreManageNumberBar(Context c, ArrayList<View> list, int visibleLength) {
        ctx = c;
        mViewList = list;
        mTotalViewNum = list.size();
        mVisibleLength = visibleLength;

        mTopIndex = 0;
        // With visibleLength 3 the window is 0..2; one moveDown makes it 1..3.
        mBottomIndex = mVisibleLength - 1;
    }

    public boolean moveDown() {
        boolean res = false;

        if (mBottomIndex < (mViewList.size() - 1)) {
            mViewList.get(mTopIndex).setVisibility(View.GONE);
            mTopIndex++;

            mBottomIndex++;
            mViewList.get(mBottomIndex).setVisibility(View.VISIBLE);

            res = true;
        }

        return res;
    }

    public boolean moveUp() {
        boolean res = false;

        if (mTopIndex > 0) {
            mTopIndex--;
            mViewList.get(mTopIndex).setVisibility(View.VISIBLE);

            mViewList.get(mBottomIndex).setVisibility(View.GONE);
            mBottomIndex--;

            res = true;
        }

        return res;
    }

    public int getTopIndex() {
        return mTopIndex;
    }

    public int getBottomIndex() {
        return mBottomIndex;
    }

    public int getTotalViewNum() {
        return mTotalViewNum;
    }

    /**
     * Compares against the size captured at construction, while moveDown checks the list's current
     * size.
     */
    public boolean isArriveBottom() {
        return (mBottomIndex == (mTotalViewNum - 1));
    }

    public boolean isArriveTop() {
        return (mTopIndex == 0);
    }
}
