/*
 * Moves the selected entry of the owner's index field list one place down by removing and
 * reinserting it in the DefaultListModel. It then queues a task that reselects the entry on the
 * event thread.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

final class MoveItemDownListener implements ActionListener {
	private IndexEditDialog owner;

	MoveItemDownListener(IndexEditDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		int index = owner.indexFieldList.getSelectedIndex();
		if (index != -1) {
			DefaultListModel indexModel = (DefaultListModel) owner.indexFieldList.getModel();
			Object item = indexModel.getElementAt(index);
			indexModel.removeElementAt(index);
			
			// After removal the model is one shorter. With three entries, index 2 leaves size 2,
			// so newIndex is clamped to 2 and the last entry stays last.
			int newIndex = index + 1 > indexModel.size() ? indexModel.size() : index + 1;
			indexModel.insertElementAt(item, newIndex);
			
			SwingUtilities.invokeLater(new SelectIndexAfterDownTask(owner, newIndex));
		} 
	}

}
