package it.obtetro.taxonomy;

import it.obtetro.graph.NamedEdge;
import it.obtetro.graph.NamedGraph;
import it.obtetro.graph.NamedVertex;
import it.obtetro.graph.Vertex;
import it.obtetro.graph.exceptions.NoVertexException;
import it.obtetro.taxonomy.exceptions.NoCategoryException;

import java.util.ArrayList;
import java.util.List;

/**
 * Taxonomy of categories kept in a named graph, with one edge from each child to each of its
 * fathers. Categories are unique by name; lookups are by the category object itself.
 */
public class Taxonomy {

	/**
	 * The graph refuses a second vertex with a name already in, which keeps categories unique by
	 * name.
	 */
	private NamedGraph graph = new NamedGraph();

	/**
	 * Returns false, adding nothing, when a category with the same name is already in.
	 */
	public boolean addCategory(Category c) {
		return graph.addVertex(c);
	}

	/**
	 * Adding the same relation twice gives two edges, and the father then appears twice in
	 * getParents.
	 */
	public void addRelation(Category child, Category father) throws NoCategoryException {
		try {
			graph.addEdge(child, father);
		} catch (NoVertexException ex) {
			// The graph's exception becomes the taxonomy's own, with the cause kept.
			throw new NoCategoryException("One of the two categories isn't in the taxonomy", ex);
		}
	}

	/**
	 * In the order they were added.
	 */
	public List<Category> getAllCategories() {
		ArrayList<Category> result = new ArrayList<Category>();

		// The cast holds because only addCategory adds vertices.
		for (NamedVertex v : graph.getNamedVertexes()) {
			result.add((Category) v);
		}

		return result;
	}

	/**
	 * One relation per edge of the graph, in the graph's (unspecified) edge order.
	 */
	public List<ClassHierarchicalRelation> getAllClassHierarchicalRelation() {
		ArrayList<ClassHierarchicalRelation> result = new ArrayList<ClassHierarchicalRelation>();

		for (NamedEdge e : graph.getNamedEdges()) {
			result.add(new ClassHierarchicalRelation((Category) e.getNamedBegin(), (Category) e.getNamedEnd()));
		}

		return result;
	}

	/**
	 * The direct fathers, in the order their relations were added.
	 */
	public List<Category> getParents(Category c) throws NoCategoryException {
		checkCategory(c);
		ArrayList<Category> result = new ArrayList<Category>();

		try {
			// Throws NoVertexException when the category has no fathers, which means an empty
			// result here.
			for (Vertex v : graph.getEndVertexes(c)) {
				result.add((Category) v);
			}
		} catch (NoVertexException ex) {
			// The graph keeps no edge list for a category without fathers.
		}

		return result;
	}

	/**
	 * Every father up the hierarchy, nearest first, each once.
	 */
	public List<Category> getAncestors(Category c) throws NoCategoryException {
		// Breadth-first on a fresh list that grows while it is walked; the contains check skips
		// repeats and stops cycles. With C under B and A, and B under A, C gives [B, A].
		List<Category> result = getParents(c);

		for (int i = 0; i < result.size(); i++) {
			for (Category father : getParents(result.get(i))) {
				if (!result.contains(father)) {
					result.add(father);
				}
			}
		}

		return result;
	}

	/**
	 * The direct children, in the order the categories were added.
	 */
	public List<Category> getSubCategories(Category c) throws NoCategoryException {
		checkCategory(c);
		ArrayList<Category> result = new ArrayList<Category>();

		// Scans every category and its fathers, so the cost grows with the whole taxonomy.
		for (Category cur : getAllCategories()) {
			if (getParents(cur).contains(c)) {
				result.add(cur);
			}
		}

		return result;
	}

	protected void checkCategory(Category c) throws NoCategoryException {
		// Checked first so that a category not in the taxonomy raises NoCategoryException, not a
		// graph exception.
		if (!graph.containVertex(c)) {
			throw new NoCategoryException("The category '" + c.getName() + "' isn't in the taxonomy");
		}
	}
}
