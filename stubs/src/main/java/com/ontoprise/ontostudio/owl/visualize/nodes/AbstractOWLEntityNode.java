/*
 * Stand-in for the OWL visualizer's entity node: a labelled image node for an OWL entity, whose id
 * is the entity's IRI and whose label is the entity's short name.
 */
package com.ontoprise.ontostudio.owl.visualize.nodes;

import org.eclipse.core.runtime.CoreException;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLEntity;

/**
 * A node for an OWL entity. The label is computed from guiRepresentation on each call, so a
 * subclass that overrides guiRepresentation changes the label drawn.
 */
public abstract class AbstractOWLEntityNode extends LabelImageNode {

	private OWLEntity entity = null;
	private String id = null;

	/**
	 * ontologyId and projectName name where the entity comes from; the stand-in does not keep
	 * them.
	 */
	public AbstractOWLEntityNode(OWLEntity entity, String ontologyId, String projectName, boolean isRoot) {
		this.entity = entity;
		this.id = entity.getIRI().toString();
		setIsRoot(isRoot);
	}

	/**
	 * An empty node, without entity or id.
	 */
	public AbstractOWLEntityNode() {
	}

	public OWLEntity getEntity() {
		return entity;
	}

	/**
	 * The entity's IRI.
	 */
	public String getId() {
		return id;
	}

	public String getLabel() {
		return guiRepresentation();
	}

	/**
	 * The entity's short name: the IRI's fragment (the part after '#' or the last '/'), or the
	 * whole IRI in angle brackets when it has none.
	 */
	public String guiRepresentation() {
		IRI iri = entity.getIRI();
		String fragment = iri.getFragment();
		return (fragment != null && fragment.length() > 0) ? fragment : iri.toQuotedString();
	}

	/**
	 * The name of the entity's kind, e.g. "Class".
	 */
	public String getNodeType() {
		return entity.getEntityType().getName();
	}

	/**
	 * Subclasses return a new empty node of their own class; this base has none to make.
	 */
	public Object create() throws CoreException {
		return null;
	}

	/**
	 * Whether the navigator may be asked to show the node's entity; the base says no.
	 */
	public boolean canBeNavigatedTo() {
		return false;
	}
}
