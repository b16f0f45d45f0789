/*
 * Calls updateFeedbackControls on the target dialog for each action, ignoring the event, as
 * WorkflowSettingsButtonListener does.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WorkflowSettingsActionListener implements ActionListener {

	private AttributeEditDialog target;
	
	WorkflowSettingsActionListener(AttributeEditDialog target) {
		this.target = target;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		this.target.updateFeedbackControls();
	}

}
