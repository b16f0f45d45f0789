/*
 * Uses the same split-and-merge push-down as the 50-row variant, but with 5-row chunks run as
 * PickTask through ThreadPoolUtil. The first target row set with more than 5 rows is split if its
 * index is above zero. Its chunks, the saved documents and the Env go to the tasks. Afterwards the
 * current document's detail table is rebuilt from retList, and the next document's first source
 * row set is rebuilt from retList2. The mapping action then runs and the viewer moves to that next
 * document. When no row set qualifies, the single-thread mapping call runs instead.
 */
package com.vellelia.myerp.billui.cloud;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIMap;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.thread.ThreadPoolUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;

import javax.sql.RowSetMetaData;

import unnamed.PickTask;

public class CloudMapMT implements SubOpt {

	@Override
	public void doOpt(SubOperationContext ctx, Opt opt) throws Throwable {
		long start = System.currentTimeMillis();
		int curDocIndex = ctx.getCurDocIndex();
		BillDocumentArray billDocArray = ctx.getBillDocArray();
		BillViewer billViewer = ctx.getBillViewer();
		BillDocument billDoc = billViewer.getBillDoc();
		BillMetaLinkedTable metaLink = billDoc.getMetaTable();
		// Passed to every PickTask along with the saved documents.
		Env env = billDoc.getEnv();

		int dtlIndex = -1;
		final int maxBatchSize = 5;
		BillUIMap ui = new BillUIMap();
		// Declared outside the parsing block because its first entry later chooses which row set
		// to rebuild on the next document.
		RefParameter<int[]> pSourceRowSetIndex = new RefParameter<int[]>();
		{
			RefParameter<String[]> pTargetIndex = new RefParameter<String[]>();
			RefParameter<int[]> pTargetRowSetIndex = new RefParameter<int[]>();

			RefParameter pOpt = new RefParameter();
			RefParameter<String> pSourceIndex = new RefParameter<String>();

			RefParameter<String> pOrder = new RefParameter<String>();
			RefParameter<boolean[]> pExtra = new RefParameter<boolean[]>();
			RefParameter<String[]> pKeyValue = new RefParameter<String[]>();

			String strEdge = opt.getParas();
			// A null parameter string becomes empty, and strs[0] still exists after the split;
			// only the first item is used as the edge.
			strEdge = (strEdge == null ? "" : strEdge);
			String[] strs = strEdge.split(",");
			String strEdge2 = strs[0];
			if (BillNormal.IsFormula(strEdge2)) {
				strEdge2 = billViewer.getUIExp().evaluateString(strEdge2.substring(1), "取映射边公式");
			} else {
				strEdge2 = strs[0];
			}
			ui.pAnalyEdge(billViewer, strEdge2, pKeyValue, pTargetIndex,
					pTargetRowSetIndex, pOpt, pOrder, pSourceIndex,
					pSourceRowSetIndex, pExtra);

			// Stops at the first target row set with more than 5 rows.
			for (int idx : pTargetRowSetIndex.getValue()) {
				BKRowSet rst = billDoc.getRst(idx);
				if (rst.bkSize() > maxBatchSize) {
					dtlIndex = idx;
					break;
				}
			}
		}
		BKRowSet bigRST = null;
		// A row set at index 0 is never split: a match there, or no match at all, leaves bigRST
		// null and takes the single-thread branch.
		if (dtlIndex > 0) {
			bigRST = billDoc.getRst(dtlIndex);
		}
		if (bigRST != null) {
			// 开启并发处理
			ArrayList<BKRowSet> jsonList = new ArrayList<BKRowSet>();
			int brstSize = bigRST.bkSize();
			// Example: 12 rows give mod 2 and remainder 2, so the chunks hold rows 1-5, 6-10 and
			// 11-12.
			int mod = brstSize / maxBatchSize;
			int remainder = brstSize % maxBatchSize;
			int n = 0;
			for (int i = 0; i < mod; i++) {
				int from = i * maxBatchSize;
				n = (i + 1) * maxBatchSize;

				BKRowSet rst = new BKRowSet();
				RowSetMetaData rsmd = (RowSetMetaData) bigRST.getMetaData();
				rst.setMetaData(rsmd);
				for (int j = from; j < n; j++) {
					// bkAbsolute is 1-based, so index j is position j + 1 before the current row
					// is copied.
					bigRST.bkAbsolute(j + 1);
					copyRow(bigRST, rst);
				}
				jsonList.add(rst);
			}
			if (remainder > 0) {
				BKRowSet rst = new BKRowSet();
				RowSetMetaData rsmd = (RowSetMetaData) bigRST.getMetaData();
				rst.setMetaData(rsmd);
				for (int k = n; k < n + remainder; k++) {
					bigRST.bkAbsolute(k + 1);
					copyRow(bigRST, rst);
				}
				jsonList.add(rst);
			}

			ArrayList<BillDocument> retList = new ArrayList<BillDocument>();
			ArrayList<BillDocument> retList2 = new ArrayList<BillDocument>();
			// 要下推的单据、要生成的单据
			String fromdocstr = billDocArray.saveToStr();
			String billstr = billDoc.saveToStr();
			int _dtlIndex = dtlIndex;
			// 分块处理,多线程,一张分单根据查询结果的行数对表体进行拆分，分批次将数据进行并发处理。
			int cbrc = jsonList.size();
			
			try {
				// One barrier party per chunk; cbrc is also passed to each task.
				CyclicBarrier cyclicBarrier = new CyclicBarrier(cbrc);
				ArrayList<Callable<?>> tasks = new ArrayList<Callable<?>>();
				for (BKRowSet jsonRST : jsonList) {
					tasks.add(new PickTask(this, ctx, metaLink, billstr,_dtlIndex, jsonRST, fromdocstr, curDocIndex, env,retList, retList2, cyclicBarrier, cbrc));
				}
				// Every task is given to ThreadPoolUtil.invokeAll together; the merge below reads
				// retList and retList2 only after it returns.
				ThreadPoolUtil.invokeAll(tasks);
			} catch (Throwable e) {
				throw e;
			}

			// 此处尝试清空表体
			BKRowSet _newRST = billDoc.getRst(_dtlIndex);
			// Swaps in an empty copy with the same metadata, then reads it back so the rows land
			// in the instance billDoc now holds.
			billDoc.setRst(_dtlIndex, CloudMapMT.cloneEmptyRowSet(_newRST));
			BKRowSet newRST = billDoc.getRst(_dtlIndex);
			for (BillDocument doc : retList) {
				copyBillRows(doc.getRst(_dtlIndex), newRST, billDoc, _dtlIndex);
			}

			int[] container = pSourceRowSetIndex.getValue();
			// Only the first source row set index from the parsed edge is used.
			int targetRowSet = container[0];
			// 清空下一张单据上的行
			BillDocument _next = billDocArray.getDocument(curDocIndex + 1);
			// The next document's row set is replaced by an empty one with the same metadata and
			// then filled from retList2.
			BKRowSet newRST2 = CloudMapMT.cloneEmptyRowSet(_next.getRst(targetRowSet));
			_next.setRst(targetRowSet, newRST2);
			newRST2 = _next.getRst(targetRowSet);
			for (BillDocument doc : retList2) {
				copyBillRows(doc.getRst(targetRowSet), newRST2, _next, targetRowSet);
			}
			// 调整数据到新单据上
			ui.setNeedFillDoc(false);
			// The mapping action runs only after both row sets have been rebuilt.
			billViewer = ui.action(billViewer, opt, billDocArray, curDocIndex);
			BillDocument newDoc = billDocArray.getDocument(curDocIndex + 1);
			billViewer.setBillDoc(newDoc);
			ctx.setBillViewer(billViewer);

		} else {
			// 使用单线程处理
			billViewer = BillUIMap.IUISubOperation_Operation(
					ctx.getBillViewer(), opt, ctx.getBillDocArray(),
					ctx.getCurDocIndex());
			ctx.setBillViewer(billViewer);
		}
		long end = System.currentTimeMillis();
		DebugUtil.debug(">>下推运行时间:" + (end - start) + "毫秒");
	}

	/**
	 * 行复制
	 */
	private static void copyBillRows(BKRowSet o1, BKRowSet o2, BillDocument bd, int index) throws SQLException {
		// Appends each row of o1 to o2 as an update row. The ID and detail ID columns are written
		// by name before the insert flag is cleared, then every column is copied by position, so
		// o2 must have o1's column order.
		BillMetaField idKey = bd.getMetaTable().PropItems.Item(index).BillIDField;
		BillMetaField dtlIdKey = bd.getMetaTable().PropItems.Item(index).BillDtlIDField;
		String colName = idKey.DBColumnName;
		String colName2 = dtlIdKey.DBColumnName;
		int colCount = o1.getMetaData().getColumnCount();
		// Rewinds o1 so every row is read.
		o1.bkBeforeFirst();
		while (o1.bkNext()) {
			o2.bkInsertRow();
			o2.bkUpdateObject(colName, o1.bkGetObject(colName));
			o2.bkUpdateObject(colName2, o1.bkGetObject(colName2));
			o2.clearRowInsertFlag();
			for (int i = 0; i < colCount; i++) {
				o2.bkUpdateObject(i + 1, o1.bkGetObject(i + 1));
			}
			o2.setRowSetFlag("update");
		}
	}

	/**
	 * Returns a new, empty row set that shares template's metadata.
	 */
	private static BKRowSet cloneEmptyRowSet(BKRowSet template) throws SQLException {
		BKRowSet emptyRowSet = new BKRowSet();
		RowSetMetaData rsmd = (RowSetMetaData) template.getMetaData();
		emptyRowSet.setMetaData(rsmd);
		return emptyRowSet;
	}

	/**
	 * 行复制
	 */
	private static void copyRow(BKRowSet o1, BKRowSet o2) throws SQLException {
		// Copies o1's current row by position into a new row of o2. A blank or null flag on o1
		// clears the insert flag; any other flag is carried over.
		o2.bkInsertRow();
		int colCount = o1.getMetaData().getColumnCount();
		for (int i = 0; i < colCount; i++) {
			o2.bkUpdateObject(i + 1, o1.bkGetObject(i + 1));
		}
		if (StringUtil.isBlankOrNull(o1.getRowSetFlag())) {
			o2.clearRowInsertFlag();
		} else {
			o2.setRowSetFlag(o1.getRowSetFlag());
		}
	}
}
