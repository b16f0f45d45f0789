/*
 * Action listener on the property pane: selecting the first lock box clears the second, and
 * clearing the first changes nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExclusiveRadioAListener implements ActionListener
{
	private BillPanelPropPane owner;

	ExclusiveRadioAListener(BillPanelPropPane owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (owner.firstLockBox.isSelected())
			(owner).secondLockBox.setSelected(false);
	}
}
