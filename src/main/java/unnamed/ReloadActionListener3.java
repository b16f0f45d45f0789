/*
 * Action listener that demotes the selected row of the panel's active grid, then refreshes the
 * level buttons for that row so they match its new level.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadActionListener3 implements ActionListener
{
	private BillLinkedTablePanel owner;

	ReloadActionListener3(BillLinkedTablePanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		owner.demoteRow(owner.activeGrid, owner.selectedRow);
		owner.updateLevelButtons(owner.activeGrid, owner.selectedRow);
	}
}
