/*
 * Stand-in for the Eclipse runtime's Platform: the workspace location is the folder the host was
 * started on.
 */
package org.eclipse.core.runtime;

import java.io.File;

public final class Platform {

	private static IPath location = new Path(new File("workspace").getAbsolutePath());

	private Platform() {
	}

	public static IPath getLocation() {
		return location;
	}

	/**
	 * Set by the host before the plug-ins are started.
	 */
	public static void setLocation(File folder) {
		// Eclipse's Platform lacks this setter.
		location = new Path(folder.getAbsolutePath());
	}
}
