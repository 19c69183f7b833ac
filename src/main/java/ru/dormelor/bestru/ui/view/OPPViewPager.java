package ru.dormelor.bestru.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of announces that shows several columns per screen: the pages of one step (a screen's
 * columns) on each side are kept built.
 */
public class OPPViewPager extends ViewPager {

    public OPPViewPager(Context context) {
        super(context);
    }

    public OPPViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffsetPageStep(int step) {
        setOffscreenPageLimit(Math.max(1, step));
    }
}
