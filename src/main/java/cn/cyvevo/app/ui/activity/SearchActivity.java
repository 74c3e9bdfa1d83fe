/*
 * Lets the user pick areas or shops by typing a query and collects the chosen entries for the
 * caller. Two input fields share one result list, and the field that has focus sets mSwitchToArea,
 * which decides which text watcher sends requests and how SearchFragment binds its rows. Each
 * query of two or more characters clears the list and asks the api. The reply fills the list only
 * if the mode has not changed since. Chosen entries appear as removable chips in resultView and
 * are tracked by id in mResult. The confirm button returns them as a KeyValue list. The boolean
 * intent extra under EXTRA_SUBJECT switches on area-only mode, which hides the shop field.
 */
package cn.cyvevo.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.model.merchant.AreaStoreInfo;
import cn.cyvevo.app.model.merchant.KeyValue;
import cn.cyvevo.app.ui.adapter.BaseTaskAdapter;
import cn.cyvevo.app.ui.fragment.RecyclerFragment;
import cn.cyvevo.app.ui.view.MerchantSearchItem;
import cn.cyvevo.app.ui.view.WordWrapView;
import cn.cyvevo.app.utils.LocationHelper;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ToolBarActivity {

    public static final int REQUEST_SEARCH_AREA = 1000;
    /**
     * Evaluates to 3000 (1000 + 2000).
     */
    public static final int REQUEST_SEARCH_STORES = REQUEST_SEARCH_AREA + 2000;

    private SearchFragment mSearchFragment;

    /**
     * These are shared static params with width 0 and height -2 (WRAP_CONTENT). Their weights
     * split the input row 2:1, and the focus listeners give weight 2 to whichever field has focus.
     */
    private static LinearLayout.LayoutParams LAYOUT_PARAM_WEIGHT_2 = new LinearLayout.LayoutParams(0, -2, 2.0f);
    private static LinearLayout.LayoutParams LAYOUT_PARAM_WEIGHT_1 = new LinearLayout.LayoutParams(0, -2, 1.0f);

    /**
     * Public so that SearchFragment's adapter can set the text and move focus on area clicks.
     */
    public EditText inputAreaView;
    public EditText inputShopView;

    private ScrollView resultScrollView;
    private WordWrapView resultView;
    private TextView locationView;

    /**
     * Holds the selected items keyed by id, each id at most once because addItem checks indexOfKey
     * first. SparseArray keeps its keys in ascending order, so the result lists items by id rather
     * than by selection order.
     */
    private SparseArray<String> mResult = new SparseArray<>();

    /**
     * Seeded from the LBS extra and replaced on each area click. Its id scopes the shop search,
     * and its name refills the area field.
     */
    private KeyValue mLastArea;

    /**
     * True while the area field has focus. The response listeners also check it to drop replies
     * that arrive after the mode has changed.
     */
    public boolean mSwitchToArea;
    public boolean mSearchArea;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.search_activity);

        // Created before initViews because the watchers and focus listeners attached there call
        // mSearchFragment.
        mSearchFragment = new SearchFragment(this);
        replaceFragment(mSearchFragment, R.id.searchFragment, false);

        initViews();
    }

    private void initViews() {
        mSearchArea = getIntent().getBooleanExtra(Intent.EXTRA_SUBJECT, false);

        LBS regArea = getIntent().getParcelableExtra(LBS.TAG);
        if (regArea != null) {
            mLastArea = new KeyValue(regArea.getExactlyId(), regArea.getExactlyName());
        }

        setTitle(getString(R.string.search_add, getString(mSearchArea ? R.string.zone : R.string.single_shop)));

        resultScrollView = (ScrollView) findViewById(R.id.resultScrollView);
        resultView = (WordWrapView) findViewById(R.id.resultView);
        locationView = (TextView) findViewById(android.R.id.text1);

        // Shows a placeholder until the location listener delivers a zone name. A failure leaves
        // the placeholder in place.
        locationView.setText(getString(R.string.search_current_area, getString(R.string.double_minues)));

        LocationHelper.get(this).setOnLHBLocationListener(new LocationHelper.LHBLocationListener() {
            @Override
            public void onLBSChanged(LBS input) {
                if (input != null) {
                    locationView.setText(getString(R.string.search_current_area, input.zone_name));
                }
            }

            @Override
            public void onLBSFail() {
            }
        });
        LocationHelper.get(this).obtainLBS();

        inputAreaView = (EditText) findViewById(android.R.id.inputArea);
        inputAreaView.setHint(getString(R.string.search_inputview_hint, getString(R.string.zone)));
        // The focus listeners are attached before requestFocus below, so the initial focus already
        // runs them and sets mSwitchToArea.
        inputAreaView.setOnFocusChangeListener(mAreaFocusChangeListener);

        inputShopView = (EditText) findViewById(android.R.id.input);
        inputShopView.setVisibility(mSearchArea ? View.GONE : View.VISIBLE);

        if (!mSearchArea) {
            // Shop mode: the area field is prefilled before mAreaTextWatcher is added, so the
            // prefill does not start an area search.
            inputAreaView.setText(mLastArea.name);
            inputShopView.setHint(getString(R.string.search_inputview_hint, getString(R.string.single_shop)));
            inputShopView.setOnFocusChangeListener(mShopFocusChangeListener);
            // Gaining focus runs mShopFocusChangeListener, which sets mSwitchToArea to false and
            // gives the shop field weight 2.
            inputShopView.requestFocus();

            inputShopView.addTextChangedListener(mShopTextWatcher);
            inputShopView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Clear the text when the touch is released over the right-hand clear icon
                    boolean clear = false;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The hit test looks for a touch inside the right drawable, which lies
                        // between width - totalPaddingRight and width - paddingRight. For example,
                        // with width 600, total right padding 80 and padding 20, a release at an x
                        // between 520 and 580 clears the text.
                        if (inputShopView.getCompoundDrawables()[2] != null) if (event.getX() > inputShopView.getWidth() - inputShopView.getTotalPaddingRight() && (event.getX() < inputShopView.getWidth() - inputShopView.getPaddingRight())) {
                            clear = true;
                        }
                    }

                    if (clear) {
                        inputShopView.setText("");
                    }
                    // Returning false lets the EditText still handle the touch, for cursor
                    // placement and focus.
                    return false;
                }
            });
        } else {
            inputAreaView.requestFocus();
        }

        inputAreaView.addTextChangedListener(mAreaTextWatcher);

        // Items the caller passes in show as chips from the start. addItem skips duplicate ids.
        ArrayList<KeyValue> items = getIntent().getParcelableArrayListExtra(AreaStoreInfo.TAG);
        if (items != null) {
            if (!items.isEmpty()) {
                for (KeyValue item : items) {
                    addItem(item);
                }
            }
        }

        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultAndFinish();
            }
        });
    }

    private TextWatcher mShopTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // Text changes in area mode are ignored here, including the setText calls made from
            // the focus listeners.
            if (mSwitchToArea) return;

            final boolean isEmpty = TextUtils.isEmpty(s);

            // The list is emptied on every change, so results for an older query never stay
            // visible, even when no new request is sent.
            mSearchFragment.clearData();

            // Drawable slot 2 (right) is the one the touch handler tests, so the clear icon is
            // only tappable while there is text.
            inputShopView.setCompoundDrawablesWithIntrinsicBounds(null, null, isEmpty ? null : getResources().getDrawable(R.drawable.ic_dialog_close), null);
            if (isEmpty) return;

            // Requests need at least two characters. For example, typing "a" clears the list but
            // sends nothing.
            if (s.length() < 2) return;
            // The shop search is scoped to the last chosen area's id.
            api.getMerchantAreaOrStore("searchTaskStore", s.toString(), mLastArea.id, new Response.Listener<AreaStoreInfo>() {
                @Override
                public void onResponse(AreaStoreInfo response) {
                    // A reply is dropped if focus moved to the area field while the request was
                    // pending.
                    if (mSwitchToArea || response == null) return;

                    mSearchFragment.fillData(response.getShopBrandAndStores(SearchActivity.this));
                }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mAreaTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This mirrors the shop watcher: it acts only while the area field has focus.
            if (!mSwitchToArea) return;

            mSearchFragment.clearData();

            final boolean isEmpty = TextUtils.isEmpty(s);
            if (isEmpty) return;

            if (s.length() < 2) return;

            // The area search passes 0 as the area id, so it is not scoped to an area.
            api.getMerchantAreaOrStore("searchTaskArea", s.toString(), 0, new Response.Listener<AreaStoreInfo>() {
                @Override
                public void onResponse(AreaStoreInfo response) {
                    if (!mSwitchToArea || response == null) return;

                    mSearchFragment.fillData(response.getAreas(SearchActivity.this));
                }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Returns the new chip, or null when the id is already selected. Callers use the null to skip
     * further work.
     */
    private MerchantSearchItem addItem(final KeyValue item) {
        MerchantSearchItem view = null;

        if (mResult.indexOfKey(item.id) < 0) {
            view = new MerchantSearchItem(SearchActivity.this, true, item);
            resultView.addView(view, new LinearLayout.LayoutParams(-2, -2));

            mResult.append(item.id, item.name);

            view.setOnRemoveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // removeMenuItem also unchecks the item, so the list is refreshed to redraw
                    // its checkbox.
                    if (removeMenuItem(item)) {
                        mSearchFragment.notifyDataSetChanged();
                    }
                }
            });

            ensureResultViewHeight(true);
        }

        return view;
    }

    /**
     * Caps the chip container at 200dp. For example, at density 3.0 the cap is 600px: content
     * 750px high is shown in 600px and scrolls, while 400px content is shown at 400px.
     */
    private void ensureResultViewHeight(final boolean isAdd) {
        final int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());

        // Posted so that it runs after layout has measured the added or removed chip, when
        // resultView.getHeight() reflects the change.
        resultView.post(new Runnable() {
            @Override
            public void run() {
                resultScrollView.setLayoutParams(new LinearLayout.LayoutParams(resultScrollView.getWidth(),
                        resultView.getHeight() > maxHeight ? maxHeight : resultView.getHeight()));
                if (isAdd) {
                    // After an add, scrolls to the bottom so the newest chip is visible.
                    resultScrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });
    }

    /**
     * Finds the chip by comparing ids over all children. It returns false when no chip matches,
     * and the caller then skips the list refresh.
     */
    private boolean removeMenuItem(KeyValue item) {
        int c = resultView.getChildCount();
        for (int i = 0; i < c; i++) {
            View view = resultView.getChildAt(i);
            if (view instanceof MerchantSearchItem) {
                MerchantSearchItem itemView = (MerchantSearchItem) view;
                if (itemView.keyValue.id == item.id) {
                    resultView.removeView(view);
                    mResult.delete(item.id);
                    // The list binds checkboxes from item.checked, so this makes the row rebind as
                    // unchecked.
                    item.checked = false;
                    ensureResultViewHeight(false);
                    return true;
                }
            }
        }

        return false;
    }

    private void setResultAndFinish() {
        ArrayList<KeyValue> result = new ArrayList<>();

        KeyValue keyValue;
        for (int i = 0; i < mResult.size(); i++) {
            // Builds the returned entries from just the id and name stored in mResult.
            keyValue = new KeyValue(mResult.keyAt(i), mResult.valueAt(i));
            result.add(keyValue);
        }

        // The result uses the same extra key, AreaStoreInfo.TAG, under which the caller passes
        // preselected items in.
        setResult(RESULT_OK, new Intent().putExtra(AreaStoreInfo.TAG, result));
        finish();
    }

    private View.OnFocusChangeListener mShopFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs only on gaining focus. It cancels the requests queued under AreaStoreInfo.TAG
            // before the mode flips.
            if (!hasFocus) return;
            api.cancelAll(AreaStoreInfo.TAG);

            mSwitchToArea = false;

            inputAreaView.setLayoutParams(LAYOUT_PARAM_WEIGHT_1);
            if (mLastArea != null) {
                // Restores the last chosen area's name, replacing any partial area query left in
                // the field.
                inputAreaView.setText(mLastArea.name);
            }

            inputShopView.setLayoutParams(LAYOUT_PARAM_WEIGHT_2);
            // Setting the same text again fires mShopTextWatcher now that mSwitchToArea is false.
            // This reruns the shop search for the existing text and redraws the clear icon.
            inputShopView.setText(inputShopView.getText());

            locationView.setVisibility(View.GONE);
        }
    };

    private View.OnFocusChangeListener mAreaFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) return;
            api.cancelAll(AreaStoreInfo.TAG);

            // The flag is set before the setText below so that mAreaTextWatcher reacts to it and
            // clears the list.
            mSwitchToArea = true;

            // In area-only mode the shop field is hidden, so the area field takes the full width
            // (-1, MATCH_PARENT).
            inputAreaView.setLayoutParams(mSearchArea ? new LinearLayout.LayoutParams(-1, -2) : LAYOUT_PARAM_WEIGHT_2);
            inputShopView.setLayoutParams(LAYOUT_PARAM_WEIGHT_1);

            inputAreaView.setText("");

            locationView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending requests are cancelled and the location listener is detached, so no callback
        // touches this activity's views after it is destroyed.
        api.cancelAll(LBS.TAG);
        api.cancelAll(AreaStoreInfo.TAG);

        LocationHelper.get(this).setOnLHBLocationListener(null);
    }

    @SuppressLint("ValidFragment")
    public static class SearchFragment extends RecyclerFragment<KeyValue> {

        private SearchActivity activity;

        /**
         * Holds the activity directly; the ValidFragment suppression covers this constructor, and a
         * system-recreated instance takes the activity in onAttach.
         */
        public SearchFragment(SearchActivity activity) {
            this.activity = activity;
        }

        /**
         * Used when the system recreates the fragment. onAttach then supplies the activity.
         */
        public SearchFragment() {
        }

        @Override
        public void onAttach(Activity host) {
            super.onAttach(host);
            this.activity = (SearchActivity) host;
        }

        @SuppressWarnings("unchecked")
        public void notifyDataSetChanged() {
            getAdapter().notifyDataSetChanged();
        }

        public void fillData(List<KeyValue> data) {
            // Each fill or clear installs a new adapter instead of changing the existing data.
            // clearData passes null data.
            setListAdapter(new SearchListAdapter(getActivity(), data));
        }

        public void clearData() {
            setListAdapter(new SearchListAdapter(getActivity()));
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            setListAdapter(new SearchListAdapter(getActivity()));

            // Results only come from the text watchers, so swipe-to-refresh and the network error
            // view are turned off.
            setSwipeRefreshEnabled(false);
            setNetworkExceptionDisabled(true);
        }

        @Override
        public void releaseResource() {

        }

        private class SearchListAdapter extends BaseTaskAdapter<KeyValue> {

            public SearchListAdapter(FragmentActivity context) {
                this(context, null);
            }

            public SearchListAdapter(FragmentActivity context, List<KeyValue> data) {
                super(context);
                mData = data;
            }

            @Override
            public boolean hasFooterView() {
                // Shop mode always shows a footer note, while area mode defers to the base
                // adapter.
                return activity.mSearchArea ? super.hasFooterView() : true;
            }

            @Override
            public void onBindFooterView(RecyclerView.ViewHolder holder) {
                if (activity.mSearchArea) {
                    super.onBindFooterView(holder);
                } else {
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

                    SpannableString spannableString = new SpannableString(getString(R.string.recycler_footer_only_cert_shops));
                    spannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.LHBTextView_Medium_LightGray),
                            0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    footerViewHolder.footerView.setGravity(Gravity.START);
                    footerViewHolder.footerView.setText(spannableString);
                }
            }

            @Override
            public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                return new ItemViewHolder(parent);
            }

            @Override
            public void onBindItemView(KeyValue item, RecyclerView.ViewHolder holder, final int pos) {
                // The binder is chosen by the mode at bind time, so a mode switch takes effect on
                // the next adapter refresh.
                if (activity.mSwitchToArea) {
                    onBindAreaItemView(item, holder, pos);
                } else {
                    onBindShopItemView(item, holder, pos);
                }
            }

            public void onBindAreaItemView(final KeyValue item, RecyclerView.ViewHolder holder, int pos) {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                // Group rows act as headers: gray background, and no tag or click listener is set
                // on them.
                itemViewHolder.itemView.setBackgroundResource(item.isGroup ? R.color.light_gray_55 : R.drawable.selector_list_item);
                itemViewHolder.checkBox.setVisibility(View.GONE);

                itemViewHolder.titleView.setText(item.getTitle());

                if (!item.isGroup) {
                    itemViewHolder.itemView.setTag(item);
                    itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The item is read back from the tag, so the click uses the item bound
                            // to this view at click time.
                            activity.mLastArea = (KeyValue) v.getTag();

                            // Area-only mode adds a chip and empties the field, which fires the
                            // area watcher and clears the list. Shop mode fills the area field and
                            // moves focus to the shop field, whose focus listener switches modes
                            // and reruns the shop search.
                            if (activity.mSearchArea) {
                                activity.addItem(activity.mLastArea);
                                activity.inputAreaView.setText("");
                            } else {
                                activity.inputAreaView.setText(activity.mLastArea.name);
                                activity.inputShopView.requestFocus();
                            }
                        }
                    });
                }
            }

            public void onBindShopItemView(final KeyValue item, RecyclerView.ViewHolder holder, int position) {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                SpannableStringBuilder spannable = new SpannableStringBuilder();

                if (!TextUtils.isEmpty(item.name)) {
                    spannable.append(item.name);
                }

                if (!TextUtils.isEmpty(item.detail)) {
                    spannable.append("\n").append(item.detail);
                    // The detail is styled from its position after the newline to the end, so it
                    // shows on a second, smaller gray line.
                    int start = spannable.toString().indexOf(item.detail);

                    spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.LHBTextView_Small_LightGray),
                            start, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                itemViewHolder.titleView.setText(spannable);

                // The checkbox is hidden for group rows and in area-only mode, where selection
                // happens by clicking the row.
                itemViewHolder.checkBox.setVisibility(item.isGroup || activity.mSearchArea ? View.GONE : View.VISIBLE);
                itemViewHolder.checkBox.setTag(item);
                // The listener is removed before setChecked, so that rebinding a recycled holder
                // does not fire the previous item's listener and add or remove chips.
                itemViewHolder.checkBox.setOnCheckedChangeListener(null);
                itemViewHolder.checkBox.setChecked(item.checked);
                itemViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        KeyValue keyValue = (KeyValue) buttonView.getTag();
                        keyValue.checked = isChecked;
                        if (isChecked) {
                            MerchantSearchItem menuItemView = activity.addItem(keyValue);
                            // addItem returns null for an id that is already selected, so the row
                            // tag is set only for a newly created chip.
                            if (menuItemView != null) {
                                itemViewHolder.itemView.setTag(menuItemView);
                            }
                        } else {
                            activity.removeMenuItem(item);
                        }
                    }
                });

                itemViewHolder.itemView.setBackgroundResource(item.isGroup ? R.color.light_gray_55 : R.drawable.selector_list_item);
                // Non-group rows toggle the checkbox, which runs the checked listener above. Group
                // rows get no click listener.
                itemViewHolder.itemView.setOnClickListener(item.isGroup ? null : (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemViewHolder.checkBox.toggle();
                    }
                }));
            }

            @Override
            public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
                // No header holder is created.
                return null;
            }

            @Override
            public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {

            }

            public class ItemViewHolder extends RecyclerView.ViewHolder {

                public TextView titleView;
                public CheckBox checkBox;

                public ItemViewHolder(ViewGroup parent) {
                    // Inflated without a parent, so the RecyclerView assigns the layout params
                    // when the row is attached.
                    super(View.inflate(parent.getContext(), R.layout.search_item, null));

                    titleView = (TextView) itemView.findViewById(android.R.id.title);
                    checkBox = (CheckBox) itemView.findViewById(android.R.id.checkbox);
                }
            }
        }
    }
}
