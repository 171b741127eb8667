/*
 * Each test first extracts the zoo summary and keeps the view and the composite around its graph
 * pane in static fields. The static helpers use those fields to find the bar's controls. Tests
 * then press bar buttons and check node positions, the shared BlueNodePainter font and the enabled
 * state of the undo/redo buttons. press fails on a disabled button instead of firing it. Operation
 * dialogs are found among the display's visible shells by the text of one of their buttons.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer;

import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.ZOO;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.find;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.node;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.select;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.composite.KCEMainCompositeView;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.UndoRedoHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.BlueNodePainter;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.popup.OperationPopupMenu;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.eclipse.ui.PlatformUI;

/**
 * The bar under the graph (undo/redo, zoom, label font, X/Y gaps, Reset, Re-layout) on the
 * zoo summary.
 */
class ViewBarTest extends HostTest {

	/**
	 * Static so that the static helpers can reach them; they are set again before each test, and
	 * once more in the empty-view test after the view is hidden.
	 */
	static KCEViewer view;
	static Composite bar;


	@BeforeEach
	void extract() throws Exception {
		host.run(host.item(ZOO), "Extract key-concepts");
		view = host.view();
		// The bar is the graph pane's parent; every helper searches inside it.
		bar = view.getGraphPane().getParent();
	}

	@Test
	void resetShowsASummaryOfTheNewSize() {
		select(find(bar, Button.class, KCEMainCompositeView.RESET));
		Shell dialog = shellWith("Reset");
		Spinner size = find(dialog, Spinner.class);
		// Setting the value does not notify the dialog; select sends the selection event so that
		// the dialog reads 8.
		size.setSelection(8);
		select(size);
		press(dialog, "Reset");

		Set<String> keyConcepts = PlugInHost.keyConcepts();
		assertEquals(8, keyConcepts.size());
		// Animal, Place and Person meet only at owl:Thing
		keyConcepts.add("Thing");
		assertEquals(keyConcepts, shown());
	}

	@Test
	void reLayoutLeftRightLaysTheLevelsOutFromLeftToRight() {
		// The layout from extraction puts Mammal below Animal, so the levels run top to bottom.
		assertTrue(node("Mammal").getY() > node("Animal").getY());
		select(find(bar, Button.class, KCEMainCompositeView.RELAYOUT));
		// The button's text carries the surrounding spaces, and the shell is matched by that same
		// text.
		press(shellWith(" Left-Right "), " Left-Right ");

		assertTrue(node("Mammal").getX() > node("Animal").getX());
		// Mammal and Bird are on the same level, so after a left-right layout they share one X.
		assertEquals(node("Mammal").getX(), node("Bird").getX());
		// Index 2 is micro undo, so a re-layout counts as a micro step.
		assertTrue(undo(2).isEnabled());
	}

	@Test
	void macroUndoAndRedoOfAnExpansion() {
		Set<String> before = shown();
		// The popup menu is built but never shown; selecting its key-concepts item opens the
		// Expand shell, and the menu is then disposed.
		Menu menu = OperationPopupMenu.getMenu(view.getShell(), node("Mammal"), view);
		for (MenuItem item : menu.getItems())
			if (item.getText().equals(OperationPopupMenu.KEY_CONCEPTS_SUB_MENU))
				select(item);
		menu.dispose();
		press(shellWith("Expand"), "Expand");
		Set<String> expanded = shown();
		assertTrue(expanded.contains("Horse"), expanded.toString());
		// an expansion is a macro step: micro undo stays off
		assertFalse(undo(2).isEnabled());

		// Index 0 is macro undo, and redo(0) is index 1, macro redo.
		press(undo(0));
		assertEquals(before, shown());
		press(redo(0));
		assertEquals(expanded, shown());
	}

	@Test
	void zoomAndGapsAreMicroStepsThatUndoAndRedo() {
		// Baselines: the horizontal distance between the siblings Cat and Dog, and the vertical
		// distance between Mammal and its parent Animal.
		double width = node("Dog").getX() - node("Cat").getX();
		double height = node("Mammal").getY() - node("Animal").getY();
		int font = BlueNodePainter.font.getFontData()[0].getHeight();

		press(button("Zoom:", "+"));
		assertEquals(font + 1, BlueNodePainter.font.getFontData()[0].getHeight());
		// A zoom step raises the font by one point and scales vertical distances by 90/80; for
		// example, a gap of 120 becomes 135.
		assertEquals(height * 90 / 80, node("Mammal").getY() - node("Animal").getY(), 1e-6);
		assertEquals("Cancel the adjustment operation", undo(2).getToolTipText());
		press(undo(2));
		assertEquals(height, node("Mammal").getY() - node("Animal").getY(), 1e-6);

		press(button("X:", "+"));
		// The X step scales horizontal distances by 170/150 (a gap of 150 becomes 170) and leaves
		// vertical ones unchanged.
		assertEquals(width * 170 / 150, node("Dog").getX() - node("Cat").getX(), 1e-6);
		assertEquals(height, node("Mammal").getY() - node("Animal").getY(), 1e-6);
		press(undo(2));
		assertEquals(width, node("Dog").getX() - node("Cat").getX(), 1e-6);
		press(redo(2));
		assertEquals(width * 170 / 150, node("Dog").getX() - node("Cat").getX(), 1e-6);

		press(button("Y:", "-"));
		// The Y step down scales vertical distances by 70/80; a gap of 80 becomes 70.
		assertEquals(height * 70 / 80, node("Mammal").getY() - node("Animal").getY(), 1e-6);
		press(undo(2));
		assertEquals(height, node("Mammal").getY() - node("Animal").getY(), 1e-6);

		// the label font alone moves no node
		press(button("Font:", "-"));
		// One Font step down brings the height back to its starting value, so the point added by
		// the zoom was still on after the undo; the vertical gap does not change.
		assertEquals(font, BlueNodePainter.font.getFontData()[0].getHeight());
		assertEquals(height, node("Mammal").getY() - node("Animal").getY(), 1e-6);
	}

	@Test
	void labelFontAndZoomStopAtOnePointAndDisposeTheFontsTheyReplace() {
		press(button("Zoom:", "+"));
		Font zoomed = BlueNodePainter.font;
		press(button("Font:", "+"));
		// Each font change disposes the font it replaces.
		assertTrue(zoomed.isDisposed());
		Font larger = BlueNodePainter.font;
		// Height+1 presses are more steps than are needed to reach one point. Because press
		// requires the button to be enabled, the minus button stays enabled at the floor.
		for (int height = larger.getFontData()[0].getHeight(); height >= 0; height--)
			press(button("Font:", "-"));
		assertTrue(larger.isDisposed());
		assertEquals(1, BlueNodePainter.font.getFontData()[0].getHeight());
		// Zoom down at the floor also leaves the font at one point.
		press(button("Zoom:", "-"));
		assertEquals(1, BlueNodePainter.font.getFontData()[0].getHeight());
	}

	@Test
	void theBarDoesNothingWhileTheViewIsEmpty() throws Exception {
		// Hiding the view and asking for it again gives an empty view, so the view and bar fields
		// are taken again.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view);
		view = host.view();
		bar = view.getGraphPane().getParent();
		int shells = host.display.getShells().length;
		int font = BlueNodePainter.font.getFontData()[0].getHeight();

		select(find(bar, Button.class, KCEMainCompositeView.RESET));
		press(button("Zoom:", "+"));
		press(button("X:", "+"));
		// The same shell count shows that Reset opened no dialog; the zoom and X presses changed
		// neither the font nor the graph.
		assertEquals(shells, host.display.getShells().length);
		assertEquals(font, BlueNodePainter.font.getFontData()[0].getHeight());
		assertTrue(KCEViewer.getGraph().getNodes().isEmpty());
	}

	/**
	 * The buttons of the undo/redo group: macro undo, macro redo, micro undo, micro redo.
	 */
	static Button undo(int index) {
		// The buttons are taken in the group's child order.
		List<Button> buttons = new ArrayList<Button>();
		for (Control control : find(bar, Group.class, UndoRedoHandler.UNDOREDO).getChildren())
			if (control instanceof Button)
				buttons.add((Button) control);
		return buttons.get(index);
	}

	static Button redo(int index) {
		// The redo of a pair is the button after its undo: redo(0) is index 1 and redo(2) is index
		// 3.
		return undo(index + 1);
	}

	/**
	 * The button of that text beside the label of that text.
	 */
	static Button button(String label, String text) {
		// Searching only in the label's parent keeps "+" or "-" from matching the same text in
		// another row.
		return find(find(bar, Label.class, label).getParent(), Button.class, text);
	}

	/**
	 * Presses the button as a person can: only when it is enabled.
	 */
	static void press(Button button) {
		// The tooltip is the failure message, which names the disabled button.
		assertTrue(button.isEnabled(), button.getToolTipText());
		select(button);
		// Lets the events that the press posted run before the next check.
		host.flush();
	}

	static void press(Shell shell, String button) {
		press(find(shell, Button.class, button));
	}

	/**
	 * The open operation shell holding a button of that text.
	 */
	static Shell shellWith(String button) {
		// Only visible shells are searched, so closed or hidden dialogs do not match; when none
		// has the button, the test fails.
		for (Shell shell : host.display.getShells())
			if (shell.isVisible() && find(shell, Button.class, button) != null)
				return shell;
		throw new AssertionError("no shell with " + button);
	}

}
