/*
 * Shows one work item as styled text in a read-only text pane, with a toolbar whose buttons lead
 * to the item's history, its workflow diagram and its bill, and stacks a child form above that
 * view when one is supplied. The text view and toolbar form the first pane of a QueuePane;
 * setChildFrame pushes a second pane and selects it, while reset, fireItemClose and setWorkItem
 * pop back to one pane and drop the child form. setWorkItem rebuilds the text and clears the
 * history and diagram flags, so viewWorkflow appends the diagram at most once per item. Bill and
 * execute requests go to the shared EventProcessor, and queue selection changes trigger a pipeline
 * toolbar update.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billform.common.ITabButtonListener;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.intf.PluginContext;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IQueueListener;
import com.vellelia.myerp.common.ui.QueuePane;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.uiclient.WorkflowClientSetting;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.VDPanelUI;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import unnamed.ViewBillAction;
import unnamed.ViewWorkflowAction;
import unnamed.ViewHistoryAction;

public class WorkItemViewPanel extends JPanel implements ITabButtonListener, IQueueListener, IWorkItemListListener {

	private WorkItem workItem;

	private JTextPane textPane;

	private DefaultStyledDocument document;

	/**
	 * Set by viewHistory and cleared whenever a new work item is set.
	 */
	private boolean historyMode = false;

	/**
	 * Guards viewWorkflow so the diagram is appended to the document only once per work item;
	 * setWorkItem clears it.
	 */
	private boolean workflowLoaded = false;

	private QueuePane queuePane = new QueuePane();

	private IWorkflowClientPipeLine pipeLine = null;

	private EventProcessor eventProcessor = null;
	
	private JPanel toolBarPanel = null;
	
	private JButton billButton = null;
	
	/**
	 * The form pushed by setChildFrame as the second queue pane; null while only the detail view
	 * is shown.
	 */
	private IChildForm childForm = null;
	
	public WorkItemViewPanel(IWorkflowClientPipeLine pipeLine, EventProcessor eventProcessor) {
		this.pipeLine = pipeLine;
		this.eventProcessor = eventProcessor;
		
		this.setBorder(null);
		this.textPane = new JTextPane();
		this.document = new DefaultStyledDocument();
		this.textPane.setDocument(this.document);
		this.textPane.setEditable(false);
		
		toolBarPanel = new JPanel();
		// Seven columns: a 5px margin, three preferred-width button cells (columns 2, 4 and 6)
		// separated by 4px gaps, and a growing last column that takes the spare width.
		toolBarPanel.setLayout(new FormLayout("fill:5px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:0px:grow", "fill:pref:none"));

		
		JButton btnViewHistory = new JButton(App.t("显示历史"), null);
		btnViewHistory.setOpaque(false);
		btnViewHistory.addActionListener(new ViewHistoryAction(this));
		toolBarPanel.add(btnViewHistory, new CellConstraints(2, 1, 1, 1));

		JButton btnViewWorkflow = new JButton(App.t("显示流程"), null);
		btnViewWorkflow.setOpaque(false);
		btnViewWorkflow.addActionListener(new ViewWorkflowAction(this));
		toolBarPanel.add(btnViewWorkflow, new CellConstraints(4, 1, 1, 1));
		
		// Kept in a field so changeType can show or hide it per list type.
		billButton = new JButton(App.t("显示单据"), null);
		toolBarPanel.add(billButton, new CellConstraints(6, 1, 1, 1));
		
		billButton.setOpaque(false);
		billButton.addActionListener(new ViewBillAction(this));
				
		JPanel viewPane = new JPanel();
		// One column; row 1 holds the toolbar at its preferred height and row 2 gives the
		// scrollable text pane all remaining height.
		viewPane.setLayout(new FormLayout("fill:0px:grow", "fill:pref:none,fill:0px:grow"));
		
		viewPane.add(toolBarPanel, new CellConstraints(1, 1, 1, 1));
		viewPane.add(new JScrollPane(this.textPane), new CellConstraints(1, 2, 1, 1));
	 
		 
		// As the first pane pushed, the view sits at index 0, which viewDetail, viewHistory and
		// viewWorkflow select.
		this.queuePane.pushPane(viewPane);
  
		
		this.setLayout(new BorderLayout());
		this.add(queuePane, BorderLayout.CENTER);   
		
		// Registering this panel routes selection changes to fireSelChanged and close requests to
		// fireItemClose.
		this.queuePane.setQueueListener(this);
	}

	public void changeType(final WorkItemListType type){
		if(this.toolBarPanel != null){
			// Candidate and ready lists hide the bill button and the history list shows it; any
			// other type leaves its visibility as it was.
			switch(type) {
			case CANDIDATE_LIST:
			case READY_LIST:
				billButton.setVisible(false);
				break;
			case HISTORY_LIST:
				billButton.setVisible(true);
				break;
			default:
				break;
			}
		}
	}
	
	public void setChildFrame(IChildForm childForm){
		this.childForm = childForm;
	 
		// Pushed after the detail view, so the child form becomes index 1 and is selected at once.
		this.queuePane.pushPane(childForm.getPanel());
		
		this.queuePane.setSelectedIndex(1);
	}
	
	/**
	 * Delegates to the child form; with no child form the toolbar counts as hidden.
	 */
	public boolean isToolBarVisible(){
		if(this.childForm != null){
			return this.childForm.isToolBarVisible();
		}
		return false;
	}
	
	public boolean isChildFormVisible(){
		// True only while a child form exists and a pane beyond the detail view at index 0 is
		// selected.
		if(this.childForm != null && this.queuePane.getSelectedIndex() > 0){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean fireItemClose(Component component) {
		// Pops only when a second pane exists, so the detail view at index 0 is never removed;
		// returning true reports the close as handled.
		if(this.queuePane.getCount() > 1) {
			this.queuePane.popPane();
		}
		this.childForm = null;
		return true;
	}
	
	public void showToolBar(boolean visible){
		if(this.childForm != null){
			this.childForm.showToolBar(visible);
		}
	}

	public void viewDetail() {
		this.queuePane.setSelectedIndex(0);
	}
	public void viewHistory() {
		if (this.historyMode == false) {
			this.historyMode = true;			
		}
		
		this.queuePane.setSelectedIndex(0);
	}
	
	public void viewWorkflow() {
		// The flag is set before the work item is checked, so a call with no work item also marks
		// the diagram as loaded, and nothing is inserted until setWorkItem clears the flag.
		if (this.workflowLoaded == false) {
			this.workflowLoaded = true;

			try {
				if(this.workItem != null){
					JLabel textArea = new JLabel();		
					
					try {
						// Failures while rendering the diagram are caught and printed, so the
						// label is still inserted, just without an icon.
						textArea.setIcon(new ImageIcon(VDPanelUI.getView(App.getEnv(null), null, null, this.workItem.getWorkFlowID(), this.workItem.getNodeID())));
					} catch (Throwable e) {
						e.printStackTrace();
					} 
					
					// the workflow diagram is embedded in the document as an inline component
					SimpleAttributeSet attrSet = new SimpleAttributeSet();
					StyleConstants.setComponent(attrSet, textArea);
										
					this.document.insertString(this.document.getLength(), "\n\n", null);
					// The single space carries the component attribute, so the text pane renders
					// the label in its place, below the two blank lines.
					this.document.insertString(this.document.getLength(), " ", attrSet);
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		
		// Whether or not the diagram was just added, the detail view is brought to the front.
		this.queuePane.setSelectedIndex(0);
	}


	public void execute() {
		// Opens the current item through the event processor; nothing happens when no item is set.
		if(this.workItem != null){
			EventProcessor processor = this.eventProcessor;
			this.pipeLine.getMetaData();
			processor.openWorkItem(workItem, true);
		}		
	}
	
	
	public void viewBill() {
		if(this.workItem != null){
			EventProcessor processor = this.eventProcessor;
			WorkItem item = this.workItem;
			String metaKey = item.getMetaKey();
			int billID = item.getBillID();
			// Without a meta key no bill can be opened, so the call does nothing.
			if (metaKey != null) {
				BillStock stock;
				// In all-in-one mode the bill opens through the embedded viewer manager, otherwise
				// through the separate bill viewer manager.
				if (WorkflowClientSetting.allInOneMode) {
					stock = new BillStock(processor.env, processor.embedViewerMgr);
				} else {
					stock = new BillStock(processor.env, processor.billViewerMgr);
				}
				try {
					// Selects the single bill row; for example, billID 42 gives the filter
					// "BillID=42".
					String filter = "BillID=" + billID;
					PluginContext context = new PluginContext();
					// The context passes the work-item lock flag, the item's sub-workflow keys and
					// its parent instance ID to the bill command.
					context.addParameter("WorkItemLock", true);
					context.addParameter("SubWorkFlowKey", item.getSubWorkflowKey());
					context.addParameter("SubWorkFlowBillKey", item.getSubWorkflowBillKey());
					context.addParameter("ParentInstanceID", item.getInstanceID());
					stock.onCommand(metaKey, null, filter, context);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void reset(){
		if(this.queuePane.getCount() > 1){
			this.queuePane.popPane();
		}
		this.childForm = null;
	}
	
	public void setWorkItem(int workItemID) {
		// Downloads the item by ID, then runs the full reset and redraw of the overload below; if
		// the download yields null, the view is left empty.
		this.workItem = WorkItemAction.downloadWorkItem(App.getEnv(null), workItemID);
		this.setWorkItem(this.workItem);
	}

	public void setWorkItem(WorkItem workItem) {
		this.workItem = workItem;
		// Both flags are cleared so the new item starts fresh; for example, the next viewWorkflow
		// call draws its diagram again.
		this.historyMode = false;
		this.workflowLoaded = false;
		try {
			// The previous item's text and any embedded diagram are removed before anything is
			// written.
			this.document.remove(0, this.document.getLength());
			if(workItem != null){
				SimpleAttributeSet attrSet = new SimpleAttributeSet();
				StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_CENTER);
				this.textPane.setParagraphAttributes(attrSet, false);
				
				StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_LEFT);
				this.textPane.setParagraphAttributes(attrSet, false);
				
				// The node's bill key wins, and the work item's meta key is used only when the
				// node key is null or empty.
				String metaKey = workItem.getNodeBillKey();
				if (metaKey == null || metaKey.isEmpty()) {
					metaKey = workItem.getMetaKey();
				}
			
				BillMetaData metaData = BillUIHelp.getBillMetaData();
				BillMetaTable table = metaData.MetaTables.Item(metaKey);
				// The caption line is written only when the key matches a table in the bill
				// metadata; otherwise the text starts with the item description.
				if(table != null){
					this.document.insertString(this.document.getLength(), App.t("工作任务关联单据:  ") + table.Caption + "\n", null);
				}

				this.document.insertString(this.document.getLength(), App.t("工作项内容:  ") + workItem.getWorkItemDesc() + "\n", null);
				
				// From here on, attrSet colours the instance and item numbers blue, while their
				// labels are inserted with no attributes.
				StyleConstants.setForeground(attrSet, Color.BLUE);
				
				this.document.insertString(this.document.getLength(), "工作流实例序号:  ", null);
				this.document.insertString(this.document.getLength(), workItem.getInstanceID() + "\n", attrSet);
				
				this.document.insertString(this.document.getLength(), "工作项序号:  ", null);
				this.document.insertString(this.document.getLength(), workItem.getID() + "\n", attrSet);
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		
		// A new item always returns to the detail view by dropping any child form pane, as reset
		// does.
		if(this.queuePane.getCount() > 1){
			this.queuePane.popPane();
		}
		this.childForm = null;
	}

	public WorkItem getWorkItem() {
		return this.workItem;
	}

	@Override
	public void fireSelChanged(int cur, int old) {
		// Called when the selected queue pane changes; both indexes are ignored, and the call only
		// triggers the pipeline's toolbar status update.
		pipeLine.updateToolBarStatus();
	}

	@Override
	public void fireWorkItemChanged(int workItemID) {
		this.setWorkItem(workItemID);
		
	}

	@Override
	public void fireWorkItemChanged(WorkItem workItem) {
		this.setWorkItem(workItem);
		
	}
}
