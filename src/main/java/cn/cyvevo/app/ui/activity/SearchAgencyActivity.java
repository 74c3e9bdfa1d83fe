/*
 * Lets the user search for a store or shop brand by typing and returns the picked ShopInfo to the
 * caller as an activity result. The two static builders fill the intent extras that initViews
 * reads: search mode "m", city, organisation, location, stockist flag and autocomplete threshold.
 * Each text change runs mEtShopNameWatcher, which picks a search mode, builds a query and calls
 * api.getShopInfo. On response it may append one id-0 entry, installs a fresh adapter, and binds
 * an item click listener to that response list. A click stores the item in mShopInfo and ends
 * through setResultAndFinish, either directly or after a confirm dialog.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.model.ShopInfo;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.view.CustomAutoCompleteTextView;
import cn.cyvevo.app.utils.MyLog;

import com.android.volley.Response;

import java.util.List;

public class SearchAgencyActivity extends ToolBarActivity {

    private CustomAutoCompleteTextView inputView;
    /**
     * Set on every text change and read again by the response and click callbacks, so all three
     * see the mode of the latest change.
     */
    private String mSearchMode;
    private LBS mLBS;
    private int mCityId;
    private String mOrgName;
    private int mOrgId;
    /**
     * Reset to null on each text change and set by an item click; setResultAndFinish reads it and
     * needs it non-null.
     */
    private ShopInfo mShopInfo;
    private boolean mStockist;
    private ImageView mBtnImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.reg_search_agency_activity);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.search);
        Intent data = getIntent();
        String hint = data.getStringExtra(Intent.EXTRA_TEXT);
        String keyword = data.getStringExtra(Intent.EXTRA_TITLE);
        // getShopBandIntent sets no city, org or location, so in that flow these fall back to 0,
        // null and null.
        mCityId = getIntent().getIntExtra("city_id", 0);
        mOrgName = getIntent().getStringExtra("orgname");
        mOrgId = getIntent().getIntExtra("org_id", 0);
        mLBS = getIntent().getParcelableExtra(LBS.TAG);
        mStockist = getIntent().getBooleanExtra("stocklist", false);

        // This view is never placed in a layout; only its drawable is used, as the clear icon on
        // the right of the input.
        mBtnImage = new ImageView(this);
        mBtnImage.setImageResource(R.drawable.ic_dialog_close);
        mBtnImage.setBackgroundColor(getResources().getColor(R.color.orange));


        inputView = (CustomAutoCompleteTextView) findViewById(android.R.id.edit);
        // The watcher is attached before setText below, so setting the initial keyword already
        // starts the first search.
        inputView.addTextChangedListener(mEtShopNameWatcher);
        inputView.setHint(hint);
        inputView.setThreshold(getIntent().getIntExtra(EXTRA_THRESHOLD, 1));
        inputView.setText(keyword);
        // Puts the cursor after the preset keyword; keyword must be non-null here.
        inputView.setSelection(keyword.length());
        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (inputView.getCompoundDrawables()[2] != null) {
                        // True when the touch lies inside the right compound drawable, between
                        // width minus total right padding and width minus plain right padding;
                        // e.g. width 400, paddingRight 10, totalPaddingRight 60 gives the range
                        // 340 to 390.
                        boolean isInnerWidth = ((event.getX() > (inputView.getWidth() - inputView.getTotalPaddingRight())) && (event.getX() < ((inputView.getWidth() - inputView.getPaddingRight()))));
                        // 点击到右侧清除图标时清空输入
                        if (isInnerWidth) {
                            inputView.setText("");
                        }
                    }
                }
                // Returning false leaves the touch to the view's normal handling, such as focus
                // and cursor placement.
                return false;
            }
        });

    }

    private TextWatcher mEtShopNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            final boolean isEmpty = TextUtils.isEmpty(s);
            // With a location and empty text it searches around; otherwise it uses the mode from
            // the intent, so the shop-brand flow, which passes no location, always stays in its
            // own mode.
            mSearchMode = (mLBS != null && isEmpty) ? "searchAround" : getIntent().getStringExtra("m");
            // The clear icon is shown only while there is text.
            inputView.setCompoundDrawablesWithIntrinsicBounds(null, null, isEmpty ? null : mBtnImage.getDrawable(), null);
            mShopInfo = null;
            // Brand searches and searches without an org id send the raw text; otherwise the org
            // name is joined with a plus, e.g. org name "A" and text "b" give "A+b", and empty
            // text gives just "A".
            CharSequence query = mSearchMode.equals("searchShopbrand") || (mOrgId == 0) ? s : (mOrgName + (isEmpty ? "" : "+" + s));
            api.getShopInfo(mSearchMode, mCityId, query.toString(), mLBS,
                    new Response.Listener<List<ShopInfo>>() {
                        @Override
                        public void onResponse(final List<ShopInfo> response) {
                            // Adds an id-0 entry after the results, one per mode: in brand mode
                            // the typed text as a single entry, in store or around mode an entry
                            // for the user's own address.
                            if (mSearchMode.equals("searchShopbrand")) {
                                response.add(new ShopInfo(0, getString(mStockist ? R.string.reg_drugstore_search_single : R.string.reg_drugstore_search_single_company)));
                            } else if (mSearchMode.equals("searchStore") || mSearchMode.equals("searchAround")) {
                                response.add(new ShopInfo(0,
                                        getString(R.string.reg_drugstore_address_mine_item), getString(R.string.reg_drugstore_address_mine_detail)));
                            }

                            ShopInfoAdapter adapter = new ShopInfoAdapter(SearchAgencyActivity.this, R.layout.reg_autocomplete_item, response);
                            inputView.setAdapter(null);
                            inputView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            // The listener is rebuilt per response and captures that list and the
                            // text, so positions always index the list now shown.
                            inputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> paranet, View view, int position, long id) {
                                    if (position != -1) {
                                        mShopInfo = response.get(position);
                                        // Choosing the id-0 brand entry keeps the typed text as
                                        // the name; the watcher is removed around setText so no
                                        // new search starts and mShopInfo is not reset, then
                                        // re-added after the dialog is shown.
                                        if (mSearchMode.equals("searchShopbrand") && mShopInfo.id == 0) {
                                            mShopInfo.name = s.toString();
                                            inputView.removeTextChangedListener(mEtShopNameWatcher);
                                            inputView.setText(mShopInfo.name);
                                            LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
                                            dialog.setMessage(R.string.reg_drugstore_search_single_confirm);
                                            // Only the positive button returns the result; the
                                            // negative one just closes the dialog so the user can
                                            // keep typing.
                                            dialog.setPositiveButton(R.string.submit_directly, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    setResultAndFinish();
                                                }
                                            });
                                            dialog.setNegativeButton(R.string.try_again, null);
                                            dialog.show(getSupportFragmentManager());
                                            inputView.addTextChangedListener(mEtShopNameWatcher);
                                        } else {
                                            // An entry with no gdid takes the typed text as both
                                            // name and address; the watcher is not re-added since
                                            // the activity finishes next.
                                            if ((mSearchMode.equals("searchStore") || mSearchMode.equals("searchAround")) && TextUtils.isEmpty(mShopInfo.gdid)) {
                                                mShopInfo.name = s.toString();
                                                mShopInfo.addr = mShopInfo.name;
                                                inputView.removeTextChangedListener(mEtShopNameWatcher);
                                                inputView.setText(mShopInfo.addr);
                                            }
                                            setResultAndFinish();
                                        }
                                    }
                                }
                            });
                        }
                    });
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending api requests tagged ShopInfo.TAG when the activity goes away.
        api.cancelAll(ShopInfo.TAG);
    }

    private void setResultAndFinish() {
        MyLog.d(this, mShopInfo.dump());
        // The caller reads the picked ShopInfo from the result under ShopInfo.TAG.
        setResult(RESULT_OK, new Intent().putExtra(ShopInfo.TAG, mShopInfo));
        finish();
    }

    public static final String EXTRA_THRESHOLD = "extra_threshold";

    /**
     * Builds a store search: mode searchStore, threshold 0, plus city, org and location; a
     * non-null lbs makes empty text search around that location.
     */
    public static Intent getStoreIntent(Context context, int cityId, CharSequence hint, CharSequence keyword, CharSequence orgName, int orgId, LBS lbs) {
        Intent ret = new Intent(context, SearchAgencyActivity.class);
        ret.putExtra(Intent.EXTRA_TEXT, hint);
        ret.putExtra(Intent.EXTRA_TITLE, keyword);
        ret.putExtra("m", "searchStore");
        ret.putExtra("city_id", cityId);
        ret.putExtra("orgname", orgName);
        ret.putExtra("org_id", orgId);
        ret.putExtra(LBS.TAG, lbs);
        ret.putExtra(EXTRA_THRESHOLD, 0);
        return ret;
    }

    public static Intent getShopBandIntent(Context context, boolean stocklist, CharSequence shopbrand) {
        Intent ret = new Intent(context, SearchAgencyActivity.class);
        // The hint depends on the stockist flag, which the response callback also uses to pick the
        // text of the appended entry.
        ret.putExtra(Intent.EXTRA_TEXT, context.getString(stocklist ? R.string.reg_drugstore_search_hint : R.string.reg_company_search_hint));
        ret.putExtra(Intent.EXTRA_TITLE, shopbrand);
        ret.putExtra("m", "searchShopbrand");
        ret.putExtra("stocklist", stocklist);
        return ret;
    }

    /**
     * Inflates a new row on every call, ignoring convertView, and shows each item's
     * toDisplayString in android.R.id.text1, which the row layout must contain.
     */
    class ShopInfoAdapter extends ArrayAdapter<ShopInfo> {
        private int mResourceId;

        public ShopInfoAdapter(Context context, int textViewResourceId, List<ShopInfo> users) {
            super(context, textViewResourceId, users);
            mResourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShopInfo user = getItem(position);
            View view = getLayoutInflater().inflate(mResourceId, null);
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(user.toDisplayString(getContext()));
            return view;
        }
    }
}
