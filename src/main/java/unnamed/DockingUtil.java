package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.Dockable;
import com.vellelia.myerp.uicontroldesign.docking.DockingPort;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * One drag of a Dockable: follows the pointer over the initiator's window and, on release, moves
 * the dockable into the docking port under the pointer, on the side of the port the pointer is
 * nearest to (a quarter of the port's size from an edge), or into its centre.
 */
final class DockingUtil {
	Dockable dragItem;

	/** Pointer position, relative to the initiator. */
	Point dragPoint;

	/** True while the pointer is outside the initiator. */
	boolean mouseOutside = false;

	private final Component source;

	private final DragHandler handler;

	private DockingUtil(Dockable dockable, Point start) {
		this.dragItem = dockable;
		this.dragPoint = start;
		this.source = dockable.getInitiator();
		this.handler = new DragHandler(this, (byte) 0);
	}

	static void beginDrag(Dockable dockable, Point start) {
		if (dockable.getInitiator() == null) {
			return;
		}

		DockingUtil drag = new DockingUtil(dockable, start);
		drag.source.addMouseListener(drag.handler);
		drag.source.addMouseMotionListener(drag.handler);
		drag.source.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	void moveDragTo(Point point) {
		this.dragPoint = point;
	}

	/** Shows whether a drop is possible at the current point. */
	void updateDrag() {
		DockingPort port = this.findPort();
		this.source.setCursor(Cursor.getPredefinedCursor(port != null ? Cursor.MOVE_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Ends the drag: docks the item into the port under the pointer, or cancels when there is
	 * none or the port refuses it.
	 */
	void endDrag(Dockable item) {
		this.source.removeMouseListener(this.handler);
		this.source.removeMouseMotionListener(this.handler);
		this.source.setCursor(Cursor.getDefaultCursor());
		DockingPort target = this.findPort();
		if (target == null || item == null) {
			if (item != null) {
				item.dockingCanceled();
			}
			return;
		}

		Component comp = item.getDockable();
		DockingPort current = (DockingPort) SwingUtilities.getAncestorOfClass(DockingPort.class, comp);
		if (current == target && target.getDockedComponent() != null
				&& "CENTER".equals(this.regionIn((Component) target))) {
			item.dockingCanceled();
			return;
		}

		String region = this.regionIn((Component) target);
		if (current != null) {
			current.undock(comp, true);
		}

		if (target.dock(item, region)) {
			item.dockingCompleted();
		} else {
			item.dockingCanceled();
		}
	}

	private DockingPort findPort() {
		Window window = SwingUtilities.getWindowAncestor(this.source);
		if (window == null || this.dragPoint == null) {
			return null;
		}

		Point p = SwingUtilities.convertPoint(this.source, this.dragPoint, window);
		Component under = SwingUtilities.getDeepestComponentAt(window, p.x, p.y);
		if (under instanceof DockingPort) {
			return (DockingPort) under;
		}

		return under == null ? null : (DockingPort) SwingUtilities.getAncestorOfClass(DockingPort.class, under);
	}

	private String regionIn(Component port) {
		Point p = SwingUtilities.convertPoint(this.source, this.dragPoint, port);
		Rectangle bounds = port.getBounds();
		int w = bounds.width / 4;
		int h = bounds.height / 4;
		if (p.x < w) {
			return "WEST";
		}
		if (p.x > bounds.width - w) {
			return "EAST";
		}
		if (p.y < h) {
			return "NORTH";
		}
		if (p.y > bounds.height - h) {
			return "SOUTH";
		}
		return "CENTER";
	}
}
