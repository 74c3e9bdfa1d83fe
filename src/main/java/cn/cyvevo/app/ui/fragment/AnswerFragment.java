/*
 * Builds the Q&A screen: an auto-playing ad banner above a tab strip whose four tabs each hold an
 * AnswerListFragment, one per Task.OrderType, wired to a ViewPager through TabsAdapter. onAttach
 * configures the host MainActivity's search view and share menu. onCreateView builds the tabs,
 * onViewCreated loads the ads, and onStart and onStop start and stop banner playback. Each tab
 * change recolours every indicator and is then passed on to TabsAdapter.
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

/**
 * - 问答页面，按排序方式分页显示 {@link AnswerListFragment}
 */
public class AnswerFragment extends BaseFragment implements TabHost.OnTabChangeListener {

    private AutoViewPagerBanner adView;

    private TabsAdapter mTabsAdapter;

    private TabHost mTabHost;

    private ViewPager mViewPager;
    private String[] mOrderTypes;
    
    @Override
    public void onAttach(Context context) {
    	super.onAttach(context);
    	// The host must be a MainActivity; the cast throws for any other type, so the null check
    	// only covers a null context.
    	MainActivity mainActivity = (MainActivity) context;
    	if(mainActivity != null){
    		mainActivity.setupSearchView();
    		mainActivity.getSearchView().setFocusable(false);
    		mainActivity.showShareMenu(true);
    		mainActivity.getSearchView().setHint(R.string.drawer_search_task_tips);
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Loaded before the tabs are built, because getTabSpec indexes this array by OrderType
        // ordinal; its order must follow the enum.
        mOrderTypes = getResources().getStringArray(R.array.order_types);

        View view = inflater.inflate(R.layout.task_fragment, container, false);
        adView = (AutoViewPagerBanner) view.findViewById(R.id.adview);

        mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		// setup() must precede adding tabs when the TabHost is found by id rather than hosted by a
		// TabActivity.
		mTabHost.setup();
		if (Build.VERSION.SDK_INT >= 11) {
			mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
		}

		mViewPager = (ViewPager) view.findViewById(R.id.pager_answer);

		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		mTabsAdapter.addTab(getTabSpec(Task.OrderType.NEWEST, R.drawable.ic_task_news), AnswerListFragment.class, buildExtra(Task.OrderType.NEWEST));
		mTabsAdapter.addTab(getTabSpec(Task.OrderType.HOTEST, R.drawable.ic_task_thumbup), AnswerListFragment.class, buildExtra(Task.OrderType.HOTEST));
		mTabsAdapter.addTab(getTabSpec(Task.OrderType.MOSTMONEY, R.drawable.ic_task_money), AnswerListFragment.class, buildExtra(Task.OrderType.MOSTMONEY));
        mTabsAdapter.addTab(getTabSpec(Task.OrderType.EASIEST, R.drawable.ic_task_heart), AnswerListFragment.class, buildExtra(Task.OrderType.EASIEST));
		// The listener is attached after all tabs exist, and onTabChanged("") runs once so the
		// initially selected tab is coloured.
		mTabHost.setOnTabChangedListener(this);
		onTabChanged("");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests tagged with the answer task kind.
        api.cancelAll(Task.TaskKind.ANSWER);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on adView having been assigned in onCreateView.
        adView.loadAd(getActivity(),api, ActionRouter.Module.QUESTION);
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
    
    private Bundle buildExtra(Task.OrderType orderType) {
		Bundle bundle = new Bundle();
		// The key is the simple name of OrderType, so the list fragment must read the order with
		// that same key.
		bundle.putSerializable(Task.OrderType.class.getSimpleName(), orderType);
		return bundle;
	}

	private TabHost.TabSpec getTabSpec(Task.OrderType type, int icon) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.task_tab_indicator, null, false);
		CircleView image = (CircleView) view.findViewById(android.R.id.icon);
		TextView tv = (TextView) view.findViewById(android.R.id.title);
		tv.setText(mOrderTypes[type.ordinal()]);
		image.setImageResource(icon);
		// The tab tag is the displayed label text, so every label must be distinct.
		return mTabHost.newTabSpec(tv.getText().toString()).setIndicator(view);

	}
    
    public void showAds(boolean show){
    	adView.showAds(show);
    }

	@Override
	public void onTabChanged(String tabId) {
		// Walks tabs from last to first. The selected tab takes TABS_COLOR_SELECED at its own
		// index, so that array needs an entry for each of the four tabs.
		int tabIndex = mTabHost.getTabWidget().getTabCount() ;
		while (--tabIndex >= 0 ){
			int color = getResources().getColor(mTabHost.getCurrentTab() == tabIndex ? TABS_COLOR_SELECED[tabIndex] : R.color.tab_default);
			View view = mTabHost.getTabWidget().getChildTabViewAt(tabIndex);
			TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
			tvTitle.setTextColor(color);
			CircleView circleView = (CircleView) view.findViewById(android.R.id.icon);
			// The icon circle uses the same colour as the label, so both change together.
			circleView.setBackColor(color);
		}
		// Forwarded so the pager follows the tab; the tabId is "" on the initial call from
		// onCreateView.
		mTabsAdapter.onTabChanged(tabId);
		
	}

}
