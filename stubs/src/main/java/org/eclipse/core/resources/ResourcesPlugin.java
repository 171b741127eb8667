/*
 * Stand-in for the Eclipse workspace plug-in: the workspace is the folder given by
 * Platform.getLocation() and each of its folders is a project.
 */
package org.eclipse.core.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * Gives the workspace, read from the workspace folder at each call.
 */
public final class ResourcesPlugin {

	private static final IWorkspaceRoot root = new IWorkspaceRoot() {

		public IProject[] getProjects() {
			File[] folders = Platform.getLocation().toFile().listFiles(File::isDirectory);
			List<IProject> projects = new ArrayList<IProject>();
			if (folders != null) {
				Arrays.sort(folders);
				for (File folder : folders) {
					if (!folder.isHidden()) {
						projects.add(getProject(folder.getName()));
					}
				}
			}
			return projects.toArray(new IProject[projects.size()]);
		}

		public IProject getProject(String name) {
			// Handles of one name are never equal here, unlike Eclipse's.
			return () -> name;
		}
	};

	private ResourcesPlugin() {
	}

	public static IWorkspace getWorkspace() {
		return () -> root;
	}
}
