/*
 * Runs the first registration step: the user picks a role, enters a name, a mobile number, a
 * verification code and an optional invite code, then submits them. Two countdown buttons request
 * codes through getVerificationCode, one with the isPhone flag set and one without. Each
 * successful request adds the code returned by the server to mValidateCodes, and doNextStep
 * accepts the typed code only if it is in that list. doNextStep fills and submits the User from
 * the arguments; on success it moves to RegFillFragment and saves the form in PrefUtil, which
 * onViewCreated reads back to prefill the fields.
 */
package cn.cyvevo.app.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Config;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.ui.activity.RegisterActivity;
import cn.cyvevo.app.ui.adapter.CountDownTimerListener;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.ui.view.LHBNavBar;
import cn.cyvevo.app.ui.view.LHBSpinner;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.LocationHelper;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements TextWatcher only to react to edits of the mobile field in onTextChanged.
 */
public class RegPhoneFragment extends BaseFragment implements
        View.OnClickListener, TextWatcher {
    /**
     * Countdown length passed to startTimer: 60, counted in seconds because both buttons are set
     * to TimeUnit.SECONDS.
     */
    private static long VALID_CODE_DURATION = TimeUnit.MINUTES.toSeconds(1);
    private EditText etMobile;
    private EditText etName;
    private EditText mEtValidCode;
    private EditText mEtInviteCode;
    /**
     * Filled from the form and submitted by doNextStep; if it is null, doNextStep validates the
     * form but sends nothing.
     */
    private User mUser;
    private LHBButton btnGetCode;
    private LHBButton btnGetCodePhone;
    private RegisterActivity ctx;
    /**
     * Every code the server has returned while this fragment lives; the list only grows, so a code
     * from an earlier request still passes the check in doNextStep.
     */
    private List<Integer> mValidateCodes = new ArrayList<Integer>();
    private LHBSpinner spRole;
    private TextView mTvTips;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a RegisterActivity; ctx is used later to finish it after an
        // existing-user response.
        ctx = (RegisterActivity) getActivity();
        ctx.setStep(LHBNavBar.Step.ONE);
        // The arguments must not be null here; a missing User leaves mUser null.
        mUser = getArguments().getParcelable(User.TAG);
        view.findViewById(android.R.id.button2).setOnClickListener(this);
        spRole = (LHBSpinner) view.findViewById(R.id.sp_role);
        spRole.addAll(R.array.user_roles);
        // doNextStep treats position 0 as no role chosen and maps position p to
        // User.Role.values()[p - 1].
        spRole.setPromptId(R.string.reg_prompt_job);

        btnGetCode = (LHBButton) view.findViewById(R.id.btn_get_valid_code);
        btnGetCode.setOnClickListener(this);
        btnGetCode.setTickText(R.string.timeunit_second);
        btnGetCode.setCountDownTimeUnit(TimeUnit.SECONDS);
        btnGetCode.setFinishedText(R.string.reg_valid_code_sms);
        // Starts disabled; onTextChanged enables it once the mobile field holds a valid number.
        btnGetCode.setEnabled(false);
        // While this button counts down, each tick disables the other code button, and it is
        // enabled again when the countdown ends; btnGetCodePhone is assigned further down in this
        // method, before any timer can start.
        btnGetCode.setCountDownTimerListner(new CountDownTimerListener() {

            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCodePhone.setEnabled(false);
            }

            @Override
            public void onFinish() {
                btnGetCodePhone.setEnabled(true);
            }
        });
        btnGetCodePhone = (LHBButton) view
                .findViewById(R.id.btn_get_valid_code_phone);
        btnGetCodePhone.setOnClickListener(this);
        btnGetCodePhone.setTickText(R.string.timeunit_second);
        btnGetCodePhone.setCountDownTimeUnit(TimeUnit.SECONDS);
        btnGetCodePhone.setFinishedText(R.string.reg_valid_code_phone);
        btnGetCodePhone.setEnabled(false);

        // Mirror of the listener above, keeping the SMS button disabled while this one counts
        // down.
        btnGetCodePhone.setCountDownTimerListner(new CountDownTimerListener() {

            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
            }
        });
        etMobile = (EditText) view.findViewById(R.id.et_phone);
        mEtValidCode = (EditText) view.findViewById(R.id.et_valid_code);
        mEtInviteCode = (EditText) view.findViewById(R.id.et_invite_code);
        etName = (EditText) view.findViewById(R.id.et_name);
        // Registered before the saved number is set below, so restoring the number already runs
        // onTextChanged and can enable the code buttons.
        etMobile.addTextChangedListener(this);
        mTvTips = (TextView) view.findViewById(R.id.tv_tips);

        // LinkMovementMethod lets the ClickableSpan receive taps; the transparent highlight hides
        // the tap highlight.
        mTvTips.setMovementMethod(LinkMovementMethod.getInstance());
        mTvTips.setHighlightColor(getResources().getColor(
                android.R.color.transparent));
        final SpannableString spStr = new SpannableString(
                getString(R.string.reg_phone_agreement));
        // The span covers the whole agreement text, which is appended after whatever tv_tips
        // already shows.
        spStr.setSpan(mClickableSpan, 0, spStr.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvTips.append(spStr);

        // The location lookup started here is stopped in onDestroy.
        LocationHelper.get(getActivity()).obtainLBS();
        User user = PrefUtil.get(getContext()).getRegisterData();
        // Restores the last submitted form: a role at index i selects spinner position i + 1, e.g.
        // index 2 selects position 3, while -1 leaves the prompt selected.
        int indexOfRole = User.Role.indexOf(user.userrole_id);
        if (indexOfRole != -1)
            spRole.setSelection(indexOfRole + 1);
        etName.setText(user.name);
        etMobile.setText(user.tel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationHelper.get(getActivity()).stop();
    }

    @Override
    public void fillTestData() {
        super.fillTestData();
        etMobile.setText(mUser.tel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button2:
                doNextStep();
                break;
            case R.id.btn_get_valid_code_phone:
                getVerificationCode(true);
                break;
            case R.id.btn_get_valid_code:
                getVerificationCode(false);
                break;

            default:
                break;
        }

    }

    /**
     * Checks role, name, mobile number, verification code and invite code in that order, stopping
     * at the first failure with a toast and focus on that field.
     */
    private void doNextStep() {
        final CharSequence mobileNo = etMobile.getText();
        final CharSequence validNo = mEtValidCode.getText();
        final CharSequence inviteCode = mEtInviteCode.getText();
        final String name = etName.getText().toString();

        // Stays 0 if the code is not an int; an empty field is then rejected by the isEmpty check
        // further down.
        int valNo = 0;
        if (spRole.getSelectedItemPosition() == 0) {
            AppUtils.shortToast(getApp(), R.string.reg_prompt_job);
            spRole.requestFocus();
            return;
        }

        if(!StringUtils.isChineseName(name)) {
            AppUtils.shortToast(getApp(), R.string.reg_fill_name_invaild);
            etName.requestFocus();
            return;
        }
        
        try {
            // Parsing drops leading zeros, e.g. "0123" becomes 123; getVerificationCode parses
            // server codes the same way, so codes are compared by numeric value.
            valNo = Integer.valueOf(validNo.toString());
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        if (!StringUtils.isMobileNO(mobileNo)) {
            AppUtils.shortToast(getApp(), R.string.reg_mobileno_invaild);
            etMobile.requestFocus();
            return;
        }

        MyLog.d(User.TAG, "validNo:" + validNo);
        if (TextUtils.isEmpty(validNo) || !mValidateCodes.contains(valNo)) {
            AppUtils.shortToast(getApp(), R.string.reg_invalid_code);
            mEtValidCode.requestFocus();
            return;
        }

        // The invite code is optional; only a non-empty one is format-checked.
        if (!TextUtils.isEmpty(inviteCode)) {
            if (!StringUtils.isInvite(inviteCode)) {
                AppUtils.shortToast(getApp(), R.string.reg_invite_invaild);
                mEtInviteCode.requestFocus();
                return;
            }
        }

        if (mUser != null) {
            // Position 0 was rejected above, so the index p - 1 is never negative.
            mUser.userrole_id = User.Role
                    .values()[spRole.getSelectedItemPosition() - 1].value;
            mUser.name = name;
            mUser.tel = mobileNo.toString();
            mUser.validcode = valNo;
            mUser.invite = inviteCode.toString();
            MyLog.d(User.TAG, mUser.toString());
            api.showProgressDlg(getActivity(), R.string.operating, false)
                    .submitPhone(mUser, new Response.Listener<ExpData>() {
                        @Override
                        public void onResponse(ExpData response) {
                            // On success the next step replaces this fragment, and the form is
                            // saved so a later visit is prefilled.
                            if (response.success()) {
                                replaceFragment(
                                        RegFillFragment.newInstance(mUser),
                                        R.id.register_fragment);
                                PrefUtil.get(getContext()).setRegisterData(
                                        mUser);
                            } else if (response.errCode == 20051 && response.user_id>0) {
                                ExpData expData = getApp().getExpData();
                                //调用前释放推送
                                getApp().registerXGPush(false);
                                if(expData.updateRegisterInfo(response).save(getContext())) {
                                    // 需要做新手任务的分支
                                    if (!response.isCertVAudited()) {
                                        ActionRouter
                                                .from(getActivity(),
                                                        ActionRouter.Module.NEWBIE)
                                                .action();
                                    }
                                    AppUtils.shortToast(getApp(), response.errMsg);
                                    ctx.finish();
                                }

                            } else {
                                AppUtils.shortToast(getApp(), response.errMsg);
                            }

                        }
                    });
        }
    }

    /**
     * Draws the agreement text in the link colour without underline and opens the agreement web
     * page on tap.
     */
    private ClickableSpan mClickableSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.link));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            AppUtils.browseWebPage(
                    getActivity(),
                    getString(R.string.reg_phone_agreement),
                    UrlBuilder.URL_WEB_APP_X_AGREEMENT,
                    null);
        }
    };

    /**
     * 请求验证码
     */
    private void getVerificationCode(boolean isPhone) {

        // The timer starts before the request is sent, so the button is disabled at once; every
        // failure path stops both timers so codes can be requested again.
        if (isPhone)
            btnGetCodePhone.startTimer(VALID_CODE_DURATION);
        else
            btnGetCode.startTimer(VALID_CODE_DURATION);

        Api.get(getApp())
                .getValidCode(etMobile.getText().toString(), isPhone,
                        new Response.Listener<Config>() {

                            @Override
                            public void onResponse(Config config) {
                                // 回调过了，Fragment就销毁了
                                if (isDetached())
                                    return;
                                if (config.success()) {
                                    // The returned code is parsed to an int and kept for the check
                                    // in doNextStep.
                                    mValidateCodes.add(Integer.valueOf(config.code));
                                    // Only the request made through btnGetCode shows a "sent"
                                    // toast.
                                    if (!isPhone)
                                        AppUtils.shortToast(getApp(),
                                                R.string.reg_valid_getting_code_sent);
                                } else {
                                    btnGetCode.stopTimer();
                                    btnGetCodePhone.stopTimer();
                                    AppUtils.shortToast(getApp(),
                                            config.errMsg);
                                }

                            }
                        }).setErrorListner(new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnGetCode.stopTimer();
                        btnGetCodePhone.stopTimer();

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reg_phone_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends both countdowns together with the view and cancels pending requests tagged
        // sendVerificationCode.
        btnGetCode.stopTimer();
        btnGetCodePhone.stopTimer();
        api.cancelAll("sendVerificationCode");
    }

    /**
     * args must not be null, because onViewCreated reads the User from them under User.TAG.
     */
    public static RegPhoneFragment newInstance(Bundle args) {

        RegPhoneFragment fragment = new RegPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final CharSequence mobileNo = etMobile.getText();
        final boolean isMobileNo = StringUtils.isMobileNO(mobileNo);
        // A button that is counting down stays disabled even when the number is valid.
        btnGetCode.setEnabled(!btnGetCode.isRunning() && isMobileNo);
        btnGetCodePhone.setEnabled(!btnGetCodePhone.isRunning() && isMobileNo);

        // The toast appears on each edit while the text has 11 or more characters and is not a
        // valid number, e.g. when a 12th digit is typed.
        if (!isMobileNo && mobileNo.length() >= 11) {
            AppUtils.shortToast(getApp(), R.string.reg_mobileno_invaild);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
