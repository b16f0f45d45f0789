/*
 * Moves the selected row of the dialog's levelled grid up past the row above it, choosing one of
 * three cases by comparing the two rows' levels, and then renumbers the rows.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveRowUpListener3 implements ActionListener {
    private LinkFormulaDialog owner;

    MoveRowUpListener3(LinkFormulaDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        int row = this.owner.grid.getSelectedRow();
        //保证选择行数大于1
        if (row-1 > 0) {
            //当前列表下表为row-1的项比当前项层级大
        	if (this.owner.grid.getRowLevel(row-1) > this.owner.grid.getRowLevel(row)) {
                //向前寻找上一项的父节点
        		int upprow = this.owner.grid.getParentRowIndex(row-1);
        		// When the row above is deeper, the index of that row's parent goes to the owner's
        		// moveRowDown, and the selection then moves to that index.
        		this.owner.moveRowDown(upprow);
        		this.owner.grid.setSelectedRow(upprow);
            //否则下标为row-1的项比当前项层级小
        	}else if (this.owner.grid.getRowLevel(row-1) < this.owner.grid.getRowLevel(row)) {
                // The insert shifts the selected row down by one. This is why row+1 is copied
                // and then removed.
                int copyrow = this.owner.grid.insertRow(row-1, false);
                //拷贝下标为row+1的行内容到新插入的行
                for(int i=0;i<this.owner.grid.getModel().getColumnCount();i++) {
                	Object value = this.owner.grid.getModel().getValueAt(row+1, i);
                	this.owner.grid.setCellValue(copyrow, i, value);
                }
                //移除row+1的行
        		this.owner.grid.removeRow(row+1);
        		this.owner.grid.setSelectedRow(copyrow);
        		this.owner.grid.repaint();
        	}else {
        		//两项之间处于同一层级直接交换
        		this.owner.moveRowDown(row-1);
        		this.owner.grid.setSelectedRow(row-1);
        	}
        }
        // Indexes are renumbered on every call, even when no row moved.
        this.owner.updateRowIndexes();
    }
}
