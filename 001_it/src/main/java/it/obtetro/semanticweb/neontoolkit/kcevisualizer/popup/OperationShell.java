/*
 * Builds the modal SWT pop-ups that the key-concept graph viewer opens for a node or for the whole
 * view: expand, hide, reset, re-layout and snapshot load, save and delete. Each public builder
 * stores its target KCEViewer, and for expand and hide its node, in instance fields. It wires
 * listeners that copy widget choices into static flags and returns the shell unopened for the
 * caller to open. Expand and hide confirmations go through doIt, which folds every static flag
 * into one short mask and passes it, with the key-concept count and a depth, to
 * KCEViewer.doOperation. The flags are static and the class is reached through one lazily created
 * instance, so choices persist from one dialog to the next, and both operations read all of them.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.popup;

import com.ontoprise.ontostudio.owl.model.OWLModel;
import com.ontoprise.ontostudio.owl.model.OWLModelFactory;

import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph.DAGLayoutStrategy;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.UndoRedoHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences.KCVizPreferenceConstants;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.snapshot.SnapshotDialog;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.snapshot.SnapshotHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter.AgeNameSorter;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import java.io.File;

import net.sourceforge.solralio.AdvancedDAG;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.neontoolkit.core.exception.NeOnCoreException;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;

/**
 * Single shared instance. Listeners reach shell, viewer, currentNode and undoRedoHandler through
 * OperationShell.this, so they act on whatever the most recent builder stored in those fields.
 */
public class OperationShell {
	
	//nodes to load with a fresh reset
	private static int totalKc = KCVizPreferenceConstants.KC_NUMBER_DEFAULT;
	/**
	 * Count of non-key context concepts used for a reset. The constructor replaces it with the
	 * preference value, and it goes unchanged to viewer.reset, since no dialog here edits it.
	 */
	private static int contextC = 4;
	//nodes to load with an expansion
	public static int kcNumber = KCVizPreferenceConstants.CONTEXT_CONCEPT_NUMBER_DEFAULT;
	//level
	public static int level = 1;
	//all the required operations
	public static short operationsToDo = 3;
	//should others be blocked?
	private static boolean blockOthers = false;
	/**
	 * The four other-node radio listeners keep at most one of hideOtherConcept, blockOthers and
	 * blockStrongOthers true. All three false means Redraw.
	 */
	private static boolean blockStrongOthers = false;
	//expand to all levels?
	private static boolean expandRecursive = false;
	//options for the expansion shell
	private static boolean isSubclassSelected = true;
	/**
	 * These flags are static, so the expansion dialog reopens with the choices made last time.
	 * doIt reads them on every expand and also on every hide.
	 */
	private static boolean isSuperclassSelected = true;
	private static boolean isDomainClassSelected = false;
	private static boolean isRangeClassSelected = false;
	/**
	 * When false, doIt adds EXPAND_ALL to the mask. kcNumber is passed to doOperation either way.
	 */
	private static boolean useBestKeyConcept = true;
	//maintain hidden others?
	private static boolean hideOtherConcept = false;
	//current node
	private LabelImageNode currentNode = null;
	
	//instance
	static private OperationShell instance = null;
	//shell
	private Shell shell = null;
	//current viewer
	private KCEViewer viewer = null;
	//undo/redo handler
	private UndoRedoHandler undoRedoHandler = null;
	
	//options for the hiding shell
	private static boolean isRecursiveHinding = true;
	/**
	 * Checkbox state for the hide dialog. Like the expansion flags, these outlive each dialog and
	 * doIt reads them for expansions too, so a hide choice left checked also enters an expansion's
	 * mask.
	 */
	private static boolean isHideSubclassSelected = false;
	private static boolean isHideSuperclassSelected = false;
	private static boolean isHideDomainClassSelected = false;
	private static boolean isHideRangeClassSelected = false;
	/**
	 * Defaults to true, so with untouched options every mask, from expand or from hide, includes
	 * HIDE_NODE, and through isRecursiveHinding also RECURSIVE_HINDING.
	 */
	private static boolean isHideNodeSelected = true;
	
	/**
	 * One-shot flags set only by hideOthers. doIt clears them right after folding them into the
	 * mask and before calling the viewer, so they never carry into a later dialog.
	 */
	private static boolean isHideOthersSelected = false;
	private static boolean isHideSubtreeAsWell = false;
	
	private OperationShell() {
		// Runs once, from getInstance, and needs the plug-in's preference store to be available.
		// The preference values replace the field defaults declared above.
		IPreferenceStore preferenceStore = KCEVisualizerPlugIn.getDefault().getPreferenceStore();
		OperationShell.totalKc = preferenceStore.getInt(KCVizPreferenceConstants.KC_NUMBER);
		OperationShell.contextC = preferenceStore.getInt(KCVizPreferenceConstants.NON_KEY_CONCEPT_NUMBER);
		// Goes through the setter, so kcNumber starts at the expansion preference and the
		// expansion spinner opens at that value.
		setBestKeyConceptNumber(preferenceStore.getInt(KCVizPreferenceConstants.EXPANSION_KEY_CONCEPT_NUMBER));
	}
	
	/**
	 * Returns the instance of the class
	 * @return the instance
	 */
	static public OperationShell getInstance() {
		// Created on first use. That first call is the only time this class reads preferences.
		if (instance == null)
			instance = new OperationShell();
		return instance;
	}
	
	/**
	 * Sets the best key concepts number
	 * @param number the number
	 */
	public void setBestKeyConceptNumber(int number) {
		// The field is static, so this also changes what the next expansion spinner shows and the
		// count doIt passes to the viewer.
		kcNumber = number;
	}
	
	/**
	 * Returns the best key concept number
	 * @return the number of key concepts
	 */
	public int getBestKeyConceptNumber() {
		return kcNumber;
	}
	
	/**
	 * Returns the node's expansion shell
	 * @param display the display
	 * @param node the node
	 * @return the shell
	 */
	public Shell expansion(final Display display, final LabelImageNode node, final KCEViewer view, final Event e) {
		// Builds, but does not open, the expansion dialog for node. Expand disposes the shell and
		// runs doIt(true). Cancel only clears the stored target and node.
		GridData fillerData = new GridData();
		fillerData.grabExcessHorizontalSpace = true;
		fillerData.horizontalAlignment = SWT.FILL;
		fillerData.grabExcessVerticalSpace = true;
		fillerData.verticalAlignment = SWT.FILL;
		
		// Fixed pixel sizes serve both as layout hints and as an estimate of shell height for
		// centring on the cursor. With all five sections, shellHeight ends at 105 + 70 + 70 + 70 +
		// 35 = 350.
		int width = 255;
		int singleLineHeight = 35;
		int doubleLineHeight = singleLineHeight * 2;
		int tripleLineHeight = singleLineHeight * 3;
		int shellHeight = 0;
		
		GridData tripleLine = new GridData();
		tripleLine.horizontalAlignment = SWT.FILL;
		tripleLine.widthHint = width;
		tripleLine.heightHint= tripleLineHeight;
		
		GridData doubleLine = new GridData();
		doubleLine.horizontalAlignment = SWT.FILL;
		doubleLine.widthHint = width;
		doubleLine.heightHint= doubleLineHeight;
		
		GridData singleLine = new GridData();
		singleLine.horizontalAlignment = SWT.FILL;
		singleLine.widthHint = width;
		singleLine.heightHint= singleLineHeight;
		
		GridData singleLineNotFilled = new GridData();
		singleLineNotFilled.horizontalAlignment = SWT.FILL;
		singleLineNotFilled.widthHint = width;
		singleLineNotFilled.heightHint= singleLineHeight + 10;
		
		GridData spinnerData = new GridData();
		spinnerData.grabExcessVerticalSpace = false;
		spinnerData.verticalAlignment = SWT.BEGINNING;
		spinnerData.grabExcessHorizontalSpace = false;
		spinnerData.horizontalAlignment = SWT.BEGINNING;
		
		viewer = view;
		currentNode = node;
		// APPLICATION_MODAL with ON_TOP keeps the pop-up above the workbench and blocking input to
		// it until the shell is disposed.
		shell = new Shell(display, SWT.TITLE | SWT.CLOSE | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setText(node.getLabel());
		shell.setLayout(new GridLayout(1, false));
		
		// Expansion operations 
		
		shellHeight += tripleLineHeight;
		
		// In this two-column grid the four checkboxes fill two rows and Select all starts a third,
		// which matches the triple-line height hint.
		Group subStuffs = new Group(shell, SWT.SHADOW_ETCHED_IN | SWT.SHADOW_ETCHED_OUT);
		subStuffs.setLayout(new GridLayout(2, false));
		subStuffs.setText("Expand by");
		subStuffs.setLayoutData(tripleLine);
		
		final Button subclass = new Button(subStuffs, SWT.CHECK);
		subclass.setText("Subclasses");
		subclass.setLayoutData(fillerData);
		if (isSubclassSelected)
			subclass.setSelection(true);
		// Each checkbox flips its flag instead of reading getSelection. Flag and box agree only
		// because the box is initialised from the flag just above, and Select all sets both
		// explicitly to keep that pairing.
		subclass.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				isSubclassSelected = !isSubclassSelected;	
			}
		});
		
		final Button superclass = new Button(subStuffs, SWT.CHECK);
		superclass.setText("Superclasses");
		superclass.setLayoutData(fillerData);
		if (isSuperclassSelected)
			superclass.setSelection(true);
		superclass.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				isSuperclassSelected = !isSuperclassSelected;	
			}
		});
		
		final Button domain = new Button(subStuffs, SWT.CHECK);
		domain.setText("Domain classes");
		domain.setLayoutData(fillerData);
		if (isDomainClassSelected)
			domain.setSelection(true);
		domain.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				isDomainClassSelected = !isDomainClassSelected;	
			}
		});
		
		final Button range = new Button(subStuffs, SWT.CHECK);
		range.setText("Range classes");
		range.setLayoutData(fillerData);
		if (isRangeClassSelected)
			range.setSelection(true);
		range.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				isRangeClassSelected = !isRangeClassSelected;	
			}
		});
		
		Button selectAll = new Button(subStuffs, SWT.PUSH);
		selectAll.setText("Select all");
		selectAll.setLayoutData(fillerData);
		selectAll.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				subclass.setSelection(true);
				isSubclassSelected = true;
				superclass.setSelection(true);
				isSuperclassSelected = true;
				domain.setSelection(true);
				isDomainClassSelected = true;
				range.setSelection(true);
				isRangeClassSelected = true;
			}
		});
		
		//expand by best key concept
		
		shellHeight += doubleLineHeight;
		
		Group best = new Group(shell, SWT.SHADOW_ETCHED_IN);
		best.setLayout(new GridLayout(2, false));
		best.setLayoutData(doubleLine);
		
		// Spans both columns so the checkbox sits alone on the first row while the label and
		// spinner share the second. The level radio below reuses it.
		GridData buttonFiller = new GridData(SWT.FILL, SWT.FILL, true, true);
		buttonFiller.horizontalSpan = 2;
		final Button bestButton = new Button(best, SWT.CHECK);
		bestButton.setLayoutData(buttonFiller);
		bestButton.setText("Expand by key concepts");
		
		final Label numberBestLabel = new Label(best, SWT.NONE);
		numberBestLabel.setLayoutData(fillerData);
		numberBestLabel.setText("Max number of key concepts");
		
		final Spinner numberBestSpinner = new Spinner(best, SWT.BORDER);
		numberBestSpinner.setLayoutData(spinnerData);
		// The bounds are set before the selection, so SWT clamps kcNumber into range for display.
		// kcNumber itself changes only when the user moves the spinner.
		numberBestSpinner.setMinimum(KCVizPreferenceConstants.MIN_EXPANSION_KEY_CONCEPT_NUMBER);
		numberBestSpinner.setMaximum(KCVizPreferenceConstants.MAX_EXPANSION_KEY_CONCEPT_NUMBER);
		numberBestSpinner.setSelection(kcNumber);
		numberBestSpinner.setIncrement(1);
		numberBestSpinner.setPageIncrement(10);
		
		// The label and spinner are enabled only while expansion by key concepts is on. The
		// listener below keeps them in step with each toggle.
		if (useBestKeyConcept) {
			bestButton.setSelection(true);
			numberBestSpinner.setEnabled(true);
			numberBestLabel.setEnabled(true);
		} else {
			bestButton.setSelection(false);
			numberBestSpinner.setEnabled(false);
			numberBestLabel.setEnabled(false);
		}
		
		bestButton.addListener(SWT.Selection, new Listener()  {

			@Override
			public void handleEvent(Event e) {
				useBestKeyConcept = !useBestKeyConcept;
				numberBestSpinner.setEnabled(useBestKeyConcept);
				numberBestLabel.setEnabled(useBestKeyConcept);
			}
			
		});
		
		numberBestSpinner.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				// Writes straight into the static count. Cancel does not undo this or any flag
				// changed while the dialog was open, so those values stay for the next dialog and
				// the next doIt.
				kcNumber = numberBestSpinner.getSelection();
			}
			
		});
		
		// Expansion level
		
		shellHeight += doubleLineHeight;
		
		Group recursiveComposite = new Group(shell, SWT.SHADOW_ETCHED_IN);
		recursiveComposite.setLayout(new GridLayout(2, false));
		recursiveComposite.setLayoutData(doubleLine);
		
		final Button recursiveButton = new Button(recursiveComposite, SWT.RADIO);
		recursiveButton.setLayoutData(buttonFiller);
		recursiveButton.setText("Expand to all levels");
		
		final Button recursiveLevelButton = new Button(recursiveComposite, SWT.RADIO);
		recursiveLevelButton.setLayoutData(fillerData);
		recursiveLevelButton.setText("Expand to level");
		
		final Spinner recursiveSpinner = new Spinner(recursiveComposite, SWT.BORDER);
		recursiveSpinner.setLayoutData(spinnerData);
		// Levels run from 1 to 1000. All levels is not a spinner value but the expandRecursive
		// flag, which doIt turns into depth 0.
		recursiveSpinner.setMinimum(1);
		recursiveSpinner.setMaximum(1000);
		recursiveSpinner.setSelection(level);
		recursiveSpinner.setIncrement(1);
		recursiveSpinner.setPageIncrement(10);
		
		// Exactly one of the two radios starts selected, and the spinner is usable only for the
		// fixed-level choice.
		if (expandRecursive) {
			recursiveButton.setSelection(true);
			recursiveSpinner.setEnabled(false);
			recursiveLevelButton.setSelection(false);
		} else {
			recursiveButton.setSelection(false);
			recursiveSpinner.setEnabled(true);
			recursiveLevelButton.setSelection(true);
		}
		
		recursiveButton.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event e) {
				// Both listeners set both radio states by hand as well as the flag, so the flag
				// and the shown choice stay paired.
				expandRecursive = true;
				recursiveSpinner.setEnabled(false);
				recursiveLevelButton.setSelection(false);
				recursiveButton.setSelection(true);
			}
			
		});
		
		recursiveLevelButton.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event e) {
				expandRecursive = false;
				recursiveSpinner.setEnabled(true);
				recursiveLevelButton.setSelection(true);
				recursiveButton.setSelection(false);
			}
			
		});
		
		recursiveSpinner.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				// level keeps its value while all levels is chosen, so switching back to a fixed
				// level restores the earlier depth.
				level = recursiveSpinner.getSelection();
			}
			
		});
		
		// Other nodes
		
		shellHeight += doubleLineHeight;
		
		Group otherGroup = new Group(shell, SWT.SHADOW_ETCHED_IN | SWT.SHADOW_ETCHED_OUT);
		otherGroup.setLayout(new GridLayout(2, false));
		otherGroup.setText("Other nodes");
		otherGroup.setLayoutData(doubleLine);
		
		final Button hideOthersButton = new Button(otherGroup, SWT.RADIO);
		hideOthersButton.setText("Hide");
		hideOthersButton.setLayoutData(fillerData);
		if (hideOtherConcept)
			hideOthersButton.setSelection(true);
		
		final Button redrawOthersButton = new Button(otherGroup, SWT.RADIO);
		redrawOthersButton.setText("Redraw");
		redrawOthersButton.setLayoutData(fillerData);
		// Redraw is shown selected when none of the three other-node flags is set, which is the
		// initial state.
		if (!blockOthers && !hideOtherConcept && !blockStrongOthers)
			redrawOthersButton.setSelection(true);
		
		final Button blockOthersButton = new Button(otherGroup, SWT.RADIO);
		blockOthersButton.setText("Block (soft)");
		blockOthersButton.setLayoutData(fillerData);
		if (blockOthers)
			blockOthersButton.setSelection(true);
		
		final Button blockStrongOthersButton = new Button(otherGroup, SWT.RADIO);
		blockStrongOthersButton.setText("Block (hard)");
		blockStrongOthersButton.setLayoutData(fillerData);
		if (blockStrongOthers)
			blockStrongOthersButton.setSelection(true);
		
		hideOthersButton.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event e) {
				// Each of these four listeners rewrites all three flags and all four buttons, so
				// the flags never hold two other-node choices at once.
				hideOtherConcept = true;
				blockOthers = false;
				blockStrongOthers = false;
				hideOthersButton.setSelection(true);
				blockOthersButton.setSelection(false);
				blockStrongOthersButton.setSelection(false);
				redrawOthersButton.setSelection(false);
			}
			
		});
		
		blockOthersButton.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event e) {
				hideOtherConcept = false;
				blockOthers = true;
				blockStrongOthers = false;
				hideOthersButton.setSelection(false);
				blockOthersButton.setSelection(true);
				blockStrongOthersButton.setSelection(false);
				redrawOthersButton.setSelection(false);
			}
			
		});
		
		blockStrongOthersButton.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event e) {
				hideOtherConcept = false;
				blockOthers = false;
				blockStrongOthers = true;
				hideOthersButton.setSelection(false);
				blockOthersButton.setSelection(false);
				blockStrongOthersButton.setSelection(true);
				redrawOthersButton.setSelection(false);
			}
			
		});
		
		redrawOthersButton.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event e) {
				hideOtherConcept = false;
				blockOthers = false;
				blockStrongOthers = false;
				hideOthersButton.setSelection(false);
				blockOthersButton.setSelection(false);
				redrawOthersButton.setSelection(true);
				blockStrongOthersButton.setSelection(false);
			}
			
		});
		
		// Final buttons
		
		shellHeight += singleLineHeight;
		
		Composite finalComposite = new Composite(shell, SWT.NONE);
		finalComposite.setLayout(new GridLayout(2, true));
		finalComposite.setLayoutData(singleLine);
		
		Button OK = new Button(finalComposite, SWT.PUSH);
		OK.setText("Expand");
		OK.setLayoutData(fillerData);
		OK.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// The shell is disposed first and then the operation runs. doIt needs viewer and
				// currentNode, so they are cleared only after it returns.
				OperationShell.this.shell.dispose();
				doIt(true);
				currentNode = null;
				viewer = null;
			}
		});
		
		Button cancel = new Button(finalComposite, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setLayoutData(fillerData);
		cancel.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Clears the target without calling doIt. Any options changed in the dialog stay
				// in the static fields.
				currentNode = null;
				viewer = null;
				OperationShell.this.shell.dispose();
			}
		});
		
		// Centres the estimated 255 x 350 box on the cursor. With the cursor at (600, 400), the
		// top-left goes to (473, 225), since 255/2 is 127 in integer division.
		Point p = shell.getDisplay().getCursorLocation();
		shell.setLocation(p.x - width/2, p.y - shellHeight/2);
		
		return shell;
	}
	
	/**
	 * Runs hide-others at once, with no dialog, by setting the one-shot flags and calling
	 * doIt(false). subRecursive decides whether HIDE_SUBCLASS joins the mask, because doIt ignores
	 * the subclass checkbox while hide-others is pending. The superclass, domain, range, node and
	 * recursive choices still come from the last hide dialog.
	 */
	public void hideOthers(Display display, LabelImageNode node, KCEViewer view, Event e, boolean subRecursive) {
		viewer = view;
		currentNode = node;
		isHideOthersSelected = true;
		isHideSubtreeAsWell = subRecursive;
		doIt(false);
		currentNode = null;
		viewer = null;
	}
	
	/**
	 * Builds the hide dialog for node. Like expansion, it returns an unopened shell and acts only
	 * when Hide is pressed, through doIt(false). No height estimate is made here; the shell is
	 * offset a fixed 120 by 100 pixels from the cursor.
	 */
	public Shell hide(Display display, LabelImageNode node, KCEViewer view, Event e) {
		viewer = view;
		currentNode = node;
		shell = new Shell(display, SWT.TITLE | SWT.CLOSE | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setText(node.getLabel());
		shell.setLayout(new GridLayout(1, false));
		
		GridData filler4Data = new GridData(SWT.FILL);
		filler4Data.horizontalAlignment = SWT.FILL;
		filler4Data.grabExcessHorizontalSpace = true;
		
		Group hideOperations = new Group(shell, SWT.SHADOW_ETCHED_IN);
		// Two equal columns, so the five checkboxes and Select all fill three rows.
		hideOperations.setLayout(new GridLayout(2, true));
		hideOperations.setText("Hide");
		
		final Button subclass = new Button(hideOperations, SWT.CHECK);
		subclass.setText("Subclasses");
		if (isHideSubclassSelected)
			subclass.setSelection(true);
		subclass.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				isHideSubclassSelected = !isHideSubclassSelected;	
			}
		});
		
		final Button superclass = new Button(hideOperations, SWT.CHECK);
		superclass.setText("Superclasses");
		if (isHideSuperclassSelected)
			superclass.setSelection(true);
		superclass.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				isHideSuperclassSelected = !isHideSuperclassSelected;	
			}
		});
		
		final Button domain = new Button(hideOperations, SWT.CHECK);
		domain.setText("Domain classes");
		if (isHideDomainClassSelected)
			domain.setSelection(true);
		domain.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				isHideDomainClassSelected = !isHideDomainClassSelected;	
			}
		});
		
		final Button range = new Button(hideOperations, SWT.CHECK);
		range.setText("Range classes");
		if (isHideRangeClassSelected)
			range.setSelection(true);
		range.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				isHideRangeClassSelected = !isHideRangeClassSelected;	
			}
		});
		
		final Button currentClass = new Button(hideOperations, SWT.CHECK);
		currentClass.setText("Current class");
		if (isHideNodeSelected)
			currentClass.setSelection(true);
		// Current class starts checked, so a hide with untouched options sends HIDE_NODE.
		currentClass.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				isHideNodeSelected = !isHideNodeSelected;	
			}
		});
		
		Button selectAll = new Button(hideOperations, SWT.PUSH);
		selectAll.setText("Select all");
		selectAll.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				subclass.setSelection(true);
				isHideSubclassSelected = true;
				superclass.setSelection(true);
				isHideSuperclassSelected = true;
				domain.setSelection(true);
				isHideDomainClassSelected = true;
				range.setSelection(true);
				isHideRangeClassSelected = true;
				currentClass.setSelection(true);
				isHideNodeSelected = true;
			}
		});
		
		// A separate composite keeps the recursive option outside the Hide group, and Select all
		// does not change it.
		Composite recusiveHidingComposite = new Composite(shell, SWT.NONE);
		recusiveHidingComposite.setLayout(new GridLayout(1, true));
		
		Button recursiveHiding = new Button(recusiveHidingComposite, SWT.CHECK);
		recursiveHiding.setText("Hide recursively");
		if (isRecursiveHinding)
			recursiveHiding.setSelection(true);
		recursiveHiding.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				isRecursiveHinding = !isRecursiveHinding;	
			}
		});
		
		Composite finalComposite = new Composite(shell, SWT.NONE);
		finalComposite.setLayout(new GridLayout(2, true));
		finalComposite.setLayoutData(filler4Data);
		
		Button OK = new Button(finalComposite, SWT.PUSH);
		OK.setText("Hide");
		OK.setLayoutData(filler4Data);
		OK.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Same order as Expand: dispose, run doIt while viewer and currentNode are still
				// set, then clear them.
				OperationShell.this.shell.dispose();
				doIt(false);
				currentNode = null;
				viewer = null;
			}
		});
		
		Button cancel = new Button(finalComposite, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setLayoutData(filler4Data);
		cancel.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				currentNode = null;
				viewer = null;
				OperationShell.this.shell.dispose();
			}
		});
		
		Point p = shell.getDisplay().getCursorLocation();
		shell.setLocation(p.x - 120, p.y - 100);
		
		return shell;
	}
	
	/**
	 * Turns the static flags into one mask and hands it, with kcNumber and the depth, to the
	 * stored viewer, so the caller must set viewer and currentNode first. forExp marks an
	 * expansion. In that mode the Hide other-nodes radio can add HIDE_OTHERS and the mask is saved
	 * in operationsToDo. All flags are read in both modes.
	 */
	private void doIt(boolean forExp) {
		/**
		 * the chosen options are encoded as a bit mask:
		 * 1 => subclasses
		 * 2 => superclasses
		 * 4 => domain classes
		 * 8 => range classes
		 * 16 => hide node
		 * 32 => hide subclasses
		 * 64 => hide superclasses
		 * 128 => hide range classes
		 * 256 => hide domain classes
		 * 512 => hide others
		 * 1024 => don't use best key concepts
		 * 2048 => recursive hiding
		 * 4096 => block others (soft)
		 * 8192 => block others (hard)
		 */
		short mask = 0;
		// Each set flag adds its constant once. With the defaults (subclasses, superclasses, key
		// concepts, current class, recursive hiding) the mask holds SUBCLASSES_EXPANSION,
		// SUPERCLASSES_EXPANSION, HIDE_NODE and RECURSIVE_HINDING.
		if (isSubclassSelected)
			mask += KCEViewer.SUBCLASSES_EXPANSION;
		if (isSuperclassSelected)
			mask += KCEViewer.SUPERCLASSES_EXPANSION;
		if (isDomainClassSelected)
			mask += KCEViewer.DOMAIN_EXPANSION;
		if (isRangeClassSelected)
			mask += KCEViewer.RANGE_EXPANSION;
		if (!useBestKeyConcept)
			mask += KCEViewer.EXPAND_ALL;
		// For an expansion, either the Hide radio or a pending hide-others counts. For a hide,
		// only the one-shot flag from hideOthers counts, so the expansion dialog's radio never
		// turns a plain hide into hide-others.
		if (forExp ? (hideOtherConcept || isHideOthersSelected) : isHideOthersSelected)
			mask += KCEViewer.HIDE_OTHERS;
		// && binds tighter than ||. The checkbox counts only when no hide-others is pending, and a
		// subtree request always counts. For example, hideOthers with subRecursive false and
		// Subclasses checked leaves HIDE_SUBCLASS out, while subRecursive true puts it in whatever
		// the checkbox says.
		if (isHideSubclassSelected && !isHideOthersSelected || isHideSubtreeAsWell)
			mask += KCEViewer.HIDE_SUBCLASS;
		if (isHideSuperclassSelected)
			mask += KCEViewer.HIDE_SUPERCLASS;
		if (isHideDomainClassSelected)
			mask += KCEViewer.HIDE_DOMAIN;
		if (isHideRangeClassSelected)
			mask += KCEViewer.HIDE_RANGE;
		if (isHideNodeSelected)
			mask += KCEViewer.HIDE_NODE;
		if (isRecursiveHinding)
			mask += KCEViewer.RECURSIVE_HINDING;
		if (blockOthers)
			mask += KCEViewer.BLOCK_OTHERS_NODE;
		if (blockStrongOthers)
			mask += KCEViewer.BLOCK_STRONG_OTHERS_NODE;
		// Cleared before the viewer call, so the one-shot request applies to this call only.
		if (isHideOthersSelected) {
			isHideOthersSelected = false;
			isHideSubtreeAsWell = false;
		}
		// Only expansions record their mask in the public operationsToDo. A hide leaves the last
		// expansion's mask there.
		if (forExp)
			operationsToDo = mask;
		// Depth 0 stands for all levels; otherwise the spinner level is sent. With expandRecursive
		// false and level 3, the depth is 3.
		viewer.doOperation(currentNode, kcNumber, expandRecursive ? 0 : level, mask, forExp);
	}
	
	/**
	 * Builds an untitled pop-up at the cursor for reloading the view with a chosen number of key
	 * concepts. Reset disposes it and calls viewer.reset with that number and the context count
	 * read from preferences.
	 */
	public Shell reset(final Display display, final KCEViewer view, Event e) {
		viewer = view;
		shell = new Shell(display, SWT.NO_REDRAW_RESIZE | SWT.APPLICATION_MODAL | SWT.ON_TOP);
		shell.setLayout(new GridLayout(2, false));
		
		GridData filler4Data = new GridData(SWT.FILL);
		filler4Data.horizontalAlignment = SWT.FILL;
		filler4Data.grabExcessHorizontalSpace = true;
		
		Label numberOfKeyConcept = new Label(shell, SWT.NONE);
		numberOfKeyConcept.setText("key concepts");
		
		final Spinner spinnerKeyConcept = new Spinner(shell, SWT.BORDER);
		// The bounds are set before the selection, so SWT shows totalKc clamped into the allowed
		// range. totalKc itself changes only when the user moves the spinner, and the new value
		// persists for later resets.
		spinnerKeyConcept.setMinimum(KCVizPreferenceConstants.MIN_KC_TO_EXTRACT);
		spinnerKeyConcept.setMaximum(KCVizPreferenceConstants.MAX_KC_TO_EXTRACT);
		spinnerKeyConcept.setSelection(totalKc);
		spinnerKeyConcept.setIncrement(1);
		spinnerKeyConcept.setPageIncrement(10);
		
		spinnerKeyConcept.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				totalKc = spinnerKeyConcept.getSelection();
			}
			
		});
		
		Button resetB = new Button(shell, SWT.PUSH);
		resetB.setText("Reset");
		resetB.setLayoutData(filler4Data);
		resetB.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// viewer is a field, not a widget, so disposing the shell first leaves it usable
				// for the reset call. It is not cleared afterwards, unlike after expand and hide.
				OperationShell.this.shell.dispose();
				viewer.reset(totalKc, contextC);
			}
		});
		
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setLayoutData(filler4Data);
		cancel.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				currentNode = null;
				viewer = null;
				OperationShell.this.shell.dispose();
			}
		});
		
		Point p = shell.getDisplay().getCursorLocation();
		shell.setLocation(p.x, p.y);
		return shell;
	}
	
	/**
	 * Offers two orientations for the whole graph. Each button records the current graph for undo,
	 * switches the shared DAGLayoutStrategy and asks the graph to redraw. urh is kept in a field
	 * because the listeners run later.
	 */
	public Shell relayout(Display display, KCEViewer view, UndoRedoHandler urh, Event e) {
		viewer = view;
		undoRedoHandler = urh;
		shell = new Shell(display, SWT.NO_REDRAW_RESIZE | SWT.APPLICATION_MODAL | SWT.ON_TOP);
		shell.setLayout(new GridLayout(1, false));
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER);
		
		Button vertical = new Button(shell, SWT.PUSH);
		vertical.setLayoutData(gridData);
		vertical.setText("Top-Bottom");
		vertical.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				OperationShell.this.shell.dispose();
				
				// Static viewer accessors are used, so the change applies to the shared layout and
				// graph rather than through the view passed in.
				DAGLayoutStrategy layout = KCEViewer.getLayoutStrategy();
				layout.setOrientation(DAGLayoutStrategy.Orientation.Vertical);
				
				// Binds the current nodes before the clone is taken for undo, and stores the clone
				// with the layout data, the centre and the orientation just set.
				// setOperationNotification and setFirstVisualization then prepare the layout
				// before fireGraphContentsChanged prompts the redraw.
				KCEViewer.getGraph().bindCurrentNodes();
				undoRedoHandler.setReLayoutOperation(KCEViewer.getGraph().clone(), layout.getLayoutData(), layout.getCentrePoint(), layout.getOrientation());
				layout.setOperationNotification();
				layout.setFirstVisualization();
				KCEViewer.getGraph().fireGraphContentsChanged();
			}
		});
		// Same steps as Top-Bottom with the horizontal orientation; a change to one handler should
		// be matched in the other.
		Button horizontal = new Button(shell, SWT.PUSH);
		horizontal.setLayoutData(gridData);
		horizontal.setText(" Left-Right ");
		horizontal.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				OperationShell.this.shell.dispose();
				
				DAGLayoutStrategy layout = KCEViewer.getLayoutStrategy();
				layout.setOrientation(DAGLayoutStrategy.Orientation.Horizontal);
				
				KCEViewer.getGraph().bindCurrentNodes();
				undoRedoHandler.setReLayoutOperation(KCEViewer.getGraph().clone(), layout.getLayoutData(), layout.getCentrePoint(), layout.getOrientation());
				layout.setOperationNotification();
				layout.setFirstVisualization();
				KCEViewer.getGraph().fireGraphContentsChanged();
			}
		});
		
		Point p = shell.getDisplay().getCursorLocation();
		shell.setLocation(p.x, p.y);
		return shell;
	}
	
	/**
	 * Pop-up with Load, Save, Delete and Cancel for stored views. The project and ontology come
	 * from KCEViewer's static state, not from the view passed in.
	 */
	public Shell snapshot(final Display display, final KCEViewer view, Event e) {
		viewer = view;
		shell = new Shell(display, SWT.NO_REDRAW_RESIZE | SWT.APPLICATION_MODAL | SWT.ON_TOP);
		shell.setLayout(new GridLayout(2, false));
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER);

		Button load = new Button(shell, SWT.PUSH);
		load.setLayoutData(gridData);
		load.setText("Load");
		load.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				//returning parameters
				KeyConceptsHandler kch = null;
				AdvancedDAG graph = null;
				DAGLayoutStrategy layout = null;
				//getting helper for snapshot management
				SnapshotHandler snap = new SnapshotHandler();
				
				//getting data
				IProject project = KCEViewer.getProject();
				// project.getName() needs a current project, so Load assumes the viewer already
				// shows one.
				String projectId = project.getName();
				String ontologyId = KCEViewer.getOntologyId();
				OWLModel model = null;
				try {
					// The model lookup runs before the pop-up is disposed, so if it throws, the
					// catch block disposes the shell instead.
					model = OWLModelFactory.getOWLModel(ontologyId, projectId);
					
					OperationShell.this.shell.dispose();
					//getting snapshot to load
					SnapshotDialog sd = new SnapshotDialog(display, project, ontologyId);
					// A null file means nothing was picked, and the method returns with the view
					// unchanged.
					File file = sd.load();
					//no snapshot to load
					if (file == null)
						return;
					
					//getting snapshot information in order to perform a refill of the view
					kch = snap.getKeyConceptsHandler(model, file);
					if (kch != null) {
						graph = snap.getAdvancedDAG(kch, model, projectId, ontologyId, file);
						if (graph != null)
							layout = snap.getLayout(graph, new AgeNameSorter(graph), file);
					}
					
					//if something messed up we cannot reload the snapshot
					if (kch == null || graph == null || layout == null) {
						MessageDialog.openError(view.getShell(), "KC-Viz error",
								"A problem occured in loading the selected snapshot.\nIt is possible that the selected ontology doesn't contain\nany class of the snapshot.");
						return;
					}
					
					//adding previous view on index, once a snapshot is loaded
					if (KCEViewer.isActive() && (KCEViewer.getProjectId() != null || KCEViewer.getOntologyId() != null)) {
						AdvancedDAG oldGraph = KCEViewer.getGraph();
						KeyConceptsHandler oldHandler = KCEViewer.getKeyConceptsHandler();
						DAGLayoutStrategy oldLayout = KCEViewer.getLayoutStrategy();
						if (oldGraph != null && oldHandler != null && oldLayout != null) {
							new SnapshotHandler().addGraphAndHandlerToIndex(oldGraph, oldHandler, oldLayout);
						}
					}
					
					// The static state is swapped here, before the view is shown, so the new graph
					// and layout stay set even if the steps below return early.
					KCEViewer.setRetrieved();
					
					KCEViewer.setGraph(graph);
					
					KCEViewer.setLayout(layout);
				} catch (NeOnCoreException e1) {
					// On a model failure the pop-up closes and an error is shown. The static graph
					// and layout are not touched, because the swap comes later in the try block.
					e1.printStackTrace();
					OperationShell.this.shell.dispose();
					MessageDialog.openError(view.getShell(), "KC-Viz error", "A problem occurred in reading the selected ontology.");
					return;
				}
				
				//opening a new view
				IViewPart viewPart = null;
				try {
					// Brings the KC viewer to the front through the active workbench page,
					// creating it if needed.
					viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(KCEViewer.ID);
				} catch (PartInitException e1) {
					return;
				}

				//if it isn't the right view then exits
				if (!(viewPart instanceof KCEViewer))
					return;

				//performing actions for visualising View
				KCEViewer kceView = (KCEViewer) viewPart;
				// Fills the shown view for the snapshot's ontology and project using the loaded
				// key-concept handler.
				kceView.visualizeElements(ontologyId, projectId, project, kch, null);
			}
		});
		
		Button save = new Button(shell, SWT.PUSH);
		save.setLayoutData(gridData);
		save.setText("Save");
		save.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// The dialog takes the viewer's current project and ontology before the pop-up
				// closes, and its save call then does the work.
				SnapshotDialog sd = new SnapshotDialog(display, KCEViewer.getProject(), KCEViewer.getOntologyId());
				OperationShell.this.shell.dispose();
				sd.save();
			}
		});
		
		Button delete = new Button(shell, SWT.PUSH);
		delete.setText("Delete");
		delete.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				// Same order as Save: build the dialog from the current project and ontology,
				// close the pop-up, then delete.
				SnapshotDialog sd = new SnapshotDialog(display, KCEViewer.getProject(), KCEViewer.getOntologyId());
				OperationShell.this.shell.dispose();
				sd.delete();
			}
			
		});
		
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Clears both fields, although this pop-up set only viewer.
				currentNode = null;
				viewer = null;
				OperationShell.this.shell.dispose();
			}
		});
		
		// Places the top-left corner at the cursor, unlike expansion and hide, which offset the
		// shell from it.
		Point p = shell.getDisplay().getCursorLocation();
		shell.setLocation(p.x, p.y);
		return shell;
	}
	
	@SuppressWarnings("unused")
	private void setLocation(Shell shell, Point position) {
	    Rectangle displayBounds = shell.getDisplay().getBounds();
	    Rectangle shellBounds = shell.getBounds();
	    shellBounds.x = Math.max(
	    Math.min(position.x - 100, displayBounds.width - shellBounds.width), 0);
	    shellBounds.y = Math.max(
	    Math.min(position.y - 50, displayBounds.height - shellBounds.height), 0);
	    shell.setBounds(shellBounds);
	  }

}
