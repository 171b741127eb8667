/*
 * Runs the navigator's Extract key-concepts action on the zoo ontology through the shared host and
 * checks the summary graph it produces. Every key concept must be shown, owl:Thing must be the
 * only extra node, and is-a links must appear as Direct edges.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer;

import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.ZOO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.util.Set;

import org.junit.jupiter.api.Test;

class ExtractKeyConceptsTest extends HostTest {



	@Test
	void theSummaryShowsTheKeyConceptsUnderTheirCommonAncestorWithIsAEdges() {
		host.run(host.item(ZOO), "Extract key-concepts");

		Set<String> keyConcepts = PlugInHost.keyConcepts();
		// 15 classes by default, 13 of them by score
		assertEquals(15, keyConcepts.size());
		Set<String> shown = PlugInHost.shown();
		assertTrue(shown.containsAll(keyConcepts));
		// Animal, Place and Person meet only at owl:Thing
		assertTrue(shown.contains("Thing"));
		// With 15 key concepts, the count of 16 leaves room for Thing alone.
		assertEquals(keyConcepts.size() + 1, shown.size());

		Set<String> edges = PlugInHost.edges();
		// Edges read as "From Type To"; on failure the message prints the whole edge set.
		assertTrue(edges.contains("Animal Direct Thing"), edges.toString());
		assertTrue(edges.contains("Mammal Direct Animal"), edges.toString());
	}
}
