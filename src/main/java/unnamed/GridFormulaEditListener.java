/*
 * Handles formula editing in a designer grid; of all the BillFormUnitListener callbacks only two
 * act. unitChanged asks the callback for a new row when column 1 of the last row changes.
 * buttonClicked opens a formula editor for the cell one column left of the clicked button and
 * writes back a changed, confirmed formula. Every other callback is empty, and those that must
 * return a value return null. The grid, callback, metadata panel, key pair and property are fixed
 * at construction and are read only by these two handlers.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.vellelia.myerp.uicontroldesign.bill.prop.IGridListenerCallBack;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;

import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;

public final class GridFormulaEditListener implements BillFormUnitListener {
	/**
	 * Grid whose row count, model values and cells the two active handlers read and write.
	 */
	private BillFormGrid2 grid = null;
	/**
	 * Asked to append a row when editing reaches the last row.
	 */
	private IGridListenerCallBack callBack = null;
	/**
	 * Supplies the table key and field list to the formula editor; the IFormulaEdit2 branch tests
	 * it for null, the plain branch does not.
	 */
	private BillDesignPanel2 metaProvider = null;
	/**
	 * Passed only to the IFormulaEdit2 editor; the plain editor gets null instead.
	 */
	private KeyPairObject keyPair;
	private EProperty property;

	public GridFormulaEditListener(BillFormGrid2 grid, IGridListenerCallBack callback, BillDesignPanel2 metaProvider,
			KeyPairObject keyPair, EProperty property) {
		this.grid = grid;
		this.callBack = callback;
		this.keyPair = keyPair;
		this.property = property;
		this.metaProvider = metaProvider;
	}

	@Override
	public void dataChanged(int groupIndex, int row, int col, Object value) {
	}

	@Override
	public void unitChanging(int groupIndex, int row, int col) {
	}

	@Override
	public void unitChanged(int groupIndex, int row, int col) {
		// Only column 1 of the last row triggers a new row: with 5 rows, a change at row 4, column
		// 1 adds a row, while row 3 or column 2 does nothing. The repaint makes the added row
		// show.
		if (col == 1 && row == this.grid.getRowCount() - 1) {
			this.callBack.createNewRow();
			this.grid.repaint();
		}
	}

	@Override
	public void activeRowChange(int groupIndex, int oldRow, int newRow) {
	}

	@Override
	public void needDynamicData(int groupIndex) {
	}

	@Override
	public void transferFocus(String key) {
	}

	@Override
	public void keyChar(int groupIndex, int row, int col, char charCode) {
	}

	@Override
	public void keyEnter(String key) {
	}

	@Override
	public void unitChanging(String key) {
	}

	@Override
	public void unitChanged(String key) {
	}

	@Override
	public void cellDblClick(int groupIndex, int row, int col) {
	}

	@Override
	public void checkBoxClicked(int groupIndex, int row, int col, boolean currentChecked, boolean allRowChecked) {
	}

	@Override
	public Integer[] blurQuery(String key, IBlurQuery query, String textString) {
		return null;
	}

	@Override
	public Integer[] blurQuery(int groupIndex, int row, int col, IBlurQuery query, String textString) {
		return null;
	}

	@Override
	public void dicBrowseButtonClick(String key, RefParameter refParam) {
	}

	@Override
	public void dicBrowseButtonClick(int groupIndex, int row, int col, RefParameter refParam) {
	}

	@Override
	public Object popupDicBrowse(int groupIndex, int row, int col, Integer[] ids, String key, String textString) {
		return null;
	}

	@Override
	public Object popupDicBrowse(String key, Integer[] ids, String itemKey, String textString) {
		return null;
	}

	@Override
	public void buttonClicked(String key) {
	}

	/**
	 * The clicked button sits one column right of the formula it edits: a button in column 2 edits
	 * the text held in column 1.
	 */
	@Override
	public void buttonClicked(int groupIndex, int row, int col) throws IOException {
		BillUIHelp.getBillMetaData();

		// Reads the raw model value and turns it into text so it can be handed to the editor and
		// compared afterwards.
		Object cellValue = this.grid.getModel().getValueAt(row, col - 1);
		String formula = VariantConvertor.toString(cellValue);

		IFormulaEdit formulaEdit = CommonImplements.getFormulaEditor();
		// An IFormulaEdit2 editor gets the richer show call with the grid's window, key pair and
		// property, and passes "" and null fields when there is no metadata panel. Otherwise the
		// plain show gets null for window, key pair and property.
		if (formulaEdit instanceof IFormulaEdit2) {
			CommonImplements.getFormulaEdit2().show(
					DesignerUtil.getWindowOf(this.grid.toFocusComponent()), this.metaProvider != null
							? this.metaProvider.getMetaTable().Key : "", this.keyPair, this.property,
					this.metaProvider != null ? this.metaProvider.getMetaFields() : null, formula);
		} else {
			formulaEdit.show(null, this.metaProvider.getMetaTable().Key, null, null, this.metaProvider.getMetaFields(),
					formula);
		}

		// Defaults to the old text, so the editor's formula is read only when isAffirm reports
		// true.
		String newFormula = formula;
		if (formulaEdit.isAffirm()) {
			newFormula = formulaEdit.getFormula();
		}

		// The cell is written only when the text differs: confirming "A+B" unchanged leaves the
		// cell alone.
		if (formula.equals(newFormula) == false) {
			this.grid.setCellValue(row, col - 1, newFormula);
		}

		// Repaints whether or not the cell changed.
		this.grid.repaint();
	}

	@Override
	public void fireRowCheckChanged(int groupIndex, int row, boolean newchecked) {
	}

	@Override
	public void gridRowExpand(int groupIndex, int row, int expandlevel, boolean expanded) {
	}

	@Override
	public void fireGridColumnResized(int groupIndex, int col, int width) {
	}

	@Override
	public void fireGridRowResized(int groupIndex, int row, int height) {
	}

	@Override
	public void fireGridResize(int groupIndex, int width, int height) {
	}

	@Override
	public void editButtonClick(int groupIndex, int row, int col) {
	}

	@Override
	public void editButtonClick(String key) {
	}

	@Override
	public void editPicButtonClick(int groupIndex, int row, int col) {
	}

	@Override
	public void editPicButtonClick(String key) {
	}

	@Override
	public void fireTrigger(String key) {
	}

	@Override
	public void fireNeedOwnerData(String ownerKey, Object value, RefParameter refParam) {
	}

	@Override
	public void fireNeedOwnerData(int groupIdx, int row, int col, Object value, RefParameter refParam) {
	}

	@Override
	public void fireTabItemChanged(String key, String newValue) {
	}

	@Override
	public void fireGridRightClick(int groupIndex, int row, int col, int x, int y) {
	}

	@Override
	public JComponent getParentWnd() {
		return null;
	}

	@Override
	public void gotoPage(int groupIndex, int pageindex, int curPage) {
	}

	@Override
	public void fireInternalError(String key, int errorFlag, String errorMsg) {
	}

	@Override
	public void fireInternalError(int groupIndex, int row, int col, int errorFlag, String errorMsg) {
	}

	@Override
	public void removeInternalError(String key, int errorFlag) {
	}

	@Override
	public void removeInternalError(int groupIndex, int row, int col, int errorFlag) {
	}

	@Override
	public void isTransFocusCellAllowed(int groupIndex, int row, int col, RefParameter refParam) {
	}

	@Override
	public void cltDblClick(String key) {
	}

	@Override
	public void cltRClick(String key) {
	}

	@Override
	public void needDicWhereClause(String key, RefParameter refParam) {
	}

	@Override
	public void needDicWhereClause(int groupIndex, int row, int col, RefParameter refParam) {
	}

	@Override
	public void fireGridColumnHide(int groupidx, int colidx, boolean ishide) {
	}

	@Override
	public void needDicFilter(String key, RefParameter refparam) {
	}

	@Override
	public void needDicFilter(int groupIndex, int row, int col, RefParameter refparam) {
	}

	@Override
	public IDictionary needDictionary(String key, RefParameter refparam, boolean mulit) {
		return null;
	}

	@Override
	public IDictionary needDictionary(int groupIndex, int row, int col, RefParameter refparam, boolean mulit) {
		return null;
	}

	@Override
	public void fireGridColumnSwap(int groupIdx, int fromIdx, int toIdx) {
	}

	@Override
	public IExpEvaluate getExpEvaluate() {
		return null;
	}

	@Override
	public void needAllDynamicData(int groupIndex) {
	}

	@Override
	public IDictionary needMultiDictionary(String key, RefParameter refparam) {
		return null;
	}

	@Override
	public IDictionary needMultiDictionary(int groupIndex, int row, int col, RefParameter refParam) {
		return null;
	}

	@Override
	public String fireNeedCustomToolTip(int groupIndex, int row, int col, BillFormCell2 cell, RefParameter param) {
		return null;
	}

	@Override
	public String fireNeedCustomToolTip(IBillFormControl ui, RefParameter param) {
		return null;
	}

	@Override
	public String getBlurQueryPropKeys(String gridName) {
		return null;
	}

	@Override
	public String getBlurQueryPropKeys(int groupIndex, int row, int col) {
		return null;
	}

	@Override
	public void fireRestoreGridStatus(int idx, int row) {
	}

	@Override
	public void fireNodeSelChanged(String content) {
	}

	@Override
	public void fireTransitionSelChanged(String transition) {
	}

	@Override
	public void fireDiagramSelected(String diagram) {
	}

	@Override
	public void fireDoPropertyAction(String filename) {
	}

	@Override
	public void fireCalcDropItems(String name, List oldItems, List dropItems, RefParameter refParam) {
	}

	@Override
	public Object fireNeedDynamicContent(String elementKey, Object value) {
		return null;
	}

	@Override
	public void activeGridInPanel(int groupIndex) {
	}

	@Override
	public IBillViewer getIBillViewer() {
		return null;
	}
}
