/*
 * Stand-in for the Eclipse workspace's IWorkspaceRoot: the workspace folder and its projects.
 */
package org.eclipse.core.resources;

/**
 * The root of the workspace, holding its projects.
 */
public interface IWorkspaceRoot {

	/**
	 * The projects, one per folder of the workspace folder (hidden folders aside), by name.
	 */
	IProject[] getProjects();

	/**
	 * The project of that name, whether or not its folder exists.
	 */
	IProject getProject(String name);
}
