/*
 * Listens to events from one ControlGrid2 and forwards two of them to the owning BillForm, adding
 * the grid's index so the form knows which grid fired. Span changes go to fireGridSelectionChanged
 * and embeddable swaps to fireEmbeddableChanged; every other callback does nothing. Both
 * references are set once in the constructor.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.IGridActionListener;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;

public final class GridActionForwarder2 implements IGridActionListener {
  private BillForm billForm = null;
  private ControlGrid2 grid = null;

  public GridActionForwarder2(BillForm billForm, ControlGrid2 grid) {
    this.billForm = billForm;
    this.grid = grid;
  }

  @Override
  public final void cellChanged(int row1, int column1, int row2, int column2) {

  }

  @Override
  public final void cellDataChanged(int row, int column) {
  }

  /**
   * This callback, not cellChanged, is the one that reports a selection change to the form; the
   * four coordinates pass through in the same order.
   */
  @Override
  public final void cellSpanChanged(int row1, int column1, int row2, int column2) {
    this.billForm.fireGridSelectionChanged(this.grid.getGridIndex(), row1, column1, row2, column2);
  }

  @Override
  public final void formulaCellDraged(int row1, int column1, int row2, int column2, boolean copyFormula) {
  }

  @Override
  public final void rowChanged(int oldRow, int newRow) {
  }

  @Override
  public final void fireButtonClick(int row, int column) {
  }

  @Override
  public final void fireTextButtonClick(int row, int column) {
  }

  @Override
  public final void fireEmbeddableChanged(IGridEmbeddable oldEmbeddable, IGridEmbeddable newEmbeddable) {
    this.billForm.fireEmbeddableChanged(this.grid.getGridIndex(), oldEmbeddable, newEmbeddable);
  }
}
