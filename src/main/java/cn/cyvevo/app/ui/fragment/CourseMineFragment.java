/*
 * Shows the user's own courses with a keyword search. The outer fragment owns the search box and a
 * button that flips between search and cancel, passing the keyword to the nested
 * CourseMineListFragment. That child requests the list with api.getMyCourse and parses the
 * "courselist" array with Gson into Tasks. It hands them, with "maxlen", to MyCourseAdapter, which
 * binds thumbnail, name and a two-color section line and opens the detail page on tap.
 */
package cn.cyvevo.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.adapter.BaseTaskAdapter;
import cn.cyvevo.app.ui.adapter.NoDoubleClickListener;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.ui.view.SearchDisplayView;
import cn.cyvevo.app.utils.IntentBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseMineFragment extends BaseFragment
{
    private CourseMineListFragment mMineListFragment;
    private SearchDisplayView searchView;
    private LHBButton searchButton;
    /**
     * True after a non-empty search, while the button reads cancel.
     */
    private boolean mIsCancelSearching;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.course_mine, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The nested list fragment is declared in the layout.
        mMineListFragment = (CourseMineListFragment) getChildFragmentManager().findFragmentById(R.id.mineListFragment);

        searchView = (SearchDisplayView) view.findViewById(R.id.searchView);
        searchButton = (LHBButton) view.findViewById(R.id.actionSearchView);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In cancel mode the box is cleared first, so the request below uses an empty
                // keyword and reloads the full list.
                if (mIsCancelSearching)
                {
                    searchView.setText("");
                }
                String keyWord = searchView.getText().toString();
                if (mMineListFragment != null)
                {
                    mMineListFragment.showList(keyWord);
                    // Example: typing "cold" and tapping sends "cold" and switches the button to
                    // cancel; tapping again clears the box, sends "" and switches back to search.
                    mIsCancelSearching = TextUtils.isEmpty(keyWord) ? false : true;
                    searchButton.setText(mIsCancelSearching ? R.string.cancel : R.string.search);
                }
            }
        });
    }

    /**
     * Lists the user's courses; swipe refresh is disabled, so loads come only from showList.
     */
    public static class CourseMineListFragment extends RecyclerFragment<Task>
    {
        private MyCourseAdapter mAdapter;
        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            mAdapter = new MyCourseAdapter(getActivity());
            setSwipeRefreshEnabled(false);
            // First load uses an empty keyword.
            showList("");
        }

        private void deliverResult(JSONObject data)
        {
            if(getAdapter() == null)
            {
                setListAdapter(mAdapter);
            }
            // A missing "courselist" leaves an empty list rather than null; "maxlen" defaults to
            // 0.
            JSONArray jsonArray = data.optJSONArray("courselist");
            List<Task> taskList = new ArrayList<>();
            if(jsonArray != null){
                // The TypeToken keeps the ArrayList<Task> element type, so Gson builds Task
                // objects instead of generic maps.
                taskList = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Task>>(){}.getType());
            }
            mAdapter.setData(taskList,data.optInt("maxlen",0));
            if(isRefreshing())
            {
                setRefreshing(false);
            }
        }
        private void showList(String keyWord)
        {
            // Each search issues a new request; a failure only stops the refresh indicator.
            api.getMyCourse(keyWord, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    deliverResult(response);
                }
            }).setErrorListner(new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    setRefreshing(false);
                }
            });
        }
        @Override
        public void onDestroyView()
        {
            super.onDestroyView();
            // Cancels pending requests tagged Task.TAG.
            api.cancelAll(Task.TAG);
        }

        @Override
        public void releaseResource()
        {

        }
        public class MyCourseAdapter extends BaseTaskAdapter<Task>
        {

            public MyCourseAdapter(FragmentActivity context)
            {
                super(context);
            }

            /**
             * Header hooks do nothing; this adapter binds only items and the empty state.
             */
            @Override
            public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType)
            {
                return null;
            }

            @Override
            public void onBindHeaderView(RecyclerView.ViewHolder h, int position)
            {

            }

            @Override
            public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
            {
                return new ItemViewHolder(parent);
            }

            @Override
            public RecyclerView.ViewHolder createEmptyViewHolder(ViewGroup parent)
            {
                return new EmptyViewHolder(parent);
            }

            /**
             * Sets the empty image and full-size layout params on each bind.
             */
            @Override
            public void onBindEmptyView(RecyclerView.ViewHolder h)
            {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) h;
                ImageView emptyView = (ImageView) emptyViewHolder.itemView;
                emptyView.setScaleType(ImageView.ScaleType.CENTER);
                emptyView.setImageResource(R.drawable.ic_course_search_nothing);
                emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onBindItemView(final Task h, RecyclerView.ViewHolder holder, int position)
            {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // The task is stored as the row tag; the click listener opens the detail page for
                // the task captured as h.
                itemViewHolder.itemView.setTag(h);
                itemViewHolder.itemView.setOnClickListener(new NoDoubleClickListener()
                {
                    @Override
                    public void onNoDoubleClick(View v)
                    {
                        IntentBuilder.from(getActivity()).getCourseDetailPage(h).startActivity();
                    }
                });
                // The default image is shown until the thumbnail is loaded through Volley's shared
                // image loader.
                itemViewHolder.icon.setDefaultImageResId(R.drawable.bg_default_250);
                itemViewHolder.icon.setImageUrl(h.getThumbUrl(),VolleyManager.getInstance(getContext()).getImageLoader());

                itemViewHolder.titleView.setText(h.name);
                itemViewHolder.detailView.setText(getDetail(h));
            }
            /**
             * Formats course_section with video_count and colors that whole part orange, then
             * appends "/" and course_section with quantity; SPAN_EXCLUSIVE_EXCLUSIVE keeps the
             * appended part from inheriting the color, so for counts 3 and 10 only the first part
             * is orange.
             */
            private SpannableStringBuilder getDetail(Task task)
            {
                SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.course_section, task.video_count));
                sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append("/").append(getString(R.string.course_section, task.quantity));
                return sb;
            }

            public class ItemViewHolder extends RecyclerView.ViewHolder
            {

                /**
                 * These initializers run after the super constructor has set itemView, so
                 * findViewById searches the inflated row.
                 */
                public NetworkImageView icon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
                public TextView titleView = (TextView) itemView.findViewById(R.id.titleView);
                public TextView detailView = (TextView) itemView.findViewById(R.id.detailView);

                public ItemViewHolder(ViewGroup parent)
                {
                    super(View.inflate(parent.getContext(), R.layout.course_my_list_item, null));
                }
            }
        }
        /**
         * Wraps a bare ImageView sized to fill the parent; onBindEmptyView supplies its image.
         */
        private class EmptyViewHolder extends RecyclerView.ViewHolder
        {

            public EmptyViewHolder(ViewGroup parent)
            {
                super(new ImageView(getContext()));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                itemView.setLayoutParams(params);
            }
        }
    }

}
