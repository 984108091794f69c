/*
 * List entry pairing a view with a title, clickable by default, with an active flag the caller
 * sets.
 */
package it.gread.appsilvelox.model;

import android.view.View;

/**
 * List item holding a view and a title.
 */
public class LoadItem implements IListItem {

	public View mView;
	public String title;
	public boolean active = false;

	private boolean mClickable = true;

	public LoadItem(View view, String title) {
		this.mView = view;
		this.title = title;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setClickable(boolean clickable) {
		this.mClickable = clickable;
	}
}
