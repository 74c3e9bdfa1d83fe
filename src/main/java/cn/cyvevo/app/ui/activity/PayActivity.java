/*
 * Lets the user pay a tip amount carried in a RewardInfo from the merchant balance and the wallet,
 * with WeChat Pay covering any rest. Balances come from the server after start. Each checkbox
 * change recomputes the amount still due and whether the pay button is enabled. A zero amount
 * submits the tip directly; otherwise WeChat payment parameters are fetched and the payment is
 * launched. A local broadcast carrying the payment reply then triggers the tip submission. The
 * server can answer with an amount still owed, which starts another WeChat payment.
 */
package cn.cyvevo.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.RewardInfo;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.wxapi.WXApi;
import cn.cyvevo.app.wxapi.WXPay;

import com.android.volley.Response;
import com.tencent.mm.sdk.modelpay.PayResp;

public class PayActivity extends ToolBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String EXTRA_TOTAL = "extra_total";
    public static final int PAY_REQUEST = 0x3e8;
    private TextView totalAmtView, needToPayView, payMerchantDetail, payUserDetail;

    private LHBButton payButton;
    private CheckBox merchantCheckBox, walletCheckBox, wechatPayCheckBox, aliPayCheckBox;

    private WXPay mWxpay;

    private RewardInfo mRewardInfo;

    /**
     * Amount still due after the chosen balances, never below zero; on click it decides between
     * WeChat Pay and direct submission.
     */
    private long mNeedToPay;
    /**
     * Merchant balance and wallet balance from getAllMoney; both stay 0 until that reply arrives,
     * so checking a box earlier subtracts nothing.
     */
    private long mRemain, mWallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.pay_activity);

        mRewardInfo = getIntent().getParcelableExtra(RewardInfo.TAG);
        // Without the reward data the screen shows a toast and stops setup: no receiver, no view
        // wiring and no data load.
        if (mRewardInfo == null) {
            AppUtils.shortToast(this, R.string.error_read_data);
            return;
        }

        // Payment replies arrive as local broadcasts with this action; the receiver is removed in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("action_pay_resp"));

        initViews();
        showData();
    }

    private void initViews() {
        totalAmtView = (TextView) findViewById(R.id.totalAmtView);
        needToPayView = (TextView) findViewById(R.id.needToPayView);
        payMerchantDetail = (TextView) findViewById(R.id.payMerchantDetail);
        payUserDetail = (TextView) findViewById(R.id.payUserDetail);

        wechatPayCheckBox = (CheckBox) findViewById(R.id.wechatCheckBox);
        wechatPayCheckBox.setOnCheckedChangeListener(this);
        aliPayCheckBox = (CheckBox) findViewById(R.id.alipayCheckBox);
        aliPayCheckBox.setOnCheckedChangeListener(this);
        // Alipay is never selectable here, so WeChat is the only outside payment path.
        aliPayCheckBox.setEnabled(false);
        merchantCheckBox = (CheckBox) findViewById(R.id.merchantCheckBox);
        merchantCheckBox.setOnCheckedChangeListener(this);
        walletCheckBox = (CheckBox) findViewById(R.id.walletCheckBox);
        walletCheckBox.setOnCheckedChangeListener(this);

        payButton = (LHBButton) findViewById(android.R.id.button1);
        payButton.setOnClickListener(this);
        // Stays disabled until calculateNeedToPay runs after the balances load or a box changes.
        payButton.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        api.cancelAll(RewardInfo.TAG);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    private void showData() {
        final Formatter f = Formatter.get(this);
        payMerchantDetail.setText(getString(R.string.pay_can_use, getString(R.string.double_minues)));
        payUserDetail.setText(getString(R.string.pay_can_use, getString(R.string.double_minues)));

        totalAmtView.setText(f.formatPrice(mRewardInfo.looktip));
        api.getAllMoney(new Response.Listener<RewardInfo>() {
            @Override
            public void onResponse(RewardInfo response) {
                if (response != null) {
                    // Stores each balance while formatting it, so calculateNeedToPay sees the
                    // fresh values.
                    payMerchantDetail.setText(getString(R.string.pay_can_use, f.formatPrice(mRemain = response.remain)));
                    payUserDetail.setText(getString(R.string.pay_can_use, f.formatPrice(mWallet = response.wallet)));
                    calculateNeedToPay();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        calculateNeedToPay();
    }

    /**
     * Starts from the full tip each time and rebuilds tipFrom, recording 1 for the merchant
     * balance and 2 for the wallet. Example: tip 1000, remain 300, wallet 900, both checked gives
     * 1000 - 300 - 900 = -200, clamped to 0, so the pay button is enabled without WeChat.
     */
    private void calculateNeedToPay() {
        mNeedToPay = mRewardInfo.looktip;
        mRewardInfo.tipFrom.clear();
        if (merchantCheckBox.isChecked()) {
            mNeedToPay -= mRemain;
            mRewardInfo.tipFrom.add(1);
        }
        if (walletCheckBox.isChecked()) {
            mNeedToPay -= mWallet;
            mRewardInfo.tipFrom.add(2);
        }
        if (mNeedToPay < 0) {
            mNeedToPay = 0;
        }

        // Enabled when nothing is due, or when something is due and WeChat is checked.
        payButton.setEnabled(mNeedToPay == 0 || (mNeedToPay > 0 && wechatPayCheckBox.isChecked()));
        needToPayView.setText(Formatter.get(this).formatPrice(mNeedToPay));
    }

    private void goToWechatPay() {
        api.getWxMpPayPara(mNeedToPay, new Response.Listener<WXPay>() {
            @Override
            public void onResponse(WXPay pay) {
                if (pay.success()) {
                    // Keeps the payment parameters so the broadcast receiver can match the reply
                    // to this request.
                    WXApi.get(PayActivity.this).requestPay(mWxpay = pay);
                } else {
                    AppUtils.shortToast(getApp(), pay.errMsg);
                }
            }
        });
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PayResp resp = new PayResp(intent.getBundleExtra(PayResp.class.getSimpleName()));
            // Acts only on a successful reply (errCode 0) while a payment is outstanding, and
            // ensurePrePayId must accept it too. Clearing mWxpay afterwards makes a repeated
            // broadcast for the same payment do nothing.
            if (resp.errCode == 0 && mWxpay != null) {
                if (mWxpay.ensurePrePayId(resp)) {
                    submitLookTips();
                    mWxpay = null;
                }
            }
        }
    };

    private void submitLookTips() {
        // Sends the reward with its tipFrom sources behind a non-cancellable progress dialog.
        api.showProgressDlg(this, R.string.operating, false).submitLookTip(mRewardInfo, new Response.Listener<RewardInfo>() {
            @Override
            public void onResponse(RewardInfo response) {
                if (response != null) {
                    if (response.success()) {
                        mRewardInfo.looktip_sum = response.looktip_sum;
                        IntentBuilder.from(PayActivity.this).getRewardAgainIntent(mRewardInfo).startActivity();
                        finish();
                    } else {
                        // A failed reply with a positive looktip means that amount is still owed,
                        // so it becomes the new amount due and a WeChat payment starts for it.
                        if (response.looktip > 0) {
                            mNeedToPay = response.looktip;
                            goToWechatPay();
                        } else {
                            AppUtils.shortToast(getApp(), response.errMsg);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                // A positive amount needs WeChat first, and the tip is submitted only after the
                // payment reply; zero means the balances cover it.
                if (mNeedToPay > 0) {
                    goToWechatPay();
                } else {
                    submitLookTips();
                }
                break;
        }
    }
}
