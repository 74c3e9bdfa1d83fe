/*
 * An EditText that limits typed numbers through a single InputFilter, which replaces any filters
 * set on it before.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Pattern;

public class FloatInputEditText extends EditText {

	private InputFilter mInputFilter;

	public FloatInputEditText(Context context) {
		this(context, null);
	}

	public FloatInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInputFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Returning null keeps the typed text and returning "" drops it, so an empty field
				// accepts anything. Once the field holds four characters with no point, every
				// further input is dropped. Otherwise, the old text with the new characters
				// appended must match the pattern: "12.5" plus "3" gives "12.53", which fails.
				String pattern = null;
				String modifyValue = dest.toString() + source;
				if (!TextUtils.isEmpty(dest)) {
					if (!dest.toString().contains(".") && dest.length() >= 4) {
						pattern = "";
					} else if (!Pattern.compile("^[0-9]+(.{0,1}[1-9]{0,1})?$")
							.matcher(modifyValue).matches()) {
						pattern = "";
					}
				}
				return pattern;
			}
		};
		setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		setFilters(new InputFilter[] { mInputFilter });
	}

}
