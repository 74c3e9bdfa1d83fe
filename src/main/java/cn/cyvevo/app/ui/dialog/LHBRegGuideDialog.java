/*
 * A dialog that asks the user to register. onCreate fills in its title, message and two buttons.
 * The positive button starts the registration screen that IntentBuilder builds for a newly
 * constructed User, and the negative button has no listener of its own.
 */
package cn.cyvevo.app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.utils.IntentBuilder;

/**
 * Asks an unregistered user to register before a task that needs it; "register now" opens the
 * registration.
 */
public class LHBRegGuideDialog extends LHBNewAlertDialog {

    /**
     * Instances come from here so that the theme travels in the fragment arguments, which the
     * framework keeps when it recreates the dialog.
     */
    public static LHBRegGuideDialog build() {
        LHBRegGuideDialog dialog = new LHBRegGuideDialog();
        Bundle args = new Bundle();
        args.putInt(EXTRA_THEME, R.style.LHBAlertDialog);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Title, message and buttons are set after super, here rather than in build(), so they are
        // set on every creation of the dialog.
        super.onCreate(savedInstanceState);
        setTitle(R.string.merchant_reg_title);
        setMessage(R.string.reg_guide_content);
        setPositiveButton(R.string.reg_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getActivity() is read at click time, so the registration starts from whatever
                // activity hosts the dialog then.
                IntentBuilder.from(getActivity()).getRegisterIntent(new User()).startActivity();
            }
        });
        setNegativeButton(R.string.iknow, null);
    }
}
