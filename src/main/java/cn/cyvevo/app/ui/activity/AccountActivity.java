/*
 * Lets the user add a withdrawal account by picking one radio button per WalletAccount.Kind and
 * typing the account text. Submitting trims and checks the text, then sends it with the kind and
 * the caller's container id behind a progress dialog. A successful answer goes back to the caller
 * and closes the screen. A failed one shows the server's message and leaves the form open.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.WalletAccount;
import cn.cyvevo.app.utils.AppUtils;

import com.android.volley.Response;

/**
 * Adds a withdrawal account of the container passed as "container_id"; the saved account goes
 * back under WalletAccount.TAG.
 */
public class AccountActivity extends ToolBarActivity {

    private RadioGroup mKindGroup;
    private EditText mAccountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.account_activity);
        setTitle(R.string.account_add);
        mKindGroup = (RadioGroup) findViewById(R.id.rg_kind);
        // One choice per account kind, the radio id being the kind's value.
        for (WalletAccount.Kind kind : WalletAccount.Kind.values()) {
            // This throwaway account only carries the kind, so getKindName can give the label for
            // the button.
            WalletAccount acc = new WalletAccount();
            acc.accountkind_id = kind.value;
            RadioButton rb = new RadioButton(this);
            // Using the kind's value as the view id lets submit read accountkind_id straight from
            // getCheckedRadioButtonId, so the kind values must be distinct.
            rb.setId(kind.value);
            rb.setText(acc.getKindName(this));
            mKindGroup.addView(rb);
        }
        // The first kind is preselected, so a submit always has a checked id and never -1.
        mKindGroup.check(WalletAccount.Kind.values()[0].value);
        mAccountView = (EditText) findViewById(android.R.id.edit);
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String account = mAccountView.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(account)) {
            AppUtils.shortToast(getApp(), R.string.account_input_hint);
            return;
        }
        WalletAccount acc = new WalletAccount();
        acc.accountkind_id = mKindGroup.getCheckedRadioButtonId();
        acc.account = account;
        // The container id is 0 when the caller passed no "container_id" extra.
        api.showProgressDlg(this, R.string.operating, false).submitWalletAccount(getIntent().getIntExtra("container_id", 0), acc,
                new Response.Listener<WalletAccount>() {
                    @Override
                    public void onResponse(WalletAccount response) {
                        if (response.success()) {
                            setResult(RESULT_OK, new Intent().putExtra(WalletAccount.TAG, response));
                            finish();
                        } else {
                            AppUtils.shortToast(getApp(), response.errMsg);
                        }
                    }
                });
    }
}
