/*
 * Builds the workflow client's tabbed main window, with three workspace tabs for candidate tasks,
 * ready tasks and history instances, and a settings button pinned over the top-right corner. All
 * three workspaces share one pipeline and one event processor. setWorkItem and refresh go only to
 * the workspace whose tab is selected, and only for the first two tabs.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.uiclient.resource.WorkflowImageResourceBuddle;

import javax.swing.JButton;
import javax.swing.SwingConstants;

import unnamed.ShowViewListener;
import unnamed.TabbedPanel;

public class WorkflowClientMainPane extends TabbedPanel {

	private CandidateTaskWorkspacePane candidateTaskPane = null;

	private ReadyTaskWorkspacePane readyTaskPane = null;

	private HistoryInstanceWorkspacePane historyInstancePane = null;
	
	public IWorkflowClientPipeLine pipeLine = null;
	
	private EventProcessor eventProcessor = null;
	
	public JButton settingsButton = null;
	
	public WorkflowClientMainPane(Env env, IWorkflowClientPipeLine pipeLine, IWorkflowPanelCallback callback, EventProcessor eventProcessor) {
		this.pipeLine = pipeLine;
		this.eventProcessor = eventProcessor;
		
		candidateTaskPane = new CandidateTaskWorkspacePane(this.pipeLine, this.eventProcessor);
		readyTaskPane = new ReadyTaskWorkspacePane(this.pipeLine, this.eventProcessor);
		historyInstancePane = new HistoryInstanceWorkspacePane(this.pipeLine, this.eventProcessor);

		
		// Tab order fixes the indexes used below: candidate tasks 0, ready tasks 1, history 2.
		this.addTabPanel(App.t("待处理任务"), candidateTaskPane);
		this.addTabPanel(App.t("当前任务"), readyTaskPane);
		this.addTabPanel(App.t("历史事务"), historyInstancePane);
		
		this.settingsButton = new JButton(App.t("设置"), WorkflowImageResourceBuddle.loadImage(18));
		this.settingsButton.setFocusable(false);

		settingsButton.setHorizontalTextPosition(SwingConstants.LEFT);
			
		this.settingsButton.addActionListener(new ShowViewListener(this));
		this.settingsButton.setOpaque(false);
		this.settingsButton.setBorder(null);

		this.add(this.settingsButton);
	}
	
	public void setWorkItem(int workItemID){
		int index = this.getSelectedIndex();
		// Only indexes 0 and 1 are handled; with the history tab (2) or no tab selected, the call
		// is ignored.
		if(index == 0){
			this.candidateTaskPane.setWorkItem(workItemID);
		}else if(index == 1){
			this.readyTaskPane.setWorkItem(workItemID);
		}
	}
	
	@Override
	public void doLayout(){
		super.doLayout();
		
		int width = this.getWidth();
		if(this.settingsButton != null){
			// Runs after the normal layout so the button sits over the top-right corner; for
			// example, a 600px-wide panel puts the 70 by 25 button at x=530.
			this.settingsButton.setBounds(width - 70, 0, 70, 25);
		}
	}

	public void refresh() {
		int index = this.getSelectedIndex();
		if(index == 0){
			this.candidateTaskPane.refresh();
		}else if(index == 1){
			this.readyTaskPane.refresh();
		}
	}
}
