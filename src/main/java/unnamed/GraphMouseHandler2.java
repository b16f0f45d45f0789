/*
 * Receives mouse events for a graph panel and forwards press, release, drag and move to whichever
 * IOptState is current, while handling clicks itself only in mode 0. The constructor builds nine
 * state objects, each given this handler, and starts in defaultState; setMode(0) resets the
 * current state and returns to defaultState. The notify and canLink methods pass graph edits and
 * link checks to the IGraphListener, and new links are tagged with linkType.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.IGraphListener;
import com.vellelia.myerp.billform.exgraph.IOptState;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

public final class GraphMouseHandler2 implements MouseInputListener {

	public ExGraphPanel graph = null;
	public IGraphListener graphListener = null;
	/**
	 * Public, so other code can reassign it; it receives every press, release, drag and move
	 * event.
	 */
	public IOptState currentState = null;
	public IOptState defaultState = null;
	public IOptState linkState = null;
	public IOptState moveState = null;
	public IOptState selectState = null;
	public IOptState resizeState = null;
	public IOptState dragState = null;
	public IOptState zoomState = null;
	public IOptState labelState = null;
	public IOptState editState = null;
	/**
	 * Holds the last mode that differed from the one being set, so repeated setMode calls with the
	 * same value leave it unchanged.
	 */
	int previousMode = 0;
	public int mode = 0;
	public int linkType = -1;
	int pendingIndex = -1;

	public GraphMouseHandler2(ExGraphPanel graph, IGraphListener listener) {
		super();
		this.graph = graph;
		this.graphListener = listener;
		defaultState = new ExgraphMouseState(this);
		linkState = new NodeDragHandler(this);
		moveState = new RubberBandOptState(this);
		selectState = new LinkDragListener(this);
		resizeState = new NodeLinkTool(this);
		dragState = new ReshapeLinkHandler(this);
		zoomState = new RubberResizeListener(this);
		labelState = new DragMoveState(this);
		editState = new RubberSelectState(this);
		currentState = defaultState;
	}

	public final void mouseClicked(MouseEvent event) {
		if (mode == 0) {
			GraphModel tmpModel = graph.getActiveModel();
			Point tmpPoint = event.getPoint();

			if (SwingUtilities.isLeftMouseButton(event)) {
				// Hit test on the active model at the click point; null means empty space.
				DiagramElement tmpElement = tmpModel.findAt(tmpPoint.x, tmpPoint.y);
				if (event.getClickCount() == 2 && tmpElement != null) {
					graphListener.fireElementDblClick(tmpElement);
				}
			}

			if (SwingUtilities.isRightMouseButton(event)) {
				// Passes the model's current selection, which may be null, rather than the element
				// under the pointer.
				graphListener.fireElementRightClick(graph, tmpModel.selection, tmpPoint.x, tmpPoint.y);
			}

			// Applies to a double click of any button, so a left double click on an element while
			// a selection exists both fires the double-click event and starts in-place editing.
			if ((event.getClickCount() == 2) && (tmpModel.selection != null)) {
				graph.beginInplaceEdit(tmpModel.selection);
			}
		}
	}

	public final void mouseEntered(MouseEvent event) {
		
	}

	public final void mouseExited(MouseEvent event) {
		
	}

	public final void mousePressed(MouseEvent event) {
		currentState.mousePressed(null, event);
	}

	public final void mouseReleased(MouseEvent event) {
		currentState.mouseReleased(null, event);
	}

	public final void mouseDragged(MouseEvent event) {
		currentState.mouseDragged(null, event);
	}

	public final void mouseMoved(MouseEvent event) {
		currentState.mouseMoved(null, event);
	}

	public final void setMode(int _mode) {
		// Returning to mode 0 resets the active state and repaints, even when mode is already 0;
		// other modes leave currentState as it is.
		if (_mode == 0) {
			currentState.reset();
			currentState = defaultState;
			graph.repaint();
		}
		if (mode != _mode) {
			previousMode = mode;
		}
		mode = _mode;
	}

	public final void notifyNewLink(FlowNode beginNode, FlowNode endNode, int beginPoint, int endPoint) {
		graphListener.fireNewLink(beginNode, endNode, beginPoint, endPoint, linkType);
	}

	public final void notifyRedirectLink(DiagramElement diagramElement, DiagramElement tmpNewTarget, boolean isTo) {
		graphListener.fireRedirectLink(diagramElement, tmpNewTarget, isTo);
	}

	public final void notifyMoveNode(FlowNode tmpNode, int orgx, int orgy, int destx, int desty) {
		graphListener.fireMoveNode(tmpNode, orgx, orgy, destx, desty);
	}
	
	public final boolean canLink(DiagramElement fromNode, DiagramElement toNode) {
		return graphListener.fireCanLink(fromNode, toNode);
	}
}
