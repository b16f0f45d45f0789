/*
 * Hides every column in the grid's current selection by setting its width to 0 and marking it
 * invisible. Column 0 is always kept, and nothing happens when there is no selection.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellSpan2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 列，隐藏
 * 
 */
final class HideColumnsListener implements ActionListener {

    private BillFormEditorPanel owner;

    // 构造函数
    HideColumnsListener(BillFormEditorPanel owner) {
        this.owner = owner;
    }

    // 响应事件
    @Override
    public final void actionPerformed(ActionEvent event) {
        CellSpan2 span = this.owner.grid.getSelectedCellSpan();
        if (span != null) {
            // Walks from right to left, e.g. a selection of columns 0 to 3 hides 3, 2 and 1.
            for (int i = span.right; i >= span.left; i--) {
                if (i != 0) {
                    this.owner.grid.setColumnWidth(i, 0, true);
                    this.owner.grid.setColumnVisible(i, false, true);
                }
            }
        }
    }
}
