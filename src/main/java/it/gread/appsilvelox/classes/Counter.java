/*
 * Plain data holder that pairs a char counter identifier with its integer count and its display
 * name; the empty constructor leaves every field at its default so it can be assigned directly.
 */
package it.gread.appsilvelox.classes;

public class Counter {
// counter struct --------------------------------------------------------------------------------------------------------------------------------------
	public char	id_counter;
	public int	value;
    public String localized_name;

	public Counter(char id_counter, int value, String localized_name) {
		this.id_counter = id_counter;
		this.value = value;
        this.localized_name = localized_name;
	}

	public Counter() {
	}
}
