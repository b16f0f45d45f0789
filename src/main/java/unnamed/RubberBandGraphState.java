/*
 * Graph interaction state for dragging one end of an existing connector edge onto another node.
 * mousePressed must run first: it stores the edge and which end was grabbed. mouseDragged draws a
 * rubber line from the fixed end's node to the mouse, snapping to any other node under the cursor.
 * mouseReleased asks the owner whether the new link is allowed and, if so, notifies it of the
 * redirect. It then resets, returning the owner to its select state and repainting.
 */
package unnamed;

import com.vellelia.myerp.billform.graph.IGraphOptState;
import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.common.geometry.Geometry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

public final class RubberBandGraphState implements IGraphOptState {
	private GraphMouseHandler owner = null;
	private ConnectorEdge sourceObject = null;
	/**
	 * Result of routeSegmentAt on press; 1 means the target end is being moved with the source
	 * fixed, any other value means the source end moves. Starts at -1.
	 */
	private int pressedState = -1;

	/**
	 * Endpoints of the rubber line last drawn, used to replace it on the next drag; null before
	 * the first drag.
	 */
	private Point lastStart = null;
	private Point lastEnd = null;

	private RoundedBoxNode hoverTarget = null;

	public RubberBandGraphState(GraphMouseHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseClicked(Object object, MouseEvent mouseEvent) {
	}

	@Override
	public final void mouseDragged(Object object, MouseEvent mouseEvent) {
		Point mouse = mouseEvent.getPoint();
		RoundedBoxNode node = null;
		// The node at the fixed end anchors the line.
		if (this.pressedState == 1) {
			node = this.sourceObject.getSource();
		} else {
			node = this.sourceObject.getTarget();
		}

		GraphCanvas canvas = this.owner.getGraph();

		GraphManager model = canvas.model;
		Point start = new Point(node.getCenterX(), node.getCenterY());
		Point end = mouse;

		// 查找鼠标所在的对象
		DrawableItem item = model.hitTest(mouse.x, mouse.y);
		this.hoverTarget = null;
		if (item != null) {
			int k = item.getKind();
			// Only items of kind 0 other than the anchor become targets, and they are treated as
			// RoundedBoxNode.
			if (k == 0 && item != node) {
				this.hoverTarget = ((RoundedBoxNode) item);
				end = new Point(this.hoverTarget.getCenterX(), this.hoverTarget.getCenterY());
			}
		}
		// Clipping both ends to the node rectangles makes the line meet the box edges instead of
		// their centres; without a hover target the free end stays at the mouse.
		Point start2 = Geometry.calcPointOfIntersectionRect(start, end, node.getBounds2());
		Point end2 = end;
		if (this.hoverTarget != null) {
			end2 = Geometry.calcPointOfIntersectionRect(start, end, this.hoverTarget.getBounds2());
		}

		Graphics graph = canvas.getGraphics();
		Color bgColor = canvas.getBackground();
		// Passes whether a previous line exists, together with its endpoints and the background
		// colour, so the old line can be replaced by the new one.
		RubberTool.drawSolidRubberLine(graph, (this.lastStart != null), bgColor, this.lastStart, this.lastEnd, start2, end2, 1);

		this.lastStart = start2;
		this.lastEnd = end2;
	}

	@Override
	public final void mouseEntered(Object object, MouseEvent mouseEvent) {
	}

	@Override
	public final void mouseExited(Object object, MouseEvent mouseEvent) {
	}

	@Override
	public final void mouseMoved(Object object, MouseEvent mouseEvent) {
	}

	@Override
	public final void mousePressed(Object object, MouseEvent mouseEvent) {
		this.sourceObject = ((ConnectorEdge) object);
		Point mouse = mouseEvent.getPoint();
		this.pressedState = this.sourceObject.routeSegmentAt(mouse.x, mouse.y);
	}

	@Override
	public final void mouseReleased(Object object, MouseEvent mouseEvent) {

		if (this.hoverTarget != null) {// 判断连接关系是否正确
			// Release without a node under the cursor changes nothing.
			int dir = (this.pressedState == 1) ? 0 : 1; // 0=修改目标（to）；1=修改源（from）
			if (dir != 0) {
				// Moving the source end: the new link is checked from the hovered node to the
				// existing target, and true marks the source as changed.
				if (this.owner.queryCanLink(this.hoverTarget, this.sourceObject.getTarget())) {
					// 产生重新连接事件
					this.owner.notifyRedirectLink(this.sourceObject, this.hoverTarget, true);// 连接到源
				}
			} else {
				// Moving the target end: checked from the existing source to the hovered node,
				// with false marking the target as changed.
				if (this.owner.queryCanLink(this.sourceObject.getSource(), this.hoverTarget)) {
					// 产生重新连接事件
					this.owner.notifyRedirectLink(this.sourceObject, this.hoverTarget, false);// 连接到目标
				}
			}
		}

		this.reset();

		// A full repaint draws over the temporary rubber line, which was drawn directly on the
		// canvas graphics.
		this.owner.getGraph().repaint();
	}

	@Override
	public final void reset() {
		this.owner.setCurrentState(this.owner.getSelectState());
		this.hoverTarget = null;
		this.lastStart = null;
		this.lastEnd = null;
	}

	@Override
	public final void rightMouseReleased(Object object, MouseEvent mouseEvent) {
	}
}
