package it.obtetro.semanticweb.neontoolkit.kcevisualizer.popup.actions;

import com.ontoprise.ontostudio.owl.gui.navigator.clazz.ClazzTreeElement;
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
import org.semanticweb.owlapi.model.OWLClass;

/**
 * This class implements a special action from the Ontology View and associates
 * all the operations to realize the fetching for data and the building of the
 * hierarchy of key-concepts, with a following visualization within the KC-Viz
 * view.
 */
public class ShowInKCViz implements IObjectActionDelegate {

	private ISelection selection;
	private Shell shell;
	private OWLModel model;

	/**
	 * Constructor.
	 */
	public ShowInKCViz() {
		super();
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	@Override
	public void run(IAction action) {
		// The selection must be a StructuredSelection whose first element is a ClazzTreeElement,
		// or the casts fail. It is null until selectionChanged has been called.
		ClazzTreeElement element = (ClazzTreeElement) ((StructuredSelection) selection)
				.getFirstElement();
		String ontologyId = element.getOntologyUri();
		String projectId = element.getProjectName();
		IViewPart view;

		// When the viewer is not active, the hierarchy is built or restored first. The check below
		// is repeated rather than written as an else, so if this call leaves the viewer active the
		// run carries on into that branch. Otherwise the error dialog is shown.
		if (!KCEViewer.isActive()) {
			doItAgainWithSelectedConcept(element, ontologyId, projectId,
					(OWLClass) element.getEntity());
		}

		if (KCEViewer.isActive()) {
			// The same ontology of the same project is already shown, so the class is only added
			// to the current view and nothing is rebuilt.
			if (ontologyId.equals(KCEViewer.getOntologyId())
					&& projectId.equals(KCEViewer.getProjectId())) {
				try {
				view = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage()
						.showView(KCEViewer.ID);
				} catch (PartInitException e) {
					return;
				}
				// checks for KCEViewer, because of conversion
				if (!(view instanceof KCEViewer)) {
					return;
				}

				KCEViewer kceView = (KCEViewer) view;

				kceView.addSelected((OWLClass) element.getEntity());
			} else {
				// A different ontology is about to replace the shown one. The current graph,
				// handler and layout are kept as a snapshot only when all three are non-null.
				AdvancedDAG oldGraph = KCEViewer.getGraph();
				KeyConceptsHandler oldHandler = KCEViewer
						.getKeyConceptsHandler();
				DAGLayoutStrategy oldLayout = KCEViewer.getLayoutStrategy();

				if (oldGraph != null && oldHandler != null && oldLayout != null) {
					new SnapshotHandler().addGraphAndHandlerToIndex(oldGraph, oldHandler,
							oldLayout);
				}

				doItAgainWithSelectedConcept(element, ontologyId, projectId,
						(OWLClass) element.getEntity());
			}
		} else {
			MessageDialog.openError(shell, "KC-Viz error",
					"KC-Viz view is not active.");
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Kept for run, which reads only this latest selection.
		this.selection = selection;
	}

	/**
	 * Performs the following steps: 1) looks for a snapshot of the session
	 * retrieving the current hierarchy of key-concepts and the current graph,
	 * which can have been saved; 2) the snapshot is removed from the
	 * SnapshotHandler index; 3) if no snapshot is saved, all the operations
	 * to extract and show the whole hierarchy of key-concepts are performed.
	 * 
	 * @param treeElement
	 *            the selected tree element
	 * @param ontologyId
	 *            the id of the ontology
	 * @param projectId
	 *            the id of the project active in the Project Explorer
	 * @param selectedClass
	 *            the selected class
	 */
	private void doItAgainWithSelectedConcept(ClazzTreeElement treeElement,
			String ontologyId, String projectId, OWLClass selectedClass) {
		KeyConceptsHandler kch = null;
		AdvancedDAG graph = null;
		DAGLayoutStrategy layout = null;
		SnapshotHandler snap = new SnapshotHandler();
		IViewPart view;

		try {
			IPreferenceStore store = KCEVisualizerPlugIn.getDefault()
					.getPreferenceStore();

			// The model is fetched before SHOW_IMPORTED is changed below.
			model = OWLModelFactory.getOWLModel(ontologyId, projectId);

			// This writes the OWL model plug-in's own preference, not a KC-Viz one.
			// useLocalOntology set to true hides imported entities there.
			if (store.getBoolean("useLocalOntology")) {
				OWLModelPlugin.getDefault().getPreferenceStore().setValue(
						OWLModelPlugin.SHOW_IMPORTED, false);
			} else {
				OWLModelPlugin.getDefault().getPreferenceStore().setValue(
						OWLModelPlugin.SHOW_IMPORTED, true);
			}

			// Restoring is all-or-nothing in sequence: the graph needs the handler and the layout
			// needs the graph.
			kch = snap.getKeyConceptsHandler(model, projectId, ontologyId);

			if (kch != null) {
				graph = snap.getAdvancedDAG(kch, model, projectId, ontologyId);

				if (graph != null) {
					AgeNameSorter sorter = new AgeNameSorter(graph);

					layout = snap
							.getLayout(graph, sorter, projectId, ontologyId);
				}
			}

			// The snapshot entry is removed whether or not it was used, so a partial snapshot is
			// dropped and the next call extracts again.
			snap.removeGraphAndHandlerFromIndex(projectId, ontologyId);

			// Any missing piece triggers a full extraction. The static graph and layout are
			// cleared first so the previous drawing is not reused.
			if (kch == null || graph == null || layout == null) {
				KCEViewer.setGraph(null);
				KCEViewer.setLayout(null);

				kch = new KeyConceptsHandler(model);
				kch.flush();

				// k is kcNumber minus conceptNumberForOptimalCoverage; for example 15 and 5 give
				// extract(15, 10). k goes negative when the second preference is larger, and is
				// passed on as is.
				int n = store
						.getInt("kcNumber");
				int k = n
						- store
								.getInt("conceptNumberForOptimalCoverage");

				kch.extract(n, k);
			} else {
				KCEViewer.setRetrieved();
				KCEViewer.setGraph(graph);
				KCEViewer.setLayout(layout);
			}
		} catch (NeOnCoreException e) {
			e.printStackTrace();
			MessageDialog.openError(shell, "KC-Viz error", "A problem occurred in reading the selected ontology.");
			return;
		}

		try {
			// The view is opened only after the handler, graph and layout statics are prepared.
			view = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView(
							KCEViewer.ID);
		} catch (PartInitException e) {
			return;
		}
		// checks for KCEViewer, because of conversion
		if (!(view instanceof KCEViewer)) {
			return;
		}

		KCEViewer kceView = (KCEViewer) view;

		kceView.visualizeElements(ontologyId, projectId, treeElement.getProjectResource(),
				kch, selectedClass);
	}
}
