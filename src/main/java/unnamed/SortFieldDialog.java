/*
 * Modal dialog for picking an ordered list of sort fields from a bill meta field collection.
 * initGrid builds a two-column grid: a fixed header row over a sequence column and a combo column
 * listing each field that has a database column name. The constructor then adds one row for each
 * comma-separated key in fieldKeys that matches such a column, appends a blank row and renumbers.
 * The row, confirm and cancel listeners each receive this dialog, and getParentDialog returns it
 * for the grid callback.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.uicontroldesign.bill.prop.IGridListenerCallBack;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public final class SortFieldDialog extends JCentererDialog implements IGridListenerCallBack {
    /**
     * Starts as the comma-separated keys given to the constructor; the empty-string default is
     * overwritten straight away.
     */
    String fieldKeys;
    /**
     * Set by initGrid and null before it, so initGrid must run before any row is added or
     * renumbered.
     */
    BillFormGrid2 grid;
    private BillMetaFieldCollection fieldCollection;

    public SortFieldDialog(BillMetaFieldCollection fields, Frame owner, String fieldKeys) {
        super(owner, "排序字段", true);
        this.fieldKeys = "";
        this.grid = null;
        this.fieldCollection = null;
        this.fieldCollection = fields;
        this.fieldKeys = fieldKeys;
        // 5-pixel margins surround a growing grid cell at (2,2), with the button row at (2,4)
        // below it.
        this.setLayout(new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none", "fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none"));
        this.initGrid();
        BillFormGrid2 grid = this.grid;
        BillFormTableModel2 model = grid.getModel();
        String[] fieldArray;
        // A key becomes a row only if it is non-blank and isValidField finds a matching column,
        // ignoring case. For example, "code,,foo" with only a CODE column adds one row holding
        // "code" as written, in column 1.
        if(!StringUtil.isBlankOrStrNull(this.fieldKeys) && (fieldArray = this.fieldKeys.split(",")) != null && fieldArray.length > 0) {
            for(int row = 0; row < fieldArray.length; ++row) {
                if(!StringUtil.isBlankOrStrNull(fieldArray[row]) && this.isValidField(fieldArray[row])) {
                    int index = model.insertRow(-1, true);
                    model.setValueAt(fieldArray[row], index, 1);
                }
            }
        }

        // A trailing empty row is always appended, and createNewRow renumbers every data row, so
        // the sequence column counts from 1 below the header.
        this.createNewRow();
        this.add(this.grid.toHostComponent(), (new CellConstraints(2, 2, 1, 1)));
        JPanel buttonPanel = new JPanel();
        // The layout has five button slots at columns 2, 4, 6, 8 and 10, of which the first four
        // are filled.
        buttonPanel.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none", "fill:pref:none,fill:5px:none"));
        JButton btnRowNew = new JButton("行新增");
        btnRowNew.addActionListener(new AddRowListener2(this));
        buttonPanel.add(btnRowNew, (new CellConstraints(2, 1, 1, 1)));
        JButton btnRowDelete = new JButton("行删除");
        btnRowDelete.addActionListener(new DeleteRowListener4(this));
        buttonPanel.add(btnRowDelete, (new CellConstraints(4, 1, 1, 1)));
        JButton btnConfirm = new JButton("确定");
        btnConfirm.addActionListener(new ConfirmSelectionListener2(this));
        buttonPanel.add(btnConfirm, (new CellConstraints(6, 1, 1, 1)));
        JButton btnCancel = new JButton("取消");
        btnCancel.addActionListener(new CancelListener10(this));
        buttonPanel.add(btnCancel, (new CellConstraints(8, 1, 1, 1)));
        this.add(buttonPanel, new CellConstraints(2, 4, 1, 1));
        this.setSize(1000, 600);
        // Closing the window releases the dialog.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * The combo column's header cell is given the label type, so the header reads as text while
     * data rows keep the combo editor.
     */
    private void initGrid() {
        ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
        BillFormGrid2 grid = controlGrid.getGrid();
        BillFormTableModel2 model = grid.getModel();
        model.insertRow(-1, true);
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
        int index = model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etCOMBOBOX, null, null));
        model.setCellInternalType(0, index, EControlType.etLABEL);
        UnitComboBox comboBox = (UnitComboBox) model.getColumnType(index);
        Iterator iterator = fieldCollection.iterator();

        // The do/while skips fields with a blank or null DBColumnName. The loop leaves only
        // through the return once the iterator runs out, after header setup is finished.
        while(true) {
            BillMetaField metaField;
            do {
                if(!iterator.hasNext()) {
                    // Keeping row 0 fixed makes it stay as the header row above the sort rows.
                    model.setFixedRowCount(1);
                    this.grid = controlGrid.getGrid();

                    // The loop variable walks columns, not rows. Header cells without an internal
                    // type get the empty label type, and every header cell is disabled against
                    // editing.
                    for(int row = 0; row < this.grid.getModel().getColumnCount(); ++row) {
                        IUnitType type;
                        if((type = this.grid.getCellInternalType(0, row)) == null) {
                            this.grid.setCellType(0, row, model.getEmptyLabelType());
                        }

                        this.grid.setCellEnabled(0, row, false);
                    }

                    this.grid.setColumnWidth(0, 30, false);
                    this.grid.setColumnWidth(1, 150, false);
                    this.grid.setCellValue(0, 0, "序号");
                    this.grid.setCellValue(0, 1, "排序字段");
                    this.grid.setEnableEnterTraversal(false);
                    return;
                }

                metaField = (BillMetaField) iterator.next();
            } while(StringUtil.isBlankOrNull(metaField.DBColumnName));

            // Each combo item is keyed by the column name and displays "column caption", e.g.
            // "CODE Code".
            comboBox.addItem(metaField.DBColumnName, "" + metaField.DBColumnName + " " + metaField.Caption);
        }
    }

    /**
     * Returns true as soon as any field's DBColumnName equals the name, ignoring case; an empty
     * collection gives false. filedName must not be null.
     */
    boolean isValidField(String filedName) {
        Iterator iterator = this.fieldCollection.iterator();

        BillMetaField metaField;
        do {
            if(!iterator.hasNext()) {
                return false;
            }

            metaField = (BillMetaField) iterator.next();
        } while(!filedName.equalsIgnoreCase(metaField.DBColumnName));

        return true;
    }

    /**
     * Writes 1 to n-1 into column 0 below the header; for example, 4 grid rows get 1, 2 and 3. It
     * has to run again after rows are inserted or deleted.
     */
    public final void renumberRows() {
        int rowCount = this.grid.getRowCount();

        for(int fromIndex = 1; fromIndex < rowCount; ++fromIndex) {
            this.grid.setCellValue(fromIndex, 0, fromIndex);
        }

    }

    public final void createNewRow() {
        // Index -1 appends the row at the end, after any existing sort rows.
        this.grid.insertRow(-1, true);
        this.renumberRows();
    }

    public final JDialog getParentDialog() {
        return this;
    }
}
