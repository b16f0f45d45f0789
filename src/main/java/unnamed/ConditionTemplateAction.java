package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens a CyclostyleDialog titled as a condition template, working on the owner's descArea and
 * conditionArea.
 */
final class ConditionTemplateAction implements ActionListener
{
	private ConditionEditDialog owner;
	
	ConditionTemplateAction(ConditionEditDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		ConditionEditDialog dialog;
		ConditionEditDialog dialog1;
        CyclostyleDialog cyclostyleDialog;
        (cyclostyleDialog = new CyclostyleDialog(this.owner, (dialog = this.owner).descArea, (dialog1 = this.owner).conditionArea, 3)).setTitle("条件模板");
        cyclostyleDialog.setVisible(true);
	}

}
