/*
 * Runs a bill push-down mapping and splits a large target detail table across threads when it
 * finds one. doOpt reads the mapping edge from the operation's parameters and has BillUIMap
 * resolve it. It then looks for the first target row set with more than 50 rows. If one exists,
 * its rows are copied into 50-row chunks and each chunk runs as a CloudDocumentTask on its own
 * thread. The returned documents' rows then replace the detail table before the mapping action
 * runs and the viewer moves to the next document. Otherwise a single-thread mapping call does all
 * the work, and the run time is logged either way.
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
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.RowSetMetaData;

import unnamed.CloudDocumentTask;
import unnamed.TaskDoneLogger;

public class CloudMap implements SubOpt {
	/**
	 * Filled on the first call to getDistributeServer from the server.clouddistributeserver
	 * property, then reused.
	 */
	private String distributeServer = null;

	@Override
	public void doOpt(SubOperationContext ctx, Opt opt) throws Throwable {
		long start = System.currentTimeMillis();
		int curDocIndex = ctx.getCurDocIndex();
		BillDocumentArray billDocArray = ctx.getBillDocArray();
		BillViewer billViewer = ctx.getBillViewer();
		BillDocument billDoc = billViewer.getBillDoc();
		BillMetaLinkedTable metaLink = billDoc.getMetaTable();

		// Stays -1 and bigRST stays null when no target row set is large enough, which selects the
		// single-thread branch.
		int dtlIndex = -1;
		BKRowSet bigRST = null;
		final int batchSize = 50;
		BillUIMap ui = new BillUIMap();
		{
			RefParameter<String[]> pTargetIndex = new RefParameter<String[]>();
			RefParameter pOpt = new RefParameter();
			RefParameter<int[]> pTargetRowSetIndex = new RefParameter<int[]>();
			RefParameter<String> pOrder = new RefParameter<String>();
			RefParameter<boolean[]> pExtra = new RefParameter<boolean[]>();
			RefParameter<String> pSourceIndex = new RefParameter<String>();
			RefParameter<int[]> pSourceRowSetIndex = new RefParameter<int[]>();
			RefParameter<String[]> pKeyValue = new RefParameter<String[]>();

			String strEdge = opt.getParas();
			// A null parameter string becomes empty, and splitting an empty string still yields
			// one item, so strs[0] always exists; only the first comma-separated item is used as
			// the edge.
			strEdge = (strEdge == null ? "" : strEdge);
			String[] strs = strEdge.split(",");
			String strEdge2 = strs[0];
			// For a formula item, the first character is dropped and the rest is evaluated to get
			// the edge text.
			if (BillNormal.IsFormula(strEdge2)) {
				strEdge2 = billViewer.getUIExp().evaluateString(strEdge2.substring(1), "取映射边公式");
			} else {
				strEdge2 = strs[0];
			}
			// pAnalyEdge fills the RefParameter holders; only the target row set indexes are read
			// back here.
			ui.pAnalyEdge(billViewer, strEdge2, pKeyValue, pTargetIndex,
					pTargetRowSetIndex, pOpt, pOrder, pSourceIndex,
					pSourceRowSetIndex, pExtra);

			// Only the first target row set with more than batchSize rows is split; the loop stops
			// there.
			for (int idx : pTargetRowSetIndex.getValue()) {
				BKRowSet rst = billDoc.getRst(idx);
				if (rst.bkSize() > batchSize) {
					dtlIndex = idx;
					bigRST = rst;
					break;
				}
			}
		}
		if (bigRST != null) {
			// 开启并发处理
			ArrayList<BKRowSet> jsonList = new ArrayList<BKRowSet>();
			int brstSize = bigRST.bkSize();
			// Example: 120 rows give mod 2 and remainder 20, so the chunks hold rows 1-50, 51-100
			// and 101-120; n ends at 100, where the remainder loop starts.
			int mod = brstSize / batchSize;
			int remainder = brstSize % batchSize;
			int n = 0;
			for (int i = 0; i < mod; i++) {
				int from = i * batchSize;
				n = (i + 1) * batchSize;

				BKRowSet rst = new BKRowSet();
				// Each chunk shares the big row set's metadata, so copyRow's copy by column
				// position lines up.
				RowSetMetaData rsmd = (RowSetMetaData) bigRST.getMetaData();
				rst.setMetaData(rsmd);
				for (int j = from; j < n; j++) {
					// bkAbsolute is 1-based, so index j is position j + 1; copyRow copies the row
					// the cursor is now on.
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
			// 分块处理,多线程,一张分单根据查询结果的行数对表体进行拆分，
			// 如100条下推数据,每张分单处理50行。可以开启两个线程并发处理，分批次将数据进行并发处理。
			int cbrc = jsonList.size();
			// One barrier party per chunk; TaskDoneLogger runs as the barrier action once that
			// many parties have arrived.
			CyclicBarrier cyclicBarrier = new CyclicBarrier(cbrc,
					new TaskDoneLogger(this, cbrc));
			ArrayList<Callable<Object>> tasks = new ArrayList<Callable<Object>>();
			for (BKRowSet jsonRST : jsonList) {
				tasks.add(new CloudDocumentTask(this, ctx, metaLink, billstr,
						_dtlIndex, jsonRST, fromdocstr, curDocIndex, retList,
						retList2, cyclicBarrier));
			}
			// The pool has one thread per task, so all cbrc tasks can run at the same time,
			// matching the cbrc parties the barrier needs before it trips.
			ExecutorService executor = Executors
					.newFixedThreadPool(cbrc);
			List<Future<Object>> futures;
			// invokeAll blocks until every task has finished, and the finally shuts the pool down
			// even if it throws.
			try {
				// 执行所有小任务
				futures = executor.invokeAll(tasks);
			} finally {
				executor.shutdown();
			}
			// get rethrows a task's failure wrapped in ExecutionException, so one failed chunk
			// ends the operation before the table is rebuilt.
			for (Future<Object> future : futures) {
				future.get();
			}

			BKRowSet newRST = billDoc.getRst(_dtlIndex);
			// 此处尝试清空表体
			BKRowSet rst = new BKRowSet();
			// The detail table is swapped for an empty row set with the same metadata.
			RowSetMetaData rsmd = (RowSetMetaData) newRST.getMetaData();
			rst.setMetaData(rsmd);
			billDoc.setRst(_dtlIndex, rst);
			// Read back from billDoc so the copied rows go into the instance the document now
			// holds.
			newRST = billDoc.getRst(_dtlIndex);

			// Rows are appended in retList order, the list handed to every task.
			for (BillDocument doc : retList) {
				copyBillRows(doc.getRst(_dtlIndex), newRST, billDoc, _dtlIndex);
			}
			// 调整数据到新单据上
			ui.setNeedFillDoc(false);
			// The mapping action runs with need-fill turned off, after the detail table has been
			// rebuilt.
			billViewer = ui.action(billViewer, opt, billDocArray, curDocIndex);
			// The viewer moves to the document right after the current one.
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
		// The elapsed milliseconds cover whichever branch ran.
		DebugUtil.debug(">>下推运行时间:" + (end - start) + "毫秒");
	}

	public final String getDistributeServer() {
		// Double-checked lazy load, so the lock is taken only while the field is null. If the
		// property comes back null, each call reads it again.
		if (this.distributeServer == null) {
			synchronized (this) {
				if (this.distributeServer == null) {
					this.distributeServer = SharedBundle.getProperties("server.clouddistributeserver", false);
				}
			}
		}
		return distributeServer;
	}
	/**
	 * 行复制
	 */
	private static void copyBillRows(BKRowSet source, BKRowSet target, BillDocument bd, int index) throws SQLException {
		// Appends every row of source to target and flags it "update". The ID and detail ID
		// columns are set before the insert flag is cleared. Then all columns are copied by
		// position, so target must have source's column order.
		BillMetaField idKey = bd.getMetaTable().PropItems.Item(index).BillIDField;
		BillMetaField dtlIdKey = bd.getMetaTable().PropItems.Item(index).BillDtlIDField;
		String colName = idKey.DBColumnName;
		String colName2 = dtlIdKey.DBColumnName;
		int colCount = source.getMetaData().getColumnCount();
		// Rewinds the source so every row is read, wherever its cursor was left.
		source.bkBeforeFirst();
		while (source.bkNext()) {
			target.bkInsertRow();
			target.bkUpdateObject(colName, source.bkGetObject(colName));
			target.bkUpdateObject(colName2, source.bkGetObject(colName2));
			target.clearRowInsertFlag();
			for (int i = 0; i < colCount; i++) {
				target.bkUpdateObject(i + 1, source.bkGetObject(i + 1));
			}
			target.setRowSetFlag("update");
		}
	}
	
	/**
	 * 行复制
	 */
	private static void copyRow(BKRowSet source, BKRowSet target) throws SQLException {
		// Copies source's current row onto a new row of target by column position. A blank
		// source flag clears the insert flag; any other flag is carried over.
		target.bkInsertRow();
		// target must have source's column order; in doOpt both share the same metadata.
		int colCount = source.getMetaData().getColumnCount();
		for (int i = 0; i < colCount; i++) {
			target.bkUpdateObject(i + 1, source.bkGetObject(i + 1));
		}
		if (StringUtil.isBlankOrNull(source.getRowSetFlag())) {
			target.clearRowInsertFlag();
		} else {
			target.setRowSetFlag(source.getRowSetFlag());
		}
	}
}
