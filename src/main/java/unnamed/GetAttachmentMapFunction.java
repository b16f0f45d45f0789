/*
 * Each call runs one query through the context's DBM and returns a new HashMap, which is empty
 * when the bill has no rows. The formula passed to either constructor is not kept.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

import java.util.HashMap;

/**
 * Maps attachment id to attachment name for one bill. argArray[0] must be present and convert to an
 * int bill id.
 */
public final class GetAttachmentMapFunction
    implements IMidFunctionImpl
{

    private GetAttachmentMapFunction(EMailFormula formula)
    {
    }

    public final Object eval(MBillContext context, String funcName, Object argArray[])
        throws Throwable
    {
    	// Only the first argument is read; funcName and any further arguments are ignored.
    	int billId = VarUtil.toInt(argArray[0]);
    	String sql = "select fujianId,fujianming from SCM_fujianHead where BillID = " + billId;
    	BKRowSet rowSet = context.getDBM().getResultSet(sql);
    	HashMap<Integer,String> map = new HashMap<Integer,String>();
    	// Column 1 is fujianId and column 2 is fujianming, in select order. If an id repeats, the
    	// map keeps the name from the last row read.
    	while (rowSet.bkNext()){
    		int fujianId = rowSet.bkGetInt(1);
    		String fujianming = rowSet.bkGetString(2);
    		map.put(fujianId, fujianming);
    	}
        return map;
    }

    /**
     * The marker byte is ignored; this constructor is the public way to build the function.
     */
    public GetAttachmentMapFunction(EMailFormula formula, byte marker)
    {
        this(formula);
    }

}
