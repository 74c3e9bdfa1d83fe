/*
 * Shows the user's award records in a list loaded by api.getAwardItems, with an image shown when
 * the list is empty. showList loads the data, and onRefreshComplete creates the adapter on first
 * use and swaps in each new list. Tapping a record whose status is NOTFILL stores it in
 * mSelectedAward and opens the address picker with request code 10. onActivityResult sends the
 * chosen address with that award's log_id and reloads the list on success. Expired records show an
 * overlay icon and a grayscale background.
 */
package cn.cyvevo.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Award;
import cn.cyvevo.app.model.DeliveryAddress;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.ui.activity.AddressManagerActivity;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.view.DividerItemDecoration;
import cn.cyvevo.app.utils.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ScoreAwardDetailFragment extends RecyclerFragment implements NetworkRetryListener,SwipeRefreshLayout.OnRefreshListener {

    private AwardDetailAdapter mAdapter;
    /**
     * Formats each award date as year, month, day and time in the device locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
    private ImageView mEmptyView;
    /**
     * Award whose address is being chosen; set on tap and read when the picker returns.
     */
    private Award mSelectedAward;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyView(getEmptyView());
        // Pull-to-refresh is turned off, but onRefresh and onRetry both reload through showList.
        setSwipeRefreshEnabled(false);
        setOnRefreshListener(this);
        setItemDecoration(getListView(), new DividerItemDecoration(getContext(), 20));
        showList();
    }

    /**
     * Builds the empty-state image once and reuses it on later calls.
     */
    private View getEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = new ImageView(getActivity());
            mEmptyView.setScaleType(ImageView.ScaleType.CENTER);
            mEmptyView.setImageResource(R.drawable.ic_award_norecord);
        }
        return mEmptyView;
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
        api.getAwardItems(new Response.Listener<List<Award>>() {

            @Override
            public void onResponse(List<Award> response) {
                onRefreshComplete(response);
            }

        }).setErrorListner(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the refresh indicator is cleared; the current list stays shown.
                setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        api.cancelAll("getWheelPrizeList");
    }

    private void onRefreshComplete(List<Award> result) {
        // The adapter is created on the first response only; later responses reuse it through
        // setData.
        if (getAdapter() == null)
            setListAdapter(mAdapter = new AwardDetailAdapter(getActivity()));
        mAdapter.setData(result);
        if (isRefreshing()) {
            setRefreshing(false);
        }
    }

    private class AwardDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<Award> mData;

        public AwardDetailAdapter(Context context) {
            mContext = context;
        }

        public void setData(List<Award> data) {
            // The list is replaced, not merged, and every row is redrawn.
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first setData and after a null list.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final Award item = mData.get(position);
            AwardDetailHolder holder = (AwardDetailHolder) viewHolder;
            holder.icon.setImageUrl(item.getThumbUrl(), api.getImageLoader());
            holder.title.setText(item.prize_name);
            holder.date.setText(item.getDate(sdf));
            holder.detail.setText(item.getDetail(mContext));
            // Overlay and grayscale are set on every bind in both directions, so a recycled row
            // does not keep another item's expired look.
            final boolean expire = item.prize_status == Award.AwardStatus.EXPIRE.value;
            holder.iconExpire.setVisibility(expire ? View.VISIBLE : View.GONE);
            setGrayScale(holder.rootView.getBackground(), expire);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Only records still waiting for an address react to taps.
                    if(item.prize_status == Award.AwardStatus.NOTFILL.value) {
                        mSelectedAward = item;
                        // Request code 10 is matched in onActivityResult.
                        startActivityForResult(AddressManagerActivity.getIntent(getActivity(),true), 10);
                    }   
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AwardDetailHolder(View.inflate(parent.getContext(), R.layout.score_award_list_item, null));
        }

        private class AwardDetailHolder extends RecyclerView.ViewHolder {
            public NetworkImageView icon;
            public TextView title;
            public TextView date;
            public TextView detail;
            private View iconExpire;
            public View rootView;

            public AwardDetailHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                icon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
                icon.setDefaultImageResId(R.drawable.ic_default);
                title = (TextView) itemView.findViewById(android.R.id.title);
                date = (TextView) itemView.findViewById(android.R.id.text1);
                detail = (TextView) itemView.findViewById(android.R.id.text2);
                iconExpire = itemView.findViewById(android.R.id.icon1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Proceeds only for request 10 with RESULT_OK and an address in the result; a cancelled
        // picker sends nothing.
        if(requestCode == 10 && resultCode ==Activity.RESULT_OK && data!=null) {
            DeliveryAddress address = data.getParcelableExtra(DeliveryAddress.TAG);
            if(address!=null && mSelectedAward != null) {
                api.showProgressDlg(getActivity(), R.string.operating, false).submitPrizeAddress(address, mSelectedAward.log_id, new Response.Listener<Result>() {
                    
                    @Override
                    public void onResponse(Result response) {
                        if(response.success()) {
                            // Only a successful submission reloads the list and shows a toast; a
                            // failure shows nothing here.
                            showList();
                            AppUtils.shortToast(getApp(), R.string.operate_success);
                        }
                    }
                });
            }
        }
    }
    /**
     * mutate() gives the drawable its own state so the filter does not reach other views that
     * share the same background; saturation 0 renders gray and 1 leaves colours unchanged, which
     * clears an earlier gray filter on a recycled row.
     */
    private static void setGrayScale(Drawable drawable, boolean grayScale) {
        if (drawable != null) {
            drawable.mutate();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(grayScale ? 0 : 1);
            drawable.setColorFilter(new ColorMatrixColorFilter(cm));
        }
    }

    @Override
    public void releaseResource() {
        
    }
}
