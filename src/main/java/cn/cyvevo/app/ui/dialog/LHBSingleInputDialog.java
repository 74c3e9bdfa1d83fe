/*
 * Shows a dialog with one text field and an OK button that is enabled only while the listener
 * accepts the input. Setters only store values in fields, and onViewCreated applies them and hides
 * any optional text view left empty. A TextWatcher asks the listener to validate on every edit,
 * and OK validates once more. If the input fails, OK shows a toast; if it passes, OK passes the
 * text to onResult.
 */
package cn.cyvevo.app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.ui.view.FloatInputEditText;
import cn.cyvevo.app.utils.AppUtils;

/**
 * General dialog with one input field, plus optional title tip, display text, label and tips
 * below. Each setter other than setDisplayView must be called before the view is created, because
 * values are applied only in onViewCreated.
 */
public class LHBSingleInputDialog extends LHBNewAlertDialog {

    /**
     * String resource id for the input label; 0 means no resource was set.
     */
    private int mInputViewResId;
    /**
     * String resource id for the input hint; 0 means no resource was set.
     */
    private int mInputViewHintResId;
    private String mTipsBelow;
    private String mInputViewLabelText;
    private String mInputViewHintText;
    private String mInputViewText;
    private String mTitleTip;
    private SpannableString mDisplayViewText;

    private OnInputDialogListener mOnInputDialogListener;

    private TextView titleTipView;
    private TextView displayView;
    private TextView inputLableView;
    private FloatInputEditText inputView;

    public LHBSingleInputDialog() {
    }

    public static LHBSingleInputDialog build() {
        LHBSingleInputDialog low = new LHBSingleInputDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_theme", R.style.LHBAlertDialog);
        low.setArguments(bundle);
        return low;
    }

    public void setTipsBelow(String s) {
        this.mTipsBelow = s;
    }

    /**
     * If a string label is also set, it wins, because onViewCreated applies the string after the
     * resource.
     */
    public void setInputLableView(int tail_number) {
        mInputViewResId = tail_number;
    }

    public void setInputLableView(String s) {
        this.mInputViewLabelText = s;
    }

    /**
     * Applied after the text watcher is attached, so this prefilled value goes through validation
     * like typed text.
     */
    public void setInputViewText(String value) {
        this.mInputViewText = value;
    }

    /**
     * If a string hint is also set, it wins over this resource id.
     */
    public void setInputViewHint(int hint) {
        mInputViewHintResId = hint;
    }

    public void setInputViewHint(String s) {
        this.mInputViewHintText = s;
    }

    public void setDisplayView(SpannableString lable) {
        this.mDisplayViewText = lable;
        // The append dialogs set it from onValidateInput on every edit, once the view is shown.
        if (displayView != null) {
            displayView.setText(lable);
            displayView.setVisibility(TextUtils.isEmpty(lable) ? View.GONE : View.VISIBLE);
        }
    }

    public void setTitleTips(String tips) {
        mTitleTip = tips;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.dialog_single_input);
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CharSequence result = inputView.getText();
                if (mOnInputDialogListener != null) {
                    // Validation runs again on click, so input the listener rejects never reaches
                    // onResult and produces a toast instead.
                    if (!mOnInputDialogListener.onValidateInput(result)) {
                        AppUtils.shortToast(LHBSingleInputDialog.this.getActivity().getApplication(), R.string.merchant_input_task_count_invalid);
                    } else {
                        // A null result from getText is passed on as an empty string.
                        mOnInputDialogListener.onResult(result != null ? result.toString() : "");
                    }
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returns this so that build, the setters and the listener can be chained.
     */
    public LHBSingleInputDialog setOnInputDialogListener(OnInputDialogListener onInputDialogListener) {
        mOnInputDialogListener = onInputDialogListener;
        return this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTipView = (TextView) view.findViewById(R.id.topTipsView);
        titleTipView.setText(mTitleTip);
        titleTipView.setVisibility(TextUtils.isEmpty(mTitleTip) ? View.GONE : View.VISIBLE);

        displayView = (TextView) view.findViewById(android.R.id.text1);
        // The display line is hidden unless text was set before the view was created; a later
        // setDisplayView can still show it.
        displayView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mDisplayViewText)) {
            displayView.setText(mDisplayViewText);
            displayView.setVisibility(View.VISIBLE);
        }
        inputLableView = (TextView) view.findViewById(android.R.id.text2);
        // The resource label is applied first, so a non-empty string label set through the other
        // overload replaces it.
        if (mInputViewResId != 0) {
            inputLableView.setText(mInputViewResId);
        }
        if (!TextUtils.isEmpty(mInputViewLabelText)) {
            inputLableView.setText(mInputViewLabelText);
        }
        inputView = (FloatInputEditText) view.findViewById(android.R.id.edit);
        if (mInputViewHintResId != 0) {
            inputView.setHint(mInputViewHintResId);
        }
        if (!TextUtils.isEmpty(mInputViewHintText)) {
            inputView.setHint(mInputViewHintText);
        }
        // The watcher is attached before the initial text is set below, so setting that text fires
        // onTextChanged and updates the OK button.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mOnInputDialogListener != null) {
                    // The button state follows the listener's verdict on each edit; without a
                    // listener the OK button is left as the superclass created it.
                    getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(mOnInputDialogListener.onValidateInput(s));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (!TextUtils.isEmpty(mInputViewText)) {
            inputView.setText(mInputViewText);
        }
        TextView tipsView = (TextView) view.findViewById(R.id.tips);
        // Like the display line, the tips view stays hidden when no text was given.
        tipsView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mTipsBelow)) {
            tipsView.setText(mTipsBelow);
            tipsView.setVisibility(View.VISIBLE);
        }
        // This check covers the case where no initial text was set, so the watcher never fired;
        // empty input is then judged once at startup.
        if (mOnInputDialogListener != null) {
            getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(mOnInputDialogListener.onValidateInput(inputView.getText()));
        }
    }

    /**
     * onValidateInput is called at view creation, on each edit and on OK; onResult is called only
     * after a successful check on OK.
     */
    public interface OnInputDialogListener {
        boolean onValidateInput(CharSequence input);

        void onResult(CharSequence s);
    }

}
