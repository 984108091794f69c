/*
 * Holds one reply: a command identifier, a parameter identifier and a raw ArrayList of values
 * whose element type is unchecked.
 */
package it.gread.appsilvelox.classes;

import java.util.ArrayList;

public class Result {
// reply structure -------------------------------------------------------------------------------------------------------------------------------------
	public char			id_command;
	public ArrayList	values;
	public char			id_param;

	public Result() {
	}
}
