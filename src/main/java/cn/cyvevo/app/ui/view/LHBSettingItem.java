/*
 * Builds a settings row from setting_item_layout and the LHBSettingItem XML attributes. The row
 * has a title with an optional red dot, an icon, an optional version label, and either a toggle or
 * a colored circle. A click on the inner content view toggles the toggle when it is shown, then
 * calls the listener given to setOnClickListener.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.AppUtils;

public class LHBSettingItem extends FrameLayout implements View.OnClickListener {
    private boolean mShowToggle;
    private ToggleButton mToggleButton;
    private OnClickListener mItemOnClickListener;
    private RedTipTextView mRedTipTextView;

    public LHBSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.setting_item_layout, this);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LHBSettingItem);
        mToggleButton = (ToggleButton) findViewById(android.R.id.toggle);
        // Attributes are read by styleable index: 3 shows the toggle, 0 colors the circle (orange
        // by default), 1 is the title, 2 is the icon and 4 shows the app version.
        mShowToggle = attributes.getBoolean(3, false);
        mToggleButton.setVisibility(mShowToggle ? VISIBLE : GONE);
        CircleView circleView = (CircleView) findViewById(android.R.id.icon);
        circleView.setBackColor(attributes.getColor(0,
                getResources().getColor(R.color.orange)));
        // The circle and the toggle are exclusive, so exactly one of them is visible.
        circleView.setVisibility(mToggleButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
        mRedTipTextView = (RedTipTextView) findViewById(android.R.id.title);
        mRedTipTextView.setText(attributes.getString(1));
        ImageView icon = (ImageView) findViewById(android.R.id.icon1);
        icon.setImageDrawable(attributes.getDrawable(2));
        if (attributes.getBoolean(4, false)) {
            TextView tvVersion = (TextView) findViewById(android.R.id.text1);
            tvVersion.setVisibility(View.VISIBLE);
            tvVersion.setText(AppUtils.getAppVerName(context));
        }
        // Recycled after the last read; the TypedArray must not be touched after this.
        attributes.recycle();
        findViewById(android.R.id.content).setOnClickListener(this);
    }

    public void setDotVisibility(boolean visibility) {
        mRedTipTextView.setDotVisibility(visibility);
    }

    public void setDotAlignment(RedTipTextView.DotAliment left) {
        mRedTipTextView.setAlignment(left);
    }

    public boolean isToggleChecked() {
        return mToggleButton.isChecked();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stores the listener instead of calling super, so it fires from the inner content view
        // through onClick and not from this frame.
        mItemOnClickListener = l;
    }

    public void setOnCheckedChangedListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        // With the toggle hidden the listener is dropped, not stored for later.
        if (mShowToggle) {
            mToggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }

    @Override
    public void onClick(View v) {
        if (mShowToggle) {
            // Toggling first means a checked-change listener runs before the item listener.
            mToggleButton.toggle();
        }
        if (mItemOnClickListener != null) {
            mItemOnClickListener.onClick(v);
        }
    }

}
