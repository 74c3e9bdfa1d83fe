/*
 * Holds a TabHost inflated from view_viewpager_tabs and has helpers that build tab indicators and
 * extras keyed by Task.OrderType. Tab titles come from the order_types string array, indexed by
 * each type's ordinal, so the array must list its titles in enum order.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;

public class LHBViewPagerTabs extends FrameLayout implements TabHost.OnTabChangeListener {

    private TabHost mTabHost;
    private ViewPager mViewPager;

    private String[] mOrderTypes;

    public LHBViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LHBViewPagerTabs(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_viewpager_tabs, this);
        mOrderTypes = getResources().getStringArray(R.array.order_types);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before any tab spec is added, because the TabHost is found by id rather
        // than supplied by a TabActivity.
        mTabHost.setup();
        // The divider call is made only on API 11 and later.
        if (Build.VERSION.SDK_INT >= 11) {
            mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        }
    }

    private Bundle buildExtra(Task.OrderType type) {
        Bundle bundle = new Bundle();
        // Keyed by the simple class name, so a reader must fetch the type with that same key.
        bundle.putSerializable(Task.OrderType.class.getSimpleName(), type);
        return bundle;
    }

    private TabHost.TabSpec getTabSpec(Task.OrderType type, int icon) {
        View indicator = LayoutInflater.from(getContext()).inflate(R.layout.task_tab_indicator, null, false);
        CircleView image = (CircleView) indicator.findViewById(android.R.id.icon);
        TextView tv = (TextView) indicator.findViewById(android.R.id.title);
        tv.setText(mOrderTypes[type.ordinal()]);
        image.setImageResource(icon);
        // The displayed title doubles as the tab tag, so two types with the same title would share
        // a tag.
        return mTabHost.newTabSpec(tv.getText().toString()).setIndicator(indicator);
    }

    @Override
    public void onTabChanged(String tabId) {

    }
}
