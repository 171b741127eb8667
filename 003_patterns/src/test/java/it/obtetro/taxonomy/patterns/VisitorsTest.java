/*
 * Checks the three visitors against one taxonomy built in the constructor: pet under animal, dog
 * under pet, with info on pet and dog. The GraphML tests flatten the returned DOM into strings
 * through the of helpers. The print test captures standard output and compares it whole. The last
 * test checks that lookups and updates reject a category never added.
 */
package it.obtetro.taxonomy.patterns;

import static org.junit.jupiter.api.Assertions.*;

import it.obtetro.taxonomy.Category;
import it.obtetro.taxonomy.HTaxonomy;
import it.obtetro.taxonomy.Instance;
import it.obtetro.taxonomy.Property;
import it.obtetro.taxonomy.exceptions.NoCategoryException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class VisitorsTest {

	Category animal = new Category("animal"), pet = new Category("pet"), dog = new Category("dog");
	HTaxonomy t = new HTaxonomy();

	/**
	 * JUnit Jupiter makes a new instance per test by default, so each test starts from this same
	 * fresh taxonomy.
	 */
	VisitorsTest() throws NoCategoryException {
		t.addCategory(animal);
		t.addCategory(pet);
		t.addCategory(dog);
		t.addRelation(pet, animal);
		t.addRelation(dog, pet);
		t.putInfo(pet, "home", "yes");
		t.putInfo(dog, "legs", "4");
	}

	/** Each element's named attributes (or text, for "#"), space-joined, in document order. */
	static List<String> of(NodeList l, String... names) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < l.getLength(); i++) {
			Element e = (Element) l.item(i);
			String s = "";
			// On <data key="name">dog</data> with names ("key", "#") this gives "name dog". A
			// missing attribute reads as an empty string, and trim drops the trailing space.
			for (String n : names) s += (n.equals("#") ? e.getTextContent() : e.getAttribute(n)) + " ";
			r.add(s.trim());
		}
		return r;
	}

	static List<String> of(Document d, String tag, String... names) {
		return of(d.getElementsByTagNameNS("http://graphml.graphdrawing.org/xmlns", tag), names);
	}

	/** The names of the root's children: GraphML declares its keys there, ahead of the graph. */
	static List<String> rootChildren(Document d) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < d.getDocumentElement().getChildNodes().getLength(); i++)
			r.add(d.getDocumentElement().getChildNodes().item(i).getLocalName());
		return r;
	}

	@Test
	void graphMLHasNodesChildToFatherEdgesAndNameKey() throws Exception {
		Document d = (Document) new GraphMLVisitor().visit(t);
		assertEquals(List.of("animal", "pet", "dog"), of(d, "node", "id"));
		// Edges are compared as a set because their order is not checked, but each must run from
		// child (source) to father (target).
		assertEquals(Set.of("pet animal", "dog pet"), Set.copyOf(of(d, "edge", "source", "target")));
		assertEquals(List.of("name"), of(d, "key", "id"));
		assertEquals(List.of("key", "graph"), rootChildren(d));
		// The third node is dog; this visitor gives it only its name data, although dog has a legs
		// entry.
		assertEquals(List.of("name dog"), of(((Element) d.getElementsByTagName("node").item(2)).getElementsByTagName("data"), "key", "#"));
	}

	@Test
	void headerGraphMLDeclaresInfoKeysAndAddsNodeData() throws Exception {
		Document d = (Document) new HeaderGraphMLVisistor().visit(t);
		// The declared keys are every category's info keys plus name, here in sorted order, with
		// one key element each ahead of the graph.
		assertEquals(List.of("home", "legs", "name"), of(d, "key", "id"));
		assertEquals(List.of("key", "key", "key", "graph"), rootChildren(d));
		assertEquals(List.of("name dog", "legs 4"), of(((Element) d.getElementsByTagName("node").item(2)).getElementsByTagName("data"), "key", "#"));
	}

	@Test
	void printShowsEachCategoryWithParentsAncestorsAndSubCategories() {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			PrintVisitor v = new PrintVisitor();
			v.visit(t);
			new Property("p").accept(v);
			new Instance("i").accept(v);
		} finally {
			System.setOut(old);
		}
		String sub = "  [Sub categories: \n    [Category: ", par = "  [Parents: \n    [Category: ", end = "]\n  ]\n";
		// Line separators are normalised to \n first. Animal shows no parents, dog no
		// subcategories, and dog's ancestors run nearest first: pet, then animal.
		assertEquals("TAXONOMY\n\n[Category: animal]\n" + sub + "pet" + end + "\n"
				+ "[Category: pet]\n" + par + "animal" + end + "  [Ancestor: \n    [Category: animal" + end + sub + "dog" + end + "\n"
				+ "[Category: dog]\n" + par + "pet" + end + "  [Ancestor: \n    [Category: pet]\n    [Category: animal" + end + "\n"
				+ "[Property: p]\n[Instance: i]\n", b.toString().replace(System.lineSeparator(), "\n"));
	}

	@Test
	void unknownCategoryThrows() {
		Category cat = new Category("cat");
		// cat was never added, so every call below throws, including addRelation where only the
		// child is unknown.
		assertThrows(NoCategoryException.class, () -> t.getParents(cat));
		assertThrows(NoCategoryException.class, () -> t.getAncestors(cat));
		assertThrows(NoCategoryException.class, () -> t.getSubCategories(cat));
		assertThrows(NoCategoryException.class, () -> t.getAllInfo(cat));
		assertThrows(NoCategoryException.class, () -> t.addRelation(cat, animal));
		assertThrows(NoCategoryException.class, () -> t.putInfo(cat, "k", "v"));
	}
}
