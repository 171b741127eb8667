/*
 * Stand-in for the Eclipse workbench's IWorkbenchPage: opens and closes the views of the window.
 */
package org.eclipse.ui;

/**
 * The page of the workbench window, where views are shown.
 */
public interface IWorkbenchPage {

	/**
	 * Shows the view registered under the id, creating it the first time (or after it was
	 * closed), and returns it.
	 * 
	 * @throws PartInitException when no view is registered under the id or it cannot be made
	 */
	IViewPart showView(String viewId) throws PartInitException;

	/**
	 * Closes the view: disposes it and its widgets.
	 */
	void hideView(IViewPart view);
}
