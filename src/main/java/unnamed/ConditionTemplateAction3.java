/*
 * On each action, opens a fresh CyclostyleDialog bound to the owning dialog's description and
 * condition areas, passing 3 and titling it 条件模板.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConditionTemplateAction3 implements ActionListener
{
	private ConditionEditDialog3 context;
	
	ConditionTemplateAction3(ConditionEditDialog3 dialog)
	{
		context = dialog;
	}
	public final void actionPerformed(ActionEvent e)
	{
		CyclostyleDialog d = new CyclostyleDialog(this.context, this.context.descArea, this.context.conditionArea, 3);
		d.setTitle("条件模板");
		d.setVisible(true);
	}

}
