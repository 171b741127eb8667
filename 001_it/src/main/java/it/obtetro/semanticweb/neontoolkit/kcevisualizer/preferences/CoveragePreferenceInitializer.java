package it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * This class realizes default setup for coverage preference variables.
 * 
 */
public class CoveragePreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * An AbstractPreferenceInitializer initiates the default preference values.
	 * In this class, all values of the coverage preferences are initiated to
	 * their default values.
	 */
	public void initializeDefaultPreferences() {
		// The node name must equal the id under which the plug-in's preference store reads its
		// defaults, or the pages never see these values.
		String pluginId = "it.obtetro.semanticweb.neontoolkit.kcevisualizer";
		// Default-scope values are not persisted and are overridden by any value the user has set.
		IEclipsePreferences store = new DefaultScope()
				.getNode(pluginId);

		// Only the two coverage keys are set here.
		store.putDouble(CoveragePreferenceConstants.WEIGHT_CONTRIBUTION,
				CoveragePreferenceConstants.DEFAULT_WEIGHT_CONTRIBUTION);
		store.putDouble(CoveragePreferenceConstants.WEIGHT_SCORE,
				CoveragePreferenceConstants.DEFAULT_WEIGHT_SCORE);
	}
}
