/*
 * A panel that shows a four-column grid of the workflow table's fields. It has a fixed header row,
 * one row per meta field with its key, its type and edit and delete cells, and a final row whose
 * last column adds a field. When no workflow meta table exists yet, one is created on a reserve
 * table and saved to the designer configuration before the rows are filled.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.workflow.uiclient.designer.MetaDataHelper;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Iterator;

import javax.swing.JPanel;

public final class WorkflowFieldPanel extends JPanel {
    BillFormGrid2 grid = null;

    public WorkflowFieldPanel() {
        BillRowButtonAdapter adapter = new BillRowButtonAdapter(this);
        ControlGrid2 controlGrid;
        BillFormTableModel2 model = (controlGrid = new NAControlGrid2(null, null, adapter, null)).getGrid().getModel();
        this.grid = controlGrid.getGrid();
        // One column info object is inserted four times, and its type is changed between inserts:
        // the first two columns are labels and the last two are buttons.
        BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
        model.insertColumn(-1, colInfo);
        model.insertColumn(-1, colInfo);
        colInfo.columnType = EControlType.etBUTTON;
        model.insertColumn(-1, colInfo);
        colInfo.columnType = EControlType.etBUTTON;
        model.insertColumn(-1, colInfo);
        // Row 0 becomes the header. It is fixed, and each of its cells is forced to a label, so
        // the button columns show plain text there.
        model.insertRow(-1, true);
        model.setFixedRowCount(1);
        model.setCellInternalType(0, 0, EControlType.etLABEL);
        model.setCellInternalType(0, 1, EControlType.etLABEL);
        model.setCellInternalType(0, 2, EControlType.etLABEL);
        model.setCellInternalType(0, 3, EControlType.etLABEL);
        model.setValueAt(App.t("迁移字段"), 0, 0);
        model.setValueAt(App.t("数据类型"), 0, 1);
        model.setValueAt(App.t("修改"), 0, 2);
        model.setValueAt(App.t("删除"), 0, 3);
        model.setColumnWidth(0, 120);
        model.setColumnWidth(1, 120);
        model.setColumnWidth(2, 60);
        model.setColumnWidth(3, 60);
        this.grid.setSelectMode(2);
        this.refreshFields();
        // A single cell that fills and grows in both directions, so the grid takes the whole
        // panel.
        this.setLayout(new FormLayout("fill:250:grow", "fill:250px:grow"));
        this.add(this.grid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
    }

    private void refreshFields() {
        BillFormTableModel2 model = this.grid.getModel();
        BillMetaLinkedTable metaTable;
        if ((metaTable = MetaDataHelper.getMetaTable("WorkFlowMgt")) != null
                && (metaTable.Key == null || metaTable.Key.isEmpty())) {
            metaTable.Key = "WorkFlowMgt";
        }

        // When the table is missing, a detail table and its linked counterpart are built and wired
        // to each other and to the bill metadata. One property item points at the reserve physical
        // table.
        if (metaTable == null) {
            BillMetaData billMetaData = BillUIHelp.getBillMetaData();
            (metaTable = new BillMetaLinkedTable()).Key = "WorkFlowMgt";
            metaTable.TableType = EBillTableType.ebttDetail;
            BillMetaTable table;
            (table = new BillMetaTable()).Key = "WorkFlowMgt";
            table.TableType = EBillTableType.ebttDetail;
            metaTable.setParentItem(table);
            table.setLinkedTable(metaTable);
            table.setParentItem(billMetaData);
            billMetaData.addMetaTable(table);
            BillMetaTablePropItem propItem;
            (propItem = new BillMetaTablePropItem()).Key = "1";
            propItem.TableName = "WF_Reserve";
            metaTable.PropItems.Add(propItem);
            // The table count is kept equal to the number of property items, which is one here.
            metaTable.SetTableCount(metaTable.PropItems.Count());

            try {
                // Saves the table config first, then reloads the bill metadata for saving. If
                // checkConfigUnmodified returns false, the method returns without adding the table
                // or filling any field rows, so only the header remains.
                DesignerConfigUtil.saveTableConfig(metaTable, true);
                billMetaData = DesignerConfigUtil.getMetaDataForSave("");
                if (!DesignerConfigUtil.checkConfigUnmodified("")) {
                    return;
                }

                billMetaData.addMetaTable(table);
                DesignerConfigUtil.saveBillMeta("", billMetaData);
            } catch (Throwable e) {
                // Save failures are only printed; the rows below are still built from the
                // in-memory table.
                e.printStackTrace();
            }
        }

        Iterator fieldIter = metaTable.MetaFields.values().iterator();

        int row;
        // The loop's update step writes the delete label into column 3 after each body, so every
        // field row gets both edit and delete labels.
        for (; fieldIter.hasNext(); model.setValueAt("删除", row, 3)) {
            BillMetaField field;
            row = model.insertRow(-1, true);
            model.setValueAt((field = (BillMetaField) fieldIter.next()).Key, row, 0);
            model.setValueAt(field.FieldType, row, 1);
            model.setValueAt("修改", row, 2);
        }

        // The trailing row turns column 2 into a label and puts the add label in column 3, so that
        // row offers only adding.
        row = model.insertRow(-1, true);
        model.setCellInternalType(row, 2, EControlType.etLABEL);
        model.setValueAt("新增", row, 3);
    }
}
