/*
 * Stand-in for the graph visualizer's node painter contract.
 */
package net.sourceforge.solralio.painters;

import net.sourceforge.solralio.Node;
import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.graphics.GC;

public interface NodePainter {

	/**
	 * Paints the node at its screen point on the pane; fontSize is the pane's label font height.
	 */
	public void paintNode(JGraphPane graphPane, GC gc, Node node, int fontSize);
}
