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
 * control named by key, and one for a grid cell given as row, col and colIndex.
 */
public interface BillFormUnitListener {

	/**
	 * Handlers declared to throw Throwable can pass any failure, including errors, back to the
	 * caller.
	 */
	public void unitChanged(String key) throws Throwable;

	public void unitChanged(int row, int col, int colIndex) throws Throwable;

	public void dataChanged(int row, int col, int colIndex, Object value) throws Throwable;

	public void unitChanging(String key) throws Throwable;

	public void unitChanging(int row, int col, int colIndex) throws Throwable;

	public void keyEnter(String key) throws Throwable;

	public void transferFocus(String key);

	public void cltDblClick(String key);

	public void cltRClick(String key);

	public void activeRowChange(int row, int col, int colIndex);

	public void buttonClicked(String key) throws Throwable;

	public void buttonClicked(int row, int col, int colIndex) throws Throwable;

	public void cellDblClick(int row, int col, int colIndex);

	public void editButtonClick(int row, int col, int colIndex);

	public void editButtonClick(String key);

	public void editPicButtonClick(int row, int col, int colIndex);

	public void editPicButtonClick(String key);

	/**
	 * siteStatus is an in-out holder. The handler may set it for the caller to read after the call
	 * returns.
	 */
	public void dicBrowseButtonClick(int row, int col, int colIndex,
			RefParameter<Integer> siteStatus);

	public void dicBrowseButtonClick(String key, RefParameter<Integer> siteStatus);

	public Object popupDicBrowse(int row, int col, int colIndex, Integer[] itemIds, String text,
			String caption);

	public Object popupDicBrowse(String key, Integer[] itemIds, String text, String caption);

	/**
	 * Returns the matched item ids. The grid form names its column argument condColIndex rather
	 * than colIndex.
	 */
	public Integer[] blurQuery(int row, int col, int condColIndex, IBlurQuery blurQuery,
			String caption);

	public Integer[] blurQuery(String key, IBlurQuery blurQuery, String caption);

	public void gridRowExpand(int row, int col, int colIndex, boolean expand);

	/**
	 * The filter string comes back through ded rather than as a return value. A handler that
	 * leaves ded untouched keeps whatever the caller put there.
	 */
	public void needDicFilter(String key, RefParameter<String> ded);

	public void needDicFilter(int row, int col, int colIndex, RefParameter<String> ded);

	public void needDicWhereClause(String key, RefParameter<String> dwc);

	public void needDicWhereClause(int row, int col, int colIndex, RefParameter<String> dwc);

	public void checkBoxClicked(int row, int col, int colIndex, boolean oldValue, boolean newValue);

	public void needDynamicData(int gridIndex);

	public void needAllDynamicData(int gridIndex);

	public void activeGridInPanel(int gridIndex);

	public void fireRowCheckChanged(int gridIndex, int row, boolean checked);

	public void fireTabItemChanged(String key, String from);

	public void fireRestoreGridStatus(int row, int col);

	public void fireGridResize(int row, int col, int colIndex) throws Throwable;

	public void keyChar(int row, int col, int colIndex, char keyChar) throws Throwable;

	public void fireNeedOwnerData(String key, Object value, RefParameter<String> context);

	public void fireNeedOwnerData(int row, int col, int colIndex, Object value,
			RefParameter<String> context);

	public void fireTrigger(String key);

	public JComponent getParentWnd();

	public IExpEvaluate getExpEvaluate();

	/**
	 * removeSegment is set by the handler next to the returned dictionary. The grid overloads name
	 * the column argument offset.
	 */
	public IDictionary needDictionary(String key, RefParameter<Boolean> removeSegment,
			boolean processNullItem);

	public IDictionary needMultiDictionary(String key, RefParameter<Boolean> removeSegment);

	public IDictionary needDictionary(int row, int col, int offset,
			RefParameter<Boolean> removeSegment, boolean processNullItem);

	public IDictionary needMultiDictionary(int row, int col, int offset,
			RefParameter<Boolean> removeSegment);

	public void fireGridColumnResized(int row, int col, int offset);

	public void fireGridRowResized(int row, int col, int offset);

	/**
	 * The answer comes back through allowed. A handler that does nothing leaves the caller's
	 * default in place.
	 */
	public void isTransFocusCellAllowed(int row, int col, int offset,
			RefParameter<Boolean> allowed);

	public void gotoPage(int row, int col, int offset);

	public void fireGridRightClick(int row, int col, int offset, int x, int y);

	/**
	 * Paired with removeInternalError, which takes the same key or cell plus the error type.
	 */
	public void fireInternalError(String key, int erroType, String error);

	public void fireInternalError(int row, int col, int colIndex, int errorType, String error);

	public void removeInternalError(String key, int errorType);

	public void removeInternalError(int row, int col, int colIndex, int errorType);

	public void fireGridColumnHide(int row, int col, boolean hide);

	public void fireGridColumnSwap(int row, int colFrom, int colTo);

	/**
	 * The handler may set withHtml alongside the returned tip text.
	 */
	public String fireNeedCustomToolTip(int row, int col, int colIndex, BillFormCell2 cell,
			RefParameter<Boolean> withHtml);

	public String fireNeedCustomToolTip(IBillFormControl control, RefParameter<Boolean> withHtml);

	public String getBlurQueryPropKeys(String key);

	public String getBlurQueryPropKeys(int row, int col, int colIndex);

	public void fireNodeSelChanged(String treeName);

	public void fireTransitionSelChanged(String transitionKey);

	public void fireDiagramSelected(String diagramKey);

	public void fireDoPropertyAction(String prop);

    /**
     * values and captions are passed as mutable lists. alwaysCalcDropItems carries a flag back to
     * the caller.
     */
    public void fireCalcDropItems(String name, List<String> values, List<String> captions, RefParameter<Boolean> alwaysCalcDropItems);

    /**
     * inputStream is typed Object, so the handler must cast it to whatever the caller passes.
     */
    public Object fireNeedDynamicContent(String typeKey, Object inputStream);

    public IBillViewer getIBillViewer();

}
