package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 停止编辑事件处理.
 */
final class StopCellEditingListener implements ActionListener {

	/** The outer. */
	private PropListCellEditor2 outer;

	/**
	 * Instantiates a new stop cell editing listener.
	 *
	 * @param arg0 the arg0
	 */
	StopCellEditingListener(final PropListCellEditor2 arg0) {
		this.outer = arg0;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(final ActionEvent arg0) {
		PropListCellEditor2 proplistcelleditor = this.outer;
		// Ends editing and commits the editor's current value.
		proplistcelleditor.stopCellEditing();
	}
}
