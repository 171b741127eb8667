/*
 * Stand-in for the graph visualizer's legend lens: lists the kinds of node shown.
 */
package net.sourceforge.solralio.lens;

import java.util.LinkedHashSet;
import java.util.Set;

import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

/**
 * When shown, writes the class name of each kind of node in the graph in the pane's top left
 * corner. It starts shown.
 */
public class LegendLens implements Lens {

	private boolean showLegend = true;

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setGraphPane(JGraphPane graphPane) {
	}

	public void paint(JGraphPane graphPane, GC gc) {
		if (!showLegend) {
			return;
		}
		Set<String> kinds = new LinkedHashSet<String>();
		for (Object node : graphPane.getGraph().getNodes()) {
			kinds.add(node.getClass().getSimpleName());
		}
		gc.setForeground(graphPane.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		int y = 4;
		for (String kind : kinds) {
			gc.drawText(kind, 4, y, true);
			y += gc.getFontMetrics().getHeight();
		}
	}
}
