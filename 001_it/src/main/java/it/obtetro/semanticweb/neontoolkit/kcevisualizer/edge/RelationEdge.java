package it.obtetro.semanticweb.neontoolkit.kcevisualizer.edge;

import com.ontoprise.ontostudio.owl.model.OWLModel;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.AdvancedAbstractOWLEntityNode;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.sourceforge.solralio.Edge;
import net.sourceforge.solralio.Node;

import org.neontoolkit.core.exception.NeOnCoreException;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLObjectProperty;

/**
 * An edge of the shown graph: is-a (Direct or Indirect) from a subclass to its superclass, or
 * Domain/Range from a domain class to a range class of some object properties, whose IRIs it
 * keeps. Two edges are equal when they have the same ends and the same type.
 */
public class RelationEdge extends Edge {

	public enum EdgeType {Direct, Indirect, Domain, Range}

	private EdgeType type;

	/**
	 * The IRIs of the object properties linking the two ends; always empty for is-a edges.
	 */
	private Set<String> property = new HashSet<String>();

	public RelationEdge(Node from, Node to, EdgeType type) {
		super(from, to);
		this.type = type;
		// Called after type is set, because flush reads it to decide whether to look up
		// properties.
		flush();
	}

	public EdgeType getType() {
		return type;
	}

	public Set<String> getProperty() {
		return property;
	}

	/**
	 * Recomputes, for a Domain or Range edge, the object properties (imported ontologies
	 * included) having the from class among their domains and the to class among their ranges.
	 */
	public void flush() {
		// A new set each time, so a set returned earlier by getProperty no longer reflects the
		// edge.
		property = new HashSet<String>();
		if (type != EdgeType.Domain && type != EdgeType.Range) return;

		// Domain and Range edges need both ends to be AdvancedAbstractOWLEntityNode, or these
		// casts throw.
		OWLModel model = ((AdvancedAbstractOWLEntityNode) getFrom()).getModel();
		try {
			OWLClass domain = model.getOWLDataFactory().getOWLClass(IRI.create(((AdvancedAbstractOWLEntityNode) getFrom()).getId()));
			OWLClass range = model.getOWLDataFactory().getOWLClass(IRI.create(((AdvancedAbstractOWLEntityNode) getTo()).getId()));
			Set<OWLModel> models = new HashSet<OWLModel>(model.getAllImportedOntologies());
			models.add(model);

			for (OWLObjectProperty currentProperty : model.getAllObjectProperties(true)) {
				Set<OWLClassExpression> domains = new HashSet<OWLClassExpression>();
				Set<OWLClassExpression> ranges = new HashSet<OWLClassExpression>();
				for (OWLModel currentModel : models) {
					domains.addAll(currentProperty.getDomains(currentModel.getOntology()));
					ranges.addAll(currentProperty.getRanges(currentModel.getOntology()));
				}
				// Only named classes match; a property whose domain or range is a complex
				// expression never links these ends.
				if (domains.contains(domain) && ranges.contains(range))
					property.add(currentProperty.toStringID());
			}
		} catch (NeOnCoreException e) {}
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof RelationEdge)) return false;
		RelationEdge edge = (RelationEdge) other;
		// The property IRIs play no part in equality, so edges differing only in properties are
		// equal.
		return getFrom().equals(edge.getFrom()) && getTo().equals(edge.getTo()) && type == edge.type;
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, so equal edges hash alike.
		return Objects.hash(getFrom(), getTo(), type);
	}
}
