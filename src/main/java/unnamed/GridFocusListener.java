/*
 * Selects all of the DateHostEditor's content when it gains focus, unless the editor reports that
 * it is used inside a grid. Losing focus does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class GridFocusListener implements FocusListener
{
	private DateHostEditor owner;
	
	GridFocusListener(DateHostEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void focusGained(FocusEvent event) {
		if (!this.owner.isForGrid()) {
			this.owner.selectAllContext();
		}
	}

	@Override
	public final void focusLost(FocusEvent event) {
	}

}
