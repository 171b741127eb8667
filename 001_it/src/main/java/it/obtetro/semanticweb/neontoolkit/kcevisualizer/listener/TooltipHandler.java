package it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.AdvancedAbstractOWLEntityNode;

import net.sourceforge.solralio.Node;
import net.sourceforge.solralio.manipulator.contextandtooltip.IToolTipHandler;

/**
 * Gives the tooltip of a class node: its label, its direct subclasses and superclasses as shown
 * in the graph out of those in the ontology, its individuals and its score.
 */
public class TooltipHandler implements IToolTipHandler {

	public String getToolTipText(Node node) {
		// Nodes of any other type get no tooltip.
		if (!(node instanceof AdvancedAbstractOWLEntityNode)) return null;
		AdvancedAbstractOWLEntityNode owlNode = (AdvancedAbstractOWLEntityNode) node;

		return owlNode.getLabel() + "\n"
				+ "Subclasses shown: " + owlNode.getShownSubClasses() + "/" + owlNode.getSubClassesNumber() + "\n"
				+ "Superclasses shown: " + owlNode.getShownSuperClasses() + "/" + owlNode.getSuperClassesNumber() + "\n"
				+ "Individuals: " + owlNode.getAllIndividuals() + "\n"
				+ "Score: " + String.format("%.3f", Double.parseDouble(owlNode.getScore()));
	}
}
