/*
 * Lays a RecyclerView list out as an optional header at position 0, then either the data rows or
 * one empty row, then an optional footer at the last position. getItemCount and getItemViewType
 * recompute this layout from the current data on every call, so setData and appendData only swap
 * or grow the list and call notifyDataSetChanged. onCreateViewHolder and onBindViewHolder dispatch
 * on the private view types to hooks that subclasses override. The footer text depends on paging
 * mode: either a load-more or no-more message, or a total row count.
 */
package cn.cyvevo.app.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a data list with an optional header row, an optional empty row and a
 * footer row. Positions are mapped to data indexes past the header. Both hook generations are
 * offered: the ones with a view type delegate to the older ones without it.
 */
public abstract class BaseTaskAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The footer appears once the list holds at least this many rows (one page).
     */
    public static final int FOOTER_DISPLAYED_ITEMS = 10;

    // View types sit at the bottom of the int range so subclasses can use small positive types.
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_EMPTY = Integer.MIN_VALUE + 2;
    /**
     * Item rows reach the default branch of onCreateViewHolder, which passes this value on to
     * createItemViewHolder(parent, viewType).
     */
    private static final int TYPE_ITEM = Integer.MIN_VALUE + 3;

    protected FragmentActivity mContext;
    protected LHBApplication mApp;
    protected List<T> mData;

    private int mMaxLen;
    private boolean mHasHeaderView;
    private boolean mPagerEnabled;
    private boolean mCanLoadMore;
    /**
     * Boxed so that null means the subclass has not been probed yet; showEmptyRow fills it once
     * and keeps the answer for the adapter's life.
     */
    private Boolean mHasEmptyView;

    public BaseTaskAdapter(FragmentActivity context) {
        mContext = context;
        // The activity's application must be an LHBApplication, or this cast throws
        // ClassCastException.
        mApp = (LHBApplication) context.getApplication();
    }

    public FragmentActivity getContext() {
        return mContext;
    }

    public void setData(List<T> data) {
        // The list is held as given, not copied, so a later appendData adds into the caller's
        // list.
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * maxLen is the server's total row count, read by the footer.
     */
    public void setData(List<T> data, int maxLen) {
        // Stored before setData so that the notify it triggers redraws the footer with the new
        // total.
        mMaxLen = maxLen;
        setData(data);
    }

    public void appendData(List<T> more) {
        // A null list is replaced by an empty one, so a first page can be appended before any
        // setData.
        if (mData == null) {
            mData = new ArrayList<T>();
        }
        if (more != null) {
            mData.addAll(more);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        // When nothing is set, a fresh empty list is returned and additions to it are not kept.
        return mData != null ? mData : new ArrayList<T>();
    }

    public int getMaxLen() {
        return mMaxLen;
    }

    public int getRealItemCount() {
        return mData != null ? mData.size() : 0;
    }

    public T getRealItem(int dataIndex) {
        // There is no header offset here: dataIndex indexes mData directly, and the call fails if
        // data was never set.
        return mData.get(dataIndex);
    }

    public void setHasHeaderView(boolean hasHeaderView) {
        mHasHeaderView = hasHeaderView;
    }

    public boolean hasHeaderView() {
        return mHasHeaderView;
    }

    /**
     * In paging mode the footer always shows whether more rows can be loaded.
     */
    public void enablePager(boolean enabled) {
        mPagerEnabled = enabled;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }

    public boolean isClerk() {
        return mApp.getExpData().isClerk();
    }

    public boolean hasFooterView() {
        // Paging mode shows the footer once a single row exists; otherwise 9 rows give no footer
        // and 10 give one.
        return mPagerEnabled ? getRealItemCount() > 0 : getRealItemCount() >= FOOTER_DISPLAYED_ITEMS;
    }

    // The empty row is shown only when there is no data and the subclass supplies one.
    private boolean showEmptyRow() {
        if (getRealItemCount() > 0) {
            return false;
        }
        if (mHasEmptyView == null) {
            // Probes the subclass with a throwaway LinearLayout as the parent, so the hook runs
            // once here before any real empty row is created.
            mHasEmptyView = createEmptyViewHolder(new LinearLayout(mContext)) != null;
        }
        return mHasEmptyView;
    }

    private int headerCount() {
        return mHasHeaderView ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // With a header, 10 rows and no paging: 10 + 1 + 1 = 12. With a header, no rows and an
        // empty row: 0 + 1 + 0, then plus 1 = 2. An empty list never has a footer in either mode.
        int count = getRealItemCount() + headerCount() + (hasFooterView() ? 1 : 0);
        return showEmptyRow() ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHasHeaderView && position == 0) {
            return TYPE_HEADER;
        }
        if (hasFooterView() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // With no data, every position past the header maps to the single empty row.
        if (showEmptyRow()) {
            return TYPE_EMPTY;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return createHeaderViewHolder(parent, viewType);
            case TYPE_FOOTER:
                return new FooterViewHolder(parent);
            case TYPE_EMPTY:
                return createEmptyViewHolder(parent);
            default:
                return createItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER:
                onBindHeaderView(holder, type);
                break;
            case TYPE_FOOTER:
                onBindFooterView(holder);
                break;
            case TYPE_EMPTY:
                onBindEmptyView(holder);
                break;
            default:
                // Subtracting the header gives the data index; for example, position 3 with a
                // header binds mData.get(2).
                onBindItemView(mData.get(position - headerCount()), holder, position);
                break;
        }
    }

    public abstract void onBindItemView(T item, RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The older hook without a view type is the fallback; subclasses may override either one.
        return createItemViewHolder(parent);
    }

    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return null;
    }

    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent);
    }

    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    public void onBindHeaderView(RecyclerView.ViewHolder holder, int viewType) {
        onBindHeaderView(holder);
    }

    public void onBindHeaderView(RecyclerView.ViewHolder holder) {
    }

    /**
     * Null means the adapter has no empty row.
     */
    public RecyclerView.ViewHolder createEmptyViewHolder(ViewGroup parent) {
        return null;
    }

    public void onBindEmptyView(RecyclerView.ViewHolder holder) {
    }

    public void onBindFooterView(RecyclerView.ViewHolder holder) {
        // The cast holds because only TYPE_FOOTER reaches this method, and onCreateViewHolder
        // builds a FooterViewHolder for that type.
        TextView footerView = ((FooterViewHolder) holder).footerView;
        if (mPagerEnabled) {
            footerView.setText(mCanLoadMore ? R.string.recycler_footer_default_text : R.string.recycler_footer_no_more_text);
        } else {
            // Shows the larger of the server total and the loaded count: after a plain setData,
            // mMaxLen stays 0, so 12 loaded rows show 12.
            footerView.setText(mContext.getString(R.string.recycler_footer_text, Math.max(mMaxLen, getRealItemCount())));
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView footerView;

        public FooterViewHolder(ViewGroup parent) {
            super(View.inflate(parent.getContext(), R.layout.recycler_footer_view, null));
            // The layout is inflated without a parent, so it has no layout params; they are set
            // here to fill the width.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footerView = (TextView) itemView.findViewById(android.R.id.title);
        }
    }
}
