/*
 * Writes the density defaults into the default-scope preference node of the KC-Viz plug-in, one
 * put per constant in DensityPreferenceConstants. Its keys do not overlap those written by
 * KCVizPreferenceInitializer to the same node, so the two initializers can run in either order.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Initializer class of KC-Viz Preferences relating the density calculation.
 * 
 * 
 */
public class DensityPreferenceInitializer extends AbstractPreferenceInitializer {
	public void initializeDefaultPreferences() {
		String pluginId = "it.obtetro.semanticweb.neontoolkit.kcevisualizer";
		// Default-scope values are only fallbacks; a value the user has set in the instance scope
		// takes priority over them when read through the same node.
		IEclipsePreferences store = new DefaultScope().getNode(pluginId);
		
		// Range goes in as an int and every other value as a double, so it must be read back with
		// getInt.
		store.putInt(DensityPreferenceConstants.RANGE, DensityPreferenceConstants.DEFAULT_RANGE);
		store.putDouble(DensityPreferenceConstants.RATIO, DensityPreferenceConstants.DEFAULT_RATIO);
		store.putDouble(DensityPreferenceConstants.WEIGHT_DIRECT_SUBCLASSES, DensityPreferenceConstants.DEFAULT_WEIGHT_DIRECT_SUBCLASSES);
		store.putDouble(DensityPreferenceConstants.WEIGHT_INDIRECT_SUBCLASSES, DensityPreferenceConstants.DEFAULT_WEIGHT_INDIRECT_SUBCLASSES);
		store.putDouble(DensityPreferenceConstants.WEIGHT_GLOBAL_DENSITY_LOCALLY, DensityPreferenceConstants.DEFAULT_WEIGHT_GLOBAL_DENSITY_LOCALLY);
		store.putDouble(DensityPreferenceConstants.WEIGHT_INSTANCE, DensityPreferenceConstants.DEFAULT_WEIGHT_INSTANCE);
		store.putDouble(DensityPreferenceConstants.WEIGHT_PROPERTY, DensityPreferenceConstants.DEFAULT_WEIGHT_PROPERTY);
	}	
}
