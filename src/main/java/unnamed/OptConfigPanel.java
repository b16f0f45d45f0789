/*
 * Swing panel for editing a bill's operations across five tabs. The first two tabs hold UI
 * operations and sub-operations, each a manager grid beside a config pane, joined by an
 * OptManagerDelegate. The last three tabs hold extended formulas, form statuses and UI operation
 * groups, each a grid owned by a BillFormGridController. Edits on the first two tabs run as
 * commands on commandQueue with this panel as callback, and callbacks such as newOpt, delectOpt
 * and the key setters pick a delegate by grid index. Edits on the other tabs go through the
 * controller's dispatcher, and the collect methods read those grids back into metadata
 * collections.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaExpFormulaCollection;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOptGroup;
import com.vellelia.myerp.billmeta.BillMetaUIOptGroupCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;
import com.vellelia.myerp.uicontroldesign.opt.IOptCallBack;
import com.vellelia.myerp.uicontroldesign.opt.IOptCmdCallBack;
import com.vellelia.myerp.uicontroldesign.opt.IOptManageCallBack;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public final class OptConfigPanel extends JPanel implements IBaseCmdCallback, IOptCallBack, IOptCmdCallBack, IOptManageCallBack { 

	
    public final void addOpt(boolean isSubOpt) {
        // the first two tabs hold the operation grids, the rest the formula grids
        if (this.tabbedPane.getSelectedIndex() < 2) {
        	XMLPropertyBagBaseObject obj = null;
            OptManagerDelegate gridPane = this.selectedGridPanel;
            // rowIndex is the delegate's grid index as set in the constructor: 0 for UI
            // operations, 1 for sub-operations.
            int grid = gridPane.rowIndex;
            if (grid == 0) {
                // A sub-operation starts as a deep copy of the selected operation; otherwise a new
                // empty operation is used.
                if (isSubOpt) {
                    obj = ((BillMetaUIOpt)this.selectedGridPanel.getOpt()).deepClone();
                }
                else {
                    obj = new BillMetaUIOpt();
                }
                
                // The default key is picked before the command runs, so it does not clash with any
                // key already in uiOpts.
                this.assignNewKey(obj, 0);
                
                ((BillMetaUIOpt)obj).Caption = "新增界面操作";
            }
            else if (grid == 1) {
        		if (isSubOpt) {
        			obj = ((BillMetaOpt)this.selectedGridPanel.getOpt()).deepClone();
        		}
        		else {
        			// Only a fresh sub-operation gets the default program id; a clone keeps the
        			// one from its source.
        			obj = new BillMetaOpt();
                    ((BillMetaOpt)obj).OptProgID = "BillUILib.CBillStock";
        		}
        		
        		this.assignNewKey(obj, 1);
            }
            
            // The add is not applied to the grid directly: it goes to commandQueue as an
            // OptCommand, with this panel as the callback.
            OptCommand cmd = new OptCommand(obj,-1,grid,true,this);
            this.commandQueue.doCommand(cmd, this);
            
            return;
        }
        
        // Tabs from index 2 map to formManager.grids by subtracting 2, so tab 3 (form statuses)
        // uses grids[1].
        int page = this.tabbedPane.getSelectedIndex();
        GridRowCommand cmd = new GridRowCommand(this.formManager.grids[page - 2],page - 2,-1,true,isSubOpt,this.formManager);
        this.formManager.dispatcher.doCommand(cmd, this.formManager.cmdCallback);
    }
    
    
    /**
     * Tries the suffixes 1, 2, 3 and so on, and stores the first key its collection lacks: with
     * NewUIOptKey1 and NewUIOptKey2 present, type 0 assigns NewUIOptKey3. type must be 0 (checked
     * against uiOpts) or 1 (checked against subOpts), as addOpt passes; only those branches leave
     * the loop.
     */
    private void assignNewKey(Object obj,int type) {
        int nameIndex = 1;
        while (true) {
            if (type == 0) {
                String key = "NewUIOptKey"+nameIndex;
                BillMetaUIOpt o = this.uiOpts.Item(key);

                if (o == null) {
                	((BillMetaUIOpt)obj).Key = key;
                	break;
                }
            }
            else if (type == 1) {
            	String key = "NewSubOptKey"+nameIndex;
            	BillMetaOpt o = this.subOpts.Item(key);
            	
            	if (o == null) {
            		((BillMetaOpt)obj).Key = key;
            		break;
            	}
            }
            
            nameIndex ++;
        }
    }
    

    /**
     * grid picks the delegate: 0 for UI operations, 1 for sub-operations.
     */
    @Override
    public final void delectOpt(int rowKey, int grid) {
        this.gridPanels[grid].deleteRow(rowKey);
    }
    

    @Override
    public final BillMetaUIOptCollection getUIOpts() {
        return this.uiOpts;
    }
    

    @Override
    public final BillMetaOptCollection getSubOpts() {
        return this.subOpts;
    }


    /**
     * Returns whatever the chosen delegate's insertRow reports for the new row.
     */
    @Override
    public final int newOpt(int rowKey, int grid, Object o) {
        return this.gridPanels[grid].insertRow(rowKey, o);
    }
    

    @Override
    public final void OptPropertyChange(EMetaOptProperty property, Object value, int grid) {
        // The command captures the selected delegate's current row and operation at the moment of
        // the change.
        OptPropertyCmd cmd = new OptPropertyCmd(this,this.selectedGridPanel.getSelectRowIndex(),property,value,this.selectedGridPanel.getOpt(),this);
        this.commandQueue.doCommand(cmd, this);
    }
    

    @Override
    public final void refreshManagerPane() {
        if (this.selectedGridPanel != null) {
            this.selectedGridPanel.repainGrid();
        }
    }
    

    @Override
    public final void refreshPropertyPane() {
        if (this.selectedGridPanel != null) {
            // Reloads the selected delegate from the key of its current row.
            this.selectedGridPanel.load(this.selectedGridPanel.getCurrRowOptKey());
        }
    }
    

    /**
     * Clears both operation delegates, then refills and repaints every grid the controller owns.
     */
    public final void resetPanels() {
        for (int i=0;i<this.gridPanels.length;i++) {
            this.gridPanels[i].resetManager();
            this.gridPanels[i].reset();
        }
        BillFormGridController manager = this.formManager;
        manager.fillGridRows();
        manager.refreshAllGridRows();
    }
    

    @Override
    public final void selectTableChanged(String key, int grid) {
        // Clearing before loading keeps no values of the previously shown row.
        if (this.selectedGridPanel != null) {
            this.selectedGridPanel.reset();
            this.selectedGridPanel.load(key);
        }
    }
    

    @Override
    public final void setSubOptKey(int oldKey, Object newKey) {
        // Column 0 of the sub-operation grid holds the key.
        this.gridPanels[1].setGridValue(oldKey,0,newKey);
        this.gridPanels[1].repainGrid();
    }
    

    @Override
    public final void setUIOptCaption(int rowIndex, Object caption) {
        // Column 1 of the UI operation grid holds the caption, and column 0 holds the key, as
        // setUIOptKey uses.
        this.gridPanels[0].setGridValue(rowIndex,1,caption);
        this.gridPanels[0].repainGrid();
    }
    

    @Override
    public final void setUIOptKey(int rowKey, Object newKey) {
        this.gridPanels[0].setGridValue(rowKey,0,newKey);
        this.gridPanels[0].repainGrid();
    }


    public OptConfigPanel(final IBaseCmdCallback callback, BillMetaUIOptCollection uiOpts, BillMetaOptCollection subOpts,OptConfigDesignPane designPane) {
        this.parentCallback = callback;
        this.uiOpts = uiOpts;
        this.subOpts = subOpts;
        this.context = designPane;

        this.setLayout(new FormLayout("fill:300px:grow", "fill:0px:grow"));

        this.commandQueue = new UndoRedoManager();
        // formManager must exist before the tabs are built, since the last three tabs show its
        // grids; it shares commandQueue with this panel.
        this.formManager = new BillFormGridController(this.commandQueue,this);
        
        this.tabbedPane = new JTabbedPane();
        OptManagerPanel2 manager = new OptManagerPanel2(this,this);
        OptConfigPane2 configPane = new OptConfigPane2(this,this);

        JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, manager, configPane);
        pane.setDividerLocation(300);
        
        // Delegate indexes follow tab order: 0 for UI operations, 1 for sub-operations.
        this.gridPanels[0] = new OptManagerDelegate(manager,configPane,0);
        // The first tab is selected at start, so the UI operation delegate starts as the selected
        // one.
        this.selectedGridPanel = this.gridPanels[0];
        
        this.tabbedPane.add("界面操作配置",pane);

        SubOptPanel subManager = new SubOptPanel(this,this);
        OptConfigPane3 subConfigPane = new OptConfigPane3(this,this);

        pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, subManager, subConfigPane);
        pane.setDividerLocation(300);
        
        this.gridPanels[1] = new OptManagerDelegate(subManager,subConfigPane,1);
        this.tabbedPane.add("子操作配置",pane);
        
        // This tab order fixes the mapping used by addOpt and stopEditing: tabs 0 and 1 are the
        // operation tabs, and tabs 2 to 4 map to grids[0] to grids[2].
        this.tabbedPane.add("扩展公式配置",this.formManager.grids[0].toHostComponent());
        this.tabbedPane.add("表单状态配置",this.formManager.grids[1].toHostComponent());
        this.tabbedPane.add("界面操作组配置",this.formManager.grids[2].toHostComponent());
        
        this.tabbedPane.addChangeListener(new TabChangeListener(this));
        
        this.tabbedPane.getSelectedIndex();
        this.add(this.tabbedPane,new CellConstraints(1,1,1,1));
        
        // Runs only after both delegates exist, and selects row 1 of the UI operation grid.
        this.selectedGridPanel.setSelectRow(1);
    }


    @SuppressWarnings("unchecked")
	public final BillMetaExpFormulaCollection collectFormulas() {
        BillFormGridController manager = this.formManager;
        BillMetaExpFormulaCollection formulas = new BillMetaExpFormulaCollection();
        BillFormGrid2 grid = manager.grids[0];
        BillFormTableModel2 model = grid.getModel();
        
        for (int row=1;row<grid.getRowCount();row++) {
        	BillMetaExpFormula formula = new BillMetaExpFormula();
        	formula.Key = VariantConvertor.toString(model.getValueAt(row,1));
        	formula.Formula = VariantConvertor.toString(model.getValueAt(row,3));
        	formula.Description = VariantConvertor.toString(model.getValueAt(row,5));
        	formula.para = VariantConvertor.toString(model.getValueAt(row, 2));
        	formulas.Add(formula);
        }
        
        return formulas;
    }

    @SuppressWarnings("unchecked")
	public final BillMetaStatusCollection collectStatuses() {
        BillFormGridController manager = this.formManager;
        BillMetaStatusCollection statuses = new BillMetaStatusCollection();
        BillFormGrid2 grid = manager.grids[1];
        BillFormTableModel2 model = grid.getModel();

        for (int row = 1; row < grid.getRowCount(); row++) {
            BillMetaStatus status = new BillMetaStatus();
            status.Key = VariantConvertor.toString(model.getValueAt(row,1));
            status.Caption = VariantConvertor.toString(model.getValueAt(row,2));
            status.Value = VariantConvertor.toInt(model.getValueAt(row,3));
            statuses.Add(status);
        }
        
        return statuses;
    }

    @SuppressWarnings("unchecked")
	public final BillMetaUIOptGroupCollection collectUIOptGroups() {
        BillFormGridController manager = this.formManager;
        BillMetaUIOptGroupCollection groups = new BillMetaUIOptGroupCollection();
        BillFormGrid2 grid = manager.grids[2];
        BillFormTableModel2 model = grid.getModel();

        for (int row=1;row<grid.getRowCount();row++) {
        	BillMetaUIOptGroup group = new BillMetaUIOptGroup();
        	group.setKey(VariantConvertor.toString(model.getValueAt(row,1)));
        	// Column 2 holds the group's UI operation keys as one string, passed to setUIOptKeys
        	// with ";" as the separator, for example "save;print".
        	group.setUIOptKeys(VariantConvertor.toString(model.getValueAt(row,2)),";");
        	groups.Add(group);
        }
        
        return groups;
    }
    
    
    @Override
    public final void updateCmdStatus() {
        // Status updates pass straight through to the owner's callback.
        this.parentCallback.updateCmdStatus();
    }    

    
    public final void stopEditing() {
    	// Only the two operation tabs have a delegate to stop; the grids on the other tabs are not
    	// touched.
    	if (this.tabbedPane.getSelectedIndex() < 2) {
    		this.selectedGridPanel.stopEditing();
    	}
    }    
    
    
    /**
     * Shared with formManager; addOpt and OptPropertyChange send their commands here.
     */
    UndoRedoManager commandQueue = null;
    
    BillFormGridController formManager = null;
    OptConfigDesignPane context = null;

    
    IBaseCmdCallback parentCallback = null;    
    /**
     * Holds exactly two entries, both filled in the constructor.
     */
    OptManagerDelegate[] gridPanels = new OptManagerDelegate[2];
    /**
     * Starts as gridPanels[0]; addOpt, the property methods and the refresh methods act on it.
     */
    OptManagerDelegate selectedGridPanel = null;

    JTabbedPane tabbedPane = null;    
    /**
     * assignNewKey searches uiOpts and subOpts for free keys, and getUIOpts and getSubOpts return
     * them.
     */
    public BillMetaUIOptCollection uiOpts = null;
    public BillMetaOptCollection subOpts = null;
}
