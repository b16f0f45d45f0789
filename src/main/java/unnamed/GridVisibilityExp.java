/*
 * Recomputes whether one grid is shown. When triggered, applyValue evaluates the grid's
 * VisibleWhen expression through the viewer and shows or hides the viewer grid at gridIndex. The
 * row and column arguments play no part. gridIndex is the grid's position in its parent linked
 * table's MetaGrids list, fixed when the object is built.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.dev.ui.IViewer;

import java.util.List;

final class GridVisibilityExp extends GridFieldSet
{
	private BillMetaUIGrid grid;
	
	private int gridIndex;
	
	GridVisibilityExp(final GridFormulaDependencies dependencies, final IViewer viewer, final BillMetaUIGrid grid, final List fields) throws Throwable {
		super(dependencies, viewer, null, fields);
		this.grid = grid;
		// indexOf gives -1 if the grid is not in its parent's MetaGrids list.
		this.gridIndex = grid.getParentLinkedTable().MetaGrids.indexOf(grid);
	}
	
	@Override
	final void applyValue(final int row, final int column) {
		try {
			final boolean visible = VariantConvertor.toBool(super.viewer.evaluate(this.grid.VisibleWhen, "\u8ba1\u7b97\u8868\u683c\u662f\u5426\u53ef\u89c1"));
			super.viewer.getGrid(this.gridIndex).setVisible(visible);
		}
		catch (Throwable $ex) {
			throw rethrow($ex);
		}
	}
	
	@Override
	final boolean isIndexHidden(final int index) {
		// The evaluated grid's own index is never reported hidden. Any other index is hidden if a
		// dependent field lies in that grid.
		if (this.gridIndex == index) {
			return false;
		}
		for (final BillMetaField field : (List<BillMetaField>)super.fields) {
			final BillMetaField current;
			if ((current = field).GridIndex == index) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public final String toString() {
		return "GridVisibleExp:Grid" + this.gridIndex + "," + this.grid.VisibleWhen;
	}

	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T)thrown;
	}
}
