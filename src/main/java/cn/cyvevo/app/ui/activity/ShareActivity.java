/*
 * Shows a share task and completes it after a WeChat share. onCreate reads the Task, fills title,
 * award text and image, opens the share dialog from the button, and registers a local receiver for
 * the SHARE_RESULT action. When that broadcast carries ERR_OK the task is submitted. Success sends
 * the Weex reload broadcast and shows a non-cancelable dialog whose dismissal returns RESULT_OK
 * and closes the screen. onDestroy unregisters the receiver.
 */
package cn.cyvevo.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBShareDialog;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.SharePlatformUtil;
import cn.cyvevo.app.weex.activity.SimpleWeexActivity;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * A share task (the Task passed under Task.TAG): its content, shared to WeChat; once WeChat
 * reports the share done (WXEntryActivity's SHARE_RESULT broadcast) the task is submitted.
 */
public class ShareActivity extends ToolBarActivity {

    private Task mTask;

    private BroadcastReceiver mShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code is read from the extra keyed by ErrCode's simple class name. A missing
            // extra defaults to -1, which is not ERR_OK, so it submits nothing, as does any other
            // code.
            if (intent.getIntExtra(BaseResp.ErrCode.class.getSimpleName(), -1) == BaseResp.ErrCode.ERR_OK) {
                submitShare();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.share_activity);
        mTask = getIntent().getParcelableExtra(Task.TAG);
        if (mTask == null) {
            AppUtils.shortToast(getApplicationContext(), R.string.error_read_data);
            finish();
            return;
        }
        setTitle(mTask.name);
        TextView titleView = (TextView) findViewById(android.R.id.title);
        // The job's title is preferred over the task name whenever a job is attached.
        titleView.setText(mTask.job != null ? mTask.job.title : mTask.name);
        ((TextView) findViewById(android.R.id.text1)).setText(mTask.getAwardWithTipTypeName(this));
        NetworkImageView imageView = (NetworkImageView) findViewById(android.R.id.icon);
        imageView.setDefaultImageResId(R.drawable.bg_default_250);
        // Uses the first job image when the job has any, otherwise the task thumbnail; the default
        // drawable covers loading.
        imageView.setImageUrl(mTask.job != null && !mTask.job.img.isEmpty() ? mTask.job.img.get(0) : mTask.getThumbUrl(),
                api.getImageLoader());
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat only: its answer is what tells this screen the share happened.
                LHBShareDialog.build(SharePlatformUtil.SharePlatformInfo.newWebPageInfo(mTask.name, mTask.name,
                        UrlBuilder.getShareUrl(mTask.share != null ? mTask.share.href : "", mTask, mTask.src_container_id),
                        mTask.getThumbUrl()), true).show(getSupportFragmentManager());
            }
        });
        // Registered last, after the missing-Task return, so a screen closed for lack of data
        // never listens.
        LocalBroadcastManager.getInstance(this).registerReceiver(mShareReceiver,
                new IntentFilter("cn.cyvevo.app.action.SHARE_RESULT"));
    }

    private void submitShare() {
        // Every ERR_OK broadcast leads here, with the progress dialog covering the request.
        api.showProgressDlg(this, R.string.operating, false).submitShare(mTask, new Response.Listener<Result>() {
            @Override
            public void onResponse(Result result) {
                if (result.success()) {
                    // Weex pages are told to reload before the user sees the success dialog.
                    SimpleWeexActivity.sendReloadBroadCast(ShareActivity.this);
                    LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
                    dialog.setMessage(R.string.goods_success_operation);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(R.string.iknow, null);
                    // Finishing waits for the dialog's dismissal; setCancelable(false) keeps a
                    // back press from closing it.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    dialog.show(getSupportFragmentManager());
                } else {
                    AppUtils.shortToast(getApp(), result.errMsg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the receiver cannot submit after the screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShareReceiver);
    }
}
