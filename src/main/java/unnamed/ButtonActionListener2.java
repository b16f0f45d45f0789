/*
 * Calls addFieldRow on the EdgeSettingDialog it was given, once for each action event it receives.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonActionListener2 implements ActionListener {

	private EdgeSettingDialog debugPanel;

	ButtonActionListener2(EdgeSettingDialog debugPanel) {
		super();
		this.debugPanel = debugPanel;
	}

	public final void actionPerformed(ActionEvent e) {
		this.debugPanel.addFieldRow();
	}
}
