package it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * The preference initializer class that allows to initialize the preference store containing the value stored for the different properties to use in the KC Extractor.
 * 
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Default constructor
	 */
	public PreferenceInitializer() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// This id must match the plugin's own id, or the defaults land in a preference node the
		// plugin never reads.
		String pluginId = "it.obtetro.semanticweb.neontoolkit.kcevisualizer";
		// Values written to the default scope act only as fallbacks; a value the user has set in
		// another scope still takes precedence.
		IEclipsePreferences store = new DefaultScope().getNode(pluginId);
		
		store.putInt(PreferenceConstants.KC_NUMBER, PreferenceConstants.KC_NUMBER_DEFAULT);
		store.putInt(PreferenceConstants.NON_KEY_CONCEPT_NUMBER, PreferenceConstants.NON_KEY_CONCEPT_NUMBER_DEFAULT );
		store.putInt(PreferenceConstants.CONCEPT_NUMBER_FOR_OPTIMAL_COVERAGE, PreferenceConstants.CONCEPT_NUMBER_FOR_OPTIMAL_COVERAGE_DEFAULT);
		// The expansion key has no default of its own, so it reuses
		// CONTEXT_CONCEPT_NUMBER_DEFAULT; changing that constant changes this default.
		store.putInt(PreferenceConstants.EXPANSION_KEY_CONCEPT_NUMBER, PreferenceConstants.CONTEXT_CONCEPT_NUMBER_DEFAULT);
		store.putInt(PreferenceConstants.OPTIMAL_COVERAGE_MAX_CLASSES, PreferenceConstants.OPTIMAL_COVERAGE_MAX_CLASSES_DEFAULT);
		store.putBoolean(PreferenceConstants.USE_LOCAL_ONTOLOGY, PreferenceConstants.USE_LOCAL_ONTOLOGY_DEFAULT);
	}

}
