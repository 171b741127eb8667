package it.obtetro.facility.set;

import java.util.HashSet;
import java.util.Set;

/**
 * Set operations that leave their arguments untouched.
 */
public class SetFacility {

	/**
	 * A new set holding the elements found in both sets.
	 */
	public static <T> Set<T> intersect(Set<T> first, Set<T> second) {
		// Copying first leaves both arguments unchanged; retainAll then works only on the copy.
		Set<T> result = new HashSet<T>(first);
		result.retainAll(second);
		return result;
	}
}
