/*
 * Stand-in for OntoStudio's OWL model plug-in: only its preference store and the preference that
 * says whether imported ontologies count in the model's answers.
 */
package com.ontoprise.ontostudio.owl.model;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The OWL model plug-in, created on first use; its store is saved in the workspace folder.
 */
public class OWLModelPlugin extends AbstractUIPlugin {

	/**
	 * Boolean preference: true when the axioms of imported ontologies count in the model's
	 * answers (true by default).
	 */
	public static final String SHOW_IMPORTED = "SHOW_IMPORTED";

	private static OWLModelPlugin plugin;

	public static OWLModelPlugin getDefault() {
		if (plugin == null) {
			plugin = new OWLModelPlugin();
			plugin.getPreferenceStore().setDefault(SHOW_IMPORTED, true);
		}
		return plugin;
	}
}
