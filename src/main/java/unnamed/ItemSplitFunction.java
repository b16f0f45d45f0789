/*
 * A mid-layer function that first runs LicenseChecker87.checkByRandom on the context, then turns
 * its arguments into item keys and returns the rights filter that ItemUtil builds for the bill's
 * metadata table.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.ItemUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class ItemSplitFunction implements IMidFunctionImpl {

    private ItemSplitFunction(final MidFunction owner) {
    }

    @Override
    public final Object eval(final MBillContext context, final String name, final Object[] args) {
      LicenseChecker87.checkByRandom(context);

        // Joining with commas and splitting again flattens arguments that hold comma lists, e.g.
        // args {"a,b", "c"} give keys [a, b, c].
        String item =  StringUtil.join(args, ",");

        String[] keys = item.split(",");
        return ItemUtil.buildTableRightsFilter(context, context.getBillDoc().getMetaTable(), keys);
    }

    public ItemSplitFunction(final MidFunction owner, byte b) {
        this(owner);
    }
}
