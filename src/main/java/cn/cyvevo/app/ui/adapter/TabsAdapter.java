/*
 * Joins tabs to pages by index: addTab appends the fragment class and arguments to mTabs and the
 * spec to the TabHost together, so tab i and page i match. The TabHost shows only empty
 * placeholder content, while the ViewPager hosts the real fragments. The constructor installs this
 * object as the pager's adapter and as the listener of both widgets, so later addTab calls update
 * both sides. A tab change sets the pager item, and a page selection sets the current tab.
 */
package cn.cyvevo.app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * Joins a TabHost and a ViewPager: each tab is a page built from a fragment class and its
 * arguments, and selecting either one moves the other.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

    private static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        // An activity's pages live in its support fragment manager.
        this(activity, activity.getSupportFragmentManager(), tabHost, pager);
    }

    public TabsAdapter(Fragment fragment, TabHost tabHost, ViewPager pager) {
        // A fragment's pages use its child fragment manager, so they are nested inside that
        // fragment.
        this(fragment.getActivity(), fragment.getChildFragmentManager(), tabHost, pager);
    }

    private TabsAdapter(Context context, FragmentManager fm, TabHost tabHost, ViewPager pager) {
        super(fm);
        mContext = context;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        // The adapter is installed before any tab exists, so the pager starts with a count of 0
        // until addTab runs.
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The tab's content is a zero-size view, because the pager shows the real page.
        tabSpec.setContent(new DummyTabFactory(mContext));
        mTabs.add(new TabInfo(clss, args));
        mTabHost.addTab(tabSpec);
        // Tells the pager that the count grew by one.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        // FragmentPagerAdapter calls this only when it holds no fragment for the position; a new
        // one is built by class name with the stored arguments.
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        // The TabHost's current index, not tabId, picks the page; this relies on the index match
        // kept by addTab.
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a tab moves focus to the tab widget, so focus is restored to the previous
        // owner afterwards.
        TabWidget widget = mTabHost.getTabWidget();
        // The old focus mode is saved so it can be put back right after the tab switch.
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
