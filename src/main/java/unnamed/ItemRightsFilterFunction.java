/*
 * Middle-tier function that returns the item DB rights filter for the bill document's meta table.
 * It takes the item reference from the first argument converted to int and passes false and an
 * empty string as the remaining options.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.ItemUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class ItemRightsFilterFunction implements IMidFunctionImpl {

	private ItemRightsFilterFunction(MidFunction parent) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vellelia.myerp.mid.IMidFunctionImpl#eval(com.vellelia.myerp.mid.
	 * BillMidLib.MBillContext, java.lang.String, java.lang.Object[])
	 */
	@Override
	public final Object eval(MBillContext context, String colKey, Object[] parms) throws Throwable {
		// parms must hold at least one element, because parms[0] is read without a length check.
		return ItemUtil.getItemDBRightsFilter(context, context.getBillDoc().getMetaTable(), VarUtil.toInt(parms[0]), false, "");
	}

	/**
	 * The flag is ignored: this constructor only delegates to the private one, which keeps nothing
	 * from parent.
	 */
	public ItemRightsFilterFunction(MidFunction parent, byte flag) {
		this(parent);
	}

}
