/*
 * Stand-in for the graph visualizer's layout strategy contract: what the Layouter drives.
 */
package net.sourceforge.solralio.layout;

import net.sourceforge.solralio.DefaultGraph;

public interface LayoutStrategy {

	/**
	 * The graph whose nodes this strategy places.
	 */
	public DefaultGraph getGraph();

	/**
	 * Gives the graph's nodes their positions; the Layouter calls it after each change of the
	 * graph's contents.
	 */
	public void executeLayout();
}
