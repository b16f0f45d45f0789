/*
 * Merges rows from a list of documents into the current bill. The row set at the index given as
 * the first parameter is replaced with one made by createRst from itself. Each document in the
 * context attribute "__docList" then merges its row set at the same index into it. That attribute
 * must be set before the call, because the loop dereferences it. The function always returns true.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;

import java.util.ArrayList;
import java.util.Iterator;

import yigo.soa.ui.CloudFormula;

public final class RowSetMergeFunction implements IUIFunctionImpl {

	public RowSetMergeFunction(CloudFormula formula) {
	}

	public final Object eval(BillViewer viewer, String s, Object[] oParams) {
		IContext context = ContextUtil.get();
		ArrayList<BillDocument> docList = (ArrayList<BillDocument>) context.getAttribute("__docList");
		int index = VarUtil.toInt(oParams[0]);
		BillDocument master = viewer.getBillDoc();
		BKRowSet rstForGenerate = BKRowSetUtil.createRst(master.getRst(index));
		master.setRst(index, rstForGenerate);
		// The row set is fetched again after setRst, so the merges target the row set that is now
		// stored in the document.
		BKRowSet masterRst = master.getRst(index);
		for (Iterator<BillDocument> docIter = docList.iterator(); docIter.hasNext();) {
			BillDocument doc = docIter.next();
			BKRowSet docRst = doc.getRst(index);
			BKRowSetUtil.mergeRst(docRst, masterRst, master, index);
		}
		return true;
	}
}
