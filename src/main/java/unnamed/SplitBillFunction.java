/*
 * Splits the rows of one table of the current bill document into chunks of at most args[1] rows
 * and returns one new BillDocument per chunk, in row order. Each new document is loaded from a
 * single saved string of the original. Table args[0] is then replaced by its chunk, so the other
 * tables come from that same string in every piece.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;

import java.util.ArrayList;

import yigo.soa.ui.CloudFormula;

public final class SplitBillFunction
  implements IUIFunctionImpl
{
  public SplitBillFunction(CloudFormula formula)
  {
  }

  @Override
  public final Object eval(BillViewer billViewer, String key, Object[] args)
    throws Throwable
  {
    ArrayList newDocList;
    int tbIndex = VarUtil.toInt(args[0]);
    int everyLimitCount = VarUtil.toInt(args[1]);
    
    BillDocument doc = billViewer.getBillDoc();
    BKRowSet oRowSet = doc.getRst(tbIndex);
    newDocList = new ArrayList();
    
	int rowCount = oRowSet.bkSize();
	// With 25 rows and a limit of 10, modCount is 2 and remainCount 5, giving clones over 0 to 10,
	// 10 to 20 and 20 to 25. A limit of zero throws ArithmeticException here. An empty table
	// yields an empty result list.
	int modCount = rowCount / everyLimitCount;
	int remainCount = rowCount % everyLimitCount;
	
	ArrayList newRstList = new ArrayList();
	for(int i = 0; i < modCount; i++)
	{
		BKRowSet newRowSet = BKRowSetUtil.cloneRst(oRowSet, i*everyLimitCount, (i+1)*everyLimitCount);
		newRstList.add(newRowSet);
	}
	
	if(remainCount > 0)
	{
		BKRowSet newRowSet = BKRowSetUtil.cloneRst(oRowSet, modCount * everyLimitCount, modCount * everyLimitCount + remainCount);
		newRstList.add(newRowSet);
	}
    
    Env env = doc.getEnv();
    BillMetaLinkedTable metaTable = doc.getMetaTable();

    // Saving once before the loop means every piece is loaded from the same string rather than
    // re-serializing per chunk.
    String docStr = doc.saveToStr();
    
    for (BKRowSet newRst : (ArrayList<BKRowSet>)newRstList) {
    	BillDocument newDoc = new BillDocument(env, metaTable);
        BillMetaData billMetaDataKey = BillUIHelp.getBillMetaData();
        newDoc.loadFromStr(billMetaDataKey, docStr);
        
        // setRst follows loadFromStr so the loaded table at tbIndex is replaced by the chunk, not
        // the reverse.
        newDoc.setRst(tbIndex, newRst);
        
        newDocList.add(newDoc);
      }
    
    return newDocList;
  }
}
