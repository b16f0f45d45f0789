/*
 * Runs a push-down mapping that gives each detail ID of the chosen target row set its own
 * BillOpenTask instead of copying rows. With a batch size of 1, the first target row set with more
 * than one row is picked, and a BKException stops the operation if none is found or the match is
 * at index 0. The IDs are read from the detail ID column, that row set is closed, and the tasks
 * run through ThreadPoolUtil. retList, passed to every task, is then printed, the mapping action
 * runs and the viewer moves to the next document. selectAllRowsAndOperate opens a viewer on one
 * document, marks every data row and runs the mapping there.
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
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.thread.ThreadPoolUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;

import unnamed.BillOpenTask;

public class CloudMapMT2 implements SubOpt {

	@Override
	public void doOpt(SubOperationContext ctx, Opt opt) throws Throwable {
		long start = System.currentTimeMillis();
		int curDocIndex = ctx.getCurDocIndex();
		BillDocumentArray billDocArray = ctx.getBillDocArray();
		BillViewer billViewer = ctx.getBillViewer();
		BillDocument billDoc = billViewer.getBillDoc();
		BillMetaLinkedTable metaLink = billDoc.getMetaTable();
		Env env = billDoc.getEnv();

		// A batch size of 1 makes every chunk a single detail ID, and remainder is always 0.
		final int maxBatchSize = 1;

		int dtlIndex = -1;
		BillUIMap ui = new BillUIMap();
		{
			RefParameter<String[]> pTargetIndex = new RefParameter<String[]>();
			RefParameter<int[]> pTargetRowSetIndex = new RefParameter<int[]>();

			RefParameter pOpt = new RefParameter();
			RefParameter<String> pSourceIndex = new RefParameter<String>();
			RefParameter<int[]> pSourceRowSetIndex = new RefParameter<int[]>();

			RefParameter<String> pOrder = new RefParameter<String>();
			RefParameter<boolean[]> pExtra = new RefParameter<boolean[]>();
			RefParameter<String[]> pKeyValue = new RefParameter<String[]>();

			String strEdge = opt.getParas();
			// A null parameter string becomes empty, and only the first comma-separated item is
			// used as the edge.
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

			// Stops at the first target row set with more than one row.
			for (int idx : pTargetRowSetIndex.getValue()) {
				BKRowSet rst = billDoc.getRst(idx);
				if (rst.bkSize() > maxBatchSize) {
					dtlIndex = idx;
					break;
				}
			}
		}

		// Throws when no target row set has more than one row, or when the first such row set is
		// at index 0.
		if (dtlIndex <= 0) {
			throw new BKException("下推源Index丢失");
		}
		BKRowSet bigRST = null;
		if (dtlIndex > 0) {
			bigRST = billDoc.getRst(dtlIndex);
		}
		if (bigRST != null) {
			// 开启并发处理
			BillMetaField billDtlIdField = metaLink
					.getBillDtlIDField(dtlIndex);
			// Detail ID column of the chosen row set; its values are what the tasks receive.
			String key = billDtlIdField.DBColumnName;
			ArrayList<int[]> jsonList = new ArrayList<int[]>();
			int brstSize = bigRST.bkSize();
			// Example: 3 rows give mod 3, so jsonList gets three one-element arrays with the
			// detail IDs of rows 1, 2 and 3.
			int mod = brstSize / maxBatchSize;
			int remainder = brstSize % maxBatchSize;
			int n = 0;
			for (int i = 0; i < mod; i++) {
				int from = i * maxBatchSize;
				n = (i + 1) * maxBatchSize;

				int[] rst = new int[maxBatchSize];
				for (int j = from; j < n; j++) {
					bigRST.bkAbsolute(j + 1);
					// Read with bkGetInt, so the detail ID column must hold integer values.
					rst[j - from] = bigRST.bkGetInt(key);
				}
				jsonList.add(rst);
			}
			if (remainder > 0) {
				int[] rst = new int[remainder];
				for (int k = n; k < n + remainder; k++) {
					bigRST.bkAbsolute(k + 1);
					rst[k - n] = bigRST.bkGetInt(key);
				}
				jsonList.add(rst);
			}
			// Closed once every ID has been read; the tasks get billDoc and the ID arrays, not
			// this row set.
			bigRST.close();
			ArrayList<BillDocumentArray> retList = new ArrayList<BillDocumentArray>();
			int _dtlIndex = dtlIndex;

			int cbrc = jsonList.size();
			
			try {
				// One barrier party per ID chunk; cbrc is also passed to each task.
				CyclicBarrier cyclicBarrier = new CyclicBarrier(cbrc);
				ArrayList<Callable<?>> tasks = new ArrayList<Callable<?>>();
				for (int[] rstIds : jsonList) {
					tasks.add(new BillOpenTask(this, env, metaLink, billDoc,
							rstIds, key, _dtlIndex, curDocIndex,
							retList, cyclicBarrier, cbrc));
				}
				// 执行所有小任务
				ThreadPoolUtil.invokeAll(tasks);
			} catch (Throwable e) {
				throw e;
			}

			// Prints the current and next document of each array in retList.
			for (BillDocumentArray _doc : retList) {
				System.out.println(_doc.getDocument(curDocIndex));
				System.out.println(_doc.getDocument(curDocIndex + 1));
			}

			// 调整数据到新单据上
			ui.setNeedFillDoc(false);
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

	public static BillDocumentArray selectAllRowsAndOperate(
			BillDocumentArray billDocumentArray, int index, String optParas) throws Throwable{
		BillDocument bd = billDocumentArray.getDocument(index);
		// 创建单据浏览器
		BillViewer bv = new BillViewer(App.getGlobalViewerMgr(), bd);
		// Each call gives the new viewer's Env its own random context ID.
		bv.getEnv().setContextID(UUID.randomUUID().toString());
		bv.showBill(false, false);
		// 固定第一个Grid
		bv.setActiveGrid(0);
		// 勾选所有数据行
		int firstDataRow = bv.getFirstDataRow();
		// Rows run from getFirstDataRow() up to and including getLastDataRow(0).
		for (int j = firstDataRow; j <= bv.getLastDataRow(0); j++) {
			// Each data row is made active in turn before its Xuanze value is set to 1.
			bv.setActiveRow(j);
			bv.setValue("Xuanze", 1);
		}
		// Runs the mapping on the array passed in with the given parameters; that same array is
		// returned, not a copy.
		BillUIMap.IUISubOperation_Operation(bv,  new Opt(optParas), billDocumentArray, index);
		return billDocumentArray;
	}

}
