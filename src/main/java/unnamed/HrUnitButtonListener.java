package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The "..." button reports unitButtonClick to the unit listener. Does nothing without a unit
 * listener; errors from the click handler are shown in an error box and not propagated.
 */
final class HrUnitButtonListener implements ActionListener
{
	private TextInplaceComponent owner;

	HrUnitButtonListener(TextInplaceComponent owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event)
	{
		if (this.owner.unitListener != null)
		{
			try {
				this.owner.unitListener.unitButtonClick();
			}
			catch (Throwable e) {
				App.showErrorBox(e);
			}
		}
	}
}
