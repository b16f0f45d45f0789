/*
 * Passes focus from a FocusableScrollPane to its view: when the pane gains focus, the view
 * requests it, and losing focus does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusRequestListener2
	implements FocusListener
{
	private FocusableScrollPane owner;

	FocusRequestListener2(FocusableScrollPane owner)
	{
		this.owner = owner;
	}

	@Override
	public final void focusGained(FocusEvent event)
	{
		FocusableScrollPane scrollPane;
		(scrollPane = this.owner).view.requestFocus();
	}

	@Override
	public final void focusLost(FocusEvent event)
	{
	}
}
