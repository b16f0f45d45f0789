package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands every action, together with the owning dialog, to TimeOutDialog.editFormula.
 */
final class TimeOutActionForwarder implements ActionListener {

	private TimeOutDialog owner;
	
	TimeOutActionForwarder(TimeOutDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		TimeOutDialog.editFormula(this.owner, event);
	}

}
