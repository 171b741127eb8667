/*
 * Runs the operation picked from the node popup menu by comparing the item's text with the
 * OperationPopupMenu labels. Inspect shows the node's tooltip text and description in an
 * information dialog. Key concepts and hide build an operation shell that is then sized and opened
 * here, while the two hide-others items call hideOthers directly. Refresh reloads the viewer's
 * nodes, and dehighlight clears the fixed flag and redraws the pane.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.AdvancedAbstractOWLEntityNode;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.popup.OperationPopupMenu;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.popup.OperationShell;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import net.sourceforge.solralio.Node;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;

/**
 * Acts on the items of the node popup menu built by OperationPopupMenu, told apart by their text;
 * each item carries the clicked node as its data (null on empty space).
 */
public class PopupNodeHandler implements Listener {

	private KCEViewer viewer;

	public PopupNodeHandler(KCEViewer viewer) {
		this.viewer = viewer;
	}

	public void handleEvent(Event e) {
		MenuItem item = (MenuItem) e.widget;
		String text = item.getText();
		LabelImageNode node = (LabelImageNode) item.getData();
		Display display = item.getDisplay();

		if (text.equals(OperationPopupMenu.INSPECT_SUB_MENU)) {
			AdvancedAbstractOWLEntityNode owlNode = (AdvancedAbstractOWLEntityNode) node;
			MessageDialog.openInformation(viewer.getGraphPane().getShell(), owlNode.getLabel(),
					new TooltipHandler().getToolTipText(owlNode) + "\n\n" + owlNode.getDescription());
		} else if (text.equals(OperationPopupMenu.KEY_CONCEPTS_SUB_MENU)) {
			open(OperationShell.getInstance().expansion(display, node, viewer, e));
		} else if (text.equals(OperationPopupMenu.HIDE_SUB_MENU)) {
			open(OperationShell.getInstance().hide(display, node, viewer, e));
		} else if (text.equals(OperationPopupMenu.HIDE_OTHERS_ALL_SUB_MENU)) {
			// The flag is true for the hide-others-all item and false for the keep item;
			// hideOthers returns nothing to open.
			OperationShell.getInstance().hideOthers(display, node, viewer, e, true);
		} else if (text.equals(OperationPopupMenu.HIDE_OTHERS_KEEP_SUB_MENU)) {
			OperationShell.getInstance().hideOthers(display, node, viewer, e, false);
		} else if (text.equals(OperationPopupMenu.REFRESH)) {
			viewer.refreshNodes();
		} else if (text.equals(OperationPopupMenu.DEHIGHLIGHT_SUB_MENU)) {
			if (node != null) {
				// Clearing the fixed flag also lets the layout move this node again, since
				// DAGLayoutStrategy keeps fixed positioned nodes in place.
				node.setFixed(false);
			} else {
				// With no clicked node, every node in the graph is dehighlighted.
				for (Object current : KCEViewer.getGraph().getNodes())
					((Node) current).setFixed(false);
			}
			viewer.getGraphPane().redraw();
		}
	}

	/**
	 * The operation shells come back built but neither sized nor opened.
	 */
	private void open(Shell shell) {
		// Packing before opening gives the shell the preferred size of its contents.
		shell.pack();
		shell.open();
	}
}
