package it.obtetro.semanticweb.neontoolkit.kcevisualizer;

import it.obtetro.host.Host;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.edge.RelationEdge;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.sourceforge.solralio.AdvancedDAG;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;
import org.semanticweb.owlapi.model.OWLClass;

/**
 * The example host opened on a workspace of two projects, zoo (zoo.owl) and farm (farm.owl), with
 * the plug-in of this module; what a test does goes through its navigator's right-click menu and
 * the widgets the plug-in opens.
 */
public class PlugInHost {

	public static final String ZOO = "http://example.org/zoo";
	public static final String FARM = "http://example.org/farm";

	public final Display display = Display.getDefault();
	public final Path workspace;
	public final Host host;
	public final Shell shell;

	public PlugInHost(Path workspace) throws Exception {
		this.workspace = workspace;
		for (String project : new String[] {"zoo", "farm"}) {
			Files.createDirectories(workspace.resolve(project));
			if (!Files.exists(workspace.resolve(project + "/" + project + ".owl")))
				Files.copy(PlugInHost.class.getResourceAsStream("/" + project + ".owl"), workspace.resolve(project + "/" + project + ".owl"));
		}
		host = new Host(workspace.toFile(), new File("plugin.xml"));
		shell = host.open(display);
		flush();
	}

	/**
	 * Runs the events waiting, such as the redraws the graph asks for.
	 */
	public void flush() {
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * The ontology's item in the navigator, or, with class names, the item of the last class
	 * reached by expanding each in turn.
	 */
	public TreeItem item(String ontology, String... classes) {
		TreeItem found = null;
		for (TreeItem project : find(shell, Tree.class).getItems())
			for (TreeItem item : project.getItems())
				if (item.getText().equals(ontology))
					found = item;
		for (String name : classes) {
			Event expand = new Event();
			expand.item = found;
			found.getParent().notifyListeners(SWT.Expand, expand);
			for (TreeItem child : found.getItems())
				if (child.getText().equals(name))
					found = child;
		}
		return found;
	}

	/**
	 * Chooses the right-click menu's item of that label on the navigator item.
	 */
	public void run(TreeItem item, String label) {
		Tree tree = item.getParent();
		tree.setSelection(item);
		Menu menu = tree.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem action : menu.getItems())
			if (action.getText().equals(label)) {
				select(action);
				flush();
				return;
			}
		throw new AssertionError("no action " + label);
	}

	public static void select(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	public KCEViewer view() throws Exception {
		return (KCEViewer) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(KCEViewer.ID);
	}

	/**
	 * The fragments of the IRIs the shown graph has nodes for.
	 */
	public static Set<String> shown() {
		return names(KCEViewer.getGraph());
	}

	public static Set<String> names(AdvancedDAG graph) {
		Set<String> result = new TreeSet<String>();
		for (Object node : graph.getNodes())
			result.add(name(node));
		return result;
	}

	/**
	 * The shown graph's edges, each as "From Type To".
	 */
	public static Set<String> edges() {
		Set<String> result = new TreeSet<String>();
		for (Object o : KCEViewer.getGraph().getEdges()) {
			RelationEdge edge = (RelationEdge) o;
			result.add(name(edge.getFrom()) + " " + edge.getType() + " " + name(edge.getTo()));
		}
		return result;
	}

	public static String name(Object node) {
		return ((LabelImageNode) node).getId().replaceAll(".*#", "");
	}

	/**
	 * The fragments of the IRIs of the last extraction's key concepts.
	 */
	public static Set<String> keyConcepts() {
		Set<String> result = new TreeSet<String>();
		for (OWLClass c : KCEViewer.getKeyConceptsHandler().getKeyConcepts())
			result.add(c.getIRI().getFragment());
		return result;
	}

	public static LabelImageNode node(String name) {
		for (Object node : KCEViewer.getGraph().getNodes())
			if (((LabelImageNode) node).getId().endsWith("#" + name))
				return (LabelImageNode) node;
		return null;
	}

	/**
	 * Answers the next window titled so, once it is open, as a person would: the modal dialogs the
	 * plug-in opens run their own event loops, which run this too.
	 */
	public void whenOpen(String title, Consumer<Shell> answer) {
		display.timerExec(50, new Runnable() {
			int tries = 200;

			public void run() {
				for (Shell open : display.getShells())
					if (title.equals(open.getText()) && open.isVisible()) {
						answer.accept(open);
						return;
					}
				if (--tries > 0)
					display.timerExec(50, this);
			}
		});
	}

	/**
	 * The first control of that class under the composite, with that text when one is given.
	 */
	public static <T extends Control> T find(Composite parent, Class<T> type, String... text) {
		return find(parent, type, control -> text.length == 0 || text[0].equals(textOf(control)));
	}

	/**
	 * The first control of that class under the composite that passes the test.
	 */
	public static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Composite) {
				T found = find((Composite) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static String textOf(Control control) {
		try {
			return (String) control.getClass().getMethod("getText").invoke(control);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	public void close() {
		shell.dispose();
		flush();
	}
}
