/*
 * Shows a three-tab pager of audit lists for one task, with one tab each for waiting, not-passed
 * and passed entries, above a province, city and district filter. The task comes from the activity
 * intent and the filter address from saved preferences; both go into every tab's arguments when
 * the tab is created. Changing a spinner updates the shared address and, when it differs from the
 * stored one, makes every list fragment reload; a RESULT_OK under REQUEST_AUDITING does the same.
 * The lists report their counts back through updateTabTitle, which also feeds the guide check run
 * on page change, and the address is written back to preferences when the view is destroyed.
 */
package cn.cyvevo.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.DeliveryAddress;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.merchant.AuditingDetail;
import cn.cyvevo.app.ui.activity.BaseActivity;
import cn.cyvevo.app.ui.view.LHBLocationSpinner;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MerchantAuditingDetailFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener {

	private LHBLocationSpinner provinceSpinner;
	private LHBLocationSpinner citySpinner;
	private LHBLocationSpinner zoneSpinner;
	/**
	 * Request code the list rows use when they open an entry for result with this fragment as
	 * target; a RESULT_OK under it reloads every tab.
	 */
	public static final int REQUEST_AUDITING = 1000;
	/**
	 * Filter address shared by the spinners and the tabs; onItemSelected changes it in place and
	 * onDestroyView saves it back to preferences.
	 */
	private DeliveryAddress mAddress;
	private TabLayout mTabLayout;
	private MyFragmentPagerAdapter mAdapter;
	private Task mTask;
	/**
	 * True when the last spinner event found the spinners differing from the stored address; it is
	 * also passed to the lists on every reload.
	 */
	private boolean mIsChangeSelect;
	/**
	 * Last counts reported by a list; it stays null until the first response, so
	 * getCurrentPageCount returns zero until then.
	 */
	private AuditingDetail mDetail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.merchant_auditing_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The host activity's intent must carry a Task under Task.TAG, since its name is read on
		// the next lines.
		mTask = (Task) getActivity().getIntent().getParcelableExtra(Task.TAG);
		mAddress = PrefUtil.get(getContext()).getMerchantAuditingAddressInfo();
		setTitle(mTask.name);

		TextView bottomTips = (TextView) view.findViewById(android.R.id.text2);
		bottomTips.setText(getString(R.string.merchant_auditing_bottoms,
				String.valueOf(getApp().getExpData().task_autopass)));

		// The child fragment manager nests the tab fragments, so each can reach this fragment
		// through getParentFragment.
		mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
		// Pages are built now and in this order, so position 0 is waiting audit, 1 is not passed
		// and 2 is passed; getType maps positions back to these statuses.
		mAdapter.addTab(MerchantAuditingDetailListFragment.class,
				R.string.status_no_audited, Task.Status.WAITING_AUDIT);
		mAdapter.addTab(MerchantAuditingDetailListFragment.class,
				R.string.status_no_passed, Task.Status.NOT_PASS);
		mAdapter.addTab(MerchantAuditingDetailListFragment.class,
				R.string.status_passed, Task.Status.PASS);

		ViewPager mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		// 设置预加载3页数据
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.addOnPageChangeListener(this);

		mTabLayout = (TabLayout) view.findViewById(R.id.tl);
		mTabLayout.setupWithViewPager(mViewPager);

		for (int i = 0; i < mTabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = mTabLayout.getTabAt(i);
			if (tab != null) {
				// Each tab gets a plain centred TextView so updateTabTitle can later cast
				// getCustomView to TextView and set styled text; the tag holds the tab's status.
				tab.setCustomView(getTabCustomView(tab.getText()));
				tab.setTag(mAdapter.getType(i));
			}
		}

		provinceSpinner = (LHBLocationSpinner) view
				.findViewById(R.id.sp_province);
		provinceSpinner.setPromptId(R.string.spinner_province);
		provinceSpinner.setSelection(0, true);
		provinceSpinner.setOnItemSelectedListener(this);
		// Only the province list is bound here; the city and district lists are filled when the
		// spinner above them reports a selection.
		provinceSpinner.bindProvinceData(mAddress.province_id, true);

		citySpinner = (LHBLocationSpinner) view.findViewById(R.id.sp_city);
		citySpinner.setPromptId(R.string.spinner_city);
		citySpinner.setSelection(0, true);
		citySpinner.setOnItemSelectedListener(this);

		zoneSpinner = (LHBLocationSpinner) view.findViewById(R.id.sp_district);
		zoneSpinner.setPromptId(R.string.spinner_district);
		zoneSpinner.setSelection(0, true);
		zoneSpinner.setOnItemSelectedListener(this);

		view.findViewById(R.id.allView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Selects position 1 of the province spinner, which then goes through
						// onItemSelected like a user choice.
						provinceSpinner.setSelection(1);
					}
				});
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The comparison runs before the switch writes the new value into mAddress; if it ran
		// afterwards, the changed spinner would already match and no change would be seen.
		mIsChangeSelect = mAddress.province_id != provinceSpinner
				.getSelectedValue()
				|| mAddress.city_id != citySpinner.getSelectedValue()
				|| mAddress.zone_id != zoneSpinner.getSelectedValue();
		switch (parent.getId()) {
		case R.id.sp_province:
			mAddress.province_id = provinceSpinner.getSelectedValue();
			// A new province rebinds the city list with the stored city id, and a new city rebinds
			// the district list, so each level follows its parent.
			citySpinner.bindCityData(mAddress.province_id, mAddress.city_id,
					true, null);
			break;

		case R.id.sp_city:
			mAddress.city_id = citySpinner.getSelectedValue();
			zoneSpinner.bindZoneData(mAddress.city_id, mAddress.zone_id, true,
					null);
			break;

		case R.id.sp_district:
			mAddress.zone_id = zoneSpinner.getSelectedValue();
			break;
		}

		if (mIsChangeSelect) {
			reloadAllList();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private int getCurrentPageCount(Task.Status type) {
		return mDetail != null ? mDetail.getTotalCount(type) : 0;
	}

	/**
	 * Stores the detail for showGuide and sets each tab to its page title plus its count through
	 * the double_holder_with_enter string, passing the count and the LHBTextView_Medium_DarkOrange
	 * style to StringUtils.getSpannable; with 4 waiting entries, tab 0 shows its title with 4.
	 */
	public void updateTabTitle(AuditingDetail detail) {
		mDetail = detail;
		for (int i = 0; i < mTabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = mTabLayout.getTabAt(i);
			Task.Status type = mAdapter.getType(i);
			if (tab != null) {
				String count = String.valueOf(detail.getTotalCount(type));
				SpannableString spTitle = StringUtils.getSpannable(
						getContext(),
						R.style.LHBTextView_Medium_DarkOrange,
						getContext().getString(
								R.string.double_holder_with_enter,
								mAdapter.getPageTitle(i), count), count);
				((TextView) tab.getCustomView()).setText(spTitle);
			}
		}
	}

	/**
	 * Holds the tab fragments in a list, all created up front; each page's arguments carry its
	 * status, the filter address, a title string id and the task.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> mPages = new ArrayList<Fragment>();

		@Override
		public String getPageTitle(int position) {
			// The title comes from the page fragment's own arguments, so it stays tied to the
			// titleId given to addTab.
			return ((MerchantAuditingDetailListFragment) getItem(position))
					.getTabTitle(getApp());
		}

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mPages.get(position);
		}

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Task.Status getType(int position) {
			// Reads the status back from the arguments bundle under the same key addTab wrote.
			return (Task.Status) getItem(position).getArguments().get(
					Task.Status.class.getSimpleName());
		}

		public int getItemCount(int position) {
			return ((MerchantAuditingDetailListFragment) getItem(position))
					.getAdapter().getItemCount();
		}

		public void addTab(Class<?> f, int titleId, Task.Status type) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Task.Status.class.getSimpleName(), type);
			bundle.putParcelable(DeliveryAddress.TAG, mAddress);
			bundle.putInt(Intent.EXTRA_TITLE, titleId);
			bundle.putParcelable(Task.TAG, mTask);
			mPages.add(Fragment.instantiate(getContext(), f.getName(), bundle));
		}
	}

	private void showGuide(Task.Status type) {
		int count = getCurrentPageCount(type);
		// The guide is skipped for the passed tab and for tabs with no entries; the key joins this
		// class name and the status with an underscore, so each status has its own key.
		if (!type.equals(Task.Status.PASS) && count > 0) {
			String pageKey = getClass().getName() + "_" + type;

			int resId = 0;
			if (type.equals(Task.Status.WAITING_AUDIT)) {
				resId = R.drawable.bg_guide_merchant_auditing_waiting;
			} else if (type.equals(Task.Status.NOT_PASS)) {
				resId = R.drawable.bg_guide_merchant_auditing_nopass;
			}

			((BaseActivity) getActivity()).showGuideFirstTime(pageKey,
					new int[] { 0, resId, 0 });
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both conditions must hold; any other request code or result only goes on to the
		// superclass.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_AUDITING) {
			reloadAllList();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void reloadAllList() {
		// getFragments may list entries that are not audit lists; instanceof filters those out and
		// also skips null entries.
		List<Fragment> fList = getChildFragmentManager().getFragments();
		for (Fragment fragment : fList) {
			if (fragment instanceof MerchantAuditingDetailListFragment) {
				((MerchantAuditingDetailListFragment) fragment).showList(
						mAddress, mIsChangeSelect);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Runs on each page switch, so the guide check uses the counts last stored by
		// updateTabTitle.
		showGuide(mAdapter.getType(index));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private View getTabCustomView(CharSequence text) {
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		return textView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Persists the current filter so the next onViewCreated restores the same province, city
		// and district.
		PrefUtil.get(getContext()).setMerchantAuditingAddressInfo(mAddress);
	}
}
