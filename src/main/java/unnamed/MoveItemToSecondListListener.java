package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

final class MoveItemToSecondListListener implements ActionListener {
	
	private IndexEditDialog owner;
	
	MoveItemToSecondListListener(IndexEditDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		IndexEditDialog pane = owner;
		// Only the first selected value moves. It is appended to the end of the available list,
		// and nothing happens when nothing is selected.
		Object obj = pane.indexFieldList.getSelectedValue();
		if (obj != null) {
			DefaultListModel model = (DefaultListModel) pane.availableFieldList.getModel();
			model.addElement(obj);
			model = (DefaultListModel) pane.indexFieldList.getModel();
			model.removeElement(obj);
		}
	}
	
}
