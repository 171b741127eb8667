/*
 * Stand-in for the graph visualizer's lens contract: something a pane shows over its graph.
 */
package net.sourceforge.solralio.lens;

import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.graphics.GC;

/**
 * A layer over the graph pane, painted after the edges and nodes.
 */
public interface Lens {

	/**
	 * Called when the pane takes the lens (through its LensSet).
	 */
	public void setGraphPane(JGraphPane graphPane);

	/**
	 * Paints the lens over the graph.
	 */
	public void paint(JGraphPane graphPane, GC gc);
}
