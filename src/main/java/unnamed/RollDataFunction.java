/*
 * Callable function that rolls data for a meta table. The table name comes from args[0], the
 * CompanyCodeID from args[1] and the period from args[2], all converted through VarUtil.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMigratePeriodSum;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class RollDataFunction implements IMidFunctionImpl {

	private RollDataFunction(MidFunction midFunction) {
	}

	@Override
	public final Object eval(MBillContext mBillContext, String name, Object[] args) throws Throwable {
		BillMetaLinkedTable bmlt = mBillContext.getMetaTable(VarUtil.toString(args[0]));

		int companyCodeId = VarUtil.toInt(args[1]);
		int period = VarUtil.toInt(args[2]);

		// CompanyCodeID is the only entry placed in the map handed to rollData.
		HashMapKeyIgnoreCase<Object> vMap = new HashMapKeyIgnoreCase<>();
		vMap.put("CompanyCodeID", companyCodeId);
		MBillMigratePeriodSum.rollData(mBillContext, bmlt, vMap, period);
		// Returns true once rollData finishes; any failure surfaces as an exception thrown from
		// eval.
		return true;
	}

	public RollDataFunction(MidFunction midFunction, byte b) {
		this(midFunction);
	}
}
