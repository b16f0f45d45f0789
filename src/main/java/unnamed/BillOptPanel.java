/*
 * Swing panel of a form designer that edits one table's extended formulas, trace definitions,
 * operation trees, ledger field list, timer tasks and UI operations, each in its own grid or pane.
 * loadTable copies the current table's metadata into the grids. Cell edits and row commands are
 * recorded by an UndoRedoManager so they can be undone. saveTable writes the grid contents back
 * onto a BillMetaLinkedTable and its view table. The seven grids sit in the grids array, and each
 * grid's gridIndex equals its slot, so any callback carrying a gridIndex can index straight into
 * that array. An operation tree is stored as a ";"-separated key string that serializeOptKeys
 * writes and fillGridFromKeys reads back.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.common.SearchTextField;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaAscends;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaExpFormulaCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.billmeta.BillMetaTimerTask;
import com.vellelia.myerp.billmeta.BillMetaTimerTasks;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOptGroupCollection;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;
import com.vellelia.myerp.uicontroldesign.opt.IOptCallBack;
import com.vellelia.myerp.uicontroldesign.opt.IOptCmdCallBack;
import com.vellelia.myerp.uicontroldesign.opt.IOptManageCallBack;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * The panel passes itself as the callback to every grid it creates and to both operation manager
 * panes, which is why it implements so many listener methods; most of them have empty bodies or
 * return null.
 */
public final class BillOptPanel extends JPanel implements IBaseCmdCallback, BillFormUnitListener, IOptCallBack, IOptCmdCallBack,
IOptManageCallBack {

    /**
     * The system operation and group collections are fetched before initComponents, because
     * initComponents fills the operation list from them.
     */
    public BillOptPanel(FormDesignerPanel context) {
        this.context = context;
        sysUIOpts = BillUIHelp.getBillMetaData().getUIOptCollection();
        optGroups = BillUIHelp.getBillMetaData().getUIOptGroupCollection();
        initComponents();
    } // -> constructor

    /**
     * Designer that supplies the current table, the view table, the metadata fields and change
     * notification; every load and save reads through it.
     */
    FormDesignerPanel context = null;

    /**
     * System-wide operations, used by fillOptRows and fillGridFromKeys to list operations and find
     * captions for keys the table does not define itself.
     */
    private BillMetaUIOptCollection sysUIOpts = null;
    /**
     * Operations of whichever table was read last; both fillOptRows and fillGridFromKeys overwrite
     * it, so its value depends on which of them ran last.
     */
    private BillMetaUIOptCollection tableUIOpts = null;
    private BillMetaUIOptGroupCollection optGroups = null;

    boolean editable = true;

    /**
     * Set through setModified by row moves and level changes on the operation grids, and cleared
     * at the end of loadTable; canEdit combines it with the undo stack.
     */
    private boolean modified = false;

    /**
     * Holds the last command built for cmdManager; each new edit replaces it.
     */
    IBaseCmd currentCmd = null;

    /**
     * Base for new timer task keys. addTimerRow adds the grid's row count after the insert, so the
     * first blank row after a load gets 1002.
     */
    private static int taskKeyBase = 1000;

    /**
     * An undoable command or a direct change flagged through setModified makes the panel count as
     * edited. Row moves and level changes set the flag without recording any command.
     */
    public final boolean canEdit() { return (cmdManager.canUndo() || modified); }

    private UndoRedoToolPanel toolbar = null;

    JTabbedPane tabbedPane = null;
    
    private JPanel formulaPanel = null;  
      private JPanel tracePanel = null;     
        private JPanel opPanel = null;        
          private JPanel ledgerPanel = null;  // -> 仅表单类型需要
            private JSplitPane splitPane = null;   // -> 界面操作定义
    
    /**
     * Delegate over the 界面操作定义 manager and config panes; toolbar add and delete on that tab,
     * property changes and saves all go through it.
     */
    OptManagerDelegate optManager = null;
    private JPanel taskPanel = null;
    BillFormGrid2 optListGrid = null;
    private JButton addButton = null;
    private JButton removeButton = null;
    private JButton moveUpButton = null;
    private JButton moveDownButton = null;
    JButton promoteButton = null;
    JButton demoteButton = null;
    private JButton findButton = null;
    private JButton showAllButton = null;
    
    JTextField searchField = null;

    BillFormGrid2 currentOpGrid = null;
    BillFormGrid2 ledgerOpGrid = null;
    JTabbedPane opTabs = null;
    /**
     * One label and one checkbox column description, shared by every operation and list column
     * that these grids insert.
     */
    private BillFormColInfo labelColInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
    private BillFormColInfo checkBoxColInfo = new BillFormColInfo("", "", EControlType.etCHECKBOX, null, null);
    JTextArea opNoteArea = null;
    private JTextPane sourceText = null;
    BillFormGrid2 fieldGrid = null;
    SearchTextField formulaSearchField = null;
    /**
     * Set true while loadTable refills the grids and set false again when it finishes.
     */
    boolean loading = false;
    /**
     * Slots by gridIndex: 0 formulas, 1 traces, 2 current-form operations, 3 ledger operations, 4
     * operation list, 5 ledger fields, 6 timer tasks. Each grid's NAControlGrid2.gridIndex is set
     * to match its slot.
     */
    BillFormGrid2[] grids = new BillFormGrid2[7];
    BillFormGrid2 ascendGrid = null;
    
    /**
     * Also refreshes the undo and redo buttons and notifies the designer through updateCmdStatus,
     * so every change to the flag reaches the context.
     */
    final void setModified(boolean isModified) {
        modified = isModified;
        updateCmdStatus();
    } // -> void setModified(boolean)

    // ----------------------------- 单元格编辑功能函数 -----------------------------
    
    public final void onToolbarCommand(int cmdId) {
        // The 界面操作定义 tab index depends on the table type, because loadTable inserts 序时簿信息 only for
        // ebttBill tables: it is 5 for bills and 4 otherwise. Only commands 202 and 203 return
        // early here; any other id falls through to the blocks below.
        if (context.getCurrentTable().TableType == EBillTableType.ebttBill && tabbedPane.getSelectedIndex() == 5
                || context.getCurrentTable().TableType != EBillTableType.ebttBill && tabbedPane.getSelectedIndex() == 4) {
            
                switch (cmdId) {
                    case 202:
                        BillMetaUIOpt opt = new BillMetaUIOpt();
                        BillMetaUIOptCollection uiOptCollection = null;
                        BillMetaLinkedTable metaTable;
                        if ((metaTable = context.getCurrentTable()) != null) {
                            uiOptCollection = metaTable.getUIOptCollection();
                        }
                        // Picks the lowest unused suffix, starting at 1. With NewUIOptKey1 and
                        // NewUIOptKey2 already present, the loop settles on NewUIOptKey3; with no
                        // collection it takes NewUIOptKey1 at once.
                        int no = 1;
      
                        String opt_key;   //  UIOptKey
                        
                        for (; ; ) {
                             opt_key = "NewUIOptKey" + no;
                            BillMetaUIOpt existing;
                            if ((existing = uiOptCollection == null ? null : uiOptCollection.Item(opt_key)) != null) {
                                ++no;
                            } else {
                            	opt.Key = opt_key;
                                opt.Caption = "新增界面操作";
                                // The new operation goes through an OptEditCmd with row -1 and the
                                // add flag, so adding it can be undone like any other edit.
                                currentCmd = new OptEditCmd(opt, -1, true, this);  // -> 命令结构
                                cmdManager.doCommand(currentCmd, this);
                                break;
                            }
 
                        }   // -> for
                        return;
                        
                    case 203: //UIOpt的删除
                        // The manager's selected row is deleted only when its index is above 0, so
                        // row 0 is never passed to a delete command.
                        if (optManager.getSelectRowIndex() > 0) {  //UI操作自定义表格中选中行
                            currentCmd = new OptEditCmd(optManager.getOpt(), optManager.getSelectRowIndex(), false, this);
                            cmdManager.doCommand(currentCmd, this);
                        }
                        return;
 
                }  // -> switch
           
        }

        // 0 扩展公式, 1 追溯, 6 定时任务
        int cur_gridIndex;
        // Add and delete on the 界面操作定义 tab return above and never reach this block. It applies to whichever of grids 0, 1 or
        // 6 last reported an active row through activeRowChange.
        if ((cur_gridIndex = activeGridIndex) == 1 || cur_gridIndex == 0 || cur_gridIndex == 6) {
        	// Ends cell editing first, so a pending edit is committed before the row command reads
        	// the grid.
        	grids[cur_gridIndex].gridEndEdit();
    		
    		switch (cmdId) {
    		case 202:  // 增加
    			// InsertRowCmd gets the grid, its slot and the active row that activeRowChange
    			// last recorded.
    			currentCmd = new InsertRowCmd(grids[activeGridIndex], activeGridIndex, activeRow);
    			cmdManager.doCommand(currentCmd, this);
    			break;
    		case 203:  // 删除
				// A delete is refused when there is no active row, or when the grid holds only the
				// header and one row, so at least one row besides the header always stays.
				if ((activeRow < 0) || (grids[activeGridIndex].getRowCount() <= 2)) {
					break;
				}
				currentCmd = new RowCommand(grids[activeGridIndex], activeGridIndex, activeRow);
				cmdManager.doCommand(currentCmd, this);
    			break;
    		}
    	} 
    	
        // Undo (5) and redo (6) run whichever tab is shown, after any grid-specific handling
        // above.
        switch (cmdId) {
            case 5:
                cmdManager.undo(this);
                break;

            case 6:
                cmdManager.redo(this);
                break;
        }
    } // -> void onToolbarCommand(int)
    
    /**
     * Appends a row, numbers it in column 0, labels its button column 4 and attaches a fresh
     * BillMetaExpFormula as row data; header row 0 never gets row data. Returns the new row's
     * index, which loadTable uses as the next row to fill.
     */
    final int addFormulaRow() {
        int insertRow = formulaGrid.getModel().insertRow(-1, true);
        // Because the insert is at the end, this loop touches only the new row and writes its own
        // index as the sequence number.
        for (int rowCnt = insertRow; rowCnt < formulaGrid.getRowCount(); ++rowCnt) {
        	formulaGrid.setCellValue(rowCnt, 0, rowCnt);
        }
        // Column 4 is the button that opens the formula editor for column 3; see buttonClicked.
        formulaGrid.setCellValue(insertRow, 4, "公式输入");
        if (insertRow > 0) {
        	BillMetaExpFormula exp = new BillMetaExpFormula();
        	formulaGrid.getModel().setExtendedData(exp, insertRow, 0);
        }
        return insertRow;
    }

    /** 追加一行追溯定义，重排序号并设置默认值 */
    private int addAscendRow() {  
        // The new row defaults to GridIndex -99 and the UIGrid location, both in its row data and
        // in columns 3 and 4. It gets button captions in columns 8 and 10, which edit the
        // EnableWhen and Trigger formulas in columns 7 and 9.
        BillMetaAscend update;  // ->追溯扩展对象
        int insertRow;
        // Row data is attached only to data rows; row 0 is the header.
        if ((insertRow = ascendGrid.getModel().insertRow(-1, true)) > 0) { // 行数加1
        	(update = new BillMetaAscend()).GridIndex = -99;
        	update.UILocation = EBillFieldLocation.ebflUIGrid;
        	ascendGrid.getModel().setExtendedData(update, insertRow, 0);
        }
        for (int rowCnt = insertRow; rowCnt < ascendGrid.getRowCount(); ++rowCnt) { // 重排序号
        	ascendGrid.setCellValue(rowCnt, 0, rowCnt);
        }
        ascendGrid.setCellValue(insertRow, 3, -99);
        ascendGrid.setCellValue(insertRow, 4, "UIGrid");
        ascendGrid.setCellValue(insertRow, 8, "公式输入");
        ascendGrid.setCellValue(insertRow, 10, "公式输入");
        return insertRow;
    }

    private int addTimerRow() {  // 追加一行定时任务，重排序号并设置默认值
        BillMetaTimerTask update; // ->任务定义扩展对象
        int insertRow = timerGrid.getModel().insertRow(-1, true);  // 行数加1
        for (int rowCnt = insertRow; rowCnt < timerGrid.getRowCount(); ++rowCnt) {  // 重排序号
        	timerGrid.setCellValue(rowCnt, 0, rowCnt);
        }
        // Example: with the header and one new row the count is 2, so the key is 1002; appending
        // after two data rows gives a count of 4 and a key of 1004.
        int taskKey = taskKeyBase + timerGrid.getRowCount();
        timerGrid.setCellValue(insertRow, 1, taskKey);   // 任务标志(TaskID)
        timerGrid.setCellValue(insertRow, 4, "公式输入");  // 任务事件的公式按钮
        // The period column defaults to 30, the same value stored as Period in the row data below;
        // its header gives the unit as seconds.
        timerGrid.setCellValue(insertRow, 2, 30);         // 周期
        timerGrid.setCellValue(insertRow, 6, "公式输入");     // 启动条件的公式按钮
        if (insertRow > 0) {  // 设置默认值
        	(update = new BillMetaTimerTask()).TaskKey = taskKey;
        	update.Period = 30;
        	timerGrid.getModel().setExtendedData(update, insertRow, 0);
        }
        return insertRow;
    }

    /**
     * Returns the undo/redo toolbar, not the panel itself.
     */
    public final Component getPanel() {
        return toolbar;
    } // -> Component getPanel()

    // -> 组件初始化函数
    private void initComponents() {
        // Two rows: the toolbar at its natural height and the tab pane taking the rest.
        setLayout(new FormLayout("fill:0px:grow", "fill:pref:none,fill:pref:grow"));
        // loadTable replaces this manager on each load, so the undo history never spans two
        // tables.
        cmdManager = new UndoRedoManager();
        toolbar = new UndoRedoToolPanel(this);
        add(toolbar, new CellConstraints(1, 1, 1, 1));
        tabbedPane = new JTabbedPane();
        add(tabbedPane, new CellConstraints(1, 2, 1, 1));
        // No tab is added here. loadTable adds the panels in the order that fixes the tab indices
        // used by onToolbarCommand and isOptTab.
        formulaPanel = new JPanel();
        
        // -> 扩展公式定义
        initFormulaGrid();
        formulaPanel.setLayout(new FormLayout("fill:60px:grow", "fill:pref:none,fill:5px:none,fill:0px:grow"));

        JPanel searchPanel = new JPanel();
        
        searchPanel.setLayout(new FormLayout("fill:200px:grow, fill:5px:none,fill:25px:none,fill:25px:none",
                "fill:pref:none"));
        formulaSearchField = new SearchTextField();
        formulaSearchField.placeholder = "请输入公式标识或序号";
        formulaSearchField.addKeyListener(new EnterKeyListener13(this));
        searchPanel.add(formulaSearchField, new CellConstraints(1, 1, 1, 1));
        
        ImageIcon search = DesignerImageBroker.loadImage("search", true);
        JButton searchButton = new JButton(search);
        searchButton.setToolTipText("查询");
        searchButton.addActionListener(new ForwardingAction3(this));
        searchPanel.add(searchButton, new CellConstraints(3, 1, 1, 1));
        
        ImageIcon change_split_type = DesignerImageBroker.loadImage("change_split_type", true);
        JButton change_split_typeButton = new JButton(change_split_type);
        change_split_typeButton.setToolTipText("切换视觉方案");
        change_split_typeButton.addActionListener(new FormulaTableRefresh(this));
        searchPanel.add(change_split_typeButton, new CellConstraints(4, 1, 1, 1));
        
        formulaPanel.add(searchPanel, new CellConstraints(1, 1, 1, 1));
        
        // The formula grid fills the growing third row under the search bar and a 5-pixel gap.
        formulaPanel.add(formulaGrid.toHostComponent(), new CellConstraints(1, 3, 1, 1));

        // -> 追溯
        tracePanel = new JPanel();
        initAscendGrid();
        tracePanel.setLayout(new FormLayout("fill:0px:grow", "fill:pref:grow"));
        tracePanel.add(ascendGrid.toHostComponent(), new CellConstraints(1, 1, 1, 1));

        opPanel = new JPanel();
        
        // -> 操作定义
        opPanel.setLayout(new FormLayout("fill:4px:none,fill:0px:grow,fill:pref:none,fill:0px:grow,fill:4px:none",
                "fill:4px:none,fill:0px:grow,fill:4px:none"));
        // The two operation grids get indices 2 and 3 and are stored in the matching slots;
        // isOptTab accepts exactly these two plus 5.
        currentOpGrid = createOptGrid(2);  // -> 当前表单
        grids[2] = currentOpGrid;
        ledgerOpGrid = createOptGrid(3); // -> 序时簿操作
        grids[3] = ledgerOpGrid;
        JPanel treePanel = new JPanel();
        treePanel.setLayout(new FormLayout("fill:0px:grow", "fill:0px:grow,fill:50px:none"));
        treePanel.add(currentOpGrid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
        // Row changes in the current-form grid go to GridRowChangeListener; the note area sits
        // under the grid in a 50-pixel row.
        currentOpGrid.addGridActionListener(new GridRowChangeListener(this));
        opNoteArea = new JTextArea();
        treePanel.add(new JScrollPane(opNoteArea), new CellConstraints(1, 2, 1, 1));
        opTabs = new JTabbedPane();
        opTabs.add("当前表单操作", treePanel);
        opTabs.add("序时簿操作", ledgerOpGrid.toHostComponent());

        JPanel optTreePanel = new JPanel();
        optTreePanel.setLayout(new FormLayout("fill:77px:none,fill:pref:grow,fill:8px:none,fill:84px:none,fill:8px:none,fill:84px:none", 
        		"fill:24px:none,fill:4px:none,fill:pref:grow,fill:4px:none,fill:20px:none"));
        optTreePanel.add(new JLabel("搜索操作名称"), new CellConstraints(1, 1, 1, 1));
        		searchField = new JTextField("");
        optTreePanel.add(searchField, new CellConstraints(2, 1, 1, 1));
		findButton = new JButton("查找");
		findButton.addActionListener(new FilterFieldListener(this));
		optTreePanel.add(findButton, new CellConstraints(4, 1, 1, 1));
		showAllButton = new JButton("显示全部");
		showAllButton.addActionListener(new RefreshPanelListener(this));
		optTreePanel.add(showAllButton, new CellConstraints(6, 1, 1, 1));

		// 操作列表表格
		ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
		// The operation list is grid 4, with columns for sequence number, caption, key and
		// sub-operation keys. copyOptRow reads from it with a one-column offset.
		controlGrid.getGrid().setSpreadInfo(true, true);
		controlGrid.getGrid().setAlterColor(false);
		((NAControlGrid2) controlGrid).gridIndex = 4;
		optListGrid = controlGrid.getGrid();
		BillFormTableModel2 model = optListGrid.getModel();
		model.insertRow(-1, true);
		model.insertColumn(-1, labelColInfo);
		model.insertColumn(-1, labelColInfo);
		model.insertColumn(-1, labelColInfo);
		model.insertColumn(-1, labelColInfo);
		double[] width = { 60, 0.33, 0.33, 0.34 };
		String[] title = { "序号", "操作名称列表", "标志(Key)", "子操作构成(SubOptKeys)" };
		optListGrid = GridHeaderSetup.initHeaderRow(optListGrid, title, width);
		grids[4] = optListGrid; 
		
        // Runs after grids[4] is set. fillOptRows clears the list and refills it from the current
        // table, the system operations and the groups.
        fillOptRows(optListGrid, "");
		optTreePanel.add(optListGrid.toHostComponent(), new CellConstraints(1, 3, 6, 3));

		// 按钮
		 JPanel buttonPanel = new JPanel();
	        buttonPanel.setLayout(new FormLayout("fill:4px:none,fill:pref:none,fill:4px:none",
	                "fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none," +
	                "fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none," +
	                "fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none," +
	                "fill:pref:none,fill:0px:grow"));
		 addButton = new JButton("添加");
		 addButton.addActionListener(new ImportOperationListener(this));
		 removeButton = new JButton("移除");
		 // Remove, move and level buttons start disabled; activeRowChange enables them once an
		 // operation grid on an operation tab reports an active row.
		 removeButton.setEnabled(false);
		 removeButton.addActionListener(new ResetStateListener(this));
		 moveUpButton = new JButton("上移");
		 moveUpButton.setEnabled(false);
		 moveUpButton.addActionListener(new ApplyStateListener(this));
		 moveDownButton = new JButton("下移");
		 moveDownButton.setEnabled(false);
		 moveDownButton.addActionListener(new PanelRefreshListener(this));
		 promoteButton = new JButton("升级");
		 promoteButton.setEnabled(false);
		 promoteButton.addActionListener(new RefreshAllListener(this));
		 demoteButton = new JButton("降级");
		 demoteButton.setEnabled(false);
		 demoteButton.addActionListener(new RefreshAndUpdateActionListener(this));
		 
		 buttonPanel.add(addButton, new CellConstraints(2, 2, 1, 1));
		 buttonPanel.add(removeButton, new CellConstraints(2, 4, 1, 1));
		 buttonPanel.add(moveUpButton, new CellConstraints(2, 6, 1, 1));
		 buttonPanel.add(moveDownButton, new CellConstraints(2, 8, 1, 1));
		 buttonPanel.add(promoteButton, new CellConstraints(2, 10, 1, 1));
		 buttonPanel.add(demoteButton, new CellConstraints(2, 12, 1, 1));
	        
		opPanel.add(optTreePanel, new CellConstraints(2, 2, 1, 1));
		opPanel.add(buttonPanel, new CellConstraints(3, 2, 1, 1));
		opPanel.add(opTabs, new CellConstraints(4, 2, 1, 1));
		
		opPanel.repaint();

        ledgerPanel = new JPanel();
        ledgerPanel.setLayout(new FormLayout("fill:pref:grow,fill:16px:none,fill:90px:none,fill:16px:none,fill:pref:grow,"
        		+ "fill:pref:none", "fill:20px:none,fill:pref:grow,fill:19px:none,fill:16px:none,fill:19px:none,fill:" +
                "16px:none,fill:19px:none,fill:pref:grow,fill:19px:none"));

        // 字段列表表格
		controlGrid = new NAControlGrid2(null, null, this, null);  //ControlGrid2 -> UI表格
		// Field list of the ledger view, stored as grid 5 with caption and key columns; saveTable
		// turns its keys into the view's column field list.
		controlGrid.getGrid().setSpreadInfo(true, true);
		controlGrid.getGrid().setAlterColor(false);
		((NAControlGrid2) controlGrid).gridIndex = 5;
		fieldGrid = controlGrid.getGrid();
		grids[5] = fieldGrid;
		model = fieldGrid.getModel();
		model.insertRow(-1, true);
		model.insertColumn(-1, labelColInfo);
		model.insertColumn(-1, labelColInfo);
		title = new String[] { "字段名称", "字段标志" };
		width = new double[] { 0.5, 0.5 };
		fieldGrid = GridHeaderSetup.initHeaderRow(fieldGrid, title, width);
		fieldGrid.setFixedRowHeadEnabled(false);
		ledgerPanel.add(new JLabel("字段列表"), new CellConstraints(1, 1, 1, 1));
		ledgerPanel.add(fieldGrid.toHostComponent(), new CellConstraints(1, 2, 1, 7));

        ledgerPanel.add(new JLabel("序时簿数据源"), new CellConstraints(5, 1, 2, 1));
        sourceText = new JTextPane();
        // Read-only; loadTable shows the name of the view's data source table here.
        sourceText.setEditable(false);
        ledgerPanel.add(new JScrollPane(sourceText), new CellConstraints(5, 2, 2, 7));
       
        JButton button = new JButton("重新生成数据源");
        ledgerPanel.add(button, new CellConstraints(6, 7, 1, 1));
        button.setVisible(false);

        button = new JButton("上移");
        button.addActionListener(new FieldMoveUpListener(this));
        ledgerPanel.add(button, new CellConstraints(3, 3, 1, 1));

        button = new JButton("下移");
        button.addActionListener(new FieldMoveDownListener(this));
        ledgerPanel.add(button, new CellConstraints(3, 5, 1, 1));

        button = new JButton("移至...");
        button.addActionListener(new ActionRelay(this));
        ledgerPanel.add(button, new CellConstraints(3, 7, 1, 1));

        taskPanel = new JPanel();
        taskPanel.setLayout(new FormLayout("fill:0px:grow", "fill:pref:grow"));
        
        initTimerGrid();  // 定时器
        taskPanel.add(timerGrid.toFocusComponent(), new CellConstraints(1, 1, 1, 1));
        
        // Manager list on the left and config pane on the right, with the divider first placed 300
        // pixels in; OptManagerDelegate wraps both panes, and the rest of the class works through
        // it.
        OptManagerPanel2 managerPanel = new OptManagerPanel2(this, this);
        OptConfigPane2 configPane = new OptConfigPane2(this, this);
        JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, managerPanel, configPane);
        pane.setDividerLocation(300);
        optManager = new OptManagerDelegate(managerPanel, configPane, 0);
        splitPane = pane;
        
        // Each grid created above gets a focus listener tagged with its slot index; empty slots
        // are skipped.
        for (int i = 0; i < grids.length; ++i) {                 // 几个表格添加获取焦点
            BillFormGrid2 grid = grids[i];
            if (grid != null) {
                grid.addFocusListener(new CellFocusListener(this, i));
            }
        }
        
        tabbedPane.addChangeListener(new TabSelectionListener2(this));
        
    } // -> void initComponents()
  
    /**
     * Swaps the block at row (the row plus its contiguous children) with the next block, moving
     * this one down. This only happens on an operation tab and only when a row follows the block.
     */
    final void moveRowBlock(int gridIndex, int row) {
        // Example: rows 1 A (level 0) with children 2 B and 3 C, then 4 D at level 0. levelCnt is
        // 2, the next block starts at 4 with rowCnt 0, and the levels match, so A, B and C are
        // copied past D and the three originals are removed from row 1. D ends at 1 and A at 2,
        // which is then selected.
        BillFormGrid2 grid = grids[gridIndex];
        int i;
        if (isOptTab(gridIndex) && row + 1 < grid.getRowCount()) {
        	BillFormTableModel2 model;
        	int levelCnt = 0;
        	int rowCnt = 0;
        	// levelCnt is the number of rows under this one that move with it; a leaf moves alone.
        	if ((model = grid.getModel()).rowHasChildren(row)) {  // 子操作的行数
        		levelCnt = grid.getChildrenCount(row);     // 获取连续的子级行数
        	}
        	// Nothing follows the block, so there is no block to swap with.
        	if (row + levelCnt + 1 >= grid.getRowCount()) {
        		return;
        	}
        	// rowCnt is the size of the following block beyond its first row; the copies go after
        	// all of it.
        	if ((model = grid.getModel()).rowHasChildren(row + levelCnt + 1)) {  
        		rowCnt = grid.getChildrenCount(row + levelCnt + 1);
        	}
        	// A block swaps only with a sibling at the same level; a shallower next row ends the
        	// parent, and the block stays where it is.
        	if (grid.getRowLevel(row) != grid.getRowLevel(row + levelCnt + 1)) {  // 层级不同则不移动
        		return;
        	}
        	for (int indexCnt1 = 0; indexCnt1 <= levelCnt; ++indexCnt1) {
                // Each row's cells and level are copied in order, so the copies keep the block's
                // inner tree shape.
                i = grid.insertRow(row + levelCnt + 1 + rowCnt + indexCnt1, true);  // 在row + levelCnt + 1 + rowCnt + indexCnt1 插入空行
            	for (int indexCnt2 = 0; indexCnt2 < model.getColumnCount(); ++indexCnt2) {
                    grid.setCellValue(i, indexCnt2, grid.getModel().getValueAt(row + indexCnt1, indexCnt2));
                    grid.setRowLevel(i, grid.getRowLevel(row + indexCnt1));
                } // -> for
            } // -> for
            // Removing at the same row works because each removal shifts the next original up into
            // that row.
            for (int indexCnt1 = 0; indexCnt1 <= levelCnt; ++indexCnt1) {
            	grid.removeRow(row);
            } // -> for
            // The moved block now starts rowCnt+1 rows below its old start, just past the other
            // block.
            grid.setSelectedRow(row + rowCnt + 1);
            grid.repaint();
            setModified(true);
        } // -> if

    } // -> void moveRowBlock(int, int)

    // 当前页签为操作定义或序时簿信息，且表格为操作表格或字段表格
    final boolean isOptTab(int gridIndex) {
        // True only when tab 2 (操作定义) or tab 3 is selected and the grid is 2, 3 or 5. Tab 3 is
        // 序时簿信息 only for bill tables, because loadTable inserts that tab only for them.
        if (tabbedPane.getSelectedIndex() != 2 && tabbedPane.getSelectedIndex() != 3
                || gridIndex != 2 && gridIndex != 3 && gridIndex != 5) {
            return false;
        }
        return true;
    }

    private BillFormGrid2 createOptGrid(int gridIndex) {
        ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
        controlGrid.getGrid().setSpreadInfo(true, true);
        controlGrid.getGrid().setAlterColor(false);
        ((NAControlGrid2) controlGrid).gridIndex = gridIndex;
        BillFormGrid2 optGrid = controlGrid.getGrid();
        // Column 0 draws the tree. The three columns hold the caption, the key and the 父操作有效
        // checkbox that serializeOptKeys reads.
        optGrid.setTreeColumn(0);
        optGrid.setAutoscrolls(true);
        optGrid.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        BillFormTableModel2 model = optGrid.getModel();
        model.insertRow(-1, true);
        model.insertColumn(-1, labelColInfo);
        model.insertColumn(-1, labelColInfo);
        model.insertColumn(-1, checkBoxColInfo);
        return GridHeaderSetup.initHeaderRow(optGrid,
                new String[] { "操作名称", "标志", "父操作有效" },
                new double[] { 0.5, 0.5, 100.0 });
    }

    // 按名称或标志过滤后填充操作列表
    final void fillOptRows(BillFormGrid2 grid, String filter) {
        // Rows come from three passes: the table's own operations, then system operations whose
        // key the table does not redefine, then operation groups, which are also skipped when the
        // table has an operation with that key and are shown with an empty caption. A row passes
        // when the filter is null, only spaces, or found by StringUtil.instr in its caption or
        // key; groups are matched on key only.
        clearGridRows(grid);
        // Both collections are fetched again on each call so later metadata changes show up;
        // tableUIOpts keeps its old value when there is no current table.
        sysUIOpts = BillUIHelp.getBillMetaData().getUIOptCollection();
        optGroups = BillUIHelp.getBillMetaData().getUIOptGroupCollection();
        if (context.getCurrentTable() != null) {
            tableUIOpts = context.getCurrentTable().getUIOptCollection();
        }
        if (filter != null && filter.isEmpty()) {
            return;
        }
        if (tableUIOpts != null) {
            for (int i = 0; i < tableUIOpts.Count(); i++) {
                String caption = tableUIOpts.Item(i).Caption;
                String key = tableUIOpts.Item(i).Key;
                if (filter == null || filter.trim().length() == 0 || StringUtil.instr(caption, filter, "")
                        || StringUtil.instr(key, filter, "")) {
                    int insertRow = grid.insertRow(-1, true);
                    // Column 0 gets the row index as a running number.
                    grid.setCellValue(insertRow, 0, insertRow);
                    grid.setCellValue(insertRow, 1, caption);
                    grid.setCellValue(insertRow, 2, tableUIOpts.Item(i).Key);
                    // Sub-operation keys are shown as one string built by
                    // BillHelper.GetStringArrayStr.
                    grid.setCellValue(insertRow, 3, BillHelper.GetStringArrayStr(tableUIOpts.Item(i).GetSubOptKeys()));
                }
            }
        }
        for (int i = 0; i < sysUIOpts.Count(); i++) {
            String caption = sysUIOpts.Item(i).Caption;
            String key = sysUIOpts.Item(i).Key;
            if (!tableUIOpts.exists(key) && (filter == null || filter.trim().length() == 0
                    || StringUtil.instr(caption, filter, "") || StringUtil.instr(key, filter, ""))) {
                int insertRow = grid.insertRow(-1, true);
                grid.setCellValue(insertRow, 0, insertRow);
                grid.setCellValue(insertRow, 1, caption);
                grid.setCellValue(insertRow, 2, sysUIOpts.Item(i).Key);
                grid.setCellValue(insertRow, 3, BillHelper.GetStringArrayStr(sysUIOpts.Item(i).GetSubOptKeys()));
            }
        }
        for (int i = 0; i < optGroups.Count(); i++) {
            String key = optGroups.Item(i).getKey();
            if (!tableUIOpts.exists(key) && (filter == null || filter.trim().length() == 0
                    || StringUtil.instr(key, filter, ""))) {
                int insertRow = grid.insertRow(-1, true);
                grid.setCellValue(insertRow, 0, insertRow);
                grid.setCellValue(insertRow, 1, "");
                grid.setCellValue(insertRow, 2, key);
                grid.setCellValue(insertRow, 3, BillHelper.GetStringArrayStr(optGroups.Item(i).getUIOptKeys()));
            }
        }
        optListGrid.repaint();
    }

    public final void addFieldRow(String sKey, String sCaption) {
    	BillMetaLinkedTable metaTable;
    	int row;
        // A row is added only when the view table defines that field; an existing row with the
        // same key does not stop the insert.
        if ((metaTable = context.getViewTable()) != null && metaTable.MetaFields.exists(sKey)) {
        	row = fieldGrid.insertRow(-1, true); //插入空行
        	fieldGrid.setCellValue(row, 0, sCaption);  // 字段名称 
        	fieldGrid.setCellValue(row, 1, sKey);      // 字段标志
        }
    }

    public final void removeFieldRow(String sKey) {
        BillMetaLinkedTable metaTable;
        if ((metaTable = context.getViewTable()) != null) {
        	// Scans from row 1, past the header, and removes only the first row whose key matches
        	// ignoring case.
        	for (int i = 1; i < fieldGrid.getRowCount(); ++i) {
        		String cursKey;
        		if ((cursKey = VariantConvertor.toString(fieldGrid.getModel().getValueAt(i, 1))).equalsIgnoreCase(sKey)) {
        			fieldGrid.removeRow(i);   // 删除对应的行
        			return;
                }  
        	}  // -> for    对应的标识
        }  // -> if (...)
    }

    public final void saveTable(BillMetaLinkedTable og) {
    	// 扩展公式定义
    	BillMetaExpFormulaCollection formulas = og.expFunctions;
    	 // A formula collection is created only when the grid has data rows; an existing one is
    	 // cleared and rebuilt, so deleted rows drop out of it.
    	 if (formulas == null && formulaGrid.getRowCount() > 1) {
    		 og.expFunctions = formulas = new BillMetaExpFormulaCollection();
         }

        if (formulas != null) {
            formulas.Clear();
            for (int cursor = 1; cursor < formulaGrid.getRowCount(); ++cursor) {
            	String sKey;
            	// Rows with an empty key, such as the blank row kept at the end, are skipped. The
            	// saved item is the object attached to the row in column 0, not the cell text.
            	if ((sKey = VariantConvertor.toString(formulaGrid.getModel().getValueAt(cursor, 1))).length() > 0) {
                	formulas.add((BillMetaExpFormula)formulaGrid.getModel().getExtendedData(cursor, 0));
                }
            }
        }

       	// 追溯
        BillMetaAscends ascends;
		if ((ascends = og.MetaAscends) == null && ascendGrid.getRowCount() > 1) {
            og.MetaAscends = ascends = new BillMetaAscends();
        }
        if (ascends != null) {
        	ascends.Clear();
        	for (int cursor = 1; cursor < ascendGrid.getRowCount(); ++cursor) {
        		String sKey;
        		// Same rule as for formulas: only rows with a key are saved, and each one saves
        		// the BillMetaAscend attached to it.
        		if ((sKey = VariantConvertor.toString(ascendGrid.getModel().getValueAt(cursor, 1))).length() > 0) {
            		ascends.add((BillMetaAscend)ascendGrid.getModel().getExtendedData(cursor, 0));
                }
            }
        }
        // 定时器
        BillMetaTimerTasks tasks;
        if ((tasks = og.MetaTimerTasks) == null && ascendGrid.getRowCount() > 1) {
            og.MetaTimerTasks = tasks = new BillMetaTimerTasks();
        }
        
        if (tasks != null) {
        	tasks.Clear();
        	for (int cursor = 1; cursor < timerGrid.getRowCount(); ++cursor) {
            	String key = VariantConvertor.toString(timerGrid.getModel().getValueAt(cursor, 1));
            	String action = VariantConvertor.toString(timerGrid.getModel().getValueAt(cursor, 3));
            	// A timer row is saved only when it has both a task key in column 1 and an action
            	// in column 3.
            	if (key.length() > 0 && action.length() > 0) {
            		tasks.Add((BillMetaTimerTask)timerGrid.getModel().getExtendedData(cursor, 0));
                }
            }
        }

        // 操作定义
        String value = serializeOptKeys(currentOpGrid);  // 序列化关键字
        og.sUIOptKey = value;
        
        BillMetaLinkedTable metaTable;
        if ((metaTable = context.getViewTable()) != null) {
        	String optKeys = serializeOptKeys(ledgerOpGrid);
            // A vest view whose ledger tree is empty takes the operation keys of its source table
            // instead.
            if (metaTable.isVest()) {
                if (optKeys == null || optKeys.length() == 0) {
                	BillMetaLinkedTable sourceTable = BillUIHelp.getMetaTable(metaTable.getSourceKey());
                    optKeys = sourceTable.sUIOptKey;
                }
            }
            metaTable.sUIOptKey = optKeys;

            BillFormGrid2 grid = fieldGrid;

            String schemeFieldKeys = "";
            String schemeFixKeys = "";
            // Example: rows with keys A and B, both fields of the view, build ";A;B" and
            // ";FixCell_A;FixCell_B"; keys missing from MetaFields are dropped.
            for (int i = 1; i < grid.getRowCount(); ++i) {   // 跳过表头行
                Object temObj;
                if (!StringUtil.isBlankOrNull(temObj = grid.getModel().getValueAt(i, 1)) && metaTable.MetaFields.exists(VariantConvertor.toString(temObj))) {
                	schemeFieldKeys += ";" + temObj;
                	schemeFixKeys += ";FixCell_" + temObj;
                }
            } // for

            // With no valid field rows, the grid's existing column keys are left unchanged.
            if (schemeFieldKeys.length() != 0) {
                schemeFieldKeys = StringUtil.mid(schemeFieldKeys, 1);
            	schemeFixKeys = StringUtil.mid(schemeFixKeys, 1);
            	// The same field list goes to UI grid 0 and to the data row of meta grid 0; the
            	// FixCell_ list goes to that grid's first row.
            	metaTable.getUIGrid(0).setColFieldKeys(schemeFieldKeys);
            	metaTable.MetaGrids.Item(0).getDataRow().setColFieldKeys(schemeFieldKeys);
            	
            	// 固定列
            	BillMetaUIGridRow tmp_row;
            	(tmp_row = metaTable.MetaGrids.Item(0).rows.Item(0)).setColFieldKeys(schemeFixKeys);
            	
            }
        }   //->  if ((metaTable = context.getViewTable()) != null) 

		// After the save, the operation manager is reset through optManager.
		optManager.resetManager();  //操作定义保存

    } // -> void saveTable(BillMetaLinkedTable)

    // 序列化关键字
    static String serializeOptKeys(BillFormGrid2 grid) {
        // Encodes the tree in an operation grid as a ";"-separated key list, starting after header
        // row 0. A leaf row adds ";key". A row with children adds ";|;key", or ";|;|;key" when its
        // 父操作有效 checkbox in column 2 is ticked. Each time the level falls, one ";||" is added per level.
        String strCellValReturn = "";

        // Example: A at level 0 with child B at level 1, then leaf C at level 0, with A's checkbox
        // off. Row A adds ";|;A" and B adds ";B"; the drop from level 1 to 0 adds ";||" before
        // ";C", so the raw string is ";|;A;B;||;C".
        int previousLevel = 0;
        BillFormTableModel2 model = grid.getModel();
        for (int row = 1; row < grid.getRowCount(); ++row) {
        	for (int cursor = previousLevel; cursor > grid.getRowLevel(row); --cursor) {
        		strCellValReturn += ";||";
        	}
        	if (!model.rowHasChildren(row)) {
        		strCellValReturn += ";" + model.getValueAt(row, 1);
        	} else if (VariantConvertor.toBool(model.getValueAt(row, 2))) {
        		strCellValReturn += ";|;|;" + model.getValueAt(row, 1);
        	} else {
        		strCellValReturn+= ";|;" + model.getValueAt(row, 1);
        	}
        	previousLevel = grid.getRowLevel(row);
        }
        
        // Closes any levels still open after the last row, so the string always returns to level
        // 0.
        for (int cursor = previousLevel; cursor > 0; --cursor) {
        	strCellValReturn += ";||";
        }
        // StringUtil.mid at 1 is applied only when the string has more than one character; a grid
        // with no data rows yields "".
        if (strCellValReturn.length() > 1) {
        	strCellValReturn = StringUtil.mid(strCellValReturn, 1);
        }
        
        return strCellValReturn;
    } // -> String serializeOptKeys(BillFormGrid2 )

    public final void loadTable() {
    	 BillMetaLinkedTable metaTable;
         // Without a current table nothing is reloaded, and the tabs stay as they were.
         if ((metaTable = context.getCurrentTable()) == null) {
             return;
         }
        	 // Tabs are rebuilt in a fixed order; the ledger tab exists only for ebttBill tables,
        	 // and its presence moves the later tabs down by one.
        	 tabbedPane.removeAll();
             tabbedPane.add("扩展公式定义", formulaPanel);
             tabbedPane.add("追溯", tracePanel);
             tabbedPane.add("操作定义", opPanel);
             if (metaTable.TableType == EBillTableType.ebttBill) {
                 tabbedPane.add("序时簿信息", ledgerPanel);
             }
             tabbedPane.add("定时任务设置", taskPanel);
             tabbedPane.add("界面操作定义", splitPane);
        	 
             // A fresh undo manager for each load drops the history of the previous table.
             cmdManager = new UndoRedoManager();
             loading = true;

             // 扩展公式
             clearGridRows(formulaGrid);
             // Each loaded formula fills the current blank row and addFormulaRow appends the next
             // one, so three formulas fill rows 1 to 3 and leave row 4 blank for new input.
             addFormulaRow();
             BillMetaExpFormulaCollection formulaCollection;
             if ((formulaCollection = metaTable.expFunctions) != null) {
            	 for (int cnt = 1, i = 0, cnt_tar = formulaCollection.Count(); i < cnt_tar; ++i) {
                	 formulaGrid.setCellValue(cnt, 1, formulaCollection.Item(i).Key);
                	 formulaGrid.setCellValue(cnt, 2, formulaCollection.Item(i).para);
                	 formulaGrid.setCellValue(cnt, 3, formulaCollection.Item(i).Formula);
                	 formulaGrid.setCellValue(cnt, 5, formulaCollection.Item(i).Description);
                	 // The loaded formula object replaces the blank one that addFormulaRow
                	 // attached, so saveTable writes back the same objects it was given.
                	 formulaGrid.getModel().setExtendedData(formulaCollection.Item(i), cnt, 0);
                	 cnt = addFormulaRow();
                 }
             }
           
         // 追溯
            clearGridRows(ascendGrid);
            // Same fill pattern as formulas: each trace fills the current blank row, and
            // addAscendRow appends the next one with its defaults.
            addAscendRow();
            BillMetaAscends ascends;
            if ((ascends = metaTable.MetaAscends) != null) {
                for (int cnt = 1, tar = ascends.Count(), i = 0; i < tar; ++i) {
                	ascendGrid.setCellValue(cnt, 0, cnt);
                	ascendGrid.setCellValue(cnt, 2, ascends.Item(i).Caption);
                	ascendGrid.setCellValue(cnt, 1, ascends.Item(i).Key);
                	ascendGrid.setCellValue(cnt, 3, ascends.Item(i).GridIndex);
                	// When the location is null, column 4 keeps the UIGrid default written by
                	// addAscendRow.
                	if (ascends.Item(i).UILocation != null) {
                		ascendGrid.setCellValue(cnt, 4, ascends.Item(i).UILocation.toUIString());
                    }
                	ascendGrid.setCellValue(cnt, 5, ascends.Item(i).TraceFields);
                	ascendGrid.setCellValue(cnt, 7, ascends.Item(i).EnableWhen);
                	ascendGrid.setCellValue(cnt, 9, ascends.Item(i).Trigger);
                	ascendGrid.getModel().setExtendedData(ascends.Item(i), cnt, 0);
                    cnt = addAscendRow();
                }
                
            }
            
          // 定时任务设置
             clearGridRows(timerGrid);
             // Timer tasks are filled the same way, and each appended blank row gets a new
             // 1000-based key.
             addTimerRow();
             BillMetaTimerTasks tasks;
             if ((tasks = context.getCurrentTable().MetaTimerTasks) != null) {
                 for (int cnt = 1, i = 0, cnt_tar = tasks.Count(); i < cnt_tar; ++i) {
                	 timerGrid.setCellValue(cnt, 1, tasks.Item(i).TaskKey);
                	 timerGrid.setCellValue(cnt, 2, tasks.Item(i).Period);
                	 timerGrid.setCellValue(cnt, 3, tasks.Item(i).Action);
                	 timerGrid.setCellValue(cnt, 5, tasks.Item(i).AutoStart);
                	 timerGrid.getModel().setExtendedData(tasks.Item(i), cnt, 0);
                     cnt = addTimerRow();
                  }
             }
             // 操作定义
            clearGridRows(currentOpGrid);
         	// The current-form tree is rebuilt from the table's sUIOptKey; the ledger tree stays
         	// empty unless there is a view table of type ebttView.
         	fillGridFromKeys(currentOpGrid, metaTable);
              // 序时簿操作
 			clearGridRows(ledgerOpGrid);
 			// 序时簿信息
             clearGridRows(fieldGrid);
             BillMetaLinkedTable vTable;
             if ((vTable = context.getViewTable()) != null && vTable.TableType == EBillTableType.ebttView) {
                 fillGridFromKeys(ledgerOpGrid, vTable);
                 BillFormGrid2 uiGrid = fieldGrid;
                 BillMetaUIGrid metaUIGrid;
                 if ((metaUIGrid = vTable.getUIGrid(0)) != null) {
                     for (BillMetaField f : metaUIGrid.getColFields()) {
                         // Only fields with a UI grid cell whose type is not a label are listed,
                         // in the column order of UI grid 0.
                         if (f != null && (f.getMetaUIGridCell() != null && f.getMetaUIGridCell().CellType != EGridColType.eGCT_LABEL)) {
                         	int rowShft;
                         	uiGrid.setCellValue(rowShft = uiGrid.insertRow(-1, true), 0, f.Caption); // 字段名称 
                         	uiGrid.setCellValue(rowShft, 1, f.Key);  // 字段标志
                         }
                     }
                     uiGrid.repaint();
                 }
                 // A view of one table (the shipped lists) has no data source table 2, as in FormDesignerPanel.
                 if (vTable.GetTableCount() > 1)
                     sourceText.setText(vTable.getTablePropItem(2).TableName);
             }
    
        // Clearing the flag here also refreshes the undo buttons for the new, empty history.
        setModified(false);
        loading = false;
    } // -> void loadTable()
    
    private void fillGridFromKeys(BillFormGrid2 optGrid, BillMetaLinkedTable metaTable) {

		// Overwrites the shared tableUIOpts with this table's operations before the keys are
		// looked up.
		tableUIOpts = metaTable.getUIOptCollection();
		String strCaption = null;
		
		String optKeys = metaTable.sUIOptKey; // 界面操作定义
		ArrayList<String> optKey = new ArrayList<String>();
		if (!StringUtil.isBlankOrNull(optKeys)) {
			// A null or blank key string gives no rows.
			String arr[] = optKeys.split(";");
			for (String key : arr) {
				optKey.add(key);
			}
		}
		List<String> listoptKey = optKey;
		int nTreeLevel = 0;
		boolean isFirsof_nTreeLevel = false;
		boolean hasBeenSetTrue = false;
		boolean hasBeenSetTrue1 = false;
		// "|" marks the next key as a parent, a second "|" before that key ticks the parent's
		// checkbox, and "||" closes one level. Example: "|;A;B;||;C" gives A at level 0 as a
		// parent, B at level 1 and C back at level 0; "|;|;A" ticks A's 父操作有效 box.
		for (int i = 0; i < listoptKey.size(); i++) {

			String s = listoptKey.get(i);
			if ("|".equals(s)) {
				if (isFirsof_nTreeLevel) {
					hasBeenSetTrue1 = true;
				}
				isFirsof_nTreeLevel = true;
			} else if ("||".equals(s)) {
				isFirsof_nTreeLevel = false;
				hasBeenSetTrue = false;
				hasBeenSetTrue1 = false;
				nTreeLevel--;
			} else if (sysUIOpts.Item(s) != null || optGroups != null && optGroups.exists(s)
					|| tableUIOpts != null && tableUIOpts.exists(s)) {
				// Caption lookup prefers the table's own operation over the system one; a group
				// shows an empty caption.
				if (tableUIOpts != null && tableUIOpts.exists(s)) {
					strCaption = tableUIOpts.Item(s).Caption;
				} else if (sysUIOpts != null && sysUIOpts.exists(s)) {
					strCaption = sysUIOpts.Item(s).Caption;
				} else if (optGroups != null && optGroups.exists(s)) {
					strCaption = "";
				}
				int insertRow = optGrid.insertRow(-1, true);
				if (isFirsof_nTreeLevel && !hasBeenSetTrue) {
					optGrid.setRowLevel(insertRow, nTreeLevel);
					optGrid.setCellValue(insertRow, 0, strCaption);
					optGrid.setCellValue(insertRow, 1, s);
					if (hasBeenSetTrue1) {
						optGrid.setCellValue(insertRow, 2, true);
					}
					hasBeenSetTrue = true;
					nTreeLevel++;
				} else {
					optGrid.setRowLevel(insertRow, nTreeLevel);
					optGrid.setCellValue(insertRow, 0, strCaption);
					optGrid.setCellValue(insertRow, 1, s);
				}
			}
		}
		optGrid.repaint();
	}

    static void clearGridRows(BillFormGrid2 og) {
        // Removes rows from the bottom up to row 1 so the indices still to be removed stay valid,
        // leaving only header row 0.
        for (int fi = og.getRowCount() - 1; fi > 0; --fi) {
        	og.removeRow(fi);
        }
    } // -> void clearGridRows(BillFormGrid2)

    private void initFormulaGrid() {
        // Formula grid columns: 0 sequence label, 1 key, 2 parameter, 3 formula, 4 editor button,
        // 5 description. loadTable and saveTable use these indices.
        ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
        controlGrid.getGrid().setSpreadInfo(true, true);
        controlGrid.getGrid().setAlterColor(false);
        ((NAControlGrid2)controlGrid).gridIndex = 0;
        BillFormTableModel2 model = controlGrid.getGrid().getModel();
        model.insertRow(-1, true);
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));

        BillFormColInfo textBoxTypeInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
        model.insertColumn(-1, textBoxTypeInfo);
        model.insertColumn(-1, textBoxTypeInfo);
        
        textBoxTypeInfo.columnType = EControlType.etMULTITEXTBOX;
        model.insertColumn(-1, textBoxTypeInfo);

        // Column 3 holds the formula text, so its rows grow to fit it and it uses a bold
        // fixed-width font.
        BillFormColumn2 formulaColumn = model.getColumnByIndex(3);
        model.setColumnAdaptRowHeight(3, true);
        Font font = new Font("Fixedsys", Font.BOLD, 14);
        formulaColumn.font = font;

        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etBUTTON, null, null));
        textBoxTypeInfo.columnType = EControlType.etTEXTBOX;
        model.insertColumn(-1, textBoxTypeInfo);
        formulaGrid = controlGrid.getGrid();
        // Header cells with no type get an empty label type, and all six are disabled so the
        // header cannot be edited.
        for (int j = 0; j < 6; ++j) {
            IUnitType type;
        	if ((type = formulaGrid.getCellInternalType(0, j)) == null) {
        		formulaGrid.setCellType(0, j, model.getEmptyLabelType());
            }
        	formulaGrid.setCellEnabled(0, j, false);
        }
        // Row 0 is fixed as the header and column 0 as the sequence column.
        model.setFixedRowCount(1);
        model.setFixedColumnCount(1);
        double[] expanders = new double[] { 30.0D, 0.2D, 0.1D, 0.5D, 0.1D, 0.1D };
        formulaGrid.setColumnLayout(expanders);
        formulaGrid.setCellValue(0, 1, "公式标志");
        formulaGrid.setCellValue(0, 2, "参数");
        formulaGrid.setCellValue(0, 3, "公式");
        formulaGrid.setCellValue(0, 5, "描述");
        formulaGrid.setSelectMode(1);
        formulaGrid.setEnableEnterTraversal(false);
        formulaGrid.setFixedRowHeadEnabled(false);
        formulaGrid.getModel().addDataListener(new GridCellListener(this));
        grids[0] = formulaGrid;
    } // -> void initFormulaGrid()

    public final IBaseCmdCallback getCmdCallback() {
        return this;
    } // -> IBaseCmdCallback getCmdCallback()

    private void initAscendGrid() {
        // Trace grid columns: 0 sequence, 1 key, 2 caption, 3 GridIndex, 4 location combo, 5 trace
        // fields with a text button, 6 button, 7 EnableWhen text, 8 its formula button, 9 Trigger
        // text, 10 its formula button.
        ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
        controlGrid.getGrid().setAlterColor(false);
        controlGrid.getGrid().setSpreadInfo(true, true);
        ((NAControlGrid2)controlGrid).gridIndex = 1;
        BillFormTableModel2 model = controlGrid.getGrid().getModel();
        model.insertRow(-1, true);
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
        BillFormColInfo textBoxTypeInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
        model.insertColumn(-1, textBoxTypeInfo);
        model.insertColumn(-1, textBoxTypeInfo);
        model.insertColumn(-1, textBoxTypeInfo);
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etCOMBOBOX, null, null));
        BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etTEXTBTN, null, null);
        model.insertColumn(-1, colInfo);
        BillFormColInfo buttonTypeInfo = new BillFormColInfo("", "公式输入", EControlType.etBUTTON, null, null);
        model.insertColumn(-1, buttonTypeInfo);
        model.insertColumn(-1, colInfo);
        model.insertColumn(-1, buttonTypeInfo);
        model.insertColumn(-1, colInfo);
        model.insertColumn(-1, buttonTypeInfo);
        ascendGrid = controlGrid.getGrid();
        // All 11 header cells get a type if they lack one and are disabled, as in the formula
        // grid.
        for (int i = 0; i < 11; ++i) {
            IUnitType type;
        	if ((type = ascendGrid.getCellInternalType(0, i)) == null) {
        		ascendGrid.setCellType(0, i, model.getEmptyLabelType());
            }
        	ascendGrid.setCellEnabled(0, i, false);
        }
        model.setFixedRowCount(1);
        model.setFixedColumnCount(0);
        double[] expanders = new double[] { 40.0D, 0.08D, 0.08D, 0.08D, 0.08D, 0.12D, 0.2D, 0.08D, 0.2D, 0.08D };
        ascendGrid.setColumnLayout(expanders);
        ascendGrid.setCellValue(0, 1, "标志(Key)");
        ascendGrid.setCellValue(0, 2, "名称(Caption)");
        ascendGrid.setCellValue(0, 3, "GridIndex");
        ascendGrid.setCellValue(0, 4, "作用位置");
        ascendGrid.setCellValue(0, 5, "作用字段");
        ascendGrid.setCellValue(0, 7, "可用条件(EnableWhen)");
        ascendGrid.setCellValue(0, 9, "追溯公式(Trigger)");
        ascendGrid.setSelectMode(1);
        ascendGrid.setEnableEnterTraversal(false);
        ascendGrid.setFixedRowHeadEnabled(false);
        UnitComboBox box;
        (box = (UnitComboBox)ascendGrid.getModel().getColumnType(4)).addItem("Head", "表头(Head)");
        box.addItem("UIGrid", "明细(UIGrid)");
        box.addItem("UIGridOther", "其他(UIGridOther)");
        
        ascendGrid.getModel().addDataListener(new SecondGridCellListener(this));
        grids[1] = ascendGrid;
    }  // -> void initAscendGrid()

    private void initTimerGrid() {
        // Timer grid columns: 0 sequence, 1 task key, 2 period, 3 action, 4 its formula button, 5
        // AutoStart condition, 6 its formula button.
        ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
        controlGrid.getGrid().setSpreadInfo(true, true);
        controlGrid.getGrid().setAlterColor(false);
        ((NAControlGrid2)controlGrid).gridIndex = 6;
        BillFormTableModel2 model = controlGrid.getGrid().getModel();
        model.insertRow(-1, true);
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
        BillFormColInfo textBoxTypeInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
        model.insertColumn(-1, textBoxTypeInfo);
        model.insertColumn(-1, textBoxTypeInfo);
        model.insertColumn(-1, textBoxTypeInfo);
        BillFormColInfo buttonTypeInfo = new BillFormColInfo("", "公式输入", EControlType.etBUTTON, null, null);
        model.insertColumn(-1, buttonTypeInfo);
        model.insertColumn(-1, textBoxTypeInfo);
        model.insertColumn(-1, buttonTypeInfo);
        timerGrid = controlGrid.getGrid();
        for (int i = 0; i < 7; ++i) {
            IUnitType type;
        	if ((type = timerGrid.getCellInternalType(0, i)) == null) {
        		timerGrid.setCellType(0, i, model.getEmptyLabelType());
            }
        	timerGrid.setCellEnabled(0, i, false);
        }
        model.setFixedRowCount(1);
        model.setFixedColumnCount(0);
        double[] expanders = new double[] { 20.0D, 0.1D, 0.15D, 0.35D, 0.08D, 0.25D, 0.07D };
        timerGrid.setColumnLayout(expanders);
        timerGrid.setCellValue(0, 1, "任务标志(TaskID)");
        timerGrid.setCellValue(0, 2, "周期(单位:秒;大于1秒生效)");
        timerGrid.setCellValue(0, 3, "任务事件(Action)");
        timerGrid.setCellValue(0, 5, "启动条件(AutoStart)");
        timerGrid.setSelectMode(1);
        timerGrid.setEnableEnterTraversal(false);
        timerGrid.setFixedRowHeadEnabled(false);
        timerGrid.getModel().addDataListener(new ThirdGridCellListener(this));
        grids[6] = timerGrid;
    } // -> void initTimerGrid()

    /**
     * Last active row for each grid index, updated on every activeRowChange.
     */
    HashMap<Integer, Integer> rowSelections = new HashMap<>();

    /**
     * Row last reported by activeRowChange; onToolbarCommand and moveFieldRowTo act on it, and -1
     * means no row has been reported yet.
     */
    int activeRow = -1;

    /**
     * Starts at 0, so the formula grid is the toolbar's target until some grid reports a row.
     */
    int activeGridIndex = 0;

    /** Index of the selected tab, kept by TabSelectionListener2. */
    int selectedIndex = 0;

    UndoRedoManager cmdManager = null;

    BillFormGrid2 formulaGrid = null;

    BillFormGrid2 timerGrid = null;

    /**
     * Records the grid and row that are now active and enables the tree buttons only for an
     * operation grid on an operation tab. Following canOutdent and canIndent, the demote button is
     * enabled for rows at level 0 or below, and the promote button for rows at any other level.
     */
    public final void activeRowChange(int currentGridIndex, int oldRow, int newRow) {
    	activeGridIndex = currentGridIndex;
        activeRow = newRow;
        
        rowSelections.put(activeGridIndex, activeRow);
        removeButton.setEnabled(isOptTab(currentGridIndex));
        moveUpButton.setEnabled(isOptTab(currentGridIndex));
        moveDownButton.setEnabled(isOptTab(currentGridIndex));
        demoteButton.setEnabled(isOptTab(currentGridIndex)&& canOutdent(currentGridIndex, newRow));// 升降级
        promoteButton.setEnabled(isOptTab(currentGridIndex)&& canIndent(currentGridIndex, newRow));
    }

    final boolean canOutdent(int currentGridIndex, int currentRow) {
    	int rowLevel;
        // True for a level of 0 or less.
        if ((rowLevel = grids[currentGridIndex].getRowLevel(currentRow)) <= 0) {
            return true;
        }
        return false;
    }
    
    final boolean canIndent(int currentGridIndex, int currentRow) {
    	int rowLevel;
        // True for any nonzero level.
        if ((rowLevel = grids[currentGridIndex].getRowLevel(currentRow)) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Callback methods with an empty body or a null result, like this one, add nothing to the
     * grids' behaviour; the panel acts only in the methods that have code.
     */
    public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery query, String content) {
        return null;
    } // -> Integer[] blurQuery(int, int, int, IBlurQuery, String)

    public final Integer[] blurQuery(String key, IBlurQuery query, String content) {
        return null;
    } // -> Integer[] blurQuery(String, IBlurQuery, String)

    public final void buttonClicked(String key) {
    } // -> void buttonClicked(String)

    public final void cellDblClick(int gridIndex, int row, int col) {
    } // -> void cellDblClick(int, int, int)

    public final void checkBoxClicked(int gridIndex, int row, int col, boolean isCheck, boolean shiftDown) {
    } // -> void checkBoxClicked(int, int, int, boolean, boolean)

    public final void cltDblClick(String key) {
    } // -> void cltDblClick(String)

    public final void cltRClick(String key) {
    } // -> void cltRClick(String)

    public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter ref) {
    } // -> void dicBrowseButtonClick(int, int, int, RefParameter)

    public final void dicBrowseButtonClick(String key, RefParameter ref) {
    } // -> void dicBrowseButtonClick(String, RefParameter)

    public final void editButtonClick(int gridIndex, int row, int col) {
    } // -> void editButtonClick(int, int, int)

    public final void editButtonClick(String key) {
    	FieldSelectDialog2 dlg;
    	String fieldKeys = "";
    	String sKey;
    	String gridIndexStr;
    	String rowStr;
        String colStr;
        sKey = key;
        // The key packs "gridIndex,row,col"; for example "1,3,5" opens the field picker for trace
        // row 3.
        String[] strarray = StringUtil.split(sKey, ",");
        gridIndexStr = strarray[0];
        rowStr = strarray[1];
        colStr = strarray[2];
        int gridIndex = VariantConvertor.toInt(gridIndexStr);
        int row = VariantConvertor.toInt(rowStr);
        int col = VariantConvertor.toInt(colStr);

		// Only column 5 is handled; on the trace grid that is the 作用字段 column.
		if (col == 5) {
			fieldKeys = VariantConvertor.toString(grids[gridIndex].getModel().getValueAt(row, col));

			// The dialog starts from the cell's current keys and the designer's key.
			dlg = new FieldSelectDialog2(context.getKey(), fieldKeys);
			dlg.setVisible(true);
			grids[gridIndex].endEditing();
			// The selection is written to the cell and then recorded through unitChanged so it can
			// be undone; a failure in that step is printed and not passed on.
			grids[gridIndex].setCellValue(row, col, dlg.selectedKeys);
			try {
				unitChanged(gridIndex, row, col);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			grids[gridIndex].redraw();

		}
    } // -> void editButtonClick(String)

    public final void editPicButtonClick(int gridIndex, int row, int col) {
    } // -> void editPicButtonClick(int, int, int)

    public final void editPicButtonClick(String key) {
    } // -> void editPicButtonClick(String)

    public final void fireGridColumnResized(int gridIndex, int col, int width) {
    } // -> void fireGridColumnResized(int, int, int)

    public final void fireGridResize(int gridIndex, int width, int height) {
    } // -> void fireGridResize(int, int, int)

    public final void fireGridRowResized(int gridIndex, int row, int height) {
    } // -> void fireGridRowResized(int, int, int)

    public final void fireNeedOwnerData(String key, Object value, RefParameter ref) {
    } // -> void fireNeedOwnerData(String, Object, RefParameter)

    public final void fireNeedOwnerData(int gridIndex, int row, int col, Object formkey, RefParameter ref) {
    } // -> void fireNeedOwnerData(int, int, int, Object, RefParameter)

    public final void fireRowCheckChanged(int gridIndex, int row, boolean isCheck) {
    } // -> void fireRowCheckChanged(int, int, boolean)

    public final void fireTabItemChanged(String key, String caption) {
    } // -> void fireTabItemChanged(String, String)

    public final void fireTrigger(String key) {
    } // -> void fireTrigger(String)

    public final IExpEvaluate getExpEvaluate() {
        return null;
    } // -> IExpEvaluate getExpEvaluate()

    public final JComponent getParentWnd() {
        return null;
    } // -> JComponent

    public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
    } // -> void gotoPage(int, int, int)

    public final void gridRowExpand(int gridIndex, int row, int col, boolean isExpand) {
    } // -> void gridRowExpand(int, int, int, boolean)

    public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter ref) {
    } // -> void isTransFocusCellAllowed(int, int, int, RefParameter)

    public final void keyChar(int gridIndex, int row, int col, char key) {
    } // -> void keyChar(int, int, int, char)

    public final void keyEnter(String key) {
    } // -> void keyEnter(String)

    public final void needDicFilter(String key, RefParameter ref) {
    } // -> void needDicFilter(String, RefParameter)

    public final void needDicFilter(int gridIndex, int row, int col, RefParameter ref) {
    } // -> void needDicFilter(int, int, int, RefParameter)

    public final void needDynamicData(int gridIndex) {
    } // -> void needDynamicData(int)

    public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] arrtype, String factoryid, String factoryclasspath) {
        return null;
    } // -> Object popupDicBrowse(int, int, int, Integer[], String, String)

    public final Object popupDicBrowse(String key, Integer[] arrtype, String factoryid, String factoryclasspath) {
        return null;
    } // -> Object popupDicBrowse(String, Integer[], String, String)

    public final void transferFocus(String key) {
    } // -> void transferFocus(String)

    public final void unitChanged(String key) {
    } // -> void unitChanged(String)

    public final void unitChanged(int gridIndex, int row, int col) {
    	// Each committed cell change becomes an OptGridCellEditCommand run through cmdManager,
    	// which is how cell edits enter the undo history.
    	currentCmd = new OptGridCellEditCommand(grids[gridIndex], gridIndex, row, col);
        cmdManager.doCommand(currentCmd, this);         
    } // -> void unitChanged(int, int, int)

    public final void unitChanging(String key) {
    } // -> void unitChanging(String)

    public final void unitChanging(int gridIndex, int row, int col) {
    } // -> void unitChanging(int, int, int)

    /**
     * Runs after every command and every change to the modified flag, and also tells the designer
     * through notifyConfigChanged.
     */
    public final void updateCmdStatus() {
        boolean isUndo = cmdManager.canUndo();
        boolean isRedo = cmdManager.canRedo();
        boolean canUndo = isUndo;
        toolbar.undoButton.setEnabled(canUndo);
        this.toolbar.redoButton.setEnabled(isRedo);
        
        context.notifyConfigChanged();
    } // -> void updateCmdStatus()

    public final void buttonClicked(int gridIndex, int row, int col) throws IOException {
    	
    	IFormulaEdit formulaEditor;
        // Each button sits right after its text column. In the formula grid, button 4 edits column
        // 3; in the trace grid, 8 edits 7 and 10 edits 9; in the timer grid, 4 edits 3 and 6 edits
        // 5.
        String oldFormula = VariantConvertor.toString(grids[gridIndex].getModel().getValueAt(row, col - 1));
		formulaEditor = CommonImplements.getFormulaEditor();
		if (formulaEditor instanceof IFormulaEdit2) {
			// The key in column 1 names a temporary formula built on the table's expFunctions,
			// which is handed to the IFormulaEdit2 editor.
			String rowKey = VariantConvertor.toString(grids[gridIndex].getModel().getValueAt(row, 1));
			BillMetaExpFormula f = new BillMetaExpFormula(context.getCurrentTable().expFunctions);
			f.Key = rowKey;
			
			CommonImplements.getFormulaEdit2().show(new JFrame(), context.getCurrentTable().Key, f, EControlProperty.epFormula,
					context.getMetaFields(), oldFormula);

		} else {
			formulaEditor.show(new JFrame(), context.getCurrentTable().Key, null, null, context.getMetaFields(), oldFormula);

		}
		
	 // -> 公式返回对象
		if (formulaEditor.isAffirm()) {
			String newFormula = formulaEditor.getFormula();
			// Only a confirmed, changed formula is written and recorded for undo; cancelling or
			// leaving the text unchanged keeps the grid as it was.
			if (!oldFormula.equals(newFormula)) {
				grids[gridIndex].setCellValue(row, col - 1, newFormula);
				unitChanged(gridIndex, row, col - 1);
			}
		}
		
        grids[gridIndex].repaint();
        
    } // -> void buttonClicked(int, int, int)
    
    public final void fireGridRightClick(int gridIndex, int row, int col, int evtx, int evty) {
    }// -> fireGridRightClick

    public final void fireInternalError(String key, int gridIndex, String caption) {
    }// -> fireInternalError

    public final void fireInternalError(int gridIndex, int row, int cloIndex, int errCode, String caption) {
    }// -> fireInternalError

    public final void removeInternalError(String key, int gridIndex) {
    }// -> removeInternalError

    public final void removeInternalError(int gridindex, int row, int col, int errCode) {
    }// -> removeInternalError
    
    public final void fireGridColumnHide(int gridIndex, int column, boolean hide) {
    }

	@Override
	public final void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {
	}
	
	 public final void needAllDynamicData(int gridIndex) {
	    }

    public final IDictionary needMultiDictionary(String key, RefParameter CAPTION) {
        return null;
    } // -> IDictionary

    public final IDictionary needMultiDictionary(int gridIndex, int row, int cloIndex, RefParameter para) {
        return null;
    } // -> IDictionary

    public final String fireNeedCustomToolTip(int gridindex, int row, int col, BillFormCell2 cell, RefParameter para) {
        return null;
    } // -> String

    public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter into) {
        return null;
    } // -> String

    public final String getBlurQueryPropKeys(String strKey) {
        return null;
    } // -> String

    public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
        return null;
    } // -> String

    public final void fireRestoreGridStatus(int gridIndex, int row) {
    } // -> void

    public final void dataChanged(int gT, int row, int col, Object newValue) {
    } // void dataChanged(int, int, int, Object)

    public final void fireNodeSelChanged(String key) {
    } // void fireNodeSelChanged

    public final void fireTransitionSelChanged(String key) {
    } // void fireTransitionSelChanged

    public final void fireDiagramSelected(String key) {
    } // void fireDiagramSelected

    public final void fireDoPropertyAction(String key) {
    } // void fireDoPropertyAction

    /** 节点改变时刷新属性页面 */
    public final void refreshPropertyPane() {
        // Reloads the config pane for the key of the manager's current row.
        if (optManager != null) {
        	optManager.load(optManager.getCurrRowOptKey());
        }
    }

    /** 操作名称改变时刷新操作管理界面 */
    public final void refreshManagerPane() {
        if (optManager != null) {
        	// Repaints the manager grid so renamed operations show at once.
        	optManager.repainGrid();
        }
    }

    public final void setUIOptKey(int row, Object value) {
    	// Writes the key into column 0 of the manager grid; setUIOptCaption below writes column 1.
    	optManager.setGridValue(row, 0, value);
    	optManager.repainGrid();
    }

    public final void setUIOptCaption(int row, Object value) {
    	optManager.setGridValue(row, 1, value);
    	optManager.repainGrid();
    }

    public final void setSubOptKey(int row, Object value) {
    }

    public final void delectOpt(int row, int partIndex) {
       // Row deletes and inserts from the config side go straight to the manager grid through
       // optManager.
       optManager.deleteRow(row);
    }

    public final int newOpt(int newrow, int partIndex, Object row) {
		return optManager.insertRow(newrow, row);
	}

    public final BillMetaUIOptCollection getUIOpts() {
    	BillMetaLinkedTable currentTable;
        // Returns null when no table is loaded; otherwise returns the current table's own
        // collection.
        if ((currentTable = context.getCurrentTable()) == null) {
        	return null;
        }
        return currentTable.getUIOptCollection();
    }

    public final BillMetaOptCollection getSubOpts() {
        return null;
    }

    public final void OptPropertyChange(EMetaOptProperty opt, Object value, int row) {
    	// Property changes are wrapped in an OptPropertyCmd with the manager's selected row and
    	// operation, so they join the undo history.
    	OptPropertyCmd cmd = new OptPropertyCmd(this, optManager.getSelectRowIndex(), opt, value, optManager.getOpt(), this);
		cmdManager.doCommand(cmd, this);   
    }

	@Override
	public final void selectTableChanged(String tableKey, int gridIndex) {
		// Switching tables resets the manager and then loads the given key.
		if(optManager!=null){
			optManager.reset();
			optManager.load(tableKey);
		}
	}

	@Override
	public final void fireCalcDropItems(String itemKey, List uiFilterList, List itemList, RefParameter refPara) {
		
	}
	
	@Override
	public final Object fireNeedDynamicContent(String gridControlItemKey, Object value) {
		return null;
	}

	@Override
	public final IBillViewer getIBillViewer() {
		return null;
	}
	
	public final void commitAllGrids() {
		// Ends editing in the manager and in the formula, trace and timer grids so that typed
		// values reach their models.
		optManager.stopEditing();
		formulaGrid.gridEndEdit();
		ascendGrid.gridEndEdit();
		timerGrid.gridEndEdit();
	}
	
	@Override
	public final void needDicWhereClause(String key, RefParameter dwc) {

	}
	
	
	@Override
	public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter dwc) {
		
	}

    @Override
    public final void activeGridInPanel(int gridIndex) {
    	
    }
    
    @Override
    public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter removeSegment,
			boolean processNullItem) {
    	return null;
	}

	@Override
	public final IDictionary needDictionary(String key, RefParameter removeSegment, boolean processNullItem) {
		return null;
	}

    // 在指定行插入一个操作，行有子节点时插入为其下一级
    final void insertOptRow(int gridIndex, int row, BillMetaUIOpt opt) {
        // The new row lands at row. If that row has children, the new row joins them one level
        // deeper; otherwise it takes the same level, and row 0 or less gives level 0. Example:
        // inserting at a level-1 parent makes the new row level 2.
        if (isOptTab(gridIndex)) {
            int level = 0;
            if (row > 0) {
                level = grids[gridIndex].getRowLevel(row);
            }
            int insertRow;
            if (row > 0 && grids[gridIndex].getModel().rowHasChildren(row)) {
                insertRow = grids[gridIndex].insertRow(row, true);
                grids[gridIndex].setRowLevel(insertRow, level + 1);
            } else {
                insertRow = grids[gridIndex].insertRow(row, true);
                grids[gridIndex].setRowLevel(insertRow, level);
            }
            grids[gridIndex].setCellValue(insertRow, 0, opt.Caption);
            grids[gridIndex].setCellValue(insertRow, 1, opt.Key);
            grids[gridIndex].toHostComponent().repaint();
            setModified(true);
        }
    }

    // 从操作列表表格复制一行到操作表格
    final void copyOptRow(int gridIndex, int row, int sourceGridIndex, int sourceRow) {
        // Only a data row of the operation list (grid 4) can be copied, and only into an operation
        // grid on an operation tab.
        if (sourceGridIndex == 4 && sourceRow > 0 && isOptTab(gridIndex)) {
            int level = 0;
            if (row > 0) {
                level = grids[gridIndex].getRowLevel(row);
            }
            int insertRow;
            if (row > 0 && grids[gridIndex].getModel().rowHasChildren(row)) {
                insertRow = grids[gridIndex].insertRow(row, true);
                grids[gridIndex].setRowLevel(insertRow, level + 1);
            } else {
                insertRow = grids[gridIndex].insertRow(row, true);
                grids[gridIndex].setRowLevel(insertRow, level);
            }
            // Source column col+1 feeds target column col because the list has an extra sequence
            // column in front: caption (1) lands in 0 and key (2) in 1.
            for (int col = 0; col < grids[gridIndex].getModel().getColumnCount(); col++) {
                Object value = grids[sourceGridIndex].getModel().getValueAt(sourceRow, col + 1);
                grids[gridIndex].setCellValue(insertRow, col, value);
            }
            grids[gridIndex].toHostComponent().repaint();
            setModified(true);
        }
    }

    // 移除一行，有子节点的汇总行不能直接移除
    final void removeOptRow(int gridIndex, int row) {
        if (isOptTab(gridIndex)) {
            // When the next row is deeper, this row has children and the removal is refused with a
            // message; leaves and last rows go at once.
            int nextRow = row + 1;
            if (!(grids[gridIndex].getRowCount() > nextRow
                    && grids[gridIndex].getRowLevel(nextRow) > grids[gridIndex].getRowLevel(row))) {
                grids[gridIndex].removeRow(row);
                grids[gridIndex].repaint();
                setModified(true);
                return;
            }
            // The message is parented to the frame that holds the grid, looked up with
            // SwingUtilities.
            Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, grids[gridIndex].toHostComponent());
            JOptionPane.showMessageDialog(frame, "应该先移除子节点，才能移除汇总节点！");
        }
    }

    final void moveOptRowUp(int gridIndex, int row) {
        BillFormGrid2 grid = grids[gridIndex];
        // row - 1 > 0 stops row 1 from swapping with the header.
        if (isOptTab(gridIndex) && row - 1 > 0) {
            // A deeper row above is the last child of the previous sibling, so moving that
            // sibling's whole block down moves this row up. Example: A at 1 with child B at 2,
            // then C at 3 on level 0; moving C up moves A's block below it, and C lands at 1 and
            // is selected.
            if (grid.getRowLevel(row - 1) > grid.getRowLevel(row)) {
                int parentRowIndex = grid.getParentRowIndex(row - 1);
                moveRowBlock(gridIndex, parentRowIndex);
                grid.setSelectedRow(parentRowIndex);
            } else {
                // A shallower row above is this row's parent, so a first child does not move up.
                if (grid.getRowLevel(row - 1) < grid.getRowLevel(row)) {
                    return;
                }
                moveRowBlock(gridIndex, row - 1);
                grid.setSelectedRow(row - 1);
            }
            setModified(true);
        }
    }

    final void decreaseRowLevel(int gridIndex, int row) {
        int rowLevel;
        // The level never goes below 0; at 0 nothing changes and the flag is not set.
        if ((rowLevel = grids[gridIndex].getRowLevel(row)) > 0) {
            grids[gridIndex].setRowLevel(row, rowLevel - 1);
            grids[gridIndex].repaint();
            setModified(true);
        }
    }

    final void updateLevelButtons(int gridIndex, int row) {
        // Same enabling rule as in activeRowChange, applied after a level change.
        demoteButton.setEnabled(isOptTab(gridIndex) && canOutdent(gridIndex, row));
        promoteButton.setEnabled(isOptTab(gridIndex) && canIndent(gridIndex, row));
    }

    final void increaseRowLevel(int gridIndex, int row) {
        int rowLevel = grids[gridIndex].getRowLevel(row);
        // Raises the level by one and marks the panel modified; no command is recorded, so the
        // change is not in the undo history.
        grids[gridIndex].setRowLevel(row, rowLevel + 1);
        grids[gridIndex].repaint();
        setModified(true);
    }

    // 将当前行移动到对话框中选中字段所在的位置
    final void moveFieldRowTo(BillFormGrid2 grid) {
        // Nothing happens with no active row or with the header selected.
        if (activeRow <= 0) {
            return;
        }
        // Maps each key to "caption|row"; a repeated key keeps only its last row.
        LinkedHashMap<String, String> rowsByKey = new LinkedHashMap<>();
        for (int row = 1; row < grid.getRowCount(); row++) {
            String key = VariantConvertor.toString(grid.getModel().getValueAt(row, 1));
            String caption = VariantConvertor.toString(grid.getModel().getValueAt(row, 0));
            rowsByKey.put(key, caption + "|" + row);
        }
        MoveToDialog dialog = new MoveToDialog(rowsByKey);
        dialog.setVisible(true);
        String target;
        String[] parts;
        // A caption that contains "|" splits into more than two parts, and then nothing moves.
        if ((target = rowsByKey.get(dialog.selectedKey)) != null && target.length() > 0
                && (parts = StringUtil.split(target, "|")).length == 2) {
            int oldRow = activeRow;
            Object key = grid.getModel().getValueAt(activeRow, 1);
            Object caption = grid.getModel().getValueAt(activeRow, 0);
            int targetRow;
            if ((targetRow = VariantConvertor.toInt(parts[1])) != activeRow) {
                // Example: moving row 5 to row 2 inserts the copy at 2, which shifts the old row
                // to 6, where it is removed; moving row 2 to row 5 removes row 2 directly.
                int insertRow = grid.insertRow(targetRow, false);
                grid.setCellValue(insertRow, 0, caption);
                grid.setCellValue(insertRow, 1, key);
                if (oldRow > insertRow) {
                    grid.removeRow(oldRow + 1);
                    return;
                }
                grid.removeRow(oldRow);
            }
        }
    }

    // 从当前选中行之后循环查找序号或公式标志包含输入文字的行
    final void searchFormula() {
        // Matches the lowercased text against column 0 (sequence number) or column 1 (key),
        // starting after the selected row and wrapping from the last row to row 1. Example: with
        // rows 1 to 4 and row 2 selected, rows 3, 4 and 1 are tried, and the search stops before
        // reaching row 2 again.
        String text = formulaSearchField.getText().toLowerCase();
        int selectedRow;
        int row = (selectedRow = formulaGrid.getSelectedRow()) < 0 ? 0 : selectedRow;
        String key;
        do {
            // With no selection, the header or row 1 selected, the search stops after the last row
            // instead of wrapping.
            if (row + 1 == formulaGrid.getRowCount() && selectedRow <= 1 || row + 1 == selectedRow) {
                return;
            }
            row++;
            if (row == formulaGrid.getRowCount()) {
                row = 1;
            }
            key = VariantConvertor.toString(formulaGrid.getModel().getValueAt(row, 1)).toLowerCase();
        } while (VariantConvertor.toString(formulaGrid.getModel().getValueAt(row, 0)).toLowerCase().indexOf(text) < 0
                && key.indexOf(text) < 0);
        // A match is selected and scrolled into view; when nothing matches, the selection stays as
        // it was.
        formulaGrid.setSelectedRow(row);
        formulaGrid.ensureVisibleRow(row);
    }

} // -> class BillOptPanel
