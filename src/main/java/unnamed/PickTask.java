/*
 * Runs one pick push-down for one document, as one of several parallel tasks that share a
 * CyclicBarrier and two result lists. Each task rebuilds its bill document and document array from
 * serialized data and selects every data row in a viewer. It then runs a fixed map sub-operation
 * and adds two documents to the shared lists: the one at its index to the saved list, and the next
 * one to the picked list. Then it waits at the barrier, so no task returns before all have
 * arrived. On failure, await with a zero timeout trips or breaks the barrier, which releases the
 * tasks already waiting.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillUIMap;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.cloud.CloudMapMT;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

public final class PickTask implements Callable {
	private SubOperationContext context;

	private BillMetaLinkedTable metaTable;

	private String billKey;

	private int rowIndex;

	private BKRowSet rowSet;

	private int documentIndex;

	private String documentArrayData;

	private Env env;

	private ArrayList savedDocs;
	
	private ArrayList pickedDocs;

	private CyclicBarrier barrier;
	
	private int threadCount;

	public PickTask(CloudMapMT cloudMap, SubOperationContext context, BillMetaLinkedTable metaTable, String billKey,
			int rowIndex, BKRowSet rowSet, String documentArrayData, int documentIndex, Env env,
			ArrayList savedDocs, ArrayList pickedDocs, CyclicBarrier barrier, int threadCount) {
		super();
		this.context = context;

		this.metaTable = metaTable;
		this.billKey = billKey;
		this.rowIndex = rowIndex;
		this.rowSet = rowSet;

		this.documentArrayData = documentArrayData;
		this.documentIndex = documentIndex;

		this.env = env;
		this.savedDocs = savedDocs;
		this.pickedDocs = pickedDocs;

		this.barrier = barrier;
		this.threadCount = threadCount;
	}

	/**
	 * The given row set replaces the table at rowIndex in a document loaded from bill metadata.
	 * That document then fills the documentIndex slot of the array, and the viewer is opened on
	 * it.
	 */
	private BillDocument runPickTask() {
		try {
			BillDocument doc = new BillDocument(this.context.getEnv(), this.metaTable);
			doc.loadFromStr(BillUIHelp.getBillMetaData(), this.billKey);
			doc.setRst(this.rowIndex, this.rowSet);
			BillDocumentArray docArray = new BillDocumentArray(this.context.getEnv());
			docArray.loadFromStr(this.documentArrayData);
			docArray.setDocument(this.documentIndex, doc);

			String opKey = "Map(OutboundNotice_Pick_Edge,=True)";

			// 进行下推
			BillDocument sourceDoc = docArray.getDocument(this.documentIndex);
			BillViewer viewer = new BillViewer(App.getGlobalViewerMgr(), sourceDoc);

			// Each run gives its viewer a new random context id.
			viewer.getEnv().setContextID(UUID.randomUUID().toString());

			viewer.showBill(false, false);

			viewer.setActiveGrid(0);

			int firstRow = viewer.getFirstDataRow();

			// Marks every data row of grid 0 as selected, reading the last data row again on each
			// pass.
			for (int i = firstRow; i <= viewer.getLastDataRow(0); i++) {
				viewer.setActiveRow(i);
				viewer.setValue("Select", 1);
			}
			BillUIMap.IUISubOperation_Operation(viewer, new Opt(opKey), docArray, this.documentIndex);

			BillDocument savedDoc = docArray.getDocument(this.documentIndex);
			// All tasks share the lists, so each add locks the list itself. Entries land in the
			// order tasks finish, not in document order.
			synchronized (this.savedDocs) {
				this.savedDocs.add(savedDoc);
			}
			BillDocument pickedDoc = docArray.getDocument(this.documentIndex + 1);
			synchronized (this.pickedDocs) {
				this.pickedDocs.add(pickedDoc);
			}
			
			// 等待其他线程
			int numberWaiting  = this.barrier.getNumberWaiting();
			System.out.print(Thread.currentThread().getName() + "现在共有" + (numberWaiting+ 1) + "个线程完成");
			if (numberWaiting  + 1 == this.threadCount) {
				System.out.println("，全部到齐，继续运算");
			} else {
				System.out.println("，正在等待");
			}
			this.barrier.await();
			
			return savedDoc;
		} catch (Throwable e) {
			try {
				this.barrier.await(0, TimeUnit.MILLISECONDS);
			} catch (Exception ignored) {
			}
			// The first failure is rethrown through BKException.dealEx once the barrier has been
			// released.
			throw BKException.dealEx(e);
		}
	}
	
	@Override
	public Object call() {
		return this.runPickTask();
	}

}
