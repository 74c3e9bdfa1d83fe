/*
 * Hosts the ticket screen: a TabHost paired with a ViewPager through TabsAdapter, four tabs each
 * backed by a TicketListFragment with one Task.OrderType in its arguments, and an ad banner above
 * them. On attach it sets up the MainActivity search view and share menu. onTabChanged recolours
 * every indicator by selection before forwarding to TabsAdapter. Child lists call showAds to hide
 * or show the banner as they scroll, and the banner plays only between onStart and onStop.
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
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.adapter.TabsAdapter;
import cn.cyvevo.app.ui.view.AutoViewPagerBanner;
import cn.cyvevo.app.ui.view.CircleView;
import cn.cyvevo.app.utils.ActionRouter;

public class TicketFragment extends BaseFragment implements TabHost.OnTabChangeListener {

    private ViewPager mViewPager;

    private TabHost mTabHost;
    private TabsAdapter mTabsAdapter;
    private String[] mOrderTypes;

    private AutoViewPagerBanner adView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException for any host that is not a MainActivity.
        MainActivity activity = (MainActivity) context;
        if (activity != null) {
            activity.setupSearchView();
            activity.getSearchView().setFocusable(false);// 不能获得焦点
            activity.showShareMenu(true);// 显示分享菜单
            activity.getSearchView().setHint(R.string.drawer_search_task_tips);// 设置提示
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Titles are looked up by OrderType ordinal in getTabSpec, so this array's order must
        // follow the enum's declaration order.
        mOrderTypes = getResources().getStringArray(R.array.order_types);

        // Inflate the layout containing a title and a pager.
        View v = inflater.inflate(R.layout.task_fragment, container, false);
        adView = (AutoViewPagerBanner) v.findViewById(R.id.adview);

        // Initialize TabHost.
        mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
        // setup() must run before adding tabs when the TabHost is found by id rather than supplied
        // by a TabActivity.
        mTabHost.setup();
        // setDividerDrawable is only called on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11) {
            mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);// 去横线
        }
        mViewPager = (ViewPager) v.findViewById(R.id.pager_answer);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        // The order of addTab calls is the tab index order, and onTabChanged indexes
        // TABS_COLOR_SELECED by that index, so the array needs an entry for each of the four tabs.
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.NEWEST, R.drawable.ic_task_news), TicketListFragment.class,
                buildExtra(Task.OrderType.NEWEST));
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.HOTEST, R.drawable.ic_task_thumbup), TicketListFragment.class,
                buildExtra(Task.OrderType.HOTEST));
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.MOSTMONEY, R.drawable.ic_task_money), TicketListFragment.class,
                buildExtra(Task.OrderType.MOSTMONEY));
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.EASIEST, R.drawable.ic_task_heart), TicketListFragment.class,
                buildExtra(Task.OrderType.EASIEST));
        mTabHost.setOnTabChangedListener(this);

        // Calling with an empty id colours the initially selected tab before any user change, and
        // also forwards that empty id to TabsAdapter.
        onTabChanged(""); // 触发颜色变换

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests tagged ANSWER; each child list also cancels its own requests under its
        // order type.
        api.cancelAll(Task.TaskKind.ANSWER);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adView.loadAd(getActivity(), api, ActionRouter.Module.TICKET);
        showAds(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        adView.startPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        adView.stopPlay();
    }

    private Bundle buildExtra(Task.OrderType type) {
        Bundle bundle = new Bundle();
        // The key is the enum's simple class name; TicketListFragment.onAttach reads the same key.
        bundle.putSerializable(Task.OrderType.class.getSimpleName(), type);
        return bundle;
    }

    private TabHost.TabSpec getTabSpec(Task.OrderType type, int resIcon) {
        View v = View.inflate(getContext(), R.layout.task_tab_indicator, null);
        CircleView image = (CircleView) v.findViewById(android.R.id.icon);
        TextView tv = (TextView) v.findViewById(android.R.id.title);
        tv.setText(mOrderTypes[type.ordinal()]);
        image.setImageResource(resIcon);
        // The tab tag is the displayed title, so the tags are only as distinct as the titles in
        // order_types.
        return mTabHost.newTabSpec(tv.getText().toString()).setIndicator(v);
    }

    public void showAds(boolean show) {
        adView.showAds(show);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Walks from the last tab to the first. For example, with 4 tabs and tab 1 selected, tab 1
        // gets TABS_COLOR_SELECED[1] and tabs 3, 2 and 0 get tab_default.
        int tabCount = mTabHost.getTabWidget().getTabCount();
        int i = tabCount;
        while (--i >= 0) {
            int color = getResources().getColor(
                    mTabHost.getCurrentTab() == i ? TABS_COLOR_SELECED[i] : R.color.tab_default);
            View v = mTabHost.getTabWidget().getChildTabViewAt(i);
            // 改变Title Text Color
            TextView tvTitle = (TextView) v.findViewById(android.R.id.title);
            tvTitle.setTextColor(color);
            // 改变Image Color
            CircleView circleView = (CircleView) v.findViewById(android.R.id.icon);
            // The icon background takes the same colour as the title, so both mark the selection.
            circleView.setBackColor(color);
        }

        // Forwarding after recolouring keeps the pager in step with the selected tab.
        mTabsAdapter.onTabChanged(tabId);
    }
}
