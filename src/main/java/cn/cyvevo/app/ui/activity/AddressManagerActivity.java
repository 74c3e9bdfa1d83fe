/*
 * Hosts AddressManagerFragment, which in selector mode lets the user pick an address to hand back
 * instead of only managing the list.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.DeliveryAddress;
import cn.cyvevo.app.ui.fragment.AddressManagerFragment;

/**
 * Delivery addresses: in selector mode the chosen one goes back under DeliveryAddress.TAG.
 */
public class AddressManagerActivity extends ToolBarActivity {
    private static final String EXTRA_IS_SELECTOR = "is_selector";

    public static Intent getIntent(Context ctx, boolean isSelector) {
        // The selector flag is the only extra; leaving it false opens the plain management mode.
        return new Intent(ctx, AddressManagerActivity.class).putExtra(EXTRA_IS_SELECTOR, isSelector);
    }

    /**
     * Builds the result intent that a selector-mode caller reads back under DeliveryAddress.TAG.
     */
    public static Intent getResultIntent(DeliveryAddress addr) {
        return new Intent().putExtra(DeliveryAddress.TAG, addr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.address_manager_activity);
        // Not on the back stack, so back leaves the activity instead of showing an empty
        // container.
        replaceFragment(AddressManagerFragment.newInstance(getIntent().getBooleanExtra(EXTRA_IS_SELECTOR, false)),
                R.id.fm_content, false);
    }
}
