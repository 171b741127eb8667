package it.obtetro.semanticweb.neontoolkit.kcevisualizer.snapshot;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.exception.KCVizException;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal dialog over the named snapshots of one ontology of a project: load picks one, save
 * stores the shown graph under a new name, delete removes one. The snapshots of an ontology are
 * the NAME.kcv files of the folder .metadata/kcviz-snapshots/PROJECT/ONTOLOGY (the ontology id
 * URL-encoded) of the workspace, where SnapshotHandler also keeps its files.
 */
public class SnapshotDialog {

	public static final String LOAD = "Load snapshot";
	public static final String SAVE = "Save snapshot";
	public static final String DELETE = "Delete snapshot";

	private static final String EXTENSION = ".kcv";

	private Display display;
	private File folder;

	/**
	 * The file chosen when OK was pressed; null when the dialog was cancelled.
	 */
	private File result;

	public SnapshotDialog(Display display, IProject project, String ontologyId) {
		this.display = display;
		folder = new File(Platform.getLocation().toFile(), ".metadata" + File.separator + "kcviz-snapshots"
				+ File.separator + project.getName() + File.separator + URLEncoder.encode(ontologyId, StandardCharsets.UTF_8));
	}

	/**
	 * Returns the snapshot the user picks, or null when cancelled or when there is none.
	 */
	public File load() {
		return pick(LOAD);
	}

	/**
	 * Stores the shown graph, its key concepts and its layout under the name the user gives;
	 * returns the stored file, or null when cancelled or the store failed.
	 */
	public File save() {
		File file = open(SAVE, null);
		if (file != null) {
			// The folder may not exist before the first save of this ontology.
			folder.mkdirs();
			try {
				new SnapshotHandler().storeSnapshot(file, KCEViewer.getGraph(), KCEViewer.getKeyConceptsHandler(),
						KCEViewer.getLayoutStrategy());
			} catch (KCVizException e) {
				MessageDialog.openError(null, SAVE, e.getMessage());
				return null;
			}
		}
		return file;
	}

	/**
	 * Deletes the snapshot the user picks; returns it, or null when cancelled or there is none.
	 */
	public File delete() {
		File file = pick(DELETE);
		if (file != null) file.delete();
		return file;
	}

	/**
	 * Lets the user pick one of the saved snapshots, listed by name; returns its file, or null
	 * when cancelled or when there is none.
	 */
	private File pick(String title) {
		// Null when the folder does not exist yet, which is treated as no snapshots.
		String[] files = folder.list();
		String[] names = (files == null) ? new String[0] : Arrays.stream(files).filter(name -> name.endsWith(EXTENSION))
				.map(name -> name.substring(0, name.length() - EXTENSION.length())).sorted().toArray(String[]::new);
		if (names.length == 0) {
			MessageDialog.openInformation(null, title, "No snapshot of this ontology has been saved.");
			return null;
		}
		return open(title, names);
	}

	/**
	 * Opens the dialog titled title, with a list of the given names to pick from, or with a text
	 * field for a new name when names is null, and waits until it is closed. Returns the file of
	 * the picked or given name, or null when cancelled.
	 */
	private File open(final String title, String[] names) {
		// Reset, so a cancel returns null even after an earlier pick.
		result = null;
		final Shell shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setLayout(new GridLayout(1, false));

		final Scrollable input;
		if (names == null) {
			input = new Text(shell, SWT.SINGLE | SWT.BORDER);
		} else {
			org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(shell, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
			list.setItems(names);
			// The first name is selected, so OK works without a choice.
			list.select(0);
			input = list;
		}
		GridData inputData = new GridData(SWT.FILL, SWT.FILL, true, true);
		inputData.widthHint = 250;
		inputData.heightHint = (names == null) ? SWT.DEFAULT : 150;
		input.setLayoutData(inputData);

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(new GridLayout(2, true));
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		Button ok = new Button(buttons, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ok.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				String name;
				if (input instanceof Text) {
					name = ((Text) input).getText().trim();
				} else {
					String[] selection = ((org.eclipse.swt.widgets.List) input).getSelection();
					name = (selection.length == 0) ? "" : selection[0];
				}
				// An empty or blank name keeps the dialog open.
				if (name.isEmpty()) {
					MessageDialog.openError(shell, title, "Please give a snapshot name.");
					return;
				}
				result = new File(folder, name + EXTENSION);
				shell.dispose();
			}
		});
		// Enter presses OK.
		shell.setDefaultButton(ok);

		Button cancel = new Button(buttons, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				shell.dispose();
			}
		});

		shell.pack();
		shell.open();
		// Blocks in an event loop until OK, Cancel or the window's close disposes the shell. A
		// close leaves the result null.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		return result;
	}
}
