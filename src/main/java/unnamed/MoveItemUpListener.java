/*
 * Moves the selected entry of the owner's index field list one place up by removing it and
 * reinserting it one position earlier.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

final class MoveItemUpListener implements ActionListener {
	
	private IndexEditDialog owner;
	
	MoveItemUpListener(IndexEditDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		int index = owner.indexFieldList.getSelectedIndex();
		if (index != -1) {
			DefaultListModel indexModel = (DefaultListModel) owner.indexFieldList.getModel();
			Object item = indexModel.getElementAt(index);
			indexModel.removeElementAt(index);
			// 已在顶部时位置不变
			int newIndex = index - 1 < 0 ? index : index - 1;
			// For example, an entry at index 3 is reinserted at 2, which shifts the entry that was
			// at 2 down to 3.
			indexModel.insertElementAt(item, newIndex);
			// 在事件线程中重新选中移动后的条目
			SwingUtilities.invokeLater(new SelectIndexAfterUpTask(owner, newIndex));
		}
	}
	
}
