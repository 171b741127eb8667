/*
 * Stand-in for the graph visualizer's ontology node contract: the flags a painter highlights.
 */
package org.neontoolkit.solralio.nodes;

/**
 * A graph node that can be a selected (root) node and a fixed one.
 */
public interface IOntoPowerGraphNode {

	public boolean isRoot();

	public boolean isFixed();
}
