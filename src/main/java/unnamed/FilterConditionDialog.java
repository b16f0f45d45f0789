/*
 * Modal dialog for editing a bill design's filter conditions in a grid where each row pairs a
 * linked meta field with a filter formula and a null-value filter formula. The constructor builds
 * a six-column grid with a fixed header row, restores rows from the BillMetaFilterHolder and
 * appends one blank row. It then wires the buttons to separate action classes. The dialog also
 * serves as the IGridListenerCallBack of its BillGridUnitListener, which may call createNewRow or
 * getParentDialog. Callers such as PropertyTableListener3 read filterHolder once the dialog
 * closes.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IGridListenerCallBack;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * <p>单据设计 - 过滤条件设置</p>
 */
public final class FilterConditionDialog extends JCentererDialog implements IGridListenerCallBack
{
    /**
     * Holds the filters shown in the grid; callers read this field after the modal dialog returns,
     * so its value at close is the dialog's result.
     */
    BillMetaFilterHolder filterHolder = null;
    BillFormGrid2 grid = null;
    private IPropertyCallBack propertyCallBack;

    public FilterConditionDialog(IPropertyCallBack handler, Frame owner, BillMetaFilterHolder holder)
    {
        super(owner, "过滤条件", true);
        this.propertyCallBack = handler;
        this.filterHolder = holder;

        // Three columns by five rows with 5px gutters: the grid fills cell (2,2) and the button
        // bar sits in (2,4).
        this.setLayout(new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none",
                "fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none"));

        ControlGrid2 controlgrid = new NAControlGrid2(null, null, null, null);
        BillFormTableModel2 gridmodel = controlgrid.getGrid().getModel();

        /*
         * 初始化Grid
         */
        gridmodel.insertRow(-1, true);
        // Column 0 holds each row's sequence number.
        gridmodel.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
        // Column 1 is a combobox of meta fields for data rows; its header cell is switched to a
        // label so the caption can be shown there.
        int column = gridmodel.insertColumn(-1, new BillFormColInfo("", "", EControlType.etCOMBOBOX, null, null));
        gridmodel.setCellInternalType(0, column, EControlType.etLABEL);
        this.fillFieldBox((UnitComboBox) gridmodel.getColumnType(column));

        // 两组过滤条件列共用同一列定义
        BillFormColInfo textInfo = new BillFormColInfo("", "", EControlType.etMULTITEXTBOX, null, null);
        // Columns 2 and 3 form the filter formula pair and columns 4 and 5 the null-value filter
        // pair, each a multi-line text box followed by a button.
        gridmodel.insertColumn(-1, textInfo);
        BillFormColInfo buttonInfo = new BillFormColInfo("", "", EControlType.etBUTTON, null, null);
        gridmodel.insertColumn(-1, buttonInfo);

        gridmodel.insertColumn(-1, textInfo);
        gridmodel.insertColumn(-1, buttonInfo);

        // Only the filter formula column grows the row height to fit its text; column 4 does not.
        gridmodel.setColumnAdaptRowHeight(2, true);

        // Row 0, inserted before the columns, becomes the non-scrolling header row.
        gridmodel.setFixedRowCount(1);

        this.grid = controlgrid.getGrid();
        // Header cells without a type get the empty label type, and every header cell is disabled
        // so the captions can't be edited.
        for (int i = 0; i < this.grid.getModel().getColumnCount(); i++)
        {
            IUnitType type = this.grid.getCellInternalType(0, i);
            if (type == null)
            {
                this.grid.setCellType(0, i, gridmodel.getEmptyLabelType());
            }
            this.grid.setCellEnabled(0, i, false);
        }

        // The unit listener gets this dialog as its grid callback, which lets grid events add rows
        // or reach the parent dialog.
        controlgrid.setUnitListener(new BillGridUnitListener(this.grid, this, this.propertyCallBack));

        // Widths follow columns 0 to 5 and add up to 960px inside the 1000px-wide dialog.
        this.grid.setColumnWidth(0, 30, false);
        this.grid.setColumnWidth(1, 150, false);
        this.grid.setColumnWidth(2, 400, false);
        this.grid.setColumnWidth(3, 60, false);
        this.grid.setColumnWidth(4, 260, false);
        this.grid.setColumnWidth(5, 60, false);

        this.grid.setFixedRowHeadEnabled(false);
        // Columns 3 and 5 keep empty captions because they hold buttons.
        this.grid.setCellValue(0, 0, "序号");
        this.grid.setCellValue(0, 1, "关联字段");
        this.grid.setCellValue(0, 2, "过滤条件");
        this.grid.setCellValue(0, 4, "空值过滤条件");

        this.grid.setEnableEnterTraversal(false);

        /*
         * 从属性还原Grid
         */
        if (this.filterHolder != null)
        {
            BillMetaFilters filters = this.filterHolder.filters;
            if (filters != null)
            {
                // Key sets the row count. If Filter or NullFilter is shorter, the missing entries
                // show as empty strings, and entries past Key's size are ignored. For example,
                // with 3 keys and 1 filter, rows two and three get "" in column 2.
                if (filters.Key != null)
                {
                    for (int i = 0; i < filters.Key.size(); i++)
                    {
                        // The returned index is the appended row, which comes after the header
                        // row, so restored values never overwrite row 0.
                        int row = gridmodel.insertRow(-1, true);
                        if (filters.Key != null)
                        {
                            gridmodel.setValueAt(filters.Key.get(i), row, 1);
                        }
                        if (filters.Filter != null)
                        {
                            gridmodel.setValueAt(i >= filters.Filter.size() ? ""
                                    : (String) filters.Filter.get(i), row, 2);
                        }
                        if (filters.NullFilter != null)
                        {
                            gridmodel.setValueAt(i >= filters.NullFilter.size() ? ""
                                    : (String) filters.NullFilter.get(i), row, 4);
                        }
                    }
                }
            }
        }

        // One blank row is always appended after the restored ones, so an editable row exists even
        // with no saved filters; this call also renumbers all rows.
        this.createNewRow();

        this.add(this.grid.toHostComponent(), new CellConstraints(2, 2, 1, 1));

        JPanel buttonpanel = new JPanel();
        // A growing first column pushes the buttons to the right, placing them in columns 2, 4, 6
        // and 8 with 5px gaps between them.
        buttonpanel
                .setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none",
                        "fill:pref:none,fill:5px:none"));

        JButton btnNewRow = new JButton("行新增");
        btnNewRow.addActionListener(new NewRowAction(this));
        buttonpanel.add(btnNewRow, new CellConstraints(2, 1, 1, 1));

        JButton btnDeleteRow = new JButton("行删除");
        btnDeleteRow.addActionListener(new DeleteRowAction(this));
        buttonpanel.add(btnDeleteRow, new CellConstraints(4, 1, 1, 1));

        JButton btnOk = new JButton("确定");
        btnOk.addActionListener(new FilterConfirmListener2(this));
        buttonpanel.add(btnOk, new CellConstraints(6, 1, 1, 1));

        JButton btnCancel = new JButton("取消");
        btnCancel.addActionListener(new ClearAndCloseListener(this));
        buttonpanel.add(btnCancel, new CellConstraints(8, 1, 1, 1));

        this.add(buttonpanel, new CellConstraints(2, 4, 1, 1));

        this.setSize(1000, 600);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * 填充关联字段
     * 
     * @param combobox
     */
    private void fillFieldBox(UnitComboBox combobox)
    {
        // Each item's value is the field key, and its display text is the key and the caption
        // joined by a space; for example, key AMT with caption Amount shows as "AMT Amount".
        for (BillMetaField field : this.propertyCallBack.getMetaFields())
        {
            combobox.addItem(field.Key, field.Key + " " + field.Caption);
        }
    }

    /**
     * Numbers every data row from 1 and resets the button captions in columns 3 and 5, skipping
     * header row 0. Because it rewrites all rows, calling it again after inserts or deletes keeps
     * the numbering consecutive.
     */
    public final void fillDefaultRows()
    {
        int rows = this.grid.getRowCount();
        for (int i = 1; i < rows; i++)
        {
            this.grid.setCellValue(i, 0, i);
            this.grid.setCellValue(i, 3, "公式输入");
            this.grid.setCellValue(i, 5, "公式输入");
        }
    }

    @Override
    public final void createNewRow()
    {
        // A new row's null-value filter starts as the literal text {1=2}, and all rows are then
        // renumbered.
        int row = this.grid.insertRow(-1, true);
        this.grid.setCellValue(row, 4, "{1=2}");
        this.fillDefaultRows();
    }

    @Override
    public final JDialog getParentDialog()
    {
        // Lets the grid unit listener reach this dialog as a JDialog.
        return this;
    }

}
