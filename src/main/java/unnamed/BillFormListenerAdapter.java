/*
 * Bill form listener that acts on only three kinds of event. A right click on a grid opens the
 * owner's grid popup menu, and the two custom tool tip requests show the notes of the bill meta
 * field tied to a cell or a control. Every other callback has an empty body or returns null. As a
 * result, the form gets no dictionary, expression evaluator, parent window, viewer, blur query
 * result or dynamic content from this listener.
 */
package unnamed;

import com.vellelia.myerp.billform.BillFormListener;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.List;

import javax.swing.JComponent;

final class BillFormListenerAdapter implements BillFormListener {
    /**
     * Context handed to BillMetaContext.showGridPopupMenu; no other method reads it.
     */
    private BillMetaContext owner;

    BillFormListenerAdapter(BillMetaContext owner) {
        this.owner = owner;
    }

    /**
     * Writes nothing into ref, so whatever the caller placed there stands.
     */
    @Override
    public final void isTransFocusCellAllowed(int grid, int row, int col, RefParameter ref) {
    }

    @Override
    public final void activeRowChange(int grid, int oldRow, int newRow) {
    }

    @Override
    public final void buttonClicked(String key) {
    }

    @Override
    public final void cellDblClick(int grid, int row, int col) {
    }

    @Override
    public final void cltDblClick(String key) {
    }

    @Override
    public final void fireGridColumnHide(int grid, int col, boolean hidden) {
    }

    @Override
    public final void fireGridColumnResized(int grid, int col, int width) {
    }

    @Override
    public final void fireGridColumnSwap(int grid, int from, int to) {
    }

    @Override
    public final void fireGridRowResized(int grid, int row, int height) {
    }

    @Override
    public final void fireNeedOwnerData(String key, Object value, RefParameter ref) {
    }

    @Override
    public final void fireNeedOwnerData(int grid, int row, int col, Object value, RefParameter ref) {
    }

    @Override
    public final void fireTabItemChanged(String key, String itemKey) {
    }

    @Override
    public final void fireTrigger(String key) {
    }

    @Override
    public final void transferFocus(String key) {
    }

    @Override
    public final void unitChanging(String key) {
    }

    @Override
    public final void unitChanging(int grid, int row, int col) {
    }

    @Override
    public final void editButtonClick(String key) {
    }

    @Override
    public final void checkBoxClicked(int grid, int row, int col, boolean checked, boolean shiftDown) {
    }

    /**
     * Supplies no dynamic content for any key.
     */
    @Override
    public final Object fireNeedDynamicContent(String key, Object value) {
        return null;
    }

    /**
     * No expression evaluator, parent window or bill viewer is provided by this listener.
     */
    @Override
    public final IExpEvaluate getExpEvaluate() {
        return null;
    }

    @Override
    public final JComponent getParentWnd() {
        return null;
    }

    @Override
    public final void fireGridResize(int grid, int width, int height) {
    }

    @Override
    public final IBillViewer getIBillViewer() {
        return null;
    }

    @Override
    public final void fireDoPropertyAction(String key) {
    }

    @Override
    public final void fireRestoreGridStatus(int grid, int status) {
    }

    @Override
    public final void fireDiagramSelected(String key) {
    }

    @Override
    public final void dataChanged(int grid, int row, int col, Object value) {
    }

    @Override
    public final void gotoPage(int grid, int page, int pageSize) {
    }

    @Override
    public final void editButtonClick(int grid, int row, int col) {
    }

    /**
     * Forwards the grid index, cell coordinates and click point unchanged to the owner's static
     * popup helper.
     */
    @Override
    public final void fireGridRightClick(int grid, int row, int col, int x, int y) {
        BillMetaContext.showGridPopupMenu(this.owner, grid, row, col, x, y);
    }

    @Override
    public final void activeGridInPanel(int grid) {
    }

    @Override
    public final void dicBrowseButtonClick(int grid, int row, int col, RefParameter ref) {
    }

    @Override
    public final void dicBrowseButtonClick(String key, RefParameter ref) {
    }

    /**
     * Both blurQuery variants return null rather than an array of matching indexes.
     */
    @Override
    public final Integer[] blurQuery(int grid, int row, int col, IBlurQuery query, String text) {
        return null;
    }

    @Override
    public final Integer[] blurQuery(String key, IBlurQuery query, String text) {
        return null;
    }

    @Override
    public final void editPicButtonClick(String key) {
    }

    @Override
    public final void fireRowCheckChanged(int grid, int row, boolean checked) {
    }

    @Override
    public final void unitChanged(int grid, int row, int col) {
    }

    @Override
    public final void editPicButtonClick(int grid, int row, int col) {
    }

    /**
     * Both popupDicBrowse variants return null without opening anything; the ids, item key and
     * filter are ignored.
     */
    @Override
    public final Object popupDicBrowse(int grid, int row, int col, Integer[] ids, String itemKey, String filter) {
        return null;
    }

    @Override
    public final Object popupDicBrowse(String key, Integer[] ids, String itemKey, String filter) {
        return null;
    }

    /**
     * Leaves the value and caption lists exactly as passed in.
     */
    @Override
    public final void fireCalcDropItems(String key, List values, List captions, RefParameter ref) {
    }

    /**
     * Internal errors raised or cleared by the form are not recorded anywhere in this listener.
     */
    @Override
    public final void fireInternalError(int grid, int row, int col, int code, String message) {
    }

    @Override
    public final void fireInternalError(String key, int code, String message) {
    }

    @Override
    public final void fireTransitionSelChanged(String key) {
    }

    @Override
    public final void fireNodeSelChanged(String key) {
    }

    @Override
    public final void gridRowExpand(int grid, int row, int col, boolean expanded) {
    }

    @Override
    public final void unitChanged(String key) {
    }

    @Override
    public final void removeInternalError(int grid, int row, int col, int code) {
    }

    @Override
    public final void removeInternalError(String key, int code) {
    }

    @Override
    public final void buttonClicked(int grid, int row, int col) {
    }

    @Override
    public final void keyChar(int grid, int row, int col, char ch) {
    }

    @Override
    public final void keyEnter(String key) {
    }

    @Override
    public final void cltRClick(String key) {
    }

    @Override
    public final void needDicFilter(int grid, int row, int col, RefParameter ref) {
    }

    @Override
    public final void needDicFilter(String key, RefParameter ref) {
    }

    @Override
    public final void needDicWhereClause(int grid, int row, int col, RefParameter ref) {
    }

    @Override
    public final void needDicWhereClause(String key, RefParameter ref) {
    }

    /**
     * All four dictionary requests answer null, and the reload flag on needDictionary is ignored.
     */
    @Override
    public final IDictionary needMultiDictionary(int grid, int row, int col, RefParameter ref) {
        return null;
    }

    @Override
    public final IDictionary needMultiDictionary(String key, RefParameter ref) {
        return null;
    }

    @Override
    public final IDictionary needDictionary(int grid, int row, int col, RefParameter ref, boolean reload) {
        return null;
    }

    @Override
    public final IDictionary needDictionary(String key, RefParameter ref, boolean reload) {
        return null;
    }

    /**
     * Returns the Notes of a BillMetaField stored as the cell's user data, and null when the user
     * data is null or of any other type. The cell itself must be non-null, since its userData is
     * read directly.
     */
    @Override
    public final String fireNeedCustomToolTip(int grid, int row, int col, BillFormCell2 cell, RefParameter ref) {
        Object userData;
        return (userData = cell.userData) != null && userData instanceof BillMetaField ? ((BillMetaField) userData).Notes : null;
    }

    /**
     * Neither dynamic data request loads anything for the grid.
     */
    @Override
    public final void needAllDynamicData(int grid) {
    }

    @Override
    public final void needDynamicData(int grid) {
    }

    /**
     * Same rule as the grid-cell tool tip, but the field comes from
     * control.getRelationMetaField(); the control must be non-null.
     */
    @Override
    public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter ref) {
        Object metaField;
        return (metaField = control.getRelationMetaField()) != null && metaField instanceof BillMetaField ? ((BillMetaField) metaField).Notes : null;
    }

    /**
     * No property keys are supplied for blur queries, either on fields or on grid cells.
     */
    @Override
    public final String getBlurQueryPropKeys(String key) {
        return null;
    }

    @Override
    public final String getBlurQueryPropKeys(int grid, int row, int col) {
        return null;
    }
}
