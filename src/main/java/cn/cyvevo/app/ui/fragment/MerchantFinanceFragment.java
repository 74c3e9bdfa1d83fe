/*
 * Shows the merchant's wallet balance, total recharged and total consumed, and adds a WeChat
 * recharge card. Tapping the card checks registration, then asks for a whole amount in a dialog,
 * turns it into cents and requests pay parameters from the api. If they succeed, they are kept in
 * mWxpay and handed to the WeChat pay call. The result comes back as a local "action_pay_resp"
 * broadcast, and a matching success reloads the figures through showData. The receiver is
 * registered in onViewCreated and removed in onDestroyView.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.WalletAccount;
import cn.cyvevo.app.model.merchant.FinanceInfo;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.dialog.LHBSingleInputDialog;
import cn.cyvevo.app.ui.view.LHBBankCard;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.wxapi.WXApi;
import cn.cyvevo.app.wxapi.WXPay;

import com.android.volley.Response;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.math.BigDecimal;

/**
 * 企业财务管理
 */
public class MerchantFinanceFragment extends BaseFragment implements NetworkRetryListener {

	private LinearLayout mBankCardsLayout;
	private TextView moneyView;
	private TextView rechargeView, consumeView;
	/**
	 * Pay parameters of the last request, kept so the broadcast handler can match the returned
	 * response against them.
	 */
	private WXPay mWxpay;
	/**
	 * Written by onValidateInput and read by onResult, so the conversion uses the value the dialog
	 * last validated.
	 */
	private int mAmt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.merchant_finance_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle bundle) {
		super.onViewCreated(view, bundle);
		mBankCardsLayout = (LinearLayout) view.findViewById(R.id.ll_bankcards);
		moneyView = (TextView) view.findViewById(R.id.remainView);
		rechargeView = (TextView) view.findViewById(R.id.rechargeView);
		consumeView = (TextView) view.findViewById(R.id.consumeView);
		LHBBankCard card = new LHBBankCard(getActivity());
		card.setCardInfo(WalletAccount.Kind.WECHAT.value, getString(R.string.merchant_finance_wechat), getString(R.string.merchant_finance_wechat_detail));
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only when registration part P1 passes the router's check.
				if (ActionRouter.from(getActivity()).checkRegisterPart(ExpData.RegisterPart.P1)) {
					LHBSingleInputDialog dialog = LHBSingleInputDialog.build();
					dialog.setTitle(R.string.merchant_finance_wechat);
					dialog.setInputLableView(R.string.amount_unit);
					dialog.setInputViewHint(R.string.merchant_input_amount_hint);
					dialog.setOnInputDialogListener(new LHBSingleInputDialog.OnInputDialogListener() {
						@Override
						public boolean onValidateInput(CharSequence input) {
							// Text that is not an integer ("abc") becomes 0, and 0 or negative
							// values ("-5") are rejected by the check below.
							try {
								mAmt = Integer.parseInt(input.toString());
							} catch (NumberFormatException e) {
								mAmt = 0;
							}
							return mAmt > 0;
						}
						@Override
						public void onResult(CharSequence result) {
							// Whole units times 100, for example 25 becomes 2500 cents.
							int cents = new BigDecimal(mAmt).multiply(new BigDecimal(100)).intValue();
							api.getWxMpPayPara(cents, new Response.Listener<WXPay>() {
									@Override
									public void onResponse(WXPay pay) {
										// On failure the server's errMsg is shown as a toast, and
										// mWxpay keeps its previous value.
										if (pay.success()) {
											WXApi.get(getContext()).requestPay(mWxpay = pay);
										} else {
											AppUtils.shortToast(getApp(), pay.errMsg);
										}
									}
								});
						}
					});
					dialog.show(getActivity().getSupportFragmentManager());
				}
			}
		});
		mBankCardsLayout.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Local broadcast, so only senders inside the app reach this receiver; it must be paired
		// with the unregister in onDestroyView.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver , 
				new IntentFilter("action_pay_resp"));
	}
	@Override
	public void onRetry() {
		
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PayResp payResp = new PayResp(intent.getBundleExtra(PayResp.class.getSimpleName()));
			// errCode 0 is the SDK's success code. Without a stored mWxpay there is nothing to
			// match the response against, so it is ignored.
			if (payResp.errCode == 0 && mWxpay != null) {
				// Success is reported only when the response belongs to the stored request, as
				// decided by ensurePrePayId.
				if (mWxpay.ensurePrePayId(payResp)) {
					AppUtils.longToast(getApp(), R.string.merchant_finance_recharge_successfully);
					showData();
				}
			}
		}
	};
	@Override
	public void onStart() {
		super.onStart();
		// Reloads the figures each time the page becomes visible.
		showData();
	}
	private void showData() {
		api.getFinanceIndex(new Response.Listener<FinanceInfo>() {
			@Override
			public void onResponse(FinanceInfo info) {
				// A null info leaves the previous figures shown.
				if (info != null) {
					moneyView.setText(Formatter.get(getApp()).formatPriceWithoutUnit(info.wallet));
					rechargeView.setText(Formatter.get(getApp()).formatPriceWithoutUnit(info.rechargesum));
					consumeView.setText(Formatter.get(getApp()).formatPriceWithoutUnit(info.consume));
				}
			}
		});
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		api.cancelAll("getOrgFinanceIndex");
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
	}
}
