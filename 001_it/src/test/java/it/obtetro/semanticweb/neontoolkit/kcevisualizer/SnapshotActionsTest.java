/*
 * Drives the plug-in through a PlugInHost opened on a fresh temporary workspace before each test
 * and closed after it, running navigator actions on the zoo and farm ontologies and reading back
 * the shown graph. Error dialogs are answered by handlers registered with whenOpen before the
 * action that may open them; each handler records the dialog's title in errors, so a test can
 * assert whether an error was reported. Snapshots are saved through the view's Snapshots button
 * and loaded through the load dialog, and they live as .kcv files under the workspace's .metadata
 * folder.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer;

import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.FARM;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.ZOO;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.edges;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.name;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.find;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.select;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.composite.KCEMainCompositeView;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.snapshot.SnapshotDialog;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;

/**
 * Showing a class, restoring the previous visualization, saving and loading
 * a snapshot, the last visualization surviving a restart; and the errors these report.
 */
class SnapshotActionsTest {

	/**
	 * Each test gets its own workspace, so snapshots and stored visualizations from one test
	 * cannot reach another.
	 */
	@TempDir
	Path workspace;
	PlugInHost host;
	/**
	 * The titles of the error dialogs answered.
	 */
	List<String> errors = new ArrayList<String>();

	@BeforeEach
	void open() throws Exception {
		// The restart test and the broken-ontology test replace this host partway through, and
		// close() then closes the replacement.
		host = new PlugInHost(workspace);
	}

	@AfterEach
	void close() {
		host.close();
	}

	@Test
	void showInTheViewAddsAClassOfTheShownOntologyOrShowsTheOtherOntology() {
		host.run(host.item(ZOO), "Extract key-concepts");
		Set<String> summary = shown();
		assertFalse(summary.contains("Whale"));

		// Whale is not in the summary, so showing it adds exactly that class, marks it as fixed
		// and links it to Mammal by a Direct edge.
		host.run(host.item(ZOO, "Animal", "Mammal", "Whale"), "Show in Key Concepts");
		summary.add("Whale");
		assertEquals(summary, shown());
		assertEquals(List.of("Whale"), fixed());
		assertTrue(edges().contains("Whale Direct Mammal"), edges().toString());

		// A class of the other ontology replaces the graph rather than adding to it; only Wheat is
		// marked fixed.
		host.run(host.item(FARM, "Crop", "Wheat"), "Show in Key Concepts");
		assertEquals(Set.of("Thing", "Crop", "Wheat", "Maize", "Barn", "Silo"), shown());
		assertEquals(List.of("Wheat"), fixed());
	}

	@Test
	void restoreBringsBackTheReplacedVisualizationOnce() {
		host.run(host.item(ZOO), "Extract key-concepts");
		Map<String, String> zoo = positions();
		host.run(host.item(FARM, "Crop", "Wheat"), "Show in Key Concepts");

		// The handler is registered before the restore, so any error dialog it opened would be
		// answered and recorded; the empty list shows that none opened.
		answerError();
		host.run(host.item(ZOO), "Restore previous visualization");
		assertEquals(List.of(), errors);
		assertEquals(zoo, positions());

		// the stored one was taken back: nothing is left to restore, and the view stays
		answerError();
		host.run(host.item(ZOO), "Restore previous visualization");
		assertEquals(List.of("KC-Viz error"), errors);
		assertEquals(zoo.keySet(), shown());
	}

	@Test
	void aSavedSnapshotLoadsBackItsNodes() {
		host.run(host.item(ZOO), "Extract key-concepts");
		Set<String> saved = shown();
		save("mine");
		host.run(host.item(ZOO, "Animal", "Mammal", "Whale"), "Show in Key Concepts");

		// The load dialog opens while run is executing, so the handler must already be in place to
		// press its OK.
		host.whenOpen(SnapshotDialog.LOAD, s -> select(find(s, Button.class, "OK")));
		host.run(host.item(ZOO), "Load snapshot-oriented visualization");
		assertEquals(saved, shown());
	}

	@Test
	void aLoadThatLoadsNothingLeavesTheStoredVisualization() {
		host.run(host.item(ZOO), "Extract key-concepts");
		Set<String> stored = shown();
		// Each action stores the graph it replaces, so after the Show below, the stored one is the
		// zoo summary again, the same set as stored.
		host.run(host.item(FARM, "Crop", "Wheat"), "Show in Key Concepts");
		host.run(host.item(ZOO), "Extract key-concepts");
		host.run(host.item(ZOO, "Animal", "Mammal", "Whale"), "Show in Key Concepts");

		// no snapshot has been saved: nothing is loaded
		host.whenOpen(SnapshotDialog.LOAD, s -> select(find(s, Button.class, "OK")));
		host.run(host.item(ZOO), "Load snapshot-oriented visualization");
		host.run(host.item(ZOO), "Restore previous visualization");
		assertEquals(stored, shown());
	}

	@Test
	void loadingKeepsOnlyTheOntologysClassesAndReportsADamagedSnapshot() throws Exception {
		host.run(host.item(ZOO), "Extract key-concepts");
		save("mine");
		// A snapshot's folder is named by the ontology IRI, URL-encoded in UTF-8. Copying the zoo
		// snapshot here gives the farm ontology a file whose classes are not its own.
		Path farm = workspace.resolve(".metadata/kcviz-snapshots/farm/" + URLEncoder.encode(FARM, StandardCharsets.UTF_8));
		Files.createDirectories(farm);
		Files.copy(workspace.resolve(".metadata/kcviz-snapshots/zoo/" + URLEncoder.encode(ZOO, StandardCharsets.UTF_8) + "/mine.kcv"),
				farm.resolve("mine.kcv"));

		host.whenOpen(SnapshotDialog.LOAD, s -> select(find(s, Button.class, "OK")));
		host.run(host.item(FARM), "Load snapshot-oriented visualization");
		// None of the zoo's key concepts is a farm class, so only Thing is left.
		assertEquals(Set.of("Thing"), shown());

		// Text that is not a valid snapshot: the load must report it and leave Thing shown.
		Files.writeString(farm.resolve("mine.kcv"), "<zip><graph>");
		host.whenOpen(SnapshotDialog.LOAD, s -> select(find(s, Button.class, "OK")));
		answerError();
		host.run(host.item(FARM), "Load snapshot-oriented visualization");
		assertEquals(List.of("KC-Viz error"), errors);
		assertEquals(Set.of("Thing"), shown());
	}

	@Test
	void theLastVisualizationSurvivesARestart(@TempDir Path elsewhere) throws Exception {
		host.run(host.item(ZOO), "Extract key-concepts");
		host.run(host.item(ZOO, "Animal", "Mammal", "Whale"), "Show in Key Concepts");
		Set<String> last = shown();
		host.close();

		// moved, so that only the stored index can find the snapshot
		Path moved = Files.move(workspace, elsewhere.resolve("workspace"));
		// After the move, the new host finds the visualization only through what was persisted;
		// restoring it without error gives back the Whale graph from before the close.
		host = new PlugInHost(moved);
		answerError();
		host.run(host.item(ZOO), "Restore previous visualization");
		assertEquals(List.of(), errors);
		assertEquals(last, shown());
	}

	@Test
	void anOntologyThatDoesNotLoadIsReportedAndTheShownGraphStays() throws Exception {
		// The host is closed first, so that the broken file already exists when the next host
		// opens the workspace.
		host.close();
		// its header names it, so the navigator lists it, but the rest does not parse
		Files.createDirectories(workspace.resolve("broken"));
		// The owl:Class start tag is never closed before </rdf:RDF>, so the XML does not parse
		// even though the ontology header precedes it.
		Files.writeString(workspace.resolve("broken/broken.owl"), "<?xml version=\"1.0\"?>\n<rdf:RDF xml:base=\"http://example.org/broken\""
				+ " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:owl=\"http://www.w3.org/2002/07/owl#\">\n"
				+ "  <owl:Ontology rdf:about=\"http://example.org/broken\"/>\n  <owl:Class rdf:about=\"#A\"></rdf:RDF>\n");
		host = new PlugInHost(workspace);
		host.run(host.item(ZOO), "Extract key-concepts");
		Set<String> zoo = shown();

		// Each of the three actions must open exactly one error dialog and leave the zoo graph
		// shown; the list is cleared after each so that the next action's count starts from empty.
		for (String action : List.of("Extract key-concepts", "Restore previous visualization", "Load snapshot-oriented visualization")) {
			answerError();
			host.run(host.item("http://example.org/broken"), action);
			assertEquals(List.of("KC-Viz error"), errors, action);
			assertEquals(zoo, shown(), action);
			errors.clear();
		}
	}

	private List<String> fixed() {
		List<String> result = new ArrayList<String>();
		// Names of the nodes marked fixed, in the graph's node order.
		for (Object node : KCEViewer.getGraph().getNodes())
			if (((LabelImageNode) node).isFixed()) result.add(name(node));
		return result;
	}

	private static Map<String, String> positions() {
		// The TreeMap sorts by node name, so two maps compare equal whatever the graph's node
		// order; storing "x,y" strings makes the comparison exact.
		Map<String, String> result = new TreeMap<String, String>();
		for (Object node : KCEViewer.getGraph().getNodes())
			result.put(name(node), ((LabelImageNode) node).getX() + "," + ((LabelImageNode) node).getY());
		return result;
	}

	/**
	 * Saves the shown graph under that name with the view's Snapshots button.
	 */
	private void save(String name) {
		// The Snapshots button opens a shell holding a Save button. The save-dialog handler is
		// registered next, before Save is pressed, and it types the name and presses OK; the loop
		// then finds that shell among the display's shells and presses Save.
		select(find(host.shell, Button.class, KCEMainCompositeView.SNAPSHOTS));
		host.whenOpen(SnapshotDialog.SAVE, s -> {
			find(s, Text.class).setText(name);
			select(find(s, Button.class, "OK"));
		});
		for (Shell s : host.display.getShells())
			if (find(s, Button.class, "Save") != null) select(find(s, Button.class, "Save"));
	}

	private void answerError() {
		// Records the error dialog's title and presses its OK so the action can return.
		host.whenOpen("KC-Viz error", s -> {
			errors.add(s.getText());
			select(find(s, Button.class, "OK"));
		});
	}
}
