package it.obtetro.facility.list;

import java.util.ArrayList;
import java.util.List;

/**
 * List operations that leave their arguments untouched.
 */
public class ListFacility {

	/**
	 * A new list holding, in their order, the elements of the first list that are not in the
	 * second.
	 */
	public static <T> List<T> difference(List<T> first, List<T> second) {
		List<T> result = new ArrayList<T>(first);
		// removeAll drops every copy of an element found in second, so duplicates of it go
		// together.
		result.removeAll(second);
		return result;
	}
}
