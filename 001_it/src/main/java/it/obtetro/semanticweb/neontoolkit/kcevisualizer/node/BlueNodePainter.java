package it.obtetro.semanticweb.neontoolkit.kcevisualizer.node;

import net.sourceforge.solralio.Node;
import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.neontoolkit.solralio.nodes.DefaultImageNode;
import org.neontoolkit.solralio.nodes.IOntoPowerGraphNode;
import org.neontoolkit.solralio.painters.ImageNodePainter;

public class BlueNodePainter extends ImageNodePainter {
	public static Font font;
	private int fontSize;
	
	public BlueNodePainter(Composite canvas, Image defaultImage) {
		super(canvas, defaultImage);
		font = canvas.getDisplay().getSystemFont();
		// fontSize stores the starting height so drawText can shift labels by how far zooming has
		// since moved the font.
		fontSize = (int) font.getFontData()[0].height;
	}
	
	/**
	 * Changes every height of the shared label font by the given step, e.g. 9 becomes 10, and
	 * stops at one point. The font is rebuilt, so all labels change together, and the one it
	 * replaces is disposed unless it is the system font the painters start with.
	 */
	public static void changeFontHeight(int step) {
		FontData[] data = font.getFontData();
		for (FontData datum : data) {
			datum.setHeight(Math.max(1, datum.getHeight() + step));
		}
		Font old = font;
		font = new Font(old.getDevice(), data);
		if (!old.equals(old.getDevice().getSystemFont())) old.dispose();
	}
	
	public void paintNode(JGraphPane graphPane, GC gc, Node node, int fontsizeIsNotUseHere) {
		// Font metrics are created lazily on the first paint
		if(_fontMetrics==null) _fontMetrics = gc.getFontMetrics();
		Point p = graphPane.getScreenPointForNode(node);
		Image image = ((DefaultImageNode)node).getImage();
		if(image!=null) {
			int gap = 0;
			AdvancedAbstractOWLEntityNode current = (AdvancedAbstractOWLEntityNode) node;
			String type = current.getNodeType();
			// The image offset grows with the node's importance, matching the type names returned
			// by the node classes; any other type uses 5.
			if (type.equals("Key concept")) {
				gap = 10;
			} else if (type.equals("Very important concept")) {
				gap = 8;
			} else if (type.equals("Quite important concept")) {
				gap = 7;
			} else { // not-so-important concept
				gap = 5;
			}
			gc.drawImage(image, p.x-gap, p.y-gap);
		}
		
		// highlight root and fixed nodes
		Color background=gc.getBackground();
		IOntoPowerGraphNode gNode = (IOntoPowerGraphNode)node;
		Color highlight;
		if (gNode.isRoot() == true) {
			// Grey marks the root, yellow fixed nodes, lavender the rest; the Color created for
			// this paint is disposed once the label is drawn.
			highlight = new Color(graphPane.getDisplay(), 180, 180, 180);
		} else if (gNode.isFixed() == true) {
			highlight = new Color(graphPane.getDisplay(), 255, 255, 0);
		} else {
			highlight = new Color(graphPane.getDisplay(), 230, 230, 250);
		}
		gc.setBackground(highlight);
		// draw text
		drawText(gc, (AdvancedAbstractOWLEntityNode) node, p, graphPane, image);
		gc.setBackground(background);
		highlight.dispose();
	}
	
	private void drawText(GC gc, AdvancedAbstractOWLEntityNode node, Point p, JGraphPane graphPane, Image image) {
		// Shift the label according to the change of the font size
		float newFontSize = font.getFontData()[0].height;
		gc.setFont(font);
		// The label rises by one pixel per point of font growth, e.g. from 10 to 13 points gives a
		// gap of 10.
		int gap = 7 + ((int) newFontSize - fontSize);
		// Assumes a non-null image, unlike paintNode, which checks for one.
		gc.drawText(node.getLabel(), p.x + image.getImageData().width / 2 + 1, p.y +
				image.getImageData().y - gap, false);
	}
}
