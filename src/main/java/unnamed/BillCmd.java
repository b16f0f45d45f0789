package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

/**
 * Undoable new link between two fields on the relation canvas. The canvas's pending tool index
 * gives the line style (none selected, -1, gives the default 0). A link into a feedback node
 * (node index 2) is a feedback link.
 */
public final class BillCmd implements IBaseCmd {
	private BillFieldNode from;
	private BillFieldNode to;
	private int lineStyle;
	private RelationCanvasModel model;
	private EntityConnection link = null;

	public BillCmd(BillFieldNode from, BillFieldNode to, int pendingIndex, RelationCanvasModel model) {
		this.from = from;
		this.to = to;
		this.lineStyle = pendingIndex < 0 ? 0 : pendingIndex;
		this.model = model;
	}

	@Override
	public final boolean doCmd() {
		if (this.link == null) {
			// The constructor registers the link on both fields.
			this.link = new EntityConnection(this.from, this.to, this.lineStyle, isFeedbackTarget(this.to));
		} else {
			this.from.inLinks.add(this.link);
			this.to.outLinks.add(this.link);
		}
		this.model.addLink(this.link);
		return true;
	}

	@Override
	public final boolean undoCmd() {
		this.from.inLinks.remove(this.link);
		this.to.outLinks.remove(this.link);
		this.model.removeLink(this.link);
		return true;
	}

	private static boolean isFeedbackTarget(BillFieldNode field) {
		FormControl table = field.getParent();
		FormControl node = table == null ? null : table.getParent();
		return node instanceof FeedbackTableNode && node.getIndex() == 2;
	}
}
