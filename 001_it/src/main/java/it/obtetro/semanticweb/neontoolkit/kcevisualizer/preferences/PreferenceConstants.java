package it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences;

/**
 * Class defining the constants useful to perform tasks related to the preferences page.
 * 
 */
public class PreferenceConstants {

//	-----------------------------------------------------------------------
//	--------------------- PREFERENCE NAME FOR THE STORE -------------------
//	-----------------------------------------------------------------------	

	/**
	 * Preference name for number of key concept to extract
	 */
	public static final String KC_NUMBER = "kcNumber";

	/**
	 * Preference name for number of concepts to expand in order to compute the concept coverage/density ratio
	 */
	public static final String CONCEPT_NUMBER_FOR_OPTIMAL_COVERAGE = "conceptNumberForOptimalCoverage";

	/**
	 * Preference name for boolean value that states if to use a local ontology for retrieving context information
	 */
	public static final String USE_LOCAL_ONTOLOGY = "useLocalOntology";
	
	/**
	 * Preference name for the number of concepts to extract related to a key concept 
	 */
	public static final String EXPANSION_KEY_CONCEPT_NUMBER = "expansionKeyConceptNumber";

	/**
	 * Preference name for number of not key concept to extract
	 */
	public static final String NON_KEY_CONCEPT_NUMBER = "NonKeyConceptNumber";
	
	/**
	 * Preference name for the max number of classes to extract related to a key concept 
	 */
	public static final String OPTIMAL_COVERAGE_MAX_CLASSES = "optimalCoverageMaxClasses";

	
//	-----------------------------------------------------------------------
//	------------------------ PREFERENCE DEFAULT VALUES --------------------
//	-----------------------------------------------------------------------	

	/**
	 * The default number of key concept to extract
	 */
	public static final int KC_NUMBER_DEFAULT = 15;
	
	/**
	 * The default number of not key concept to extract
	 */
	public static final int NON_KEY_CONCEPT_NUMBER_DEFAULT = 0;

	/**
	 * The default number of concepts to expand in order to compute the concept coverage/density ratio
	 */
	public static final int CONCEPT_NUMBER_FOR_OPTIMAL_COVERAGE_DEFAULT = 2;
	
	/**
	 * The default state of the preference about the use of a local ontology for retrieving context information
	 */
	public static final boolean USE_LOCAL_ONTOLOGY_DEFAULT = false;
	
	/**
	 * The default number of concept to extract for any key concept already computed
	 */
	public static final int CONTEXT_CONCEPT_NUMBER_DEFAULT = 5;
	
	/**
	 * @see OPTIMAL_COVERAGE_MAX_CLASSES
	 */
	public static final int OPTIMAL_COVERAGE_MAX_CLASSES_DEFAULT = 3000;
	

//	-----------------------------------------------------------------------
//	---------------------------- CONSTRAINT VALUES ------------------------
//	-----------------------------------------------------------------------
	
	/**
	 * Minimum number of key concepts to extract
	 */
	public static final int MIN_KC_TO_EXTRACT = 1;
	
	/**
	 * Max number of key concepts to extract
	 */
	public static final int MAX_KC_TO_EXTRACT = 1000;
	
	/**
	 * Lower bound for the number of concepts expanded to compute the coverage/density ratio.
	 * Unlike the key concept bounds it starts at 0, so zero expanded concepts is an accepted
	 * setting.
	 */
	public static final int MIN_CONCEPT_FOR_OPTIMAL_COVERAGE = 0;

	/**
	 * Bounds for the number of concepts extracted per key concept. They are stored under
	 * EXPANSION_KEY_CONCEPT_NUMBER, whose default is CONTEXT_CONCEPT_NUMBER_DEFAULT, 5, which lies
	 * inside this 1 to 1000 range.
	 */
	public static final int MIN_EXPANSION_KEY_CONCEPT_NUMBER = 1;
	public static final int MAX_EXPANSION_KEY_CONCEPT_NUMBER = 1000;
	
	/**
	 * Bounds for the number of ontology classes, OPTIMAL_COVERAGE_MAX_CLASSES. The upper bound is
	 * Integer.MAX_VALUE, so in practice only the minimum of 1 constrains it.
	 */
	public static final int MIN_ONTOLOGY_CLASSES = 1;
	/**
	 * Any larger value cannot be stored as an int, so this bound leaves no headroom for arithmetic
	 * on the stored value.
	 */
	public static final int MAX_ONTOLOGY_CLASSES = Integer.MAX_VALUE;
	
}
