package it.obtetro.semanticweb.neontoolkit.kcevisualizer.popup.actions;

import com.ontoprise.ontostudio.owl.model.OWLModel;
import com.ontoprise.ontostudio.owl.model.OWLModelFactory;
import com.ontoprise.ontostudio.owl.model.OWLModelPlugin;

import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph.DAGLayoutStrategy;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.snapshot.SnapshotHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import net.sourceforge.solralio.AdvancedDAG;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.neontoolkit.core.exception.NeOnCoreException;
import org.neontoolkit.gui.navigator.elements.AbstractOntologyTreeElement;

/**
 * The plugin action to be executed when the <i>Extract key-concepts</i> item is clicked 
 * (by right clicking on an ontology element of the <i>NeOn Navigator</i> view)
 * 
 */
public class ExtractKeyConcepts implements IObjectActionDelegate {
	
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
	public ExtractKeyConcepts() {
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
		targetPart.getSite().getShell();
	}

	/**
	 * Method related to the action to be executed when the 
	 * <i>Extract key-concepts</i> item is clicked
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
		// The ontology URI and project name together identify the model and any stored
		// visualization of it.
		String projectId = element.getProjectName();
		
		KeyConceptsHandler kch = null;
		
		try {
			// Get the two parameters related to extraction algorithm of key-concepts
			IPreferenceStore store = KCEVisualizerPlugIn.getDefault().getPreferenceStore();
			
			// Get the java object representing the selected OWL ontology
			model = OWLModelFactory.getOWLModel(ontologyId, projectId);
			
			// The OWL model plug-in's SHOW_IMPORTED preference is written from this plug-in's
			// useLocalOntology setting before extraction. It is a shared store and keeps the value
			// after this action ends.
			if (store.getBoolean("useLocalOntology"))
				OWLModelPlugin.getDefault().getPreferenceStore().setValue(OWLModelPlugin.SHOW_IMPORTED, false);
			else 
				OWLModelPlugin.getDefault().getPreferenceStore().setValue(OWLModelPlugin.SHOW_IMPORTED, true);
			
			// The viewer's current content is stored only if it shows a different project or
			// ontology, so it can be brought back later by Restore previous visualization.
			if (KCEViewer.isActive() && 
					((KCEViewer.getProjectId() != null && !KCEViewer.getProjectId().equals(projectId)) || 
							(KCEViewer.getOntologyId() != null && !KCEViewer.getOntologyId().equals(ontologyId)))) {
				AdvancedDAG oldGraph = KCEViewer.getGraph();
				KeyConceptsHandler oldHandler = KCEViewer.getKeyConceptsHandler();
				DAGLayoutStrategy oldLayout = KCEViewer.getLayoutStrategy();

				// Only a complete graph, handler and layout triple is stored; a partial one is
				// dropped.
				if (oldGraph != null && oldHandler != null && oldLayout != null)
					new SnapshotHandler().addGraphAndHandlerToIndex (oldGraph, oldHandler, oldLayout);
			}
			
			// Graph and layout are cleared so no earlier graph is still set when the new handler
			// is shown.
			KCEViewer.setGraph(null);
			KCEViewer.setLayout(null);
			
			kch = new KeyConceptsHandler(model);
			kch.flush();
			
			// k is kcNumber minus conceptNumberForOptimalCoverage. For example, 20 and 5 give
			// extract(20, 15). k is negative if the second preference is larger.
			int n = store.getInt("kcNumber");
			int k = n - store.getInt("conceptNumberForOptimalCoverage");
			
			kch.extract(n, k);
		} catch (NeOnCoreException e1) {
			// On a core exception the error is shown and the view is not opened.
			e1.printStackTrace();
			MessageDialog.openError(null, "KC-Viz error", "A problem occurred in reading the selected ontology.");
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
