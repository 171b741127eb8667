/*
 * Preference keys and default values for the density calculation: weights for direct and indirect
 * subclasses, instances and properties, an integer range, a ratio, and a weight for global density
 * used locally. Each string key has a matching default, which DensityPreferenceInitializer writes
 * into the plug-in's default scope.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences;

/**
 * Class that contains all the constants needed from the calculation of the densities of the class in the ontology.
 * 
 * 
 */
public class DensityPreferenceConstants {
	
	public static final String	WEIGHT_DIRECT_SUBCLASSES = "directSubclassesWeight";
	public static final String	WEIGHT_INDIRECT_SUBCLASSES = "indirectSubclassesWeight";
	/**
	 * The direct-subclass, instance and property defaults add up to 0.8 + 0.1 + 0.1 = 1.0. The
	 * indirect-subclass weight starts at zero.
	 */
	public static final double	DEFAULT_WEIGHT_DIRECT_SUBCLASSES = 0.8;
	public static final double	DEFAULT_WEIGHT_INDIRECT_SUBCLASSES = 0.0;
	
	public static final String	WEIGHT_INSTANCE = "weightInstance";
	public static final double	DEFAULT_WEIGHT_INSTANCE = 0.1;
	
	public static final String	WEIGHT_PROPERTY = "weightProperty";
	public static final double	DEFAULT_WEIGHT_PROPERTY = 0.1;
	
	/**
	 * RANGE is the only integer setting here; the initializer stores it with putInt and the rest
	 * with putDouble, so readers must use the matching getter.
	 */
	public static final String	RANGE = "range";
	public static final int	DEFAULT_RANGE = 2;
	
	public static final String	RATIO = "ratio";
	public static final double	DEFAULT_RATIO = 0.1;
	
	public static final String	WEIGHT_GLOBAL_DENSITY_LOCALLY = "weightGlobalDensityLocally";
	public static final double	DEFAULT_WEIGHT_GLOBAL_DENSITY_LOCALLY = 0.5;
	
}
