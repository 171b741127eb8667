package it.obtetro.semanticweb.neontoolkit.kcevisualizer;

import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.ZOO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.edge.RelationEdge;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;
import org.semanticweb.owlapi.model.OWLClass;

class ExtractKeyConceptsTest {

	@TempDir
	static Path workspace;
	static PlugInHost host;

	@BeforeAll
	static void open() throws Exception {
		host = new PlugInHost(workspace);
	}

	@AfterAll
	static void close() {
		host.close();
	}

	@Test
	void theSummaryShowsTheKeyConceptsUnderTheirCommonAncestorWithIsAEdges() {
		host.run(host.item(ZOO), "Extract key-concepts");

		Set<String> keyConcepts = new HashSet<String>();
		for (OWLClass c : KCEViewer.getKeyConceptsHandler().getKeyConcepts())
			keyConcepts.add(c.getIRI().getFragment());
		// 15 classes by default, 13 of them by score
		assertEquals(15, keyConcepts.size());
		Set<String> shown = PlugInHost.shown();
		assertTrue(shown.containsAll(keyConcepts));
		// Animal, Place and Person meet only at owl:Thing
		assertTrue(shown.contains("Thing"));
		assertEquals(keyConcepts.size() + 1, shown.size());

		Set<String> edges = new HashSet<String>();
		for (Object o : KCEViewer.getGraph().getEdges()) {
			RelationEdge edge = (RelationEdge) o;
			edges.add(name(edge.getFrom()) + " " + edge.getType() + " " + name(edge.getTo()));
		}
		assertTrue(edges.contains("Animal Direct Thing"), edges.toString());
		assertTrue(edges.contains("Mammal Direct Animal"), edges.toString());
	}

	private static String name(Object node) {
		return ((LabelImageNode) node).getId().replaceAll(".*#", "");
	}
}
