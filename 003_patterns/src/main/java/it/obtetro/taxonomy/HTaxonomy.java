package it.obtetro.taxonomy;

import it.obtetro.taxonomy.exceptions.NoCategoryException;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Taxonomy whose categories carry information as key/value strings.
 */
public class HTaxonomy extends Taxonomy {

	/**
	 * Keyed by the category object; a category gets a map only once info is put for it.
	 */
	private Hashtable<Category, Map<String, String>> info = new Hashtable<Category, Map<String, String>>();

	/**
	 * Replaces any value already put under the same key for this category.
	 */
	public void putInfo(Category c, String key, String value) throws NoCategoryException {
		checkCategory(c);
		// LinkedHashMap keeps the order keys were first put; putting a key again keeps its place.
		info.computeIfAbsent(c, k -> new LinkedHashMap<String, String>()).put(key, value);
	}

	/**
	 * The category's information in the order its keys were first put; empty when it has none.
	 */
	public Map<String, String> getAllInfo(Category c) throws NoCategoryException {
		checkCategory(c);
		// Returns the stored map itself; a category without info gets an immutable empty map.
		return info.getOrDefault(c, Collections.<String, String>emptyMap());
	}

	/**
	 * Every key used by any category, each once, in category order.
	 */
	public Set<String> getAllCategoryKeys() {
		LinkedHashSet<String> result = new LinkedHashSet<String>();

		for (Category c : getAllCategories()) {
			// Categories without info add no keys.
			result.addAll(info.getOrDefault(c, Collections.<String, String>emptyMap()).keySet());
		}

		return result;
	}
}
