/*
 * Action listener that asks the owning linked-table panel to move the subtree of its selected row
 * within the active grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LayoutActionListener implements ActionListener
{
	private BillLinkedTablePanel owner;

	LayoutActionListener(BillLinkedTablePanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		owner.moveRowSubtree(owner.activeGrid, owner.selectedRow);
	}
}
