/*
 * Binds Task rows into course cards and builds the header entirely in code rather than from a
 * layout file. The header's kind cells and the user's-courses entry share one click handler that
 * dispatches by view id. A row click opens the course detail and then calls the optional extended
 * listener. Item and header holders come in through the view-type overloads of the BaseTaskAdapter
 * hooks.
 */
package cn.cyvevo.app.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.view.CircleView;
import cn.cyvevo.app.ui.view.VideoDurationView;
import cn.cyvevo.app.utils.IntentBuilder;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Course home list. The optional header holds the course kinds, each opening its catalog, and an
 * entry to the user's own courses; a row opens the course detail.
 */
public class CourseHomeListAdapter extends BaseTaskAdapter<Task> {

    // The view ids double as the kind id CourseFragment reads from its intent.
    private static final int[] KIND_IDS = {R.id.coldCircleView, R.id.skinCircleView, R.id.chronicCircleView,
            R.id.childrenCircleView, R.id.gynecologicalCircleView, R.id.featuresCircleView, R.id.digestiveCircleView};
    /**
     * This array and KIND_COLORS must match KIND_IDS in length and order, because HeaderViewHolder
     * indexes all three with one loop counter.
     */
    private static final int[] KIND_TITLES = {R.string.course_kind_cold, R.string.course_kind_skin, R.string.course_kind_chronic,
            R.string.course_kind_children, R.string.course_kind_gynecological, R.string.course_kind_features, R.string.course_kind_digestive};
    private static final int[] KIND_COLORS = {R.color.light_blue, R.color.pink, R.color.orange, R.color.light_green,
            R.color.pink_ff6666, R.color.blue_64c5fa, R.color.green_99cc66};

    /**
     * Optional; when it is null, a row click only opens the course detail.
     */
    private NoDoubleClickListener mExtendedOnClickListener;

    public CourseHomeListAdapter(FragmentActivity context) {
        super(context);
    }

    /**
     * Runs after a row's own click handling.
     */
    public void setExtendedOnClickListener(NoDoubleClickListener onclick) {
        mExtendedOnClickListener = onclick;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and every item row uses the same card layout.
        return new TaskViewHolder(parent);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // The parent is unused, because the header builds its own views from mContext.
        return new HeaderViewHolder();
    }

    @Override
    public void onBindItemView(final Task item, RecyclerView.ViewHolder h, int position) {
        TaskViewHolder holder = (TaskViewHolder) h;
        // Set before the URL, so a recycled row shows the placeholder while the new image loads
        // instead of the previous course's image.
        holder.icon.setDefaultImageResId(R.drawable.bg_default_250);
        holder.icon.setImageUrl(item.getThumbUrl(), VolleyManager.getInstance(getContext()).getImageLoader());
        holder.titleView.setText(item.getName());
        holder.subTitle.setText(mApp.getString(R.string.course_section, item.video_count));
        holder.typeView.setText(item.getTypeName(mApp));
        // look_count is passed to the format as a String.
        holder.lookView.setText(mApp.getString(R.string.look_count2, String.valueOf(item.look_count)));
        holder.ratingBar.setRating(item.star);
        holder.dateView.setText(item.getStartTime());
        holder.videoDurationView.setDuration(item.video_length);
        // A new listener is made on every bind and captures this row's item, so a recycled holder
        // opens the course it currently shows.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The detail screen starts first; the extended listener runs afterwards with the
                // same view.
                IntentBuilder.from(getContext()).getCourseDetailPage(item).startActivity();
                if (mExtendedOnClickListener != null) {
                    mExtendedOnClickListener.onNoDoubleClick(v);
                }
            }
        });
    }

    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView icon;
        public TextView titleView;
        public TextView subTitle;
        public TextView typeView;
        public TextView lookView;
        public RatingBar ratingBar;
        public TextView dateView;
        public VideoDurationView videoDurationView;

        public TaskViewHolder(ViewGroup parent) {
            super(View.inflate(parent.getContext(), R.layout.course_home_list_item, null));
            // Inflated with a null root, so the layout params that fill the width are set
            // explicitly here.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            icon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
            titleView = (TextView) itemView.findViewById(android.R.id.title);
            subTitle = (TextView) itemView.findViewById(android.R.id.text1);
            typeView = (TextView) itemView.findViewById(android.R.id.text2);
            lookView = (TextView) itemView.findViewById(R.id.course_home_look);
            ratingBar = (RatingBar) itemView.findViewById(R.id.course_home_rating);
            dateView = (TextView) itemView.findViewById(R.id.course_home_date);
            videoDurationView = (VideoDurationView) itemView.findViewById(R.id.course_home_duration);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        HeaderViewHolder() {
            // The root is a plain LinearLayout made here; it is switched to vertical so the kind
            // row sits above the mine entry.
            super(new LinearLayout(mContext));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout kinds = new LinearLayout(mContext);
            for (int i = 0; i < KIND_IDS.length; i++) {
                View cell = View.inflate(mContext, R.layout.task_tab_indicator, null);
                // The cell takes the kind's id so that onClick can pass it straight to the catalog
                // intent.
                cell.setId(KIND_IDS[i]);
                ((CircleView) cell.findViewById(android.R.id.icon)).setBackColor(mContext.getResources().getColor(KIND_COLORS[i]));
                ((TextView) cell.findViewById(android.R.id.title)).setText(KIND_TITLES[i]);
                cell.setOnClickListener(this);
                // Width 0 with weight 1 splits the row evenly among the seven kind cells.
                kinds.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            }
            root.addView(kinds);
            TextView mine = new TextView(mContext);
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.et_padding);
            mine.setPadding(padding, padding, padding, padding);
            mine.setGravity(Gravity.CENTER);
            mine.setTextAppearance(mContext, R.style.LHBTextView_Medium_Gray);
            mine.setText(R.string.course_mine);
            // This id is what lets onClick tell the mine entry apart from the kind cells.
            mine.setId(R.id.course_home_mine);
            mine.setOnClickListener(this);
            root.addView(mine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void onClick(View v) {
            // Any other id is treated as a kind id, so each clickable header child must be either
            // a kind cell or this entry.
            if (v.getId() == R.id.course_home_mine) {
                IntentBuilder.from(mContext).getMyCoursePage().startActivity();
            } else {
                IntentBuilder.from(mContext).getCourseCatalog(v.getId()).startActivity();
            }
        }
    }
}
