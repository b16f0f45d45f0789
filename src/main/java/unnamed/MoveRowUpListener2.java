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
        LinkFormulaDialog2 dialog = this.owner;
        int currentRow = this.owner.grid.getSelectedRow();
        if ((currentRow - 1) > 0) {
            if (dialog.grid.getRowLevel(currentRow - 1) > dialog.grid.getRowLevel(currentRow)) {
                int nextRow = dialog.grid.getParentRowIndex(currentRow - 1);
                dialog.moveRowDown(nextRow);
                dialog.grid.setSelectedRow(nextRow);
            } else if (dialog.grid.getRowLevel(currentRow - 1) < dialog.grid.getRowLevel(currentRow)) {
                int nextRow = dialog.grid.insertRow(currentRow - 1, false);
                for (int i = 0; i < dialog.grid.getModel().getColumnCount(); i++) {
                    Object obj = dialog.grid.getModel().getValueAt(currentRow + 1, i);
                    dialog.grid.setCellValue(nextRow, i, obj);
                }
                dialog.grid.removeRow(currentRow + 1);
                dialog.grid.setSelectedRow(nextRow);
                dialog.grid.repaint();
            } else {
                dialog.moveRowDown(currentRow - 1);
                dialog.grid.setSelectedRow(currentRow - 1);
            }
        }
        this.owner.renumberRows();
    }
}
