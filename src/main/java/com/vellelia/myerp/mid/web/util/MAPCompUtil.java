/*
 * Static helpers that relate bill UI metadata to web components. They find the tab enclosing an
 * item, tell tab panels from plain panels, detect grids or panels that fill their container, and
 * decide whether a grid column is hidden or the grid is paged on the web. The row and column
 * helpers pass those decisions on to the viewer's own index mapping.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.web.unitdata.WebComponent;
import com.vellelia.myerp.web.unitdata.WebPanel;
import com.vellelia.myerp.web.unitdata.WebTabPanel;

/**
 * 用于判断WebComponent之间关系的工具类
 */
public final class MAPCompUtil {
	private MAPCompUtil() {
	}

	/**
	 * 找到当前WebComponent对应的BillTab，没有找到返回null
	 * @param parentItem
	 * @return
	 */
	public static BillMetaUITab findUITab(XMLPropertyBagBaseObject parentItem) {
		// 获得当前WebComponent对应的BillTab
		XMLPropertyBagBaseObject billTab;
		// The walk starts at the item's parent, not the item itself, and returns null once the
		// parent chain ends without a BillMetaUITab.
		for (billTab = parentItem.getParentItem(); (!(billTab instanceof BillMetaUITab)); billTab = billTab
				.getParentItem()) {
			// 如果为空，说明已经到最上层了，不可能还没找到
			if (null == billTab) {
				return null;
			}
		}
		return (BillMetaUITab) billTab;
	}

	/**
	 * 判断是否是WebTabPanel
	 * @param component
	 * @return
	 */
	public static boolean isTab(WebComponent component) {
		return component instanceof WebTabPanel;
	}

	/**
	 * 判断是否为 WebPanel即不是TabPanel
	 * @param component
	 * @return
	 */
	public static boolean isWebPanel(WebComponent component) {
		if (component instanceof WebPanel && !isTab(component)) {
			return true;
		}
		return false;
	}

	/**
	 * 是否是WebTabPanel
	 * @param panel
	 * @return
	 */
	public static boolean isTabPanel(WebPanel panel) {
		if (panel instanceof WebTabPanel) {
			return true;
		}
		return false;
	}

	/**
	 * 判断该容器中的表格是否刚好铺满其所在的容器，如果是，说明该WebPanel仅仅
	 * 是放置Grid的带标题的容器而已
	 * @param billMetaPanel
	 * @param tmpGrid
	 * @return
	 */
	public static boolean isFitGrid(BillMetaUIPanel billMetaPanel, BillMetaUIGrid tmpGrid) {
		// The grid must sit at top-left and match the panel's Cols and Rows, where 0 matches any
		// size; a panel with Cols 0 and Rows 10 fits a grid at 0,0 of height 10.
		if (tmpGrid.Top == 0 && tmpGrid.Left == 0
				&& (tmpGrid.Width == billMetaPanel.Cols || billMetaPanel.Cols == 0)
				&& (tmpGrid.Height == billMetaPanel.Rows || billMetaPanel.Rows == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断当前容器是否正好是一个WebPanel用一个元素写在了一个框框里，比如分割器
	 * @param panel
	 * @param metaPanel
	 * @return
	 */
	public static boolean isFitPanel(WebPanel panel, BillMetaUIPanel metaPanel) {
		if (panel == null || metaPanel == null) {
			return false;
		}
		// Because && binds tighter than ||, this holds for a single item, or for a panel with both
		// Cols and Rows at 0.
		if (panel.getItems().size() == 1 || metaPanel.Cols == 0 && metaPanel.Rows == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNeedHiddenCol(IBillViewer formbill, int tmpGridIndex) {
		BillDocument doc = formbill.getBillDoc();
		BillMetaUIGrid tmpUIGrid = formbill.getMetaTable().getUIGrid(tmpGridIndex);

		// A grid whose TableIndex is beyond the document's row sets raises BKError instead of
		// answering.
		if (doc.getVRst().length <= tmpUIGrid.TableIndex) {
			throw new BKError(12345,"isNeedHiddenCol","没有此数据集，请修改配置中的对应的TableIndex");
		}

		BillMetaTablePropItem billMetaTablePropItem = formbill.getMetaTable().PropItems.Item(tmpUIGrid.TableIndex);
		boolean forUpdateDB = false;
		if (billMetaTablePropItem != null) {
			forUpdateDB = billMetaTablePropItem.ForUpdateDB;
		}
		// 如果数据集为空，并且此数据不写入数据库
		if (doc.getVRst()[tmpUIGrid.TableIndex] == null && !forUpdateDB) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断表格是否在Web端分页
	 * @param uiGrid
	 * @param gridForm
	 * @return
	 */
	public static boolean isWebMultiPages(BillMetaUIGrid uiGrid,BillFormGrid2 gridForm) {
		// The checks run in order: web paging must be enabled, and the grid must have data rows
		// after its fixed header rows. Flow layouts and grids marked isMultiPages are excluded.
		// Tree grids qualify only as "DicTree" with DicChainDataItem set.
		if (uiGrid == null || !uiGrid.isWebMultiPages()) {
			return false;
		}
		int startRow = MAPCompUtil.getFirstDataRow(uiGrid);
		// 没有数据行的表格不用作分页
		if (gridForm == null || startRow == gridForm.getRowCount()) {
			return false;
		}
		// 排除流程模板
		if ("flow".equals(uiGrid.getParentLinkedTable().LayoutType) || uiGrid.isMultiPages()) {
			return false;
		}
		// 树型表格只有系统数据字典允许分页
		if (gridForm.isTreeGrid()) {
			if ("DicTree".equalsIgnoreCase(uiGrid.Key) && uiGrid.getParentLinkedTable().DicChainDataItem) {
				return true;
			}
			return false;
		}

		return true;
	}

	/**
	 * 取表格第一条数据行的行号
	 * @param uiGrid
	 * @return
	 */
	public static int getFirstDataRow(BillMetaUIGrid uiGrid) {
		int startRow = 0;
		if (uiGrid != null && uiGrid.rows != null) {
			// The first data row follows the prefix rows, and the result is 0 when the grid has no
			// row metadata.
			startRow = uiGrid.rows.preFixRowCount() + 1;
		}
		return startRow;
	}

	/**
	 * 考虑分栏情况下的实际行
	 * 
	 * @param gridIndex
	 * @param rowIndex
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getRealRowIndex(BillViewer formbill, int gridIndex, int rowIndex) {
		BillFormGrid2 gridCom = formbill.getBillForm().getGrid(gridIndex);
		// The viewer receives the web paging decision, so paged grids map rows differently.
		return formbill.getRealRowIndex(gridIndex, rowIndex,
				MAPCompUtil.isWebMultiPages(formbill.getMetaTable().getUIGrid(gridIndex), gridCom));
	}

	/**
	 * 考虑分栏情况下的实际列
	 * @param gridIndex
	 * @param rowIndex
	 * @param col
	 * @return
	 */
	public static int getRealColumn(BillViewer formbill,int gridIndex,int rowIndex,int col){
			// The viewer maps the column from the grid and column alone.
			return formbill.getRealColIndex(gridIndex,col);
	}
}
