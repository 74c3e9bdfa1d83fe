/*
 * Lets the user take or pick a photo for a goods task and submit it before a countdown runs out.
 * The incoming Task and GoodsDetail are both required. The chosen image file lives in mTask.photo,
 * which the camera path, the gallery path and submission all share. displayCaptureImage decodes
 * that file on a background thread and sizes the preview. The action button submits only when the
 * file exists on disk; otherwise it routes the user back to the photo sheet, first through a demo
 * dialog if one is shown. A successful submission shows a dialog whose dismissal returns RESULT_OK
 * and closes the screen.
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
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.GoodsDetail;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.adapter.NoDoubleClickListener;
import cn.cyvevo.app.ui.dialog.ActionSheetDialog;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.BitmapUtils;
import cn.cyvevo.app.utils.CameraUtils;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.Permissions;

import com.android.volley.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class GoodsDetailShootGamesActivity extends ToolBarActivity {
    /**
     * Its photo field holds the current image file. The camera and gallery paths overwrite it, and
     * submitGoods sends it with the task.
     */
    protected Task mTask;

    private LHBButton takePhotoButton, actionButton;
    private ImageView imgView;
    private ActionSheetDialog dialog;

    /**
     * Supplies livetime for the countdown and demomsg for the hint shown before the first photo.
     */
    private GoodsDetail mDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.good_shoot_games_activity);
        initViews();
    }

    private void initViews() {
        mTask = getIntent().getParcelableExtra(Task.TAG);
        mDetail = getIntent().getParcelableExtra(GoodsDetail.TAG);
        // Both extras are needed: the task carries the photo and the detail carries the timer, so
        // the screen closes if either is missing.
        if (mTask == null || mDetail == null) {
            AppUtils
                    .shortToast(getApplicationContext(),
                            R.string.error_read_data);
            finish();
            return;
        }
        setTitle(mTask.name);
        imgView = (ImageView) findViewById(android.R.id.icon);
        // The placeholder stays until a photo is decoded successfully.
        imgView.setImageResource(R.drawable.ic_default);
        takePhotoButton = (LHBButton) findViewById(android.R.id.button1);
        // Both buttons share one listener that dispatches on the view id.
        takePhotoButton.setOnClickListener(mNoDoubleClickListener);
        actionButton = (LHBButton) findViewById(android.R.id.button2);
        actionButton.setOnClickListener(mNoDoubleClickListener);
        // livetime is counted down in minutes. When the countdown ends, the button shows the
        // task_timeup text.
        actionButton.setCountDownTimeUnit(TimeUnit.MINUTES);
        actionButton.setFinishedText(R.string.task_timeup);
        actionButton.setStartedEnabled(true);

        actionButton.startTimer(mDetail.livetime);
        // A photo already set on the incoming task is shown at once; a null photo leaves the
        // placeholder.
        displayCaptureImage(mTask.photo);
    }


    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case android.R.id.button1:
                    takePhoto();
                    break;
                case android.R.id.button2:
                    // Submission needs a file that is actually on disk; a path alone is not
                    // enough.
                    if (mTask.photo != null && mTask.photo.exists()) {
                        submitGoods();
                    } else {
                        // If showDemoMsgDialog returns false, no dialog was shown and the sheet
                        // opens directly; otherwise the dialog's button opens it.
                        if (!showDemoMsgDialog(mDetail.demomsg,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        takePhoto();
                                    }
                                })) {
                            takePhoto();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 使用操作菜单方式获取图片
     */
    private void takePhoto() {
        if (dialog != null)
            dialog.dismiss();
        // Any earlier sheet is dismissed first so only one is on screen; each item starts its path
        // only after its permission check passes.
        dialog = new ActionSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.takephoto), ActionSheetDialog.SheetItemColor.GRAY, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        uploadByCamera();
                    }
                })
                .addSheetItem(getString(R.string.select_image), ActionSheetDialog.SheetItemColor.GRAY, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        // If storage permission is not yet granted, pickPhotos runs later from
                        // onRequestPermissionsResult when the grant arrives.
                        if (Permissions.checkExtStoragePermission(GoodsDetailShootGamesActivity.this)) {
                            pickPhotos();
                        }

                    }
                });
        dialog.show();
    }

    private void pickPhotos() {
        // Request code 3 matches the gallery case in onActivityResult.
        IntentBuilder.from(this).getUploadImageIntent().startActivityForResult(3);
    }

    private void uploadByCamera() {
        // If camera permission is not yet granted, the camera opens later from
        // onRequestPermissionsResult.
        if (Permissions.checkCameraPermission(this)) {
            openCamera();
        }
    }

    private void openCamera() {
        // The file is stored before launch because the camera result carries no path; case 1 of
        // onActivityResult reads it back from mTask.photo.
        mTask.photo = CameraUtils.getOutputFile(this, CameraUtils.GOODS);
        startActivityForResult(
                CameraUtils.getCaptureIntent(this, mTask.photo),
                1);
    }

    private void submitGoods() {
        // Sends the task, photo included, while a progress dialog is shown; a failure only toasts
        // the server message and leaves the screen open.
        api.showProgressDlg(this, R.string.operating, false).submitGoods(mTask, new Response.Listener<cn.cyvevo.app.model.Result>() {
            @Override
            public void onResponse(cn.cyvevo.app.model.Result result) {
                if (result.success()) {
                    LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
                    dialog.setMessage(R.string.goods_success_operation);
                    // The dialog cannot be cancelled, so only its button dismisses it. That
                    // dismissal is the only place this screen sets RESULT_OK.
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
                    AppUtils.shortToast(getApp(), result.errMsg);
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera wrote into the file stored by openCamera, so only the preview
                    // needs refreshing.
                    displayCaptureImage(mTask.photo);
                    break;
                case 3:
                    Uri selectedImage = data.getData();

                    // If the Uri cannot be turned into a file, mTask.photo becomes null while the
                    // old preview stays on screen, so the action button asks for a photo again.
                    mTask.photo = CameraUtils.getFileFromUri(this, selectedImage);
                    if (mTask.photo != null)
                        displayCaptureImage(mTask.photo);
                    break;
                default:
                    break;
            }
        }
    }

    private void displayCaptureImage(final File photo) {
        if (photo != null) {
            // Decoding runs in doInBackground off the main thread; onPostExecute runs on the main
            // thread and is the only place views are touched.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    if (bitmap != null) {
                        int h = bitmap.getHeight();
                        // The height cap is 300dp converted to pixels; at density 2.0 that is 600
                        // px, so a 1024 px tall bitmap is shown 600 px tall.
                        int maxHeight = (int) TypedValue
                                .applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        300,
                                        GoodsDetailShootGamesActivity.this
                                                .getResources()
                                                .getDisplayMetrics());
                        if (h > maxHeight) {
                            h = maxHeight;
                        }
                        // Full width with the capped height; FIT_CENTER scales the bitmap to fit
                        // that box while keeping its aspect ratio.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                h);
                        layoutParams
                                .addRule(RelativeLayout.CENTER_IN_PARENT);
                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgView.setLayoutParams(layoutParams);
                        imgView.setImageBitmap(bitmap);
                        // After a successful preview, the photo button reads as a retake.
                        takePhotoButton.setText(R.string.takephoto_again);
                    } else {
                        AppUtils
                                .shortToast(getApp(),
                                        R.string.image_load_fail);
                    }
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = null;
                    try {
                        // An IOException or a cancelled task leaves the bitmap null, which leads
                        // to the image_load_fail toast.
                        if (!isCancelled())
                            bitmap = BitmapUtils.getBitmapInSample(
                                    photo, 1024);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }

            }.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; the camera and storage codes resume the paths
        // that asked for them.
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
}
