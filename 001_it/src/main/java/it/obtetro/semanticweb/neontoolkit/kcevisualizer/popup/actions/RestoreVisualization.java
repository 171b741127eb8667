package it.obtetro.semanticweb.neontoolkit.kcevisualizer.popup.actions;

import com.ontoprise.ontostudio.owl.model.OWLModel;
import com.ontoprise.ontostudio.owl.model.OWLModelFactory;
import com.ontoprise.ontostudio.owl.model.OWLModelPlugin;

import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph.DAGLayoutStrategy;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.snapshot.SnapshotHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter.AgeNameSorter;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import net.sourceforge.solralio.AdvancedDAG;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.neontoolkit.core.exception.NeOnCoreException;
import org.neontoolkit.gui.navigator.elements.AbstractOntologyTreeElement;

/**
 * The plugin action to be executed when the <i>Restore previous visualization</i> item is clicked 
 * (by right clicking on an ontology element of the <i>NeOn Navigator</i> view)
 * 
 */
public class RestoreVisualization implements IObjectActionDelegate {

	/**
	 * The current shell, fetched from the source plug-in 
	 */
	private Shell shell;
	
	/**
	 * The current active selection in the source plug-in 
	 */
	private ISelection selection;

	/**
	 * The current OWLModel related to the ontology selected
	 */
	private OWLModel model;
	
	/**
	 * Creates the action.
	 */
	public RestoreVisualization() {
		super();
	}

	/**
	 * Method which could be used to receive a reference to the
	 * workbench part that owns this delegate
	 * 
	 * @param action
	 * @param targetPart
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// The shell is kept as the parent of the error dialog.
		shell = targetPart.getSite().getShell();
	}

	/**
	 * Method related to the action to be executed when the 
	 * <i>Restore previous visualization</i> item is clicked
	 * 
	 * @param action
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// Obtain the project and ontology name of the selected ontology project
		
		// Obtain the selected item
		AbstractOntologyTreeElement element = (AbstractOntologyTreeElement) ((StructuredSelection) selection).getFirstElement();
		
		// Obtain the ontology name related to the selected project
		String ontologyId = element.getOntologyUri();
		String projectId = element.getProjectName();
		
		KeyConceptsHandler kch = null;
		AdvancedDAG graph = null;
		DAGLayoutStrategy layout = null;
		
		SnapshotHandler snap = new SnapshotHandler();
		
		try {
			// Get the two parameters related to extraction algorithm of key-concepts
			IPreferenceStore store = KCEVisualizerPlugIn.getDefault().getPreferenceStore();
			
			// Get the java object representing the selected OWL ontology
			model = OWLModelFactory.getOWLModel(ontologyId, projectId);
			
			if (store.getBoolean("useLocalOntology"))
				OWLModelPlugin.getDefault().getPreferenceStore().setValue(OWLModelPlugin.SHOW_IMPORTED, false);
			else 
				OWLModelPlugin.getDefault().getPreferenceStore().setValue(OWLModelPlugin.SHOW_IMPORTED, true);

			// The viewer's content is stored only if it shows a different project or ontology than
			// the one being restored.
			if (KCEViewer.isActive() && 
					((KCEViewer.getProjectId() != null && !KCEViewer.getProjectId().equals(projectId)) || 
							(KCEViewer.getOntologyId() != null && !KCEViewer.getOntologyId().equals(ontologyId)))) {
				AdvancedDAG oldGraph = KCEViewer.getGraph();
				KeyConceptsHandler oldHandler = KCEViewer.getKeyConceptsHandler();
				DAGLayoutStrategy oldLayout = KCEViewer.getLayoutStrategy();

				if (oldGraph != null && oldHandler != null && oldLayout != null)
					new SnapshotHandler().addGraphAndHandlerToIndex (oldGraph, oldHandler, oldLayout);
			}

			// This reduces to: the viewer is inactive, or it shows some project or ontology. The
			// stored entry is looked up by this project and ontology id.
			if (!KCEViewer.isActive() || (KCEViewer.isActive() && (KCEViewer.getProjectId() != null || KCEViewer.getOntologyId() != null))) {
				kch = snap.getKeyConceptsHandler(model, projectId, ontologyId);
				if (kch != null) {
					graph = snap.getAdvancedDAG(kch, model, projectId, ontologyId);
					// The layout is built only from a non-null graph, and the graph only from a
					// non-null handler.
					if (graph != null) layout = snap.getLayout(graph, new AgeNameSorter(graph), projectId, ontologyId);
				}
			}
			
			// The stored entry is removed whether or not the restore found all three pieces, so
			// each stored visualization can be restored only once.
			snap.removeGraphAndHandlerFromIndex(projectId, ontologyId);
    			
    		if (kch == null || graph == null || layout == null) {
    			MessageDialog.openError(shell, "KC-Viz error", "There is no previous visualization stored " +
							"for this ontology.");
    			return;
    		} else {
    			// The viewer's graph and layout change only when all three pieces were found.
    			KCEViewer.setRetrieved();
        		KCEViewer.setGraph(graph);
        		KCEViewer.setLayout(layout);
    		}
			
		} catch (NeOnCoreException e1) {
			e1.printStackTrace();
			MessageDialog.openError(shell, "KC-Viz error", "A problem occurred in reading the selected ontology.");
			return;
		}
		
		IViewPart view = null;
		try {
			// showView opens the view or brings it to the front, looked up by its registered id.
			view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(KCEViewer.ID);
		} catch (PartInitException e) {
			return;
		} 
		
		if (!(view instanceof KCEViewer)) return;
		
		KCEViewer kceView = (KCEViewer) view;
		
		kceView.visualizeElements(ontologyId, projectId, element.getProjectResource(), kch, null);
	}

	/**
	 * Method to update the current selection in the source plug-in 
	 * 
	 * @param action
	 * @param selection
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

}
