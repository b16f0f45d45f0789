package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

/**
 * 表体、空间的 自动 ID公式
 * 
 */
public final class WebGanttAutoIdFunction implements IMidFunctionImpl
{
    private WebGanttAutoIdFunction(WebFormula formula)
    {
    }

    /**
     * The marker is not used. It only distinguishes this constructor from the private one.
     */
    public WebGanttAutoIdFunction(WebFormula formula, byte marker)
    {
        this(formula);
    }

    @Override
    public final Object eval(MBillContext ctx, String key, Object[] params)
    {
        // params needs at least three entries: the row key, the bill key and a numeric id.
        String rowKey = VarUtil.toString(params[0]);
        String billKey = VarUtil.toString(params[1]);
        // The id is converted through its string form and then truncated, so "3.7" becomes data
        // index 3.
        double id = new Double(params[2] + "");
        int dataIndex = (int) id;

        // 把行簇的转换成行数：
        int rowIndex = VarUtil.toInt(rowKey.split("_")[0]);
        int suffix = rowKey.indexOf("_");
        String currTabKey = rowKey.substring(suffix, rowKey.length());

        // 获取bill对象，一般是当前激活页面：
        BillViewer billViewer = (BillViewer) WebBillViewerContainer
                .checkoutActiveBillViewer(ctx.getEnv().getClientID(), billKey,
                        currTabKey);

        // 根据行数获取是那个表列的第n行，获取多表头的展示表的记录：
        int tableIndex = billViewer.getMetaTable().GetTableIndexByGridIndex(rowIndex);
        String tableKey = billViewer.getMetaTable().getTablePropItem(
                tableIndex).TableName;
        return BillMidLib.MBillContext_GetAutoID(tableKey, dataIndex, ctx
                .getEnv());
    }
}
