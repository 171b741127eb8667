/*
 * Stand-in for the graph visualizer's context menu and tooltip manipulator: shows the tooltip of
 * the node under a resting mouse.
 */
package net.sourceforge.solralio.manipulator.contextandtooltip;

import net.sourceforge.solralio.Node;
import net.sourceforge.solralio.lens.TooltipLens;
import net.sourceforge.solralio.manipulator.AbstractManipulator;
import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;

/**
 * When the mouse rests over a node, asks the handler for the node's text and gives it to the
 * tooltip lens; moving off the node, pressing a button or leaving the pane hides it.
 */
public class ContextMenuAndToolTipManipulator extends AbstractManipulator {

	private IToolTipHandler toolTipHandler;
	private TooltipLens tooltipLens;
	private Node shownNode = null;

	/**
	 * contextMenu becomes the pane's context menu; null leaves the pane without one.
	 */
	public ContextMenuAndToolTipManipulator(JGraphPane graphPane, Menu contextMenu,
			IToolTipHandler toolTipHandler, TooltipLens tooltipLens) {
		this.toolTipHandler = toolTipHandler;
		this.tooltipLens = tooltipLens;
		graphPane.setMenu(contextMenu);
	}

	public void mouseHover(MouseEvent e) {
		Point p = new Point(e.x, e.y);
		Node node = m_graphPane.getNodeAtPoint(p);
		String text = (node == null) ? null : toolTipHandler.getToolTipText(node);
		shownNode = (text == null) ? null : node;
		tooltipLens.setToolTipText(text, p);
		m_graphPane.redraw();
	}

	public void mouseMove(MouseEvent e) {
		if (shownNode != null && m_graphPane.getNodeAtPoint(new Point(e.x, e.y)) != shownNode) {
			hide();
		}
	}

	public void mouseDown(MouseEvent e) {
		if (shownNode != null) {
			hide();
		}
	}

	public void mouseExit(MouseEvent e) {
		if (shownNode != null) {
			hide();
		}
	}

	private void hide() {
		shownNode = null;
		tooltipLens.setToolTipText(null, null);
		m_graphPane.redraw();
	}
}
