/*
 * Calls updateFeedbackControls on the target dialog for each action, ignoring the event, as
 * WorkflowSettingsActionListener does.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WorkflowSettingsButtonListener implements ActionListener {

	private AttributeEditDialog target;
	
	WorkflowSettingsButtonListener(AttributeEditDialog target) {
		this.target = target;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		this.target.updateFeedbackControls();
	}

}
