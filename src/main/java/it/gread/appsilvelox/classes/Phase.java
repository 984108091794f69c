/*
 * Groups a char phase identifier and its display name with the list of Param entries for that
 * phase.
 */
package it.gread.appsilvelox.classes;

import java.util.ArrayList;

public class Phase {
// phase struct ----------------------------------------------------------------------------------------------------------------------------------------
	public char					id_phase;

	public String				localized_phase_name;
	public ArrayList<Param>		param_list;

	public Phase() {
	}
}
