/*
 * Builds a GraphML DOM document from a taxonomy: visit(Taxonomy) creates the graphml root, a
 * directed graph and a string key for node names, then adds one node per category via each
 * category's accept call and one edge per parent relation. The document is created once in the
 * constructor and shared by every visit method, so the result can be read either from the return
 * value or from getDocument(). Properties and instances add nothing.
 */
package it.obtetro.taxonomy.patterns;

import it.obtetro.taxonomy.Category;
import it.obtetro.taxonomy.ClassHierarchicalRelation;
import it.obtetro.taxonomy.Instance;
import it.obtetro.taxonomy.Property;
import it.obtetro.taxonomy.Taxonomy;

import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This Visitor exports a taxonomy in GraphML format.
 *
 */

public class GraphMLVisitor implements Visitor {

    private DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    private DocumentBuilder builder = null;
    private Document doc = null;
    /**
     * Every element is created in this namespace, and subclasses reach it through getNamespace().
     */
    private static String ns = "http://graphml.graphdrawing.org/xmlns";

    /**
     * Create a new instance of the visitor.
     *
     * @throws ParserConfigurationException when a wrong parser was configured
     */
    public GraphMLVisitor() throws ParserConfigurationException {
        factory.setNamespaceAware(true);
        builder = factory.newDocumentBuilder();
        doc = builder.newDocument();
    }

    /**
     * Returns the namespace of the GraphML.
     *
     * @return the namespace of the GraphML.
     */
    public String getNamespace() {
        return ns;
    }

    /**
     * Return the current DOM document.
     *
     * @return the current DOM document.
     */
    public Document getDocument() {
        return doc;
    }

    /**
     * Returns a detached node that the caller attaches to the graph. The category name is both the
     * node id, which edges refer to, and the text of a data element bound to the name key.
     */
    public Object visit(Category c) {
        String name = c.getName();
        Element category = doc.createElementNS(ns, "node");
        category.setAttribute("id", name);

        Element data = doc.createElementNS(ns, "data");
        category.appendChild(data);

        data.setAttribute("key", "name");
        data.appendChild(doc.createTextNode(name));

        return category;
    }

    public Object visit(Property p) {
        return null;
    }

    public Object visit(Instance i) {
        return null;
    }

    public Object visit(Taxonomy taxonomy) {
        // Key declarations go under the root before the graph, so each key precedes the data
        // elements that use it.
        Element root = doc.createElementNS(ns, "graphml");
        // A DOM document holds just one root element, so this method can build the export only
        // once per visitor instance.
        doc.appendChild(root);

        Element graph = doc.createElementNS(ns, "graph");
        root.appendChild(graph);
        graph.setAttribute("edgedefault", "directed");

        Element keyName = doc.createElementNS(ns, "key");
        root.insertBefore(keyName, graph);
        keyName.setAttribute("id", "name");
        keyName.setAttribute("for", "node");
        keyName.setAttribute("attr.name", "name");
        keyName.setAttribute("attr.type", "string");

        Iterator<Category> iteCategories = taxonomy.getAllCategories().iterator();

        while (iteCategories.hasNext()) {
            Category cur = iteCategories.next();
            // The cast relies on accept returning the element built by visit(Category).
            Element curEl = (Element) cur.accept(this);
            graph.appendChild(curEl);
        }

        Iterator<ClassHierarchicalRelation> iteRelations = taxonomy.getAllClassHierarchicalRelation().iterator();

        while (iteRelations.hasNext()) {
            ClassHierarchicalRelation cur = iteRelations.next();
            graph.appendChild(visitRelation(cur));
        }

        return doc;
    }

    /**
     * Edges run from child to father and identify categories by name, so they resolve only against
     * node ids written from the same names.
     */
    private Element visitRelation(ClassHierarchicalRelation relation) {
        Element edge = doc.createElementNS(ns, "edge");

        edge.setAttribute("source", relation.getChild().getName());
        edge.setAttribute("target", relation.getFather().getName());

        return edge;
    }

}
