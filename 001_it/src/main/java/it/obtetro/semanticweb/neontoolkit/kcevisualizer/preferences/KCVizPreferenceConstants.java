/*
 * Keys, defaults and spinner limits for the KC-Viz preference page and its initializer. The string
 * keys name entries in the plug-in's preference node; the *_DEFAULT and DEFAULT_* values are what
 * KCVizPreferenceInitializer writes to the default scope and what the page restores on Restore
 * Defaults. The MIN and MAX values set the spinner bounds.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences;

/**
 * Class that contains all the constants needed from the KC-Viz Preference Page.
 * 
 * 
 */
public class KCVizPreferenceConstants {	
	public static final String KC_NUMBER = "kcNumber";
	public static final String CONCEPT_NUMBER_FOR_OPTIMAL_COVERAGE = "conceptNumberForOptimalCoverage";
	public static final String USE_LOCAL_ONTOLOGY = "useLocalOntology";
	public static final String EXPANSION_KEY_CONCEPT_NUMBER = "expansionKeyConceptNumber";
	public static final String NON_KEY_CONCEPT_NUMBER = "NonKeyConceptNumber";
	public static final String OPTIMAL_COVERAGE_MAX_CLASSES = "optimalCoverageMaxClasses";
	public static final String WEIGHT_GLOBAL_DENSITY = "globalDensityWeight";
	public static final String WEIGHT_LOCAL_DENSITY = "localDensityWeight";
	public static final String WEIGHT_NAME_SIMPLICITY = "nameSimplicityWeight";
	public static final String WEIGHT_BASIC_LEVEL = "basicLevelWeight";
	public static final String WEIGHT_COVERAGE = "coverageWeight";
	
	public static final int KC_NUMBER_DEFAULT = 15;
	public static final int NON_KEY_CONCEPT_NUMBER_DEFAULT = 0;
	/**
	 * Two coverage concepts out of a default summary of 15 keeps the default below the
	 * summary-size clamp the page applies.
	 */
	public static final int CONCEPT_NUMBER_FOR_OPTIMAL_COVERAGE_DEFAULT = 2;
	public static final boolean USE_LOCAL_ONTOLOGY_DEFAULT = false;
	/**
	 * This is the default for the EXPANSION_KEY_CONCEPT_NUMBER key; the initializer and the page
	 * both pair them.
	 */
	public static final int CONTEXT_CONCEPT_NUMBER_DEFAULT = 5;
	/**
	 * Above 3000 classes the page's threshold setting selects the sub-optimal algorithm.
	 */
	public static final int OPTIMAL_COVERAGE_MAX_CLASSES_DEFAULT = 3000;
	/**
	 * The five weight defaults sum to 0.572 + 0.08 + 0.1 + 0.146 + 0.102 = 1.0, and each has at
	 * most three decimals, so it fits the page's spinners exactly.
	 */
	public static final double DEFAULT_WEIGHT_GLOBAL_DENSITY = 0.572d;
	public static final double DEFAULT_WEIGHT_LOCAL_DENSITY = 0.08d;
	public static final double DEFAULT_WEIGHT_NAME_SIMPLICITY = 0.1d;
	public static final double DEFAULT_WEIGHT_BASIC_LEVEL = 0.146d;
	public static final double DEFAULT_WEIGHT_COVERAGE = 0.102d;
	
	/**
	 * The limits of the preference page's spinners.
	 */
	public static final int MIN_KC_TO_EXTRACT = 1;
	public static final int MAX_KC_TO_EXTRACT = 1000;
	
	/**
	 * Only a minimum exists here; the page sets the upper bound itself and clamps it to the
	 * summary size.
	 */
	public static final int MIN_CONCEPT_FOR_OPTIMAL_COVERAGE = 0;
	
	public static final int MIN_EXPANSION_KEY_CONCEPT_NUMBER = 1;
	public static final int MAX_EXPANSION_KEY_CONCEPT_NUMBER = 1000;
	
	public static final int MIN_ONTOLOGY_CLASSES = 1;
	/**
	 * With the maximum at Integer.MAX_VALUE, the threshold spinner has no practical cap.
	 */
	public static final int MAX_ONTOLOGY_CLASSES = Integer.MAX_VALUE;
}
