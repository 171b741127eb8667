/*
 * Stand-in for the NeOn Toolkit's AbstractOntologyTreeElement: a navigator element that belongs
 * to an ontology of a workspace project.
 */
package org.neontoolkit.gui.navigator.elements;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * A navigator element of an ontology (the ontology itself, or something in it). It has no
 * abstract method, so an ontology's own element can be written as
 * {@code new AbstractOntologyTreeElement(projectName, ontologyUri) {}}.
 */
public abstract class AbstractOntologyTreeElement {

	private final String projectName;
	private final String ontologyUri;

	protected AbstractOntologyTreeElement(String projectName, String ontologyUri) {
		this.projectName = projectName;
		this.ontologyUri = ontologyUri;
	}

	public String getOntologyUri() {
		return ontologyUri;
	}

	public String getProjectName() {
		return projectName;
	}

	public IProject getProjectResource() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}
}
