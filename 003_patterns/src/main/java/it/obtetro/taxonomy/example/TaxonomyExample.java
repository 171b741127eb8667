/*
 * Builds a three-level taxonomy (dog under pet under animal) with a few info entries. It then
 * writes the taxonomy to standard output three times: as GraphML from each of the two GraphML
 * visitors, and as the PrintVisitor's text listing.
 */
package it.obtetro.taxonomy.example;

import it.obtetro.taxonomy.Category;
import it.obtetro.taxonomy.HTaxonomy;
import it.obtetro.taxonomy.patterns.GraphMLVisitor;
import it.obtetro.taxonomy.patterns.HeaderGraphMLVisistor;
import it.obtetro.taxonomy.patterns.PrintVisitor;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * README example: builds a small taxonomy, exports it with both GraphML visitors and prints it.
 */
public class TaxonomyExample {
	public static void main(String args[]) throws Exception {
		HTaxonomy t = new HTaxonomy();
		Category animal = new Category("animal");
		Category pet = new Category("pet");
		Category dog = new Category("dog");
		t.addCategory(animal);
		t.addCategory(pet);
		t.addCategory(dog);
		// addRelation takes the child first and the parent second, so animal is the root and dog
		// is the leaf.
		t.addRelation(pet, animal);
		t.addRelation(dog, pet);
		t.putInfo(animal, "legs", "any");
		t.putInfo(dog, "legs", "4");
		t.putInfo(dog, "sound", "woof");

		// A transformer made without a stylesheet copies the DOM tree unchanged to the stream;
		// INDENT only adds line breaks and indentation.
		Transformer out = TransformerFactory.newInstance().newTransformer();
		out.setOutputProperty(OutputKeys.INDENT, "yes");
		out.transform(new DOMSource((Document) new GraphMLVisitor().visit(t)), new StreamResult(System.out));
		System.out.println();
		out.transform(new DOMSource((Document) new HeaderGraphMLVisistor().visit(t)), new StreamResult(System.out));
		System.out.println();
		new PrintVisitor().visit(t);
	}
}
