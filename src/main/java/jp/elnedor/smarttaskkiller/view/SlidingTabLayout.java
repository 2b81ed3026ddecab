/*
 * Builds a row of tab views that mirrors a ViewPager's pages and keeps the two in step.
 * setViewPager inflates one tab per adapter page from the layout and text id given to
 * setCustomTabView, so that call must come first. A tap on a tab sets the pager's page; the
 * pager's onPageSelected then comes back through the inner listener, which marks the matching tab
 * selected. All three pager callbacks are also passed to the optional outside listener when one is
 * set.
 */
package jp.elnedor.smarttaskkiller.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs above a ViewPager, one per page. A tap on a tab shows its page, the current tab
 * is selected, and the pager's page changes are passed on to the listener given.
 */
public class SlidingTabLayout extends LinearLayout {
    /**
     * Read only in setViewPager; it stays 0 unless setCustomTabView has run before it.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    /**
     * Kept so the tab click listeners can turn the pager to their page.
     */
    private ViewPager mViewPager;
    /**
     * May be null; each forwarding call checks for that first.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tabs are added in page order, so they sit left to right in that order.
        setOrientation(HORIZONTAL);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Each tab is inflated from layoutResId, and its title goes into the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Drops the tabs from any earlier call so the strip matches the new pager's pages.
        removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new InternalViewPagerListener());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The pager needs its adapter before this call; with a 4-page adapter, 4 tabs are added,
        // tab i showing the title of page i.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View tabView = inflater.inflate(mTabViewLayoutId, this, false);
            TextView tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            tabTitleView.setText(viewPager.getAdapter().getPageTitle(i));
            // A final copy of the loop index, because the click listener must capture the page it
            // stands for.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the page changes, ViewPager reports it to onPageSelected below, which
                    // moves the tab selection.
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tabView);
        }
        // The starting page gets no page-selected callback, so its tab is marked here.
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * Leaves only the child at position selected and clears all the others; a position past the
     * last tab clears them all.
     */
    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Keeps the tab selection in step with the pager and forwards every callback to the outside
     * listener.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }
}
