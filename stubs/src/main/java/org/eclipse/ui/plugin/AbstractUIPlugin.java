/*
 * Stand-in for the Eclipse workbench's AbstractUIPlugin: a plug-in whose id is its package name,
 * with a preference store saved in the workspace folder, whose defaults are read from the
 * plug-in's DefaultScope node (the node the preference initializers fill), and an image registry.
 */
package org.eclipse.ui.plugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public abstract class AbstractUIPlugin {

	private PreferenceStore preferenceStore = null;
	private ImageRegistry imageRegistry = null;

	/**
	 * The plug-in id, which is also the name of its preference node.
	 */
	public String getPluginId() {
		return getClass().getPackage().getName();
	}

	public void start(BundleContext context) throws Exception {
	}

	/**
	 * Saves the preference store.
	 */
	public void stop(BundleContext context) throws Exception {
		if (preferenceStore != null && preferenceStore.needsSaving()) {
			preferenceStore.save();
		}
	}

	/**
	 * Created on first use: the values saved in the workspace, over the defaults of the plug-in's
	 * DefaultScope node as they are then.
	 */
	public IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			File file = new File(Platform.getLocation().toFile(), ".metadata/" + getPluginId() + ".prefs");
			file.getParentFile().mkdirs();
			preferenceStore = new PreferenceStore(file.getPath());
			try {
				if (file.exists()) {
					preferenceStore.load();
				}
				// Defaults are copied once, so later default changes are missed; Eclipse's scoped
				// store reads the default scope on each lookup.
				Preferences defaults = new DefaultScope().getNode(getPluginId());
				for (String key : defaults.keys()) {
					preferenceStore.setDefault(key, defaults.get(key, ""));
				}
			} catch (IOException | BackingStoreException e) {
				e.printStackTrace();
			}
		}
		return preferenceStore;
	}

	public ImageRegistry getImageRegistry() {
		if (imageRegistry == null) {
			imageRegistry = new ImageRegistry();
			initializeImageRegistry(imageRegistry);
		}
		return imageRegistry;
	}

	/**
	 * Called once, when the image registry is first asked for.
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
	}

	public IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}
}
