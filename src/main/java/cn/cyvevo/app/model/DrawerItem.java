/*
 * Plain holder for a drawer row's id, icon value, title and attached View, all set by the
 * constructor.
 */
package cn.cyvevo.app.model;

import android.view.View;

public class DrawerItem {
	public int id;
	public String title;
	public int icon;
	public View actionView;

	public DrawerItem(int id, int icon, String title, View actionView) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.actionView = actionView;
	}

}
