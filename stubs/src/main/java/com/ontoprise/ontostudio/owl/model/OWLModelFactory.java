/*
 * Stand-in for OntoStudio's OWLModelFactory: gives the model of an ontology of a workspace project.
 * A project is a folder of the workspace folder and its ontologies are the .owl files in it,
 * each known by its ontology IRI.
 */
package com.ontoprise.ontostudio.owl.model;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Platform;
import org.neontoolkit.core.exception.NeOnCoreException;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.util.AutoIRIMapper;

/**
 * Keeps one ontology manager per project folder, which maps the ontology IRIs to the project's
 * .owl files, so an ontology and its imports from the same folder are loaded once and shared.
 */
public final class OWLModelFactory {

	private static final Map<File, AutoIRIMapper> mappers = new HashMap<File, AutoIRIMapper>();
	private static final Map<File, OWLOntologyManager> managers = new HashMap<File, OWLOntologyManager>();

	private OWLModelFactory() {
	}

	/**
	 * The model of the ontology, loaded from the project's files on first use.
	 * 
	 * @throws NeOnCoreException when the project has no .owl file of that ontology IRI, or it
	 *             does not load
	 */
	public static OWLModel getOWLModel(String ontologyUri, String projectName) throws NeOnCoreException {
		File folder = getProjectFolder(projectName);
		OWLOntologyManager manager = managers.get(folder);
		if (manager == null) {
			manager = OWLManager.createOWLOntologyManager();
			manager.addIRIMapper(getMapper(folder));
			managers.put(folder, manager);
		}
		IRI iri = IRI.create(ontologyUri);
		if (manager.getOntology(iri) == null) {
			if (getMapper(folder).getDocumentIRI(iri) == null) {
				throw new NeOnCoreException("No ontology " + ontologyUri + " in project " + projectName);
			}
			try {
				manager.loadOntology(iri);
			} catch (OWLOntologyCreationException e) {
				throw new NeOnCoreException(e);
			}
		}
		return new OWLModel(manager, ontologyUri, projectName);
	}

	/**
	 * For the host's navigator: the ontology IRIs of the project's .owl files, in order.
	 */
	public static Set<String> getOntologyURIs(String projectName) {
		Set<String> result = new TreeSet<String>();
		for (IRI iri : getMapper(getProjectFolder(projectName)).getOntologyIRIs()) {
			result.add(iri.toString());
		}
		return result;
	}

	private static File getProjectFolder(String projectName) {
		return new File(Platform.getLocation().toFile(), projectName).getAbsoluteFile();
	}

	private static AutoIRIMapper getMapper(File folder) {
		AutoIRIMapper mapper = mappers.get(folder);
		if (mapper == null) {
			mapper = new AutoIRIMapper(folder, false);
			mapper.setFileExtensions(Collections.singleton(".owl"));
			mappers.put(folder, mapper);
		}
		return mapper;
	}
}
