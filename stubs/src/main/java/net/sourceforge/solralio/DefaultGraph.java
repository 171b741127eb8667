/*
 * Stand-in for the graph visualizer's graph: the node and edge lists, which subclasses change
 * directly, and the listeners told of content and layout changes.
 */
package net.sourceforge.solralio;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph of nodes and edges. Changing the lists does not notify anyone; the changer calls
 * fireGraphContentsChanged or notifyLayoutUpdated when done.
 */
public class DefaultGraph {

	protected List<Node> m_nodes = new ArrayList<Node>();
	protected List<Edge> m_edges = new ArrayList<Edge>();
	private List<GraphListener> listeners = new ArrayList<GraphListener>();

	/**
	 * The live node list.
	 */
	@SuppressWarnings("rawtypes")
	public List getNodes() {
		return m_nodes;
	}

	/**
	 * The live edge list.
	 */
	@SuppressWarnings("rawtypes")
	public List getEdges() {
		return m_edges;
	}

	public void addGraphListener(GraphListener listener) {
		listeners.add(listener);
	}

	public void removeGraphListener(GraphListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners that nodes or edges were added or removed. The listeners are called in
	 * the caller's thread, in the order they were added.
	 */
	public void fireGraphContentsChanged() {
		for (GraphListener listener : new ArrayList<GraphListener>(listeners)) {
			listener.graphContentsChanged(this);
		}
	}

	/**
	 * Tells the listeners that node positions changed.
	 */
	public void notifyLayoutUpdated() {
		for (GraphListener listener : new ArrayList<GraphListener>(listeners)) {
			listener.graphLayoutUpdated(this);
		}
	}
}
