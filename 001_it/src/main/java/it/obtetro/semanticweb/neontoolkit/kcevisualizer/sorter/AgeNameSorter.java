package it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.solralio.AdvancedDAG;
import net.sourceforge.solralio.Node;

import org.neontoolkit.ontovisualize.nodes.LabelImageNode;

/**
 * Orders the nodes of a graph for the layout: the nodes that were already shown come before the
 * new ones, and each group is ordered by label (then by id). A node was already shown when the
 * graph's binding holds it and its new-node flag is not set.
 */
public class AgeNameSorter implements Sorter<Node> {

	private AdvancedDAG graph;

	public AgeNameSorter(AdvancedDAG graph) {
		this.graph = graph;
	}

	public List<Node> sort(Collection<Node> elements) {
		List<Node> result = new ArrayList<Node>(elements);
		Collections.sort(result, new Comparator<Node>() {
			public int compare(Node n1, Node n2) {
				int byAge = Boolean.compare(isNew(n1), isNew(n2));
				if (byAge != 0)
					return byAge;
				LabelImageNode l1 = (LabelImageNode) n1;
				LabelImageNode l2 = (LabelImageNode) n2;
				int byName = String.valueOf(l1.getLabel()).compareToIgnoreCase(String.valueOf(l2.getLabel()));
				return byName != 0 ? byName : l1.getId().compareTo(l2.getId());
			}
		});
		return result;
	}

	private boolean isNew(Node node) {
		return !graph.isInBinding(node) || Boolean.TRUE.equals(graph.getIsANewNodeMap().get(node));
	}
}
