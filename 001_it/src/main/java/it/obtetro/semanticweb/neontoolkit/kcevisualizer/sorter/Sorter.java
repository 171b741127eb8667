package it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter;

import java.util.Collection;
import java.util.List;

/**
 * Puts a collection of elements in the order a particular criterion wants.
 */
public interface Sorter<T> {

	/**
	 * Returns a new list holding the elements in order; the collection is not changed.
	 */
	List<T> sort(Collection<T> elements);
}
