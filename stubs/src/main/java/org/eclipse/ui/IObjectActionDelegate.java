/*
 * Stand-in for the Eclipse workbench's IObjectActionDelegate: an action contributed to the
 * right-click menu of some objects (plugin.xml, org.eclipse.ui.popupMenus).
 */
package org.eclipse.ui;

import org.eclipse.jface.action.IAction;

/**
 * An action of the right-click menu of the objects of a class.
 */
public interface IObjectActionDelegate extends IActionDelegate {

	/**
	 * Called before selectionChanged and run, with the part where the menu was opened.
	 */
	void setActivePart(IAction action, IWorkbenchPart targetPart);
}
