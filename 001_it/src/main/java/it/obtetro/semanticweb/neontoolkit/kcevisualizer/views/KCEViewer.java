/*
 * Shows an OWL ontology's key concepts as a graph of class nodes joined by subclass edges, inside
 * an Eclipse workbench view, and lets the user expand, hide, refresh and add nodes.
 * createPartControl builds the graph pane, lenses, handlers and layouter around the shared graph.
 * visualizeElements then binds a model and key-concept handler and calls reset, which builds nodes
 * plus is-a edges and passes them to updateGraph. The graph, layout strategy, handler and
 * project/ontology ids are static, so other classes reach them through static getters, and dispose
 * saves a snapshot and nulls them. Each editing operation clones the graph first and records the
 * clone with the undo/redo handler only when the graph really changed.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.views;

import com.ontoprise.ontostudio.owl.model.OWLModel;

import it.obtetro.facility.set.SetFacility;
import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.composite.KCEMainCompositeView;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.edge.LineRelationEdgePainter;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.edge.RelationEdge;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph.DAGLayoutStrategy;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph.LazyDAGLayoutStrategy;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.AdjustmentHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.DraggingHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.MouseEventHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.TooltipHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.UndoRedoHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.AdvancedAbstractOWLEntityNode;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.BlueNodePainter;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.KeyConceptNode;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.NotSoImportantConceptNode;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.QuiteImportantConceptNode;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.node.VeryImportantConceptNode;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.operation.NodeOperation;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.popup.OperationPopupMenu;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences.KCVizPreferenceConstants;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.snapshot.SnapshotHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter.AgeNameSorter;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter.KCSorter;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter.Sorter;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.solralio.AdvancedDAG;
import net.sourceforge.solralio.DefaultGraph;
import net.sourceforge.solralio.Node;
import net.sourceforge.solralio.layout.Layouter;
import net.sourceforge.solralio.lens.CursorLens;
import net.sourceforge.solralio.lens.LegendLens;
import net.sourceforge.solralio.lens.LensSet;
import net.sourceforge.solralio.lens.NodeFilterLens;
import net.sourceforge.solralio.lens.TooltipLens;
import net.sourceforge.solralio.manipulator.contextandtooltip.ContextMenuAndToolTipManipulator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.neontoolkit.core.exception.NeOnCoreException;
import org.neontoolkit.gui.NeOnUIPlugin;
import org.neontoolkit.ontovisualize.OntovisualizePlugin;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;
import org.neontoolkit.ontovisualize.painters.OntoVisualizerGraphPane;
import org.semanticweb.owlapi.model.ClassExpressionType;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLObjectProperty;

public class KCEViewer extends ViewPart {

    /**
     * The ID of the view.
     */
    public static final String ID = "it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer";

    /**
     * A leading zero makes these octal literals, so each flag is one distinct bit: 01=1, 02=2,
     * 04=4, 010=8. Operation types combine flags with | and isIn tests them one at a time.
     */
    public static final short SUBCLASSES_EXPANSION  = 01;
    public static final short SUPERCLASSES_EXPANSION= 02;
    public static final short DOMAIN_EXPANSION      = 04;
    public static final short RANGE_EXPANSION       = 010;

    /**
     * Hiding flags, in decimal 16, 32, 64, 128, 256 and 512; HIDE_OTHERS also changes expand into
     * replacing the graph.
     */
    public static final short HIDE_NODE             = 020;
    public static final short HIDE_SUBCLASS         = 040;
    public static final short HIDE_SUPERCLASS       = 0100;
    public static final short HIDE_RANGE            = 0200;
    public static final short HIDE_DOMAIN           = 0400;
    public static final short HIDE_OTHERS           = 01000;

    /**
     * Modifier flags, in decimal 1024, 2048, 4096 and 8192, all within the positive range of
     * short.
     */
    public static final short EXPAND_ALL            = 02000;
    public static final short RECURSIVE_HINDING     = 04000;
    public static final short BLOCK_OTHERS_NODE     = 010000;
    public static final short BLOCK_STRONG_OTHERS_NODE = 020000;

    private Color					_gray;

    /**
     * Static, so one graph outlives a single view instance and is shared through getGraph and
     * setGraph; dispose sets it to null and the next createPartControl or visualizeElements
     * creates a new one.
     */
    private static AdvancedDAG		            _graph;
    /**
     * Passed to the graph pane together with the main graph; it is not touched again in this
     * class.
     */
    private DefaultGraph			            _navigationGraph;
    private OntoVisualizerGraphPane				_graphPane;

    private Layouter								_layouter;
    private TooltipLens								_tooltipLens;
    private LegendLens								_legendLens;
    private CursorLens								_cursorLens;

    private KCEMainCompositeView _viewPane;
    private IPropertyChangeListener	_listener;
    private IPreferenceStore		_store;

    /**
     * Set to "OWL2" in visualizeElements and used to fetch the visualizer configurator, so it must
     * be set before the painters and filter lens are installed.
     */
    private String			_ontologyLanguage;
    private static String	_projectId;
    private static IProject	_project;
    private static String	_ontologyId;
    /**
     * Separate Shell created in createPartControl; it parents the popup menus and is disposed with
     * the view.
     */
    private Shell shell;

    /**
     * Null until visualizeElements or reset(int, int) sets it, and set back to null by dispose;
     * isActive depends on it.
     */
    private static KeyConceptsHandler keyConceptsHandler = null;
    private OWLModel          model;
    private OWLDataFactory    dataFactory;

    // Layout
    private static DAGLayoutStrategy layoutStrategy;
    /**
     * Only assigned in the instance that creates the layout strategy; a strategy kept from an
     * earlier view leaves this null.
     */
    private Sorter<Node>               sorter;

    private UndoRedoHandler undoRedoHandler;

    /**
     * Both stay -1 until visualizeElements sets them; findEuropeBorders reads them as the smallest
     * level size and the number of classes taken from that level.
     */
    private int europeMinClass = -1;
    private int europeLevelThreshold = -1;

    private Color					_red;
    private Color					_green;

    /**
     * Set by setRetrieved and consumed once by the next visualizeElements, which then keeps the
     * current graph instead of rebuilding it.
     */
    private static boolean isRetrieved = false;
    /**
     * True from class load until createPartControl runs, and again after dispose.
     */
    private static boolean disposed = true;

    /**
     * Uses the preference store of the ontology visualizer plug-in; the change listener on it is
     * added in createPartControl and removed in dispose.
     */
    public KCEViewer() {
        super();
        this._store = OntovisualizePlugin.getDefault().getPreferenceStore();
    }

    /**
     * visualizeElements overwrites this value with the stored preference, so a call only lasts
     * until the next visualization.
     */
    public void setEuropeThreshold(int threshold){
        this.europeLevelThreshold = threshold;
    }

    public OntoVisualizerGraphPane getGraphPane() {
        return this._graphPane;
    }

    public static String getOntologyId() {
        return KCEViewer._ontologyId;
    }

    public static String getProjectId() {
        return KCEViewer._projectId;
    }

    public static IProject getProject() {
        return KCEViewer._project;
    }

    public TooltipLens getTooltipLens() {
        return this._tooltipLens;
    }

    /**
     * Binds this view to a model and handler and builds the first graph. It uses _graphPane and
     * _cursorLens, so createPartControl must have run first. A failure to get the data factory is
     * printed and the previous factory is kept. After reset the retrieved flag is cleared, so only
     * the call right after setRetrieved keeps an existing graph.
     */
    public void visualizeElements(String ontId, String projId, IProject proj,  KeyConceptsHandler kch, OWLClass addedClass) {
        keyConceptsHandler = kch;
        model = kch.getModel();
        try {
            this.dataFactory = model.getOWLDataFactory();
        } catch (NeOnCoreException e1) {
            e1.printStackTrace();
        }

        // The graph may be missing after an earlier view was disposed; whichever of this method
        // and createPartControl runs first creates it.
        if (_graph == null) _graph = new AdvancedDAG();

        //LAYOUT-----------------
        if (layoutStrategy == null) {
            this.sorter = new AgeNameSorter(_graph);
            layoutStrategy = new LazyDAGLayoutStrategy(_graph, sorter);
        }

        // Must precede the three painter and lens setters below, which each look up the
        // configurator by this language.
        _ontologyLanguage = "OWL2";

        _graphPane.setOntologyLanguage(_ontologyLanguage);
        _project = proj;
        _projectId = projId;
        _ontologyId = ontId;

        // Wait cursor during the rebuild; it is reset to null at the end of this method.
        _cursorLens.setCursor(_graphPane.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));

        setNodeFilterLens();
        setNodePainters();
        setEdgePainters();

        IPreferenceStore store = KCEVisualizerPlugIn.getDefault().getPreferenceStore();
        // The stored preference decides how many classes are taken from a level, while the
        // smallest level size is fixed at 3.
        this.europeLevelThreshold = store.getInt(KCVizPreferenceConstants.NON_KEY_CONCEPT_NUMBER);
        this.europeMinClass = 3;

        // takeOne is false, so the first build gives the layout no centre node; with the retrieved
        // flag set the graph already present is kept.
        reset(false, isRetrieved, addedClass);
        isRetrieved = false;

        _cursorLens.setCursor(null);
    }

    public static void setRetrieved(){
        isRetrieved = true;
    }

    public CursorLens getCursorLens(){
        return this._cursorLens;
    }

    public static DAGLayoutStrategy getLayoutStrategy(){
        return layoutStrategy;
    }

    public static KeyConceptsHandler getKeyConceptsHandler(){
        return keyConceptsHandler;
    }

    /**
     * True when every bit of value is set in number; value is the flag, number the combined type.
     * Example: number = SUBCLASSES_EXPANSION | HIDE_OTHERS = 1 | 512 = 513; isIn(HIDE_OTHERS, 513)
     * gives 513 & 512 = 512, true, and isIn(DOMAIN_EXPANSION, 513) gives 513 & 4 = 0, false.
     */
    public boolean isIn(short value, short number){
        if ((number & value) == value) return true;
        return false;
    }

    private Map<LabelImageNode, RelationEdge.EdgeType> getSuperClassesInList(LabelImageNode lin, Collection<LabelImageNode> list){
        return getIsaInList(lin, list, true);
    }

    private Map<LabelImageNode, RelationEdge.EdgeType> getSubClassesInList(LabelImageNode lin, Collection<LabelImageNode> list){
        return getIsaInList(lin, list, false);
    }

    /**
     * Maps each node of list whose id is the IRI of a transitive superclass (or subclass) of lin
     * to Direct or Indirect, using the isDirect helpers below. Example: A ⊑ B ⊑ C, lin A and list
     * {B, C} give B Direct and C Indirect. Model errors give an empty set to walk, so an empty
     * map. The cost is the number of related classes times the size of list; callers skip any
     * match equal to lin itself.
     */
    private Map<LabelImageNode, RelationEdge.EdgeType> getIsaInList(LabelImageNode lin, Collection<LabelImageNode> list, boolean isSuperClasses){
        Map<LabelImageNode, RelationEdge.EdgeType> result = new HashMap<LabelImageNode, RelationEdge.EdgeType>();
        OWLClass current = dataFactory.getOWLClass(IRI.create(lin.getId()));

        Iterator<OWLClass> isAClasses = null;

        if (isSuperClasses) {
            Set<OWLClass> currentSuperClasses = getAllSuperClasses(current, new HashSet<OWLClass>());
            // owl:Thing is added explicitly for every class but Thing, so a Thing node in list
            // always matches as an ancestor.
            if (!current.equals(dataFactory.getOWLThing()))
                currentSuperClasses.add(dataFactory.getOWLThing());
            isAClasses = currentSuperClasses.iterator();
        }
        else {
            // For Thing every class of the model counts as a subclass; a model error leaves
            // nothing to match.
            if (current.equals(dataFactory.getOWLThing())){
                try {
                    Set<OWLClass> currentSubClasses = new HashSet<OWLClass>(model.getAllClasses());
                    currentSubClasses.remove(dataFactory.getOWLThing());
                    isAClasses = model.getAllClasses().iterator();
                } catch (NeOnCoreException e) {
                    isAClasses = new HashSet<OWLClass>().iterator();
                }
            }
            else {
                Set<OWLClass> currentSubClasses = getAllSubClasses(current, new HashSet<OWLClass>());
                isAClasses = currentSubClasses.iterator();
            }
        }

        while (isAClasses.hasNext()){
            OWLClass expClass = isAClasses.next();

            boolean found = false;
            Iterator<LabelImageNode> ite = list.iterator();

            while (!found && ite.hasNext()){
                LabelImageNode currentNode = ite.next();

                // Ids are compared as IRI strings; a node already in result is not matched again,
                // and the scan stops at the first match for each class.
                if (!result.containsKey(currentNode) && expClass.getIRI().toString().equals(currentNode.getId())){
                    found = true;

                    RelationEdge.EdgeType type;
                    if (isSuperClasses)
                        type = (isDirectSuperClass(current, expClass)) ? RelationEdge.EdgeType.Direct : RelationEdge.EdgeType.Indirect;
                    else
                        type = (isDirectSubClass(current, expClass)) ? RelationEdge.EdgeType.Direct : RelationEdge.EdgeType.Indirect;

                    result.put(currentNode, type);
                }
            }
        }

        return result;
    }

    /**
     * Collects all transitive superclasses of c by depth-first recursion over the model's direct
     * superclasses. visited is shared across the recursion, so a class on a cycle or reached twice
     * adds nothing more and the walk ends. An already visited class or a model error at this level
     * gives an empty set; c itself is not added.
     */
    private Set<OWLClass> getAllSuperClasses(OWLClass c, Set<OWLClass> visited){
        Set<OWLClass> result = new HashSet<OWLClass>();
        if (!visited.contains(c)){
            visited.add(c);
            try {
                result = model.getSuperClassesInClassHierarchy(c.toStringID());
                // Iterates a copy because result grows through addAll inside the loop.
                Iterator<OWLClass> ite = new HashSet<OWLClass>(result).iterator();
                while (ite.hasNext()){
                    result.addAll(getAllSuperClasses(ite.next(), visited));
                }
                return result;
            } catch (NeOnCoreException e) {}
        }

        return result;
    }

    /**
     * Same depth-first walk as getAllSuperClasses, but down through the model's direct subclasses;
     * visited keeps cycles finite.
     */
    private Set<OWLClass> getAllSubClasses(OWLClass c, Set<OWLClass> visited){
        Set<OWLClass> result = new HashSet<OWLClass>();
        if (!visited.contains(c)){
            visited.add(c);
            try {
                result = model.getSubClasses(c.toStringID());
                // A copy is iterated because result is extended inside the loop.
                Iterator<OWLClass> ite = new HashSet<OWLClass>(result).iterator();
                while (ite.hasNext()){
                    result.addAll(getAllSubClasses(ite.next(), visited));
                }
                return result;
            } catch (NeOnCoreException e) {}
        }

        return result;
    }

    /**
     * Checks the model's direct superclasses of node, with Thing counted as the direct parent of
     * any class that has none. Example: for a root class R, isDirectSuperClass(R, Thing) is true.
     * A model error gives false.
     */
    private boolean isDirectSuperClass(OWLClass node, OWLClass superClass){
        boolean result = false;
        try {
            Set<OWLClass> current = new HashSet<OWLClass>(model.getSuperClassesInClassHierarchy(node.toStringID()));
            if (!node.equals(dataFactory.getOWLThing()) && current.isEmpty()){
                current.add(dataFactory.getOWLThing());
            }
            result = current.contains(superClass);
        } catch (NeOnCoreException e) {}

        return result;
    }

    /**
     * Checks the model's direct subclasses of node; for Thing the root classes count as direct
     * children and Thing itself is removed. A model error gives false.
     */
    private boolean isDirectSubClass(OWLClass node, OWLClass subClass){
        boolean result = false;
        try {
            Set<OWLClass> current = new HashSet<OWLClass>(model.getSubClasses(node.toStringID()));

            if (node.equals(dataFactory.getOWLThing())){
                current.addAll(model.getRootClasses());
                current.remove(dataFactory.getOWLThing());
            }

            result = current.contains(subClass);
        } catch (NeOnCoreException e) {}

        return result;
    }

    /**
     * sets the edge painters of the active visualizer
     */
    private void setEdgePainters(){
        // The configurator sets the language-specific edge painters first; the default painter set
        // next needs the colors made in createPartControl.
        OntovisualizePlugin.getDefault().getVisualizerConfigurator(_ontologyLanguage)
                .setEdgePainters(this._graphPane);

        //set the default edge painter
        this._graphPane.setDefaultEdgePainter(new LineRelationEdgePainter(_gray, _red, _green));
    }

    /**
     * sets the node painters of the active visualizer
     */
    private void setNodePainters(){
        OntovisualizePlugin.getDefault().getVisualizerConfigurator(_ontologyLanguage)
                .setNodePainters(this._graphPane);
    }

    /**
     * Sets the filterable nodes
     */
    private void setNodeFilterLens() {
        // set the visualizer specific filters
        ArrayList<Class> filterableNodes = OntovisualizePlugin.getDefault()
                .getVisualizerConfigurator(_ontologyLanguage).getFilterableNodes();
        // The filter lens is added to a new standard lens set, which replaces the set installed in
        // createPartControl.
        NodeFilterLens nodeFilterLens = new NodeFilterLens(filterableNodes);
        LensSet ls = this.getStandardLensSet();
        ls.addLens(nodeFilterLens);
        this._graphPane.setLens(ls);
    }

    /**
     * Only an expansion moves the layout centre to rootNode; in every case the nodes and edges are
     * added to the shared graph, whose listeners drive the layout.
     */
    public void updateGraph(List<LabelImageNode> nodes, List<RelationEdge> edges, LabelImageNode rootNode, boolean isExpansion) {
        if (isExpansion) layoutStrategy.setCenter(rootNode);
        _graph.addElements(nodes, edges);
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite theParent) {
        // Set help context for visualiser
        PlatformUI.getWorkbench().getHelpSystem().setHelp(theParent, "com.ontoprise.ontostudio.help.VISUALIZER_VIEW");

        // this is the composite that holds the graph pane and the view pane
        Composite composite = new Composite(theParent, SWT.NONE);
        // A default GridLayout has one column, so the graph pane and view pane are stacked.
        GridLayout layout = new GridLayout();
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);

        // get the graphics resources
        Display display = composite.getDisplay();

        // A new top-level Shell on the same display, used as parent for popup menus rather than
        // the view's own composite.
        shell = new Shell(display);

        // get some colors from the display
        this._gray = display.getSystemColor(SWT.COLOR_DARK_GRAY);
        this._red = display.getSystemColor(SWT.COLOR_DARK_RED);
        this._green = display.getSystemColor(SWT.COLOR_DARK_GREEN);

        // The cursor lens is created early because the dragging handler and visualizeElements both
        // use it.
        this._cursorLens = new CursorLens(display);

        // init the DAG before we use it for the graph pane
        if (_graph == null) _graph = new AdvancedDAG();

        this._navigationGraph = new DefaultGraph();

        // the graph pane draws the nodes and edges of the graph
        this._graphPane = new OntoVisualizerGraphPane(composite, _graph, this._navigationGraph);

        // init the lens to be used with the _graphPane
        this._tooltipLens = new TooltipLens();
        // The legend lens is part of every standard lens set but starts hidden.
        this._legendLens = new LegendLens();
        this._legendLens.setShowLegend(false);

        // Set the standard lens set
        LensSet ls = this.getStandardLensSet();
        this._graphPane.setLens(ls);
        // Installs the four importance node painters; getNode creates nodes of these same classes.
        this.setPainters();

        //get the strategy for the visualizer
        if (layoutStrategy == null) {
            // A layout strategy kept from an earlier view is reused as is, and then this
            // instance's sorter stays null.
            this.sorter = new AgeNameSorter(_graph);

            layoutStrategy = new LazyDAGLayoutStrategy(_graph, sorter);
        }

        // Created before the dragging and adjustment handlers, which both record operations
        // through it.
        undoRedoHandler = new UndoRedoHandler(this);

        // add the graph pane manipulator which allows the user to drag
        // nodes on the graphPane
        this._graphPane.addManipulator(new DraggingHandler(this._cursorLens, 0, _graph, layoutStrategy, undoRedoHandler));

        // the tooltip manipulator displays a tooltip when
        // the cursor hovers over nodes or edges
        this._graphPane.addManipulator( new ContextMenuAndToolTipManipulator(this._graphPane, null,
                                                                             new TooltipHandler(), this._tooltipLens));
        // set antialias
        this._graphPane.setAntialias(true);

        // init the layouter
        this._layouter = new Layouter(layoutStrategy);

        // init the view pane of this application
        AdjustmentHandler buttonHandler = new AdjustmentHandler(layoutStrategy, undoRedoHandler, this);
        // The view pane gets the same undo/redo handler and button handler, so its controls and
        // the graph pane change the same state.
        this._viewPane = new KCEMainCompositeView(composite, this, _graphPane, _tooltipLens, buttonHandler, undoRedoHandler);

        // start the layouter algorithm
        this._layouter.start();

        // Mouse listeners are added last, when every object they may reach exists.
        this.addListeners();

        // Visualizer preference changes redraw the graph; dispose removes this listener.
        this._listener = event -> refresh();
        // Registered on two stores, the visualizer's and the workbench UI plug-in's; dispose
        // removes it from both.
        this._store.addPropertyChangeListener(this._listener);
        NeOnUIPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this._listener);

        // From here isActive can be true, once a key-concept handler is set.
        disposed = false;
    }

    /**
     * Maps each importance node class to a painter whose image comes from the plug-in's image
     * registry under a fixed key; every key must be registered or the painter gets a null image.
     */
    private void setPainters() {
        this._graphPane.setNodePainter(KeyConceptNode.class,
                new BlueNodePainter(this._graphPane.getParent(),
                        KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Key concept")));
        this._graphPane.setNodePainter(VeryImportantConceptNode.class,
                new BlueNodePainter(this._graphPane.getParent(),
                        KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Very important concept")));
        this._graphPane.setNodePainter(QuiteImportantConceptNode.class,
                new BlueNodePainter(this._graphPane.getParent(),
                        KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Quite important concept")));
        this._graphPane.setNodePainter(NotSoImportantConceptNode.class,
                new BlueNodePainter(this._graphPane.getParent(),
                        KCEVisualizerPlugIn.getDefault().getImageRegistry().get("Not-so-important concept")));
    }

    public Shell getShell(){
        return this.shell;
    }

    /*
     * returns a lens set containing legend and tooltiptext lens and a
     * cursor lens that displays the selected cursor type
     */
    private LensSet getStandardLensSet() {
        // A new set on each call holding the same three lens objects, in the order legend,
        // tooltip, cursor.
        LensSet ls = new LensSet();
        ls.addLens(this._legendLens);
        ls.addLens(this._tooltipLens);
        ls.addLens(this._cursorLens);
        return ls;
    }

    private void addListeners(){
        //add mouse listener to graph pane
        MouseEventHandler myListener = new MouseEventHandler(this);
        this._graphPane.addMouseListener(myListener);
        this._graphPane.addMouseMoveListener(myListener);
        this._graphPane.addPaintListener(myListener);
        this._graphPane.addKeyListener(myListener);
        this._graphPane.addMouseTrackListener(myListener);
    }

    /**
     * Clean up
     */
    @Override
    public void dispose() {
        if (_graph != null && keyConceptsHandler != null && layoutStrategy != null){
            new SnapshotHandler().addGraphAndHandlerToIndex(_graph, keyConceptsHandler, layoutStrategy); // save the last graph visualized in the index
        }

        // Display.getCurrent is non-null only on the UI thread, where workbench dispose runs.
        OntovisualizePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
        disposed = true;
        isRetrieved = false;
        this._layouter = null;
        // With graph, layout and handler set to null, the next createPartControl or
        // visualizeElements creates fresh ones.
        _graph = null; //to clean the layout
        layoutStrategy = null;
        keyConceptsHandler = null;
        this._store.removePropertyChangeListener(this._listener);
        super.dispose();
        NeOnUIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this._listener);

        OntovisualizePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
        // The popup shell made in createPartControl is freed last.
        shell.dispose();
    }

    /**
     * True only between createPartControl and dispose, and only once a key-concept handler has
     * been set.
     */
    public  static boolean isActive() {
        if (!disposed && keyConceptsHandler != null){
            return true;
        }
        return false;
    }

    /**
     * Called by the preference listener; it asks the graph to notify its layout listeners.
     */
    public void refresh() {
        this._graph.notifyLayoutUpdated();
    }

    /**
     * Extracts key concepts again from the current model and rebuilds the graph from scratch. The
     * second extract argument is number when below 3, else number - 2: number 10 gives extract(10,
     * 8), number 2 gives extract(2, 2). context becomes the level threshold. The three layout
     * flags are reset before the rebuild so no earlier blocking applies.
     */
    public void reset(int number, int context){
        keyConceptsHandler = new KeyConceptsHandler(model);
        keyConceptsHandler.flush();
        keyConceptsHandler.extract(number, (number < 3) ? number : number - 2);

        setEuropeThreshold(context);
        layoutStrategy.setFirstVisualization();
        layoutStrategy.unsetBlockOldNode();
        layoutStrategy.unsetBlockAll();

        // takeOne true makes the rebuild choose a centre node from the new edges.
        reset(true, false, null);
    }

    /**
     * Rebuilds or updates the graph and clears undo history first. When not retrieved, the graph
     * and layout are emptied and refilled with key-concept nodes, the optional added class, one
     * common superclass and is-a edges among them. When retrieved, the existing graph is kept: the
     * added class is focused on, and added if absent, or else the layout is only told to redraw.
     */
    public void reset(boolean takeOne, boolean isRetrieved, OWLClass addedClass) {
        undoRedoHandler.clear();

        LabelImageNode addedNode = null;
        List<LabelImageNode> finalNodeList = new ArrayList<LabelImageNode>();
        List<RelationEdge> finalEdgeList = new ArrayList<RelationEdge>();

        if (!isRetrieved){
            layoutStrategy.clear();
            _graph.clear();

            Set<OWLClass> kc = keyConceptsHandler.getKeyConcepts();

            // Each key concept becomes a fresh KeyConceptNode, whatever the handler's other types.
            Iterator<OWLClass> ite = kc.iterator();
            while(ite.hasNext()){
                finalNodeList.add(new KeyConceptNode(ite.next(), _ontologyId, _projectId, model, keyConceptsHandler, _graph));
            }

            if (addedClass != null){
                addedNode = getNode(addedClass);
                // contains relies on node equality; when an equal node is already listed, that
                // instance is the one fixed in place.
                if (!finalNodeList.contains(addedNode)) finalNodeList.add(addedNode);
                else addedNode = finalNodeList.get(finalNodeList.indexOf(addedNode));
                addedNode.setFixed(true);
            }

            // Adds the nearest common superclass of the listed nodes so the graph has one
            // connecting node.
            findEurope(finalNodeList);

            //Finding edges
            Set<LabelImageNode> roots = new HashSet<LabelImageNode>(finalNodeList);
            Iterator<LabelImageNode> kcIterator = finalNodeList.iterator();
            while (kcIterator.hasNext()){
                LabelImageNode current = kcIterator.next();
                // An edge runs from each node to each of its superclasses in the list,
                // self-matches skipped, typed Direct or Indirect.
                Map<LabelImageNode, RelationEdge.EdgeType> superClasses = getSuperClassesInList(current, finalNodeList);
                Iterator<LabelImageNode> superClassIterator = superClasses.keySet().iterator();
                while (superClassIterator.hasNext()){
                    LabelImageNode currentNode = superClassIterator.next();
                    if (!current.equals(currentNode)){
                        finalEdgeList.add(new RelationEdge(current, currentNode, superClasses.get(currentNode)));
                        roots.remove(current);
                    }
                }
            }
        }

        if (isRetrieved){
            if (addedClass != null){
                addedNode = getNode(addedClass);
                addedNode.setFixed(true);

                //delete all the isroot fields
                for (Object node : getGraph().getNodes()){
                    LabelImageNode current = (LabelImageNode)node;
                    if (!current.equals(addedNode)) {
                        current.setIsRoot(false);
                        current.setFixed(false);
                    }
                }
                layoutStrategy.setCenter(addedNode);
                layoutStrategy.setOperationNotification();

                // An added class already shown needs only a redraw and adds nothing.
                if (_graph.getNodes().contains(addedNode)){
                    _graph.fireGraphContentsChanged();
                    return;
                }

                finalNodeList.add(addedNode);

                Set<LabelImageNode> newNodes = new HashSet<LabelImageNode>();
                newNodes.add(addedNode);

                Set<LabelImageNode> allGraphNodes = new HashSet<LabelImageNode>();
                allGraphNodes.addAll(_graph.getNodes());
                allGraphNodes.addAll(newNodes);

                // Is-a edges are sought between the added node and every node in the graph plus
                // itself.
                finalEdgeList.addAll(findIsaEdges(newNodes, allGraphNodes));

                // The layout centre moves to the added node only when takeOne is true.
                this.updateGraph(finalNodeList, finalEdgeList, addedNode, takeOne);
            } else {
                layoutStrategy.setBackForthNotification();
                _graph.fireGraphContentsChanged();
            }
        } else {
            layoutStrategy.setOperationNotification();


            LabelImageNode centre = null;

            // Picks as centre the target of the last edge whose target had not yet appeared as an
            // edge source. Example: edges A→C, B→C, C→D give centre C after the first two and D
            // after the third, so D.
            if (takeOne && !finalNodeList.isEmpty()){

                Set<Node> children = new HashSet<Node>();
                for (RelationEdge edge : finalEdgeList){
                    children.add(edge.getFrom());
                    if (!children.contains(edge.getTo())){
                        centre = (LabelImageNode)edge.getTo();
                    }
                }
            }
            else if (addedNode != null) {
                // Without takeOne the added class, if any, becomes the centre; otherwise the
                // layout starts over unblocked.
                layoutStrategy.setCenter(addedNode);
            }
            else {
                layoutStrategy.setFirstVisualization();
                layoutStrategy.unsetBlockOldNode();
                layoutStrategy.unsetBlockAll();
            }

            // The centre is applied only when takeOne is true.
            this.updateGraph(finalNodeList, finalEdgeList, centre, takeOne);
        }

    }

    /**
     * Delegates to findMinCommonClasses, which adds one common superclass node.
     */
    private void findEurope(List<LabelImageNode> finalNodeList){
        findMinCommonClasses(finalNodeList);
    }

    /**
     * Walks down from the root classes while a level has fewer than europeMinClass classes,
     * adding every class of each such level. The first level with enough classes is sorted by
     * KCSorter, and only its first europeLevelThreshold classes are added. For example, roots
     * {A} (1 < 3) adds A, then the level {B, C, D} adds its top threshold classes.
     */
    private void findEuropeBorders(List<LabelImageNode> finalNodeList){
        try {
            boolean finished = false;
            int threshold = -1;

            Set<OWLClass> classes = model.getRootClasses();

            int count = classes.size();

            // Thing is added only when there is more than one root, as the node joining them.
            LabelImageNode thing = getNode(dataFactory.getOWLThing());
            if (count > 1 && !finalNodeList.contains(thing))
                finalNodeList.add(thing);

            Set<OWLClass> visited = new HashSet<OWLClass>();

            while (!finished && count != 0){
                // A level made only of classes seen before ends the walk, which keeps a cyclic
                // hierarchy from looping.
                if (!visited.containsAll(classes)){
                    visited.addAll(classes);

                    List<OWLClass> currentClasses = new ArrayList<OWLClass>();
                    currentClasses.addAll(classes);

                    // threshold -1 makes the add loop below take the whole small level, since i
                    // never equals -1.
                    if (count < europeMinClass){
                        threshold = -1;
                        Iterator<OWLClass> ite = classes.iterator();
                        classes = new HashSet<OWLClass>();
                        while (ite.hasNext()){
                            OWLClass currentClass = ite.next();
                            classes.addAll(model.getSubClasses(currentClass.toStringID()));
                        }
                        count = classes.size();
                    }
                    else {
                        finished = true;
                        threshold = europeLevelThreshold;
                        currentClasses = new KCSorter(keyConceptsHandler).sort(currentClasses);
                    }

                    Iterator<OWLClass> ite = currentClasses.iterator();
                    // The loop stops at threshold classes: a threshold of 2 on a sorted level [B,
                    // C, D] adds B and C; 0 adds none.
                    for (int i = 0; ite.hasNext() && i != threshold; i++){
                        OWLClass currentClass = ite.next();
                        LabelImageNode currentNode = getNode(currentClass);
                        if (!finalNodeList.contains(currentNode))
                            finalNodeList.add(currentNode);
                    }
                }
                else {
                    finished = true;
                }
            }
        } catch (NeOnCoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the classes that are each listed class or a superclass of it, keeps those whose own
     * ancestors, descendants and self cover every class of the model, and adds the node of the one
     * nearest to any listed node. When nothing is left, Thing is used. Example: A ⊑ B ⊑ C and D ⊑
     * C leave {A, B, C} ∩ {D, C} = {C}, so C is added if it passes the cover test.
     */
    private void findMinCommonClasses(List<LabelImageNode> finalNodeList){
        Set<OWLClass> intersection = new HashSet<OWLClass>();
        Iterator<LabelImageNode> ite = finalNodeList.iterator();
        boolean first = true;
        boolean finished = false;
        while (!finished && ite.hasNext()){
            LabelImageNode current = ite.next();
            // Every listed node must be an OWL entity node wrapping an OWLClass, or the cast
            // fails.
            OWLClass currentClass = (OWLClass)((AdvancedAbstractOWLEntityNode)current).getEntity();
            if (first) {
                first = false;
                intersection.add(currentClass);
                intersection.addAll(getAllSuperClasses(currentClass, new HashSet<OWLClass>()));

            }
            else {
                Set<OWLClass> currentSet = new HashSet<OWLClass>();
                currentSet.add(currentClass);
                currentSet.addAll(getAllSuperClasses(currentClass, new HashSet<OWLClass>()));

                intersection = SetFacility.intersect(intersection, currentSet);
            }

            // Once the intersection is empty it cannot grow again, so the scan stops early.
            if (intersection.isEmpty()) finished = true;
        }


        Set<OWLClass> toRemove = new HashSet<OWLClass>();
        for (OWLClass intersectionClass : intersection){
            Set<OWLClass> relatives = new HashSet<OWLClass>();
            relatives.add(intersectionClass);
            relatives.addAll(getAllSuperClasses(intersectionClass, new HashSet<OWLClass>()));
            relatives.addAll(getAllSubClasses(intersectionClass, new HashSet<OWLClass>()));

            try {
                // A model error leaves the candidate in the set.
                for (OWLClass ontologyClass : model.getAllClasses()){
                    if (!relatives.contains(ontologyClass)) {
                        toRemove.add(intersectionClass);
                        break;
                    }
                }
            } catch (NeOnCoreException e) {}

        }

        intersection.removeAll(toRemove);

        OWLClass commonClass = null;
        if (!intersection.isEmpty()) {
            int currentDistance = Integer.MAX_VALUE;
            // The smallest distance over all candidate and node pairs wins; on a tie the first
            // pair found, in set order, stays.
            for (OWLClass current : intersection){
                for (LabelImageNode node : finalNodeList){
                    int distance = calculateDistance((OWLClass) ((AdvancedAbstractOWLEntityNode)node).getEntity(), current, new HashSet<OWLClass>());
                    if (currentDistance > distance){
                        currentDistance = distance;
                        commonClass = current;
                    }
                }
            }
        } else {
            commonClass = dataFactory.getOWLThing();
        }

        // getNode returns the graph's node for the class, or a new node typed by the handler.
        LabelImageNode currentNode = getNode(commonClass);
        if (!finalNodeList.contains(currentNode))
            finalNodeList.add(currentNode);
    }

    /**
     * Returns the fewest superclass steps from start up to end, and 0 when they are equal. For A ⊑
     * B ⊑ C, the distance from A to C is 2. A start from which no way up reaches end gives
     * Integer.MAX_VALUE; path holds the classes of the way walked so far, so a cycle is not walked
     * again. Model errors are printed and leave the best value found so far.
     */
    private int calculateDistance(OWLClass start, OWLClass end, Set<OWLClass> path){
        int result = 0;

        if (!start.equals(end)){
            result = Integer.MAX_VALUE;
            // A class already on the walked path closes a cycle and counts as unreachable.
            if (!path.add(start)) return result;
            try {
                Iterator<OWLClass> ite = model.getSuperClassesInClassHierarchy(start.toStringID()).iterator();

                while (ite.hasNext()){
                    OWLClass current = ite.next();
                    int distance = calculateDistance(current, end, path);
                    // Comparing with result - 1 keeps distance + 1 from overflowing: an
                    // unreachable MAX_VALUE branch fails the test, while distance 3 against
                    // MAX_VALUE gives result 4.
                    if (distance < result - 1){
                        result = distance + 1;
                    }
                }

            } catch (NeOnCoreException e) {
                e.printStackTrace();
            }
            // Removing start again lets other branches pass through it.
            path.remove(start);
        }

        return result;
    }

    /**
     * Focus goes to the view pane, not the graph pane.
     */
    public void setFocus() {
        this._viewPane.setFocus();
    }

    public static AdvancedDAG getGraph(){
        return _graph;
    }

    /**
     * The first call adopts the given graph; later calls copy its positions, node states, nodes
     * and edges into the existing instance, because the graph pane and handlers built in
     * createPartControl hold that instance. A null argument only clears it.
     */
    public static void setGraph(AdvancedDAG graph){
        if (_graph == null) {
            _graph = graph;
        }
        else {
            _graph.clear();
            if (graph != null) {
                _graph.changeBinding(graph.getBinding(), graph.getIsANewNodeMap());
                _graph.addElements(graph.getNodes(), graph.getEdges());
            }
        }
    }

    /**
     * As with setGraph, the first call adopts the strategy and later calls copy layout data,
     * centre point and orientation into the instance the layouter and handlers already hold.
     */
    public static void setLayout(DAGLayoutStrategy layout){
        if (layoutStrategy == null) {
            layoutStrategy = layout;
        }
        else {
            layoutStrategy.clear();
            if (layout != null) {
                layoutStrategy.setLayoutData(layout.getLayoutData());
                Point2D point = layout.getCentrePoint();
                layoutStrategy.setNewXAndY(point.getX(), point.getY());
                layoutStrategy.setOrientation(layout.getOrientation());
            }
        }
    }

    /**
     * Returns the graph's node with this class's IRI or builds a new one, not added to the graph,
     * whose class follows the handler's type; unknown types fall back to the not-so-important
     * node. The handler's getType must return a non-null type.
     */
    public LabelImageNode getNode(OWLClass id){
        LabelImageNode node = _graph.getById(id.toStringID());
        if (node == null) {
            String type = keyConceptsHandler.getType(id);

            if (type.equals(KeyConceptsHandler.KEY_CONCEPT)){
                node = new KeyConceptNode(id, _ontologyId, _projectId, model, keyConceptsHandler, _graph);
            }
            else if (type.equals(KeyConceptsHandler.VERY_IMPORTANT_CONCEPT)){
                node = new VeryImportantConceptNode(id, _ontologyId, _projectId, model, keyConceptsHandler, _graph);
            }
            else if (type.equals(KeyConceptsHandler.QUITE_IMPORTANT_CONCEPT)){
                node  = new QuiteImportantConceptNode(id, _ontologyId, _projectId, model, keyConceptsHandler, _graph);
            }
            else if (type.equals(KeyConceptsHandler.NOT_SO_IMPORTANT_CONCEPT)){
                node = new NotSoImportantConceptNode(id, _ontologyId, _projectId, model, keyConceptsHandler, _graph);
            }
            else node = new NotSoImportantConceptNode(id, _ontologyId, _projectId, model, keyConceptsHandler, _graph);
        }

        return node;
    }

    /**
     * Entry point for popup operations. The current nodes are bound before anything changes and
     * every node is unfixed, then the type flags choose expand, hideOthers or hide. Example:
     * isExpansion false with type HIDE_NODE | RECURSIVE_HINDING (16 | 2048) has no HIDE_OTHERS
     * bit, so hide runs.
     */
    public void doOperation(LabelImageNode rootNode, int count, int level, short type, boolean isExpansion){

        NodeOperation operation = new NodeOperation(this, dataFactory, model, keyConceptsHandler, _graph);

        _graph.bindCurrentNodes();

        for (Object obj : _graph.getNodes()){
            Node nn = (Node) obj;
            nn.setFixed(false);
        }

        if (isExpansion){
            this.expand(rootNode, count, level, type, operation);
        }
        else {
            // Do hiding
            if (isIn(HIDE_OTHERS, type)){
                this.hideOthers(rootNode, type, operation);
            }
            else {
                this.hide(rootNode, type, operation);
            }
        }
    }

    /**
     * Keeps only the ids that hideNode and, unless HIDE_SUBCLASS is set, the recursive
     * hideSubClasses return, and removes every other graph node together with its is-a and
     * domain/range edges. Removed nodes lose their root flag and the layout is centred on
     * rootNode. The clone taken first is recorded for undo only if the graph changed.
     */
    private void hideOthers(LabelImageNode rootNode, short type, NodeOperation operation) {

        AdvancedDAG oldGraph = this._graph.clone();
        Set<String> owlNodes = new HashSet<String>();
        Set<LabelImageNode> nodes = new HashSet<LabelImageNode>();

        owlNodes.addAll(operation.hideNode(rootNode.getId()));

        if (!isIn(HIDE_SUBCLASS, type)){
            owlNodes.addAll(operation.hideSubClasses(rootNode.getId(), true));
        }

        // Iterates a copy of the node set so the graph can be changed afterwards without affecting
        // the loop.
        Iterator<LabelImageNode> ite = new HashSet<LabelImageNode>(_graph.getNodes()).iterator();
        LabelImageNode node;
        while (ite.hasNext()){
            node = ite.next();
            if (!owlNodes.contains(node.getId())){
                nodes.add(node);
                if (node.isRoot()){
                    node.setIsRoot(false);
                }
            }
        }

        layoutStrategy.setCenter(rootNode);
        layoutStrategy.setHideNotification();

        List<RelationEdge> edgesToRemove = new ArrayList<RelationEdge>();

        edgesToRemove.addAll(findIsaEdges(nodes, _graph.getNodes()));
        edgesToRemove.addAll(findDomainRangeEdges(nodes));

        // The layout is not updated during deletion; is-a edges among the remaining nodes are then
        // computed again from the model and added.
        _graph.deleteElementsWithoutUptatingLayout(nodes, edgesToRemove);
        _graph.addElements(null, findIsaEdges(_graph.getNodes(), _graph.getNodes()));

        if (!_graph.equals(oldGraph))
            undoRedoHandler.setAddOperation(oldGraph, layoutStrategy.getLayoutData(), layoutStrategy.getCentrePoint(), layoutStrategy.getOrientation());
    }

    /**
     * Collects class ids from each expansion flag set in type, down to level, and unless
     * EXPAND_ALL keeps only count of them ranked by sortAndCut. With HIDE_OTHERS the graph is
     * emptied and refilled with the new nodes, rootNode and the root-flagged nodes, the kept ones
     * keeping their old positions. Without it the new nodes are added fixed in place. The clone is
     * recorded for undo when the graph changed.
     */
    private void expand(LabelImageNode rootNode, int count, int level, short type, NodeOperation operation) {
        layoutStrategy.setOperationNotification();
        // Root-flagged nodes are read before the graph may be cleared.
        Set<LabelImageNode> selectedClasses = getSelectedNodes();

        AdvancedDAG oldGraph = this._graph.clone();

        List<LabelImageNode> nodes = new ArrayList<LabelImageNode>();
        List<RelationEdge> edges = new ArrayList<RelationEdge>();
        Set<String> owlNodes = new HashSet<String>();

        boolean hide = isIn(HIDE_OTHERS, type);

        if (isIn(SUPERCLASSES_EXPANSION, type)){
            owlNodes.addAll(operation.recursiveHierarchySuperClasses(rootNode.getId(), !hide, level));
        }
        if (isIn(SUBCLASSES_EXPANSION, type)){
            owlNodes.addAll(operation.recursiveHierarchySubClasses(rootNode.getId(), !hide, level));
        }
        if (isIn(DOMAIN_EXPANSION, type)){
            owlNodes.addAll(operation.recursiveHierarchyDomain(rootNode.getId(), !hide, true, level));
        }
        if (isIn(RANGE_EXPANSION, type)){
            owlNodes.addAll( operation.recursiveHierarchyRange(rootNode.getId(), !hide, true, level));
        }

        if (!isIn(EXPAND_ALL, type)){
            owlNodes = sortAndCut(owlNodes, count);
        }

        //set old node blocked or strongly blocked
        if (isIn(BLOCK_OTHERS_NODE, type)){
            layoutStrategy.setBlockOldNode();
            Set<Node> involvedNodes = new HashSet<Node>();
            involvedNodes.add(rootNode);
            involvedNodes.addAll(selectedClasses);
            layoutStrategy.setInvolvedNodes(involvedNodes);
        }
        if (isIn(BLOCK_STRONG_OTHERS_NODE, type)){
            layoutStrategy.setBlockAll();
        }

        // Positions and old nodes are captured before the clear so kept nodes can be put back
        // where they were.
        Map<LabelImageNode, Point2D.Double> positions = _graph.getBinding();
        Map<Node, Boolean> isNew = new HashMap<Node, Boolean>();

        if (hide) {
            for (Object curNode : _graph.getNodes()){
                isNew.put((Node)curNode, Boolean.FALSE);
            }
            _graph.clear();
        }

        Iterator<String> ite = owlNodes.iterator();
        while (ite.hasNext()){
            LabelImageNode current = getNode(dataFactory.getOWLClass(IRI.create(ite.next())));

            // New nodes stay fixed only when the old graph is kept.
            if (!hide){
                current.setFixed(true);
            }
            nodes.add(current);

            if (current.isRoot()){
                current.setIsRoot(false);
            }
        }

        if (hide) {
            nodes.add(rootNode);
            nodes.addAll(selectedClasses);

            Map<LabelImageNode, Point2D.Double> newPositions = new HashMap<LabelImageNode, Point2D.Double>();
            Map<Node, Boolean> newIsNew = new HashMap<Node, Boolean>();

            for (LabelImageNode node : nodes){
                // A node that was in the old graph keeps its position, is marked not new and is
                // unfixed; truly new nodes get no binding entry.
                if (positions.containsKey(node)){
                    newPositions.put(node, positions.get(node));
                }
                if (isNew.containsKey(node)){
                    newIsNew.put(node, Boolean.FALSE);
                    node.setFixed(false);
                }
            }

            _graph.changeBinding(newPositions, newIsNew);
        }

        List<LabelImageNode> newNodes = new ArrayList<LabelImageNode>();
        newNodes.add(rootNode);
        // rootNode may appear twice here; the edges come back as a set, so each is kept once.
        newNodes.addAll(nodes);

        List<LabelImageNode> allGraphNodes = new ArrayList<LabelImageNode>();
        allGraphNodes.addAll(_graph.getNodes());
        allGraphNodes.addAll(newNodes);

        edges.addAll(findIsaEdges(newNodes, allGraphNodes));

        // isExpansion true moves the layout centre to rootNode.
        this.updateGraph(nodes, edges, rootNode, true);

        if (!_graph.equals(oldGraph))
            undoRedoHandler.setRemoveOperation(oldGraph, layoutStrategy.getLayoutData(), layoutStrategy.getCentrePoint(), layoutStrategy.getOrientation());
    }

    /**
     * Collects every graph node whose root flag is set.
     */
    private Set<LabelImageNode> getSelectedNodes() {
        Set<LabelImageNode> result = new HashSet<LabelImageNode>();
        Iterator<LabelImageNode> ite = _graph.getNodes().iterator();
        while (ite.hasNext()){
            LabelImageNode current = ite.next();
            if (current.isRoot()){
                result.add(current);
            }
        }
        return result;
    }

    /**
     * Scans every graph edge and keeps the Domain and Range edges with either end in nodes.
     */
    private Set<RelationEdge> findDomainRangeEdges(Collection<LabelImageNode> nodes){
        Set<RelationEdge> result = new HashSet<RelationEdge>();

        for (Object edge : _graph.getEdges()){
            RelationEdge rEdge = (RelationEdge) edge;
            RelationEdge.EdgeType type = rEdge.getType();

            if ((type == RelationEdge.EdgeType.Domain || type == RelationEdge.EdgeType.Range) && (nodes.contains(rEdge.getFrom()) || nodes.contains(rEdge.getTo()))){
                result.add(rEdge);
            }
        }

        return result;
    }

    /**
     * For each node of newNodes builds edges to its superclasses (base → superclass) and from its
     * subclasses (subclass → base) among allGraphNodes, each Direct or Indirect, self-edges
     * skipped. Example: newNodes {A} and allGraphNodes {A, B, C} with A ⊑ B ⊑ C give A→B Direct
     * and A→C Indirect. Edges go from subclass to superclass, as in reset.
     */
    private Set<RelationEdge> findIsaEdges(Collection<LabelImageNode> newNodes, Collection<LabelImageNode> allGraphNodes){
        Set<RelationEdge> result = new HashSet<RelationEdge>();

        Iterator<LabelImageNode> baseIterator = newNodes.iterator();

        while (baseIterator.hasNext()){
            LabelImageNode currentBase = baseIterator.next();

            Map<LabelImageNode, RelationEdge.EdgeType> allSuperClasses = getSuperClassesInList(currentBase, allGraphNodes);
            Iterator<LabelImageNode> allSuperClassesIte = allSuperClasses.keySet().iterator();

            while (allSuperClassesIte.hasNext()){
                LabelImageNode currentSuperClass = allSuperClassesIte.next();
                RelationEdge newEdge = new RelationEdge(currentBase, currentSuperClass, allSuperClasses.get(currentSuperClass));
                if ((!result.contains(newEdge) || allSuperClasses.get(currentSuperClass) == RelationEdge.EdgeType.Direct) && !currentBase.equals(currentSuperClass))
                    result.add(newEdge);
            }

            Map<LabelImageNode, RelationEdge.EdgeType> allSubClasses = getSubClassesInList(currentBase, allGraphNodes);
            Iterator<LabelImageNode> allSubClassesIte = allSubClasses.keySet().iterator();

            while (allSubClassesIte.hasNext()){
                LabelImageNode currentSubClass = allSubClassesIte.next();
                RelationEdge newEdge = new RelationEdge(currentSubClass, currentBase, allSubClasses.get(currentSubClass));
                if ((!result.contains(newEdge) || allSubClasses.get(currentSubClass) == RelationEdge.EdgeType.Direct) && !currentSubClass.equals(currentBase))
                    result.add(newEdge);
            }
        }

        return result;
    }

    /**
     * Collects the ids to remove from each hide flag set in type, recursing when RECURSIVE_HINDING
     * is set, then deletes those nodes with their is-a and domain/range edges and re-derives is-a
     * edges among the rest. The new centre is rootNode if kept, else its first kept parent, else
     * its first kept child, else any kept node. If no node is kept the centre is left as it was.
     */
    private void hide(LabelImageNode rootNode, short type, NodeOperation operation) {
        AdvancedDAG oldGraph = this._graph.clone();
        Set<String> owlNodes = new HashSet<String>();
        Set<LabelImageNode> nodes = new HashSet<LabelImageNode>();

        boolean isRecursive = isIn(RECURSIVE_HINDING, type);

        if (isIn(HIDE_NODE, type)){
            owlNodes.addAll(operation.hideNode(rootNode.getId()));
        }
        if (isIn(HIDE_SUBCLASS, type)){
            owlNodes.addAll(operation.hideSubClasses(rootNode.getId(), isRecursive));
        }
        if (isIn(HIDE_SUPERCLASS, type)){
            owlNodes.addAll(operation.hideSuperClasses(rootNode.getId(), isRecursive));
        }
        if (isIn(HIDE_RANGE, type)){
            owlNodes.addAll(operation.hideRange(rootNode.getId(), isRecursive));
        }
        if (isIn(HIDE_DOMAIN, type)){
            owlNodes.addAll(operation.hideDomain(rootNode.getId(), isRecursive));
        }

        boolean doNotReAdaptDistances = true;
        // Removing at most one node that has no children is a plain hide; more nodes, or one with
        // children, asks the layout to recompute distances. Example: hiding one leaf gives a hide
        // notification; an empty selection does too.
        if (owlNodes.size() > 1) {
            doNotReAdaptDistances = false;
        }
        else {
            // Measures are computed before getChildren is read.
            _graph.calculateAllMeasures();

            for (String owlNode : owlNodes){
                if (!_graph.getChildren(owlNode).isEmpty()){
                    doNotReAdaptDistances = false;
                    break;
                }
            }
        }

        Iterator<String> ite = owlNodes.iterator();
        LabelImageNode node;
        while (ite.hasNext()){
            node = getNode(dataFactory.getOWLClass(IRI.create(ite.next())));

            nodes.add(node);
            if (node.isRoot()){
                node.setIsRoot(false);
            }
        }

        LabelImageNode centre = null;
        if (!nodes.contains(rootNode)){
            layoutStrategy.setCenter(rootNode);
            centre = rootNode;
        }
        else {
            Iterator<String> iteCenter = _graph.getParents(rootNode).iterator();
            LabelImageNode current;

            while (centre == null && iteCenter.hasNext()){
                current = _graph.getById(iteCenter.next());
                if (!nodes.contains(current)){
                    centre = current;
                }
            }

            iteCenter = _graph.getChildren(rootNode).iterator();

            while (centre == null && iteCenter.hasNext()){
                current = _graph.getById(iteCenter.next());
                if (!nodes.contains(current)){
                    centre = current;
                }
            }

            Iterator<LabelImageNode> allNodes = _graph.getNodes().iterator();
            while (centre == null && allNodes.hasNext()){
                current = allNodes.next();
                if (!nodes.contains(current)){
                    centre = current;
                }
            }

            if (centre != null){
                layoutStrategy.setCenter(centre);
            }
        }

        if (doNotReAdaptDistances) {
            layoutStrategy.setHideNotification();
        }
        else {
            layoutStrategy.setOperationNotification();
        }

        List<RelationEdge> edgesToRemove = new ArrayList<RelationEdge>();

        edgesToRemove.addAll(findIsaEdges(nodes, _graph.getNodes()));
        edgesToRemove.addAll(findDomainRangeEdges(nodes));

        // The layout is not updated during deletion, and then the is-a edges among the remaining
        // nodes are rebuilt from the model.
        _graph.deleteElementsWithoutUptatingLayout(nodes, edgesToRemove);
        _graph.addElements(null, findIsaEdges(_graph.getNodes(), _graph.getNodes()));

        if (!_graph.equals(oldGraph))
            undoRedoHandler.setAddOperation(oldGraph, layoutStrategy.getLayoutData(), layoutStrategy.getCentrePoint(), layoutStrategy.getOrientation());
    }

    /**
     * Brings the graph in line with the model after it changed. Nodes whose class is gone are
     * removed, every is-a edge is dropped, and domain/range edges touching any node are flushed
     * and dropped when no property is left. Every remaining node then recomputes its relations,
     * each edge is flushed, and is-a edges are derived again. A model error on a node keeps that
     * node.
     */
    public void refreshNodes(){

        AdvancedDAG oldGraph = this._graph.clone();
        Set<LabelImageNode> nodes = new HashSet<LabelImageNode>();
        nodes.addAll(_graph.getNodes());

        Set<LabelImageNode> nodesThatDoNotExistAnyMore = new HashSet<LabelImageNode>();
        Set<RelationEdge> allIsaEdgesInTheGraphPlusRemovedDomainAndRange = new HashSet<RelationEdge>();

        for (LabelImageNode currentNode : nodes){
            try {
                OWLClass currentClass = model.getOWLDataFactory().getOWLClass(IRI.create(currentNode.getId()));
                if (!model.getAllClasses().contains(currentClass)){
                    nodesThatDoNotExistAnyMore.add(currentNode);
                }
            } catch (NeOnCoreException e) {}
        }
        for (Object edge : this._graph.getEdges()) {
            RelationEdge relationEdge = (RelationEdge) edge;
            RelationEdge.EdgeType type = relationEdge.getType();
            if (type == RelationEdge.EdgeType.Direct || type == RelationEdge.EdgeType.Indirect)
                allIsaEdgesInTheGraphPlusRemovedDomainAndRange.add(relationEdge);
        }

        List<LabelImageNode> finalNodeList = new ArrayList<LabelImageNode>();

        final Map<String, Set<String>> domains = getPropertyDomains();
        final Map<String, Set<String>> ranges = getPropertyRanges();

        for (RelationEdge rangeDomainEdge : findDomainRangeEdges(nodes)){
            String propertyID;
            String domainID;
            String rangeID;

            if (rangeDomainEdge.getType() == RelationEdge.EdgeType.Range){
                propertyID = ((LabelImageNode) rangeDomainEdge.getFrom()).getId();
                domainID = ((LabelImageNode) rangeDomainEdge.getTo()).getId();
                rangeID = ((LabelImageNode) rangeDomainEdge.getFrom()).getId();
            }
            else {
                propertyID = ((LabelImageNode) rangeDomainEdge.getTo()).getId();
                domainID = ((LabelImageNode) rangeDomainEdge.getFrom()).getId();
                rangeID = ((LabelImageNode) rangeDomainEdge.getTo()).getId();
            }

            // flush refreshes the edge's property set from the model, so the emptiness check right
            // after sees current data.
            rangeDomainEdge.flush();

            if (rangeDomainEdge.getProperty().isEmpty()){
                allIsaEdgesInTheGraphPlusRemovedDomainAndRange.add(rangeDomainEdge);
            }
        }

        // The layout is not updated for this deletion; is-a edges are rebuilt below from the
        // model.
        _graph.deleteElementsWithoutUptatingLayout(nodesThatDoNotExistAnyMore, allIsaEdgesInTheGraphPlusRemovedDomainAndRange);

        for (Object node : _graph.getNodes()){
            AdvancedAbstractOWLEntityNode owlNode = (AdvancedAbstractOWLEntityNode) node;
            owlNode.calculateRelations();
        }

        for (Object edge : _graph.getEdges()){
            RelationEdge relationEdge = (RelationEdge) edge;
            relationEdge.flush();
        }

        _graph.addElements(null, findIsaEdges(_graph.getNodes(), _graph.getNodes()));

        if (!_graph.equals(oldGraph))
            undoRedoHandler.setRefreshOperation(oldGraph, layoutStrategy.getLayoutData(), layoutStrategy.getCentrePoint(), layoutStrategy.getOrientation());
    }

    /**
     * Maps each object property's IRI to the IRIs of its named domain classes, gathered from this
     * ontology and all imported ones; anonymous class expressions are left out. A model error
     * returns the entries built so far.
     */
    private Map<String, Set<String>> getPropertyDomains(){
        Map<String, Set<String>> result = new HashMap<String, Set<String>>();

        try {
            Iterator<OWLObjectProperty> ite = model.getAllObjectProperties(true).iterator();
            while (ite.hasNext()){
                OWLObjectProperty currentProperty = ite.next();

                Set<OWLClassExpression> domains = currentProperty.getDomains(model.getOntology());
                Set<OWLModel> importedOntologies = model.getAllImportedOntologies();

                for (OWLModel importedModel : importedOntologies){
                    Set<OWLClassExpression> importedDomains = currentProperty.getDomains(importedModel.getOntology());
                    domains.addAll(importedDomains);
                }

                Set<String> stringDomainIRI = new HashSet<String>();

                for (OWLClassExpression domain : domains){
                    if (domain.getClassExpressionType() == ClassExpressionType.OWL_CLASS){
                        stringDomainIRI.add(domain.asOWLClass().toStringID());
                    }
                }

                result.put(currentProperty.toStringID() ,stringDomainIRI);
            }

            return result;
        } catch (NeOnCoreException e) {
            return result;
        }
    }

    /**
     * Like getPropertyDomains but for ranges: named range classes from this ontology and its
     * imports, keyed by property IRI, partial on a model error.
     */
    private Map<String, Set<String>> getPropertyRanges(){
        Map<String, Set<String>> result = new HashMap<String, Set<String>>();

        try {
            Iterator<OWLObjectProperty> ite = model.getAllObjectProperties(true).iterator();
            while (ite.hasNext()){
                OWLObjectProperty currentProperty = ite.next();

                Set<OWLClassExpression> ranges = currentProperty.getRanges(model.getOntology());
                Set<OWLModel> importedOntologies = model.getAllImportedOntologies();

                for (OWLModel importedModel : importedOntologies){
                    Set<OWLClassExpression> importedRanges = currentProperty.getRanges(importedModel.getOntology());
                    ranges.addAll(importedRanges);
                }

                Set<String> stringRangesIRI = new HashSet<String>();

                for (OWLClassExpression range : ranges){
                    if (range.getClassExpressionType() == ClassExpressionType.OWL_CLASS){
                        stringRangesIRI.add(range.asOWLClass().toStringID());
                    }
                }

                result.put(currentProperty.toStringID() ,stringRangesIRI);
            }

            return result;
        } catch (NeOnCoreException e) {
            return result;
        }
    }

    /**
     * Shows the operation menu for rootNode and runs a nested event loop until the menu is hidden
     * or disposed, so the caller blocks while UI events are still dispatched; the menu is then
     * disposed.
     */
    public void openPopUp(LabelImageNode rootNode) {
        Menu popup = OperationPopupMenu.getMenu(shell, rootNode, this);

        popup.setVisible(true);
        while (!popup.isDisposed() && popup.isVisible()) {
            if (!popup.getDisplay().readAndDispatch()){
                popup.getDisplay().sleep();
            }
        }

        popup.dispose();
    }

    /**
     * Replaces the graph's contents with those of graph in the same instance, as setGraph does
     * once one exists; _graph must not be null.
     */
    public void reLayoutGraph(AdvancedDAG graph){
        _graph.clear();
        _graph.changeBinding(graph.getBinding(), graph.getIsANewNodeMap());
        _graph.addElements(graph.getNodes(), graph.getEdges());
    }

    /**
     * Ranks the candidate classes with KCSorter, drops those already present in the graph binding,
     * and keeps at most count of the rest as IRI strings. Example: 5 ranked, 2 already bound and
     * count 2 leave the first 2 of the other 3; a count above the size keeps all. The set returned
     * does not keep the rank order.
     */
    private Set<String> sortAndCut(Set<String> currentNodes, int count) {
        Set<OWLClass> currentOWLNodes = new HashSet<OWLClass>();
        for (String node : currentNodes){
            currentOWLNodes.add(dataFactory.getOWLClass(IRI.create(node)));
        }

        List<OWLClass> owlResult = new  KCSorter(keyConceptsHandler).sort(currentOWLNodes);
        List<OWLClass> toRemove = new ArrayList<OWLClass>();
        for (OWLClass aClass : owlResult){
            if (_graph.isInBinding(aClass.getIRI().toString()))
                toRemove.add(aClass);
        }
        owlResult.removeAll(toRemove);

        int size = owlResult.size();
        owlResult = owlResult.subList(0, ((size < count) ? size : count));

        Set<String> result = new HashSet<String>();
        for (OWLClass aClass : owlResult){
            result.add(aClass.toStringID());
        }

        return result;
    }

    /**
     * Adds one class's node to the shown graph as the only root, fixed in place at the layout
     * centre, with is-a edges to the nodes already shown. hierarchyDomain and hierarchyRange run
     * on an operation bound to the graph before the node is added. The clone is recorded for undo
     * only if the graph changed.
     */
    public void addSelected(OWLClass entity) {

        // Current nodes are bound and unfixed before anything changes, as in doOperation.
        this._graph.bindCurrentNodes();

        for (Object obj : _graph.getNodes()){
            Node nn = (Node) obj;
            nn.setFixed(false);
        }

        AdvancedDAG oldGraph = this._graph.clone();

        List<LabelImageNode> nodes = new ArrayList<LabelImageNode>();
        List<RelationEdge> edges = new ArrayList<RelationEdge>();

        layoutStrategy.setOperationNotification();

        LabelImageNode rootNode = this.getNode(entity);
        NodeOperation operation = new NodeOperation(this, dataFactory, model, keyConceptsHandler, _graph);

        operation.hierarchyDomain(rootNode.getId(), true, true, false);
        operation.hierarchyRange(rootNode.getId(), true, true, false);

        nodes.add(rootNode);

        List<LabelImageNode> allGraphNodes = new ArrayList<LabelImageNode>();
        allGraphNodes.addAll(_graph.getNodes());
        allGraphNodes.addAll(nodes);

        edges.addAll(findIsaEdges(nodes, allGraphNodes));

        this.updateGraph(nodes, edges, rootNode, true);
        // Fixed only after updateGraph, so the added node stays put at the new centre.
        rootNode.setFixed(true);

        for (Object node : this.getGraph().getNodes()){
            LabelImageNode current = (LabelImageNode)node;
            if (!current.equals(rootNode)) {
                current.setIsRoot(false);
            }
        }

        if (!_graph.equals(oldGraph))
            undoRedoHandler.setRemoveOperation(oldGraph, layoutStrategy.getLayoutData(), layoutStrategy.getCentrePoint(), layoutStrategy.getOrientation());
    }

    /**
     * True until visualizeElements has bound a model.
     */
    public boolean isEmpty(){
        if (model == null) return true;
        return false;
    }

}
