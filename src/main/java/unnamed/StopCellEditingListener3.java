/*
 * Ends editing in the check list cell editor whenever any action event reaches this listener.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopCellEditingListener3 implements ActionListener {
	private CheckListCellEditor editor = null;

	StopCellEditingListener3(final CheckListCellEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		this.editor.stopCellEditing();
	}
}
