/*
 * Stand-in for the graph visualizer's lens set: the lenses a pane shows, in order.
 */
package net.sourceforge.solralio.lens;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.graphics.GC;

/**
 * A lens made of lenses, painted in the order they were added.
 */
public class LensSet implements Lens {

	private List<Lens> lenses = new ArrayList<Lens>();

	public void addLens(Lens lens) {
		lenses.add(lens);
	}

	public void setGraphPane(JGraphPane graphPane) {
		for (Lens lens : lenses) {
			lens.setGraphPane(graphPane);
		}
	}

	public void paint(JGraphPane graphPane, GC gc) {
		for (Lens lens : lenses) {
			lens.paint(graphPane, gc);
		}
	}
}
