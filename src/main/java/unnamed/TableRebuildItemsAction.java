/*
 * Confirm handler for the drop-down item dialog. It rebuilds the dialog's DropValuePair2 from the
 * grid, taking values from column 0 and display texts from column 1 of every row after row 0, each
 * joined with ";". Rows with a blank value are skipped, and the rows map is refilled to detect
 * duplicates. A repeated value shows a message and returns without closing the dialog; otherwise
 * the dialog is disposed.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * 编辑表格的确定按钮，把表格中的数据重新收集到下拉项中，然后关闭对话框
 * 
 */
final class TableRebuildItemsAction implements ActionListener
{
    // 所属对话框
    private DropDownItemDialog tableEditor = null;

    TableRebuildItemsAction(DropDownItemDialog tableEditor)
    {
        this.tableEditor = tableEditor;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // 首先确保是有DropValuePair2的，并且重建一遍所有的数据
        // 不存在，就先生成一个
        if (this.tableEditor.source == null)
        {
            // A missing source is created first, so the fields written below are never reached
            // through null.
            this.tableEditor.source = new DropValuePair2("");
        }

        // 存在了就处理：
        this.tableEditor.rows.clear();
        // Both strings and the rows map start empty on every press, so each press rebuilds them
        // from the grid alone.
        this.tableEditor.source.value = "";
        this.tableEditor.source.display = "";
        BillFormTableModel2 model = this.tableEditor.grid.getModel();
        int rows = this.tableEditor.grid.getRowCount();
        String value, display;
        Object obj;
        // Row 0 is never read, and TableRemoveRowAction likewise refuses to remove it.
        for (int n = 1; n < rows; n++)
        {
            obj = model.getValueAt(n, 0);
            value = obj == null ? "" : obj.toString();

            obj = model.getValueAt(n, 1);
            display = obj == null ? "" : obj.toString();
            // value 没有值就不算
            if (!StringUtil.isBlankOrNull(value))
            {
                if (tableEditor.rows.containsKey(value))
                {
                    // 告诉用户项目值不能重复
                    JOptionPane.showMessageDialog(this.tableEditor, "项目值不能重复");
                    return;
                } 
                else
                {
                    // Each kept row prepends ";", even when its display text is empty. For
                    // example, values a and b give ";a;b", and the leading ";" is cut below to
                    // leave "a;b".
                    this.tableEditor.source.value = this.tableEditor.source.value
                            + ";" + value;
                    this.tableEditor.source.display = this.tableEditor.source.display
                            + ";" + display;
                    this.tableEditor.rows.put(value, null);
                }
            }
        }
        if (!this.tableEditor.source.value.isEmpty())
        {
            this.tableEditor.source.value = this.tableEditor.source.value
                    .substring(1);
        }
        if (!this.tableEditor.source.display.isEmpty())
        {
            this.tableEditor.source.display = this.tableEditor.source.display
                    .substring(1);
        }
        this.tableEditor.dispose();
    }
}
