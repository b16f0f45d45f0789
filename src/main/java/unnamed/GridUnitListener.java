/*
 * Relays events from a grid's inner cell table to whatever listener is set on the owning
 * ControlGrid2, so outside code sees them as coming from that grid. Most handlers replace the
 * incoming grid index with the owning grid's own gridIndex before forwarding. Where the outer
 * listener expects a string key, cell coordinates are turned into one with
 * GridRowColIndex.getGridKey, and plain keys are prefixed with getGridRowColString. Many
 * string-key overloads do nothing, since the inner grid reports through the coordinate forms. When
 * the owning grid has no listener, events are dropped and value-returning handlers give null.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.GridRowColIndex;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.List;

import javax.swing.JComponent;

public final class GridUnitListener implements BillFormUnitListener {
  /**
   * The owning grid; its unitListener is read again on every call, so setting or clearing that
   * listener later takes effect at once without rebuilding this relay.
   */
  private ControlGrid2 grid;

  public GridUnitListener(ControlGrid2 grid) {
    this.grid = grid;
  }

  @Override
  public final void unitChanged(String key) {
  }

  /**
   * The gridIndex argument is ignored; the owning grid's own index is forwarded instead, so the
   * outer listener sees this grid's index whatever the inner grid passes.
   */
  @Override
  public final void unitChanged(int gridIndex, int row, int col) throws Throwable {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.unitChanged(this.grid.gridIndex, row, col);
    }
  }

  @Override
  public final void unitChanging(String key) {

  }

  /**
   * Unlike unitChanged, the incoming gridIndex is forwarded as given rather than replaced by the
   * owning grid's index.
   */
  @Override
  public final void unitChanging(int gridIndex, int row, int col) throws Throwable {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.unitChanging(gridIndex, row, col);
    }
  }

  /**
   * The bare cell key is combined with this grid's index before forwarding, so the outer listener
   * can tell which grid the button belongs to.
   */
  @Override
  public final void buttonClicked(String key) throws Throwable {
    String gridRowColString = GridRowColIndex.getGridRowColString(this.grid.gridIndex, key);
    if (this.grid.unitListener != null) {
      this.grid.unitListener.buttonClicked(gridRowColString);
    }
  }

  @Override
  public final void buttonClicked(int gridIndex, int row, int col) throws Throwable {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.buttonClicked(this.grid.gridIndex, row, col);
    }
  }

  /**
   * After notifying the listener, focus is handed back to the inner grid's active cell editor so
   * typing continues in the cell; the null check covers the case where no editor is open.
   */
  @Override
  public final void keyEnter(String key) throws Throwable {
    String gridRowColString = GridRowColIndex.getGridRowColString(this.grid.gridIndex, key);
    if (this.grid.unitListener != null) {
      this.grid.unitListener.keyEnter(gridRowColString);
    }

    if (this.grid.grid.getEditorComponent() != null) {
      this.grid.grid.getEditorComponent().requestFocus();
    }
  }

  /**
   * Forwards with the same grid-qualified key as buttonClicked; nothing is done when no listener
   * is set.
   */
  @Override
  public final void transferFocus(String key) {
    String gridRowColString = GridRowColIndex.getGridRowColString(this.grid.gridIndex, key);
    if (this.grid.unitListener != null) {
      this.grid.unitListener.transferFocus(gridRowColString);
    }
  }

  @Override
  public final void cltDblClick(String key) {
    String gridRowColString = GridRowColIndex.getGridRowColString(this.grid.gridIndex, key);
    if (this.grid.unitListener != null) {
      this.grid.unitListener.cltDblClick(gridRowColString);
    }
  }

  @Override
  public final void cltRClick(String key) {
    String gridRowColString = GridRowColIndex.getGridRowColString(this.grid.gridIndex, key);
    if (this.grid.unitListener != null) {
      this.grid.unitListener.cltRClick(gridRowColString);
    }
  }

  @Override
  public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.activeRowChange(this.grid.gridIndex, oldRow, newRow);
    }
  }

  /**
   * Sends two notifications, first the string-key double click built from the coordinates, then
   * the coordinate form, so a listener that handles only one of the two still sees the event.
   */
  @Override
  public final void cellDblClick(int gridIndex, int row, int col) {
    String gridRowColString = GridRowColIndex.getGridKey(this.grid.gridIndex, row, col);
    if (this.grid.unitListener != null) {
      this.grid.unitListener.cltDblClick(gridRowColString);
      this.grid.unitListener.cellDblClick(this.grid.gridIndex, row, col);
    }
  }

  /**
   * Like cellDblClick, fires the key-based overload first and the coordinate overload second, both
   * with the same RefParameter, so whatever the first writes into it is visible to the second.
   */
  @Override
  public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter parameter) {
    String gridRowColString = GridRowColIndex.getGridKey(this.grid.gridIndex, row, col);
    if (this.grid.unitListener != null) {
      this.grid.unitListener.dicBrowseButtonClick(gridRowColString, parameter);
      this.grid.unitListener.dicBrowseButtonClick(this.grid.gridIndex, row, col, parameter);
    }
  }

  /**
   * Does nothing: browse clicks reach this relay through the coordinate overload, which builds the
   * key itself.
   */
  @Override
  public final void dicBrowseButtonClick(String key, RefParameter parameter) {
  }

  /**
   * Builds a grid key from the coordinates and returns whatever the key-based popup gives; null
   * when no listener is set.
   */
  @Override
  public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] ids, String filter, String caption) {
    String gridRowColString = GridRowColIndex.getGridKey(this.grid.gridIndex, row, col);
    return this.grid.unitListener != null ? this.grid.unitListener.popupDicBrowse(gridRowColString, ids, filter, caption) : null;
  }

  @Override
  public final Object popupDicBrowse(String key, Integer[] ids, String filter, String caption) {
    throw new RuntimeException("TODO controlgrid popupDicBrowse head");
  }

  /**
   * The coordinates become a grid key for the outer listener's key-based query; its id array is
   * passed back unchanged, or null when there is no listener.
   */
  @Override
  public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery query, String text) {
    String gridRowColString = GridRowColIndex.getGridKey(this.grid.gridIndex, row, col);
    return this.grid.unitListener != null ? this.grid.unitListener.blurQuery(gridRowColString, query, text) : null;
  }

  @Override
  public final Integer[] blurQuery(String key, IBlurQuery query, String text) {
    throw new RuntimeException("TODO controlgrid blurQuery head");
  }

  /**
   * Only the key-based form is forwarded here, unlike the double-click and browse handlers, which
   * also forward the coordinate form.
   */
  @Override
  public final void editButtonClick(int gridIndex, int row, int col) {
    String gridRowColString = GridRowColIndex.getGridKey(this.grid.gridIndex, row, col);
    if (this.grid.unitListener != null) {
      this.grid.unitListener.editButtonClick(gridRowColString);
    }
  }

  @Override
  public final void editButtonClick(String key) {
  }

  @Override
  public final void editPicButtonClick(int gridIndex, int row, int col) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.editPicButtonClick(this.grid.gridIndex, row, col);
    }
  }

  @Override
  public final void editPicButtonClick(String key) {
  }

  @Override
  public final void gridRowExpand(int gridIndex, int row, int col, boolean expanded) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.gridRowExpand(this.grid.gridIndex, row, col, expanded);
    }
  }

  @Override
  public final void needDicFilter(String key, RefParameter parameter) {
  }

  @Override
  public final void needDicFilter(int gridIndex, int row, int col, RefParameter parameter) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.needDicFilter(this.grid.gridIndex, row, col, parameter);
    }
  }

  @Override
  public final void needDicWhereClause(String key, RefParameter parameter) {
  }

  @Override
  public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter parameter) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.needDicWhereClause(this.grid.gridIndex, row, col, parameter);
    }
  }

  /**
   * The inner grid's own checkBoxClicked runs first so its check state is updated before the
   * listener is told. Both receive the incoming gridIndex as given, not the owning grid's index.
   */
  @Override
  public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean triggered) {
    this.grid.grid.checkBoxClicked(gridIndex, row, col, checked, triggered);
    if (this.grid.unitListener != null) {
      this.grid.unitListener.checkBoxClicked(gridIndex, row, col, checked, triggered);
    }

  }

  /**
   * Forwards the owning grid's index, not the argument, so the listener loads data for this grid.
   */
  @Override
  public final void needDynamicData(int gridIndex) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.needDynamicData(this.grid.gridIndex);
    }
  }

  /**
   * The row and checked flag pass through unchanged; only the grid index is replaced.
   */
  @Override
  public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.fireRowCheckChanged(this.grid.gridIndex, row, checked);
    }
  }

  @Override
  public final void fireTabItemChanged(String key, String itemKey) {
  }

  @Override
  public final void fireGridResize(int gridIndex, int width, int height) throws Throwable {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.fireGridResize(this.grid.gridIndex, width, height);
    }
  }

  @Override
  public final void keyChar(int gridIndex, int row, int col, char ch) throws Throwable {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.keyChar(this.grid.gridIndex, row, col, ch);
    }
  }

  @Override
  public final void fireNeedOwnerData(String key, Object owner, RefParameter parameter) {
  }

  @Override
  public final void fireNeedOwnerData(int gridIndex, int row, int col, Object owner, RefParameter parameter) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.fireNeedOwnerData(this.grid.gridIndex, row, col, owner, parameter);
    }
  }

  /**
   * The key is forwarded untouched, with no grid index added, unlike the other string-key
   * handlers.
   */
  @Override
  public final void fireTrigger(String key) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.fireTrigger(key);
    }
  }

  /**
   * Returns the outer listener's window, or null if none is set, so callers must handle a missing
   * parent.
   */
  @Override
  public final JComponent getParentWnd() {
    return this.grid.unitListener != null ? this.grid.unitListener.getParentWnd() : null;
  }

  /**
   * The dictionary comes from the outer listener's coordinate overload; null when no listener is
   * set, so callers must handle a missing dictionary.
   */
  @Override
  public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter parameter, boolean processNullItem) {
    return this.grid.unitListener != null ? this.grid.unitListener.needDictionary(this.grid.gridIndex, row, col, parameter, processNullItem) : null;
  }

  /**
   * Always null; dictionary requests for grid cells go through the coordinate overload instead.
   */
  @Override
  public final IDictionary needDictionary(String key, RefParameter parameter, boolean processNullItem) {
    return null;
  }

  /**
   * Delegates expression evaluation to the outer listener; null without one.
   */
  @Override
  public final IExpEvaluate getExpEvaluate() {
    return this.grid.unitListener != null ? this.grid.unitListener.getExpEvaluate() : null;
  }

  @Override
  public final void fireGridColumnResized(int gridIndex, int col, int width) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.fireGridColumnResized(this.grid.gridIndex, col, width);
    }
  }

  @Override
  public final void fireGridRowResized(int gridIndex, int row, int height) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.fireGridRowResized(this.grid.gridIndex, row, height);
    }
  }

  /**
   * The answer travels back through the RefParameter written by the outer listener; with no
   * listener the parameter is left as the caller set it.
   */
  @Override
  public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter parameter) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.isTransFocusCellAllowed(this.grid.gridIndex, row, col, parameter);
    }
  }

  @Override
  public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.gotoPage(this.grid.gridIndex, pageIndex, pageCount);
    }
  }

  @Override
  public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.fireGridRightClick(this.grid.gridIndex, row, col, x, y);
    }
  }

  /**
   * Errors on string keys are dropped; only the cell-coordinate form below is forwarded.
   */
  @Override
  public final void fireInternalError(String key, int code, String message) {
  }

  @Override
  public final void fireInternalError(int gridIndex, int row, int col, int code, String message) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.fireInternalError(this.grid.gridIndex, row, col, code, message);
    }
  }

  @Override
  public final void removeInternalError(String key, int code) {
  }

  @Override
  public final void removeInternalError(int gridIndex, int row, int col, int code) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.removeInternalError(this.grid.gridIndex, row, col, code);
    }
  }

  @Override
  public final void fireGridColumnHide(int gridIndex, int col, boolean hidden) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.fireGridColumnHide(this.grid.gridIndex, col, hidden);
    }
  }

  @Override
  public final void fireGridColumnSwap(int gridIndex, int from, int to) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.fireGridColumnSwap(this.grid.gridIndex, from, to);
    }
  }

  @Override
  public final void needAllDynamicData(int gridIndex) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.needAllDynamicData(this.grid.gridIndex);
    }
  }

  @Override
  public final void activeGridInPanel(int gridIndex) {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.activeGridInPanel(this.grid.gridIndex);
    }
  }

  @Override
  public final IDictionary needMultiDictionary(String key, RefParameter parameter) {
    return null;
  }

  /**
   * Forwards to the coordinate overload; the key-based overload above always returns null.
   */
  @Override
  public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter parameter) {
    return this.grid.unitListener != null ? this.grid.unitListener.needMultiDictionary(this.grid.gridIndex, row, col, parameter) : null;
  }

  @Override
  public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter parameter) {
    return null;
  }

  /**
   * The cell object is passed through so the listener can build its tooltip; null means no custom
   * tooltip.
   */
  @Override
  public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter parameter) {
    return this.grid.unitListener != null ? this.grid.unitListener.fireNeedCustomToolTip(this.grid.gridIndex, row, col, cell, parameter) : null;
  }

  @Override
  public final String getBlurQueryPropKeys(String key) {
    return null;
  }

  @Override
  public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
    return this.grid.unitListener != null ? this.grid.unitListener.getBlurQueryPropKeys(this.grid.gridIndex, row, col) : null;
  }

  /**
   * Does nothing; restore-status events are not forwarded.
   */
  @Override
  public final void fireRestoreGridStatus(int gridIndex, int row) {
  }

  /**
   * Forwards the new cell value together with this grid's index; exceptions thrown by the listener
   * pass on to the caller.
   */
  @Override
  public final void dataChanged(int gridIndex, int row, int col, Object value) throws Throwable {
    if (this.grid.unitListener != null) {
      this.grid.unitListener.dataChanged(this.grid.gridIndex, row, col, value);
    }
  }

  @Override
  public final void fireNodeSelChanged(String key) {
  }

  @Override
  public final void fireTransitionSelChanged(String key) {
  }

  @Override
  public final void fireDiagramSelected(String key) {
  }

  @Override
  public final void fireDoPropertyAction(String key) {
  }

  @Override
  public final void fireCalcDropItems(String key, List items, List texts, RefParameter parameter) {
  }

  @Override
  public final Object fireNeedDynamicContent(String key, Object value) {
    return null;
  }

  /**
   * Returns the outer listener's bill viewer, or null when no listener is attached.
   */
  @Override
  public final IBillViewer getIBillViewer() {
    if (this.grid.unitListener != null) {
      return this.grid.unitListener.getIBillViewer();
    }

    return null;
  }
}
