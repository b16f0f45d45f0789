/*
 * Adapts BillForm's unit events to the form's listenerHub. Each BillFormUnitListener method reads
 * form.listenerHub at call time and, if it is set, passes its arguments through unchanged. If it
 * is not set, void methods do nothing and value-returning methods return null. The four
 * internal-error methods are the exception: they skip the hub and add or remove error entries on
 * the form itself, either on the head by field key or on a grid cell.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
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

/**
 * Keeps no listener state of its own, and the hub is never cached, so a hub attached to or
 * replaced on the form after this delegate is built receives every later event.
 */
public final class BillFormListenerDelegate implements BillFormUnitListener {

	/**
	 * Set once by the constructor and never null-checked, so a null form makes every method below
	 * throw NullPointerException on its first field access.
	 */
	private BillForm form;

	/**
	 * Private; delegates are created through the public two-argument constructor.
	 */
	private BillFormListenerDelegate(BillForm _form) {
		form = _form;
	}

	@Override
	public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
		// The hub is checked before each forward; with no hub the row change is dropped and is not
		// queued for a hub attached later.
		if (form.listenerHub != null) {
			form.listenerHub.activeRowChange(gridIndex, oldRow, newRow);
		}
	}

	@Override
	public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery query, String caption) {
		// Returns whatever the hub returns, with no copying or checking of the array.
		if (form.listenerHub != null)
			return form.listenerHub.blurQuery(gridIndex, row, col, query, caption);
		// Null is the no-hub answer for every value-returning method in this class, and a caller
		// cannot tell it apart from a hub that itself returns null.
		return null;
	}

	@Override
	public final Integer[] blurQuery(String fieldKey, IBlurQuery query, String caption) {
		if (form.listenerHub != null)
			return form.listenerHub.blurQuery(fieldKey, query, caption);
		return null;
	}

	/**
	 * Nothing here catches, so any Throwable from the hub reaches the caller unchanged; the same
	 * holds for each method declaring throws Throwable.
	 */
	@Override
	public final void buttonClicked(String compKey) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.buttonClicked(compKey);
		}
	}

	@Override
	public final void buttonClicked(int gridIndex, int row, int col) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.buttonClicked(gridIndex, row, col);
		}
	}

	@Override
	public final void cellDblClick(int gridIndex, int row, int col) {
		if (form.listenerHub != null) {
			form.listenerHub.cellDblClick(gridIndex, row, col);
		}
	}

	@Override
	public final void checkBoxClicked(int gridIndex, int row, int col, boolean select, boolean calc) {
		if (form.listenerHub != null) {
			form.listenerHub.checkBoxClicked(gridIndex, row, col, select, calc);
		}
	}

	@Override
	public final void cltDblClick(String fieldKey) {
		if (form.listenerHub != null) {
			form.listenerHub.cltDblClick(fieldKey);
		}
	}

	@Override
	public final void cltRClick(String key) {
		if (form.listenerHub != null) {
			form.listenerHub.cltRClick(key);
		}
	}

	/**
	 * ref is passed through as the same object; with no hub nothing writes to it, so it keeps the
	 * value the caller put in.
	 */
	@Override
	public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.dicBrowseButtonClick(gridIndex, row, col, ref);
		}
	}

	@Override
	public final void dicBrowseButtonClick(String fieldName, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.dicBrowseButtonClick(fieldName, ref);
		}
	}

	@Override
	public final void editButtonClick(int gridIndex, int row, int col) {
		if (form.listenerHub != null) {
			form.listenerHub.editButtonClick(gridIndex, row, col);
		}
	}

	@Override
	public final void editButtonClick(String fieldName) {
		if (form.listenerHub != null) {
			form.listenerHub.editButtonClick(fieldName);
		}
	}

	@Override
	public final void editPicButtonClick(int gridIndex, int row, int col) {
		if (form.listenerHub != null) {
			form.listenerHub.editPicButtonClick(gridIndex, row, col);
		}
	}

	@Override
	public final void editPicButtonClick(String fieldName) {
		if (form.listenerHub != null) {
			form.listenerHub.editPicButtonClick(fieldName);
		}
	}

	@Override
	public final void fireGridColumnResized(int gridIndex, int col, int width) {
		if (form.listenerHub != null) {
			form.listenerHub.fireGridColumnResized(gridIndex, col, width);
		}
	}

	/**
	 * Declares throws Throwable, unlike the column and row resize forwards, so a failure in the
	 * hub's resize handling propagates to the caller.
	 */
	@Override
	public final void fireGridResize(int gridIndex, int width, int height) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.fireGridResize(gridIndex, width, height);
		}
	}

	@Override
	public final void fireGridRowResized(int gridIndex, int row, int height) {
		if (form.listenerHub != null) {
			form.listenerHub.fireGridRowResized(gridIndex, row, height);
		}
	}

	/**
	 * Without a hub, ref is left untouched, so the caller's initial contents stand as the result.
	 */
	@Override
	public final void fireNeedOwnerData(String key, Object value, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.fireNeedOwnerData(key, value, ref);
		}
	}

	@Override
	public final void fireNeedOwnerData(int gridIndex, int row, int col, Object value, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.fireNeedOwnerData(gridIndex, row, col, value, ref);
		}
	}

	@Override
	public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {
		if (form.listenerHub != null) {
			form.listenerHub.fireRowCheckChanged(gridIndex, row, checked);
		}
	}

	@Override
	public final void fireTabItemChanged(String key, String from) {
		if (form.listenerHub != null) {
			form.listenerHub.fireTabItemChanged(key, from);
		}
	}

	@Override
	public final void fireTrigger(String key) {
		if (form.listenerHub != null) {
			form.listenerHub.fireTrigger(key);
		}
	}

	@Override
	public final IExpEvaluate getExpEvaluate() {
		if (form.listenerHub != null)
			return form.listenerHub.getExpEvaluate();
		return null;
	}

	@Override
	public final JComponent getParentWnd() {
		if (form.listenerHub != null)
			return form.listenerHub.getParentWnd();
		return null;
	}

	@Override
	public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
		if (form.listenerHub != null) {
			form.listenerHub.gotoPage(gridIndex, pageIndex, pageCount);
		}
	}

	@Override
	public final void gridRowExpand(int gridIndex, int row, int col, boolean expand) {
		if (form.listenerHub != null) {
			form.listenerHub.gridRowExpand(gridIndex, row, col, expand);
		}
	}

	/**
	 * Returns nothing, so any answer reaches the caller through ref; with no hub, ref keeps its
	 * prior value, which makes the caller's initial value the default decision.
	 */
	@Override
	public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.isTransFocusCellAllowed(gridIndex, row, col, ref);
		}
	}

	/**
	 * The typed character is forwarded as received; with no hub the keystroke has no listener
	 * effect here.
	 */
	@Override
	public final void keyChar(int gridIndex, int row, int col, char keyChar) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.keyChar(gridIndex, row, col, keyChar);
		}
	}

	@Override
	public final void keyEnter(String fieldName) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.keyEnter(fieldName);
		}
	}

	/**
	 * Same pass-through rule for ref as the grid-cell overload below: unchanged when no hub is
	 * attached.
	 */
	@Override
	public final void needDicFilter(String fieldName, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.needDicFilter(fieldName, ref);
		}
	}

	@Override
	public final void needDicFilter(int gridIndex, int row, int col, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.needDicFilter(gridIndex, row, col, ref);
		}
	}

	/**
	 * The where-clause request gets no default here; without a hub, ref holds only what the caller
	 * stored before the call.
	 */
	@Override
	public final void needDicWhereClause(String fieldName, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.needDicWhereClause(fieldName, ref);
		}
	}

	@Override
	public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.needDicWhereClause(gridIndex, row, col, ref);
		}
	}

	/**
	 * restore is forwarded without being read in this class; the result comes only from the hub.
	 */
	@Override
	public final IDictionary needDictionary(String fieldName, RefParameter ref, boolean restore) {
		if (form.listenerHub != null)
			return form.listenerHub.needDictionary(fieldName, ref, restore);
		return null;
	}

	@Override
	public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter ref, boolean restore) {
		if (form.listenerHub != null)
			return form.listenerHub.needDictionary(gridIndex, row, col, ref, restore);
		return null;
	}

	@Override
	public final IDictionary needMultiDictionary(String fieldName, RefParameter ref) {
		if (form.listenerHub != null)
			return form.listenerHub.needMultiDictionary(fieldName, ref);
		return null;
	}

	/**
	 * Grid-cell form of the multi-dictionary request; null with no hub, exactly like the
	 * field-name overload.
	 */
	@Override
	public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter ref) {
		if (form.listenerHub != null)
			return form.listenerHub.needMultiDictionary(gridIndex, row, col, ref);
		return null;
	}

	/**
	 * Forwards only the grid index; needAllDynamicData below follows the same single-argument
	 * path.
	 */
	@Override
	public final void needDynamicData(int gridIndex) {
		if (form.listenerHub != null) {
			form.listenerHub.needDynamicData(gridIndex);
		}
	}

	/**
	 * itemIds is an array reference, so the hub sees and can modify the caller's own array rather
	 * than a copy.
	 */
	@Override
	public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] itemIds, String text, String caption) {
		if (form.listenerHub != null)
			return form.listenerHub.popupDicBrowse(gridIndex, row, col, itemIds, text, caption);
		return null;
	}

	@Override
	public final Object popupDicBrowse(String fieldKey, Integer[] itemIds, String text, String caption) {
		if (form.listenerHub != null)
			return form.listenerHub.popupDicBrowse(fieldKey, itemIds, text, caption);
		return null;
	}

	@Override
	public final void transferFocus(String key) {
		if (form.listenerHub != null) {
			form.listenerHub.transferFocus(key);
		}
	}

	/**
	 * Field-key form of the change notification; the grid-cell overload below follows the same
	 * throw-propagation rule.
	 */
	@Override
	public final void unitChanged(String key) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.unitChanged(key);
		}
	}

	@Override
	public final void unitChanged(int gridIndex, int row, int col) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.unitChanged(gridIndex, row, col);
		}
	}

	/**
	 * Like unitChanged, exceptions from the hub are not caught, so a throwing hub stops the
	 * caller's processing.
	 */
	@Override
	public final void unitChanging(String key) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.unitChanging(key);
		}
	}

	@Override
	public final void unitChanging(int gridIndex, int row, int col) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.unitChanging(gridIndex, row, col);
		}
	}

	@Override
	public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
		if (form.listenerHub != null) {
			form.listenerHub.fireGridRightClick(gridIndex, row, col, x, y);
		}
	}

	@Override
	public final void fireInternalError(String fieldKey, int errorType, String message) {
		// Bypasses the hub: the message is recorded on the form even when no hub is attached. The
		// true and 0 arguments are the same fixed values in the grid variant.
		form.addHeadErrorInformation(fieldKey, message, true, 0);
	}

	@Override
	public final void fireInternalError(int gridIndex, int row, int col, int errorType, String message) {
		// The gridIndex, row and col given here form the same key that the grid
		// removeInternalError uses to clear this entry.
		form.addGridErrorInformation(gridIndex, row, col, message, true, 0);
	}

	@Override
	public final void removeInternalError(String fieldKey, int errorType) {
		// Clears by field key alone, because errorType is not passed on to the form.
		form.removeHeadErrorInformation(fieldKey);
	}

	@Override
	public final void removeInternalError(int gridIndex, int row, int col, int errorType) {
		// Removal is keyed only by grid, row and column, matching how the grid error was added.
		form.removeGridErrorInformation(gridIndex, row, col);
	}

	@Override
	public final void fireGridColumnHide(int gridIndex, int col, boolean hide) {
		if (form.listenerHub != null) {
			form.listenerHub.fireGridColumnHide(gridIndex, col, hide);
		}
	}

	@Override
	public final void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {
		if (form.listenerHub != null) {
			form.listenerHub.fireGridColumnSwap(gridIndex, colFrom, colTo);
		}
	}

	@Override
	public final void needAllDynamicData(int gridIndex) {
		if (form.listenerHub != null) {
			form.listenerHub.needAllDynamicData(gridIndex);
		}
	}

	@Override
	public final void activeGridInPanel(int gridIndex) {
		if (form.listenerHub != null) {
			form.listenerHub.activeGridInPanel(gridIndex);
		}
	}

	@Override
	public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter withHtml) {
		if (form.listenerHub != null)
			return form.listenerHub.fireNeedCustomToolTip(gridIndex, row, col, cell, withHtml);
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter withHtml) {
		if (form.listenerHub != null)
			return form.listenerHub.fireNeedCustomToolTip(control, withHtml);
		return null;
	}

	/**
	 * The table key goes straight to the hub; no property keys are built here.
	 */
	@Override
	public final String getBlurQueryPropKeys(String tableMetaKey) {
		if (form.listenerHub != null)
			return form.listenerHub.getBlurQueryPropKeys(tableMetaKey);
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
		if (form.listenerHub != null)
			return form.listenerHub.getBlurQueryPropKeys(gridIndex, row, col);
		return null;
	}

	@Override
	public final void fireRestoreGridStatus(int gridIndex, int row) {
		if (form.listenerHub != null) {
			form.listenerHub.fireRestoreGridStatus(gridIndex, row);
		}
	}

	/**
	 * The new value is forwarded as the same object, so the hub sees the caller's instance.
	 */
	@Override
	public final void dataChanged(int gridIndex, int row, int col, Object value) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.dataChanged(gridIndex, row, col, value);
		}
	}

	@Override
	public final void fireNodeSelChanged(String newNodeKey) {
		if (form.listenerHub != null) {
			form.listenerHub.fireNodeSelChanged(newNodeKey);
		}
	}

	@Override
	public final void fireTransitionSelChanged(String newTranKey) {
		if (form.listenerHub != null) {
			form.listenerHub.fireTransitionSelChanged(newTranKey);
		}
	}

	@Override
	public final void fireDiagramSelected(String diagramKey) {
		if (form.listenerHub != null) {
			form.listenerHub.fireDiagramSelected(diagramKey);
		}
	}

	@Override
	public final void fireDoPropertyAction(String propertyKey) {
		if (form.listenerHub != null) {
			form.listenerHub.fireDoPropertyAction(propertyKey);
		}
	}

	/**
	 * With no hub neither list is modified and alwaysCalcDropItems is left untouched.
	 */
	@Override
	public final void fireCalcDropItems(String originalKey, List allItems, List removeItems, RefParameter alwaysCalcDropItems) {

		if (form.listenerHub != null) {
			form.listenerHub.fireCalcDropItems(originalKey, allItems, removeItems, alwaysCalcDropItems);
		}

	}

	/**
	 * Null with no hub; inputStream is not examined here.
	 */
	@Override
	public final Object fireNeedDynamicContent(String typeKey, Object inputStream) {
		if (form.listenerHub != null) {
			return form.listenerHub.fireNeedDynamicContent(typeKey, inputStream);
		}
		return null;
	}

	/**
	 * Null when no hub is set, like the other lookups above.
	 */
	@Override
	public final IBillViewer getIBillViewer() {
		if (form.listenerHub != null) {
			return form.listenerHub.getIBillViewer();
		}
		return null;
	}

	/**
	 * The only public way to build a delegate; it chains to the private constructor, which stores
	 * the form.
	 */
	public BillFormListenerDelegate(BillForm _form, byte b) {
		this(_form);
	}
}
