package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

import java.io.IOException;

/**
 * Handles the edit and delete buttons and typed edits in ParticipatorDialog's include and exclude
 * grids.
 */
final class GridButtonAdapter extends BillFormUnitAdapter
{
	private ParticipatorDialog owner;

	GridButtonAdapter(ParticipatorDialog owner) {
		super();
		this.owner = owner;
	}

    @Override
    public final void buttonClicked(int gridIndex, int row, int column) {
		ParticipatorDialog owner = this.owner;
		int argcol = column;
		int argrow = row;
		int cellType2 = gridIndex;
		ParticipatorDialog tu = owner;
        // gridIndex 0 selects includeGrid; any other value selects excludeGrid.
        BillFormGrid2 grid = (cellType2 == 0 ? tu.includeGrid : tu.excludeGrid);
        // Row 0 never reacts to either button.
        if (argcol == 2 /* edit button */ && argrow > 0) {
            // Concatenation turns a null cell into the text "null".
            String expression = grid.getValueAt(argrow, 1) + "";
            ExpressionInputDialog bindingEditorDialog;
			try {
				if ((bindingEditorDialog = BillExpressionDialogs.createExpressionDialog(tu, expression)).isAffirm()) {
				    grid.setCellValue(argrow, 1, bindingEditorDialog.getExpression());
				    // Confirming an expression on the last row appends an empty row, so a blank
				    // row always remains at the end.
				    if (argrow == grid.getRowCount() - 1) {    boolean isInclude;
					    tu.addGridRow(isInclude = (cellType2 == 0), "");
					    grid.fireResize();
				    }
				    grid.repaint();
				}
			} catch (final IOException e) {
				e.printStackTrace();
            	return;
			}
        } else if (argcol == 3 /* delete button */ && argrow > 0) {
            grid.removeRow(argrow);
            grid.setSelectedRow(-1);
        }
    }

    @Override
    public final void unitChanged(int gridIndex, int row, int column) {
		ParticipatorDialog owner = this.owner;
		int argcol = column;
		int argrow = row;
		int cellType2 = gridIndex;
		ParticipatorDialog dialog = owner;
		int column2 = argcol;
		int row2 = argrow;
		int type = cellType2;
		ParticipatorDialog dialog1 = owner;
		if (column2 == 1) {
			BillFormGrid2 grid; boolean isInclude;
			grid = ((isInclude = (type == 0)) ? dialog1.includeGrid : dialog1.excludeGrid);
            // Non-empty text in column 1 of the last row appends a fresh empty row.
            if (row2 == grid.getRowCount() - 1 && grid.getValueAt(row2, column2).toString().length() > 0) {
				ParticipatorDialog dialog2 = dialog1;
                dialog1.addGridRow(isInclude, "");
                grid.fireResize();
            }
        }
    }
}
