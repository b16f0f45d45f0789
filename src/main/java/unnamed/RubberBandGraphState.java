package unnamed;

import com.vellelia.myerp.billform.graph.IGraphOptState;
import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.common.geometry.Geometry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Drag state that moves one end of an existing connector to another node. The end not being
 * dragged stays anchored.
 */
public final class RubberBandGraphState implements IGraphOptState {
	private GraphMouseHandler owner = null;
	private ConnectorEdge sourceObject = null;
	private int pressedState = -1;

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
		RubberBandGraphState self = this;
		Point mouse = mouseEvent.getPoint();
		RoundedBoxNode node = null;
		// A press on route segment 1 anchors the source and drags the target end. Any other
		// segment anchors the target and drags the source end.
		if (self.pressedState == 1) {
			node = self.sourceObject.getSource();
		} else {
			node = self.sourceObject.getTarget();
		}

		GraphCanvas g = self.owner.getGraph();
		GraphCanvas canvas = g;
		GraphCanvas c = canvas;

		GraphManager model = c.model;
		Point start = new Point(node.getCenterX(), node.getCenterY());
		Point end = mouse;

		// 查找鼠标所在的对象
		DrawableItem item = model.hitTest(mouse.x, mouse.y);
		self.hoverTarget = null;
		if (item != null) {
			int k = item.getKind();
			if (k == 0 && item != node) {
				self.hoverTarget = ((RoundedBoxNode) item);
				end = new Point(self.hoverTarget.getCenterX(), self.hoverTarget.getCenterY());
			}
		}
		Point start2 = Geometry.calcPointOfIntersectionRect(start, end, node.getBounds2());
		Point end2 = end;
		if (self.hoverTarget != null) {
			end2 = Geometry.calcPointOfIntersectionRect(start, end, self.hoverTarget.getBounds2());
		}

		Graphics graph = c.getGraphics();
		Color bgColor = c.getBackground();
		// The previous segment is passed along with the new one. It is null on the first drag
		// after a press or reset.
		RubberTool.drawSolidRubberLine(graph, (self.lastStart != null), bgColor, self.lastStart, self.lastEnd, start2, end2, 1);

		self.lastStart = start2;
		self.lastEnd = end2;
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
		RubberBandGraphState self = this;

		if (self.hoverTarget != null) {// 判断连接关系是否正确
			// Segment 1 moves the target and checks the link source to the hovered node. Otherwise
			// it moves the source and checks the hovered node to the target.
			int dir = (self.pressedState == 1) ? 0 : 1; // 0=修改目标（to）；1=修改源（from）
			if (dir != 0) {
				if (self.owner.queryCanLink(self.hoverTarget, self.sourceObject.getTarget())) {
					// 产生重新连接事件
					self.owner.notifyRedirectLink(self.sourceObject, self.hoverTarget, true);// 连接到源
				}
			} else {
				if (self.owner.queryCanLink(self.sourceObject.getSource(), self.hoverTarget)) {
					// 产生重新连接事件
					self.owner.notifyRedirectLink(self.sourceObject, self.hoverTarget, false);// 连接到目标
				}
			}
		}

		// Reset runs even when no link changed, so the next drag starts from the select state with
		// no old segment.
		self.reset();

		// The rubber line was drawn straight onto getGraphics, so a full repaint is needed to
		// replace it.
		self.owner.getGraph().repaint();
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
