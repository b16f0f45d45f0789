/*
 * Button action that walks every row of the variable tree table, disables each enabled variable
 * below the root depth, then empties the detail text pane.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearAllListener implements ActionListener {
	private VariablePanel panel;

	ClearAllListener(VariablePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		TreeTableModel model = (TreeTableModel)this.panel.variableTree.getModel();

		for(int row = 0; row < model.getRowCount(); ++row) {
			WatchVariable variable;
			// Depth 0 nodes are skipped, and toggleEnabled runs only while enabled is true, so the
			// loop only ever turns nested variables off.
			if((variable = (WatchVariable)model.nodeAt(row)).getDepth() != 0 && variable.enabled) {
				variable.toggleEnabled();
			}
		}

		this.panel.detailText.setText("");
	}
}
