/*
 * Stand-in for the Eclipse workbench's IWorkbenchPreferencePage: a preference page contributed in
 * plugin.xml (org.eclipse.ui.preferencePages).
 */
package org.eclipse.ui;

import org.eclipse.jface.preference.IPreferencePage;

/**
 * A preference page of the workbench's preference dialog.
 */
public interface IWorkbenchPreferencePage extends IPreferencePage {

	/**
	 * Called once, after the page is made and before it is shown.
	 */
	void init(IWorkbench workbench);
}
