/*
 * Stand-in for the Eclipse workbench's ViewPart: the base of a view.
 */
package org.eclipse.ui.part;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * A view. The workbench makes it, calls createPartControl once on the composite the view fills,
 * setFocus when the view is shown, and dispose when the view is closed (before its widgets are
 * disposed).
 */
public abstract class ViewPart implements IViewPart {

	public abstract void createPartControl(Composite parent);

	public abstract void setFocus();

	public void dispose() {
	}

	/**
	 * The site, whose shell is the workbench window's.
	 */
	public IWorkbenchPartSite getSite() {
		// Each call makes a new site; Eclipse keeps the one from init.
		return () -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}
}
