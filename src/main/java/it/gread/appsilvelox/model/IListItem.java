package it.gread.appsilvelox.model;

/**
 * Simple interface for list elements. It provides a means of
 * differentiating clickable and not clickable items in the managed lists.
 */
public interface IListItem {

	/**
	 * Lists use this to decide whether a row reacts to taps.
	 */
	public boolean isClickable();
	public void setClickable(boolean clickable);
	
}
