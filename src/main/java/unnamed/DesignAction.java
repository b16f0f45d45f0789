package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DesignAction extends AbstractAction {
	private PushDesignPane pane;

	private DesignAction(PushDesignPane p) {
		pane = p;
	}

	public final void actionPerformed(ActionEvent e) {
		BillRelationGraphPanel P = pane.searchPane;

		// With nothing selected the action does nothing.
		DrawableItem item = P.graphView.getGraphManager().getSelected();
		if (item == null)
			return;

		try {
			IBaseCmd cmd;
			// kind 0 is a single bill, any other kind is a link between two items
			if (item.getKind() == 0) {
				cmd = new RelationCmd(P.graphView, item.getText());
			} else {
				// Any kind other than 0 must be a ConnectorEdge; otherwise this cast throws and the
				// error box is shown.
				ConnectorEdge link = (ConnectorEdge) item;
				cmd = new TableRelateCmd(P.graphView, link.getSource().getText(), link.getTarget().getText(), link.getText());
			}
			P.commandStack.doCommand(cmd, P);
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}

	/* synthetic */DesignAction(PushDesignPane p, byte unused) {
		this(p);
	}
}
