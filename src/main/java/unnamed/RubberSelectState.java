/*
 * A mouse state for rubber-band selection on an ExGraphPanel. A left press records the start
 * point, drags redraw the band, and release selects the nodes it overlaps, then hands control back
 * to the owner's default state. Only the press, drag and release handlers do work. The pressed
 * flag gates drag and release, so a gesture begun with another button is ignored.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.IOptState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 在空白处拉框选择
 *
 */
public final class RubberSelectState implements IOptState {

	private GraphMouseHandler2 owner = null;

	/**
	 * The band drawn last, passed to RubberTool with the next one; null until the first drag of a
	 * gesture.
	 */
	private Rectangle rubberRect = null;

	private boolean rubberShown = false;

	private int startX = -1;

	private int startY = -1;

	private boolean pressed = false;

	public RubberSelectState(GraphMouseHandler2 owner) {
		this.owner = owner;
	}

	public final void reset() {
	}

	public final void resetRubber() {
	}

	public final void mouseEntered(Object source, MouseEvent event) {
	}

	public final void mouseExited(Object source, MouseEvent event) {
	}

	public final void mouseMoved(Object source, MouseEvent event) {
	}

	public final void mouseClicked(Object source, MouseEvent event) {
	}

	public final void mousePressed(Object source, MouseEvent event) {
		if (event.getButton() != MouseEvent.BUTTON1) {
			// A press with any other button disables drag and release handling until the next left
			// press.
			this.pressed = false;
		} else {
			this.pressed = true;

			Point point = event.getPoint();

			this.startX = point.x;
			this.startY = point.y;
		}
	}

	public final void mouseDragged(Object source, MouseEvent event) {
		if (!this.pressed) {
			return;
		} else {
			Point point = event.getPoint();

			// Normalises the band whatever the drag direction: start 50, 40 and point 20, 70 give
			// x 20, y 40, width 30, height 30.
			int x = Math.min(this.startX, point.x);
			int y = Math.min(this.startY, point.y);
			int w = Math.abs(point.x - this.startX);
			int h = Math.abs(point.y - this.startY);

			Rectangle rect = new Rectangle(x, y, w, h);

			ExGraphPanel graph = this.owner.graph;

			Graphics g = graph.getGraphics();
			Color color = graph.getBackground();
			boolean exists = this.rubberRect != null;

			// Draws directly on the panel's Graphics with its background colour, passing the
			// previous rectangle and whether one exists along with the new one.
			RubberTool.drawRubberRectangle(g, exists, color, this.rubberRect,
					rect, 1);

			this.rubberRect = rect;
		}
	}

	public final void rightMouseReleased(Object source, MouseEvent event) {
	}

	public final void mouseReleased(Object source, MouseEvent e) {
		if (!this.pressed) {
			return;
		} else {
			Point point = e.getPoint();

			// Cleared so the next gesture starts without a previous band; the repaint at the end
			// redraws the panel.
			this.rubberRect = null;

			ExGraphPanel graph = owner.graph;
			int x0 = Math.min(this.startX, point.x);
			int y0 = Math.min(this.startY, point.y);
			int x1 = Math.max(this.startX, point.x);
			int y1 = Math.max(this.startY, point.y);

			GraphModel model = graph.getActiveModel();

			FormContextHolder holder = new FormContextHolder(model);

			LinkedList searchList = new LinkedList();

			boolean atLeastOne = false;

			for (Iterator i = holder.model.nodes.iterator(); i.hasNext();) {
				DiagramElement element = (DiagramElement) i.next();

				// Only elements of primary type 0 can be selected by the band.
				if (element.getPrimaryType() != 0) {
					continue;
				} else {
					int left = element.getX();
					int top = element.getY();
					int right = left + element.getWidth();
					int bottom = top + element.getHeight();

					int x0x = Math.max(x0, left);
					int y0y = Math.max(y0, top);
					int x1x = Math.min(x1, right);
					int y1y = Math.min(y1, bottom);

					// Strict overlap test on the intersection: a node from 10 to 30 against a band
					// starting at x 30 gives x0x 30 and x1x 30, so a node that only touches the
					// band is not selected.
					if (x1x > x0x && y1y > y0y) {
						searchList.add(element);

						atLeastOne = true;
					}
				}
			}

			if (atLeastOne) {
				// The hits are sorted with PositionComparator, so the first element after sorting
				// becomes the main selection.
				PositionComparator comparator = new PositionComparator(holder);

				Collections.sort(searchList, comparator);

				atLeastOne = true;

				// The old selection is cleared only when something was hit; an empty band leaves
				// it unchanged.
				model.selected.clear();

				for (Iterator i = searchList.iterator(); i.hasNext();) {
					DiagramElement element = (DiagramElement) i.next();

					// Elements of secondary type 15 or 16 are skipped even when they overlap.
					if (element.getSecondrayType() == 15
							|| element.getSecondrayType() == 16) {
						continue;
					} else {
						model.toggleSelect(element);

						// atLeastOne now marks the first toggled element: only that one is passed
						// to setSelection.
						if (atLeastOne) {
							model.setSelection(element);
						}

						atLeastOne = false;
					}
				}
			}

			graph.repaint();

			// Returns to the default state after every release, including one that hit nothing.
			this.owner.currentState = this.owner.defaultState;
		}
	}
}
