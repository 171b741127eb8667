package it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph.DAGLayoutStrategy;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.BlueNodePainter;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Listener for the zoom buttons: each press changes the shared node label font by one point and
 * the layout gaps by a fixed step, recording an undo entry first.
 */
public class ZoomHandler implements Listener {
	public static final String ADJUST_MINUS = "-";
	public static final String ADJUST_PLUS = "+";
	public static final String ADJUST_ZOOM = "Zoom";

	private static final int ADD_X = 20;
	private static final int ADD_Y = 10;
	
	private DAGLayoutStrategy strategy;
	private JGraphPane graphPane;
	private UndoRedoHandler undoRedoHandler;
	private KCEViewer view;
	
	/**
	 * Adds the zoom manager capability to the view provided as parameter.
	 * 
	 * @param strategy
	 * 		the strategy of the view.
	 * @param undoRedoHandler
	 * 		the undo/redo manager of the view.
	 * @param graphPane
	 * 		the graph pane where the graph is drawn.
	 * @param view
	 * 		the view where the zoom manager has to be added.
	 */
	public ZoomHandler(DAGLayoutStrategy strategy, UndoRedoHandler undoRedoHandler, JGraphPane graphPane, KCEViewer view) {
		this.strategy = strategy;
		this.graphPane = graphPane;
		this.undoRedoHandler = undoRedoHandler;
		this.view = view;
	}
	
	public void handleEvent(Event event) {
		// With no graph shown there is nothing to zoom, so the font and gaps are left as they are.
		if (this.view.isEmpty()) return;
		
		// Any button other than "-" counts as zoom in, so this listener must only be attached to
		// the "-" and "+" buttons.
		int sign = 1;
		
		if (((Button) event.widget).getText().equals(ADJUST_MINUS)) {
			sign = -1;
		}
		
		// Change the size of the node labels' font, read by every BlueNodePainter on its next paint
		BlueNodePainter.changeFontHeight(sign);
		
		// Update undo/redo stacks
		this.undoRedoHandler.setAdjustmentOperation(
				strategy.getGraph().clone(),
				strategy.getLayoutData(),
				strategy.getCentrePoint(),
				strategy.getXYGap(),
				strategy.getOrientation());
		
		// Adjust the gap between nodes
		strategy.changeXGap(sign * ADD_X);
		// Gaps move by 20 in x and 10 in y per press, e.g. two presses of "+" add 40 and 20.
		strategy.changeYGap(sign * ADD_Y);
				
		graphPane.redraw();
		
		// Re-adjust the distance between the nodes
		strategy.setZoom();
		
		// The undo entry is recorded before the gaps change, so undo returns to the layout as it
		// was before this press.
		strategy.getGraph().notifyLayoutUpdated();			
	}


	
	/**
	 * Adds a "Zoom:" label and the "-" and "+" buttons to the parent, both served by this handler;
	 * each button has a GridData of its own, since a grid layout caches a control's size in it.
	 */
	public void addIncreaseDecreaseZoom(Composite parent) {
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);

		Label label = new Label(parent, SWT.NULL);
		label.setText(ADJUST_ZOOM + ":");

		Button button = new Button(parent, SWT.PUSH);
		button.setLayoutData(gd);
		button.setText(ADJUST_MINUS);
		button.addListener(SWT.Selection, this);
		
		button = new Button(parent, SWT.PUSH);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		button.setText(ADJUST_PLUS);
		button.addListener(SWT.Selection, this);
	}
}
