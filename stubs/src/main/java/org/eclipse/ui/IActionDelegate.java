/*
 * Stand-in for the Eclipse workbench's IActionDelegate: the code behind a contributed action.
 */
package org.eclipse.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * The code run for a contributed action.
 */
public interface IActionDelegate {

	void run(IAction action);

	/**
	 * Called before run, with the selection the action applies to.
	 */
	void selectionChanged(IAction action, ISelection selection);
}
