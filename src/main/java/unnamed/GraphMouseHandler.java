/*
 * Routes mouse input on a graph canvas through interchangeable state objects and reports graph
 * actions to an IGraphListener. Press, drag, move and release events go to whichever state is
 * current. Each state is built with this handler, so it can reach the canvas and the notify and
 * query methods. Clicks and cursor feedback are handled here directly, and only while mode is 0.
 * Calling setMode(0) also resets the current state and falls back to the select state.
 */
package unnamed;

import com.vellelia.myerp.billform.graph.IGraphListener;
import com.vellelia.myerp.billform.graph.IGraphOptState;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

public final class GraphMouseHandler implements MouseInputListener {

	private GraphCanvas graph = null;

	private IGraphListener listener = null;

	/**
	 * The state that receives press, drag, move and release events. It starts as selectState and
	 * changes only through setCurrentState or setMode(0).
	 */
	private IGraphOptState currentState = null;

	private IGraphOptState selectState = null;

	private IGraphOptState dragState = null; // 拖动缩放

	private IGraphOptState linkState = null; // 连接

	private IGraphOptState moveState = null; // 移动控制点

	private IGraphOptState reshapeState = null;

	private IGraphOptState scrollState = null; // 滚动

	/**
	 * The last cursor set on the canvas, cached so that setCursor is called only when the cursor
	 * actually changes.
	 */
	private Cursor currentCursor = null;

	private static final Cursor defaultCursor = Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR);

	private static final Cursor linkCursor = Cursor.getPredefinedCursor(java.awt.Cursor.MOVE_CURSOR);

	private static final Cursor noDropCursor = DragSource.DefaultLinkNoDrop;

	/**
	 * While this is non-zero, clicks are ignored and mouseMoved leaves the cursor alone, though
	 * the current state still gets every press, drag, move and release.
	 */
	private int mode = 0;

	public GraphMouseHandler(GraphCanvas graph, IGraphListener listener) {
		super();
		this.graph = graph;
		this.listener = listener;
		this.selectState = new GraphMouseState(this);
		this.dragState = new RubberBandState2(this);
		this.linkState = new RubberBandSelectState2(this);
		this.moveState = new GraphLinkDragState(this);
		this.reshapeState = new RubberBandGraphState(this);
		this.scrollState = new RubberBandSelector(this);

		this.currentState = this.selectState;
	}

	public final GraphCanvas getGraph() {
		return this.graph;
	}

	public final void setCurrentState(IGraphOptState state) {
		this.currentState = state;
	}

	public final IGraphOptState getSelectState() {
		return this.selectState;
	}

	public final IGraphOptState getDragState() {
		return this.dragState;
	}

	public final IGraphOptState getLinkState() {
		return this.linkState;
	}

	public final IGraphOptState getMoveState() {
		return this.moveState;
	}

	public final IGraphOptState getReshapeState() {
		return this.reshapeState;
	}

	public final IGraphOptState getScrollState() {
		return this.scrollState;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (this.mode != 0) {
			return;
		}

		GraphManager model = this.graph.model;

		Point point = e.getPoint();

		if (SwingUtilities.isLeftMouseButton(e)) {
			// The element under the pointer may be null and the click is reported even then, but a
			// double-click is reported only for a real element.
			DrawableItem element = model.hitTest(point.x, point.y);
			this.listener.fireElementClick(element);

			int count = e.getClickCount();
			// Only an exact count of 2 counts as a double-click, so a third rapid click fires just
			// the plain click again.
			if (count == 2) {
				if (element != null) {
					this.listener.fireElementDblClick(element);
				}
			}
		}
		
		// Right clicks report the currently selected element, not the one under the pointer,
		// together with the click position.
		if (SwingUtilities.isRightMouseButton(e)) {
			DrawableItem element = model.getSelected();
			this.listener.fireElementRightClick(element, point.x, point.y);
		}
	}

	@Override
	public final void mouseEntered(MouseEvent e) {

	}

	@Override
	public final void mouseExited(MouseEvent e) {

	}

	@Override
	public final void mousePressed(MouseEvent e) {
		// The first argument passed to the state is null in every delegated call here.
		this.currentState.mousePressed(null, e);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		this.currentState.mouseReleased(null, e);
		
		// Right-button releases get an extra callback, but only when the listener reports design
		// type 0, and only after the plain mouseReleased call above has run.
		if (SwingUtilities.isRightMouseButton(e)) {
			if (this.listener.getDesignType() == 0) {
				this.currentState.rightMouseReleased(null, e);
			}
		}
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		this.currentState.mouseDragged(null, e);
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
		this.currentState.mouseMoved(null, e);
		if (this.mode == 0) {
			Point p = e.getPoint();
			Cursor cursor = defaultCursor;

			GraphManager model = this.graph.model;
			DrawableItem element = model.getSelected();

			if (element != null) {
				// An element of kind 1 is cast to ConnectorEdge. The link cursor appears only when
				// the pointer lies on one of its route segments (any index other than -1), for
				// example when hovering over a selected connector's line.
				boolean kind = (element.getKind() == 1);
				if (kind) {
					ConnectorEdge edge = (ConnectorEdge) element;
					int index = edge.routeSegmentAt(p.x, p.y);
					if (index != -1) {
						cursor = linkCursor;
					}
				}
			}

			if (cursor != this.currentCursor) {
				this.graph.setCursor(cursor);
				this.currentCursor = cursor;
			}
		}
	}

	public final void applyDefaultCursor() {
		if (this.currentCursor != defaultCursor) {
			this.graph.setCursor(defaultCursor);
			this.currentCursor = defaultCursor;
		}
	}

	public final void applyNoDropCursor() {
		if (this.currentCursor != noDropCursor) {
			this.graph.setCursor(noDropCursor);
			this.currentCursor = noDropCursor;
		}
	}

	/**
	 * Switching to mode 0 first resets the state in use, then returns to the select state and
	 * repaints, so an unfinished gesture is dropped. Other modes keep the current state as it is.
	 */
	public final void setMode(int mode) {
		if (mode == 0) {
			this.currentState.reset();
			this.currentState = this.selectState;
			this.graph.repaint();
		}

		this.mode = mode;
	}

	public final void resetState() {
		this.currentState.reset();
		this.graph.repaint();
	}

	public final int getMode() {
		return this.mode;
	}

	public final void notifyNewNode(int kaxis, int vaxis) {
		this.listener.fireNewNode(kaxis, vaxis);
	}

	public final void notifyNewLink(DrawableItem start, DrawableItem end) {
		this.listener.fireNewLink(start, end);
	}

	public final void notifyRedirectLink(DrawableItem linkElement, DrawableItem elementAt, boolean isStart) {
		this.listener.fireRedirectLink(linkElement, elementAt, isStart);
	}

	public final void notifyReshapeLink(DrawableItem element, Point endPoint, boolean isStart) {
		this.listener.fireReshapeLink(element, endPoint, isStart);
	}

	public final void notifyMoveNode(DrawableItem element, int x, int y, int width, int height) {
		this.listener.fireMoveNode(element, x, y, width, height);
	}

	public final boolean queryCanLink(DrawableItem start, DrawableItem end) {
		return this.listener.fireCanLink(start, end);
	}
}
