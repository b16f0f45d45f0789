/*
 * Modal dialog for editing linkage formulas as grid rows. It splits formulaText, made of
 * "key:formula" pairs, into rows under a fixed header row and always appends one empty row. Cell
 * edits go to a GridFormulaEditListener, and each button gets a listener built with this dialog.
 * Those listeners can reach the package-visible grid and formulaText and call updateRowIndexes and
 * moveRowDown. Through IGridListenerCallBack the dialog supplies createNewRow and itself as the
 * parent dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.uicontroldesign.bill.prop.IGridListenerCallBack;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public final class LinkFormulaDialog extends JCentererDialog implements IGridListenerCallBack {
    /**
     * Colon-joined key/formula string that the grid rows are built from.
     */
    String formulaText = "";
    BillFormGrid2 grid = null;
    private BillDesignPanel2 owner;
    private KeyPairObject keyPair;
    private EControlProperty controlProperty;

    public LinkFormulaDialog(BillDesignPanel2 owner, Frame frame, String formulaText, KeyPairObject keyPair, EControlProperty controlProperty) {
        super(frame, "扩展联动公式", true);
        this.formulaText = formulaText;
        this.owner = owner;
        this.keyPair = keyPair;
        this.controlProperty = controlProperty;
        // Three columns by five rows: the grid grows in the centre cell (2,2), the button panel
        // sits at (2,4), and 5px strips form the margins.
        this.setLayout(new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none", "fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none"));
        ControlGrid2 controlGrid;
        BillFormTableModel2 model;
        (model = (controlGrid = new NAControlGrid2(null, null, null, null)).getGrid().getModel()).insertRow(-1, true);
        // Columns are set up in index order, and later code relies on it: 0 row number label, 1
        // formula key, 2 multiline formula, 3 button.
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null));
        BillFormColInfo formulaColInfo;
        (formulaColInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null)).columnType = EControlType.etMULTITEXTBOX;
        model.insertColumn(-1, formulaColInfo);
        BillFormColumn2 formulaColumn = model.getColumnByIndex(2);
        Font font = new Font("Fixedsys", Font.BOLD, 14);
        formulaColumn.font = font;
        // Formula rows grow to fit multi-line text.
        model.setColumnAdaptRowHeight(2, true);
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etBUTTON, null, null));
        // The row inserted first becomes the fixed header.
        model.setFixedRowCount(1);
        this.grid = controlGrid.getGrid();

        // Header cells without a type get the empty label type, and every header cell is disabled.
        for (int column = 0; column < this.grid.getModel().getColumnCount(); ++column) {
            IUnitType cellType;
            if ((cellType = this.grid.getCellInternalType(0, column)) == null) {
                this.grid.setCellType(0, column, model.getEmptyLabelType());
            }

            this.grid.setCellEnabled(0, column, false);
        }

        controlGrid.setUnitListener(new GridFormulaEditListener(this.grid, this, this.owner, this.keyPair, this.controlProperty));
        this.grid.setColumnWidth(0, 30, false);
        this.grid.setColumnWidth(1, 100, false);
        this.grid.setColumnWidth(2, 730, false);
        this.grid.setColumnWidth(3, 60, false);
        this.grid.setFixedRowHeadEnabled(false);
        this.grid.setCellValue(0, 0, "序号");
        this.grid.setCellValue(0, 1, "公式标识");
        this.grid.setCellValue(0, 2, "联动公式");
        this.grid.setEnableEnterTraversal(false);
        // 公式文本按 "标识:公式:标识:公式..." 成对排列
        String[] parts = this.formulaText.split(":", -1);

        for (int index = 0; index < parts.length; index += 2) {
            if (!StringUtil.isBlankOrNull(parts[index])) {
                int row = model.insertRow(-1, true);
                // The value comes first, then row and column; this row number is rewritten later
                // by updateRowIndexes.
                model.setValueAt(row, row, 0);
                model.setValueAt(parts[index], row, 1);
                model.setValueAt(parts[index + 1], row, 2);
            }
        }

        // Appending the empty row also renumbers every row.
        this.createNewRow();
        this.add(this.grid.toHostComponent(), new CellConstraints(2, 2, 1, 1));
        JPanel buttonPanel;
        (buttonPanel = new JPanel()).setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none", "fill:pref:none,fill:5px:none"));
        JButton addButton;
        (addButton = new JButton("行新增")).addActionListener(new AddRowListener4(this));
        buttonPanel.add(addButton, new CellConstraints(2, 1, 1, 1));
        JButton deleteButton;
        (deleteButton = new JButton("行删除")).addActionListener(new DeleteRowListener7(this));
        buttonPanel.add(deleteButton, new CellConstraints(4, 1, 1, 1));
        JButton upButton;
        (upButton = new JButton("上移")).addActionListener(new MoveRowUpListener3(this));
        buttonPanel.add(upButton, new CellConstraints(6, 1, 1, 1));
        JButton downButton;
        (downButton = new JButton("下移")).addActionListener(new RemoveNodeListener(this));
        buttonPanel.add(downButton, new CellConstraints(8, 1, 1, 1));
        JButton okButton;
        (okButton = new JButton("确定")).addActionListener(new ComposeValueListener(this));
        buttonPanel.add(okButton, new CellConstraints(10, 1, 1, 1));
        JButton cancelButton;
        (cancelButton = new JButton("取消")).addActionListener(new CloseDialogListener8(this));
        buttonPanel.add(cancelButton, new CellConstraints(12, 1, 1, 1));
        this.add(buttonPanel, new CellConstraints(2, 4, 1, 1));
        this.setSize(950, 700);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Row 0 is the header, so numbering starts at 1. Each data row's button column gets its
     * caption again at the same time.
     */
    void updateRowIndexes() {
        int rowCount = this.grid.getRowCount();

        for (int row = 1; row < rowCount; ++row) {
            this.grid.setCellValue(row, 0, row);
            this.grid.setCellValue(row, 3, "公式输入");
        }

    }

    /**
     * Swaps the row plus its children with the next same-level block by copying the row's block to
     * index row+childCount+1+nextChildCount+offset and then deleting the originals. For row 2 with
     * one child and a childless next row, it inserts at 4 and 5, removes index 2 twice and selects
     * row 3. It does nothing for the last row.
     */
    void moveRowDown(int row) {
        if (row + 1 < this.grid.getRowCount()) {
            int childCount = 0;
            int nextChildCount = 0;
            if (this.grid.getModel().rowHasChildren(row)) {
                childCount = this.grid.getChildrenCount(row);
            }

            if (this.grid.getModel().rowHasChildren(row + childCount + 1)) {
                nextChildCount = this.grid.getChildrenCount(row + childCount + 1);
            }

            // Rows move only past a block at the same level.
            if (this.grid.getRowLevel(row) != this.grid.getRowLevel(row + childCount + 1)) {
                return;
            }

            int offset;
            for (offset = 0; offset <= childCount; ++offset) {
                int newRow = this.grid.insertRow(row + childCount + 1 + nextChildCount + offset, true);

                for (int column = 0; column < this.grid.getModel().getColumnCount(); ++column) {
                    Object value = this.grid.getModel().getValueAt(row + offset, column);
                    this.grid.setCellValue(newRow, column, value);
                    // The row level is copied with the values, so the tree structure survives the
                    // move.
                    this.grid.setRowLevel(newRow, this.grid.getRowLevel(row + offset));
                }
            }

            for (offset = 0; offset <= childCount; ++offset) {
                // Each removal shifts the next original up to index row, so the same index is
                // removed childCount+1 times.
                this.grid.removeRow(row);
            }

            this.grid.setSelectedRow(row + nextChildCount + 1);
            this.grid.repaint();
        }

    }

    @Override
    public final void createNewRow() {
        this.grid.insertRow(-1, true);
        this.updateRowIndexes();
    }

    @Override
    public final JDialog getParentDialog() {
        return this;
    }
}
