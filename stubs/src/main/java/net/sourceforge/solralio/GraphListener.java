/*
 * Stand-in for the graph visualizer's graph listener: what the pane and the Layouter hear from a
 * DefaultGraph.
 */
package net.sourceforge.solralio;

/**
 * Receives the notifications of a DefaultGraph.
 */
public interface GraphListener {

	/**
	 * Nodes or edges were added or removed.
	 */
	public void graphContentsChanged(DefaultGraph graph);

	/**
	 * Node positions changed.
	 */
	public void graphLayoutUpdated(DefaultGraph graph);
}
