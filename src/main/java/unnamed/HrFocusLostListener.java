package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Leaving the editor commits its text to the unit listener, while editing is still going on.
 */
final class HrFocusLostListener implements FocusListener
{
	private TextInplaceComponent owner;

	HrFocusLostListener(TextInplaceComponent owner)
	{
		this.owner = owner;
	}

	public final void focusGained(FocusEvent e)
	{
	}

	public final void focusLost(FocusEvent e)
	{
		if (this.owner.ed != null)
			this.owner.commitText();
	}
}
