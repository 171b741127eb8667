package it.obtetro.taxonomy.patterns;

import it.obtetro.taxonomy.Category;
import it.obtetro.taxonomy.Instance;
import it.obtetro.taxonomy.Property;
import it.obtetro.taxonomy.Taxonomy;

/**
 * This visitor escorts the user through the different element of the taxonomy and apply the
 * accept method for each element in order to exploit all the element of the taxonomy.
 *
 */

public interface Visitor {
    
    /**
     * Each element's accept calls back the matching visit overload, and whatever that returns is
     * passed back to the caller.
     */
    public Object visit(Category c);
    
    public Object visit(Property p);
    
    public Object visit(Instance i);
    
    /**
     * The result is implementation specific; the GraphML visitors return the DOM document, and
     * PrintVisitor returns null.
     */
    public Object visit(Taxonomy t);  
}
