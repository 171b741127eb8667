/*
 * Stand-in for the graph visualizer's image node painter: draws a node's image with its label
 * beside it.
 */
package org.neontoolkit.solralio.painters;

import net.sourceforge.solralio.Node;
import net.sourceforge.solralio.painters.NodePainter;
import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;
import org.neontoolkit.solralio.nodes.DefaultImageNode;

/**
 * Draws the node's own image, or the default image when the node has none, centred on the node's
 * screen point, and for a LabelImageNode its label to the right of the image.
 */
public class ImageNodePainter implements NodePainter {

	/**
	 * The metrics of the font labels are drawn with; set on the first paint.
	 */
	protected FontMetrics _fontMetrics = null;

	private Image defaultImage;

	/**
	 * canvas is the composite the painter draws for; defaultImage may be null.
	 */
	public ImageNodePainter(Composite canvas, Image defaultImage) {
		this.defaultImage = defaultImage;
	}

	public void paintNode(JGraphPane graphPane, GC gc, Node node, int fontSize) {
		if (_fontMetrics == null) {
			_fontMetrics = gc.getFontMetrics();
		}
		Point p = graphPane.getScreenPointForNode(node);
		Image image = defaultImage;
		if (node instanceof DefaultImageNode && ((DefaultImageNode) node).getImage() != null) {
			image = ((DefaultImageNode) node).getImage();
		}
		int halfWidth = 0;
		if (image != null) {
			Rectangle bounds = image.getBounds();
			halfWidth = bounds.width / 2;
			gc.drawImage(image, p.x - halfWidth, p.y - bounds.height / 2);
		}
		if (node instanceof LabelImageNode) {
			gc.drawText(((LabelImageNode) node).getLabel(), p.x + halfWidth + 2,
					p.y - _fontMetrics.getHeight() / 2, true);
		}
	}
}
