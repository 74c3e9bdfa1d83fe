/*
 * Shows a merchant's published tasks in a pull-to-refresh list, with a header of shortcut tiles
 * and a summary table. showList fetches the tasks and deliverResult hands them to a lazily created
 * adapter, while the header fetches the summary at most once per value of mIsSummaryRefreshed.
 * Appending to a task runs through a dialog that stores the task in mTask and calls
 * execSubmitTask. If the server answers 20041, a recharge dialog requests WeChat pay parameters
 * and keeps them in mWxpay. A local broadcast with the pay result then resubmits the same mTask
 * when its prepay id matches.
 */
package cn.cyvevo.app.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.merchant.HomeSummary;
import cn.cyvevo.app.model.merchant.MerchantInfo;
import cn.cyvevo.app.ui.activity.LHBDrawerActivity;
import cn.cyvevo.app.ui.adapter.BaseTaskAdapter;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.adapter.NoDoubleClickListener;
import cn.cyvevo.app.ui.dialog.LHBSingleInputDialog;
import cn.cyvevo.app.ui.view.CircleView;
import cn.cyvevo.app.ui.view.DividerItemDecoration;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.StringUtils;
import cn.cyvevo.app.wxapi.WXApi;
import cn.cyvevo.app.wxapi.WXPay;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.math.BigDecimal;
import java.util.List;

/**
 * 商户的home页面
 */
public class MerchantHomeFragment extends RecyclerFragment<cn.cyvevo.app.model.Task> implements
		SwipeRefreshLayout.OnRefreshListener,
		NetworkRetryListener,
		RecyclerFragment.OnScrollLocationListner {

	/**
	 * Request code for the goods and ticket screens started from the header tiles;
	 * onActivityResult reloads the list when such a screen returns RESULT_OK.
	 */
	public static final int REQUEST_GOODS = 100;

	/**
	 * Host activity, cast in onActivityCreated, so this fragment only works inside an
	 * LHBDrawerActivity; the cast throws ClassCastException otherwise.
	 */
	private LHBDrawerActivity activity;
	/**
	 * Read in onViewCreated; its job_per value is added to the append cost of goods tasks only.
	 */
	private ExpData mExpData;
	/**
	 * Task waiting to be submitted; set by the append dialog and read again by execSubmitTask when
	 * a successful payment broadcast arrives.
	 */
	private cn.cyvevo.app.model.Task mTask;
	private MerchantListAdapter mAdapter;
	/**
	 * Last task list received; releaseResource drops it.
	 */
	private List<cn.cyvevo.app.model.Task> mTasks;
	/**
	 * Gates the summary request in onBindHeaderView; it turns true as soon as the request is
	 * issued, not when it answers, and only onRefresh or a successful submit resets it.
	 */
	private boolean mIsSummaryRefreshed;
	/**
	 * Pay parameters of the pending WeChat payment; null means no payment is awaited, so pay
	 * broadcasts are ignored.
	 */
	private WXPay mWxpay;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (LHBDrawerActivity) getActivity();
		activity.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.orange));
		activity.setBarTintColor(getResources().getColor(R.color.orange));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mExpData = getApp().getExpData();
		setOnRefreshListener(this);
		setRetryNetworkingListener(this);
		setScrollManagerLocation(this);
		// The divider decoration is built with the merchant divider height and told to start from
		// index 1.
		setItemDecoration(new DividerItemDecoration(getContext(),
				getResources().getDimensionPixelSize(R.dimen.merchant_divider_height)).setFromIndex(1));
		getListView().setBackgroundColor(Color.WHITE);
		// First load; later loads come from refresh, retry, a returning goods screen or a
		// successful submit.
		showList();
		// Registered here and unregistered in onDestroyView, so pay results are only handled while
		// the view exists.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver,
				new IntentFilter("action_pay_resp"));
	}

	/**
	 * Rebuilds the WeChat PayResp from the bundle extra keyed by the class's simple name; any
	 * errCode other than 0 is ignored and mWxpay is kept.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PayResp resp = new PayResp(intent.getBundleExtra(PayResp.class.getSimpleName()));
			if (resp.errCode == 0) {
				if (mWxpay != null &&
				// 购买时请求的prepayId和现在回调的是不是一致的
						mWxpay.ensurePrePayId(resp)) {
					// 重新发布任务
					execSubmitTask();
					// Cleared after resubmitting so a repeated broadcast with the same prepay id
					// cannot submit the task twice.
					mWxpay = null;
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		showList();
		// showList answers asynchronously, so the flag is already false when the adapter rebinds
		// the header and the summary is fetched again.
		mIsSummaryRefreshed = false;
	}

	/**
	 * On success the list is stored and delivered; on error only the refresh indicator stops,
	 * leaving the rows already shown in place.
	 */
	public void showList() {
		api.getMerchantHomeTaskList(new Listener<List<cn.cyvevo.app.model.Task>>() {
			@Override
			public void onResponse(List<Task> response) {
				mTasks = response;
				deliverResult(response);
			}
		}).setErrorListner(new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setRefreshing(false);
			}
		});
	}

	/**
	 * Ignores a null result and also a response arriving after the fragment lost its activity; the
	 * adapter and its header view are created only on the first delivery, and later deliveries
	 * just replace the data.
	 */
	private void deliverResult(List<cn.cyvevo.app.model.Task> result) {
		if (result != null) {
			FragmentActivity context = getActivity();
			if (context != null) {
				if (getAdapter() == null) {
					mAdapter = new MerchantListAdapter(context);
					setListAdapter(mAdapter);
					mAdapter.setHasHeaderView(true);
				}
				mAdapter.setData(result);
				if (isRefreshing()) {
					setRefreshing(false);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, and unknown request codes, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_GOODS:
					showList();
					break;
			}
		}
	}

	@Override
	public void onRetry() {
		showList();
	}

	@Override
	public void releaseResource() {
		if (mTasks != null) {
			mTasks = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels pending list and summary requests by tag when the view goes away.
		api.cancelAll("homeTaskList");
		api.cancelAll("homeSummary");
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Submits mTask under a non-cancelable progress dialog. On success it shows a toast, marks the
	 * summary stale and reloads the list. Error 20041 opens the recharge dialog, and any other
	 * error is shown as a short toast.
	 */
	private void execSubmitTask() {
		api.showProgressDlg(getActivity(), R.string.operating, false).submitMerchantAppended(mTask,
				new Listener<MerchantInfo>() {
					@Override
					public void onResponse(MerchantInfo response) {
						if (response.success()) {
							AppUtils.longToast(getApp(), R.string.operate_success);
							mIsSummaryRefreshed = false;
							showList();
						} else {
							if (response.errCode == 20041) {
								// recharge is divided by 100 to get the amount shown in the input,
								// e.g. recharge 1250 gives 12.5.
								float needtoPay = new BigDecimal(response.recharge).divide(new BigDecimal(100))
										.floatValue();
								final MerchantInfo info = response;
								LHBSingleInputDialog dialog = LHBSingleInputDialog.build();
								dialog.setTitle(R.string.merchant_finance_wechat);
								dialog.setTitleTips(getString(R.string.merchant_publish_money_not_enough,
										Formatter.get(getContext()).formatPrice(response.recharge)));
								dialog.setInputLableView(R.string.amount_unit);
								dialog.setInputViewHint(R.string.merchant_input_amount_hint);
								dialog.setInputViewText(String.valueOf(needtoPay));
								dialog.setOnInputDialogListener(new LHBSingleInputDialog.OnInputDialogListener() {
									@Override
									public boolean onValidateInput(CharSequence input) {
										// Non-numeric input leaves money at 0, so it passes only
										// when needtoPay is 0 or less.
										float money = 0;
										try {
											money = Float.parseFloat(input.toString());
										} catch (NumberFormatException ne) {
											/* empty */
										}
										// The amount must cover the shortfall: with needtoPay
										// 12.5, "12" is rejected and "13" accepted.
										return money >= needtoPay;
									}

									@Override
									public void onResult(CharSequence input) {
										// The pay request is built from info.recharge; the typed
										// amount only decides whether the dialog accepts.
										api.getWxMpPayPara(info.recharge, new Listener<WXPay>() {
											@Override
											public void onResponse(WXPay wxPay) {
												// This local WXApi variable hides the fragment's api
												// field inside the callback.
												WXApi api = WXApi.get(getContext());
												// Stored before requestPay so the broadcast receiver
												// can compare its prepay id with the WeChat
												// callback.
												mWxpay = wxPay;
												api.requestPay(wxPay);
											}
										});
									}
								});
								dialog.show(getFragmentManager());
							} else {
								AppUtils.shortToast(getApp(), response.errMsg);
							}
						}
					}
				});
	}

	/**
	 * Binds one row per task plus a header row holding the tiles, summary and list title.
	 */
	private class MerchantListAdapter extends BaseTaskAdapter<Task> {

		/**
		 * Last amount parsed by an append dialog's validation; onResult reads it, and it is one
		 * field shared by every row.
		 */
		int amt;

		public MerchantListAdapter(FragmentActivity context) {
			super(context);
		}

		@Override
		public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
			return new ItemViewHolder(parent);
		}

		public class ItemViewHolder extends RecyclerView.ViewHolder {
			/**
			 * These initializers run after the super constructor has set itemView, so the lookups
			 * find the inflated row.
			 */
			public ImageView iconView = (ImageView) itemView.findViewById(android.R.id.icon);
			public TextView titleView = (TextView) itemView.findViewById(android.R.id.title);
			public TextView detailView = (TextView) itemView.findViewById(android.R.id.text1);
			public LHBButton actionButton = (LHBButton) itemView.findViewById(android.R.id.button1);
			public LHBButton auditButton = (LHBButton) itemView.findViewById(android.R.id.button2);
			public CheckBox expandButton = (CheckBox) itemView.findViewById(android.R.id.checkbox);
			public TableLayout extraLayout = (TableLayout) itemView.findViewById(R.id.tbl_extra_info);
			/**
			 * Kept so that rebinding a recycled holder cancels the image load started for its
			 * previous task.
			 */
			public ImageLoader.ImageContainer imageRequest;

			public ItemViewHolder(ViewGroup parent) {
				super(View.inflate(parent.getContext(), R.layout.merchant_list_item, null));
			}
		}

		@Override
		public void onBindItemView(final Task item, RecyclerView.ViewHolder viewHolder, int pos) {
			final ItemViewHolder holder = (ItemViewHolder) viewHolder;
			// Created per bind, so it captures this row's task and holder.
			NoDoubleClickListener onNoDoublelistener = new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					switch (v.getId()) {
						case android.R.id.button1: {
							final LHBSingleInputDialog dialog = LHBSingleInputDialog.build();
							dialog.setInputLableView(R.string.merchant_input_append_count);
							dialog.setOnInputDialogListener(new LHBSingleInputDialog.OnInputDialogListener() {
								@Override
								public boolean onValidateInput(CharSequence input) {
									try {
										// Parsed on each validation; unparsable text becomes 0,
										// which is rejected below.
										amt = Integer.parseInt(input.toString());
									} catch (NumberFormatException e) {
										amt = 0;
									}
									boolean isTaskGoods = item.categorylevel1_id == Task.TaskKind.GOODS.value;
									// Only goods tasks add job_per to the cost; other kinds pass
									// 0.
									long total = MerchantPublishFragment.getTotalCostWithFee(amt, item.tip,
											isTaskGoods ? mExpData.job_per : 0);
									String money = Task.getAward(getContext(), true, total);
									// The award line updates on every validation, including
									// invalid input, where it shows the cost for an amount of 0.
									dialog.setDisplayView(StringUtils.getSpannable(getContext(),
											R.style.LHBTextView_Medium_RedBold,
											getString(R.string.merchant_input_append_award, money),
											money));
									if (amt <= 0) {
										return false;
									}
									return true;
								}

								@Override
								public void onResult(CharSequence input) {
									// mTask is the list's own Task object, so setting quantity
									// also changes the item bound in this row.
									mTask = item;
									mTask.quantity = amt;
									execSubmitTask();
								}
							});
							dialog.show(getFragmentManager());
							break;
						}
						case android.R.id.button2:
							// Opens the auditing detail for this task.
							IntentBuilder.from(getActivity())
									.getMerchantAuditingDetailIntent(item)
									.startActivity();
							break;
					}
				}
			};

			CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					Task item = (Task) button.getTag();
					// The expanded flag lives on the Task, so it survives view recycling and is
					// restored on the next bind.
					item.expanded = isChecked;
					boolean isGoodsTask = item.categorylevel1_id == Task.TaskKind.GOODS.value;
					if (isChecked) {
						// Old rows are removed first so repeated expanding does not stack
						// duplicate rows.
						holder.extraLayout.removeAllViews();
						holder.extraLayout.addView(getTableRow(
								new SpannableString(getString(R.string.merchant_home_publish_time,
										item.getCreateTime())),
								new SpannableString(getString(R.string.merchant_home_task_type,
										item.getTypeName(getContext()))), Gravity.LEFT));
						holder.extraLayout.addView(getTableRow(
								new SpannableString(getString(R.string.merchant_home_total_fee,
										Formatter.get(mContext).formatPrice(item.cost))),
								new SpannableString(getString(
										isGoodsTask ? R.string.merchant_home_tips
												: R.string.merchant_home_single_tips,
										item.getAward(getContext()))), Gravity.LEFT));
						holder.extraLayout.addView(getTableRow(
								new SpannableString(getString(R.string.merchant_home_task_count, item.quantity)),
								new SpannableString(getString(R.string.merchant_home_attend_people,
										item.participants)), Gravity.LEFT));
						// Goods tasks show the passed count; other kinds show quantity_clerk under
						// the box-finished label.
						holder.extraLayout.addView(getTableRow(
								new SpannableString(getString(
										isGoodsTask ? R.string.merchant_home_finished_people
												: R.string.merchant_home_box_finished_count,
										isGoodsTask ? item.pass : item.quantity_clerk)),
								new SpannableString(getString(R.string.merchant_home_success_rate,
										item.getPassRate(getContext()))), Gravity.LEFT));
					}
					holder.extraLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			};

			String stateName = item.getMerchantStatusName(getContext());
			holder.itemView.setTag(item);
			if (holder.imageRequest != null) {
				holder.imageRequest.cancelRequest();
			}
			// On error the default icon is shown; a response with a null bitmap, such as Volley's
			// immediate callback before the image loads, leaves the current image unchanged.
			holder.imageRequest = api.getImageLoader().get(item.getThumbUrl(), new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					holder.iconView.setImageResource(R.drawable.ic_default);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response.getBitmap() != null) {
						holder.iconView.setImageBitmap(response.getBitmap());
					}
				}
			});
			// Title is the name, two spaces, then the status name, which is the part styled red
			// bold.
			holder.titleView.setText(StringUtils.getSpannable(getContext(), R.style.LHBTextView_Medium_RedBold,
					new StringBuilder(item.name).append("  ").append(stateName).toString(), stateName));
			StringBuilder sbDetail = new StringBuilder(getContext().getString(R.string.task_remain_task,
					item.getRemainTask()));
			sbDetail.append(" ").append(getContext().getString(R.string.task_waiting_auditing, item.examining));
			holder.detailView.setText(sbDetail.toString());
			holder.actionButton.setOnClickListener(onNoDoublelistener);
			holder.actionButton.setTag(item);
			// Appending is allowed only when the task itself permits it.
			holder.actionButton.setEnabled(item.canAppendMerchantTask());
			holder.auditButton.setTag(item);
			holder.auditButton.setOnClickListener(onNoDoublelistener);
			// The audit button is disabled only for tasks with the NO_AUDITED status.
			holder.auditButton.setEnabled(
					item.status == Task.MerchantStatus.NO_AUDITED.value
							? false
							: true);
			holder.expandButton.setTag(item);
			holder.expandButton.setChecked(item.expanded);
			holder.extraLayout.setVisibility(!item.expanded ? View.GONE : View.VISIBLE);
			// The listener is attached after setChecked, so restoring the saved state does not
			// rebuild the table. A row bound already expanded rebuilds its rows explicitly below.
			holder.expandButton.setOnCheckedChangeListener(onCheckedChangeListener);
			if (item.expanded) {
				onCheckedChangeListener.onCheckedChanged(holder.expandButton, true);
			}
			// Tapping anywhere on the row toggles the checkbox, which fires the expand listener.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					holder.expandButton.toggle();
				}
			});
		}

		/**
		 * Builds a full-width row of two cells; both share one LayoutParams with weight 1, so they
		 * split the width equally.
		 */
		private TableRow getTableRow(SpannableString text1, SpannableString text2, int gravity) {
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			TableRow row = new TableRow(getContext());
			row.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView text1View = new TextView(getContext());
			text1View.setLayoutParams(layoutParams);
			text1View.setTextAppearance(getContext(), R.style.LHBTextView_Medium_Gray);
			text1View.setText(text1);
			text1View.setGravity(gravity);
			TextView text2View = new TextView(getContext());
			text2View.setLayoutParams(layoutParams);
			text2View.setTextAppearance(getContext(), R.style.LHBTextView_Medium_Gray);
			text2View.setText(text2);
			text2View.setGravity(gravity);
			row.addView(text1View);
			row.addView(text2View);
			return row;
		}

		@Override
		public void onBindHeaderView(RecyclerView.ViewHolder h) {
			final HeaderViewHolder holder = (HeaderViewHolder) h;
			// Tiles are added only while the container is empty, so rebinding the header does not
			// duplicate them.
			if (holder.funtionView.getChildCount() <= 0) {
				holder.funtionView.addView(
						createCircleView(R.drawable.ic_drawer_tab_goods, R.string.tab_goods, R.color.blue_64c5fa));
				holder.funtionView
						.addView(
								createCircleView(R.drawable.ic_drawer_tab_tickets_2, R.string.tab_ticket,
										R.color.orange_ff6666));
				holder.funtionView
						.addView(createCircleView(R.drawable.ic_drawer_tab_scancode, R.string.tab_scancode,
								R.color.light_gray));
			}
			// No error listener is set, so a failed summary request leaves the old table; the flag
			// is already true and it is not retried until it is reset.
			if (!mIsSummaryRefreshed) {
				api.getMerchantHomeSummary(new Listener<HomeSummary>() {
					@Override
					public void onResponse(HomeSummary response) {
						// Cleared before rebuilding so each response replaces the previous summary
						// instead of appending to it.
						holder.summaryView.removeAllViews();
						TextView header = (TextView) View.inflate(getContext(), R.layout.drawer_list_header, null);
						header.setText(R.string.merchant_overview);
						header.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_overview, 0, 0, 0);
						holder.summaryView.addView(header);

						TableLayout summaryLayout = new TableLayout(getContext());
						LinearLayout.LayoutParams dlayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// The margin is in pixels.
						dlayoutParams.topMargin = 1;
						summaryLayout.setLayoutParams(
								dlayoutParams);
						summaryLayout.setBackgroundColor(Color.WHITE);
						// Builds two centered rows: total fee with participants, then pass count
						// with pass rate; in each cell the value part uses the orange style.
						String rate = response.getPassRate(getContext());
						String totalCode = Formatter.get(getContext()).formatPrice(response.cost);
						summaryLayout.addView(getTableRow(
								StringUtils.getSpannable(getContext(), R.style.LHBTextView_Medium_Orange,
										getString(R.string.merchant_total_fee, totalCode), totalCode),
								StringUtils.getSpannable(getContext(), R.style.LHBTextView_Medium_Orange,
										getString(R.string.merchant_attend, response.participants),
										response.participants), Gravity.CENTER));
						summaryLayout.addView(getTableRow(
								StringUtils.getSpannable(getContext(), R.style.LHBTextView_Medium_Orange,
										getString(R.string.merchant_finish_times,
												String.valueOf(response.pass)),
										String.valueOf(response.pass)),
								StringUtils.getSpannable(getContext(), R.style.LHBTextView_Medium_Orange,
										getString(R.string.merchant_total_finish_rate, rate), rate),
								Gravity.CENTER));
						holder.summaryView.addView(summaryLayout);
					}
				});
				mIsSummaryRefreshed = true;
			}
			holder.headerView.setText(R.string.merchant_task_manange);
			holder.headerView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_drawer_newtask, 0, 0, 0);
		}

		private class HeaderViewHolder extends RecyclerView.ViewHolder {

			public LinearLayout funtionView = (LinearLayout) itemView.findViewById(R.id.functionView);
			public LinearLayout summaryView = (LinearLayout) itemView.findViewById(R.id.summaryView);
			public TextView headerView = (TextView) itemView.findViewById(R.id.list_header);

			public HeaderViewHolder(ViewGroup parent) {
				// Inflated with no parent, so the layout parameters are set explicitly; the parent
				// argument is not used.
				super(View.inflate(mContext, R.layout.merchant_header, null));
				itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}

		}

		@Override
		public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
			return new HeaderViewHolder(parent);
		}

	}

	/**
	 * The tile's view id is set to its title string id so the click handler can switch on it. Only
	 * the goods and ticket ids start a screen, both with REQUEST_GOODS.
	 */
	private View createCircleView(int resId, int textId, int color) {
		View result = View.inflate(getContext(), R.layout.task_tab_indicator, null);
		result.setId(textId);
		CircleView circleView = (CircleView) result.findViewById(android.R.id.icon);
		circleView.setBackColor(getResources().getColor(color));
		TextView titleView = (TextView) result.findViewById(android.R.id.title);
		circleView.setImageResource(resId);
		titleView.setText(textId);
		// Weight 1 makes the tiles share the header row's width equally.
		result.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.string.tab_goods:
						IntentBuilder.from(getActivity())
								.getMerchantGoodsIntent(Task.TaskKind.GOODS)
								.startActivityForResult(MerchantHomeFragment.this, REQUEST_GOODS);
						break;
					case R.string.tab_ticket:
						IntentBuilder.from(getActivity())
								.getMerchantGoodsIntent(Task.TaskKind.TICKET)
								.startActivityForResult(MerchantHomeFragment.this, REQUEST_GOODS);
						break;
				}
			}
		});
		return result;
	}

	@Override
	public void onTop() {
		if (activity != null) {
			activity.showAds(true);
		}
	}

	@Override
	public void onScrollUp() {
		// Hides the ads once the first visible position is 3 or more while scrolling up.
		if (findFirstVisibleItemPosition() >= 3) {
			if (activity != null) {
				activity.showAds(false);
			}
		}
	}

	@Override
	public void onBottom() {
		/* empty */
	}

	@Override
	public void onScrollDown() {
		/* empty */
	}

	@Override
	public void onLoadMore() {
		/* empty */
	}
}
