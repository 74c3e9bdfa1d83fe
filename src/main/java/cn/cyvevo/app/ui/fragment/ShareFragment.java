/*
 * Builds the share-task screen: a tab bar over a ViewPager, with one ShareListFragment per order
 * type and an auto-playing ad banner above. Each tab gets a bundle holding its Task.OrderType,
 * which the child reads in onAttach. Selecting a tab recolors the indicators and then forwards the
 * change to TabsAdapter. The banner loads in onViewCreated and plays between onStart and onStop.
 * Child lists can hide or show it through showAds.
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

/**
 * 晒图任务列表
 */
public class ShareFragment extends BaseFragment implements TabHost.OnTabChangeListener {

    private TabHost mTabHost;
    private TabsAdapter mTabsAdapter;
    private String[] mOrderTypes;
    private ViewPager mViewPager;
    private AutoViewPagerBanner adView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity, because the cast throws for any other activity. Attaching
        // sets up its search view as a non-focusable hint field and shows the share menu.
        MainActivity mainActivity = (MainActivity)context;
        if(mainActivity != null){
            mainActivity.setupSearchView();
            mainActivity.getSearchView().setFocusable(false);
            mainActivity.showShareMenu(true);
            mainActivity.getSearchView().setHint(R.string.drawer_search_task_tips);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tab titles are looked up by OrderType ordinal, so this array must list titles in the
        // enum's order.
        mOrderTypes = getResources().getStringArray(R.array.order_types);
        View view = inflater.inflate(R.layout.task_fragment, container, false);
        adView = (AutoViewPagerBanner)view.findViewById(R.id.adview);
        mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added, because this TabHost is not hosted by a
        // TabActivity.
        mTabHost.setup();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        }
        mViewPager = (ViewPager) view.findViewById(R.id.pager_answer);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        //add Tabs
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.NEWEST, R.drawable.ic_task_news), ShareListFragment.class, buildExtra(Task.OrderType.NEWEST));
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.HOTEST, R.drawable.ic_task_thumbup), ShareListFragment.class, buildExtra(Task.OrderType.HOTEST));
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.MOSTMONEY, R.drawable.ic_task_money), ShareListFragment.class, buildExtra(Task.OrderType.MOSTMONEY));
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.EASIEST, R.drawable.ic_task_heart), ShareListFragment.class, buildExtra(Task.OrderType.EASIEST));
        // The listener is registered only after all tabs exist. onTabChanged is then called once
        // by hand, so the starting tab is colored before any user click.
        mTabHost.setOnTabChangedListener(this);
        onTabChanged("");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests tagged with the answer task kind and with the ad tag.
        api.cancelAll(Task.TaskKind.ANSWER);
        api.cancelAll(Ad.TAG);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adView.loadAd(getActivity(), api, ActionRouter.Module.SHARE);
        showAds(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting playback here is paired with stopping it in onStop, so the banner rotates only
        // while the screen is visible.
        adView.startPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        adView.stopPlay();
    }

    private Bundle buildExtra(Task.OrderType orderType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Task.OrderType.class.getSimpleName(), orderType);
        return bundle;
    }

    private TabHost.TabSpec getTabSpec(Task.OrderType orderType, int iconRes) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.task_tab_indicator, null);
        CircleView image = (CircleView) view.findViewById(android.R.id.icon);
        TextView tv = (TextView) view.findViewById(android.R.id.title);
        tv.setText(mOrderTypes[orderType.ordinal()]);
        image.setImageResource(iconRes);
        // The tab tag is the title text, so two order types with the same title would share a tag.
        return mTabHost.newTabSpec(tv.getText().toString()).setIndicator(view);
    }

    /**
     * Called by child lists: they show the banner when the list reaches the top and hide it after
     * the list scrolls past the first few items.
     */
    public void showAds(boolean show){
        adView.showAds(show);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Walks the tabs from last to first. The current tab gets the color at its index in
        // TABS_COLOR_SELECED and every other tab gets the default color. For example, with 4 tabs
        // and tab 1 current, only index 1 gets TABS_COLOR_SELECED[1]. The same color paints both
        // the title text and the icon background.
        int i = mTabHost.getTabWidget().getTabCount();
        while(--i >= 0){
            int fgcolor = getResources().getColor(mTabHost.getCurrentTab() == i ? TABS_COLOR_SELECED[i] : R.color.tab_default);
            View view = mTabHost.getTabWidget().getChildTabViewAt(i);
            TextView   tvTitle = (TextView)view.findViewById(android.R.id.title);
            tvTitle.setTextColor(fgcolor);
            CircleView circleView = (CircleView)view.findViewById(android.R.id.icon);
            circleView.setBackColor(fgcolor);
        }
        // The tab id is then passed on to the adapter.
        mTabsAdapter.onTabChanged(tabId);
    }
}
