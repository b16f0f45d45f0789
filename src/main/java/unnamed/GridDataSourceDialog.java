/*
 * A settings dialog for the data source of a chart drawn from one grid of a bill form. The user
 * picks the grid, a row type, a label field, optional column-extension fields and a list of
 * numeric data fields, and the result is packed into a GridIndex2. The constructor builds two
 * three-column grids: available fields on the right and chosen fields on the left. loadAndShow
 * fills the grid combo, restores a saved GridIndex2 and shows the dialog. Picking a grid rebuilds
 * the head, body and subtotal field maps, and picking a row type points curFieldMap at one of
 * them. Button clicks in the grids move fields between the two lists, and getSettings builds the
 * result only after OK passes validation.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.IDictionary;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Most BillFormUnitListener callbacks are empty here; the dialog reacts only to grid button
 * clicks, combo item events, its three buttons and the column-extension check box.
 */
public final class GridDataSourceDialog extends JCentererDialog implements BillFormUnitListener, ActionListener, ItemListener, ChangeListener {
    /**
     * The settings passed to the constructor, or a new GridIndex2 if they were of another type;
     * loadAndShow restores from it, and getSettings returns it unchanged unless OK was pressed.
     */
    private GridIndex2 config = null;
    private IPropertyCallBack pcb = null;
    /**
     * Chosen data fields, created with gridIndex 0; row 0 is a fixed header, so data rows start at
     * 1 and getRowCount() less 1 is the number of fields chosen.
     */
    private BillFormGrid2 sourceGrid = null;
    /**
     * Available numeric fields, created with gridIndex 1; buttonClicked uses that index to tell
     * the two grids apart.
     */
    private BillFormGrid2 targetGrid = null;
    private JComboBox grid_cmb;
    private JCheckBox sinrow_ckb;
    private JTextField query_txt;
    private JButton query_btn;
    private JButton ok_btn;
    private JButton cancel_btn;
    private JComboBox rowtype_cmb;
    private JComboBox rowlabel_field_cmb;
    private JCheckBox blank_ckb;
    private JComboBox blank_field_cmb;
    private JComboBox blankgroup_field_cmb;
    private final static java.awt.Dimension myDim = new java.awt.Dimension(650, 500);
    /**
     * Field maps keyed by BillMetaField.Key, rebuilt each time a grid is chosen: head from fixed
     * rows, foot from subtotal rows, body from data and extend rows.
     */
    private HashMap headFieldMap;
    private HashMap footFieldMap;
    private HashMap bodyFieldMap;
    /**
     * Points at one of the three maps according to the selected row type; every list, combo and
     * lookup in the dialog reads fields through it.
     */
    private HashMap curFieldMap;
    /**
     * Field keys from the saved settings, in saved order, so refreshGrids can put the chosen
     * fields back into the source grid in that order.
     */
    private LinkedHashSet indexedFields;
    /**
     * Set only when OK passes validation; getSettings checks it to decide between a new result and
     * the original config.
     */
    private boolean okPressed = false;

    /**
     * gridSelectable only enables or disables the grid combo; the dialog works on the grid
     * selected in it either way.
     */
    public GridDataSourceDialog(IPropertyCallBack callBack, Frame owner, Object settings, boolean gridSelectable) {
        super(owner, "图形报表数据源设置", true);
        this.headFieldMap = new HashMap();
        this.footFieldMap = new HashMap();
        this.bodyFieldMap = new HashMap();
        this.okPressed = false;
        this.pcb = callBack;
        // Body fields are the default until a row type is chosen.
        this.curFieldMap = this.bodyFieldMap;
        if (settings instanceof GridIndex2) {
            this.config = ((GridIndex2) settings);
        } else {
            this.config = new GridIndex2();
        }
        this.setResizable(false);
        this.setSize(myDim);
        // Columns and rows alternate between 10px spacers and content tracks, so the
        // CellConstraints below use even indices; for example row 14 is the growing track that
        // holds both grids, and columns 2 to 6 form the left half and 8 to 12 the right half.
        this.setLayout(new FormLayout("fill:10px:none,fill:80px:none,fill:10px:none,fill:100px:none,fill:10px:none,fill:100px:none,fill:20px:none,fill:80px:none,fill:10px:none,fill:100px:none,fill:10px:none,fill:100px:none,fill:10px:none,fill:0px:grow",
                "fill:10px:none,fill:20px:none,fill:10px:none,fill:20px:none,fill:10px:none,fill:20px:none,fill:10px:none,fill:20px:none,fill:10px:none,fill:20px:none,fill:10px:none,fill:20px:none,fill:10px:none,fill:0px:grow,fill:10px:none,fill:18px:none,fill:10px:none"));
        // The dialog is passed as the grid's listener, so clicks on the button column arrive in
        // buttonClicked(int, int, int) with this gridIndex.
        ControlGrid2 sourceControl = new NAControlGrid2(null, null, this, null);
        sourceControl.gridIndex = 0;
        this.sourceGrid = sourceControl.getGrid();
        // the same column info is reused; the last column becomes a button column
        BillFormColInfo sourceColInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
        this.sourceGrid.getModel().insertColumn(-1, sourceColInfo);
        this.sourceGrid.getModel().insertColumn(-1, sourceColInfo);
        sourceColInfo.columnType = EControlType.etBUTTON;
        this.sourceGrid.getModel().insertColumn(-1, sourceColInfo);
        // Adds the header row and fixes it, so it stays above the field rows and setRowCount(1)
        // later empties the grid down to it.
        this.sourceGrid.getModel().insertRow(-1, true);
        this.sourceGrid.getModel().setFixedRowCount(1);
        this.sourceGrid.setFixedRowHeadEnabled(false);
        this.sourceGrid.getModel().setColumnWidth(0, 110);
        this.sourceGrid.getModel().setColumnWidth(1, 110);
        this.sourceGrid.getModel().setColumnWidth(2, 70);
        // Column 2 holds buttons, so the header cell is switched to a label to show its caption
        // instead of a button.
        this.sourceGrid.getModel().setCellInternalType(0, 2, EControlType.etLABEL);
        this.sourceGrid.getModel().setValueAt(App.t("字段名称"), 0, 0);
        this.sourceGrid.getModel().setValueAt(App.t("字段标识"), 0, 1);
        this.sourceGrid.getModel().setValueAt(App.t("删除"), 0, 2);
        this.sourceGrid.setSelectMode(1);
        // Built the same way as the source grid; only its header caption in column 2 differs.
        ControlGrid2 targetControl = new NAControlGrid2(null, null, this, null);
        targetControl.gridIndex = 1;
        this.targetGrid = targetControl.getGrid();
        BillFormColInfo targetColInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
        this.targetGrid.getModel().insertColumn(-1, targetColInfo);
        this.targetGrid.getModel().insertColumn(-1, targetColInfo);
        targetColInfo.columnType = EControlType.etBUTTON;
        this.targetGrid.getModel().insertColumn(-1, targetColInfo);
        this.targetGrid.getModel().insertRow(-1, true);
        this.targetGrid.getModel().setFixedRowCount(1);
        this.targetGrid.setFixedRowHeadEnabled(false);
        this.targetGrid.getModel().setColumnWidth(0, 110);
        this.targetGrid.getModel().setColumnWidth(1, 110);
        this.targetGrid.getModel().setColumnWidth(2, 70);
        this.targetGrid.getModel().setCellInternalType(0, 2, EControlType.etLABEL);
        this.targetGrid.getModel().setValueAt(App.t("字段名称"), 0, 0);
        this.targetGrid.getModel().setValueAt(App.t("字段标识"), 0, 1);
        this.targetGrid.getModel().setValueAt(App.t("添加"), 0, 2);
        this.targetGrid.setSelectMode(1);
        this.grid_cmb = new JComboBox();
        this.grid_cmb.setEnabled(gridSelectable);
        this.rowtype_cmb = new JComboBox();
        this.rowlabel_field_cmb = new JComboBox();
        this.sinrow_ckb = new JCheckBox(App.t("序列在行"), false);
        this.blank_ckb = new JCheckBox(App.t("启用列扩展"), false);
        this.blank_field_cmb = new JComboBox();
        // Both column-extension combos stay disabled until blank_ckb is checked; stateChanged
        // toggles them.
        this.blank_field_cmb.setEnabled(false);
        this.blankgroup_field_cmb = new JComboBox();
        this.blankgroup_field_cmb.setEnabled(false);
        this.query_txt = new JTextField();
        this.query_btn = new JButton(App.t("查询"));
        this.ok_btn = new JButton(App.t("完成"));
        this.cancel_btn = new JButton(App.t("取消"));
        this.query_btn.addActionListener(this);
        this.ok_btn.addActionListener(this);
        this.cancel_btn.addActionListener(this);
        // Item events of these combos all go to itemStateChanged, which tells them apart by event
        // source.
        this.grid_cmb.addItemListener(this);
        this.rowtype_cmb.addItemListener(this);
        this.rowlabel_field_cmb.addItemListener(this);
        this.blankgroup_field_cmb.addItemListener(this);
        this.blank_field_cmb.addItemListener(this);
        // stateChanged reacts only to this check box.
        this.blank_ckb.addChangeListener(this);
        // Left half holds grid settings and the chosen-field grid; right half holds row settings,
        // the search box and the available-field grid.
        this.add(new JLabel(App.t("数据源表格属性")), new CellConstraints(2, 2, 2, 1));
        this.add(new JSeparator(), new CellConstraints(2, 3, 5, 1));
        this.add(new JLabel(App.t("表格序号")), new CellConstraints(2, 4, 1, 1));
        this.add(this.grid_cmb, new CellConstraints(4, 4, 1, 1));
        this.add(this.sinrow_ckb, new CellConstraints(2, 6, 1, 1));
        this.add(new JLabel(App.t("数据源行属性")), new CellConstraints(8, 2, 2, 1));
        this.add(new JSeparator(), new CellConstraints(8, 3, 5, 1));
        this.add(new JLabel(App.t("行类型")), new CellConstraints(8, 4, 2, 1));
        this.add(this.rowtype_cmb, new CellConstraints(10, 4, 1, 1));
        this.add(new JLabel(App.t("行标签字段")), new CellConstraints(8, 6, 2, 1));
        this.add(this.rowlabel_field_cmb, new CellConstraints(10, 6, 1, 1));
        this.add(new JLabel(App.t("数据源列属性")), new CellConstraints(2, 8, 2, 1));
        this.add(new JSeparator(), new CellConstraints(2, 9, 11, 1));
        this.add(this.blank_ckb, new CellConstraints(2, 10, 2, 1));
        this.add(new JLabel(App.t("列扩展分组字段")), new CellConstraints(4, 10, 1, 1));
        this.add(this.blankgroup_field_cmb, new CellConstraints(6, 10, 1, 1));
        this.add(new JLabel(App.t("列扩展字段")), new CellConstraints(8, 10, 1, 1));
        this.add(this.blank_field_cmb, new CellConstraints(10, 10, 1, 1));
        this.add(new JLabel(App.t("数据源字段：")), new CellConstraints(2, 12, 2, 1));
        this.add(new JLabel(App.t("待选字段：")), new CellConstraints(8, 12, 1, 1));
        this.add(this.query_txt, new CellConstraints(10, 12, 1, 1));
        this.add(this.query_btn, new CellConstraints(12, 12, 1, 1));
        this.add(this.sourceGrid.toHostComponent(), new CellConstraints(2, 14, 5, 1));
        this.add(this.targetGrid.toHostComponent(), new CellConstraints(8, 14, 5, 1));
        this.add(this.ok_btn, new CellConstraints(10, 16, 1, 1));
        this.add(this.cancel_btn, new CellConstraints(12, 16, 1, 1));
    }

    // Puts every field bound to a cell of the given row into the map, keyed by field key.
    private static void collectRowFields(HashMap fieldMap, int row, BillFormTableModel2 model) {
        for (int col = 1; col < model.getColumnCount(); col++) {
            BillMetaField metaField = (BillMetaField) model.getExtendedData(row, col);
            if (metaField != null) {
                fieldMap.put(metaField.Key, metaField);
            }
        }
    }

    /**
     * Restores a saved selection: both grids are cut back to their header, then saved keys found
     * in curFieldMap go to the source grid in saved order, and numeric fields not among the saved
     * keys go to the target grid. Example: saved keys a and b, and a map holding a (int), c
     * (decimal) and d (text): source gets a, b is skipped as absent, target gets c, and d is left
     * out as non-numeric.
     */
    private void refreshGrids() {
        this.targetGrid.setRowCount(1);
        this.sourceGrid.setRowCount(1);
        Iterator fieldKeys = this.indexedFields.iterator();
        while (fieldKeys.hasNext()) {
            String fieldKey = (String) fieldKeys.next();
            BillMetaField metaField = (BillMetaField) this.curFieldMap.get(fieldKey);
            if (metaField != null) {
                int rowIndex = this.sourceGrid.getModel().insertRow(-1, true);
                this.sourceGrid.setCellValue(rowIndex, 0, metaField.Caption);
                this.sourceGrid.setCellValue(rowIndex, 1, metaField.Key);
                this.sourceGrid.setCellValue(rowIndex, 2, App.t("删除"));
                // Keeps the combos in step with the source grid: the field becomes an
                // extension-field choice and is taken out of the label and group combos.
                this.fillFieldIn(metaField.Key);
            }
        }

        Iterator metaFields = this.curFieldMap.values().iterator();
        while (metaFields.hasNext()) {
            BillMetaField metaField = (BillMetaField) metaFields.next();
            // Saved keys are not run through affected on the source side, but the target side
            // lists only numeric fields that are not already chosen.
            if (GridDataSourceDialog.affected(metaField) && !this.indexedFields.contains(metaField.Key)) {
                int rowIndex = this.targetGrid.getModel().insertRow(-1, true);
                this.targetGrid.setCellValue(rowIndex, 0, metaField.Caption);
                this.targetGrid.setCellValue(rowIndex, 1, metaField.Key);
                this.targetGrid.setCellValue(rowIndex, 2, App.t("添加"));
            }
        }
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        if (event.getSource() == this.grid_cmb) {
            // DESELECTED events are skipped, including those fired while removeAllItems clears a
            // combo, so only a new selection triggers a rebuild.
            if (event.getStateChange() != ItemEvent.DESELECTED) {
                int selectedGrid = ((Integer) event.getItem()).intValue();
                this.headFieldMap.clear();
                this.footFieldMap.clear();
                this.bodyFieldMap.clear();
                this.rowtype_cmb.removeAllItems();
                // The grid index from the combo goes straight to the bill form's element
                // container, which loadAndShow enumerated from 0 to getGridCount() minus 1.
                BillFormTableModel2 model = ((ControlGrid2) this.pcb.getBillForm().getElementContainer().getGrid(selectedGrid)).getGrid().getModel();
                HashSet rowTypes = new HashSet();
                boolean hasSubTotal = false;
                // Row 0 is skipped; each later row must carry a RowDefinition in column 0, since
                // its rowType is read without a null check.
                int row = 1;
                while (row < model.getRowCount()) {
                    RowDefinition rowDefinition = (RowDefinition) model.getExtendedData(row, 0);
                    ERowType rowType = rowDefinition.rowType;
                    if (rowType == ERowType.etFIXROW) {
                        collectRowFields(this.headFieldMap, row, model);
                    } else if (rowType == ERowType.etSUBTOTALROW) {
                        hasSubTotal = true;
                        collectRowFields(this.footFieldMap, row, model);
                    } else if (rowType == ERowType.etEXTENDROW || rowType == ERowType.etDATAROW) {
                        collectRowFields(this.bodyFieldMap, row, model);
                    }

                    // Row types are collected as the integer codes from get() and turned back into
                    // ERowType below; being a HashSet, the combo order follows the set's iteration
                    // order, not the grid's row order.
                    rowTypes.add(rowDefinition.rowType.get());
                    ++row;
                }
                if (hasSubTotal) {
                    // subtotal rows also offer the body fields that are summed up
                    Iterator bodyFields = this.bodyFieldMap.values().iterator();
                    while (bodyFields.hasNext()) {
                        BillMetaField bodyField = (BillMetaField) bodyFields.next();
                        if (bodyField.SubTotal) {
                            // Putting by key means a body field already present in the foot map
                            // from a subtotal row is replaced by the body one.
                            this.footFieldMap.put(bodyField.Key, bodyField);
                        }
                    }
                }

                Iterator rowTypeValues = rowTypes.iterator();
                while (rowTypeValues.hasNext()) {
                    // With Swing's default combo model the first item added to the emptied combo
                    // becomes selected, and that selection reaches the row-type branch below,
                    // which runs onRowTypeChanged.
                    this.rowtype_cmb.addItem(ERowType.getObject(((Integer) rowTypeValues.next()).intValue()));
                }
                this.sourceGrid.setRowCount(1);
                this.sourceGrid.setSelectedRow(-1);
                // After a grid change every numeric field of the current map is offered again and
                // nothing is chosen; saved selections are restored only by refreshGrids.
                this.refreshSourceTable();
                this.targetGrid.repaint();
            }
        } else if (event.getSource() == this.rowtype_cmb) {
            if (event.getStateChange() != ItemEvent.DESELECTED) {
                this.onRowTypeChanged(((ERowType) event.getItem()));
                this.refreshSourceTable();
            }
        } else {
            // A field picked as the row label is removed from the group combo, and when the label
            // selection moves on, the old field is put back there. Example: choosing qty as label
            // removes qty from the group combo; switching the label to amt returns qty to it and
            // removes amt.
            if (event.getSource() == this.rowlabel_field_cmb) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                } else {
                    this.blankgroup_field_cmb.addItem(event.getItem());
                    return;
                }

                this.blankgroup_field_cmb.removeItem(event.getItem());
                return;
            }

            // Events from blank_field_cmb end here, so picking an extension field changes no other
            // combo.
            if (event.getSource() != this.blankgroup_field_cmb) {
                return;
            }

            // Mirror of the branch above: a group field is withheld from the label combo while it
            // is selected.
            if (event.getStateChange() != ItemEvent.SELECTED) {
                this.rowlabel_field_cmb.addItem(event.getItem());
                return;
            }

            this.rowlabel_field_cmb.removeItem(event.getItem());
        }
    }

    /**
     * Clears the three field combos and repoints curFieldMap; data and extend rows both use the
     * body map, and a row type outside these four leaves curFieldMap as it was.
     */
    private void onRowTypeChanged(ERowType rowType) {
        this.rowlabel_field_cmb.removeAllItems();
        this.blank_field_cmb.removeAllItems();
        this.blankgroup_field_cmb.removeAllItems();
        if (rowType == ERowType.etFIXROW) {
            this.curFieldMap = this.headFieldMap;
        } else if (rowType == ERowType.etDATAROW) {
            this.curFieldMap = this.bodyFieldMap;
        } else if (rowType == ERowType.etSUBTOTALROW) {
            this.curFieldMap = this.footFieldMap;
        } else if (rowType == ERowType.etEXTENDROW) {
            this.curFieldMap = this.bodyFieldMap;
        }
        // Listeners are detached while the combos are refilled and reset, because the mirroring in
        // itemStateChanged would otherwise add and remove items during the fill.
        this.rowlabel_field_cmb.removeItemListener(this);
        this.blankgroup_field_cmb.removeItemListener(this);
        Iterator metaFields = this.curFieldMap.values().iterator();
        while (metaFields.hasNext()) {
            Object bfm = metaFields.next();
            NameQualifierKey entry = new NameQualifierKey(this, ((BillMetaField) bfm).Caption, ((BillMetaField) bfm).Key);
            // The extension-field combo is not filled here; it is filled only as fields are moved
            // into the source grid by fillFieldIn.
            this.rowlabel_field_cmb.addItem(entry);
            this.blankgroup_field_cmb.addItem(entry);
        }
        this.rowlabel_field_cmb.setSelectedIndex(-1);
        this.blank_field_cmb.setSelectedIndex(-1);
        this.blankgroup_field_cmb.setSelectedIndex(-1);
        this.rowlabel_field_cmb.addItemListener(this);
        this.blankgroup_field_cmb.addItemListener(this);
    }

    /**
     * Empties the chosen list and offers every numeric field of curFieldMap; unlike refreshGrids
     * it ignores indexedFields.
     */
    private void refreshSourceTable() {
        this.sourceGrid.setRowCount(1);
        this.targetGrid.setRowCount(1);
        Iterator metaFields = this.curFieldMap.values().iterator();
        while (metaFields.hasNext()) {
            BillMetaField metaField = (BillMetaField) metaFields.next();
            if (GridDataSourceDialog.affected(metaField)) {
                int rowIndex = this.targetGrid.insertRow(-1, true);
                this.targetGrid.setCellValue(rowIndex, 0, metaField.Caption);
                this.targetGrid.setCellValue(rowIndex, 1, metaField.Key);
                this.targetGrid.setCellValue(rowIndex, 2, App.t("添加"));
            }
        }
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        GridDataSourceDialog dialog;
        // Search selects the first target row whose caption, or else whose key, equals the typed
        // text ignoring case; all captions are tried before any key. Example: typing "QTY" selects
        // the row captioned qty even if a later row has key qty. No match leaves the selection as
        // it was.
        if (event.getSource() == this.query_btn) {
            String toLowerCase = this.query_txt.getText();
            if ((toLowerCase == null) || (toLowerCase.length() == 0)) {
                return;
            }

            for (int col = 0; col < 2; ++col) {
                for (int row = 1; row < this.targetGrid.getRowCount(); ++row) {
                    String cellText = (String) this.targetGrid.getModel().getValueAt(row, col);
                    // Lower-casing uses the default locale on both sides; each cell in columns 0
                    // and 1 is expected to hold a String.
                    if (toLowerCase.toLowerCase().equals(cellText.toLowerCase())) {
                        this.targetGrid.setSelectedRow(row);
                        return;
                    }
                }
            }
        } else if (event.getSource() == this.ok_btn) {
            // Checks run in order and the first failure shows its message and returns, leaving the
            // dialog open with okPressed unchanged.
            try {
                Object idx = this.grid_cmb.getSelectedItem();
                if ((idx == null) || (((Integer) idx).intValue() < 0)) {
                    throw new BKError("表格序号未指定");
                }

                Object seriesKey = this.rowlabel_field_cmb.getSelectedItem();
                if (seriesKey == null) {
                    throw new BKError("未指定行标签字段");
                }

                if (this.blank_ckb.isSelected() && ((this.blank_field_cmb.getSelectedItem() == null) || (this.blankgroup_field_cmb.getSelectedItem() == null))) {
                    throw new BKError("列扩展字段或分组字段未指定");
                }

                // Fewer than two rows means only the header is left, so no data field has been
                // chosen.
                if (this.sourceGrid.getRowCount() < 2) {
                    throw new BKError("图形报表数据源字段未设置");
                }

                int row = 1;
                while (row < this.sourceGrid.getRowCount()) {
                    String metaFieldNameField = (String) this.sourceGrid.getModel().getValueAt(row, 1);
                    // The label field's key must not also be a data field; keys in column 1 of the
                    // source grid are compared with the label entry's qualifier.
                    if (metaFieldNameField.equals(((NameQualifierKey) seriesKey).qualifier)) {
                        throw new BKError("数据源字段不能设为行标签字段");
                    }

                    ++row;
                }
            } catch (BKError e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), "保存失败", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // okPressed is set before the dialog is hidden so that getSettings, read after
            // closing, builds a new result.
            this.okPressed = true;
            dialog = this;
            dialog.setVisible(false);
            dialog.dispose();
        } else if (event.getSource() == this.cancel_btn) {
            // Cancel clears the flag, so getSettings hands back the original config.
            this.okPressed = false;
            dialog = this;
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    // Only integer and decimal fields can serve as chart data.
    private static boolean affected(BillMetaField metaField) {
        // A missing field, such as a key not found in a map, counts as unusable.
        if (metaField == null) {
            return false;
        }

        if (metaField.FieldType == EBillFieldType.ebftInt) {
            return true;
        }

        if (metaField.FieldType == EBillFieldType.ebftDecimal) {
            return true;
        }

        return false;
    }

    @Override
    public final void buttonClicked(int gridIndex, int row, int col) {
        if (gridIndex == 1) {
            String text = (String) this.targetGrid.getModel().getValueAt(row, 0);
            String qualifierKey = (String) this.targetGrid.getModel().getValueAt(row, 1);
            this.targetGrid.removeRow(row);
            this.targetGrid.setSelectedRow(-1);
            int rowIndex = this.sourceGrid.getModel().insertRow(-1, true);
            this.sourceGrid.setCellValue(rowIndex, 0, text);
            this.sourceGrid.setCellValue(rowIndex, 1, qualifierKey);
            this.sourceGrid.setCellValue(rowIndex, 2, App.t("删除"));
            this.fillFieldIn(qualifierKey);
            this.sourceGrid.repaint();
            return;
        }

        if (gridIndex == 0 && col == 2) {
            String text = (String) this.sourceGrid.getModel().getValueAt(row, 0);
            String sourceTableQualifierKey = (String) this.sourceGrid.getModel().getValueAt(row, 1);
            this.sourceGrid.removeRow(row);
            this.sourceGrid.setSelectedRow(-1);
            int rowIndex = this.targetGrid.getModel().insertRow(-1, true);
            this.targetGrid.setCellValue(rowIndex, 0, text);
            this.targetGrid.setCellValue(rowIndex, 1, sourceTableQualifierKey);
            this.targetGrid.setCellValue(rowIndex, 2, App.t("添加"));
            this.fillFieldOut(sourceTableQualifierKey);
            this.targetGrid.repaint();
        }
    }

    /**
     * The key must be present in curFieldMap, since its field is cast and read without a null
     * check. A new entry is built from caption and key and handed to removeItem, instead of
     * fetching the entry already in the combo.
     */
    private void fillFieldIn(String fieldKey) {
        Object metaField = this.curFieldMap.get(fieldKey);
        NameQualifierKey entry = new NameQualifierKey(this, ((BillMetaField) metaField).Caption, ((BillMetaField) metaField).Key);
        this.blank_field_cmb.addItem(entry);
        this.blankgroup_field_cmb.removeItem(entry);
        this.rowlabel_field_cmb.removeItem(entry);
    }

    /**
     * Reverse of fillFieldIn: the field stops being an extension-field choice and is offered again
     * as label and group field. The same key precondition applies.
     */
    private void fillFieldOut(String fieldKey) {
        Object metaField = this.curFieldMap.get(fieldKey);
        NameQualifierKey entry = new NameQualifierKey(this, ((BillMetaField) metaField).Caption, ((BillMetaField) metaField).Key);
        this.blank_field_cmb.removeItem(entry);
        this.blankgroup_field_cmb.addItem(entry);
        this.rowlabel_field_cmb.addItem(entry);
    }

    /**
     * Call once after construction; grid indices are added before the saved index is selected, so
     * that selection can fire the grid rebuild.
     */
    public final void loadAndShow() {
        int gridIdx0;
        int gridCount = this.pcb.getBillForm().getElementContainer().getGridCount();
        for (gridIdx0 = 0; gridIdx0 < gridCount; ++gridIdx0) {
            this.grid_cmb.addItem(Integer.valueOf(gridIdx0));
        }

        // seriesInRow decides which setting holds the semicolon-separated data fields; the other
        // one holds the label field. Example: seriesInRow true, series "a;b" and category "c" give
        // indexedFields a, b and label c.
        String[] fields = (this.config.seriesInRow ? this.config.series : this.config.category).split(";");
        this.indexedFields = new LinkedHashSet();
        // gridIdx0 is reused here as the number of split keys.
        gridIdx0 = fields.length;
        int index = 0;
        while (index < gridIdx0) {
            this.indexedFields.add(fields[index]);
            ++index;
        }

        this.sinrow_ckb.setSelected(this.config.seriesInRow);
        int intValue = this.config.index;
        // A negative saved index selects nothing, so no grid is read and the field maps stay
        // empty.
        if (intValue >= 0) {
            this.grid_cmb.setSelectedItem(Integer.valueOf(intValue));
        } else {
            this.grid_cmb.setSelectedItem(null);
        }

        // Selecting the saved row type can switch curFieldMap through onRowTypeChanged before the
        // label field is looked up in it.
        this.rowtype_cmb.setSelectedItem(this.config.rowType);
        Object build = this.curFieldMap.get(this.config.seriesInRow ? this.config.category : this.config.series);
        if (build != null) {
            NameQualifierKey entry = new NameQualifierKey(this, ((BillMetaField) build).Caption, ((BillMetaField) build).Key);
            this.rowlabel_field_cmb.setSelectedItem(entry);
        }

        // When column extension was saved, cellKey and gridKey must both resolve in curFieldMap,
        // since their fields are read without null checks.
        if (this.config.selected) {
            this.blank_ckb.setSelected(true);
            Object metaField = this.curFieldMap.get(this.config.cellKey);
            NameQualifierKey entry0 = new NameQualifierKey(this, ((BillMetaField) metaField).Caption, ((BillMetaField) metaField).Key);
            this.blank_field_cmb.setSelectedItem(entry0);
            metaField = this.curFieldMap.get(this.config.gridKey);
            NameQualifierKey entry02 = new NameQualifierKey(this, ((BillMetaField) metaField).Caption, ((BillMetaField) metaField).Key);
            this.blankgroup_field_cmb.setSelectedItem(entry02);
        }

        // Fills the two grids last, once curFieldMap matches the saved row type, and only then
        // shows the dialog.
        this.refreshGrids();
        this.setVisible(true);
    }

    /**
     * This and the following listener callbacks are empty; this dialog does not use them.
     */
    @Override
    public final void checkBoxClicked(int gridIndex, int row, int col, boolean notStateChanged, boolean stateChanged) {
    }

    @Override
    public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
    }

    @Override
    public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
    }

    @Override
    public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {
    }

    @Override
    public final void gridRowExpand(int gridIndex, int row, int col, boolean expanded) {
    }

    @Override
    public final void fireGridColumnResized(int gridIndex, int col, int width) {
    }

    @Override
    public final void fireGridColumnSwap(int gridIndex, int fromCol, int toCol) {
    }

    @Override
    public final void fireGridColumnHide(int gridIndex, int col, boolean hidden) {
    }

    @Override
    public final void fireRestoreGridStatus(int gridIndex, int status) {
    }

    @Override
    public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
    }

    @Override
    public final void fireTrigger(String key) {
    }

    @Override
    public final void fireTabItemChanged(String key, String itemKey) {
    }

    @Override
    public final void buttonClicked(String key) {
    }

    @Override
    public final void fireGridRowResized(int gridIndex, int row, int height) {
    }

    @Override
    public final void fireGridResize(int gridIndex, int width, int height) {
    }

    @Override
    public final void fireNodeSelChanged(String key) {
    }

    @Override
    public final void fireDiagramSelected(String key) {
    }

    @Override
    public final void transferFocus(String key) {
    }

    @Override
    public final void activeGridInPanel(int gridIndex) {
    }

    @Override
    public final void dataChanged(int gridIndex, int row, int col, Object value) {
    }

    /**
     * Offers no dynamic content, so callers get null.
     */
    @Override
    public final Object fireNeedDynamicContent(String key, Object value) {
        return null;
    }

    @Override
    public final void needDynamicData(int gridIndex) {
    }

    @Override
    public final void needAllDynamicData(int gridIndex) {
    }

    @Override
    public final void cellDblClick(int gridIndex, int row, int col) {
    }

    @Override
    public final void cltDblClick(String key) {
    }

    @Override
    public final void cltRClick(String key) {
    }

    @Override
    public final void fireTransitionSelChanged(String key) {
    }

    @Override
    public final void keyEnter(String key) {
    }

    @Override
    public final void keyChar(int gridIndex, int row, int col, char keyChar) {
    }

    @Override
    public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter parameter) {
    }

    @Override
    public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter parameter) {
    }

    @Override
    public final void dicBrowseButtonClick(String key, RefParameter parameter) {
    }

    @Override
    public final void editButtonClick(int gridIndex, int row, int col) {
    }

    @Override
    public final void editButtonClick(String key) {
    }

    @Override
    public final void editPicButtonClick(int gridIndex, int row, int col) {
    }

    @Override
    public final void editPicButtonClick(String key) {
    }

    @Override
    public final void fireDoPropertyAction(String key) {
    }

    @Override
    public final void fireCalcDropItems(String key, List values, List captions, RefParameter parameter) {
    }

    @Override
    public final void unitChanged(String key) {
    }

    @Override
    public final void unitChanging(String key) {
    }

    @Override
    public final void unitChanged(int gridIndex, int row, int col) {
    }

    @Override
    public final void unitChanging(int gridIndex, int row, int col) {
    }

    /**
     * No fuzzy query results are provided for grid cells.
     */
    @Override
    public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery query, String text) {
        return null;
    }

    @Override
    public final Integer[] blurQuery(String key, IBlurQuery query, String text) {
        return null;
    }

    @Override
    public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] ids, String itemKey, String text) {
        return null;
    }

    @Override
    public final Object popupDicBrowse(String key, Integer[] ids, String itemKey, String text) {
        return null;
    }

    /**
     * No parent component is supplied.
     */
    @Override
    public final JComponent getParentWnd() {
        return null;
    }

    @Override
    public final void fireInternalError(String key, int errorType, String message) {
    }

    @Override
    public final void fireInternalError(int gridIndex, int row, int col, int errorType, String message) {
    }

    @Override
    public final void removeInternalError(String key, int errorType) {
    }

    @Override
    public final void removeInternalError(int gridIndex, int row, int col, int errorType) {
    }

    /**
     * No expression evaluator is provided.
     */
    @Override
    public final IExpEvaluate getExpEvaluate() {
        return null;
    }

    @Override
    public final void needDicFilter(String key, RefParameter parameter) {
    }

    @Override
    public final void needDicWhereClause(String key, RefParameter parameter) {
    }

    @Override
    public final void needDicFilter(int gridIndex, int row, int col, RefParameter parameter) {
    }

    @Override
    public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter parameter) {
    }

    /**
     * No dictionaries are supplied to the grids, whose cells are only labels and buttons.
     */
    @Override
    public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter parameter, boolean processNullItem) {
        return null;
    }

    @Override
    public final IDictionary needDictionary(String key, RefParameter parameter, boolean processNullItem) {
        return null;
    }

    @Override
    public final IDictionary needMultiDictionary(String key, RefParameter parameter) {
        return null;
    }

    @Override
    public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter parameter) {
        return null;
    }

    @Override
    public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter parameter) {
        return null;
    }

    @Override
    public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter parameter) {
        return null;
    }

    @Override
    public final String getBlurQueryPropKeys(String key) {
        return null;
    }

    @Override
    public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
        return null;
    }

    @Override
    public final void fireNeedOwnerData(String key, Object value, RefParameter parameter) {
    }

    @Override
    public final void fireNeedOwnerData(int gridIndex, int row, int col, Object value, RefParameter parameter) {
    }

    /**
     * No bill viewer is exposed.
     */
    @Override
    public final IBillViewer getIBillViewer() {
        return null;
    }

    @Override
    public final void stateChanged(javax.swing.event.ChangeEvent event) {
        if (this.blank_ckb.isSelected()) {
            this.blank_field_cmb.setEnabled(true);
            this.blankgroup_field_cmb.setEnabled(true);
            return;
        }

        this.blank_field_cmb.setSelectedItem(null);
        this.blankgroup_field_cmb.setSelectedItem(null);
        this.blank_field_cmb.setEnabled(false);
        this.blankgroup_field_cmb.setEnabled(false);
    }

    /**
     * Builds a new GridIndex2 only after a validated OK; otherwise returns the constructor's
     * config object as it was.
     */
    public final GridIndex2 getSettings() {
        if (this.okPressed) {
            Object idx = this.grid_cmb.getSelectedItem();
            Object seriesKey = this.rowlabel_field_cmb.getSelectedItem();
            String rled_series = "";
            int row = 1;
            while (row < this.sourceGrid.getRowCount()) {
                String s_field = (String) this.sourceGrid.getModel().getValueAt(row, 1);
                // Keys are joined with a leading separator that substring(1) then drops. Example:
                // rows a and b give ";a;b", then "a;b". OK has already ensured at least one row.
                rled_series = (rled_series + ";") + s_field;
                ++row;
            }

            rled_series = rled_series.substring(1);
            GridIndex2 retVal = new GridIndex2();
            retVal.index = ((Integer) idx).intValue();
            retVal.seriesInRow = this.sinrow_ckb.isSelected();
            // Mirrors loadAndShow: with seriesInRow the data-field list goes to series and the
            // label key to category, otherwise the other way round.
            if (retVal.seriesInRow) {
                retVal.series = rled_series;
                retVal.category = ((NameQualifierKey) seriesKey).qualifier;
            } else {
                retVal.series = ((NameQualifierKey) seriesKey).qualifier;
                retVal.category = rled_series;
            }

            retVal.rowType = ((ERowType) this.rowtype_cmb.getSelectedItem());
            retVal.selected = this.blank_ckb.isSelected();
            if (retVal.selected) {
                NameQualifierKey g_field = (NameQualifierKey) this.blank_field_cmb.getSelectedItem();
                NameQualifierKey gg_field = (NameQualifierKey) this.blankgroup_field_cmb.getSelectedItem();
                retVal.cellKey = g_field.qualifier;
                retVal.gridKey = gg_field.qualifier;
            } else {
                // Without column extension both keys are stored as empty strings.
                retVal.cellKey = "";
                retVal.gridKey = "";
            }

            return retVal;
        }

        return this.config;
    }
}
