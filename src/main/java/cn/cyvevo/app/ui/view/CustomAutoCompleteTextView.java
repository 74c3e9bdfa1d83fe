package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that honours a threshold of 0: the platform clamps the threshold to 1,
 * so suggestions would never show for empty text.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    private int mThreshold = 1;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setThreshold(int threshold) {
        super.setThreshold(threshold);
        // Keeps its own copy, because the platform stores at least 1.
        mThreshold = threshold;
    }

    @Override
    public boolean enoughToFilter() {
        // A threshold of 0 or less filters even on empty text. Otherwise the platform rule
        // applies.
        return mThreshold <= 0 || super.enoughToFilter();
    }
}
