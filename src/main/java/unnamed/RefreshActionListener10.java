/*
 * Action listener that asks the owning linked-table panel to move its selected row up in the
 * active grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener10 implements ActionListener
{
	private BillLinkedTablePanel owner;

	RefreshActionListener10(BillLinkedTablePanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{owner.moveRowUp(owner.activeGrid, owner.selectedRow);
	}
}
