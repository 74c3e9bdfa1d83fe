/*
 * Shows the user's own task score figures above a tabbed pager that holds one task list page per
 * task status. onViewCreated builds a pager adapter with a MineListFragment for each of the doing,
 * waiting audit, pass and not pass statuses, each created with its status in its argument Bundle.
 * It then binds the TabLayout to the pager so the tab labels come from the adapter's titles. Each
 * onStart resets both score labels to placeholder text and requests the score, filling the labels
 * when it arrives; onDestroyView cancels pending requests tagged TaskScore.TAG.
 */
package cn.cyvevo.app.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.TaskScore;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment {
    public final static String CURRENT_TAB = MineFragment.class.getSimpleName();
    private MyFragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView mTvScore1;
    private TextView mTvScore2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.mine_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTvScore1 = (TextView) view.findViewById(R.id.tv_score_1);
        mTvScore2 = (TextView) view.findViewById(R.id.tv_score_2);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        // The child fragment manager makes the page fragments nested fragments owned by this
        // fragment rather than by the activity.
        mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());

        mTabLayout = (TabLayout) view.findViewById(R.id.tl);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        // The order of these calls is the tab order; each title is looked up by the status
        // ordinal, not by position.
        mAdapter.addTab(MineListFragment.class, Task.Status.DOING);
        mAdapter.addTab(MineListFragment.class, Task.Status.WAITING_AUDIT);
        mAdapter.addTab(MineListFragment.class, Task.Status.PASS);
        mAdapter.addTab(MineListFragment.class, Task.Status.NOT_PASS);
        mViewPager.setAdapter(mAdapter);

        // This runs after setAdapter so the tabs are built from the adapter's page count and
        // getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }


    private void showScore() {
        // Placeholder text stays visible until the response below replaces it.
        mTvScore1.setText(getString(R.string.mine_capture, getString(R.string.double_minues)));
        mTvScore2.setText(getString(R.string.mine_success_rate, getString(R.string.double_minues)));
        api.getMineTaskScore(new Response.Listener<TaskScore>() {
            @Override
            public void onResponse(TaskScore score) {
                mTvScore1.setText(score.getCapture(getApp()));
                mTvScore2.setText(score.getPassRate(getApp()));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The score is requested again every time the fragment starts, not only on first creation.
        showScore();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        api.cancelAll(TaskScore.TAG);
    }

    /**
     * mPages and mTitles are parallel lists: addTab appends to both, so index i of one always
     * matches index i of the other.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mPages = new ArrayList<>();
        private List<String> mTitles = new ArrayList<>();
        private String[] mStatusName;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            // The string array is indexed by Task.Status ordinal, so it must list names in enum
            // order; for example, a status with ordinal 2 takes the third string.
            mStatusName = getResources().getStringArray(R.array.task_status);
        }

        @Override
        public String getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in addTab instead of creating a new fragment per call.
            return mPages.get(position);
        }

        private Bundle buildExtra(Task.Status status) {
            Bundle bundle = new Bundle();
            // The key is the status class's simple name, which MineListFragment uses to read the
            // status back.
            bundle.putSerializable(Task.Status.class.getSimpleName(), status);
            return bundle;
        }

        public void addTab(Class<?> fragmentClass, Task.Status status) {
            Bundle bundle = buildExtra(status);
            // The bundle becomes the new fragment's arguments.
            mPages.add(Fragment.instantiate(getContext(), fragmentClass.getName(), bundle));
            mTitles.add(mStatusName[status.ordinal()]);
        }
    }
}
