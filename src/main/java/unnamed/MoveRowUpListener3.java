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
    	// Rows 0 and 1 never move, so row 0 stays first. The action depends on the level of the
    	// row above. Indexes are renumbered even when nothing moved.
    	LinkFormulaDialog thisDialog = this.owner;
        int thatrow = this.owner.grid.getSelectedRow();
        LinkFormulaDialog thatDialog = this.owner;
        //保证选择行数大于1
        if (thatrow-1 > 0) {
            //当前列表下表为row-1的项比当前项层级大
        	if (thatDialog.grid.getRowLevel(thatrow-1) > thatDialog.grid.getRowLevel(thatrow)) {
                //向前寻找上一项的父节点
        		int upprow = thatDialog.grid.getParentRowIndex(thatrow-1);
        		thatDialog.moveRowDown(upprow);
        		thatDialog.grid.setSelectedRow(upprow);
            //否则下标为row-1的项比当前项层级小
        	}else if (thatDialog.grid.getRowLevel(thatrow-1) < thatDialog.grid.getRowLevel(thatrow)) {
                // The insert shifts the selected row down by one. This is why thatrow+1 is copied
                // and then removed.
                int copyrow = thatDialog.grid.insertRow(thatrow-1, false);
                //拷贝下标为row+1的行内容到新插入的行
                for(int i=0;i<thatDialog.grid.getModel().getColumnCount();i++) {
                	Object value = thatDialog.grid.getModel().getValueAt(thatrow+1, i);
                	thatDialog.grid.setCellValue(copyrow, i, value);
                }
                //移除row+1的行
        		thatDialog.grid.removeRow(thatrow+1);
        		thatDialog.grid.setSelectedRow(copyrow);
        		thatDialog.grid.repaint();
        	}else {
        		//两项之间处于同一层级直接交换
        		thatDialog.moveRowDown(thatrow-1);
        		thatDialog.grid.setSelectedRow(thatrow-1);
        	}
        }
        this.owner.updateRowIndexes();
    }
}
