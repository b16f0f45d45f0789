/*
 * Builds a Swing panel for editing how fields of source bills map into a linked management table.
 * It shows them as a grid: fixed left columns describe each target field, and one or two extra
 * columns per source bill hold the mapped source field and that bill's settings. The constructor
 * deep-clones the given table, lays the grid out through BalanceFieldTableBuilder and calls
 * rebuildColumns, which runs addBillColumn for each BillMetaBillMgt, the caller's bill first. The
 * grid callbacks fireCellDataChanged, checkBoxClicked, unitChanged and editButtonClick keep rows
 * consistent while editing, guarded by the shared listening flag. saveFieldsToTable, saveBillMgts
 * and applyMgtFieldMapping read the grid back into a BillMetaLinkedTable.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridDataListener;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billform.type.UnitNumText;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaMgtFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaTablePropItemCollection;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EBillTransDirection;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.billui.itemui.ExpressionInput.IExpressionParameter;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public final class BillTableDialogPanel extends JPanel implements IGridDataListener,
        BillFormUnitListener, IExpressionParameter {
    /**
     * Working copy made by deepClone in the constructor; the bill list and all grid contents come
     * from this copy, while originalTable keeps the instance that was passed in.
     */
    BillMetaLinkedTable table = null;

    private BillMetaLinkedTable originalTable = null;

    /**
     * Bill entry chosen by the caller; may be null. Its Key, compared ignoring case, decides which
     * combo item is preselected, which bill column is built first and which column becomes
     * linkedColumn.
     */
    BillMetaBillMgt billMgt = null;

    private WrapperMetaData metaData = null;

    /**
     * Set by createBillPanel when no bill in the table matches billMgt, so the combo stays on its
     * first item.
     */
    boolean noBillSelected = false;

    JDialog dialog = null;

    /**
     * The dialog bounds are captured by saveBoundsAndFit only while dialogBoundsSet is false.
     */
    int dialogX = 0;

    int dialogY = 0;

    int dialogWidth = 0;

    int dialogHeight = 0;

    JComboBox billCombo = null;

    boolean dialogBoundsSet = false;

    JButton maximizeButton = null;

    /**
     * Stays -1 until addBillColumn builds the column of the bill matching billMgt;
     * saveBoundsAndFit widens only this column.
     */
    int linkedColumn = -1;

    /**
     * While false, fireCellDataChanged ignores every event. It is cleared around programmatic grid
     * changes, so filling cells does not trigger the auto-fill and row-append logic.
     */
    boolean listening = true;

    /**
     * Grid indices of the field column of each bill; period-sum flag columns are not included.
     * fireCellDataChanged uses it to recognise source-field edits.
     */
    private HashSet billColumns = null;

    /**
     * 1 normally and 2 for ebttPeriodSum tables, where each bill gets a field column followed by a
     * negative-flag checkbox column. Loops over bill columns step by this value.
     */
    int columnsPerBill = 1;

    BillFormGrid2 grid = null;

    /**
     * Supplies columnDefs, the fixed left columns, and rowDefs, the setting rows under the header
     * row. Many offsets derive from their lengths; for example, the first field row is
     * rowDefs.length + 1.
     */
    BalanceFieldTableBuilder layoutHelper = null;

    /**
     * Set by applyMgtFieldMapping when it finds a bad group field, and reset together with
     * groupFieldNames after the message is shown.
     */
    private boolean groupFieldError = false;

    private String groupFieldNames = "";

    boolean dirty = false;

    /**
     * currentBillKey and currentBillFields are set by editButtonClick before the expression dialog
     * opens, and are returned by getCurrentBillKey and getCurrentBillFieldCollection.
     */
    private String currentBillKey = "";

    private BillMetaFieldCollection currentBillFields = null;

    /**
     * Sums only the widths of the fixed columns, indices below columnDefs.length. Bill columns are
     * left out, so the remaining grid width can go to one bill column.
     */
    private int totalColumnWidth() {
        int columns = this.layoutHelper.columnDefs.length;
        int total = 0;

        for (int i = 0; i < columns; ++i) {
            total += this.grid.getColumnWidth(i);
        }

        return total;
    }

    /**
     * Captures the dialog bounds the first time, while dialogBoundsSet is false, then gives the
     * spare grid width to linkedColumn. Spare width is grid width minus the fixed-column total
     * minus 25, floored at 0. A 900-pixel grid with 700 pixels of fixed columns leaves 175, so the
     * column becomes 355 wide. With two columns per bill, the field column gets 330 and its flag
     * column 25, so the pair still spans 355.
     */
    void saveBoundsAndFit() {
        if (!this.dialogBoundsSet) {
            this.dialogX = this.dialog.getX();
            this.dialogY = this.dialog.getY();
            this.dialogWidth = this.dialog.getWidth();
            this.dialogHeight = this.dialog.getHeight();
        }

        if (this.linkedColumn != -1) {
            Dimension gridSize = this.grid.getSize();
            int extraWidth = gridSize.width - this.totalColumnWidth() - 25;
            if (extraWidth < 0) {
                extraWidth = 0;
            }

            this.grid.setColumnWidth(this.linkedColumn, 180 + extraWidth, false);
            if (this.columnsPerBill == 2) {
                this.grid.setColumnWidth(this.linkedColumn, 180 + extraWidth - 25, false);
                this.grid.setColumnWidth(this.linkedColumn + 1, 25, false);
            }
        }
    }

    /**
     * Needs a non-null table; billMgt may be null. Period-sum tables switch to two grid columns
     * per bill before any column is built, because addBillColumn reads columnsPerBill.
     */
    public BillTableDialogPanel(JDialog dialog, WrapperMetaData metaData,
            BillMetaLinkedTable table, BillMetaBillMgt billMgt) {
        this.dialog = dialog;
        this.metaData = metaData;
        this.originalTable = table;
        this.table = (BillMetaLinkedTable) this.originalTable.deepClone();
        this.billMgt = billMgt;
        if (this.table.TableType == EBillTableType.ebttPeriodSum) {
            this.columnsPerBill = 2;
        }

        this.setLayout(new FormLayout(
                "fill:10px:none,fill:0px:grow,fill:10px:none",
                "fill:10px:none,fill:pref:none,fill:0px:grow,fill:pref:none"));
        // createBillPanel reads this.table, so the deep clone above must already be in place.
        JPanel billPanel = this.createBillPanel();
        this.layoutHelper = new BalanceFieldTableBuilder(this);
        BalanceFieldTableBuilder builder = this.layoutHelper;
        ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
        BillFormTableModel2 model = controlGrid.getGrid().getModel();
        BillFormGrid2 formGrid = controlGrid.getGrid();
        // Row 0 is the single fixed header row; bill captions and the vertical flag-column headers
        // are written into it.
        model.insertRow(-1, true);
        formGrid.setRowHeight(0, 120);
        model.setFixedRowCount(1);
        BalanceFieldTableBuilder.initColumns(formGrid, model, builder.columnDefs);
        builder.initHeaderRows(formGrid, model, builder.rowDefs, builder.columnDefs.length);
        // Freezes the header row plus every setting row, so scrolling moves only the field rows
        // beneath them.
        model.setFreezeTopRowCount(builder.rowDefs.length + 1);
        model.setFixedColumnCount(builder.columnDefs.length);
        formGrid.setSelectMode(1);
        formGrid.setAlterColor(false);
        formGrid.setFixedRowHeadEnabled(false);
        formGrid.setRowResizingAllowed(false);
        formGrid.setSpreadInfo(true, true);
        formGrid.setEnableEnterTraversal(false);
        builder.initCells(model);
        // show only the columns and rows that apply to this table type
        model.setColumnVisible(0, true);
        model.setColumnVisible(11, true);
        // Example: a constant-detail table also shows columns 5 and 4, and of setting rows 2 to 10
        // keeps only row 4 visible. Types not listed keep whatever visibility initCells left.
        switch (this.table.TableType.get()) {
            case EBillTableType.ebttConstDetail:
                model.setColumnVisible(5, true);
                model.setColumnVisible(4, true);
                model.setRowVisible(2, false);
                model.setRowVisible(3, false);
                model.setRowVisible(4, true);
                model.setRowVisible(5, false);
                model.setRowVisible(6, false);
                model.setRowVisible(7, false);
                model.setRowVisible(8, false);
                model.setRowVisible(10, false);
                model.setRowVisible(9, false);
                break;
            case EBillTableType.ebttConstSum:
                model.setColumnVisible(6, true);
                model.setColumnVisible(1, true);
                model.setRowVisible(7, false);
                model.setRowVisible(8, false);
                model.setRowVisible(10, false);
                model.setRowVisible(9, false);
                break;
            case EBillTableType.ebttConstBalance:
                model.setColumnVisible(8, true);
                model.setColumnVisible(9, true);
                model.setColumnVisible(6, true);
                model.setColumnVisible(1, true);
                model.setColumnVisible(2, true);
                model.setColumnVisible(3, true);
                model.setRowVisible(7, false);
                model.setRowVisible(8, false);
                model.setRowVisible(10, false);
                model.setRowVisible(9, false);
                break;
            case EBillTableType.ebttConstDetailVirtual:
                model.setColumnVisible(5, true);
                model.setRowVisible(2, false);
                model.setRowVisible(3, false);
                model.setRowVisible(4, false);
                model.setRowVisible(5, false);
                model.setRowVisible(6, false);
                model.setRowVisible(8, false);
                model.setRowVisible(10, false);
                model.setRowVisible(9, false);
                break;
            case EBillTableType.ebttConstPeriodSum:
                model.setColumnVisible(6, true);
                model.setColumnVisible(7, true);
                model.setColumnVisible(1, true);
                model.setColumnVisible(2, true);
                model.setColumnVisible(3, true);
                model.setRowVisible(7, false);
                model.setRowVisible(2, false);
                model.setRowVisible(3, false);
                model.setRowVisible(4, false);
                model.setRowVisible(5, false);
                model.setRowVisible(6, false);
                break;
            default:
                break;
        }
        // grid is assigned only here; rebuildColumns and every helper below read it, so they must
        // not run earlier.
        this.grid = formGrid;
        JPanel bottomBtnPanel = new JPanel();
        bottomBtnPanel.setLayout(new FormLayout(
                "fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:50px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none",
                "fill:5px:none,fill:25px:none,fill:5px:none,fill:5px:none,fill:25px:none,fill:5px:none"));
        // Each button's listener receives this panel. The upper row holds three row-editing
        // buttons; below a separator, the lower row holds the confirm and cancel buttons.
        JButton insertMapBtn = new JButton("插入迁移字段");
        insertMapBtn.addActionListener(new EnableFlagListener(this));
        bottomBtnPanel.add(insertMapBtn, new CellConstraints(2, 2, 1, 1));
        JButton addMapBtn = new JButton("新增迁移字段");
        addMapBtn.addActionListener(new DisableFlagListener(this));
        bottomBtnPanel.add(addMapBtn, new CellConstraints(4, 2, 1, 1));
        JButton deleteBillBtn = new JButton("删除迁移字段");
        deleteBillBtn.addActionListener(new RemoveRowListener(this));
        bottomBtnPanel.add(deleteBillBtn, new CellConstraints(6, 2, 1, 1));
        JSeparator separator = new JSeparator();
        bottomBtnPanel.add(separator, new CellConstraints(1, 4, 8, 1));
        JButton confirmBtn = new JButton("确定");
        confirmBtn.addActionListener(new MigrateFieldCheckListener(this));
        bottomBtnPanel.add(confirmBtn, new CellConstraints(6, 5, 1, 1));
        JButton cancelBtn = new JButton("取消");
        cancelBtn.addActionListener(new CancelDialogListener3(this));
        bottomBtnPanel.add(cancelBtn, new CellConstraints(8, 5, 1, 1));
        this.add(billPanel, new CellConstraints(2, 2, 1, 1));
        this.add(this.grid.toHostComponent(), new CellConstraints(2, 3, 1, 1));
        this.addComponentListener(new ResizeRelayoutListener(this));
        this.add(bottomBtnPanel, new CellConstraints(2, 4, 1, 1));
        // Columns are built before the panel registers as data listener and form listener, so the
        // cells filled here raise no callbacks into this panel.
        this.rebuildColumns();
        this.grid.getModel().addDataListener(this);
        this.grid.getModel().setBillFormListener(this);
    }

    /**
     * Fills the bill selector with an "All" item followed by one KeyedValue per bill whose source
     * table exists in metaData; bills without a table are left out. The item whose Key equals
     * billMgt.Key, ignoring case, is preselected. The selection listener is attached only after
     * that, so the initial setSelectedItem does not reach it.
     */
    private JPanel createBillPanel() {
        JPanel billPanel = new JPanel();
        billPanel.setLayout(new FormLayout(
                "fill:5px:none,fill:72px:none,fill:5px:none,fill:255px:none,fill:5px:grow,fill:pref:none",
                "fill:5px:none,fill:25px:none,fill:5px:none"));
        billPanel.add(new JLabel("单据"), new CellConstraints(2, 2, 1, 1));
        this.billCombo = new JComboBox();
        BillMetaBillMgtCollection mgts = this.table.MetaBillMgts;
        Iterator mgtIter = mgts.iterator();
        KeyedValue comboItem = new KeyedValue("All", "所有单据", null);
        this.billCombo.addItem(comboItem);
        KeyedValue selectedItem = null;

        while (mgtIter.hasNext()) {
            BillMetaBillMgt mgt = (BillMetaBillMgt) mgtIter.next();
            BillMetaTable billTable = this.metaData.getMetaTable(mgt
                    .getSourceBillKey());
            if (billTable != null) {
                KeyedValue item = new KeyedValue(mgt.Key, billTable.Caption + "("
                        + mgt.Key + ")", mgt);
                if (this.billMgt != null && mgt.Key.equalsIgnoreCase(this.billMgt.Key)) {
                    selectedItem = item;
                }

                this.billCombo.addItem(item);
            }
        }

        if (selectedItem != null) {
            this.noBillSelected = false;
            this.billCombo.setSelectedItem(selectedItem);
        } else {
            this.noBillSelected = true;
        }

        this.billCombo.addActionListener(new MetaBillSelectionListener(this));
        billPanel.add(this.billCombo, new CellConstraints(4, 2, 1, 1));
        this.maximizeButton = new JButton("最大化");
        billPanel.add(this.maximizeButton, new CellConstraints(6, 2, 1, 1));
        this.maximizeButton.addActionListener(new MaximizeToggleListener(this));
        return billPanel;
    }

    /**
     * Returns the screen insets for a new Frame's graphics configuration. Any exception, such as
     * one from a headless environment, yields zero insets instead.
     */
    public static Insets getScreenInsets() {
        Insets insets = new Insets(0, 0, 0, 0);

        try {
            insets = Toolkit.getDefaultToolkit().getScreenInsets(new Frame().getGraphicsConfiguration());
        } catch (Exception e) {
            insets = new Insets(0, 0, 0, 0);
        }
        return insets;
    }

    /**
     * Deletes every column from index 12 upward, working from the last one down so the indices of
     * columns still to be removed do not shift.
     */
    private void removeExtraColumns() {
        BillFormTableModel2 model = this.grid.getModel();

        for (int i = model.getColumnCount() - 1; i >= 12; --i) {
            model.removeColumn(i);
        }

    }

    /**
     * Recreates all bill columns from table.MetaBillMgts, then appends one empty field row.
     * listening stays off throughout, so values written by addBillColumn do not fire the auto-fill
     * logic. Calling it again is fine, because the old bill columns and the billColumns set are
     * discarded first.
     */
    private void rebuildColumns() {
        this.listening = false;
        this.billColumns = new HashSet();
        this.removeExtraColumns();
        BillMetaBillMgtCollection mgts = this.table.MetaBillMgts;

        // the selected bill's column comes first
        for (BillMetaBillMgt mgt : mgts) {
            if (!(this.billMgt != null && this.billMgt.Key.equalsIgnoreCase(mgt.Key))) {
                continue;
            }
            this.addBillColumn(mgt);
        }

        // The second pass adds every other bill in collection order; when billMgt is null, every
        // bill is added here.
        for (BillMetaBillMgt mgt : mgts) {
            if ((this.billMgt != null && this.billMgt.Key.equalsIgnoreCase(mgt.Key))) {
                continue;
            }
            this.addBillColumn(mgt);
        }

        this.insertDetailRow(-1, true, false);
        this.grid.fireResize();
        this.grid.redraw();
        this.listening = true;
    }

    /**
     * Appends the grid column or columns for one bill and loads them from mgtItem; nothing is
     * added when the bill's source table is missing from metaData. The field column is a search
     * combo listing the bill's stored fields. Row 0 becomes a label with the bill caption and
     * carries mgtItem as extended data, which saveBillMgts and refreshUnitItems read back. Setting
     * rows are typed from rowDefs and filled from the bill's prime-table, direction and condition
     * settings. Each field row gets the source field mapped to its target key in column 11.
     */
    private void addBillColumn(BillMetaBillMgt mgtItem) {
        BillMetaTable billTable = this.metaData.getMetaTable(mgtItem.getSourceBillKey());
        if (billTable == null) {
            return;
        }
        BillFormTableModel2 model = this.grid.getModel();
        BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etSEARCHCOMBO, null, null);
        int gridCol = model.insertColumn(-1, colInfo);
        model.setCellInternalType(0, gridCol, EControlType.etLABEL);
        this.grid.setColumnWidth(gridCol, 180, false);
        model.getColumnByIndex(gridCol).extra = billTable;
        // Period-sum tables get a second, 25-pixel checkbox column. Its header and setting rows
        // are turned into labels, so only field rows hold checkboxes, and its header shows
        // vertical, centred text. Both columns carry the bill's table as column extra.
        if (this.columnsPerBill == 2) {
            colInfo.columnType = EControlType.etCHECKBOX;
            int negativeCol = model.insertColumn(-1, colInfo);
            this.grid.setColumnWidth(negativeCol, 25, false);
            int headers = this.layoutHelper.rowDefs.length + 1;
            for (int row = 0; row < headers; ++row) {
                model.setCellInternalType(row, negativeCol, EControlType.etLABEL);
            }

            LabelUnitType labelUnit = (LabelUnitType) model.getCellInternalUnitType(0, negativeCol);
            labelUnit.setVerticalText(true);
            labelUnit.setHorizontalAlignment(0);
            model.setValueAt("是否负迁移", 0, negativeCol);
            model.getColumnByIndex(gridCol + 1).extra = billTable;
        }
        int controlCol = gridCol;
        this.billColumns.add(controlCol);
        // The linked table is resolved through the resource resolver; its MetaFields supply the
        // field lists and its PropItems the prime-table choices.
        BillMetaLinkedTable linkedTable = this.metaData.getMetaTable(mgtItem.getSourceBillKey())
                .getLinkedTableEx(BillDesignSetting.getResourceResolver());
        this.grid.setCellValue(0, controlCol, linkedTable.Caption + "(" + mgtItem.Key + ")");
        this.grid.setExtendedData(mgtItem, 0, controlCol);
        AutoSearchComboBoxType dbFieldCombo = (AutoSearchComboBoxType) model.getColumnType(controlCol);
        ArrayList dbFields = this.getSortedDbFields(linkedTable);
        // The list is cleared and starts with an empty key, so a field row can be left without a
        // source field.
        dbFieldCombo.items.clear();
        dbFieldCombo.setEditable(true);
        dbFieldCombo.addItem("", "*无字段*", "");
        Iterator fieldIterator = dbFields.iterator();

        BillMetaField field;
        while (fieldIterator.hasNext()) {
            field = (BillMetaField) fieldIterator.next();
            dbFieldCombo.addItem(field.Key, "第" + field.getDBLocation() + "张表:" + field.Key + "("
                    + field.Caption + ")", field.Key + "," + field.Caption);
        }

        // TgtFieldKeys and FieldKeys are parallel lists: entry i maps target key TgtFieldKeys[i]
        // to source key FieldKeys[i]. The map ignores case, so a target key "Qty" in column 11
        // finds an entry stored as "QTY". When a target key repeats, the later entry wins.
        HashMapKeyIgnoreCase targetFieldMap = new HashMapKeyIgnoreCase();
        int i;
        if (mgtItem.TgtFieldKeys != null && mgtItem.FieldKeys != null) {
            int size = mgtItem.TgtFieldKeys.size();
            for (i = 0; i < size; ++i) {
                targetFieldMap.put(mgtItem.TgtFieldKeys.get(i), mgtItem.FieldKeys.get(i));
            }
        }

        int r = model.getRowCount();
        Boolean[] negativeFlags = mgtItem.NegativeDatas;
        // 写入迁移字段
        for (i = 1; i < r; ++i) {
            Object tgtObj = model.getValueAt(i, 11);
            // Every row below the header is cleared in this bill's column first, so rows without a
            // mapping end up empty. Setting rows are cleared too and are filled again further
            // down.
            model.setValueAt("", i, controlCol);
            String billFieldKey;
            if (tgtObj != null) {
                billFieldKey = tgtObj.toString();
                if (!(billFieldKey.isEmpty())) {
                    String sourceFieldKey = (String) targetFieldMap.get(billFieldKey);
                    if (sourceFieldKey != null) {
                        model.setValueAt(sourceFieldKey, i, controlCol);
                        int keyIndex = indexOfIgnoreCase(mgtItem.TgtFieldKeys, billFieldKey);
                        // The negative flag comes from NegativeDatas at the target key's index in
                        // TgtFieldKeys. The checkbox is editable only when the row's balance flag
                        // (column 7) or data flag (column 6) is set, the same rule checkBoxClicked
                        // applies.
                        if (this.columnsPerBill == 2 && negativeFlags != null && negativeFlags.length > 0 && keyIndex >= 0) {
                            model.setValueAt(negativeFlags[keyIndex], i, controlCol + 1);
                            boolean isBalance = (Boolean) model.getValueAt(i, 7);
                            boolean isData = (Boolean) model.getValueAt(i, 6);
                            model.setCellEditable(i, controlCol + 1, isBalance || isData);
                        }
                    }
                }
            }
        }

        ControlTypeInfo[] rowDefs = this.layoutHelper.rowDefs;
        int rowDefCount = rowDefs.length;

        // Setting row r+1 gets the control type of rowDefs[r]; these types must be set before the
        // unit types below are cast to combo boxes and number fields.
        for (int rowDef = 0; rowDef < rowDefCount; ++rowDef) {
            ControlTypeInfo rowInfo = rowDefs[rowDef];
            model.setCellInternalType(rowDef + 1, controlCol, rowInfo.controlType);
        }

        // Prime-table choices are numbered from 1 in PropItems order; saveBillMgts stores the
        // chosen position with the same 1-based count.
        int tableNo = 1;
        UnitComboBox primeTableCombo = (UnitComboBox) model.getCellInternalUnitType(1, controlCol);
        BillMetaTablePropItemCollection propItems = linkedTable.PropItems;

        Iterator propIterator = propItems.iterator();

        BillMetaTablePropItem propItem;
        while (propIterator.hasNext()) {
            propItem = (BillMetaTablePropItem) propIterator.next();
            primeTableCombo.addItem(propItem.Key, "第" + tableNo + "张表:" + propItem.TableName);
            ++tableNo;
        }

        // Direction codes: 1 and 2 are fixed directions, 3 is the default (stored as an empty
        // key), and 4 means a custom field chosen in row 3.
        UnitComboBox dirCombo = (UnitComboBox) model.getCellInternalUnitType(2, controlCol);
        dirCombo.addItem("1", "入库");
        dirCombo.addItem("2", "出库");
        dirCombo.addItem("3", "缺省");
        dirCombo.addItem("4", "自定义字段");
        AutoSearchComboBoxType dirFieldCombo = (AutoSearchComboBoxType) model.getCellInternalUnitType(3, controlCol);
        dirFieldCombo.addItem("", "*无字段*", "");
        fieldIterator = dbFields.iterator();

        while (fieldIterator.hasNext()) {
            field = (BillMetaField) fieldIterator.next();
            dirFieldCombo.addItem(field.Key, "第" + field.getDBLocation() + "张表:" + field.Key + "("
                    + field.Caption + ")", field.Key + "," + field.Caption);
        }

        AutoSearchComboBoxType statusComboBox;
        // Rows 8 to 10 hold a condition field, an operator and a whole-number value, and are
        // populated only for period-sum tables.
        if (this.table.TableType == EBillTableType.ebttPeriodSum) {
            fieldIterator = dbFields.iterator();

            statusComboBox = (AutoSearchComboBoxType) model.getCellInternalUnitType(8, controlCol);
            statusComboBox.addItem("", "*无字段*", "");

            while (fieldIterator.hasNext()) {
                field = (BillMetaField) fieldIterator.next();
                statusComboBox.addItem(field.Key, "第" + field.getDBLocation() + "张表:" + field.Key + "("
                        + field.Caption + ")", field.Key + "," + field.Caption);
            }

            UnitComboBox operatorCombo = (UnitComboBox) model.getCellInternalUnitType(9, controlCol);
            operatorCombo.addItem(">=", "大于等于");
            operatorCombo.addItem("=", "等于");
            UnitNumText numText = (UnitNumText) model.getCellInternalUnitType(10, controlCol);
            numText.setScale(0);
        }

        if (mgtItem != null) {
            // PrimeTableIndex is used only in the range 1 to Count(); 0 or an out-of-range index
            // leaves the prime-table cell empty.
            if (mgtItem.PrimeTableIndex > 0 && mgtItem.PrimeTableIndex <= propItems.Count()) {
                model.setValueAt(propItems.Item(mgtItem.PrimeTableIndex).Key, 1, controlCol);
            }

            String colValue = "";
            if (mgtItem.DirectionFieldKey != null) {
                colValue = mgtItem.DirectionFieldKey;
            }

            // The stored DirectionFieldKey is split across two rows. "1" or "2" go into row 2
            // unchanged; null, empty or "3" become "3". Any other value, say "InOut", puts "4" in
            // row 2 and "InOut" in row 3. saveBillMgts reverses this.
            if (!colValue.equals("1") && !colValue.equals("2")) {
                if (!colValue.isEmpty() && !colValue.equals("3")) {
                    model.setValueAt("4", 2, controlCol);
                    model.setValueAt(colValue, 3, controlCol);
                } else {
                    model.setValueAt("3", 2, controlCol);
                }
            } else {
                model.setValueAt(colValue, 2, controlCol);
            }

            model.setValueAt(mgtItem.IsMgtDirectionField, 4, controlCol);
            model.setValueAt(mgtItem.IsReverseDrctData, 5, controlCol);
            model.setValueAt(mgtItem.IsReverseBalanceDrct, 6, controlCol);
            if (this.table.TableType == EBillTableType.ebttDetailVirtual) {
                model.setValueAt(mgtItem.MgtFilter, 7, controlCol);
            } else if (this.table.TableType == EBillTableType.ebttPeriodSum) {
                model.setValueAt(mgtItem.conditionFieldKey, 8, controlCol);
                model.setValueAt(mgtItem.conditionFieldValue, 10, controlCol);
                model.setValueAt(mgtItem.conditionOperator, 9, controlCol);
            }
        }

        this.grid.repaint();
        this.refreshUnitItems(controlCol);
        this.grid.setColumnVisible(controlCol, true, false);
        // The column first gets 180 pixels, then 180 plus the spare grid width as computed in
        // saveBoundsAndFit. In the two-column case the field column is then reset to 155 and the
        // flag column to 25.
        Dimension gridSize;
        this.grid.setColumnWidth(controlCol, 180, false);
        gridSize = this.grid.getSize();
        int extraWidth = gridSize.width - this.totalColumnWidth() - 25;
        if (extraWidth < 0) {
            extraWidth = 0;
        }

        this.grid.setColumnWidth(controlCol, 180 + extraWidth, false);
        if (this.columnsPerBill == 2) {
            this.grid.setColumnWidth(controlCol, 180 - 25, false);
            this.grid.setColumnVisible(controlCol + 1, true, false);
            this.grid.setColumnWidth(controlCol + 1, 25, false);
        }

        // Records the column of the caller's bill so saveBoundsAndFit can widen it later.
        if (this.billMgt != null && this.billMgt.Key.equalsIgnoreCase(mgtItem.Key)) {
            this.linkedColumn = controlCol;
        }
    }

    /**
     * Keeps only fields with a non-zero DB location and orders them with
     * BillMetaFieldDBLocationComparator. The result feeds the field combos in addBillColumn and
     * refreshUnitItems.
     */
    private ArrayList getSortedDbFields(BillMetaLinkedTable linkedTable) {
        ArrayList dbFields = new ArrayList();
        BillMetaFieldCollection fields = linkedTable.MetaFields;

        Iterator i = fields.iterator();

        while (i.hasNext()) {
            BillMetaField field = (BillMetaField) i.next();
            if (field.getDBLocation() != 0) {
                dbFields.add(field);
            }
        }

        Collections.sort(dbFields, new BillMetaFieldDBLocationComparator(this));
        return dbFields;
    }

    /**
     * Inserts a data row at grid row pos, or one row higher when chgEdit is set. The direction
     * column defaults to "3", the same default that saveFieldsToTable applies when the direction
     * is empty. When select is set, the new row is selected and scrolled into view.
     */
    final void insertDetailRow(int pos, boolean select, boolean chgEdit) {
        listening = false;
        int insertPos = pos;
        int headerRows = layoutHelper.rowDefs.length;

        if (chgEdit) {
            insertPos--;
        }

        // Positions inside the header area fall back to -1, which appends at the end. With 10
        // rowDefs, pos 10 with chgEdit becomes 9 and the row is appended, while pos 12 with
        // chgEdit inserts at 11.
        if (insertPos < headerRows) {
            insertPos = -1;
        }

        int rowIdx = grid.insertRow(insertPos, true);
        grid.setCellValue(rowIdx, 10, "3");
        if (select) {
            grid.setSelectedRow(rowIdx);
            grid.ensureVisible(rowIdx, 0);
        }

        // An insert shifts the rows below it, so every field row's label in column 0 is rewritten.
        renumberRows();
        grid.redraw();
        listening = true;
    }

    /**
     * Rebuilds MetaFields and MgtFields of linkedTable from the field rows, and always returns
     * true. Both collections are cleared first. Each row with a non-empty target key in column 11
     * then adds one field and one management field, reusing the objects stored as extended data in
     * columns 11 and 0 when present. Rows with an empty key are dropped, and every saved field
     * gets DB location 2.
     */
    boolean saveFieldsToTable(BillMetaLinkedTable linkedTable) {
        BillFormTableModel2 model = grid.getModel();
        BillMetaFieldCollection metaFields = linkedTable.MetaFields;
        BillMetaMgtFieldCollection mgtFields = linkedTable.MgtFields;

        metaFields.Clear();
        mgtFields.Clear();
        int firstDataRow = layoutHelper.rowDefs.length + 1;
        int rowCount = grid.getRowCount();

        for (int i = firstDataRow; i < rowCount; ++i) {
            // 循环设置字段数据
            // 获取字段 key
            String val = (String) model.getValueAt(i, 11);
            if (val == null || val.isEmpty())  {
                continue;
            }

            Object billField = model.getExtendedData(i, 11);
            BillMetaField metaField;
            if (billField == null) {
                metaField = new BillMetaField(metaFields);
            } else {
                metaField = (BillMetaField) billField;
            }

            metaField.Key = val;
            metaField.setDBLocation(2);

            Object managementField = model.getExtendedData(i, 0);
            BillMetaMgtField mgtField;
            if (managementField == null) {
                mgtField = new BillMetaMgtField(mgtFields);
            } else {
                mgtField = (BillMetaMgtField) managementField;
            }

            mgtField.Key = val;
            Boolean checked = null;
            // Columns 1 to 9 hold the row's flags in this order: group, period, period group,
            // direction, bill type, data, balance, direction affect and direction apart. An empty
            // cell counts as false.
            Object rawVal = model.getValueAt(i, 1);
            if (rawVal != null) {
                checked = (Boolean) rawVal;
            }

            mgtField.IsGroupField = checked != null ? checked : false;
            rawVal = model.getValueAt(i, 2);
            checked = null;
            if (rawVal != null) {
                checked = (Boolean) rawVal;
            }

            mgtField.IsPeriodField = checked != null ? checked : false;
            rawVal = model.getValueAt(i, 3);
            checked = null;
            if (rawVal != null) {
                checked = (Boolean) rawVal;
            }

            mgtField.IsPeriodGroupField = checked != null ? checked : false;
            rawVal = model.getValueAt(i, 4);
            checked = null;
            if (rawVal != null) {
                checked = (Boolean) rawVal;
            }

            mgtField.IsDirectionField = checked != null ? checked : false;
            rawVal = model.getValueAt(i, 5);
            checked = null;
            if (rawVal != null) {
                checked = (Boolean) rawVal;
            }

            mgtField.IsBillTypeField = checked != null ? checked : false;
            rawVal = model.getValueAt(i, 6);
            checked = null;
            if (rawVal != null) {
                checked = (Boolean) rawVal;
            }

            mgtField.IsDataField = checked != null ? checked : false;
            rawVal = model.getValueAt(i, 7);
            checked = null;
            if (rawVal != null) {
                checked = (Boolean) rawVal;
            }

            mgtField.IsBalanceField = checked != null ? checked : false;
            rawVal = model.getValueAt(i, 8);
            checked = null;
            if (rawVal != null) {
                checked = (Boolean) rawVal;
            }

            mgtField.IsDirectionAffect = checked != null ? checked : false;
            rawVal = model.getValueAt(i, 9);
            checked = null;
            if (rawVal != null) {
                checked = (Boolean) rawVal;
            }

            mgtField.IsDirectionApart = checked != null ? checked : false;
            // An empty direction counts as "3", the default insertDetailRow writes. "1" maps to
            // ebtdIn, "2" to ebtdOut and anything else to ebtdAll.
            String direction = (String) model.getValueAt(i, 10);
            if (direction == null || direction.isEmpty()) {
                direction = "3";
            }

            if (direction.equals("1")) {
                mgtField.NegativeDirectionValue = EBillTransDirection.ebtdIn;
            } else if (direction.equals("2")) {
                mgtField.NegativeDirectionValue = EBillTransDirection.ebtdOut;
            } else {
                mgtField.NegativeDirectionValue = EBillTransDirection.ebtdAll;
            }

            metaFields.Add(metaField);
            mgtFields.Add(mgtField);
        }

        return true;
    }

    /**
     * Linear search that returns the first index whose string equals item ignoring case, or -1;
     * for example, ["A","b","B"] searched for "B" gives 1.
     */
    private static int indexOfIgnoreCase(ArrayList list, String item) {
        int listCount = list.size();
        int idx = -1;

        for (int i = 0; i < listCount; ++i) {
            if (((String) list.get(i)).equalsIgnoreCase(item)) {
                idx = i;
                break;
            }
        }

        return idx;
    }

    /**
     * Gives every field whose DBColumnName is blank or null its Key as the column name and sets
     * its type to integer. Fields that already have a column name are left as they are. Always
     * returns true.
     */
    private static boolean fillDbColumnNames(BillMetaFieldCollection fields) {
        int nCount = fields.Count();

        for (int i = 0; i < nCount; ++i) {
            BillMetaField field = fields.Item(i);
            if (field != null && StringUtil.isBlankOrNull(field.DBColumnName)) {
                field.DBColumnName = field.Key;
                field.FieldType = EBillFieldType.ebftInt;
            }
        }

        return true;
    }

    /**
     * Writes each bill column back into the BillMetaBillMgt held as extended data in its header
     * cell. Bill columns start at columnDefs.length and step by columnsPerBill: with 12 fixed
     * columns and three period-sum bills they are 12, 14 and 16, with flags in 13, 15 and 17. When
     * a custom direction has no field, it shows a message and returns false; bills before that
     * point are already updated and later ones are not. Otherwise it returns true.
     */
    boolean saveBillMgts(BillMetaLinkedTable linkedTable) {
        IFileResolver resolver = BillDesignSetting.getResourceResolver();
        BillFormTableModel2 model = grid.getModel();
        int columCount = model.getColumnCount();
        int i = layoutHelper.columnDefs.length;

        // 每张单据占 columnsPerBill 列, 期间汇总表时第二列为是否负迁移
        while (i < columCount) {
            Object extaData = model.getExtendedData(0, i);
            BillMetaBillMgt metaBillMgt = (BillMetaBillMgt) extaData;
            BillMetaTable metaTable = metaData.getMetaTable(metaBillMgt.getSourceBillKey());
            BillMetaLinkedTable mgtLinkedTable = metaTable.getLinkedTableEx(resolver);
            int columnIdx = i;
            i += columnsPerBill;
            model = grid.getModel();
            // If the header held no BillMetaBillMgt, a new one is created for linkedTable and
            // stored back in the header cell.
            Object tmpBillMgt = model.getExtendedData(0, columnIdx);
            BillMetaBillMgt mgt = (BillMetaBillMgt) tmpBillMgt;
            if (mgt == null) {
                tmpBillMgt = new BillMetaBillMgt(linkedTable.MetaBillMgts);
                mgt = (BillMetaBillMgt) tmpBillMgt;
                model.setExtendedData(mgt, 0, columnIdx);
            }

            Object val = model.getValueAt(1, columnIdx);
            BillMetaTablePropItem propItem;
            int propIdx;

            if (val != null) {
                // 循环 linkedTable 中属性项 设置 BillMgt 相对于 linkedTable 属性顺序
                String propKey = (String) val;
                BillMetaTablePropItemCollection propItemCollection = mgtLinkedTable.PropItems;
                Iterator propIter = propItemCollection.iterator();
                propIdx = 1;
                // PrimeTableIndex is reset to 0, then set to the 1-based position of the prop item
                // whose key matches row 1, ignoring case. With keys A, B, C and row 1 "b" it
                // becomes 2; with no match it stays 0. An empty row 1 keeps the old index.
                mgt.PrimeTableIndex = 0;

                while (propIter.hasNext()) {
                    propItem = (BillMetaTablePropItem) propIter.next();
                    if (propItem.Key.equalsIgnoreCase(propKey)) {
                        mgt.PrimeTableIndex = propIdx;
                    }

                    ++propIdx;
                }
            }

            // 方向字段处理
            val = model.getValueAt(2, columnIdx);
            String directionKey;
            // A row 2 value of "4" takes the custom field from row 3, and an empty field aborts
            // the save. "3" is stored as an empty key, matching how addBillColumn reads it back. A
            // null row 2 leaves DirectionFieldKey unchanged.
            if (val != null) {
                if ((directionKey = (String) val).equals("4")) {
                    val = model.getValueAt(3, columnIdx);
                    if (val != null) {
                        directionKey = (String) val;
                    }

                    if (directionKey == null || directionKey.isEmpty()) {
                        JOptionPane.showMessageDialog(this, mgtLinkedTable.Key + ","
                                + mgtLinkedTable.Caption + "  选择了自定义方向字段但没有选择具体字段!");
                        return false;
                    }
                }

                if (directionKey.equals("3")) {
                    directionKey = "";
                }

                mgt.DirectionFieldKey = directionKey;
            }

            val = model.getValueAt(4, columnIdx);
            mgt.IsMgtDirectionField = val != null ? (Boolean) val : false;
            val = model.getValueAt(5, columnIdx);
            mgt.IsReverseDrctData = val != null ? (Boolean) val : false;
            val = model.getValueAt(6, columnIdx);
            mgt.IsReverseBalanceDrct = val != null ? (Boolean) val : false;
            // 流水表过滤条件
            mgt.MgtFilter = (String) model.getValueAt(7, columnIdx);
            // 期间汇总表条件设置
            mgt.conditionFieldKey = (String) model.getValueAt(8, columnIdx);
            // 期间汇总表条件值
            mgt.conditionFieldValue = VariantConvertor.toInt(model.getValueAt(10, columnIdx));
            // 期间汇总表条件运算符
            mgt.conditionOperator = (String) model.getValueAt(9, columnIdx);
            // Field pairs are rebuilt from scratch. A row adds a pair only when it has a target
            // key in column 11 and a non-empty source key in this column. Rows flagged as bill
            // type in column 5 add nothing, because their source key is blanked.
            mgt.FieldKeys.clear();
            mgt.TgtFieldKeys.clear();
            int heads = grid.getRowCount();
            int firstDataRow = layoutHelper.rowDefs.length + 1;
            ArrayList negativeDatas = new ArrayList();
            for (int rowIdx = firstDataRow; rowIdx < heads; ++rowIdx) {
                val = model.getValueAt(rowIdx, 11);
                if (val != null) {
                    String fromFieldKey = val.toString();
                    if (!fromFieldKey.isEmpty()) {
                        Object linkedKeyObj = model.getValueAt(rowIdx, columnIdx);
                        if (linkedKeyObj != null) {
                            String linkedFieldKey = linkedKeyObj.toString();
                            Object isBillTypeObj = model.getValueAt(rowIdx, 5);
                            if (isBillTypeObj != null && (Boolean) isBillTypeObj) {
                                linkedFieldKey = "";
                            }

                            if (!linkedFieldKey.isEmpty()) {
                                mgt.FieldKeys.add(linkedFieldKey);
                                mgt.TgtFieldKeys.add(fromFieldKey);
                                // Each saved pair appends its flag-column value, so the flags line
                                // up with FieldKeys entry by entry.
                                if (columnsPerBill == 2) {
                                    Object negativeDataObj = model.getValueAt(rowIdx, columnIdx + 1);
                                    negativeDatas.add((Boolean) negativeDataObj);
                                }
                            }
                        }
                    }
                }
            }

            if (columnsPerBill == 2) {
                mgt.NegativeDatas = (Boolean[]) negativeDatas.toArray(new Boolean[]{
                        Boolean.valueOf(true)});
            }
        }

        return true;
    }

    /**
     * Writes 1, 2, 3 ... into column 0 of each field row; with 10 rowDefs, the first field row is
     * 11 and gets 1.
     */
    void renumberRows() {
        int rowCount = this.grid.getRowCount();
        int firstDataRow = this.layoutHelper.rowDefs.length + 1;

        for (int i = firstDataRow; i < rowCount; i++) {
            // auto increase row label
            this.grid.setCellValue(i, 0, i - firstDataRow + 1);
        }
    }

    /**
     * Derives column names and types of linkedTable's managed fields from the source fields they
     * are mapped to. For each bill with a known source table and each managed field, the field's
     * key is looked up in TgtFieldKeys, and the matching FieldKeys entry names the source field.
     * Bill-type fields become the integer column "BillType" and direction fields the integer
     * column "Direction". Other mapped fields copy type, precision and scale from the source and
     * keep any existing column name. Fields whose source is a dictionary, directly or through a
     * dictionary grid cell, get its item key with prop key "ID".
     */
    boolean applyMgtFieldMapping(BillMetaLinkedTable linkedTable) {
        BillMetaFieldCollection managedFieldCol = linkedTable.MetaFields;
        BillMetaBillMgtCollection billMgtCol = linkedTable.MetaBillMgts;
        BillMetaMgtFieldCollection mgtFieldCol = linkedTable.MgtFields;
        Iterator iterator = billMgtCol.iterator();

        // 遍历所有单据管理
        while (iterator.hasNext()) {
            BillMetaBillMgt billMgt = (BillMetaBillMgt) iterator.next();
            IFileResolver resolver = BillDesignSetting.getResourceResolver();
            BillMetaTable billMetaTable = metaData.getMetaTable(billMgt.getSourceBillKey());
            if (billMetaTable == null) continue;
            BillMetaLinkedTable billLinkedTable = billMetaTable.getLinkedTableEx(resolver);
            // Every bill runs over all managed fields, so when several bills map the same field, a
            // later bill's copied type overwrites an earlier one.
            int managedFieldCount = managedFieldCol.Count();
            for (int i = 0; i < managedFieldCount; ++i) {
                BillMetaField managedField;
                String linkedTableKey = null;
                String selfTableKey = (managedField = managedFieldCol.Item(i)).Key;
                BillMetaField linkedTableField = null;
                int matchIniTableIdx = indexOfIgnoreCase(billMgt.TgtFieldKeys, selfTableKey);
                if (matchIniTableIdx >= 0) {
                    linkedTableKey = billMgt.FieldKeys.get(matchIniTableIdx);
                    linkedTableField = billLinkedTable.MetaFields.Item(linkedTableKey);
                }

                if (managedField != null) {
                    BillMetaMgtField managedMgtField = mgtFieldCol.Item(selfTableKey);
                    if (managedMgtField != null && managedMgtField.IsBillTypeField) {
                        // 如果管理的字段 为迁移单据标识字段 设置字段和数据类型
                        managedField.DBColumnName = "BillType";
                        managedField.FieldType = EBillFieldType.ebftInt;
                    } else if (managedMgtField != null && managedMgtField.IsDirectionField) {
                        // 如果管理的字段 为方向标识字段 设置字段和数据类型
                        managedField.DBColumnName = "Direction";
                        managedField.FieldType = EBillFieldType.ebftInt;
                    } else if (linkedTableField != null) {
                        if (StringUtil.isBlankOrNull(managedField.DBColumnName)) {
                            managedField.DBColumnName = managedField.Key;
                        }
                        managedField.FieldType = linkedTableField.FieldType;
                        managedField.DecPrecision = linkedTableField.DecPrecision;
                        managedField.DecScale = linkedTableField.DecScale;
                    }

                    // Only the first offending group field is recorded, because the check stops
                    // once groupFieldError is set. A group field offends when its type is text, or
                    // when it has no source field and StringUtil.isNumeric rejects its source key.
                    if (managedMgtField != null && managedMgtField.IsGroupField
                            && (managedField.FieldType == EBillFieldType.ebftVarchar ||
                            (linkedTableField == null && !StringUtil.isNumeric(linkedTableKey))) && !groupFieldError) {
                        groupFieldError = true;
                        groupFieldNames = groupFieldNames + managedMgtField.Key;
                    }
                }

                if (linkedTableField != null) {
                    if (linkedTableField.ControlType == EControlType.etDICTIONARY) {
                        managedField.setItemKey(linkedTableField.getItemKey());
                        managedField.setItemPropKey("ID");
                    } else if (linkedTableField.ControlType == EControlType.etGRID) {
                        BillMetaUIGridCell gridCell = (BillMetaUIGridCell) linkedTableField.ControlObj;
                        if (gridCell != null && gridCell.CellType == EGridColType.eGCT_DICTIONARY) {
                            managedField.setItemKey(linkedTableField.getItemKey());
                            managedField.setItemPropKey("ID");
                        }
                    }
                }
            }
        }

        // The message appears once, after all bills are processed, and the state is then reset so
        // the next call starts clean; the method still returns true.
        if (groupFieldError) {
            JOptionPane.showMessageDialog(this.dialog, "分组字段:" + groupFieldNames + "等 为字符串类型!\n分组字段为字符串类型时不能为空！ ");
            groupFieldError = false;
            groupFieldNames = "";
        }

        // Fields still lacking a column name, such as ones no bill maps, fall back to their key
        // with integer type.
        fillDbColumnNames(managedFieldCol);
        return true;
    }

    /**
     * Changes the editability of one row in all bill columns (from columnDefs.length onward),
     * optionally clearing their values; the fixed columns are not touched.
     */
    private void setRowEditable(int row, boolean editable, boolean clearValues) {
        BillFormTableModel2 model = this.grid.getModel();
        int startColumn = this.layoutHelper.columnDefs.length;
        int columnCount = model.getColumnCount();

        for (int column = startColumn; column < columnCount; column++) {
            model.setCellEditable(row, column, editable);
            if (clearValues) {
                model.setValueAt((Object) null, row, column);
            }
        }

        this.grid.redraw();
    }

    /**
     * Keeps field rows consistent while the user edits, and does nothing while listening is false.
     * Three independent checks run in order. First, a source field picked in a bill column is
     * copied to column 11 when that bill's linked table has the field and column 11 is editable.
     * Second, a target key in column 11 locks or unlocks the row's bill columns. Third, editing
     * any column except 0 in the last row appends a fresh row.
     */
    public final void fireCellDataChanged(int row, int col) {
        if (this.listening) {
            BillMetaFieldCollection linkedFields;
            int firstFieldRow = this.layoutHelper.rowDefs.length + 1;
            Object cellValue;
            BillFormTableModel2 model;
            if (row >= firstFieldRow && this.billColumns.contains(col)) {
                model = this.grid.getModel();
                cellValue = model.getValueAt(row, col);
                if (cellValue != null) {
                    String fieldName = (String) cellValue;
                    BillFormColumn2 billFormColumn = this.grid.getModel().getColumnByIndex(col);
                    BillMetaTable billTable = (BillMetaTable) billFormColumn.extra;
                    BillMetaLinkedTable linkedTable = billTable.getLinkedTableEx(BillDesignSetting.getResourceResolver());
                    linkedFields = linkedTable.MetaFields;
                    if (linkedFields.exists(fieldName) && model.isCellEditable(row, 11)) {
                        model.setValueAt(fieldName, row, 11);
                        this.grid.redraw();
                    }
                }
            }

            // 如果是设置科目字段
            if (col == 11) {
                model = this.grid.getModel();
                cellValue = model.getValueAt(row, col);
                if (cellValue != null) {
                    String key = (String) cellValue;
                    // 如果目标字段迁移字段选择BillType时 不允许为为字段设置数据迁移对应
                    if (key.equalsIgnoreCase("BillType")) {
                        // A "BillType" target, in any case, locks and clears the row in every bill
                        // column and ticks the bill-type flag in column 5. Any other key unlocks
                        // the row but keeps its values.
                        this.setRowEditable(row, false, true);
                        model.setValueAt(true, row, 5);
                    } else {
                        this.setRowEditable(row, true, false);
                    }
                }
            }

            // Keeps one empty row at the bottom: with 20 rows, an edit in row 19 appends row 20.
            // listening is cleared so the insertion does not re-enter this method.
            if (row >= firstFieldRow && col > 0 && row == this.grid.getRowCount() - 1) {
                this.listening = false;
                this.insertDetailRow(-1, false, false);
                this.listening = true;
            }

        }
    }

    /**
     * For period-sum tables, ticking the data flag (column 6) or balance flag (column 7) of a row
     * updates that row's negative-flag cell in every bill. The cell is editable when either flag
     * is set, and unticked and locked when both are clear. The loop starts at the first flag
     * column, columnDefs.length + 1, and steps by two.
     */
    public final void checkBoxClicked(int gridIndex, int row, int col,
            boolean isSelected, boolean isMouseSelected) {
        if (this.table.TableType == EBillTableType.ebttPeriodSum
                && (col == 6 || col == 7)) {
            int startCol = this.layoutHelper.columnDefs.length;
            BillFormTableModel2 model = this.grid.getModel();

            for (int i = startCol + this.columnsPerBill - 1; i < model.getColumnCount(); i += this.columnsPerBill) {
                boolean isData = VariantConvertor.toBool(model.getValueAt(row, 6));
                boolean isBalance = VariantConvertor.toBool(model.getValueAt(row, 7));
                model.setCellEditable(row, i, isBalance || isData);
                if (!isData && !isBalance) {
                    model.setValueAt(false, row, i);
                }
            }

            this.grid.redraw();
        }
    }

    /**
     * The callbacks with empty bodies, or that only return null, leave their events without effect
     * on this panel.
     */
    public final void cltDblClick(String key) {
    }

    public final void cltRClick(String key) {
    }

    public final void editButtonClick(String key) {
    }

    public final void fireTabItemChanged(String key, String from) {
    }

    public final void fireTrigger(String key) {
    }

    public final void keyEnter(String key) {
    }

    public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
    }

    public final void buttonClicked(int gridIndex, int row, int column) {
    }

    public final void buttonClicked(String key) {
    }

    public final void cellDblClick(int gridIndex, int row, int column) {
    }

    public final void dicBrowseButtonClick(int gridIndex, int row, int column,
            RefParameter parameter) {
    }

    public final void dicBrowseButtonClick(String key, RefParameter parameter) {
    }

    /**
     * Opens ExpressionInputDialog on the cell's current text and writes the returned expression
     * into the cell. First it stores the column's bill key and linked fields, so the dialog, which
     * gets this panel as IExpressionParameter, can read them through getCurrentBillKey and
     * getCurrentBillFieldCollection. endEditing commits any pending editor value before the dialog
     * opens. An IOException is printed and leaves the cell unchanged.
     */
    public final void editButtonClick(int gridIndex, int row, int column) {
        BillFormTableModel2 model = this.grid.getModel();
        Object cellValue = model.getValueAt(row, column);
        String val = "";
        if (cellValue != null) {
            val = (String) cellValue;
        }

        BillFormColumn2 billFormColumn = model.getColumnByIndex(column);
        BillMetaTable metaTable = (BillMetaTable) billFormColumn.extra;
        this.currentBillKey = metaTable.Key;
        IFileResolver resolver = BillDesignSetting.getResourceResolver();
        BillMetaLinkedTable linkedTable = metaTable.getLinkedTableEx(resolver);
        this.currentBillFields = linkedTable.MetaFields;

        try {
            this.grid.endEditing();
            ExpressionInputDialog dialog = new ExpressionInputDialog(
                    this.dialog, val, this);
            String expression = dialog.getExpression();
            model.setValueAt(expression, row, column);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void editPicButtonClick(int gridIndex, int row, int column) {
    }

    public final void editPicButtonClick(String key) {
    }

    public final void fireGridColumnResized(int gridIndex, int column, int width) {
    }

    public final void fireGridResize(int gridIndex, int row, int column) {
    }

    public final void fireGridRightClick(int gridIndex, int row, int column, int x, int y) {
    }

    public final void fireGridRowResized(int gridIndex, int row, int height) {
    }

    public final void fireNeedOwnerData(int gridIndex, int row, int column, Object owner,
            RefParameter parameter) {
    }

    public final void fireNeedOwnerData(String key, Object owner, RefParameter parameter) {
    }

    public final void fireRowCheckChanged(int gridIndex, int row,
            boolean isSelected) {
    }

    public final IExpEvaluate getExpEvaluate() {
        return null;
    }

    public final JComponent getParentWnd() {
        return null;
    }

    public final void gotoPage(int gridIndex, int row, int column) {
    }

    public final void gridRowExpand(int gridIndex, int row, int column, boolean expanded) {
    }

    public final void isTransFocusCellAllowed(int gridIndex, int row,
            int column, RefParameter parameter) {
    }

    public final void keyChar(int gridIndex, int row, int column, char keyChar) {
    }

    public final void needDicFilter(String key, RefParameter parameter) {
    }

    public final void needDicFilter(int gridIndex, int row, int column, RefParameter parameter) {
    }

    public final void needDynamicData(int gridIndex) {
    }

    public final Object popupDicBrowse(int gridIndex, int row, int column,
            Integer[] ids, String dicKey, String filter) {
        return null;
    }

    public final Object popupDicBrowse(String key, Integer[] ids,
            String dicKey, String filter) {
        return null;
    }

    public final void transferFocus(String key) {
    }

    public final void unitChanged(String key) {
    }

    /**
     * Row 1 holds the prime-table choice, so changing it rebuilds that column's source-field list.
     */
    public final void unitChanged(int gridIndex, int row, int column) {
        if (row == 1) {
            this.refreshUnitItems(column);
        }
    }

    /**
     * Rebuilds the source-field list of one bill column to match its prime-table choice. Only bill
     * columns are handled: indices below columnDefs.length are ignored, and so are flag columns
     * (odd offsets when columnsPerBill is 2). A field is listed when its DB location, written as a
     * decimal string, equals the row 1 value ignoring case, or when IsSingleTable returns true for
     * that location. The empty "no field" entry always comes first.
     */
    private void refreshUnitItems(int column) {
        BillFormTableModel2 model = this.grid.getModel();
        int columns = this.layoutHelper.columnDefs.length;
        if (column >= columns) {
            if ((column - columns) % this.columnsPerBill == 0) {
                AutoSearchComboBoxType dbFieldCombo = (AutoSearchComboBoxType) model.getColumnType(column);
                BillMetaBillMgt mgt = (BillMetaBillMgt) model.getExtendedData(0, column);
                String linkedKey = (String) model.getValueAt(1, column);
                IFileResolver resolver = BillDesignSetting.getResourceResolver();
                BillMetaTable metaTable = this.metaData.getMetaTable(mgt.getSourceBillKey());
                BillMetaLinkedTable linkedTable = metaTable.getLinkedTableEx(resolver);
                ArrayList fields = this.getSortedDbFields(linkedTable);
                dbFieldCombo.items.clear();
                dbFieldCombo.addItem("", "*无字段*", "");

                Iterator iterator = fields.iterator();

                while (iterator.hasNext()) {
                    BillMetaField metaField = (BillMetaField) iterator.next();
                    if ((((Integer) metaField.getDBLocation()).toString()).equalsIgnoreCase(linkedKey) ||
                            linkedTable.IsSingleTable(metaField.getDBLocation())) {
                        dbFieldCombo.addItem(metaField.Key,
                                "第" + metaField.getDBLocation() + "张表:" + metaField.Key +
                                        "(" + metaField.Caption + ")",
                                metaField.Key + "," + metaField.Caption);
                    }
                }

            }
        }
    }

    public final void unitChanging(int gridIndex, int row, int column) {
    }

    public final void unitChanging(String key) {
    }

    /**
     * Returns the fields of the named bill's linked table, or null for a null or empty key.
     */
    public final BillMetaFieldCollection getBillFieldCollection(String billKey) {
        if (billKey != null && !billKey.isEmpty()) {
            IFileResolver resolver = BillDesignSetting.getResourceResolver();
            BillMetaTable metaTable = this.metaData.getMetaTable(billKey);
            BillMetaLinkedTable linkedTable = metaTable
                    .getLinkedTableEx(resolver);
            return linkedTable.MetaFields;
        } else {
            return null;
        }
    }

    public final BillMetaFieldCollection getCurrentBillFieldCollection() {
        return this.currentBillFields;
    }

    public final String getCurrentBillKey() {
        return this.currentBillKey;
    }

    public final String getExpFormulaContent(String metaName) {
        return null;
    }

    public final IFileResolver getFileResolver() {
        return BillDesignSetting.getResourceResolver();
    }

    public final void fireInternalError(String key, int errorType, String message) {
    }

    public final void fireInternalError(int gridIndex, int row, int column, int errorType,
            String message) {
    }

    public final void removeInternalError(String key, int errorType) {
    }

    public final void removeInternalError(int gridIndex, int row, int column, int errorType) {
    }

    /**
     * Builds a new collection from metaData on every call.
     */
    public final BillMetaTableCollection getTableCollection() {
        return this.metaData.createMetaTableCollection();
    }

    public void fireGridColumnHide(int gridIndex, int column, boolean hide) {
    }

    public void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {
    }

    public void needAllDynamicData(int gridIndex) {
    }

    public IDictionary needMultiDictionary(String key, RefParameter removeSegment) {
        return null;
    }

    public IDictionary needMultiDictionary(int gridIndex, int row, int column, RefParameter removeSegment) {
        return null;
    }

    public String fireNeedCustomToolTip(int gridIndex, int row, int column, BillFormCell2 cell, RefParameter withHtml) {
        return null;
    }

    public String fireNeedCustomToolTip(IBillFormControl formControl, RefParameter withHtml) {
        return null;
    }

    public String getBlurQueryPropKeys(String key) {
        return null;
    }

    public String getBlurQueryPropKeys(int gridIndex, int row, int column) {
        return null;
    }

    public void fireRestoreGridStatus(int gridIndex, int rowIndex) {
    }

    @Override
    public void dataChanged(int gridIndex, int rowIndex, int colIndex, Object value) {
    }

    @Override
    public void fireNodeSelChanged(String nodeKey) {
    }

    @Override
    public void fireTransitionSelChanged(String transitionKey) {
    }

    @Override
    public void fireDiagramSelected(String diagramKey) {
    }

    @Override
    public void fireDoPropertyAction(String propKey) {
    }

    @Override
    public Integer[] blurQuery(String sourceKey, IBlurQuery blurQuery, String targetPropKey) {
        return null;
    }

    @Override
    public Integer[] blurQuery(int gridIndex, int row, int column, IBlurQuery blurQuery, String targetKeyList) {
        return null;
    }

    @Override
    public void fireCalcDropItems(String AS_Key, List lstPropKeys, List lstIDs, RefParameter ASR_PopListPoint) {
    }

    @Override
    public Object fireNeedDynamicContent(String targetKey, Object args) {
        return null;
    }

    @Override
    public IBillViewer getIBillViewer() {
        return null;
    }

    @Override
    public void needDicWhereClause(String AS_DicKey, RefParameter ASR_WhereClause) {
    }

    @Override
    public void needDicWhereClause(int AI_GridIdx, int AI_Row, int AI_Column, RefParameter ASR_WhereClause) {
    }

    @Override
    public void activeGridInPanel(int index) {
    }

    @Override
    public IDictionary needDictionary(int gridIndex, int row, int column, RefParameter filterKeys, boolean executeByName) {
        return null;
    }

    @Override
    public IDictionary needDictionary(String targetKey, RefParameter filterKeys, boolean executeByName) {
        return null;
    }

    // inserts a detail row at the selected row
    void insertRowAtSelection(boolean chgEdit) {
        int selectedRow = this.grid.getSelectedRow();
        // Ends any cell edit in progress before rows shift under the insert.
        this.grid.endEditing();
        this.insertDetailRow(selectedRow, true, chgEdit);
    }
}
