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
		super();
		this.grid = grid;
		this.gridCallBack = gridCallBack;
		this.propertyCallBack = propertyCallBack;
	}

	//
	// 下面重载所有的方法，只为BillGridUnitListener调用到的几个方法提供支持
	//
	
	@Override
	public final void gotoPage(int nPageNum, int nRow, int nCol) {
	}

	@Override
	public final Integer[] blurQuery(int nType, int nSearchId, int nRow, IBlurQuery blurQueryObj, String sValue) {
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

	@Override
	public final void unitChanged(int nType, int nRow, int nCol) {
		if (nCol == 1) {
			// 插入新行
			if (nRow == grid.getRowCount() - 1) {
				this.gridCallBack.createNewRow();
				this.grid.repaint();
			}
		}
	}

	@Override
	public final void unitChanging(String sKey) {
	}

	@Override
	public final void unitChanging(int nType, int nRow, int nCol) {
	}

	@Override
	public final void fireGridResize(int nGridType, int nGridRow, int nGridCol) {
	}

	@Override
	public final void fireGridColumnResized(int nGridType, int nGridRow, int nGridCol) {
	}

	@Override
	public final void fireGridRowResized(int nGridType, int nGridRow, int nGridCol) {
	}

	@Override
	public final void fireNeedOwnerData(int nType, int nMasterID, int nRow, Object value, RefParameter ref) {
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
	public final void fireGridRightClick( int nGridType, int nGridID, int nRow, int nX, int nY) {
	}

	@Override
	public final void fireGridColumnHide( int nGridType, int nCol, boolean hide) {
	}

	@Override
	public final void fireGridColumnSwap(int nGridType, int nSrc, int nDest) {
	}

	@Override
	public final void fireInternalError(String sKey, int nRow, String sErrorMsg) {
	}

	@Override
	public final void removeInternalError(String sKey, int nRow) {
	}

	@Override
	public final void fireInternalError(int nType, int nRow, int nCol, int nErrCode, String sErrorMsg) {
	}

	@Override
	public final void removeInternalError(int nType, int nRow, int nCol, int nErrCode) {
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
	public final void needDicFilter(int nType, int nSearchId, int nRow, RefParameter ref) {
	}

	@Override
	public final void dicBrowseButtonClick(String sKey, RefParameter ref) {
	}

	@Override
	public final void dicBrowseButtonClick(int nType, int nSearchId, int nRow, RefParameter ref) {
	}

	@Override
	public final Object popupDicBrowse(String sKey, Integer[] pageIdRowId, String sFilter, String dbCondition) {
		return null;
	}

	@Override
	public final Object popupDicBrowse(int nType, int nSearchId, int nRow, Integer[] pageIdRowId, String sFilter, String dbCondition) {
		return null;
	}

	@Override
	public final void cltDblClick(String customKey) {
	}
	
	@Override
	public final void cltRClick(String customKey) {
	}
	
	@Override
	public final void dataChanged(int nGridType, int nGridID, int nRow, Object newValue) {
	}
	
	@Override
	public final void activeRowChange(int nType, int nOldRow, int nNewRow) {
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

	@Override
	public final IDictionary needDictionary(int nMasterID, int nSearchId, int nRow, RefParameter ref, boolean isUseAll) {
		return null;
	}

	@Override
	public final IDictionary needDictionary(String sKey, RefParameter ref, boolean isUseAll) {
		return null;
	}
	
	@Override
	public final IDictionary needMultiDictionary( int nMasterID,int nSearchId, int nRow,RefParameter ref) {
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
	public final void editPicButtonClick(int nRow, int nMasterID, int nCol) {
	}

	@Override
	public final void editButtonClick(String sKey) {
	}

	@Override
	public final void editButtonClick(int nRow, int nMasterID, int nCol) {
	}

	@Override
	public final void gridRowExpand(int nGridType, int nGridID, int nRow, boolean isExpand) {
	}

	@Override
	public final void keyChar( int nGridID,int nRowIndex, int nCol, char keyChar) {
	}

	@Override
	public final void buttonClicked(String customKey) {
	}

	@Override
	@SneakyThrows
	public final void buttonClicked(int nPageNum, int nRow, int nCol) {
		BillMetaData metaData = BillDesignSetting.getMetaData();
		
		String orgExp = VariantConvertor.toString(grid.getModel().getValueAt(nRow, nCol - 1));
		// 当前元数据表
		CurrentBillExpressionPara para = new CurrentBillExpressionPara(metaData, propertyCallBack.getMetaTable().Key, propertyCallBack.getMetaFields(), BillDesignSetting.getResourceResolver());
		ExpressionInputDialog dialog = new ExpressionInputDialog(gridCallBack.getParentDialog(), orgExp, para);
		String afterExp = dialog.getExpression();
		// 公式变了，设置一下
		if (!orgExp.equals(afterExp)) {
			this.grid.setCellValue(nRow, nCol - 1, afterExp);
		}
		this.grid.repaint();
	}

	@Override
	public final void isTransFocusCellAllowed(int nType, int nRow, int nCol, RefParameter ref) {
	}

	@Override
	public final void cellDblClick(int nGridType, int nRow, int nCol) {
	}

	@Override
	public final void checkBoxClicked(int nType, int nNewRow, int nNewCol, boolean isBool, boolean isOnlyCurrentRow) {
	}

	@Override
	public final void fireRestoreGridStatus(final int nType, final int nGridID) {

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

	@Override
	public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter ref) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(int nType, int nSearchId, int nRow, BillFormCell2 cellData, RefParameter ref) {
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(String sName) {
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(int nType, int nSearchId, int nRow) {
		return null;
	}

	@Override
	public final void fireDoPropertyAction(String sKey) {
	}

	@Override
	public final IBillViewer getIBillViewer() {
		return null;
	}
}
