/*
 * Forwards each action event to the wrapped dialog's openExpressionDialog call; the event object
 * itself is never read.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionTrigger implements ActionListener {
	private CustomExecuteItemDialog target;

	ActionTrigger(CustomExecuteItemDialog dialogImpl) {
		target = dialogImpl;
	}

	public final void actionPerformed(ActionEvent InE) {
		target.openExpressionDialog();
	}
}
