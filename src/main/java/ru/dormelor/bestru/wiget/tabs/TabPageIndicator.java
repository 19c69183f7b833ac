/*
 * Shows a horizontally scrolling row of tabs for a ViewPager, with one TextView per adapter page.
 * setViewPager registers this view as the pager's page-change listener and builds the tabs. A tap
 * on a tab sets the pager's page. The pager's onPageSelected then calls setCurrentItem, which
 * marks that tab selected and scrolls it to the centre. An outer listener set with
 * setOnPageChangeListener receives every pager event after this view has handled it.
 * setCurrentItem and notifyDataSetChanged need a bound pager.
 */
package ru.dormelor.bestru.wiget.tabs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager (its page title, and its icon when the adapter is
 * an IconPagerAdapter): a tap on a tab shows that page, the current page's tab is selected and
 * scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * The only child of this scroll view. It holds the tabs in page order, so child index equals
     * page index.
     */
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Survives a rebuild of the tabs and is clamped to the new page count in notifyDataSetChanged.
     */
    private int mSelectedTabIndex;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the page index set when the tab was built. The pager's page change then
            // comes back through onPageSelected, which updates the selection.
            mViewPager.setCurrentItem((Integer) view.getTag());
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        // The tabs row wraps its content horizontally, which lets it grow wider than this view so
        // that it can scroll.
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, and the tabs are not rebuilt.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // The previous pager's listener is cleared so that it no longer drives these tabs.
            mViewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // 8 dp in pixels. Tabs get 16 dp of padding at the sides and 8 dp at the top and bottom,
        // which is 32 px and 16 px at density 2.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setTag(i);
            tab.setFocusable(true);
            tab.setOnClickListener(mTabClickListener);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding * 2, padding, padding * 2, padding);
            CharSequence title = adapter.getPageTitle(i);
            // A null page title shows as empty text.
            tab.setText(title == null ? "" : title);
            if (adapter instanceof IconPagerAdapter) {
                int icon = ((IconPagerAdapter) adapter).getIconResId(i);
                // An icon id of 0 means the tab has no icon.
                if (icon != 0) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                }
            }
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // If pages were removed, the selection moves to the last tab. With no pages at all it
        // becomes -1, which Math.max turns into 0.
        if (mSelectedTabIndex >= adapter.getCount()) {
            mSelectedTabIndex = adapter.getCount() - 1;
        }
        setCurrentItem(Math.max(0, mSelectedTabIndex));
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            final View child = mTabLayout.getChildAt(i);
            child.setSelected(i == item);
            if (i == item) {
                // The scroll is posted so it uses the lefts and widths from layout. The target
                // centres the tab: a left of 300, a tab width of 100 and a view width of 400 give
                // 300 - (400 - 100) / 2 = 150.
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This view occupies the pager's single listener slot, so events are passed on unchanged
        // to the outer listener.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe or a tab tap both arrive here. The tab is selected and centred first, and then
        // the outer listener hears the change.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
