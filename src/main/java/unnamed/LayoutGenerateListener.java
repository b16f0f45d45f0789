/*
 * Turns a horizontal count h and a vertical count v into an alternating layout. It makes 2h+1 rows
 * and 3v+1 columns and writes those counts and the size of each row and column into the grid pane.
 * Thin 4px rows and 8px columns separate 20px rows and pairs of 75px columns. For example, h=5
 * gives 11 rows with heights 4,20,4,...,20,4. v=3 gives 10 columns with widths
 * 8,75,75,8,75,75,8,75,75,8.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class LayoutGenerateListener implements ActionListener {
	private BillGridPropPane owner;

	LayoutGenerateListener(BillGridPropPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		try {
			String horizontalText = this.owner.horizontalCountField.getText();
			String verticalText = this.owner.verticalCountField.getText();
			Integer horizontalCount = Integer.parseInt(horizontalText);
			Integer verticalCount = Integer.parseInt(verticalText);

			if (horizontalCount > 0 && verticalCount > 0) {

				Integer iRows = (horizontalCount << 1) + 1;
				Integer iCols = verticalCount * 3 + 1;

				// 更新网格
				this.owner.rowCountField.setText(iRows.toString());
				this.owner.colCountField.setText(iCols.toString());

				// One extra row per grid holds the fixed header, so data rows are written at i +
				// 1.
				this.owner.rowGrid.setRowCount(iRows + 1);
				this.owner.colGrid.setRowCount(iCols + 1);

				BillFormTableModel2 rowModel = this.owner.rowGrid.getModel();
				int i = 0;
				for (; i < iRows.intValue(); i++) {
					// row index
					rowModel.setValueAt(Integer.valueOf(i + 1), i + 1, 0);

					// height
					if (i > 0 && i != 0 && i % 2 != 0)
						rowModel.setValueAt(Integer.valueOf(20), i + 1, 1);
					else
						rowModel.setValueAt(Integer.valueOf(4), i + 1, 1);
				}

				BillFormTableModel2 colModel = this.owner.colGrid.getModel();
				i = 0;
				int m = iCols.intValue();
				for (; i < m; i++) {
					// column index
					colModel.setValueAt(Integer.valueOf(i + 1), i + 1, 0);

					// width
					if (i > 0 && i != 0 && i % 3 != 0)
						colModel.setValueAt(Integer.valueOf(75), i + 1, 1);
					else {
						colModel.setValueAt(Integer.valueOf(8), i + 1, 1);
					}
				}
			} else {
				JOptionPane.showMessageDialog(this.owner, "请输入大于零的整数!");
			}
		} catch (Exception ex) {
			// Non-numeric text in either field ends up here and shows the same message as a
			// non-positive count.
			JOptionPane.showMessageDialog(this.owner, "请输入大于零的整数!");
		}
	}
}
