/*
 * Stand-in for the Eclipse workspace's IWorkspace.
 */
package org.eclipse.core.resources;

/**
 * The workspace, whose folder is the platform's location.
 */
public interface IWorkspace {

	IWorkspaceRoot getRoot();
}
