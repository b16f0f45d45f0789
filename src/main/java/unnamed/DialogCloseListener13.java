/*
 * Disposes the given dialog when the action fires; the panel argument is not kept.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener13 implements ActionListener
{
	public void actionPerformed(ActionEvent event)
	{
		this.dialog.dispose();
	}
	DialogCloseListener13(BillDesignPanel2 bd, JCentererDialog dialog)
	{
		super();
		this.dialog = dialog;
	}
	private JCentererDialog dialog;
}
