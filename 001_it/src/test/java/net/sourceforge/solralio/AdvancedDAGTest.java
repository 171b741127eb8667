/*
 * Checks that AdvancedDAG.addElements keeps a single edge when given two edges of the same type
 * running both ways between one pair of nodes, for both Direct and Indirect. The nodes are
 * anonymous LabelImageNodes whose id and label are the given string and whose type is "Key
 * concept".
 */
package net.sourceforge.solralio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.edge.RelationEdge;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.edge.RelationEdge.EdgeType;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;

class AdvancedDAGTest {

	static LabelImageNode node(String id) {
		return new LabelImageNode() {
			public String getId() {
				return id;
			}

			public String getLabel() {
				return id;
			}

			public String getNodeType() {
				return "Key concept";
			}
		};
	}

	@Test
	void ofTwoEdgesOfTheSameTypeBetweenTwoNodesInOppositeWaysOneIsKept() {
		for (EdgeType type : List.of(EdgeType.Direct, EdgeType.Indirect)) {
			// New nodes and a new graph in each round, so the first type's edge does not count
			// toward the second.
			LabelImageNode a = node("A"), b = node("B");
			AdvancedDAG graph = new AdvancedDAG();
			graph.addElements(List.of(a, b), List.of(new RelationEdge(a, b, type), new RelationEdge(b, a, type)));
			assertEquals(1, graph.getEdges().size(), type.toString());
		}
	}
}
