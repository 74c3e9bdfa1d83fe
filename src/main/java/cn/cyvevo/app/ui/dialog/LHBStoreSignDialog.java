/*
 * Builds a themed dialog with the store sign-in title and a single OK button that has no listener;
 * no message is set here.
 */
package cn.cyvevo.app.ui.dialog;

import android.os.Bundle;

import cn.cyvevo.app.R;

/**
 * Shows the result of a store sign-in; OK closes it.
 */
public class LHBStoreSignDialog extends LHBNewAlertDialog {

    public static LHBStoreSignDialog build() {
        LHBStoreSignDialog dialog = new LHBStoreSignDialog();
        Bundle args = new Bundle();
        args.putInt(EXTRA_THEME, R.style.LHBAlertDialog);
        dialog.setArguments(args);
        // Title and button are set on the instance in the builder, before the caller shows it.
        dialog.setTitle(R.string.storesign);
        dialog.setPositiveButton(android.R.string.ok, null);
        return dialog;
    }
}
