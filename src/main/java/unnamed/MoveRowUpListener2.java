/*
 * Button handler that moves the selected grid row up one place by row level, then renumbers the
 * dialog's rows. A deeper row above has its parent row moved down instead, a shallower row above
 * gets the current row copied into a new row before it, and equal levels move the row above down.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveRowUpListener2 implements ActionListener {

    private LinkFormulaDialog2 owner;

    MoveRowUpListener2(LinkFormulaDialog2 dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        int currentRow = this.owner.grid.getSelectedRow();
        // Only a selected index of 2 or more moves; renumberRows still runs when nothing does.
        if ((currentRow - 1) > 0) {
            if (this.owner.grid.getRowLevel(currentRow - 1) > this.owner.grid.getRowLevel(currentRow)) {
                int nextRow = this.owner.grid.getParentRowIndex(currentRow - 1);
                this.owner.moveRowDown(nextRow);
                this.owner.grid.setSelectedRow(nextRow);
            } else if (this.owner.grid.getRowLevel(currentRow - 1) < this.owner.grid.getRowLevel(currentRow)) {
                int nextRow = this.owner.grid.insertRow(currentRow - 1, false);
                for (int i = 0; i < this.owner.grid.getModel().getColumnCount(); i++) {
                    // The insert shifted the original row down one, so its values are read from
                    // currentRow + 1 before that row is removed.
                    Object obj = this.owner.grid.getModel().getValueAt(currentRow + 1, i);
                    this.owner.grid.setCellValue(nextRow, i, obj);
                }
                this.owner.grid.removeRow(currentRow + 1);
                this.owner.grid.setSelectedRow(nextRow);
                this.owner.grid.repaint();
            } else {
                this.owner.moveRowDown(currentRow - 1);
                this.owner.grid.setSelectedRow(currentRow - 1);
            }
        }
        this.owner.renumberRows();
    }
}
