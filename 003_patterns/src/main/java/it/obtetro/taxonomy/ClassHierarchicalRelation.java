package it.obtetro.taxonomy;

import it.obtetro.graph.NamedEdge;

/**
 * Is-a relation between two categories: a named edge from the child to its father.
 */
public class ClassHierarchicalRelation extends NamedEdge {

	/**
	 * Child is the begin and father the end, so edges point up the hierarchy.
	 */
	public ClassHierarchicalRelation(Category child, Category father) {
		super(child, father);
	}

	public Category getChild() {
		return (Category) getNamedBegin();
	}

	public Category getFather() {
		return (Category) getNamedEnd();
	}
}
