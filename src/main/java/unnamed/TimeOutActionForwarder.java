package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands every action, together with the owning dialog, to TimeOutDialog.editFormula.
 */
final class TimeOutActionForwarder implements ActionListener {

	private TimeOutDialog owner;
	
	TimeOutActionForwarder(TimeOutDialog timeout_) {
		this.owner = timeout_;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		TimeOutDialog.editFormula(this.owner, event);
	}

}
