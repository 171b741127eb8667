/*
 * Stand-in for the graph visualizer's node contract: a position in graph coordinates, a fixed
 * flag and the edges that leave it.
 */
package net.sourceforge.solralio;

import java.util.List;

/**
 * A node of a DefaultGraph. The pane draws it at its graph position. DefaultNode implements it.
 */
public interface Node {

	public double getX();

	public double getY();

	public void setLocation(double x, double y);

	public boolean isFixed();

	public void setFixed(boolean fixed);

	/**
	 * The edges whose source is this node.
	 */
	@SuppressWarnings("rawtypes")
	public List getEdgesFrom();
}
