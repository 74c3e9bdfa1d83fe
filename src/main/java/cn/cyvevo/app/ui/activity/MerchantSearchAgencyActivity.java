/*
 * Lets the user pick a set of areas or chain-shop brands, chosen by a boolean intent extra, and
 * returns the picks to the caller. Each keystroke sends the current text to the search API, and
 * the reply becomes the dropdown's adapter. Tapping a suggestion adds it as a removable chip in
 * the wrap view and records it in an id-to-name map. Entries passed in under TAG are shown as
 * chips first. The confirm button turns the map into a KeyValue list and finishes with RESULT_OK
 * under the same TAG key.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.merchant.KeyValue;
import cn.cyvevo.app.ui.view.CustomAutoCompleteTextView;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.ui.view.MerchantSearchItem;
import cn.cyvevo.app.ui.view.WordWrapView;
import cn.cyvevo.app.utils.MyLog;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

public class MerchantSearchAgencyActivity extends ToolBarActivity {
    public static final String TAG = MerchantSearchAgencyActivity.class.getSimpleName();
    public static final String EXTRA_THRESHOLD = "extra_threshold";
    public static final int REQUEST_SEARCH_AREA = 1000;
    public static final int REQUEST_SEARCH_SHOPS = 2000;
    private WordWrapView mResultView;
    private TextView hintView;
    private CustomAutoCompleteTextView inputView;
    private ImageView cancelView;
    private LHBButton confirmButton;
    /**
     * True for area search, false for chain-shop search; it picks the title text, the search query
     * mode and the request tag cancelled in onDestroy.
     */
    private boolean mArea;

    /**
     * Chosen entries keyed by id, and the only source for the returned list, so a chip counts only
     * while its id is here. SparseArray keeps keys sorted, so the result comes out in ascending id
     * order.
     */
    private SparseArray<String> mResult;

    /**
     * One params object shared by every chip, giving each a left margin of et_padding.
     */
    private LinearLayout.LayoutParams param;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // A fresh list for each keystroke; the adapter built in the reply holds this same list,
            // and clicks read the entry the dropdown actually showed.
            final ArrayList<KeyValue> result = new ArrayList<>();
            // Shows the close drawable as the end drawable only while there is text; the touch
            // listener in initViews treats a tap on that drawable as a clear.
            inputView.setCompoundDrawablesWithIntrinsicBounds(null, null, s.length() > 0 ? cancelView.getDrawable() : null, null);

            // Runs on every change, including the empty string left after a pick or a clear, since
            // nothing here checks a minimum length.
            api.getMerchantSearchAgency(mArea, s.toString(), new Response.Listener<List<KeyValue>>() {
                @Override
                public void onResponse(List<KeyValue> response) {
                    if (response != null) {
                        result.addAll(response);
                    }

                    ArrayAdapter<KeyValue> adapter = new ArrayAdapter<>(MerchantSearchAgencyActivity.this, android.R.layout.simple_list_item_1, result);
                    inputView.setAdapter(null);
                    inputView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    inputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // -1 is AdapterView.INVALID_POSITION, so a click with no valid row is
                            // ignored.
                            if (position != -1) {
                                KeyValue item = (KeyValue) parent.getItemAtPosition(position);

                                // Skips ids already chosen, so picking the same suggestion twice
                                // adds no second chip; the input is cleared either way.
                                if (mResult.get(item.id) == null) {
                                    addItem(item);
                                }

                                // Clearing the text fires onTextChanged again, so an empty-string
                                // search follows each pick.
                                inputView.setText("");
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.merchant_search_agency_activity);
        initViews();
    }

    private void initViews() {
        confirmButton = (LHBButton) findViewById(android.R.id.button1);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultAndFinish();
            }
        });

        mArea = getIntent().getBooleanExtra(Intent.EXTRA_SUBJECT, false);

        String typeName = getString(mArea ? R.string.zone : R.string.chain_shop);
        setTitle(getString(R.string.merchant_search_title, typeName));

        mResultView = (WordWrapView) findViewById(R.id.ll_result);

        hintView = (TextView) findViewById(android.R.id.title);
        hintView.setText(getString(R.string.merchant_search_hint, typeName));

        mResult = new SparseArray<>();

        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.leftMargin = getResources().getDimensionPixelSize(R.dimen.et_padding);

        cancelView = new ImageView(this);
        cancelView.setImageResource(R.drawable.ic_dialog_close);

        inputView = (CustomAutoCompleteTextView) findViewById(android.R.id.edit);
        inputView.addTextChangedListener(mTextWatcher);
        inputView.setHint(getString(R.string.search_inputview_hint, typeName));
        // Threshold 0 lets the dropdown open even while the text is empty.
        inputView.setThreshold(0);

        // Clears the input when the trailing close drawable is tapped
        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // True only when the end drawable exists and the touch x lies between the
                    // start of the total right padding (which includes the drawable) and the plain
                    // right padding, i.e. over the drawable. Example: width 500, total right
                    // padding 80, right padding 16 gives a hit range of x in (420, 484).
                    boolean isClean = (inputView.getCompoundDrawables()[2] != null) &&
                            (event.getX() > inputView.getWidth() - inputView.getTotalPaddingRight()) &&
                            (event.getX() < inputView.getWidth() - inputView.getPaddingRight());
                    if (isClean) {
                        inputView.setText("");
                    }
                }
                // Returns false so the normal text-field handling of the touch, such as focus and
                // cursor placement, still happens.
                return false;
            }
        });

        // Preselected entries are read with the same TAG key that setResultAndFinish writes, so a
        // caller can pass an earlier result back in.
        ArrayList<KeyValue> data = getIntent().getParcelableArrayListExtra(TAG);
        if (data != null && !data.isEmpty()) {
            for (KeyValue keyValue : data) {
                addItem(keyValue);
            }
        }
    }

    /**
     * Adds the chip and records the id; the chip's remove button takes both out again, keeping the
     * view and mResult in step.
     */
    private void addItem(final KeyValue keyValue) {
        final MerchantSearchItem item = new MerchantSearchItem(this, true, keyValue);
        mResultView.addView(item, param);
        mResult.append(keyValue.id, keyValue.name);

        item.setOnRemoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResultView.removeView(item);
                mResult.delete(keyValue.id);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests queued under the tag that matches the search mode.
        api.cancelAll(mArea ? "orgTaskAddArea" : "orgTaskAddShopbrand");
    }

    /**
     * Rebuilds KeyValue objects from the map, giving one entry per chosen id in ascending id
     * order, or an empty list if nothing was picked.
     */
    private void setResultAndFinish() {
        MyLog.d(this, mResult.toString());
        ArrayList<KeyValue> mKeyValues = new ArrayList<>();
        for (int i = 0; i < mResult.size(); i++) {
            mKeyValues.add(new KeyValue(mResult.keyAt(i), mResult.valueAt(i)));
        }
        setResult(RESULT_OK, new Intent().putExtra(TAG, mKeyValues));
        finish();
    }

    /**
     * Builds the launch intent; typeArea true opens area search, false chain-shop search.
     */
    public static Intent getIntent(Context context, boolean typeArea) {
        Intent intent = new Intent(context, MerchantSearchAgencyActivity.class);
        intent.putExtra(Intent.EXTRA_SUBJECT, typeArea);
        return intent;
    }
}
