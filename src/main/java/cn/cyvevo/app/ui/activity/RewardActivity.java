/*
 * Lets the user choose a reward amount for another user and then opens the payment screen for it.
 * There are six fixed yuan amounts shown as radio buttons, plus a custom amount typed into a
 * dialog. The buttons sit in the rows of a TableLayout rather than a RadioGroup, so one
 * checked-change listener is shared by all of them and unchecks the rest to keep a single
 * selection. mCustomAmt is shared by the dialog's validation, the custom button's label, the
 * dismiss handler and the amount calculation in onClick. mLastChecked remembers the last fixed
 * amount so it can be re-selected when no valid custom amount is entered.
 */
package cn.cyvevo.app.ui.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.RewardInfo;
import cn.cyvevo.app.ui.dialog.LHBSingleInputDialog;
import cn.cyvevo.app.ui.view.AvatarView;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Read from the launching intent; when it is absent the activity finishes before any view is
     * wired up.
     */
    private RewardInfo mRewardInfo;
    private RadioButton rewardOne;
    private RadioButton rewardTwo;
    private RadioButton rewardFive;
    private RadioButton rewardTen;

    private RadioButton rewardTwenty;
    private RadioButton rewardHundred;
    private RadioButton customRewardButton;
    /**
     * Whole-yuan custom amount as last parsed by onValidateInput; it stays 0 until valid input
     * arrives and returns to 0 when the input does not parse.
     */
    private int mCustomAmt;
    /**
     * Last checked fixed-amount button, never the custom one, used to restore the selection after
     * the custom dialog closes.
     */
    private RadioButton mLastChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.reward_activity);
        setTitle(R.string.reward_title);
        mRewardInfo = getIntent().getParcelableExtra(RewardInfo.TAG);
        // The rest of setup sits in the else branch, so nothing dereferences a missing RewardInfo
        // while finish() takes effect.
        if (mRewardInfo == null) {
            AppUtils.shortToast(this, R.string.error_read_data);
            finish();
        } else {
            TextView nameView = (TextView) findViewById(R.id.nameView);
            nameView.setText(mRewardInfo.getToUserName());

            AvatarView avatarView = (AvatarView) findViewById(R.id.avatarView);
            avatarView.setHeaderUrl(UrlBuilder.getHeadingUrl(mRewardInfo.toUserId));
            findViewById(R.id.rewardButton).setOnClickListener(this);
            customRewardButton = (RadioButton) findViewById(R.id.customRewardButton);
            customRewardButton.setOnClickListener(this);
            // Until an amount is entered, the custom button shows the "other amount" text in the
            // same styled yuan format as the fixed buttons.
            customRewardButton.setText(StringUtils.getSpannable(this, R.style.LHBTextView_ExtraBig_Italic,
                    R.string.reward_yuan, getString(R.string.reward_other_amount)));
            customRewardButton.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            rewardOne = (RadioButton) findViewById(R.id.rewardOne);
            rewardOne.setText(StringUtils.getSpannable(this, R.style.LHBTextView_ExtraBig_Italic,
                    R.string.reward_yuan, "1"));
            rewardTwo = (RadioButton) findViewById(R.id.rewardTwo);
            rewardTwo.setText(StringUtils.getSpannable(this, R.style.LHBTextView_ExtraBig_Italic,
                    R.string.reward_yuan, "2"));
            rewardFive = (RadioButton) findViewById(R.id.rewardFive);
            rewardFive.setText(StringUtils.getSpannable(this, R.style.LHBTextView_ExtraBig_Italic,
                    R.string.reward_yuan, "5"));
            rewardTen = (RadioButton) findViewById(R.id.rewardTen);
            rewardTen.setText(StringUtils.getSpannable(this, R.style.LHBTextView_ExtraBig_Italic,
                    R.string.reward_yuan, "10"));
            rewardTwenty = (RadioButton) findViewById(R.id.rewardTwenty);
            rewardTwenty.setText(StringUtils.getSpannable(this, R.style.LHBTextView_ExtraBig_Italic,
                    R.string.reward_yuan, "20"));
            rewardHundred = (RadioButton) findViewById(R.id.rewardHundred);
            rewardHundred.setText(StringUtils.getSpannable(this, R.style.LHBTextView_ExtraBig_Italic,
                    R.string.reward_yuan, "100"));
            // The buttons are collected from the table layout, so every RadioButton placed in its
            // rows joins the mutual exclusion, not only the fields above.
            final List<RadioButton> radioButtons = findRadioButtons();
            for (final RadioButton radioButton : radioButtons) {
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking the other buttons fires this listener again with isChecked
                        // false, and this check ignores those calls, so the loop does not recurse.
                        if (isChecked) {
                            // The custom button is left out so that mLastChecked always points at
                            // a fixed amount that can be fallen back to.
                            if (buttonView.getId() != R.id.customRewardButton) {
                                mLastChecked = (RadioButton) buttonView;
                            }
                            for (RadioButton r : radioButtons) {
                                if (r != buttonView) {
                                    r.setChecked(false);
                                }
                            }
                        }
                    }
                });
            }
            // Sets the default selection. Because the listeners are already attached, this also
            // records rewardOne as mLastChecked if it was not checked in the layout.
            rewardOne.setChecked(true);
            MyLog.d(this, "radio button:" + radioButtons.size());
        }
    }

    /**
     * Collects the RadioButtons that are direct children of the TableRows directly under
     * tl_radios. The instanceof checks skip any other views, including null children.
     */
    private List<RadioButton> findRadioButtons() {
        final List<RadioButton> result = new ArrayList<RadioButton>();
        TableLayout tb = (TableLayout) findViewById(R.id.tl_radios);
        int childCount = tb.getChildCount();
        int j = 0;
        for (int i = 0; i <= childCount; i++) {
            View view = tb.getChildAt(i);
            if (view instanceof TableRow) {
                int tableRowChildCount = ((TableRow) view).getChildCount();
                for (j = 0; j <= tableRowChildCount; j++) {
                    View rowChild = ((TableRow) view).getChildAt(j);
                    if (rowChild instanceof RadioButton) {
                        result.add((RadioButton) rowChild);
                    }
                }

            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rewardButton:
                // The amount is sent as the yuan value times 100, e.g. rewardTen gives 1000 and a
                // custom amount of 7 gives 700.
                if (rewardOne.isChecked()) {
                    mRewardInfo.looktip = 100;
                } else if (rewardTwo.isChecked()) {
                    mRewardInfo.looktip = 200;
                } else if (rewardFive.isChecked()) {
                    mRewardInfo.looktip = 500;
                } else if (rewardTen.isChecked()) {
                    mRewardInfo.looktip = 1000;
                } else if (rewardTwenty.isChecked()) {
                    mRewardInfo.looktip = 2000;
                } else if (rewardHundred.isChecked()) {
                    mRewardInfo.looktip = 10000;
                } else if (customRewardButton.isChecked()) {
                    mRewardInfo.looktip = mCustomAmt * 100;
                }
                // The payment screen opens only for a positive amount; this screen then closes, so
                // the request code 1000 result is not handled here.
                if (mRewardInfo.looktip > 0) {
                    IntentBuilder.from(this).getRewardPayIntent(mRewardInfo).startActivityForResult(1000);
                    finish();
                }
                break;
            case R.id.customRewardButton:
                // Clicking the custom button has already checked it through the shared listener;
                // the dismiss handler below confirms or undoes that choice.
                LHBSingleInputDialog dialog = LHBSingleInputDialog.build();
                dialog.setInputLableView(R.string.reward_input_custom_amout);
                dialog.setInputViewHint(R.string.reward_other_amount);
                // Pre-fills the dialog with the previous valid amount so the user can edit it.
                if (mCustomAmt > 0) {
                    dialog.setInputViewText(String.valueOf(mCustomAmt));
                }
                dialog.setOnInputDialogListener(new LHBSingleInputDialog.OnInputDialogListener() {

                    @Override
                    public void onResult(CharSequence result) {
                        // The label is built from mCustomAmt, which onValidateInput has just set,
                        // not from the result text.
                        customRewardButton.setText(StringUtils.getSpannable(RewardActivity.this,
                                R.style.LHBTextView_ExtraBig_Italic, R.string.reward_yuan, String.valueOf(mCustomAmt)));
                    }

                    @Override
                    public boolean onValidateInput(CharSequence input) {
                        boolean valid = false;
                        try {
                            mCustomAmt = Integer.parseInt(input.toString());
                        } catch (NumberFormatException e) {
                            mCustomAmt = 0;
                        }
                        valid = mCustomAmt > 0;
                        return valid;
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (customRewardButton != null) {
                            // The custom button stays checked only when a positive amount exists;
                            // otherwise the last fixed button is checked again, and the shared
                            // listener unchecks the others.
                            customRewardButton.setChecked(mCustomAmt > 0);
                            if (mLastChecked != null) {
                                mLastChecked.setChecked(!customRewardButton.isChecked());
                            }
                        }
                    }
                });
                dialog.show(getSupportFragmentManager());
                break;
        }
    }

}
