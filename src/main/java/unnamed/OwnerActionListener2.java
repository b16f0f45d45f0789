/*
 * Forwards every action event to the owning dialog so it updates its feedback controls; the event
 * contents are not used.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OwnerActionListener2 implements ActionListener
{
	private AttributeEditDialog owner;
	
	OwnerActionListener2(AttributeEditDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		this.owner.updateFeedbackControls();
	}
}
