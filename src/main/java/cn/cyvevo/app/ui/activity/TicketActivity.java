/*
 * Shows one ticket task passed in through the launching intent, lets the user capture or pick a
 * photo of the ticket, and submits the entered ticket details to the server. onCreate runs
 * initViews, which reads the task and detail extras and shapes the layout for warranty or
 * non-warranty tasks, and then showData, which fills the labels, starts the countdown and requests
 * the rule text. Until a photo is accepted, onResume loads example images through the arrow
 * listener, and the action button leads to the photo source sheet. Once mTaken is true the inputs
 * appear and the same button runs submitTicket. mCalendar is shared by the date picker and the
 * submit request.
 */
package cn.cyvevo.app.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.SummaryCfg;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.TicketDetail;
import cn.cyvevo.app.ui.adapter.NoDoubleClickListener;
import cn.cyvevo.app.ui.dialog.ActionSheetDialog;
import cn.cyvevo.app.ui.dialog.LHBDateTimePickerDialog;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.BitmapUtils;
import cn.cyvevo.app.utils.CameraUtils;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.LocationHelper;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.Permissions;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Besides the base activity, it handles location callbacks and permission results;
 * onRequestPermissionsResult resumes the camera or picker step after a grant.
 */
public class TicketActivity extends GpsBaseActivity implements LocationHelper.LHBLocationListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set in showData from the experience data; it decides whether the date row is shown and
     * required, and it is passed to the rule, config and example-image requests.
     */
    private boolean mIsClerk;
    private LHBDateTimePickerDialog mDialog;
    /**
     * Starts at the time the activity was created and is overwritten only by the picker, so when
     * the date row is hidden the submit request sends that creation time.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private ImageView imgView;
    private TextView factoryView;
    private TextView specView;
    private TextView ticketNoView;
    private TextView ticketView;
    private TextView saleDateTimeLabel;
    private View exampleView;
    private View inputs;
    private View saleRowView;
    private EditText etTicketNo;
    private EditText etDateTime;
    private TextView bottomTips;
    private View ticketDateTime;
    private TextView titleView;
    private TextView moneyView;
    private LHBButton takePhotoButton;
    private LHBButton actionButton;
    /**
     * Example-image count from getTicketCfg; it stays zero until that response arrives, and the
     * arrow listener ignores clicks while it is zero.
     */
    private int mImgCount;
    /**
     * Index of the example image on screen, kept within 0 to mImgCount - 1 by the arrow listener.
     */
    private int mCurrImage;
    private View leftIcon;
    private View rightIcon;
    private EditText salesCountEditText;
    private TextView lable2;
    private Task mTask;
    private TicketDetail mDetail;
    private boolean mIsTicketWarranty;
    private TextView totalAwardTextView;
    /**
     * Parsed from the sales field on every text change, 0 when the text is not an integer, and
     * forced to 1 at submit for warranty tasks.
     */
    private int mQuantity;
    private TableRow totalAwardTableRow;
    private TableRow customerRow;
    private TextView unionTextView;
    private boolean mIsTypeStock;
    private TableRow phoneRow;
    private EditText customerNameInputView;
    private EditText customerPhoneInputView;
    /**
     * True once a captured or picked image is accepted; it turns the action button into submit,
     * stops example-image loading and is cleared again if the image cannot be decoded.
     */
    private boolean mTaken;
    /**
     * The current photo-source action sheet, dismissed before a new one is built so two sheets
     * never stack.
     */
    private ActionSheetDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.ticket_activity);
        initViews();
        // initViews calls finish() and leaves the fields unset when an extra is missing, so
        // showData must be skipped or it would dereference null.
        if (mTask == null || mDetail == null) {
            return;
        }
        showData();
    }

    private void initViews() {
        mTask = getIntent().getParcelableExtra(Task.TAG);
        mDetail = getIntent().getParcelableExtra(TicketDetail.TAG);
        if (mDetail == null || mTask == null) {
            AppUtils.shortToast(getApplicationContext(), R.string.error_read_data);
            finish();
            return;
        }

        // This one flag switches the total-award row off, the customer and phone rows on, the sale
        // row off, and chooses the alternate label and hint texts below.
        mIsTicketWarranty = mTask.categorylevel2_id == Task.Type.TICKET_WARRANTY.value;
        // Assigned up front so the button1 branch, which checks mTask.photo for null, can open the
        // sheet; openCamera replaces it with a fresh file for each capture.
        mTask.photo = CameraUtils.getOutputFile(this, CameraUtils.TICKET);
        exampleView = findViewById(R.id.tv_ticket_example);
        inputs = findViewById(R.id.tl_inputs);
        ticketNoView = (TextView) findViewById(R.id.ticketNoView);
        ticketDateTime = findViewById(R.id.tr_ticket_datetime);
        titleView = (TextView) findViewById(android.R.id.title);
        moneyView = (TextView) findViewById(android.R.id.text1);
        ticketView = (TextView) findViewById(android.R.id.text2);
        factoryView = (TextView) findViewById(R.id.tv_factory);
        specView = (TextView) findViewById(R.id.tv_spec);
        saleDateTimeLabel = (TextView) findViewById(R.id.saleDateTimeLabel);
        takePhotoButton = (LHBButton) findViewById(android.R.id.button1);
        takePhotoButton.setOnClickListener(mNoDoubleClickListener);
        actionButton = (LHBButton) findViewById(android.R.id.button2);
        actionButton.setOnClickListener(mNoDoubleClickListener);
        leftIcon = findViewById(R.id.cv_left);
        leftIcon.setOnClickListener(mChangeImageClickListener);
        rightIcon = findViewById(R.id.cv_right);
        rightIcon.setOnClickListener(mChangeImageClickListener);
        etTicketNo = (EditText) findViewById(R.id.et_no);
        salesCountEditText = (EditText) findViewById(R.id.et_lable2);
        lable2 = (TextView) findViewById(R.id.tv_label2);
        etDateTime = (EditText) findViewById(R.id.et_datetime);
        etDateTime.setOnClickListener(mNoDoubleClickListener);
        bottomTips = (TextView) findViewById(R.id.tv_tips);
        unionTextView = (TextView) findViewById(R.id.unionTextView);
        totalAwardTableRow = (TableRow) findViewById(R.id.totalAwardView);
        totalAwardTextView = (TextView) findViewById(R.id.totalAwardTextView);
        totalAwardTableRow.setVisibility(mIsTicketWarranty ? View.GONE : View.VISIBLE);
        customerRow = (TableRow) findViewById(R.id.customerRowView);
        customerRow.setVisibility(mIsTicketWarranty ? View.VISIBLE : View.GONE);
        phoneRow = (TableRow) findViewById(R.id.phoneRowView);
        phoneRow.setVisibility(mIsTicketWarranty ? View.VISIBLE : View.GONE);
        ticketNoView.setText(mIsTicketWarranty ? R.string.ticket_no2 : R.string.ticket_no);
        etTicketNo.setHint(mIsTicketWarranty ? R.string.ticket_no_hint2 : R.string.ticket_no_hint);
        saleRowView = findViewById(R.id.saleRowView);
        saleRowView.setVisibility(mIsTicketWarranty ? View.GONE : View.VISIBLE);
        saleDateTimeLabel.setText(mIsTicketWarranty ? R.string.ticket_sale_datetime : R.string.ticket_datetime);
        etDateTime.setHint(mIsTicketWarranty ? R.string.ticket_sale_datetime_hint : R.string.ticket_datetime_hint);
        customerNameInputView = (EditText) findViewById(R.id.customerNameInputView);
        customerPhoneInputView = (EditText) findViewById(R.id.customerPhoneInputView);
        // Recomputes on every keystroke so the total award always matches the typed count.
        salesCountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateTotalAward();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs once before any input so the row shows the total for a quantity of 0.
        calculateTotalAward();
        findViewById(R.id.ticketDemoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.browseWebPage(TicketActivity.this, getString(R.string.drawer_menu_help), UrlBuilder.URL_WEB_APP_HELP_TICKET, null);
            }
        });
    }

    private void showData() {
        mIsClerk = getExpData().isClerk();
        mIsTypeStock = mTask.categorylevel2_id == Task.Type.TICKET_STOCK.value;
        // Union tasks show the combine condition; a missing combine name becomes an empty string
        // rather than null.
        if (mTask.categorylevel2_id == Task.Type.TICKET_UNION.value) {
            unionTextView.setVisibility(View.VISIBLE);
            unionTextView.setText(StringUtils.getSpannable(this, R.style.LHBTextView_Medium_Red, R.string.ticket_union_condition, !TextUtils.isEmpty(mDetail.combine_name) ? mDetail.combine_name : ""));
        } else {
            unionTextView.setVisibility(View.GONE);
        }
        titleView.setText(mDetail.title);
        ticketView.setText(StringUtils.getSpannable(this, R.style.LHBTextView_Medium_Red, mIsTypeStock ? R.string.ticket_min_stock : R.string.ticket_min_sale, getString(R.string.unit_box, String.valueOf(mDetail.min_number))));
        // The minimum-quantity hint applies only to stock and course tasks; INVISIBLE keeps its
        // space so the layout does not shift.
        ticketView.setVisibility(mTask.categorylevel2_id == Task.Type.TICKET_STOCK.value || mTask.categorylevel2_id == Task.Type.TICKET_COURSE.value ? View.VISIBLE : View.INVISIBLE);
        boolean showMoney = mTask.isTipTypeMoney();
        // Money tasks show the formatted tip price, other tasks the plain score.
        moneyView.setText(StringUtils.getSpannable(this, R.style.LHBTextView_Medium_RedBold, showMoney ? R.string.ticket_reward : R.string.score_x, showMoney ? Task.getPrice(this, mTask.tip, 0, true, mTask.tiptype_id) : String.valueOf(mTask.score)));
        if (mTask.tip != 0) {
            moneyView.append(getString(R.string.ticket_unit_extra));
        }
        factoryView.setText(getString(R.string.score_factory, mDetail.desc_factory));
        specView.setText(getString(R.string.score_spec, mDetail.desc_spec));
        imgView = (ImageView) findViewById(android.R.id.icon);
        imgView.setImageResource(R.drawable.ic_default);
        // The inputs stay hidden until a photo is decoded; displayCaptureImage makes them visible.
        inputs.setVisibility(View.GONE);
        lable2.setText(mIsTypeStock ? R.string.ticket_shipment : R.string.ticket_sales);
        // Same condition as the date check in submitTicket, so the date is only required when its
        // row is visible.
        ticketDateTime.setVisibility(mIsClerk || mIsTicketWarranty ? View.VISIBLE : View.GONE);
        // The countdown runs in minutes from the detail's livetime, but the button stays hidden
        // until a photo has been displayed.
        actionButton.setCountDownTimeUnit(TimeUnit.MINUTES);
        actionButton.setFinishedText(R.string.task_timeup);
        actionButton.setStartedEnabled(true);
        actionButton.startTimer(mDetail.livetime);
        actionButton.setVisibility(View.GONE);
        // Builds numbered lines from the rule descriptions, for example desc {"a", "b"} gives
        // "1.a\n2.b\n"; when desc is null the tips keep their layout text.
        api.getTicketTaskRule(mIsClerk, mTask.task_id, new Response.Listener<SummaryCfg>() {
            @Override
            public void onResponse(SummaryCfg response) {
                StringBuilder sb = new StringBuilder();
                String[] desc = response.desc;
                if (desc != null) {
                    for (int i = 0; i < response.desc.length; i++) {
                        sb.append(i + 1).append(".").append(response.desc[i]).append("\n");
                    }
                    bottomTips.setText(sb.toString());
                }
            }
        });
        // Asks for the location before the guide overlay is shown.
        obtainLBS(); //先获取位置信息
        showGuideFirstTime(new int[]{R.drawable.bg_guide_title_gps, 0, 0});
    }

    /**
     * Multiplies the typed quantity by the task tip and shows the result as a price, for example 3
     * × 250 = 750. An empty or non-numeric field makes parseInt throw and counts as 0, while "-2"
     * parses to -2 and is rejected later by submitTicket. longValue drops any fractional part of
     * the product.
     */
    private void calculateTotalAward() {
        try {
            mQuantity = Integer.parseInt(salesCountEditText.getText().toString());
        } catch (Exception e) {
            mQuantity = 0;
        }
        BigDecimal decimal = new BigDecimal(mQuantity);
        decimal = decimal.multiply(new BigDecimal(mTask.tip));
        totalAwardTextView.setText(Task.getPrice(this, decimal.longValue(), 0, mTask.isTipScrect(), mTask.tiptype_id));
    }

    /**
     * One listener serves the date field and both buttons, dispatching on the view id.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.et_datetime:
                    // A picker still attached from an earlier tap is dismissed before the new one
                    // is built.
                    if (mDialog != null && mDialog.isAdded()) {
                        mDialog.dismiss();
                    }
                    mDialog = LHBDateTimePickerDialog.build();
                    // Seeded from mCalendar so reopening the picker shows the last chosen value.
                    mDialog.initDatePicker(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                    mDialog.initTimePicker(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
                    mDialog.setOnDateTimeSetListener(new LHBDateTimePickerDialog.OnDateTimeSetListener() {
                        @Override
                        public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                            // Seconds are zeroed because the picker has minute precision; the
                            // field shows the value as "yyyy-MM-dd HH:mm".
                            mCalendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                            etDateTime.setText(formatter.format(mCalendar.getTime()));
                        }
                    });
                    mDialog.show(getSupportFragmentManager());
                    break;
                // The take-photo button always reaches the source sheet, because mTask.photo is
                // assigned in initViews.
                case android.R.id.button1:
                    if (mTask.photo != null) {
                        takePhoto();
                    }
                    break;
                case android.R.id.button2:
                    // Before a photo, a true result from showDemoMsgDialog means a demo dialog is
                    // showing and its button opens the sheet, so this path returns. Otherwise the
                    // sheet opens directly. After a photo, the same button submits.
                    if (!mTaken) {
                        if (showDemoMsgDialog(mDetail.demomsg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                takePhoto();
                            }
                        })) {
                            return;
                        }
                        takePhoto();
                    } else {
                        submitTicket();
                    }
                    break;
            }
        }
    };

    /**
     * Moves between example images and clamps the index, for example mImgCount 3 gives len 2:
     * right from 1 goes to 2 and hides the right arrow, and left from 0 stays at 0 and hides the
     * left arrow. showPreViewImageView triggers it through leftIcon.performClick to load image 0
     * and set both arrows.
     */
    private View.OnClickListener mChangeImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int len = mImgCount;
            if (len == 0) {
                return;
            }
            len -= 1;
            if (v == leftIcon) {
                mCurrImage -= 1;
                mCurrImage = mCurrImage > 0 ? mCurrImage : 0;
            } else {
                mCurrImage += 1;
                mCurrImage = mCurrImage < len ? mCurrImage : len;
            }
            leftIcon.setVisibility(mCurrImage == 0 ? View.GONE : View.VISIBLE);
            rightIcon.setVisibility(mCurrImage == len ? View.GONE : View.VISIBLE);
            api.getImageLoader().get(UrlBuilder.getTicketExampleImage(mIsTicketWarranty, mIsTypeStock, mIsClerk, mCurrImage), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    imgView.setImageResource(R.drawable.ic_default);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader can call onResponse with no bitmap before the download
                    // finishes, so the view keeps its current image until a real bitmap arrives.
                    if (response == null || response.getBitmap() == null) {
                        return;
                    }
                    Bitmap bitmap = response.getBitmap();
                    // The variable is reused for the target height, which is the view width times
                    // the bitmap's height-to-width ratio, for example 800×600 in a 1080-wide view
                    // gives 0.75 × 1080 = 810.
                    int intrinsicWidth = bitmap.getWidth();
                    if (intrinsicWidth > 0) {
                        float ratio = ((float) bitmap.getHeight()) / ((float) intrinsicWidth);
                        intrinsicWidth = (int) (imgView.getWidth() * ratio);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, intrinsicWidth);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        imgView.setLayoutParams(lp);
                        imgView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the example images on every resume unless a photo is already taken, which also
        // covers the return from the camera or picker.
        showPreViewImageView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mTaken and the photo file survive recreation (e.g. the camera app pushing this activity
        // out), so submit is still allowed and the example images are not reloaded.
        outState.putBoolean(Intent.EXTRA_KEY_EVENT, mTaken);
        outState.putSerializable(Task.TAG, mTask.photo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so it overrides the photo file that initViews assigned with the
        // file that was saved.
        mTaken = savedInstanceState.getBoolean(Intent.EXTRA_KEY_EVENT);
        mTask.photo = (File) savedInstanceState.getSerializable(Task.TAG);
    }

    private void showPreViewImageView() {
        // Once a photo is taken the example images are not loaded, so they never replace the
        // captured image.
        if (!mTaken) {
            //获取照片数量
            api.getTicketCfg(mIsClerk, new Response.Listener<SummaryCfg>() {
                @Override
                public void onResponse(SummaryCfg response) {
                    mImgCount = response.imgcount;
                    MyLog.d(this, response.toString());
                    // The simulated left click clamps the index at 0, loads the first example and
                    // sets the arrows for the new count.
                    leftIcon.performClick();
                }
            });
        }
    }

    /**
     * Offers camera or gallery; each choice runs only when its permission check returns true, and
     * otherwise onRequestPermissionsResult runs the same step once the first result is a grant.
     */
    private void takePhoto() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ActionSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.takephoto), ActionSheetDialog.SheetItemColor.GRAY,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (Permissions.checkCameraPermission(TicketActivity.this)) {
                                    openCamera();
                                }
                            }
                        })
                .addSheetItem(getString(R.string.select_image), ActionSheetDialog.SheetItemColor.GRAY,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (Permissions.checkExtStoragePermission(TicketActivity.this)) {
                                    pickPhotos();
                                }
                            }
                        });
        dialog.show();
    }

    private void openCamera() {
        // A new output file per capture, passed to the capture intent; request code 1 is matched
        // in onActivityResult, which treats that file as the photo.
        mTask.photo = CameraUtils.getOutputFile(this, CameraUtils.TICKET);
        startActivityForResult(CameraUtils.getCaptureIntent(this, mTask.photo), 1);
    }

    private void pickPhotos() {
        // Request code 3 is matched in onActivityResult, which resolves the returned Uri to a
        // file.
        IntentBuilder.from(this)
                .getUploadImageIntent()
                .startActivityForResult(3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, and a denial or empty result does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case Permissions.PERMISSIONS_REQUEST_EXT_STORAGE:
                    pickPhotos();
                    break;
                case Permissions.PERMISSIONS_REQUEST_CAMERA:
                    openCamera();
                    break;
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which is shown as a toast and,
     * for field errors, by focusing that field. Order: photo taken, ticket number present and
     * valid, quantity, per-type minimums, warranty customer fields, then date.
     */
    private void submitTicket() {
        String num = etTicketNo.getText().toString();
        String datetime = etDateTime.getText().toString();
        String custname = customerNameInputView.getText().toString();
        String custphone = customerPhoneInputView.getText().toString();
        if (!mTaken) {
            //需要拍照
            AppUtils.shortToast(getApp(), R.string.ticket_take_photo_first);
        } else if (TextUtils.isEmpty(num)) {
            AppUtils.shortToast(getApp(), getString(R.string.please_input_x, getString(mIsTicketWarranty ? R.string.ticket_no2 : R.string.ticket_no)));
            etTicketNo.requestFocus();
        } else if (!StringUtils.validateTicketNum(num)) {
            AppUtils.shortToast(getApp(), R.string.ticket_no_invalid);
            etTicketNo.requestFocus();
        } else if (mQuantity <= 0 && !mIsTicketWarranty) {
            AppUtils.shortToast(getApp(), R.string.ticket_please_input_sales);
            salesCountEditText.requestFocus();
        } else if (mTask.categorylevel2_id == Task.Type.TICKET_COURSE.value && mQuantity < mDetail.min_number) {
            AppUtils.shortToast(getApp(), R.string.ticket_limit_sales_hint);
            salesCountEditText.requestFocus();
        } else if (mTask.categorylevel2_id == Task.Type.TICKET_STOCK.value && mQuantity < mDetail.min_number) {
            AppUtils.shortToast(getApp(), R.string.ticket_limit_stock_hint);
            salesCountEditText.requestFocus();
        } else {
            if (mIsTicketWarranty) {
                mQuantity = 1;
                if (TextUtils.isEmpty(custname)) {
                    AppUtils.shortToast(this, R.string.ticket_customer_name_hint);
                    customerNameInputView.requestFocus();
                    return;
                }
                // Phones shorter than 6 characters are rejected. Only 11-character numbers
                // starting with "1" go through isMobileNO, so a 7-character number passes without
                // it.
                if (custphone.length() < 6) {
                    AppUtils.shortToast(this, R.string.reg_phone_invalid);
                    customerPhoneInputView.requestFocus();
                    return;
                }
                if (custphone.length() == 11 && custphone.startsWith("1")) {
                    if (!StringUtils.isMobileNO(custphone)) {
                        AppUtils.shortToast(this, R.string.reg_mobileno_invaild);
                        customerPhoneInputView.requestFocus();
                        return;
                    }
                }
            }
            if (mIsClerk || mIsTicketWarranty) {
                if (TextUtils.isEmpty(datetime)) {
                    AppUtils.shortToast(getApp(), R.string.ticket_please_input_datetime);
                    return;
                }
                // A chosen time later than now is rejected.
                if (mCalendar.after(Calendar.getInstance())) {
                    AppUtils.shortToast(getApp(), R.string.ticket_datetime_invalid);
                    return;
                }
            }
            // The time is sent as whole seconds since the epoch, because the millisecond value is
            // truncated by toSeconds.
            api.showProgressDlg(this, R.string.operating, false).submitTicket(mTask, num, String.valueOf(mQuantity), TimeUnit.MILLISECONDS.toSeconds(mCalendar.getTimeInMillis()), custname, custphone,
                    new Response.Listener<Result>() {
                        @Override
                        public void onResponse(Result response) {
                            // On success a reload broadcast goes out and a non-cancelable dialog
                            // is shown; dismissing it finishes the activity. A failure only shows
                            // the server's error message.
                            if (response.success()) {
                                WeexDrawerActivity.sendReloadBroadCast(TicketActivity.this);
                                LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
                                dialog.setMessage(R.string.ticket_success_operation);
                                dialog.setCancelable(false);
                                dialog.setPositiveButton(R.string.iknow, null);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                                dialog.show(getSupportFragmentManager());
                            } else {
                                AppUtils.shortToast(getApp(), response.errMsg);
                            }
                        }
                    });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves mTaken and the photo file unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    // Only a resolved file counts as taken here; displayCaptureImage resets mTaken if the
                    // image cannot be decoded.
                    Uri imageUri= data.getData();
                    File picked = CameraUtils.getFileFromUri(this,imageUri);
                    if (picked != null) {
                        mTaken = true;
                        mTask.photo = picked;
                        displayCaptureImage(mTask.photo);
                    }
                    break;
                case 1:
                    // The camera result carries no file, so the file given to the capture intent
                    // is assumed to hold the photo, and a failed decode is caught in
                    // displayCaptureImage.
                    mTaken = true;
                    displayCaptureImage(mTask.photo);
                    break;
            }
        }
    }

    /**
     * Decodes the image off the main thread, passing 1024 as the size argument, then switches the
     * screen from examples to inputs. An IOException leaves the bitmap null, which clears mTaken
     * so the user must take the photo again before submitting.
     */
    private void displayCaptureImage(final File file) {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                try {
                    if (!isCancelled()) {
                        bitmap = BitmapUtils.getBitmapInSample(file, 1024);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                    actionButton.setVisibility(View.VISIBLE);
                    takePhotoButton.setText(R.string.takephoto_again);
                    exampleView.setVisibility(View.GONE);
                    leftIcon.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.GONE);
                    inputs.setVisibility(View.VISIBLE);
                } else {
                    mTaken = false;
                    AppUtils.shortToast(getApp(), R.string.image_load_fail);
                }
            }

        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // actionButton is still null when initViews finished early on missing extras, so the timer
        // is stopped only if the view was found.
        if (actionButton != null) {
            actionButton.stopTimer();
        }
        // Cancels pending requests tagged with SummaryCfg.TAG so their listeners do not touch the
        // views after destruction.
        api.cancelAll(SummaryCfg.TAG);
    }
}
