package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CommandIdListener2 implements ActionListener {
	private ControlPaletteToolBar owner;

	CommandIdListener2(ControlPaletteToolBar owner) {
		this.owner = owner;
	}

	/**
	 * The event source must be a CmdToggleButton item. Its command id becomes the toolbar's default
	 * tool.
	 */
	public final void actionPerformed(ActionEvent ev) {
		CmdToggleButton menuData = (CmdToggleButton) ev.getSource();
		ControlPaletteToolBar toolBar = this.owner;
		int cmdId = menuData.getCmdID();
		toolBar.defaultToolId = cmdId;
	}
}
