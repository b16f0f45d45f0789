/*
 * Opens the print settings dialog for the design pane's designer on every action, whatever cells
 * are selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PrintDesignerAction implements ActionListener {
	/** 外部对象。 */
	private PrintTableContextMenu owner;
	/** 构造函数。
	 * @param owner
	 *     外部对象
	 */
	PrintDesignerAction(PrintTableContextMenu owner) {
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		PrintSettingsDialog.create(owner.designPane.getDesigner());
	}
}
