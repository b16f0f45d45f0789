/*
 * Pushes a bill document's data into the rows of an associated view table. doUpdateView picks the
 * route: a child of a view-type parent bound to this window's table goes through updateview, which
 * inserts view rows built by pFillViewBkmk and refreshes the view grid. A window without a parent
 * document syncs against the preceding view document through pUpdateview2, which inserts or finds
 * rows by the view's first column. Both routes log failures instead of throwing.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeSet;

public class UpdateView implements SubOpt {

	public UpdateView() {
	}

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		doUpdateView(context.getBillViewer(), context.getBillDocArray(),
				context.getCurDocIndex());
	}

	/**
	 * 用当前单据的数据更新对应的视图表
	 * 
	 * @param oViewer
	 *            当前窗体
	 * @param oDocArray
	 *            文档集合
	 * @param lCurDoc
	 *            当前文档
	 */
	private void doUpdateView(BillViewer oViewer, BillDocumentArray oDocArray,
			int lCurDoc) {
		BillViewer pViewer = oViewer.getBillParent();

		// 不是子窗口，或者父窗口还没有单据时，用前一个视图文档更新
		if (pViewer == null || pViewer.getBillDoc() == null) {
			// Only the immediately preceding document is tried, and only when its table type is a
			// view; lCurDoc 0 has no predecessor and does nothing.
			if (lCurDoc > 0 && oDocArray.getDocument(lCurDoc - 1) != null
					&& oDocArray.getDocument(lCurDoc - 1).getMetaTable().TableType ==
					EBillTableType.ebttView) {
				try {
					pUpdateview2(oDocArray.getDocument(lCurDoc - 1),
							oDocArray.getDocument(lCurDoc), oViewer);
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
			}
			return;
		}

		// 不是View容器不需要处理
		BillMetaLinkedTable metaTableParent = pViewer.getMetaTable();
		// Also skips when the parent view's MetaTableKey names a different bill table than this
		// window's.
		if (metaTableParent.TableType != EBillTableType.ebttView
				|| !metaTableParent.MetaTableKey
						.equals(oViewer.getMetaTable().Key)) {
			return;
		}

		try {
			updateview(pViewer.getBillDoc(), oViewer.getBillDoc(), pViewer,
					oViewer);
		} catch (Throwable e) {
			DebugUtil.error(e);
		}

	}

	/**
	 * Inserts one view row, records its bookmark, and fills each view column from the current row
	 * of either the head or the detail rowset. Columns that match neither stay unset, and a column
	 * whose copy fails is logged and skipped.
	 */
	private static void pFillViewBkmk(BKRowSet rstView,
			ArrayList<BKBookmark> avNewBkmk, TreeSet<String> setConstCol,
			BKRowSet rstHead, BKRowSet rstDtl, BillMetaLinkedTable billDocMetaTable,
			boolean bUseHeadWhenEmpty)
			throws SQLException {
		BKRowSet rst = null;
		rstView.bkInsertRow();
		avNewBkmk.add(rstView.getBookMark());
		BillMetaField oMetaField = null;

		int viewFieldCount = rstView.getColumnCount();
		boolean bFind = false;

		String allColumnNames = "";

		for (int i = 1; i <= viewFieldCount; i++) {
			String sColumnName = rstView.getColumnName(i);
			if (allColumnNames.length() > 0) {
				allColumnNames += "|";
			}
			allColumnNames += sColumnName;
			bFind = false;

			// 优先查找固定字段
			if (setConstCol.contains(sColumnName.toUpperCase())
					&& !"BillID".equalsIgnoreCase(sColumnName)) {
				rst = rstDtl;
				bFind = true;
			} else {
				oMetaField = billDocMetaTable.MetaFields
						.GetFieldByDBColumn(sColumnName);
				if (oMetaField != null) {
					// 到元数据查询字段，判断位置
					if (oMetaField.getDBLocation() == EBillFieldLocation.ebflHead
							.get()) {
						rst = rstHead;
						bFind = true;
					} else {
						if (rstDtl.existColumn(sColumnName)) {
							rst = rstDtl;
							bFind = true;
						} else {
							bFind = false;
						}
					}
				}
			}

			if (bFind) {
				// With bUseHeadWhenEmpty, an empty source rowset falls back to the head. For
				// example, a bill with no detail rows fills its single view row from head values.
				if (rst.bkSize() == 0 && bUseHeadWhenEmpty) {
					rst = rstHead;
				}

				try {
					rstView.bkUpdateObject(sColumnName,
							rst.bkGetObject(sColumnName));
				} catch (Throwable se) {
					DebugUtil.error(se);
				}
			}
		}
		DebugUtil.debugLogger(">pFillViewBkmk.allColumnNames:" + allColumnNames);
	}

	/**
	 * 按单据的过滤条件，将单据的表头或明细数据写入视图表并刷新视图界面
	 * 
	 * @param viewDoc
	 *            视图表单据数据
	 * @param billDoc
	 *            来源单据数据
	 * @param uiView
	 *            视图窗体
	 * @param uiBill
	 *            单据窗体
	 */
	public static void updateview(BillDocument viewDoc, BillDocument billDoc, BillViewer uiView,
			BillViewer uiBill)
			throws Throwable {

		BKRowSet rstView = viewDoc.rstData();
		BKRowSet rstHead = billDoc.rstHead();
		BKRowSet rstDtl = billDoc.rstData();
		BillMetaLinkedTable billDocMetaTable = billDoc.getMetaTable();

		// 视图列不在表头中而位于其他明细表时，改用该明细表
		int viewFieldCount = rstView.getColumnCount();
		// The first view column that is missing from the head, is not BillDtlID or RowNo, and maps
		// to a metadata location above 1 switches the detail source to that table's rowset; later
		// columns are not checked.
		for (int i = 1; i <= viewFieldCount; i++) {
			String sColumnName = rstView.getColumnName(i);
			if (!rstHead.existColumn(sColumnName)
				&& !"BillDtlID".equalsIgnoreCase(sColumnName)
				&& !"RowNo".equalsIgnoreCase(sColumnName)) {
				RefParameter<Integer> refLocation = new RefParameter<Integer>();
				if (billDocMetaTable.MetaFields.dbColumnExist(sColumnName, refLocation) &&
					refLocation.getValue() > 1) {
					rstDtl = billDoc.getRst(refLocation.getValue());
					break;
				}
			}
		}

		// 记录新增行的书签
		ArrayList<BKBookmark> avNewBkmk = new ArrayList<BKBookmark>();
		// 固定必须带（无法从元数据字段获取）的显示列
		TreeSet<String> setConstCol = new TreeSet<String>();

		String sFilter = billDoc.getFilter();
		// 无过滤条件，退出
		if (sFilter == null || sFilter.length() == 0) {
			return;
		}
		viewDoc.getBookMarkSetByFilter(rstView, sFilter, true);

		if (sFilter == null || (sFilter != null && sFilter.isEmpty())) {
			return;
		}

		// 开始复制数据
		// 按RowNo排序
		if (rstDtl.bkSize() > 0) {
			rstDtl.bkFirst();
			if (rstDtl.existColumn("RowNo")) {
				rstDtl.bkSort("RowNo");
				rstDtl.bkFirst();
			}
		}
		if (rstHead != null && rstHead.bkSize() > 0) {
			rstHead.bkFirst();
		}

		// 增加几个固定字段
		setConstCol.add("BillDtlID".toUpperCase());
		setConstCol.add("RowNo".toUpperCase());

		rstView.bkFirst();
		boolean bViewHead = uiBill.isViewHead(viewDoc.getMetaTable());
		// A head-level view gets one row from the head; a detail-level view gets one row per
		// detail row.
		if (bViewHead) {
			if (rstHead.bkSize() > 0) {
				pFillViewBkmk(rstView, avNewBkmk, setConstCol, rstHead, rstDtl,
						billDocMetaTable, true);
			}
		} else {
			if (rstDtl.bkSize() > 0) {
				while (!rstDtl.bkIsAfterLast()) {
					pFillViewBkmk(rstView, avNewBkmk, setConstCol, rstHead, rstDtl,
							billDocMetaTable, false);
					rstDtl.bkNext();
				}
			} else if (App.isWebMid() && rstHead.bkSize() > 0) {
				// Web端明细表无行时，用表头数据填充视图
				pFillViewBkmk(rstView, avNewBkmk, setConstCol, rstHead, rstDtl,
						billDocMetaTable, true);
			}
		}
		// 批量提交
		rstView.bkUpdateBatch();

		if (uiView.getBillUIForm() != null) {
			//先排序
			String sSort = BillNormal.getTabelSort(viewDoc.getMetaTable(),
					EBillFieldLocation.ebflDtl.get());
			if (sSort != null && !sSort.isEmpty()) {
				rstView.bkSort(sSort);
			}

			//重置焦点行
			int nCurrentRow = uiView.getActiveRow();
			uiView.getBillUIForm().gridRefresh(true);
			int nActiveGridRows = uiView.getActiveGridRows();
			// Keeps the focus row within the refreshed grid; for example, row 12 with 10 rows
			// becomes 9.
			if (nCurrentRow > nActiveGridRows) {
				nCurrentRow = nActiveGridRows - 1;
			}
			uiView.setFocusRow(nCurrentRow);
		}
	}

	/**
	 * 将单据明细中与视图表同名的列写入视图表：新增行插入，其他行按视图表第一列查找后更新
	 * 
	 * @param viewDoc
	 *            视图表单据数据
	 * @param billDoc
	 *            来源单据数据
	 * @param uiBill
	 *            单据窗体
	 */
	private void pUpdateview2(BillDocument viewDoc, BillDocument billDoc,
			BillViewer uiBill) throws SQLException, Exception {
		BKRowSet rstView = viewDoc.rstData();
		BKRowSet rstDtl = billDoc.rstData();
		// Syncing a document with itself, or when either side has no rows, changes nothing.
		if (viewDoc == billDoc) {
			return;
		}

		if (rstDtl.bkSize() == 0 || rstView.bkSize() == 0) {
			return;
		}
		rstDtl.bkFirst();
		rstView.bkFirst();
		// The view's first column is the lookup key, and the detail's first column must hold the
		// matching value.
		String sColumnCriteria = rstView.getColumnName(1);

		TreeSet<String> setViewField = new TreeSet<String>();
		int fieldCount = rstView.getColumnCount();
		for (int i = 1; i <= fieldCount; i++) {
			setViewField.add(rstView.getColumnName(i).toUpperCase());
		}

		// Only columns present in both rowsets, compared upper-cased, are copied.
		ArrayList<String> vColFlds = new ArrayList<String>();
		fieldCount = rstDtl.getColumnCount();
		for (int i = 1; i <= fieldCount; i++) {
			String sColumnName = rstDtl.getColumnName(i).toUpperCase();
			if (setViewField.contains(sColumnName)) {
				vColFlds.add(sColumnName);
			}
		}

		while (!rstDtl.bkIsAfterLast()) {
			//新增行：插入
			if (rstDtl.rowInserted()) {
				rstView.bkInsertRow();
			} else { //其他：查找
				rstView.bkFind(sColumnCriteria + "=" + rstDtl.bkGetString(1));
			}

			//字段赋值
			for (String sColumnName : vColFlds) {
				rstView.bkUpdateObject(sColumnName,
						rstDtl.bkGetObject(sColumnName));
			}
			rstDtl.bkNext();
		}

		rstView.bkUpdateBatch();
		rstView.bkFirst();
	}

}
