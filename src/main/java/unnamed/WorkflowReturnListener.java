/*
 * Passes each action to the panel's returnHandler by calling fireReturn; the event itself is not
 * read.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.WorkflowProcessSettingPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class WorkflowReturnListener implements ActionListener {

	private WorkflowProcessSettingPanel panel = null;
	
	public WorkflowReturnListener(WorkflowProcessSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		WorkflowProcessSettingPanel panel = this.panel;
		panel.returnHandler.fireReturn();
	}

}
