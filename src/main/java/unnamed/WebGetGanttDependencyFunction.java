package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import lombok.SneakyThrows;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 将表格中的任务连接(taskfrom/taskto/tasktype)转换为JSON数组
 */
public final class WebGetGanttDependencyFunction implements IMidFunctionImpl{
    private WebGetGanttDependencyFunction(WebFormula funcward) {
    }

    public WebGetGanttDependencyFunction(WebFormula funcward, byte flag) {
        this(funcward);
    }


    /**
     * @param ctx
     * @param className
     * @param paraValue
     *            paraValue[0] 表格序号与后缀, 以"_"分隔
     *            paraValue[1] 获取单据视图所用的键
     * @return  [{"From":"","To":"1,5","Type":1},*]
     */
    @Override
    @SneakyThrows
    public final Object eval(MBillContext ctx, String className, Object[] paraValue) {
        JSONArray dependencies = new JSONArray();

        // For paraValue[0] "3_a", the grid index is 3 and showfddn is "_a", because the substring
        // keeps the underscore. A key without "_" makes substring throw.
        String currkey = VarUtil.toString(paraValue[0]);
        int gridKey = VarUtil.toInt(currkey.split("_")[0]);
        String showfddn = currkey.substring(currkey.indexOf("_"), currkey.length());

        BillViewer activeBillViewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(ctx.getEnv().getClientID(), VarUtil.toString(paraValue[1]), showfddn);
        BillForm billForm = activeBillViewer.getBillForm();
        BillFormGrid2 formGrid = billForm.getGrid(gridKey);
        BillFormTableModel2 model = formGrid.getModel();

        int rowCount = model.getRowCount();
        // 获取固定行
        int fixedRowCount = billForm.getGridFixedRowCount(gridKey);
        // A grid with only fixed rows yields an empty array.
        if (rowCount == fixedRowCount) {
            return dependencies;
        }

        JSONObject jsonObject = null;
        for(int index = fixedRowCount; index < rowCount; index++) {
            int taskfrom = model.getColumnIndexByKey("taskfrom");
            int taskto = model.getColumnIndexByKey("taskto");
            int tasktype = model.getColumnIndexByKey("tasktype");
            String tolist = model.getCaptionAt(index, taskto);
            String fromlist = model.getCaptionAt(index, taskfrom);
            String typelist = model.getCaptionAt(index, tasktype);

            // Rows with an empty source are skipped.
            if("".equals(fromlist)) { continue; }

            // The first and last characters are stripped, e.g. "[1,5]" becomes "1,5". A caption
            // shorter than two characters throws.
            tolist = tolist.substring(1, tolist.length()-1);
            typelist = typelist.substring(1, typelist.length()-1);

            // Each target becomes its own object and is paired with the type at the same position.
            // "1,5" with types "1,2" gives To "1" with Type 1 and To "5" with Type 2. A type list
            // with fewer entries than targets throws.
            if(tolist.indexOf(",") != -1) {
                for(int toindex = 0; toindex < tolist.split(",").length; toindex++) {
                    jsonObject = new JSONObject();
                    jsonObject.put("From", fromlist);
                    jsonObject.put("To",tolist.split(",")[toindex].trim());
                    jsonObject.put("Type",VarUtil.toInt(typelist.split(",")[toindex]));

                    dependencies.add(jsonObject);
                }
            }else {
                jsonObject = new JSONObject();
                jsonObject.put("From", fromlist);
                jsonObject.put("To",tolist.trim());
                jsonObject.put("Type",VarUtil.toInt(typelist));

                dependencies.add(jsonObject);
            }
        }
        return dependencies;
    }

}
