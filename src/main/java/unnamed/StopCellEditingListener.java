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
	 * @param outer the editor whose editing this listener stops
	 */
	StopCellEditingListener(final PropListCellEditor2 outer) {
		this.outer = outer;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(final ActionEvent event) {
		// Ends editing and commits the editor's current value.
		this.outer.stopCellEditing();
	}
}
