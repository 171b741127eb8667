/*
 * Stand-in for the Eclipse workbench's IWorkbench.
 */
package org.eclipse.ui;

import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * The workbench, with its one window.
 */
public interface IWorkbench {

	IWorkbenchWindow getActiveWorkbenchWindow();

	IWorkbenchHelpSystem getHelpSystem();
}
