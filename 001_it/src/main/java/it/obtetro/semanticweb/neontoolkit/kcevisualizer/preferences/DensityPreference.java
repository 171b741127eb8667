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
 * This class implements a page for the setting for the global-density and
 * local-density parameters.
 * 
 */
public class DensityPreference extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Every read and write on this page goes through this store, which the constructor installs
	 * with setPreferenceStore.
	 */
	private IPreferenceStore store;
	private DensityPreferenceInitializer prefInit;

	/**
	 * All seven spinners are created only in createContents, so the apply, defaults and OK
	 * handlers rely on the page contents existing first.
	 */
	private Spinner nClasses;
	private Spinner niClasses;
	private Spinner nProperty;
	private Spinner nInstance;
	/**
	 * This is the only spinner that holds a whole number rather than thousandths.
	 */
	private Spinner nKNearest;
	private Spinner nRatio;
	private Spinner nGlobalDensityLocally;

	/**
	 * Constructor.
	 */
	public DensityPreference() {
		super();

		// The store is installed before getPreferenceStore is called, so the field on the next
		// line gets the plug-in's store rather than one looked up by the page.
		setPreferenceStore(KCEVisualizerPlugIn.getDefault().getPreferenceStore());
		store = getPreferenceStore();
		prefInit = new DensityPreferenceInitializer();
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
		// description composite in the left cell and its spinner or a blank label in the right
		// cell.
		prefComposite.setLayout(new GridLayout(2, false));

		Label gdTitle = new Label(prefComposite, SWT.NONE);
		gdTitle.setText("Global Density (GD): DSC + ISC + P + I");
		setBold(gdTitle);

		// This blank right cell pushes the DSC description onto its own row.
		new Label(prefComposite, SWT.NONE).setText(""); //$NON-NLS-1$

		Composite categoryComposite = new Composite(prefComposite, SWT.NONE);
		categoryComposite.setLayout(new GridLayout(1, false));
		Label cTitle = new Label(categoryComposite, SWT.NONE);
		cTitle.setText("Direct Sub-Class (DSC) weight [0-1]");
		setBold(cTitle);
		new Label(categoryComposite, SWT.NONE)
				.setText("The amount of direct sub-classes of a given class.");
		nClasses = new Spinner(prefComposite, SWT.BORDER);
		// Three decimal digits over the range 0 to 1000 show 0.000 to 1.000, moving 0.010 per step
		// and 0.100 per page.
		nClasses.setDigits(3);
		nClasses.setMinimum(0);
		nClasses.setMaximum(1000);
		nClasses.setIncrement(10);
		nClasses.setPageIncrement(100);
		// The stored weight is multiplied by 1000 for display; for example, 0.25 becomes 250 and
		// shows as 0.250.
		nClasses.setSelection(toInt(store
				.getDouble(DensityPreferenceConstants.WEIGHT_DIRECT_SUBCLASSES)));

		Composite indirectCategoryComposite = new Composite(prefComposite,
				SWT.NONE);
		indirectCategoryComposite.setLayout(new GridLayout(1, false));
		Label icTitle = new Label(indirectCategoryComposite, SWT.NONE);
		icTitle.setText("Indirect Sub-Class (ISC) weight [0-1]");
		setBold(icTitle);
		new Label(indirectCategoryComposite, SWT.NONE)
				.setText("The amount of indirect sub-classes of a given class.");
		niClasses = new Spinner(prefComposite, SWT.BORDER);
		niClasses.setDigits(3);
		niClasses.setMinimum(0);
		niClasses.setMaximum(1000);
		niClasses.setIncrement(10);
		niClasses.setPageIncrement(100);
		// The ISC, P, I, R and LW spinners below repeat this pattern, each reading its own key.
		niClasses.setSelection(toInt(store
				.getDouble(DensityPreferenceConstants.WEIGHT_INDIRECT_SUBCLASSES)));

		Composite propertyComposite = new Composite(prefComposite, SWT.NONE);
		propertyComposite.setLayout(new GridLayout(1, false));
		Label pTitle = new Label(propertyComposite, SWT.NONE);
		pTitle.setText("Property (P) weight [0-1]");
		setBold(pTitle);
		new Label(propertyComposite, SWT.NONE).setText("The amount of property having a given class as domain.");
		nProperty = new Spinner(prefComposite, SWT.BORDER);
		nProperty.setDigits(3);
		nProperty.setMinimum(0);
		nProperty.setMaximum(1000);
		nProperty.setIncrement(10);
		nProperty.setPageIncrement(100);
		nProperty.setSelection(toInt(store
				.getDouble(DensityPreferenceConstants.WEIGHT_PROPERTY)));

		Composite instanceComposite = new Composite(prefComposite, SWT.NONE);
		instanceComposite.setLayout(new GridLayout(1, false));
		Label iTitle = new Label(instanceComposite, SWT.NONE);
		iTitle.setText("Individual (I) weight [0-1]");
		setBold(iTitle);
		new Label(instanceComposite, SWT.NONE).setText("The amount of individual belonging to a given class.");
		nInstance = new Spinner(prefComposite, SWT.BORDER);
		nInstance.setDigits(3);
		nInstance.setMinimum(0);
		nInstance.setMaximum(1000);
		nInstance.setIncrement(10);
		nInstance.setPageIncrement(100);
		nInstance.setSelection(toInt(store
				.getDouble(DensityPreferenceConstants.WEIGHT_INSTANCE)));
		
		// The separator and the empty label after it fill one whole row, dividing the
		// global-density section from the local-density section.
		new Label(prefComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
		new Label(prefComposite, SWT.NONE);

		Label ldTitle = new Label(prefComposite, SWT.NONE);
		ldTitle.setText("Local Density (LG): GD / max{K-nearest-GD(R)} + LW * GD");
		setBold(ldTitle);

		// This blank right cell puts the K description on its own row.
		new Label(prefComposite, SWT.NONE).setText(""); //$NON-NLS-1$

		Composite maxNearestComposite = new Composite(prefComposite, SWT.NONE);
		maxNearestComposite.setLayout(new GridLayout(1, false));
		Label mnTitle = new Label(maxNearestComposite, SWT.NONE);
		mnTitle.setText("Maximum path length (K) of nearest classes");
		setBold(mnTitle);
		new Label(maxNearestComposite, SWT.NONE)
				.setText("Given a class C, all the K-nearest classes of C are its\nsub- and super-classes, which are reachable through a\npath of maximum length K in the hierarchy.");
		nKNearest = new Spinner(prefComposite, SWT.BORDER);
		// There is no setDigits call here, so the spinner shows whole path lengths from 0 to 1000,
		// moving by 1 per step and 10 per page.
		nKNearest.setMinimum(0);
		nKNearest.setMaximum(1000);
		nKNearest.setIncrement(1);
		nKNearest.setPageIncrement(10);
		// K is read as an int and shown as it is, without toInt.
		nKNearest.setSelection(store.getInt(DensityPreferenceConstants.RANGE));

		Composite ratioComposite = new Composite(prefComposite, SWT.NONE);
		ratioComposite.setLayout(new GridLayout(1, false));
		Label rTitle = new Label(ratioComposite, SWT.NONE);
		rTitle.setText("Global density ratio (R) of nearest classes [0-1]");
		setBold(rTitle);
		new Label(ratioComposite, SWT.NONE)
				.setText("The global density of the K-nearest classes of a class C\nis opportunely decreased according to a given ratio (from 0 to 1).\nThis means that as the distance from a K-nearest of C,\ncalled N, to C increases, the global density of N with\nrespect to C decreases.");
		nRatio = new Spinner(prefComposite, SWT.BORDER);
		nRatio.setDigits(3);
		nRatio.setMinimum(0);
		nRatio.setMaximum(1000);
		nRatio.setIncrement(10);
		nRatio.setPageIncrement(100);
		// The ratio is read as a double and scaled to thousandths like the weights, so 0.5 shows
		// as 0.500.
		nRatio.setSelection(toInt(store
				.getDouble(DensityPreferenceConstants.RATIO)));

		Composite globalDensityLocallyComposite = new Composite(prefComposite, SWT.NONE);
		globalDensityLocallyComposite.setLayout(new GridLayout(1, false));
		Label gdlTitle = new Label(globalDensityLocallyComposite, SWT.NONE);
		gdlTitle.setText("Local weight (LW) for global density [0-1]");
		setBold(gdlTitle);
		new Label(globalDensityLocallyComposite, SWT.NONE)
				.setText("When calculating the local density of a given class, the\nglobal density of that class itself is adjusted by using\na specific weight (from 0 to 1).");
		nGlobalDensityLocally = new Spinner(prefComposite, SWT.BORDER);
		nGlobalDensityLocally.setDigits(3);
		nGlobalDensityLocally.setMinimum(0);
		nGlobalDensityLocally.setMaximum(1000);
		nGlobalDensityLocally.setIncrement(10);
		nGlobalDensityLocally.setPageIncrement(100);
		nGlobalDensityLocally.setSelection(toInt(store
				.getDouble(DensityPreferenceConstants.WEIGHT_GLOBAL_DENSITY_LOCALLY)));

		return prefComposite;
	}

	/**
	 * Performs what to happen if the apply button is clicked.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	@Override
	protected void performApply() {
		// Each of the seven writes has its own try block, so a failure on one value does not stop
		// the others. Every failure appends its message to one string.
		String errorMessage = ""; //$NON-NLS-1$

		try {
			store.setValue(DensityPreferenceConstants.WEIGHT_DIRECT_SUBCLASSES,
					toDouble(nClasses.getSelection()));
		} catch (Throwable e) {
			errorMessage += "You did not specify a right double value for the direct sub-classes (DSC) criterion."; //$NON-NLS-1$
		}

		try {
			store.setValue(DensityPreferenceConstants.WEIGHT_INDIRECT_SUBCLASSES,
					toDouble(niClasses.getSelection()));
		} catch (Throwable e) {
			errorMessage += "You did not specify a right double value for the indirect sub-classes (ISC) criterion."; //$NON-NLS-1$
		}

		try {
			store.setValue(DensityPreferenceConstants.WEIGHT_PROPERTY,
					toDouble(nProperty.getSelection()));
		} catch (Throwable e) {
			errorMessage += "You did not specify a right double value for the property (P) criterion."; //$NON-NLS-1$
		}

		try {
			store.setValue(DensityPreferenceConstants.WEIGHT_INSTANCE,
					toDouble(nInstance.getSelection()));
		} catch (Throwable e) {
			errorMessage += "You did not specify a right double value for the instance (I) criterion."; //$NON-NLS-1$
		}

		try {
			store.setValue(DensityPreferenceConstants.RANGE,
					nKNearest.getSelection());
		} catch (Throwable e) {
			errorMessage += "You did not specify a right number for the maximum lenght to consider for looking for nearest classes."; //$NON-NLS-1$
		}

		try {
			store.setValue(DensityPreferenceConstants.RATIO,
					toDouble(nRatio.getSelection()));
		} catch (Throwable e) {
			errorMessage += "You did not specify a right ratio (from 0 to 1) for decreasing the global density of nearest classes."; //$NON-NLS-1$
		}

		try {
			store.setValue(DensityPreferenceConstants.WEIGHT_GLOBAL_DENSITY_LOCALLY,
					toDouble(nGlobalDensityLocally.getSelection()));
		} catch (Throwable e) {
			errorMessage += "You did not specify a right double value for the global density of" + "a nearest class (LW) criterion."; //$NON-NLS-1$
		}

		// The dialog appears only if at least one write threw. It is shown over the shell of the K
		// spinner.
		if (!errorMessage.isEmpty()) {
			MessageDialog.openError(nKNearest.getShell(),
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
		// The spinners are reset from the default constants, not from the store.
		prefInit.initializeDefaultPreferences();

		// The resets run in a different order from createContents. Each one touches only its own
		// spinner, so the order has no effect.
		nClasses.setSelection(toInt(DensityPreferenceConstants.DEFAULT_WEIGHT_DIRECT_SUBCLASSES));
		niClasses.setSelection(toInt(DensityPreferenceConstants.DEFAULT_WEIGHT_INDIRECT_SUBCLASSES));
		nGlobalDensityLocally
				.setSelection(toInt(DensityPreferenceConstants.DEFAULT_WEIGHT_GLOBAL_DENSITY_LOCALLY));
		nInstance
				.setSelection(toInt(DensityPreferenceConstants.DEFAULT_WEIGHT_INSTANCE));
		// K is set directly, with no scaling.
		nKNearest.setSelection(DensityPreferenceConstants.DEFAULT_RANGE);
		nProperty
				.setSelection(toInt(DensityPreferenceConstants.DEFAULT_WEIGHT_PROPERTY));
		nRatio.setSelection(toInt(DensityPreferenceConstants.DEFAULT_RATIO));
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

	/**
	 * Builds a bold variant of the label's current font and ties its disposal to the label.
	 */
	private void setBold(Label label) {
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
	 * The value 1000 matches the three decimal digits set on the six weight and ratio spinners.
	 */
	private final double conversionRatio = 1000.0;

	private int toInt(double d) {
		// The cast truncates toward zero, so a product such as 299.9999 becomes 299, one
		// thousandth below the intended value.
		return (int) (d * conversionRatio);
	}

	/**
	 * This is the inverse of toInt; for example, 250 gives 0.25. It is not used for K.
	 */
	private double toDouble(int i) {
		return i / conversionRatio;
	}
}
