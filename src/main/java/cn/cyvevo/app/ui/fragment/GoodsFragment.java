/*
 * Builds the goods screen: an auto-playing ad banner above a `TabHost` whose tabs are paired with
 * a `ViewPager` through `TabsAdapter`. Each tab hosts a `GoodsListFragment` for one
 * `Task.OrderType` (newest, hottest, most money, easiest), passed in a `Bundle`. `onAttach` sets
 * up the `MainActivity` search view and share menu. `onCreateView` inflates the layout, adds the
 * four tabs and calls `onTabChanged` once to colour the starting tab. Ads are loaded in
 * `onViewCreated`, banner playback follows `onStart` and `onStop`, and each tab change recolours
 * every indicator before passing the change to `TabsAdapter`.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Ad;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.adapter.TabsAdapter;
import cn.cyvevo.app.ui.view.AutoViewPagerBanner;
import cn.cyvevo.app.ui.view.CircleView;
import cn.cyvevo.app.utils.ActionRouter;

public class GoodsFragment extends BaseFragment implements TabHost.OnTabChangeListener {

    private AutoViewPagerBanner adView;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private TabHost mTabHost;
    private String[] mOrderTypes;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws `ClassCastException` if the host is not `MainActivity`. The search view
        // is set up first because the next calls use `getSearchView()`.
        MainActivity task = (MainActivity) context;
        if (task != null) {
            task.setupSearchView();
            task.getSearchView().setFocusable(false);
            task.showShareMenu(true);
            task.getSearchView().setHint(R.string.drawer_search_task_tips);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Loaded before the tabs are built, because `getTabSpec` picks each label by the
        // `OrderType` ordinal. The type at ordinal n takes array entry n.
        mOrderTypes = getResources().getStringArray(R.array.order_types);
        View view = inflater.inflate(R.layout.task_fragment, container, false);
        adView = (AutoViewPagerBanner) view.findViewById(R.id.adview);
        mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // A `TabHost` that is not inside a `TabActivity` has to be set up before tabs are added to
        // it.
        mTabHost.setup();
        // 把tabhost的分隔线去掉。
        if (Build.VERSION.SDK_INT >= 11) {
            mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        }
        mViewPager = (ViewPager) view.findViewById(R.id.pager_answer);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        // Each tab hosts a `GoodsListFragment` whose arguments hold its `OrderType`, stored under
        // the simple name of the `OrderType` class as built by `buildExtra`.
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.NEWEST, R.drawable.ic_task_news), GoodsListFragment.class, buildExtra(Task.OrderType.NEWEST));
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.HOTEST, R.drawable.ic_task_thumbup), GoodsListFragment.class, buildExtra(Task.OrderType.HOTEST));
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.MOSTMONEY, R.drawable.ic_task_money), GoodsListFragment.class, buildExtra(Task.OrderType.MOSTMONEY));
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.EASIEST, R.drawable.ic_task_heart), GoodsListFragment.class, buildExtra(Task.OrderType.EASIEST));
        mTabHost.setOnTabChangedListener(this);
        // Called by hand once, so the starting tab is coloured as selected before the user changes
        // tabs. It also passes an empty tab id on to `TabsAdapter`.
        onTabChanged("");
        return view;
    }

    private TabHost.TabSpec getTabSpec(Task.OrderType type, int icon) {
        View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.task_tab_indicator, null);
        CircleView image = (CircleView) indicator.findViewById(android.R.id.icon);
        TextView tv = (TextView) indicator.findViewById(android.R.id.title);
        tv.setText(mOrderTypes[type.ordinal()]);
        image.setImageResource(icon);
        // The tab's tag is the label text shown on its indicator.
        return mTabHost.newTabSpec(tv.getText().toString()).setIndicator(indicator);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending goods-list and ad requests, tagged with `Task.TaskKind.GOODS` and
        // `Ad.TAG`.
        api.cancelAll(Task.TaskKind.GOODS);
        api.cancelAll(Ad.TAG);
    }

    private Bundle buildExtra(Task.OrderType id) {
        Bundle extra = new Bundle();
        extra.putSerializable(Task.OrderType.class.getSimpleName(), id);
        return extra;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner loads its ads for the `JOB` module through the same api object.
        adView.loadAd(getActivity(), api, ActionRouter.Module.JOB);
        showAds(true);
    }

    public void onStart() {
        super.onStart();
        adView.startPlay();
    }

    public void onStop() {
        super.onStop();
        adView.stopPlay();
    }

    public void showAds(boolean isShow) {
        adView.showAds(isShow);
    }

    /**
     * Walks the tabs from last to first. Only the current index gets its own colour from
     * `TABS_COLOR_SELECED[i]`, and the rest get `tab_default`. For example, with 4 tabs and tab 2
     * current, only i = 2 takes `TABS_COLOR_SELECED[2]`. That array needs an entry for every tab
     * index.
     */
    public void onTabChanged(String tabId) {
        int i = mTabHost.getTabWidget().getTabCount();
        while (--i >= 0) {
            int color = getResources().getColor(mTabHost.getCurrentTab() == i ? TABS_COLOR_SELECED[i] : R.color.tab_default);
            View view = mTabHost.getTabWidget().getChildTabViewAt(i);
            TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
            // The same colour is applied to the title text and the icon's background, so the two
            // always match.
            tvTitle.setTextColor(color);
            CircleView circleView = (CircleView) view.findViewById(android.R.id.icon);
            circleView.setBackColor(color);
        }
        mTabsAdapter.onTabChanged(tabId);
    }
}
