/*
 * Exercises the right-click menu that OperationPopupMenu builds for a node or for empty space on
 * the zoo summary: inspect, expand, hide, hide others, refresh and de-highlight. Each test runs
 * the extraction again and stores the view in a static field that the static helpers use. Menus
 * are built directly rather than shown on screen; an item is found by its text, searching down
 * through sub-menus, and fired with a Selection event. Some operations open a shell titled with
 * the node's label, whose button press() then fires. The refresh test edits the shared ontology
 * and reverts every change in a finally block, so later tests see the original model.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer;

import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.ZOO;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.edges;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.name;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.node;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ontoprise.ontostudio.owl.model.OWLModelFactory;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.TooltipHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.AdvancedAbstractOWLEntityNode;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.popup.OperationPopupMenu;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;
import org.semanticweb.owlapi.model.AddAxiom;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyChange;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.RemoveAxiom;
import org.semanticweb.owlapi.util.OWLEntityRemover;

/**
 * The operations of a node's right-click menu on the zoo summary (Animal, Mammal, Cat, Dog,
 * Bird, Eagle, Penguin, Fish, Reptile, Place, Zoo, Habitat, Person, Keeper, Visitor, Thing).
 */
class NodePopupTest extends HostTest {

	static KCEViewer view;


	@BeforeEach
	void extract() throws Exception {
		host.run(host.item(ZOO), "Extract key-concepts");
		view = host.view();
	}

	@Test
	void inspectShowsTheCountsScoreAndDescriptionOfTheNode() {
		// The cast gives access to getScore and getDescription, which the dialog text is compared
		// against.
		AdvancedAbstractOWLEntityNode mammal = (AdvancedAbstractOWLEntityNode) node("Mammal");
		List<String> seen = new ArrayList<String>();
		// The answer is registered before choosing Inspect, because the dialog is modal and
		// choose() returns only after the timer has read its labels and pressed OK.
		host.whenOpen(mammal.getLabel(), shell -> {
			seen.addAll(texts(shell));
			PlugInHost.select(PlugInHost.find(shell, Button.class, "OK"));
		});
		choose("Mammal", "Inspect");

		// The dialog's labels are joined with newlines, so one contains() check can match any of
		// them.
		String text = String.join("\n", seen);
		assertTrue(text.contains("Subclasses shown: 2/4"), text);
		assertTrue(text.contains("Superclasses shown: 1/1"), text);
		assertTrue(text.contains("Individuals: 2"), text);
		// a class's own individuals count too: rex is a Dog
		assertTrue(new TooltipHandler().getToolTipText(node("Dog")).contains("Individuals: 1"));
		// The score is shown to three decimals in the default locale; for example, "0.51234"
		// appears as "0.512".
		assertTrue(text.contains("Score: " + String.format("%.3f", Double.parseDouble(mammal.getScore()))), text);
		assertTrue(text.contains(mammal.getDescription()), text);
	}

	@Test
	void expandShowsTheSubclassesUnderTheNodeWithIsAEdges() {
		// Choosing Expand opens a shell titled Mammal, and the expansion happens only when that
		// shell's Expand button is pressed.
		choose("Mammal", "Expand");
		press(node("Mammal").getLabel(), "Expand");

		assertTrue(shown().containsAll(List.of("Horse", "Whale")), shown().toString());
		assertTrue(edges().containsAll(List.of("Horse Direct Mammal", "Whale Direct Mammal")), edges().toString());
		// A greater y means the new subclasses are drawn below Mammal.
		assertTrue(node("Horse").getY() > node("Mammal").getY());
	}

	@Test
	void hideTakesTheNodeAwayAndLinksItsSubclassesToWhatIsLeft() throws Exception {
		choose("Mammal", "Hide");
		press(node("Mammal").getLabel(), "Hide");
		// the drawing is anchored on the hidden node's parent now: a zoom leaves it in place
		List<Double> animal = List.of(node("Animal").getX(), node("Animal").getY());
		Composite bar = host.view().getGraphPane().getParent();
		// The "+" button sits in the same composite as the "Zoom:" label, under the pane's parent.
		PlugInHost.select(PlugInHost.find(PlugInHost.find(bar, Label.class, "Zoom:").getParent(), Button.class, "+"));
		assertEquals(animal, List.of(node("Animal").getX(), node("Animal").getY()));

		assertFalse(shown().contains("Mammal"));
		assertTrue(shown().containsAll(List.of("Cat", "Dog", "Animal")));
		// With Mammal gone, Cat and Dog reach Animal through Indirect edges.
		assertTrue(edges().containsAll(List.of("Cat Indirect Animal", "Dog Indirect Animal")), edges().toString());
		for (String edge : edges())
			assertFalse(edge.contains("Mammal"), edge);
	}

	@Test
	void hideOthersKeepsTheNodeWithOrWithoutItsSubtree() throws Exception {
		// Keeping the subtree leaves Bird, its two subclasses and their Direct edges, and nothing
		// else.
		choose("Bird", OperationPopupMenu.HIDE_OTHERS_KEEP_SUB_MENU);
		assertEquals(Set.of("Bird", "Eagle", "Penguin"), shown());
		assertEquals(Set.of("Eagle Direct Bird", "Penguin Direct Bird"), edges());

		// The extraction runs again to restore the full summary before the second variant is
		// tried.
		extract();
		choose("Bird", OperationPopupMenu.HIDE_OTHERS_ALL_SUB_MENU);
		assertEquals(Set.of("Bird"), shown());
		assertEquals(Collections.emptySet(), edges());
	}

	@Test
	void refreshFollowsTheChangedModel() throws Exception {
		// The same model object the host loaded for the zoo IRI, so these edits are what Refresh
		// sees.
		OWLOntology ontology = OWLModelFactory.getOWLModel(ZOO, "zoo").getOntology();
		OWLOntologyManager manager = ontology.getOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		Function<String, OWLClass> zoo = name -> factory.getOWLClass(IRI.create(ZOO + "#" + name));
		// Zoo moves from Place to Habitat: as many nodes and edges as before, one edge moved
		List<OWLOntologyChange> changes = new ArrayList<OWLOntologyChange>();
		changes.add(new RemoveAxiom(ontology, factory.getOWLSubClassOfAxiom(zoo.apply("Zoo"), zoo.apply("Place"))));
		changes.add(new AddAxiom(ontology, factory.getOWLSubClassOfAxiom(zoo.apply("Zoo"), zoo.apply("Habitat"))));
		try {
			manager.applyChanges(changes);
			// A null name builds the empty-space menu, so this refresh is not tied to any node.
			choose(null, OperationPopupMenu.REFRESH);
			assertTrue(edges().contains("Zoo Direct Habitat"), edges().toString());
			assertFalse(edges().contains("Zoo Direct Place"), edges().toString());

			OWLEntityRemover remover = new OWLEntityRemover(manager, Collections.singleton(ontology));
			// The remover gathers the removal of every axiom about Eagle; the changes are applied
			// and also recorded, so finally can add them back.
			zoo.apply("Eagle").accept(remover);
			manager.applyChanges(remover.getChanges());
			changes.addAll(remover.getChanges());
			// This time Refresh is chosen from the Bird node's menu.
			choose("Bird", OperationPopupMenu.REFRESH);
			assertFalse(shown().contains("Eagle"));
			assertTrue(edges().contains("Penguin Direct Bird"), edges().toString());
		} finally {
			// Each recorded change is undone by applying its opposite: an added axiom is removed
			// and a removed axiom is added back.
			for (OWLOntologyChange change : changes)
				manager.applyChange(change instanceof AddAxiom ? new RemoveAxiom(ontology, change.getAxiom()) : new AddAxiom(ontology, change.getAxiom()));
		}
	}

	@Test
	void deHighlightUnfixesTheNodeOrEveryNode() {
		// the nodes an expansion adds are fixed (highlighted)
		choose("Mammal", "Expand");
		press(node("Mammal").getLabel(), "Expand");
		// Cat was not added by the expansion and is not fixed, so its De-highlight item is
		// disabled.
		assertTrue(node("Horse").isFixed() && node("Whale").isFixed());
		assertFalse(item(menu("Cat"), OperationPopupMenu.DEHIGHLIGHT_SUB_MENU).isEnabled());

		// Only the chosen node is unfixed; Whale stays fixed.
		choose("Horse", OperationPopupMenu.DEHIGHLIGHT_SUB_MENU);
		assertFalse(node("Horse").isFixed());
		assertTrue(node("Whale").isFixed());

		// on empty space the menu holds only Refresh and De-highlight
		Menu empty = menu(null);
		// The empty-space menu is disposed after the check because menu() builds a new one on each
		// call.
		assertEquals(2, empty.getItemCount());
		assertTrue(item(empty, OperationPopupMenu.DEHIGHLIGHT_SUB_MENU).isEnabled());
		empty.dispose();
		// From empty space, De-highlight unfixes every node; with no fixed node left, the item is
		// disabled afterwards.
		choose(null, OperationPopupMenu.DEHIGHLIGHT_SUB_MENU);
		for (Object node : KCEViewer.getGraph().getNodes())
			assertFalse(((LabelImageNode) node).isFixed());
		assertFalse(item(menu(null), OperationPopupMenu.DEHIGHLIGHT_SUB_MENU).isEnabled());
	}

	/**
	 * The node's right-click menu (on empty space when the name is null).
	 */
	static Menu menu(String name) {
		// The menu is parented on the view's shell, so each call makes a new menu that the caller
		// must dispose.
		return OperationPopupMenu.getMenu(view.getShell(), name == null ? null : node(name), view);
	}

	/**
	 * Chooses the item (or sub-item) of the menu opened on the node, then drops the menu.
	 */
	static void choose(String name, String text) {
		// Selection runs the item's action, and the flush handles the events it posts before the
		// menu is disposed.
		Menu menu = menu(name);
		PlugInHost.select(item(menu, text));
		host.flush();
		menu.dispose();
	}

	/**
	 * Searches depth first and returns the first item at any depth whose text matches, or null. An
	 * item that carries a sub-menu is itself compared only by its own text.
	 */
	static MenuItem item(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (item.getText().equals(text))
				return item;
			if (item.getMenu() != null && item(item.getMenu(), text) != null)
				return item(item.getMenu(), text);
		}
		return null;
	}

	/**
	 * Presses the button of the open operation shell titled so.
	 */
	static void press(String title, String button) {
		// Only a visible shell with exactly this title counts; if there is none, an AssertionError
		// names the missing title.
		for (Shell shell : host.display.getShells())
			if (title.equals(shell.getText()) && shell.isVisible()) {
				PlugInHost.select(PlugInHost.find(shell, Button.class, button));
				host.flush();
				return;
			}
		throw new AssertionError("no shell " + title);
	}

	/**
	 * Only the shell's direct Label children are read; labels nested in other composites are not.
	 */
	static List<String> texts(Shell shell) {
		List<String> result = new ArrayList<String>();
		for (Control control : shell.getChildren())
			if (control instanceof Label)
				result.add(((Label) control).getText());
		return result;
	}
}
