/*
 * Stand-in for the Eclipse workbench's IWorkbenchWindow.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * The workbench window.
 */
public interface IWorkbenchWindow {

	IWorkbenchPage getActivePage();

	Shell getShell();
}
