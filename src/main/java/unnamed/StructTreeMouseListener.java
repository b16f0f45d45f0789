/*
 * Mouse handling for a tree diagram of boxes. A click marks the box under the cursor and tells
 * each NodeListener in tree.rootNodes, or on empty space selects the layouter's level rectangle
 * there. A press records the point and box and snapshots every subtree box location into offset;
 * drags then move boxes to offset plus the mouse delta, and release clears the press point.
 */
package unnamed;

import com.vellelia.myerp.presentation.structtree.NodeListener;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.event.MouseInputListener;

public final class StructTreeMouseListener implements MouseInputListener {
	private TreeViewPanel tree;
	private Point pressPoint;
	private DiagramBox pressedNode;

	public StructTreeMouseListener(TreeViewPanel tree) {
		this.tree = tree;
	}

	@Override
	public final void mouseClicked(MouseEvent mouseEvent) {
		// Flags are cleared before the clicked box gets its double border.
		this.tree.clearNodeFlags();
		this.tree.selectionRect = null;
		DiagramBox node = this.tree.nodeAt(mouseEvent
				.getPoint());
		if (node != null) {
			node.doubleBorder = true;
			for (NodeListener nodeListener : (List<NodeListener>) tree.rootNodes) {
				// Listeners receive the click count, so single and double clicks arrive through
				// the same call.
				nodeListener.nodeClicked(node, mouseEvent
						.getClickCount());
			}
		} else {
			Rectangle levelRectangle = this.tree.layouter.getLevelRectangle(mouseEvent.getPoint());
			this.tree.selectionRect = levelRectangle;
		}
		this.tree.repaint();
	}

	@Override
	public final void mousePressed(MouseEvent mouseEvent) {
		this.pressPoint = mouseEvent.getPoint();
		this.pressedNode = this.tree.nodeAt(mouseEvent.getPoint());
		// Pressing empty space leaves pressedNode null, so the following drag only repaints.
		if (this.pressedNode != null) {
			selectSubtree(this.pressedNode);
		}
	}

	/**
	 * Records each box's current location as its drag start offset. The whole subtree is
	 * recorded, so Ctrl may be pressed after the press.
	 */
	private void selectSubtree(DiagramBox diagramBox) {
		// A copy, so the start position stays fixed while location is replaced during the drag.
		Point point = new Point(diagramBox.location);
		diagramBox.offset = point;
		for (DiagramBox child : (Vector<DiagramBox>)diagramBox.children) {
			selectSubtree(child);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
		this.pressPoint = null;
	}

	@Override
	public final void mouseEntered(MouseEvent event) {
	}

	@Override
	public final void mouseExited(MouseEvent event) {
	}

	@Override
	public final void mouseDragged(MouseEvent mouseEvent) {
		boolean offset = mouseEvent.isControlDown();
		if (this.pressedNode != null) {
			moveSubtree(this.pressedNode, mouseEvent.getPoint(), offset);
		}
		this.tree.repaint();
	}

	private void moveSubtree(DiagramBox diagramBox, Point point, boolean useOffset) {
		// Example: offset (100,50), press (10,10), cursor (25,5) gives location (115,45); holding
		// Ctrl applies the same delta to every descendant.
		Point newLocation = new Point(diagramBox.offset);
		newLocation.translate((int) (point.getX() - this.pressPoint.getX()), (int) (point.getY() - this.pressPoint.getY()));
		diagramBox.location = newLocation;
		if (useOffset) {
			for (DiagramBox child : (Vector<DiagramBox>)diagramBox.children) {
				moveSubtree(child, point, useOffset);
			}
		}
	}

	@Override
	public final void mouseMoved(MouseEvent event) {
	}	
}
