/*
 * Holds the preference-store keys for the two coverage weights and their defaults, 0.6 for
 * contribution and 0.4 for score, which add up to 1.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences;

/**
 * Constant definitions for coverage preference page.
 * 
 */
public class CoveragePreferenceConstants {

	public static final String WEIGHT_SCORE = "weightScore"; //$NON-NLS-1$
	public static final double DEFAULT_WEIGHT_SCORE = 0.4;
	public static final String WEIGHT_CONTRIBUTION = "weightContribution"; //$NON-NLS-1$
	public static final double DEFAULT_WEIGHT_CONTRIBUTION = 0.6;
}
