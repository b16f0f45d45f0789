/*
 * Action listener that asks the owning linked-table panel to move fields to its field grid on any
 * action.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearActionListener2 implements ActionListener
{
	private BillLinkedTablePanel owner;

	ClearActionListener2(BillLinkedTablePanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		owner.moveFieldTo(owner.fieldGrid);
	}
}
