package it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter;

import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.semanticweb.owlapi.model.OWLClass;

/**
 * Orders classes by the score the key-concepts handler gives them, best first; classes with the
 * same score follow the order of their IRIs.
 */
public class KCSorter implements Sorter<OWLClass> {

	private KeyConceptsHandler handler;

	public KCSorter(KeyConceptsHandler handler) {
		this.handler = handler;
	}

	public List<OWLClass> sort(Collection<OWLClass> elements) {
		List<OWLClass> result = new ArrayList<OWLClass>(elements);
		Collections.sort(result, new Comparator<OWLClass>() {
			public int compare(OWLClass c1, OWLClass c2) {
				int byScore = Double.compare(handler.getScore(c2), handler.getScore(c1));
				return byScore != 0 ? byScore : c1.toStringID().compareTo(c2.toStringID());
			}
		});
		return result;
	}
}
