/*
 * Stand-in for the ontology visualizer's labelled image node: an image node with an id, a label,
 * a type name and a root (selected) flag.
 */
package org.neontoolkit.ontovisualize.nodes;

import java.util.Objects;

import org.neontoolkit.solralio.nodes.DefaultImageNode;
import org.neontoolkit.solralio.nodes.IOntoPowerGraphNode;

/**
 * A node named by its id: two label nodes with the same id are equal, so a graph, a set or a map
 * holds one node per id.
 */
public abstract class LabelImageNode extends DefaultImageNode implements IOntoPowerGraphNode {

	private boolean isRoot = false;

	/**
	 * The id of what the node shows; null for an empty node.
	 */
	public abstract String getId();

	/**
	 * The text drawn beside the node.
	 */
	public abstract String getLabel();

	/**
	 * The name of the node's kind.
	 */
	public abstract String getNodeType();

	public boolean isRoot() {
		return isRoot;
	}

	public void setIsRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LabelImageNode && Objects.equals(getId(), ((LabelImageNode) other).getId());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}
}
