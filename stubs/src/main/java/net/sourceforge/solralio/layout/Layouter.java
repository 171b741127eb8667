/*
 * Stand-in for the graph visualizer's Layouter: runs a layout strategy each time its graph
 * reports a change of contents.
 */
package net.sourceforge.solralio.layout;

import net.sourceforge.solralio.DefaultGraph;
import net.sourceforge.solralio.GraphListener;

/**
 * Runs the strategy in the thread that changed the graph (the SWT thread in the view), then
 * notifies the layout update so that the panes redraw.
 */
public class Layouter implements GraphListener {

	private LayoutStrategy strategy;

	public Layouter(LayoutStrategy strategy) {
		this.strategy = strategy;
	}

	/**
	 * Starts listening to the strategy's graph.
	 */
	public void start() {
		strategy.getGraph().addGraphListener(this);
	}

	public void graphContentsChanged(DefaultGraph graph) {
		strategy.executeLayout();
		graph.notifyLayoutUpdated();
	}

	public void graphLayoutUpdated(DefaultGraph graph) {
	}
}
