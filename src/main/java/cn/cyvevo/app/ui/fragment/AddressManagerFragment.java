/*
 * Lists the user's delivery addresses in one of two modes fixed by the "is_selector" argument. In
 * selector mode a row tap marks one address and the bottom button returns it to the calling
 * activity; in manage mode rows open the edit screen and offer delete and set-default actions.
 * showList fetches the list through api whenever the fragment resumes, a retry or refresh fires,
 * or the add screen returns successfully. onRefreshComplete creates the adapter on first use and
 * hands it the data. The adapter keeps the list sorted and stores the selection in each address's
 * checked flag, which the bottom button reads through getSelected.
 */
package cn.cyvevo.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.DeliveryAddress;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.ui.activity.AddressManagerActivity;
import cn.cyvevo.app.ui.activity.FillAddressActivity;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.view.DividerItemDecoration;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.List;

public class AddressManagerFragment extends RecyclerFragment implements NetworkRetryListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Menu item id for the "manager" entry; onOptionsItemSelected matches on it.
     */
    private static final int MNU_ADMIN = 800;
	private LHBButton btnOk;
	/**
	 * Read from the arguments in onActivityCreated; it stays false until then.
	 */
	private boolean mIsSelector;
	/**
	 * Null until the first successful response, which is why the button and menu code check it
	 * before asking for the item count.
	 */
	private AddressManagerAdapter mAdapter;

    /**
     * The mode travels in the arguments bundle under "is_selector", so the framework restores it
     * if the fragment is recreated.
     */
    public static AddressManagerFragment newInstance(boolean isSelector) {
        AddressManagerFragment result = new AddressManagerFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_selector", isSelector);
        result.setArguments(args);
        return result;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Activity context = getActivity();
		mIsSelector = getArguments().getBoolean("is_selector");
		// Looked up in the activity's layout rather than the fragment's view, so the hosting
		// activity must contain btn_add_address.
		btnOk = (LHBButton) getActivity().findViewById(R.id.btn_add_address);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The button confirms only in selector mode with at least one address loaded; in
                // manage mode, or with an empty list, it opens the add screen instead. Example:
                // selector mode with zero addresses falls through to FillAddressActivity.
                if (mIsSelector && mAdapter != null && mAdapter.getItemCount() > 0) {
                    DeliveryAddress addr = mAdapter.getSelected();
                    if (addr != null) {
                        context.setResult(Activity.RESULT_OK, AddressManagerActivity.getResultIntent(addr));
                        context.finish();
                    } else {
                        AppUtils.shortToast(getApp(), R.string.address_please_select);
                    }
                } else {
                    // Request code 20 must match the check in onActivityResult for the list to
                    // reload after an add.
                    startActivityForResult(new Intent(getActivity(), FillAddressActivity.class), 20);
                }
			}
		});
		// Sets the label before any data exists; showList overwrites it once the response arrives.
		updateUI();
	}

	private void updateUI() {
        // Before loading, selector mode already shows "ok", even though the list may turn out
        // empty.
        btnOk.setText(mIsSelector ? R.string.ok : R.string.address_add);
		getActivity().setTitle(mIsSelector ? R.string.address_select : R.string.address_manager);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.address_please_add));
        setHasOptionsMenu(true);
        setSwipeRefreshEnabled(false);
        setOnRefreshListener(this);
        setItemDecoration(getListView(),new DividerItemDecoration(getContext(),20));
        getListView().setBackgroundColor(getResources().getColor(R.color.gray_eeeeee));
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the add screen, started with code 20, reloads the list
		// here.
		if (resultCode == Activity.RESULT_OK && requestCode == 20) {
			showList();
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Swaps this fragment in R.id.fm_content for a manage-mode instance; returning false
        // leaves the event unconsumed.
        if (item.getItemId() == MNU_ADMIN) {
            replaceFragment(AddressManagerFragment.newInstance(false), R.id.fm_content);
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so each invalidation rebuilds the menu from scratch instead of stacking
        // duplicate entries.
        menu.clear();
        // The "manager" entry appears only while selecting and with at least one address, matching
        // the button's confirm condition.
        if (mIsSelector && mAdapter != null && mAdapter.getItemCount() > 0) {
            MenuItem item = menu.add(Menu.NONE, MNU_ADMIN, Menu.NONE, R.string.manager);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up edits made in FillAddressActivity, which is started
		// without a result code from the row tap.
		showList();
	}
	@Override
	public void onRetry() {
		showList();
	}

    @Override
    public void onRefresh() {
        showList();
    }

    private void showList() {
		// On error only the refresh indicator is cleared; the adapter keeps whatever it showed
		// before.
		api.getAddresses(new Response.Listener<List<DeliveryAddress>>() {
			@Override
			public void onResponse(List<DeliveryAddress> response) {
				// Runs first so mAdapter exists before the menu invalidation below reads its item
				// count.
				onRefreshComplete(response);
				if (!isDetached()) {
					// "ok" is shown only in selector mode with a non-empty or null response.
					// Example: selector mode with 0 addresses gives "add", and manage mode always
					// gives "add".
					btnOk.setText((response != null && response.isEmpty()) || !mIsSelector ? R.string.address_add : R.string.ok);
					// Triggers onCreateOptionsMenu again so the "manager" entry follows the new
					// item count.
					getActivity().supportInvalidateOptionsMenu();
				}
			}
		}).setErrorListner(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
                setRefreshing(false);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops outstanding requests tagged "getUserAddrList" once the view is gone.
		api.cancelAll("getUserAddrList");
	}

	private void onRefreshComplete(List<DeliveryAddress> result) {
		// On the first response there is no adapter yet; it is created here and kept in mAdapter
		// as well.
		if (getAdapter() == null) {
            setListAdapter(mAdapter = new AddressManagerAdapter(getActivity()));
		}
		// A null result leaves the previous list untouched but still clears the refresh indicator.
		if (result != null) {
			mAdapter.setData(result);
		}
        if (isRefreshing()) {
            setRefreshing(false);
        }
	}

	private class AddressManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context mContext;
		
		private List<DeliveryAddress> mData;

		public AddressManagerAdapter(Context context) {
			mContext = context;
		}

        /**
         * Keeps the caller's list, not a copy, and sorts it in place by DeliveryAddress's natural
         * order. Every default address and the one at index 0 are then marked checked. If the
         * default does not land at index 0, two entries are checked, and getSelected returns the
         * one at index 0.
         */
        public void setData(List<DeliveryAddress> data) {
            mData = data;
            Collections.sort(data);
            for (int i = 0; i < mData.size(); i++) {
                DeliveryAddress address = mData.get(i);
                address.checked = address.isDefault() || i == 0;
            }
            notifyDataSetChanged();
        }

        /**
         * Makes only the matching id the default, then re-sorts so the order follows the new
         * default; checked flags are left as they were.
         */
        public void updateDefault(int addrId) {
            for (DeliveryAddress addr : mData) {
                addr.setDefault(addr.useraddr_id == addrId);
            }
            Collections.sort(mData);
            notifyDataSetChanged();
        }

        /**
         * Single choice: every address whose id differs is unchecked, so with unique ids exactly
         * one stays checked.
         */
        public void selectById(int addrId) {
            for (DeliveryAddress addr : mData) {
                addr.checked = addr.useraddr_id == addrId;
            }
            notifyDataSetChanged();
        }

		/**
		 * Removal relies on List.remove(Object) and so on DeliveryAddress equality. The menu is
		 * invalidated because the count may drop to zero, which hides "manager".
		 */
		public void remove(DeliveryAddress item) {
			mData.remove(item);
			notifyDataSetChanged();
			getActivity().supportInvalidateOptionsMenu();
		}

        /**
         * Returns the first checked address in list order, or null when none is checked or nothing
         * matched.
         */
        public DeliveryAddress getSelected() {
            for (DeliveryAddress addr : mData) {
                if (addr.checked) {
                    return addr;
                }
            }
            return null;
        }

		@Override
		public int getItemCount() {
			// Zero before setData has run, so callers can ask before the first load.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
			final DeliveryAddress item = mData.get(position);
			AddressManagerHolder holder = (AddressManagerHolder) h;
			holder.title.setText(item.getTitle(getActivity()));
			holder.detail.setText(item.getFullAddress());
            // In selector mode a row tap changes the selection. In manage mode it opens the edit
            // screen with the address under DeliveryAddress.TAG, and onResume reloads on return.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsSelector) {
                        mAdapter.selectById(item.useraddr_id);
                    } else {
                        Intent intent = new Intent(getActivity(), FillAddressActivity.class);
                        intent.putExtra(DeliveryAddress.TAG, item);
                        startActivity(intent);
                    }
                }
            });
            // Delete and default controls are hidden while selecting, so their listeners below are
            // wired only in manage mode.
            holder.llButons.setVisibility(mIsSelector ? View.GONE : View.VISIBLE);
            holder.spBottom.setVisibility(mIsSelector ? View.GONE : View.VISIBLE);
            if (!mIsSelector) {
                holder.llDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LHBNewAlertDialog.build()
                                .setMessage(R.string.address_delete_confirm_tips)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes on the server behind a progress dialog; the row
                                        // is removed locally only when the result reports success.
                                        api.showProgressDlg(getActivity(), R.string.operating, false).deleteUserAddr(item, new Response.Listener<Result>() {
                                            @Override
                                            public void onResponse(Result response) {
                                                if (response.success()) {
                                                    mAdapter.remove(item);
                                                }
                                            }
                                        });
                                    }
                                })
                                .show(getFragmentManager());

                    }
                });
                holder.raDef.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike delete, no progress dialog is shown; on success updateDefault
                        // re-sorts the whole list.
                        api.setDefaultUserAddr(item, new Response.Listener<Result>() {
                            @Override
                            public void onResponse(Result response) {
                                if (response.success()) {
                                    updateDefault(item.useraddr_id);
                                }
                            }
                        });
                    }
                });

            }
            // Reset from the model on every bind, since holders are recycled across rows.
            holder.raDef.setChecked(item.isDefault());
            holder.arrowView.setVisibility(mIsSelector ? View.GONE : View.VISIBLE);
            // The checkmark is visible only in selector mode and only on the checked address.
            holder.raChecked.setVisibility(mIsSelector && item.checked ? View.VISIBLE : View.GONE);
            holder.raChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.selectById(item.useraddr_id);
                }
            });
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated without a parent, so root layout params from the XML are not applied.
			return new AddressManagerHolder(View.inflate(parent.getContext(), R.layout.address_detail_list_item, null));
		}
		
		/**
		 * Caches the views of address_detail_list_item; the framework ids title, text1 and icon
		 * are expected in that layout.
		 */
		private class AddressManagerHolder extends RecyclerView.ViewHolder {
			public CompoundButton raDef;
			public TextView title;
			public View llDelete,raChecked,llButons,spBottom,arrowView;
			public TextView detail;
            public View rootView;

			public AddressManagerHolder(View itemView) {
				super(itemView);
                rootView = itemView;
				title = (TextView) itemView.findViewById(android.R.id.title);
				detail = (TextView) itemView.findViewById(android.R.id.text1);
				llDelete = itemView.findViewById(R.id.ll_delete);
				raDef = (CompoundButton) itemView.findViewById(R.id.ra_def_address);
                raChecked = itemView.findViewById(R.id.ra_def_selected);
                llButons = itemView.findViewById(R.id.ll_buttons);
                spBottom = itemView.findViewById(R.id.sp_bottom);
                arrowView = itemView.findViewById(android.R.id.icon);
			}
		}
	}

	@Override
	public void releaseResource() {
	}
}
