package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Collapses every expanded non-root node and clears the detail text.
 */
final class ClearAllListener implements ActionListener {
	private VariablePanel this0;

	ClearAllListener(VariablePanel panel) {
		this0 = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		TreeTableModel model = (TreeTableModel)this0.variableTree.getModel();

		for(int row = 0; row < model.getRowCount(); ++row) {
			WatchVariable variable;
			if((variable = (WatchVariable)model.nodeAt(row)).getDepth() != 0 && variable.enabled) {
				variable.toggleEnabled();
			}
		}

		this0.detailText.setText("");
	}
}
