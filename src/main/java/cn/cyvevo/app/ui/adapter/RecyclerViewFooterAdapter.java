/*
 * Declares a class with no members and no behavior.
 */
package cn.cyvevo.app.ui.adapter;

public class RecyclerViewFooterAdapter {
}
