/*
 * Shows the user's invitations as two swipeable tabs, a friend-invite list and a recommendation
 * page, each a fragment held by a small pager adapter. Each tab gets a centered TextView as its
 * custom view and its fragment's award type as its tag. This lets updateTabTitle later find a tab
 * by type and redraw its title from the fragment. The launch intent must carry an
 * ActionRouter.Module, and RECOMMEND opens on the recommendation tab.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.InviteInfo;
import cn.cyvevo.app.ui.fragment.InviteListFragment;
import cn.cyvevo.app.ui.fragment.RecommendFragment;
import cn.cyvevo.app.utils.ActionRouter;

import java.util.ArrayList;
import java.util.List;

public class MyInviteActivity extends ToolBarActivity {
    public static final String TAG = MyInviteActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private MyFragmentPagerAdapter mAdapter;

    private ActionRouter.Module mModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.invite_activity);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.invite_mine);

        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mTabLayout = (TabLayout) findViewById(R.id.tl);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mAdapter.addTab(InviteListFragment.class, R.string.invite_friends, InviteInfo.Invite.AwardType.FRIEND);
        // The recommendation tab gets a null award type, so its tab tag is null and updateTabTitle
        // never matches it.
        mAdapter.addTab(RecommendFragment.class, R.string.invite_action_now, null);

        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Read without a default, and equals is called on it below, so the intent must carry this
        // extra.
        mModule = (ActionRouter.Module) getIntent().getSerializableExtra(ActionRouter.Module.class.getSimpleName());

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                // setupWithViewPager already filled each tab's text from getPageTitle; that text
                // is moved into the custom view here.
                tab.setCustomView(getTabCustomView(tab.getText()));
                tab.setTag(mAdapter.getType(i));
            }
        }

        if (mModule.equals(ActionRouter.Module.RECOMMEND)) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // Found by fragment class rather than a fixed index, so the switch still lands
                // right if the tab order changes.
                if (mAdapter.getItem(i) instanceof RecommendFragment) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Matches tabs by the award-type tag set in initViews; type must be non-null since equals is
     * called on it, and only the first match is updated.
     */
    public void updateTabTitle(InviteInfo.Invite.AwardType type) {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null && type.equals(tab.getTag())) {
                TextView tView = (TextView) tab.getCustomView();
                tView.setText(mAdapter.getPageTitle(i));
                break;
            }
        }
    }

    private View getTabCustomView(CharSequence title) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);

        return textView;
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments are created once in addTab and kept here; getItem returns these instances
         * instead of building new ones.
         */
        private List<Fragment> mPages = new ArrayList<>();

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public SpannableString getPageTitle(int position) {
            Fragment fm = getItem(position);
            // Asks the fragment for its own title, passing the app object; any other fragment type
            // gets a null title.
            return fm instanceof RecommendFragment ? ((RecommendFragment) fm).getTabTitle(getApp()) : (fm instanceof InviteListFragment ? ((InviteListFragment) fm).getTabTitle(getApp()) : null);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mPages.get(position);
        }

        public InviteInfo.Invite.AwardType getType(int position) {
            // Reads the award type stored by addTab; null for a tab added with a null type.
            return (InviteInfo.Invite.AwardType) getItem(position).getArguments().get(InviteInfo.Invite.TAG);
        }

        /**
         * Puts the award type and the title resource id into an arguments bundle, then
         * instantiates the fragment by class name with it.
         */
        public void addTab(Class<?> f, int titleId, InviteInfo.Invite.AwardType type) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(InviteInfo.Invite.TAG, type);
            bundle.putInt(Intent.EXTRA_TITLE, titleId);
            mPages.add(Fragment.instantiate(MyInviteActivity.this, f.getName(), bundle));
        }
    }
}
