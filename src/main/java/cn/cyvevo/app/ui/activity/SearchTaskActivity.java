/*
 * Shows a search screen whose list switches between two adapters sharing one ExpandableListView.
 * When the query is empty the list shows saved search history. When the query has text it shows
 * server results, grouped by category, with a footer per group that reveals more rows. Typing
 * triggers execSearching, which either requests results and installs MyExpandableListAdapter, or
 * cancels requests and goes back to SearchHistoryAdapter via displaySearchHistory. Opening a
 * result row records the current keyword in the history list, and onPause writes that list to
 * preferences.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.adapter.CourseHomeListAdapter;
import cn.cyvevo.app.ui.adapter.NoDoubleClickListener;
import cn.cyvevo.app.ui.fragment.AnswerListFragment;
import cn.cyvevo.app.ui.fragment.GoodsListFragment;
import cn.cyvevo.app.ui.fragment.ShareListFragment;
import cn.cyvevo.app.ui.fragment.TicketListFragment;
import cn.cyvevo.app.ui.view.SearchDisplayView;
import cn.cyvevo.app.utils.PrefUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class SearchTaskActivity extends MainActivity {
    private String mKeyword;
    /**
     * Container passed to the search request; read from the "container_id" extra, 0 when absent.
     */
    private int mContainerId;
    private ImageView emptyView;
    private MyExpandableListAdapter mAdapter;
    private ExpandableListView mList;
    /**
     * Task kind filter for the search, read from an extra keyed by the TaskKind class's simple
     * name, 0 when absent.
     */
    private int mKind;
    private int mDividerColor;
    private int mCourseDivider;
    /**
     * Cap on stored history entries, taken from the app's exp data len_search_history.
     */
    private int maxCount;
    private SearchHistoryAdapter mHistoryAdapter;
    /**
     * Rows each result group shows before its footer is first clicked.
     */
    private static final int START_PAGE_SIZE = 3;
    /**
     * Rows each footer click adds to a group.
     */
    private static final int PAGE_SIZE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_task_activity);
        initViews();
    }

    /**
     * Reads intent extras and resources, builds a centered custom toolbar holding the search view,
     * and wires the list. It ends on the history view, so the screen opens with no results shown.
     */
    private void initViews() {
        mContainerId = getIntent().getIntExtra("container_id", 0);
        mDividerColor = getResources().getColor(R.color.gray_f0f0f0);
        mCourseDivider = getResources().getDimensionPixelSize(R.dimen.course_divider_height);
        mKind = getIntent().getIntExtra(Task.TaskKind.class.getSimpleName(), 0);
        maxCount = getApp().getExpData().len_search_history;
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);
        // The custom title fills the bar's width, and its gravity centers it.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        View titleRoot = getLayoutInflater().inflate(R.layout.main_drawer_title, null);
        ActionBar bar = getSupportActionBar();
        bar.setCustomView(titleRoot, layoutParams);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayHomeAsUpEnabled(false);
        // searchView is not declared in this class; it is an inherited field that the history rows
        // also write into.
        searchView = (SearchDisplayView) titleRoot.findViewById(R.id.searchView);
        searchView.setOnClickListener(null);
        searchView.setDelayAfterTextChangedListener(new SearchDisplayView.DelayAfterTextChangedListener() {
            @Override
            public void afterTextChanged(String text) {
                mKeyword = text;
                // An empty text goes back to history; any other text starts a request.
                execSearching(text);
            }
        });
        searchView.requestFocus();
        emptyView = (ImageView) findViewById(android.R.id.icon1);
        mList = (ExpandableListView) findViewById(android.R.id.list);
        mAdapter = new MyExpandableListAdapter();
        mHistoryAdapter = new SearchHistoryAdapter(this, maxCount);
        // Returning true consumes group clicks, so headers can't collapse their groups. Each group
        // stays expanded once expandGroup runs.
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        displaySearchHistory();
    }

    /**
     * Clears the menu first so only the Cancel item remains. It reuses the android.R.id.home id so
     * onOptionsItemSelected can treat it like the Up button, which is turned off in initViews.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuItem item = menu.add(0, android.R.id.home, 0, R.string.cancel);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item is reported as handled, but only home (Cancel) closes the screen.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * For non-empty text, requests results and rebuilds the groups in a fixed order: answer,
     * share, ticket, goods (from result.job), course. A category that is null or empty gets no
     * group. For empty text, cancels pending "searchTask" requests so a late response can't
     * replace the history view.
     */
    private void execSearching(final String text) {
        if (!TextUtils.isEmpty(text)) {
            api.getSearchTask(text, mKind, 0, mContainerId, new Response.Listener<Api.SearchResult>() {
                @Override
                public void onResponse(Api.SearchResult result) {
                    if (result != null) {
                        List<GroupInfo> info = new ArrayList<GroupInfo>();
                        if (result.question != null && !result.question.isEmpty()) {
                            info.add(new GroupInfo(getString(R.string.tab_answer), result.question));
                        }
                        if (result.share != null && !result.share.isEmpty()) {
                            info.add(new GroupInfo(getString(R.string.tab_share), result.share));
                        }
                        if (result.ticket != null && !result.ticket.isEmpty()) {
                            info.add(new GroupInfo(getString(R.string.tab_ticket), result.ticket));
                        }
                        if (result.job != null && !result.job.isEmpty()) {
                            info.add(new GroupInfo(getString(R.string.tab_goods), result.job));
                        }
                        if (result.course != null && !result.course.isEmpty()) {
                            info.add(new GroupInfo(getString(R.string.tab_course), result.course));
                        }
                        // setData keeps the text this request was made for, not mKeyword, so
                        // highlighting and saved history match the results shown.
                        mAdapter.setData(text, info);
                        // Setting the adapter again swaps the list away from history. The styling
                        // below undoes what displaySearchHistory applied.
                        mList.setAdapter(mAdapter);
                        mList.setDividerHeight(2);
                        mList.setBackgroundColor(Color.TRANSPARENT);
                        mList.setPadding(0, 0, 0, 0);
                        // With zero groups, the list shows the icon in place of results.
                        mList.setEmptyView(emptyView);
                        int groupCount = mAdapter.getGroupCount();
                        // Groups start collapsed after setAdapter, so each one is expanded. Group
                        // clicks are consumed, so this is the only way children become visible.
                        for (int i = 0; i < groupCount; i++) {
                            mList.expandGroup(i);
                        }
                    }
                }
            }).setErrorListner(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } else {
            api.cancelAll("searchTask");
            displaySearchHistory();
        }
    }

    /**
     * Installs the history adapter with its gray background, 20px dividers and side padding. A
     * bare TextView replaces the result icon as the empty view, so an empty history shows nothing.
     */
    private void displaySearchHistory() {
        emptyView.setVisibility(View.GONE);
        mList.setEmptyView(new TextView(this));
        mList.setAdapter(mHistoryAdapter);
        mList.setChildDivider(new ColorDrawable(mDividerColor));
        mList.setBackgroundColor(mDividerColor);
        mList.setDividerHeight(20);
        mList.setPadding(20, 0, 20, 0);
        // Group 0 is the single history group; the adapter reports it only while the history list
        // is non-empty.
        mList.expandGroup(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // History is written to preferences only here. Every add, remove or clear before this
        // point exists only in memory.
        mHistoryAdapter.saveHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any outstanding search request so its listener can't touch views after
        // destruction.
        api.cancelAll("searchTask");
    }

    /**
     * Each group lists the tasks currently displayed for one category, followed by one footer
     * child. getChildType gives every row a type by category, so recycled views stay with matching
     * layouts.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * These are internal markers returned by getItemType. They are never handed to the list as
         * view types; getChildType maps rows to 0..n instead.
         */
        private static final int TYPE_ITEM = 0x80000000;
        private static final int TYPE_FOOTER = 0x80000001;
        private List<GroupInfo> mInfo;
        private String mKeyword;
        private int frontColor;
        /**
         * Runs when a result row's click listener fires. It adds the keyword stored by setData to
         * the history, which onPause later persists.
         */
        NoDoubleClickListener mSaveHistoryClickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mHistoryAdapter.appendHistoryIfNeeded(mKeyword);
            }
        };

        private MyExpandableListAdapter() {
            super();
            frontColor = getResources().getColor(R.color.orange);
        }

        /**
         * Replacing the whole list resets every group's paging, because the groups are built fresh
         * for each response.
         */
        public void setData(String keyword, List<GroupInfo> info) {
            this.mInfo = info;
            this.mKeyword = keyword;
            notifyDataSetChanged();
        }

        @Override
        public Task getChild(int groupPosition, int childPosition) {
            // Reads from the displayed slice, so rows not yet revealed by the footer are out of
            // reach.
            return mInfo != null ? mInfo.get(groupPosition).childinfoDisplay.get(childPosition) : null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One extra child is the footer. For example, 3 displayed tasks give 4 children, with
            // the footer at index 3.
            return getChildrenRealCount(groupPosition) + (hasFooterView() ? 1 : 0);
        }

        private boolean hasFooterView() {
            return true;
        }

        private int getChildrenRealCount(int groupPosition) {
            return mInfo != null ? mInfo.get(groupPosition).childinfoDisplay.size() : 0;
        }

        /**
         * The last child position is the footer. With 4 children, position 3 is TYPE_FOOTER and
         * positions 0 through 2 are TYPE_ITEM.
         */
        private int getItemType(int groupPosition, int childPosition) {
            return hasFooterView() && (childPosition == getChildrenCount(groupPosition) - 1)
                    ? TYPE_FOOTER : TYPE_ITEM;
        }

        @Override
        public int getChildTypeCount() {
            // One view type per task kind, plus the slot used by the footer.
            return Task.TaskKind.values().length + 1;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // The footer and unknown kinds share type 0; each known kind has its own.
            return getItemType(groupPosition, childPosition) == TYPE_FOOTER ? 0
                    : Task.TaskKind.indexOf(getChild(groupPosition, childPosition).categorylevel1_id) + 1;
        }

        /**
         * Each call creates a short-lived adapter for the row's category just to create and bind
         * its view holder. The holder is kept as the view's tag for reuse. Every row's adapter
         * gets mSaveHistoryClickListener as its extended click listener.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (getItemType(groupPosition, childPosition) == TYPE_ITEM) {
                final Task item = getChild(groupPosition, childPosition);
                // Prepares the item's title using the result keyword and the orange color loaded
                // in the constructor.
                item.ensureSpanTitle(mKeyword, frontColor);
                if (item.categorylevel1_id == Task.TaskKind.ANSWER.value) {
                    AnswerListFragment.AnswerListAdapter answerAdpapter = new AnswerListFragment.AnswerListAdapter(SearchTaskActivity.this);
                    RecyclerView.ViewHolder viewHolder;
                    // A recycled row always comes from the same category, since getChildType
                    // keeps categories apart. Only an untagged view forces a new holder, so a
                    // tagged view is reused as is.
                    if (convertView == null || convertView.getTag() == null) {
                        // Only the answer adapter is given the item when creating a holder; the
                        // other categories pass 0.
                        viewHolder = answerAdpapter.createItemViewHolder(parent, item);
                        convertView = viewHolder.itemView;
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (RecyclerView.ViewHolder) convertView.getTag();
                    }
                    answerAdpapter.onBindItemView(item, viewHolder, childPosition);
                    answerAdpapter.setExtendedOnClickListener(mSaveHistoryClickListener);
                } else if (item.categorylevel1_id == Task.TaskKind.GOODS.value) {
                    GoodsListFragment.GoodsListAdapter goodsAdapter = new GoodsListFragment.GoodsListAdapter(SearchTaskActivity.this);
                    RecyclerView.ViewHolder viewHolder;
                    if (convertView == null || convertView.getTag() == null) {
                        viewHolder = goodsAdapter.createItemViewHolder(parent, 0);
                        convertView = viewHolder.itemView;
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (RecyclerView.ViewHolder) convertView.getTag();
                    }
                    goodsAdapter.onBindItemView(item, viewHolder, childPosition);
                    goodsAdapter.setExtendedOnClickListener(mSaveHistoryClickListener);
                } else if (item.categorylevel1_id == Task.TaskKind.TICKET.value) {
                    TicketListFragment.TicketListAdapter ticketAdapter = new TicketListFragment.TicketListAdapter(SearchTaskActivity.this);
                    RecyclerView.ViewHolder viewHolder;
                    if (convertView == null || convertView.getTag() == null) {
                        viewHolder = ticketAdapter.createItemViewHolder(parent, 0);
                        convertView = viewHolder.itemView;
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (RecyclerView.ViewHolder) convertView.getTag();
                    }
                    ticketAdapter.onBindItemView(item, viewHolder, childPosition);
                    ticketAdapter.setExtendedOnClickListener(mSaveHistoryClickListener);
                } else if (item.categorylevel1_id == Task.TaskKind.SHARE.value) {
                    ShareListFragment.ShareListAdapter shareAdapter = new ShareListFragment.ShareListAdapter(SearchTaskActivity.this);
                    RecyclerView.ViewHolder viewHolder;
                    if (convertView == null || convertView.getTag() == null) {
                        viewHolder = shareAdapter.createItemViewHolder(parent, 0);
                        convertView = viewHolder.itemView;
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (RecyclerView.ViewHolder) convertView.getTag();
                    }
                    shareAdapter.onBindItemView(item, viewHolder, childPosition);
                    shareAdapter.setExtendedOnClickListener(mSaveHistoryClickListener);
                } else if (item.categorylevel1_id == Task.TaskKind.COURSE.value) {
                    CourseHomeListAdapter courseAdapter = new CourseHomeListAdapter(SearchTaskActivity.this);
                    RecyclerView.ViewHolder viewHolder;
                    if (convertView == null || convertView.getTag() == null) {
                        viewHolder = courseAdapter.createItemViewHolder(parent, 0);
                        convertView = viewHolder.itemView;
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (RecyclerView.ViewHolder) convertView.getTag();
                    }
                    // Course rows reuse the course list's holder, then hide its subtitle, icon,
                    // type, views, rating, date and duration views for a compact search row.
                    CourseHomeListAdapter.TaskViewHolder holder = (CourseHomeListAdapter.TaskViewHolder) viewHolder;
                    courseAdapter.onBindItemView(item, holder, childPosition);
                    courseAdapter.setExtendedOnClickListener(mSaveHistoryClickListener);
                    holder.subTitle.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.GONE);
                    holder.typeView.setVisibility(View.GONE);
                    holder.lookView.setVisibility(View.GONE);
                    holder.ratingBar.setVisibility(View.GONE);
                    holder.dateView.setVisibility(View.GONE);
                    holder.videoDurationView.setVisibility(View.GONE);
                }
            } else {
                // canLoadMore decides both the footer's text and whether it gets a click listener.
                convertView = onBindFooterView(groupPosition, convertView, mInfo.get(groupPosition).canLoadMore());
            }
            return convertView;
        }

        /**
         * Ignores convertView and inflates a new footer each time. A recycled footer would
         * otherwise keep an old click listener or a second divider. Every group except the last
         * gets a divider bar of course_divider_height appended below its footer.
         */
        private View onBindFooterView(final int groupPosition, View convertView, boolean canloadMore) {
            convertView = View.inflate(SearchTaskActivity.this, R.layout.recycler_footer_view, null);
            TextView footerView = (TextView) convertView.findViewById(android.R.id.title);
            footerView.setText(!canloadMore ? R.string.recycler_footer_no_more_text : R.string.recycler_footer_default_text);
            footerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, !canloadMore ? 0 : R.drawable.ic_drawer_arrow_down, 0);
            footerView.setPadding(10, 20, 10, 20);
            footerView.setCompoundDrawablePadding(10);
            footerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            footerView.setTextAppearance(SearchTaskActivity.this, R.style.LHBTextView_Medium_Gray);
            if (canloadMore) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // groupPosition was captured when the footer was bound.
                        // notifyDataSetChanged redraws the group with up to PAGE_SIZE more rows
                        // and a new footer.
                        GroupInfo groupinfo = mInfo.get(groupPosition);
                        if (groupinfo != null) {
                            groupinfo.loadNextPageData();
                            notifyDataSetChanged();
                        }
                    }
                });
            }
            if (groupPosition != getGroupCount() - 1) {
                LinearLayout root = (LinearLayout) convertView;
                TextView textView = new TextView(SearchTaskActivity.this);
                textView.setHeight(mCourseDivider);
                textView.setBackgroundColor(mDividerColor);
                root.addView(textView);
            }
            return convertView;
        }

        @Override
        public String getGroup(int groupPosition) {
            return mInfo != null ? mInfo.get(groupPosition).groupName : "";
        }

        @Override
        public int getGroupCount() {
            // 0 before the first response arrives, and also when a response has no non-empty
            // category.
            return mInfo != null ? mInfo.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Builds a new header TextView on every call, showing the category name; convertView is
         * not reused.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView text = new TextView(SearchTaskActivity.this);
            text.setGravity(Gravity.LEFT);
            text.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            text.setPadding(20, 10, 10, 10);
            text.setTextAppearance(SearchTaskActivity.this, R.style.LHBTextView_Medium_Gray);
            text.setText(getGroup(groupPosition));
            return text;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Ids are positions. They stay stable within one data set, and setData replaces the whole
         * set.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Presents the in-memory history as a single group: the header view with a clear button,
     * followed by one child per keyword, newest first. The list comes from PrefUtil when the
     * adapter is built.
     */
    private class SearchHistoryAdapter extends BaseExpandableListAdapter {
        private int mMaxHistoryCount;
        private List<String> mHistory;
        private Context mContext;
        private View headerView;

        public SearchHistoryAdapter(Context context, int maxHistoryCount) {
            this.mMaxHistoryCount = maxHistoryCount;
            this.mHistory = PrefUtil.get(context).getSearchHistory();
            this.mContext = context;
            this.headerView = View.inflate(context, R.layout.search_history_list_header, null);
            this.headerView.findViewById(R.id.clearHistoryView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the in-memory list is cleared; preferences change at the next onPause.
                    mHistory.clear();
                    notifyDataSetChanged();
                }
            });
        }

        public void saveHistory() {
            PrefUtil.get(mContext).setSearchHistory(mHistory);
        }

        /**
         * Moves an existing keyword to the front, or inserts a new one there, then drops one entry
         * from the end if the cap is passed. With max 5, [a,b,c] plus b gives [b,a,c], and
         * [a,b,c,d,e] plus f gives [f,a,b,c,d]. Returns false and changes nothing for empty text
         * or a null list.
         */
        public boolean appendHistoryIfNeeded(String name) {
            if (!TextUtils.isEmpty(name) && mHistory != null) {
                boolean isExiting = mHistory.contains(name);
                if (isExiting) {
                    mHistory.remove(name);
                }
                mHistory.add(0, name);
                if (mHistory.size() > mMaxHistoryCount) {
                    mHistory.remove(mHistory.size() - 1);
                }
                notifyDataSetChanged();
            } else {
                return false;
            }
            return true;
        }

        @Override
        public int getGroupCount() {
            // Hiding the group when history is empty also hides the header and its clear button.
            return mHistory.isEmpty() ? 0 : 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mHistory != null ? mHistory.size() : 0;
        }

        @Override
        public String getGroup(int groupPosition) {
            return "";
        }

        @Override
        public String getChild(int groupPosition, int childPosition) {
            return mHistory != null ? mHistory.get(childPosition) : "";
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The same inflated header is returned every time, so its clear listener is set once
            // in the constructor.
            return headerView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final String item = getChild(groupPosition, childPosition);
            HistoryItemViewHolder viewHolder;
            // A recycled view always carries a HistoryItemViewHolder, because every child view
            // here is created by this method with its tag set.
            if (convertView != null) {
                viewHolder = (HistoryItemViewHolder) convertView.getTag();
            } else {
                viewHolder = new HistoryItemViewHolder(parent);
                convertView = viewHolder.itemView;
                convertView.setTag(viewHolder);
            }
            viewHolder.titleView.setText(item);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the chosen keyword into the search view.
                    searchView.setText(item);
                }
            });
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // childPosition is captured at bind time. notifyDataSetChanged rebinds the
                    // rows, so later clicks see positions that match the shrunken list.
                    mHistory.remove(childPosition);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold itemView. The row is inflated without a parent
     * and found through title and icon ids.
     */
    public class HistoryItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView icon;

        public HistoryItemViewHolder(ViewGroup parent) {
            super(View.inflate(parent.getContext(), R.layout.search_history_item, null));
            titleView = (TextView) itemView.findViewById(android.R.id.title);
            icon = (ImageView) itemView.findViewById(android.R.id.icon);
        }
    }

    /**
     * Holds a category's full result list plus the growing slice that is displayed. pagerIndex is
     * the index of the next task to reveal.
     */
    public static class GroupInfo {
        public String groupName;
        public List<Task> childinfoDisplay;
        private List<Task> childinfo;
        private int pagerIndex;

        public GroupInfo(String groupName, List<Task> childinfo) {
            this.groupName = groupName;
            this.childinfo = childinfo;
            // Copies at most START_PAGE_SIZE tasks into the slice. With 5 tasks it shows indices 0
            // to 2 and pagerIndex ends at 3; with 2 tasks it shows both and pagerIndex ends at 2.
            if (childinfo != null) {
                this.childinfoDisplay = new ArrayList<Task>();
                for (int i = 0; i < childinfo.size(); i++) {
                    if (i < START_PAGE_SIZE) {
                        childinfoDisplay.add(childinfo.get(i));
                        pagerIndex = i + 1;
                    }
                }
            }
        }

        /**
         * Appends up to PAGE_SIZE tasks from pagerIndex onward. With 5 tasks and pagerIndex 3 it
         * adds indices 3 and 4 and pagerIndex becomes 5; with 20 tasks it goes from 3 to 9.
         */
        public void loadNextPageData() {
            for (int i = 0; pagerIndex <= childinfo.size() - 1 && i < PAGE_SIZE; i++) {
                childinfoDisplay.add(childinfo.get(pagerIndex++));
            }
        }

        /**
         * False once the slice holds every task. The footer then shows the no-more text, with no
         * arrow and no click listener.
         */
        public boolean canLoadMore() {
            return childinfoDisplay.size() < childinfo.size();
        }
    }


}
