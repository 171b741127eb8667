package it.obtetro.taxonomy;

import it.obtetro.taxonomy.patterns.Visitor;

/**
 * Named instance, an element a visitor can visit.
 */
public class Instance {

	private String name = null;

	public Instance(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * v.visit(this) selects the visitor's Instance overload; its result comes back as Object.
	 */
	public Object accept(Visitor v) {
		return v.visit(this);
	}
}
