/*
 * Collects a contact name and a comma-separated list of phone numbers, checks them on the device,
 * and posts them with submitMerchantTelTag. The KeyValue the server returns goes back to the
 * caller as the RESULT_OK extra under KeyValue.TAG. A progress dialog covers the request, and
 * onDestroy cancels any pending tel-tag post so no response lands after the screen is gone.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.merchant.KeyValue;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;

/**
 * A merchant's contact: a name and one or more phone numbers, saved as a tel tag whose KeyValue goes
 * back under KeyValue.TAG.
 */
public class ContactActivity extends ToolBarActivity {

    private EditText mNameView, mTelsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.contact_activity);
        setTitle(R.string.contact_add);
        mNameView = (EditText) findViewById(R.id.et_name);
        mTelsView = (EditText) findViewById(R.id.et_phone);
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String name = mNameView.getText().toString().trim();
        String tels = mTelsView.getText().toString().trim();
        // The name must be non-empty after trimming; the first failing check toasts and stops
        // without sending anything.
        if (TextUtils.isEmpty(name)) {
            AppUtils.shortToast(getApp(), R.string.contact_name_hint);
            return;
        }
        // Numbers are sent comma-separated, each a mobile number.
        for (String tel : tels.split(",")) {
            // Each piece is trimmed only for this check; the string sent is the whole field as
            // typed, so spaces after commas are kept. An empty field still splits into one empty
            // piece, so it goes through the same check.
            if (!StringUtils.isMobileNO(tel.trim())) {
                AppUtils.shortToast(getApp(), R.string.reg_mobileno_invaild);
                return;
            }
        }
        api.showProgressDlg(this, R.string.operating, false).submitMerchantTelTag(name, tels, new Response.Listener<KeyValue>() {
            @Override
            public void onResponse(KeyValue result) {
                // The KeyValue received here is handed back unchanged to the caller's
                // onActivityResult.
                setResult(RESULT_OK, new Intent().putExtra(KeyValue.TAG, result));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a tel-tag post still in flight, so its listener cannot call setResult or finish
        // on a destroyed screen.
        api.cancelAll(Api.METHOD_POST_MERCHANT_TELTAG);
    }
}
