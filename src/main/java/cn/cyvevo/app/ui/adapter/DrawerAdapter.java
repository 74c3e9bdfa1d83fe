/*
 * Backs a ListView of DrawerItem rows, reusing each row layout and rebinding the title, icon and
 * action view on every getView. The list is held as given and replaced wholesale by setData. Icons
 * are drawn at one fixed square size, read once in the constructor.
 */
package cn.cyvevo.app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.DrawerItem;

import java.util.List;

/**
 * Rows of the navigation drawer: icon and title, with the item's action view (a counter or the
 * wallet amount) at the end.
 */
public class DrawerAdapter extends BaseAdapter {

    private Context mContext;
    private List<DrawerItem> mItems;
    private int mIconSize;

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        mContext = context;
        mItems = items;
        // Read once here; every icon is drawn at this size, whatever its intrinsic size.
        mIconSize = context.getResources().getDimensionPixelSize(R.dimen.drawer_icon_size);
    }

    public void setData(List<DrawerItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty drawer; getItem would fail on it.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public DrawerItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's own id serves as the row id, not the position.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.drawer_menu_item, null);
            convertView.setBackgroundResource(R.drawable.selector_list_item);
        }
        DrawerItem item = getItem(position);
        TextView title = (TextView) convertView.findViewById(android.R.id.title);
        title.setText(item.title);
        Drawable icon = mContext.getResources().getDrawable(item.icon);
        // setCompoundDrawablesRelative draws the drawable at its current bounds, so they are set
        // here to a square of mIconSize.
        icon.setBounds(0, 0, mIconSize, mIconSize);
        TextViewCompat.setCompoundDrawablesRelative(title, icon, null, null, null);

        FrameLayout actionFrame = (FrameLayout) convertView.findViewById(android.R.id.widget_frame);
        // Cleared on each bind, so a reused row does not keep the previous item's action view.
        actionFrame.removeAllViews();
        if (item.actionView != null) {
            // The same action view object is reused across rebuilds, so it leaves its old row first.
            if (item.actionView.getParent() != null) {
                ((ViewGroup) item.actionView.getParent()).removeView(item.actionView);
            }
            actionFrame.addView(item.actionView);
        }
        return convertView;
    }
}
