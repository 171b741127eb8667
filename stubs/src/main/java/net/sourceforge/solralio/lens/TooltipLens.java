/*
 * Stand-in for the graph visualizer's tooltip lens: draws the tooltip text near the mouse.
 */
package net.sourceforge.solralio.lens;

import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Draws the current tooltip text in a box below and to the right of the point it was given.
 */
public class TooltipLens implements Lens {

	private String text = null;
	private Point location = null;

	/**
	 * Sets the text shown at the pane point; a null text hides the tooltip. The pane shows the
	 * change on its next paint.
	 */
	public void setToolTipText(String text, Point location) {
		this.text = text;
		this.location = location;
	}

	public void setGraphPane(JGraphPane graphPane) {
	}

	/**
	 * The box is moved left when it would pass the right edge of the pane.
	 */
	public void paint(JGraphPane graphPane, GC gc) {
		if (text == null) {
			return;
		}
		Point size = gc.textExtent(text);
		int x = Math.min(location.x + 12, graphPane.getSize().x - size.x - 8);
		int y = location.y + 16;
		gc.setBackground(graphPane.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		gc.setForeground(graphPane.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		gc.fillRectangle(x, y, size.x + 6, size.y + 4);
		gc.drawRectangle(x, y, size.x + 6, size.y + 4);
		gc.drawText(text, x + 3, y + 2, true);
	}
}
