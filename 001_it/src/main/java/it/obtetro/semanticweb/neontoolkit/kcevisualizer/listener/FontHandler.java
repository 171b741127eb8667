package it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener;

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
 * This class provides a event listener for increasing or decreasing font
 * size for labels.
 */
public class FontHandler implements Listener {

    /** The graph pane */
    private JGraphPane graphPane;
    /** The view */
    private KCEViewer viewer;

    /** the decrease touch */
    public static final String ADJUST_MINUS = "-";
    /** The increase touch */
    public static final String ADJUST_PLUS = "+";

    /** The text regarding the graphical widget */
    public static final String ADJUST_FONT = "Label font";

    /**
     * The constructor of this class
     */
    public FontHandler(JGraphPane graphPane, KCEViewer viewer) {
        this.graphPane = graphPane;
        this.viewer = viewer;
    }

    /**
     * This method is called when an event occurs
     */
    public void handleEvent(Event e) {

        // Clicks are ignored while the view is empty.
        if (viewer.isEmpty()) {return;}
        int sign = 1;
        // Any button text other than "-" enlarges the font.
        if (((Button)e.widget).getText().equals(ADJUST_MINUS)) {
            sign = -1;
        }
        
        // The font changes by one unit per click; the redraw shows the new size.
        BlueNodePainter.changeFontHeight(sign);
        graphPane.redraw();
        
    }

    /**
     * This method is used for creating the font adjustment widget in view
     */
    public void addIncreaseDecreaseFont(Composite parent) {
        
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);


        Label label = new Label(parent, SWT.NONE);
        label.setText("Font:");

        // These buttons carry no "type" data, so handleEvent looks only at their text.
        Button minus = new Button(parent, SWT.PUSH);
        minus.setLayoutData(gd);
        minus.setText(ADJUST_MINUS);
        minus.addListener(SWT.Selection, this);

        Button plus = new Button(parent, SWT.PUSH);
        plus.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        plus.setText(ADJUST_PLUS);
        plus.addListener(SWT.Selection, this);

    }

}
