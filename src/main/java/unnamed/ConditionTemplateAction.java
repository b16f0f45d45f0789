/*
 * Opens a CyclostyleDialog on an action, passing the owning ConditionEditDialog with its
 * description and condition text areas and the mode argument 3.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConditionTemplateAction implements ActionListener
{
	private ConditionEditDialog owner;
	
	ConditionTemplateAction(ConditionEditDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
        CyclostyleDialog cyclostyleDialog;
        (cyclostyleDialog = new CyclostyleDialog(this.owner, this.owner.descArea, this.owner.conditionArea, 3)).setTitle("条件模板");
        cyclostyleDialog.setVisible(true);
	}

}
