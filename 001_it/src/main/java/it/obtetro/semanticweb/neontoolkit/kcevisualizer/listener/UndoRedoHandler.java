/*
 * Keeps a two-level undo/redo history for a graph view and drives four SWT buttons that walk
 * through it. Callers record the state before each change through the set...Operation methods.
 * Each of these pushes a snapshot onto the undo stack and empties the redo stack. Add and Remove
 * snapshots count as macro ("window") steps, and the other four kinds count as micro steps. A
 * button press pops snapshots from one stack, pushes a snapshot of the current state onto the
 * other, and restores the popped state through the shared layout strategy and the viewer. Tooltips
 * and enabled flags are then recomputed, and the tooltips also tell the buttons apart.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph.DAGLayoutStrategy;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.views.KCEViewer;

import java.awt.geom.Point2D;
import java.util.Stack;

import net.sourceforge.solralio.AdvancedDAG;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class UndoRedoHandler implements Listener {

	/**
	 * Title of the group box built by setUndoRedoGroup.
	 */
	public static final String UNDOREDO = "Cancel/Re-apply step";

	/**
	 * Last tooltip text given to each button. handleEvent compares a clicked button's tooltip with
	 * these fields to pick the action, so every tooltip written to a button is taken from these
	 * fields. An empty string means no step of that kind is offered.
	 */
	private String undoTooltip = "";
	private String redoTooltip = "";
	private String undoWindowTooltip = "";
	private String redoWindowTooltip = "";

	/**
	 * All four buttons stay null until setUndoRedoGroup creates them. clear, setLabels and every
	 * set...Operation method dereference them, so they throw a NullPointerException if called
	 * before that.
	 */
	private Button undoB = null;
	private Button redoB = null;
	private Button undoWindowB = null;
	private Button redoWindowB = null;

	/**
	 * Snapshots of earlier states, newest on top. undo holds states to go back to, and redo holds
	 * the states left behind by undo steps. Recording a new operation empties redo.
	 */
	private Stack<Operation> undo = new Stack<Operation>();
	private Stack<Operation> redo = new Stack<Operation>();

	private KCEViewer viewer = null;
	/**
	 * Read once from KCEViewer at construction and shared with every Operation, which writes
	 * layout data, centre, orientation and gaps into it when restoring.
	 */
	private DAGLayoutStrategy layoutStrategy = null;

	public UndoRedoHandler(KCEViewer view) {
		this.viewer = view;
		this.layoutStrategy = KCEViewer.getLayoutStrategy();
	}

	/**
	 * Empties both histories and returns all four buttons to the disabled, grayed, empty-tooltip
	 * state that setUndoRedoGroup gives them.
	 */
	public void clear() {
		undo.clear();
		redo.clear();
		undoTooltip = "";
		redoTooltip = "";
		undoWindowTooltip = "";
		redoWindowTooltip = "";
		undoB.setToolTipText(undoTooltip);
		redoB.setToolTipText(redoTooltip);
		undoWindowB.setToolTipText(undoWindowTooltip);
		redoWindowB.setToolTipText(redoWindowTooltip);
		undoB.setEnabled(false);
		undoB.setGrayed(true);
		undoWindowB.setEnabled(false);
		undoWindowB.setGrayed(true);
		redoB.setEnabled(false);
		redoB.setGrayed(true);
		redoWindowB.setEnabled(false);
		redoWindowB.setGrayed(true);
	}

	/**
	 * Buttons are told apart only by their current tooltip text. The undoTooltip, redoTooltip,
	 * undoWindowTooltip and redoWindowTooltip fields must therefore stay equal to the tooltips set
	 * on the buttons. The order of the checks decides which action wins when two texts are equal.
	 */
	public void handleEvent(Event e) {
		// Clicks are ignored while viewer.isEmpty() is true, whatever the stacks hold.
		if (viewer.isEmpty()) {
			return;
		}
		// The cast holds because this listener is registered only on the four buttons created in
		// setUndoRedoGroup.
		String text = ((Button) e.widget).getToolTipText();
		if (text.equals(undoTooltip)) {
			back();
		} else {
			if (text.equals(undoWindowTooltip)) {
				backWindow();
			} else {
				if (text.equals(redoTooltip)) {
					forth();
				} else {
					if (text.equals(redoWindowTooltip)) {
						forthWindow();
					} else {
						// Reached when the clicked button's tooltip matches none of the four
						// fields.
						System.out.println("O-oh...");
					}
				}
			}
		}
	}

	/**
	 * Builds a three-column grid with a label and two buttons per row: the macro (window) pair on
	 * the first row and the micro pair on the second. All four buttons share one GridData, start
	 * disabled and grayed with empty tooltips, and send Selection events to handleEvent.
	 */
	public void setUndoRedoGroup(Composite parent) {
		/* new group */
		Group undoRedo = new Group(parent, SWT.SHADOW_ETCHED_IN);
		undoRedo.setText(UNDOREDO);
		/* general layout */
		GridLayout gl = new GridLayout(3, false);
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		undoRedo.setLayout(gl);
		/* description of buttons for macro undo */
		Label macroLabel = new Label(undoRedo, SWT.NONE);
		macroLabel.setText("macro:");
		/* undo */
		undoWindowB = new Button(undoRedo, SWT.PUSH);
		undoWindowB.setLayoutData(gd);
		undoWindowB.setImage(KCEVisualizerPlugIn.getDefault()
				.getImageRegistry().get("undo"));
		undoWindowB.setToolTipText(undoWindowTooltip);
		undoWindowB.addListener(SWT.Selection, this);
		undoWindowB.setEnabled(false);
		undoWindowB.setGrayed(true);
		/* redo */
		redoWindowB = new Button(undoRedo, SWT.PUSH);
		redoWindowB.setLayoutData(gd);
		redoWindowB.setImage(KCEVisualizerPlugIn.getDefault()
				.getImageRegistry().get("redo"));
		redoWindowB.setToolTipText(redoWindowTooltip);
		redoWindowB.addListener(SWT.Selection, this);
		redoWindowB.setEnabled(false);
		redoWindowB.setGrayed(true);
		/* description of buttons for micro undo */
		Label microLabel = new Label(undoRedo, SWT.NONE);
		microLabel.setText("micro:");
		/* undo */
		undoB = new Button(undoRedo, SWT.PUSH);
		undoB.setLayoutData(gd);
		undoB.setImage(KCEVisualizerPlugIn.getDefault().getImageRegistry().get(
				"undo_micro"));
		undoB.setToolTipText(undoTooltip);
		undoB.addListener(SWT.Selection, this);
		undoB.setEnabled(false);
		undoB.setGrayed(true);
		/* redo */
		redoB = new Button(undoRedo, SWT.PUSH);
		redoB.setLayoutData(gd);
		redoB.setImage(KCEVisualizerPlugIn.getDefault().getImageRegistry().get(
				"redo_micro"));
		redoB.setToolTipText(redoTooltip);
		redoB.addListener(SWT.Selection, this);
		redoB.setEnabled(false);
		redoB.setGrayed(true);
	}

	/**
	 * Rebuilds all four tooltips from the given operations, and a null operation gives an empty
	 * tooltip. For example, an AdjustmentOperation passed as undo gives "Cancel the adjustment
	 * operation", and an AddOperation passed as undoWindow gives "Cancel the hiding operation".
	 */
	private void setLabels(Operation undo, Operation redo, Operation undoWindow,
			Operation redoWindow) {
		if (undo == null) {
			undoTooltip = "";
		} else {
			undoTooltip = "Cancel the " + undo.getUndoLabel() + " operation";
		}
		if (redo == null) {
			redoTooltip = "";
		} else {
			redoTooltip = "Re-apply the " + redo.getRedoLabel() + " operation";
		}
		if (undoWindow == null) {
			undoWindowTooltip = "";
		} else {
			undoWindowTooltip = "Cancel the " + undoWindow.getUndoLabel()
					+ " operation";
		}
		if (redoWindow == null) {
			redoWindowTooltip = "";
		} else {
			redoWindowTooltip = "Re-apply the " + redoWindow.getRedoLabel()
					+ " operation";
		}
		undoB.setToolTipText(undoTooltip);
		redoB.setToolTipText(redoTooltip);
		undoWindowB.setToolTipText(undoWindowTooltip);
		redoWindowB.setToolTipText(redoWindowTooltip);
	}

	/**
	 * Variant used while recording micro steps. The two micro tooltips are rebuilt as in the other
	 * overload, but a window argument is only tested for null. Null clears that window tooltip,
	 * while any other string leaves the field as it was, so callers pass undoWindowTooltip itself
	 * to keep the macro undo text.
	 */
	private void setLabels(Operation undo, Operation redo, String undoWindow,
			String redoWindow) {
		if (undo == null) {
			undoTooltip = "";
		} else {
			undoTooltip = "Cancel the " + undo.getUndoLabel() + " operation";
		}
		if (redo == null) {
			redoTooltip = "";
		} else {
			redoTooltip = "Re-apply the " + redo.getRedoLabel() + " operation";
		}
		if (undoWindow == null) {
			undoWindowTooltip = "";
		}
		if (redoWindow == null) {
			redoWindowTooltip = "";
		}
		undoB.setToolTipText(undoTooltip);
		redoB.setToolTipText(redoTooltip);
		undoWindowB.setToolTipText(undoWindowTooltip);
		redoWindowB.setToolTipText(redoWindowTooltip);
	}

	/**
	 * Records the state before an add as a macro step. The new step makes every redo entry
	 * invalid, so both redo buttons are switched off.
	 */
	public synchronized void setAddOperation(AdvancedDAG oldGraph,
			Object layout, Point2D centre,
			DAGLayoutStrategy.Orientation orientation) {
		System.out.println("Set add");
		redo.clear();
		redoB.setEnabled(false);
		redoB.setGrayed(true);
		redoWindowB.setEnabled(false);
		redoWindowB.setGrayed(true);
		Operation op = new AddOperation(oldGraph, layout, centre, orientation);
		undo.push(op);
		// Only the macro undo tooltip is set. Micro undo goes off because the top of the undo
		// stack is now a window step, the same rule setButtonsAfterAnyBack applies through
		// isLastMicroUndo.
		setLabels(null, null, op, null);
		undoB.setEnabled(false);
		undoB.setGrayed(true);
		undoWindowB.setEnabled(true);
		undoWindowB.setGrayed(false);
	}

	/**
	 * Records the state before a gap adjustment as a micro step, and the gap is copied into the
	 * operation as two doubles.
	 */
	public synchronized void setAdjustmentOperation(AdvancedDAG oldGraph,
			Object layout, Point2D centre, Point2D.Double gap,
			DAGLayoutStrategy.Orientation orientation) {
		System.out.println("Set adjust");
		redo.clear();
		redoB.setEnabled(false);
		redoB.setGrayed(true);
		redoWindowB.setEnabled(false);
		redoWindowB.setGrayed(true);
		Operation op = new AdjustmentOperation(oldGraph, layout, centre, gap,
				orientation);
		undo.push(op);
		// Passing undoWindowTooltip keeps the macro undo text, while null on the redo side clears
		// redoWindowTooltip to match the emptied redo stack. undoWindowB is left as it was.
		setLabels(op, null, undoWindowTooltip, null);
		undoB.setEnabled(true);
		undoB.setGrayed(false);
	}

	/**
	 * Same recording pattern as setAdjustmentOperation, but without a gap.
	 */
	public synchronized void setReLayoutOperation(AdvancedDAG oldGraph,
			Object layout, Point2D centre,
			DAGLayoutStrategy.Orientation orientation) {
		System.out.println("Set re-layout");
		redo.clear();
		redoB.setEnabled(false);
		redoB.setGrayed(true);
		redoWindowB.setEnabled(false);
		redoWindowB.setGrayed(true);
		Operation op = new ReLayoutOperation(oldGraph, layout, centre,
				orientation);
		undo.push(op);
		setLabels(op, null, undoWindowTooltip, null);
		undoB.setEnabled(true);
		undoB.setGrayed(false);
	}

	/**
	 * Micro step recorded exactly as setReLayoutOperation does, only with a RefreshOperation and
	 * its "refresh" label.
	 */
	public void setRefreshOperation(AdvancedDAG oldGraph, Object layout,
			Point2D centre, DAGLayoutStrategy.Orientation orientation) {
		System.out.println("Set refresh");
		redo.clear();
		redoB.setEnabled(false);
		redoB.setGrayed(true);
		redoWindowB.setEnabled(false);
		redoWindowB.setGrayed(true);
		Operation op = new RefreshOperation(oldGraph, layout, centre,
				orientation);
		undo.push(op);
		setLabels(op, null, undoWindowTooltip, null);
		undoB.setEnabled(true);
		undoB.setGrayed(false);
	}

	/**
	 * Micro step recorded like a refresh; only the stored MoveOperation and its "move" label
	 * differ.
	 */
	public void setMoveOperation(AdvancedDAG oldGraph, Object layout,
			Point2D centre, DAGLayoutStrategy.Orientation orientation) {
		System.out.println("Set move");
		redo.clear();
		redoB.setEnabled(false);
		redoB.setGrayed(true);
		redoWindowB.setEnabled(false);
		redoWindowB.setGrayed(true);
		Operation op = new MoveOperation(oldGraph, layout, centre, orientation);
		undo.push(op);
		setLabels(op, null, undoWindowTooltip, null);
		undoB.setEnabled(true);
		undoB.setGrayed(false);
	}

	/**
	 * Records the state before a removal as a macro step, like setAddOperation, so micro undo is
	 * switched off and macro undo on.
	 */
	public synchronized void setRemoveOperation(AdvancedDAG oldGraph,
			Object layout, Point2D centre,
			DAGLayoutStrategy.Orientation orientation) {
		System.out.println("Set remove");
		redo.clear();
		redoB.setEnabled(false);
		redoB.setGrayed(true);
		redoWindowB.setEnabled(false);
		redoWindowB.setGrayed(true);
		Operation op = new RemoveOperation(oldGraph, layout, centre,
				orientation);
		undo.push(op);
		setLabels(null, null, op, null);
		undoB.setEnabled(false);
		undoB.setGrayed(true);
		undoWindowB.setEnabled(true);
		undoWindowB.setGrayed(false);
	}

	/**
	 * Undoes one step for the micro button. The current graph is cloned, and the strategy's
	 * current layout data, centre, orientation and gap go into an operation of the inverse kind:
	 * Add and Remove swap, and the others keep their kind. That inverse lets redo return to the
	 * view shown before this undo.
	 */
	private synchronized void back() {
		if (!undo.isEmpty()) {
			AdvancedDAG newGraph = KCEViewer.getGraph().clone();
			newGraph.bindCurrentNodes();
			Operation op = undo.pop();
			Operation newOp = null;
			// Set when the popped step is an Add or Remove, and it decides how the buttons are
			// reset afterwards.
			boolean isWindow = false;
			if (op instanceof RemoveOperation) {
				newOp = new AddOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
						.getCentrePoint(), layoutStrategy.getOrientation());
				isWindow = true;
			} else if (op instanceof AddOperation) {
				newOp = new RemoveOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
						.getCentrePoint(), layoutStrategy.getOrientation());
				isWindow = true;
			} else if (op instanceof AdjustmentOperation) {
				newOp = new AdjustmentOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
						.getCentrePoint(), layoutStrategy.getXYGap(), layoutStrategy.getOrientation());
			} else if (op instanceof ReLayoutOperation) {
				newOp = new ReLayoutOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
						.getCentrePoint(), layoutStrategy.getOrientation());
			} else if (op instanceof MoveOperation) {
				newOp = new MoveOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
						.getCentrePoint(), layoutStrategy.getOrientation());
			} else {
				newOp = new RefreshOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
						.getCentrePoint(), layoutStrategy.getOrientation());
			}
			redo.push(newOp);
			// The restore comes after newOp is built because newOp must read the strategy's values
			// before doIt overwrites them.
			op.doIt();
			setButtonsAfterAnyBack(isWindow);
		}
	}

	/**
	 * Undoes back to and including the nearest window step, laying out only once.
	 * checkWindowOperation guarantees an Add or Remove lies in undo, so the loop stops before the
	 * stack empties. Example with undo [Add A, Move M, Adjust J], top last: J pops and redo gets
	 * an Adjust of the current view. M pops and redo gets a Move of J's state. A pops and redo
	 * gets a Remove of M's state, and then A.doIt runs.
	 */
	private synchronized void backWindow() {
		if (checkWindowOperation(undo)) {
			AdvancedDAG newGraph = KCEViewer.getGraph().clone();
			newGraph.bindCurrentNodes();
			Operation op = null, newOp = null;
			boolean isWindow = false;
			while (!isWindow) {
				op = undo.pop();
				if (op instanceof RemoveOperation) {
					newOp = new AddOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
							.getCentrePoint(), layoutStrategy.getOrientation());
					isWindow = true;
				} else if (op instanceof AddOperation) {
					newOp = new RemoveOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
							.getCentrePoint(), layoutStrategy.getOrientation());
					isWindow = true;
				} else if (op instanceof AdjustmentOperation) {
					newOp = new AdjustmentOperation(newGraph, layoutStrategy.getLayoutData(),
							layoutStrategy.getCentrePoint(), layoutStrategy.getXYGap(), layoutStrategy
									.getOrientation());
				} else if (op instanceof ReLayoutOperation) {
					newOp = new ReLayoutOperation(newGraph, layoutStrategy.getLayoutData(),
							layoutStrategy.getCentrePoint(), layoutStrategy.getOrientation());
				} else if (op instanceof MoveOperation) {
					newOp = new MoveOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
							.getCentrePoint(), layoutStrategy.getOrientation());
				} else {
					newOp = new RefreshOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
							.getCentrePoint(), layoutStrategy.getOrientation());
				}
				redo.push(newOp);
				// Each skipped micro step only loads its layout data, centre and, for adjustments,
				// gap into the strategy, and hands its graph on as the next newGraph. This way the
				// next inverse snapshot records the intermediate state without drawing it.
				// Orientation is not loaded here, so each snapshot keeps the orientation that was
				// current at the start.
				if (!isWindow) {
					op.doItNoLayout();
					newGraph = op.getGraph().clone();
				}
			}
			op.doIt();
			setButtonsAfterAnyBack(isWindow);
		}
	}

	/**
	 * Recomputes tooltips and button states after back or backWindow. Micro undo text is shown
	 * only when the top of undo is a micro step, and micro redo text only after a micro undo. The
	 * window tooltips come from the nearest Add or Remove in each stack.
	 */
	private void setButtonsAfterAnyBack(boolean isWindow) {
		Operation oUndo = (!undo.isEmpty() && isLastMicroUndo()) ? undo.peek()
				: null;
		Operation oRedo = null;
		if (!isWindow) {
			oRedo = (redo.isEmpty()) ? null : redo.peek();
		}
		Operation oUndoWindow = findWindowOperation(undo);
		Operation oRedoWindow = findWindowOperation(redo);
		setLabels(oUndo, oRedo, oUndoWindow, oRedoWindow);
		// After a window undo the top of redo is an Add or Remove, so only macro redo is enabled.
		// After a micro undo the top of redo is a micro step.
		if (isWindow) {
			// new window operation
			redoB.setEnabled(false);
			redoB.setGrayed(true);
			redoWindowB.setEnabled(true);
			redoWindowB.setGrayed(false);
		} else {
			// new micro redo
			redoB.setEnabled(true);
			redoB.setGrayed(false);
		}
		if (undo.isEmpty()) {
			undoB.setEnabled(false);
			undoB.setGrayed(true);
			undoWindowB.setEnabled(false);
			undoWindowB.setGrayed(true);
		} else {
			// undoWindowB is only switched off here, when no window step remains; otherwise its
			// state is left unchanged.
			if (!checkWindowOperation(undo)) {
				undoWindowB.setEnabled(false);
				undoWindowB.setGrayed(true);
			}
		}
		if (isLastMicroUndo()) {
			undoB.setEnabled(true);
			undoB.setGrayed(false);
		} else {
			undoB.setEnabled(false);
			undoB.setGrayed(true);
		}
	}

	/**
	 * True only when undo is non-empty and its top is one of the four micro kinds. An Add, a
	 * Remove or an empty stack gives false.
	 */
	private boolean isLastMicroUndo() {
		Operation op = undo.isEmpty() ? null : undo.peek();
		if (op != null) {
			if (op instanceof AdjustmentOperation
					|| op instanceof ReLayoutOperation
					|| op instanceof RefreshOperation
					|| op instanceof MoveOperation) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Redoes one step as the mirror of back() with the stacks swapped. The inverse of the popped
	 * snapshot, built from the current view, goes onto undo before the popped state is restored.
	 */
	private synchronized void forth() {
		if (!redo.isEmpty()) {
			AdvancedDAG newGraph = KCEViewer.getGraph().clone();
			newGraph.bindCurrentNodes();
			Operation op = redo.pop();
			Operation newOp = null;
			boolean isWindow = false;
			if (op instanceof RemoveOperation) {
				newOp = new AddOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
						.getCentrePoint(), layoutStrategy.getOrientation());
				isWindow = true;
			} else if (op instanceof AddOperation) {
				newOp = new RemoveOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
						.getCentrePoint(), layoutStrategy.getOrientation());
				isWindow = true;
			} else if (op instanceof AdjustmentOperation) {
				newOp = new AdjustmentOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
						.getCentrePoint(), layoutStrategy.getXYGap(), layoutStrategy.getOrientation());
			} else if (op instanceof ReLayoutOperation) {
				newOp = new ReLayoutOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
						.getCentrePoint(), layoutStrategy.getOrientation());
			} else if (op instanceof MoveOperation) {
				newOp = new MoveOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
						.getCentrePoint(), layoutStrategy.getOrientation());
			} else {
				newOp = new RefreshOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
						.getCentrePoint(), layoutStrategy.getOrientation());
			}
			undo.push(newOp);
			op.doIt();
			setButtonsAfterAnyForth(isWindow);
		}
	}

	/**
	 * Mirror of backWindow on the redo stack: each micro step above the nearest window step is
	 * passed through without drawing and leaves an inverse on undo. The window step is then drawn
	 * once. In the backWindow example, redo now has the Remove on top, so only that step pops and
	 * M's state returns, while the Move and Adjust stay for the micro redo button.
	 */
	private synchronized void forthWindow() {
		if (checkWindowOperation(redo)) {
			AdvancedDAG newGraph = KCEViewer.getGraph().clone();
			newGraph.bindCurrentNodes();
			Operation op = null, newOp = null;
			boolean isWindow = false;
			while (!isWindow) {
				op = redo.pop();
				if (op instanceof RemoveOperation) {
					newOp = new AddOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
							.getCentrePoint(), layoutStrategy.getOrientation());
					isWindow = true;
				} else if (op instanceof AddOperation) {
					newOp = new RemoveOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
							.getCentrePoint(), layoutStrategy.getOrientation());
					isWindow = true;
				} else if (op instanceof AdjustmentOperation) {
					newOp = new AdjustmentOperation(newGraph, layoutStrategy.getLayoutData(),
							layoutStrategy.getCentrePoint(), layoutStrategy.getXYGap(), layoutStrategy
									.getOrientation());
				} else if (op instanceof ReLayoutOperation) {
					newOp = new ReLayoutOperation(newGraph, layoutStrategy.getLayoutData(),
							layoutStrategy.getCentrePoint(), layoutStrategy.getOrientation());
				} else if (op instanceof MoveOperation) {
					newOp = new MoveOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
							.getCentrePoint(), layoutStrategy.getOrientation());
				} else {
					newOp = new RefreshOperation(newGraph, layoutStrategy.getLayoutData(), layoutStrategy
							.getCentrePoint(), layoutStrategy.getOrientation());
				}
				undo.push(newOp);
				if (!isWindow) {
					op.doItNoLayout();
					newGraph = op.getGraph().clone();
				}
			}
			op.doIt();
			setButtonsAfterAnyForth(isWindow);
		}
	}

	/**
	 * Same test as isLastMicroUndo, applied to the redo stack.
	 */
	private boolean isLastMicroRedo() {
		Operation op = redo.isEmpty() ? null : redo.peek();
		if (op != null) {
			if (op instanceof AdjustmentOperation
					|| op instanceof ReLayoutOperation
					|| op instanceof RefreshOperation
					|| op instanceof MoveOperation) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Mirror of setButtonsAfterAnyBack. After a window redo the top of undo is an Add or Remove,
	 * so only macro undo is enabled; after a micro redo, micro undo is enabled.
	 */
	private void setButtonsAfterAnyForth(boolean isWindow) {
		Operation oRedo = (!redo.isEmpty() && isLastMicroRedo()) ? redo.peek()
				: null;
		Operation oUndo = null;
		if (!isWindow) {
			oUndo = (undo.isEmpty()) ? null : undo.peek();
		}
		Operation oUndoWindow = findWindowOperation(undo);
		Operation oRedoWindow = findWindowOperation(redo);
		setLabels(oUndo, oRedo, oUndoWindow, oRedoWindow);
		if (isWindow) {
			// new window operation
			undoB.setEnabled(false);
			undoB.setGrayed(true);
			undoWindowB.setEnabled(true);
			undoWindowB.setGrayed(false);
		} else {
			// new micro undo
			undoB.setEnabled(true);
			undoB.setGrayed(false);
		}
		if (redo.isEmpty()) {
			redoB.setEnabled(false);
			redoB.setGrayed(true);
			redoWindowB.setEnabled(false);
			redoWindowB.setGrayed(true);
		} else {
			// redoWindowB is only disabled here; while a window step remains in redo it keeps its
			// previous state.
			if (!checkWindowOperation(redo)) {
				redoWindowB.setEnabled(false);
				redoWindowB.setGrayed(true);
			}
		}
		if (isLastMicroRedo()) {
			redoB.setEnabled(true);
			redoB.setGrayed(false);
		} else {
			redoB.setEnabled(false);
			redoB.setGrayed(true);
		}
	}

	/**
	 * True when at least one Add or Remove is present in the stack.
	 */
	private boolean checkWindowOperation(Stack<Operation> operations) {
		return (findWindowOperation(operations) != null);
	}

	/**
	 * Scans a copy from the top, so the result is the window step nearest the top and the real
	 * stack is left untouched. It returns null when the stack has none. Stack.addAll keeps the
	 * bottom-to-top order.
	 */
	private Operation findWindowOperation(Stack<Operation> operations) {
		Operation result = null;
		Stack<Operation> stack = new Stack<Operation>();
		stack.addAll(operations);
		while (!stack.isEmpty()) {
			Operation op = stack.pop();
			if (op instanceof RemoveOperation || op instanceof AddOperation) {
				result = op;
				break;
			}
		}
		return result;
	}

	/**
	 * Snapshot of one view state: the graph, the layout data, the centre point and the orientation
	 * taken when the step was recorded. Subclasses differ in their tooltip labels and in whether
	 * they count as window steps. AdjustmentOperation also stores a gap.
	 */
	private abstract class Operation {

		private AdvancedDAG graph;
		private Object layout;
		private Point2D centre;
		private DAGLayoutStrategy.Orientation orientation;

		public Operation(AdvancedDAG graph, Object layoutData, Point2D centre,
				DAGLayoutStrategy.Orientation orientation) {
			this.graph = graph;
			layout = layoutData;
			this.centre = centre;
			this.orientation = orientation;
		}

		public AdvancedDAG getGraph() {
			return graph;
		}

		/**
		 * Calls setBackForthNotification on the shared strategy, loads the snapshot into it, and
		 * then passes the stored graph to viewer.reLayoutGraph.
		 */
		public void doIt() {
			layoutStrategy.setBackForthNotification();
			layoutStrategy.setLayoutData(layout);
			layoutStrategy.setNewXAndY(centre.getX(), centre.getY());
			layoutStrategy.setOrientation(orientation);
			viewer.reLayoutGraph(graph);
		}

		/**
		 * Loads only layout data and centre, with no orientation and no call to the viewer.
		 * backWindow and forthWindow use it for the steps they pass over.
		 */
		public void doItNoLayout() {
			layoutStrategy.setLayoutData(layout);
			layoutStrategy.setNewXAndY(centre.getX(), centre.getY());
		}

		public abstract String getUndoLabel();

		public abstract String getRedoLabel();
	}

	/**
	 * Window step whose labels read "hiding" for undo and "adding" for redo. back and forth swap
	 * it with RemoveOperation, whose labels are the reverse.
	 */
	private class AddOperation extends Operation {

		public AddOperation(AdvancedDAG graph, Object layoutData, Point2D centre,
				DAGLayoutStrategy.Orientation orientation) {
			super(graph, layoutData, centre, orientation);
		}

		public String getUndoLabel() {
			return "hiding";
		}

		public String getRedoLabel() {
			return "adding";
		}
	}

	private class RemoveOperation extends Operation {

		public RemoveOperation(AdvancedDAG graph, Object layoutData, Point2D centre,
				DAGLayoutStrategy.Orientation orientation) {
			super(graph, layoutData, centre, orientation);
		}

		public String getUndoLabel() {
			return "adding";
		}

		public String getRedoLabel() {
			return "hiding";
		}
	}

	/**
	 * Micro step with the same label for undo and redo.
	 */
	private class ReLayoutOperation extends Operation {

		public ReLayoutOperation(AdvancedDAG graph, Object layoutData,
				Point2D centre, DAGLayoutStrategy.Orientation orientation) {
			super(graph, layoutData, centre, orientation);
		}

		public String getUndoLabel() {
			return "re-layout";
		}

		public String getRedoLabel() {
			return "re-layout";
		}
	}

	/**
	 * Micro step; isLastMicroUndo and isLastMicroRedo count it among the four micro kinds.
	 */
	private class RefreshOperation extends Operation {

		public RefreshOperation(AdvancedDAG graph, Object layoutData,
				Point2D centre, DAGLayoutStrategy.Orientation orientation) {
			super(graph, layoutData, centre, orientation);
		}

		public String getUndoLabel() {
			return "refresh";
		}

		public String getRedoLabel() {
			return "refresh";
		}
	}

	/**
	 * Micro step, recorded by setMoveOperation and kept as a MoveOperation when inverted.
	 */
	private class MoveOperation extends Operation {

		public MoveOperation(AdvancedDAG graph, Object layoutData, Point2D centre,
				DAGLayoutStrategy.Orientation orientation) {
			super(graph, layoutData, centre, orientation);
		}

		public String getUndoLabel() {
			return "move";
		}

		public String getRedoLabel() {
			return "move";
		}
	}

	/**
	 * Micro step that also restores the horizontal and vertical gap.
	 */
	private class AdjustmentOperation extends Operation {

		private double x_gap;
		private double y_gap;

		public AdjustmentOperation(AdvancedDAG graph, Object layoutData,
				Point2D centre, Point2D.Double gap,
				DAGLayoutStrategy.Orientation orientation) {
			super(graph, layoutData, centre, orientation);
			x_gap = gap.getX();
			y_gap = gap.getY();
		}

		public String getUndoLabel() {
			return "adjustment";
		}

		public String getRedoLabel() {
			return "adjustment";
		}

		/**
		 * The gap is set before super.doIt so the relayout started there already uses it.
		 */
		public void doIt() {
			layoutStrategy.setXYGap(x_gap, y_gap);
			super.doIt();
		}

		public void doItNoLayout() {
			layoutStrategy.setXYGap(x_gap, y_gap);
			super.doItNoLayout();
		}
	}

}
