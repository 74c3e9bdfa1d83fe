/*
 * Feeds a RecyclerView with LuckyStar rows. setData swaps in a new list and redraws everything,
 * and getItemCount reports 0 until a list arrives. Each bind copies one item's avatar, name, time,
 * points and description into a holder inflated from a single row layout.
 */
package cn.cyvevo.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.LuckyStar;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class LuckyStarsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<LuckyStar> mData;

    public LuckyStarsAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null list is accepted: getItemCount then returns 0, so onBindViewHolder is never asked to
     * read from it.
     */
    public void setData(List<LuckyStar> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LuckyStar item = mData.get(position);

        LuckyStarViewHolder holder = (LuckyStarViewHolder) viewHolder;
        // The default image is set before the URL, so the placeholder shows while Volley loads the
        // avatar.
        holder.icon.setDefaultImageResId(R.drawable.ic_default);
        holder.icon.setImageUrl(item.getHeadingUrl(), VolleyManager.getInstance(mContext).getImageLoader());
        holder.name.setText(item.name);
        holder.datetime.setText(item.getDateTime());
        holder.point.setText(item.getPoint(mContext));
        holder.descView.setText(item.desc);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LuckyStarViewHolder(parent);
    }

    private class LuckyStarViewHolder extends RecyclerView.ViewHolder {

        /**
         * These field initialisers run after the superclass constructor has stored itemView, so
         * the lookups see the inflated row.
         */
        public NetworkImageView icon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
        public TextView name = (TextView) itemView.findViewById(android.R.id.title);
        public TextView datetime = (TextView) itemView.findViewById(android.R.id.text1);
        public TextView point = (TextView) itemView.findViewById(android.R.id.text2);
        public TextView descView = (TextView) itemView.findViewById(R.id.tv_desc);

        public LuckyStarViewHolder(ViewGroup parent) {
            super(View.inflate(parent.getContext(), R.layout.checkin_lucky_list_item, null));
        }
    }
}
