/*
 * Stand-in for the graph visualizer's cursor lens: sets the cursor shown over the pane.
 */
package net.sourceforge.solralio.lens;

import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the chosen cursor on the pane it was set on; null gives the pane's default cursor.
 */
public class CursorLens implements Lens {

	/**
	 * The cursor shown while dragging: the hand of the display the last CursorLens was made on.
	 */
	public static Cursor hand;

	private Cursor cursor = null;
	private JGraphPane graphPane = null;

	public CursorLens(Display display) {
		hand = display.getSystemCursor(SWT.CURSOR_HAND);
	}

	/**
	 * Shows the cursor on the pane at once, or as soon as the lens is set on a pane.
	 */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
		if (graphPane != null) {
			graphPane.setCursor(cursor);
		}
	}

	/**
	 * The stand-in has no mode that locks the graph, so nodes and the graph may always be moved.
	 */
	public boolean isMoveGraph() {
		return true;
	}

	public void setGraphPane(JGraphPane graphPane) {
		this.graphPane = graphPane;
		graphPane.setCursor(cursor);
	}

	public void paint(JGraphPane graphPane, GC gc) {
	}
}
