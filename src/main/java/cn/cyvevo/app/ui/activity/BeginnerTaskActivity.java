/*
 * Collects the certification details: name, number, phone and one photo, and for stockists a radio
 * choice between licence and ticket. Each kind change reloads two server answers, the coloured
 * rule text and the example-photo config. The camera is opened only after the permission check,
 * writing to a file whose path survives recreation. The location lookup starts in onCreate and is
 * checked last in submit. Submit checks the fields in a fixed order and sends everything. On
 * success it stores the new stage in ExpData and ends with RESULT_OK only when the confirmation
 * dialog is dismissed.
 */
package cn.cyvevo.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.BeginnerDetail;
import cn.cyvevo.app.model.ColorSummaryCfg;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.view.CaptureView;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.CameraUtils;
import cn.cyvevo.app.utils.Permissions;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;

import java.io.File;

/**
 * Certification ("cert V"): a stockist photographs the business licence or a ticket, anyone else
 * an ID card, with the name, number and phone, sent from within the store's range. The rules and
 * the example photo come from OSS newbie_verify. Returns RESULT_OK once submitted.
 */
public class BeginnerTaskActivity extends GpsBaseActivity {

    private boolean mIsStockist;
    private RadioGroup mKindGroup;
    private TextView mTipsView;
    private EditText mNameView, mNoView, mPhoneView;
    private CaptureView mCaptureView;
    private File mPhoto;
    private boolean mTaken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.beginner_task_activity);
        // Read once: a change to the stockist state while the screen is open is not picked up.
        mIsStockist = getExpData().isStockist();
        mKindGroup = (RadioGroup) findViewById(R.id.rg_kind);
        // Non-stockists never see the kind choice; getType ignores it for them.
        mKindGroup.setVisibility(mIsStockist ? View.VISIBLE : View.GONE);
        mKindGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching kind reloads the rules and the example, since both depend on
                // isLicense.
                showRules();
            }
        });
        mTipsView = (TextView) findViewById(R.id.tv_tips);
        mNameView = (EditText) findViewById(R.id.et_name);
        mNoView = (EditText) findViewById(R.id.et_no);
        mPhoneView = (EditText) findViewById(R.id.et_phone);
        mCaptureView = (CaptureView) findViewById(R.id.captureView);
        mCaptureView.setDefaultImageResId(R.drawable.ic_default);
        mCaptureView.setCaptureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Permissions.checkCameraPermission(BeginnerTaskActivity.this)) {
                    openCamera();
                }
            }
        });
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Restores the output file so the camera result still lands in the same file after the
        // activity was recreated while the camera was open.
        if (savedInstanceState != null && savedInstanceState.getString("photo") != null) {
            mPhoto = new File(savedInstanceState.getString("photo"));
            mCaptureView.setOutputUri(CameraUtils.getOutputUri(this, mPhoto));
        }
        showRules();
        obtainLBS();
    }

    private boolean isLicense() {
        return mKindGroup.getCheckedRadioButtonId() == R.id.rb_licence;
    }

    private BeginnerDetail.Type getType() {
        // Non-stockist gives CARD; a stockist gives LICENCE when rb_licence is checked, otherwise
        // TICKET.
        return !mIsStockist ? BeginnerDetail.Type.CARD : isLicense() ? BeginnerDetail.Type.LICENCE : BeginnerDetail.Type.TICKET;
    }

    private void showRules() {
        final boolean isLicense = isLicense();
        api.getBeginnerTaskRule(isLicense, mIsStockist, new Response.Listener<ColorSummaryCfg>() {
            @Override
            public void onResponse(ColorSummaryCfg rule) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                if (rule.desc != null) {
                    for (ColorSummaryCfg.Summary s : rule.desc) {
                        // start is taken before appending, so the span covers this summary's text
                        // and its newline; for a first summary "abc" it spans 0 to 4.
                        int start = sb.length();
                        sb.append(s.text).append("\n");
                        if (!TextUtils.isEmpty(s.color)) {
                            // s.color must be a form Color.parseColor accepts, such as "#FF0000";
                            // anything else makes it throw.
                            sb.setSpan(new ForegroundColorSpan(Color.parseColor(s.color)), start, sb.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                mTipsView.setText(sb);
            }
        });
        // The example photo shows until a photo of one's own is taken.
        api.getBeginnerTaskCfg(isLicense, mIsStockist, new Response.Listener<ColorSummaryCfg>() {
            @Override
            public void onResponse(ColorSummaryCfg cfg) {
                // mTaken is checked so a late answer cannot cover a photo the user has already
                // taken; only image index 0 is shown.
                if (!mTaken && cfg.imgcount > 0) {
                    mCaptureView.setImageUrl(UrlBuilder.getBeginnerTaskImage(isLicense, mIsStockist, 0));
                }
            }
        });
    }

    private void openCamera() {
        // Each opening targets a new output file, which then becomes mPhoto for submit.
        mPhoto = CameraUtils.getOutputFile(this, CameraUtils.TICKET);
        mCaptureView.setOutputUri(CameraUtils.getOutputUri(this, mPhoto));
        // Request code 1 is the one onActivityResult matches to mark the photo as taken.
        startActivityForResult(mCaptureView.getCaptureIntent(), 1);
    }

    private void submit() {
        String name = mNameView.getText().toString().trim();
        String no = mNoView.getText().toString().trim();
        String phone = mPhoneView.getText().toString().trim();
        // The checks run in order, and only the first failing one shows its toast.
        if (TextUtils.isEmpty(name)) {
            AppUtils.shortToast(getApp(), R.string.beginner_name_hint);
        } else if (TextUtils.isEmpty(no)) {
            AppUtils.shortToast(getApp(), R.string.beginner_num_hint);
        } else if (!StringUtils.isMobileNO(phone)) {
            AppUtils.shortToast(getApp(), R.string.reg_phone_invalid);
        } else if (!mTaken) {
            AppUtils.shortToast(getApp(), R.string.beginner_photo_first);
        } else if (validateLBS()) {
            api.showProgressDlg(this, R.string.operating, false).submitNewbie(new BeginnerDetail(getType(), name, no, phone, 0, mPhoto),
                    new Response.Listener<ExpData>() {
                        @Override
                        public void onResponse(ExpData response) {
                            if (response.success()) {
                                // The answer carries the new certification state (under audit).
                                ExpData expData = getExpData();
                                // Only the stage and the reason are copied from the answer before
                                // saving, so the rest of the local ExpData is kept.
                                expData.userstage_id = response.userstage_id;
                                expData.userexaminereason_id = response.userexaminereason_id;
                                expData.save(BeginnerTaskActivity.this);
                                LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
                                dialog.setMessage(R.string.beginner_success);
                                // It cannot be cancelled, so dismissal through the button is the
                                // path that sets the result and finishes.
                                dialog.setCancelable(false);
                                dialog.setPositiveButton(R.string.iknow, null);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        setResult(RESULT_OK);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera leaves mTaken as it was, so an earlier photo still counts.
        if (resultCode == RESULT_OK && requestCode == 1) {
            mTaken = true;
            mCaptureView.displayImageOutput(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request was interrupted, hence the length check
        // before index 0.
        if (requestCode == Permissions.PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is kept; onCreate turns it back into the capture view's output URI.
        if (mPhoto != null) {
            outState.putString("photo", mPhoto.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests under these tags so their listeners do not run against a
        // destroyed screen.
        api.cancelAll(ColorSummaryCfg.TAG);
        api.cancelAll("sendNewbieTask");
    }
}
