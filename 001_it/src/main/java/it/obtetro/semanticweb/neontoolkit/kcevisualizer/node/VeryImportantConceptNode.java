/*
 * Defines the graph node for second-ranked concepts, using "Very important concept" as both icon
 * key and type string. BlueNodePainter matches this type and shifts the icon 8 pixels up and left,
 * just below the key-concept shift.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.node;

import com.ontoprise.ontostudio.owl.model.OWLModel;

import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;

import net.sourceforge.solralio.AdvancedDAG;

import org.eclipse.core.runtime.CoreException;
import org.semanticweb.owlapi.model.OWLEntity;

public class VeryImportantConceptNode extends AdvancedAbstractOWLEntityNode {
	
	/**
	 * Hands the entity, model, handler and graph to the superclass, which collects the superclass,
	 * subclass and individual levels and fetches the description before the icon is set here.
	 */
	public VeryImportantConceptNode(OWLEntity entity, String ontoId, String projectName,
			boolean isRoot, OWLModel model, KeyConceptsHandler handler, AdvancedDAG graph) {
		super(entity, ontoId, projectName, isRoot, model, handler, graph);
		this.setImage(KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Very important concept"));
	}

	public VeryImportantConceptNode(OWLEntity entity, String ontoId, String projectName,
			OWLModel model, KeyConceptsHandler handler, AdvancedDAG graph) {
		super(entity, ontoId, projectName, false, model, handler, graph);
		this.setImage(KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Very important concept"));
	}

	public VeryImportantConceptNode() {
		super();
		this.setImage(KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Very important concept"));
	}

	/**
	 * Must stay equal to the painter's string, or the 8-pixel shift is lost.
	 */
	public String getNodeType() {
		return "Very important concept";
	}
	
	public Object create() throws CoreException {
		return (new VeryImportantConceptNode());
	}
	
	public boolean canBeNavigatedTo() {
		return true;
	}
}
