/*
 * Callable that sends one bill document through a distributed service and collects the result. It
 * rebuilds the document and its document array from serialized strings and puts the document at
 * docIndex. It then sends the serialized array and reloads the array from the reply. The entries
 * at docIndex and docIndex + 1 are added to the two lists that all tasks share. The shared
 * CyclicBarrier is awaited whether the work succeeds or fails.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.cloud.CloudMap;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;

public final class CloudDocumentTask implements Callable {
	
	private SubOperationContext context;
	private BillMetaLinkedTable table;
	private String documentData;
	private int rstIndex;
	private BKRowSet rowSet;
	private String arrayData;
	private int docIndex;
	private ArrayList documents;
	private ArrayList secondDocuments;
	/**
	 * Each task awaits this once in its finally block, even after a failure, so a failed task
	 * still counts toward the barrier.
	 */
	private CyclicBarrier barrier;
	private CloudMap cloudMap;

	public CloudDocumentTask(CloudMap cloudMap, SubOperationContext context, BillMetaLinkedTable table, String documentData, int rstIndex, BKRowSet rowSet, String arrayData, int docIndex, ArrayList documents, ArrayList secondDocuments, CyclicBarrier barrier) {
		this.cloudMap = cloudMap;
		this.context = context;
		this.table = table;
		this.documentData = documentData;
		this.rstIndex = rstIndex;
		this.rowSet = rowSet;
		
		this.arrayData = arrayData;
		this.docIndex = docIndex;
		this.documents = documents;
		this.secondDocuments = secondDocuments;
		
		this.barrier = barrier;
	}
	
	private BillDocument processDocument() {
		try {
			//BeginSubDocument
			BillDocument doc = new BillDocument(context.getEnv(), table);
			doc.loadFromStr(BillUIHelp.getBillMetaData(), this.documentData);
			doc.setRst(rstIndex, this.rowSet);
			
			//Begin AddSubToArray
			BillDocumentArray documentArray = new BillDocumentArray(this.context.getEnv());
			documentArray.loadFromStr(this.arrayData);
			// Places this task's document at docIndex, so the service receives it together with
			// the other entries of arrayData.
			documentArray.setDocument(this.docIndex, doc);
			
			// 交给分布式服务处理, 返回处理后的单据数组
			Request r = new CachedImplRequest(this.cloudMap, "cloud", "CloudMapTest", "yigo.soa.dis.DistributeSOADispatch", this.context.getEnv(), false, this.cloudMap.getDistributeServer());
			// Parameters go by position: 1 carries the serialized array and 2 carries this task's
			// index, while 0 and 3 are fixed values passed as they stand.
			r.addPara(0, "");
			r.addPara(1, documentArray.saveToStr());
			r.addPara(2, Integer.valueOf(docIndex));
			r.addPara(3, "Map(TEST_TEST3_Edge,=True)");
			r.addReturnObject();
			r.request();
			// The reply replaces the array content, so the documents read below are the versions
			// the service returned, not the ones that were sent.
			documentArray.loadFromStr(VarUtil.toString(r.getReturnValue()));
			
			
			doc = documentArray.getDocument(this.docIndex);
			// The lists are shared by all tasks, so each add locks its list. Entries land in the
			// order tasks reach this point, not in docIndex order.
			synchronized (documents) {
				documents.add(doc);
			}
			
			// The entry after this task's document goes to secondDocuments.
			BillDocument subDoc = documentArray.getDocument(this.docIndex + 1);
			synchronized (this.secondDocuments) {
				this.secondDocuments.add(subDoc);
			}
		
			return doc;
		} catch (Throwable e) {
			// Any failure, including one from the request, is rethrown as the result of
			// BKException.dealEx, and the finally block still runs before it leaves.
			throw BKException.dealEx(e);
		} finally {
			try {
				barrier.await();
			} catch (Throwable t) {
				// Barrier errors are only printed, so they never replace the returned document or
				// the exception from the try block.
				t.printStackTrace();
			}
		}
	}

	//Callable
	public Object call() {
		return this.processDocument();
	}
	
}
