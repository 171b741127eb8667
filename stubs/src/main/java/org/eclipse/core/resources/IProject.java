/*
 * Stand-in for the Eclipse workspace's IProject: a project is a folder of the workspace folder.
 */
package org.eclipse.core.resources;

/**
 * A workspace project, known by its folder name.
 */
public interface IProject {

	String getName();
}
