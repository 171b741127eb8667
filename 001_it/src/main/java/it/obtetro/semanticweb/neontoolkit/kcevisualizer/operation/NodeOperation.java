package it.obtetro.semanticweb.neontoolkit.kcevisualizer.operation;

import com.ontoprise.ontostudio.owl.model.OWLModel;

import it.obtetro.facility.list.ListFacility;
import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.edge.RelationEdge;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sourceforge.solralio.AdvancedDAG;

import org.neontoolkit.core.exception.NeOnCoreException;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;
import org.semanticweb.owlapi.model.ClassExpressionType;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLObjectProperty;

/**
 * Class used to manage the different operations associated with the
 * nodes present in the viewer area.
 * 
 */
public class NodeOperation {

	private enum HierarchyType {
		Range, Domain, SubClass, SuperClass
	};

	private static NodeOperation instance = null;

	private OWLDataFactory dataFactory;

	/**
	 * The model of the current ontology
	 */
	private OWLModel model;

	/**
	 * The handler for getting an handling the identified key concepts
	 */
	private KeyConceptsHandler keyConceptsHandler;

	/**
	 * The graph storing the operations and link the nodes between them
	 */
	private AdvancedDAG graph;

	private KCEViewer view;

	public NodeOperation(KCEViewer view, OWLDataFactory dataFactory, OWLModel model,
			KeyConceptsHandler keyConceptsHandler, AdvancedDAG graph) {
		this.dataFactory = dataFactory;
		this.model = model;
		this.keyConceptsHandler = keyConceptsHandler;
		this.graph = graph;
		this.view = view;
	}

	private List<String> recursiveHierarchy(String start, boolean removePresentClasses, boolean addDREdges, int nLevel,
			HierarchyType type) {
		// The list of returned strings
		List<String> result = new ArrayList<String>();

		// The list of visited nodes
		Set<String> visited = new HashSet<String>();

		// The nodes that needs to be visited
		Set<String> toVisit = new HashSet<String>();
		toVisit.add(start);

		// nLevel is decremented before the loop test, so it counts levels. With nLevel 2, the
		// first pass leaves 1 and continues, and the second pass leaves 0 and stops, giving two
		// levels. With nLevel 0 or less it goes to -1, -2 and so on and never reaches 0, so the
		// walk runs until a level finds nothing new.
		do {
			// A level of 0 or less means no depth limit
			nLevel--;

			// Visit all the nodes to be visited
			Set<String> classesAtLevel = new HashSet<String>();
			for (String current : toVisit) {
				// The visited set stops cycles in the model from being walked again. Classes
				// reached again in a later level are skipped here.
				if (!visited.contains(current)) {
					visited.add(current);

					if (type == HierarchyType.SubClass)
						classesAtLevel.addAll(hierarchySubClasses(current, false));
					else if (type == HierarchyType.SuperClass)
						classesAtLevel.addAll(hierarchySuperClasses(current, false));
					else if (type == HierarchyType.Domain)
						classesAtLevel.addAll(hierarchyDomain(current, false, addDREdges, true));
					else if (type == HierarchyType.Range)
						classesAtLevel.addAll(hierarchyRange(current, false, addDREdges, true));
				}
			}

			// Add the resulting set of classes to the nodes to be visited
			toVisit.clear();
			// The next level is every class found at this level, including ones already visited.
			// Those are skipped by the visited check on the next pass.
			toVisit.addAll(classesAtLevel);

			for (String currentClass : classesAtLevel) {
				// result keeps the order in which classes were first found, level by level, and
				// never holds a duplicate.
				if (!result.contains(currentClass))
					result.add(currentClass);
			}

		} while (!toVisit.isEmpty() && nLevel != 0);

		// Remove the classes already present in the viewer
		if (removePresentClasses) {
			// Present classes are collected first and removed afterwards, because removing from
			// result while iterating over it would throw ConcurrentModificationException.
			List<String> present = new ArrayList<String>();
			for (String current : result) {
				if (isThere(current))
					present.add(current);
			}
			result = ListFacility.difference(result, present);
			return result;
		}

		return result;

	}

	/**
	 * Get all the range of the start URI
	 * 
	 * @param start
	 *            The URI of the node for which the range will be retrieved
	 * @param removePresentClasses
	 *            If true, remove from the result list all the nodes present in
	 *            the viewer
	 * @param addDREdges
	 *            If true, add to the viewer an edge between the relative domain
	 *            class expression and the range
	 * @return A list of URI strings, representing all the nodes with an edge for
	 *         which the source is the start node. If removePresentClasses is
	 *         true, the nodes already present in the viewer are excluded
	 */
	public List<String> recursiveHierarchyRange(String start, boolean removePresentClasses, boolean addDREdges,
			int nLevel) {

		return recursiveHierarchy(start, removePresentClasses, addDREdges, nLevel, HierarchyType.Range);

	}

	/**
	 * Check all the hierarchy of the specified node, according to the
	 * properties of the model, by checking the ranges
	 * 
	 * @param start
	 *            The URI of the node for which it will be checked the hierarchy
	 * @param removePresentClasses
	 *            If true, remove from the result list all the nodes present in
	 *            the viewer
	 * @param addDREdges
	 *            If true, add to the viewer an edge between the relative domain
	 *            class expression and the range
	 * @param useSelected
	 *            If true, check the hierarchy of all the selected nodes
	 * @return A list of URI strings representing all the classes of the
	 *         hierarchy. If removePresentClasses is true, the nodes already
	 *         present in the viewer are excluded
	 */
	public List<String> hierarchyRange(String start, boolean removePresentClasses, boolean addDREdges,
			boolean useSelected) {

		// Initialise attributes
		List<String> result = new ArrayList<String>();
		List<String> relatedDomain = new ArrayList<String>();
		Set<String> nodes = new HashSet<String>();

		// Separate different cases, checking only the selected nodes or only the
		// passed node
		if (useSelected)
			nodes.addAll(getSelectedNodes());
		// start is always processed, even if it is not selected. The set prevents start from being
		// visited twice when it is also selected.
		nodes.add(start);

		Iterator<String> ite = nodes.iterator();
		while (ite.hasNext()) {
			String rootNode = ite.next();
			try {
				// Get the current OWL Class of the rootNode
				OWLClass current = dataFactory.getOWLClass(IRI.create(rootNode));

				// For each property
				Iterator<OWLObjectProperty> properties = model.getAllObjectProperties(true).iterator();
				while (properties.hasNext()) {
					OWLObjectProperty currentProperty = properties.next();

					// Get all the domains of the current property
					Set<OWLClassExpression> domains = currentProperty.getDomains(model.getOntology());
					// Properties of this ontology are matched against domains declared in it and
					// in all of its imported ontologies.
					Set<OWLModel> importedOntologies = model.getAllImportedOntologies();
					for (OWLModel importedModel : importedOntologies) {
						Set<OWLClassExpression> importedDomains = currentProperty.getDomains(importedModel
								.getOntology());
						domains.addAll(importedDomains);
					}

					// If it contains the passed class
					if (domains.contains(current)) {
						// Get all the range for the object property
						Set<OWLClassExpression> ranges = currentProperty.getRanges(model.getOntology());
						for (OWLModel importedModel : importedOntologies) {
							Set<OWLClassExpression> importedRanges = currentProperty.getRanges(importedModel
									.getOntology());
							ranges.addAll(importedRanges);
						}
						for (OWLClassExpression currentRange : ranges) {
							// If the range contains a single class
							if (currentRange.getClassExpressionType() == ClassExpressionType.OWL_CLASS) {
								String currentRangeClass = currentRange.asOWLClass().toStringID();

								// result and relatedDomain grow together, so index i pairs a range
								// class with the root node it was reached from.
								// addDomainRangeRelation depends on that pairing, so the two lists
								// must always be appended to in the same branch. A property whose
								// range is the root class itself adds no self edge.
								if (!result.contains(currentRangeClass) && !currentRangeClass.equals(current.toStringID())) {
									// Remove the present classes
									if (removePresentClasses) {
										// When removePresentClasses is true, a class already shown
										// is dropped together with its pairing, so no edge is
										// added for it.
										if (!isThere(currentRangeClass)) {
											result.add(currentRangeClass);
											relatedDomain.add(rootNode);
										}
									} else {
										result.add(currentRangeClass);
										relatedDomain.add(rootNode);
									}
								}
							}
						}
					}
				}
			} catch (NeOnCoreException e) {
				// A failure on one root node is printed, and only that node is skipped. The
				// remaining nodes are still processed and a partial result is returned.
				e.printStackTrace();
			}
		}

		// No edges are added when nothing was found, even if addDREdges is true.
		if (addDREdges && !result.isEmpty()) {
			addDomainRangeRelation(relatedDomain, result);
		}

		return result;

	}

	/**
	 * Get all the domain of the start URI
	 * 
	 * @param start
	 *            The URI of the node for which the domain will be obtained
	 * @param removePresentClasses
	 *            If true, remove from the result list all the nodes present in
	 *            the viewer
	 * @param addDREdges
	 *            If true, add to the viewer an edge between the relative domain
	 *            class expression and the range
	 * @return A list of URI strings, representing all the nodes with an edge for
	 *         which the target is the start node. If removePresentClasses is
	 *         true, the nodes already present in the viewer are excluded
	 */
	public List<String> recursiveHierarchyDomain(String start, boolean removePresentClasses, boolean addDREdges,
			int nLevel) {

		return recursiveHierarchy(start, removePresentClasses, addDREdges, nLevel, HierarchyType.Domain);

	}

	/**
	 * Check all the hierarchy of the specified node, according to the
	 * properties of the model, by checking the domains
	 * 
	 * @param start
	 *            The URI of the node for which it will be checked the hierarchy
	 * @param removePresentClasses
	 *            If true, remove from the result list all the nodes present in
	 *            the viewer
	 * @param addDREdges
	 *            If true, add to the viewer an edge between the relative domain
	 *            class expression and the range
	 * @param useSelected
	 *            If true, check the hierarchy of all the selected nodes
	 * @return A list of URI strings representing all the classes of the
	 *         hierarchy. If removePresentClasses is true, the nodes already
	 *         present in the viewer are excluded
	 */
	public List<String> hierarchyDomain(String start, boolean removePresentClasses, boolean addDREdges,
			boolean useSelected) {
		// Initialise attributes
		List<String> result = new ArrayList<String>();
		List<String> relatedRange = new ArrayList<String>();
		Set<String> nodes = new HashSet<String>();

		// Separate different cases, checking only the selected nodes or only the
		// passed node
		if (useSelected)
			nodes.addAll(getSelectedNodes());
		nodes.add(start);

		Iterator<String> ite = nodes.iterator();
		while (ite.hasNext()) {
			String rootNode = ite.next();
			try {
				// Get the owl class
				OWLClass current = dataFactory.getOWLClass(IRI.create(rootNode));

				// For each property
				Iterator<OWLObjectProperty> properties = model.getAllObjectProperties(true).iterator();
				while (properties.hasNext()) {
					OWLObjectProperty currentProperty = properties.next();

					// Get all the ranges of the current property
					Set<OWLClassExpression> ranges = currentProperty.getRanges(model.getOntology());
					Set<OWLModel> importedOntologies = model.getAllImportedOntologies();
					for (OWLModel importedModel : importedOntologies) {
						Set<OWLClassExpression> importedRanges = currentProperty.getRanges(importedModel.getOntology());
						ranges.addAll(importedRanges);
					}

					// If it contains the passed class
					if (ranges.contains(current)) {
						// Get all the domains for the object property
						Set<OWLClassExpression> domains = currentProperty.getDomains(model.getOntology());
						for (OWLModel importedModel : importedOntologies) {
							Set<OWLClassExpression> importedDomains = currentProperty.getDomains(importedModel
									.getOntology());
							domains.addAll(importedDomains);
						}

						for (OWLClassExpression currentDomain : domains) {
							// If the domain contains a single class
							if (currentDomain.getClassExpressionType() == ClassExpressionType.OWL_CLASS) {
								String currentDomainClass = currentDomain.asOWLClass().toStringID();

								if (!result.contains(currentDomainClass) && !currentDomainClass.equals(current.toStringID())) {
									// Remove the present classes
									if (removePresentClasses) {
										if (!isThere(currentDomainClass)) {
											result.add(currentDomainClass);
											relatedRange.add(rootNode);
										}
									} else {
										result.add(currentDomainClass);
										relatedRange.add(rootNode);
									}
								}
							}
						}
					}
				}
			} catch (NeOnCoreException e) {
				e.printStackTrace();
			}
		}

		if (addDREdges && !result.isEmpty()) {
			// The argument order is swapped compared with hierarchyRange: here the found classes
			// are the domains and the root nodes are the ranges, so the edge still goes from
			// domain to range.
			addDomainRangeRelation(result, relatedRange);
		}

		return result;

	}

	/**
	 * Add the domain/range relation to the viewer
	 * 
	 * @param domainNodes
	 *            The domain nodes
	 * @param rangeNodes
	 *            The range nodes
	 */
	private void addDomainRangeRelation(List<String> domainNodes, List<String> rangeNodes) {
		// Both lists must have the same length and be aligned by index. Each pair becomes one
		// Range edge from the domain node to the range node.
		int size = domainNodes.size();
		for (int i = 0; i < size; i++) {
			graph.addDomainRangeEdge(new RelationEdge(view.getNode(dataFactory.getOWLClass(IRI
					.create(domainNodes.get(i)))), view.getNode(dataFactory.getOWLClass(IRI
					.create(rangeNodes.get(i)))), RelationEdge.EdgeType.Range));
		}
	}

	public List<String> recursiveHierarchySuperClasses(String start, boolean removePresentClasses, int nLevel) {
		return recursiveHierarchy(start, removePresentClasses, false, nLevel, HierarchyType.SuperClass);
	}

	/**
	 * Get all the super classes of the start URI
	 * 
	 * @param start
	 *            The URI of the node for which the super classes will be
	 *            obtained
	 * @param removePresentClasses
	 *            If true, remove from the result list all the nodes present in
	 *            the viewer
	 * @return A list of URI strings, representing all the super classes of the
	 *         selected nodes
	 */
	public List<String> hierarchySuperClasses(String start, boolean removePresentClasses) {
		// Initialise attributes
		List<String> result = new ArrayList<String>();
		Set<String> nodes = getSelectedNodes();
		// Super classes are always collected for start and for every selected node. No useSelected
		// flag limits this.
		nodes.add(start);

		Iterator<String> ite = nodes.iterator();
		while (ite.hasNext()) {
			String rootNode = ite.next();
			try {
				// Get all the super classes of the root node
				Set<OWLClass> allClasses = model.getSuperClassesInClassHierarchy(rootNode);

				// A class with no asserted superclass is treated as a direct child of owl:Thing,
				// except owl:Thing itself. The check on result keeps owl:Thing from being added
				// more than once.
				if (!rootNode.equals(dataFactory.getOWLThing().toStringID()) && allClasses.isEmpty()) {
					if (!result.contains(dataFactory.getOWLThing().toStringID()))
						allClasses.add(dataFactory.getOWLThing());
				}

				Iterator<OWLClass> superClasses = allClasses.iterator();
				while (superClasses.hasNext()) {
					String superClass = superClasses.next().toStringID();
					if (removePresentClasses) {
						if (!isThere(superClass) && !result.contains(superClass)) {
							result.add(superClass);
						}
					} else {
						if (!result.contains(superClass)) {
							result.add(superClass);
						}
					}
				}
			} catch (NeOnCoreException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public List<String> recursiveHierarchySubClasses(String start, boolean removePresentClasses, int nLevel) {
		return recursiveHierarchy(start, removePresentClasses, false, nLevel, HierarchyType.SubClass);
	}

	/**
	 * Get all the subClasses of the start URI
	 * 
	 * @param start
	 *            The URI of the node for which the subClasses will be obtained
	 * @param removePresentClasses
	 *            If true, remove from the result list all the nodes present in
	 *            the viewer
	 * @return A list of URI strings, representing all the subClasses of the
	 *         selected nodes
	 */
	public List<String> hierarchySubClasses(String start, boolean removePresentClasses) {
		// Initialise attributes
		List<String> result = new ArrayList<String>();
		Set<String> nodes = getSelectedNodes();
		// Subclasses are always collected for start and for every selected node.
		nodes.add(start);

		Iterator<String> ite = nodes.iterator();
		while (ite.hasNext()) {
			String rootNode = ite.next();
			try {
				// Get all the subClasses of the root node
				Set<OWLClass> allClasses = new HashSet<OWLClass>(model.getSubClasses(rootNode));

				// For owl:Thing, the model's root classes are shown as its subclasses.
				if (rootNode.equals(dataFactory.getOWLThing().toStringID())) {
					for (OWLClass rootClass : model.getRootClasses()) {
						if (!rootClass.equals(dataFactory.getOWLThing()) && !result.contains(rootClass.toStringID())) {
							allClasses.add(rootClass);
						}
					}
				}

				Iterator<OWLClass> subClasses = allClasses.iterator();
				while (subClasses.hasNext()) {
					String subClass = subClasses.next().toStringID();
					if (removePresentClasses) {
						if (!isThere(subClass) && !result.contains(subClass)) {
							result.add(subClass);
						}
					} else {
						if (!result.contains(subClass)) {
							result.add(subClass);
						}
					}
				}
			} catch (NeOnCoreException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public Set<String> hideDomain(String start, boolean isRecursive) {
		// The set of nodes to hide
		Set<String> result = new HashSet<String>();

		// Initialise attributes
		Set<String> nodes = getSelectedNodes();
		nodes.add(start);

		Iterator<String> ite = nodes.iterator();
		while (ite.hasNext()) {
			String rootNode = ite.next();
			// Non-recursive hiding takes only direct neighbours (level 1). Recursive hiding passes
			// 0, which means no depth limit.
			result.addAll(recursiveHierarchyDomain(rootNode, false, false, isRecursive ? 0 : 1));
		}

		return result;
	}

	public Set<String> hideRange(String start, boolean isRecursive) {
		// The set of nodes to hide
		Set<String> result = new HashSet<String>();

		// Initialise attributes
		Set<String> nodes = getSelectedNodes();
		nodes.add(start);

		Iterator<String> ite = nodes.iterator();
		while (ite.hasNext()) {
			String rootNode = ite.next();
			result.addAll(recursiveHierarchyRange(rootNode, false, false, isRecursive ? 0 : 1));
		}

		return result;
	}

	public Set<String> hideSuperClasses(String start, boolean isRecursive) {
		// The set of nodes to hide
		Set<String> result = new HashSet<String>();

		// Initialise attributes
		Set<String> nodes = getSelectedNodes();
		nodes.add(start);

		Iterator<String> ite = nodes.iterator();
		while (ite.hasNext()) {
			String rootNode = ite.next();

			Set<String> current = new HashSet<String>();
			current.add(rootNode);

			while (true) {
				String node = current.iterator().next();
				current.remove(node);

				Set<String> visited = new HashSet<String>();

				Set<String> currentNodes = new HashSet<String>();
				currentNodes.add(node);
				while (true) {
					String currentNode = currentNodes.iterator().next();
					currentNodes.remove(currentNode);

					if (!visited.contains(currentNode)) {
						visited.add(currentNode);

						List<String> superClasses = new ArrayList<String>();
						// This walks parent links in the viewer graph, not the ontology model, so
						// only nodes currently shown are collected for hiding.
						Set<String> parentStrings = graph.getParents(currentNode);
						for (String aParent : parentStrings) {
							superClasses.add(aParent);
						}

						currentNodes.addAll(superClasses);
						current.addAll(superClasses);
						result.addAll(superClasses);
					}

					// Without isRecursive, only the direct parents of each root are taken and the
					// walk stops after the first node.
					if (!isRecursive || currentNodes.isEmpty())
						break;
				}

				// current starts with the root node and the loop breaks before it is empty, so
				// iterator().next() always has an element.
				if (!isRecursive || current.isEmpty())
					break;
			}
		}

		return result;
	}

	public Set<String> hideSubClasses(String start, boolean isRecursive) {
		// The set of nodes to hide
		Set<String> result = new HashSet<String>();

		// Initialise attributes
		Set<String> nodes = getSelectedNodes();
		nodes.add(start);

		Iterator<String> ite = nodes.iterator();
		while (ite.hasNext()) {
			String rootNode = ite.next();

			Set<String> current = new HashSet<String>();
			current.add(rootNode);

			while (true) {
				String node = current.iterator().next();
				current.remove(node);

				Set<String> visited = new HashSet<String>();

				Set<String> currentNodes = new HashSet<String>();
				currentNodes.add(node);
				while (true) {
					String currentNode = currentNodes.iterator().next();
					currentNodes.remove(currentNode);

					if (!visited.contains(currentNode)) {
						visited.add(currentNode);

						List<String> subClasses = new ArrayList<String>();
						// This uses the viewer graph's children, so only subclasses currently
						// shown are collected for hiding.
						Set<String> childStrings = graph.getChildren(currentNode);
						for (String aChild : childStrings) {
							subClasses.add(aChild);
						}

						currentNodes.addAll(subClasses);
						current.addAll(subClasses);
						result.addAll(subClasses);
					}

					// Without isRecursive, only the direct children of each root are taken.
					if (!isRecursive || currentNodes.isEmpty())
						break;
				}

				if (!isRecursive || current.isEmpty())
					break;
			}
		}

		return result;
	}

	public Set<String> hideNode(String start) {
		// The set of nodes to hide
		Set<String> result = new HashSet<String>();

		// Initialise attributes
		Set<String> nodes = getSelectedNodes();
		nodes.add(start);

		Iterator<String> ite = nodes.iterator();
		while (ite.hasNext()) {
			String rootNode = ite.next();
			// The result is the start node plus every selected node, with no duplicates because it
			// is a set.
			result.add(rootNode);
		}

		return result;
	}

	/**
	 * Get the set of selected nodes
	 * 
	 * @return The list of nodes selected in the viewer
	 */
	private Set<String> getSelectedNodes() {
		// "Selected" here means graph nodes whose isRoot() is true. A new set is returned on each
		// call, so callers can add start to it without touching the graph.
		Set<String> result = new HashSet<String>();
		Iterator<LabelImageNode> ite = graph.getNodes().iterator();
		while (ite.hasNext()) {
			LabelImageNode current = ite.next();
			if (current.isRoot())
				result.add(current.toString());
		}
		return result;
	}

	/**
	 * Check if a URI is among the present nodes in the viewer
	 * 
	 * @param id
	 *            The URI of the node to be checked
	 * @return True if the node is present, false otherwise
	 */
	private boolean isThere(String id) {
		boolean result = false;

		Iterator<LabelImageNode> ite = graph.getNodes().iterator();
		// This is a linear scan over all graph nodes that stops at the first node whose id
		// matches.
		while (!result && ite.hasNext()) {
			LabelImageNode current = ite.next();
			if (current.getId().equals(id))
				result = true;
		}

		return result;
	}
}
