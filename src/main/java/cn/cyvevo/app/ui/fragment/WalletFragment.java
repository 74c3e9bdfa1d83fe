/*
 * Shows the user's wallet balance, score, monthly and total earnings and a list of payout
 * accounts, and lets the user withdraw, add or delete accounts and open the bill and score-mall
 * screens. onViewCreated reads the container id from the hosting activity's intent, then starts
 * two independent loads: showAccountRemain(true) fetches the balance and score, and showAccounts
 * shows cached accounts from PrefUtil before refreshing them from the server. mAmount and mScore
 * start at -1 to mean "not loaded", and the withdraw and add buttons stay disabled until the
 * matching data arrives. Every change to the account list is written back to the preference cache
 * keyed by user id. onRetry repeats both loads, and onDestroyView cancels pending api requests
 * under WalletAccount.TAG.
 */
package cn.cyvevo.app.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.WalletAccount;
import cn.cyvevo.app.ui.activity.AccountActivity;
import cn.cyvevo.app.ui.activity.BillActivity;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.dialog.BrandSwitchActivity;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBWalletWithDrawDialog;
import cn.cyvevo.app.ui.view.LHBBankCard;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.utils.PrefUtil;

import com.android.volley.Response;

import java.util.ArrayList;

public class WalletFragment extends BaseFragment implements NetworkRetryListener {

    /**
     * The add-account listener refuses to open AccountActivity once the list holds this many
     * accounts, so with 3 cached accounts it only shows a hint toast.
     */
    private static final int MAX_ACCOUNT = 3;

    private LHBButton mBtnWithdraw;
    private LinearLayout mBankCardsLayout;
    private TextView moneyView;
    private TextView monthScoreView;
    private TextView totalScoreView;
    private ArrayList<WalletAccount> mAccounts;
    private LHBButton mBtnAdd;
    private LHBButton mBtnScore;
    private LinearLayout.LayoutParams layoutParams;
    private boolean mIsBrand;
    private BrandSwitchActivity.MenuItem mItem;
    private int containerId;
    /**
     * -1 means the balance has not been loaded. showAccountRemain(false) fills the balance views
     * only for values of 0 or more, and the withdraw listener treats any value of 0 or less as
     * nothing to withdraw.
     */
    private int mAmount = -1;
    /**
     * -1 means the score has not been loaded; the score button text is set only once this is 0 or
     * more.
     */
    private int mScore = -1;

    private PrefUtil mPref;
    /**
     * Opens the score mall only when ActionRouter's checkRegisterPart check for P1 returns true.
     */
    private View.OnClickListener mPointsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(ActionRouter.from(getActivity()).checkRegisterPart(ExpData.RegisterPart.P1)) {
                ActionRouter.from(getActivity(), containerId, ActionRouter.Module.SCOREMALL).action();
            }
        }
    };

    private View.OnClickListener mBillClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), BillActivity.class).putExtra("container_id", containerId));
        }
    };

    /**
     * Withdraw flow. An unloaded (-1) or zero balance gives a toast. An empty account list falls
     * through to the add-account flow. Otherwise a dialog offers the accounts and the current
     * amount, and its confirmation submits the chosen account id and amount.
     */
    private View.OnClickListener mWithdrawClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(ActionRouter.from(getActivity(), containerId).checkRegisterPart(ExpData.RegisterPart.P1)) {
                if(mAmount <= 0) {
                    AppUtils.shortToast(getApp(), R.string.wallet_withdraw_amount_zero);
                } else if (mAccounts.isEmpty()) {
                    mAddAccountOnClickListener.onClick(v);
                } else {
                    LHBWalletWithDrawDialog.build()
                            .setInfo(mAccounts, mAmount)
                            .setOnConfirmClickListener(new LHBWalletWithDrawDialog.OnConfirmClickListener() {
                                @Override
                                public void onResult(String aid, String amount) {
                                    api.showProgressDlg(getActivity(), R.string.operating, false)
                                            .submitWalletCash2User(containerId, aid, amount, new Response.Listener<WalletAccount>() {
                                                @Override
                                                public void onResponse(WalletAccount response) {
                                                    // The server message is shown whether or not the
                                                    // withdrawal succeeded.
                                                    AppUtils.longToast(getApp(), response.getWithdrawMsg(getApp()));
                                                    if(response.success()) {
                                                        // On success the balance returned by the server
                                                        // replaces mAmount, and the views are redrawn from
                                                        // the fields without another amount request.
                                                        mAmount = response.wallet_user;
                                                        showAccountRemain(false);
                                                    }
                                                }
                                            });
                                }
                            }).show(getFragmentManager());
                }
            }
        }
    };

    /**
     * Uses request code 1. Its result comes back through onActivityResult, which does not check
     * the request code.
     */
    private View.OnClickListener mAddAccountOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(ActionRouter.from(getActivity()).checkRegisterPart(ExpData.RegisterPart.P1)) {
                // The null check covers a click before showAccounts has assigned the list.
                if(mAccounts != null && mAccounts.size() >= MAX_ACCOUNT) {
                    AppUtils.shortToast(getApp(), R.string.wallet_account_max_hint);
                } else {
                    startActivityForResult(new Intent(getActivity(), AccountActivity.class).putExtra("container_id", containerId), 1);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallet_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container id comes from the hosting activity's intent extras, not the fragment's
        // arguments. Without extras, containerId stays 0, mItem stays null and mIsBrand stays
        // false.
        Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null) {
            containerId = bundle.getInt("container_id");
            mItem = getApp().getExpData().getBrandItem(getContext(), containerId);
            // A positive container_id marks a brand container, and this picks the score button
            // icon below.
            mIsBrand = mItem.container_id > 0;
        }

        mPref = PrefUtil.get(getApp());
        mBankCardsLayout = (LinearLayout) view.findViewById(R.id.ll_bankcards);
        moneyView = (TextView) view.findViewById(R.id.tv_remain);
        monthScoreView = (TextView) view.findViewById(R.id.tv_month_amount);
        totalScoreView = (TextView) view.findViewById(R.id.tv_total_amount);

        mBtnWithdraw = (LHBButton) view.findViewById(android.R.id.button1);
        mBtnWithdraw.setOnClickListener(mWithdrawClickListener);
        // Stays disabled until showAccountRemain has a balance of 0 or more.
        mBtnWithdraw.setEnabled(false);

        mBtnAdd = (LHBButton) view.findViewById(android.R.id.button2);
        mBtnAdd.setOnClickListener(mAddAccountOnClickListener);
        // Enabled once showAccounts has either a non-empty cached list or a server response.
        mBtnAdd.setEnabled(false);

        mBtnScore = (LHBButton) view.findViewById(android.R.id.button3);
        mBtnScore.setCompoundDrawablesWithIntrinsicBounds(mIsBrand ? R.drawable.ic_brand_wallet_score : R.drawable.ic_score_gift, 0, 0, 0);
        mBtnScore.setOnClickListener(mPointsClickListener);

        // mItem is null when the activity had no extras; the label then keeps its layout text.
        if(mItem != null) {
            TextView tv = (TextView) view.findViewById(R.id.tv_point);
            tv.setText(mItem.score_name);
        }

        view.findViewById(R.id.btn_wallet_bill).setOnClickListener(mBillClickListener);
        // A single LayoutParams instance is shared by every bank card added in rebuildAccountList;
        // the top margin spaces the cards apart.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.et_padding);
        showAccountRemain(true);
        showAccounts();
    }

    /**
     * Cache first, then network. A non-empty cached list is drawn at once and enables the add
     * button. The blocking loading dialog appears only when the cache is empty. The server list
     * then replaces both mAccounts and the cache, and the cards are rebuilt.
     */
    private void showAccounts() {
        mAccounts = mPref.getWallectAccounts(getApp().getExpData().user_id);
        if (!mAccounts.isEmpty()) {
            rebuildAccountList();
            mBtnAdd.setEnabled(true);
        }

        if(mAccounts.isEmpty()) {
            api.showProgressDlg(getActivity(), R.string.loading, false);
        }
        api.getWalletAccounts(containerId, new Response.Listener<ArrayList<WalletAccount>>() {
            @Override
            public void onResponse(ArrayList<WalletAccount> response) {

                // The assignment inside the call updates the field and the cache with the same
                // list object.
                mPref.setWallectAccounts(getApp().getExpData().user_id, mAccounts = response);

                rebuildAccountList();
                mBtnAdd.setEnabled(true);
            }
        });
    }

    /**
     * With needUpdate true it fetches the wallet and then calls itself with false. With false it
     * only renders the stored fields, and only while the fragment is resumed, so a response that
     * arrives while the fragment is paused updates the fields but not the views.
     */
    private void showAccountRemain(boolean needUpdate) {
        if(needUpdate) {
            api.getWalletAmount(containerId, new Response.Listener<WalletAccount>() {
                @Override
                public void onResponse(WalletAccount response) {
                    // Amount and score are copied even when the response does not report success;
                    // only the earnings labels below depend on success().
                    mAmount = response.wallet_user;
                    mScore = response.score_user;

                    showAccountRemain(false);
                    if(response.success()) {
                        monthScoreView.setText(Formatter.get(getActivity()).formatPriceWithoutUnit(response.earn_month_money, 2));
                        totalScoreView.setText(Formatter.get(getActivity()).formatPriceWithoutUnit(response.earn_all_money, 2));
                    }
                }
            });
        } else if(isResumed()){
            if(mAmount >= 0) {
                moneyView.setText(Formatter.get(getApp()).formatPriceWithoutUnit(mAmount, 2));
                mBtnWithdraw.setText(Formatter.get(getApp()).formatFinancePrice(mAmount, 2));
                mBtnWithdraw.setEnabled(true);
            }

            if (mScore >= 0) {
                mBtnScore.setText(String.valueOf(mScore));
                mBtnScore.setEnabled(true);
            }
        }
    }

    /**
     * Clears the card container and adds one LHBBankCard per account. The card's close control
     * asks for confirmation and calls delWalletAccount. The card leaves the layout only when the
     * server reports success, the account is removed from mAccounts, and the shortened list is
     * saved to preferences.
     */
    private void rebuildAccountList() {
        if(mAccounts != null) {
            mBankCardsLayout.removeAllViews();

            for (final WalletAccount account : mAccounts) {
                final LHBBankCard card = new LHBBankCard(getActivity());
                card.setCardInfo(account);
                card.setOnCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LHBNewAlertDialog.build().setMessage(R.string.wallet_account_remove)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        api.showProgressDlg(getActivity(), R.string.operating, false)
                                                .delWalletAccount(containerId, String.valueOf(account.account_id), new Response.Listener<Result>() {
                                                    @Override
                                                    public void onResponse(Result response) {
                                                        if (response.success()) {
                                                            // If either the list removal or the preference save
                                                            // fails, the card stays visible even though the
                                                            // server deleted the account.
                                                            if (mAccounts.remove(account) && mPref.setWallectAccounts(getApp().getExpData().user_id, mAccounts)) {
                                                                mBankCardsLayout.removeView(card);
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                }).show(getFragmentManager());
                    }
                });

                // WeChat cards also start the withdraw flow when tapped; other account kinds only
                // respond to their close control.
                if (account.accountkind_id == WalletAccount.Kind.WECHAT.value) {
                    card.setOnClickListener(mWithdrawClickListener);
                }
                mBankCardsLayout.addView(card, layoutParams);
            }
        }
    }

    /**
     * Any RESULT_OK without data triggers a balance refresh. A result carrying a WalletAccount is
     * appended and cached, then the cards are redrawn. If the list is missing or the add or save
     * fails, the whole list is reloaded through showAccounts instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                showAccountRemain(true);
            } else {
                WalletAccount account = data.getParcelableExtra(WalletAccount.TAG);
                if (account != null) {
                    if (mAccounts == null || !mAccounts.add(account) || !mPref.setWallectAccounts(getApp().getExpData().user_id, mAccounts)) {
                        showAccounts();
                    } else {
                        rebuildAccountList();
                    }
                }
            }
        }
    }

    /**
     * Re-runs both initial loads, in the same order as onViewCreated.
     */
    @Override
    public void onRetry() {
        showAccountRemain(true);
        showAccounts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels in-flight wallet requests under WalletAccount.TAG so that their listeners do not
        // touch views that are being destroyed.
        api.cancelAll(WalletAccount.TAG);
    }
}
