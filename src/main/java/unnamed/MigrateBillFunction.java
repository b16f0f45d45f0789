/*
 * Middle-tier function that migrates the context's current bill document. eval reads a bill type
 * string and a source type int from the first two arguments, calls MBillMigrate.MigrateBill, and
 * returns true once that call returns.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrate;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

/**
 * 对当前单据执行单据迁移。
 */
public final class MigrateBillFunction implements IMidFunctionImpl {
    private MigrateBillFunction(MidFunction midFunction) {
    }

    @Override
    public final Object eval(MBillContext billContext, String name, Object[] args) throws Throwable {
        // args must hold at least two entries; fewer than two throws
        // ArrayIndexOutOfBoundsException.
        String billType = VarUtil.toString(args[0]);
        int srcType = VarUtil.toInt(args[1]);
        MBillMigrate.MigrateBill(billContext, billContext.getBillDoc(), billType, srcType);
        return true;
    }

    /**
     * The marker argument only selects this public overload and is not stored.
     */
    public MigrateBillFunction(MidFunction midFunction, byte marker) {
        this(midFunction);
    }
}
