/*
 * Stand-in for the graph visualizer's image node: a node that carries the image its painter draws.
 */
package org.neontoolkit.solralio.nodes;

import net.sourceforge.solralio.DefaultNode;

import org.eclipse.swt.graphics.Image;

/**
 * A node with an image; null when it has none.
 */
public class DefaultImageNode extends DefaultNode {

	private Image image = null;

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
