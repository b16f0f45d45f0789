package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Only one of the two panels can be locked: selecting the first lock clears the second.
 * Unselecting leaves the second unchanged.
 */
final class FirstLockListener implements ActionListener
{
	private BillPanelPropPane owner;

	FirstLockListener(BillPanelPropPane owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (owner.firstLockBox.isSelected())
			owner.secondLockBox.setSelected(false);
	}
}
