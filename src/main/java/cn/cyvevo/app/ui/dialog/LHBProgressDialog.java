package cn.cyvevo.app.ui.dialog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import cn.cyvevo.app.R;

/**
 * A modal progress dialog with a message: a spinner, or a horizontal bar showing progress of max.
 * Values set before the view exists are applied when it is created.
 */
public class LHBProgressDialog extends LHBNewAlertDialog {

    private ProgressBar mProgressBar;
    private int mProgressStyle = ProgressDialog.STYLE_SPINNER;
    private int mMax = 100;
    private int mProgress;
    private boolean mIndeterminate = true;

    /**
     * The theme travels in the arguments, so it is set before the base class reads it.
     */
    public static LHBProgressDialog build() {
        LHBProgressDialog dialog = new LHBProgressDialog();
        Bundle args = new Bundle();
        args.putInt(EXTRA_THEME, R.style.LHBAlertDialog);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * ProgressDialog.STYLE_SPINNER or STYLE_HORIZONTAL.
     */
    public void setProgressStyle(int style) {
        // Takes effect only if called before the view is created, because onViewCreated picks the
        // kind of bar once.
        mProgressStyle = style;
    }

    public void setMax(int max) {
        mMax = max;
        applyProgress();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        applyProgress();
    }

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
        applyProgress();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A horizontal bar shows progress; any other style gets the large spinner with the app's
        // loading drawable.
        boolean horizontal = mProgressStyle == ProgressDialog.STYLE_HORIZONTAL;
        mProgressBar = new ProgressBar(getContext(), null,
                horizontal ? android.R.attr.progressBarStyleHorizontal : android.R.attr.progressBarStyleLarge);
        if (!horizontal) {
            mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_loading));
        }
        // The base class puts mView into the dialog's custom panel.
        mView = mProgressBar;
        // Must follow the assignment above so the base class finds the bar in mView.
        super.onViewCreated(view, savedInstanceState);
        // Applies max, progress and indeterminate values that were set before the bar existed.
        applyProgress();
    }

    private void applyProgress() {
        // Before onViewCreated the values are only stored.
        if (mProgressBar != null) {
            // A spinner is always indeterminate. A horizontal bar shows progress of max only once
            // setIndeterminate(false) is called.
            mProgressBar.setIndeterminate(mIndeterminate || mProgressStyle != ProgressDialog.STYLE_HORIZONTAL);
            mProgressBar.setMax(mMax);
            mProgressBar.setProgress(mProgress);
        }
    }
}
