package it.obtetro.semanticweb.neontoolkit.kcevisualizer;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.snapshot.SnapshotHandler;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle activator: gives the shared instance, its preference store and its images, and
 * loads the snapshot index on start and stores it on stop.
 */
public class KCEVisualizerPlugIn extends AbstractUIPlugin {

	// The shared instance, the one the host creates
	private static KCEVisualizerPlugIn plugin;

	public KCEVisualizerPlugIn() {
		// getDefault returns null until the host has created the instance.
		plugin = this;
	}

	public static KCEVisualizerPlugIn getDefault() {
		return plugin;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Runs after super.start, so the bundle is fully started when the index is loaded.
		new SnapshotHandler().loadIndex();
	}

	public void stop(BundleContext context) throws Exception {
		// Stores the index before super.stop, while the bundle is still active.
		new SnapshotHandler().storeIndex();
		super.stop(context);
	}

	/**
	 * The plug-in ships no icon files, so each importance gets a filled circle of its own shade of
	 * blue, as wide as twice the offset BlueNodePainter draws it at, and undo/redo get blank
	 * images.
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		reg.put("Key concept", circle(20, new RGB(0, 0, 160)));
		reg.put("Very important concept", circle(16, new RGB(40, 90, 220)));
		reg.put("Quite important concept", circle(14, new RGB(100, 150, 240)));
		reg.put("Not-so-important concept", circle(10, new RGB(170, 200, 250)));
		reg.put("undo", circle(0, null));
		reg.put("redo", circle(0, null));
		reg.put("undo_micro", circle(0, null));
		reg.put("redo_micro", circle(0, null));
	}

	/**
	 * A filled circle of the given diameter on a transparent background; a diameter of 0 gives a
	 * blank 16x16 image.
	 */
	private static ImageDescriptor circle(int diameter, RGB colour) {
		int size = (diameter == 0) ? 16 : diameter;
		ImageData data = new ImageData(size, size, 8,
				new PaletteData(new RGB[] { new RGB(255, 255, 255), (colour == null) ? new RGB(255, 255, 255) : colour }));
		// Palette index 0 is transparent, so only the pixels inside the circle show.
		data.transparentPixel = 0;
		double r = diameter / 2.0;
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				// Tests pixel centres; e.g. diameter 20 gives r = 10, and corner pixel (0, 0) at
				// (-9.5, -9.5) falls outside.
				double dx = x + 0.5 - r, dy = y + 0.5 - r;
				data.setPixel(x, y, (dx * dx + dy * dy <= r * r) ? 1 : 0);
			}
		}
		return ImageDescriptor.createFromImageData(data);
	}
}
