package it.obtetro.semanticweb.neontoolkit.kcevisualizer;

import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.ZOO;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.Test;

/**
 * The preference pages in the host's preference dialog, their defaults, apply and restore
 * defaults, and the values seen by the next extraction.
 */
class PreferencePagesTest extends HostTest {

	/**
	 * Page ids are this prefix plus the page name; setSelectedNode needs the full id.
	 */
	static final String PAGES = "it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences.";

	/**
	 * The dialog last opened by open(); press acts on its shell.
	 */
	PreferenceDialog dialog;


	@Test
	void theSummarySizeAppliedOnThePageIsUsedByTheNextExtractionUntilDefaultsAreRestored() {
		List<Spinner> spinners = open("KCVizPreference");
		// size, coverage concepts, expansion size, class limit, then the five weights in thousandths
		assertEquals(List.of(15, 2, 5, 3000, 572, 80, 146, 100, 102), selections(spinners));
		spinners.get(0).setSelection(5);
		// the coverage concepts are kept within the summary size
		spinners.get(1).setSelection(8);
		// Spinner.setSelection sends no selection event, so select runs the page's listener, which
		// clamps the coverage concepts to the size.
		PlugInHost.select(spinners.get(1));
		assertEquals(5, spinners.get(1).getSelection());
		// OK reaches only the page shown: no error from the pages never opened
		press("Apply and Close");
		// The size applied, 5, is the number of key concepts the next extraction gives.
		assertEquals(5, keyConcepts().size());

		spinners = open("KCVizPreference");
		assertEquals(List.of(5, 5), selections(spinners).subList(0, 2));
		// lowering the size brings the coverage concepts down with it
		spinners.get(0).setSelection(3);
		PlugInHost.select(spinners.get(0));
		assertEquals(List.of(3, 3), selections(spinners).subList(0, 2));
		// Restore Defaults resets only the page's spinners; nothing reaches the store until Apply
		// and Close.
		press("Restore &Defaults");
		assertEquals(List.of(15, 2), selections(spinners).subList(0, 2));
		press("Apply and Close");
		assertEquals(15, keyConcepts().size());
	}

	@Test
	void aDensityWeightAppliedOnItsPageChangesTheSummary() {
		assertTrue(keyConcepts().contains("Person"));
		List<Spinner> spinners = open("DensityPreference");
		// subclass, indirect subclass, property and individual weights, K, R and LW
		assertEquals(List.of(800, 0, 100, 100, 2, 100, 500), selections(spinners));
		spinners.get(0).setSelection(0);
		press("Apply and Close");
		// with no weight on direct subclasses Person, with no property nor individual, has no
		// density and leaves the summary
		assertFalse(keyConcepts().contains("Person"));

		spinners = open("DensityPreference");
		press("Restore &Defaults");
		assertEquals(800, spinners.get(0).getSelection());
		press("Apply and Close");
		assertTrue(keyConcepts().contains("Person"));
	}

	@Test
	void coverageWeightsAreStoredByApplyAndRestoredDefaultsOnlyOnceApplied() {
		IPreferenceStore store = KCEVisualizerPlugIn.getDefault().getPreferenceStore();
		List<Spinner> spinners = open("CoveragePreference");
		assertEquals(List.of(600, 400), selections(spinners));
		spinners.get(0).setSelection(1000);
		spinners.get(1).setSelection(0);
		press("&Apply");
		assertEquals(1.0, store.getDouble("weightContribution"));
		assertEquals(0.0, store.getDouble("weightScore"));
		// Cancel after Apply keeps the applied values, so the next opening shows 1000 and 0.
		press("Cancel");

		spinners = open("CoveragePreference");
		assertEquals(List.of(1000, 0), selections(spinners));
		press("Restore &Defaults");
		assertEquals(List.of(600, 400), selections(spinners));
		// Cancel after Restore Defaults leaves the applied 1.0 in the store.
		press("Cancel");
		assertEquals(1.0, store.getDouble("weightContribution"));

		open("CoveragePreference");
		press("Restore &Defaults");
		press("Apply and Close");
		// The page shows weights in thousandths and stores them as fractions: 600 is stored as
		// 0.6.
		assertEquals(0.6, store.getDouble("weightContribution"));
		assertEquals(0.4, store.getDouble("weightScore"));
	}

	@Test
	void theBoldTitlesOfEachPageAreDisposedWithIt() {
		for (String page : List.of("KCVizPreference", "CoveragePreference", "DensityPreference")) {
			open(page);
			List<Font> bold = new ArrayList<Font>();
			boldFonts(dialog.getShell(), bold);
			// Each page has a bold label, so the disposal check below cannot pass on an empty
			// list.
			assertFalse(bold.isEmpty(), page);
			press("Cancel");
			// The fonts were collected while the dialog was open; closing it must dispose every
			// one.
			for (Font font : bold)
				assertTrue(font.isDisposed(), page);
		}
	}

	private static void boldFonts(Composite parent, List<Font> result) {
		for (Control child : parent.getChildren()) {
			// Only the first FontData of a label's font is checked for bold.
			if (child instanceof Label && (child.getFont().getFontData()[0].getStyle() & SWT.BOLD) != 0)
				result.add(child.getFont());
			else if (child instanceof Composite)
				boldFonts((Composite) child, result);
		}
	}

	/**
	 * Opens the host's preference dialog on the page and gives the page's spinners.
	 */
	private List<Spinner> open(String page) {
		dialog = host.host.createPreferenceDialog();
		dialog.setSelectedNode(PAGES + page);
		// The dialog must not block, so the test can go on driving it after open.
		dialog.setBlockOnOpen(false);
		dialog.open();
		host.flush();
		List<Spinner> result = new ArrayList<Spinner>();
		// Depth-first in child order, so the spinner indexes used by the tests follow the page
		// layout.
		spinners(dialog.getShell(), result);
		return result;
	}

	private static void spinners(Composite parent, List<Spinner> result) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Spinner)
				result.add((Spinner) child);
			else if (child instanceof Composite)
				spinners((Composite) child, result);
		}
	}

	private static List<Integer> selections(List<Spinner> spinners) {
		List<Integer> result = new ArrayList<Integer>();
		for (Spinner spinner : spinners)
			result.add(spinner.getSelection());
		return result;
	}

	/**
	 * Presses the dialog's button; when it closes the dialog, checks that no other window (such as
	 * an error) is left open.
	 */
	private void press(String label) {
		Shell shell = dialog.getShell();
		PlugInHost.select(find(shell, Button.class, label));
		host.flush();
		// Only once the dialog has closed: any other shell still visible, such as an error, fails
		// the test.
		if (shell.isDisposed())
			for (Shell open : host.display.getShells())
				assertTrue(open == host.shell || !open.isVisible(), open.getText());
	}

	private Set<String> keyConcepts() {
		// Each call extracts again, so the result reflects the values in the store now.
		host.run(host.item(ZOO), "Extract key-concepts");
		return PlugInHost.keyConcepts();
	}
}
