/*
 * Writes every KC-Viz setting from KCVizPreferenceConstants into the plug-in's default-scope
 * preference node, as ints, a boolean and doubles matching the getters the preference page uses.
 * It runs as the registered initializer and also from the page's performDefaults, where calling it
 * again simply rewrites the same defaults. It shares the node with DensityPreferenceInitializer
 * but uses different keys.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Initializer class of KC-Viz Preferences.
 * 
 * 
 */
public class KCVizPreferenceInitializer extends AbstractPreferenceInitializer {
	public void initializeDefaultPreferences() {
		String pluginId = "it.obtetro.semanticweb.neontoolkit.kcevisualizer";
		// Default scope only, so user-set values are never overwritten here; they keep priority
		// over these fallbacks.
		IEclipsePreferences store = new DefaultScope().getNode(pluginId);
		
		store.putInt(KCVizPreferenceConstants.KC_NUMBER, KCVizPreferenceConstants.KC_NUMBER_DEFAULT);
		// This entry is written here, but the preference page neither shows nor edits it.
		store.putInt(KCVizPreferenceConstants.NON_KEY_CONCEPT_NUMBER, KCVizPreferenceConstants.NON_KEY_CONCEPT_NUMBER_DEFAULT);
		store.putInt(KCVizPreferenceConstants.CONCEPT_NUMBER_FOR_OPTIMAL_COVERAGE, KCVizPreferenceConstants.CONCEPT_NUMBER_FOR_OPTIMAL_COVERAGE_DEFAULT);
		// The expansion key takes the constant named CONTEXT_CONCEPT_NUMBER_DEFAULT, the same
		// pairing the page's performDefaults uses.
		store.putInt(KCVizPreferenceConstants.EXPANSION_KEY_CONCEPT_NUMBER, KCVizPreferenceConstants.CONTEXT_CONCEPT_NUMBER_DEFAULT);
		store.putInt(KCVizPreferenceConstants.OPTIMAL_COVERAGE_MAX_CLASSES, KCVizPreferenceConstants.OPTIMAL_COVERAGE_MAX_CLASSES_DEFAULT);
		// Stored as false by default, so the page's inverted checkbox starts checked, meaning
		// imported ontologies are included.
		store.putBoolean(KCVizPreferenceConstants.USE_LOCAL_ONTOLOGY, KCVizPreferenceConstants.USE_LOCAL_ONTOLOGY_DEFAULT);
		store.putDouble(KCVizPreferenceConstants.WEIGHT_GLOBAL_DENSITY, KCVizPreferenceConstants.DEFAULT_WEIGHT_GLOBAL_DENSITY);
		store.putDouble(KCVizPreferenceConstants.WEIGHT_LOCAL_DENSITY, KCVizPreferenceConstants.DEFAULT_WEIGHT_LOCAL_DENSITY);
		store.putDouble(KCVizPreferenceConstants.WEIGHT_NAME_SIMPLICITY, KCVizPreferenceConstants.DEFAULT_WEIGHT_NAME_SIMPLICITY);
		store.putDouble(KCVizPreferenceConstants.WEIGHT_BASIC_LEVEL, KCVizPreferenceConstants.DEFAULT_WEIGHT_BASIC_LEVEL);
		store.putDouble(KCVizPreferenceConstants.WEIGHT_COVERAGE, KCVizPreferenceConstants.DEFAULT_WEIGHT_COVERAGE);
	}	
}
