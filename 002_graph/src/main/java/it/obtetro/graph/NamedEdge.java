/*
 * Edge that also keeps its own named-typed copies of both ends, so callers get NamedVertex values
 * without casting.
 */
package it.obtetro.graph;

public class NamedEdge extends Edge {

	private NamedVertex begin = null;
	private NamedVertex end = null;

	public NamedEdge(NamedVertex begin, NamedVertex end) {
		super(begin, end);
		this.begin = begin;
		this.end = end;
	}

	public NamedVertex getNamedBegin() {
		return begin;
	}

	public NamedVertex getNamedEnd() {
		return end;
	}
}
