/*
 * Runs the workflow client as a stack of panes. The main pane is pushed first, and the personal
 * process-setting panel is pushed on demand. The form serves two roles: it is a child form of an
 * outer viewer manager, and it is the viewer manager for forms opened inside it. Showing a child
 * form or view 1 pushes a pane; closing a child form or firing a return pops the last pane.
 * formVisible is set by onActivate and cleared by onClose, and showWorkspace reads it to decide
 * whether to open the form through the outer manager before activating it.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.IFormEnv;
import com.vellelia.myerp.billui.expdef.UIExpContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillFormFocusManager;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.QueuePane;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.uiclient.WorkflowClientSetting;

import java.awt.Color;
import java.awt.Component;
import java.awt.FocusTraversalPolicy;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import unnamed.GeometryUtil;
import unnamed.UIExpEvaluater;
import lombok.SneakyThrows;

public class WorkFlowClientForm extends QueuePane implements IBillViewerMgr, IFormEnv,IChildForm,IWorkflowClientPipeLine, IWorkflowPanelCallback{
	
	// 主视图
	private WorkflowClientMainPane mainPane = null;
	// 个人设置
	private WorkflowProcessSettingPanel processSettingPanel = null;
	// 事件处理器
	private EventProcessor eventProcessor;
	// 元数据
	private BillMetaData metaData = null;

	// 内部的过程视图Meta
	private BillMetaLinkedTable metaLinkedTable = null;

	/**
	 * Environment given at construction; the event processor, the setting panel (through its
	 * operator ID) and getEnv all use it.
	 */
	private Env env = null;
	// 表达式计算器
	private UIExpEvaluater uiExp = null;

	/**
	 * True from onActivate until onClose, and reported as the workspace-open state.
	 */
	private boolean formVisible = false;
	/**
	 * Outer manager that hosts this form; setViewerMgr replaces it, casting its argument, so a
	 * manager that is not an IBillViewerMgr throws ClassCastException.
	 */
	private IBillViewerMgr viewerMgr = null;

	/**
	 * metaLinkedTable and env must be non-null, since the constructor reads the parent metadata
	 * and the operator ID from them directly.
	 */
	public WorkFlowClientForm(Env env, BillMetaLinkedTable metaLinkedTable, IBillViewerMgr viewerMgr) {
		super();
		
		// 初始化值
		metaData = metaLinkedTable.getParentMetaData();
		this.env = env;
		this.viewerMgr = viewerMgr;
		this.metaLinkedTable = metaLinkedTable;
		this.metaLinkedTable.InsCount = 1;

		// The event processor is built before the main pane because the main pane receives it.
		this.eventProcessor = new EventProcessor(this.env, this, this.viewerMgr, this);
		this.mainPane = new WorkflowClientMainPane(this.env, this, this, this.eventProcessor);
		this.processSettingPanel = new WorkflowProcessSettingPanel(env.getOperatorID(), this);

		// 当前窗口只有主窗口一个，因此直接压入即可
		this.pushPane(this.mainPane);
		// At this point the main pane is the only pane, so index 0 is the main view.
		this.setSelectedIndex(0);

		// 初始化UIExp的环境
		UIExpContext context = new UIExpContext(GeometryUtil.env);
		// The context is filled before the evaluator is built from it; evaluate later delegates
		// every call to that evaluator.
		context.setViewerMgr(viewerMgr);
		context.addContext(1, this);
		this.uiExp = new WorkflowUIExp(context);
	}
	
	public EventProcessor getEventProcessor() {
		return eventProcessor;
	}

	@Override
	public void updateToolBarStatus() {

	}

	@Override
	public void doPostCloseOperation() {

	}

	@Override
	public String getCaption() {
		// Caption and Key both come from the linked table given at construction.
		return this.metaLinkedTable.Caption;
	}

	@Override
	public JDialog getDialog() {
		return null;
	}

	@Override
	public FocusTraversalPolicy getFocusTraversalPolicy() {
		return null;
	}

	@Override
	public String getMetaKey() {
		return this.metaLinkedTable.Key;
	}

	@Override
	public JPanel getPanel() {
		return this;
	}

	@Override
	public IChildForm getParentForm(IBillViewerManager viewerMgr) {
		return null;
	}

	@Override
	public boolean hasChild() {
		return false;
	}

	@Override
	public void initFocus() {
	}
	
	@Override
	public boolean isFormVisible() {
		return formVisible;
	}
	
	@Override
	public boolean isOnTaskbar() {
		return false;
	}

	@Override
	public void onActivate() {
		try {
			// Any failure while activating the nav item is printed and swallowed, so formVisible
			// below still becomes true.
			if(WorkflowClientSetting.embeddedTabNav) { //如果在内嵌TabNav的情况下，则激活TabNav上的工作流客户端项。
				//在内嵌模式下，默认显示Index为1的TabNavItem(workflow)
				this.viewerMgr.activeNavItem(1);
			}
		}
		catch(Throwable ee) {
			ee.printStackTrace();
		}
		
		this.formVisible = true;
	}

	@Override
	public void onClose() {
		this.formVisible = false;
	}

	@Override
	public void preClose() {

	}

	@Override
	public void setBillFormFocusManager(IBillFormFocusManager focusManager) {

	}

	@Override
	public void setDialog(JDialog dlg) {

	}

	@Override
	public void setParentForm(IChildForm form) {

	}

	@Override
	public void setShowFlag(boolean flag) {

	}

	@Override
	public void updateLayout4Dialog() {

	}

	@Override
	public void doPostCloseOperation(IBillViewerManager viewerMgr,
			boolean closeParentForm) throws Throwable {
		// Closes through the manager passed in, not the stored viewerMgr field.
		viewerMgr.closeChildForm(this);
	}

	@Override
	public void activeChildForm(IChildForm form) {

	}

	@Override
	public void activeChildForm(String id) {

	}

	@Override
	public boolean closeChildForm(IChildForm form) {
		// 关闭窗体，将最后一个Pane出栈
		this.popPane();
		// Pops whatever pane is on top, which need not be the given form's panel, and reports
		// success in every case.
		return true;
	}

	@Override
	public Integer getFormCount(String formKey) {
		return null;
	}

	@Override
	public Component getMainFrame() {
		return null;
	}

	@Override
	public boolean hasChildForm(IChildForm form) {
		return false;
	}

	@Override
	public void hideChildForm(IChildForm form) {

	}

	@Override
	public void hideSliderForm() {

	}

	@Override
	public Component showChildForm(IChildForm form, boolean flag) {
		// The form's panel goes on the stack first; then this form becomes its manager, so the
		// form's later close or return calls come back here and pop it. The flag argument is
		// ignored.
		this.pushPane(form.getPanel());
		form.setViewerMgr(this);
		return form.getPanel();
	}

	@Override
	public void showSliderForm(String formKey) {

	}

	@Override
	public void appendNavItem(String sTip, JComponent component,
			boolean isClose) {
	}

	@Override
	public void doRepaint() {
	}

	@Override
	public void doValidate() {
	}

	@Override
	public void refreshWorkItemTable(int item, String value) {
	}

	@Override
	public IBillViewerMgr getInternalViewerMgr() {
		return this;
	}
	
	
	
	@Override
	public void setWorkItem(WorkItem workItem) {
		// Switches to view 0, the main pane.
		this.showView(0);
	}
	
	@Override
	public void setWorkItem(int doid) {
		// View 0 is selected before the id is passed on, so the main pane is showing when it loads
		// the item.
		this.showView(0);
		this.mainPane.setWorkItem(doid);
	}

	@Override
	public void changeType(WorkItemListType type) {
	}

	@Override
	public void resetDetail() {
	}
	
	@Override
	public String getCandidateTaskPaneFilter() {
		return "";
	}

	@Override
	public String getReadyTaskPaneFilter() {
		return "";
	}

	@Override
	public String getFinishedTaskPaneFilter() {
		return "";
	}
	
	@Override
	public void updateList() {
		
	}

	@Override
	public void setViewerMgr(IBillViewerManager viewerMgr) {
		// The cast fails with ClassCastException for managers of any other type.
		this.viewerMgr = (IBillViewerMgr)viewerMgr;
	}

	@Override
	public IBillViewerMgr getViewerMgr() {
		return this.viewerMgr;
	}

	@Override
	public JComponent getWorkItemListPane() {
		return null;
	}

	@Override
	public boolean isWorkspaceOpen() {
		return this.formVisible;
	}

	@Override
	public void showWorkspace() {
		try {
			// When the form is not yet open, the outer manager is asked to show it; activation
			// follows either way, and any exception is printed and swallowed.
			if (!isWorkspaceOpen()) {
				this.viewerMgr.showChildForm(this, false);
			}
			this.viewerMgr.activeChildForm(this);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		
	}

	@Override
	public boolean isOpenOnce() {
		return false;
	}

	@Override
	public int getToolGroupIndex() {
		return 1;
	}

	@Override
	@SneakyThrows
	public void showView(int index) {
		this.setSelectedIndex(index);

		if (index == 1) {
			if (!this.processSettingPanel.isInitialized()) {
				this.processSettingPanel.refreshData();
			}

			this.pushPane(this.processSettingPanel);
		}
	}
	
	@Override
	public void fireReturn() {
		// 返回，则直接将最后一个Pane出栈
		this.popPane();
	}

	@Override
	public void showToolBar(boolean isVisible) {
		
	}

	@Override
	public boolean isToolBarVisible() {
		return false;
	}

	@Override
	public boolean needClearUIForm() {
		return false;
	}

	@Override
	public void showDialog(JDialog dlg) {
	}

	@Override
	public void showErrorBox(Throwable e) {
		
	}

	@Override
	public void showProgress(int process) {
		
	}

	@Override
	public Env getEnv() {
		return this.env;
	}

	@Override
	public void activeNavItem(int index) {
	}

	@Override
	public void fireReturn(IChildForm form) {
		// 返回，则直接将最后一个Pane出栈
		this.popPane();
	}

	@Override
	public void fireEvent(int eventID) {
		// Event 0 refreshes the main pane; every other id is ignored.
		switch (eventID) {
		case 0:
			this.mainPane.refresh();
			break;
		default:
			break;
		}
	}

	@Override
	public BillMetaData getMetaData() {
		return this.metaData;
	}

	@Override
	public void clearAllChild() {
		
	}

	@Override
	public IChildForm getSelectedChildForm() {
		return null;
	}

	@Override
	public String[] getShowMetaTableKeys() {
		return null;
	}

	@Override
	public Object evaluate(String key, String content) {
		// 计算表达式
		return this.uiExp.evaluate(key, content);
	}

	@Override
	public boolean isDenyClose() {
		return false;
	}

	@Override
	public void createViewID(IBillViewer viewer) {
		
		
	}

	@Override
	public BillViewer getBillParent(IBillViewer viewer) {
		return null;
	}

	@Override
	public BillViewer getBillChild(IBillViewer viewer) {
		return null;
	}

	@Override
	public void removeViewer(String metaKey, String uniqueKey) {
		
		
	}

	@Override
	public void showTabForm(IChildForm form) {
		
		
	}

	@Override
	public IChildForm getViewerByMetaKey(String metaKey) {
		return null;
	}

	@Override
	public boolean isWebMid() {
		return false;
	}

	@Override
	public IBillViewer getBillViewer() {
		return null;
	}

	@Override
	public Component toHostComponent() {
		// The host component is this panel itself, the same object getPanel returns.
		return this;
	}

	@Override
	public boolean hasToolBar() {
		
		return false;
	}

	@Override
	public void addOperation() {
		
		
	}

	@Override
	public void setToolBarBackColor(Color backColor) {
		
		
	}
	
}
