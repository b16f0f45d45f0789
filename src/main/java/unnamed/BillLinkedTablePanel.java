/*
 * Edits the extension formulas, trace entries, timer tasks and operation trees of one bill table
 * in the designer, and for bill tables also the ledger's field list. The table and optional view
 * table are set first. loadTable then copies their data into seven grids, and commitToTable writes
 * the grid contents back into the same table objects. Every grid sits in the grids array at its
 * gridIndex, so callbacks that carry an index reach the right grid. Cell edits reported through
 * unitChanged become undoable commands in CommandHistory. Row adds, moves and level changes on the
 * operation and field grids only set the dirty flag. Both feed hasPendingChanges and the toolbar
 * state.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaAscends;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaExpFormulaCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTimerTask;
import com.vellelia.myerp.billmeta.BillMetaTimerTasks;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

// 单据表属性面板
public final class BillLinkedTablePanel extends JPanel implements IBaseCmdCallback, BillFormUnitListener
{
    /**
     * Main design pane; getDesignCallback delegates to it.
     */
    private BillDesignMainPane designPane = null;
    /**
     * Host designer pane. buttonClicked takes the linked table key and meta fields from it for the
     * expression dialog, and updateCmdStatus calls its notifyModified after every state change.
     */
    private BillFormDesignPane designHost = null;
    
	/**
	 * Set by setTable. loadTable reads this object, and commitToTable writes the grids back into
	 * it in place and returns it.
	 */
	private BillMetaLinkedTable table = null;   // 编辑对象
	/**
	 * Catalogue of all operations from the design metadata. loadOperations re-reads it on every
	 * call before filtering, so the search list follows the current metadata.
	 */
	private BillMetaUIOptCollection uiOptions = null;    
	/**
	 * Ledger table paired with the bill. It may be null, and then the ledger operation tree and
	 * the field list are neither filled by loadTable nor saved by commitToTable.
	 */
	private BillMetaLinkedTable viewTable = null;

	/**
	 * Set by the structural edits that bypass cmdManager (adding, removing, moving or re-levelling
	 * tree rows) and cleared by loadTable. It stays set until markDirty(false), whatever the undo
	 * history does.
	 */
	private boolean dirty = false;   // 是否修改了表

    /**
     * Most recent command. Each toolbar dispatch or cell edit replaces it before handing it to
     * cmdManager.
     */
    IBaseCmd command = null; 
    /**
     * Static and never changed in this class, so all panels share it. addTimerTaskRow adds the
     * grid row count to it to propose a task key.
     */
    private static int taskKeyBase = 1000;
    
    /**
     * Toolbar created with this panel as owner; updateCmdStatus switches its undo and redo
     * buttons.
     */
    private DesignToolBarPanel3 commandBar = null;
    /**
     * loadTable rebuilds its tabs, so positions depend on the table type: 0 formulas, 1 trace, 2
     * operations, 3 ledger for bill tables only, and timer tasks last.
     */
    JTabbedPane tabs = null;
    
    // 标签 tab 
    private JPanel expFormulaPanel = null;
    private JPanel tracePanel = null;
    private JPanel operationPanel = null;
    private JPanel ledgerPanel = null;
    private JPanel timerPanel = null;
    
    // 操作 tab 
    BillFormGrid2 opListGrid = null;
    
    private JButton addButton = null;
    /**
     * Remove, up, down, upgrade and downgrade start disabled. activeRowChange enables them once a
     * row of an editable grid becomes active, while add stays enabled.
     */
    private JButton removeButton = null;
    private JButton upButton = null;
    private JButton downButton = null;
    
    /**
     * Package-visible. Besides activeRowChange, updateLevelButtons also switches these two.
     */
    JButton upgradeButton = null;
    JButton downgradeButton = null;
    
    private JButton findButton = null;
    private JButton showAllButton = null;
    JTextField searchField = null;
    /**
     * Operation tree for the bill state (grid index 2), saved into table.sUIOptKey. ledgerOpGrid
     * (index 3) plays the same role for the view table.
     */
    BillFormGrid2 formOpGrid = null;
    private BillFormGrid2 ledgerOpGrid = null;
    
    JTabbedPane operationTabs = null;
    /**
     * Shared column descriptors. The same instance is passed to insertColumn for every label or
     * checkbox column built in this panel.
     */
    private BillFormColInfo labelColInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
    private BillFormColInfo checkColInfo = new BillFormColInfo("", "", EControlType.etCHECKBOX, null, null);

    // 注释 tab 
    JTextArea formNoteArea = null;
    
    // 序时簿 tab 
    private JTextPane sourceTextPane = null;
    /**
     * Ledger field list, grid index 5. Column 0 holds the caption and column 1 the field key,
     * below header row 0.
     */
    BillFormGrid2 fieldGrid = null;
    
    // 内置功能
    CommandHistory cmdManager = null;                 // 命令管理器
    /**
     * True only while loadTable refills the grids.
     */
    boolean loading = false;
    /**
     * Slots: 0 formulas, 1 trace, 2 bill operations, 3 ledger operations, 4 operation catalogue, 5
     * ledger fields, 6 timer tasks. buildUI fills all seven.
     */
    BillFormGrid2[] grids = new BillFormGrid2[7];   // 所有表格, 索引值即 GridIndex
    BillFormGrid2 expFormulaGrid = null;
    BillFormGrid2 ascendGrid = null;
    BillFormGrid2 timerGrid = null;
    
    /**
     * Row last reported by activeRowChange for whichever grid was active, or -1 before any report.
     * dispatchCommand and moveFieldTo act on it.
     */
    int selectedRow = -1;
    /**
     * Index of the grid whose active row changed last. It starts at the formula grid.
     */
    int activeGrid = 0;
    /**
     * Maps each grid index to the last row selected in it; activeRowChange writes it.
     */
    HashMap activeRows = new HashMap();    // 各 grid 的 active row 

	// 单据表属性面板
	public BillLinkedTablePanel(BillDesignMainPane designPane, BillFormDesignPane designHost)
	{
		this.designPane = designPane;
		this.designHost = designHost;
		this.uiOptions = BillDesignSetting.getMetaData().getUIOptCollection();
		// buildUI creates every grid and panel, but no tab is shown until loadTable adds them.
		buildUI();
	}
    
    /**
     * 将字段加入序时簿字段列表
     * @param key 字段标志 
     * @param caption 字段名称 
     */
    public final void addField(String key, String caption)
    {
        // Only keys that the view table defines are accepted, and nothing happens without a view
        // table. There is no duplicate check, so adding the same key twice appends two rows.
        if ((this.viewTable != null) && this.viewTable.MetaFields.exists(key)){
            int iRow = this.fieldGrid.insertRow(-1, true);
            this.fieldGrid.setCellValue(iRow, 0, caption);
            this.fieldGrid.setCellValue(iRow, 1, key);
        }
    }
    
    /**
     * 将字段从序时簿字段列表中移除
     * @param key 字段标志 
     */
    public final void removeField(String key)
    {
        if (this.viewTable != null){
        	// The key comparison is case-insensitive, and only the first matching row is removed.
        	for (int i = 1; i < this.fieldGrid.getRowCount(); i++) {// 第0行为表头
        		String tmp = VariantConvertor.toString(this.fieldGrid.getModel().getValueAt(i, 1));
        		if (tmp.equalsIgnoreCase(key)) {
        			this.fieldGrid.removeRow(i);
        			break;
        		}
        	}
        }
    }
    
    // 提交到表
    public final BillMetaLinkedTable commitToTable()
    {
        // Each collection is cleared and refilled from the extended data stored in column 0 of
        // each row, so deleted rows drop out. A missing collection is created only when its grid
        // has more than the header row.
        BillMetaLinkedTable table = this.table;
        
        // 扩展公式
        BillMetaExpFormulaCollection expFunctions = table.expFunctions;
        // The trailing blank row that loadTable always adds makes the count at least 2. Any loaded
        // grid therefore creates an empty collection even when the table had no formulas.
        if ((expFunctions == null) && (this.expFormulaGrid.getRowCount() > 1)){
        	expFunctions = new BillMetaExpFormulaCollection();
        	table.expFunctions = expFunctions;
        }
        if (expFunctions != null){
        	expFunctions.Clear();
            for (int i = 1; i < this.expFormulaGrid.getRowCount(); i++){   // 第0行是表头
                String tmpKey = VariantConvertor.toString(this.expFormulaGrid.getModel().getValueAt(i, 1));
                if (tmpKey.length() > 0){      // 跳过空标志的行
                	// For loaded rows this is the table's own formula object; for new rows it is
                	// the fresh one addExpFormulaRow attached.
                	BillMetaExpFormula expFormula = (BillMetaExpFormula)this.expFormulaGrid.getModel().getExtendedData(i, 0);
                	expFunctions.add(expFormula);
                }
            }
        }
        
        // 追溯信息
        BillMetaAscends ascends = table.MetaAscends;
        if ((ascends == null) && (this.ascendGrid.getRowCount() > 1)){
        	ascends = new BillMetaAscends();
        	table.MetaAscends = ascends;
        }
        if (ascends != null){
            ascends.Clear();    
            for (int i = 1; i < this.ascendGrid.getRowCount(); i++){   // 第0行是表头
                String tmpKey = VariantConvertor.toString(this.ascendGrid.getModel().getValueAt(i, 1));
                if (tmpKey.length() > 0){      // 跳过空标志的行 
                    BillMetaAscend ascend = (BillMetaAscend)this.ascendGrid.getModel().getExtendedData(i, 0);
                    ascends.add(ascend);
                }
            }
        }
        
        // 定时任务
        BillMetaTimerTasks timerTasks = table.MetaTimerTasks;
        if ((timerTasks == null) && (this.ascendGrid.getRowCount() > 1)){
        	timerTasks = new BillMetaTimerTasks();
        	table.MetaTimerTasks = timerTasks;
        }
        if (timerTasks != null){
            timerTasks.Clear();
            for (int i = 1; i < this.timerGrid.getRowCount(); i++){   // 第0行是表头
                String tmpTaskKey = VariantConvertor.toString(this.timerGrid.getModel().getValueAt(i, 1));
                String tmpAction = VariantConvertor.toString(this.timerGrid.getModel().getValueAt(i, 3));
                // The trailing blank row always carries a generated task key, so its empty action
                // is what keeps it out. Example: a row with key 1003 and no action is skipped.
                if ((tmpTaskKey.length() > 0) && (tmpAction.length() > 0)){      // 跳过标志或事件为空的行 
                	BillMetaTimerTask timerTask = (BillMetaTimerTask)this.timerGrid.getModel().getExtendedData(i, 0);
                	timerTasks.Add(timerTask);
                }
            }
        }
        
        // 操作
        table.sUIOptKey = BillOptPanel.serializeOptKeys(this.formOpGrid);    // 单据状态下的操作
        if (this.viewTable != null){
            this.viewTable.sUIOptKey = BillOptPanel.serializeOptKeys(this.ledgerOpGrid);    // 序时簿状态下的操作
        }
        
        // 序时簿字段列表
        if (this.viewTable != null){
        	BillFormGrid2 grid = this.fieldGrid;
        	BillMetaLinkedTable viewTable = this.viewTable;
            String sFieldKeys = "";
            String sFixCellIDs = "";
            for (int i = 1; i < grid.getRowCount(); i++){
                Object sVal = grid.getModel().getValueAt(i, 1);
                // Each pass puts a ';' before the value, so keys A and B give ';A;B' and
                // ';FixCell_A;FixCell_B' before mid is applied.
                sFieldKeys = sFieldKeys + ";" + sVal;
                sFixCellIDs = sFixCellIDs + ";FixCell_" + sVal;
            }
            
            // With only the header row both strings stay empty, and the view table's existing
            // column keys are left unchanged.
            if (sFieldKeys.length() != 0){
                sFieldKeys = StringUtil.mid(sFieldKeys, 1);
                sFixCellIDs = StringUtil.mid(sFixCellIDs, 1);
                
                // 序时簿 Grid - 字段
                viewTable.getUIGrid(0).setColFieldKeys(sFieldKeys);
                // The same key list goes to the columns of the first UI grid and to the data row
                // of meta grid 0. Row 0 of that meta grid gets the FixCell_ ids for the fixed
                // column area.
                viewTable.MetaGrids.Item(0).getDataRow().setColFieldKeys(sFieldKeys);
               
                // 序时簿 Grid - 固定列区
                BillMetaUIGridRow r = viewTable.MetaGrids.Item(0).rows.Item(0);
                r.setColFieldKeys(sFixCellIDs);
            }
        }
        
        // The same instance that was given to setTable, now updated in place.
        return table;
    }
    
    public final boolean hasPendingChanges()
    {
        // True when there is any undoable cell edit, or when a structural edit set dirty.
        // loadTable clears both by replacing the history and calling markDirty(false).
        return (this.cmdManager.canUndo()) || (this.dirty);
    }
    
    final void markDirty(boolean dirty)
    {
        // It refreshes the toolbar and notifies the host on every call, even when the flag does
        // not change.
        this.dirty = dirty;
        updateCmdStatus();
    }
    
    // 分发工具条命令
    public final void dispatchCommand(int commandCode)
    {
        // Toolbar commands act only on the formula (0), trace (1) and timer (6) grids. With an
        // operation, catalogue or field grid active, they are ignored.
        if ((activeGrid != 1) && (activeGrid != 0) && (activeGrid != 6)) return;

        this.grids[activeGrid].gridEndEdit();    // 若有未完成的编辑先结束
        switch (commandCode){
            case 5:    // 撤消
                this.cmdManager.undo(this); break;
            case 6:    // 重做
            	this.cmdManager.redo(this); break;
            case 202:    // 插入行
                // activeRowChange sets activeGrid and selectedRow together, so the insert position
                // refers to a row of this grid.
                this.command = new GridInsertRowCmd(this.grids[activeGrid], activeGrid, selectedRow);
                cmdManager.execute(command, this); break;
            case 203:    // 删除行
            	// Deleting needs a reported row; -1 means no row has been selected yet.
            	if (this.selectedRow >= 0) {
            		this.command = new GridRowCommand2(this.grids[activeGrid], activeGrid, selectedRow);
	                cmdManager.execute(command, this);
            	}
            	break;
        }
    }
    
    // 扩展公式 - 添加行
    private int addExpFormulaRow()
    {
        // Appends a formula row, renumbers column 0 from the new row down, labels the button, and
        // gives a data row a fresh BillMetaExpFormula. The returned index is the next blank row
        // that loadTable fills.
        BillFormGrid2 grid = this.expFormulaGrid;

        int iLastRow = grid.getModel().insertRow(-1, true);
        for (int i = iLastRow; i < grid.getRowCount(); i++)    // 修改索引
            grid.setCellValue(i, 0, i);

        // Column 4 is the button column; buttonClicked edits column 3, the cell to its left.
        grid.setCellValue(iLastRow, 4, "公式输入"); // 公式输入按钮列
        
        // 单元数据
        if (iLastRow > 0){
        	BillMetaExpFormula expFormula = new BillMetaExpFormula();
            grid.getModel().setExtendedData(expFormula, iLastRow, 0);
        }

        return iLastRow;
    }
    

    /**
     * Appends a trace row preset to the detail grid location: GridIndex -99 in both column 3 and
     * the attached BillMetaAscend, and 'UIGrid' in column 4. 'UIGrid' is the key of the second
     * combo item that createAscendGrid defines.
     */
    private int addAscendRow()
    {
        int iLastRow = this.ascendGrid.getModel().insertRow(-1, true);
        if (iLastRow > 0){
            BillMetaAscend tmpAscend = new BillMetaAscend();
            tmpAscend.GridIndex = -99;
            tmpAscend.UILocation = EBillFieldLocation.ebflUIGrid;
            this.ascendGrid.getModel().setExtendedData(tmpAscend, iLastRow, 0);
        }
        
        // 修改索引
        for (int i = iLastRow; i < this.ascendGrid.getRowCount(); i++)
            this.ascendGrid.setCellValue(i, 0, i);

        // 位置: UIGrid
        this.ascendGrid.setCellValue(iLastRow, 3, -99);
        this.ascendGrid.setCellValue(iLastRow, 4, "UIGrid");
        
        // 公式输入按钮
        this.ascendGrid.setCellValue(iLastRow, 8, "公式输入");
        this.ascendGrid.setCellValue(iLastRow, 10, "公式输入");
        return iLastRow;
    }
    

    private int addTimerTaskRow()
    {
        int iLastRow = this.timerGrid.getModel().insertRow(-1, true);
        for (int i = iLastRow; i < this.timerGrid.getRowCount(); i++)
            this.timerGrid.setCellValue(i, 0, i);
        
        // The count includes the header and the new row. Example: after clearGrid only the header
        // remains, the insert makes 2 rows, so the first key is 1002 and the next 1003.
        int TaskKey = taskKeyBase + this.timerGrid.getRowCount();
        this.timerGrid.setCellValue(iLastRow, 1, TaskKey);
        // Columns 4 and 6 are the buttons for the Action cell (3) and the AutoStart cell (5).
        this.timerGrid.setCellValue(iLastRow, 4, "公式输入"); // 任务事件
        // The default period is 30, and the header gives seconds as the unit.
        this.timerGrid.setCellValue(iLastRow, 2, 30);
        this.timerGrid.setCellValue(iLastRow, 6, "公式输入"); // 启动条件
        
        // 添加数据
        if (iLastRow > 0){
        	// The extended data mirrors the defaults just written to the cells; loadTable later
        	// replaces it for stored tasks.
        	BillMetaTimerTask timerTask = new BillMetaTimerTask();
            timerTask.TaskKey = TaskKey;
            timerTask.Period = 30;
           
            // 数据行
            this.timerGrid.getModel().setExtendedData(timerTask, iLastRow, 0);
        }

        return iLastRow;
    }
    
    public final IDesignCallback getDesignCallback()
    {
        return this.designPane.getCallback();
    }

    public final Component getCommandBar()
    {
        return this.commandBar; 
    }
    
    // 构造用户界面
    private void buildUI()
    {
        // Two layout rows: a 5-pixel spacer, then the tab pane filling the rest.
        this.setLayout(new FormLayout("fill:0px:grow", "fill:5px:none,fill:pref:grow"));
        
        // loadTable replaces it again, so undo history never spans two tables.
        this.cmdManager = new CommandHistory();
        this.commandBar = new DesignToolBarPanel3(this);
        this.tabs = new JTabbedPane();
        this.add(this.tabs, new CellConstraints(1, 2, 1, 1));
        
        this.expFormulaPanel = new JPanel();        
        // This must run before the host component is added, since it sets expFormulaGrid and
        // grids[0].
        createExpFormulaGrid();
        this.expFormulaPanel.setLayout(new FormLayout("fill:0px:grow", "fill:pref:grow"));
        this.expFormulaPanel.add(this.expFormulaGrid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
        
        this.tracePanel = new JPanel();
        this.createAscendGrid();
        this.tracePanel.setLayout(new FormLayout("fill:0px:grow", "fill:pref:grow"));
        this.tracePanel.add(this.ascendGrid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
       
        this.operationPanel = new JPanel();
        // Five layout columns: margin, catalogue panel, button column, operation tabs, margin.
        this.operationPanel.setLayout(new FormLayout("fill:4px:none,fill:0px:grow,fill:pref:none,fill:0px:grow,fill:4px:none", "fill:4px:none,fill:0px:grow,fill:4px:none"));
        // createGrid builds both operation trees with the same three columns. Each slot in grids
        // must match the gridIndex passed in, because callbacks index grids by it.
        this.formOpGrid = createGrid(2);
        this.grids[2] = this.formOpGrid;
        this.ledgerOpGrid = createGrid(3);
        this.grids[3] = this.ledgerOpGrid;
        
        JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:0px:grow", "fill:0px:grow,fill:50px:none"));
        panel1.add(this.formOpGrid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
        // Only the bill-state tree gets this grid action listener; ledgerOpGrid does not.
        this.formOpGrid.addGridActionListener(new RowChangeListener(this));
        
        this.formNoteArea = new JTextArea();
        panel1.add(new JScrollPane(this.formNoteArea), new CellConstraints(1, 2, 1, 1));
        
        this.operationTabs = new JTabbedPane();
        this.operationTabs.add("当前表单操作", panel1);
        this.operationTabs.add("序时簿操作", this.ledgerOpGrid.toHostComponent());
        
        JPanel panel2 = new JPanel();    // 操作选择
        {
            // Search Button 
            JPanel searchButtonPanel = panel2;
            {
                searchButtonPanel.setLayout(new FormLayout("fill:77px:none,fill:pref:grow,fill:8px:none,fill:84px:none,fill:8px:none,fill:84px:none", "fill:24px:none,fill:4px:none,fill:pref:grow,fill:4px:none,fill:20px:none"));
                searchButtonPanel.add(new JLabel("搜索操作名称"), new CellConstraints(1, 1, 1, 1));  
                this.searchField = new JTextField("");
                searchButtonPanel.add(this.searchField, new CellConstraints(2, 1, 1, 1));
                this.findButton = new JButton("查找");
                this.findButton.addActionListener(new SubmitTextAction(this));
                searchButtonPanel.add(this.findButton, new CellConstraints(4, 1, 1, 1));
                this.showAllButton = new JButton("显示全部");
                this.showAllButton.addActionListener(new ClearValueAction(this));
                searchButtonPanel.add(this.showAllButton, new CellConstraints(6, 1, 1, 1));
                
                // 全部操作列表
                {
                    // operation list grid 
                    ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
                    controlGrid.getGrid().setSpreadInfo(true, true);
                    controlGrid.getGrid().setAlterColor(false);
                    controlGrid.gridIndex = 4;
                    this.opListGrid = controlGrid.getGrid();
                    
                    BillFormTableModel2 dt = this.opListGrid.getModel();
                    dt.insertRow(-1, true);
                    dt.insertColumn(-1, this.labelColInfo);
                    dt.insertColumn(-1, this.labelColInfo);
                    dt.insertColumn(-1, this.labelColInfo);
                    dt.insertColumn(-1, this.labelColInfo);
                    double[] layout = { 60.0d, 0.33d, 0.33d, 0.34d };
                    String[] titles = { "序号", "操作名称列表", "标志(Key)", "子操作构成(SubOptKeys)" };
                    this.opListGrid = GridFactory.applyHeaders(this.opListGrid, titles, layout);
                    this.grids[4] = this.opListGrid;
                    // With an empty filter, loadOperations returns right after clearing, so the
                    // catalogue starts with only its header row.
                    this.loadOperations(this.opListGrid, ""); // 填充常规数据
                    // Spans all six layout columns and rows 3 to 5 of the search panel.
                    searchButtonPanel.add(this.opListGrid.toHostComponent(), new CellConstraints(1, 3, 6, 3));
                }
            }
            
            // Add/... Button
            JPanel panel3 = new JPanel();
            // Button rows alternate with 4-pixel gaps between two growing rows, so the six buttons
            // sit in rows 2 to 12 and are centred vertically.
            panel3.setLayout(new FormLayout("fill:4px:none,fill:pref:none,fill:4px:none", "fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:0px:grow"));
            this.addButton = new JButton("添加");
            this.addButton.addActionListener(new TabActionListener(this));
            this.removeButton = new JButton("移除");
            this.removeButton.setEnabled(false);
            this.removeButton.addActionListener(new RefreshListener2(this));
            this.upButton = new JButton("上移");
            this.upButton.setEnabled(false);
            this.upButton.addActionListener(new ReloadListener2(this));
            this.downButton = new JButton("下移");
            this.downButton.setEnabled(false);
            this.downButton.addActionListener(new RefreshAction2(this));

            this.upgradeButton = new JButton("升级");
            this.upgradeButton.setEnabled(false);
            this.upgradeButton.addActionListener(new LinkedTableReloadAction(this));
            this.downgradeButton = new JButton("降级");
            this.downgradeButton.setEnabled(false);
            this.downgradeButton.addActionListener(new ReloadActionListener3(this));
            panel3.add(this.addButton, new CellConstraints(2, 2, 1, 1));
            panel3.add(this.removeButton, new CellConstraints(2, 4, 1, 1));
            panel3.add(this.upButton, new CellConstraints(2, 6, 1, 1));
            panel3.add(this.downButton, new CellConstraints(2, 8, 1, 1));
            panel3.add(this.upgradeButton, new CellConstraints(2, 10, 1, 1));
            panel3.add(this.downgradeButton, new CellConstraints(2, 12, 1, 1));
            
            this.operationPanel.add(panel2, new CellConstraints(2, 2, 1, 1));      // 操作列表
            this.operationPanel.add(panel3, new CellConstraints(3, 2, 1, 1));    // 操作按钮
            this.operationPanel.add(this.operationTabs, new CellConstraints(4, 2, 1, 1));      // 操作面板 
        }
        this.operationPanel.repaint();
        
        this.ledgerPanel = new JPanel();
        this.ledgerPanel.setLayout(new FormLayout("fill:pref:grow,fill:16px:none,fill:90px:none,fill:16px:none,fill:pref:grow,fill:pref:none", "fill:20px:none,fill:pref:grow,fill:19px:none,fill:16px:none,fill:19px:none,fill:16px:none,fill:19px:none,fill:pref:grow,fill:19px:none"));
		// 序时簿字段列表
        {
            ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
            controlGrid.getGrid().setSpreadInfo(true, true);
            controlGrid.getGrid().setAlterColor(false);
            // Grid index 5 is the one isEditableGrid accepts for the field list.
            controlGrid.gridIndex = 5; 
            this.fieldGrid = controlGrid.getGrid();
            this.grids[5] = this.fieldGrid;
            
            BillFormTableModel2 dt = this.fieldGrid.getModel();
            dt.insertRow(-1, true);
            dt.insertColumn(-1, this.labelColInfo);
            dt.insertColumn(-1, this.labelColInfo);
            String[] titles = { "字段名称", "字段标志" };
            double[] layout = { 0.5d, 0.5d };
            this.fieldGrid = GridFactory.applyHeaders(this.fieldGrid, titles, layout);
            
            this.fieldGrid.setFixedRowHeadEnabled(false);
            this.ledgerPanel.add(new JLabel("字段列表"), new CellConstraints(1, 1, 1, 1));
            // Spans rows 2 to 8 of the ledger layout, beside the move buttons.
            this.ledgerPanel.add(this.fieldGrid.toHostComponent(), new CellConstraints(1, 2, 1, 7));
        }
        
        // 序时簿数据源
        {
            this.ledgerPanel.add(new JLabel("序时簿数据源"), new CellConstraints(5, 1, 2, 1));
            
            this.sourceTextPane = new JTextPane();
            // Read-only; loadTable writes the view table's name into it.
            this.sourceTextPane.setEditable(false);
            this.ledgerPanel.add(new JScrollPane(this.sourceTextPane), new CellConstraints(5, 2, 2, 7));
            
            JButton refreshButton = new JButton("重新生成数据源");
            this.ledgerPanel.add(refreshButton, new CellConstraints(6, 7, 1, 1));
            // The regenerate button is laid out but kept hidden.
            refreshButton.setVisible(false);
            
            // These local buttons shadow the upButton and downButton fields, which remain the
            // operation tab's buttons.
            JButton upButton = new JButton("上移");
            upButton.addActionListener(new RefreshActionListener10(this));
            this.ledgerPanel.add(upButton, new CellConstraints(3, 3, 1, 1));
            
            JButton downButton = new JButton("下移");
            downButton.addActionListener(new LayoutActionListener(this));
            this.ledgerPanel.add(downButton, new CellConstraints(3, 5, 1, 1));
            
            JButton migrateButton = new JButton("移至...");
            migrateButton.addActionListener(new ClearActionListener2(this));
            this.ledgerPanel.add(migrateButton, new CellConstraints(3, 7, 1, 1));
        }
      
        this.timerPanel = new JPanel();
        this.createTimerGrid();
        this.timerPanel.setLayout(new FormLayout("fill:0px:grow", "fill:pref:grow"));
        this.timerPanel.add(this.timerGrid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
        
        // All seven slots are filled by now, so each grid gets a focus listener carrying its own
        // index.
        for (int i = 0; i < this.grids.length; i++){
        	BillFormGrid2 grid = this.grids[i];
            if (grid != null)
                grid.addFocusListener(new RowFocusListener(this, i));
        }
        // Tab changes matter because isEditableGrid checks the selected tab.
        this.tabs.addChangeListener(new SelectedIndexListener(this));
    }

    // 子树的移动
    final void moveRowSubtree(int gridIndex, int srcRow)
    {
        BillFormGrid2 grid = this.grids[gridIndex];
        // Swaps the subtree at srcRow with the following subtree. Only the operation and ledger
        // grids qualify, and the last row or last subtree has nothing to swap with.
        if ((isEditableGrid(gridIndex)) && (srcRow + 1 < grid.getRowCount()))
        {
            // i counts the descendants of the source row and j those of the next sibling. Example:
            // srcRow 3 with no children, next sibling at row 4 with two children, gives i = 0 and
            // j = 2. The copy goes in after row 6, row 3 is removed, the sibling subtree moves up
            // to rows 3 to 5, and the moved row ends at 6, which is srcRow + j + 1.
            int i = 0;
            int j = 0;
            if (grid.getModel().rowHasChildren(srcRow))
                i = grid.getChildrenCount(srcRow);
            // A source subtree that reaches the last row has no following sibling.
            if (srcRow + i + 1 >= grid.getRowCount())
                return;
            if (grid.getModel().rowHasChildren(srcRow + i + 1))
                j = grid.getChildrenCount(srcRow + i + 1);
            // 检查后一项的层次, 若不同, 则不作任何处理
            if (grid.getRowLevel(srcRow) != grid.getRowLevel(srcRow + i + 1))
            {
                return;
            }
            int iRow;
            // Originals are read from srcRow + k, which inserts further down never shift. Each
            // insert position advances with k, so the copies keep their order and levels.
            for (int k = 0; k <= i; k++)
            {
                iRow = grid.insertRow(srcRow + i + 1 + j + k, true);
                for (int c = 0; c < grid.getModel().getColumnCount(); c++)
                {
                    grid.setCellValue(iRow, c, grid.getModel().getValueAt(srcRow + k, c));
                    grid.setRowLevel(iRow, grid.getRowLevel(srcRow + k));
                }
            }
            // Each removal at srcRow pulls the next original up, so i + 1 removals delete exactly
            // the source subtree.
            for (int k = 0; k <= i; k++)
            {
                grid.removeRow(srcRow);
            }
            grid.setSelectedRow(srcRow + j + 1);
            grid.repaint();
            markDirty(true);
        }
    }

    // 根据索引值判断是 操作或序时簿配置的 Grid
    final boolean isEditableGrid(int gridIndex)
    {
        // Tab 2 is operations. Tab 3 is the ledger tab for bill tables and the timer tab
        // otherwise, and the timer grid (6) is never accepted. Grids 0, 1, 4 and 6 never qualify.
        if (((this.tabs.getSelectedIndex() == 2) || (this.tabs.getSelectedIndex() == 3)) && 
            ((gridIndex == 2) || (gridIndex == 3) || (gridIndex == 5)))
            return true;
        else
            return false;
    }
    
    // 创建操作树表格
    private BillFormGrid2 createGrid(int gridIndex)
    {
        ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
        controlGrid.getGrid().setSpreadInfo(true, true);
        controlGrid.getGrid().setAlterColor(false);
        controlGrid.gridIndex = gridIndex; 
        BillFormGrid2 grid = controlGrid.getGrid();
        // Column 0 is the tree column and holds the operation caption. Column 2 is the checkbox
        // that fillOperationGrid ticks for a group opened with two markers.
        grid.setTreeColumn(0);
        grid.setAutoscrolls(true);
        grid.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);    // 自适应
        
        BillFormTableModel2 dt = grid.getModel();
        dt.insertRow(-1, true);
        dt.insertColumn(-1, this.labelColInfo);
        dt.insertColumn(-1, this.labelColInfo);
        dt.insertColumn(-1, this.checkColInfo);
        
        String[] titles = { "操作名称", "标志", "父操作有效" };
        double[] layout = { 0.5d, 0.5d, 100 };
        grid = GridFactory.applyHeaders(grid, titles, layout);

        return grid;
    }

    // 直接通过更新数据集来显示搜索信息
    final void loadOperations(BillFormGrid2 grid, String filterKey)
    {
        // 1. 清空
        BillLinkedTablePanel.clearGrid(grid);
        
        // 2. 填充操作表
        this.uiOptions = BillDesignSetting.getMetaData().getUIOptCollection();
        // An empty filter leaves only the header row. A null filter, or one made only of blanks,
        // lists every operation.
        if (filterKey != null && filterKey.isEmpty()) return ; // 空则不填
        for (int i = 0; i < this.uiOptions.Count(); i++){
            String sCaption = this.uiOptions.Item(i).Caption;
            String sOptKey = this.uiOptions.Item(i).Key;
            // filterKey 为 null 或空白时显示全部,
            // 不在 Key, Caption 中, 则不加
            if (filterKey != null && filterKey.trim().length() != 0 &&
            		!StringUtil.instr(sCaption, filterKey, "") && 
            		!StringUtil.instr(sOptKey, filterKey, "")) continue;
            
            int iRow = grid.insertRow(-1, true);
            // Column 0 takes the grid row number, so filtered results are numbered 1, 2, 3 in
            // display order.
            grid.setCellValue(iRow, 0, iRow);
            grid.setCellValue(iRow, 1, sCaption);
            grid.setCellValue(iRow, 2, this.uiOptions.Item(i).Key);     // 操作标志
            // Sub-operation keys are joined into one string here; addOperation later copies this
            // column into the tree's third column.
            grid.setCellValue(iRow, 3, BillHelper.GetStringArrayStr(this.uiOptions.Item(i).GetSubOptKeys()));
        }

        // The catalogue grid is repainted whichever grid was passed in.
        this.opListGrid.repaint();
    }
    
    // 设置单据表
    public final void setTable(BillMetaLinkedTable table)
    {
        // Only stores the reference; loadTable must be called to show it.
        this.table = table;
    }

    // 设置序时簿
    public final void setViewTable(BillMetaLinkedTable table)
    {
        // Optional. Only a view table of type ebttView fills the ledger operation tree and field
        // list in loadTable.
        this.viewTable = table;
    }

    // 加载表属性
    public final void loadTable()
    {
        if (table == null){
            return;
        }

        // Tabs are re-added for each table, so tab positions shift with the table type, which
        // isEditableGrid relies on.
        this.tabs.removeAll();
        this.tabs.add("扩展公式定义", this.expFormulaPanel);
        this.tabs.add("追溯", this.tracePanel);
        this.tabs.add("操作定义", this.operationPanel);
        if (table.TableType == EBillTableType.ebttBill)    // 仅当为单据时有序时簿信息标签
            this.tabs.add("序时簿信息", this.ledgerPanel);
        this.tabs.add("定时任务设置", this.timerPanel);
        
        // 状态设置
        this.cmdManager = new CommandHistory();
        // The fresh command history drops undo steps from the previous table. loading stays true
        // until the end of this method.
        this.loading = true;

        // 将 LinkedTable 中相关信息填充入表
        // 扩展公式
        clearGrid(this.expFormulaGrid);
        addExpFormulaRow();              // 新建一个空行
        BillMetaExpFormulaCollection expFunctions = table.expFunctions;
        if (expFunctions != null){
            // Filling starts at row 1, the blank row just added. Each stored formula fills the
            // current blank row and then appends a new one. Example: two formulas fill rows 1 and
            // 2 and leave blank row 3, which commitToTable skips because its key is empty.
            int iRow = 1;
            int iCount = expFunctions.Count();    
            for (int idx = 0; idx < iCount; idx++){
                this.expFormulaGrid.setCellValue(iRow, 1, expFunctions.Item(idx).Key);
                this.expFormulaGrid.setCellValue(iRow, 2, expFunctions.Item(idx).para);
                this.expFormulaGrid.setCellValue(iRow, 3, expFunctions.Item(idx).Formula);
                this.expFormulaGrid.setCellValue(iRow, 5, expFunctions.Item(idx).Description);
                // The table's own formula object replaces the fresh one addExpFormulaRow attached,
                // so commitToTable hands back the same objects.
                this.expFormulaGrid.getModel().setExtendedData(expFunctions.Item(idx), iRow, 0);
                iRow = addExpFormulaRow();    // 再添加一个空行
            }
        }
        
        // 追溯
        BillLinkedTablePanel.clearGrid(this.ascendGrid);
        addAscendRow();
        BillMetaAscends ascends = table.MetaAscends;
        if (ascends != null){
            int iRow = 1;
            int iCount = ascends.Count();
            for (int idx = 0; idx < iCount; idx++){
                    this.ascendGrid.setCellValue(iRow, 0, iRow);
                    this.ascendGrid.setCellValue(iRow, 2, ascends.Item(idx).Caption);
                    this.ascendGrid.setCellValue(iRow, 1, ascends.Item(idx).Key);
                    this.ascendGrid.setCellValue(iRow, 3, ascends.Item(idx).GridIndex);
                    // With a null UILocation, column 4 keeps the 'UIGrid' preset from
                    // addAscendRow, while column 3 already holds the stored GridIndex.
                    if (ascends.Item(idx).UILocation != null)
                    this.ascendGrid.setCellValue(iRow, 4, ascends.Item(idx).UILocation.toUIString());
                    this.ascendGrid.setCellValue(iRow, 5, ascends.Item(idx).TraceFields);
                    this.ascendGrid.setCellValue(iRow, 7, ascends.Item(idx).EnableWhen);
                    this.ascendGrid.setCellValue(iRow, 9, ascends.Item(idx).Trigger);
                    this.ascendGrid.getModel().setExtendedData(ascends.Item(idx), iRow, 0);
                    
                    iRow = addAscendRow();   // 再添加一个空行
            }
        }
        
        // 定时任务设置
        BillLinkedTablePanel.clearGrid(this.timerGrid);
        addTimerTaskRow();
        BillMetaTimerTasks timerTasks = table.MetaTimerTasks;   
        if (timerTasks != null){
            int iRow = 1;
            int iCount = timerTasks.Count();              
            for (int idx = 0; idx < iCount; idx++){
                // The stored key and period replace the generated key and default 30 written by
                // addTimerTaskRow; columns 4 and 6 keep their button labels.
                this.timerGrid.setCellValue(iRow, 1, timerTasks.Item(idx).TaskKey);
                this.timerGrid.setCellValue(iRow, 2, timerTasks.Item(idx).Period);
                this.timerGrid.setCellValue(iRow, 3, timerTasks.Item(idx).Action);
                this.timerGrid.setCellValue(iRow, 5, timerTasks.Item(idx).AutoStart);
                this.timerGrid.getModel().setExtendedData(timerTasks.Item(idx), iRow, 0);
                iRow = addTimerTaskRow();    // 再添加一个空行
            }
        }
        
        // 单据表对应的操作
        BillLinkedTablePanel.clearGrid(this.formOpGrid);
        // fillOperationGrid only appends, so clearing first keeps rows from doubling on a reload.
        this.fillOperationGrid(this.formOpGrid, table);
        // The ledger tree and field list are cleared even without a view table, so rows from a
        // previous table never remain.
        BillLinkedTablePanel.clearGrid(this.ledgerOpGrid);
        // 序时簿 - 填充
        BillLinkedTablePanel.clearGrid(this.fieldGrid);
        // 序时簿 Table
        if ((this.viewTable != null) && (this.viewTable.TableType == EBillTableType.ebttView))
        {
            this.fillOperationGrid(this.ledgerOpGrid, this.viewTable);
            // 序时簿字段列表 Grid
            {
            	BillFormGrid2 grid = this.fieldGrid;
            	BillMetaLinkedTable viewTable = this.viewTable;

            	BillMetaUIGrid uiGrid = viewTable.getUIGrid(0);
            	if (uiGrid != null){
                    // Fields come from the columns of the view table's first UI grid. A field
                    // without a grid cell is skipped as well.
                    for (BillMetaField tmpField:uiGrid.getColFields()){
                        // 只列出非标签的字段
                        if ((tmpField != null) && ((tmpField.getMetaUIGridCell() != null) && (tmpField.getMetaUIGridCell().CellType != EGridColType.eGCT_LABEL)))
                        {
                            int iRow = grid.insertRow(-1, true);
                            grid.setCellValue(iRow, 0, tmpField.Caption);
                            grid.setCellValue(iRow, 1, tmpField.Key);
                        }
                    }
                    grid.repaint();
            	}
                
                // 序时簿数据源
                this.sourceTextPane.setText(this.viewTable.TableName(2));    // TableName
            }
        }
        
        // 设置脏
        markDirty(false);
        
        // 状态设置
        this.loading = false;
    }

    // 根据表的操作标志填充 grid ( | 开始分组, 连续两个 | 表示父操作有效, || 结束分组 )
    private void fillOperationGrid(BillFormGrid2 tmpGrid, BillMetaLinkedTable sourceTable)
    {
        // 操作
    	List subOptKeys = sourceTable.getUIOptKeys();    // 多层次
        // tmpBool1 means a group is open, tmpBool2 that its parent row is placed, and tmpBool3
        // that the group was opened with two markers. tmpLevel is the level for the next row.
        boolean tmpBool1 = false;
        boolean tmpBool2 = false;
        boolean tmpBool3 = false;
        int tmpLevel = 0;
        // Parses the list that BillOptPanel.serializeOptKeys writes. A "|" opens a group. A second
        // "|" in a row marks the parent as valid. The first key after the opener becomes the parent
        // at the current level, and later keys sit one level deeper. "||" resets the flags and steps
        // the level back.
        for (int j = 0; j < subOptKeys.size(); j++){
        	// Example: '|', 'A', 'B', '||', 'C' puts A at level 0 as the parent, B at level 1, and
        	// C back at level 0. With '|', '|', 'A', the second marker makes A's column 2 ticked.
        	// Keys that getUIOpt cannot resolve add no row.
        	String optionKey = (String)subOptKeys.get(j);
            if ("|".equals(optionKey)){
                if (tmpBool1)
                	tmpBool3 = true;
                tmpBool1 = true;
            }
            else if ("||".equals(optionKey)){
                tmpBool1 = false;
                tmpBool2 = false;
                tmpBool3 = false;
                tmpLevel -= 1;
            }
            else if (sourceTable.getUIOpt(optionKey) != null){
                String sCaption = sourceTable.getUIOpt(optionKey).Caption;
                int iRow = tmpGrid.insertRow(-1, true);
                if ((tmpBool1) && (!tmpBool2)){
                    tmpGrid.setRowLevel(iRow, tmpLevel);
                    tmpGrid.setCellValue(iRow, 0, sCaption);
                    tmpGrid.setCellValue(iRow, 1, optionKey);
                    if (tmpBool3)
                        tmpGrid.setCellValue(iRow, 2, true);
                    tmpBool2 = true;
                    tmpLevel += 1;
                }
                else{
                    tmpGrid.setRowLevel(iRow, tmpLevel);
                    tmpGrid.setCellValue(iRow, 0, sCaption);
                    tmpGrid.setCellValue(iRow, 1, optionKey);
                }
            }
        }

        tmpGrid.repaint();
    }

    // 清空表格
    private static void clearGrid(BillFormGrid2 grid)
    {
        // Removes from the bottom up to row 1, so indices of rows still to remove do not shift.
        // Row 0, the header, stays.
        for (int i = grid.getRowCount() - 1; i > 0; i--){
            grid.removeRow(i);
        }
    }

    // 扩展公式
    private void createExpFormulaGrid()
    {
        // Columns: 0 index, 1 key, 2 parameter, 3 formula (multi-line, bold fixed-pitch font,
        // adapting row height), 4 formula button, 5 description.
        ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
        controlGrid.getGrid().setSpreadInfo(true, true);
        controlGrid.getGrid().setAlterColor(false);
        controlGrid.gridIndex = 0; 

        BillFormTableModel2 dt = controlGrid.getGrid().getModel();
        dt.insertRow(-1, true);
        dt.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
        
        BillFormColInfo txtColInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
        dt.insertColumn(-1, txtColInfo);
        dt.insertColumn(-1, txtColInfo);
        // The same descriptor is re-typed between inserts. Columns 1 and 2 go in as text boxes,
        // column 3 after the switch to multi-line, and column 5 after the later switch back.
        txtColInfo.columnType = EControlType.etMULTITEXTBOX;    // 输入公式
        dt.insertColumn(-1, txtColInfo);
        
        BillFormColumn2 col = dt.getColumnByIndex(3);    // 公式列
        dt.setColumnAdaptRowHeight(3, true);
        Font font = new Font("Fixedsys", Font.BOLD, 14);
        col.font = font;
        dt.insertColumn(-1, new BillFormColInfo("", "", EControlType.etBUTTON, null, null));
        txtColInfo.columnType = EControlType.etTEXTBOX;         // 描述
        dt.insertColumn(-1, txtColInfo);
        
        this.expFormulaGrid = controlGrid.getGrid();
        
        // 表头行
        final int colCount = 6;
        // Header cells without a type get the empty label type, and every header cell is disabled
        // so it cannot be edited.
        for (int i = 0; i < colCount; i++)
        {
            IUnitType iType = this.expFormulaGrid.getCellInternalType(0, i);
            if (iType == null) this.expFormulaGrid.setCellType(0, i, dt.getEmptyLabelType());
        	this.expFormulaGrid.setCellEnabled(0, i, false);
        }
        // One fixed header row and one fixed index column.
        dt.setFixedRowCount(1);
        dt.setFixedColumnCount(1);

        double[] widths = { 30.0d, 0.2d, 0.1d , 0.5d, 0.1d, 0.1d };
        this.expFormulaGrid.setColumnLayout(widths);
        this.expFormulaGrid.setCellValue(0, 1, "公式标志");
        this.expFormulaGrid.setCellValue(0, 2, "参数");
        this.expFormulaGrid.setCellValue(0, 3, "公式");
        this.expFormulaGrid.setCellValue(0, 5, "描述");
        this.expFormulaGrid.setSelectMode(1);
        this.expFormulaGrid.setEnableEnterTraversal(false);
        this.expFormulaGrid.setFixedRowHeadEnabled(false);
        dt.addDataListener(new SecondColumnRowListener(this));
        
        this.grids[0] = this.expFormulaGrid;    // gridIndex = 0 
    }

    public final IBaseCmdCallback getCmdCallback()
    {
        // The panel is its own command callback; cmdManager.execute also receives it directly.
        return this;
    }

    // 追溯 Grid 
    private void createAscendGrid()
    {
        ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
        controlGrid.getGrid().setAlterColor(false);
        controlGrid.getGrid().setSpreadInfo(true, true);
        controlGrid.gridIndex = 1; 

        BillFormTableModel2 dt = controlGrid.getGrid().getModel();
        dt.insertRow(-1, true);
        // Columns: 0 index, 1 key, 2 caption, 3 GridIndex, 4 location combo. After that,
        // text-button cells (5, 7, 9) alternate with button cells (6, 8, 10).
        dt.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));

        BillFormColInfo txtColInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
        dt.insertColumn(-1, txtColInfo);
        dt.insertColumn(-1, txtColInfo);
        dt.insertColumn(-1, txtColInfo);
        
        dt.insertColumn(-1, new BillFormColInfo("", "", EControlType.etCOMBOBOX, null, null));
        
        BillFormColInfo txtBtnColInfo = new BillFormColInfo("", "", EControlType.etTEXTBTN, null, null);
        dt.insertColumn(-1, txtBtnColInfo);
        BillFormColInfo btnColInfo = new BillFormColInfo("", "公式输入", EControlType.etBUTTON, null, null);
        dt.insertColumn(-1, btnColInfo);
        dt.insertColumn(-1, txtBtnColInfo);
        dt.insertColumn(-1, btnColInfo);
        dt.insertColumn(-1, txtBtnColInfo);
        dt.insertColumn(-1, btnColInfo);
        
        this.ascendGrid = controlGrid.getGrid();
        // 表头行
        final int colCount = 11;
        for (int i = 0; i < colCount; i++) {
            IUnitType iType = this.ascendGrid.getCellInternalType(0, i);
            if (iType == null) this.ascendGrid.setCellType(0, i, dt.getEmptyLabelType());
        	this.ascendGrid.setCellEnabled(0, i, false);
        }
        dt.setFixedRowCount(1);
        // Unlike the formula grid, no column is fixed.
        dt.setFixedColumnCount(0);

        double[] widths = { 40.0d, 0.08d, 0.08d, 0.08d, 0.08d, 0.12d, 0.2d, 0.08d, 0.2d, 0.08d };
        this.ascendGrid.setColumnLayout(widths);
        this.ascendGrid.setCellValue(0, 1, "标志(Key)");
        this.ascendGrid.setCellValue(0, 2, "名称(Caption)");
        this.ascendGrid.setCellValue(0, 3, "GridIndex");
        this.ascendGrid.setCellValue(0, 4, "作用位置");
        this.ascendGrid.setCellValue(0, 5, "作用字段");
        this.ascendGrid.setCellValue(0, 7, "可用条件(EnableWhen)");
        this.ascendGrid.setCellValue(0, 9, "追溯公式(Trigger)");
        this.ascendGrid.setSelectMode(1);
        this.ascendGrid.setEnableEnterTraversal(false);
        this.ascendGrid.setFixedRowHeadEnabled(false);
        
        // 作用位置下拉项
        UnitComboBox comboCol = (UnitComboBox)this.ascendGrid.getModel().getColumnType(4);
        // Each item pairs a stored key with its display text; addAscendRow writes the key form
        // 'UIGrid'.
        comboCol.addItem("Head", "表头(Head)");
        comboCol.addItem("UIGrid", "明细(UIGrid)");
        comboCol.addItem("UIGridOther", "其他(UIGridOther)");
        
        this.ascendGrid.getModel().addDataListener(new FirstColumnRowListener(this));
        
        this.grids[1] = this.ascendGrid;    // gridIndex = 1
    }
    
    // 定时任务
    private void createTimerGrid()
    {
        ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
        controlGrid.getGrid().setSpreadInfo(true, true);
        controlGrid.getGrid().setAlterColor(false);
        controlGrid.gridIndex = 6; 

        BillFormTableModel2 dt = controlGrid.getGrid().getModel();
        dt.insertRow(-1, true);
        dt.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));

        BillFormColInfo txtColInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
        dt.insertColumn(-1, txtColInfo);
        dt.insertColumn(-1, txtColInfo);
        dt.insertColumn(-1, txtColInfo);
        
        // Columns: 0 index, 1 task key, 2 period, 3 action, 4 button, 5 auto-start condition, 6
        // button.
        BillFormColInfo txtBtnColInfo = new BillFormColInfo("", "公式输入", EControlType.etBUTTON, null, null);
        dt.insertColumn(-1, txtBtnColInfo);
        dt.insertColumn(-1, txtColInfo);
        dt.insertColumn(-1, txtBtnColInfo);
        
        this.timerGrid = controlGrid.getGrid();
        final int colCount = 7;
        for (int i = 0; i < colCount; i++){
            IUnitType iType = this.timerGrid.getCellInternalType(0, i);
            if (iType == null) this.timerGrid.setCellType(0, i, dt.getEmptyLabelType());
        	this.timerGrid.setCellEnabled(0, i, false);
        }
        
        dt.setFixedRowCount(1);
        dt.setFixedColumnCount(0);

        double[] widths = { 20.0d, 0.1d, 0.15d, 0.35d, 0.08d, 0.25d, 0.07d };
        this.timerGrid.setColumnLayout(widths);
        this.timerGrid.setCellValue(0, 1, "任务标志(TaskID)");
        this.timerGrid.setCellValue(0, 2, "周期(单位:秒;大于1秒生效)");
        this.timerGrid.setCellValue(0, 3, "任务事件(Action)");
        this.timerGrid.setCellValue(0, 5, "启动条件(AutoStart)");
        this.timerGrid.setSelectMode(1);
        this.timerGrid.setEnableEnterTraversal(false);
        this.timerGrid.setFixedRowHeadEnabled(false);
    	this.timerGrid.getModel().addDataListener(new ThirdColumnRowListener(this));
        this.grids[6] = this.timerGrid;    // gridIndex = 6
    }

    public final void activeRowChange(int gridIndex, int oldRow, int newRow)
    {
        // Records the grid and its new row, then re-evaluates which operation buttons are usable.
        this.activeGrid = gridIndex;
        this.selectedRow = newRow;
        this.activeRows.put(Integer.valueOf(this.activeGrid), Integer.valueOf(this.selectedRow));
        this.removeButton.setEnabled(isEditableGrid(gridIndex));
        this.upButton.setEnabled(isEditableGrid(gridIndex));
        this.downButton.setEnabled(isEditableGrid(gridIndex));
        // Downgrade needs a top-level row and upgrade a nested one. Example: a level-0 row enables
        // only downgrade, and a level-1 row enables only upgrade.
        this.downgradeButton.setEnabled((isEditableGrid(gridIndex)) && (isTopLevelRow(gridIndex, newRow)));
        this.upgradeButton.setEnabled((isEditableGrid(gridIndex)) && (isChildRow(gridIndex, newRow)));
    }

    final boolean isTopLevelRow(int gridIndex, int row)
    {
        // Level 0, or any lower value, counts as top level.
        if (this.grids[gridIndex].getRowLevel(row) <= 0)
            return true;
        return false;
    }

    final boolean isChildRow(int gridIndex, int row)
    {
        // Any level other than 0 counts, so together with isTopLevelRow it separates level-0 rows
        // from deeper ones.
        if (this.grids[gridIndex].getRowLevel(row) != 0)
            return true;
        return false;
    }

	/**
	 * These listener methods return null or do nothing, so the grids get no blur query,
	 * dictionary, tooltip or custom data from this panel.
	 */
	public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery blurQuery, String caption)
	{
		return null;
	}

	public final Integer[] blurQuery(String key, IBlurQuery blurQuery, String caption)
	{
		return null;
	}

	public final void buttonClicked(String key) {}

	public final void cellDblClick(int gridIndex, int row, int col) {}

	public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean shiftDown) {}

	public final void cltDblClick(String key) {}

	public final void cltRClick(String key) {}

	public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter siteStatus) {}

	public final void dicBrowseButtonClick(String key, RefParameter siteStatus) {}

	public final void editButtonClick(int gridIndex, int row, int col) {}

	public final void editButtonClick(String key)
	{
    	// key 格式: gridIndex,row,col
        String[] ids = StringUtil.split(key, ",");
        int gridIndex = VariantConvertor.toInt(ids[0]);                                         
        int row = VariantConvertor.toInt(ids[1]);
        int col =VariantConvertor.toInt(ids[2]); 

        // Only column 5 reacts; in the trace grid it holds TraceFields. Example: key '1,3,5' opens
        // the dialog for row 3 of the trace grid.
        final int trigerColumn = 5;
        // 作用字段的按钮
        if (col == trigerColumn){
        	String oText = VariantConvertor.toString(this.grids[gridIndex].getModel().getValueAt(row, col));
        	// The dialog gets the edited table and the cell's current text, and its sKeyList
        	// becomes the new cell value.
        	FieldSelectDialog4 dialog = new FieldSelectDialog4(this.table, oText);
            dialog.setVisible(true);
            
            // Ends any open editor before the dialog result is written into the cell.
            this.grids[gridIndex].endEditing();
            
            this.grids[gridIndex].setCellValue(row, col, dialog.sKeyList);
            
            // 记录修改
            try{
            	// unitChanged records the edit as a command. A failure is only printed, and the
            	// cell keeps the new value.
            	this.unitChanged(gridIndex, row, col);
            } catch(Throwable e) {
                e.printStackTrace();
            }
            
            this.grids[gridIndex].redraw();
        }
	}

	public final void editPicButtonClick(int gridIndex, int row, int col) {}

	public final void editPicButtonClick(String key) {}

	public final void fireGridColumnResized(int gridIndex, int col, int width) {}

	public final void fireGridResize(int gridIndex, int width, int height) {}

	public final void fireGridRowResized(int gridIndex, int row, int height) {}

	public final void fireNeedOwnerData(String key, Object value, RefParameter context) {}

	public final void fireNeedOwnerData(int gridIndex, int row, int col, Object value, RefParameter context) {}

	public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {}

	public final void fireTabItemChanged(String key, String from) {}

	public final void fireTrigger(String key) {}

	public final IExpEvaluate getExpEvaluate()
	{
		return null;
	}

	public final JComponent getParentWnd()
	{
		return null;
	}

	public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {}

	public final void gridRowExpand(int gridIndex, int row, int col, boolean expand) {}

	public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter allowed) {}

	public final void keyChar(int gridIndex, int row, int col, char keyChar) {}

	public final void keyEnter(String key) {}

	public final void needDicFilter(String key, RefParameter ded) {}

	public final void needDicFilter(int gridIndex, int row, int col, RefParameter ded) {}

	public final void needDynamicData(int gridIndex) {}

	public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] itemIds, String text, String caption)
	{
		return null;
	}

	public final Object popupDicBrowse(String key, Integer[] itemIds, String text, String caption)
	{
		return null;
	}

	public final void transferFocus(String key) {}

	public final void unitChanged(String key) {}

	// 记录改变
	public final void unitChanged(int gridIndex, int rowIndex, int colIndex)
	{
		// 创建动作(命令)记录
        this.command = new CellEditCommand(this.grids[gridIndex], gridIndex, rowIndex, colIndex);
        // Running the command through cmdManager, with this panel as callback, is what makes the
        // edit undoable and what feeds hasPendingChanges.
        cmdManager.execute(command, this);
	}

	public final void unitChanging(String key) {}

	public final void unitChanging(int gridIndex, int row, int col) {}
    
    // 撤消, 重做按钮状态更新
    public final void updateCmdStatus()
    {
    	// The undo and redo buttons follow the current cmdManager. The host is notified every
    	// time, including when loadTable resets the dirty flag.
    	DesignToolBarPanel3 bar = this.commandBar;
        boolean undoStatus = this.cmdManager.canUndo();
        boolean redoStatus = this.cmdManager.canRedo();
        bar.undoButton.setEnabled(undoStatus);
        bar.redoButton.setEnabled(redoStatus);
        this.designHost.notifyModified();
    }

	// 公式输入按钮: 编辑按钮左侧单元格中的表达式
	public final void buttonClicked(int gridIndex, int row, int col) throws IOException
	{
		
		// 获取元数据 - 设计器
		BillMetaData metaData = BillDesignSetting.getMetaData();
		
		// 获取当前的表达式
		String oldExpStr =  VariantConvertor.toString(this.grids[gridIndex].getModel().getValueAt(row, col-1));
		
		// The expression context combines the design metadata, the host's linked table key, its
		// meta fields and the resource resolver.
		CurrentBillExpressionPara exppara = new CurrentBillExpressionPara( metaData, this.designHost.getLinkedTable().Key, 
				this.designHost.getMetaFields(), BillDesignSetting.getResourceResolver() );
		
		// The owner is the Frame containing this panel, found by walking up the Swing hierarchy;
		// it is null when the panel is not inside a Frame.
		ExpressionInputDialog dialog = new ExpressionInputDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this), oldExpStr, exppara);
		
		String expStr = dialog.getExpression();
		
		// Only a changed expression is written and recorded, so keeping the text unchanged adds no
		// undo step.
		if( ! oldExpStr.equals(expStr) ) {
			// Every formula button sits right of the cell it edits: formula grid 4 to 3, trace 8
			// to 7 and 10 to 9, timer 4 to 3 and 6 to 5.
			this.grids[gridIndex].setCellValue(row, col-1, expStr) ;
			this.unitChanged(gridIndex, row, col-1) ;	
		}
		this.grids[gridIndex].repaint();
	}

	public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {}

	public final void fireInternalError(String key, int errorType, String error){}

	public final void fireInternalError(int gridIndex, int row, int col, int errorType, String error) {}

	public final void removeInternalError(String key, int errorType) {}

	public final void removeInternalError(int gridIndex, int row, int col, int errorType) {}

	public final void fireGridColumnHide(int gridIndex, int col, boolean hide) {}

	public final void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {}

	public final void needAllDynamicData(int gridIndex) {}

	public final IDictionary needMultiDictionary(String key, RefParameter removeSegment)
	{
		return null;
	}

	public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter removeSegment)
	{
		return null;
	}

	public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter withHtml)
	{
		return null;
	}

	public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter withHtml)
	{
		return null;
	}

	public final String getBlurQueryPropKeys(String key)
	{
		return null;
	}

	public final String getBlurQueryPropKeys(int gridIndex, int row, int col)
	{
		return null;
	}

	public final void fireRestoreGridStatus(int gridIndex, int row) {}

	/**
	 * Empty; cell edits reach the history only through unitChanged.
	 */
	public final void dataChanged(int gridIndex, int row, int col, Object value) {}

	public final void fireNodeSelChanged(String treeName) {}

	public final void fireTransitionSelChanged(String transitionKey) {}

	public final void fireDiagramSelected(String diagramKey) {}

	public final void fireDoPropertyAction(String prop) {}

	public final void fireCalcDropItems(String key, List values, List captions, RefParameter alwaysCalcDropItems) {}

	public final Object fireNeedDynamicContent(String key, Object inputStream)
	{
		return null;
	}

	public final IBillViewer getIBillViewer()
	{
		return null;
	}

	public final void needDicWhereClause(String key, RefParameter dwc) {}

	public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter dwc) {}

	public final void activeGridInPanel(int gridIndex) {}

	public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter removeSegment, boolean processNullItem)
	{
		return null;
	}

	public final IDictionary needDictionary(String key, RefParameter removeSegment, boolean processNullItem)
	{
		return null;
	}

    // 将操作列表(gridIndex = 4)中的一行添加到操作树
    final void addOperation(int gridIndex, int row, int srcGridIndex, int srcRow)
    {
        // Only catalogue rows (grid 4) below its header are added, and only into an editable grid.
        if ((srcGridIndex == 4) && (srcRow > 0) && isEditableGrid(gridIndex)){
            int level = 0;
            if (row > 0)
                level = this.grids[gridIndex].getRowLevel(row);
            int iRow;
            // If the target row has children, the new row becomes one of them at level + 1;
            // otherwise it takes the target's level. A target row of 0 or less gives level 0.
            if ((row > 0) && this.grids[gridIndex].getModel().rowHasChildren(row)){
                iRow = this.grids[gridIndex].insertRow(row, true);
                this.grids[gridIndex].setRowLevel(iRow, level + 1);
            }
            else{
                iRow = this.grids[gridIndex].insertRow(row, true);
                this.grids[gridIndex].setRowLevel(iRow, level);
            }
            // 操作列表第0列是序号, 其余列依次对应
            for (int c = 0; c < this.grids[gridIndex].getModel().getColumnCount(); c++){
                // Target columns 0, 1 and 2 take catalogue columns 1, 2 and 3: caption, key and
                // the sub-operation string.
                Object value = this.grids[srcGridIndex].getModel().getValueAt(srcRow, c + 1);
                this.grids[gridIndex].setCellValue(iRow, c, value);
            }
            this.grids[gridIndex].repaint();
            markDirty(true);
        }
    }

    // 移除行 - 有子节点时不允许移除
    final void removeOperation(int gridIndex, int row)
    {
        if (isEditableGrid(gridIndex)){
            int nextRow = row + 1;
            // A row has children when the row after it is deeper. Example: for rows at levels 0,
            // 1, 1, removing the first is refused, and removing either level-1 row succeeds.
            boolean hasChildRows = (this.grids[gridIndex].getRowCount() > nextRow) && (this.grids[gridIndex].getRowLevel(nextRow) > this.grids[gridIndex].getRowLevel(row));
            if (!hasChildRows){
                this.grids[gridIndex].removeRow(row);
                this.grids[gridIndex].repaint();
                markDirty(true);
                return;
            }
            // Owner frame for the message, found from the grid's host component; it is null when
            // the grid is not inside a Frame.
            Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.grids[gridIndex].toHostComponent());
            JOptionPane.showMessageDialog(owner, "应该先移除子节点，才能移除汇总节点！");
        }
    }

    // 上移: 与上一个同级节点交换
    final void moveRowUp(int gridIndex, int row)
    {
        BillFormGrid2 grid = this.grids[gridIndex];
        // Row 1 is the first data row and cannot move up.
        if (isEditableGrid(gridIndex) && (row - 1 > 0)){
            // A deeper row above means the previous sibling has children, so the root found from
            // row - 1 is swapped down past this row. A shallower row above is this row's parent,
            // so nothing moves.
            if (grid.getRowLevel(row - 1) > grid.getRowLevel(row)){
                int parentRow = grid.getParentRowIndex(row - 1);
                moveRowSubtree(gridIndex, parentRow);
                grid.setSelectedRow(parentRow);
            }
            else{
                if (grid.getRowLevel(row - 1) < grid.getRowLevel(row))
                    return;
                // For a same-level neighbour, swapping the row above downward moves this row up.
                moveRowSubtree(gridIndex, row - 1);
                grid.setSelectedRow(row - 1);
            }
            markDirty(true);
        }
    }

    // 升级: 层次减一
    final void promoteRow(int gridIndex, int row)
    {
        // Top-level rows (level 0) are left unchanged.
        int level = this.grids[gridIndex].getRowLevel(row);
        if (level > 0){
            this.grids[gridIndex].setRowLevel(row, level - 1);
            this.grids[gridIndex].repaint();
            markDirty(true);
        }
    }

    // 更新升级/降级按钮状态
    final void updateLevelButtons(int gridIndex, int row)
    {
        // Applies the same button rules as activeRowChange for the given row.
        this.downgradeButton.setEnabled(isEditableGrid(gridIndex) && isTopLevelRow(gridIndex, row));
        this.upgradeButton.setEnabled(isEditableGrid(gridIndex) && isChildRow(gridIndex, row));
    }

    // 降级: 层次加一
    final void demoteRow(int gridIndex, int row)
    {
        // Adds one level with no check of the grid or the level. The downgrade button is enabled
        // only for top-level rows of editable grids.
        int level = this.grids[gridIndex].getRowLevel(row);
        this.grids[gridIndex].setRowLevel(row, level + 1);
        this.grids[gridIndex].repaint();
        markDirty(true);
    }

    // 将当前选中的字段移至所选字段的位置
    final void moveFieldTo(BillFormGrid2 grid)
    {
        // Nothing happens for the header row, or when no row was reported. selectedRow comes from
        // whichever grid was last active.
        if (this.selectedRow <= 0)
            return;
        // 字段标志 -> 字段名称|行号
        LinkedHashMap fieldRows = new LinkedHashMap();
        for (int i = 1; i < grid.getRowCount(); i++){
            String sKey = VariantConvertor.toString(grid.getModel().getValueAt(i, 1));
            String sCaption = VariantConvertor.toString(grid.getModel().getValueAt(i, 0));
            // A later row with the same key replaces the earlier entry, since put overwrites.
            fieldRows.put(sKey, sCaption + "|" + i);
        }
        MoveToDialog dialog = new MoveToDialog(fieldRows);
        dialog.setVisible(true);
        String sTarget = (String) fieldRows.get(dialog.selectedKey);
        String[] parts;
        // The stored value must split into exactly a caption and a row number. A caption that
        // itself contains '|' yields more parts, and the move is skipped.
        if ((sTarget != null) && (sTarget.length() > 0) && ((parts = StringUtil.split(sTarget, "|")).length == 2)){
            int srcRow = this.selectedRow;
            Object key = grid.getModel().getValueAt(this.selectedRow, 1);
            Object caption = grid.getModel().getValueAt(this.selectedRow, 0);
            int targetRow = VariantConvertor.toInt(parts[1]);
            // Choosing the field's own row changes nothing.
            if (targetRow != this.selectedRow){
                int iRow = grid.insertRow(targetRow, false);
                grid.setCellValue(iRow, 0, caption);
                grid.setCellValue(iRow, 1, key);
                // Inserting above the source shifts it down by one. Example: selected row 5 moved
                // to row 2 puts the copy in at the returned row, and the original, now at 6, is
                // removed.
                if (srcRow > iRow){
                    grid.removeRow(srcRow + 1);
                    return;
                }
                // Inserting below the source leaves its index unchanged.
                grid.removeRow(srcRow);
            }
        }
    }
}
