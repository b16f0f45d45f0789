/*
 * Listens to a grid that edits bill expressions, and only two events do anything. When column 1 of
 * the last row changes, the grid callback creates a new row. When a cell button is clicked, an
 * expression dialog opens on the value one column to the left, and any changed result is written
 * back into the grid. The three fields are set once in the constructor and are read only by these
 * two handlers. Every other method does nothing or returns null.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billdesign.bill.prop.IGridListenerCallBack;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.List;

import javax.swing.JComponent;

import lombok.SneakyThrows;

/**
 * 子表Grid的默认监听器
 * 
 */
public final class BillGridUnitListener implements BillFormUnitListener {
	
	
	/**
	 * Read for its row count and model values, and written through setCellValue and repaint.
	 */
	private BillFormGrid2 grid = null;
	/**
	 * {@link BillFormGrid2}的回调接口
	 */
	private IGridListenerCallBack gridCallBack = null;
	/**
	 * {@link BillFormGrid2}的属性控制回调接口
	 */
	private IPropertyCallBack propertyCallBack = null;
	
	/**
	 * @param grid
	 *          所属的Grid组件
	 * @param gridCallBack
	 *          回调接口
	 * @param propertyCallBack
	 *          属性访问控制接口
	 */
	public BillGridUnitListener(BillFormGrid2 grid, IGridListenerCallBack gridCallBack, IPropertyCallBack propertyCallBack) {
		// No argument is checked for null, so a null grid or callback only fails later, when
		// unitChanged or buttonClicked uses it.
		super();
		this.grid = grid;
		this.gridCallBack = gridCallBack;
		this.propertyCallBack = propertyCallBack;
	}

	//
	// 下面重载所有的方法，只为BillGridUnitListener调用到的几个方法提供支持
	//
	
	@Override
	public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
	}

	/**
	 * Returns null rather than an empty array, so any caller has to handle a null result.
	 */
	@Override
	public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery blurQueryObj, String sValue) {
		return null;
	}

	@Override
	public final Integer[] blurQuery(String sKey, IBlurQuery blurQueryObj, String sValue) {
		return null;
	}

	@Override
	public final IExpEvaluate getExpEvaluate() {
		return null;
	}

	@Override
	public final JComponent getParentWnd() {
		return null;
	}

	@Override
	public final void transferFocus(String sKey) {
	}

	@Override
	public final void needDynamicData(int nRow) {
	}

	@Override
	public final void unitChanged(String sKey) {
	}

	/**
	 * Only row and col are used; gridIndex is ignored.
	 */
	@Override
	public final void unitChanged(int gridIndex, int row, int col) {
		// The last row is found from the row count at event time. With 5 rows, a change at row 4,
		// column 1 adds a row, while a change at row 3 or in column 2 does nothing.
		if (col == 1) {
			// 插入新行
			if (row == grid.getRowCount() - 1) {
				// Repainting after the callback makes the new row show up at once.
				this.gridCallBack.createNewRow();
				this.grid.repaint();
			}
		}
	}

	@Override
	public final void unitChanging(String sKey) {
	}

	@Override
	public final void unitChanging(int gridIndex, int row, int col) {
	}

	@Override
	public final void fireGridResize(int gridIndex, int width, int height) {
	}

	@Override
	public final void fireGridColumnResized(int gridIndex, int col, int width) {
	}

	@Override
	public final void fireGridRowResized(int gridIndex, int row, int height) {
	}

	@Override
	public final void fireNeedOwnerData(int gridIndex, int row, int col, Object value, RefParameter ref) {
	}

	@Override
	public final void fireNeedOwnerData(String sMasterKey, Object value, RefParameter ref) {
	}

	@Override
	public final void fireDiagramSelected(String sRefKey) {
	}

	@Override
	public final void fireTrigger(String sTriggerKey) {
	}

	@Override
	public final void fireGridRightClick( int gridIndex, int row, int col, int x, int y) {
	}

	@Override
	public final void fireGridColumnHide( int gridIndex, int col, boolean hide) {
	}

	@Override
	public final void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {
	}

	@Override
	public final void fireInternalError(String sKey, int nRow, String sErrorMsg) {
	}

	@Override
	public final void removeInternalError(String sKey, int nRow) {
	}

	@Override
	public final void fireInternalError(int gridIndex, int row, int col, int errorType, String sErrorMsg) {
	}

	@Override
	public final void removeInternalError(int gridIndex, int row, int col, int errorType) {
	}

	@Override
	public final void fireRowCheckChanged(int nGridType, int nCol, boolean isCheckAll) {
	}

	@Override
	public final void fireCalcDropItems(String sKey, List dropItems, List extraItems, RefParameter ref) {
	}

	@Override
	public final void needDicFilter(String sKey, RefParameter ref) {
	}

	@Override
	public final void needDicFilter(int gridIndex, int row, int col, RefParameter ref) {
	}

	@Override
	public final void dicBrowseButtonClick(String sKey, RefParameter ref) {
	}

	@Override
	public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter ref) {
	}

	/**
	 * Both popupDicBrowse overloads return null, so no dictionary browse result ever comes from
	 * this listener.
	 */
	@Override
	public final Object popupDicBrowse(String sKey, Integer[] pageIdRowId, String sFilter, String dbCondition) {
		return null;
	}

	@Override
	public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] pageIdRowId, String sFilter, String dbCondition) {
		return null;
	}

	@Override
	public final void cltDblClick(String customKey) {
	}
	
	@Override
	public final void cltRClick(String customKey) {
	}
	
	@Override
	public final void dataChanged(int gridIndex, int row, int col, Object newValue) {
	}
	
	@Override
	public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
	}

	@Override
	public final void keyEnter(String customKey) {
	}

	@Override
	public final void fireTabItemChanged(String key, String value) {
	}

	@Override
	public final void needDicWhereClause(String key, RefParameter ref) {
	}

	@Override
	public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter ref) {
	}

	@Override
	public final void activeGridInPanel(int nIndex) {
	}

	@Override
	public final Object fireNeedDynamicContent(String contentKey, Object dynamicContent) {
		return null;
	}

	/**
	 * The needDictionary and needMultiDictionary overloads all return null, so this grid is given
	 * no dictionary.
	 */
	@Override
	public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter ref, boolean isUseAll) {
		return null;
	}

	@Override
	public final IDictionary needDictionary(String sKey, RefParameter ref, boolean isUseAll) {
		return null;
	}
	
	@Override
	public final IDictionary needMultiDictionary( int gridIndex,int row, int col,RefParameter ref) {
		return null;
	}

	@Override
	public final IDictionary needMultiDictionary( String sKey,RefParameter ref) {
		return null;
	}

	@Override
	public final void editPicButtonClick(String sKey) {
	}

	@Override
	public final void editPicButtonClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void editButtonClick(String sKey) {
	}

	@Override
	public final void editButtonClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void gridRowExpand(int gridIndex, int row, int col, boolean isExpand) {
	}

	@Override
	public final void keyChar( int gridIndex,int row, int col, char keyChar) {
	}

	@Override
	public final void buttonClicked(String customKey) {
	}

	@Override
	@SneakyThrows
	public final void buttonClicked(int gridIndex, int row, int col) {
		// The metadata comes from static design settings, not from the grid or its callbacks.
		BillMetaData metaData = BillDesignSetting.getMetaData();
		
		// The button in column c edits the expression stored in column c-1, so col must be at
		// least 1.
		String orgExp = VariantConvertor.toString(grid.getModel().getValueAt(row, col - 1));
		// 当前元数据表
		CurrentBillExpressionPara para = new CurrentBillExpressionPara(metaData, propertyCallBack.getMetaTable().Key, propertyCallBack.getMetaFields(), BillDesignSetting.getResourceResolver());
		// The dialog is owned by the callback's parent dialog and starts with the original
		// expression. Its result is read right after construction.
		ExpressionInputDialog dialog = new ExpressionInputDialog(gridCallBack.getParentDialog(), orgExp, para);
		String afterExp = dialog.getExpression();
		// 公式变了，设置一下
		if (!orgExp.equals(afterExp)) {
			this.grid.setCellValue(row, col - 1, afterExp);
		}
		// The grid is repainted whether or not the cell changed.
		this.grid.repaint();
	}

	@Override
	public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter ref) {
	}

	@Override
	public final void cellDblClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean shiftDown) {
	}

	@Override
	public final void fireRestoreGridStatus(final int gridIndex, final int row) {

	}

	@Override
	public final void fireNodeSelChanged(String sKey) {
	}

	@Override
	public final void fireTransitionSelChanged(String sKey) {
	}

	@Override
	public final void needAllDynamicData(int nRow) {
	}

	/**
	 * Both tooltip overloads return null, so no custom tooltip is supplied.
	 */
	@Override
	public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter ref) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cellData, RefParameter ref) {
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(String sName) {
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
		return null;
	}

	@Override
	public final void fireDoPropertyAction(String sKey) {
	}

	/**
	 * Returns null, so callers asking this listener for a viewer get none.
	 */
	@Override
	public final IBillViewer getIBillViewer() {
		return null;
	}
}
