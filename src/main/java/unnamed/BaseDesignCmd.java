/*
 * Adds one labelled link between two graph nodes as an undoable command, and removes it again on
 * undo. doCmd gets the label from resolveLabel and may turn it into a bill id. It then creates the
 * edge, hands it to configureLink, and bends the edge's end point when the nodes are already
 * linked. The label is kept so that undoCmd can find the same edge, so undoCmd relies on an
 * earlier successful doCmd.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Point;
import java.util.Iterator;

import javax.swing.JOptionPane;

public abstract class BaseDesignCmd implements IBaseCmd {
	protected GraphScrollPane2 designer	= null;
	protected String				sourceKey	= null;
	protected String				targetKey	= null;
	/**
	 * Label of the edge made by the last successful doCmd, used by undoCmd to find that edge and
	 * to release its bill id.
	 */
	private String					lastLinkId	= null;
	private String					paneName 	= "";

	public BaseDesignCmd(GraphScrollPane2 scroller, String source, String target, String pane) {
		this.designer = scroller;
		this.sourceKey = source;
		this.targetKey = target;
		this.paneName = pane; }

	public abstract String resolveLabel(RoundedBoxNode source, RoundedBoxNode target);

	public abstract void configureLink(ConnectorEdge node, int index);

	@Override
	public boolean doCmd() {
		GraphManager graph	= this.designer.getGraphModel();
		RoundedBoxNode source = graph.getNode(this.sourceKey);
		RoundedBoxNode target = graph.getNode(this.targetKey);
		String label = this.resolveLabel(source, target);

		// A null or empty label cancels the command before anything is changed.
		if ((label == null) || label.isEmpty()) { return false; }
		int id = 0;
		// Only this pane name maps the label to a bill id; elsewhere configureLink gets 0. A
		// failed lookup shows the message and returns false before any edge exists.
		if( paneName.equalsIgnoreCase( "##PushDesignMainPane##" )) {
			try {
				id = BillKey2ID.getBillIDByKey( label );
			} catch ( Throwable tt ) {
				JOptionPane.showMessageDialog(null, tt.getMessage(), "提示信息", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		} 

		ConnectorEdge edge = graph.createEdge(source, target, label);
		this.configureLink(edge, id);

		// 获取相互之间的箭头数量
		int num = 0;
		// Counts edges in both directions between the two nodes, including the one just created,
		// so num exceeds 1 only when another link already joins them.
		Iterator iter;
		if ((iter = target.outputIterator()) != null) {
			while (iter.hasNext()) {
				ConnectorEdge iedge;
				iedge = (ConnectorEdge) iter.next();
				if (iedge.getTarget() == source)
					++num;
			}
		}
		if ((iter = source.outputIterator()) != null) {
			while (iter.hasNext()) {
				ConnectorEdge iedge;
				iedge = (ConnectorEdge) iter.next();
				if (iedge.getTarget() == target)
					++num;
			}
		}
		boolean sameTarget = num > 1;
		if (sameTarget) {
			// index is 1 plus the number of source-to-target edges. Example: source X2 200, Y 50;
			// target X2 100, Y 150; one earlier reverse edge gives num 2, index 2, center (150,
			// 100) and end point (120, 130).
			int index = 1;
			Iterator iter2;
			if ((iter2 = source.outputIterator()) != null) {
				while (iter2.hasNext()) {
					ConnectorEdge iedge;
					iedge = (ConnectorEdge) iter2.next();
					if (iedge.getTarget() == target) {
						++index;
					}}}
			Point center = new Point((source.getX2() + target.getX2()) / 2,
					(source.getY() + target.getY()) / 2);
			edge.setEndPoint(
					VariantConvertor.toInt((source.getX2() > center.getX() ? center
							.getX() - 15 * index : center.getX() + 15 * index)),
							VariantConvertor.toInt((source.getY() > center.getY() ? center
									.getY() - 15 * index : center.getY() + 15 * index)));
		}
		this.lastLinkId = label;
		this.designer.refreshView();
		return true; }

	@Override
	public boolean undoCmd() {
		GraphManager graph = this.designer.getGraphModel();
		RoundedBoxNode n1 = graph.getNode(this.sourceKey);
		RoundedBoxNode n2 = graph.getNode(this.targetKey);
		// Finds the edge by the label saved in doCmd and removes it before the bill id is
		// released.
		ConnectorEdge edge = n1.findInput(n2, this.lastLinkId);

		graph.removeEdge(edge);
		this.designer.refreshView();
		if( this.paneName.equalsIgnoreCase("##PushDesignMainPane##")) {
			BillKey2ID.releaseBillIDByKey( this.lastLinkId );
		}
		return true;
	}
}
