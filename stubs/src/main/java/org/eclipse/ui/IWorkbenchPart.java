/*
 * Stand-in for the Eclipse workbench's IWorkbenchPart: a part of the window (a view, the
 * navigator).
 */
package org.eclipse.ui;

/**
 * A part of the workbench window.
 */
public interface IWorkbenchPart {

	IWorkbenchPartSite getSite();
}
