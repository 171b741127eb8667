/*
 * Keeps a graph of ontology class nodes joined by typed relation edges that point from child to
 * parent, and derives for each node its level, its children and parents, and the leaves reachable
 * below it. Adding or deleting elements trims the edge list through reduceGraph: cycles are cut,
 * Indirect edges implied by another path are dropped, queued domain/range edges are merged, and
 * edges to missing nodes are dropped. The derived maps are rebuilt only by calculateAllMeasures,
 * which fills the child and parent maps before it computes levels and leaves. All derived maps are
 * keyed by node id strings, which are turned back into nodes by a linear search. A binding of node
 * positions and fixed flags can be captured and restored, and the whole state can be written to
 * and read back from an XML document.
 */
package net.sourceforge.solralio;

import com.ontoprise.ontostudio.owl.model.OWLModel;
import com.ontoprise.ontostudio.owl.visualize.nodes.AbstractOWLEntityNode;

import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.edge.RelationEdge;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.edge.RelationEdge.EdgeType;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.AdvancedAbstractOWLEntityNode;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.KeyConceptNode;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.NotSoImportantConceptNode;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.QuiteImportantConceptNode;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.VeryImportantConceptNode;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;
import javax.xml.xpath.XPathVariableResolver;

import org.neontoolkit.core.exception.NeOnCoreException;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Directed acyclic graph that calculates, for each node:
 * 
 * 1. The height (level) of the node in the graph
 * 
 * 2. The children of the node
 * 
 * 3. The leaf nodes that can be reached from the node
 */

public class AdvancedDAG extends DefaultGraph implements Cloneable {

	/**
	 * Level of each node id: 0 for a node with no parent edge, otherwise one more than its highest
	 * parent. It is therefore the length of the longest child-to-parent path up to a level-0 node.
	 * Filled by calculateAllMeasures or retrieveGraph.
	 */
	private Map<String, Integer> levels = new HashMap<String, Integer>();

	/**
	 * Inverse index of levels. Each id must sit only in the set for its current level, so every
	 * level change removes the id from the old set before adding it to the new one.
	 */
	private Map<Integer, Set<String>> vertexByLevel = new HashMap<Integer, Set<String>>();

	/**
	 * Leaf ids reachable from each node id. The List may repeat a leaf reached along two paths;
	 * getLeaves collapses repeats by copying into a set.
	 */
	private Map<String, List<String>> leaves = new HashMap<String, List<String>>();

	/**
	 * Parent id to child ids, built from Direct and Indirect edges only; such an edge runs from
	 * the child to the parent.
	 */
	private Map<String, Set<String>> haschildren = new HashMap<String, Set<String>>();

	/**
	 * Child id to parent ids, kept as the mirror of haschildren by addRelation.
	 */
	private Map<String, Set<String>> hasparents = new HashMap<String, Set<String>>();

	/**
	 * Saved screen position per node, captured by bindCurrentNodes or changeBinding and read back
	 * through getBinding and getBoundPoint.
	 */
	private Map<LabelImageNode, Point2D.Double> positions = new HashMap<LabelImageNode, Point2D.Double>();

	/**
	 * Domain and range edges waiting to join the edge list. reduceGraph adds any that are not yet
	 * present and then empties this set.
	 */
	private Set<RelationEdge> domainRangeSet = new HashSet<RelationEdge>();

	/**
	 * Per-node fixed flag saved with the binding. It is written to XML as the isNew attribute and
	 * applied back to the nodes by changeBinding.
	 */
	private Map<Node, Boolean> isNewNode = new HashMap<Node, Boolean>();

	/**
	 * Empty graph; the derived maps stay empty until calculateAllMeasures or retrieveGraph fills
	 * them.
	 */
	@SuppressWarnings("unchecked")
	public AdvancedDAG() {
		super();
	}

	/**
	 * Copy constructor for clone. The outer maps, sets and lists are new, but the Set and List
	 * values inside the maps, the nodes and the edges are the same objects as in the source graph.
	 */
	private AdvancedDAG(Map<String, Integer> levels,
			Map<Integer, Set<String>> vertexByLevel,
			Map<String, List<String>> leaves,
			Map<String, Set<String>> haschildren,
			Map<String, Set<String>> hasparents, List<Node> nodes,
			List<Edge> edges, Set<RelationEdge> domainRangeSet,
			Map<LabelImageNode, Point2D.Double> positions,
			Map<Node, Boolean> isNewNode) {
		this.levels.putAll(levels);
		this.vertexByLevel.putAll(vertexByLevel);
		this.leaves.putAll(leaves);
		this.haschildren.putAll(haschildren);
		this.hasparents.putAll(hasparents);
		this.domainRangeSet.addAll(domainRangeSet);
		this.positions.putAll(positions);
		this.isNewNode.putAll(isNewNode);
		m_nodes.addAll(nodes);
		m_edges.addAll(edges);
	}

	/**
	 * Copy that shares nodes, edges and inner collections with this graph; only the top-level
	 * containers are separate.
	 */
	@Override
	public AdvancedDAG clone() {
		return new AdvancedDAG(this.levels, this.vertexByLevel, this.leaves,
				this.haschildren, this.hasparents, this.m_nodes, this.m_edges,
				this.domainRangeSet, this.positions, this.isNewNode);
	}

	public synchronized void clear() {
		levels.clear();
		vertexByLevel.clear();
		leaves.clear();
		haschildren.clear();
		hasparents.clear();
		m_edges.clear();
		m_nodes.clear();
		positions.clear();
		isNewNode.clear();
	}

	public void addDomainRangeEdge(RelationEdge edge) {
		domainRangeSet.add(edge);
	}

	/**
	 * Recomputes the derived maps from the current nodes and edges. Order matters: every node
	 * first gets level 0, then the full child and parent maps are built, and only then are levels
	 * and leaves computed. Level propagation and leaf calculation read those maps and would miss
	 * relations not yet recorded.
	 */
	public synchronized void calculateAllMeasures() {
		this.levels.clear();
		this.vertexByLevel.clear();
		this.leaves.clear();
		this.haschildren.clear();
		this.hasparents.clear();
		this.addNodesToGraph(this.m_nodes);
		this.addRelation(this.m_edges);
		this.addEdgesToGraph(this.m_edges);
	}

	/**
	 * Records every Direct or Indirect edge as a child-parent pair; Domain and Range edges are not
	 * part of the hierarchy.
	 */
	private void addRelation(Collection<Edge> edges) {
		Iterator<Edge> ite = edges.iterator();
		while (ite.hasNext()) {
			RelationEdge edge = (RelationEdge) ite.next();
			EdgeType type = edge.getType();
			if (type == EdgeType.Direct || type == EdgeType.Indirect) {
				this.addRelation(edge.getFrom(), edge.getTo());
			}
		}
	}

	/**
	 * Adds the pair to both maps, creating each set on first use. A repeated pair changes nothing,
	 * since sets drop duplicates.
	 */
	private void addRelation(Node child, Node parent) {
		String parentId = getId(parent);
		String childId = getId(child);
		Set<String> itschildren = this.haschildren.get(parentId);
		if (itschildren == null) {
			itschildren = new HashSet<String>();
			this.haschildren.put(parentId, itschildren);
		}
		itschildren.add(childId);
		Set<String> itsparents = this.hasparents.get(childId);
		if (itsparents == null) {
			itsparents = new HashSet<String>();
			this.hasparents.put(childId, itsparents);
		}
		itsparents.add(parentId);
	}

	public Set<String> getParents(Node child) {
		return getParents(getId(child));
	}

	/**
	 * Returns the live set from the map, not a copy, so changing it changes the graph. An unknown
	 * id gives a new empty set.
	 */
	public Set<String> getParents(String child) {
		Set<String> result = this.hasparents.get(child);
		return result == null ? new HashSet<String>() : result;
	}

	public Set<String> getChildren(Node parent) {
		return getChildren(getId(parent));
	}

	/**
	 * getById gives null for an id with no node in the list, so the result can contain null.
	 */
	public Set<Node> getChildrenAsNodes(Node parent) {
		Set<Node> result = new HashSet<Node>();
		for (String id : getChildren(parent)) {
			result.add(getById(id));
		}
		return result;
	}

	public Set<Node> getParentsAsNodes(Node child) {
		Set<Node> result = new HashSet<Node>();
		for (String id : getParents(child)) {
			result.add(getById(id));
		}
		return result;
	}

	/**
	 * Recursive walk down the child map. Each call builds its own set, so a node reachable along
	 * two paths is walked once per path, and the recursion ends only if the child relation has no
	 * cycles.
	 */
	public Set<Node> getDescendantAsNodes(Node parent) {
		Set<Node> result = new HashSet<Node>();
		for (String id : getChildren(parent)) {
			Node current = getById(id);
			if (!result.contains(current)) {
				result.add(current);
				result.addAll(getDescendantAsNodes(current));
			}
		}
		return result;
	}

	/**
	 * Same contract as getParents(String): the live set, or a new empty set for an unknown id.
	 */
	public Set<String> getChildren(String parent) {
		Set<String> result = this.haschildren.get(parent);
		return result == null ? new HashSet<String>() : result;
	}

	/**
	 * Levels present in the graph in ascending order; for example, keys {2, 0, 1} give [0, 1, 2].
	 */
	public List<Integer> getLevels() {
		List<Integer> result = new ArrayList<Integer>(this.vertexByLevel
				.keySet());
		Collections.sort(result, new Comparator<Integer>() {
			public int compare(Integer o1, Integer o2) {
				return o1.compareTo(o2);
			}
		});
		return result;
	}

	/**
	 * Nodes for the ids stored at that level; a level with no entry gives an empty set.
	 */
	public Set<Node> getNodeByLevel(int level) {
		Set<Node> result = new HashSet<Node>();
		Set<String> ids = this.vertexByLevel.get(level);
		if (ids != null) {
			for (String next : ids) {
				result.add(getById(next));
			}
		}
		return result == null ? new HashSet<Node>() : result;
	}

	/**
	 * A node not yet given a level reports 0, the same as a root.
	 */
	public int getNodeLevel(LabelImageNode node) {
		Integer curLevel = levels.get(node.getId());
		return (curLevel == null) ? 0 : curLevel.intValue();
	}

	/**
	 * Counts distinct leaves below all level-0 nodes, merging the sets so that a leaf under two
	 * roots counts once. A root with no children has no leaves, so two unconnected nodes give 0.
	 * Root A with childless children B and C gives 2.
	 */
	public int getAbsoluteLeafNumber() {
		int result = 0;
		Set<String> vertex0Level = this.vertexByLevel.get(0);
		if (vertex0Level != null) {
			Set<String> properLeaves = new HashSet<String>();
			Iterator<String> ite = this.vertexByLevel.get(0).iterator();
			while (ite.hasNext()) {
				String rootId = ite.next();
				properLeaves.addAll(getLeaves(rootId));
			}
			result = properLeaves.size();
			return result;
		}
		return result;
	}

	/**
	 * Adds the elements and then notifies graph listeners.
	 */
	public synchronized void addElements(Collection nodes, Collection edges) {
		addElementsWithoutUptatingLayout(nodes, edges);
		fireGraphContentsChanged();
	}

	/**
	 * Skips nodes and edges already present by equals, tells both endpoints of each new edge, then
	 * trims through reduceGraph. Levels and leaves are not touched here; they change only when
	 * calculateAllMeasures runs.
	 */
	public synchronized void addElementsWithoutUptatingLayout(Collection nodes,
			Collection edges) {
		if (nodes != null) {
			for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
				LabelImageNode node = (LabelImageNode) iterator.next();
				if (!m_nodes.contains(node))
					m_nodes.add(node);
			}

		}
		if (edges != null) {
			for (Iterator iterator = edges.iterator(); iterator.hasNext();) {
				RelationEdge edge = (RelationEdge) iterator.next();
				if (!m_edges.contains(edge)) {
					m_edges.add(edge);
					((LabelImageNode) edge.getFrom()).notifyEdgeAdded(edge);
					((LabelImageNode) edge.getTo()).notifyEdgeAdded(edge);
				}
			}
		}
		reduceGraph();
	}

	/**
	 * Deletes the elements and then notifies graph listeners.
	 */
	public synchronized void deleteElements(Collection nodes, Collection edges) {
		deleteElementsWithoutUptatingLayout(nodes, edges);
		fireGraphContentsChanged();
	}

	/**
	 * Only edges actually removed notify their endpoints. Edges still touching a removed node are
	 * dropped afterwards by removeOrphans inside reduceGraph, without that notification.
	 */
	public synchronized void deleteElementsWithoutUptatingLayout(
			Collection nodes, Collection edges) {
		if (nodes != null) {
			for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
				LabelImageNode node = (LabelImageNode) iterator.next();
				m_nodes.remove(node);
			}
		}
		if (edges != null) {
			for (Iterator iterator = edges.iterator(); iterator.hasNext();) {
				RelationEdge edge = (RelationEdge) iterator.next();
				if (m_edges.remove(edge)) {
					((LabelImageNode) edge.getFrom()).notifyEdgeRemoved(edge);
					((LabelImageNode) edge.getTo()).notifyEdgeRemoved(edge);
				}
			}

		}
		reduceGraph();
	}

	public Set<String> getLeaves(Node node) {
		String id = this.getId(node);
		return getLeaves(id);
	}

	/**
	 * Returns a new set copy, so repeated leaves in the stored list appear once and callers cannot
	 * change the map through the result.
	 */
	private Set<String> getLeaves(String id) {
		Collection<String> result = this.leaves.get(id);
		return result == null ? new HashSet<String>() : new HashSet<String>(
				result);
	}

	/**
	 * Gives every node level 0 unless it already has a level, so nodes without edges still appear
	 * at level 0.
	 */
	private void addNodesToGraph(Collection<Node> nodes) {
		Iterator<Node> ite = nodes.iterator();
		while (ite.hasNext()) {
			addLevel(getId(ite.next()));
		}
	}

	/**
	 * For each hierarchy edge, moves the child to one below its parent when its level is lower,
	 * pushes the change down through its descendants, and refreshes the leaves of the parent and
	 * every ancestor. Example: edges B->A, C->B, C->A in that order give A level 0, B level 1,
	 * then C level 2. C->A leaves C at 2, because 2 is not below 0+1.
	 */
	private void addEdgesToGraph(Collection<Edge> edges) {
		Iterator<Edge> ite = edges.iterator();
		while (ite.hasNext()) {
			RelationEdge currentEdge = (RelationEdge) ite.next();
			EdgeType type = currentEdge.getType();
			if (type == EdgeType.Direct || type == EdgeType.Indirect) {
				String childId = this.getId(currentEdge.getFrom());
				String parentId = this.getId(currentEdge.getTo());

				// The parent is read first because the child's new level is derived from it;
				// addLevel returns the known level or registers the id at 0.
				int level = addLevel(parentId);
				int oldLevel = addLevel(childId);
				if (oldLevel < level + 1) {
					levels.put(childId, level + 1);
					removeNodeFromLevel(childId, oldLevel);
					addNodeInLevel(childId, level + 1);
					Set<String> visited = new HashSet<String>();
					propagateLevelsFromNode(childId, visited);
				}
				// The parent's leaves are recomputed now that the child's may have changed, then
				// every ancestor's, since leaves are collected upward from children.
				leaves.put(parentId, calculateLeaves(parentId));
				propagateLeaves(parentId, new HashSet<String>());
			}
		}
	}

	/**
	 * Returns the stored level, or registers the id at level 0 and returns 0.
	 */
	private int addLevel(String node) {
		int result = 0;
		if (!levels.containsKey(node)) {
			levels.put(node, 0);
			addNodeInLevel(node, 0);
		} else {
			result = levels.get(node);
		}
		return result;
	}

	private void addNodeInLevel(String node, int level) {
		Set<String> result = this.vertexByLevel.get(level);
		if (result == null) {
			result = new HashSet<String>();
			this.vertexByLevel.put(level, result);
		}
		result.add(node);
	}

	private void removeNodeFromLevel(String node, int nodeLevel) {
		Set<String> set = this.vertexByLevel.get(nodeLevel);
		if (set != null)
			set.remove(node);
	}

	/**
	 * Recomputes each child's level as one more than its highest parent, and recurses into any
	 * child whose level changed, whether up or down. Children are visited in ascending level
	 * order. The visited set is shared across the whole walk, so each descendant is recomputed at
	 * most once per call from addEdgesToGraph. Every child and parent id must already have a
	 * level, since the lookups unbox the stored Integer.
	 */
	private void propagateLevelsFromNode(String startNode, Set<String> visited) {
		List<String> children = new ArrayList<String>(
				getChildren(startNode));
		Collections.sort(children, new Comparator<String>() {
			public int compare(String o1, String o2) {
				Integer l1 = levels.get(o1);
				Integer l2 = levels.get(o2);
				return l1.compareTo(l2);
			}
		});
		Iterator<String> ite = children.iterator();
		while (ite.hasNext()) {
			String current = ite.next();
			if (!visited.contains(current)) {
				visited.add(current);
				{
					// get parent with max level
					int level = 0;
					Iterator<String> parents = getParents(current).iterator();
					while (parents.hasNext()) {
						int parentLevel = levels.get(parents.next());
						level = Math.max(level, parentLevel);
					}
					int currentLevel = levels.get(current);
					// Only nodes whose level changed recurse, which stops the walk below nodes
					// whose level is already right.
					if (currentLevel != level + 1) {
						removeNodeFromLevel(current, levels.get(current));
						levels.put(current, level + 1);
						addNodeInLevel(current, level + 1);
						propagateLevelsFromNode(current, visited);
					}
				}
			}
		}
	}

	/**
	 * Leaves of a node are derived from its children: a child with no recorded leaves is itself a
	 * leaf, otherwise its leaves are taken. Example: A with children B and C, each holding the
	 * single leaf D, gives [D, D] for A. The duplicate stays here and is merged when read.
	 */
	private List<String> calculateLeaves(String node) {
		List<String> result = new ArrayList<String>();
		Iterator<String> ite = getChildren(node).iterator();
		while (ite.hasNext()) {
			String currentChild = ite.next();
			Set<String> childLeaves = getLeaves(currentChild);
			if (childLeaves.isEmpty()) {
				result.add(currentChild);
			} else {
				result.addAll(childLeaves);
			}
		}
		return result;
	}

	/**
	 * Walks upward from the node, recomputing each parent's leaves before moving on to that
	 * parent's parents. The visited set stops a node shared by two upward paths from being handled
	 * twice.
	 */
	private void propagateLeaves(String node, Set<String> visited) {
		if (!visited.contains(node)) {
			visited.add(node);
			boolean stop = false;
			Iterator<String> ite = getParents(node).iterator();
			while (ite.hasNext() && !stop) {
				String parent = ite.next();
				List<String> parentLeaves = calculateLeaves(parent);
				leaves.put(parent, parentLeaves);
				propagateLeaves(parent, visited);
			}
		}
	}

	/**
	 * Every node in this graph is expected to be a LabelImageNode; any other type fails the cast.
	 */
	public String getId(Node node) {
		return ((LabelImageNode) node).getId();
	}

	/**
	 * Linear search over the node list for the first node with that id, or null when none matches.
	 * Derived maps hold only ids, so each conversion back to nodes costs a scan.
	 */
	public LabelImageNode getById(String id) {
		LabelImageNode result = null;
		Iterator<LabelImageNode> ite = getNodes().iterator();
		while (result == null && ite.hasNext()) {
			LabelImageNode current = ite.next();
			if (current.getId().equals(id)) {
				result = current;
			}
		}
		return result;
	}

	public void fireGraphContentsChanged() {
		super.fireGraphContentsChanged();
	}

	/**
	 * Runs on every add or delete. Cycles are cut first, before implied Indirect edges are looked
	 * for. Queued domain/range edges are merged next, and edges with a missing endpoint are
	 * dropped last, so the merged edges are checked too.
	 */
	private void reduceGraph() {
		removeCycles();

		// Remove indirect links already implied by another path
		{
			// Iterates over a snapshot because the live list is changed inside the loop.
			Set<RelationEdge> edges = new HashSet<RelationEdge>(getEdges());
			for (RelationEdge edge : edges) {
				EdgeType type = edge.getType();
				if (type == EdgeType.Direct || type == EdgeType.Indirect) {
					LabelImageNode start = (LabelImageNode) edge.getFrom();
					LabelImageNode end = (LabelImageNode) edge.getTo();

					boolean found = false;
					Iterator<RelationEdge> ite = getEdges().iterator();
					while (!found && ite.hasNext()) {
						RelationEdge current = ite.next();
						if (current.getType() == EdgeType.Indirect
								&& current.getFrom().equals(start)
								&& current.getTo().equals(end)) {
							found = true;
							// An Indirect edge with the same endpoints as the current hierarchy
							// edge is taken out; if no other path then links the two nodes, the
							// snapshot edge is put back. Example: with A->B Indirect and A->C,
							// C->B Direct, the path through C remains, so A->B stays out. When
							// A->B exists as both Direct and Indirect, the Direct edge is itself a
							// path, so only the Indirect one goes.
							getEdges().remove(current);
							if (!hasPath(start, end, getEdges(),
									new HashSet<LabelImageNode>())) {
								getEdges().add(edge);
							}
						}
					}
				}
			}
		}

		consumeDomainRangeRelation();

		removeOrphans();
	}

	/**
	 * Drops edges whose start or end is no longer in the node list. The edges are collected first
	 * so the list is not changed while it is iterated.
	 */
	private void removeOrphans() {
		Set<RelationEdge> orphans = new HashSet<RelationEdge>();
		for (Object edge : getEdges()) {
			RelationEdge cur = (RelationEdge) edge;
			if (!getNodes().contains(cur.getFrom())
					|| !getNodes().contains(cur.getTo()))
				orphans.add(cur);
		}
		for (RelationEdge edge : orphans) {
			getEdges().remove(edge);
		}
	}

	/**
	 * Appends queued domain/range edges not yet in the list, then empties the queue, so each is
	 * added at most once.
	 */
	private void consumeDomainRangeRelation() {
		for (RelationEdge edge : domainRangeSet) {
			if (!getEdges().contains(edge)) {
				getEdges().add(edge);
			}
		}
		domainRangeSet.clear();
	}

	/**
	 * The first pass resolves two-node cycles. Of A->B and B->A with different types, the Direct
	 * edge is the one kept; of two of the same type, the one met first. An edge already removed
	 * is passed over.
	 */
	private void removeCycles() {
		Set<RelationEdge> edges = new HashSet<RelationEdge>(getEdges());
		for (RelationEdge edge : edges) {
			if (getEdges().contains(edge) && (edge.getType() == EdgeType.Direct
					|| edge.getType() == EdgeType.Indirect)) {
				LabelImageNode start = (LabelImageNode) edge.getFrom();
				LabelImageNode end = (LabelImageNode) edge.getTo();
				RelationEdge inverse = null;
				for (RelationEdge inverted : edges) {
					EdgeType type = inverted.getType();
					if ((type == EdgeType.Direct || type == EdgeType.Indirect)
							&& inverted.getTo().equals(start)
							&& inverted.getFrom().equals(end)) {
						inverse = inverted;
						break;
					}
				}
				if (inverse != null) {
					if (inverse.getType() == EdgeType.Indirect
							|| edge.getType() == EdgeType.Direct) {
						getEdges().remove(inverse);
					} else {
						getEdges().remove(edge);
					}
				}
			}
		}

		// After the pairwise pass, a depth-first walk from every node removes any hierarchy edge
		// that points back to a node already on the current path.
		@SuppressWarnings("unchecked")
		Iterator<Node> ite = getNodes().iterator();
		while (ite.hasNext()) {
			removeCycles(ite.next(), new HashSet<Node>());
		}
	}

	/**
	 * The visited set holds the path up to, but not including, start; a copy with start added is
	 * passed on, so sibling branches do not see each other's nodes. Example: for A->B, B->C, C->A,
	 * the walk from A reaches C with path {A, B}, and C->A is removed.
	 */
	@SuppressWarnings("unchecked")
	private void removeCycles(Node start, Set<Node> visited) {
		if (!visited.contains(start)) {
			Set<Node> newVisited = new HashSet<Node>(visited);
			newVisited.add(start);
			Iterator<RelationEdge> ite;
			{
				// Edges leaving start are gathered into a separate set first, since the loop below
				// removes edges from the live list.
				Set<RelationEdge> edges = new HashSet<RelationEdge>();
				for (Object currentEdge : getEdges()) {
					RelationEdge currentRelationEdge = (RelationEdge) currentEdge;
					EdgeType type = currentRelationEdge.getType();
					if (currentRelationEdge.getFrom().equals(start)
							&& (type == EdgeType.Direct || type == EdgeType.Indirect)) {
						edges.add(currentRelationEdge);
					}
				}
				ite = edges.iterator();
			}
			while (ite.hasNext()) {
				Edge nodeEdge = ite.next();
				Node end = nodeEdge.getTo();
				if (visited.contains(end)) {
					getEdges().remove(nodeEdge);
				} else {
					removeCycles(end, newVisited);
				}
			}
		}
	}

	/**
	 * Depth-first search for a Direct or Indirect path from start to end over the given edges.
	 * Each branch gets its own copy of visited, and the search stops at the first path found.
	 */
	private boolean hasPath(LabelImageNode start, LabelImageNode end,
			Collection<RelationEdge> edges, Set<LabelImageNode> visited) {
		boolean result = false;
		if (!visited.contains(start)) {
			visited.add(start);
			Set<RelationEdge> startingEdge = new HashSet<RelationEdge>();
			{
				Iterator<RelationEdge> ite = edges.iterator();
				while (ite.hasNext()) {
					RelationEdge edge = ite.next();
					if (edge.getFrom().equals(start)) {
						startingEdge.add(edge);
					}
				}
			}
			{
				Iterator<RelationEdge> ite = startingEdge.iterator();
				while (!result && ite.hasNext()) {
					RelationEdge edge = ite.next();
					EdgeType type = edge.getType();
					if (type == EdgeType.Direct || type == EdgeType.Indirect) {
						if (edge.getTo().equals(end)) {
							result = true;
						} else {
							result |= hasPath((LabelImageNode) edge.getTo(),
									end, edges, new HashSet<LabelImageNode>(
											visited));
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<Node, Boolean> getIsANewNodeMap() {
		return isNewNode;
	}

	/**
	 * Captures each node's current coordinates and fixed flag, replacing all earlier positions.
	 */
	public void bindCurrentNodes() {
		positions.clear();
		for (Object node : getNodes()) {
			LabelImageNode current = (LabelImageNode) node;
			positions.put(current, new Point2D.Double(current.getX(), current
					.getY()));
			isNewNode.put(current, current.isFixed());
		}
	}

	/**
	 * Returns a copy, so callers cannot change the stored positions through it.
	 */
	public Map<LabelImageNode, Point2D.Double> getBinding() {
		return new HashMap<LabelImageNode, Point2D.Double>(positions);
	}

	public boolean isInBinding(Node node) {
		return positions.keySet().contains(node);
	}

	/**
	 * Compares the entity IRI string of each bound node; bound nodes must be AbstractOWLEntityNode
	 * for the cast.
	 */
	public boolean isInBinding(String ontologyEntityIRI) {
		boolean result = false;
		Iterator<LabelImageNode> ite = positions.keySet().iterator();
		while (ite.hasNext()) {
			Node node = ite.next();
			if (((AbstractOWLEntityNode) node).getEntity().getIRI().toString()
					.equals(ontologyEntityIRI)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public Point2D.Double getBoundPoint(LabelImageNode node) {
		return positions.get(node);
	}

	public Set<LabelImageNode> getAllBoundNodes() {
		return new HashSet<LabelImageNode>(positions.keySet());
	}

	/**
	 * Replaces both positions and flags. Each node in isNew is set fixed only when its value is
	 * true; null or false unfixes it.
	 */
	public void changeBinding(Map<LabelImageNode, Point2D.Double> newBinding,
			Map<Node, Boolean> isNew) {
		positions.clear();
		positions.putAll(newBinding);
		isNewNode.clear();
		isNewNode.putAll(isNew);
		for (Node n : isNew.keySet()) {
			Boolean bool = isNew.get(n);
			if (bool != null && bool.booleanValue()) {
				n.setFixed(true);
			} else {
				n.setFixed(false);
			}
		}
	}

	/**
	 * True when both graphs have the same node and edge counts, the other contains all of this
	 * graph's nodes, and each of this graph's edges has an equal edge of the same type in the
	 * other list. indexOf takes the first equal edge, so a type mismatch there counts as
	 * different. Derived maps and the binding are ignored, and any object that is not an
	 * AdvancedDAG gives false.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object otherAdvancedGraph) {
		boolean result = true;
		if (otherAdvancedGraph instanceof AdvancedDAG) {
			AdvancedDAG other = (AdvancedDAG) otherAdvancedGraph;
			List<Node> otherNodes = other.getNodes();
			List<Edge> otherEdges = other.getEdges();
			if (this.getNodes().size() == otherNodes.size()
					&& this.getEdges().size() == otherEdges.size()
					&& otherNodes.containsAll(this.getNodes())) {
				Iterator<RelationEdge> ite = this.getEdges().iterator();
				while (ite.hasNext()) {
					RelationEdge rEdge = ite.next();
					int index = otherEdges.indexOf(rEdge);
					if (index == -1 || rEdge.getType() != ((RelationEdge) otherEdges.get(index)).getType()) {
						result = false;
						break;
					}
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * First node in list order with no outgoing Direct or Indirect edge in its own edge list, that
	 * is, with no parent. Null when every node has one or there are no nodes.
	 */
	public Node getRoot() {
		Node result = null;
		for (Object node : this.getNodes()) {
			List<RelationEdge> list = ((Node) node).getEdgesFrom();
			boolean found = false;
			for (RelationEdge edge : list) {
				EdgeType type = edge.getType();
				if (type == EdgeType.Direct || type == EdgeType.Indirect) {
					found = true;
					break;
				}
			}
			if (!found) {
				result = (Node) node;
				break;
			}
		}
		return result;
	}

	/**
	 * Direct edges ending at the node, which come from its children, since hierarchy edges run
	 * from child to parent.
	 */
	public Set<RelationEdge> getDirectChildEdge(Node node) {
		return getRelationEdgeByType(node, EdgeType.Direct);
	}

	public Set<RelationEdge> getIndirectChildEdge(Node node) {
		return getRelationEdgeByType(node, EdgeType.Indirect);
	}

	public Set<RelationEdge> getRangeEdge(Node node) {
		return getRelationEdgeByType(node, EdgeType.Range);
	}

	public Set<RelationEdge> getDomainEdge(Node node) {
		return getRelationEdgeByType(node, EdgeType.Domain);
	}

	/**
	 * Matches on the edge's target node and the exact type.
	 */
	@SuppressWarnings("unchecked")
	private Set<RelationEdge> getRelationEdgeByType(Node node, EdgeType type) {
		Set<RelationEdge> result = new HashSet<RelationEdge>();
		for (Object o : getEdges()) {
			RelationEdge e = (RelationEdge) o;
			if (e.getType() == type && e.getTo().equals(node)) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * Writes a graph element holding classes and edges. Each class carries its id, coordinates,
	 * level, isNew, isRoot and type, plus nested leaves, children and parents lists. Each edge
	 * carries its type name, its end ids and whether it is still queued as domain/range. Returns
	 * null if no document builder can be configured.
	 */
	@SuppressWarnings("unchecked")
	public Document storeGraphInAnXMLDocument() {
		Document result = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			result = builder.newDocument();
			Element root = result.createElement("graph");
			result.appendChild(root);
			Element classes = result.createElement("classes");
			root.appendChild(classes);
			Element edges = result.createElement("edges");
			root.appendChild(edges);

			for (Object n : this.getNodes()) {
				LabelImageNode labelNode = (LabelImageNode) n;
				String currentId = labelNode.getId();
				Element eClass = result.createElement("class");
				classes.appendChild(eClass);
				eClass.setAttribute("id", currentId);
				eClass.setAttribute("x", Double.toString(labelNode.getX()));
				eClass.setAttribute("y", Double.toString(labelNode.getY()));
				eClass.setAttribute("level",
						Integer.toString(this.getNodeLevel(labelNode)));
				// Nodes with no saved flag are written as new.
				Boolean isNew = isNewNode.get(labelNode);
				if (isNew == null) {
					isNew = true;
				}
				eClass.setAttribute("isNew", isNew.toString());
				eClass.setAttribute("isRoot",
						Boolean.toString(labelNode.isRoot()));
				eClass.setAttribute("type", labelNode.getNodeType());

				Element leaves = result.createElement("leaves");
				eClass.appendChild(leaves);
				Element children = result.createElement("children");
				eClass.appendChild(children);
				Element parents = result.createElement("parents");
				eClass.appendChild(parents);

				for (String child : this.getChildren(currentId)) {
					Element eChild = result.createElement("child");
					children.appendChild(eChild);
					eChild.setAttribute("id", child);
				}

				for (String parent : this.getParents(currentId)) {
					Element eParent = result.createElement("parent");
					parents.appendChild(eParent);
					eParent.setAttribute("id", parent);
				}

				for (String leaf : this.getLeaves(currentId)) {
					Element eLeaf = result.createElement("leaf");
					leaves.appendChild(eLeaf);
					eLeaf.setAttribute("id", leaf);
				}
			}

			for (Object e : getEdges()) {
				RelationEdge edge = (RelationEdge) e;
				Element eEdge = result.createElement("edge");
				edges.appendChild(eEdge);
				// The enum name is written so that retrieveGraph can match it against EdgeType
				// names.
				eEdge.setAttribute("type", edge.getType().name());
				eEdge.setAttribute("startingNode", ((LabelImageNode) edge
						.getFrom()).getId());
				eEdge.setAttribute("endingNode", ((LabelImageNode) edge.getTo())
						.getId());
				// Only edges still waiting in domainRangeSet are flagged; after a reduceGraph the
				// queue is empty and the flag is false.
				if (this.domainRangeSet.contains(edge)) {
					eEdge.setAttribute("isRangeDomain", "true");
				} else {
					eEdge.setAttribute("isRangeDomain", "false");
				}
			}

		} catch (ParserConfigurationException e) {
		}
		return result;
	}

	/**
	 * Rebuilds nodes, edges and derived maps from a document written by storeGraphInAnXMLDocument,
	 * keeping only classes that exist in the model or are the OWL Thing class. Everything is
	 * gathered in local collections and merged into the graph's maps and lists only at the end, so
	 * an XPath or NeOn exception returns false with those maps and lists unchanged. The merge adds
	 * to what the graph already holds rather than replacing it.
	 */
	@SuppressWarnings("unchecked")
	public boolean retrieveGraph(Document doc, String ontoId, String projId,
			OWLModel model, KeyConceptsHandler handler) {
		boolean result = true;
		List<Node> nodes = new ArrayList<Node>();
		List<Edge> edges = new ArrayList<Edge>();
		Map<String, Integer> levels = new HashMap<String, Integer>();
		Map<Integer, Set<String>> vertexByLevel = new HashMap<Integer, Set<String>>();
		Map<String, List<String>> leaves = new HashMap<String, List<String>>();
		Map<String, Set<String>> haschildren = new HashMap<String, Set<String>>();
		Map<String, Set<String>> hasparents = new HashMap<String, Set<String>>();
		Set<RelationEdge> domainRangeSet = new HashSet<RelationEdge>();
		Map<LabelImageNode, Point2D.Double> positions = new HashMap<LabelImageNode, Point2D.Double>();
		Map<Node, Boolean> isNewNode = new HashMap<Node, Boolean>();
		try {
			XPathFactory xpathFactory = XPathFactory
					.newInstance(XPathConstants.DOM_OBJECT_MODEL);
			XPath xpath = xpathFactory.newXPath();

			// the id of the class being read, bound to $id in the queries below
			final String[] currentClassId = new String[1];
			// The resolver reads the array at evaluation time, so each $id query uses the id set
			// for the class currently being read; any other variable resolves to null.
			xpath.setXPathVariableResolver(new XPathVariableResolver() {
				public Object resolveVariable(QName variableName) {
					return "id".equals(variableName.getLocalPart()) ? currentClassId[0]
							: null;
				}
			});

			XPathExpression allClasses = xpath.compile("//graph//class");
			XPathExpression allEdges = xpath.compile("//graph//edge");

			NodeList matchedClasses = (NodeList) allClasses.evaluate(doc,
					XPathConstants.NODESET);
			NodeList matchedEdges = (NodeList) allEdges.evaluate(doc,
					XPathConstants.NODESET);

			OWLDataFactory dataFactory = model.getOWLDataFactory();
			Set<OWLClass> allOWLClasses = model.getAllClasses();

			int sizeClasses = matchedClasses.getLength();
			int sizeEdges = matchedEdges.getLength();
			// The surviving ids also filter the leaves, children, parents and edges read below, so
			// nothing refers to a class dropped here.
			Set<Element> classElements = new HashSet<Element>();
			Set<String> classElementIds = new HashSet<String>();

			// we consider just class that actually exist in the current
			// ontology model

			for (int i = 0; i < sizeClasses; i++) {
				Element currentElement = (Element) matchedClasses.item(i);
				String id = currentElement.getAttribute("id");
				if (id != null) {
					OWLClass aClass = dataFactory.getOWLClass(IRI.create(id));
					if (allOWLClasses.contains(aClass)
							|| aClass.equals(dataFactory.getOWLThing())) {
						classElements.add(currentElement);
						classElementIds.add(id);
					}
				}
			}

			// classElements is a hash set, so nodes are not created in document order.
			for (Element currentElement : classElements) {
				String id = currentElement.getAttribute("id");
				currentClassId[0] = id;
				OWLClass aClass = dataFactory.getOWLClass(IRI.create(id));
				AdvancedAbstractOWLEntityNode node;
				// Maps the stored type label to a node class; any unrecognised label gives
				// NotSoImportantConceptNode.
				String type = currentElement.getAttribute("type");
				if (type == null) {
					node = new NotSoImportantConceptNode(aClass, ontoId,
							projId, model, handler, this);
				} else if (type.equals("Key concept")) {
					node = new KeyConceptNode(aClass, ontoId, projId, model, handler,
							this);
				} else if (type.equals("Very important concept")) {
					node = new VeryImportantConceptNode(aClass, ontoId, projId,
							model, handler, this);
				} else if (type.equals("Quite important concept")) {
					node = new QuiteImportantConceptNode(aClass, ontoId,
							projId, model, handler, this);
				} else {
					node = new NotSoImportantConceptNode(aClass, ontoId,
							projId, model, handler, this);
				}
				nodes.add(node);

				// retrieve the level of the current element
				{
					// The stored level is taken as is, not recomputed from the edges.
					String currentLevel = currentElement.getAttribute("level");
					Integer addLevel = 0;
					if (currentLevel != null) {
						addLevel = Integer.valueOf(currentLevel);
					}
					levels.put(id, addLevel);
					Set<String> byLevel = vertexByLevel.get(addLevel);
					if (byLevel == null) {
						byLevel = new HashSet<String>();
						vertexByLevel.put(addLevel, byLevel);
					}
					byLevel.add(id);
				}

				// retrieve the isNew boolean of the current element
				{
					String currentIsNew = currentElement.getAttribute("isNew");
					Boolean addIsNew = false;
					if (currentIsNew != null) {
						addIsNew = Boolean.valueOf(currentIsNew);
					}
					isNewNode.put(node, addIsNew);
				}

				// retrieve the isRoot boolean of the current element
				{
					String currentIsRoot = currentElement
							.getAttribute("isRoot");
					Boolean addIsRoot = false;
					if (currentIsRoot != null) {
						addIsRoot = Boolean.valueOf(currentIsRoot);
					}
					node.setIsRoot(addIsRoot);
				}

				// retrieve point
				{
					String currentX = currentElement.getAttribute("x");
					String currentY = currentElement.getAttribute("y");
					double x = 0.0d;
					double y = 0.0d;
					if (currentX != null) {
						x = Double.parseDouble(currentX);
					}
					if (currentY != null) {
						y = Double.parseDouble(currentY);
					}
					node.setLocation(x, y);
					positions.put(node, new Point2D.Double(x, y));
				}

				// retrieve leaves list of the current element
				{
					// Selects leaf ids nested under any class element with this id anywhere in the
					// document; ids of dropped classes are skipped.
					XPathExpression allLeaves = xpath
							.compile("//graph//class[@id = $id]//leaf/@id");
					NodeList currentLeaves = (NodeList) allLeaves.evaluate(doc,
							XPathConstants.NODESET);
					List<String> addLeaves = new ArrayList<String>();
					int size = currentLeaves.getLength();
					for (int l = 0; l < size; l++) {
						String currentId = currentLeaves.item(l).getNodeValue();
						if (classElementIds.contains(currentId)) {
							addLeaves.add(currentId);
						}
					}
					leaves.put(id, addLeaves);
				}

				// retrieve child list of the current element
				{
					XPathExpression allChildren = xpath
							.compile("//graph//class[@id = $id]//child/@id");
					NodeList currentChildren = (NodeList) allChildren.evaluate(
							doc, XPathConstants.NODESET);
					Set<String> addChildren = new HashSet<String>();
					int size = currentChildren.getLength();
					for (int l = 0; l < size; l++) {
						String currentId = currentChildren.item(l)
								.getNodeValue();
						if (classElementIds.contains(currentId)) {
							addChildren.add(currentId);
						}
					}
					haschildren.put(id, addChildren);
				}

				// retrieve parent list of the current element
				{
					XPathExpression allParents = xpath
							.compile("//graph//class[@id = $id]//parent/@id");
					NodeList currentParents = (NodeList) allParents.evaluate(
							doc, XPathConstants.NODESET);
					Set<String> addParents = new HashSet<String>();
					int size = currentParents.getLength();
					for (int l = 0; l < size; l++) {
						String currentId = currentParents.item(l).getNodeValue();
						if (classElementIds.contains(currentId)) {
							addParents.add(currentId);
						}
					}
					hasparents.put(id, addParents);
				}
			}

			// An edge is kept only when both ends are surviving classes, both nodes are found, and
			// its type matches one of the four EdgeType names.
			for (int i = 0; i < sizeEdges; i++) {
				Element currentElement = (Element) matchedEdges.item(i);
				String start = currentElement.getAttribute("startingNode");
				String end = currentElement.getAttribute("endingNode");
				if (start != null && end != null) {
					String type = currentElement.getAttribute("type");
					if (type != null && classElementIds.contains(start)
							&& classElementIds.contains(end)) {
						RelationEdge toAdd = null;
						LabelImageNode startNode = null;
						LabelImageNode endNode = null;
						Iterator<Node> ite = nodes.iterator();
						while ((startNode == null || endNode == null)
								&& ite.hasNext()) {
							LabelImageNode currentNode = (LabelImageNode) ite
									.next();
							if (start.equals(currentNode.getId())) {
								startNode = currentNode;
							}
							if (end.equals(currentNode.getId())) {
								endNode = currentNode;
							}
						}
						if (startNode != null && endNode != null) {
							if (type.equals(EdgeType.Direct.name())) {
								toAdd = new RelationEdge(startNode, endNode,
										EdgeType.Direct);
							} else if (type.equals(EdgeType.Indirect.name())) {
								toAdd = new RelationEdge(startNode, endNode,
										EdgeType.Indirect);
							} else if (type.equals(EdgeType.Domain.name())) {
								toAdd = new RelationEdge(startNode, endNode,
										EdgeType.Domain);
							} else if (type.equals(EdgeType.Range.name())) {
								toAdd = new RelationEdge(startNode, endNode,
										EdgeType.Range);
							}
							if (toAdd != null) {
								edges.add(toAdd);
							}
							{
								// Edges flagged as domain/range are also queued, so the next
								// reduceGraph finds them in domainRangeSet.
								String currentRangeDomain = currentElement
										.getAttribute("isRangeDomain");
								if (toAdd != null
										&& currentRangeDomain != null
										&& Boolean
												.parseBoolean(currentRangeDomain)) {
									domainRangeSet.add(toAdd);
								}
							}
						}
					}
				}
			}

			// remove illegal parent from a possible child
			{
				// A stored parent of a child is kept only when a Direct or Indirect edge from that
				// child to that parent was read; otherwise the pair is dropped from both maps.
				// Example: if C lists parent P but its C->P edge had an unknown type and was not
				// created, P leaves C's parents and C leaves P's children. haschildren has an
				// entry for every surviving parent, since each surviving class was given one
				// above.
				Iterator<String> ite = hasparents.keySet().iterator();
				while (ite.hasNext()) {
					String child = ite.next();
					Set<String> parentsToRemove = new HashSet<String>();
					Set<String> parents = hasparents.get(child);
					Iterator<String> parentsIte = parents.iterator();
					while (parentsIte.hasNext()) {
						String parent = parentsIte.next();
						boolean isThere = false;
						Iterator<Edge> edgeIte = edges.iterator();
						while (edgeIte.hasNext()) {
							Edge e = edgeIte.next();
							LabelImageNode start = (LabelImageNode) e.getFrom();
							LabelImageNode end = (LabelImageNode) e.getTo();
							EdgeType type = ((RelationEdge) e).getType();
							if (start.getId().equals(child)
									&& end.getId().equals(parent)
									&& (type == EdgeType.Direct || type == EdgeType.Indirect)) {
								isThere = true;
								break;
							}
						}
						if (!isThere) {
							parentsToRemove.add(parent);
						}
					}
					parentsIte = parentsToRemove.iterator();
					while (parentsIte.hasNext()) {
						String parent = parentsIte.next();
						haschildren.get(parent).remove(child);
					}
					parents.removeAll(parentsToRemove);
				}
			}

			this.levels.putAll(levels);
			this.vertexByLevel.putAll(vertexByLevel);
			this.leaves.putAll(leaves);
			this.haschildren.putAll(haschildren);
			this.hasparents.putAll(hasparents);
			this.domainRangeSet.addAll(domainRangeSet);
			this.positions.putAll(positions);
			this.isNewNode.putAll(isNewNode);
			m_nodes.addAll(nodes);
			m_edges.addAll(edges);
		} catch (XPathFactoryConfigurationException e) {
			result = false;
		} catch (XPathExpressionException e) {
			result = false;
		} catch (NeOnCoreException e) {
			result = false;
		}

		return result;
	}

	/**
	 * Parses the file with a namespace-aware builder that rejects DOCTYPE declarations, then loads
	 * from the resulting document. Parse and I/O errors propagate; a parser setup failure returns
	 * false.
	 */
	public boolean retrieveGraph(File file, String ontoId, String projId,
			OWLModel model, KeyConceptsHandler handler) throws SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		boolean result;
		try {
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			result = this.retrieveGraph(builder.parse(file), ontoId, projId, model,
					handler);
		} catch (ParserConfigurationException e) {
			result = false;
		}
		return result;
	}

}
