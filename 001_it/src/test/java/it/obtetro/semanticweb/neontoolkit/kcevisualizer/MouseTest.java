/*
 * Drives the key-concepts graph pane with synthetic SWT mouse events and checks the results
 * through node positions and through pixels of the printed pane. Before each test the zoo
 * extraction runs again and the events it left are flushed, so positions start from a fresh
 * layout. A node's position is the pane's screen point for it. Selection and tooltips are found by
 * counting the pixels of a given colour in a screenshot made with pane.print. Every synthetic
 * event is followed by a flush, so repaints are done before the next check.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer;

import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.ZOO;
import static it.obtetro.semanticweb.neontoolkit.kcevisualizer.PlugInHost.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.listener.TooltipHandler;


import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.neontoolkit.ontovisualize.nodes.LabelImageNode;
import org.neontoolkit.ontovisualize.painters.OntoVisualizerGraphPane;

/**
 * The mouse on the graph pane (drags with Shift, clicks that select, hovers that show a
 * tooltip), through the pane's SWT events.
 */
class MouseTest extends HostTest {

	/**
	 * These are the label colours the selection test counts: grey after the first click on Animal,
	 * lavender after clicking it again once the drag has moved it.
	 */
	static final RGB GREY = new RGB(180, 180, 180);
	static final RGB LAVENDER = new RGB(230, 230, 250);

	OntoVisualizerGraphPane pane;


	@BeforeEach
	void extract() throws Exception {
		host.run(host.item(ZOO), "Extract key-concepts");
		pane = host.view().getGraphPane();
		// Pending layout and paint events run before the test reads any position.
		host.flush();
	}

	@Test
	void aNodeDraggedWithShiftMovesAloneAndTheMoveCanBeUndone() {
		Point mammal = at("Mammal"), animal = at("Animal");
		// The node moves by exactly the pointer's offset of (40, 30).
		drag(mammal, new Point(mammal.x + 40, mammal.y + 30));
		assertEquals(new Point(mammal.x + 40, mammal.y + 30), at("Mammal"));
		assertEquals(animal, at("Animal"));
		// a drag is no click: the node is not selected
		assertEquals(0, count(label(at("Mammal")), GREY));

		// The undo button is found by its tooltip among the controls around the pane.
		Button undo = PlugInHost.find(pane.getParent(), Button.class, b -> "Cancel the move operation".equals(b.getToolTipText()));
		assertNotNull(undo);
		assertTrue(undo.isEnabled());
		PlugInHost.select(undo);
		host.flush();
		assertEquals(mammal, at("Mammal"));
	}

	@Test
	void theGraphDraggedOnEmptySpaceMovesWholeUntilThePointerLeavesThePane() {
		// No node sits at (10, 10), as the assertNull confirms, so the drag starts on empty space.
		Point empty = new Point(10, 10);
		assertNull(pane.getNodeAtPoint(empty));
		Point animal = at("Animal"), dog = at("Dog");
		mouse(SWT.MouseDown, empty, SWT.SHIFT);
		mouse(SWT.MouseMove, new Point(30, 20), SWT.SHIFT | SWT.BUTTON1);
		mouse(SWT.MouseMove, new Point(40, 25), SWT.SHIFT | SWT.BUTTON1);
		// Positions follow the last pointer point: from (10, 10) to (40, 25) is an offset of (30,
		// 15), applied to every node.
		assertEquals(new Point(animal.x + 30, animal.y + 15), at("Animal"));
		assertEquals(new Point(dog.x + 30, dog.y + 15), at("Dog"));
		// leaving the pane ends the drag: later moves and the release move nothing
		mouse(SWT.MouseMove, new Point(-5, 25), SWT.SHIFT | SWT.BUTTON1);
		mouse(SWT.MouseMove, new Point(60, 60), SWT.SHIFT | SWT.BUTTON1);
		mouse(SWT.MouseUp, new Point(60, 60), SWT.SHIFT);
		assertEquals(new Point(animal.x + 30, animal.y + 15), at("Animal"));
	}

	@Test
	void aClickSelectsANodeShownGreyAndTheSelectionFollowsADrag() {
		Point animal = at("Animal"), person = at("Person");
		assertEquals(0, count(label(animal), GREY));
		click(animal);
		assertTrue(count(label(animal), GREY) > 50);
		assertEquals(0, count(label(animal), LAVENDER));

		// Dragging Person 40 pixels down also moves the selected Animal by 40.
		drag(person, new Point(person.x, person.y + 40));
		assertEquals(new Point(animal.x, animal.y + 40), at("Animal"));

		animal = at("Animal");
		click(animal);
		assertEquals(0, count(label(animal), GREY));
		assertTrue(count(label(animal), LAVENDER) > 50);
	}

	@Test
	void hoveringANodeShowsItsTooltipUntilThePointerMovesOff() {
		// the tooltip is the only thing drawn in the info background colour
		RGB info = host.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND).getRGB();
		// The rectangle covers the whole pane, so any tooltip pixel anywhere is counted.
		Rectangle all = new Rectangle(0, 0, pane.getSize().x, pane.getSize().y);
		mouse(SWT.MouseHover, new Point(10, 10), 0);
		assertEquals(0, count(all, info));

		LabelImageNode mammal = node("Mammal");
		String text = new TooltipHandler().getToolTipText(mammal);
		assertTrue(text.startsWith("Mammal [4,4]\nSubclasses shown: 2/4\nSuperclasses shown: 1/1\nIndividuals: 2\nScore: "), text);
		Point p = at("Mammal");
		mouse(SWT.MouseHover, p, 0);
		// The box of all info-coloured pixels is taken as the tooltip's extent.
		Rectangle box = bounds(shot(), info);
		GC gc = new GC(pane);
		Point extent = gc.textExtent(text);
		gc.dispose();
		// the box holds the text with a margin of 3 by 2, below and right of the pointer
		assertTrue(Math.abs(box.width - extent.x - 5) <= 2, box + " " + extent);
		assertTrue(Math.abs(box.height - extent.y - 3) <= 2, box + " " + extent);
		// The box's top must lie below the pointer and within 20 pixels of it.
		assertTrue(box.y > p.y && box.y < p.y + 20, box.toString());

		// Moving to an empty point must remove every tooltip pixel.
		mouse(SWT.MouseMove, new Point(10, 10), 0);
		assertEquals(0, count(all, info));
	}

	private Point at(String name) {
		return pane.getScreenPointForNode(node(name));
	}

	/**
	 * Shift is held in all three events and BUTTON1 during the move and the release, the
	 * combination the tests use for a drag.
	 */
	private void drag(Point from, Point to) {
		mouse(SWT.MouseDown, from, SWT.SHIFT);
		mouse(SWT.MouseMove, to, SWT.SHIFT | SWT.BUTTON1);
		mouse(SWT.MouseUp, to, SWT.SHIFT | SWT.BUTTON1);
	}

	/**
	 * Down and up at the same point, without Shift and without a move between them; the first test
	 * shows that a drag, unlike this, selects nothing.
	 */
	private void click(Point p) {
		mouse(SWT.MouseDown, p, 0);
		mouse(SWT.MouseUp, p, SWT.BUTTON1);
	}

	/**
	 * button is 1 only for presses and releases and 0 for moves and hovers. notifyListeners calls
	 * the pane's listeners directly, and the flush afterwards runs any redraws they asked for.
	 */
	private void mouse(int type, Point p, int stateMask) {
		Event e = new Event();
		e.x = p.x;
		e.y = p.y;
		e.button = (type == SWT.MouseDown || type == SWT.MouseUp) ? 1 : 0;
		e.stateMask = stateMask;
		pane.notifyListeners(type, e);
		host.flush();
	}

	/**
	 * Where a node's label is drawn, right of its point.
	 */
	private static Rectangle label(Point node) {
		// For example, a node at (100, 50) gives the area (112, 44) to (152, 56).
		return new Rectangle(node.x + 12, node.y - 6, 40, 12);
	}

	/**
	 * Prints the pane into an image of its size. The GC and the image are disposed, while the
	 * returned ImageData remains usable.
	 */
	private ImageData shot() {
		Image image = new Image(host.display, pane.getSize().x, pane.getSize().y);
		GC gc = new GC(image);
		pane.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	/**
	 * The area is clipped to the image, and each pixel goes through the palette, so direct and
	 * indexed images compare alike.
	 */
	private int count(Rectangle area, RGB colour) {
		ImageData data = shot();
		int result = 0;
		for (int x = Math.max(0, area.x); x < Math.min(data.width, area.x + area.width); x++)
			for (int y = Math.max(0, area.y); y < Math.min(data.height, area.y + area.height); y++)
				if (data.palette.getRGB(data.getPixel(x, y)).equals(colour))
					result++;
		return result;
	}

	/**
	 * Returns the smallest rectangle holding every pixel of that colour, grown by union, or null
	 * when there is none.
	 */
	private static Rectangle bounds(ImageData data, RGB colour) {
		Rectangle result = null;
		for (int x = 0; x < data.width; x++)
			for (int y = 0; y < data.height; y++)
				if (data.palette.getRGB(data.getPixel(x, y)).equals(colour)) {
					Rectangle pixel = new Rectangle(x, y, 1, 1);
					result = (result == null) ? pixel : result.union(pixel);
				}
		return result;
	}
}
