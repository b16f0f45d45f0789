package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

/**
 * Returns the IDs of the operators recorded as sharing with the current operator, as a
 * comma-separated string.
 */
public final class WebGetCalSharedOperatorsFunction implements IMidFunctionImpl {

    private WebGetCalSharedOperatorsFunction(WebFormula formula) {
    }

    @Override
    public final Object eval(MBillContext context, String functionName, Object[] args) {
        Env v = context.getEnv();
        try {
            StringBuffer sb = new StringBuffer();

            BillMetaLinkedTable bmlt = BillMetaUtil.getMetaTable("ShareCalendars");

            // Uses table index 2 of the ShareCalendars meta table. The current operator ID is
            // appended directly into the SQL text.
            String sql = "select SharedOperator from " + bmlt.getTableName(Integer.valueOf(2))
                    + " where Operator=" + v.getOperatorID();
            BKRowSet rs = context.executeSQL(sql);
            for (rs.bkBeforeFirst(); rs.bkNext();) {
                int oid = rs.bkGetInt("SharedOperator");
                sb.append(oid).append(",");
            }
            // Drops the trailing comma. For example, rows 5 and 7 give "5,7", and no rows give "".
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            return sb.toString();
        } catch (Throwable e) {
            // Every failure is rethrown through dealEx and is never returned as a value.
            throw BKException.dealEx(e);
        }
    }

    public WebGetCalSharedOperatorsFunction(WebFormula formula, byte flag) {
        this(formula);
    }
}
