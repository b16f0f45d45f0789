/*
 * Tree table model for the expression debugger view. Its first column reports BooleanIconRenderer
 * as its class, and every other column keeps the base class's type.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.debug.ExpDebugger;

/**
 *  表达式运行浏览器树表模型类
 */
public final class ExpDebugTableModel extends TreeTableModel {
    public ExpDebugTableModel(ExpDebugger wrapper, boolean editable, int row, String[] columnNames) {
        super(false, 1, columnNames);
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == 0)
            return BooleanIconRenderer.class;
        return super.getColumnClass(columnIndex);
    }
}
