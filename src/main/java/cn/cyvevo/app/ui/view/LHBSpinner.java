/*
 * A Spinner whose adapter puts a prompt row at position 0 ahead of the real items, so a new
 * spinner shows the prompt until the user picks something. The items live in an inner
 * ArrayAdapter. NothingSelectedSpinnerAdapter shifts every position by EXTRA and hands observers
 * to that inner adapter, so adding or clearing items refreshes the spinner. Subclasses fill the
 * list through mAdapter.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import cn.cyvevo.app.R;

public class LHBSpinner extends Spinner {
    private int mPromptId;
    protected NothingSelectedSpinnerAdapter mAdapter;

    public LHBSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned in the constructor, so mAdapter is ready before any subclass constructor body
        // uses it.
        setAdapter(mAdapter = new NothingSelectedSpinnerAdapter(getContext()));
    }

    public int getPromptId() {
        return mPromptId;
    }

    @Override
    public void setPromptId(int promptId) {
        this.mPromptId = promptId;
        // Also passes the text to the adapter, whose notifyDataSetChanged redraws the prompt row.
        setPrompt(getContext().getString(promptId));
    }

    public void setPrompt(String prompt) {
        mAdapter.setPrompt(prompt);
    }

    public void addAll(int textArrayResId) {
        String[] data = getContext().getResources().getStringArray(textArrayResId);
        if (data != null) {
            for (String s : data) {
                mAdapter.add(s);
            }
        }
    }

    /*
     * Wraps the item adapter and shows a prompt row at position 0 while nothing is selected.
     */
    public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {
        protected int nothingSelectedLayout;
        protected int nothingSelectedDropdownLayout;
        protected LayoutInflater layoutInflater;
        protected Context context;
        protected ArrayAdapter<CharSequence> adapter;

        /**
         * Number of prompt rows placed before the real items.
         */
        protected static final int EXTRA = 1;

        private CharSequence mPrompt;

        public NothingSelectedSpinnerAdapter(Context context) {
            // -1 means there is no dropdown layout for the prompt, so the dropdown shows an empty
            // View in its place.
            this(-1, context);
        }

        public NothingSelectedSpinnerAdapter(int nothingSelectedDropdownLayout, Context context) {
            this.adapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.spinner_row);
            this.context = context;
            this.nothingSelectedLayout = R.layout.spinner_row_nothing_selected;
            this.nothingSelectedDropdownLayout = nothingSelectedDropdownLayout;
            this.layoutInflater = LayoutInflater.from(context);
        }

        public void setPrompt(CharSequence prompt) {
            mPrompt = prompt;
            adapter.notifyDataSetChanged();
        }

        public void clear() {
            adapter.clear();
        }

        public void insert(String data, int index) {
            adapter.insert(data, index);
        }

        public void add(CharSequence s) {
            adapter.add(s);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Position 1 maps to item 0 of the inner adapter. convertView is never passed on,
            // because getViewTypeCount reports a single type and a recycled view could be a prompt
            // row.
            return position == 0 ? getNothingSelectedView(parent) : adapter.getView(position - EXTRA, null, parent);
        }

        protected View getNothingSelectedView(ViewGroup parent) {
            TextView result =
                    (TextView) layoutInflater.inflate(nothingSelectedLayout, parent, false);
            // An empty or null prompt keeps the layout's own text.
            if (!TextUtils.isEmpty(mPrompt)) {
                result.setText(mPrompt);
            }
            return result;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return position == 0 ? nothingSelectedDropdownLayout == -1 ? new View(context)
                    : getNothingSelectedDropdownView(parent) : adapter.getDropDownView(position - EXTRA, null, parent);
        }

        protected View getNothingSelectedDropdownView(ViewGroup parent) {
            return layoutInflater.inflate(nothingSelectedDropdownLayout, parent, false);
        }

        @Override
        public int getCount() {
            int count = adapter.getCount();
            // With no items the count is 1 (just the prompt); with three items it is 4.
            return count == 0 ? 1 : count + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : adapter.getItem(position - EXTRA);
        }

        @Override
        public long getItemId(int position) {
            // The prompt row gets id -1 (0 - EXTRA).
            return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because position 0 is disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // The prompt row cannot be chosen from the dropdown.
            return position != 0;
        }
    }

}
