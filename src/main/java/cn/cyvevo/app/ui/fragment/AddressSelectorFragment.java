/*
 * Shows one level of a cascading area picker. It asks api for the children of the Location passed
 * in, at the level given by the "categorylevel2_id" argument, and lists them under a header naming
 * that parent. Tapping an area records it in the hosting AddressSelectorActivity, then either has
 * the activity show the next level or ends the selection. When the server reports no children, the
 * activity is told to finish straight away. The host must be an AddressSelectorActivity, since
 * onAttach casts to it.
 */
package cn.cyvevo.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Location;
import cn.cyvevo.app.ui.activity.AddressSelectorActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class AddressSelectorFragment extends RecyclerFragment {
	/**
	 * Level index used as the request type, as the cancel tag, and to decide when the last level
	 * is reached.
	 */
	private int mType;
	/**
	 * Parent area; its id drives the query and its name the header, so it must not be null.
	 */
	private Location mLocation;
	private AddressSelectorActivity mActivity;
	private AddressSelectorAdapter mAdapter;
	

	public static AddressSelectorFragment newInstance(int type, Location location) {
	    AddressSelectorFragment fragment = new AddressSelectorFragment();
		Bundle args = new Bundle();
		args.putParcelable(Location.TAG, location);
		// This key holds the level index, not a category id.
		args.putInt("categorylevel2_id", type);
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read in onAttach so they are set before onViewCreated calls showList.
        mLocation = getArguments().getParcelable(Location.TAG);
        mType = getArguments().getInt("categorylevel2_id");
        mActivity = (AddressSelectorActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeRefreshEnabled(false);
        // Loads once when the view is created; there is no refresh or retry path.
        showList();
    }

	private void showList() {
		api.getLocation(mType, mLocation.id, new Response.Listener<List<Location>>() {
            @Override
            public void onResponse(List<Location> response) {
                onRefreshComplete(response);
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
		// The level value doubles as the tag for cancelling this fragment's request.
		api.cancelAll(mType);
	}

	private void onRefreshComplete(List<Location> result) {
		if (getAdapter() == null) {
			mAdapter = new AddressSelectorAdapter(getActivity());
            setListAdapter(mAdapter);
		}
		if (result != null) {
            // The return skips both setData and the refresh reset, because the activity is
            // finishing.
            if (result.isEmpty() || result.get(0).isEmptyArea()) {// 没有下级地区时直接结束选择
                mActivity.setResultAndFinish();
                return;
            }
			mAdapter.setData(result);
		}
        if (isRefreshing()) {
            setRefreshing(false);
        }
	}

	private class AddressSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context mContext;
		
		/**
		 * Two distinct negative constants; only their difference matters to getItemViewType.
		 */
		private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
        private static final int TYPE_ITEM = Integer.MIN_VALUE;
        private List<Location> mData;

		public AddressSelectorAdapter(Context context) {
			mContext = context;
		}

        public void setData(List<Location> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            int count = getRealItemCount();
            // The header adds one row. Example: 5 areas under a named parent give 6 rows.
            return count + (hasHeaderView() ? 1 : 0);
        }
        
        public int getRealItemCount(){
            return mData != null ? mData.size() : 0;
        }
        private int innerPositionToRealItemPosition(int innerPosition){
            // With a header at position 0, list rows shift by one: adapter position 3 maps to
            // mData index 2.
            return hasHeaderView() ? innerPosition - 1 : innerPosition;
        }
        private boolean hasHeaderView() {
            // The header appears only when the parent has a non-empty name, so an unnamed parent
            // lists areas from row 0.
            return !TextUtils.isEmpty(mLocation.name);
        }
        
        @Override
        public int getItemViewType(int position) {
            return hasHeaderView() && position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }

		@Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_HEADER) {
                onBindHeaderView(h);
            } else if (type == TYPE_ITEM) {
                onBindItemView(h,innerPositionToRealItemPosition(position));
            }
        }
		
		private void onBindHeaderView(RecyclerView.ViewHolder h){
            HeaderViewHolder holder = (HeaderViewHolder) h;
            holder.headerView.setText(mLocation.name);

        }
        private void onBindItemView(RecyclerView.ViewHolder h, int position) {
            final Location item = mData.get(position);
			AddressSelectorHolder holder = (AddressSelectorHolder) h;
			holder.title.setText(item.name);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // The tapped area is recorded before moving on, so the activity accumulates
                    // one area per level.
                    mActivity.addLocation(item);
					// Levels 0 and 1 open the next level with the tapped area as parent; level 2
					// or higher ends the selection. Example: tapping at level 1 calls redirect(2,
					// item), and a tap on that level-2 list finishes.
					if (mType < 2) {
						mActivity.redirect(mType + 1, item);
					} else {
						mActivity.setResultAndFinish();
					}
				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		    // Both view types share simple_list_item_1; the holders differ only in styling.
		    View itemView = View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
			return viewType == TYPE_HEADER ? new HeaderViewHolder(itemView) : new AddressSelectorHolder(itemView);
		}
		
		private class AddressSelectorHolder extends RecyclerView.ViewHolder {
			public TextView title;

			public AddressSelectorHolder(View convertView) {
				super(convertView);
				// Inflated without a parent, so the width is set here to fill the row.
				convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				title = (TextView) convertView.findViewById(android.R.id.text1);
				title.setBackgroundResource(R.drawable.selector_list_item);
			}
		}
        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView headerView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                headerView = (TextView) itemView.findViewById(android.R.id.text1);
                // Uses the context captured at construction for the small light-gray text style.
                headerView.setTextAppearance(mContext, R.style.LHBTextView_Small_LightGray);
                headerView.setGravity(Gravity.CENTER_VERTICAL);

            }
        }
	}

	@Override
	public void releaseResource() {
	}
}
