/*
 * Connects a bill-form unit to a BillFieldEditPanel by implementing BillFormUnitListener and
 * forwarding exactly one kind of event: when a grid cell has changed, unitChanged(int, int, int)
 * calls the panel's onCellEdited. Every other callback has an empty body or returns null, so the
 * form gets no viewer, parent window, dictionary, tooltip, expression evaluator, dynamic content
 * or blur-query result from it. The only state is the owner panel fixed at construction. No active
 * grid, row or focus is tracked here, so a panel that needs them must get them elsewhere.
 */
package unnamed;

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

final class BillFormListenerAdapter2
    implements BillFormUnitListener
{

    /**
     * The panel is stored without a check and read on every cell change, so a null panel shows up
     * as a NullPointerException only when the first cell is edited.
     */
    BillFormListenerAdapter2(BillFieldEditPanel panel)
    {
        owner = panel;
    }

    public final void activeGridInPanel(int gridIndex)
    {
    }

    public final void activeRowChange(int gridIndex, int oldRow, int newRow)
    {
    }

    /**
     * No item ids are offered for the typed text, and the keyed overload below answers the same
     * way.
     */
    public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery query, String text)
    {
        return null;
    }

    public final Integer[] blurQuery(String key, IBlurQuery query, String text)
    {
        return null;
    }

    public final void buttonClicked(int gridIndex, int row, int col)
    {
    }

    public final void buttonClicked(String key)
    {
    }

    public final void cellDblClick(int gridIndex, int row, int col)
    {
    }

    public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean triggered)
    {
    }

    public final void cltDblClick(String key)
    {
    }

    public final void cltRClick(String key)
    {
    }

    /**
     * Value changes are not passed on; the panel learns of an edit only through unitChanged.
     */
    public final void dataChanged(int gridIndex, int row, int col, Object value)
    {
    }

    public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter parameter)
    {
    }

    public final void dicBrowseButtonClick(String key, RefParameter parameter)
    {
    }

    public final void editButtonClick(int gridIndex, int row, int col)
    {
    }

    public final void editButtonClick(String key)
    {
    }

    public final void editPicButtonClick(int gridIndex, int row, int col)
    {
    }

    public final void editPicButtonClick(String key)
    {
    }

    /**
     * The items, texts and parameter are left as passed, so this listener adds no drop-down
     * entries.
     */
    public final void fireCalcDropItems(String key, List items, List texts, RefParameter parameter)
    {
    }

    public final void fireDiagramSelected(String key)
    {
    }

    public final void fireDoPropertyAction(String key)
    {
    }

    public final void fireGridColumnHide(int gridIndex, int col, boolean hidden)
    {
    }

    public final void fireGridColumnResized(int gridIndex, int col, int width)
    {
    }

    public final void fireGridColumnSwap(int gridIndex, int from, int to)
    {
    }

    public final void fireGridResize(int gridIndex, int width, int height)
    {
    }

    public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y)
    {
    }

    public final void fireGridRowResized(int gridIndex, int row, int height)
    {
    }

    public final void fireInternalError(int gridIndex, int row, int col, int code, String message)
    {
    }

    public final void fireInternalError(String key, int code, String message)
    {
    }

    public final void removeInternalError(int gridIndex, int row, int col, int code)
    {
    }

    public final void removeInternalError(String key, int code)
    {
    }

    /**
     * Null comes back for every key and value, so no dynamic content is supplied.
     */
    public final Object fireNeedDynamicContent(String key, Object value)
    {
        return null;
    }

    public final void fireNeedOwnerData(int gridIndex, int row, int col, Object owner, RefParameter parameter)
    {
    }

    public final void fireNeedOwnerData(String key, Object owner, RefParameter parameter)
    {
    }

    /**
     * A null tooltip is returned for both grid cells and controls.
     */
    public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter parameter)
    {
        return null;
    }

    public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter parameter)
    {
        return null;
    }

    public final void fireNodeSelChanged(String key)
    {
    }

    public final void fireRestoreGridStatus(int gridIndex, int row)
    {
    }

    public final void fireRowCheckChanged(int gridIndex, int row, boolean checked)
    {
    }

    public final void fireTabItemChanged(String key, String itemKey)
    {
    }

    public final void fireTransitionSelChanged(String key)
    {
    }

    public final void fireTrigger(String key)
    {
    }

    public final String getBlurQueryPropKeys(int gridIndex, int row, int col)
    {
        return null;
    }

    public final String getBlurQueryPropKeys(String key)
    {
        return null;
    }

    /**
     * Callers that ask this listener for a viewer get null.
     */
    public final IBillViewer getIBillViewer()
    {
        return null;
    }

    /**
     * No parent component is reported; callers receive null.
     */
    public final JComponent getParentWnd()
    {
        return null;
    }

    public final void gotoPage(int gridIndex, int pageIndex, int pageCount)
    {
    }

    public final void gridRowExpand(int gridIndex, int row, int col, boolean expanded)
    {
    }

    /**
     * The parameter is not written, so it keeps whatever value the caller stored in it before the
     * call.
     */
    public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter parameter)
    {
    }

    public final void keyChar(int gridIndex, int row, int col, char ch)
    {
    }

    public final void keyEnter(String key)
    {
    }

    public final void needAllDynamicData(int gridIndex)
    {
    }

    public final void needDicFilter(int gridIndex, int row, int col, RefParameter parameter)
    {
    }

    public final void needDicFilter(String key, RefParameter parameter)
    {
    }

    public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter parameter)
    {
    }

    public final void needDicWhereClause(String key, RefParameter parameter)
    {
    }

    public final void needDynamicData(int gridIndex)
    {
    }

    /**
     * No multi-select dictionary is supplied by either the grid overload or the keyed overload.
     */
    public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter parameter)
    {
        return null;
    }

    public final IDictionary needMultiDictionary(String key, RefParameter parameter)
    {
        return null;
    }

    /**
     * No browse popup is shown, and null comes back whatever ids, filter or caption are given.
     */
    public final Object popupDicBrowse(int gridIndex, int row, int col, Integer ids[], String filter, String caption)
    {
        return null;
    }

    public final Object popupDicBrowse(String key, Integer ids[], String filter, String caption)
    {
        return null;
    }

    public final void transferFocus(String key)
    {
    }

    /**
     * Only the row and column go to onCellEdited. The grid index is dropped. The
     * callback runs after the change, not in unitChanging.
     */
    public final void unitChanged(int gridIndex, int row, int col)
    {
        // Example: an edit at row 3, column 5 of any grid reaches the panel as onCellEdited(3, 5).
        owner.onCellEdited(row, col);
    }

    /**
     * Changes to keyed controls outside a grid are not forwarded to the panel.
     */
    public final void unitChanged(String key)
    {
    }

    public final void unitChanging(int gridIndex, int row, int col)
    {
    }

    public final void unitChanging(String key)
    {
    }

    /**
     * No expression evaluator is provided.
     */
    public final IExpEvaluate getExpEvaluate()
    {
        return null;
    }

    /**
     * Returns null for every dictionary request, whatever processNullItem is.
     */
    public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter parameter, boolean processNullItem)
    {
        return null;
    }

    public final IDictionary needDictionary(String key, RefParameter parameter, boolean processNullItem)
    {
        return null;
    }

    /**
     * Set once in the constructor and used only by unitChanged.
     */
    private BillFieldEditPanel owner;
}
