/*
 * Stand-in for the ontology visualizer's graph pane: a JGraphPane that fills its view and knows
 * the language of the ontology it shows.
 */
package org.neontoolkit.ontovisualize.painters;

import net.sourceforge.solralio.DefaultGraph;
import net.sourceforge.solralio.pane.JGraphPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The pane of the visualizer view. In a parent with a GridLayout it takes all the space left.
 */
public class OntoVisualizerGraphPane extends JGraphPane {

	/**
	 * navigationGraph is the graph of the visited elements, which the stand-in does not show.
	 */
	public OntoVisualizerGraphPane(Composite parent, DefaultGraph graph, DefaultGraph navigationGraph) {
		super(parent, graph);
		if (parent.getLayout() instanceof GridLayout) {
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
	}

	/**
	 * The stand-in draws every language alike, so the language is not kept.
	 */
	public void setOntologyLanguage(String ontologyLanguage) {
	}
}
