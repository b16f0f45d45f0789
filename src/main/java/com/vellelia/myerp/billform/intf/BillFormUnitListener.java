/*
 * Declares the callbacks a host implements so that form units and grid cells can report edits,
 * clicks, key presses, focus moves, paging, resizing and errors. Units can also ask the host for
 * dictionaries, filters, where clauses, tooltips and an expression evaluator. Where a handler must
 * hand back something beyond the return value, the call carries a RefParameter that the handler
 * sets and the caller reads afterwards. Methods declared to throw Throwable let a failure in the
 * host's handler reach the unit that raised the event.
 */
package com.vellelia.myerp.billform.intf;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.List;

import javax.swing.JComponent;

/**
 * Callbacks from form units to their host. Most events come in two overloads: one for a standalone
 * control named by key, and one for a grid cell given as gridIndex, row and col.
 */
public interface BillFormUnitListener {

	/**
	 * Declares Throwable, as do the other change, key and button callbacks and fireGridResize, so
	 * the raising unit must catch or rethrow whatever the handler throws.
	 */
	public void unitChanged(String key) throws Throwable;

	public void unitChanged(int gridIndex, int row, int col) throws Throwable;

	/**
	 * Carries the new value with the cell position, and exists only in this grid form, with no key
	 * overload.
	 */
	public void dataChanged(int gridIndex, int row, int col, Object value) throws Throwable;

	public void unitChanging(String key) throws Throwable;

	public void unitChanging(int gridIndex, int row, int col) throws Throwable;

	public void keyEnter(String key) throws Throwable;

	public void transferFocus(String key);

	public void cltDblClick(String key);

	public void cltRClick(String key);

	/**
	 * Passes both the old and the new row, so a handler can react without tracking the active row
	 * itself.
	 */
	public void activeRowChange(int gridIndex, int oldRow, int newRow);

	public void buttonClicked(String key) throws Throwable;

	public void buttonClicked(int gridIndex, int row, int col) throws Throwable;

	public void cellDblClick(int gridIndex, int row, int col);

	public void editButtonClick(int gridIndex, int row, int col);

	public void editButtonClick(String key);

	public void editPicButtonClick(int gridIndex, int row, int col);

	public void editPicButtonClick(String key);

	/**
	 * siteStatus is a RefParameter, so the handler can return a status to the caller through it.
	 */
	public void dicBrowseButtonClick(int gridIndex, int row, int col,
			RefParameter<Integer> siteStatus);

	public void dicBrowseButtonClick(String key, RefParameter<Integer> siteStatus);

	/**
	 * Returns a plain Object, leaving its type to the implementation.
	 */
	public Object popupDicBrowse(int gridIndex, int row, int col, Integer[] itemIds, String text,
			String caption);

	public Object popupDicBrowse(String key, Integer[] itemIds, String text, String caption);

	/**
	 * Returns the matched item ids.
	 */
	public Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery blurQuery,
			String caption);

	public Integer[] blurQuery(String key, IBlurQuery blurQuery, String caption);

	public void gridRowExpand(int gridIndex, int row, int col, boolean expand);

	/**
	 * The handler can set ded for the caller to read after the call, and needDicWhereClause does
	 * the same with dwc.
	 */
	public void needDicFilter(String key, RefParameter<String> ded);

	public void needDicFilter(int gridIndex, int row, int col, RefParameter<String> ded);

	public void needDicWhereClause(String key, RefParameter<String> dwc);

	public void needDicWhereClause(int gridIndex, int row, int col, RefParameter<String> dwc);

	/**
	 * Reports the new checked state together with whether Shift was held.
	 */
	public void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean shiftDown);

	public void needDynamicData(int gridIndex);

	public void needAllDynamicData(int gridIndex);

	public void activeGridInPanel(int gridIndex);

	public void fireRowCheckChanged(int gridIndex, int row, boolean checked);

	public void fireTabItemChanged(String key, String from);

	public void fireRestoreGridStatus(int gridIndex, int row);

	public void fireGridResize(int gridIndex, int width, int height) throws Throwable;

	public void keyChar(int gridIndex, int row, int col, char keyChar) throws Throwable;

	public void fireNeedOwnerData(String key, Object value, RefParameter<String> context);

	public void fireNeedOwnerData(int gridIndex, int row, int col, Object value,
			RefParameter<String> context);

	public void fireTrigger(String key);

	public JComponent getParentWnd();

	public IExpEvaluate getExpEvaluate();

	/**
	 * removeSegment is set by the handler next to the returned dictionary.
	 */
	public IDictionary needDictionary(String key, RefParameter<Boolean> removeSegment,
			boolean processNullItem);

	/**
	 * Unlike needDictionary, the multi form takes no processNullItem flag.
	 */
	public IDictionary needMultiDictionary(String key, RefParameter<Boolean> removeSegment);

	public IDictionary needDictionary(int gridIndex, int row, int col,
			RefParameter<Boolean> removeSegment, boolean processNullItem);

	public IDictionary needMultiDictionary(int gridIndex, int row, int col,
			RefParameter<Boolean> removeSegment);

	public void fireGridColumnResized(int gridIndex, int col, int width);

	public void fireGridRowResized(int gridIndex, int row, int height);

	/**
	 * Returns void despite its name, and the answer comes back through allowed.
	 */
	public void isTransFocusCellAllowed(int gridIndex, int row, int col,
			RefParameter<Boolean> allowed);

	public void gotoPage(int gridIndex, int pageIndex, int pageCount);

	public void fireGridRightClick(int gridIndex, int row, int col, int x, int y);

	/**
	 * removeInternalError takes the same key or cell position plus the errorType given here.
	 */
	public void fireInternalError(String key, int errorType, String error);

	public void fireInternalError(int gridIndex, int row, int col, int errorType, String error);

	public void removeInternalError(String key, int errorType);

	public void removeInternalError(int gridIndex, int row, int col, int errorType);

	public void fireGridColumnHide(int gridIndex, int col, boolean hide);

	public void fireGridColumnSwap(int gridIndex, int colFrom, int colTo);

	/**
	 * The handler returns the tooltip text and can set withHtml beside it.
	 */
	public String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell,
			RefParameter<Boolean> withHtml);

	public String fireNeedCustomToolTip(IBillFormControl control, RefParameter<Boolean> withHtml);

	public String getBlurQueryPropKeys(String key);

	public String getBlurQueryPropKeys(int gridIndex, int row, int col);

	public void fireNodeSelChanged(String treeName);

	public void fireTransitionSelChanged(String transitionKey);

	public void fireDiagramSelected(String diagramKey);

	public void fireDoPropertyAction(String prop);

    /**
     * values and captions are passed as lists and alwaysCalcDropItems as a RefParameter, so the
     * handler can hand results back through all three.
     */
    public void fireCalcDropItems(String name, List<String> values, List<String> captions, RefParameter<Boolean> alwaysCalcDropItems);

    public Object fireNeedDynamicContent(String typeKey, Object inputStream);

    public IBillViewer getIBillViewer();

}
