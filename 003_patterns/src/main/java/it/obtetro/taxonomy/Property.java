package it.obtetro.taxonomy;

import it.obtetro.taxonomy.patterns.Visitor;

/**
 * Named property, an element a visitor can visit.
 */
public class Property {

	private String name = null;

	public Property(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * v.visit(this) selects the visitor's Property overload; its result comes back as Object.
	 */
	public Object accept(Visitor v) {
		return v.visit(this);
	}
}
