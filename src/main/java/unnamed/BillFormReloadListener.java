/*
 * Forwards each action event to the owning design pane by calling its cancel method; the event's
 * details are ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BillFormReloadListener implements ActionListener
{
	private BillFormDesignPane holder = null;

	BillFormReloadListener(BillFormDesignPane cl)
	{
		holder = cl;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		holder.cancel();
	}
}
