package it.obtetro.graph;

/**
 * Vertex with a name, by which a NamedGraph indexes it.
 */
public class NamedVertex extends Vertex {

	private String name = null;

	public NamedVertex(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * NamedGraph.setNewName changes this name together with the graph's lookup by name.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
