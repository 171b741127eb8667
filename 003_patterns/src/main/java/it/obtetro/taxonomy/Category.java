package it.obtetro.taxonomy;

import it.obtetro.graph.NamedVertex;
import it.obtetro.taxonomy.patterns.Visitor;

/**
 * Category of a taxonomy: a named vertex of the taxonomy's graph.
 */
public class Category extends NamedVertex {

	public Category(String name) {
		super(name);
	}

	/**
	 * v.visit(this) selects the visitor's Category overload.
	 */
	public Object accept(Visitor v) {
		return v.visit(this);
	}
}
