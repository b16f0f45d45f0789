package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import net.sf.json.JSONObject;

/**
 * Returns the read-only flag and the date range of a grid's non-fixed rows as JSON.
 */
public final class WebGetGanttInfosFunction implements IMidFunctionImpl {
   private WebGetGanttInfosFunction(WebFormula formula) {
   }

   @Override
   @SneakyThrows
   public final Object eval(MBillContext billcontext, String funcName, Object[] args) {
      JSONObject json = new JSONObject();
      String gridKey = VarUtil.toString(args[0]);
      // Grid keys look like "index_rest". The part passed on keeps its leading underscore, and a
      // key without "_" fails at the substring call.
      String part = gridKey.split("_")[0];
      int gridIndex = VarUtil.toInt(part);
      part = gridKey.substring(gridKey.indexOf("_"), gridKey.length());
      BillViewer billViewer = (BillViewer)WebBillViewerContainer.checkoutActiveBillViewer(billcontext.getEnv().getClientID(), VarUtil.toString(args[1]), part);
      BillForm billForm = billViewer.getBillForm();
      BillUIForm billUIForm = billViewer.getBillUIForm();
      BillFormGrid2 grid = billForm.getGrid(gridIndex);
      BillFormTableModel2 model = grid.getModel();
      int rowCount = model.getRowCount();
      int gridFixedRowCount = billForm.getGridFixedRowCount(gridIndex);
      json.put("isReadOnly", billUIForm._readOnly);
      if (rowCount != gridFixedRowCount) {
         List startData = new ArrayList();
         List endData = new ArrayList();

         // Fixed rows come first and are left out of the range.
         for(int i = gridFixedRowCount; i < rowCount; ++i) {
            int startCol = model.getColumnIndexByKey("StartDate");
            int endCol = model.getColumnIndexByKey("EndDate");
            String minData = model.getCaptionAt(i, startCol);
            String maxData = model.getCaptionAt(i, endCol);
            startData.add(minData);
            endData.add(maxData);
         }

         if (!startData.isEmpty() && !endData.isEmpty()) {
            // Captions are compared as strings. Dates order correctly only if their caption format
            // sorts lexicographically.
            json.put("minStartDateValue", Collections.min(startData));
            // Holds the latest EndDate caption, despite the key name.
            json.put("maxStartDateValue", Collections.max(endData));
         }
      }

      return json;
   }

   public WebGetGanttInfosFunction(WebFormula formula, byte unused) {
      this(formula);
   }
}
