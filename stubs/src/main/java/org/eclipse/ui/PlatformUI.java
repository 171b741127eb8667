/*
 * Stand-in for the Eclipse workbench's PlatformUI: gives the one workbench.
 */
package org.eclipse.ui;

import org.eclipse.ui.internal.Workbench;

/**
 * Access to the workbench.
 */
public final class PlatformUI {

	private PlatformUI() {
	}

	/**
	 * Eclipse throws IllegalStateException when the workbench has not been created yet; this stub
	 * never does.
	 */
	public static IWorkbench getWorkbench() {
		return Workbench.getInstance();
	}
}
