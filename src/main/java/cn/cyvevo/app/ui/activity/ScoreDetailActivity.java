/*
 * Shows score records on two swipeable tabs, consumption first and earnings second. Both tabs use
 * ScoreListFragment, and each receives its Scores.ScoreType in a Bundle keyed by the enum's simple
 * class name. TabsAdapter links the TabHost and the ViewPager. The starting tab is chosen by a tag
 * passed in the intent extra under TAG.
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
import cn.cyvevo.app.model.Scores;
import cn.cyvevo.app.ui.adapter.TabsAdapter;
import cn.cyvevo.app.ui.fragment.ScoreListFragment;

public class ScoreDetailActivity extends ToolBarActivity {

    /**
     * Also used as the intent extra key for the tab tag to open first.
     */
    public static final String TAG = ScoreDetailActivity.class.getSimpleName();

    // tab
    private TabHost mTabHost;
    private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.score_detail_activity);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.score_rule);
        // Tab tags are the string resource ids converted to text, so a caller opens the earnings
        // tab by passing String.valueOf(R.string.score_earn_records). A missing or unknown tag
        // leaves the first tab selected.
        String currTag = getIntent().getStringExtra(TAG);
        // tab
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost obtained from the layout must be set up before tabs can be added.
        mTabHost.setup();
        // The divider call is guarded for API level 11 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        }
        Bundle bundle = new Bundle();
        // ScoreListFragment has to read its type with this same key, the simple name of ScoreType.
        bundle.putSerializable(Scores.ScoreType.class.getSimpleName(), Scores.ScoreType.CONSUME);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        mTabsAdapter.addTab(
                mTabHost.newTabSpec(String.valueOf(R.string.score_consume_records)).setIndicator(
                        getIndicator(R.string.score_consume_records, R.drawable.selector_bill_firsttab_indicator)),
                ScoreListFragment.class, bundle);
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable(Scores.ScoreType.class.getSimpleName(), Scores.ScoreType.EARN);
        mTabsAdapter
                .addTab(mTabHost.newTabSpec(String.valueOf(R.string.score_earn_records)).setIndicator(
                        getIndicator(R.string.score_earn_records, R.drawable.selector_bill_tab_indicator)),
                        ScoreListFragment.class, bundle1);
        mTabHost.setCurrentTabByTag(currTag);
    }

    /**
     * Builds a centered text tab indicator with its own background selector. The text size is
     * applied as raw pixels from the dimension resource, so it is not scaled a second time.
     */
    private View getIndicator(int title, int bg) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColorStateList(R.color.main_tab_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_medium));
        textView.setText(title);
        textView.setBackgroundResource(bg);
        return textView;
    }
}
