package it.obtetro.semanticweb.neontoolkit.kcevisualizer.edge;

import net.sourceforge.solralio.Edge;
import net.sourceforge.solralio.painters.EdgePainter;
import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Draws a RelationEdge as a line with an arrow head at its target (the superclass, or the range
 * class): Direct edges solid gray, Indirect edges dashed gray, Domain edges red, Range edges
 * green.
 */
public class LineRelationEdgePainter implements EdgePainter {

	/**
	 * The arrow tip stops this far from the target's centre, the radius of the largest node image.
	 */
	private static final int TIP_GAP = 10;
	private static final int HEAD_LENGTH = 8;
	private static final double HEAD_ANGLE = Math.toRadians(25);

	private Color gray;
	private Color red;
	private Color green;

	public LineRelationEdgePainter(Color gray, Color red, Color green) {
		this.gray = gray;
		this.red = red;
		this.green = green;
	}

	public void paintEdge(JGraphPane graphPane, GC gc, Edge edge) {
		RelationEdge.EdgeType type = ((RelationEdge) edge).getType();
		Point from = graphPane.getScreenPointForNode(edge.getFrom());
		Point to = graphPane.getScreenPointForNode(edge.getTo());

		// The colour and line style are restored at the end, so later drawing on the shared GC is
		// unaffected.
		Color foreground = gc.getForeground();
		int lineStyle = gc.getLineStyle();

		if (type == RelationEdge.EdgeType.Domain) {
			gc.setForeground(red);
		} else if (type == RelationEdge.EdgeType.Range) {
			gc.setForeground(green);
		} else {
			gc.setForeground(gray);
		}
		gc.setLineStyle(type == RelationEdge.EdgeType.Indirect ? SWT.LINE_DASH : SWT.LINE_SOLID);
		gc.drawLine(from.x, from.y, to.x, to.y);

		double length = Math.hypot(to.x - from.x, to.y - from.y);
		// A line shorter than the gap gets no head, since the tip would fall behind its start.
		if (length > TIP_GAP) {
			// The head is drawn solid even on dashed Indirect edges.
			gc.setLineStyle(SWT.LINE_SOLID);
			double angle = Math.atan2(to.y - from.y, to.x - from.x);
			// The tip sits TIP_GAP back from the target along the line; e.g. a rightward edge
			// ending at (100, 50) puts it at (90, 50).
			int tipX = (int) Math.round(to.x - TIP_GAP * Math.cos(angle));
			int tipY = (int) Math.round(to.y - TIP_GAP * Math.sin(angle));
			// Two strokes go back from the tip, one 25 degrees either side of the line.
			gc.drawLine(tipX, tipY, (int) Math.round(tipX - HEAD_LENGTH * Math.cos(angle - HEAD_ANGLE)),
					(int) Math.round(tipY - HEAD_LENGTH * Math.sin(angle - HEAD_ANGLE)));
			gc.drawLine(tipX, tipY, (int) Math.round(tipX - HEAD_LENGTH * Math.cos(angle + HEAD_ANGLE)),
					(int) Math.round(tipY - HEAD_LENGTH * Math.sin(angle + HEAD_ANGLE)));
		}

		gc.setForeground(foreground);
		gc.setLineStyle(lineStyle);
	}
}
