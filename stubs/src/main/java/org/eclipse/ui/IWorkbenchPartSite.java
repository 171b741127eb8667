/*
 * Stand-in for the Eclipse workbench's IWorkbenchPartSite: what a part knows of its place in the
 * window.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * The site of a workbench part.
 */
public interface IWorkbenchPartSite {

	/**
	 * The shell of the window that holds the part.
	 */
	Shell getShell();
}
