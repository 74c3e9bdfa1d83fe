/*
 * Builds a merchant task from a form, checks it and submits it through api. The task is either
 * goods or tickets, chosen by the TaskKind extra of the launching intent. onViewCreated binds the
 * views, restores a saved draft from PrefUtil and applies defaults. onClick opens pickers under
 * request codes that onActivityResult matches to merge the results into mInfo and its chip rows.
 * The publish button runs submitTask, then execSubmitTask; a 20041 reply opens a WeChat top-up
 * dialog, and the pay result arriving on the "action_pay_resp" local broadcast re-runs
 * execSubmitTask. onDestroyView saves mInfo back as the draft.
 */
package cn.cyvevo.app.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.model.merchant.AreaStoreInfo;
import cn.cyvevo.app.model.merchant.KeyValue;
import cn.cyvevo.app.model.merchant.MerchantInfo;
import cn.cyvevo.app.ui.activity.MerchantSearchAgencyActivity;
import cn.cyvevo.app.ui.activity.WeexDrawerActivity;
import cn.cyvevo.app.ui.dialog.LHBSingleInputDialog;
import cn.cyvevo.app.ui.view.LHBAddAndSubView;
import cn.cyvevo.app.ui.view.LHBSpinner;
import cn.cyvevo.app.ui.view.MerchantSearchItem;
import cn.cyvevo.app.ui.view.WordWrapView;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.utils.StringUtils;
import cn.cyvevo.app.wxapi.WXApi;
import cn.cyvevo.app.wxapi.WXPay;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Serves as the click listener for the publish button, the image view and each picker trigger, and
 * as the callback of the tip stepper, so one onClick switch and onInputTextChanged handle them
 * all.
 */
public class MerchantPublishFragment extends BaseFragment
        implements View.OnClickListener, LHBAddAndSubView.CallBack {

    /**
     * Shows the total cost string that updateMoneyResult rebuilds whenever quantity or tip
     * changes.
     */
    private TextView resultView;
    private EditText titleView;
    private EditText extraInfoView;
    private LHBSpinner categoryView;
    private EditText factoryView;
    private EditText specView;
    /**
     * Per-unit tip stepper; its input value feeds both the cost preview and mInfo.tip, and its
     * lower bound is mMinTips.
     */
    private LHBAddAndSubView tipsView;
    private EditText quantityView;
    private CheckBox clerkView;
    private CheckBox shopKeeperView;
    private CheckBox shopAdminView;
    /**
     * Chip rows for areas, shop brands, stores and contacts; the bind methods rebuild the first
     * three from scratch.
     */
    private WordWrapView zoneView;
    private WordWrapView chainShopView;
    private WordWrapView storeView;
    private WordWrapView contactView;
    /**
     * Sections shown or hidden by the three radio buttons; the area choice reveals both areaLayout
     * and shopbrandLayout.
     */
    private View areaLayout;
    private View shopbrandLayout;
    private View storeLayout;
    private RadioButton areaRadioButton;
    private RadioButton storeRadioButton;
    private View contactLayout;
    private RadioButton contactRadioButton;
    private NetworkImageView uploadThumbnailView;

    /**
     * Add buttons that sit as the last child of their chip row; removeAllViews in the bind methods
     * drops them, so those methods append them again.
     */
    private ImageView addZone;
    private ImageView addChainShop;
    private ImageView addStore;
    private ImageView addContact;
    /**
     * The task being edited, shared by every listener and callback here; fillTempInfo may replace
     * it with a restored draft, so handlers read the field at call time rather than capturing the
     * object.
     */
    private MerchantInfo mInfo;
    /**
     * Each role checkbox carries its User.Role as its tag; checking stores the role's value with
     * the box label in roleIds, unchecking removes that value, and submitTask refuses an empty
     * roleIds.
     */
    private CompoundButton.OnCheckedChangeListener mRolesCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    User.Role role = (User.Role)buttonView.getTag();
                    if( isChecked )
                        mInfo.roleIds.append(role.value, buttonView.getText());
                    else
                        mInfo.roleIds.remove(role.value);
                }
            };
    /**
     * Tip written into the stepper as the last step of onViewCreated, so it also replaces a tip
     * restored from a draft.
     */
    private static final int DEFAULT_AMT = 250;
    private Task.TaskKind mTaskKind;
    /**
     * Ticket subtype picked by the category listener; the goods path never assigns it, so
     * getMerchantMinTip gets null there.
     */
    private Task.Type mType;
    private boolean mIsTaskGoods;
    private View mTrTaskType;
    private String [] mTicketHints;
    private ExpData mExpData;
    /**
     * Lowest tip accepted by submitTask; the ticket category listener recomputes it for each
     * ticket subtype.
     */
    private int mMinTips;
    private int mMinQuantity;
    /**
     * Pending WeChat payment; it is set just before the pay request and cleared after one matching
     * success, so a repeated broadcast does not submit twice.
     */
    private WXPay mWxpay;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView; rebuilds PayResp from the
     * bundle stored under its class simple name and resubmits only when errCode is 0 and the
     * pending payment accepts the response through ensurePrePayId.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PayResp resp = new PayResp(intent.getBundleExtra(PayResp.class.getSimpleName()));
            if( resp.errCode == 0
                    && mWxpay != null && mWxpay.ensurePrePayId(resp) ){
                execSubmitTask();
                mWxpay = null;
            }
        }
    };

    /**
     * Attached to the quantity field so every keystroke recomputes the cost preview and, through
     * ensureQuantityInput, mInfo.quantity.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateMoneyResult();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.merchant_publish_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before any view setup because setChecked, setSelection and setText below fire
        // listeners that write into mInfo.
        mInfo = new MerchantInfo();
        mExpData = getApp().getExpData();
        // The launching intent must carry a TaskKind under its class simple name; without it
        // mTaskKind is null and the equals call on the next line throws.
        mTaskKind = (Task.TaskKind) getActivity().getIntent().getSerializableExtra(Task.TaskKind.class.getSimpleName());
        mIsTaskGoods = mTaskKind.equals(Task.TaskKind.GOODS);

        mTrTaskType = view.findViewById(R.id.tr_tasktype);
        resultView = (TextView) view.findViewById(R.id.quantityResultView);
        titleView = (EditText) view.findViewById(R.id.titleView);
        categoryView = (LHBSpinner) view.findViewById(R.id.categoryView);
        areaLayout = view.findViewById(R.id.areaLayout);
        shopbrandLayout = view.findViewById(R.id.shopbrandLayout);
        storeLayout = view.findViewById(R.id.storeLayout);
        contactLayout = view.findViewById(R.id.contactLayout);
        // Derives all four visibilities from the current radio states rather than from buttonView,
        // so the sections match whichever button fired.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                areaLayout.setVisibility(areaRadioButton.isChecked() ? View.VISIBLE : View.GONE);
                shopbrandLayout.setVisibility(areaRadioButton.isChecked() ? View.VISIBLE : View.GONE);
                storeLayout.setVisibility(storeRadioButton.isChecked() ? View.VISIBLE : View.GONE);
                contactLayout.setVisibility(contactRadioButton.isChecked() ? View.VISIBLE : View.GONE);
            }
        };
        storeRadioButton = (RadioButton) view.findViewById(R.id.storeRadioButton);
        storeRadioButton.setOnCheckedChangeListener(onCheckedChangeListener);
        contactRadioButton = (RadioButton) view.findViewById(R.id.contactRadioButton);
        contactRadioButton.setOnCheckedChangeListener(onCheckedChangeListener);
        areaRadioButton = (RadioButton) view.findViewById(R.id.areaRadioButton);
        areaRadioButton.setOnCheckedChangeListener(onCheckedChangeListener);
        // Comes after all three radio fields are assigned, because the listener it fires reads
        // each of them.
        areaRadioButton.setChecked(true);

        extraInfoView = (EditText)view.findViewById(R.id.extraInfoView);
        // Goods never use the extra input; for tickets the category listener switches it between
        // VISIBLE and INVISIBLE.
        extraInfoView.setVisibility(mIsTaskGoods ? View.GONE : View.VISIBLE);
        mTicketHints = getResources().getStringArray(R.array.tickets_type_hint);
        TextView unionTextView = (TextView) view.findViewById(R.id.unionTextView);
        unionTextView.setText(getApp().getExpData().tipunit);
        // Goods use a fixed category list; ensureInfo later turns the selected position into a
        // Task.Type.
        if( mTaskKind.equals(Task.TaskKind.GOODS) ) {
            categoryView.addAll(R.array.merchant_goods_types);
            categoryView.setSelection(1);
        }
        else {
            unionTextView.append(getString(R.string.ticket_unit_extra));
            categoryView.addAll(R.array.tickets_types);
            // Sets the extra input and mType for each ticket category position.
            categoryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // The extra input is shown only for positions 2, 3 and 4. Its hint comes from
                    // mTicketHints at position - 1, so the hint array must have at least 4
                    // entries.
                    boolean isValidPos = position > 1 && position < 5;
                    extraInfoView.setVisibility(isValidPos ? View.VISIBLE : View.INVISIBLE);
                    if (isValidPos) {
                        extraInfoView.setHint(mTicketHints[position - 1]);
                    }
                    // Clearing the text and min_number on each change keeps a value typed for one
                    // ticket type from being sent with another.
                    extraInfoView.setText("");
                    mInfo.min_number = 0;
                    // Positions 0 and 1 both map to TICKET_SIMPLE. Position 5 sets TICKET_WARRANTY
                    // but falls outside isValidPos, so its extra input stays hidden. For example,
                    // position 3 gives TICKET_UNION with free text of up to 14 characters.
                    switch (position) {
                        case 2:
                            extraInfoView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                            extraInfoView.setInputType(InputType.TYPE_CLASS_NUMBER);
                            mType = Task.Type.TICKET_COURSE;
                            break;
                        case 3:
                            extraInfoView.setInputType(InputType.TYPE_CLASS_TEXT);
                            extraInfoView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                            mType = Task.Type.TICKET_UNION;
                            break;
                        case 4:
                            extraInfoView.setInputType(InputType.TYPE_CLASS_NUMBER);
                            extraInfoView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                            mType = Task.Type.TICKET_STOCK;
                            break;
                        case 5:
                            mType = Task.Type.TICKET_WARRANTY;
                            break;
                        default:
                            mType = Task.Type.TICKET_SIMPLE;
                            break;
                    }
                    // tipsView is assigned only further down in onViewCreated, so this relies on
                    // the listener not running before that point.
                    mMinTips = mExpData.getMerchantMinTip(mType);
                    tipsView.setInfo(mMinTips);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            categoryView.setSelection(1);
        }
        factoryView = (EditText)view.findViewById(R.id.factoryView);
        specView = (EditText)view.findViewById(R.id.specView);

        tipsView = (LHBAddAndSubView) view.findViewById(R.id.addSubView);
        // On the goods path mType is still null here, so the minimum tip comes from
        // getMerchantMinTip(null).
        mMinTips = mExpData.getMerchantMinTip(mType);
        mMinQuantity = mExpData.getMerchantMinQuantity(mTaskKind);
        tipsView.setInfo(mMinTips);
        tipsView.setCallBack(this);

        quantityView = (EditText)view.findViewById(R.id.quantityView);
        quantityView.addTextChangedListener(mTextWatcher);
        // The watcher is attached first, so this setText fills mInfo.quantity and the preview;
        // tipsView and resultView must already be assigned for that call.
        quantityView.setText(String.valueOf(mMinQuantity));
        quantityView.setHint(getString(R.string.merchant_publish_quantity_hint, mMinQuantity));

        uploadThumbnailView = (NetworkImageView) view.findViewById(R.id.upload_thumb_image);
        uploadThumbnailView.setOnClickListener(this);
        uploadThumbnailView.setDefaultImageResId(R.drawable.ic_merchant_demo2);
        TextView uploadTitle = (TextView) view.findViewById(R.id.up_hint);
        TextView exampleViewHint = (TextView) view.findViewById(R.id.exampleViewHint);
        TextView uploadImageViewHint = (TextView) view.findViewById(R.id.uploadImageTextView);
        ImageView uploadImageDemo = (ImageView) view.findViewById(R.id.up_demo_image);
        // The demo image and the three captions switch between the goods example texts and the
        // ticket product texts.
        uploadImageDemo.setImageResource(mIsTaskGoods ? R.drawable.ic_merchant_demo : R.drawable.ic_merchant_ticket_demo);
        uploadTitle.setText(mIsTaskGoods ? R.string.merchant_publish_example_title : R.string.merchant_publish_product_title);
        exampleViewHint.setText(mIsTaskGoods ? R.string.merchant_publish_example_hint : R.string.merchant_publish_product_hint);
        uploadImageViewHint.setText(mIsTaskGoods ? R.string.merchant_publish_your_example : R.string.merchant_publish_your_product);

        // Tags are set before the listeners are attached, because mRolesCheckedChangeListener
        // casts the tag to User.Role.
        clerkView = (CheckBox)view.findViewById(R.id.clerkView);
        clerkView.setTag(User.Role.CLERK);
        shopKeeperView = (CheckBox)view.findViewById(R.id.shopKeeperView);
        shopKeeperView.setTag(User.Role.SHOPKEEPER);
        shopAdminView = (CheckBox)view.findViewById(R.id.shopAdminView);
        shopAdminView.setTag(User.Role.SHOPADMIN);
        clerkView.setOnCheckedChangeListener(mRolesCheckedChangeListener);
        shopKeeperView.setOnCheckedChangeListener(mRolesCheckedChangeListener);
        shopAdminView.setOnCheckedChangeListener(mRolesCheckedChangeListener);

        zoneView = (WordWrapView)view.findViewById(R.id.zoneView);
        chainShopView = (WordWrapView)view.findViewById(R.id.chainShopView);
        storeView = (WordWrapView) view.findViewById(R.id.storeView);
        contactView = (WordWrapView) view.findViewById(R.id.contactView);
        // Computes the first preview before any draft or default tip is applied; later setText and
        // stepper callbacks refresh it.
        updateMoneyResult();
        view.findViewById(R.id.publishButton).setOnClickListener(this);

        // The add buttons for chain shops, zones and stores are built in code and appended last;
        // the button and its row share an id case in onClick, so both open the same picker.
        addChainShop = new ImageView(getContext());
        addChainShop.setImageResource(R.drawable.ic_add_rect);
        addChainShop.setBackgroundResource(R.drawable.bg_corner_gray);
        addChainShop.setId(R.id.add_chain_shop);
        addChainShop.setOnClickListener(this);
        chainShopView.addView(addChainShop);
        chainShopView.setOnClickListener(this);

        addZone = new ImageView(getContext());
        addZone.setImageResource(R.drawable.ic_add_rect);
        addZone.setBackgroundResource(R.drawable.bg_corner_gray);
        addZone.setId(R.id.add_zone);
        addZone.setOnClickListener(this);
        zoneView.addView(addZone);
        zoneView.setOnClickListener(this);

        addStore = new ImageView(getContext());
        addStore.setImageResource(R.drawable.ic_add_rect);
        addStore.setBackgroundResource(R.drawable.bg_corner_gray);
        addStore.setId(R.id.add_store);
        addStore.setOnClickListener(this);
        storeView.addView(addStore);
        storeView.setOnClickListener(this);

        // The contact add button comes from the layout instead of being appended; bindTelTagsView
        // adds contact chips to contactView after it.
        addContact = (ImageView) view.findViewById(R.id.add_contact);
        addContact.setImageResource(R.drawable.ic_add_rect);
        addContact.setBackgroundResource(R.drawable.bg_corner_gray);
        addContact.setId(R.id.add_contact);
        addContact.setOnClickListener(this);
        contactView.setOnClickListener(this);

        // Only prompts about registration when the screen opens; submitTask repeats the check and
        // stops if it fails.
        ActionRouter.from(getActivity()).checkRegisterPart(ExpData.RegisterPart.P1);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mBroadcastReceiver, new IntentFilter("action_pay_resp"));
        // Drafts for goods and tickets are kept under separate keys. The restore runs after every
        // view and listener exists, so the texts it sets also refresh the preview.
        fillTempInfo(PrefUtil.get(getContext()).getMerchantTempInfo(mIsTaskGoods ? "key_merchant_goods_temp" : "key_merchant_ticket_temp"));
        // 默认选中
        clerkView.setChecked(true);
        shopKeeperView.setChecked(true);
        shopAdminView.setChecked(true);
        tipsView.setValue(DEFAULT_AMT);
    }

    /**
     * Request codes are 1000 for areas, 2000 for shop brands, 3000 for stores, 4000 for a contact
     * and 3 for the image; onActivityResult switches on the same numbers, so they must stay
     * paired.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_chain_shop:
            case R.id.chainShopView:
                IntentBuilder.from(getActivity())
                        .getMerchantSearchAgencyIntent(false, mInfo.shopBrands)
                        .startActivityForResult(this, 2000);
                break;
            case R.id.add_contact:
                IntentBuilder.from(getActivity())
                        .getMerchantContactIntent()
                        .startActivityForResult(this, 4000);
                break;
            case R.id.add_store:
            case R.id.storeView:
                // The store picker needs the user's location first; it is fetched behind a
                // progress dialog, and a null response opens no picker.
                api.showProgressDlg(getActivity(), R.string.operating, false).getUserArea(new Response.Listener<LBS>() {
                    @Override
                    public void onResponse(LBS response) {
                        if( response != null )
                            IntentBuilder.from(getActivity())
                                .getMerchantSearchAgencyNewIntent(false, response, mInfo.stores)
                                .startActivityForResult(MerchantPublishFragment.this, 3000);
                    }
                });

                break;
            case R.id.add_zone:
            case R.id.zoneView:
                // The area picker gets true and no location, plus the current area list.
                IntentBuilder.from(getActivity())
                        .getMerchantSearchAgencyNewIntent(true, null, mInfo.areas)
                        .startActivityForResult(this, 1000);
                break;
            case R.id.publishButton:
                submitTask();
                break;
            case R.id.upload_thumb_image:
                IntentBuilder.from(getActivity())
                    .getUploadImageIntent().startActivityForResult(this, 3);
                break;
        }
    }

    /**
     * Restores a saved draft into the form; null leaves the defaults.
     */
    private void fillTempInfo(MerchantInfo tempInfo) {
        if( tempInfo != null ) {
            // A stored quantity of 0 is replaced by the minimum quantity before it reaches the
            // field.
            tempInfo.quantity = tempInfo.quantity == 0 ? mMinQuantity : tempInfo.quantity;
            titleView.setText(tempInfo.title);
            if (mIsTaskGoods) {
                // indexOf gives the draft's position among Task.Type, and -1 leaves the spinner as
                // it is. The goods list has no GOODS_SHOOT_GAMES entry, so positions at or after
                // it shift down by one, then 1 is added for the first spinner entry. If that entry
                // is at index k, type k+2 becomes position k+2. Ticket drafts leave the category
                // unchanged.
                int taskType = Task.Type.indexOf(tempInfo.categorylevel2_id);
                if( taskType != -1 ) {
                    if (taskType >= Task.Type.indexOf(Task.Type.GOODS_SHOOT_GAMES.value))
                        taskType--;
                    categoryView.setSelection(taskType + 1);
                }
            }
            factoryView.setText(tempInfo.factory);
            specView.setText(tempInfo.spec);
            tipsView.setValue(tempInfo.tip);
            quantityView.setText(String.valueOf(tempInfo.quantity));
            uploadThumbnailView.setImageUrl(tempInfo.getExampleUrl(), api.getImageLoader());
            // These bind calls copy the draft lists into the old mInfo while rebuilding the chips;
            // the draft already holds the same lists, so the swap below leaves views and data in
            // agreement.
            bindChainShopViews(tempInfo.shopBrands);
            bindZoneViews(tempInfo.areas);
            bindStoreViews(tempInfo.stores);
            bindTelTagsView(tempInfo.telTags.toArray(new KeyValue[tempInfo.telTags.size()]));
            this.mInfo = tempInfo;
            MyLog.d(this, mInfo.toString());
        }
    }

    /**
     * Copies the form fields into mInfo and returns it. Both submitTask and the draft save in
     * onDestroyView use it.
     */
    private MerchantInfo ensureInfo() {
        mInfo.title = titleView.getText().toString();
        // Spinner position minus one. For tickets it is shifted by TICKET_SIMPLE's index, so
        // position 1 maps to TICKET_SIMPLE and later positions to the types after it in enum
        // order. That order must match the spinner list.
        int taskType = categoryView.getSelectedItemPosition() - 1;
        if( !mIsTaskGoods ) {
            mInfo.categorylevel2_id = Task.Type.TICKET_SIMPLE.value;
            taskType += Task.Type.indexOf(Task.Type.TICKET_SIMPLE.value);
        }
        // A goods placeholder at position 0 gives -1 and keeps categorylevel2_id as it was. The
        // increment reverses the skipped GOODS_SHOOT_GAMES step in fillTempInfo: if that entry is
        // at index k, position k+2 gives k+1 and then k+2.
        if( taskType != -1 && taskType  <= Task.Type.values().length ) {
            if( mIsTaskGoods && taskType >= Task.Type.indexOf(Task.Type.GOODS_SHOOT_GAMES.value) )
                taskType++;
            mInfo.categorylevel2_id = Task.Type.values()[taskType].value;
        }
        // Union tickets keep the text as combine_name; any other type parses it into min_number.
        // Empty or non-numeric text leaves min_number as it was, which the category listener
        // resets to 0.
        if( mInfo.categorylevel2_id == Task.Type.TICKET_UNION.value )
            mInfo.combine_name = extraInfoView.getText().toString();
        else
            try {
                mInfo.min_number = Integer.parseInt(extraInfoView.getText().toString());
            }
            catch (Exception e){}
        MyLog.d(this, "taskType:" + mInfo.categorylevel2_id);
        mInfo.factory = factoryView.getText().toString();
        mInfo.spec = specView.getText().toString();
        // Quantity is not read here; ensureQuantityInput keeps mInfo.quantity current on every
        // quantity change.
        mInfo.tip = tipsView.getInputValue();
        mInfo.categorylevel1_id = mTaskKind.value;
        return mInfo;
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast, usually focuses the field
     * and stops. An empty spec is not an error; it becomes the no-limit text.
     */
    private void submitTask() {
        if( !ActionRouter.from(getActivity()).checkRegisterPart(ExpData.RegisterPart.P1) )
            return;
        ensureInfo();
        if( TextUtils.isEmpty(mInfo.spec) )
            mInfo.spec = getString(R.string.no_limited);
        if( TextUtils.isEmpty(mInfo.title) ) {
            AppUtils.shortToast(getApp(), R.string.merchant_publish_title_invalid);
            titleView.requestFocus();
            return;
        }
        else if ( mInfo.categorylevel2_id == Task.Type.TICKET_COURSE.value ) {
            // For example, with course_ticket_sale_max at 10, a course count of 0 or 12 is
            // rejected and 10 passes.
            if( mInfo.min_number <= 0 || mInfo.min_number > mExpData.course_ticket_sale_max) {
                AppUtils.shortToast(getApp(), getString(R.string.merchant_publish_max_sale_hint, String.valueOf(mExpData.course_ticket_sale_max)));
                extraInfoView.requestFocus();
                return;
            }
        }
        else if ( mInfo.categorylevel2_id == Task.Type.TICKET_UNION.value ) {
            if ( TextUtils.isEmpty(mInfo.combine_name) ) {
                AppUtils.shortToast(getApp(), R.string.merchant_publish_combinename_hint);
                extraInfoView.requestFocus();
                return;
            }
        }
        else if ( mInfo.categorylevel2_id == Task.Type.TICKET_STOCK.value ) {
            if ( mInfo.min_number <= 0 ) {
                AppUtils.shortToast(getApp(), R.string.merchant_publish_min_stock_hint);
                extraInfoView.requestFocus();
                return;
            }
        }
        if( TextUtils.isEmpty(mInfo.factory) ) {
            AppUtils.shortToast(getApp(), R.string.merchant_publish_factory_hint);
            factoryView.requestFocus();
            return;
        }
        if( mInfo.tip < mMinTips ) {
            AppUtils.shortToast(getApp(), getString(R.string.merchant_publish_tips_invalid,
                    Formatter.get(getApp()).formatPrice(mMinTips)));
            tipsView.requestFocus();
            return;
        }
        if( mInfo.quantity < mMinQuantity  ) {
            AppUtils.shortToast(getApp(), getString(R.string.merchant_publish_quantity_hint, mMinQuantity));
            quantityView.requestFocus();
            return;
        }
        // Course and stock tickets need at least min_number tasks; a course minimum of 5 with a
        // quantity of 3 is rejected. Other types skip this check.
        if( mInfo.quantity < mInfo.min_number ) {
            if( mInfo.categorylevel2_id == Task.Type.TICKET_COURSE.value) {
                AppUtils.shortToast(getApp(), R.string.merchant_publish_task_lessthan_course_hint);
                quantityView.requestFocus();
                return;
            }
            else if( mInfo.categorylevel2_id == Task.Type.TICKET_STOCK.value) {
                AppUtils.shortToast(getApp(), R.string.merchant_publish_task_lessthan_stock_hint);
                quantityView.requestFocus();
                return;
            }
        }
        // example_path is only set after a successful upload in onActivityResult, so publishing
        // needs that upload first.
        if( TextUtils.isEmpty(mInfo.example_path) ) {
            AppUtils.shortToast(getApp(), mIsTaskGoods ? R.string.merchant_publish_upload_example_error : R.string.merchant_publish_upload_product_error);
            return;
        }
        if( mInfo.roleIds.size() <= 0 ) {
            AppUtils.shortToast(getApp(), R.string.merchant_publish_please_select_role);
            return;
        }
        execSubmitTask();
    }

    /**
     * Shared by the publish button and the paid resubmit from the broadcast receiver; it sends
     * mInfo as it is, without checking it again.
     */
    private void execSubmitTask() {
        api.showProgressDlg(getActivity(), R.string.operating, false)
                .submitMerchantTask(mInfo, new Response.Listener<MerchantInfo>() {
                    @Override
                    public void onResponse(final MerchantInfo response) {
                        // On success the activity returns the new task, with its name taken from
                        // the form title, after a reload broadcast, and finishes.
                        if (response.success()) {
                            Intent data = new Intent();
                            Task task = new Task(response.task_id, response.categorylevel1_id, 0);
                            task.name = mInfo.title;
                            data.putExtra(Task.TAG, task);
                            WeexDrawerActivity.sendReloadBroadCast(getActivity());
                            getActivity().setResult(Activity.RESULT_OK, data);
                            getActivity().finish();
                        } else if( response.errCode == 20041 ) {
                            final float needtoPay = new BigDecimal(response.recharge).divide(new BigDecimal(100)).floatValue();
                            LHBSingleInputDialog dialog = LHBSingleInputDialog.build();
                            dialog.setTitle(R.string.merchant_finance_wechat);
                            dialog.setTitleTips(
                                    getString(
                                            R.string.merchant_publish_money_not_enough,
                                            Formatter.get(getContext()).formatPrice(response.recharge)));
                            dialog.setInputLableView(R.string.amount_unit);
                            dialog.setInputViewHint(R.string.merchant_input_amount_hint);
                            dialog.setInputViewText(String.valueOf(needtoPay));
                            dialog.setOnInputDialogListener(new LHBSingleInputDialog.OnInputDialogListener() {
                                @Override
                                public boolean onValidateInput(CharSequence text) {
                                    float amt = 0;
                                    try {
                                        amt = Float.parseFloat(text.toString());
                                    }
                                    catch (NumberFormatException e) {}
                                    // Unparseable text counts as 0, so the dialog only accepts an
                                    // amount of at least the shortfall.
                                    return amt >= needtoPay;
                                }

                                @Override
                                public void onResult(CharSequence text) {
                                    // The pay request always uses response.recharge; the typed
                                    // amount only gates the dialog.
                                    api.getWxMpPayPara(response.recharge, new Response.Listener<WXPay>() {
                                        @Override
                                        public void onResponse(WXPay response) {
                                            // mWxpay is stored before requestPay so the receiver
                                            // can match the later pay broadcast to this payment.
                                            WXApi.get(getContext()).requestPay(mWxpay = response);
                                        }
                                    });
                                }
                            });
                            dialog.show(getFragmentManager());
                        } else AppUtils.shortToast(getApp(), response.errMsg);
                    }
                });
    }

    /**
     * Only RESULT_OK results are applied; a cancelled picker leaves mInfo and the chips untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    mInfo.uri = data.getData();
                    if (mInfo.uri != null) {
                        // Uploads the chosen image; on success the returned example and thumb
                        // paths go into mInfo and the preview loads the example URL.
                        api.showProgressDlg(getActivity(), R.string.operating, false).submitMerchantImages(mInfo, new Response.Listener<MerchantInfo>() {
                            @Override
                            public void onResponse(MerchantInfo response) {
                                if (response.success()) {
                                    mInfo.example_path = response.example_path;
                                    mInfo.thumb_path = response.thumb_path;
                                    uploadThumbnailView.setImageUrl(mInfo.getExampleUrl(), api.getImageLoader());
                                } else {
                                    AppUtils.shortToast(getApp(), response.errMsg);
                                }
                            }
                        });
                    } else
                        AppUtils.shortToast(getContext(), R.string.upload_image_uri_error);
                    break;
                case 1000:
                    // Areas and stores come back under AreaStoreInfo.TAG and shop brands under
                    // MerchantSearchAgencyActivity.TAG; a missing list arrives as null and the
                    // bind methods then change nothing.
                    ArrayList<KeyValue> areas = data.getParcelableArrayListExtra(AreaStoreInfo.TAG);
                    bindZoneViews(areas);
                    break;
                case 2000: {
                    ArrayList<KeyValue> shops = data.getParcelableArrayListExtra(MerchantSearchAgencyActivity.TAG);
                    bindChainShopViews(shops);
                }
                    break;
                case 3000:
                    ArrayList<KeyValue> stores = data.getParcelableArrayListExtra(AreaStoreInfo.TAG);
                    bindStoreViews(stores);
                    break;
                case 4000:
                    // A picked contact is added to the existing ones instead of replacing them.
                    KeyValue telTag = data.getParcelableExtra(KeyValue.TAG);
                    if (telTag != null)
                        bindTelTagsView(telTag);
                    break;
            }
        }
    }

    /**
     * Appends without clearing, unlike the other bind methods. Each chip gets a remove handler
     * that reads mInfo.telTags at click time, so it still works after fillTempInfo swaps mInfo.
     */
    private void bindTelTagsView(final KeyValue... telTags) {
        for(final KeyValue telTag : telTags) {
            mInfo.telTags.add(telTag);
            MerchantSearchItem menuItem = new MerchantSearchItem(getContext(), true, telTag);
            menuItem.setOnRemoveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeMenuItem(contactView, mInfo.telTags, telTag);
                }
            });
            contactView.addView(menuItem);
        }
    }

    /**
     * Finds the first MerchantSearchItem whose KeyValue id equals keyValue.id, removes that view
     * and removes keyValue from the list by equality. Returns false when no chip matches.
     */
    private boolean removeMenuItem(WordWrapView wordWrapView, ArrayList<KeyValue> mResult, KeyValue keyValue) {
        int count = wordWrapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = wordWrapView.getChildAt(i);
            if (view instanceof MerchantSearchItem) {
                MerchantSearchItem item = (MerchantSearchItem) view;
                if (item.keyValue.id == keyValue.id) {
                    wordWrapView.removeView(view);
                    mResult.remove(keyValue);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null means no change; an empty list clears the areas. Otherwise the list and the chips are
     * replaced together, and the add button is appended last. The shop-brand and store versions
     * below follow the same rules.
     */
    private void bindZoneViews(ArrayList<KeyValue> areas) {
        if (areas != null) {
            mInfo.areas.clear();
            zoneView.removeAllViews();
            if(!areas.isEmpty()) {
                mInfo.areas.addAll(areas);
                for (KeyValue keyValue : areas) {
                    zoneView.addView(new MerchantSearchItem(getContext(), false, keyValue));
                }
            }
            zoneView.addView(addZone);
        }
    }
    private void bindChainShopViews(ArrayList<KeyValue> values) {
        if (values != null) {
            mInfo.shopBrands.clear();
            chainShopView.removeAllViews();
            if(!values.isEmpty()) {
                mInfo.shopBrands.addAll(values);
                for (KeyValue keyValue : values) {
                    chainShopView.addView(new MerchantSearchItem(getContext(), false, keyValue));
                }
            }
            chainShopView.addView(addChainShop);
        }
    }
    private void bindStoreViews(ArrayList<KeyValue> values) {
        if (values != null) {
            mInfo.stores.clear();
            storeView.removeAllViews();
            if(!values.isEmpty()) {
                mInfo.stores.addAll(values);
                for (KeyValue keyValue : values) {
                    storeView.addView(new MerchantSearchItem(getContext(), false, keyValue));
                }
            }
            storeView.addView(addStore);
        }
    }

    /**
     * Resets quantity to 0 before parsing, so empty or non-numeric input counts as 0; the null
     * checks cover calls before mInfo or the field exists.
     */
    private int ensureQuantityInput() {
        if( mInfo != null ) {
            mInfo.quantity = 0;
            if( quantityView != null )
                try {
                    mInfo.quantity = Integer.valueOf(quantityView.getText().toString());
                }
                catch (NumberFormatException e) {}
            return mInfo.quantity;
        }
        else return 0;
    }

    /**
     * Only goods add the per-job fee job_per to each unit; tickets use a zero fee and the no-fee
     * caption.
     */
    private void updateMoneyResult() {
        int jobPer = mIsTaskGoods ? mExpData.job_per : 0;
        String priceStr = Formatter.get(getContext()).formatPrice(
                getTotalCostWithFee(ensureQuantityInput(), tipsView.getInputValue(), jobPer), mExpData.tipunit);
        resultView.setText(StringUtils.getSpannable(getContext(), R.style.LHBTextView_Medium_Orange,
                mIsTaskGoods ? R.string.merchant_quantity_result : R.string.merchant_quantity_result_nofee, priceStr));
    }

    /**
     * Multiplies in BigDecimal and returns a long, so a product too large for int stays exact.
     * With integer inputs the round-up changes nothing: 10 × (250 + 30) gives 2800.
     */
    public static long getTotalCostWithFee(int qty_n, int price_m, int ext_price) {
        // 计算费用
        BigDecimal cost = new BigDecimal(qty_n).multiply(new BigDecimal(price_m + ext_price));
        // 取整
        BigDecimal result = cost.divide(new BigDecimal(1), 0, BigDecimal.ROUND_UP);
        return result.longValue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests tagged "orgTaskAddSubmit" so no callback reaches this fragment
        // after its view is gone.
        api.cancelAll("orgTaskAddSubmit");
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
        // ensureInfo reads the still-referenced views to save the current form as the draft for
        // this task kind, or saves null when mInfo was never created.
        PrefUtil.get(getContext()).setMerchantTempInfo(mIsTaskGoods ? "key_merchant_goods_temp" : "key_merchant_ticket_temp", mInfo == null ? null : ensureInfo());
    }

    /**
     * Tip stepper callback; keeps the cost preview in step with tip changes as mTextWatcher does
     * for quantity.
     */
    @Override
    public void onInputTextChanged() {
        updateMoneyResult();
    }

}
