/*
 * Closes the bill-creation dialog: every action event on this listener disposes the dialog it was
 * built with.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseActionListener
	implements ActionListener
{
	private NewBillFormDialog dialog;

	CloseActionListener(NewBillFormDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		this.dialog.dispose();
	}
}
