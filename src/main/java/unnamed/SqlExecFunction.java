/*
 * Runs each argument as SQL, in order. An argument whose trimmed, lower-cased text starts with
 * insert, update, delete or create goes to executeUpdate and leaves a null slot; any other is run
 * as a query. The result array matches the arguments by index.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class SqlExecFunction implements IMidFunctionImpl {

	private SqlExecFunction(MidFunction parent) {
	}
	
	@Override
	public Object eval(MBillContext mtx, String fn, Object[] args) throws Throwable  {
		
		int len = (args.length);
		String[] strArr = new String[len];
		for(int i = 0; i < args.length; i++) {
			// A null argument becomes the text "null".
			String tmpStr = "" + args[i];
			strArr[i] = tmpStr;
		}
		
		BKRowSet[] brsArr = new BKRowSet [strArr.length];
		
		for(int i = 0; i < strArr.length; i++){
			String str = strArr[i];
			String tmpStr = str.toLowerCase().trim();
			if(tmpStr.startsWith("insert") || tmpStr.startsWith("update") || tmpStr.startsWith("delete") || tmpStr.startsWith("create")) {
				mtx.getDBM().executeUpdate(str);
				brsArr[i] = null;
			}
			else{
				brsArr[i] = mtx.getDBM().getResultSet(str);
			}
		}
		
		return brsArr;
	}

	/**
	 * The byte parameter only selects this public constructor and is ignored.
	 */
	public SqlExecFunction(MidFunction parent, byte b) {
		this(parent);
	}
}
