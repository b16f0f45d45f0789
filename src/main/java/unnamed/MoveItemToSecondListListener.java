/*
 * Moves the value selected in the owner's index field list to the end of the available field list
 * and removes it from the index list. Nothing happens when no value is selected.
 */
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
		Object field = owner.indexFieldList.getSelectedValue();
		if (field != null) {
			DefaultListModel model = (DefaultListModel) owner.availableFieldList.getModel();
			model.addElement(field);
			model = (DefaultListModel) owner.indexFieldList.getModel();
			// removeElement drops only the first entry equal to the moved value.
			model.removeElement(field);
		}
	}
	
}
