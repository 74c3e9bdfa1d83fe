package cn.cyvevo.app.ui.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import cn.cyvevo.app.model.DrawerItem;

/**
 * Records the drawer item clicked and closes the drawer; LHBDrawerActivity acts on it once the
 * drawer has closed. Position 0 is the header.
 */
class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	private final LHBDrawerActivity activity;

	DrawerItemClickListener(LHBDrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// The header row and non-DrawerItem rows leave the pending id unchanged.
		if (position > 0 && item instanceof DrawerItem) {
			activity.pendingItemId = ((DrawerItem) item).id;
		}
		// Closed on every click, header included.
		activity.drawerLayout.closeDrawer(Gravity.START);
	}
}
