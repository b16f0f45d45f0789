/*
 * Helpers for Chain dictionary selection in a BillViewer. They build the selection SQL from a
 * grid's columns and filters, build a fuzzy-match where clause from the configured query keys, and
 * fill a grid and its paging from query results. Row counts come from wrapping a query in a
 * Count(*) subquery that runs through BillMidLib with the viewer's Env.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.DicTreeInfo;
import com.vellelia.myerp.billui.function.BillUIHandle;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 描述：Chain选择公共功能
 * 
 */
public class ChainDictTools {

	public static String getSQL(BillViewer ui, DicTreeInfo treeInfo) {
		String sSQL = "";
		sSQL = "select id,status,code,name from CP_testDict";

		return sSQL;
	}

	/**
	 * 得到Chain支持模糊查找的key,除了id,默认是code和name
	 */
	public static String getBlurQueryFieldKeys(BillViewer ui) {
		// id always comes first. A configured key is added only if it is non-blank, is not id in
		// any case and exists in MetaFields, so the setting code,ID,name gives id,code,name, and a
		// setting of only unknown keys gives just id.
		String defaultField = "id";

		// 当前单据字典属性模糊查询字典属性 以","隔开
		String blurQueryPropKeys = BillUIHandle.getBlurQueryKeys(ui.getEnv(),
				ui.getMetaKey());

		if (!StringUtil.isBlankOrNull(blurQueryPropKeys)) {
			String[] blurQueryKeys = blurQueryPropKeys.split(",");

			for (String blurQueryKey : blurQueryKeys) {
				if (!StringUtil.isBlankOrNull(blurQueryKey)
						&& !blurQueryKey.equalsIgnoreCase("id")) {

					if (ui.getMetaTable().MetaFields.Item(blurQueryKey) != null) {
						defaultField += "," + blurQueryKey;
					}
				}
			}
		} else {
			defaultField += ",code,name";
		}

		return defaultField;
	}

	public static void setGridData(BillViewer ui, int nGridIndex, BKRowSet rst)
			throws SQLException {
		BillFormGrid2 grid = ui.getBillForm().getGrid(
				nGridIndex);
		BillFormTableModel2 model = grid.getModel();
		// Cuts the model back to the first data row, keeping the rows above it, then appends every
		// row of the row set.
		model.setRowCount(ui.getFirstDataRow(nGridIndex));
		int nRow;
		rst.bkBeforeFirst();
		int colCount = rst.getColumnCount();
		while (rst.bkNext()) {
			nRow = model.insertRow(-1, true);
			for (int i = 0; i < colCount; i++) {
				// Row set columns are 1-based and model columns 0-based, so column i takes row set
				// column i+1.
				model.setValueAt(rst.bkGetObject(i + 1), nRow, i);
			}
		}
	}

	public static void setPageCount(BillViewer ui, String sSQL)
			throws SQLException {
		int nRowCount;
		Env env = App.getEnv(ui);
		String sTmpSQL = "Select Count(*) as N from (" + sSQL + ") Z";
		BKRowSet oTmpRst = BillMidLib.MBillContext_DBQuery(sTmpSQL, env);
		oTmpRst.bkFirst();
		nRowCount = oTmpRst.bkGetInt(1);
		// Stores the total under __nRowCount_0 and sets paging only for grid 0.
		ui.getBillDoc().paraDictionary.set("__nRowCount_0", nRowCount);
		int showCount = ui.getMetaTable().MetaGrids.Item(0).getShowRowCount();
		// Ceiling division: 45 rows at 20 per page give (45+19)/20 = 3 pages. No rows gives 0,
		// which is raised to 1 below, and a page size of 0 means a single page.
		int pages = showCount == 0 ? 1 : (nRowCount + showCount - 1) / showCount;
		if (pages < 1)
			pages = 1;
		ui.getBillDoc().setPageCount(0, pages);
	}

	public static void setPageCount4Grid(BillViewer ui, int nGridIndex,
			String sSQL) throws SQLException {
		int nRowCount;
		int showCount;
		Env env = App.getEnv(ui);
		BillFormGrid2 grid = ui.getBillForm().getGrid(
				nGridIndex);
		String sTmpSQL = "Select Count(*) as N from (" + sSQL + ") Z";
		BKRowSet oTmpRst = BillMidLib.MBillContext_DBQuery(sTmpSQL, env);
		oTmpRst.bkFirst();
		nRowCount = oTmpRst.bkGetInt(1);
		// The count goes both to the grid and to the document table that this grid shows.
		grid.setRowCount4NoTbl(nRowCount);
		int nTableIndex = ui.getMetaTable().getUIGrid(nGridIndex).TableIndex;
		ui.getBillDoc().setRowCount(nTableIndex, nRowCount);
		showCount = ui.getMetaTable().MetaGrids.Item(nGridIndex)
				.getShowRowCount();
		int pages = showCount == 0 ? 1 : (nRowCount + showCount - 1)
				/ showCount;
		if (pages < 1)
			pages = 1;
		grid.setPageCount4NoTbl(pages);
	}

	/**
	 * Chain选择的SQL组成
	 * 
	 * @param nGridIndex
	 *            Chain所在表格
	 * @param filter
	 *            当前字典条件
	 * @param bAppendFilter
	 *            在生成SQL语句时是否追加公式定义的筛选条件
	 */
	public static String getChainSQL(BillViewer ui, int nGridIndex,
			String srcSQL, String filter, boolean bAppendFilter)
			throws Throwable {
		String sSQL = "";

		BillMetaLinkedTable metaTable = ui.getMetaTable();
		BillMetaUIGrid metaGrid = ui.getMetaTable().MetaGrids.Item(nGridIndex);
		ArrayList<BillMetaField> fields = metaGrid.getColFields();
		String sColName = "";
		for (BillMetaField metaField : fields) {
			if (metaField != null && !StringUtil.isBlankOrNull(metaField.DBColumnName))
				sColName += "," + metaField.DBColumnName;
		}
		// Drops the leading comma; if no column has a database name, the select list stays empty.
		if(sColName.length() > 0)
			sColName = sColName.substring(1);

		// Starting with where id>0 lets each later condition be appended as and (...), in the
		// order grid filter, data-rights filter, fuzzy filter, e.g. select code,name from T where
		// id>0 and (x).
		sSQL = "select " + sColName + " from " + srcSQL + " where id>0 ";

		// 公式筛选
		String sGridFilter = ui.GetGridFilter(nGridIndex);
		// The grid filter is a formula evaluated by the viewer, and it is added only when
		// bAppendFilter is true.
		if (!StringUtil.isBlankOrNull(sGridFilter) && bAppendFilter) {
			sGridFilter = ui.evaluate(sGridFilter, "计算表格过滤条件").toString();
			sSQL += "and (" + sGridFilter + ") ";
		}

		// 数据权限
		String DBRightFilter = metaTable.getDBRightsFilter();
		// Data rights apply only to new chain items; a value that IsFormula treats as a formula is
		// evaluated without its first character.
		if (metaTable.isNewChainItem() && !StringUtil.isBlankOrNull(DBRightFilter)) {

			if (BillNormal.IsFormula(DBRightFilter)) {
				DBRightFilter = ui.evaluate(DBRightFilter.substring(1),
						"计算字典数据权限").toString();
			}

			if (!StringUtil.isBlankOrNull(DBRightFilter))
				sSQL += "and (" + DBRightFilter + ") ";
		}

		// 模糊查询
		if (!StringUtil.isBlankOrNull(filter)) {
			sSQL += "and (" + filter + ") ";
		}

		return sSQL;
	}

	/**
	 * Chain选择的SQL组成，追加公式定义的筛选条件
	 * 
	 * @param nGridIndex
	 *            Chain所在表格
	 * @param filter
	 *            当前字典条件
	 */
	public static String getChainSQL(BillViewer ui, int nGridIndex,
			String srcSQL, String filter) throws Throwable {
		return getChainSQL(ui, nGridIndex, srcSQL, filter, true);
	}

	
	public static String getChainDicDefaultWhereClause(BillViewer ui, String trgValue)
			throws SQLException {
		String sWhereClause = "";

		// 转义单引号，防止SQL注入
		String sEscapedValue = trgValue == null ? null : trgValue.replace("'", "''");
		String[] sQueryKey = ChainDictTools.getBlurQueryFieldKeys(ui).split(
				",");
		BillMetaFieldCollection metaFields = ui.getMetaTable().MetaFields;
		for (String queryKey : sQueryKey) {
			// Each key becomes or column like '%value%'; a null value is joined as the text null.
			sWhereClause += " or " + metaFields.Item(queryKey).DBColumnName
					+ " like '%" + sEscapedValue + "%'";
		}

		if (!StringUtil.isBlankOrNull(sWhereClause)) {
			// substring(3) drops the leading or. For example, keys id,code with columns named
			// alike and the value ab give ( id like '%ab%' or code like '%ab%'). Since id is
			// always a key, the clause is not blank here.
			sWhereClause = "(" + sWhereClause.substring(3) + ")";
		}

		return sWhereClause;
	}

}
