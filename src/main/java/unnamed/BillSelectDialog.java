/*
 * A modal dialog that lists bill tables from the design metadata in a two-column grid and offers
 * confirm and cancel buttons. The constructor builds the grid with one fixed header row, then
 * calls fillBillList to append a row for each table of an accepted type. It then places a caption
 * label, the grid, a separator and a button panel into a FormLayout. Both button listeners receive
 * this dialog, and the package-visible fields billGrid and selectedBillKey are what code in the
 * same package can reach.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public final class BillSelectDialog extends JCentererDialog {
    Boolean initialized = true;
    /**
     * Stays null until the constructor assigns it, so fillBillList may only run after that
     * assignment.
     */
    BillFormGrid2 billGrid = null;
    String selectedBillKey = "";

    /**
     * Accepts only the bill, balance, detail and period-sum table types and skips every other
     * type. For each accepted table, insertRow returns the new row's index, and that row gets the
     * table key in column 0 and the caption in column 1.
     */
    private void fillBillList() {
        BillMetaData metaData = BillDesignSetting.getMetaData();
        Iterator<BillMetaTable> iterator = metaData.MetaTables.iterator();
        while (iterator.hasNext()) {
            BillMetaTable table = iterator.next();
            if (table.TableType == EBillTableType.ebttBill || table.TableType == EBillTableType.ebttBalance || table.TableType == EBillTableType.ebttDetail || table.TableType == EBillTableType.ebttPeriodSum) {
                int insertRow = this.billGrid.insertRow(-1, true);
                this.billGrid.setCellValue(insertRow, 0, table.getKey());
                this.billGrid.setCellValue(insertRow, 1, table.Caption);
            }
        }
    }

    public BillSelectDialog(Frame frame) {
        super(frame, "单据选择", true);
        // Column 2 is the only growing column, between two 10px margins. The rows are a margin,
        // the label row 2, a gap, the growing grid row 4, a gap, the separator row 6 and the 38px
        // button row 7. Every CellConstraints below refers to these indices.
        setLayout(new FormLayout("fill:10px:none,fill:pref:grow,fill:10px:none,", "fill:10px:none,fill:20px:none,fill:8px:none,fill:pref:grow,fill:8px:none,fill:pref:none,fill:38px:none"));
        ControlGrid2 grid = new NAControlGrid2(null, null, null, null);
        BillFormTableModel2 model = grid.getGrid().getModel();
        // The single row inserted here becomes the header once setFixedRowCount(1) runs, and
        // fillBillList's rows follow it.
        model.insertRow(-1, true);
        // One BillFormColInfo instance is inserted twice, which gives two label columns.
        BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
        model.insertColumn(-1, colInfo);
        colInfo.columnType = EControlType.etLABEL;
        model.insertColumn(-1, colInfo);
        model.setFixedRowCount(1);
        model.setFixedColumnCount(0);
        this.billGrid = grid.getGrid();
        this.billGrid.setColumnWidth(0, 160, false);
        this.billGrid.setColumnWidth(1, 180, false);
        this.billGrid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
        this.billGrid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
        this.billGrid.setCellValue(0, 0, "单据标识");
        this.billGrid.setCellValue(0, 1, "单据名称");
        this.billGrid.setSelectMode(1);
        this.billGrid.setEnableEnterTraversal(false);
        // Runs after the header is set up, so data rows start below the fixed row 0.
        fillBillList();
        add(new JLabel("单据列表"), new CellConstraints(2, 2, 1, 1));
        add(this.billGrid.toHostComponent(), new CellConstraints(2, 4, 1, 1));
        add(new JSeparator(), new CellConstraints(2, 6, 1, 1));
        JPanel buttonPanel = new JPanel();
        // The growing first column pushes the two 83px button columns to the right edge, with a
        // 6px gap between them.
        buttonPanel.setLayout(new FormLayout("fill:pref:grow,fill:83px:none,fill:6px:none,fill:83px:none", "fill:10px:none,fill:20px:none,fill:10px:none"));
        JButton okButton = new JButton("确认(O)");
        // The listener is given the dialog itself, so it can act on the grid and fields of this
        // dialog.
        okButton.addActionListener(new PickRowOkListener(this));
        buttonPanel.add(okButton, new CellConstraints(2, 2, 1, 1));
        JButton cancelButton = new JButton("取消(C)");
        cancelButton.addActionListener(new PickRowCancelListener(this));
        buttonPanel.add(cancelButton, new CellConstraints(4, 2, 1, 1));
        add(buttonPanel, new CellConstraints(2, 7, 1, 1));
        // The size is fixed at 400×480 and resizing is turned off, so the grid area gets no more
        // than that space.
        setSize(400, 480);
        setResizable(false);
    }
}
