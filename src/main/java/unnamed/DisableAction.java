/*
 * On any action, calls setRowsOnePage(false) on the design pane of the owning context menu;
 * EnableAction passes true.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisableAction implements ActionListener {
	/** 外部对象。 */
	private PrintTableContextMenu owner;
	/** 构造函数。
	 * @param owner
	 *     外部对象
	 */
	DisableAction(PrintTableContextMenu owner) {
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.designPane.setRowsOnePage(false);
	}
	
}
