package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

final class MoveItemToFirstListListener implements ActionListener {
    
	private IndexEditDialog owner;
	
	MoveItemToFirstListListener(IndexEditDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		IndexEditDialog pane = owner;
		// Only the first selected value moves. It is appended to the end of the index list, and
		// nothing happens when nothing is selected.
		Object obj = pane.availableFieldList.getSelectedValue();
		if (obj != null) {
			DefaultListModel model = (DefaultListModel) pane.indexFieldList.getModel();
			model.addElement(obj);
			model = (DefaultListModel) pane.availableFieldList.getModel();
			model.removeElement(obj);
		}
	}
	
}
