/*
 * Holds a row's title and a clickable flag, true by default; UITableView.commit attaches a tap
 * handler only to clickable rows.
 */
package it.gread.appsilvelox.model;

/**
 * List item holding a title.
 */
public class BasicItem implements IListItem {

	public String title;

	private boolean mClickable = true;

	public BasicItem(String title) {
		this.title = title;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setClickable(boolean clickable) {
		this.mClickable = clickable;
	}
}
