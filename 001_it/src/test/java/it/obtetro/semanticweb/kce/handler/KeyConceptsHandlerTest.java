/*
 * Checks key-concept extraction on the zoo ontology: which classes are chosen for given sizes, how
 * preferences change the choice, how scores fall into type bands, and how stored values come back
 * from a file. The @BeforeAll method builds one workspace, one model and one preference store, and
 * every test shares them. Each test builds its own handler on the shared model. The store is
 * shared too, so tests that change a preference restore the defaults in finally blocks, and a
 * failed assertion cannot leave altered weights for later tests.
 */
package it.obtetro.semanticweb.kce.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ontoprise.ontostudio.owl.model.OWLModel;
import com.ontoprise.ontostudio.owl.model.OWLModelFactory;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences.CoveragePreferenceInitializer;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences.DensityPreferenceInitializer;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences.KCVizPreferenceInitializer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Key-concept extraction on the small zoo ontology of the test resources (Animal with four kinds
 * of animals, Place with Zoo and three habitats, Person with Keeper and Visitor).
 */
class KeyConceptsHandlerTest {

	@TempDir
	static Path workspace;
	static OWLModel model;
	static OWLDataFactory factory;
	static IPreferenceStore store;

	@BeforeAll
	static void loadTheZoo() throws Exception {
		Files.createDirectories(workspace.resolve("zoo"));
		// The model is opened as project "zoo", so the ontology file goes into a zoo folder of the
		// workspace before the platform location points there.
		Files.copy(KeyConceptsHandlerTest.class.getResourceAsStream("/zoo.owl"), workspace.resolve("zoo/zoo.owl"));
		Platform.setLocation(workspace.toFile());
		// The defaults of all three preference groups are set before the store is read, so
		// setToDefault in the tests returns to these values.
		new KCVizPreferenceInitializer().initializeDefaultPreferences();
		new DensityPreferenceInitializer().initializeDefaultPreferences();
		new CoveragePreferenceInitializer().initializeDefaultPreferences();
		store = new KCEVisualizerPlugIn().getPreferenceStore();
		model = OWLModelFactory.getOWLModel("http://example.org/zoo", "zoo");
		factory = model.getOWLDataFactory();
	}

	static OWLClass zoo(String name) {
		return factory.getOWLClass(IRI.create("http://example.org/zoo#" + name));
	}

	/**
	 * Runs an extraction for n classes, k of them taken by score, and returns the key concepts'
	 * IRI fragments in the order getKeyConcepts yields them, so the list assertions check order as
	 * well as content.
	 */
	static List<String> extract(KeyConceptsHandler handler, int n, int k) {
		handler.extract(n, k);
		List<String> result = new ArrayList<String>();
		for (OWLClass c : handler.getKeyConcepts())
			result.add(c.getIRI().getFragment());
		return result;
	}

	@Test
	void theBestByScoreThenTheWidestCoverage() {
		// One handler serves every call below; each assertion reflects the latest extract call
		// only.
		KeyConceptsHandler handler = new KeyConceptsHandler(model);
		// Habitat scores above Place, but Place covers the habitats too and Person a branch of its own
		assertEquals(Arrays.asList("Animal", "Mammal", "Place", "Person"), extract(handler, 4, 2));
		// Four are taken by score (Animal, Mammal, Habitat, Bird) and two for coverage; this time
		// Person precedes Place.
		assertEquals(Arrays.asList("Animal", "Mammal", "Habitat", "Bird", "Person", "Place"), extract(handler, 6, 4));
		// k is cut to 0..n, and n to 0..number of classes
		assertEquals(Arrays.asList("Animal", "Mammal", "Habitat"), extract(handler, 3, 10));
		// k = -1 becomes 0, so all three are picked for coverage and none by score.
		assertEquals(Arrays.asList("Animal", "Place", "Person"), extract(handler, 3, -1));
		assertEquals(0, extract(handler, -1, -1).size());
		// n = 100 is cut to the number of classes the handler finds in the zoo model, which is 24.
		assertEquals(24, extract(handler, 100, 5).size());
	}

	@Test
	void preferencesChangeTheResult() {
		KeyConceptsHandler handler = new KeyConceptsHandler(model);
		try {
			// properties having the class as domain instead of subclasses make the global density
			store.setValue("directSubclassesWeight", 0.0d);
			store.setValue("weightProperty", 1.0d);
			assertEquals(Arrays.asList("Animal", "Keeper", "Zoo", "Visitor"), extract(handler, 4, 4));
			// The weights are reset before the coverage case, so that case runs with default
			// weights.
			store.setToDefault("directSubclassesWeight");
			store.setToDefault("weightProperty");
			// above optimalCoverageMaxClasses the contributions are counted once: Habitat's overlap
			// with Place is not seen
			store.setValue("optimalCoverageMaxClasses", 10);
			// The handler has already extracted once with other settings, so it is flushed before
			// extracting again under the new limit.
			handler.flush();
			// Compared with the default run (Animal, Mammal, Place, Person), Habitat now takes the
			// last place.
			assertEquals(Arrays.asList("Animal", "Mammal", "Place", "Habitat"), extract(handler, 4, 2));
		} finally {
			// These repeat the resets above so the shared store is restored even when an assertion
			// fails first.
			store.setToDefault("directSubclassesWeight");
			store.setToDefault("weightProperty");
			store.setToDefault("optimalCoverageMaxClasses");
		}
	}

	@Test
	void typesFollowTheScoreBands() {
		KeyConceptsHandler handler = new KeyConceptsHandler(model);
		handler.extract(4, 2);
		// the best score is Animal's, 1.0: Habitat has 0.69, Fish 0.50, Reptile 0.31
		assertEquals(KeyConceptsHandler.KEY_CONCEPT, handler.getType(zoo("Animal")));
		assertEquals(KeyConceptsHandler.VERY_IMPORTANT_CONCEPT, handler.getType(zoo("Habitat")));
		assertEquals(KeyConceptsHandler.QUITE_IMPORTANT_CONCEPT, handler.getType(zoo("Fish")));
		assertEquals(KeyConceptsHandler.NOT_SO_IMPORTANT_CONCEPT, handler.getType(zoo("Reptile")));
		assertEquals(KeyConceptsHandler.NOT_SO_IMPORTANT_CONCEPT, handler.getType(factory.getOWLThing()));
	}

	@Test
	void storedValuesComeBackFromASnapshotFile() throws Exception {
		KeyConceptsHandler handler = new KeyConceptsHandler(model);
		handler.extract(4, 2);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element zip = doc.createElement("zip");
		doc.appendChild(zip);
		zip.appendChild(doc.createElement("graph"));
		// adoptNode moves the stored root from the handler's own document into this one; a DOM
		// document cannot append a node that belongs to another document.
		zip.appendChild(doc.adoptNode(handler.storeKCValuesInAXMLDocument().getDocumentElement()));
		File file = workspace.resolve("snapshot.kcv").toFile();
		// An identity transformer writes the DOM as XML text. The result is a zip root holding an
		// empty graph element and then the stored values, which is what the file-reading
		// constructor is given below.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));

		try {
			// read back, not recomputed with the changed weights
			store.setValue("directSubclassesWeight", 0.0d);
			KeyConceptsHandler read = new KeyConceptsHandler(model, file);
			// Both sides are copied into lists, so the comparison checks order as well as content.
			assertEquals(new ArrayList<OWLClass>(handler.getKeyConcepts()), new ArrayList<OWLClass>(read.getKeyConcepts()));
			// Score, type and description must match for every class of the model, not only for
			// the key concepts.
			for (OWLClass c : model.getAllClasses()) {
				assertEquals(handler.getScore(c), read.getScore(c));
				assertEquals(handler.getType(c), read.getType(c));
				assertEquals(handler.getDescription(c.toStringID()), read.getDescription(c.toStringID()));
			}
		} finally {
			// The weight is reset before the missing-file case, so that case computes with default
			// weights; more than 0.9 matches Animal's top score of 1.0.
			store.setToDefault("directSubclassesWeight");
		}
		// a file that cannot be read leaves the values to be computed from the model
		assertTrue(new KeyConceptsHandler(model, new File(file.getParent(), "missing.kcv")).getScore(zoo("Animal")) > 0.9);
	}
}
