package it.gread.appsilvelox.model;

import it.gread.appsilvelox.classes.Param;

/**
 * List item showing a parameter's name and value.
 */
public class BasicItemParam extends BasicItem {

	public Param p;

	public BasicItemParam(Param parameter) {
		super(parameter.localized_name);
		p = parameter;
	}
}
