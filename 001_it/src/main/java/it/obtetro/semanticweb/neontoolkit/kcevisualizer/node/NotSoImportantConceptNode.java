/*
 * Defines the graph node for the lowest-ranked concepts, with "Not-so-important concept" as both
 * icon key and type string. BlueNodePainter matches none of its named types against this string,
 * so these nodes take its fallback icon shift of 5 pixels up and left.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.node;

import com.ontoprise.ontostudio.owl.model.OWLModel;

import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;

import net.sourceforge.solralio.AdvancedDAG;

import org.eclipse.core.runtime.CoreException;
import org.semanticweb.owlapi.model.OWLEntity;

public class NotSoImportantConceptNode extends AdvancedAbstractOWLEntityNode  {
	
	public NotSoImportantConceptNode(OWLEntity entity, String ontoId, String projectName,
			boolean isRoot, OWLModel model, KeyConceptsHandler handler, AdvancedDAG graph) {
		super(entity, ontoId, projectName, isRoot, model, handler, graph);
		this.setImage(KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Not-so-important concept"));
	}

	/**
	 * Passes isRoot as false, so this form builds non-root nodes; the superclass still counts the
	 * class's relations and fetches its description from the handler before the icon is set.
	 */
	public NotSoImportantConceptNode(OWLEntity entity, String ontoId, String projectName,
			OWLModel model, KeyConceptsHandler handler, AdvancedDAG graph) {
		super(entity, ontoId, projectName, false, model, handler, graph);
		this.setImage(KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Not-so-important concept"));
	}

	public NotSoImportantConceptNode() {
		super();
		this.setImage(KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Not-so-important concept"));
	}
	
	public String getNodeType() {
		return "Not-so-important concept";
	}
	
	public Object create() throws CoreException {
		return (new NotSoImportantConceptNode());
	}
	
	public boolean canBeNavigatedTo() {
		return true;
	}

}
