/*
 * Shows workflow work items in a two-column grid (description, creation time) under a command
 * pane, and runs claim, open and discard actions on the selected item. refreshTable sends a query
 * built from a state and a filter to the workflow service, then fills one grid row per returned
 * record and stores each work item ID as the row's extended data. Row 0 is a fixed header, so data
 * rows start at index 1, and every selection check in this class depends on that. Selection
 * changes reach the listener as a work item ID, or null when no item is selected. Apart from
 * activeRowChange and fireGridRightClick, the grid callbacks are empty or return null.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import unnamed.WorkItemDownloadAction;
import unnamed.WorkItemPopupMenuListener;
import unnamed.WorkItemRefreshListener;

public class WorkItemListPanel extends JPanel implements BillFormUnitListener, IWorkItemListService {
	/**
	 * Used after every table refresh (updateList) and before a work item is opened (getMetaData).
	 */
	private IWorkflowClientPipeLine pipeLine;
	public EventProcessor eventProcessor = null;
	public BillFormGrid2 grid;
	/**
	 * Supplies the current state and filter for refresh and searchWorkItem; the constructor
	 * registers this panel as its list service.
	 */
	public WorkItemCommandPane commandPane = null;
	private JPanel topPanel;
	public JPopupMenu popupMenu;
	private JMenuItem refreshItem;
	public JMenuItem deadLockItem;
	/**
	 * Receives fireWorkItemChanged on every active-row change of the grid.
	 */
	private IWorkItemListListener listener = null;

    public WorkItemListPanel(final IWorkflowClientPipeLine clientPipeLine, EventProcessor processor, WorkItemCommandPane workItemCommandPane, IWorkItemListListener listener){
    	
        pipeLine = clientPipeLine;
        eventProcessor = processor;
        commandPane = workItemCommandPane;
        this.listener = listener;
        
        final WorkItemListPanel thisWorkItemListPanel = this;
        this.setBorder(null);
        
        // This panel is passed as the grid's unit listener, so grid events arrive at the callbacks
        // below.
        final ControlGrid2 g = new  NAControlGrid2(null,null,thisWorkItemListPanel,null);
        final BillFormTableModel2 model = g.getGrid().getModel();
        thisWorkItemListPanel.grid = g.getGrid();
        // The same label column info is inserted twice, giving the name and creation-time columns.
        final BillFormColInfo info = new BillFormColInfo("","", EControlType.etLABEL,null,null);
		model.insertColumn(-1, info);
		model.insertColumn(-1, info);
		// The header row goes in as row 0 and is frozen by setFixedRowCount(1), so data rows
		// always begin at row 1.
		model.insertRow(-1,true);
		model.setValueAt(App.t("工作项名称"), 0, 0);
		model.setValueAt(App.t("工作项创建时间"), 0, 1);
		model.setFixedRowCount(1);
		thisWorkItemListPanel.grid.setFixedRowHeadEnabled(false);
		thisWorkItemListPanel.grid.setSelectMode(1);
		thisWorkItemListPanel.grid.setColumnLayout(new double[]{0.45,0.45});
		
		this.topPanel = new JPanel();
		this.popupMenu = new JPopupMenu();
		this.refreshItem = new JMenuItem();
		this.deadLockItem = new JMenuItem();
		
			
		this.refreshItem.setText(App.t("刷新"));
		// The refresh item is the one entry this constructor adds to the popup menu.
		this.refreshItem.addActionListener(new WorkItemRefreshListener(thisWorkItemListPanel));
		this.popupMenu.add(refreshItem);
		
		this.deadLockItem.setText(App.t("标记为死锁任务"));
		this.deadLockItem.addActionListener(new WorkItemDownloadAction(thisWorkItemListPanel));
		
		// The popup menu listener gets this panel, so it can work with the public grid and menu
		// items.
		this.popupMenu.addPopupMenuListener(new WorkItemPopupMenuListener(thisWorkItemListPanel));
		
		
		setLayout(new BorderLayout());
    	topPanel.setLayout(new GridLayout(1,1));
    	// The command pane is given this panel as its list service before its component is placed
    	// at the top.
    	workItemCommandPane.setListService(thisWorkItemListPanel);
    	
    	topPanel.add(workItemCommandPane.toComponent());
		
		add(topPanel, BorderLayout.NORTH);
		add(thisWorkItemListPanel.grid.toHostComponent(), BorderLayout.CENTER);
    }

    /**
     * Moves the selection up one row; requiring selectedRow > 1 keeps it off header row 0, so row
     * 3 goes to 2 but row 1 stays put.
     */
    public void prevWorkItem(){
    	int rowCount = grid.getRowCount();
    	int selectedRow = grid.getSelectedRow();
    	
    	if(selectedRow < rowCount && selectedRow > 1){
    		grid.setSelectedRow(selectedRow - 1);
    	}   
    }
    
    /**
     * No selection (-1) is treated as 0, so the first call selects row 1; with rowCount 4, row 3
     * is the last data row and does not move.
     */
    public void nextWorkItem(){
    	int rowCount = grid.getRowCount();
    	int selectedRow = grid.getSelectedRow();
    	
    	if(selectedRow < 0){
    		selectedRow = 0;
    	}
    	
    	if(rowCount > 1 && selectedRow < rowCount - 1){
    		grid.setSelectedRow(selectedRow + 1);
    	}  
    }

	@Override
	public void refresh() {

		// Reuses whatever state and filter the command pane currently holds.
		refreshTable(commandPane.getWorkItemState(), commandPane.getFilter());
	}

	@Override
	public void refreshTable(int state, String filter) {

        	final WorkflowDocument document;
	        // Cutting the grid to one row drops all data rows but keeps the header, and the
	        // selection is cleared before loading.
	        grid.setRowCount(1);
	        grid.setSelectedRow(-1);
	        //刷新时清除状态
	        final Integer id = 106;
            document = new WorkflowDocument();
            document.setCmdID(id);//queryWorkItem
            // State goes in data slot 1 and the filter in slot 3 of the request document.
            document.addData(1, state);
            document.addData(3, filter);
            WorkflowDocument response;
	        try{
				response = BKMWorkflowRequest
	            		  .invokeService(document, App.getEnv(null));
	            // Only the first row set of the response is read, using its WorkItemID,
	            // WorkItemDesc and CreateTime columns.
	            BKRowSet rowSet = response.getRowSet(0);
	            
	            if(rowSet.bkSize()>0){
	            	rowSet.bkFirst();
	            	while(!rowSet.bkIsAfterLast()){
	            		int index = grid.insertRow(-1,true);
	            		int workItemID = rowSet.bkGetInt("WorkItemID");
	                	String des = rowSet.bkGetString("WorkItemDesc");
	                	grid.setCellValue(index, 0, des);
	                	String dateStr = rowSet.bkGetString("CreateTime");
	                	// CreateTime must carry milliseconds to parse; it is then reformatted
	                	// without them. A value without the ".SSS" part makes parse throw, which
	                	// the catch below handles.
	                	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	                	Date date = format.parse(dateStr);
	                	format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	                	grid.setCellValue(index, 1, format.format(date));
	                	// The ID is kept as extended data of column 0; getSelectedWorkItemID reads
	                	// it back from the selected row.
	                	grid.setExtendedData(workItemID, index, 0);
	                	rowSet.bkNext();
	            	}
	                // Row 1 is selected only after every row loaded; an exception mid-loop clears
	                // the rows added so far.
	                grid.setSelectedRow(1);
	            }else{
	                grid.setSelectedRow(-1);
	            }
	            
          }
	   	  catch (Throwable e) {
	           e.printStackTrace();
	           grid.setRowCount(1);
	           grid.setSelectedRow(-1);
	       }
	    // Runs whether the query succeeded or failed.
	    pipeLine.updateList();
	}

	@Override
	public void searchWorkItem(int state, String filter) {

		// The query itself uses the command pane's state and filter rather than the arguments; the
		// filter argument is then applied locally to the descriptions.
		refreshTable(commandPane.getWorkItemState(), commandPane.getFilter());
		
		if(filter!=null&&!filter.isEmpty()){
			// Walks from the last row down to row 1, so a removal never shifts a row still to be
			// checked, and header row 0 is never tested. With filter "ab", a row reading "xab"
			// stays and "xyz" is removed.
			for(int i=grid.getRowCount()-1;i>0;i--){
				Object v = grid.getModel().getValueAt(i, 0);
				if (!v.toString().contains(filter)) {
					grid.getModel().removeRow(i);
				}
			} 
			// Repaints after removing rows straight from the model.
			grid.updateUI();
		}
		
	}

	@Override
	public int getSelectedWorkItemID() {
		// 获取当前选择的任务ID
		int id=-1;
		// Indexes 0 (header) and -1 (no selection) both give -1; any other row returns the ID
		// stored by refreshTable.
		int selectedRowIndex = grid.getSelectedRow();
		if(selectedRowIndex>0){
			id = (Integer)(grid.getExtendedData(selectedRowIndex, 0));
        	
		}
		return id;
	}

	
	/**
	 * CANDIDATE_LIST, READY_LIST and HISTORY_LIST query states 0, 1 and 2; OTHER hides the grid
	 * and leaves its rows as they are.
	 */
	public void changeType(WorkItemListType type) {
		// 切换候选、已领任务
		switch(type) {
			case CANDIDATE_LIST:
				grid.setVisible(true);
				refreshTable(0, commandPane.getFilter());
				break;
			case READY_LIST:
				grid.setVisible(true);
				refreshTable(1, commandPane.getFilter());
				break;
			case HISTORY_LIST:
				grid.setVisible(true);
				refreshTable(2, commandPane.getFilter());
				break;
			default:
				grid.setVisible(false);
				break;
		}
				
	}
	
	@Override
	public void activeRowChange(int gridIndex, int oldRow, int newRow) {

		// The -1 "no item" value is passed to the listener as null.
		Integer workItemId = getSelectedWorkItemID();
		if(workItemId != -1){
			listener.fireWorkItemChanged(workItemId);
		}
		else{
			listener.fireWorkItemChanged(null);
		}
	}
	
	
	/**
	 * Button, edit, dictionary, blur-query and key events have no effect on this list; these
	 * handlers and those that follow do nothing or return null.
	 */
	@Override
	public void buttonClicked(String key) {
	}

	@Override
	public void buttonClicked(int gridIndex, int row, int col) {
	}

	@Override
	public Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery queryDialog,
			String inputText) {
		return null;
	}

	@Override
	public Integer[] blurQuery(String key, IBlurQuery queryDialog,
			String inputText) {
		return null;
	}

	@Override
	public void cellDblClick(int gridIndex, int row, int col) {

	}

	@Override
	public void checkBoxClicked(int gridIndex, int row, int col, boolean isFireUnitChanged,
			boolean isCancelChange) {
	}

	@Override
	public void cltDblClick(String key) {
	}

	@Override
	public void cltRClick(String key) {
	}

	@Override
	public void dicBrowseButtonClick(int gridIndex, int row, int col,
			RefParameter dicParameter) {
	}

	@Override
	public void dicBrowseButtonClick(String key, RefParameter dicParameter) {
	}

	@Override
	public void editButtonClick(int gridIndex, int row, int col) {
	}

	@Override
	public void editButtonClick(String key) {
	}

	@Override
	public void editPicButtonClick(int gridIndex, int row, int col) {

	}

	@Override
	public void editPicButtonClick(String key) {

	}

	@Override
	public void fireGridColumnResized(int gridIndex, int col, int width) {

	}

	@Override
	public void fireGridResize(int gridIndex, int width, int height) {

	}

	@Override
	public void fireGridRightClick(int gridIndex, int row, int col, int horiPixel,
			int verPixel) {

        // The clicked row is selected first, so popup actions work on the row under the pointer.
        grid.setSelectedRow(row);
        popupMenu.show(grid.toHostComponent(), horiPixel, verPixel);
	}

	@Override
	public void fireGridRowResized(int gridIndex, int row, int height) {

	}

	@Override
	public void fireNeedOwnerData(String key, Object value, RefParameter context) {
	}

	@Override
	public void fireNeedOwnerData(int gridIndex, int row, int col, Object value,
			RefParameter context) {

	}

	@Override
	public void fireRowCheckChanged(int gridIndex, int row, boolean check) {

	}

	@Override
	public void fireTabItemChanged(String key, String from) {
	}

	@Override
	public void fireTrigger(String aCommand) {
	}

	/**
	 * No expression evaluator or parent window is supplied to the grid.
	 */
	@Override
	public IExpEvaluate getExpEvaluate() {
		return null;
	}

	@Override
	public JComponent getParentWnd() {
		return null;
	}

	@Override
	public void gotoPage(int gridIndex, int pageIndex, int pageCount) {

	}

	@Override
	public void gridRowExpand(int gridIndex, int row, int col, boolean needExpand) {

	}

	@Override
	public void isTransFocusCellAllowed(int gridIndex, int row, int col,
			RefParameter dicParam) {
	}

	@Override
	public void keyChar(int gridIndex, int row, int col, char ch) {

	}

	@Override
	public void keyEnter(String key) {
	}

	@Override
	public void needDicFilter(String key, RefParameter dicParam) {
	}

	@Override
	public void needDicFilter(int gridIndex, int row, int col, RefParameter dicParam) {

	}

	@Override
	public Dictionary needDictionary(String key, RefParameter dicParam,
			boolean showDlg) {
		return null;
	}

	@Override
	public Dictionary needDictionary(int gridIndex, int row, int col,
			RefParameter dicParam, boolean showDlg) {
		return null;
	}

	@Override
	public void needDynamicData(int gridIndex) {

	}

	@Override
	public Object popupDicBrowse(int gridIndex, int row, int col, Integer[] tvID,
			String vCaption, String vSetter) {
		return null;
	}

	@Override
	public Object popupDicBrowse(String key, Integer[] tvID, String vCaption,
			String vSetter) {
		return null;
	}

	@Override
	public void transferFocus(String key) {
	}

	@Override
	public void unitChanged(String field) {
	}

	@Override
	public void unitChanged(int gridIndex, int row, int col) {

	}

	@Override
	public void unitChanging(String field) {
	}

	@Override
	public void unitChanging(int gridIndex, int row, int col) {

	}

	@Override
	public void fireInternalError(String ctrlKey, int errType,
			String errMessage) {
	}

	@Override
	public void fireInternalError(int gridIndex, int row, int col, int errType,
			String errMessage) {

	}

	@Override
	public void removeInternalError(String ctrlKey, int errType) {
	}

	@Override
	public void removeInternalError(int gridIndex, int row, int col, int errType) {

	}
	
	@Override
	public void execute() {
		// 执行工作项
		int workItemID = getSelectedWorkItemID();
		// Each action needs a selected data row; otherwise a prompt asks the user to pick a work
		// item.
		if (workItemID != -1) {
			// The item is downloaded again by ID, and pipeline metadata is fetched before the item
			// is opened; the list is not refreshed here.
			WorkItem workItem= WorkItemAction.downloadWorkItem(App.getEnv(null), workItemID);
			pipeLine.getMetaData();
			eventProcessor.openWorkItem(workItem, true);
		}
		else{
			JOptionPane.showMessageDialog(null, App.t("请选择工作项"));
		}
	}

	@Override
	public void discard() {
		// 终止工作项
		int workItemID = getSelectedWorkItemID();
		if (workItemID != -1) {
			WorkItem workItem= WorkItemAction.downloadWorkItem(App.getEnv(null), workItemID);
	        try{
	        	// Putting the item back in state NEW is written to the server first; the event
	        	// processor's pipeline table is then reloaded with state 1 and an empty filter.
	        	workItem.setNewState(WorkItemState.NEW);
	        	WorkItemAction.updateWorkItemState(App.getEnv(null), workItem);
	        	if (eventProcessor.pipeLine != null) {
	        		eventProcessor.pipeLine.refreshWorkItemTable(1, "");
	        		eventProcessor.pipeLine.updateList();
	        	}
	        }catch (Throwable e) {
	            App.showErrorBox(e);
	        }
			// Runs even when the state update failed, so the list shows the server's current data.
			refresh();
		}
		else{
			JOptionPane.showMessageDialog(null, App.t("请选择工作项"));
		}
	}

	@Override
	public void receiveExec() {
		// 领取并执行工作项
		int workItemID = getSelectedWorkItemID();
		if (workItemID != -1) {
			WorkItem workItem= WorkItemAction.downloadWorkItem(App.getEnv(null), workItemID);
			// A null download skips the action without any message.
			if(workItem!=null){
				try {
					// If the claim fails, the error is shown, the list is refreshed and the item
					// is not opened.
					eventProcessor.claimWorkItem(workItem);
				}catch (Throwable e) {
		            App.showErrorBox(e);
		            refresh();
		            return;
		        }
		        pipeLine.getMetaData();
				eventProcessor.openWorkItem(workItem, true);
				refresh();
			}
		}
		else{
			JOptionPane.showMessageDialog(null, App.t("请选择工作项"));
		}
		
	}

	@Override
	public void receive() {
		// 领取工作项
		int workItemID = getSelectedWorkItemID();
		if (workItemID != -1) {
			WorkItem workItem= WorkItemAction.downloadWorkItem(App.getEnv(null), workItemID);
	        try{
	        	// A claim error is shown, and the list is refreshed in both cases.
	        	eventProcessor.claimWorkItem(workItem);
	        }catch (Throwable e) {
	            App.showErrorBox(e);
	        }
			refresh();	
		}else{
			JOptionPane.showMessageDialog(null, App.t("请选择工作项"));
		}
	}

	@Override
	public void fireGridColumnHide(int gridIndex, int column, boolean isHide) {
		
	}

	@Override
	public void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {
		
	}

	
	@Override
	public void needAllDynamicData(int gridIndex) {
	}
	
	/**
	 * Returns null, like the grid-cell overload below.
	 */
	public IDictionary needMultiDictionary(String key, RefParameter dicParam) {
		
		return null;
	}

	@Override
	public IDictionary needMultiDictionary(int gridIndex, int row, int col,
			RefParameter dicParam) {
		return null;
	}

	@Override
	public String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter withHtml) {
		return null;
	}

	@Override
	public String fireNeedCustomToolTip(IBillFormControl ctl, RefParameter withHtml) {
		return null;
	}
	
	@Override
	public String getBlurQueryPropKeys(String biKey) {
		return null;
	}

	@Override
	public String getBlurQueryPropKeys(int gridIndex, int row, int col) {
		return null;
	}

	/**
	 * 恢复表格状态
	 *
	 * @param key
	 * @param showSurplusNumMode
	 */
	public void fireRestoreGridStatus(int gridIndex, int row) {

	}

	/**
	 * Data changes and the node, transition, diagram and property callbacks that follow do not
	 * affect this list.
	 */
	@Override
	public void dataChanged(int gridIndex, int row,int col,Object value) {
	}

	@Override
	public void fireNodeSelChanged(String DescKey) {
	}

	@Override
	public void fireTransitionSelChanged(String DescKey) {
	}
	
	@Override
	public void fireDiagramSelected(String DescKey) {
	}
	
	@Override
	public void fireDoPropertyAction(String DescKey) {
	}

	@Override
	public void fireCalcDropItems(String key, List dropList, List crossList,
			RefParameter dicParam) {
	}

	@Override
	public Object fireNeedDynamicContent(String typeKey,Object columeType) {
		return null;
	}
	
	/**
	 * No bill viewer is supplied to the grid.
	 */
	@Override
	public IBillViewer getIBillViewer(){
		return null;
	}
	
	@Override
	public void needDicWhereClause(String key, RefParameter dicParam) {
		
	}

	@Override
	public void needDicWhereClause(int gridIndex, int row, int col, RefParameter dicParam) {
		
	}

	/**
	 * Grid activation needs no handling in this panel.
	 */
	@Override
	public void activeGridInPanel(int gridIndex) {
        
    }


}
