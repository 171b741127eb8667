/*
 * Stand-in for the ontology visualizer plug-in: its preference store and the configurator of the
 * graph pane for an ontology language.
 */
package org.neontoolkit.ontovisualize;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The visualizer plug-in, created on first use.
 */
public class OntovisualizePlugin extends AbstractUIPlugin {

	private static OntovisualizePlugin plugin = null;

	private VisualizerConfigurator configurator = new VisualizerConfigurator();

	public static OntovisualizePlugin getDefault() {
		if (plugin == null) {
			plugin = new OntovisualizePlugin();
		}
		return plugin;
	}

	/**
	 * The stand-in has one configurator, for OWL, which it gives for any language.
	 */
	public VisualizerConfigurator getVisualizerConfigurator(String language) {
		return configurator;
	}
}
