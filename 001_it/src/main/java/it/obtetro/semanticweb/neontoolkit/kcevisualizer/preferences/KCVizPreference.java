package it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * KC-Viz Preference Page.
 * 
 * 
 */
public class KCVizPreference 
	extends PreferencePage 
	implements IWorkbenchPreferencePage
{
	/**
	 * The plug-in's store, captured once in the constructor; both reading in createContents and
	 * writing in performApply go through it.
	 */
	private IPreferenceStore		store;
	/**
	 * Used only by performDefaults to rewrite the default-scope values.
	 */
	private KCVizPreferenceInitializer	prefInit;
	
	private Spinner nKeyConcept;
	private Spinner nContextConcept;
	private Spinner nOntologyClasses;
	private Button importedOntologies;
	private Spinner nOptimalConcept;
	private Spinner nGlobalDensity;
	private Spinner nLocalDensity;
	private Spinner nBasicLevel;
	private Spinner nNameSimplicity;
	private Spinner nCoverage;
	
	
	public KCVizPreference() 
	{ 
		super();
  		// The store must be set before getPreferenceStore is called on the next line, otherwise
  		// that call would not return the plug-in's store.
  		setPreferenceStore(KCEVisualizerPlugIn.getDefault().getPreferenceStore());			
  		store = getPreferenceStore();
  		prefInit = new KCVizPreferenceInitializer();
	}

	/**
	 * Nothing from the workbench is needed; every setup happens in the constructor and
	 * createContents.
	 */
	public void init(IWorkbench workbench) {}

	protected Control createContents(Composite parent) {	
      	Composite prefComposite = new Composite(parent, SWT.NONE);      	
      	// Two columns: each row pairs a label or description composite on the left with its
      	// control on the right, so widgets must be created strictly in left-right order.
      	prefComposite.setLayout(new GridLayout(2, false));
      	
      	Label message = new Label(prefComposite, SWT.NONE);
		message.setText("Max size of ontology summary (from 1 to 1000)");
		
		nKeyConcept = new Spinner(prefComposite, SWT.BORDER);
		nKeyConcept.setMinimum(KCVizPreferenceConstants.MIN_KC_TO_EXTRACT);
		nKeyConcept.setMaximum(KCVizPreferenceConstants.MAX_KC_TO_EXTRACT);
		nKeyConcept.setSelection(store.getInt(KCVizPreferenceConstants.KC_NUMBER));
		nKeyConcept.setIncrement(1);
		nKeyConcept.setPageIncrement(10);		
		
		message = new Label(prefComposite, SWT.NONE);
		message.setText("Max number of (non key-)concepts to be used to maximise coverage of\n" +
				"subclass-of tree, when generating ontology summary\n" +
				"(from 0 to max size of ontology summary)");
		
		nOptimalConcept = new Spinner(prefComposite, SWT.BORDER);
		nOptimalConcept.setMinimum(KCVizPreferenceConstants.MIN_CONCEPT_FOR_OPTIMAL_COVERAGE);
		// No constant caps this spinner; 1000 matches MAX_KC_TO_EXTRACT, and the listener below
		// narrows it further to the summary size.
		nOptimalConcept.setMaximum(1000);
		nOptimalConcept.setSelection(store.getInt(KCVizPreferenceConstants.CONCEPT_NUMBER_FOR_OPTIMAL_COVERAGE));
		nOptimalConcept.setIncrement(1);
		nOptimalConcept.setPageIncrement(10);
		// Keeps the optimal-coverage concepts within the summary size
		Listener withinSummary = new Listener() {
			// Registered on both spinners, so it fires whether the user raises the coverage count
			// or lowers the summary size. For example, with a summary of 15, choosing 20 snaps
			// back to 15; dropping the summary to 10 while coverage is 15 sets coverage to 10. It
			// only reacts to selection events, not to the values first loaded from the store.
			@Override
			public void handleEvent(Event event) {
				// Clamps the coverage count down to the current summary size, when either spinner
				// changes.
				int nSelected = nKeyConcept.getSelection(); 
				if (nSelected < nOptimalConcept.getSelection())
					nOptimalConcept.setSelection(nSelected);
			}		
		};
		nOptimalConcept.addListener(SWT.Selection, withinSummary);
		nKeyConcept.addListener(SWT.Selection, withinSummary);
		
		message = new Label(prefComposite, SWT.NONE);
		message.setText("Default size of subtree when expanding class\n" +
						"using key concepts (from 1 to 1000)");
		
		nContextConcept = new Spinner(prefComposite, SWT.BORDER);
		nContextConcept.setMinimum(KCVizPreferenceConstants.MIN_EXPANSION_KEY_CONCEPT_NUMBER);
		nContextConcept.setMaximum(KCVizPreferenceConstants.MAX_EXPANSION_KEY_CONCEPT_NUMBER);
		nContextConcept.setSelection(store.getInt(KCVizPreferenceConstants.EXPANSION_KEY_CONCEPT_NUMBER));
		nContextConcept.setIncrement(1);
		nContextConcept.setPageIncrement(10);		
		
		message = new Label(prefComposite, SWT.NONE);
		message.setText("Use sub-optimal (but very efficient) algorithm when the" + "\n" + "number of classes in the ontology is higher than");
		
		nOntologyClasses = new Spinner(prefComposite, SWT.BORDER);
		nOntologyClasses.setMinimum(KCVizPreferenceConstants.MIN_ONTOLOGY_CLASSES);
		nOntologyClasses.setMaximum(KCVizPreferenceConstants.MAX_ONTOLOGY_CLASSES);
		nOntologyClasses.setSelection(store.getInt(KCVizPreferenceConstants.OPTIMAL_COVERAGE_MAX_CLASSES));
		nOntologyClasses.setIncrement(1);
		nOntologyClasses.setPageIncrement(10);
		
		message = new Label(prefComposite, SWT.NONE);
		message.setText("Ontology summary considers also imported ontologies");
		
		importedOntologies = new Button(prefComposite, SWT.CHECK);
		// The box is checked when USE_LOCAL_ONTOLOGY is false, so "include imported ontologies" is
		// the negation of the stored flag; performApply and performDefaults negate it the same
		// way.
		importedOntologies.setSelection(!store.getBoolean(KCVizPreferenceConstants.USE_LOCAL_ONTOLOGY));
		
		// The separator takes the left cell of its row.
		new Label(prefComposite, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.SHADOW_OUT);
		
		// This blank fills the right cell beside the separator, so the score title starts a fresh
		// row on the left.
		new Label(prefComposite, SWT.NONE);
		Label title = new Label(prefComposite, SWT.NONE);
		title.setText("Score of a class: GD + LD + BL + NS + CR");
		setBold(title);
		
		// A blank right cell after the title, so the global-density description composite starts
		// the next row and sits beside its spinner.
		new Label(prefComposite, SWT.NONE);
		Composite globalDensityComposite = new Composite(prefComposite, SWT.NONE);
		globalDensityComposite.setLayout(new GridLayout(1, false));
		title = new Label(globalDensityComposite, SWT.NONE);
		title.setText("Global Density (GD) weight [0-1]");
		setBold(title);
		message = new Label(globalDensityComposite, SWT.NONE);
		message.setText("The global density of a class is computed, in relation" + "\n" + "to the entire ontology, by a simple, weighted aggregation" + "\n" + "on the number of direct sub-class, properties and instances.");
		
		nGlobalDensity = new Spinner(prefComposite, SWT.BORDER);
		// Three digits with a range of 0 to 1000 show 0.000 to 1.000, and the step of 10 moves the
		// weight by 0.010.
		nGlobalDensity.setDigits(3);
		nGlobalDensity.setMinimum(0);
		nGlobalDensity.setMaximum(1000);
		nGlobalDensity.setIncrement(10);
		nGlobalDensity.setPageIncrement(100);
		// The stored double is scaled to the spinner's integer, e.g. 0.146 shows as 146, i.e.
		// 0.146.
		nGlobalDensity.setSelection(toInt(store.getDouble(KCVizPreferenceConstants.WEIGHT_GLOBAL_DENSITY)));		
		
		Composite localDensityComposite = new Composite(prefComposite, SWT.NONE);
		localDensityComposite.setLayout(new GridLayout(1, false));
		title = new Label(localDensityComposite, SWT.NONE);
		title.setText("Local Density (LD) weight [0-1]");
		setBold(title);
		message = new Label(localDensityComposite, SWT.NONE);
		message.setText("The local density of a class looks for the densest class" + "\n" + 
						"in a local area, for being potentially the most important" + "\n" +
						"for this particular part of the ontology." + "\n" +
						"NB: it is calculated starting from the global density - this" + "\n" +
						"means that if the global density of a class is '0', then its" + "\n" +
						"local density is '0' as well.");
		
		nLocalDensity = new Spinner(prefComposite, SWT.BORDER);
		nLocalDensity.setDigits(3);
		nLocalDensity.setMinimum(0);
		nLocalDensity.setMaximum(1000);
		nLocalDensity.setIncrement(10);
		nLocalDensity.setPageIncrement(100);
		nLocalDensity.setSelection(toInt(store.getDouble(KCVizPreferenceConstants.WEIGHT_LOCAL_DENSITY)));
		
		Composite basicLevelComposite = new Composite(prefComposite, SWT.NONE);
		basicLevelComposite.setLayout(new GridLayout(1, false));
		title = new Label(basicLevelComposite, SWT.NONE);
		title.setText("Basic Level (BL) weight [0-1]");
		setBold(title);
		message = new Label(basicLevelComposite, SWT.NONE);
		message.setText("The basic level of a class is a measure which indicates how" + "\n" + "'central' that class is in the taxonomy of the ontology.");
		
		nBasicLevel = new Spinner(prefComposite, SWT.BORDER);
		nBasicLevel.setDigits(3);
		nBasicLevel.setMinimum(0);
		nBasicLevel.setMaximum(1000);
		nBasicLevel.setIncrement(10);
		nBasicLevel.setPageIncrement(100);
		nBasicLevel.setSelection(toInt(store.getDouble(KCVizPreferenceConstants.WEIGHT_BASIC_LEVEL)));		
		
		Composite nameSimplicityComposite = new Composite(prefComposite, SWT.NONE);
		nameSimplicityComposite.setLayout(new GridLayout(1, false));
		title = new Label(nameSimplicityComposite, SWT.NONE);
		title.setText("Name Simplicity (NS) weight [0-1]");
		setBold(title);
		message = new Label(nameSimplicityComposite, SWT.NONE);
		message.setText("The name simplicity is a measure that favours classes that" + "\n" + "are labelled with simple names, while penalizing compounds.");
		
		nNameSimplicity = new Spinner(prefComposite, SWT.BORDER);
		nNameSimplicity.setDigits(3);
		nNameSimplicity.setMinimum(0);
		nNameSimplicity.setMaximum(1000);
		nNameSimplicity.setIncrement(10);
		nNameSimplicity.setPageIncrement(100);
		nNameSimplicity.setSelection(toInt(store.getDouble(KCVizPreferenceConstants.WEIGHT_NAME_SIMPLICITY)));		

		Composite coverageComposite = new Composite(prefComposite, SWT.NONE);
		coverageComposite.setLayout(new GridLayout(1, false));
		title = new Label(coverageComposite, SWT.NONE);
		title.setText("Coverage Ratio (CR) weight [0-1]");
		setBold(title);
		message = new Label(coverageComposite, SWT.NONE);
		message.setText("The coverage ratio of a class is computed by dividing the amount of" + "\n" + "concepts covered by that class - i.e., the class itself and all its" + "\n" + 
						"sub- and super-classes - with the amont of all the classes in" + "\n" + "the ontology.");
		
		nCoverage = new Spinner(prefComposite, SWT.BORDER);
		nCoverage.setDigits(3);		
		nCoverage.setMinimum(0);
		nCoverage.setMaximum(1000);
		nCoverage.setIncrement(10);
		nCoverage.setPageIncrement(100);
		nCoverage.setSelection(toInt(store.getDouble(KCVizPreferenceConstants.WEIGHT_COVERAGE)));

		return prefComposite;
	}
	
	/**
	 * Each setting is written in its own try block, so one failure does not stop the rest.
	 * Messages gather into a single string, and one error dialog appears only if any write threw.
	 */
	protected void performApply() {
		String errorMessage = "";
		
		try {store.setValue(KCVizPreferenceConstants.KC_NUMBER, nKeyConcept.getSelection()); }
		catch (Throwable e) { errorMessage += "You did not specify a right number of key concepts."; }
		
		try {store.setValue(KCVizPreferenceConstants.CONCEPT_NUMBER_FOR_OPTIMAL_COVERAGE, nOptimalConcept.getSelection());}
		catch (Throwable e) { errorMessage += "You did not specify a right number of optimal concepts for coverage."; }
		
		try {store.setValue(KCVizPreferenceConstants.EXPANSION_KEY_CONCEPT_NUMBER, nContextConcept.getSelection()); }
		catch (Throwable e) { if (!errorMessage.isEmpty()) errorMessage += "\n";
							  errorMessage += "You did not specify a right number of context concepts."; }
		
		try {store.setValue(KCVizPreferenceConstants.OPTIMAL_COVERAGE_MAX_CLASSES, nOntologyClasses.getSelection()); }
		catch (Throwable e) { if (!errorMessage.isEmpty()) errorMessage += "\n";
							  errorMessage += "You did not specify a right number of classes for using the optimal coverage algorithm."; }		
		
		// The checkbox state is stored inverted. Unlike the other writes, this one is not wrapped
		// in a try block.
		store.setValue(KCVizPreferenceConstants.USE_LOCAL_ONTOLOGY, !importedOntologies.getSelection());
		
		// The spinner integer is scaled back down, e.g. 80 becomes 0.08 under the local-density
		// key.
		try { store.setValue(KCVizPreferenceConstants.WEIGHT_GLOBAL_DENSITY, toDouble(nGlobalDensity.getSelection()));}
		catch (Throwable e) { if (!errorMessage.isEmpty()) errorMessage += "\n";
		  						errorMessage += "You did not specify a right double value for the global density criterion."; }		
		
		try { store.setValue(KCVizPreferenceConstants.WEIGHT_LOCAL_DENSITY, toDouble(nLocalDensity.getSelection()));}
		catch (Throwable e) { if (!errorMessage.isEmpty()) errorMessage += "\n";
							  errorMessage += "You did not specify a right double value for the local density criterion."; }		
		
		try { store.setValue(KCVizPreferenceConstants.WEIGHT_BASIC_LEVEL, toDouble(nBasicLevel.getSelection()));}
		catch (Throwable e) { if (!errorMessage.isEmpty()) errorMessage += "\n";
							  errorMessage += "You did not specify a right double value for the basic level criterion."; }
		
		try { store.setValue(KCVizPreferenceConstants.WEIGHT_NAME_SIMPLICITY, toDouble(nNameSimplicity.getSelection()));}
		catch (Throwable e) { if (!errorMessage.isEmpty()) errorMessage += "\n";
							  errorMessage += "You did not specify a right double value for the name simplicity criterion."; }		
		
		try { store.setValue(KCVizPreferenceConstants.WEIGHT_COVERAGE, toDouble(nCoverage.getSelection()));}
		catch (Throwable e) { if (!errorMessage.isEmpty()) errorMessage += "\n";
							  errorMessage += "You did not specify a right double value for the coverage criterion."; }
		
		if (!errorMessage.isEmpty())
			MessageDialog.openError(nKeyConcept.getShell(), "KC-Viz preferences error", errorMessage);
	}

	/**
	 * Resets the default scope and the controls, but leaves the stored values untouched until
	 * Apply or OK.
	 */
	protected void performDefaults() {
		// Rewrites the default-scope values from the constants, and the lines below set the same
		// constants into the controls. Nothing reaches the stored values until Apply or OK.
		prefInit.initializeDefaultPreferences();
		
		nKeyConcept.setSelection(KCVizPreferenceConstants.KC_NUMBER_DEFAULT);
		nOptimalConcept.setSelection(KCVizPreferenceConstants.CONCEPT_NUMBER_FOR_OPTIMAL_COVERAGE_DEFAULT);
		nContextConcept.setSelection(KCVizPreferenceConstants.CONTEXT_CONCEPT_NUMBER_DEFAULT);
		nOntologyClasses.setSelection(KCVizPreferenceConstants.OPTIMAL_COVERAGE_MAX_CLASSES_DEFAULT);
		// Negated for the same reason as in createContents: the box shows inclusion, the constant
		// holds the local-only flag.
		importedOntologies.setSelection(!KCVizPreferenceConstants.USE_LOCAL_ONTOLOGY_DEFAULT);
		nGlobalDensity.setSelection(toInt(KCVizPreferenceConstants.DEFAULT_WEIGHT_GLOBAL_DENSITY));
		nLocalDensity.setSelection(toInt(KCVizPreferenceConstants.DEFAULT_WEIGHT_LOCAL_DENSITY));
		nBasicLevel.setSelection(toInt(KCVizPreferenceConstants.DEFAULT_WEIGHT_BASIC_LEVEL));
		nNameSimplicity.setSelection(toInt(KCVizPreferenceConstants.DEFAULT_WEIGHT_NAME_SIMPLICITY));
		nCoverage.setSelection(toInt(KCVizPreferenceConstants.DEFAULT_WEIGHT_COVERAGE));
	}
	
	/**
	 * Errors from performApply only appear in a dialog; returning true closes the page regardless.
	 */
	public boolean performOk() {
		performApply();
		return true;
	}
	
	/**
	 * Copies the label's font data with the bold style added and gives the label a new font built
	 * from it, disposed with the label.
	 */
	private void setBold(Label label) {
		FontData[] fontData = label.getFont().getFontData();
		for( FontData fd : fontData ) { fd.setStyle( SWT.BOLD ); }
		Font bold = new Font(label.getDisplay(), fontData);
		label.setFont(bold);
		// The bold font is created here and must be disposed explicitly; tying that to the label's
		// disposal frees it with the page.
		label.addDisposeListener(event -> bold.dispose());
	}
	
	/**
	 * A scale of 1000 matches the three decimal digits set on every weight spinner.
	 */
	private final double conversionRatio = 1000.0d;
	
	/**
	 * The cast truncates toward zero, so a stored 0.1234 becomes 123 and is saved back as 0.123 on
	 * the next apply.
	 */
	private int toInt(double d) {
		return (int) (d * conversionRatio);
	}
	
	/**
	 * Exact inverse for integers in the spinner range, e.g. 572 / 1000.0 = 0.572.
	 */
	private double toDouble(int i) {
		return i / conversionRatio;
	}
}
