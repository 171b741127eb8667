package it.obtetro.semanticweb.neontoolkit.kcevisualizer.popup.actions;

import com.ontoprise.ontostudio.owl.model.OWLModel;
import com.ontoprise.ontostudio.owl.model.OWLModelFactory;
import com.ontoprise.ontostudio.owl.model.OWLModelPlugin;

import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph.DAGLayoutStrategy;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.snapshot.SnapshotDialog;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.snapshot.SnapshotHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter.AgeNameSorter;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import java.io.File;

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
 * The plugin action to be executed when the <i>Load snapshot-oriented visualization</i> item is clicked 
 * (by right clicking on an ontology element of the <i>NeOn Navigator</i> view)
 * 
 */
public class LoadSnapshot implements IObjectActionDelegate {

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
	public LoadSnapshot() {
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
		// The shell is kept as the parent of the error dialog and as the source of the display for
		// the snapshot dialog.
		shell = targetPart.getSite().getShell();
	}

	/**
	 * Method related to the action to be executed when the 
	 * <i>Load snapshot-oriented visualization</i> item is clicked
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
			
			SnapshotDialog sd = new SnapshotDialog(shell.getDisplay(), element.getProjectResource(), ontologyId);
			File file = sd.load();
			// A null file means the dialog was cancelled; the action ends without opening the
			// view.
			if (file == null) return;
									
			// Each piece depends on the previous one: the graph needs the handler, and the layout
			// needs the graph. The chain stops at the first null.
			kch = snap.getKeyConceptsHandler(model, file);
			if (kch != null) {
				graph = snap.getAdvancedDAG(kch, model, projectId, ontologyId, file);
				if (graph != null) layout = snap.getLayout(graph, new AgeNameSorter(graph), file);
			} 
    			
    		// If any piece is missing, an error is shown and the action returns before the
    		// viewer's graph and layout are touched.
    		if (kch == null || graph == null || layout == null) {
    			MessageDialog.openError(shell, "KC-Viz error", "A problem occured in loading the selected snapshot.\n" +
    													   "It is possible that the selected ontology doesn't contain\n" +
    													   "any class of the snapshot.");
    			return;
    		}

			// Once a snapshot is loaded, the viewer's content is stored whenever it shows any project
			// or ontology, even the same one, so that it can be restored; a cancelled dialog or an
			// unreadable snapshot leaves the stored ones as they were.
			if (KCEViewer.isActive() && (KCEViewer.getProjectId() != null || KCEViewer.getOntologyId() != null)) {
				AdvancedDAG oldGraph = KCEViewer.getGraph();
				KeyConceptsHandler oldHandler = KCEViewer.getKeyConceptsHandler();
				DAGLayoutStrategy oldLayout = KCEViewer.getLayoutStrategy();

				if (oldGraph != null && oldHandler != null && oldLayout != null)
					new SnapshotHandler().addGraphAndHandlerToIndex (oldGraph, oldHandler, oldLayout);
			}
    		
    		// Graph and layout are set before the view is shown, so the loaded ones are already in
    		// place when visualizeElements runs.
    		KCEViewer.setRetrieved();
    		KCEViewer.setGraph(graph);
    		KCEViewer.setLayout(layout);
			
		} catch (NeOnCoreException e1) {
			// On a core exception the error is shown and the view is not opened.
			e1.printStackTrace();
			MessageDialog.openError(shell, "KC-Viz error", "A problem occurred in reading the selected ontology.");
			return;
		}
		
		IViewPart view = null;
		try {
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
