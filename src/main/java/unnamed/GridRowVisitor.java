/*
 * Base for visitors that write a value into grid rows; a subclass defines updateRow for one row.
 * For a field outside any grid, or in the grid being applied, applyValue updates only the active
 * row. For any other field, it updates every data row of the field's own grid, then that grid's
 * blank row if one exists.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.dev.ui.IGrid;
import com.vellelia.myerp.dev.ui.IViewer;

import java.util.List;

abstract class GridRowVisitor extends GridFieldSet {

	GridRowVisitor(GridFormulaDependencies cellContext, final IViewer viewer, BillMetaField field, List subBookmarks) throws Throwable {
		super(cellContext, viewer, field, subBookmarks);
	}

	@Override
	final void applyValue(int gridIndex, int activeRow) {
		try {
			if(field.GridIndex < 0 || field.GridIndex == gridIndex) {
				this.updateRow(activeRow);
		        return;
	        }
			IGrid grid = this.viewer.getGrid(field.GridIndex);
			int minRow = grid.getFirstDataRow();
			// 由于getFirstDataRow，getLastDataRow都不取空白行，因此将空白行也考虑更新
			for(int row = minRow; row <= grid.getLastDataRow(); row++) {
				this.updateRow(row);
	        }
			if(grid.hasBlankRow()) {
				this.updateRow(grid.getBlankRow());
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	abstract void updateRow(int row);

	// 原样抛出受检异常，不做包装
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
