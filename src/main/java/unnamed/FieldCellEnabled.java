/*
 * Recomputes whether a field's cell is editable in one grid row by evaluating the field's
 * CellEnabledWhen expression while that grid and row are active in the bill viewer. The result is
 * applied to the cell. When the row is the grid's selected row, it is also applied to each head
 * field listed as a mirror of this field. Checked exceptions are rethrown unchecked through
 * sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.GridAndRows;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.dev.ui.IViewer;
import com.vellelia.myerp.dev.ui.Viewer;

import java.util.Iterator;
import java.util.List;

final class FieldCellEnabled extends GridRowVisitor {

	
	FieldCellEnabled(GridFormulaDependencies dependencies, IViewer viewer, BillMetaField field, List list) throws Throwable {
		super(dependencies, viewer, field, list);
	}

	@Override
	final void updateRow(int rowIndex) {
		try {
			String expresson = this.field.getMetaUIGridCell().CellEnabledWhen;
			int gridIndex = this.field.GridIndex;
			BillViewer viewer = ((Viewer) this.viewer).getBillViewer();
			// The expression is evaluated against the active grid and row, so the previous active
			// grid and rows are saved here and restored right after evaluation.
			GridAndRows saveGrid = viewer.setActiveGridAndRow(gridIndex, rowIndex);
			
			Object value = this.viewer.evaluate(expresson, "计算字段单元格可编辑");
			boolean enabled = VariantConvertor.toBool(value);
			viewer.restoreActiveGridAndRows(saveGrid);
			
			this.viewer.setCellEnable(field.Key, rowIndex, enabled);
			List mirrorFieldList = this.field.mirrorFields;
			// Mirror head fields follow only the selected row; any other row updates just its own
			// cell.
			if (rowIndex == this.viewer.getGrid(gridIndex).getSelectedRowIndex() && mirrorFieldList != null) {
				for (Iterator iterator = mirrorFieldList.iterator(); iterator.hasNext();) { 
					BillMetaField mirrorField = (BillMetaField) iterator.next();
					this.viewer.setHeadFieldEnable(mirrorField.Key, enabled);
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final String toString() {
		return "FieldCellEnabled:" + this.field.Key + "," + this.field.getMetaUIGridCell().CellEnabledWhen;
	}

	// rethrows checked exceptions from the viewer without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Callers write throw sneakyThrow(...) so the compiler sees a throw; the erased cast means
		// the original throwable escapes and the method never returns.
		throw (T) thrown;
	}
}
