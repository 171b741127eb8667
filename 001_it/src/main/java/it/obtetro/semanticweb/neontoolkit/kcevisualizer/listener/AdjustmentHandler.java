package it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph.DAGLayoutStrategy;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * This class provide a handler for adjusting the horizontal (X) and
 * vertical (Y) gaps of the graph layout.
 * @see net.sourceforge.solralio.AdvancedDAG
 */
public class AdjustmentHandler implements Listener {

    /**
     * The type of adjustment
     *
     */
    private enum Axis {X, Y}

    /** The text used for identify an adjustment based on x-axis */
    public static final String ADJUST_X = "X:";
    /** The text used for identify an adjustment based on y-axis */
    public static final String ADJUST_Y = "Y:";

    /** The decrease touch */
    public static final String ADJUST_MINUS = "-";
    /** The increase touch */
    public static final String ADJUST_PLUS = "+";

    /** The default increase/decrease value for the gap on X */
    private final double ADD_X = 20d;
    /** The default increase/decrease value for the gap on Y */
    private final double ADD_Y = 10d;

    /** The strategy used for controlling layout spatialization */
    private DAGLayoutStrategy strategy;
    /** The undo/redo handler */
    private UndoRedoHandler undoRedoHandler;
    /** The KC viewer */
    private KCEViewer viewer;

    /**
     * Creates the handler.
     */
    public AdjustmentHandler(DAGLayoutStrategy strategy, UndoRedoHandler undoRedoHandler, KCEViewer viewer) {
        this.strategy = strategy;
        this.undoRedoHandler = undoRedoHandler;
        this.viewer = viewer;
    }

    /**
     * This method is called when an event occurs
     */
    public void handleEvent(Event e) {
        // Nothing is adjusted while the view is empty; this return comes before the widget cast
        // and the data lookup.
        if (viewer.isEmpty()) {return;}
        Button button = (Button) e.widget;
        // The "type" data set when the buttons are built picks the axis, and the button text picks
        // the direction.
        String text = (String) button.getData("type");
        if (text.equals(ADJUST_X)) {
            adjust(Axis.X, button.getText());
        }
        else if (text.equals(ADJUST_Y)) {
            adjust(Axis.Y, button.getText());
        }
        else {
            System.out.println("No value");
        }
    }
    
    /**
     * This method is used for creating the horizontal adjustment widget in view
     */
    public void addXAdjustmentGroup(Composite parent) {
        
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        
        Label label = new Label(parent, SWT.NONE);
        label.setText(ADJUST_X);
        
        Button minusX = new Button(parent, SWT.PUSH);
        minusX.setLayoutData(gd);
        minusX.setText(ADJUST_MINUS);
        minusX.addListener(SWT.Selection, this);
        minusX.setData("type", ADJUST_X);
        Button plusX = new Button(parent, SWT.PUSH);
        plusX.setLayoutData(gd);
        plusX.setText(ADJUST_PLUS);
        plusX.addListener(SWT.Selection, this);
        plusX.setData("type", ADJUST_X);
        
    }
    
    /**
     * This method is used for creating the vertical adjustment widget in view
     */
    public void addYAdjustmentGroup(Composite parent) {
        
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        
        Label label = new Label(parent, SWT.NONE);
        label.setText(ADJUST_Y);
        
        Button minusY = new Button(parent, SWT.PUSH);
        minusY.setLayoutData(gd);
        minusY.setText(ADJUST_MINUS);
        minusY.addListener(SWT.Selection, this);
        minusY.setData("type", ADJUST_Y);
        Button plusY = new Button(parent, SWT.PUSH);
        plusY.setLayoutData(gd);
        plusY.setText(ADJUST_PLUS);
        plusY.addListener(SWT.Selection, this);
        plusY.setData("type", ADJUST_Y);
        
    }
    
    /**
     * Records the current layout for undo, then increases or decreases
     * the gap on the given axis and updates the layout.
     *
     * @param axisType The axis regarding the adjustment
     * @param symbol   The symbol indicating the operation to perform
     */
    private void adjust(Axis axisType, String symbol) {
        // Any text other than ADJUST_MINUS counts as an increase. For example, "-" on X gives -1 *
        // 20 = -20 and "+" on Y gives +10.
        double sign = symbol.equals(ADJUST_MINUS) ? -1d : 1d;

        // The snapshot is taken before the gap changes, so undo gets the layout data, centre, gap
        // and orientation as they were before this click.
        undoRedoHandler.setAdjustmentOperation(
                strategy.getGraph().clone(),
                strategy.getLayoutData(), strategy.getCentrePoint(),
                strategy.getXYGap(), strategy.getOrientation());

        if (axisType == Axis.X) {
            // changeXGap gets the signed step of +/-20, and changeYGap below gets +/-10.
            strategy.changeXGap(sign * ADD_X);
            strategy.setAdjustX();
        }
        else {
            strategy.changeYGap(sign * ADD_Y);
            strategy.setAdjustY();
        }
        // The layout is notified only after the gap and adjust flag are both set.
        strategy.getGraph().notifyLayoutUpdated();
    }
}
