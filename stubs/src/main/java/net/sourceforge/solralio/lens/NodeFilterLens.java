/*
 * Stand-in for the graph visualizer's node filter lens: the node classes the user may hide.
 */
package net.sourceforge.solralio.lens;

import java.util.List;

import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.graphics.GC;

/**
 * Made with the node classes that may be filtered out. The stand-in offers no control to filter
 * one, so every node stays shown and the lens paints nothing.
 */
public class NodeFilterLens implements Lens {

	@SuppressWarnings("rawtypes")
	public NodeFilterLens(List<Class> filterableNodes) {
	}

	public void setGraphPane(JGraphPane graphPane) {
	}

	public void paint(JGraphPane graphPane, GC gc) {
	}
}
