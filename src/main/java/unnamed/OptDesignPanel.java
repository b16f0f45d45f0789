/*
 * Editor panel for a bill's operation metadata, built as four tabs. The first two, UI operations
 * and sub-operations, each split a list pane beside a config pane; the last two are the grids of a
 * BillExpressionGridHandler. The two list tabs are wrapped in PropertyTab objects stored by
 * operation kind, and currentTable points at the one whose selection the callbacks act on. Adds
 * and property edits become command objects run through a CommandHistory shared with the grid
 * handler, with this panel as callback. The callback methods here then write keys and captions
 * back into the grids and refresh the panes.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.opt.EMetaOptProperty;
import com.vellelia.myerp.billdesign.opt.IOptCallBack;
import com.vellelia.myerp.billdesign.opt.IOptCmdCallBack;
import com.vellelia.myerp.billdesign.opt.IOptManageCallBack;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public final class OptDesignPanel extends JPanel implements
        IOptCallBack, IOptCmdCallBack, IOptManageCallBack,IBaseCmdCallback {

    /**
     * Indexed by operation kind: 0 for UI operations, 1 for sub-operations. delectOpt, newOpt and
     * the key and caption setters index it directly, so a kind must be 0 or 1.
     */
    PropertyTab[] optTables = new PropertyTab[2];
    /**
     * The constructor sets it to the UI-operation table. addOpt, OptPropertyChange and
     * endCurrentEdit use it without a null check, so it must stay set.
     */
    PropertyTab currentTable = null;
    /**
     * Parent callback; updateCmdStatus forwards to it.
     */
    IBaseCmdCallback cmdCallback = null;

    JTabbedPane tabPane = null;
    /**
     * uiOpts and subOpts are the collections generateOptKey searches for a free key, and the panes
     * reach them through getUIOpts and getSubOpts.
     */
    public BillMetaUIOptCollection uiOpts = null;
    public BillMetaOptCollection subOpts = null;
    CommandHistory commandExecutor = null;
    private IMetaResourceResolver metaResolver = null;
    private IDesignCallback designCallback = null;

    ButtonPanel designContext = null;

    BillExpressionGridHandler optManager = null;

    public OptDesignPanel(IDesignCallback designCallback,
                          IBaseCmdCallback cmdcallback, IMetaResourceResolver metaResolver,
                          BillMetaUIOptCollection uiOpts, BillMetaOptCollection subOpts,
                          ButtonPanel designContext) {

        JSplitPane jsp;

        this.designCallback = designCallback;
        this.cmdCallback = cmdcallback;
        this.metaResolver = metaResolver;
        this.uiOpts = uiOpts;
        this.subOpts = subOpts;
        this.designContext = designContext;

        setLayout(new FormLayout("fill:300px:grow", "fill:0px:grow"));

        commandExecutor = new CommandHistory();
        // The grid handler receives the same CommandHistory instance, so grid tabs and operation
        // tabs share one executor.
        optManager = new BillExpressionGridHandler(commandExecutor,
                                                   this);

        tabPane = new JTabbedPane();

        // Tab1
        OptManagerPanel managerpane = new OptManagerPanel(this.designCallback, this, this);
        OptConfigPane confpane = new OptConfigPane(this, this.metaResolver, this);
        jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, managerpane, confpane);
        jsp.setDividerLocation(300);
        // The third argument matches both the slot in optTables and the tab position.
        optTables[0] = new PropertyTab(managerpane, confpane, 0);
        currentTable = optTables[0];

        tabPane.add("界面操作配置", jsp);

        // Tab2
        SubOptPanel2 subOptpane = new SubOptPanel2(this.designCallback, this, this);
        OptionPanel subconfpane = new OptionPanel(this, this);
        jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, subOptpane, subconfpane);
        jsp.setDividerLocation(300);
        optTables[1] = new PropertyTab(subOptpane, subconfpane, 1);

        tabPane.add("子操作配置", jsp);

        // Tab3

        tabPane.add("扩展公式配置",
                    optManager.grids[0].toHostComponent());

        // Tab4
        tabPane.add("表单状态配置",
                    optManager.grids[1].toHostComponent());

        tabPane.addChangeListener(new TabChangeListener3(this));

        this.tabPane.getSelectedIndex();

        add(tabPane, new CellConstraints(1, 1, 1, 1));

        // Starts with row 1 of the UI-operation table selected.
        currentTable.setSelectRow(1);

    }

    /**
     *
     * @param copy
     *            true: 拷贝 false: 新增
     */
    public final void addOpt(boolean copy) {

        // On tabs 2 and 3, a grid row command goes to the grid handler's own runner. Otherwise a
        // new operation object is built here and inserted through OptCommand2.
        XMLPropertyBagBaseObject tempObj = null;

        // 扩展公式配置 / 表单状态配置
        if (this.tabPane.getSelectedIndex() >= 2) {
            // Tab 2 maps to grids[0] and tab 3 to grids[1].
            int gridIndex = this.tabPane.getSelectedIndex() - 2;
            GridRowEditCmd gridCmd = new GridRowEditCmd(optManager.grids[gridIndex], gridIndex, -1, true,
                                                              copy, optManager);
            optManager.taskRunner.execute(gridCmd, optManager.cmdCallback);
            return;
        }

        // copy deep-clones the selected operation; otherwise a fresh object is made. Either way it
        // then gets a new unused key.
        int optKind = this.currentTable.index;
        if (optKind == 0) {// 界面操作
            if (copy) {
                tempObj = ((BillMetaUIOpt) this.currentTable.getOpt())
                                                                 .deepClone();
            } else {
                tempObj = new BillMetaUIOpt();
            }

            // A copy's key is replaced as well, so it never keeps its source's key.
            this.generateOptKey(tempObj, 0);
            ((BillMetaUIOpt) tempObj).Caption = "新增界面操作";

        } else if (optKind == 1) {
            if (copy) {
                tempObj = ((BillMetaOpt) this.currentTable.getOpt())
                                                                    .deepClone();
            } else {
                // A new sub-operation starts with this default ProgID.
                tempObj = new BillMetaOpt();
                ((BillMetaOpt) tempObj).OptProgID = "BillUILib.CBillStock";
            }
            this.generateOptKey(tempObj, 1);

        }
        // Row -1 is passed, and the command runs through commandExecutor with this panel as
        // callback.
        OptCommand2 cmd = new OptCommand2(tempObj, -1, optKind, true, this);
        this.commandExecutor.execute(cmd, this);

    }

    /* 自动生成标识 */

    private void generateOptKey(Object opt, int optKind) {

        // Tries suffixes 1, 2, 3 and so on, and takes the first key the collection has no item
        // for. For example, if NewUIOptKey1 and NewUIOptKey2 exist, the UI operation gets
        // NewUIOptKey3.
        int n = 1;
        while (true) {
            if (optKind == 0) {
                String tempKey = "NewUIOptKey" + n;
                BillMetaUIOpt testOpt = this.uiOpts.Item(tempKey);

                if (testOpt == null) {
                    ((BillMetaUIOpt) opt).Key = tempKey;
                    break;
                }

            } else if (optKind == 1) {
                String tempKey = "NewSubOptKey" + n;
                BillMetaOpt testOpt = this.subOpts.Item(tempKey);

                if (testOpt == null) {
                    ((BillMetaOpt) opt).Key = tempKey;
                    break;
                }
            }
            n++;
        }
    }

    @Override
	public final void selectTableChanged(String rowKey, int rowIndex) {
        // Resets the property table first, then loads the operation for the selected row key.
        if (this.currentTable != null) {
            this.currentTable.reset();
            this.currentTable.load(rowKey);

        }
    }

    @Override
	public final void OptPropertyChange(EMetaOptProperty optPropertyType,
                                        Object optPropertyValue, int optKind) {
        // 参数记录的行
        int paramRow = this.currentTable.getSelectRowIndex();

        // PropertyChangeCommand
        PropertyChangeCommand propertyChangeCommand = new PropertyChangeCommand(
                                                                                this,
                                                                                paramRow,
                                                                                optPropertyType,
                                                                                optPropertyValue,
                                                                                this.currentTable
                                                                                                  .getOpt(),
                                                                                this);

        // The command carries the selected row index and the operation held at this moment, then
        // runs through commandExecutor like addOpt's commands.
        this.commandExecutor.execute(propertyChangeCommand, this);
    }

    @Override
	public final void updateCmdStatus() {
        this.cmdCallback.updateCmdStatus();
    }

    @Override
	public final void refreshPropertyPane() {
        if (this.currentTable != null) {
            this.currentTable.load(this.currentTable.getCurrRowOptKey());
        }
    }

    @Override
	public final void setSubOptKey(int rowIndex, Object optKey) {
        // Sub-operation keys are column 0 of the sub-operation grid; the grid is repainted so the
        // change shows at once.
        this.optTables[1].setGridValue(rowIndex, 0, optKey);
        this.optTables[1].repainGrid();
    }

    @Override
	public final void setUIOptCaption(int rowIndex, Object optCaption) {
        // UI-operation captions are column 1 of the UI-operation grid, and keys (see setUIOptKey)
        // are column 0.
        this.optTables[0].setGridValue(rowIndex, 1, optCaption);
        this.optTables[0].repainGrid();
    }

    @Override
	public final void setUIOptKey(int rowIndex, Object optKey) {
        this.optTables[0].setGridValue(rowIndex, 0, optKey);
        this.optTables[0].repainGrid();
    }

    @Override
	public final void delectOpt(int row, int kind) {
        // kind selects the table directly: 0 for UI operations, 1 for sub-operations.
        this.optTables[kind].deleteRow(row);
    }

    @Override
	public final int newOpt(int row, int kind, Object obj) {
        // Returns whatever row index the table's insertRow reports.
        return this.optTables[kind].insertRow(row, obj);
    }

    @Override
	public final void refreshManagerPane() {
        if (this.currentTable != null) {

            this.currentTable.repainGrid();
        }
    }

    @Override
	public final BillMetaOptCollection getSubOpts() {
        return this.subOpts;
    }

    @Override
	public final BillMetaUIOptCollection getUIOpts() {
        return this.uiOpts;
    }

    public final void reloadAll() {
        // Both tables are reset, whether or not they are current. The grid handler then reloads
        // its metadata before filling its row labels.
        for (int i = 0; i < this.optTables.length; i++) {
            this.optTables[i].resetManager();
            this.optTables[i].reset();
        }

        optManager.loadMetaData();
        optManager.fillAllRowLabels();
    }

    public final void endCurrentEdit() {
        // Only the first two tabs are PropertyTabs; the grid tabs have no edit to stop here.
        if (this.tabPane.getSelectedIndex() < 2) {
            this.currentTable.stopEditing();
        }
    }

}
