/*
 * Shows the merchant's finance bill in a highlighted title, with fixed header and footer texts
 * below it. The view first shows a placeholder amount, and each start requests the bill and
 * redraws the title with the formatted value. Requests are cancelled by name when the view is
 * destroyed.
 */
package cn.cyvevo.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.merchant.Invoice;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;

public class InvoiceFragment extends BaseFragment {

    private TextView titleView;
    private TextView textView1;
    private TextView textView2;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(android.R.id.title);
        textView1 = (TextView) view.findViewById(android.R.id.text1);
        textView2 = (TextView) view.findViewById(android.R.id.text2);
        // A placeholder string fills the amount until the bill response arrives.
        showSummary(getString(R.string.double_minues));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invoice_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen fetches the bill again; no error
        // listener is set, so a failure leaves the placeholder.
        api.getFinanceBill(new Response.Listener<Invoice>() {
            @Override
            public void onResponse(Invoice response) {
                showSummary(Formatter.get(getContext()).formatFinancePrice(response.bill));
            }
        });
    }

    private void showSummary(String value) {
        // Only the amount inside the title string gets the orange medium style.
        titleView.setText(StringUtils.getSpannable(getContext(),
                R.style.LHBTextView_Medium_Orange,
                getString(R.string.merchant_invoice_title, value),
                String.valueOf(value)));
        textView1.setText(getText(R.string.merchant_invoice_header_summary));
        textView2.setText(getString(R.string.merchant_invoice_bottom_summary, getString(R.string.reg_call_phone)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels by the name getOrgFinanceBill instead of by a model tag.
        api.cancelAll("getOrgFinanceBill");
    }
}
