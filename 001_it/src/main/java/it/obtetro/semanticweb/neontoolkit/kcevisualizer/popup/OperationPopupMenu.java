package it.obtetro.semanticweb.neontoolkit.kcevisualizer.popup;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.PopupNodeHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import net.sourceforge.solralio.Node;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;

/**
 * Simple class used to create and organize the popup menu of operations on a
 * node.
 *
 */
public class OperationPopupMenu {
	
	/**
	 * Label of the <b>Expand</b> popup menu item
	 */
	public static final String KEY_CONCEPTS_SUB_MENU = "Expand";
	/**
	 * Label of the <b>Hide</b> popup menu item
	 */
	public static final String HIDE_SUB_MENU = "Hide";
	/**
	 * Label of the <b>Hide others...</b> popup menu item
	 */
	public static final String HIDE_OTHERS_SUB_MENU = "Hide others...";
	/**
	 * Sub-label of the <b>Hide others...</b> popup menu item, related to the item that hides also the nodes reachable from this node in the graph
	 */
	public static final String HIDE_OTHERS_ALL_SUB_MENU = "... hide also subtree under this class";
	/**
	 * Sub-label of the <b>Hide others...</b> popup menu item, related to the item that does not hide the nodes reachable from this node in the graph
	 */
	public static final String HIDE_OTHERS_KEEP_SUB_MENU = "... do not hide subtree under this class";
	/**
	 * Label of the <b>Refresh...</b> popup menu item
	 */
	public static final String REFRESH = "Refresh...";
	/**
	 * Sub-label of the <b>Refresh...</b> popup menu item, related to the item that refresh only the nodes that are currently selected
	 */
	public static final String REFRESH_SELECTED = "... selected nodes only";
	/**
	 * Sub-label of the <b>Refresh...</b> popup menu item, related to the item that refresh all the nodes in the graph
	 */
	public static final String REFRESH_ALL = "... all nodes";
	/**
	 * Label of the <b>Inspect</b> popup menu item
	 */
	public static final String INSPECT_SUB_MENU = "Inspect";
	/**
	 * Label of the <b>Show in navigator</b> popup menu item
	 */
	public static final String SHOW_NAVIGATOR_SUB_MENU = "Show in navigator";
	/**
	 * Label of the <b>De-highlight</b> popup menu item
	 */
	public static final String DEHIGHLIGHT_SUB_MENU = "De-highlight";

	/**
	 * Method which constructs the popup menu.
	 * 
	 * @param shell
	 * @param rootNode
	 * @param viewer
	 * 
	 * @return the popup menu
	 */
	public static Menu getMenu(Decorations shell, LabelImageNode rootNode, KCEViewer viewer) {
		// A single handler instance listens on every item below, so each node item also carries
		// the clicked node as its data.
		PopupNodeHandler listener = new PopupNodeHandler(viewer);
		
		Menu popup = new Menu(shell, SWT.POP_UP);
		
		// Node-specific items appear only when the menu was opened on a node; on empty space the
		// menu holds just Refresh and De-highlight.
		if (rootNode != null) {			
			MenuItem inspect = new MenuItem(popup, SWT.PUSH);
			inspect.setText(INSPECT_SUB_MENU);
			inspect.setData(rootNode);
			inspect.addListener(SWT.Selection, listener);
			
			MenuItem keyconcept = new MenuItem(popup, SWT.PUSH);
			keyconcept.setText(KEY_CONCEPTS_SUB_MENU);
			keyconcept.setData(rootNode);
			keyconcept.addListener(SWT.Selection, listener);			
			
			MenuItem hide = new MenuItem(popup, SWT.PUSH);
			hide.setText(HIDE_SUB_MENU);
			hide.setData(rootNode);
			hide.addListener(SWT.Selection, listener);	
			
			// The cascade item has no listener of its own; only its two sub-items trigger actions.
			MenuItem cascadeHideOthers = new MenuItem(popup, SWT.CASCADE);
			cascadeHideOthers.setText(HIDE_OTHERS_SUB_MENU);
			
			Menu submenu = new Menu(shell, SWT.DROP_DOWN);
			cascadeHideOthers.setMenu(submenu);
			
			MenuItem hideOthersAll = new MenuItem(submenu, SWT.CHECK | SWT.PUSH);
			hideOthersAll.setText(HIDE_OTHERS_ALL_SUB_MENU);
			hideOthersAll.setData(rootNode);
			hideOthersAll.addListener(SWT.Selection, listener);
			
			MenuItem hideOthersKeep = new MenuItem(submenu, SWT.CHECK | SWT.PUSH);
			hideOthersKeep.setText(HIDE_OTHERS_KEEP_SUB_MENU);
			hideOthersKeep.setData(rootNode);
			hideOthersKeep.addListener(SWT.Selection, listener);
		}
		
		// Refresh is added in both cases and carries no node data.
		MenuItem refreshAll = new MenuItem(popup, SWT.CHECK | SWT.PUSH);
		refreshAll.setText(REFRESH);
		refreshAll.addListener(SWT.Selection, listener);

		MenuItem dehighlight = new MenuItem(popup, SWT.PUSH);
		dehighlight.setText(DEHIGHLIGHT_SUB_MENU);
		// rootNode may be null here, so this item's data is null when the menu was opened on empty
		// space.
		dehighlight.setData(rootNode);
		dehighlight.addListener(SWT.Selection, listener);
		
		// De-highlight stays enabled only if there is something fixed to release: on empty space,
		// when any graph node is fixed; on a node, only when that node is fixed. The loop stops at
		// the first fixed node.
		if (rootNode == null) {
			boolean anyFixed = false;
			// The cast assumes every element returned by getNodes() is a solralio Node.
			for (Object o : KCEViewer.getGraph().getNodes())
				if (((Node) o).isFixed()) {
					anyFixed = true;
					break;
				}
			if (!anyFixed) dehighlight.setEnabled(false);
		} else {
			if (!rootNode.isFixed())
				dehighlight.setEnabled(false);
		}
		
		// The popup becomes the shell's context menu as well as being returned.
		shell.setMenu(popup);

		return popup;
	}
	
	/**
	 * Method to check if at least one node is selected
	 * 
	 * @param rootNode
	 * 
	 * @return true if there is at least one node selected
	 */
	@SuppressWarnings("unused")
	private static boolean isAnySelected(LabelImageNode rootNode) {
		// A non-null clicked node counts as a selection; otherwise any graph node reporting
		// isRoot() does. The cast assumes every node is a LabelImageNode.
		if (rootNode != null)
			return true;
		else {
			for (Object node : KCEViewer.getGraph().getNodes())
				if (((LabelImageNode) node).isRoot())
					return true;
		}
		return false;
	}
	
}
