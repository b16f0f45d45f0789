package unnamed;

import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebSetPageRowCountFunction implements IMidFunctionImpl {
   public WebSetPageRowCountFunction(WebFormula formula) {
   }

   @Override
   public final Object eval(MBillContext context, String name, Object[] args) {
      // Expects args[0] as the grid index and args[1] as the rows per page; fewer args throw. It
      // always returns true.
      boolean result = true;
      int gridIndex = VarUtil.toInt(args[0]);
      int rowCount = VarUtil.toInt(args[1]);
      BillMetaUIGrid grid = context.getBillDoc().getMetaTable().MetaGrids.Item(gridIndex);
      grid.setMultiPages(true);
      grid.setShowRowCount(rowCount);
      return result;
   }
}
