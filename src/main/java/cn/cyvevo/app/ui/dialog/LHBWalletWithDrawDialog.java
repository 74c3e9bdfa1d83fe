/*
 * Shows a withdrawal dialog in which the user picks one of the given wallet accounts and edits a
 * prefilled amount. setInfo must be called before the view is created, because without accounts
 * the dialog closes itself. The amount arrives in hundredths and is shown as a whole number. On
 * confirm, the typed value is parsed, scaled back to hundredths and passed to the listener as a
 * string along with the chosen account id. A hint line is formatted from the application's ExpData
 * payout settings.
 */
package cn.cyvevo.app.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.WalletAccount;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.Formatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LHBWalletWithDrawDialog extends LHBNewAlertDialog {

    private EditText mEtAmount;
    private Spinner mSpAcc;
    private TextView mTvHint;
    private ArrayList<WalletAccount> mAccounts;
    /**
     * Amount in hundredths as given to setInfo, for example 1234 for 12.34.
     */
    private float mAmount;

    public LHBWalletWithDrawDialog() {
    }

    public static LHBWalletWithDrawDialog build() {
        LHBWalletWithDrawDialog low = new LHBWalletWithDrawDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_theme", R.style.LHBWalletDialog);
        low.setArguments(bundle);
        return low;
    }

    /**
     * The list is kept as given, and its order defines the spinner positions.
     */
    public LHBWalletWithDrawDialog setInfo(ArrayList<WalletAccount> accounts, int amount) {
        mAccounts = accounts;
        mAmount = amount;
        return this;
    }

    /**
     * Reads the live field, so it is valid only after onViewCreated has bound mEtAmount.
     */
    public String getEditText() {
        return mEtAmount.getText().toString();
    }

    public interface OnConfirmClickListener {
        void onResult(String accountId, String amount);
    }

    private OnConfirmClickListener mClickListener;

    public LHBWalletWithDrawDialog setOnConfirmClickListener(OnConfirmClickListener onClickListener) {
        mClickListener = onClickListener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here directly, and its own confirm and close views are wired in
        // onViewCreated.
        return inflater.inflate(R.layout.dialog_wallet_withdraw, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without accounts the dialog closes and returns before touching any view, so the listener
        // is never called.
        if (mAccounts == null) {
            dismissAllowingStateLoss();
            return;
        }

        LHBApplication app = (LHBApplication) getActivity().getApplication();
        ExpData expData = app.getExpData();
        // The spinner labels are built in mAccounts order, so that a spinner position maps
        // straight back to an account.
        List<String> arrays = new ArrayList<>();
        for (WalletAccount account : mAccounts) {
            arrays.add(account.getAccNoWithDraw(getActivity()));
        }
        mEtAmount = (EditText) view.findViewById(android.R.id.edit);
        // Converts hundredths to a whole-unit amount and drops the remainder: 1234 becomes 12.34,
        // then 12. Dividing by 100 always ends, so divide without a MathContext cannot throw here.
        int amount = new BigDecimal(mAmount).divide(new BigDecimal(100)).intValue();
        mEtAmount.setText(String.valueOf(amount));
        mSpAcc = (Spinner) view.findViewById(R.id.sp_wallet_account);
        mSpAcc.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_row, arrays));
        mTvHint = (TextView) view.findViewById(android.R.id.text1);
        mTvHint.setText(getString(R.string.wallet_withdraw_hint,
                String.valueOf(expData.paytime),
                getString(R.string.wallet_withdraw_amount_limited,
                        Formatter.get(app).formatFinancePrice(expData.firstPayLimit, 0),
                        Formatter.get(app).formatFinancePrice(expData.secondPayLimit, 0),
                        String.valueOf(expData.maxPayCount))));
        view.findViewById(android.R.id.button1).setVisibility(View.VISIBLE);
        view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal amt;
                try {
                    // Empty or non-numeric text such as "" or "12a" throws NumberFormatException,
                    // and the dialog stays open after the toast.
                    amt = new BigDecimal(getEditText().trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    AppUtils.shortToast(LHBWalletWithDrawDialog.this.getActivity().getApplication(), R.string.wallet_withdraw_amount_invalid);
                    return;
                }
                int position = mSpAcc.getSelectedItemPosition();
                // The position is -1 when nothing is selected, for example with an empty account
                // list, and the dialog then stays open.
                if (position < 0) {
                    return;
                }
                if (mClickListener != null) {
                    // Scales the typed amount back to hundredths as a decimal string, e.g. "1.5"
                    // gives "150.0". The spinner position indexes mAccounts because the adapter
                    // was built from it in the same order.
                    BigDecimal hundredths = amt.movePointRight(2);
                    // Only a scale of 0 is padded to one decimal place; finer input keeps its
                    // digits, so "12.345" gives "1234.5".
                    if (hundredths.scale() < 1) {
                        hundredths = hundredths.setScale(1);
                    }
                    mClickListener.onResult(String.valueOf(mAccounts.get(position).account_id), hundredths.toPlainString());
                }
                // The dialog closes after a valid confirm whether or not a listener is set.
                dismissAllowingStateLoss();
            }
        });
        // The close icon dismisses without calling the listener.
        view.findViewById(android.R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
