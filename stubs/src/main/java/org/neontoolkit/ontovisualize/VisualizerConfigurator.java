/*
 * Stand-in for the ontology visualizer's per-language configurator: the painters and node filters
 * it puts on a graph pane.
 */
package org.neontoolkit.ontovisualize;

import java.util.ArrayList;

import net.sourceforge.solralio.pane.JGraphPane;

import org.neontoolkit.ontovisualize.nodes.LabelImageNode;
import org.neontoolkit.solralio.painters.ImageNodePainter;

/**
 * Sets up a graph pane for OWL. It registers painters only as fallbacks, so the painters a view
 * registers for its own node classes stay in use, whichever is registered first.
 */
public class VisualizerConfigurator {

	/**
	 * Registers an image painter for LabelImageNode, which the pane uses for label nodes whose
	 * class has no painter of its own.
	 */
	public void setNodePainters(JGraphPane graphPane) {
		graphPane.setNodePainter(LabelImageNode.class, new ImageNodePainter(graphPane, null));
	}

	/**
	 * Registers nothing: the pane draws edges as plain lines until an edge painter is set.
	 */
	public void setEdgePainters(JGraphPane graphPane) {
	}

	/**
	 * The node classes a NodeFilterLens may hide: none for OWL in the stand-in.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList<Class> getFilterableNodes() {
		return new ArrayList<Class>();
	}
}
