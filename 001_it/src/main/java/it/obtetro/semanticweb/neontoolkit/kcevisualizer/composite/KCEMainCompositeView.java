package it.obtetro.semanticweb.neontoolkit.kcevisualizer.composite;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.AdjustmentHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.FontHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.UndoRedoHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.ZoomHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.popup.OperationShell;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import net.sourceforge.solralio.lens.TooltipLens;
import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The view's layout: the graph pane filling the view, and under it a bar with the undo/redo
 * group, the zoom, label font and X/Y gap controls, and the Reset, Re-layout and Snapshots
 * buttons, which open the operation shells.
 */
public class KCEMainCompositeView {

	public static final String RESET = "Reset...";
	public static final String RELAYOUT = "Re-layout...";
	public static final String SNAPSHOTS = "Snapshots...";

	private JGraphPane graphPane;

	public KCEMainCompositeView(Composite parent, final KCEViewer viewer, JGraphPane graphPane, TooltipLens tooltipLens,
			AdjustmentHandler adjustmentHandler, final UndoRedoHandler undoRedoHandler) {
		this.graphPane = graphPane;
		// The pane takes all spare width and height, leaving the bar only its own height.
		graphPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite bar = new Composite(parent, SWT.NONE);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Six columns, one per child created below in this order: undo/redo, zoom, font, X gap, Y
		// gap, buttons.
		bar.setLayout(new GridLayout(6, false));

		// Creation order sets the column order, so reordering these calls moves the controls.
		undoRedoHandler.setUndoRedoGroup(bar);
		new ZoomHandler(KCEViewer.getLayoutStrategy(), undoRedoHandler, graphPane, viewer).addIncreaseDecreaseZoom(group(bar));
		new FontHandler(graphPane, viewer).addIncreaseDecreaseFont(group(bar));
		adjustmentHandler.addXAdjustmentGroup(group(bar));
		adjustmentHandler.addYAdjustmentGroup(group(bar));

		Composite buttons = new Composite(bar, SWT.NONE);
		buttons.setLayout(new GridLayout(3, false));
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				// As the other controls of the bar, the buttons do nothing while the view is empty.
				if (viewer.isEmpty()) return;
				// Dispatch goes by button text, and the same constants set the text below, so
				// renaming a constant keeps both in step.
				String text = ((Button) e.widget).getText();
				Shell shell;
				if (text.equals(RESET)) {
					shell = OperationShell.getInstance().reset(e.display, viewer, e);
				} else if (text.equals(RELAYOUT)) {
					shell = OperationShell.getInstance().relayout(e.display, viewer, undoRedoHandler, e);
				} else {
					shell = OperationShell.getInstance().snapshot(e.display, viewer, e);
				}
				// Packing before opening sizes the shell to its contents.
				shell.pack();
				shell.open();
			}
		};
		for (String text : new String[] { RESET, RELAYOUT, SNAPSHOTS }) {
			Button button = new Button(buttons, SWT.PUSH);
			button.setText(text);
			button.addListener(SWT.Selection, listener);
		}
	}

	/**
	 * A composite of the bar holding one label and its two buttons in a row.
	 */
	private static Composite group(Composite bar) {
		Composite group = new Composite(bar, SWT.NONE);
		// Three columns: the label and its two buttons.
		group.setLayout(new GridLayout(3, false));
		return group;
	}

	public void setFocus() {
		graphPane.setFocus();
	}
}
