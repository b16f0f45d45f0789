/*
 * Undoable command that moves or resets the end point of a connector edge. The edge is found by
 * page key, layer key and component name in the scroll pane's graph model. doCmd records the old
 * end point before changing it, and undoCmd relies on that record, so undo must follow a do on the
 * same instance. Both refresh the view afterwards.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Point;

public final class PositionCommand implements IBaseCmd, com.vellelia.myerp.billform.common.IBaseCmd {
	private GraphScrollPane2 target = null;
	private String pageKey = null;
	private String layerKey = null;
	private String componentName = null;
	private Point point = null;
	private boolean remove = false;
	private int savedX = -1;
	private int savedY = -1;

	public PositionCommand(GraphScrollPane2 target, String pageKey, String layerKey, String componentName, Point point,
			boolean remove) {
		this.target = target;
		this.pageKey = pageKey;
		this.layerKey = layerKey;
		this.componentName = componentName;
		this.point = point;
		this.remove = remove;
	}

	@Override
	public final boolean doCmd() {
		GraphManager manager = this.target.getGraphModel();
		RoundedBoxNode pageNode = manager.getNode(this.pageKey);
		RoundedBoxNode layerNode = manager.getNode(this.layerKey);
		// The edge is looked up afresh on each call, so do and undo act on whatever edge the model
		// holds at that moment.
		ConnectorEdge edge = pageNode.findInput(layerNode, this.componentName);
		ArrowConnector connector = edge.getRoute();
		if (this.remove) {
			ArrowConnector first = connector.getFirst();
			this.savedX = first.getEndX();
			this.savedY = first.getEndY();
			edge.refresh();
		} else {
			// With no children there is no end point to save, so on a first run savedX stays -1
			// and undo falls back to refreshing the edge.
			if (connector.hasChildren()) {
				ArrowConnector first = connector.getFirst();
				this.savedX = first.getEndX();
				this.savedY = first.getEndY();
			}

			edge.setEndPoint(this.point.x, this.point.y);
		}

		this.target.refreshView();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		GraphManager manager = this.target.getGraphModel();
		ConnectorEdge edge = manager.getNode(this.pageKey).findInput(manager.getNode(this.layerKey), this.componentName);
		// Undoing restores the saved point, or resets the edge when no point was recorded.
		if (this.remove || this.savedX != -1) {
			edge.setEndPoint(this.savedX, this.savedY);
		} else {
			edge.refresh();
		}

		this.target.refreshView();
		return true;
	}
}
