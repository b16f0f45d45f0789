/*
 * Supplies a do-nothing BillFormUnitListener: each void callback has an empty body and each method
 * returning a value returns null, so a subclass can override just the events it handles. Many
 * events come in two forms, one addressed by a control key string and one by section, row and
 * column indexes.
 */
package com.vellelia.myerp.workflow.uiclient.designer;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.List;

import javax.swing.JComponent;

/**
 * Has no fields, so any behaviour comes only from overrides in a subclass.
 */
public class BillFormUnitAdapter implements BillFormUnitListener {

	/**
	 * Change notifications by key or by cell are ignored; unitChanging below has the same two
	 * shapes and is ignored too.
	 */
	public void unitChanged(String key) {

	}

	public void unitChanged(int sectionIndex, int rowIndex, int colIndex) {

	}

	public void unitChanging(String key) {

	}

	public void unitChanging(int sectionIndex, int rowIndex, int colIndex) {

	}

	public void keyEnter(String key) {

	}

	public void transferFocus(String key) {

	}

	public void cltDblClick(String key) {

	}

	public void cltRClick(String key) {

	}

	/**
	 * Row switches report the old and new row within a section; nothing is done with them.
	 */
	public void activeRowChange(int sectionIndex, int oldRow, int newRow) {

	}

	public void buttonClicked(String idName) {

	}

	public void buttonClicked(int sectionIndex, int rowIndex, int colIndex) {

	}

	public void cellDblClick(int sectionIndex, int rowIndex, int colIndex) {

	}

	public void editButtonClick(int sectionIndex, int rowIndex, int colIndex) {

	}

	public void editButtonClick(String key) {

	}

	public void editPicButtonClick(int sectionIndex, int rowIndex, int colIndex) {

	}

	public void editPicButtonClick(String key) {

	}

	/**
	 * The dictionary-browse hooks leave refParam unchanged.
	 */
	public void dicBrowseButtonClick(int sectionIndex, int rowIndex,
			int colIndex, RefParameter refParam) {

	}

	public void dicBrowseButtonClick(String key, RefParameter refParam) {

	}

	/**
	 * Returns null, so no browse result is produced unless a subclass overrides it.
	 */
	public Object popupDicBrowse(int sectionIndex, int rowIndex, int colIndex,
			Integer[] searchFieldIndex, String searchString, String callerField) {

		return null;
	}

	public Object popupDicBrowse(String key, Integer[] searchFieldIndex,
			String searchString, String callerField) {

		return null;
	}

	/**
	 * Both blurQuery forms return null instead of an index array.
	 */
	public Integer[] blurQuery(int sectionIndex, int rowIndex, int colIndex,
			IBlurQuery refBlurQuery, String key) {

		return null;
	}

	public Integer[] blurQuery(String key, IBlurQuery refBlurQuery,
			String searchString) {

		return null;
	}

	public void gridRowExpand(int sectionIndex, int rowIndex, int colIndex,
			boolean expandFlag) {

	}

	public void needDicFilter(String key, RefParameter refParam) {

	}

	public void needDicFilter(int sectionIndex, int rowIndex, int colIndex,
			RefParameter refParam) {

	}

	public void checkBoxClicked(int sectionIndex, int rowIndex, int colIndex,
			boolean check, boolean mouseEvent) {

	}

	/**
	 * needDynamicData and needAllDynamicData supply nothing.
	 */
	public void needDynamicData(int sectionIndex) {

	}

	public void fireRowCheckChanged(int sectionIndex, int rowIndex,
			boolean isSelected) {

	}

	public void fireTabItemChanged(String curID, String nextID) {

	}

	public void fireGridResize(int sectionIndex, int newWidth, int newHeight) {

	}

	public void keyChar(int sectionIndex, int rowIndex, int colIndex, char key) {

	}

	public void fireNeedOwnerData(String key, Object owner,
			RefParameter refParam) {

	}

	public void fireNeedOwnerData(int sectionIndex, int rowIndex, int colIndex,
			Object owner, RefParameter refParam) {

	}

	public void fireTrigger(String id) {

	}

	/**
	 * Returns null for the parent window, as getExpEvaluate does for the evaluator; a subclass
	 * must override to provide either.
	 */
	public JComponent getParentWnd() {

		return null;
	}

	public IExpEvaluate getExpEvaluate() {

		return null;
	}

	/**
	 * Dictionary lookups return null, including the needMultiDictionary forms further down.
	 */
	public Dictionary needDictionary(String key, RefParameter refParam,
			boolean isVertical) {

		return null;
	}

	public Dictionary needDictionary(int sectionIndex, int rowIndex,
			int colIndex, RefParameter refParam, boolean isVertical) {

		return null;
	}

	public void fireGridColumnResized(int sectionIndex, int colIndex,
			int nowWidth) {

	}

	public void fireGridRowResized(int sectionIndex, int rowIndex, int nowHeight) {

	}

	/**
	 * Takes refParam but sets nothing on it.
	 */
	public void isTransFocusCellAllowed(int sectionIndex, int rowIndex,
			int colIndex, RefParameter refParam) {

	}

	public void gotoPage(int sectionIndex, int pageIndex, int pageCount) {

	}

	public void fireGridRightClick(int sectionIndex, int rowIndex,
			int colIndex, int mouseX, int mouseY) {

	}

	/**
	 * Error reports and their removal are dropped; nothing is recorded.
	 */
	public void fireInternalError(String key, int line, String err) {

	}

	public void fireInternalError(int sectionIndex, int rowIndex, int colIndex,
			int error, String errorString) {

	}

	public void removeInternalError(String key, int err) {

	}

	public void removeInternalError(int sectionIndex, int rowIndex,
			int colIndex, int error) {

	}

	public void fireGridColumnHide(int sectionIndex, int colIndex,
			boolean newState) {

	}

	public void fireGridColumnSwap(int sectionIndex, int fromColIndex,
			int toColIndex) {

	}

	public void needAllDynamicData(int sectionIndex) {

	}

	public IDictionary needMultiDictionary(String key, RefParameter refParam) {

		return null;
	}

	public IDictionary needMultiDictionary(int sectionIndex, int rowIndex,
			int colIndex, RefParameter refParam) {

		return null;
	}

	/**
	 * No custom tooltip text: both forms return null.
	 */
	public String fireNeedCustomToolTip(int sectionIndex, int rowIndex,int colIndex, BillFormCell2 cell,
			RefParameter refParam){
		return null;
	}

	public String fireNeedCustomToolTip(IBillFormControl bfc,
			RefParameter refParam) {
		return null;
	}

	public String getBlurQueryPropKeys(String controlKey) {
		return null;
	}

	public String getBlurQueryPropKeys(int sectionIndex, int rowIndex,
			int colIndex){
		return null;
	}

	public void fireRestoreGridStatus(int sectionIndex, int rowIndex){

	}

    public void dataChanged(int secIndex, int rowIndex, int colIndex, Object obj) {

    }

	/**
	 * The node, transition and diagram selection events receive string identifiers and are
	 * ignored.
	 */
	public void fireNodeSelChanged(String nodeObject) {
	}

	public void fireTransitionSelChanged(String transition) {
	}

	public void fireDiagramSelected(String diagram) {
	}

	public void fireDoPropertyAction(String iobject) {
	}

	public void fireCalcDropItems(String key, List sourceItemsList,
			List resultItemsList, RefParameter refParam) {
	}

	/**
	 * Returns null for the content, ignoring dynamicContentObject.
	 */
	public Object fireNeedDynamicContent(String object,
			Object dynamicContentObject) {
		return null;
	}
	
	/**
	 * No bill viewer is provided.
	 */
	public IBillViewer getIBillViewer(){
		return null;
	}

	/**
	 * Both where-clause hooks leave refParam unchanged.
	 */
	public void needDicWhereClause(String key, RefParameter refParam) {
		
	}

	public void needDicWhereClause(int sectionIndex, int rowIndex, int colIndex,
			RefParameter refParam) {
		
	}

	/**
	 * Activating a grid in a panel is ignored.
	 */
	public void activeGridInPanel(int sectionIndex) {
		
	}
	
}
