package unnamed;

import com.vellelia.myerp.billmeta.BillMetaEdge;

import java.awt.Frame;

import javax.swing.SwingUtilities;

public final class EdgeCreator extends AbstractLinkCommand {
	public EdgeCreator(GraphScrollPane2 scrollPane, String group, String type) {
		super(scrollPane, group, type);
	}

	/**
	 * The new BillMetaEdge is keyed by the edge text, with the source and target texts as bill
	 * keys.
	 */
	@Override
	public final void onLinkCreated(ConnectorEdge edge) {
		BillMetaEdge billEdge = new BillMetaEdge();
		billEdge.Key = edge.getText();
		billEdge.SrcBillKey = edge.getSource().getText();
		billEdge.TgtBillKey = edge.getTarget().getText();
		((DrawableItem) edge).userData = billEdge;
	}

	/**
	 * Returns null when the user cancels the dialog.
	 */
	@Override
	public final String buildLinkText(RoundedBoxNode source, RoundedBoxNode target) {
		String suffix = "Edge";
		// For source A and target B, the default key is "A_B_Edge".
		String text = source.getText() + "_" + target.getText() + "_" + suffix;
		boolean edgeExists = target.hasInput(text);
		if (edgeExists) {
			// The default key is taken, so ask the user for another one
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.context);
			IdentifierDialog dialog = new IdentifierDialog(frame, "下推边标识", null, source, target, 1);
			dialog.setVisible(true);
			if (!dialog.confirmed) {
				return null;
			}

			text = dialog.result;
		}

		return text;
	}
}
