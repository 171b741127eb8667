/*
 * Prints a text listing of a taxonomy to standard output. visit(Taxonomy) prints a header, then
 * for every category its own line followed by blocks for its parents, ancestors and subcategories,
 * printing each one by passing this visitor to its accept method. Every visit method returns null.
 */
package it.obtetro.taxonomy.patterns;

import it.obtetro.taxonomy.Category;
import it.obtetro.taxonomy.Instance;
import it.obtetro.taxonomy.Property;
import it.obtetro.taxonomy.Taxonomy;
import it.obtetro.taxonomy.exceptions.NoCategoryException;

import java.util.Iterator;
import java.util.List;

/**
 *
 * This visitor escorts the user through the different element of the taxonomy and prints all of them.
 *
 */

public class PrintVisitor implements Visitor{
    
    /**
     * Prints one bracketed line. The indentation in the nested blocks comes from the caller
     * printing spaces first.
     */
    public Object visit(Category c) {
        System.out.println("[Category: " + c.getName() + "]");
        
        return null;
    }

    public Object visit(Property p) {
        System.out.println("[Property: " + p.getName() + "]");
        
        return null;
    }

    public Object visit(Instance i) {
        System.out.println("[Instance: " + i.getName() + "]");
        
        return null;
    }

    public Object visit(Taxonomy t) {
        System.out.println("TAXONOMY\n");
        Iterator<Category> ite = t.getAllCategories().iterator();
        
        while (ite.hasNext()) {
            // If a lookup throws NoCategoryException, the lines already printed for that category
            // stay. The trailing blank line is skipped and the loop goes on to the next category.
            try {
                Category cur = ite.next();
                cur.accept(this);
                // Output order for each category is its own line, then parents, ancestors and
                // subcategories, then a blank line.
                visitParents(t.getParents(cur));
                visitAncestors(t.getAncestors(cur));
                visitSubCategories(t.getSubCategories(cur));
                System.out.print("\n");
            } catch (NoCategoryException ex) {
            }
        }
        
        return null;
    }  
    
    private void visitSubCategories(List<Category> categories) {
        // An empty list prints nothing, not even the heading, and the parent and ancestor blocks
        // behave the same way.
        if (categories.size() != 0) {
            System.out.println("  [Sub categories: ");
            
            Iterator<Category> ite = categories.iterator();

            while (ite.hasNext()) {
                System.out.print("    ");
                ite.next().accept(this);
            }

            System.out.println("  ]");
            
        }
    }
    
    private void visitParents(List<Category> categories) {
         if (categories.size() != 0) {
            System.out.println("  [Parents: ");
            
            Iterator<Category> ite = categories.iterator();

            while (ite.hasNext()) {
                System.out.print("    ");
                ite.next().accept(this);
            }

            System.out.println("  ]");
            
        }     
    }
    
    private void visitAncestors(List<Category> categories) {
        if (categories.size() != 0) {
            System.out.println("  [Ancestor: ");
            
            Iterator<Category> ite = categories.iterator();

            while (ite.hasNext()) {
                System.out.print("    ");
                ite.next().accept(this);
            }

            System.out.println("  ]");
            
        }   
    }
}
