package it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class implements a page for the setting for the coverage
 * parameters.
 * 
 */
public class CoveragePreference extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Every read and write on this page goes through this store, which the constructor installs
	 * with setPreferenceStore.
	 */
	private IPreferenceStore store;
	private CoveragePreferenceInitializer prefInit;

	/**
	 * These spinners are created only in createContents, so performApply, performDefaults and
	 * performOk rely on the page contents existing first.
	 */
	private Spinner nContribution;
	private Spinner nScore;

	/**
	 * Constructor.
	 */
	public CoveragePreference() {
		super();

		// The store is installed before getPreferenceStore is called, so the field on the next
		// line gets the plug-in's store rather than one looked up by the page.
		setPreferenceStore(KCEVisualizerPlugIn.getDefault().getPreferenceStore());
		store = getPreferenceStore();
		prefInit = new CoveragePreferenceInitializer();
	}

	/**
	 * Initializes the instance of the preference page. Nothing is done
	 * (default) in this method.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	/**
	 * Creates the contents of the page.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite prefComposite = new Composite(parent, SWT.NONE);
		// The grid has two columns and is filled in creation order: each row has a title or
		// description in the left cell and a spinner or blank label in the right cell.
		prefComposite.setLayout(new GridLayout(2, false));

		Label osTitle = new Label(prefComposite, SWT.NONE);
		osTitle
				.setText("Overall Score (OS): contribution / max-contribution + score");
		setBold(osTitle);

		// This blank label fills the right cell so that the next description starts a new row.
		new Label(prefComposite, SWT.NONE).setText(""); //$NON-NLS-1$

		new Label(prefComposite, SWT.NONE)
				.setText("Overall score is a measure used when computing the\ncoverage. It is obtained by summing the (weighted) coverage\ncontribution of a class to its (weighted) score.");

		new Label(prefComposite, SWT.NONE).setText(""); //$NON-NLS-1$

		Composite contributionComposite = new Composite(prefComposite,
				SWT.NONE);
		contributionComposite.setLayout(new GridLayout(1, false));
		Label cTitle = new Label(contributionComposite, SWT.NONE);
		cTitle.setText("Coverage contribution weight [0-1]");
		setBold(cTitle);
		new Label(contributionComposite, SWT.NONE).setText("The 'contribution' of a class C to the coverage of a set of classes\n(to which C belongs) in an ontology is calculated by counting the\nclasses of the ontology covered only by C in this set.");
		nContribution = new Spinner(prefComposite, SWT.BORDER);
		// Three decimal digits over the range 0 to 1000 show 0.000 to 1.000; a step of 10 is 0.010
		// and a page step of 100 is 0.100.
		nContribution.setDigits(3);
		nContribution.setMinimum(0);
		nContribution.setMaximum(1000);
		nContribution.setIncrement(10);
		nContribution.setPageIncrement(100);
		// The stored weight is scaled to thousandths; for example, the default 0.6 becomes 600 and
		// shows as 0.600.
		nContribution.setSelection(toInt(store
				.getDouble(CoveragePreferenceConstants.WEIGHT_CONTRIBUTION)));

		Composite scoreComposite = new Composite(prefComposite, SWT.NONE);
		scoreComposite.setLayout(new GridLayout(1, false));
		Label sTitle = new Label(scoreComposite, SWT.NONE);
		sTitle.setText("Score weight [0-1]");
		setBold(sTitle);
		new Label(scoreComposite, SWT.NONE).setText("The 'score' of a class is an overall value which corresponds to\na weighted sum of the global density, the local density, the name\nsimplicity, the basic level and the coverage ratio of the class itself.");
		nScore = new Spinner(prefComposite, SWT.BORDER);
		nScore.setDigits(3);
		nScore.setMinimum(0);
		nScore.setMaximum(1000);
		nScore.setIncrement(10);
		nScore.setPageIncrement(100);
		nScore.setSelection(toInt(store
				.getDouble(CoveragePreferenceConstants.WEIGHT_SCORE)));

		return prefComposite;
	}

	/**
	 * Performs what to happen if the apply button is clicked.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	@Override
	protected void performApply() {
		// Each store write has its own try block, so a failure on one weight still lets the other
		// be saved. Both messages are collected into one dialog.
		String errorMessage = ""; //$NON-NLS-1$

		try {
			store.setValue(CoveragePreferenceConstants.WEIGHT_CONTRIBUTION,
					toDouble(nContribution.getSelection()));
		} catch (Throwable e) {
			errorMessage += "You did not specify a right double value for the weight of the contribution."; //$NON-NLS-1$
		}

		try {
			store.setValue(CoveragePreferenceConstants.WEIGHT_SCORE,
					toDouble(nScore.getSelection()));
		} catch (Throwable e) {
			errorMessage += "You did not specify a right double value for the weight of the score."; //$NON-NLS-1$
		}

		// The dialog appears only if at least one of the two writes threw.
		if (!errorMessage.isEmpty()) {
			MessageDialog.openError(nContribution.getShell(),
					"KC-Viz preferences error", errorMessage); //$NON-NLS-1$
		}
	}

	/**
	 * Performs what to happen if the default button is clicked.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// This rewrites the default-scope values only. The store's current values stay unchanged
		// until Apply or OK writes the reset spinners back.
		prefInit.initializeDefaultPreferences();

		nContribution.setSelection(toInt(CoveragePreferenceConstants.DEFAULT_WEIGHT_CONTRIBUTION));
		nScore.setSelection(toInt(CoveragePreferenceConstants.DEFAULT_WEIGHT_SCORE));
	}

	/**
	 * Performs what to happen if the ok button is clicked.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// Returns true even after performApply has shown an error dialog, so the page closes in
		// either case.
		performApply();
		return true;
	}

	private void setBold(Label label) {
		// The style is changed on the FontData entries, which are then used to build a new bold
		// Font.
		FontData[] fontData = label.getFont().getFontData();

		for (FontData fd : fontData) {
			fd.setStyle(SWT.BOLD);
		}

		Font bold = new Font(label.getDisplay(), fontData);
		label.setFont(bold);
		// The font is created here, so it is disposed together with its label to free the native
		// resource.
		label.addDisposeListener(event -> bold.dispose());
	}

	/**
	 * The value 1000 matches the spinners' three decimal digits.
	 */
	private final double conversionRatio = 1000.0;

	/**
	 * The cast truncates toward zero rather than rounding, so a product just below an integer
	 * loses one thousandth.
	 */
	private int toInt(double d) {
		return (int) (d * conversionRatio);
	}

	/**
	 * This is the inverse of toInt; for example, a spinner value of 400 gives 0.4.
	 */
	private double toDouble(int i) {
		return i / conversionRatio;
	}

}
