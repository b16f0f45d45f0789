package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 下移: swaps the selected ledger field with the one below it, keeps it selected and marks the panel modified. Row 0 is the header.
 */
final class FieldMoveDownListener implements ActionListener {
    private BillOptPanel owner;

    FieldMoveDownListener(BillOptPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BillFormGrid2 grid = this.owner.fieldGrid;
        int row = grid.getSelectedRow();
        if (!(row > 0 && row + 1 < grid.getRowCount())) {
            return;
        }
        int target = row + 1;
        for (int column = 0; column < grid.getModel().getColumnCount(); ++column) {
            Object value = grid.getModel().getValueAt(row, column);
            grid.setCellValue(row, column, grid.getModel().getValueAt(target, column));
            grid.setCellValue(target, column, value);
        }
        grid.setSelectedRow(target);
        grid.repaint();
        this.owner.setModified(true);
    }
}
