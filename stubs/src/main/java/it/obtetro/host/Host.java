/*
 * The example host: it does the host application's part for the plug-in, and no more. It opens a
 * window with a navigator (the workspace's projects, their ontologies, each ontology's classes)
 * and a view area, reads the plug-in's plugin.xml and META-INF/MANIFEST.MF to register its views,
 * right-click actions, preference pages and preference initializers, starts the plug-in, and
 * stops it when the window closes.
 */
package it.obtetro.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.neontoolkit.core.exception.NeOnCoreException;
import org.neontoolkit.gui.navigator.elements.AbstractOntologyTreeElement;
import org.semanticweb.owlapi.model.OWLClass;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ontoprise.ontostudio.owl.gui.navigator.clazz.ClazzTreeElement;
import com.ontoprise.ontostudio.owl.model.OWLModel;
import com.ontoprise.ontostudio.owl.model.OWLModelFactory;

/**
 * The example host. {@code main} takes the workspace folder (made when missing); each of its
 * folders is a project and each .owl file in a project an ontology. The plug-in's plugin.xml is
 * the file named by the system property {@code host.plugin}, else plugin.xml in the working
 * folder, else 001_it/plugin.xml; its manifest is META-INF/MANIFEST.MF beside it. The plug-in's
 * classes are found on the class path.
 */
public class Host {

	private final Document pluginXml;
	private final String activator;
	private final Map<String, IObjectActionDelegate> delegates = new HashMap<String, IObjectActionDelegate>();
	private AbstractUIPlugin plugin;
	private Shell shell;

	/**
	 * The navigator, as the part the right-click actions are given.
	 */
	private final IWorkbenchPart navigator = () -> () -> shell;

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: Host <workspace folder>");
			return;
		}
		String path = System.getProperty("host.plugin");
		File pluginXml = new File(path != null ? path : "plugin.xml");
		if (!pluginXml.exists()) {
			pluginXml = new File("001_it/plugin.xml");
		}
		Display display = new Display();
		Shell shell = new Host(new File(args[0]), pluginXml).open(display);
		while (!shell.isDisposed()) {
			// As the workbench does, a failure in an event is reported and the window goes on.
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		display.dispose();
	}

	/**
	 * Sets the workspace folder and reads the plug-in's plugin.xml and manifest.
	 */
	public Host(File workspace, File pluginXml) throws Exception {
		workspace.mkdirs();
		Platform.setLocation(workspace);
		this.pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pluginXml);
		File manifest = new File(pluginXml.getAbsoluteFile().getParentFile(), "META-INF/MANIFEST.MF");
		try (InputStream in = new FileInputStream(manifest)) {
			activator = new Manifest(in).getMainAttributes().getValue("Bundle-Activator");
		}
	}

	/**
	 * Runs the preference initializers, starts the plug-in, and opens the window, returning its
	 * shell without running the event loop. Disposing the shell closes the open views and stops
	 * the plug-in.
	 */
	public Shell open(Display display) throws Exception {
		for (Element initializer : elements("org.eclipse.core.runtime.preferences", "initializer")) {
			((AbstractPreferenceInitializer) create(initializer.getAttribute("class"))).initializeDefaultPreferences();
		}
		plugin = (AbstractUIPlugin) create(activator);
		// start gets null where an OSGi framework passes the bundle's context.
		plugin.start(null);

		shell = new Shell(display);
		shell.setText("Example host - " + Platform.getLocation());
		shell.setLayout(new FillLayout());
		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
		Tree tree = new Tree(sash, SWT.BORDER | SWT.SINGLE);
		Composite viewArea = new Composite(sash, SWT.NONE);
		sash.setWeights(1, 3);
		Workbench.setWindow(shell, viewArea);
		for (Element view : elements("org.eclipse.ui.views", "view")) {
			Workbench.registerView(view.getAttribute("id"), view.getAttribute("name"),
					Class.forName(view.getAttribute("class")));
		}
		fillNavigator(tree);
		tree.setMenu(createPopupMenu(tree));
		shell.setMenuBar(createWindowMenu());
		shell.addListener(SWT.Dispose, e -> close());
		shell.setSize(1200, 800);
		shell.open();
		return shell;
	}

	private void close() {
		Workbench.closeViews();
		try {
			plugin.stop(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The projects and their ontologies; an ontology's classes are added when it is expanded.
	 */
	private void fillNavigator(Tree tree) {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			TreeItem projectItem = new TreeItem(tree, SWT.NONE);
			projectItem.setText(project.getName());
			projectItem.setData(project);
			for (String uri : OWLModelFactory.getOntologyURIs(project.getName())) {
				TreeItem ontologyItem = new TreeItem(projectItem, SWT.NONE);
				ontologyItem.setText(uri);
				ontologyItem.setData(new AbstractOntologyTreeElement(project.getName(), uri) {
				});
				new TreeItem(ontologyItem, SWT.NONE);
			}
		}
		tree.addListener(SWT.Expand, e -> expand((TreeItem) e.item));
	}

	/**
	 * Replaces the empty child of an ontology or class item by the root classes or the
	 * subclasses.
	 */
	private void expand(TreeItem item) {
		if (item.getItemCount() != 1 || item.getItem(0).getData() != null) {
			return;
		}
		item.getItem(0).dispose();
		AbstractOntologyTreeElement element = (AbstractOntologyTreeElement) item.getData();
		try {
			OWLModel model = OWLModelFactory.getOWLModel(element.getOntologyUri(), element.getProjectName());
			TreeSet<OWLClass> classes = new TreeSet<OWLClass>(element instanceof ClazzTreeElement
					? model.getSubClasses(((ClazzTreeElement) element).getEntity().toStringID())
					: model.getRootClasses());
			for (OWLClass c : classes) {
				TreeItem classItem = new TreeItem(item, SWT.NONE);
				classItem.setText(c.getIRI().getFragment());
				classItem.setData(new ClazzTreeElement(c, element.getOntologyUri(), element.getProjectName()));
				if (!model.getSubClasses(c.toStringID()).isEmpty()) {
					new TreeItem(classItem, SWT.NONE);
				}
			}
		} catch (NeOnCoreException e) {
			MessageDialog.openError(shell, "Navigator", e.getMessage());
		}
	}

	/**
	 * The right-click menu: the actions contributed to the selected element's class.
	 */
	private Menu createPopupMenu(Tree tree) {
		Menu menu = new Menu(tree);
		menu.addListener(SWT.Show, e -> {
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			if (tree.getSelectionCount() == 0) {
				return;
			}
			Object element = tree.getSelection()[0].getData();
			for (Element contribution : elements("org.eclipse.ui.popupMenus", "objectContribution")) {
				if (isInstance(contribution.getAttribute("objectClass"), element) && isVisible(contribution, element)) {
					for (Element action : children(contribution, "action")) {
						MenuItem item = new MenuItem(menu, SWT.PUSH);
						item.setText(action.getAttribute("label"));
						item.addListener(SWT.Selection, event -> runAction(action, element));
					}
				}
			}
		});
		return menu;
	}

	/**
	 * Runs a contributed action on the element, as the workbench does: one delegate per action
	 * class, given the part, then the selection, then run.
	 */
	private void runAction(Element actionElement, Object element) {
		IObjectActionDelegate delegate = delegates.computeIfAbsent(actionElement.getAttribute("class"),
				c -> (IObjectActionDelegate) create(c));
		IAction action = new Action(actionElement.getAttribute("label")) {
		};
		action.setId(actionElement.getAttribute("id"));
		delegate.setActivePart(action, navigator);
		delegate.selectionChanged(action, new StructuredSelection(element));
		delegate.run(action);
	}

	/**
	 * Whether the contribution's visibility test holds for the element; only the tests plugin.xml
	 * uses are read: objectClass, and not.
	 */
	private static boolean isVisible(Element contribution, Object element) {
		for (Element visibility : children(contribution, "visibility")) {
			if (!test(children(visibility, null).get(0), element)) {
				return false;
			}
		}
		return true;
	}

	private static boolean test(Element expression, Object element) {
		if (expression.getTagName().equals("not")) {
			return !test(children(expression, null).get(0), element);
		}
		return isInstance(expression.getAttribute("name"), element);
	}

	/**
	 * The Window menu: Show view (the registered views) and Preferences.
	 */
	private Menu createWindowMenu() {
		Menu bar = new Menu(shell, SWT.BAR);
		MenuItem window = new MenuItem(bar, SWT.CASCADE);
		window.setText("&Window");
		Menu windowMenu = new Menu(shell, SWT.DROP_DOWN);
		window.setMenu(windowMenu);
		MenuItem showView = new MenuItem(windowMenu, SWT.CASCADE);
		showView.setText("Show &view");
		Menu views = new Menu(shell, SWT.DROP_DOWN);
		showView.setMenu(views);
		for (Element view : elements("org.eclipse.ui.views", "view")) {
			MenuItem item = new MenuItem(views, SWT.PUSH);
			item.setText(view.getAttribute("name"));
			item.addListener(SWT.Selection, e -> {
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(view.getAttribute("id"));
				} catch (PartInitException ex) {
					MessageDialog.openError(shell, "Show view", ex.getMessage());
				}
			});
		}
		MenuItem preferences = new MenuItem(windowMenu, SWT.PUSH);
		preferences.setText("&Preferences...");
		preferences.addListener(SWT.Selection, e -> createPreferenceDialog().open());
		return bar;
	}

	/**
	 * A preference dialog (not yet open) with the plug-in's pages, each under its category page;
	 * as in the workbench, a page is made when it is first shown.
	 */
	public PreferenceDialog createPreferenceDialog() {
		PreferenceManager manager = new PreferenceManager();
		Map<String, PreferenceNode> nodes = new HashMap<String, PreferenceNode>();
		for (Element page : elements("org.eclipse.ui.preferencePages", "page")) {
			PreferenceNode node = new PreferenceNode(page.getAttribute("id"), page.getAttribute("name"), null, null) {
				public void createPage() {
					IPreferencePage preferencePage = (IPreferencePage) create(page.getAttribute("class"));
					if (preferencePage instanceof IWorkbenchPreferencePage) {
						((IWorkbenchPreferencePage) preferencePage).init(PlatformUI.getWorkbench());
					}
					preferencePage.setTitle(page.getAttribute("name"));
					setPage(preferencePage);
				}
			};
			PreferenceNode category = nodes.get(page.getAttribute("category"));
			if (category != null) {
				category.add(node);
			} else {
				manager.addToRoot(node);
			}
			nodes.put(page.getAttribute("id"), node);
		}
		return new PreferenceDialog(shell, manager);
	}

	/**
	 * The elements of that tag in the extensions of that extension point, in file order.
	 */
	private List<Element> elements(String point, String tag) {
		List<Element> result = new ArrayList<Element>();
		NodeList extensions = pluginXml.getElementsByTagName("extension");
		for (int i = 0; i < extensions.getLength(); i++) {
			Element extension = (Element) extensions.item(i);
			if (extension.getAttribute("point").equals(point)) {
				result.addAll(children(extension, tag));
			}
		}
		return result;
	}

	/**
	 * The child elements of that tag, or all of them when the tag is null.
	 */
	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (tag == null || ((Element) child).getTagName().equals(tag))) {
				result.add((Element) child);
			}
		}
		return result;
	}

	/**
	 * Only the no-argument constructor is called; unlike Eclipse's createExecutableExtension,
	 * setInitializationData is never called on an IExecutableExtension.
	 */
	private static Object create(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isInstance(String className, Object object) {
		try {
			return Class.forName(className).isInstance(object);
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
