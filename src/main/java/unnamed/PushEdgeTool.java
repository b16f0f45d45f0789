/*
 * Design command for push edges between bill nodes. It names a new edge after its two end nodes,
 * and asks the user for another key when the target already has an input of that name. It then
 * attaches a BillMetaEdge describing the link as the link's user data.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaEdge;

import java.awt.Frame;

import javax.swing.SwingUtilities;

public final class PushEdgeTool extends BaseDesignCmd {

	public PushEdgeTool(GraphScrollPane2 graph, String mainType, String fatherType) {
		super(graph, mainType, fatherType, "##PushDesignMainPane##");
	}

	@Override
	public final String resolveLabel(RoundedBoxNode source, RoundedBoxNode target) {
		String result = source.getText() + "_" + target.getText() + "_Edge";
		boolean hasInput = target.hasInput(result);
		// 如果已经有了
		if (hasInput) {
			// frame的作用是弹出的窗口在其之上
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, designer);
			CreateKeyDialog dialog = new CreateKeyDialog(frame, "下推边标识", null, source, target, hasInput);
			dialog.setVisible(true);

			if (dialog.confirmed)
				result = dialog.resultKey;
			else
				return null;
		}
		return result;

	}

	@Override
	public final void configureLink(ConnectorEdge link, int index) {
		((DrawableItem) link).userData = createMetaEdge(link, index);
	}

	/**
	 * Copies the link text and its end nodes' texts into the edge and stores realIndex as Key2ID.
	 */
	private BillMetaEdge createMetaEdge(ConnectorEdge link, int realIndex) {
		BillMetaEdge edge = new BillMetaEdge();
		edge.Key = link.getText();
		edge.SrcBillKey = link.getSource().getText();
		edge.TgtBillKey = link.getTarget().getText();
		edge.Key2ID = realIndex;
		return edge;
	}

}
