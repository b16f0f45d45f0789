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
 * Forwards every BillFormUnitListener callback to form.listenerHub, which is read anew on each
 * call, so a hub set or replaced after construction is used from then on. With no hub, void
 * callbacks do nothing and value-returning ones return null. Only the four internal-error
 * callbacks bypass the hub and act on the form itself, so errors are recorded even when no hub is
 * attached.
 */
public final class BillFormListenerDelegate implements BillFormUnitListener {

	/**
	 * Set once by the constructor. A null form is not rejected here; it fails with
	 * NullPointerException on the first callback.
	 */
	private BillForm form;

	/**
	 * Reached only through the public two-argument constructor below.
	 */
	private BillFormListenerDelegate(BillForm _form) {
		form = _form;
	}

	@Override
	public final void activeRowChange(int hp, int ho, int vo) {
		if (form.listenerHub != null) {
			form.listenerHub.activeRowChange(hp, ho, vo);
		}
	}

	/**
	 * Null, not an empty array, is returned when no hub is attached, so callers must check for it.
	 */
	@Override
	public final Integer[] blurQuery(int tableIndex, int oid, int columnKey, IBlurQuery query, String param) {
		if (form.listenerHub != null)
			return form.listenerHub.blurQuery(tableIndex, oid, columnKey, query, param);
		return null;
	}

	@Override
	public final Integer[] blurQuery(String fieldKey, IBlurQuery query, String param) {
		if (form.listenerHub != null)
			return form.listenerHub.blurQuery(fieldKey, query, param);
		return null;
	}

	/**
	 * Throwables raised by the hub propagate unchanged; the null check only skips the call.
	 */
	@Override
	public final void buttonClicked(String compKey) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.buttonClicked(compKey);
		}
	}

	@Override
	public final void buttonClicked(int tab, int btnIndex, int row) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.buttonClicked(tab, btnIndex, row);
		}
	}

	@Override
	public final void cellDblClick(int hp, int ho, int vo) {
		if (form.listenerHub != null) {
			form.listenerHub.cellDblClick(hp, ho, vo);
		}
	}

	@Override
	public final void checkBoxClicked(int hp, int ho, int vo, boolean select, boolean calc) {
		if (form.listenerHub != null) {
			form.listenerHub.checkBoxClicked(hp, ho, vo, select, calc);
		}
	}

	@Override
	public final void cltDblClick(String fieldKey) {
		if (form.listenerHub != null) {
			form.listenerHub.cltDblClick(fieldKey);
		}
	}

	@Override
	public final void cltRClick(String param) {
		if (form.listenerHub != null) {
			form.listenerHub.cltRClick(param);
		}
	}

	/**
	 * With no hub, ref is left as the caller filled it, so the caller's own default stands.
	 */
	@Override
	public final void dicBrowseButtonClick(int tab, int btnIndex, int row, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.dicBrowseButtonClick(tab, btnIndex, row, ref);
		}
	}

	@Override
	public final void dicBrowseButtonClick(String fieldName, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.dicBrowseButtonClick(fieldName, ref);
		}
	}

	@Override
	public final void editButtonClick(int tab, int btnIndex, int row) {
		if (form.listenerHub != null) {
			form.listenerHub.editButtonClick(tab, btnIndex, row);
		}
	}

	@Override
	public final void editButtonClick(String fieldName) {
		if (form.listenerHub != null) {
			form.listenerHub.editButtonClick(fieldName);
		}
	}

	@Override
	public final void editPicButtonClick(int tab, int btnIndex, int row) {
		if (form.listenerHub != null) {
			form.listenerHub.editPicButtonClick(tab, btnIndex, row);
		}
	}

	@Override
	public final void editPicButtonClick(String fieldName) {
		if (form.listenerHub != null) {
			form.listenerHub.editPicButtonClick(fieldName);
		}
	}

	@Override
	public final void fireGridColumnResized(int tableIndex, int index, int width) {
		if (form.listenerHub != null) {
			form.listenerHub.fireGridColumnResized(tableIndex, index, width);
		}
	}

	@Override
	public final void fireGridResize(int alter, int tableIndex, int grid) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.fireGridResize(alter, tableIndex, grid);
		}
	}

	@Override
	public final void fireGridRowResized(int tableIndex, int index, int height) {
		if (form.listenerHub != null) {
			form.listenerHub.fireGridRowResized(tableIndex, index, height);
		}
	}

	@Override
	public final void fireNeedOwnerData(String key, Object param, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.fireNeedOwnerData(key, param, ref);
		}
	}

	@Override
	public final void fireNeedOwnerData(int tableIndex, int columnOffset, int rowIndex, Object param, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.fireNeedOwnerData(tableIndex, columnOffset, rowIndex, param, ref);
		}
	}

	@Override
	public final void fireRowCheckChanged(int alter, int tableIndex, boolean flag) {
		if (form.listenerHub != null) {
			form.listenerHub.fireRowCheckChanged(alter, tableIndex, flag);
		}
	}

	@Override
	public final void fireTabItemChanged(String ok, String ns) {
		if (form.listenerHub != null) {
			form.listenerHub.fireTabItemChanged(ok, ns);
		}
	}

	@Override
	public final void fireTrigger(String tag) {
		if (form.listenerHub != null) {
			form.listenerHub.fireTrigger(tag);
		}
	}

	/**
	 * Null with no hub; callers get no evaluator rather than a fallback.
	 */
	@Override
	public final IExpEvaluate getExpEvaluate() {
		if (form.listenerHub != null)
			return form.listenerHub.getExpEvaluate();
		return null;
	}

	/**
	 * Null with no hub, so callers cannot rely on a parent component.
	 */
	@Override
	public final JComponent getParentWnd() {
		if (form.listenerHub != null)
			return form.listenerHub.getParentWnd();
		return null;
	}

	@Override
	public final void gotoPage(int tab, int btnIndex, int row) {
		if (form.listenerHub != null) {
			form.listenerHub.gotoPage(tab, btnIndex, row);
		}
	}

	@Override
	public final void gridRowExpand(int tbIndex, int gdIndex, int rowAlter, boolean expand) {
		if (form.listenerHub != null) {
			form.listenerHub.gridRowExpand(tbIndex, gdIndex, rowAlter, expand);
		}
	}

	/**
	 * No hub means ref is never written, so whether focus may move is decided by the value the
	 * caller put in ref beforehand.
	 */
	@Override
	public final void isTransFocusCellAllowed(int tableFrom, int rowFrom, int columnFrom, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.isTransFocusCellAllowed(tableFrom, rowFrom, columnFrom, ref);
		}
	}

	@Override
	public final void keyChar(int tab, int oid, int index, char thisChar) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.keyChar(tab, oid, index, thisChar);
		}
	}

	@Override
	public final void keyEnter(String fieldName) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.keyEnter(fieldName);
		}
	}

	@Override
	public final void needDicFilter(String fieldName, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.needDicFilter(fieldName, ref);
		}
	}

	@Override
	public final void needDicFilter(int tab, int btnIndex, int row, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.needDicFilter(tab, btnIndex, row, ref);
		}
	}

	@Override
	public final void needDicWhereClause(String fieldName, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.needDicWhereClause(fieldName, ref);
		}
	}

	@Override
	public final void needDicWhereClause(int tab, int btnIndex, int row, RefParameter ref) {
		if (form.listenerHub != null) {
			form.listenerHub.needDicWhereClause(tab, btnIndex, row, ref);
		}
	}

	/**
	 * restore is passed through untouched; with no hub the dictionary is null and ref is left as
	 * is.
	 */
	@Override
	public final IDictionary needDictionary(String fieldName, RefParameter ref, boolean restore) {
		if (form.listenerHub != null)
			return form.listenerHub.needDictionary(fieldName, ref, restore);
		return null;
	}

	@Override
	public final IDictionary needDictionary(int tab, int btnIndex, int row, RefParameter ref, boolean restore) {
		if (form.listenerHub != null)
			return form.listenerHub.needDictionary(tab, btnIndex, row, ref, restore);
		return null;
	}

	@Override
	public final IDictionary needMultiDictionary(String fieldName, RefParameter ref) {
		if (form.listenerHub != null)
			return form.listenerHub.needMultiDictionary(fieldName, ref);
		return null;
	}

	@Override
	public final IDictionary needMultiDictionary(int tab, int btnIndex, int row, RefParameter ref) {
		if (form.listenerHub != null)
			return form.listenerHub.needMultiDictionary(tab, btnIndex, row, ref);
		return null;
	}

	@Override
	public final void needDynamicData(int tableIndex) {
		if (form.listenerHub != null) {
			form.listenerHub.needDynamicData(tableIndex);
		}
	}

	/**
	 * With no hub nothing is shown and null is returned.
	 */
	@Override
	public final Object popupDicBrowse(int tableIndex, int oid, int columnKey, Integer[] hiddenFields, String key, String param) {
		if (form.listenerHub != null)
			return form.listenerHub.popupDicBrowse(tableIndex, oid, columnKey, hiddenFields, key, param);
		return null;
	}

	@Override
	public final Object popupDicBrowse(String fieldKey, Integer[] hiddenFields, String key, String param) {
		if (form.listenerHub != null)
			return form.listenerHub.popupDicBrowse(fieldKey, hiddenFields, key, param);
		return null;
	}

	@Override
	public final void transferFocus(String param) {
		if (form.listenerHub != null) {
			form.listenerHub.transferFocus(param);
		}
	}

	@Override
	public final void unitChanged(String uk) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.unitChanged(uk);
		}
	}

	@Override
	public final void unitChanged(int vo, int oid, int columnKey) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.unitChanged(vo, oid, columnKey);
		}
	}

	@Override
	public final void unitChanging(String uk) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.unitChanging(uk);
		}
	}

	@Override
	public final void unitChanging(int vo, int oid, int columnKey) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.unitChanging(vo, oid, columnKey);
		}
	}

	@Override
	public final void fireGridRightClick(int hp, int rx, int ry, int x, int y) {
		if (form.listenerHub != null) {
			form.listenerHub.fireGridRightClick(hp, rx, ry, x, y);
		}
	}

	/**
	 * errorType is not passed on, so every internal head error is recorded with the same flag
	 * values, true and 0, whatever its type.
	 */
	@Override
	public final void fireInternalError(String fieldKey, int errorType, String message) {
		form.addHeadErrorInformation(fieldKey, message, true, 0);
	}

	/**
	 * As in the head case, errorType is dropped and the grid error is stored with true and 0.
	 */
	@Override
	public final void fireInternalError(int tableIndex, int gridIndex, int gridColumn, int errorType, String message) {
		form.addGridErrorInformation(tableIndex, gridIndex, gridColumn, message, true, 0);
	}

	/**
	 * Removal is keyed by fieldKey alone; errorType plays no part.
	 */
	@Override
	public final void removeInternalError(String fieldKey, int errorType) {
		form.removeHeadErrorInformation(fieldKey);
	}

	/**
	 * Keyed by table, grid and column only; errorType plays no part.
	 */
	@Override
	public final void removeInternalError(int tableIndex, int gridIndex, int gridColumn, int errorType) {
		form.removeGridErrorInformation(tableIndex, gridIndex, gridColumn);
	}

	@Override
	public final void fireGridColumnHide(int hp, int ho, boolean show) {
		if (form.listenerHub != null) {
			form.listenerHub.fireGridColumnHide(hp, ho, show);
		}
	}

	@Override
	public final void fireGridColumnSwap(int hp, int ho, int altered) {
		if (form.listenerHub != null) {
			form.listenerHub.fireGridColumnSwap(hp, ho, altered);
		}
	}

	@Override
	public final void needAllDynamicData(int tableIndex) {
		if (form.listenerHub != null) {
			form.listenerHub.needAllDynamicData(tableIndex);
		}
	}

	@Override
	public final void activeGridInPanel(int hp) {
		if (form.listenerHub != null) {
			form.listenerHub.activeGridInPanel(hp);
		}
	}

	/**
	 * Null with no hub, not an empty string.
	 */
	@Override
	public final String fireNeedCustomToolTip(int tableIndex, int row, int pos, BillFormCell2 cell, RefParameter param) {
		if (form.listenerHub != null)
			return form.listenerHub.fireNeedCustomToolTip(tableIndex, row, pos, cell, param);
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter param) {
		if (form.listenerHub != null)
			return form.listenerHub.fireNeedCustomToolTip(control, param);
		return null;
	}

	/**
	 * Null with no hub, not an empty string.
	 */
	@Override
	public final String getBlurQueryPropKeys(String tableMetaKey) {
		if (form.listenerHub != null)
			return form.listenerHub.getBlurQueryPropKeys(tableMetaKey);
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(int tableIndex, int rowIndex, int startIndex) {
		if (form.listenerHub != null)
			return form.listenerHub.getBlurQueryPropKeys(tableIndex, rowIndex, startIndex);
		return null;
	}

	@Override
	public final void fireRestoreGridStatus(int oid, int alter) {
		if (form.listenerHub != null) {
			form.listenerHub.fireRestoreGridStatus(oid, alter);
		}
	}

	@Override
	public final void dataChanged(int tab, int btnIndex, int row, Object param) throws Throwable {
		if (form.listenerHub != null) {
			form.listenerHub.dataChanged(tab, btnIndex, row, param);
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
	public final void fireDiagramSelected(String newTranKey) {
		if (form.listenerHub != null) {
			form.listenerHub.fireDiagramSelected(newTranKey);
		}
	}

	@Override
	public final void fireDoPropertyAction(String propertyKey) {
		if (form.listenerHub != null) {
			form.listenerHub.fireDoPropertyAction(propertyKey);
		}
	}

	/**
	 * With no hub neither list is modified and param is left untouched.
	 */
	@Override
	public final void fireCalcDropItems(String originalKey, List allItems, List removeItems, RefParameter param) {

		if (form.listenerHub != null) {
			form.listenerHub.fireCalcDropItems(originalKey, allItems, removeItems, param);
		}

	}

	/**
	 * Null with no hub; inputStream is not examined here.
	 */
	@Override
	public final Object fireNeedDynamicContent(String sender, Object inputStream) {
		if (form.listenerHub != null) {
			return form.listenerHub.fireNeedDynamicContent(sender, inputStream);
		}
		return null;
	}

	@Override
	public final IBillViewer getIBillViewer() {
		if (form.listenerHub != null) {
			return form.listenerHub.getIBillViewer();
		}
		return null;
	}

	/**
	 * b is never read; it only gives this public entry point a signature distinct from the private
	 * constructor.
	 */
	public BillFormListenerDelegate(BillForm _form, byte b) {
		this(_form);
	}
}
