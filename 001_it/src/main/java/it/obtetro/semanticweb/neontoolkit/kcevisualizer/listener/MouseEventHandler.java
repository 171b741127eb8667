package it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;

/**
 * The view's mouse listener on the graph pane: a left click (press and release at one point, so
 * not a drag) on a node selects or deselects it through its root flag; a right click opens the
 * operation popup on the node, or on empty space.
 */
public class MouseEventHandler implements MouseListener, MouseMoveListener, PaintListener, KeyListener, MouseTrackListener {

	private KCEViewer viewer;

	/**
	 * Where the left button was last pressed.
	 */
	private Point pressed = null;

	public MouseEventHandler(KCEViewer viewer) {
		this.viewer = viewer;
	}

	public void mouseDown(MouseEvent e) {
		// Only a left press is kept, so a left release after some other press is never taken as a
		// click.
		pressed = (e.button == 1) ? new Point(e.x, e.y) : null;
	}

	public void mouseUp(MouseEvent e) {
		LabelImageNode node = (LabelImageNode) viewer.getGraphPane().getNodeAtPoint(new Point(e.x, e.y));
		// Press and release must be at exactly the same point. Any movement makes it a drag and
		// selects nothing.
		if (e.button == 1 && node != null && new Point(e.x, e.y).equals(pressed)) {
			node.setIsRoot(!node.isRoot());
			viewer.getGraphPane().redraw();
		} else if (e.button == 3) {
			// The node is null on empty space, which opens the popup for no node.
			viewer.openPopUp(node);
		}
		// Cleared, so one press counts for one release only.
		pressed = null;
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseMove(MouseEvent e) {
	}

	public void paintControl(PaintEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void mouseEnter(MouseEvent e) {
	}

	public void mouseExit(MouseEvent e) {
	}

	public void mouseHover(MouseEvent e) {
	}
}
