/*
 * Stand-in for the Eclipse workbench's IViewPart.
 */
package org.eclipse.ui;

/**
 * A view of the workbench window, opened by IWorkbenchPage.showView.
 */
public interface IViewPart extends IWorkbenchPart {
}
