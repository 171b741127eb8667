/*
 * Defines the graph node for the top-ranked concepts, an AdvancedAbstractOWLEntityNode whose icon
 * key and type string are both "Key concept". BlueNodePainter reads getNodeType to place the icon,
 * shifting it 10 pixels up and left, the largest shift of the four node kinds.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.node;

import com.ontoprise.ontostudio.owl.model.OWLModel;

import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;

import net.sourceforge.solralio.AdvancedDAG;

import org.eclipse.core.runtime.CoreException;
import org.semanticweb.owlapi.model.OWLEntity;

public class KeyConceptNode extends AdvancedAbstractOWLEntityNode {
	
	public KeyConceptNode(OWLEntity entity, String ontoId, String projectName,
			boolean isRoot, OWLModel model, KeyConceptsHandler handler, AdvancedDAG graph) {
		super(entity, ontoId, projectName, isRoot, model, handler, graph);
		this.setImage(KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Key concept"));
	}

	public KeyConceptNode(OWLEntity entity, String ontoId, String projectName,
			OWLModel model, KeyConceptsHandler handler, AdvancedDAG graph) {
		super(entity, ontoId, projectName, false, model, handler, graph);
		this.setImage(KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Key concept"));
	}
	
	public KeyConceptNode() {
		super();
		this.setImage(KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Key concept"));
	}

	/**
	 * Must match the string BlueNodePainter compares against; any other text drops the node to the
	 * painter's 5-pixel fallback.
	 */
	public String getNodeType() {
		return "Key concept";
	}

	/**
	 * Uses the no-argument constructor, so the new node has its icon but no model, handler or
	 * relation counts.
	 */
	public Object create() throws CoreException {
		return (new KeyConceptNode());
	}

	public boolean canBeNavigatedTo() {
		return true;
	}
}
