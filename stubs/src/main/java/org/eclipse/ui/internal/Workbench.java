/*
 * Stand-in for the Eclipse workbench: one window, whose page shows the registered views as
 * closable tabs in the window's view area. The host (or a test) registers the view classes and
 * gives the window's shell and view area.
 */
package org.eclipse.ui.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.ViewPart;

/**
 * The workbench, which is also its only window, that window's page and the (empty) help system.
 */
public final class Workbench implements IWorkbench, IWorkbenchWindow, IWorkbenchPage, IWorkbenchHelpSystem {

	private static final Workbench instance = new Workbench();

	private final Map<String, Class<?>> viewClasses = new HashMap<String, Class<?>>();
	private final Map<String, String> viewNames = new HashMap<String, String>();
	private final Map<String, ViewPart> openViews = new LinkedHashMap<String, ViewPart>();
	private Shell shell;
	private CTabFolder folder;

	private Workbench() {
	}

	public static Workbench getInstance() {
		return instance;
	}

	/**
	 * Registers a view class (a ViewPart with a public no-argument constructor) under its id; the
	 * name is its tab's text.
	 */
	public static void registerView(String id, String name, Class<?> viewClass) {
		instance.viewClasses.put(id, viewClass);
		instance.viewNames.put(id, name);
	}

	/**
	 * Gives the window: its shell, and the composite where views are shown (its layout is set
	 * here). Views opened in an earlier window are forgotten; close them first.
	 */
	public static void setWindow(Shell shell, Composite viewArea) {
		instance.shell = shell;
		instance.openViews.clear();
		viewArea.setLayout(new FillLayout());
		instance.folder = new CTabFolder(viewArea, SWT.BORDER);
		instance.folder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				event.doit = false;
				instance.hideView((IViewPart) event.item.getData());
			}
		});
	}

	/**
	 * Closes every open view.
	 */
	public static void closeViews() {
		for (ViewPart view : new ArrayList<ViewPart>(instance.openViews.values())) {
			instance.hideView(view);
		}
	}

	/**
	 * This is always this window, unlike Eclipse, which gives null when called off the UI thread.
	 */
	public IWorkbenchWindow getActiveWorkbenchWindow() {
		return this;
	}

	public IWorkbenchHelpSystem getHelpSystem() {
		return this;
	}

	public void setHelp(Control control, String contextId) {
	}

	public IWorkbenchPage getActivePage() {
		return this;
	}

	public Shell getShell() {
		return shell;
	}

	public IViewPart showView(String viewId) throws PartInitException {
		ViewPart view = openViews.get(viewId);
		if (view == null) {
			Class<?> viewClass = viewClasses.get(viewId);
			if (viewClass == null) {
				throw new PartInitException("No view is registered as " + viewId);
			}
			try {
				view = (ViewPart) viewClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new PartInitException("View " + viewId + " cannot be made: " + e);
			}
			CTabItem item = new CTabItem(folder, SWT.CLOSE);
			item.setText(viewNames.get(viewId));
			item.setData(view);
			Composite parent = new Composite(folder, SWT.NONE);
			parent.setLayout(new FillLayout());
			item.setControl(parent);
			openViews.put(viewId, view);
			// The view gets no init(IViewSite) call before createPartControl, unlike Eclipse,
			// which initialises its site first.
			view.createPartControl(parent);
			parent.layout(true, true);
		}
		for (CTabItem item : folder.getItems()) {
			if (item.getData() == view) {
				folder.setSelection(item);
			}
		}
		view.setFocus();
		return view;
	}

	public void hideView(IViewPart view) {
		openViews.values().remove(view);
		((ViewPart) view).dispose();
		for (CTabItem item : folder.getItems()) {
			if (item.getData() == view) {
				item.getControl().dispose();
				item.dispose();
			}
		}
	}
}
