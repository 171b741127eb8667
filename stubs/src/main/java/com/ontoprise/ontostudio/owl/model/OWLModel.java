/*
 * Stand-in for OntoStudio's OWLModel: the model of one ontology of a workspace project, answered
 * with the OWL API from the ontology loaded out of the project's .owl files.
 */
package com.ontoprise.ontostudio.owl.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.neontoolkit.core.exception.NeOnCoreException;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * The model of one ontology. Every answer is read from the ontology as it is at the call, so
 * changes made through the ontology's manager are seen at once. The axioms of imported ontologies
 * count only while the OWL model plug-in's SHOW_IMPORTED preference is true. The class hierarchy
 * is the asserted one between named classes; every returned set is a new one the caller may
 * change.
 */
public class OWLModel {

	private final OWLOntologyManager manager;
	private final String ontologyUri;
	private final String projectId;

	OWLModel(OWLOntologyManager manager, String ontologyUri, String projectId) {
		this.manager = manager;
		this.ontologyUri = ontologyUri;
		this.projectId = projectId;
	}

	public String getProjectId() throws NeOnCoreException {
		return projectId;
	}

	public String getOntologyURI() throws NeOnCoreException {
		return ontologyUri;
	}

	public OWLOntology getOntology() throws NeOnCoreException {
		return manager.getOntology(IRI.create(ontologyUri));
	}

	public OWLDataFactory getOWLDataFactory() throws NeOnCoreException {
		return manager.getOWLDataFactory();
	}

	/**
	 * The ontology, with its imports closure while SHOW_IMPORTED is true.
	 */
	private Set<OWLOntology> getOntologies() throws NeOnCoreException {
		if (OWLModelPlugin.getDefault().getPreferenceStore().getBoolean(OWLModelPlugin.SHOW_IMPORTED)) {
			return getOntology().getImportsClosure();
		}
		return Collections.singleton(getOntology());
	}

	/**
	 * The named classes of the ontology's signature, and owl:Thing.
	 */
	public Set<OWLClass> getAllClasses() throws NeOnCoreException {
		Set<OWLClass> result = new HashSet<OWLClass>();
		result.add(getOWLDataFactory().getOWLThing());
		for (OWLOntology ontology : getOntologies()) {
			result.addAll(ontology.getClassesInSignature());
		}
		return result;
	}

	/**
	 * The named classes, owl:Thing aside, that have no named superclass other than owl:Thing.
	 */
	public Set<OWLClass> getRootClasses() throws NeOnCoreException {
		Set<OWLClass> result = new HashSet<OWLClass>();
		for (OWLClass c : getAllClasses()) {
			if (!c.isOWLThing() && getSuperClassesInClassHierarchy(c.toStringID()).isEmpty()) {
				result.add(c);
			}
		}
		return result;
	}

	/**
	 * The named classes asserted to be direct subclasses of the class.
	 */
	public Set<OWLClass> getSubClasses(String classId) throws NeOnCoreException {
		return namedClasses(getOWLClass(classId).getSubClasses(getOntologies()));
	}

	/**
	 * The named classes, owl:Thing aside, asserted to be direct superclasses of the class.
	 */
	public Set<OWLClass> getSuperClassesInClassHierarchy(String classId) throws NeOnCoreException {
		Set<OWLClass> result = namedClasses(getOWLClass(classId).getSuperClasses(getOntologies()));
		result.remove(getOWLDataFactory().getOWLThing());
		return result;
	}

	/**
	 * The individuals asserted to be members of the class itself.
	 */
	public Set<OWLIndividual> getIndividuals(String classId) throws NeOnCoreException {
		return new HashSet<OWLIndividual>(getOWLClass(classId).getIndividuals(getOntologies()));
	}

	/**
	 * The object properties of the ontology's signature, and of the imported ontologies' when
	 * includeImported and SHOW_IMPORTED are true.
	 */
	public Set<OWLObjectProperty> getAllObjectProperties(boolean includeImported) throws NeOnCoreException {
		Set<OWLOntology> ontologies = includeImported ? getOntologies() : Collections.singleton(getOntology());
		Set<OWLObjectProperty> result = new HashSet<OWLObjectProperty>();
		for (OWLOntology ontology : ontologies) {
			result.addAll(ontology.getObjectPropertiesInSignature());
		}
		return result;
	}

	/**
	 * The models of the ontologies this one imports, directly or not; none while SHOW_IMPORTED is
	 * false.
	 */
	public Set<OWLModel> getAllImportedOntologies() throws NeOnCoreException {
		Set<OWLModel> result = new HashSet<OWLModel>();
		for (OWLOntology ontology : getOntologies()) {
			String uri = ontology.getOntologyID().getOntologyIRI().toString();
			if (!uri.equals(ontologyUri)) {
				result.add(new OWLModel(manager, uri, projectId));
			}
		}
		return result;
	}

	private OWLClass getOWLClass(String classId) throws NeOnCoreException {
		return getOWLDataFactory().getOWLClass(IRI.create(classId));
	}

	private static Set<OWLClass> namedClasses(Set<OWLClassExpression> expressions) {
		Set<OWLClass> result = new HashSet<OWLClass>();
		for (OWLClassExpression expression : expressions) {
			if (!expression.isAnonymous()) {
				result.add(expression.asOWLClass());
			}
		}
		return result;
	}
}
