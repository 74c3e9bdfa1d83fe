/*
 * Shows a list of reasons, each a KeyValue, inside the base alert dialog's custom panel, with an
 * optional text field under it, and reports the id of the tapped reason. build stores the reasons,
 * the edit-field flag and the theme in the fragment arguments. onCreateView reads them back and
 * names the layout, which the base class then inflates during onViewCreated, before this class
 * looks up the list and the field. The other setters only fill fields that onViewCreated applies,
 * so they take effect only when called before the view is created.
 */
package cn.cyvevo.app.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.merchant.KeyValue;

public class LHBAuditingDialog extends LHBNewAlertDialog {

    public interface OnConfirmClickListener {
        void onResult(int reasonId);
    }

    private static final String EXTRA_REASONS = "extra_reasons";
    private static final String EXTRA_SHOWEDIT = "extra_showedit";

    private KeyValue[] mReasons;
    private OnConfirmClickListener mClickListener;
    private int mReasonId;
    private boolean mShowEditView;
    private EditText mEdit;
    private ListView mList;
    private int mEditMinHeight;
    private TextWatcher mTextWatcher;
    private int mEditMaxLength;
    private String mEditHint;
    private boolean mSingleChoise;
    private boolean mDisableDismissAfterListSelected;

    /**
     * Reasons and showEdit go into the arguments Bundle, so they come back if the framework
     * recreates the fragment; values from the setters below live only in fields and do not.
     */
    public static LHBAuditingDialog build(KeyValue[] reasons, boolean showEdit) {
        LHBAuditingDialog dialog = new LHBAuditingDialog();
        Bundle args = new Bundle();
        args.putInt(EXTRA_THEME, R.style.LHBAuditingDialog);
        args.putBoolean(EXTRA_SHOWEDIT, showEdit);
        args.putParcelableArray(EXTRA_REASONS, reasons);
        dialog.setArguments(args);
        return dialog;
    }

    public static LHBAuditingDialog build(KeyValue[] reasons) {
        return build(reasons, false);
    }

    public LHBAuditingDialog setEditHint(String hint) {
        mEditHint = hint;
        return this;
    }

    /**
     * When true, tapping a reason still notifies the listener but leaves the dialog open; the
     * default, false, dismisses it.
     */
    public void disableDismissAfterListSelected(boolean value) {
        mDisableDismissAfterListSelected = value;
    }

    public void setEditMaxLength(int editMaxLength) {
        mEditMaxLength = editMaxLength;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the view is built so that the base class's setupContent, run from
        // onViewCreated, inflates this layout into its custom panel.
        setView(R.layout.dialog_auditing);
        mReasons = (KeyValue[]) getArguments().getParcelableArray(EXTRA_REASONS);
        mShowEditView = getArguments().getBoolean(EXTRA_SHOWEDIT);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public LHBAuditingDialog addTextWatcher(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
        return this;
    }

    public void setEditTextMinHeight(int minHeight) {
        mEditMinHeight = minHeight;
    }

    public void setChoiceMode(boolean singleChoise) {
        mSingleChoise = singleChoise;
    }

    public LHBAuditingDialog setOnConfirmClickListener(OnConfirmClickListener onClickListener) {
        mClickListener = onClickListener;
        return this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and the edit field belong to dialog_auditing, which super.onViewCreated has
        // just inflated into the custom panel, so these lookups must follow that call.
        mList = (ListView) view.findViewById(android.R.id.list);
        mEdit = (EditText) view.findViewById(android.R.id.edit);
        mEdit.setVisibility(mShowEditView ? View.VISIBLE : View.GONE);
        // Zero, the default, keeps the layout's own minimum height.
        if (mEditMinHeight != 0) {
            mEdit.setMinHeight(mEditMinHeight);
        }
        if (mTextWatcher != null) {
            mEdit.addTextChangedListener(mTextWatcher);
        }
        // setFilters replaces the field's filter array, so a value of 0 or less leaves the
        // layout's filters as they are; for example, 200 caps the text at 200 characters.
        if (mEditMaxLength > 0) {
            mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mEditMaxLength)});
        }
        if (!TextUtils.isEmpty(mEditHint)) {
            mEdit.setHint(mEditHint);
        }
        if (mReasons != null) {
            // Single-choice mode uses a different row layout and lets the list keep the checked
            // row; otherwise nothing stays checked.
            ArrayAdapter<KeyValue> adapter = new ArrayAdapter<KeyValue>(getContext(), mSingleChoise ? R.layout.spinner_single_row : R.layout.spinner_row, mReasons);
            mList.setChoiceMode(mSingleChoise ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_NONE);
            mList.setAdapter(adapter);
        } else {
            // With no reasons the list is hidden and gets no adapter, so it has no rows and the
            // click listener below never indexes the null array.
            mList.setVisibility(View.GONE);
        }
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mReasons directly because the adapter shows the array in order;
                // for example, tapping the third row stores mReasons[2].id.
                mReasonId = mReasons[position].id;
                if (mClickListener != null) {
                    mClickListener.onResult(mReasonId);
                }
                if (!mDisableDismissAfterListSelected) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Returns 0 until a reason has been tapped.
     */
    public int getReason() {
        return mReasonId;
    }

    public String getEditText() {
        // Returns an empty string if the view has not been created yet.
        return (mEdit != null) ? mEdit.getText().toString() : "";
    }
}
