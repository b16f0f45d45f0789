/*
 * On an action, opens a dialog titled 条件模板 (condition template) over the owning dialog, bound to
 * that dialog's description and condition text areas, with 3 as its last argument.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConditionTemplateListener implements ActionListener {
	private ConditionEditDialog2 owner = null;
	ConditionTemplateListener(ConditionEditDialog2 owner) {
		this.owner = owner;
	}
	public final void actionPerformed(ActionEvent e) {
		CyclostyleDialog dlg = new CyclostyleDialog(this.owner, this.owner.descArea, this.owner.conditionArea, 3);
		dlg.setTitle("条件模板");
		dlg.setVisible(true);
	}
}
