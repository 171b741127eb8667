/*
 * Stand-in for the Eclipse workbench's help system, of which there is none: help contexts are
 * accepted and not used.
 */
package org.eclipse.ui.help;

import org.eclipse.swt.widgets.Control;

/**
 * The help system of the workbench.
 */
public interface IWorkbenchHelpSystem {

	/**
	 * Sets the help context of the control.
	 */
	void setHelp(Control control, String contextId);
}
