package unnamed;

import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

/**
 * Undoable command that gives a graph node new bounds, as dropped after a drag or a resize. Undo
 * puts back the bounds the node had when the command ran.
 */
public final class MoveNodeAction implements IBaseCmd, com.vellelia.myerp.billform.common.IBaseCmd {
	private GraphScrollPane2 target = null;
	private String nodeKey = null;
	private int x;
	private int y;
	private int width;
	private int height;
	/**
	 * -1 until doCmd records the node's bounds.
	 */
	private int oldX = -1;
	private int oldY = -1;
	private int oldWidth = -1;
	private int oldHeight = -1;

	public MoveNodeAction(GraphScrollPane2 target, String nodeKey, int x, int y, int width, int height) {
		this.target = target;
		this.nodeKey = nodeKey;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public final boolean doCmd() {
		GraphManager manager = this.target.getGraphModel();
		RoundedBoxNode node = manager.getNode(this.nodeKey);
		if (node == null) {
			return false;
		}
		this.oldX = node.getX2();
		this.oldY = node.getY();
		this.oldWidth = node.getWidth();
		this.oldHeight = node.getHeight();
		manager.setNodeBounds(node, this.x, this.y, this.width, this.height);
		node.refreshLinks();
		this.target.reset();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		GraphManager manager = this.target.getGraphModel();
		RoundedBoxNode node = manager.getNode(this.nodeKey);
		if (node == null) {
			return false;
		}
		manager.setNodeBounds(node, this.oldX, this.oldY, this.oldWidth, this.oldHeight);
		node.refreshLinks();
		this.target.reset();
		return true;
	}
}
