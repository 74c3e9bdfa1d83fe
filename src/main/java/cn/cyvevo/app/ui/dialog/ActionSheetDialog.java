/*
 * builder must be called first: it creates the dialog, the items container and the padding that
 * addSheetItem, createItem, the setters, show and dismiss all rely on. The sheet is built in code
 * as a gray vertical column, with white item rows stacked in mItemsView above the Cancel row. Gaps
 * between rows let the gray background show through as dividers. The window is stretched to full
 * width and pinned to the bottom of the screen.
 */
package cn.cyvevo.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;

/**
 * A bottom action sheet: a full-width list of items above a Cancel row. A tap on an item calls
 * its listener with the item's 1-based index and closes the sheet.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        /**
         * createItem parses these hex strings with Color.parseColor.
         */
        BLUE("#037BFF"), RED("#FD4A2E"), GRAY("#333333");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context mContext;
    private Dialog mDialog;
    private LinearLayout mItemsView;
    private int mPadding;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        // 14dp converted to pixels for the screen density, e.g. 28 px at density 2.0; the same
        // value pads every row.
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, mContext.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#EEEEEE"));
        mItemsView = new LinearLayout(mContext);
        mItemsView.setOrientation(LinearLayout.VERTICAL);
        root.addView(mItemsView);
        TextView cancel = createItem(mContext.getString(R.string.cancel), SheetItemColor.GRAY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A half-padding gap, 14 px at density 2.0, shows gray between the items and Cancel.
        lp.topMargin = mPadding / 2;
        root.addView(cancel, lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet and calls no item listener.
                mDialog.dismiss();
            }
        });

        mDialog = new Dialog(mContext, R.style.LHBShareDialog);
        // A window feature must be requested before setContentView, or the framework throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width with gravity BOTTOM and zero offsets makes the sheet sit flush along the
        // screen's bottom edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Counts the rows already added plus one, so the first item gets 1 and the third gets 3;
        // the value is fixed when the item is added.
        final int which = mItemsView.getChildCount() + 1;
        TextView item = createItem(text, color);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs before the dismiss; a null listener still closes the
                    // sheet.
                    listener.onClick(which);
                }
                mDialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first row has no margin; each later row gets a 1-pixel gap that shows gray as a
        // divider line.
        lp.topMargin = which > 1 ? 1 : 0;
        mItemsView.addView(item, lp);
        return this;
    }

    private TextView createItem(String text, SheetItemColor color) {
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A null color falls back to blue.
        item.setTextColor(Color.parseColor((color == null ? SheetItemColor.BLUE : color).color));
        item.setPadding(mPadding, mPadding, mPadding, mPadding);
        item.setBackgroundColor(Color.WHITE);
        return item;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
