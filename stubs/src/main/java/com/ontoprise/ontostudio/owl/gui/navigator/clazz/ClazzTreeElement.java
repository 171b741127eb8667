/*
 * Stand-in for OntoStudio's ClazzTreeElement: the navigator element of a class of an ontology.
 */
package com.ontoprise.ontostudio.owl.gui.navigator.clazz;

import org.neontoolkit.gui.navigator.elements.AbstractOntologyTreeElement;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLEntity;

/**
 * A class shown in the navigator under its ontology.
 */
public class ClazzTreeElement extends AbstractOntologyTreeElement {

	private final OWLClass clazz;

	public ClazzTreeElement(OWLClass clazz, String ontologyUri, String projectName) {
		super(projectName, ontologyUri);
		this.clazz = clazz;
	}

	public OWLEntity getEntity() {
		return clazz;
	}
}
