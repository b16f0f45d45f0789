/*
 * Action handler that shows the audit status dialog held by its AuditDesignToolBar; that dialog
 * must already exist on the toolbar.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowDialogListener2 implements ActionListener
{
	private AuditDesignToolBar owner;
	
	ShowDialogListener2(AuditDesignToolBar owner)
	{
		this.owner = owner;
	}


	public final void actionPerformed(ActionEvent e)
	{
		owner.auditStatusDialog.setVisible(true);
	}
}
