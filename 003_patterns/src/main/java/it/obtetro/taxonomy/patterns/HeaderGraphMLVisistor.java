/*
 * Extends the GraphML export with per-category information taken from an HTaxonomy.
 * visit(Taxonomy) stores the HTaxonomy, lets the parent build the whole document, then finds the
 * root and the first key element with XPath and declares one string key per category key of the
 * taxonomy. The overridden visit(Category) builds the same node as the parent and appends one data
 * element for each entry of that category's info map. Any other taxonomy is exported exactly as
 * the parent does.
 */
package it.obtetro.taxonomy.patterns;

import it.obtetro.taxonomy.Category;
import it.obtetro.taxonomy.HTaxonomy;
import it.obtetro.taxonomy.Taxonomy;
import it.obtetro.taxonomy.exceptions.NoCategoryException;

import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This visitor serializes an HTaxonomy into the GraphML format, but also adds
 * the information of each category as further data elements.
 *
 */

public class HeaderGraphMLVisistor extends GraphMLVisitor {

    private HTaxonomy hTaxonomy = null;
    private boolean allowInfo = true;

    /**
     * Create a new instance of the visitor.
     * 
     * @throws ParserConfigurationException when a wrong parser was configured
     */
    public HeaderGraphMLVisistor() throws ParserConfigurationException {
    }

    @Override
    public Object visit(Category c) {
        String name = c.getName();
        Element category = this.getDocument().createElementNS(this.getNamespace(), "node");
        category.setAttribute("id", name);

        Element data = this.getDocument().createElementNS(this.getNamespace(), "data");
        category.appendChild(data);

        data.setAttribute("key", "name");
        data.appendChild(this.getDocument().createTextNode(name));
        
        // Info is added only after visit(Taxonomy) has stored an HTaxonomy. Before that, or for a
        // plain Taxonomy, the node carries just its name.
        if (allowInfo && hTaxonomy != null) {
            try {
                Map<String, String> info = hTaxonomy.getAllInfo(c);
                
                if (info != null) {
                    Iterator<String> ite = info.keySet().iterator();
                    
                    while (ite.hasNext()) {
                        String key = ite.next();
                        Element curData = this.getDocument().createElementNS(this.getNamespace(), "data");
                        category.appendChild(curData);

                        curData.setAttribute("key", key);
                        // Each map entry becomes a data element whose key attribute is the entry
                        // key, e.g. {color=red} gives a data element with key "color" and text
                        // red. It matches a declared key only if that key is among the taxonomy's
                        // category keys.
                        curData.appendChild(this.getDocument().createTextNode(info.get(key)));
                    }
                }
            } catch (NoCategoryException ex) {
                // For a category missing from the taxonomy, the node is still returned with only
                // its name data.
                System.err.println("I can't add any information because '" + c.getName() + "' isn't in the taxonomy");
            }
        }

        return category;
    }

    @Override
    public Object visit(Taxonomy t) {
        if (t instanceof HTaxonomy) {
            // Stored before super.visit runs, so the field is already set while the categories are
            // turned into nodes.
            this.hTaxonomy = (HTaxonomy) t;
            Document doc = (Document) super.visit(this.hTaxonomy);

            try {
                XPathFactory xPathFactory = XPathFactory.newInstance();
                XPath xpath = xPathFactory.newXPath();
                // Matching on name() ignores namespaces, and item(0) takes the root graphml element,
                // which holds the keys.
                Node node = ((NodeList) xpath.evaluate(
                        "//node()[name() = 'graphml']", doc, XPathConstants.NODESET)).item(0);
                // The first key element is the name key that the parent inserted before the graph
                // element.
                Node previous = ((NodeList) xpath.evaluate(
                        "//node()[name() = 'key']", doc, XPathConstants.NODESET)).item(0);

                Iterator<String> ite = this.hTaxonomy.getAllCategoryKeys().iterator();

                while (ite.hasNext()) {
                    String name = ite.next();
                    Element keyName = doc.createElementNS(this.getNamespace(), "key");
                    // Each new key goes right before the name key, which keeps iteration order and
                    // keeps all keys ahead of the graph. For keys a then b, the keys go from name
                    // to a, name to a, b, name.
                    node.insertBefore(keyName, previous);
                    keyName.setAttribute("id", name);
                    keyName.setAttribute("for", "node");
                    keyName.setAttribute("attr.name", name);
                    keyName.setAttribute("attr.type", "string");
                }
            } catch (XPathExpressionException ex) {
                System.err.println("I can't add any new key because there are problem with the XPath processor");
                // An XPath failure ends the whole program with status -1 instead of returning a
                // document.
                System.exit(-1);
            }
            
            return doc;
        }

        // The parent's plain export is used unchanged, and hTaxonomy is not assigned here.
        return super.visit(t);
    }
}
