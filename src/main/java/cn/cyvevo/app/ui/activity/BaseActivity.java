package cn.cyvevo.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.PrefUtil;

/**
 * Base of the app's activities: the shared Api handle, fragment helpers, the loading overlay,
 * first-run guides and the common message dialogs.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Ready from onCreate on.
     */
    protected Api api;
    /**
     * The loading overlay, or null when the screen has none.
     */
    protected View mProgressContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = Api.get(getApp());
        // Listed so that LHBApplication.exit can finish it.
        getApp().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed screen leaves the list, so the list does not keep it alive.
        getApp().removeActivity(this);
    }

    public LHBApplication getApp() {
        return (LHBApplication) getApplication();
    }

    public ExpData getExpData() {
        return getApp().getExpData();
    }

    /**
     * The fragment is tagged with its class name, so it can be found again by that name.
     */
    public int replaceFragment(Fragment fragment, int containerViewId, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(containerViewId, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        return ft.commit();
    }

    public int addFragment(Fragment fragment, int containerViewId) {
        return getSupportFragmentManager().beginTransaction()
                .add(containerViewId, fragment, fragment.getClass().getName()).commit();
    }

    /**
     * Tints the status bar, where the system lets an app colour it (Android 5 on).
     */
    public void setBarTintColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void showProgress(boolean show) {
        if (mProgressContainer != null) {
            mProgressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public boolean showGuideFirstTime(int[] images) {
        return showGuideFirstTime(getClass().getName(), images);
    }

    /**
     * Shows the guide for this key once: images holds the top, middle and bottom drawables (0 for
     * none). Returns true when the guide is shown now; GuideActivity marks it shown.
     */
    public boolean showGuideFirstTime(String key, int[] images) {
        if (PrefUtil.get(this).getGuideShown(key)) {
            return false;
        }
        Intent intent = new Intent(this, GuideActivity.class);
        intent.putExtra(Intent.EXTRA_STREAM, images);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, key);
        startActivity(intent);
        return true;
    }

    /**
     * Shows the task's demo message, if any, and returns true when it did; the caller then leaves
     * its next step to onGoOn. A stockist not yet under audit is offered certification first.
     */
    public boolean showDemoMsgDialog(String demoMsg, final DialogInterface.OnClickListener onGoOn) {
        if (TextUtils.isEmpty(demoMsg)) {
            return false;
        }
        final boolean needValid = !getExpData().isCertVAuditing() && getExpData().isStockist();
        LHBNewAlertDialog dialog = LHBNewAlertDialog.build().setMessage(demoMsg);
        dialog.setPositiveButton(needValid ? R.string.valid_rightnow : R.string.iknow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (needValid) {
                    IntentBuilder.from(BaseActivity.this).getBeginnerTaskIntent().startActivity();
                    finish();
                } else if (onGoOn != null) {
                    onGoOn.onClick(d, which);
                }
            }
        });
        if (needValid) {
            dialog.setNegativeButton(R.string.continue_action, onGoOn);
        }
        dialog.show(getSupportFragmentManager());
        return true;
    }

    /**
     * Permissions.check* asks on the activity; the fragments that asked (settings' download, the
     * GPS page) take the answer in their own onRequestPermissionsResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode >> 16) == 0) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                f.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void showTipsDialog(CharSequence message) {
        LHBNewAlertDialog.build().setMessage(message)
                .setPositiveButton(R.string.iknow, null)
                .show(getSupportFragmentManager());
    }
}
