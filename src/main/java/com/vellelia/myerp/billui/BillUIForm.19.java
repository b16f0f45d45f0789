package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.BillFormListener;
import com.vellelia.myerp.billform.GridRowColIndex;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridFixRow;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.mod.ModUITrigger;
import com.vellelia.myerp.common.AbstractEnum;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.time.ITimerAction;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.debug.RunnableNoThrow;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.expand.Row;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.jgoodies.forms.layout.CellConstraints;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.logging.Logger;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer{
	
	private static final Logger eventLog;
	protected BillViewer billViewer;
	protected BillForm billForm;
	public boolean mbLoading = false;
	private int mlActiveGrid = 0;
	public String Caption = null;
	private boolean _visible;

	protected boolean doBrowserLayout = false;
	
	public static void doSetTabVisible(BillViewer ui,PanelContainer container,String panelKey,boolean visible)throws Throwable{
		IBillFormPanel cp = container.getPanel(panelKey);
		if(cp!=null){
			IBillFormPanel parentPanel = cp.getParentPanel();
			if(parentPanel!=null){
				// The panel change is reported and the tab panel laid out again only when
				// setPanelVisible returns true. A key with no panel, or a panel with no parent, is
				// ignored.
				if(cp.setPanelVisible(visible)){
					ui.getBillUIForm().changePanelVisible(panelKey);
					parentPanel.layoutTabPanel();
				}
			}
		}
	}
	
	public static void doSetFocusTab(BillViewer ui,String panelKey,int index,boolean refVisible){
		PanelContainer pContainer = ui.BFUI().getPanelContainer();
		IBillFormPanel cp = pContainer.getPanel(panelKey);
		if(cp!=null){
			IBillFormPanel parentPanel = cp.getParentPanel();
			if(parentPanel!=null){
				IBillFormPanel focusPanel = null;
				// With refVisible the index counts only visible tabs, so hidden tabs are skipped
				// when finding the panel.
				if(refVisible){
					focusPanel = parentPanel.getVisiblePanelAt(index);
				}else{
					focusPanel = parentPanel.getPanelAt(index);
				}
				if(focusPanel!=null){
					parentPanel.setFocusPanel(focusPanel);
				}
			}
		}
	}
	
	/**
	 * Throws BKError for an unknown key. The parent focuses the wrapper panel, not the panel
	 * itself.
	 */
	public static void doSetFocusTab(BillViewer ui,String panelKey){
		PanelContainer pContainer = ui.BFUI().getPanelContainer();
		IBillFormPanel cp = pContainer.getPanel(panelKey);
		if(cp==null){
			throw new BKError("PanelKey:"+panelKey+"不存在.");
		}
		IBillFormPanel parentPanel = cp.getParentPanel();
		if(parentPanel!=null){
			parentPanel.setFocusPanel(cp.getWrapperPanel());
		}
	}	
	
	public static boolean isFocusTab(BillViewer ui,String panelKey){
		PanelContainer pContainer = ui.BFUI().getPanelContainer();
		IBillFormPanel cp = pContainer.getPanel(panelKey);
		if(cp==null){
			throw new BKError("PanelKey:"+panelKey+"不存在.");
		}
		// A panel with no parent is never the focused tab. Any parent is cast to BillFormTabPanel,
		// and names are compared ignoring case.
		IBillFormPanel parentPanel = cp.getParentPanel();
		if(parentPanel!=null){
			BillFormTabPanel tabPanel = (BillFormTabPanel)parentPanel;
			//板块内也有TabPanel;
			IBillFormPanel selTabPanel = tabPanel.getPanelAt(tabPanel.getSelectedIndex());
			return panelKey.equalsIgnoreCase(selTabPanel.getPanelName());
		}
		return false;
	}
	
	/**
	 *  检查字段是否有效
	 * */
	public boolean existField(int gridIndex,int rowIndex ,BillMetaField metaFld  ,BKBookmark bookmark) throws Throwable{
		// A field exists in a grid cell only for its own row kind: data-row fields on ordinary
		// rows, group-row fields on subtotal rows, fix-row fields on fix rows. Head fields and
		// fields with no location never match, and a null bookmark is looked up from the grid and
		// row.
		EBillFieldLocation location = metaFld.getUILocation();
		if (location == EBillFieldLocation.ebflHead || location == EBillFieldLocation.ebflNone){
			return false;
		}
		if(bookmark ==null){
			bookmark = getRowBookMark(gridIndex, rowIndex);
		}

		if (location == EBillFieldLocation.ebflUIDataRow){			
			// With no bookmark to inspect, a data-row field is taken to exist.
			if(bookmark  == null){
				return true;
			}
			return (!(bookmark.isFixRow() || bookmark.isSubTotal())) ;
		} else if (location == EBillFieldLocation.ebflUIGroupRow){			
			return bookmark.isSubTotal();				
		} else if ((location == EBillFieldLocation.ebflUIFixRow)){						
			BillDocument doc = getBillDoc();
			BillMetaLinkedTable metaTable = doc.getMetaTable();
			BillMetaUIGrid metaGrid = metaTable.getUIGrid(gridIndex);
			// When fix rows carry bookmarks, the answer comes from the expanded row set rather
			// than from the row index.
			if(metaGrid.isFixRowHasBookmark()){
				BKRowSet virtualRst = doc.getRst(metaGrid.ExpandTblIndex);
				String rstStatus = virtualRst.getRowSetStatus(); 
				// Moving the expanded row set to the bookmark changes its status, so the status is
				// saved first and put back once the row matrix entry has been read.
				virtualRst.setBookMark(bookmark);
				Row row = (Row)virtualRst.bkGetObject("fieldMatrixRow__");
				virtualRst.setRowSetStatus(rstStatus); // 恢复原状.
				// This compares references, so it holds only when the cell's field is this same
				// meta field object.
				return (metaFld ==row.get(metaFld.getColIndexInExpandedGrid()).getField());
			}else{			
				if(!bookmark.isFixRow()) return false;
				int metaFixRowIndex = rowIndex;				
				// Fix rows after the data rows are mapped back to a metadata fix-row index by
				// removing the data row count. With 2 leading fix rows and 10 data rows, row 13
				// becomes 3. An index equal to the leading count is not shifted.
				if (metaFixRowIndex> metaGrid.rows.preFixRowCount()){
					metaFixRowIndex = metaFixRowIndex - getGridRows(gridIndex);
				}
				BillMetaUIGridFixRow fixRow = metaGrid.rows.getFixRowByRow(metaFixRowIndex);
				return fixRow.getColFields().contains(metaFld);
			}			
		} 
		
		return false;
	}
	/****
	 * 获取单据类型
	 */
	public int getBillID(){
		int billID = -1;
		try {
			billID =  this.getBillDoc().getBillID();
			return billID;
		} catch (Throwable e) {
			// Any failure while reading the document is rethrown through BKException.dealEx, so
			// callers never get the -1 default.
			throw BKException.dealEx(e);
		}
		
	}
	@Override
	public FocusTraversalPolicy getFocusTraversalPolicy(){
		if(billForm!=null)
			return this.billForm.getFocusTraversalPolicy();
		return null;
	}
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
	    return false;
	}
	public void setVisible(boolean b){
		_visible = b;
	}
	
	@Override
	public boolean isFormVisible() {
		return _visible;
	}
	/**
	 * These component-style methods do nothing. Painting, sizing and layout belong to the host
	 * component, and toHostComponent returns null here.
	 */
	public Font getFont(){ return null; }
	public void add(Component co,CellConstraints c){}
	public void setSize(Dimension d){}
	public void setPreferredSize(Dimension d){}
	public void updateUI(){}
	public void paint(Graphics g){}
	
	public void repaint(long tm,int x,int y,int width,int height){}
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(this.getMetaKey()).append(":");
		sb.append(super.toString());
		return sb.toString();
	}
	
	public void repaint(){
		
	}
	public void validate(){
		
	}
	public void revalidate(){
		
	}
	/**
	 * WEB下布局
	 * */
	public void doBrowserLayout() {
		if (this.billForm==null) return;
		boolean doBrowser = false;
		
		for (IBillFormPanel panel : (Collection<IBillFormPanel>) this.billForm.getPanelContainer().getAllPanel().values()) {
			if (panel instanceof BillFormPanel) {
				doBrowser = ((BillFormPanel)panel).doBrowserLayout();
				// This flag is sticky. Once any BillFormPanel reports true it stays true, though
				// every panel is still laid out.
				if (!this.doBrowserLayout)
					this.doBrowserLayout = doBrowser; // 缓存
			}
		}
	}
	
	@Override
	public JComponent toHostComponent() {
		return null;
	}
	
	public static class BillUITimerAction implements ITimerAction{	
		private int _timerID;
		private String _action = "";
		private BillUIForm _uiForm = null;
		private int _taskKey = 0;
		
		BillUITimerAction(BillUIForm uiForm, String action, int taskKey){
			_uiForm = uiForm;
			_action = action;	
			_taskKey = taskKey;
		}
		
		void setTimerID(int timerID){ _timerID = timerID; }		
		int getTimerID(){ return _timerID; }
		int getTaskKey(){return _taskKey;}
		
		@Override
		public void doAction() throws Throwable {
			// An empty action, or a form with no viewer, makes the timer tick do nothing.
			// Otherwise the action text is evaluated as a UI expression.
			if(_action.isEmpty()||_uiForm==null||_uiForm.getBillViewer()==null){
				return;
			}
			_uiForm.getBillViewer().evaluateUIExp(_action);
		}
		
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////
	//
	// 事件响应类 Handle
	// 
	// ////////////////////////////////////////////////////////////////////////////////////////
	class Handle implements BillFormListener{
		@Override
		public void buttonClicked(final String name) {
	    	try {
	    		// Handlers run through the debug thread manager. If its class cannot be loaded,
	    		// the error is only logged and the click is dropped.
	    		DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow(name + " buttonClicked", getBillViewer()) {					
					@Override
					public void runNoThrows() {
						buttonClicked_(name);						
					}
				});				
	    	}catch(java.lang.NoClassDefFoundError e){
	    		DebugUtil.error(e);
	    	}
	    }		
		public void buttonClicked_(final String name) {
			try{
                BillMetaField metaFld = null;
                // A name that parses as a grid cell index makes that grid, row and column active
                // before the field is taken. Any other name is looked up as a head field.
                GridRowColIndex index= GridRowColIndex.getGridRowColIndex(name);
                
                // Holding the viewer lock keeps activation and the trigger together, so other
                // locked handlers cannot change the active grid or row in between.
                synchronized (billViewer) {
    				if(index!=null){
        		        activeGrid(index.gridIndex);
        		        pSetActiveRow(index.rowIndex);
        		        metaFld = pGetGridField(index.columnIndex);
    				}else{
    					metaFld = billViewer.getMetaTable().MetaFields.Item(name);			
    				}
    				ModUITrigger.processButtonClickTrigger(billViewer, metaFld);        				
				}
			}catch(Throwable e){
				App.showErrorBox(e);
			}
		}
		
		@Override
		public void unitChanged(final String name) {
			DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow(name + " unitChanged", getBillViewer()) {					
				@Override
				public void runNoThrows() {
					unitChanged_(name);						
				}
			});	
		}
		
		private void unitChanged_(String name) {
			DebugUtil.debug("unitChanged:"+name);
			// Changes are ignored while the form is absent or loading. Otherwise the head input is
			// committed before UI status and new-row checks run, so both see the committed value.
			if(billForm==null||mbLoading) return;
			eventLog.fine("BillUIForm unitChanged:" + name);
			try {
				pCommitLastInputHead(name);
	    		doWillSetUIStatus();
	    		doWillAddNewRow();
			}catch(Throwable e){
				App.showErrorBox(e);
			}			
		}	
		@Override
		public void unitChanging(String name) {
			
		}
		
		@Override
		public void keyEnter(final String name) {	
			DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow("keyEnter", getBillViewer()) {					
				@Override
				public void runNoThrows() {
					keyEnter_(name);						
				}
			});				
		}		
		public void keyEnter_(String name) {
			try{
				DebugUtil.debug(">BillUIForm.keyEnter");
				boolean bExit=false;
				GridRowColIndex newIndex=GridRowColIndex.getGridRowColIndex(name);
				BillMetaField oFld=null;
				IDictionary oDic=null;
				if (newIndex!=null){					

					Object vCurValue=billForm.getCellValue(newIndex.gridIndex, newIndex.rowIndex, newIndex.columnIndex);
					// A null cell value is treated as empty text.
					if(vCurValue==null) vCurValue="";
					synchronized (billViewer) {
						Env env=App.getEnv(billViewer);						
						activeGrid(newIndex.gridIndex);
						pSetActiveRow(newIndex.rowIndex);
						oFld = pGetGridField(newIndex.columnIndex);			
						if (oFld != null){
							BillMetaUIGridCell oGridCol=(BillMetaUIGridCell)oFld.ControlObj;
							// Lookup on Enter applies only to item-property fields with an item
							// field key, and only when the cell is enabled and is an edit or
							// edit-button cell.
							if(oFld.FieldType==EBillFieldType.ebftItemProp&&oFld.getItemFieldKey().length()>0){
							 	String sTips = "计算 " + billViewer.getBillDoc().getMetaTable().Caption + " "+ oFld.Caption +"字段的可编辑属性";
								if(billViewer.getUIExp().evaluateBoolean(oGridCol.EnabledWhen,sTips)&&(oGridCol.CellType==EGridColType.eGCT_EDIT||oGridCol.CellType==EGridColType.eGCT_EDITBUTTON)){
									 int itemID = VarUtil.toInt(getValue(oFld.getItemFieldKey()));
									 String sDicFlt=getDictFldFilter(oFld.getItemField(),newIndex.rowIndex);
									 String sCurValue=(String)vCurValue;
														
									 boolean fNodeExist= BillUIItemFormula.fCheckNodeExist(billViewer, oFld, itemID, sCurValue);
									 // When no node matches the typed text, a dictionary search by
									 // that text is tried only for code-like keys or NAME
									 // properties. Otherwise lookup stops.
									 if (!fNodeExist){
									 	if((oFld.Key.toUpperCase().indexOf("CODE")>-1||oFld.getItemPropKey().equalsIgnoreCase("NAME"))){
									 		oDic=BKDictionarys.getDictInstance(env, oFld.getItemKey(), "", sDicFlt, false);
									 		IFilterData filter = oDic.newFilter(sDicFlt);
									 		itemID = oDic.locate( sCurValue,oFld.getItemPropKey(), filter, oFld.getItemMatchMask());
									 	}else{
									 		bExit=true;
										}
									 }
									 else{
									 	bExit=true;
									 }
									 if(!bExit&&itemID>0){
										int curItemID=(Integer) getValue(oFld.getItemFieldKey());
										// The same item found again only refreshes the shown
										// property. A different item is stored as the new item ID
										// and may add a new row.
										if(curItemID==itemID){
								 			//更新显示属性的内容
											oDic=BKDictionarys.getDictInstance(env, oFld.getItemKey(), "", sDicFlt, false);
											IFilterData filter = oDic.newFilter(sDicFlt);
									 		Object v = oDic.getFieldValue(curItemID, oFld.getItemPropKey(), filter);
									 		setValue(oFld.Key, false,true,true,v);
										}else{
									 		setValue(oFld.getItemFieldKey(), true,true,true, Integer.valueOf(itemID));
									 		addNewRow(mlActiveGrid,  BillUIForm.this.getActiveRow());
										}
									}
								}								
							}
						}					
					}
					// KeyEnter holds several triggers separated by ";", evaluated in order after
					// the lookup. Afterwards the other detail rows are synced from this cell.
					if(oFld!=null&&oFld.KeyEnter!=null&&!oFld.KeyEnter.isEmpty()){
						String[] asTrig = oFld.KeyEnter.split(";");
						for(int i=0;i<asTrig.length;i++){
							billViewer.getUIExp().evaluate(oFld, EControlProperty.epKeyEnter,asTrig[i],"");
						}
					}
					pSetOtherDtlSame(newIndex.gridIndex,newIndex.rowIndex,newIndex.columnIndex);
				}
				else{//表头
					oFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(name);
					if(oFld!=null&&!oFld.KeyEnter.isEmpty()){
						String[] aTrig=StringUtil.split(oFld.KeyEnter, ";");
						for(int i=0;i<aTrig.length;i++){
							billViewer.getUIExp().evaluate(oFld, EControlProperty.epKeyEnter, aTrig[i], "");
						}
					}
				}
			}catch(Throwable e){
				App.showErrorBox(e);			
			}
		}
	
		@Override
		public void transferFocus(String name) {
			uiTransferFocus();
		}
		
		@Override
		public void cltDblClick(final String name) {
			DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow(name + " controlDoubleClick", getBillViewer()) {					
				@Override
				public void runNoThrows() {
					pCltDblClick(name);						
				}
			});				
		}

		@Override
		public void cltRClick(String name) {
			// A right-click on a head field goes straight to the grid right-click handling. In a
			// grid, select fields get the selection menu instead.
			try{
	            GridRowColIndex newIndex=GridRowColIndex.getGridRowColIndex(name);
	            if (newIndex==null){
	            	BillMetaField oFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(name);
	            	if (oFld!=null){
	            		BillUIAscend.GridRightClick(billViewer.getBillUIForm(),billViewer, oFld);							
	            	}
	                return;
	            }
	            synchronized (billViewer) {					
	            	BillMetaField oFld = pGetGridField(newIndex.columnIndex);
					if (oFld!=null){
						if (oFld.FieldType==EBillFieldType.ebftSelect){
							pSelPopMenu(billViewer,oFld);
						} else {
				            BillUIAscend.GridRightClick(billViewer.getBillUIForm(),billViewer, oFld);
						}
					}				
				}
			}catch(Throwable e){
				App.showErrorBox(e);
			}
			
		}
		
		class EMenuItems extends AbstractEnum{
			/**
			 * These values are passed to selectAll to choose the action.
			 */
			public static final int menuSelectAll = 1;
			public static final int menuReSelect = 2;
			public static final int menuDeSelectAll = 3;
			public static final int menuCancelSelect = 4;
		}
		
		class MenuActionListener implements ActionListener{
			int _selectedItem;
			BillViewer _ui = null;
			BillMetaField _field = null;
			public MenuActionListener(BillViewer ui,BillMetaField fld,int selectedItem){
				_ui = ui;
				_selectedItem = selectedItem;
				_field = fld;
			}
			@Override
			public void actionPerformed(ActionEvent arg) {
				selectAll(_field,_selectedItem);
			}
			
		}
		
        private void pSelPopMenu(BillViewer ui,BillMetaField oFld){
        	JPopupMenu popupMenu = new JPopupMenu();
        	JMenuItem selectAllMenu = new JMenuItem(App.t(getMetaKey(), "全选"));
        	JMenuItem reSelectMenu = new JMenuItem(App.t(getMetaKey(), "反选"));
        	JMenuItem deSelectAllMenu = new JMenuItem(App.t(getMetaKey(), "全不选"));
        	JMenuItem cancelSelectMenu = new JMenuItem(App.t(getMetaKey(), "取消"));
        	popupMenu.add(selectAllMenu);
        	popupMenu.add(reSelectMenu);
        	popupMenu.add(deSelectAllMenu);
        	popupMenu.add(cancelSelectMenu);
        	selectAllMenu.addActionListener(new MenuActionListener(ui,oFld,EMenuItems.menuSelectAll));
        	reSelectMenu.addActionListener(new MenuActionListener(ui,oFld,EMenuItems.menuReSelect));
        	deSelectAllMenu.addActionListener(new MenuActionListener(ui,oFld,EMenuItems.menuDeSelectAll));
        	cancelSelectMenu.addActionListener(new MenuActionListener(ui,oFld,EMenuItems.menuCancelSelect));
        	
        	popupMenu.setEnabled(true);      	
        	BillFormGrid2 grid = ui.getBillForm().getGrid(ui.getActiveGrid());  
        	// The menu is shown at the mouse position over the active grid. Nothing is shown if
        	// that grid is missing or the mouse is outside it.
        	if(grid==null||grid.getMousePosition()==null) return;
        	if(grid.getMousePosition()!=null) popupMenu.show(grid.toHostComponent(),grid.getMousePosition().x,grid.getMousePosition().y);
        }
		
		@Override
		public void dicBrowseButtonClick(int grid, int row, int col,RefParameter<Integer> result) {
			
			
		}
		@Override
		public void dicBrowseButtonClick(String name,RefParameter<Integer> result) {
			try {
				synchronized (billViewer) {					
					// On failure the error is shown and result is left unchanged.
					result.setValue(pDicBrowse(name,false,false));
				}
			} catch (Throwable e) {
				App.showErrorBox(e);
			}
		}
		
		@Override
		public Object popupDicBrowse(int grid, int row, int col,
				Integer[] ids, String sFilter, String sBlurInput) {
			throw new RuntimeException("TODO billuiform popupDicBrowse grid");
		}
		@Override
		public Object popupDicBrowse(String name,Integer[] ids, String sFilter, String sBlurInput) {
			try {
				synchronized (billViewer) {					
					return pPopupDicBrowse(name,ids, sFilter, sBlurInput,false);	
				}
			} catch (Throwable e) {
				App.showErrorBox(e);
				// Errors are shown to the user, and callers get null here and an empty array from
				// blurQuery, never an exception.
				return null;
			}
		}
		@Override
		public Integer[] blurQuery(int grid, int row, int col,
				IBlurQuery queryExecutor, String blurInput) {
			throw new RuntimeException("TODO billuiform blurQuery grid");
		}
		@Override
		public Integer[] blurQuery(String name,IBlurQuery queryExecutor, String blurInput) {
			try {				
				return pBlurQuery(name,queryExecutor,blurInput);	
			} catch (Throwable e) {
				App.showErrorBox(e);
				return new Integer[0];
			}
		}
		@Override
		public void editButtonClick(int grid, int row, int col) {
			
		}
	}

}
