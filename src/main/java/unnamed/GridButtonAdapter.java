/*
 * Handles button clicks and value changes in ParticipatorDialog's two grids; gridIndex 0 selects
 * includeGrid and any other index selects excludeGrid. Column 1 holds the expression, column 2 an
 * edit button and column 3 a delete button, and row 0 is never edited or deleted. When the last
 * row gets content, a blank row is appended so there is a free row to fill.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

import java.io.IOException;

final class GridButtonAdapter extends BillFormUnitAdapter
{
	private ParticipatorDialog owner;

	GridButtonAdapter(ParticipatorDialog owner) {
		super();
		this.owner = owner;
	}

    @Override
    public final void buttonClicked(int gridIndex, int row, int column) {
        BillFormGrid2 grid = (gridIndex == 0 ? this.owner.includeGrid : this.owner.excludeGrid);
        if (column == 2 /* edit button */ && row > 0) {
            // Concatenating with "" turns a null cell into the text "null" rather than failing.
            String expression = grid.getValueAt(row, 1) + "";
            ExpressionInputDialog bindingEditorDialog;
			try {
				if ((bindingEditorDialog = BillExpressionDialogs.createExpressionDialog(this.owner, expression)).isAffirm()) {
				    grid.setCellValue(row, 1, bindingEditorDialog.getExpression());
				    // Editing the last row appends a new blank row and resizes the grid to show
				    // it.
				    if (row == grid.getRowCount() - 1) {
					    this.owner.addGridRow(gridIndex == 0, "");
					    grid.fireResize();
				    }
				    grid.repaint();
				}
			} catch (final IOException e) {
				e.printStackTrace();
            	return;
			}
        } else if (column == 3 /* delete button */ && row > 0) {
            grid.removeRow(row);
            // Clears the selection so it cannot point at the removed row.
            grid.setSelectedRow(-1);
        }
    }

    @Override
    public final void unitChanged(int gridIndex, int row, int column) {
		if (column == 1) {
			BillFormGrid2 grid; boolean isInclude;
			grid = ((isInclude = (gridIndex == 0)) ? this.owner.includeGrid : this.owner.excludeGrid);
            // A null value in the last row's column 1 would throw here on toString.
            if (row == grid.getRowCount() - 1 && grid.getValueAt(row, column).toString().length() > 0) {
                this.owner.addGridRow(isInclude, "");
                grid.fireResize();
            }
        }
    }
}
