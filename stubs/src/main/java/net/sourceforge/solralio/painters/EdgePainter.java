/*
 * Stand-in for the graph visualizer's edge painter contract.
 */
package net.sourceforge.solralio.painters;

import net.sourceforge.solralio.Edge;
import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.graphics.GC;

public interface EdgePainter {

	/**
	 * Paints the edge between the screen points of its two nodes.
	 */
	public void paintEdge(JGraphPane graphPane, GC gc, Edge edge);
}
