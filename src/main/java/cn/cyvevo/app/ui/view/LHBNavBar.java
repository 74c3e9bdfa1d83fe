/*
 * A horizontal step bar whose background image marks which of three steps is current. Labels are
 * added as equal-width white text views, and the bar starts on step one.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;

public class LHBNavBar extends LinearLayout {
    public static enum Step {
        ONE, TWO, THREE
    }

    public LHBNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStep(Step.ONE);
    }

    public void addTextView(int stringResId) {
        addTextView(getContext().getString(stringResId));
    }

    public void addTextView(String txt) {
        TextView result = new TextView(getContext());
        result.setGravity(Gravity.CENTER);
        result.setTextColor(getResources().getColor(android.R.color.white));
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        result.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium));
        result.setText(txt);
        // Zero width with weight 1 splits the width equally among the labels, so three labels each
        // get a third.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        result.setLayoutParams(params);
        addView(result);
    }

    public void setStep(Step step) {
        switch (step) {
            case ONE:
                setBackgroundResource(R.drawable.bg_step_one);
                break;
            case TWO:
                setBackgroundResource(R.drawable.bg_step_two);
                break;
            case THREE:
                setBackgroundResource(R.drawable.bg_step_three);
                break;
            // Only reached if Step gains a new value; it falls back to the step-one background.
            default:
                setBackgroundResource(R.drawable.bg_step_one);
                break;
        }
    }

}
