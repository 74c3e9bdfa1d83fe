/*
 * A chip that shows a KeyValue's name, orange with a remove icon when removable and light gray
 * without one. The icon exists only in the removable style, so setOnRemoveClickListener does
 * nothing otherwise. removeSelf simulates a tap on the icon to run that listener.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.merchant.KeyValue;

public class MerchantSearchItem extends LinearLayout {
    public KeyValue keyValue;
    ImageView imageView;

    public MerchantSearchItem(Context context, boolean addRemoveIcon,
            KeyValue keyValue) {
        super(context);
        this.keyValue = keyValue;
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(addRemoveIcon ? R.drawable.bg_stroke_orange : R.drawable.bg_stroke_light_gray);
        setGravity(Gravity.CENTER);
        // Raw pixels, not dp, applied to each side of the remove icon.
        int padding = 2;
        TextView textView = new TextView(context);
        textView.setText(keyValue.name);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setTextColor(getResources().getColor(addRemoveIcon ? R.color.dark_orange : R.color.gray_909090));
        addView(textView);
        if (addRemoveIcon) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            imageView.setImageResource(R.drawable.ic_search_item_remove);
            imageView.setPadding(padding, padding, padding, padding);
            addView(imageView);
        }
    }

    public void removeSelf() {
        // Needs a chip built with addRemoveIcon true; otherwise imageView is null and this throws.
        imageView.performClick();
    }

    public void setOnRemoveClickListener(View.OnClickListener onClickListener) {
        if (imageView != null) {
            imageView.setOnClickListener(onClickListener);
        }
    }

}
