/*
 * Shows a task's goods detail page in the inherited web view and lays a bottom bar with a rules
 * button and an attend button over it. Tapping attend fetches a fresh GoodsDetail. When the task
 * can be done, that detail's values are copied into mTask and the user chooses camera or gallery.
 * Either result starts the goods submit screen under REQUEST_SUBMIT_PHOTOS, and an OK result from
 * that screen goes to onRetry. The page talks back through a JavaScript bridge named "android",
 * which supplies share info, the rules URL and reward or attend requests. Reward results broadcast
 * locally under ACTION_REWARD_RESULT are pushed back into the page by calling refreshReward; the
 * receiver is registered in initViews and removed in onDestroy.
 */
package cn.cyvevo.app.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.GoodsDetail;
import cn.cyvevo.app.model.RewardInfo;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.dialog.ActionSheetDialog;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.CameraUtils;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.Permissions;
import cn.cyvevo.app.utils.SharePlatformUtil;

import com.android.volley.Response;

import java.text.MessageFormat;

public class GoodsDetailActivity extends LHBWebView implements
        View.OnClickListener {
    private Task mTask;
    private LHBButton attendButton;
    /**
     * Request code for the goods submit screen, kept apart from 1 (camera) and 3 (gallery) so
     * onActivityResult can tell the three results apart.
     */
    public static final int REQUEST_SUBMIT_PHOTOS = 1000;
    /**
     * Set only when the page calls bindTaskRule; until then it is null and is passed to
     * browseWebPage as it is.
     */
    private String mRulesUrl;
    private ActionSheetDialog dialog;

    /**
     * Broadcasts with this action are expected to carry a RewardInfo under RewardInfo.TAG; intents
     * without one are ignored by the receiver.
     */
    public static final String ACTION_REWARD_RESULT = "action_reward_result";
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RewardInfo info = intent.getParcelableExtra(RewardInfo.TAG);
            if(info!=null){
                // Both values go in as strings so MessageFormat does not apply locale number
                // formatting, which would turn 12345 into "12,345" and break the call;
                // userTasklogId 12 and looktip_sum 3 give "refreshReward(12,3)".
                String funJs = MessageFormat.format("refreshReward({0},{1})", String.valueOf(info.userTasklogId), String.valueOf(info.looktip_sum));
                runJavaScript(funJs);
            }
        }
    };
    /**
     * Starts as the optional intent extra and may be null. It is replaced by the newest successful
     * detail before being forwarded, with mTask, to the goods submit screen.
     */
    private GoodsDetail mDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        showData();
    }

    private void initViews() {
        // The Task is required and the GoodsDetail is optional; without a task the screen closes
        // at once.
        mTask = getIntent().getParcelableExtra(Task.TAG);
        mDetail = getIntent().getParcelableExtra(GoodsDetail.TAG);
        if (mTask == null) {
            AppUtils
                    .shortToast(getApplicationContext(),
                            R.string.error_read_data);
            finish();
            return;
        }
        // Page scripts reach the bridge methods below under the name "android", for example
        // android.bindTaskRule(url).
        getWebView().addJavascriptInterface(new JavaScriptInterface(), "android");
        // Ignoring the cache makes each load fetch the page from the network, so reward and status
        // figures are current.
        getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The bar is inflated without a parent and then added over the existing content; the
        // FrameLayout params with bottom gravity pin it to the foot of the screen.
        View bottomView = getLayoutInflater().inflate(R.layout.goods_details_bottom, null, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addContentView(bottomView, params);
        View ruleButton = bottomView.findViewById(R.id.taskRuleButton);
        ruleButton.setOnClickListener(this);
        attendButton = (LHBButton) bottomView.findViewById(R.id.attendActionView);
        attendButton.setOnClickListener(this);
        // This is only the starting state; every detail response from the attend button resets it
        // from canDo().
        attendButton.setEnabled(mTask.isActionEnabled());
        // Registered only once a task is present; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_REWARD_RESULT));
    }

    private void showData() {
        // The activity is already finishing when no task was passed in
        if (mTask == null) {
            return;
        }
        // A task with an empty or null name gets an empty title.
        setTitle(!TextUtils.isEmpty(mTask.name) ? mTask.name : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.taskRuleButton:
                // If the page has not yet called bindTaskRule, mRulesUrl is still null here.
                AppUtils.browseWebPage(this,getString(R.string.goods_task_rule),mRulesUrl,null);
                break;
            case R.id.attendActionView:
                // A progress dialog is shown while the detail request for mTask runs; the response
                // is handled below.
                api.showProgressDlg(GoodsDetailActivity.this, R.string.task_obtaining,
                        false).getGoodsDetail(mTask, new Response.Listener<GoodsDetail>() {

                    @Override
                    public void onResponse(GoodsDetail data) {
                        if (data != null) {
                            // The button follows canDo() even when the request itself did not
                            // succeed.
                            attendButton.setEnabled(data.canDo());
                            if (data.success()) {
                                if (data.canDo()) {
                                    // These values are copied into mTask, and mDetail is replaced,
                                    // before the photo step, so the submit screen receives the
                                    // server's current tip, tip type and category.
                                    mTask.tip = data.tip;
                                    mTask.tiptype_id = data.tiptype;
                                    mTask.categorylevel2_id = data.categorylevel2_id;
                                    mDetail = data;

                                    takePhoto();
                                } else {
                                    // Only statuses whose ordinal is at or below TOO_MANY_TASK in
                                    // Task.Status produce a toast; statuses ordered after it leave
                                    // the screen silent.
                                    if (data.status <= Task.Status.TOO_MANY_TASK
                                            .ordinal())
                                        AppUtils.longToast(GoodsDetailActivity.this,
                                                data.getStatusNameReal(GoodsDetailActivity.this));
                                }
                            } else {
                                // Error code 10021 shows the update dialog with the server
                                // message; every other error code is shown as a short toast.
                                if(data.errCode == 10021){
                                    AppUtils.showUpdateDialog(GoodsDetailActivity.this, data.errMsg);
                                }else{
                                    AppUtils
                                        .shortToast(getApp(), data.errMsg);
                                }
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 使用操作菜单方式获取图片
     */
    private void takePhoto() {
        // Dismissing the previous sheet keeps a single sheet on screen when the attend flow runs
        // again.
        if (dialog != null)
            dialog.dismiss();
        dialog = new ActionSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.takephoto), ActionSheetDialog.SheetItemColor.GRAY,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                // The camera path goes through the permission check, while the
                                // gallery item below calls pickPhotos directly.
                                uploadByCamera();
                            }
                        })
                .addSheetItem(getString(R.string.select_image), ActionSheetDialog.SheetItemColor.GRAY,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                pickPhotos();
                            }
                        });
        dialog.show();
    }

    private void pickPhotos() {
        // Request code 3 matches the gallery case in onActivityResult.
        IntentBuilder.from(GoodsDetailActivity.this).getUploadImageIntent()
                .startActivityForResult(3);
    }

    private void openCamera() {
        // The output file is chosen and stored in mTask.photo before the camera starts, because
        // result code 1 carries no file and onActivityResult relies on this field.
        mTask.photo = CameraUtils.getOutputFile(this, CameraUtils.GOODS);
        startActivityForResult(
                CameraUtils.getCaptureIntent(this, mTask.photo),
                1);
    }

    private void uploadByCamera() {
        // When this returns false, the camera is opened later from onRequestPermissionsResult if
        // the camera permission is granted.
        if (Permissions.checkCameraPermission(this)) {
            openCamera();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. The camera and storage codes resume the camera and
        // gallery paths.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case Permissions.PERMISSIONS_REQUEST_CAMERA:
                    openCamera();
                    break;
                case Permissions.PERMISSIONS_REQUEST_EXT_STORAGE:
                    pickPhotos();
                    break;
                default:
                    break;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so mTask.photo keeps whatever openCamera or an earlier
        // pick stored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera wrote to the file already held in mTask.photo, so the task and
                    // the latest detail go straight to the submit screen.
                    IntentBuilder.from(this).getGoodsIntent(mTask, mDetail).startActivityForResult(REQUEST_SUBMIT_PHOTOS);
                    break;
                case 3:
                    Uri selectedImage = data.getData();

                    // The picked content Uri is converted to a File and stored on the task, so the
                    // submit screen receives it the same way as a camera photo.
                    mTask.photo = CameraUtils.getFileFromUri(GoodsDetailActivity.this, selectedImage);
                    IntentBuilder.from(this).getGoodsIntent(mTask, mDetail).startActivityForResult(REQUEST_SUBMIT_PHOTOS);
                    break;
                case REQUEST_SUBMIT_PHOTOS:
                    // The submit screen finished with OK, so control passes to the inherited
                    // onRetry.
                    onRetry();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initViews.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    private final class JavaScriptInterface extends BaseJavaScriptInterface {
        @JavascriptInterface
        public void bindShareInfo(String shareTitle, String sharePicTxt) {
            // The share link is built from the current page URL and the task, and the task
            // thumbnail becomes the share image.
            final String shareUrl = UrlBuilder.getShareUrl(mUrl, mTask);
            mSharePlatformInfo = SharePlatformUtil.SharePlatformInfo
                    .newWebPageInfo(shareTitle, sharePicTxt, shareUrl,
                            mTask.getThumbUrl());
            // The share menu is shown only when share info was created, and invalidating the
            // options menu rebuilds it so the share item appears.
            showShareMenu(mSharePlatformInfo != null);
            supportInvalidateOptionsMenu();
        }

        @JavascriptInterface
        public void execReward(String tasklogid, String userid, String userName) {
            // The ids arrive from the page as strings and are parsed to int before the reward
            // screen is opened for this task.
            RewardInfo rewardInfo = new RewardInfo(mTask.task_id, Integer.parseInt(tasklogid), Integer.parseInt(userid), userName);
            IntentBuilder.from(GoodsDetailActivity.this).getRewardIntent(rewardInfo).startActivity();
        }

        @JavascriptInterface
        public void toAttendOrLook(int task_id, String type) {
            IntentBuilder.from(GoodsDetailActivity.this).getGoodsAttendOrLookIntent(type, task_id).startActivity();
        }

        @JavascriptInterface
        public void bindTaskRule(String rulesUrl) {
            // Stored for the rules button, which opens whatever URL the page last bound.
            mRulesUrl = rulesUrl;
            MyLog.d(this, "mRulesUrl:" + mRulesUrl);
        }
    }
}
