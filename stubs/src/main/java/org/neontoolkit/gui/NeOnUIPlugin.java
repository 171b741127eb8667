/*
 * Stand-in for the NeOn Toolkit's GUI plug-in: only its preference store, which views listen to.
 */
package org.neontoolkit.gui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The NeOn GUI plug-in, created on first use.
 */
public class NeOnUIPlugin extends AbstractUIPlugin {

	private static NeOnUIPlugin plugin;

	public static NeOnUIPlugin getDefault() {
		if (plugin == null) {
			plugin = new NeOnUIPlugin();
		}
		return plugin;
	}
}
