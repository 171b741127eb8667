/*
 * Stand-in for the graph visualizer's manipulator: receives the mouse events of a graph pane.
 */
package net.sourceforge.solralio.manipulator;

import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.events.MouseEvent;

/**
 * A handler of the pane's mouse events. The pane sets m_graphPane when the manipulator is added
 * and then calls the methods below for each event; they do nothing unless overridden.
 */
public abstract class AbstractManipulator {

	protected JGraphPane m_graphPane;

	public void setGraphPane(JGraphPane graphPane) {
		this.m_graphPane = graphPane;
	}

	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
	}

	public void mouseMove(MouseEvent e) {
	}

	public void mouseExit(MouseEvent e) {
	}

	public void mouseHover(MouseEvent e) {
	}

	/**
	 * Called while dragging. The stand-in pane has no scroll bars: the nodes keep the positions
	 * they are dragged to, so there is nothing to scroll.
	 */
	protected void autoscroll(MouseEvent e) {
	}
}
