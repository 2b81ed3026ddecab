/*
 * Builds a four-page ViewPager with a sliding tab strip: kill (0), log list (1), app list (2) and
 * preferences (3). SectionsPagerAdapter creates the pages, and the getters fetch the fragment at a
 * fixed index, so MainActivity can refresh the log and app tabs. Tab changes are passed to
 * MainActivity to update its menu. Scroll-state changes go to the kill page. On resume, a tab
 * requested by the activity is selected once. mViewPager and pagerAdapter are set in
 * onViewCreated, so the getters and listeners depend on the view having been created.
 */
package jp.elnedor.smarttaskkiller.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.elnedor.smarttaskkiller.MainApplication;
import jp.elnedor.smarttaskkiller.R;

/**
 * メインフラグメント
 */
public class MainFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /** タブ */
    private SlidingTabLayout mSlidingTabLayout;
    /** アダプター */
    private SectionsPagerAdapter pagerAdapter;

    public MainFragment() {
    }

    public AppListFragment getAppListFragment() {
        // Index 2 must match the AppListFragment branch in getItem; changing the page order means
        // changing these indices too.
        return (AppListFragment) pagerAdapter.findFragmentByPosition(
                mViewPager, 2);
    }

    public KillFrangment getKillFrangment() {
        return (KillFrangment) pagerAdapter.findFragmentByPosition(mViewPager,
                0);
    }

    public LogListFragment getLogListFragment() {
        return (LogListFragment) pagerAdapter.findFragmentByPosition(
                mViewPager, 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(getClass().getName(), "onActivityCreated");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(getClass().getName(), "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getName(), "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(getClass().getName(), "onCreateView");

        return inflater.inflate(R.layout.main_fragment, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(getClass().getName(), "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(getClass().getName(), "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(getClass().getName(), "onDetach");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d(getClass().getName(), "onPageScrollStateChanged:" + state);

        // Forwards every scroll state to page 0 and relies on that page being available whenever
        // the pager scrolls.
        getKillFrangment().setPageScrollState(state);
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(getClass().getName(), "onPageSelected(" + position + ")");
        ((MainActivity) getActivity()).onPageSelected(position);

        ((MainApplication) getActivity().getApplication()).sendEvent(
                getClass().getName(),
                "UX",
                "onPageSelected",
                "position=" + position);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(getClass().getName(), "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(getClass().getName(), "onResume");

        // The requested tab is consumed here and applied once, after the fragment manager has
        // resumed every fragment: the pager adds and detaches its pages at once. A value below 0
        // means the current page is kept.
        final int defaultTab = ((MainActivity)getActivity()).getDefaultTab();
        if(defaultTab >= 0) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(defaultTab);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(getClass().getName(), "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(getClass().getName(), "onStop");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(getClass().getName(), "onViewCreated");

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Create the adapter that will return a fragment for each of the
        // primary sections of the app.
        pagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        // The adapter is set before the tab strip is linked, so the tab strip can read the page
        // count and titles when it is attached.
        mViewPager.setAdapter(pagerAdapter);

        mSlidingTabLayout = (SlidingTabLayout) view
                .findViewById(R.id.sliding_tabs);
        // The page-change listener is registered on the tab strip rather than on the pager.
        mSlidingTabLayout.setOnPageChangeListener(this);
        // Each tab is inflated from R.layout.tab, and its title goes into the R.id.tab_text view.
        mSlidingTabLayout.setCustomTabView(R.layout.tab, R.id.tab_text);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * 指定された位置のフラグメントを取得
         */
        public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
            // instantiateItem returns the fragment already added for that page when there is one;
            // otherwise it makes a new one through getItem, so calling this can create a page.
            return (Fragment) instantiateItem(viewPager, position);
        }

        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            Log.d("getItem", "" + position);
            Fragment fragment = null;
            if (position == 0) {
                fragment = new KillFrangment();
            } else if (position == 1) {
                fragment = new LogListFragment();
            } else if (position == 2) {
                fragment = new AppListFragment();
            } else if (position == 3) {
                fragment = new TabPreferenceFragment();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            if (position == 0) {
                title = getActivity().getString(R.string.tab_kill);
            } else if (position == 1) {
                title = getActivity().getString(R.string.tab_loglist);
            } else if (position == 2) {
                title = getActivity().getString(R.string.tab_applist);
            } else if (position == 3) {
                title = getActivity().getString(R.string.tab_preference);
            }
            return title;
        }
    }

}
