/*
 * Shows a modal dialog that edits one chart data-source setting, a GridIndex, against a grid of
 * the bill form in the design panel. initAndShow fills the grid-index combo and selects the stored
 * index. That fires itemStateChanged, which sorts the chosen grid's fields into three maps by row
 * type and fills the row-type combo. Selecting a row type makes one map current and fills the
 * label and group combos. Two small grids list the chosen data-source fields and the numeric
 * candidates, and buttonClicked moves rows between them while keeping the three combos in step. OK
 * validates the choices, and getSettings builds a new GridIndex from the controls only after a
 * confirmed close.
 */
package unnamed;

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
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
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

public final class DataSourceSettingDialog extends JCentererDialog implements BillFormUnitListener, ActionListener, ItemListener, ChangeListener {
    /**
     * Fixed size; the constructor also turns resizing off, so the form layout below must fit in
     * 650 by 500.
     */
    private static final Dimension dialogSize = new Dimension(650, 500);
    /**
     * Grid of fields already chosen as the data source; its listener id is 0.
     */
    private BillFormGrid2 selectedGrid = null;
    /**
     * Grid of numeric fields that can still be added; its listener id is 1.
     */
    private BillFormGrid2 candidateGrid = null;
    private JComboBox gridIndexCombo = null;
    private JCheckBox sequenceInRowCheck = null;
    private JTextField searchField = null;
    private JButton queryButton = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JComboBox rowTypeCombo = null;
    private JComboBox rowLabelFieldCombo = null;
    private JCheckBox extendColumnCheck = null;
    private JComboBox extendFieldCombo = null;
    private JComboBox extendGroupFieldCombo = null;
    /**
     * Setting passed in, or a fresh GridIndex when none was given; getSettings returns it as is
     * unless OK was accepted.
     */
    private GridIndex settings = null;
    private BillDesignPanel2 billFormContext = null;
    /**
     * Maps field key to BillMetaField for fields on fixed rows of the chosen grid. They are
     * rebuilt each time a grid index is selected.
     */
    private HashMap fixedRowFields = new HashMap();
    /**
     * Fields on subtotal rows, plus data fields flagged SubTotal when the grid has any subtotal
     * row.
     */
    private HashMap subTotalFields = new HashMap();
    /**
     * Fields on data rows and extend rows, which share one map.
     */
    private HashMap dataFields = new HashMap();
    /**
     * Points at one of the three maps above, picked by the selected row type. Every lookup by key
     * in the dialog goes through it.
     */
    private HashMap currentFields = null;
    /**
     * Keys stored in the incoming setting, in their stored order. It stays null until initAndShow,
     * so refreshLists must not run before that.
     */
    private LinkedHashSet selectedKeys = null;
    /**
     * Set only when OK passes validation, and cleared by Cancel.
     */
    private boolean confirmed = false;

    /**
     * Any setting that is not a GridIndex, null included, is replaced by a default GridIndex.
     * gridIndexEditable only decides whether the user may change the grid-index combo.
     */
    public DataSourceSettingDialog(BillDesignPanel2 designPanel, Frame owner, Object setting, boolean gridIndexEditable) {
        super(owner, "\u56fe\u5f62\u62a5\u8868\u6570\u636e\u6e90\u8bbe\u7f6e", true);

        this.billFormContext = designPanel;
        this.currentFields = this.dataFields;
        if(setting instanceof GridIndex) {
            this.settings = ((GridIndex)setting);
        }
        else {
            this.settings = new GridIndex();
        }

        this.setResizable(false);
        this.setSize(DataSourceSettingDialog.dialogSize);
        // JGoodies FormLayout with 14 columns and 17 rows. The narrow odd-numbered tracks are
        // gaps, and controls sit in the even ones. Column 14 and row 14 grow, so row 14, which
        // holds both grids, takes the spare height.
        this.setLayout(new FormLayout("fill:10px:none,fill:80px:none,fill:10px:none,fill:100px:none,fill:10px:none,fill:100px:none,fill:20px:none,fill:80px:none,fill:10px:none,fill:100px:none,fill:10px:none,fill:100px:none,fill:10px:none,fill:0px:grow", "fill:10px:none,fill:20px:none,fill:10px:none,fill:20px:none,fill:10px:none,fill:20px:none,fill:10px:none,fill:20px:none,fill:10px:none,fill:20px:none,fill:10px:none,fill:20px:none,fill:10px:none,fill:0px:grow,fill:10px:none,fill:18px:none,fill:10px:none"));

        // The dialog registers itself as listener. gridIndex 0 is the id buttonClicked and the
        // other callbacks receive for this grid.
        ControlGrid2 selectedControlGrid = new NAControlGrid2(null, null, this, null);
        ((NAControlGrid2)selectedControlGrid).gridIndex = 0;
        BillFormTableModel2 selectedGridModel = selectedControlGrid.getGrid().getModel();
        this.selectedGrid = selectedControlGrid.getGrid();
        // The same column info is inserted three times. Its type is switched to etBUTTON before
        // the third insert, so column 2 is the clickable column that buttonClicked handles.
        BillFormColInfo imageButtonColumn = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
        selectedGridModel.insertColumn(-1, imageButtonColumn);
        selectedGridModel.insertColumn(-1, imageButtonColumn);
        imageButtonColumn.columnType = EControlType.etBUTTON;
        selectedGridModel.insertColumn(-1, imageButtonColumn);
        // Row 0 is a fixed header row, so every loop over these grids starts at row 1, and
        // setRowCount(1) clears all content but the header.
        selectedGridModel.insertRow(-1, true);
        selectedGridModel.setFixedRowCount(1);
        this.selectedGrid.setFixedRowHeadEnabled(false);
        selectedGridModel.setColumnWidth(0, 110);
        selectedGridModel.setColumnWidth(1, 110);
        selectedGridModel.setColumnWidth(2, 70);
        // The header cell of the button column is made a label so the header itself is not
        // clickable.
        selectedGridModel.setCellInternalType(0, 2, EControlType.etLABEL);
        selectedGridModel.setValueAt(App.translate("字段名称"), 0, 0);
        selectedGridModel.setValueAt(App.translate("字段标识"), 0, 1);
        selectedGridModel.setValueAt(App.translate("删除"), 0, 2);
        this.selectedGrid.setSelectMode(1);

        // The local variables are reused to build the candidate grid the same way, with listener
        // id 1 and an add label in the header.
        selectedControlGrid = new NAControlGrid2(null, null, this, null);
        ((NAControlGrid2)selectedControlGrid).gridIndex = 1;
        selectedGridModel = selectedControlGrid.getGrid().getModel();
        this.candidateGrid = selectedControlGrid.getGrid();
        imageButtonColumn = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
        selectedGridModel.insertColumn(-1, imageButtonColumn);
        selectedGridModel.insertColumn(-1, imageButtonColumn);
        imageButtonColumn.columnType = EControlType.etBUTTON;
        selectedGridModel.insertColumn(-1, imageButtonColumn);
        selectedGridModel.insertRow(-1, true);
        selectedGridModel.setFixedRowCount(1);
        this.candidateGrid.setFixedRowHeadEnabled(false);
        selectedGridModel.setColumnWidth(0, 110);
        selectedGridModel.setColumnWidth(1, 110);
        selectedGridModel.setColumnWidth(2, 70);
        selectedGridModel.setCellInternalType(0, 2, EControlType.etLABEL);
        selectedGridModel.setValueAt(App.translate("字段名称"), 0, 0);
        selectedGridModel.setValueAt(App.translate("字段标识"), 0, 1);
        selectedGridModel.setValueAt(App.translate("添加"), 0, 2);
        this.candidateGrid.setSelectMode(1);

        this.gridIndexCombo = new JComboBox();
        // The combo is always filled, but when not editable the grid index stays as initAndShow
        // set it.
        this.gridIndexCombo.setEnabled(gridIndexEditable);
        this.rowTypeCombo = new JComboBox();
        this.rowLabelFieldCombo = new JComboBox();
        this.sequenceInRowCheck = new JCheckBox(App.translate("序列在行"), false);
        this.extendColumnCheck = new JCheckBox(App.translate("启用列扩展"), false);
        this.extendFieldCombo = new JComboBox();
        // Both extend combos stay disabled until stateChanged sees the column-extension box
        // checked.
        this.extendFieldCombo.setEnabled(false);
        this.extendGroupFieldCombo = new JComboBox();
        this.extendGroupFieldCombo.setEnabled(false);
        this.searchField = new JTextField();
        this.queryButton = new JButton(App.translate("查询"));
        this.okButton = new JButton(App.translate("完成"));
        this.cancelButton = new JButton(App.translate("取消"));
        this.queryButton.addActionListener(this);
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        // Item listeners also fire on programmatic addItem, removeItem and setSelectedItem calls.
        // Much of the combo setup below therefore runs through itemStateChanged.
        this.gridIndexCombo.addItemListener(this);
        this.rowTypeCombo.addItemListener(this);
        this.rowLabelFieldCombo.addItemListener(this);
        this.extendGroupFieldCombo.addItemListener(this);
        this.extendFieldCombo.addItemListener(this);
        // A ChangeListener, not an ItemListener, so stateChanged runs on every button-model
        // change, not only on toggles.
        this.extendColumnCheck.addChangeListener(this);

        // Top left holds the table properties, top right the row properties, then a full-width
        // column-extension line, then the two field grids, with OK and Cancel at the bottom right.
        this.add(new JLabel(App.translate("数据源表格属性")), new CellConstraints(2, 2, 2, 1));
        this.add(new JSeparator(), new CellConstraints(2, 3, 5, 1));
        this.add(new JLabel(App.translate("表格序号")), new CellConstraints(2, 4, 1, 1));
        this.add(this.gridIndexCombo, new CellConstraints(4, 4, 1, 1));
        this.add(this.sequenceInRowCheck, new CellConstraints(2, 6, 1, 1));

        this.add(new JLabel(App.translate("数据源行属性")), new CellConstraints(8, 2, 2, 1));
        this.add(new JSeparator(), new CellConstraints(8, 3, 5, 1));
        this.add(new JLabel(App.translate("行类型")), new CellConstraints(8, 4, 2, 1));
        this.add(this.rowTypeCombo, new CellConstraints(10, 4, 1, 1));
        this.add(new JLabel(App.translate("行标签字段")), new CellConstraints(8, 6, 2, 1));
        this.add(this.rowLabelFieldCombo, new CellConstraints(10, 6, 1, 1));

        this.add(new JLabel(App.translate("数据源列属性")), new CellConstraints(2, 8, 2, 1));
        this.add(new JSeparator(), new CellConstraints(2, 9, 11, 1));
        this.add(this.extendColumnCheck, new CellConstraints(2, 10, 2, 1));
        this.add(new JLabel(App.translate("列扩展分组字段")), new CellConstraints(4, 10, 1, 1));
        this.add(this.extendGroupFieldCombo, new CellConstraints(6, 10, 1, 1));
        this.add(new JLabel(App.translate("列扩展字段")), new CellConstraints(8, 10, 1, 1));
        this.add(this.extendFieldCombo, new CellConstraints(10, 10, 1, 1));

        this.add(new JLabel(App.translate("数据源字段：")), new CellConstraints(2, 12, 2, 1));
        this.add(new JLabel(App.translate("待选字段：")), new CellConstraints(8, 12, 1, 1));
        this.add(this.searchField, new CellConstraints(10, 12, 1, 1));
        this.add(this.queryButton, new CellConstraints(12, 12, 1, 1));
        this.add(this.selectedGrid.toHostComponent(), new CellConstraints(2, 14, 5, 1));
        this.add(this.candidateGrid.toHostComponent(), new CellConstraints(8, 14, 5, 1));
        this.add(this.okButton, new CellConstraints(10, 16, 1, 1));
        this.add(this.cancelButton, new CellConstraints(12, 16, 1, 1));
    }

    /**
     * Adds every BillMetaField stored as extended data in the row, starting at column 1, because
     * column 0 holds the row's RowDefinition. A key met again on a later row or column replaces
     * the earlier entry.
     */
    private static void collectFields(HashMap map, int row, BillFormTableModel2 model) {
        int colCount = model.getColumnCount();
        for(int col = 1; col < colCount; ++col) {
            BillMetaField metaField = (BillMetaField)model.getExtendedData(row, col);
            if(metaField != null) {
                map.put(metaField.Key, metaField);
            }
        }
    }

    /**
     * Rebuilds both grids from selectedKeys. Stored keys come first, in their stored order, and
     * are sent through disableField. Then every numeric field not among them becomes a candidate.
     */
    private void refreshLists() {
        this.candidateGrid.setRowCount(1);
        this.selectedGrid.setRowCount(1);

        for(Object key : this.selectedKeys) {
            // Stored keys missing from the current map are skipped silently. Splitting an empty
            // list gives one empty key, which lands here.
            BillMetaField metaField = (BillMetaField)this.currentFields.get(key);
            if(metaField == null) {
                continue;
            }

            int rowNum = this.selectedGrid.getModel().insertRow(-1, true);
            this.selectedGrid.setCellValue(rowNum, 0, metaField.Caption);
            this.selectedGrid.setCellValue(rowNum, 1, metaField.Key);
            this.selectedGrid.setCellValue(rowNum, 2, App.translate("删除"));

            // Makes the chosen field available as a column-extension field and removes it as a
            // row-label or group choice.
            this.disableField(metaField.Key);
        }

        // Candidates must be numeric, but fields restored from the stored keys are shown whatever
        // their type. HashMap order means the candidate order is not stable.
        for(Object metaField : this.currentFields.values()) {
            if(!DataSourceSettingDialog.isNumericField(((BillMetaField)metaField))
                    || (this.selectedKeys.contains(((BillMetaField)metaField).Key))) {
                continue;
            }

            int rowNum = this.candidateGrid.getModel().insertRow(-1, true);
            this.candidateGrid.setCellValue(rowNum, 0, ((BillMetaField)metaField).Caption);
            this.candidateGrid.setCellValue(rowNum, 1, ((BillMetaField)metaField).Key);
            this.candidateGrid.setCellValue(rowNum, 2, App.translate("添加"));
        }
    }

    /**
     * Chooses the current field map for the row type and refills the label and group combos from
     * it. Data rows and extend rows share dataFields. Any other value, null included, keeps the
     * previous map.
     */
    private void onRowTypeChanged(ERowType type) {
        this.rowLabelFieldCombo.removeAllItems();
        // The extend-field combo is only emptied here. It gets entries back only through
        // disableField when fields are chosen as data source.
        this.extendFieldCombo.removeAllItems();
        this.extendGroupFieldCombo.removeAllItems();
        if(type == ERowType.etFIXROW) {
            this.currentFields = this.fixedRowFields;
        }
        else if(type == ERowType.etDATAROW) {
            this.currentFields = this.dataFields;
        }
        else if(type == ERowType.etSUBTOTALROW) {
            this.currentFields = this.subTotalFields;
        }
        else if(type == ERowType.etEXTENDROW) {
            this.currentFields = this.dataFields;
        }

        // Listeners come off while filling. On an empty combo, the first addItem selects that item
        // and fires SELECTED, and the label handler would then strip it from the group combo.
        this.rowLabelFieldCombo.removeItemListener(this);
        this.extendGroupFieldCombo.removeItemListener(this);
        for(Object metaField : this.currentFields.values()) {
            // One LabeledKey instance is shared by both combos for each field.
            LabeledKey labeledKey = new LabeledKey(this, ((BillMetaField)metaField).Caption, ((BillMetaField)metaField).Key);
            this.rowLabelFieldCombo.addItem(labeledKey);
            this.extendGroupFieldCombo.addItem(labeledKey);
        }

        // Both combos start with nothing chosen after a row-type change, so OK fails until a label
        // is picked again.
        this.rowLabelFieldCombo.setSelectedIndex(-1);
        this.extendFieldCombo.setSelectedIndex(-1);
        this.extendGroupFieldCombo.setSelectedIndex(-1);
        this.rowLabelFieldCombo.addItemListener(this);
        this.extendGroupFieldCombo.addItemListener(this);
    }

    /**
     * Requires fieldKey to be in currentFields. removeItem matches by equals on a freshly built
     * LabeledKey, so the removal depends on how LabeledKey compares.
     */
    private void disableField(String fieldKey) {
        BillMetaField metaField = (BillMetaField)this.currentFields.get(fieldKey);
        LabeledKey labeledKey = new LabeledKey(this, metaField.Caption, metaField.Key);
        this.extendFieldCombo.addItem(labeledKey);
        this.extendGroupFieldCombo.removeItem(labeledKey);
        this.rowLabelFieldCombo.removeItem(labeledKey);
    }

    /**
     * Only int and decimal fields count as numeric; null is not numeric.
     */
    private static boolean isNumericField(BillMetaField metaField) {
        if(metaField == null) {
            return false;
        }

        if(metaField.FieldType == EBillFieldType.ebftInt) {
            return true;
        }

        if(metaField.FieldType == EBillFieldType.ebftDecimal) {
            return true;
        }

        return false;
    }

    /**
     * Unlike refreshLists, this ignores selectedKeys. The selected grid is emptied and every
     * numeric field of the current map is offered again, so a new grid or row type starts with no
     * data-source fields.
     */
    private void refreshCandidates() {
        this.selectedGrid.setRowCount(1);
        this.candidateGrid.setRowCount(1);

        for(Object metaField : this.currentFields.values()) {
            if(!DataSourceSettingDialog.isNumericField(((BillMetaField)metaField))) {
                continue;
            }

            int rowNum = this.candidateGrid.insertRow(-1, true);
            this.candidateGrid.setCellValue(rowNum, 0, ((BillMetaField)metaField).Caption);
            this.candidateGrid.setCellValue(rowNum, 1, ((BillMetaField)metaField).Key);
            this.candidateGrid.setCellValue(rowNum, 2, App.translate("添加"));
        }
    }

    public final void actionPerformed(ActionEvent event) {
        // Finds the first candidate row whose caption, or failing that whose key, equals the
        // search text ignoring case, and selects it. Columns are scanned in the outer loop, so a
        // caption match always wins. For example, "QTY" selects a row captioned "qty" before any
        // row keyed "qty". Empty text or no match leaves the selection unchanged.
        if(event.getSource() == this.queryButton) {
            String searchText = this.searchField.getText();
            if(searchText == null || searchText.length() == 0) {
                return;
            }

            for(int col = 0; col < 2; ++col) {
                for(int row = 1; row < this.candidateGrid.getRowCount(); ++row) {
                    String value = (String)this.candidateGrid.getModel().getValueAt(row, col);
                    if(searchText.toLowerCase().equals(value.toLowerCase())) {
                        this.candidateGrid.setSelectedRow(row);
                        return;
                    }
                }
            }

            return;
        }

        // Validation order: a grid index, a row-label field, both extend fields when column
        // extension is on, at least one data-source row after the header, and no data-source
        // field equal to the row label. The first failure is shown
        // and the dialog stays open.
        if(event.getSource() == this.okButton) {
            try {
                Integer gridIndex = ((Integer)this.gridIndexCombo.getSelectedItem());
                if(gridIndex == null || gridIndex.intValue() < 0) {
                    throw new BKError("表格序号未指定");
                }

                LabeledKey rowLabelField = (LabeledKey)this.rowLabelFieldCombo.getSelectedItem();
                if(rowLabelField == null) {
                    throw new BKError("未指定行标签字段");
                }

                if(this.extendColumnCheck.isSelected()
                        && (this.extendFieldCombo.getSelectedItem() == null || this.extendGroupFieldCombo.getSelectedItem() == null)) {
                    throw new BKError("未指定列扩展字段");
                }

                if(this.selectedGrid.getRowCount() < 2) {
                    throw new BKError("图形报表数据源字段未设置");
                }

                for(int row = 1; row < this.selectedGrid.getRowCount(); ++row) {
                    String value = (String)this.selectedGrid.getModel().getValueAt(row, 1);
                    if(value.equals(rowLabelField.value)) {
                        throw new BKError("数据源字段不能设为行标签字段");
                    }
                }
            }
            catch(BKError error) {
                JOptionPane.showMessageDialog(this, error.getMessage(), "保存失败", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Hiding ends the modal setVisible(true) in initAndShow, so the caller reads
            // getSettings after it returns.
            this.confirmed = true;
            this.setVisible(false);
            this.dispose();
            return;
        }

        if(event.getSource() == this.cancelButton) {
            // A cancelled dialog, like one closed from its title bar, leaves confirmed false, and
            // getSettings then returns the original setting.
            this.confirmed = false;
            this.setVisible(false);
            this.dispose();
        }
    }

    public final void itemStateChanged(ItemEvent event) {
        // A change of selection fires DESELECTED for the old item and then SELECTED for the new
        // one. Only SELECTED reloads the fields.
        if(event.getSource() == this.gridIndexCombo) {
            if(event.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }

            try {
                Integer item = ((Integer)event.getItem());
                this.fixedRowFields.clear();
                this.subTotalFields.clear();
                this.dataFields.clear();
                // Emptying the row-type combo and then adding the first type selects that type,
                // which runs onRowTypeChanged through the rowTypeCombo branch below.
                this.rowTypeCombo.removeAllItems();
                ControlGrid2 billFormGrid = ((ControlGrid2)this.billFormContext.getBillForm().getElementContainer().getGrid(item.intValue()));
                BillFormTableModel2 model = billFormGrid.getGrid().getModel();
                HashSet rowTypes = new HashSet();
                int rowCount = model.getRowCount();
                boolean hasSubTotal = false;
                // Row 0 is the header of the bill grid. Each later row must carry a RowDefinition
                // in column 0, and a failure there is caught below.
                for(int row = 1; row < rowCount; ++row) {
                    RowDefinition rowDefinition = ((RowDefinition)model.getExtendedData(row, 0));
                    ERowType rowType = rowDefinition.rowType;
                    if(rowType == ERowType.etFIXROW) {
                        DataSourceSettingDialog.collectFields(this.fixedRowFields, row, model);
                    }
                    else if(rowType == ERowType.etSUBTOTALROW) {
                        hasSubTotal = true;
                        DataSourceSettingDialog.collectFields(this.subTotalFields, row, model);
                    }
                    else if((rowType == ERowType.etEXTENDROW) || (rowType == ERowType.etDATAROW)) {
                        DataSourceSettingDialog.collectFields(this.dataFields, row, model);
                    }

                    rowType = rowDefinition.rowType;
                    // Row types are kept as their int codes in a HashSet, so each type is offered
                    // once, in set order rather than row order.
                    rowTypes.add(Integer.valueOf(rowType.get()));
                }

                // With a subtotal row present, data fields marked SubTotal can also be picked for
                // a subtotal row type.
                if(hasSubTotal) {
                    for(Object metaField : this.dataFields.values()) {
                        BillMetaField billMetaField = ((BillMetaField)metaField);
                        if(billMetaField.SubTotal) {
                            this.subTotalFields.put(billMetaField.Key, billMetaField);
                        }
                    }
                }

                for(Object rowType : rowTypes) {
                    int rowTypeValue = ((Integer)rowType).intValue();
                    this.rowTypeCombo.addItem(ERowType.getObject(rowTypeValue));
                }
            }
            catch(Throwable exception) {
                exception.printStackTrace();
            }

            // Switching grids drops the current data-source selection and offers all numeric
            // fields of the current map again.
            this.selectedGrid.setRowCount(1);
            this.selectedGrid.setSelectedRow(-1);
            this.refreshCandidates();
            this.candidateGrid.repaint();
            return;
        }

        if(event.getSource() == this.rowTypeCombo) {
            if(event.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }

            this.onRowTypeChanged(((ERowType)event.getItem()));
            this.refreshCandidates();
            return;
        }

        if(event.getSource() == this.rowLabelFieldCombo) {
            // Keeps the row-label and group choices apart. The field chosen as label is removed
            // from the group combo, and the label it replaces is added back.
            boolean selected = event.getStateChange() == ItemEvent.SELECTED;
            if(!selected) {
                this.extendGroupFieldCombo.addItem(event.getItem());
            }
            else {
                this.extendGroupFieldCombo.removeItem(event.getItem());
            }
        }
        else if(event.getSource() == this.extendGroupFieldCombo) {
            // Mirror of the label rule. The chosen group field leaves the label combo, and the one
            // it replaces returns to it.
            boolean selected = event.getStateChange() == ItemEvent.SELECTED;
            if(selected) {
                this.rowLabelFieldCombo.removeItem(event.getItem());
            }
            else {
                this.rowLabelFieldCombo.addItem(event.getItem());
            }
        }
    }

    public final void stateChanged(ChangeEvent event) {
        // Reads the check box state instead of the event, because change events also come from
        // rollover and press.
        if(this.extendColumnCheck.isSelected()) {
            this.extendFieldCombo.setEnabled(true);
            this.extendGroupFieldCombo.setEnabled(true);
        }
        else {
            // Clearing the selections fires DESELECTED in the group combo, which puts its field
            // back into the row-label combo.
            this.extendFieldCombo.setSelectedItem(null);
            this.extendGroupFieldCombo.setSelectedItem(null);
            this.extendFieldCombo.setEnabled(false);
            this.extendGroupFieldCombo.setEnabled(false);
        }
    }

    /**
     * Must be called once after construction and blocks until the modal dialog closes. Adding grid
     * index 0 to the empty combo selects it, which loads grid 0's fields before the stored index
     * is applied.
     */
    public final void initAndShow() {
        int gridCount = this.billFormContext.getBillForm().getElementContainer().getGridCount();
        for(int gridIndex = 0; gridIndex < gridCount; ++gridIndex) {
            this.gridIndexCombo.addItem(gridIndex);
        }

        String[] keys;
        // With series in row, series holds the data-source keys and category the row label.
        // Otherwise the roles swap. getSettings writes them back the same way.
        if(this.settings.seriesInRow) {
            keys = this.settings.series.split(";");
        }
        else {
            keys = this.settings.category.split(";");
        }

        // For example, series "qty;amt" with seriesInRow true gives selectedKeys {qty, amt} and
        // label key category. Duplicate keys collapse to one.
        this.selectedKeys = new LinkedHashSet();
        for(String fieldKey : keys) {
            this.selectedKeys.add(fieldKey);
        }

        this.sequenceInRowCheck.setSelected(this.settings.seriesInRow);
        if(this.settings.gridIndex >= 0) {
            // Selecting the stored index reloads that grid's maps and row types through
            // itemStateChanged. A negative index leaves nothing selected, so OK will demand a
            // choice.
            this.gridIndexCombo.setSelectedItem(this.settings.gridIndex);
        }
        else {
            this.gridIndexCombo.setSelectedItem(null);
        }

        // Fires the row-type branch when the stored type differs from the one auto-selected, which
        // switches currentFields and refills the combos.
        this.rowTypeCombo.setSelectedItem(this.settings.rowType);

        String key;
        if(this.settings.seriesInRow) {
            key = this.settings.category;
        }
        else {
            key = this.settings.series;
        }

        // Looks up the label in the map picked by the row type just selected. A key not found
        // there leaves the label unset.
        BillMetaField metaField = (BillMetaField)this.currentFields.get(key);
        if(metaField != null) {
            LabeledKey labeledKey = new LabeledKey(this, metaField.Caption, metaField.Key);
            // A non-editable JComboBox only selects an item equal to one in its list, so this
            // depends on LabeledKey equality.
            this.rowLabelFieldCombo.setSelectedItem(labeledKey);
        }

        // Runs after the label is chosen, so disableField can still take stored data-source fields
        // out of the label and group combos.
        this.refreshLists();
        if(this.settings.flagged) {
            this.extendColumnCheck.setSelected(true);

            // description maps to the extend field and label to the group field. Both keys must
            // exist in the current map, and the extend combo only holds fields already on the
            // data-source list.
            metaField = (BillMetaField)this.currentFields.get(this.settings.description);
            LabeledKey labeledKey = new LabeledKey(this, metaField.Caption, metaField.Key);
            this.extendFieldCombo.setSelectedItem(labeledKey);
            metaField = (BillMetaField)this.currentFields.get(this.settings.label);
            labeledKey = new LabeledKey(this, metaField.Caption, metaField.Key);
            this.extendGroupFieldCombo.setSelectedItem(labeledKey);
        }

        this.setVisible(true);
    }

    /**
     * Returns a new GridIndex built from the controls and leaves the original untouched.
     * Unconfirmed, it returns the original or default object itself.
     */
    public final GridIndex getSettings() {
        if(!this.confirmed) {
            return this.settings;
        }

        Integer gridIndex = ((Integer)this.gridIndexCombo.getSelectedItem());
        LabeledKey rowLabelField = (LabeledKey)this.rowLabelFieldCombo.getSelectedItem();
        String series = "";
        // Joins keys with a leading separator, which is then stripped. For example, rows qty and
        // amt give ";qty;amt", which becomes "qty;amt". OK's check for at least one data row keeps
        // the string from being empty here.
        for(int row = 1; row < this.selectedGrid.getRowCount(); ++row) {
            String fieldKey = (String)this.selectedGrid.getModel().getValueAt(row, 1);
            series = series + ";" + fieldKey;
        }

        series = series.substring(1);
        GridIndex result = new GridIndex();
        result.gridIndex = gridIndex.intValue();
        boolean seriesInRow = this.sequenceInRowCheck.isSelected();
        result.seriesInRow = seriesInRow;
        // Same role swap as in initAndShow, so reopening the dialog with the result restores the
        // same lists.
        if(seriesInRow) {
            result.series = series;
            result.category = rowLabelField.value;
        }
        else {
            result.series = rowLabelField.value;
            result.category = series;
        }

        ERowType rowType = (ERowType)this.rowTypeCombo.getSelectedItem();
        result.rowType = rowType;
        boolean flagged = this.extendColumnCheck.isSelected();
        result.flagged = flagged;
        if(flagged) {
            LabeledKey description = (LabeledKey)this.extendFieldCombo.getSelectedItem();
            LabeledKey label = (LabeledKey)this.extendGroupFieldCombo.getSelectedItem();
            result.description = description.value;
            result.label = label.value;
        }
        else {
            result.description = "";
            result.label = "";
        }

        return result;
    }

    /**
     * Check boxes are never used in these grids, so this does nothing.
     */
    public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean byUser) {
    }

    /**
     * Grid 1 is the candidate grid: the clicked row moves to the end of the selected grid and its
     * field becomes an extend choice. Grid 0 reacts only to column 2, moving the row back and
     * restoring it as a label and group choice.
     */
    public final void buttonClicked(int gridIndex, int row, int col) {
        if(gridIndex == 1) {
            String fieldName = (String)this.candidateGrid.getModel().getValueAt(row, 0);
            String fieldKey = (String)this.candidateGrid.getModel().getValueAt(row, 1);
            this.candidateGrid.removeRow(row);
            this.candidateGrid.setSelectedRow(-1);
            int rowNum = this.selectedGrid.getModel().insertRow(-1, true);
            this.selectedGrid.setCellValue(rowNum, 0, fieldName);
            this.selectedGrid.setCellValue(rowNum, 1, fieldKey);
            this.selectedGrid.setCellValue(rowNum, 2, App.translate("删除"));
            this.disableField(fieldKey);
            this.selectedGrid.repaint();
            return;
        }

        if(gridIndex == 0) {
            if(col != 2) {
                return;
            }

            String fieldName = (String)this.selectedGrid.getModel().getValueAt(row, 0);
            String fieldKey = (String)this.selectedGrid.getModel().getValueAt(row, 1);
            this.selectedGrid.removeRow(row);
            this.selectedGrid.setSelectedRow(-1);
            int rowNum = this.candidateGrid.getModel().insertRow(-1, true);
            this.candidateGrid.setCellValue(rowNum, 0, fieldName);
            this.candidateGrid.setCellValue(rowNum, 1, fieldKey);
            this.candidateGrid.setCellValue(rowNum, 2, App.translate("添加"));
            // The key must still be in currentFields. Removal from the extend combo, like the
            // additions, matches LabeledKey by equals.
            BillMetaField metaField = (BillMetaField)this.currentFields.get(fieldKey);
            LabeledKey labeledKey = new LabeledKey(this, metaField.Caption, metaField.Key);
            this.extendFieldCombo.removeItem(labeledKey);
            this.extendGroupFieldCombo.addItem(labeledKey);
            this.rowLabelFieldCombo.addItem(labeledKey);
            this.candidateGrid.repaint();
        }
    }

    /**
     * This listener callback and those below are not needed by this dialog. Void ones do nothing,
     * and the rest return null.
     */
    public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
    }

    public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery query, String text) {
        return null;
    }

    public final Integer[] blurQuery(String key, IBlurQuery query, String text) {
        return null;
    }

    public final void buttonClicked(String key) {
    }

    public final void cellDblClick(int gridIndex, int row, int col) {
    }

    public final void cltDblClick(String key) {
    }

    public final void cltRClick(String key) {
    }

    public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter parameter) {
    }

    public final void dicBrowseButtonClick(String key, RefParameter parameter) {
    }

    public final void editButtonClick(int gridIndex, int row, int col) {
    }

    public final void editButtonClick(String key) {
    }

    public final void editPicButtonClick(int gridIndex, int row, int col) {
    }

    public final void editPicButtonClick(String key) {
    }

    public final void fireGridColumnResized(int gridIndex, int col, int width) {
    }

    public final void fireGridResize(int gridIndex, int width, int height) {
    }

    public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
    }

    public final void fireGridRowResized(int gridIndex, int row, int height) {
    }

    public final void fireInternalError(String key, int code, String message) {
    }

    public final void fireInternalError(int gridIndex, int row, int col, int code, String message) {
    }

    public final void fireNeedOwnerData(String key, Object value, RefParameter parameter) {
    }

    public final void fireNeedOwnerData(int gridIndex, int row, int col, Object value, RefParameter parameter) {
    }

    public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {
    }

    public final void fireTabItemChanged(String key, String itemKey) {
    }

    public final void fireTrigger(String key) {
    }

    /**
     * No expression evaluator is supplied to the grids.
     */
    public final IExpEvaluate getExpEvaluate() {
        return null;
    }

    /**
     * The grids get no parent component from this listener.
     */
    public final JComponent getParentWnd() {
        return null;
    }

    public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
    }

    public final void gridRowExpand(int gridIndex, int row, int col, boolean expanded) {
    }

    public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter parameter) {
    }

    public final void keyChar(int gridIndex, int row, int col, char keyChar) {
    }

    public final void keyEnter(String key) {
    }

    public final void needDicFilter(String key, RefParameter parameter) {
    }

    public final void needDicFilter(int gridIndex, int row, int col, RefParameter parameter) {
    }

    public final void needDynamicData(int gridIndex) {
    }

    /**
     * No dictionary browsing is offered, in either the grid form or the keyed form.
     */
    public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] ids, String itemKey, String filter) {
        return null;
    }

    public final Object popupDicBrowse(String key, Integer[] ids, String itemKey, String filter) {
        return null;
    }

    public final void removeInternalError(String key, int code) {
    }

    public final void removeInternalError(int gridIndex, int row, int col, int code) {
    }

    public final void transferFocus(String key) {
    }

    public final void unitChanged(String key) {
    }

    public final void unitChanged(int gridIndex, int row, int col) {
    }

    public final void unitChanging(String key) {
    }

    public final void unitChanging(int gridIndex, int row, int col) {
    }

    public final void fireGridColumnHide(int gridIndex, int col, boolean hidden) {
    }

    public final void fireGridColumnSwap(int gridIndex, int fromCol, int toCol) {
    }

    public final void needAllDynamicData(int gridIndex) {
    }

    /**
     * No multi-value dictionary is supplied for any control.
     */
    public final IDictionary needMultiDictionary(String key, RefParameter parameter) {
        return null;
    }

    public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter parameter) {
        return null;
    }

    /**
     * Grids keep their default tooltips, since no custom text is returned.
     */
    public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter parameter) {
        return null;
    }

    public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter parameter) {
        return null;
    }

    public final String getBlurQueryPropKeys(String key) {
        return null;
    }

    public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
        return null;
    }

    public final void fireRestoreGridStatus(int gridIndex, int status) {
    }

    public final void dataChanged(int gridIndex, int row, int col, Object value) {
    }

    public final void fireNodeSelChanged(String key) {
    }

    public final void fireTransitionSelChanged(String key) {
    }

    public final void fireDiagramSelected(String key) {
    }

    public final void fireDoPropertyAction(String key) {
    }

    public final void fireCalcDropItems(String key, List values, List captions, RefParameter parameter) {
    }

    public final Object fireNeedDynamicContent(String key, Object value) {
        return null;
    }

    public final IBillViewer getIBillViewer() {
        return null;
    }

    public final void needDicWhereClause(String key, RefParameter parameter) {
    }

    public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter parameter) {
    }

    public final void activeGridInPanel(int gridIndex) {
    }

    /**
     * No dictionary is supplied to grid cells or keyed controls, with or without refresh.
     */
    public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter parameter, boolean refresh) {
        return null;
    }

    public final IDictionary needDictionary(String key, RefParameter parameter, boolean refresh) {
        return null;
    }
}
