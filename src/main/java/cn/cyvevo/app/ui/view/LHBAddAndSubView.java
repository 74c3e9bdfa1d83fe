/*
 * A stepper for an amount of money: a "-" button, an editable number field and a "+" button in a
 * row, separated by thin orange lines. Values go in and out as integer cents while the field shows
 * units, clamped between a minimum set by setInfo and 1000. The buttons step the shown value by
 * 0.5. The callback fires on every text change, including those made by the buttons and by
 * setValue, and again when the field loses focus.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.MyLog;

import java.math.BigDecimal;

public class LHBAddAndSubView extends LinearLayout implements
		View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

	public static interface CallBack {
		public void onInputTextChanged();
	}

	private static final float STEP_INPUT = 0.5f;
	private static final float MAX_INPUT_TIP = 1000f;
	/**
	 * This is the lower clamp in units; it stays 0 until setInfo is called.
	 */
	private float mMinInput;

	private LHBButton subButton;
	private FloatInputEditText inputView;
	private CallBack mCallBack;

	public void setCallBack(CallBack callBack) {
		this.mCallBack = callBack;
	}

	public LHBAddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.bg_stroke_orange);
		subButton = new LHBButton(context);
		subButton.setText("-");
		subButton.setTextAppearance(context,
				R.style.LHBTextView_Medium_Orange);
		// The field takes weight 3 against weight 1 for each button, so it gets three fifths of
		// the width left after the two 2-pixel dividers.
		subButton.setLayoutParams(new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		subButton.setId(android.R.id.button1);
		subButton.setBackgroundResource(0);
		subButton.setOnClickListener(this);
		addView(subButton);
		addView(getSpView());

		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT,
				3);
		params.leftMargin = 1;
		params.rightMargin = 1;
		inputView = new FloatInputEditText(context);
		inputView.setBackgroundResource(0);
		inputView.setGravity(Gravity.CENTER);
		inputView.setLayoutParams(params);
		inputView.addTextChangedListener(this);
		inputView.setOnFocusChangeListener(this);
		// This key listener accepts only digits and a point, so the parse failures handled below
		// come from text such as an empty field or a lone point.
		inputView.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return new char[] { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0', '.' };
			}

			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_NUMBER;
			}
		});
		addView(inputView);
		addView(getSpView());

		LHBButton addButton = new LHBButton(context);
		addButton.setText("+");
		addButton
				.setTextAppearance(context,
						R.style.LHBTextView_Medium_Orange);
		addButton.setLayoutParams(new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		addButton.setId(android.R.id.button2);
		addButton.setBackgroundResource(0);
		addButton.setOnClickListener(this);
		addView(addButton);
	}

	public void setInfo(int minCent) {
		// setValue clamps with the previous minimum before mMinInput is replaced. Example:
		// setInfo(200) with minimum 0 shows "2.0", then makes 2.0 the minimum.
		mMinInput = setValue(minCent);
	}

	public float setValue(int cent) {
		// Example: 150 cents divided by 100 gives exactly 1.5.
		float cost = new BigDecimal(cent).divide(new BigDecimal(100))
				.floatValue();
		inputView.setText(String.valueOf(ensureInputValue(cost)));
		return cost;
	}

	public int getInputValue() {
		float result = parseInputValue(inputView.getText());
		// Going through Float.toString turns 1.5 into "1.5" and so into exactly 150 cents;
		// intValue drops any fraction below a cent.
		return new BigDecimal(Float.toString(result)).multiply(new BigDecimal(100)).intValue();
	}

	private float parseInputValue(CharSequence inputValue) {
		float result = 0;
		try {
			// Any parse failure, such as empty text or a lone point, leaves the result at 0.
			result = Float.valueOf(inputValue.toString());
		} catch (Exception e) {
		}
		return result;
	}

	private float ensureInputValue(float modifyValue) {
		float result = modifyValue;
		if (result < mMinInput) {
			result = mMinInput;
		}
		if (result > MAX_INPUT_TIP) {
			result = MAX_INPUT_TIP;
		}
		return result;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mCallBack != null) {
			mCallBack.onInputTextChanged();
		}
	}

	private float stepValue(EditText editText, boolean decrease) {
		BigDecimal result = new BigDecimal(parseInputValue(editText.getText()));
		BigDecimal step = new BigDecimal(STEP_INPUT);
		if (decrease) {
			// Decreasing rounds to one decimal place, half-up, while increasing keeps the parsed
			// value's scale. Example: 2.0 becomes 1.5 after "-" and 2.5 after "+".
			result = result.subtract(step).setScale(1, BigDecimal.ROUND_HALF_UP);
		} else {
			result = result.add(step);
		}
		MyLog.i(this, "result before:" + result.floatValue() + ",step:"+step.floatValue());
		return result.floatValue();
	}

	@Override
	public void onClick(View v) {
		try {
			// Any view other than the "-" button counts as "+".
			float result = stepValue(inputView, v == subButton);
			// The stepped value is clamped to between mMinInput and 1000 before display, so "-" at
			// the minimum leaves the value unchanged.
			inputView.setText(String.valueOf(ensureInputValue(result)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			if (mCallBack != null) {
				mCallBack.onInputTextChanged();
			}
		}
	}

	private View getSpView() {
		View spView = new View(getContext());
		spView.setLayoutParams(new LayoutParams(2,
				LayoutParams.MATCH_PARENT));
		spView.setBackgroundColor(getResources().getColor(R.color.orange));
		return spView;
	}
}
