/*
 * Builds a TabHost paired with a ViewPager through TabsAdapter, with an income tab and a
 * withdrawal tab. Both tabs are BillListFragment instances. They differ only in the bill type
 * passed in their arguments, and both get the same container id.
 */
package cn.cyvevo.app.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Bill;
import cn.cyvevo.app.ui.adapter.TabsAdapter;
import cn.cyvevo.app.ui.fragment.BillListFragment;

/**
 * Wallet bills in two tabs, income and withdrawals, each a BillListFragment of the container
 * passed as "container_id".
 */
public class BillActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.score_detail_activity);
        setTitle(R.string.bill_title);
        // Defaults to 0 when the caller passed no "container_id".
        int containerId = getIntent().getIntExtra("container_id", 0);
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup must be called before tabs are added to a TabHost that is not hosted by a
        // TabActivity.
        tabHost.setup();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        }
        TabsAdapter tabsAdapter = new TabsAdapter(this, tabHost, (ViewPager) findViewById(R.id.pager));
        // The tab tag is the string resource id written as text, which is unique for each tab.
        tabsAdapter.addTab(tabHost.newTabSpec(String.valueOf(R.string.bill_income)).setIndicator(
                getIndicator(R.string.bill_income, R.drawable.selector_bill_firsttab_indicator)),
                BillListFragment.class, getArgs(Bill.BillType.INCOMING, containerId));
        tabsAdapter.addTab(tabHost.newTabSpec(String.valueOf(R.string.bill_withdraw)).setIndicator(
                getIndicator(R.string.bill_withdraw, R.drawable.selector_bill_tab_indicator)),
                BillListFragment.class, getArgs(Bill.BillType.WITHDRAW, containerId));
    }

    /**
     * Each call builds its own Bundle, so the two tabs do not share argument state.
     */
    private Bundle getArgs(Bill.BillType type, int containerId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Bill.TAG_BILLTYPE, type);
        bundle.putInt("container_id", containerId);
        return bundle;
    }

    /**
     * The text colour follows a colour state list, so the selected tab can look different; the
     * first tab passes its own background selector.
     */
    private View getIndicator(int title, int bg) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColorStateList(R.color.main_tab_text));
        // The dimension is already in pixels, so it is set as COMPLEX_UNIT_PX to avoid scaling it
        // a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_medium));
        textView.setText(title);
        textView.setBackgroundResource(bg);
        return textView;
    }
}
