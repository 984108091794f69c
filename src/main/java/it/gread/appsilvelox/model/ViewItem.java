/*
 * List entry pairing a view with an optional parameter; the one-argument constructor leaves p
 * null, and items stay clickable until setClickable(false).
 */
package it.gread.appsilvelox.model;

import android.view.View;

import it.gread.appsilvelox.classes.Param;

/**
 * List item holding a view and, optionally, a parameter.
 */
public class ViewItem implements IListItem {

	public View mView;
    public Param p;

	private boolean mClickable = true;

	public ViewItem(View view) {
		mView = view;
	}

    public ViewItem(View view, Param parameter) {
        mView = view;
        p = parameter;
    }


    public boolean isClickable() {
		return mClickable;
	}

	public void setClickable(boolean clickable) {
		this.mClickable = clickable;
	}
}
