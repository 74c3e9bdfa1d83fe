/*
 * Shows a list of score records of one type, read from the arguments under the simple name of
 * Scores.ScoreType. api.getScoreList loads the list each time the fragment starts and again on
 * retry or refresh. onRefreshComplete creates the adapter once and replaces its data with each
 * response. When the view is destroyed, requests are cancelled using the type as their tag.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Scores;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ScoreListFragment extends RecyclerFragment implements
        NetworkRetryListener,
        SwipeRefreshLayout.OnRefreshListener {

    private ScoreListAdapter mAdapter;
    /**
     * Read in onViewCreated, which runs before onStart starts the first load; it selects the list,
     * formats each score and tags the requests.
     */
    private Scores.ScoreType mType;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mType = (Scores.ScoreType) getArguments().getSerializable(
                Scores.ScoreType.class.getSimpleName());
        // Pull-to-refresh is turned off, yet onRefresh and onRetry still reload through showList.
        setSwipeRefreshEnabled(false);
        setOnRefreshListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, including a return from another screen.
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
        api.getScoreList(mType,
                new Response.Listener<List<Scores>>() {

                    @Override
                    public void onResponse(List<Scores> response) {
                        onRefreshComplete(response);
                    }

                }).setErrorListner(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors clear only the refresh indicator and keep the current list.
                setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        api.cancelAll(mType);
    }

    private void onRefreshComplete(List<Scores> result) {
        // The adapter is created on the first result only; later results go through setData.
        if (getAdapter() == null)
            setListAdapter(mAdapter = new ScoreListAdapter(getActivity()));
        mAdapter.setData(result);
        if (isRefreshing()) {
            setRefreshing(false);
        }
    }

    private class ScoreListAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<Scores> mData;

        public ScoreListAdapter(Context context) {
            mContext = context;
        }

        public void setData(List<Scores> data) {
            // The list is replaced, not merged, and every row is redrawn.
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Returns 0 before data arrives or for a null list.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final Scores item = mData.get(position);
            ScoreViewHolder holder = (ScoreViewHolder) viewHolder;
            holder.date.setText(item.getDate(sdf));
            holder.title.setText(item.name);
            // The score text depends on the fragment's type as well as on the item.
            holder.scoreView.setText(item.getScore(mContext, mType));
        }

        @Override
        public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScoreViewHolder(View.inflate(parent.getContext(),
                    R.layout.records_list_item, null));
        }

        public class ScoreViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView date;
            public TextView scoreView;

            public ScoreViewHolder(View itemView) {
                super(itemView);
                date = (TextView) itemView.findViewById(android.R.id.text1);
                title = (TextView) itemView.findViewById(android.R.id.title);
                scoreView = (TextView) itemView.findViewById(R.id.tv_score);
            }
        }

    }

    @Override
    public void releaseResource() {
        
    }

}
