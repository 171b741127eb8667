/*
 * Stand-in for the graph visualizer's tooltip contract: gives the text shown for a hovered node.
 */
package net.sourceforge.solralio.manipulator.contextandtooltip;

import net.sourceforge.solralio.Node;

public interface IToolTipHandler {

	/**
	 * The tooltip text of the node, or null for none.
	 */
	public String getToolTipText(Node node);
}
