/*
 * A TextView that shows a video's duration as text formatted by TimeUtils.getVideoDuration, with a
 * camera icon at its left and small white text on a duration background. It shows the formatting
 * of 0 until setDuration is called.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.TimeUtils;

public class VideoDurationView extends TextView {

	public VideoDurationView(Context context) {
        this(context, null);
    }

    public VideoDurationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

	private void initViews() {
		// Gives the view its zero-duration text right away so it is never blank.
		setDuration(0);
		setBackgroundResource(R.drawable.bg_video_duration);
		setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0);
        setGravity(Gravity.CENTER_VERTICAL);
		setTextAppearance(getContext(), R.style.LHBTextView_Small_White);

		// 8 dp between the icon and the text; the padding is 10 dp left and right and 4 dp top and
		// bottom, converted to pixels and truncated.
		setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8, getResources().getDisplayMetrics()));
        int padding4dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        int padding10dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics());
        setPadding(padding10dp, padding4dp, padding10dp, padding4dp);
	}

	/**
	 * Replaces the text on each call; all formatting and units are left to TimeUtils.
	 */
	public void setDuration(long duration){
		setText(TimeUtils.getVideoDuration(duration));
	}

}
