package it.gread.appsilvelox.model;

import it.gread.appsilvelox.classes.Phase;

/**
 * List item showing a phase by its name.
 */
public class BasicItemPhase extends BasicItem {

	public Phase p;

	public BasicItemPhase(Phase phase) {
		super(phase.localized_phase_name);
		p = phase;
	}
}
