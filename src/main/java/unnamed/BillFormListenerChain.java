/*
 * Forwards every BillFormListener callback to an optional head listener and then to an ordered
 * list of further listeners, so a form can serve several handlers through one listener reference.
 * Void callbacks pass identical arguments to head first and then to each list entry in turn; an
 * exception from any receiver propagates at once and skips everyone after it. Value-returning
 * callbacks take head's answer outright, or, with no head, the first non-null answer found in the
 * list. Three methods consult head alone. Both fields are public and the class has no registration
 * methods, so callers fill head and listeners directly.
 */
package unnamed;

import com.vellelia.myerp.billform.BillFormListener;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * Declared final with every method final, so dispatch order and lookup rules cannot be overridden;
 * a caller changes behaviour only by choosing head and the contents of listeners.
 */
public final class BillFormListenerChain implements BillFormListener {
	// head 先于 listeners 收到通知; 有返回值的方法在 head 存在时只返回 head 的结果.

	public BillFormListener head = null;
	
	/**
	 * Raw list: each element is cast to BillFormListener when reached, so any other object stored
	 * here fails with ClassCastException at dispatch time. Insertion order is notification and
	 * lookup order. A listener stored twice is called twice, and one that is also head is called
	 * once as head and again here.
	 */
	public ArrayList listeners = new ArrayList();

	/**
	 * Pattern shared by most void callbacks below. With head H and listeners [A, B, C], the call
	 * order is H, A, B, C; if H throws, none of A, B, C run, and if B throws, C is skipped and the
	 * exception reaches the caller.
	 */
	public final void unitChanged(String key) throws Throwable {
		if (this.head != null){
			this.head.unitChanged(key);
		}

		// ArrayList's fail-fast iterator can throw ConcurrentModificationException if a receiver
		// adds to or removes from listeners while this loop is running.
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.unitChanged(key);
		}
	}

	/**
	 * Grid-cell overload of the key-based callback above; gridIndex, row and col reach every
	 * receiver unchanged.
	 */
	public final void unitChanged(int gridIndex, int row, int col) throws Throwable {
		if (this.head != null){
			this.head.unitChanged(gridIndex, row, col);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.unitChanged(gridIndex, row, col);
		}
	}

	/**
	 * Receivers are called in the same order as for unitChanged; no return value is read, so only
	 * a thrown exception keeps later receivers from being notified.
	 */
	public final void unitChanging(String key) throws Throwable {
		if (this.head != null){
			this.head.unitChanging(key);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.unitChanging(key);
		}
	}

	public final void unitChanging(int gridIndex, int row, int col) throws Throwable {
		if (this.head != null){
			this.head.unitChanging(gridIndex, row, col);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.unitChanging(gridIndex, row, col);
		}
	}

	/**
	 * Declares Throwable like the unit callbacks, so checked exceptions from head or any listener
	 * also escape to the caller and end the loop.
	 */
	public final void keyEnter(String key) throws Throwable {
		if (this.head != null){
			this.head.keyEnter(key);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.keyEnter(key);
		}

	}

	/**
	 * No checked exceptions are declared here; an unchecked exception from any receiver still
	 * stops the remaining ones.
	 */
	public final void transferFocus(String key) {
		if (this.head != null) {
			this.head.transferFocus(key);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.transferFocus(key);
		}

	}

	public final void cltDblClick(String key) {
		if (this.head != null){
			this.head.cltDblClick(key);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.cltDblClick(key);
		}

	}

	public final void cltRClick(String key) {
		if (this.head != null){
			this.head.cltRClick(key);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.cltRClick(key);
		}

	}

	/**
	 * oldRow and newRow are forwarded as given; the chain does not check that they differ, so
	 * every receiver sees the call even when they are equal.
	 */
	public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
		if (this.head != null) {
			this.head.activeRowChange(gridIndex, oldRow, newRow);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.activeRowChange(gridIndex, oldRow, newRow);
		}

	}

	/**
	 * Key-based button callback; the grid-cell overload below follows the same head-then-list
	 * order.
	 */
	public final void buttonClicked(String key) throws Throwable {
		if (this.head != null){
			this.head.buttonClicked(key);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.buttonClicked(key);
		}
	}

	public final void buttonClicked(int gridIndex, int row, int col) throws Throwable {
		if (this.head != null){
			this.head.buttonClicked(gridIndex, row, col);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.buttonClicked(gridIndex, row, col);
		}

	}

	/**
	 * Cell double-click; dispatch mirrors cltDblClick but addressed by grid coordinates.
	 */
	public final void cellDblClick(int gridIndex, int row, int col) {
		if (this.head != null){
			this.head.cellDblClick(gridIndex, row, col);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.cellDblClick(gridIndex, row, col);
		}

	}

	/**
	 * The grid and key overloads of editButtonClick and editPicButtonClick all use the same
	 * head-then-list order.
	 */
	public final void editButtonClick(int gridIndex, int row, int col) {
		if (this.head != null){
			this.head.editButtonClick(gridIndex, row, col);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.editButtonClick(gridIndex, row, col);
		}

	}

	public final void editButtonClick(String key) {
		if (this.head != null){
			this.head.editButtonClick(key);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.editButtonClick(key);
		}

	}

	public final void editPicButtonClick(int gridIndex, int row, int col) {
		if (this.head != null){
			this.head.editPicButtonClick(gridIndex, row, col);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.editPicButtonClick(gridIndex, row, col);
		}

	}

	public final void editPicButtonClick(String key) {
		if (this.head != null){
			this.head.editPicButtonClick(key);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.editPicButtonClick(key);
		}

	}

	/**
	 * The same para instance goes to head and then to each listener in turn, so whatever one
	 * receiver leaves in it is what the next one receives.
	 */
	public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter para) {
		if (this.head != null){
			this.head.dicBrowseButtonClick(gridIndex, row, col, para);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.dicBrowseButtonClick(gridIndex, row, col, para);
		}

	}

	/**
	 * Key overload; para is shared across receivers exactly as in the grid overload.
	 */
	public final void dicBrowseButtonClick(String key, RefParameter para) {
		if (this.head != null){
			this.head.dicBrowseButtonClick(key, para);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.dicBrowseButtonClick(key, para);
		}

	}

	/**
	 * Without head, with listeners [A, B, C] where A returns null and B a value, B's value is
	 * returned and C is never called. With head set, no list entry runs even if head returns null.
	 * The rows array is passed by the same reference to every receiver consulted.
	 */
	public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] rows, String clause,	String text) {
		if (this.head != null){
			return this.head.popupDicBrowse(gridIndex, row, col, rows, clause, text);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			Object result = listener.popupDicBrowse(gridIndex, row, col, rows, clause, text);
			if (result != null) {
				return result;
			}
		}

		// Reached when head is unset and the list is empty or every entry returned null.
		return null;
	}

	/**
	 * Key-addressed lookup with the same first-non-null rule as the grid overload.
	 */
	public final Object popupDicBrowse(String key, Integer[] rows, String clause,	String text) {
		if (this.head != null){
			return this.head.popupDicBrowse(key, rows, clause, text);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			Object result = listener.popupDicBrowse(key, rows, clause, text);
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	/**
	 * A non-null array from a listener ends the search even if it has no elements; only null lets
	 * the next listener be asked.
	 */
	public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery xibBlurQuery, String clause) {
		if (this.head != null){
			return this.head.blurQuery(gridIndex, row, col, xibBlurQuery, clause);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			Integer[] results = listener.blurQuery(gridIndex, row, col, xibBlurQuery, clause);
			if (results != null) {
				return results;
			}
		}

		return null;
	}

	/**
	 * Same lookup rule, addressed by key instead of grid coordinates.
	 */
	public final Integer[] blurQuery(String key, IBlurQuery xibBlurQuery, String clause) {
		if (this.head != null){
			return this.head.blurQuery(key, xibBlurQuery, clause);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			Integer[] results = listener.blurQuery(key, xibBlurQuery, clause);
			if (results != null) {
				return results;
			}
		}

		return null;
	}

	/**
	 * expand is forwarded unchanged, so every receiver sees the same expand or collapse flag.
	 */
	public final void gridRowExpand(int gridIndex, int row, int col, boolean expand) {
		if (this.head != null){
			this.head.gridRowExpand(gridIndex, row, col, expand);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.gridRowExpand(gridIndex, row, col, expand);
		}

	}

	/**
	 * para is the one channel through which receivers can contribute a filter, since nothing is
	 * returned; each receiver sees para as left by the previous one.
	 */
	public final void needDicFilter(String key, RefParameter para) {
		if (this.head != null){
			this.head.needDicFilter(key, para);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.needDicFilter(key, para);
		}

	}

	/**
	 * Grid-cell version; the shared para rule is the same as the key overload.
	 */
	public final void needDicFilter(int gridIndex, int row, int col, RefParameter para) {
		if (this.head != null){
			this.head.needDicFilter(gridIndex, row, col, para);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.needDicFilter(gridIndex, row, col, para);
		}

	}

	/**
	 * Like needDicFilter, any contribution from a receiver can only travel back through para.
	 */
	public final void needDicWhereClause(String key, RefParameter para) {
		if (this.head != null){
			this.head.needDicWhereClause(key, para);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.needDicWhereClause(key, para);
		}

	}

	/**
	 * Grid-cell overload with the same shared-para behaviour.
	 */
	public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter para) {
		if (this.head != null) {
			this.head.needDicWhereClause(gridIndex, row, col, para);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.needDicWhereClause(gridIndex, row, col, para);
		}
	}

	/**
	 * Every receiver gets the same checked and shiftDown values. None can alter what the later ones
	 * see.
	 */
	public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean shiftDown) {
		if (this.head != null){
			this.head.checkBoxClicked(gridIndex, row, col, checked, shiftDown);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.checkBoxClicked(gridIndex, row, col, checked, shiftDown);
		}

	}

	/**
	 * The two dynamic-data callbacks below differ only in the method invoked; both receive just
	 * gridIndex.
	 */
	public final void needDynamicData(int gridIndex) {
		if (this.head != null){
			this.head.needDynamicData(gridIndex);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.needDynamicData(gridIndex);
		}

	}

	public final void needAllDynamicData(int gridIndex) {
		if (this.head != null){
			this.head.needAllDynamicData(gridIndex);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.needAllDynamicData(gridIndex);
		}

	}

	/**
	 * Forwarded to every receiver regardless of whether the grid index was already active.
	 */
	public final void activeGridInPanel(int gridIndex) {
		if (this.head != null) {
			this.head.activeGridInPanel(gridIndex);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.activeGridInPanel(gridIndex);
		}

	}

	/**
	 * rowIndex and checked reach every receiver unchanged; the chain keeps no record of check
	 * state.
	 */
	public final void fireRowCheckChanged(int gridIndex, int rowIndex, boolean checked) {
		if (this.head != null) {
			this.head.fireRowCheckChanged(gridIndex, rowIndex, checked);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireRowCheckChanged(gridIndex, rowIndex, checked);
		}

	}

	/**
	 * key and from are forwarded as given; a null from is passed through rather than rejected.
	 */
	public final void fireTabItemChanged(String key, String from) {
		if (this.head != null) {
			this.head.fireTabItemChanged(key, from);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireTabItemChanged(key, from);
		}

	}

	/**
	 * The chain holds no grid state of its own, so restoring is left entirely to the receivers.
	 */
	public final void fireRestoreGridStatus(int gridIndex, int row) {
		if (this.head != null) {
			this.head.fireRestoreGridStatus(gridIndex, row);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireRestoreGridStatus(gridIndex, row);
		}

	}

	/**
	 * Declares Throwable, so a checked exception from head stops the resize notice from reaching
	 * any listener.
	 */
	public final void fireGridResize(int gridIndex, int width, int height) throws Throwable {
		if (this.head != null) {
			this.head.fireGridResize(gridIndex, width, height);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireGridResize(gridIndex, width, height);
		}

	}

	/**
	 * keyChar is passed as the raw char; the chain does no filtering of control or printable keys.
	 */
	public final void keyChar(int gridIndex, int row, int col, char keyChar) throws Throwable {
		if (this.head != null) {
			this.head.keyChar(gridIndex, row, col, keyChar);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.keyChar(gridIndex, row, col, keyChar);
		}

	}

	/**
	 * param and npara are the same references for every receiver, so a result placed in npara by
	 * one receiver is visible to those after it.
	 */
	public final void fireNeedOwnerData(String key, Object param,	RefParameter npara) {
		if (this.head != null) {
			this.head.fireNeedOwnerData(key, param, npara);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireNeedOwnerData(key, param, npara);
		}

	}

	/**
	 * Grid-cell overload; shares param and npara across receivers like the key overload.
	 */
	public final void fireNeedOwnerData(int gridIndex, int row, int col, Object param, RefParameter npara) {
		if (this.head != null) {
			this.head.fireNeedOwnerData(gridIndex, row, col, param, npara);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireNeedOwnerData(gridIndex, row, col, param, npara);
		}

	}

	/**
	 * Every receiver gets the trigger key; none can stop it reaching later receivers except by
	 * throwing.
	 */
	public final void fireTrigger(String key) {
		if (this.head != null) {
			this.head.fireTrigger(key);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireTrigger(key);
		}

	}

	/**
	 * With head set, head's window is returned even when null; otherwise the first non-null window
	 * from the list, or null.
	 */
	public final JComponent getParentWnd() {
		if (this.head != null) {
			return this.head.getParentWnd();
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			JComponent result = listener.getParentWnd();
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	/**
	 * value is handed by reference to every receiver, so a receiver that mutates it changes what
	 * later receivers see.
	 */
	public final void dataChanged(int gridIndex, int row, int col, Object value) throws Throwable {
		if (this.head != null){
			this.head.dataChanged(gridIndex, row, col, value);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.dataChanged(gridIndex, row, col, value);
		}

	}

	/**
	 * First non-null evaluator wins; with listeners [A, B] both returning evaluators, only A's is
	 * used and B is never asked.
	 */
	public final IExpEvaluate getExpEvaluate() {
		if (this.head != null) {
			return this.head.getExpEvaluate();
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			IExpEvaluate result = listener.getExpEvaluate();
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	/**
	 * multiSelect is forwarded unchanged to whichever receivers are consulted.
	 */
	public final IDictionary needDictionary(String key, RefParameter para, boolean multiSelect) {
		if (this.head != null) {
			return this.head.needDictionary(key, para, multiSelect);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			IDictionary result = listener.needDictionary(key, para, multiSelect);
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	/**
	 * Same first-non-null rule as needDictionary, without the selection flag.
	 */
	public final IDictionary needMultiDictionary(String key, RefParameter para) {
		if (this.head != null) {
			return this.head.needMultiDictionary(key, para);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			IDictionary result = listener.needMultiDictionary(key, para);
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	/**
	 * boolVal is forwarded as given; the lookup stops at head or at the first listener returning a
	 * dictionary.
	 */
	public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter para, boolean boolVal) {
		if (this.head != null) {
			return this.head.needDictionary(gridIndex, row, col, para, boolVal);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			IDictionary result = listener.needDictionary(gridIndex, row, col, para, boolVal);
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	/**
	 * Grid-cell version of needMultiDictionary, same stopping rule.
	 */
	public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter para) {
		if (this.head != null) {
			return this.head.needMultiDictionary(gridIndex, row, col, para);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			IDictionary result = listener.needMultiDictionary(gridIndex, row, col, para);
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	/**
	 * Column and row resize callbacks forward the new size unchanged; no bounds check is made on
	 * width or height.
	 */
	public final void fireGridColumnResized(int gridIndex, int col, int width) {
		if (this.head != null){
			this.head.fireGridColumnResized(gridIndex, col, width);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireGridColumnResized(gridIndex, col, width);
		}

	}

	public final void fireGridRowResized(int gridIndex, int row, int height) {
		if (this.head != null){
			this.head.fireGridRowResized(gridIndex, row, height);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireGridRowResized(gridIndex, row, height);
		}

	}

	/**
	 * Returns nothing, so any allow or deny answer must travel through para; the value para holds
	 * afterwards is whatever the last receiver to touch it left there.
	 */
	public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter para) {
		if (this.head != null) {
			this.head.isTransFocusCellAllowed(gridIndex, row, col, para);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.isTransFocusCellAllowed(gridIndex, row, col, para);
		}

	}

	/**
	 * pageIndex and pageCount are not checked against each other before forwarding.
	 */
	public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
		if (this.head != null){
			this.head.gotoPage(gridIndex, pageIndex, pageCount);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.gotoPage(gridIndex, pageIndex, pageCount);
		}

	}

	/**
	 * x and y are passed through untouched to every receiver along with the cell coordinates.
	 */
	public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
		if (this.head != null){
			this.head.fireGridRightClick(gridIndex, row, col, x, y);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireGridRightClick(gridIndex, row, col, x, y);
		}

	}

	/**
	 * errorType and msg reach every receiver; the chain stores no errors itself.
	 */
	public final void fireInternalError(String key, int errorType, String msg) {
		if (this.head != null){
			this.head.fireInternalError(key, errorType, msg);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireInternalError(key, errorType, msg);
		}

	}

	/**
	 * Grid-cell overload of fireInternalError with the same dispatch order.
	 */
	public final void fireInternalError(int gridIndex, int row, int col, int errorType, String msg) {
		if (this.head != null){
			this.head.fireInternalError(gridIndex, row, col, errorType, msg);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireInternalError(gridIndex, row, col, errorType, msg);
		}

	}

	/**
	 * Each receiver is asked to remove the error independently; the chain does not track whether
	 * any error was present.
	 */
	public final void removeInternalError(String key, int errorType) {
		if (this.head != null) {
			this.head.removeInternalError(key, errorType);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.removeInternalError(key, errorType);
		}

	}

	/**
	 * Grid-cell overload of removeInternalError.
	 */
	public final void removeInternalError(int gridIndex, int row, int col, int errorType) {
		if (this.head != null) {
			this.head.removeInternalError(gridIndex, row, col, errorType);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.removeInternalError(gridIndex, row, col, errorType);
		}

	}

	/**
	 * hide is forwarded unchanged, so receivers get both hide and show notices through this one
	 * method.
	 */
	public final void fireGridColumnHide(int gridIndex, int col, boolean hide) {
		if (this.head != null) {
			this.head.fireGridColumnHide(gridIndex, col, hide);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireGridColumnHide(gridIndex, col, hide);
		}

	}

	/**
	 * colFrom and colTo are passed in the given order; no check is made that they differ.
	 */
	public final void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {
		if (this.head != null){
			this.head.fireGridColumnSwap(gridIndex, colFrom, colTo);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireGridColumnSwap(gridIndex, colFrom, colTo);
		}

	}

	/**
	 * The three selection callbacks below each forward a single key to head and then to every
	 * listener.
	 */
	public final void fireNodeSelChanged(String treeName) {
		if (this.head != null) {
			this.head.fireNodeSelChanged(treeName);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireNodeSelChanged(treeName);
		}

	}

	public final void fireTransitionSelChanged(String transitionKey) {
		if (this.head != null){
			this.head.fireTransitionSelChanged(transitionKey);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireTransitionSelChanged(transitionKey);
		}

	}

	public final void fireDiagramSelected(String diagramKey) {
		if (this.head != null) {
			this.head.fireDiagramSelected(diagramKey);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireDiagramSelected(diagramKey);
		}

	}

	/**
	 * actionCode reaches every receiver; a receiver cannot stop it reaching the next one except by
	 * throwing.
	 */
	public final void fireDoPropertyAction(String actionCode) {
		if (this.head != null) {
			this.head.fireDoPropertyAction(actionCode);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			listener.fireDoPropertyAction(actionCode);
		}

	}

	/**
	 * Only head is called; entries in listeners never receive this callback. With no head, the
	 * method does nothing and the lists and para are left as passed in.
	 */
	public final void fireCalcDropItems(String name, List dropItems, List alleraseitems, RefParameter para) {
		if (this.head != null){
			this.head.fireCalcDropItems(name, dropItems, alleraseitems, para);
		}

	}

	/**
	 * Only head is consulted; with no head the result is null even when listeners are present.
	 */
	public final Object fireNeedDynamicContent(String typeKey, Object inputStream) {
		if (this.head != null) {
			return this.head.fireNeedDynamicContent(typeKey, inputStream);
		}

		return null;
	}

	/**
	 * Head-only like fireNeedDynamicContent: list entries are never asked for a viewer.
	 */
	public final IBillViewer getIBillViewer() {
		if (this.head != null) {
			return this.head.getIBillViewer();
		}

		return null;
	}

	/**
	 * With head set, head's tooltip is returned even if null; otherwise the first non-null tooltip
	 * from the list wins and later listeners are skipped.
	 */
	public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter para) {
		if (this.head != null) {
			return this.head.fireNeedCustomToolTip(gridIndex, row, col, cell, para);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			String tooltip = listener.fireNeedCustomToolTip(gridIndex, row, col, cell, para);
			if (tooltip != null) {
				return tooltip;
			}
		}

		return null;
	}

	/**
	 * Control-based overload; the cell and para are replaced by the control, and the lookup rule
	 * is unchanged.
	 */
	public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter para) {
		if (this.head != null) {
			return this.head.fireNeedCustomToolTip(control, para);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			String tooltip = listener.fireNeedCustomToolTip(control, para);
			if (tooltip != null) {
				return tooltip;
			}
		}

		return null;
	}

	/**
	 * Returns head's keys if head is set, else the first non-null answer from the list, else null.
	 */
	public final String getBlurQueryPropKeys(String key) {
		if (this.head != null){
			return this.head.getBlurQueryPropKeys(key);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			String result = listener.getBlurQueryPropKeys(key);
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	/**
	 * Grid-cell overload of getBlurQueryPropKeys with the same stopping rule.
	 */
	public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
		if (this.head != null){
			return this.head.getBlurQueryPropKeys(gridIndex, row, col);
		}

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			BillFormListener listener = (BillFormListener)iterator.next();
			String result = listener.getBlurQueryPropKeys(gridIndex, row, col);
			if (result != null) {
				return result;
			}
		}

		return null;
	}
}
