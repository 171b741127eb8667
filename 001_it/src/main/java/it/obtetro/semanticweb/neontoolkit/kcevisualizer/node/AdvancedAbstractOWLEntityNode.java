package it.obtetro.semanticweb.neontoolkit.kcevisualizer.node;

import com.ontoprise.ontostudio.owl.model.OWLModel;
import com.ontoprise.ontostudio.owl.visualize.nodes.AbstractOWLEntityNode;

import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.edge.RelationEdge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.solralio.AdvancedDAG;

import org.neontoolkit.core.exception.NeOnCoreException;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLIndividual;

/**
 * Graph node for an OWL class that computes, once at construction, its superclasses, subclasses
 * and individuals level by level, and the counts shown in its label.
 */
public class AdvancedAbstractOWLEntityNode extends AbstractOWLEntityNode {
	
	// OWL model
	private OWLModel model = null;
	
	// The KeyConceptsHandler
	private KeyConceptsHandler handler = null;
	
	// AdvancedDAG
	private AdvancedDAG graph = null;
	
	/**
	 * Counts are kept as strings because they go straight into labels; score is filled in lazily
	 * by getScore.
	 */
	private String score = null;
	private String directSuperClass = null;
	private String directSubClass = null;
	private String directIndividual = null;
	private String allSubClass = null;
	private String allSuperClass = null;
	private String allIndividual = null;
	private String description = null;
	
	private List<Set<OWLClass>> allSubclasses;
	private List<Set<OWLClass>> allSuperclasses;
	private List<Set<OWLIndividual>> allIndividuals;
	
	
	public AdvancedAbstractOWLEntityNode(OWLEntity entity, String ontoId, String projectName,
			boolean isRoot, OWLModel model, KeyConceptsHandler handler, AdvancedDAG graph) {
		super(entity, ontoId, projectName, isRoot);
		this.model = model;
		this.handler = handler;
		this.graph = graph;
		
		calculateRelations();
		description = handler.getDescription(entity.toStringID());
	}
	
	/**
	 * Leaves the relation lists null, so the counting and get methods would throw until
	 * calculateRelations is run.
	 */
	public AdvancedAbstractOWLEntityNode() {
		super();
	}

	/**
	 * The lists must be filled before the counts, since every count is read from them.
	 */
	public void calculateRelations() {
		allSuperclasses = getListAllSuperClasses();
		allSubclasses =  getListAllSubClasses();
		allIndividuals = getListAllIndividuals();

		directSubClass = Integer.toString(countDirectSubClasses());
		directSuperClass = Integer.toString(countDirectSuperClasses());
		directIndividual = Integer.toString(countDirectIndividuals());
		allSubClass = Integer.toString(countAllSubClasses());
		allSuperClass = Integer.toString(countAllSuperClasses());
		allIndividual = Integer.toString(countAllIndividuals());
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getScore() {
		if (score == null) {
			// Assumes the entity is an OWLClass; the handler is asked only once.
			score = Double.toString(handler.getScore((OWLClass) super.getEntity()));
		}
		
		return score;
	}
	
	public OWLModel getModel() {
		return model;
	}
	
	
	/**
	 * Counts Direct edges that point to this node, i.e. subclasses currently drawn, as opposed to
	 * the totals from the model.
	 */
	public String getShownSubClasses() {
		int result = 0;
		
		for (Object obj : graph.getEdges()) {
			RelationEdge edge = (RelationEdge) obj;
			
			if (edge.getTo().equals(this) && edge.getType() == RelationEdge.EdgeType.Direct) {
				result++;
			}
		}

		return Integer.toString(result);
	}
	
	public String getShownSuperClasses() {
		int result = 0;
		
		for (Object obj : graph.getEdges()) {
			RelationEdge edge = (RelationEdge) obj;
			
			if (edge.getFrom().equals(this) && edge.getType() == RelationEdge.EdgeType.Direct) {
				result++;
			}
		}

		return Integer.toString(result);
	}

	public String getSubClassesNumber() {
		return directSubClass;
	}
	
	public String getIndividuals() {
		return directIndividual;
	}
	
	public String getAllIndividuals() {
		return allIndividual;
	}
	
	public String getSuperClassesNumber() {
		return directSuperClass;
	}
	
	@Override
	public String guiRepresentation() {
		String currentGui = super.guiRepresentation();
		
		try {
			// owl:Thing gets an "owl:" prefix unless its label is already prefixed or a full IRI
			// in angle brackets.
			if (getEntity().equals(model.getOWLDataFactory().getOWLThing()) && 
					!currentGui.startsWith("owl:") && !currentGui.startsWith("<")) {
				currentGui = "owl:" + currentGui;
			}
		} catch (NeOnCoreException ex) { }
		
		OWLClass entity = (OWLClass) getEntity();
		
		// The label shows direct and total subclass counts, e.g. "Person [3,7]".
		currentGui += " [" + directSubClass + "," + allSubClass + "]";
		
		
		return currentGui;
	}
	
	private Set<OWLClass> getSuperClasses(OWLClass owlClassElem) {
		Set<OWLClass> superclasses = new HashSet<OWLClass>();
		
		try {
			// Consider the hierarchy of class (and not ontology) elements
			superclasses.addAll(model.getSuperClassesInClassHierarchy(owlClassElem.toStringID()));
			
			// A class other than owl:Thing with no stated superclass is given owl:Thing, so every
			// upward walk ends at owl:Thing.
			if (superclasses.isEmpty() && !model.getOWLDataFactory().getOWLThing().equals(owlClassElem)) {
				superclasses.add(model.getOWLDataFactory().getOWLThing());
			}
		} catch (NeOnCoreException e) {}
		
		return superclasses;
	}
	
	private Set<OWLIndividual> getIndividuals(OWLClass owlClassElem) {
		try {
			// Take only the individuals of own level
			return model.getIndividuals(owlClassElem.toStringID());
		} catch (NeOnCoreException e) {
			return new HashSet<OWLIndividual>();
		}
	}
	
	private Set<OWLClass> getSubClasses(OWLClass owlClassElem) {
		Set<OWLClass> subClasses = new HashSet<OWLClass>();
		
		try {
			// Consider the hierarchy of class (and not ontology) elements
			subClasses.addAll(model.getSubClasses(owlClassElem.toStringID()));
			
			// owl:Thing takes the root classes as its children, with itself removed so the walk
			// cannot loop on it.
			if (model.getOWLDataFactory().getOWLThing().equals(owlClassElem)) {
				subClasses.addAll(model.getRootClasses());
				subClasses.remove(model.getOWLDataFactory().getOWLThing());
			}
		} catch (NeOnCoreException e) {}
		
		return subClasses;
	}

	
	/**
	 * Walks upward level by level: list entry 0 holds direct superclasses, entry 1 their
	 * superclasses, and so on. The marked set stops cycles, but a class reachable by paths of
	 * different lengths may appear in more than one level.
	 */
	private List<Set<OWLClass>> getListAllSuperClasses() {
		List<Set<OWLClass>> superClasses = new ArrayList<Set<OWLClass>>();
		Set<OWLClass> marked = new HashSet<OWLClass>();
		Set<OWLClass> classesToMark = new HashSet<OWLClass>();
		
		try {
			classesToMark.add(model.getOWLDataFactory().getOWLClass(IRI.create(getId())));
		} catch (NeOnCoreException ex) {
			return superClasses;
		}
		
		do {
			Set<OWLClass> directSuperClasses = new HashSet<OWLClass>();
			
			for (OWLClass owlClassElem : classesToMark) {
				if (!marked.contains(owlClassElem)) {
					// Add it to the marked nodes
					marked.add(owlClassElem);
					
					directSuperClasses.addAll(getSuperClasses(owlClassElem));
				}
			}
			
			classesToMark.clear();
			
			if (!directSuperClasses.isEmpty()) {
				classesToMark.addAll(directSuperClasses);
				
				superClasses.add(directSuperClasses);
			}
		} while (!classesToMark.isEmpty());		
		
		return superClasses;
	}
	
	/**
	 * Unlike the class lists, this holds the individuals of this class itself first, then one set
	 * per subclass reached, not one per level.
	 */
	private List<Set<OWLIndividual>> getListAllIndividuals() {
		List<Set<OWLIndividual>> individuals = new ArrayList<Set<OWLIndividual>>();
		Set<OWLClass> marked = new HashSet<OWLClass>();
		Set<OWLClass> classesToMark = new HashSet<OWLClass>();
		
		try {
			classesToMark.add(model.getOWLDataFactory().getOWLClass(IRI.create(getId())));
		} catch (NeOnCoreException ex) {
			return individuals;
		}
		individuals.add(getIndividuals(classesToMark.iterator().next()));
		
		do {
			Set<OWLClass> directSubClasses = new HashSet<OWLClass>();
			
			for (OWLClass owlClassElem : classesToMark) {
				if (!marked.contains(owlClassElem)) {
					// Add it to the marked nodes
					marked.add(owlClassElem);
					
					directSubClasses.addAll(getSubClasses(owlClassElem));
				}
			}
			
			classesToMark.clear();
			
			if (!directSubClasses.isEmpty()) {
				classesToMark.addAll(directSubClasses);
				
				for (OWLClass subClass : directSubClasses)
				{					
					individuals.add(getIndividuals(subClass));
				}
			}
		} while (!classesToMark.isEmpty());		
		
		return individuals;
	}
	
	/**
	 * It will collect the subclasses level by level.
	 * 
	 * @return a list with one set of subclasses for each level.
	 */
	private List<Set<OWLClass>> getListAllSubClasses() {
		List<Set<OWLClass>> allSubClasses = new ArrayList<Set<OWLClass>>();
		Set<OWLClass> marked = new HashSet<OWLClass>();
		Set<OWLClass> classesToMark = new HashSet<OWLClass>();
		
		try {
			classesToMark.add(model.getOWLDataFactory().getOWLClass(IRI.create(getId())));
		} catch (NeOnCoreException ex) {
			return allSubClasses;
		}
		
		do {
			Set<OWLClass> directSubClasses = new HashSet<OWLClass>();
			
			for (OWLClass owlClassElem : classesToMark) {
				if (!marked.contains(owlClassElem)) {
					// Add it to the marked nodes
					marked.add(owlClassElem);
					
					directSubClasses.addAll(getSubClasses(owlClassElem));
				}
			}
			
			classesToMark.clear();
			
			if (!directSubClasses.isEmpty()) {
				classesToMark.addAll(directSubClasses);
				
				allSubClasses.add(directSubClasses);
			}
		} while (!classesToMark.isEmpty());		
		
		return allSubClasses;
	}
	
	/**
	 * It will count the number of super classes (considering only the first level).
	 * 
	 * @return the number of super classes (considering only the first level).
	 */
	private int countDirectSuperClasses() {
		return (allSuperclasses.isEmpty() ? 0 : allSuperclasses.get(0).size());
	}
	
	/**
	 * It will count the number of super classes (considering all the levels).
	 * 
	 * @return the number of super classes (considering all the levels).
	 */
	private int countAllSuperClasses() {
		Set<OWLClass> values = new HashSet<OWLClass>();
		
		for (Set<OWLClass> partial : allSuperclasses) {
			values.addAll(partial);
		}
		
		return values.size();
	}
	
	/**
	 * It will count the number of individuals in the first collected set.
	 * 
	 * @return the number of individuals in the first collected set.
	 */
	private int countDirectIndividuals() {
		// Entry 0 holds the individuals of the class itself.
		return (allIndividuals.isEmpty() ? 0 : allIndividuals.get(0).size());
	}
	
	/**
	 * It will count the number of individuals (considering all the levels).
	 * 
	 * @return the number of individuals (considering all the levels).
	 */
	private int countAllIndividuals() {
		// Merging into one set counts an individual once even if several classes list it.
		Set<OWLIndividual> values = new HashSet<OWLIndividual>();
		
		for (Set<OWLIndividual> partial : allIndividuals) {
			values.addAll(partial);
		}
		
		return values.size();
	}
	/**
	 * It will count the number of subclasses (considering only the first level).
	 * 
	 * @return the number of subclasses (considering only the first level).
	 */
	private int countDirectSubClasses() {
		return (allSubclasses.isEmpty() ? 0 : allSubclasses.get(0).size());
	}
	
	/**
	 * It will count the number of subclasses (considering all the levels).
	 * 
	 * @return the number of subclasses (considering all the levels).
	 */
	private int countAllSubClasses() {
		Set<OWLClass> values = new HashSet<OWLClass>();
		
		for (Set<OWLClass> partial : allSubclasses) {
			values.addAll(partial);
		}
		
		return values.size();
	}
	
	public OWLClass getOWLClass() {
		try {
			return model.getOWLDataFactory().getOWLClass(IRI.create(getId()));
		} catch (NeOnCoreException e) {
			return null;
		}
	}
	
	public List<Set<OWLClass>> getAllSubClasses() {
		return allSubclasses;
	}
	
	public Set<OWLClass> getSubClasses() {
		// An empty result is a new set each time, so changes to it are not kept.
		return (allSubclasses.isEmpty() ? new HashSet<OWLClass>() : allSubclasses.get(0));
	}
	
	public List<Set<OWLClass>> getAllSuperClasses() {
		return allSuperclasses;
	}
	
	public Set<OWLClass> getSuperClasses() {
		return (allSuperclasses.isEmpty() ? new HashSet<OWLClass>() : allSuperclasses.get(0));
	}
}
