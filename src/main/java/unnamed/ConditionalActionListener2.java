/*
 * Menu action: opens the canvas's state dialog when the selected item is a ConnectorNode, and the
 * operation dialog's settings for any other selection, including none.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConditionalActionListener2 implements ActionListener {
	private DesignCanvas2 canvas;

	ConditionalActionListener2(final DesignCanvas2 canvas) {
		super();
		this.canvas = canvas;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		if (this.canvas.selectedItem instanceof ConnectorNode) {
			this.canvas.stateDialog.initView();
		} else {
			this.canvas.operationDialog.showSetting();
		}
	}
}
