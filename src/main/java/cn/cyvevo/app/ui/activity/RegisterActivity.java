/*
 * Runs user registration: it shows the phone step fragment with the launch extras, reports the
 * current step through the title, and submits the filled User. On a successful reply the login
 * data is merged into the stored ExpData and saved. Only when that save succeeds does it
 * optionally route to the newbie module, send a refresh broadcast and close.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.ui.fragment.RegPhoneFragment;
import cn.cyvevo.app.ui.view.LHBNavBar;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.LocationHelper;
import cn.cyvevo.app.utils.MyLog;

import com.android.volley.Response;

public class RegisterActivity extends ToolBarActivity {
    public static final String EXTRA_TO_AUDITING = "extra_to_auditing";

    private boolean mRedirectToAuditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.reg_activity);
        enableExitTips(true);

        replaceFragment(RegPhoneFragment.newInstance(getIntent().getExtras()), R.id.register_fragment, false);
        AppUtils.shortToast(getApp(), R.string.user_fill_data);

        LocationHelper.get(this).showGpsDialog(this);

        // When set, a successful registration also opens the NEWBIE module before this screen
        // closes.
        mRedirectToAuditing = getIntent().getBooleanExtra(EXTRA_TO_AUDITING, false);
    }

    public void submitUser(final User user) {
        if (user != null) {

            MyLog.d(User.TAG, "提交注册：" + user.toString());

            api.showProgressDlg(this, R.string.operating, false).submitUser(user, new Response.Listener<ExpData>() {
                @Override
                public void onResponse(ExpData response) {
                    // Ignores replies that arrive after the screen began closing.
                    if (!isFinishing()) {
                        MyLog.d(ExpData.TAG, "返回登陆态：" + response.toString());

                        // A success flag alone is not enough; the reply must also carry a positive
                        // user id.
                        if (response.success() && response.user_id > 0) {
                            ExpData expData = getApp().getExpData();
                            getApp().registerXGPush(false);
                            if (expData.updateRegisterInfo(response, user).save(RegisterActivity.this)) {
                                if (mRedirectToAuditing) {
                                    ActionRouter.from(RegisterActivity.this, ActionRouter.Module.NEWBIE).action();
                                }

                                sendBroadcast(new Intent("DEBUG_INSTANCE_REFRESH"));
                                finish();
                            }
                        } else {
                            AppUtils.longToast(getApp(), getString(R.string.operate_fail, response.errMsg));
                        }
                    }
                }
            });
        }
    }

    /**
     * ONE and TWO have their own titles; every other step shows the verify title.
     */
    public void setStep(LHBNavBar.Step step) {
        if (step.equals(LHBNavBar.Step.ONE)) {
            setTitle(R.string.reg_valid_phone);
        } else if (step.equals(LHBNavBar.Step.TWO)) {
            setTitle(R.string.reg_fill);
        } else {
            setTitle(R.string.reg_verify);
        }
    }
}
