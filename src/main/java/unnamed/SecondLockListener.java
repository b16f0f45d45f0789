package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SecondLockListener implements ActionListener
{
	private BillPanelPropPane owner;

	SecondLockListener(BillPanelPropPane owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// Only selecting clears the first box. Unselecting leaves it unchanged.
		if (owner.secondLockBox.isSelected())
			(owner).firstLockBox.setSelected(false);
	}
}
