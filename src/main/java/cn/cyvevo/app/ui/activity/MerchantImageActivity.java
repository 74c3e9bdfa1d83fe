/*
 * Pages through the submitted images of a merchant audit and lets the merchant pass, fail or
 * complain about each one. Each page selection asks the server for that log's status and then
 * updates the buttons and caption. Passing submits directly. Failing first loads the reasons into
 * a dialog, and complaining loads the appeal reasons and needs a chosen reason before submit.
 * After a successful submit the summary is updated locally, the pager moves on, RESULT_OK is set,
 * and onDestroy sends a reload broadcast. mCurrPos and mSummarias are shared by every step, so the
 * pager position is always an index into the summaries.
 */
package cn.cyvevo.app.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.merchant.AuditingDetail;
import cn.cyvevo.app.model.merchant.KeyValue;
import cn.cyvevo.app.model.merchant.MerchantInfo;
import cn.cyvevo.app.ui.dialog.LHBAuditingDialog;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.MyLog;

import com.android.volley.Response;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MerchantImageActivity extends ImageViewActivity implements View.OnClickListener {

    public static final String EXTRA_INDEX = "extra_index";
    public static final String EXTRA_SUMMARYS = "extra_summarys";
    private ArrayList<AuditingDetail.Summary> mSummarias;
    private TextView titleView;
    private TextView itemView;
    private LHBButton auditPass;
    private LHBButton auditNoPass;
    /**
     * Index into mSummarias of the page shown, set by onPageSelected and advanced by nextPage.
     */
    private int mCurrPos;
    /**
     * Set after any successful submit; onDestroy sends the reload broadcast only when it is true.
     */
    private boolean mOperatingChanged;
    private Task mTask;
    /**
     * Fallback status for summaries whose usertaskstatus_id is still 0.
     */
    private Task.Status mStatus;
    private LHBButton complainButton;
    private boolean mIsGoodsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AuditingDetail auditingDetail = getIntent().getParcelableExtra(AuditingDetail.TAG);
        // Goods tasks show area and address in the caption and never show the complain button.
        mIsGoodsTask = auditingDetail.categorylevel1_id == Task.TaskKind.GOODS.value;
        mTask = getIntent().getParcelableExtra(Task.TAG);
        mStatus = (Task.Status) getIntent().getSerializableExtra(Task.Status.class.getSimpleName());

        mSummarias = getIntent().getParcelableArrayListExtra(EXTRA_SUMMARYS);
        final List<String> urls = new ArrayList<>();

        mCurrPos = getIntent().getIntExtra(EXTRA_INDEX, 0);

        // URLs are collected in the same order as mSummarias, so a pager position indexes both
        // lists.
        for (AuditingDetail.Summary summary : mSummarias) {
            urls.add(summary.getImageUrl());
        }

        titleView = (TextView) findViewById(android.R.id.title);
        titleView.setVisibility(View.VISIBLE);

        itemView = (TextView) findViewById(android.R.id.text1);

        auditPass = (LHBButton) findViewById(android.R.id.button1);
        auditNoPass = (LHBButton) findViewById(android.R.id.button2);
        complainButton = (LHBButton) findViewById(android.R.id.button3);
        complainButton.setVisibility(View.GONE);

        auditPass.setOnClickListener(this);
        auditNoPass.setOnClickListener(this);
        complainButton.setOnClickListener(this);

        bindData(urls.toArray(new String[urls.size()]), mCurrPos);

        // When the start index is 0, onPageSelected is called directly so the first page's buttons
        // and caption are filled.
        if (mCurrPos == 0) {
            onPageSelected(mCurrPos);
        }
    }

    @Override
    public void onPageSelected(int pos) {
        mCurrPos = pos;
        final AuditingDetail.Summary summary = mSummarias.get(mCurrPos);
        // On success, a status found by Status.indexOf is stored as its ordinal; a result of -1
        // leaves the buttons unchanged. On failure the buttons are drawn from the status the
        // summary already has.
        mApi.getMerchantExamineLogStatus(summary.logid, new Response.Listener<Task>() {
            @Override
            public void onResponse(Task response) {
                if (response.success()) {
                    final int index = Task.Status.indexOf(response.status);
                    if (index != -1) {
                        summary.usertaskstatus_id = Task.Status.values()[index].ordinal();
                        updateButtons(summary);
                    }
                } else {
                    updateButtons(summary);
                }
            }
        });
    }

    private void updateButtons(AuditingDetail.Summary summary) {
        // A status of 0 counts as unset and takes the status passed in the intent.
        if (summary.usertaskstatus_id == 0) {
            summary.usertaskstatus_id = mStatus.ordinal();
        }

        final boolean pass = summary.usertaskstatus_id == Task.Status.PASS.ordinal();
        MyLog.d(this, "pass:" + pass);

        // Example: a NOT_PASS summary of a non-goods task shows pass and complain and hides fail.
        // The fail button appears only while the summary is WAITING_AUDIT, and pass disappears
        // once it has passed.
        auditPass.setVisibility(!pass ? View.VISIBLE : View.GONE);
        auditNoPass.setVisibility(summary.usertaskstatus_id == Task.Status.WAITING_AUDIT.ordinal() ? View.VISIBLE : View.GONE);

        final StringBuilder sbTitle = new StringBuilder(mIsGoodsTask ? summary.getDateTime() : summary.getPrintDateTime());

        // 商品时：下面显示地区和地址
        // 其他：显示销量和订单号
        if(!mIsGoodsTask) {
            sbTitle.append(" ").append(getString(R.string.merchant_sell, String.valueOf(summary.quantity)));
            sbTitle.append("\n").append(getString(R.string.merchant_ordernum, summary.num));
        } else {
            sbTitle.append("\n").append(summary.area).append(" ").append(summary.addr);
        }

        titleView.setText(sbTitle.toString());

        // Position counter is one-based; for example, mCurrPos 2 of 5 summaries shows "3/5".
        itemView.setText(MessageFormat.format("{0}/{1}", mCurrPos + 1, mSummarias.size()));
        complainButton.setText(summary.getComplainStatusName(this));
        complainButton.setEnabled(summary.isBeginComplain());
        // The complain button appears only for non-goods tasks that have not passed. Its label and
        // enabled state come from the summary's complaint state.
        complainButton.setVisibility(pass || mIsGoodsTask ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                //商家审核通过
                submitAuditing(true, 1);
                break;

            case android.R.id.button2:
                //获取不通过原因列表
                mApi.showProgressDlg(this, R.string.operating, false).getMerchantExamineReason(mIsGoodsTask, new Response.Listener<MerchantInfo>() {
                    @Override
                    public void onResponse(final MerchantInfo response) {
                        // The dialog lists the fail reasons from the response, and the reason
                        // chosen is submitted as a failed audit.
                        final LHBAuditingDialog dialog = LHBAuditingDialog.build(response.unpass);
                        dialog.setTitle(R.string.merchant_auditing_dialog_title);
                        dialog.setOnConfirmClickListener(new LHBAuditingDialog.OnConfirmClickListener() {

                            @Override
                            public void onResult(int reason) {
                                submitAuditing(false, reason);
                            }
                        });
                        dialog.show(getSupportFragmentManager());
                    }
                });
                break;

            case android.R.id.button3:
                //获取申诉列表
                mApi.showProgressDlg(this, R.string.operating, false).getAppealExamineReason(new Response.Listener<KeyValue[]>() {
                    @Override
                    public void onResponse(KeyValue[] response) {
                        final LHBAuditingDialog dialog = LHBAuditingDialog.build(response, true);
                        dialog.setTitle(R.string.merchant_auditing_dialog_title);
                        dialog.setEditHint(getString(R.string.complained_hint));
                        dialog.disableDismissAfterListSelected(true);
                        dialog.setChoiceMode(true);
                        // Submit stays disabled until the dialog reports a reason greater than 0.
                        dialog.setPositiveButtonEnabled(false);
                        dialog.setPositiveButton(R.string.submit_auditing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Reads the summary at click time, so the complaint goes to
                                // whichever page is showing then.
                                final AuditingDetail.Summary summary = mSummarias.get(mCurrPos);
                                summary.reasonId = dialog.getReason();
                                summary.reasonDetail = dialog.getEditText();
                                submitComplain(summary);
                            }
                        });

                        dialog.setOnConfirmClickListener(new LHBAuditingDialog.OnConfirmClickListener() {
                            @Override
                            public void onResult(int reason) {
                                dialog.setPositiveButtonEnabled(reason > 0);
                            }
                        });
                        dialog.show(getSupportFragmentManager());
                    }
                });
                break;
        }
    }

    private void submitComplain(final AuditingDetail.Summary summary) {
        mApi.showProgressDlg(this, R.string.operating, false).submitComplain(0, mTask, summary, new Response.Listener<Result>() {
            @Override
            public void onResponse(Result result) {
                if (result.success()) {
                    AppUtils.shortToast(getApplication(), R.string.operate_success);
                    // A successful complaint marks the summary locally as not passed and
                    // complaining before moving on.
                    summary.usertaskstatus_id = Task.Status.NOT_PASS.ordinal();
                    summary.complain_status = Task.ComplainStatus.COMPLAINING.ordinal();
                    nextPage(summary);
                    setResult(RESULT_OK);
                    mOperatingChanged = true;
                } else {
                    AppUtils.shortToast(getApplication(), result.errMsg);
                }
            }
        });
    }

    private void submitAuditing(final boolean audited, int reason) {
        final AuditingDetail.Summary summary = mSummarias.get(mCurrPos);
        mApi.showProgressDlg(this, R.string.operating, false).submitMerchantAuditing(summary.logid, audited, reason, new Response.Listener<Result>() {
            @Override
            public void onResponse(Result result) {
                if (result.success()) {
                    AppUtils.shortToast(getApplication(), R.string.operate_success);
                    setResult(RESULT_OK);
                    // Updates the local status so that nextPage draws the new state on the last
                    // page without asking the server again.
                    summary.usertaskstatus_id = audited ? Task.Status.PASS.ordinal() : Task.Status.NOT_PASS.ordinal();
                    nextPage(summary);
                    mOperatingChanged = true;
                } else {
                    AppUtils.shortToast(getApplication(), result.errMsg);
                }
            }
        });
    }

    private void nextPage(final AuditingDetail.Summary summary) {
        // Moves to the next summary, or stays at the end. Example: with 5 summaries and mCurrPos
        // 4, 5 exceeds 4, so mCurrPos stays 4 and the just-updated summary is redrawn. Otherwise
        // the pager moves to the next item.
        if (++mCurrPos > mSummarias.size() - 1) {
            mCurrPos = mSummarias.size() - 1;
            updateButtons(summary);
        } else {
            mViewPager.setCurrentItem(mCurrPos);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged "getOrgUserTaskLog" so that none finish after the screen is
        // gone.
        mApi.cancelAll("getOrgUserTaskLog");

        if (mOperatingChanged) {
            // The reload is sent only when something was submitted, so that the previous screen
            // refreshes its list.
            WeexDrawerActivity.sendReloadBroadCast(this);
        }
    }
}
