/*
 * Recomputes a grid field's default formula on that grid's blank row whenever some other grid
 * changes, building on the viewer, field and dependencies passed to GridFieldSet. applyValue
 * writes the result into the blank row's cell. When the blank row is also the selected row, it
 * copies the same value into each mirrored header field. isIndexHidden builds a set of grid
 * indexes from collectGridIndexes on first use and then answers membership against that cached
 * list.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.dev.ui.IGrid;
import com.vellelia.myerp.dev.ui.IViewer;

import java.util.Iterator;
import java.util.List;

final class BlankLineDefaultExp extends GridFieldSet {
  /**
   * Cached result of collectGridIndexes; filled on the first isIndexHidden call and not reassigned
   * afterwards.
   */
  private List excludedRows = null;

  BlankLineDefaultExp(
      GridFormulaDependencies dependencies, IViewer viewer, BillMetaField field, List row)
      throws Throwable {
    super(dependencies, viewer, field, row);
  }

  // Evaluates the field's default formula on the grid's blank row and stores the result there.
  @Override
  final void applyValue(int changedGrid, int changedRow) {
    try {
      int fieldGrid = this.field.GridIndex;
      // Only a change in another grid triggers re-evaluation; a change inside the field's own grid
      // leaves the blank row as it is.
      if (changedGrid != fieldGrid) {
        if (!GridFormulaDependencies.isGridLoaded(this.viewer, fieldGrid)) {
          return;
        }

        IGrid grid = this.viewer.getGrid(fieldGrid);
        if (grid.hasBlankRow()) {
          int blankRow = grid.getBlankRow();
          // A blank row positioned before the first data row is skipped, so nothing is evaluated
          // or written for it.
          if (blankRow >= grid.getFirstDataRow()) {
            String formula = this.field.DefaultFormulaValue;
            int activeGrid = this.viewer.getActiveGrid();
            int activeRow = grid.getActiveRow();
            // The formula is evaluated against the active row, so the blank row is made active,
            // then the grid's active row and the previous grid are restored.
            this.viewer.setActiveGridRow(fieldGrid, blankRow);
            Object value = this.viewer.evaluate(formula, "计算空白行的字段默认值");
            this.viewer.setActiveGridRow(fieldGrid, activeRow);
            this.viewer.setActiveGrid(activeGrid);
            this.viewer.setCellValue(this.field.Key, blankRow, value, false);
            // Mirror header fields follow the computed value only when the blank row is also the
            // selected row.
            if (blankRow == grid.getSelectedRowIndex()) {
              List mirrorFields = this.field.mirrorFields;
              if (mirrorFields != null) {
                Iterator iterator = mirrorFields.iterator();

                while (iterator.hasNext()) {
                  BillMetaField mirrorField = (BillMetaField) iterator.next();
                  this.viewer.setHeadFieldValue(mirrorField.Key, value, false);
                }
              }
            }
          }
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public final String toString() {
    return "BlankLineDefaultExp:" + this.field.Key + "," + this.field.DefaultFormulaValue;
  }

  @Override
  final boolean isIndexHidden(int index) {
    // Collected lazily on the first query, then reused for every later index.
    if (this.excludedRows == null) {
      this.excludedRows = this.collectGridIndexes();
    }

    return this.excludedRows.contains(index);
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
