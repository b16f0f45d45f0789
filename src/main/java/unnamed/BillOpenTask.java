package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.cloud.CloudMapMT2;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

/**
 * One chunk of CloudMapMT2: opens a copy of the document that keeps only the detail rows with the
 * given IDs, pushes it down with every row selected and adds the resulting array to the shared list.
 */
public final class BillOpenTask implements Callable {
	private static final String OPT_PARAS = "Map(OutboundNotice_Pick_Edge,=True)";

	private Env env;

	private BillMetaLinkedTable metaTable;

	private BillDocument billDoc;

	private int[] ids;

	private String idColumn;

	private int rowIndex;

	private int documentIndex;

	private ArrayList results;

	private CyclicBarrier barrier;

	private int threadCount;

	public BillOpenTask(CloudMapMT2 cloudMap, Env env, BillMetaLinkedTable metaTable, BillDocument billDoc,
			int[] ids, String idColumn, int rowIndex, int documentIndex, ArrayList results,
			CyclicBarrier barrier, int threadCount) {
		this.env = env;
		this.metaTable = metaTable;
		this.billDoc = billDoc;
		this.ids = ids;
		this.idColumn = idColumn;
		this.rowIndex = rowIndex;
		this.documentIndex = documentIndex;
		this.results = results;
		this.barrier = barrier;
		this.threadCount = threadCount;
	}

	private boolean isOwnId(int id) {
		for (int i = 0; i < this.ids.length; i++) {
			if (this.ids[i] == id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object call() {
		try {
			BillDocument doc = new BillDocument(this.env, this.metaTable);
			String billStr;
			synchronized (this.billDoc) {
				billStr = this.billDoc.saveToStr();
			}
			doc.loadFromStr(BillUIHelp.getBillMetaData(), billStr);
			// Rows of other chunks are removed from the end so the remaining positions stay valid.
			BKRowSet rst = doc.getRst(this.rowIndex);
			for (int i = rst.bkSize(); i >= 1; i--) {
				rst.bkAbsolute(i);
				if (!isOwnId(rst.bkGetInt(this.idColumn))) {
					rst.bkDeleteRow();
				}
			}
			BillDocumentArray docArray = new BillDocumentArray(this.env);
			docArray.init(this.documentIndex + 1);
			docArray.setDocument(this.documentIndex, doc);
			CloudMapMT2.selectAllRowsAndOperate(docArray, this.documentIndex, OPT_PARAS);
			synchronized (this.results) {
				this.results.add(docArray);
			}

			// 等待其他线程
			int numberWaiting = this.barrier.getNumberWaiting();
			System.out.print(Thread.currentThread().getName() + "现在共有" + (numberWaiting + 1) + "个线程完成");
			if (numberWaiting + 1 == this.threadCount) {
				System.out.println("，全部到齐，继续运算");
			} else {
				System.out.println("，正在等待");
			}
			this.barrier.await();
			return docArray;
		} catch (Throwable e) {
			// 以零超时等待，使屏障失效，其他线程不会一直阻塞
			try {
				this.barrier.await(0, TimeUnit.MILLISECONDS);
			} catch (Exception ignored) {
			}
			throw BKException.dealEx(e);
		}
	}
}
