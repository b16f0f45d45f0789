package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Args: 0 is the grid key "<index>_<bill>", 1 is passed to checkout, 2 holds value rows and 3
 * holds task rows.
 */
public final class WebModifyGanttTasksFunction
  implements IMidFunctionImpl
{
  private WebModifyGanttTasksFunction(WebFormula formula)
  {
  }

  @Override
  public final Object eval(MBillContext context, String name, Object[] args) {
    try {
      String gridKey = VarUtil.toString(args[0]);
      JSONArray valueRows = JSONArray.fromObject(args[2]);
      JSONArray taskRows = JSONArray.fromObject(args[3]);

      int gridIndex = VarUtil.toInt(gridKey.split("_")[0]);
      // Starts at the underscore, so it is kept. Example: "2_SO" gives grid 2 and bill key "_SO".
      String billKey = gridKey.substring(gridKey.indexOf("_"), gridKey.length());

      BillViewer viewer = (BillViewer)WebBillViewerContainer.checkoutActiveBillViewer(context.getEnv().getClientID(), VarUtil.toString(args[1]), billKey);

      BillForm billForm = viewer.getBillForm();
      BillFormGrid2 grid;
      BillFormTableModel2 model = (grid = billForm.getGrid(gridIndex)).getModel();

      int rowCount = model.getRowCount();
      int fixedRowCount = billForm.getGridFixedRowCount(gridIndex);

      for (int index = 0; index < valueRows.size(); index++) {
        JSONObject rowObject = valueRows.getJSONObject(index);
        // RowIndex must be a JSON Integer. Every key, RowIndex included, is tried as a column and
        // skipped if no column matches.
        int rowIndex = ((Integer)rowObject.get("RowIndex")).intValue();
        // setValue acts on the active grid and row, so both are set before each write.
        viewer.setActiveGrid(gridIndex);
        viewer.setActiveRow(rowIndex);
        Iterator keyIterator = rowObject.keySet().iterator();
        while (keyIterator.hasNext()) {
          String key = (String)keyIterator.next();
          Object value = rowObject.get(key);
          int column;
          if ((column = model.getColumnIndexByKey(key)) >= 0) {
            Object metaData;
            if ((metaData = model.getColumnMetaData(rowIndex, column)) != null) {
              // For date and timestamp fields every "T" becomes a space.
              viewer.setValue(gridIndex, rowIndex, (BillMetaField)metaData, true, true, true, (((BillMetaField)metaData).FieldType == EBillFieldType.ebftDate) || (((BillMetaField)metaData).FieldType == EBillFieldType.ebftTimeStamp) ? value.toString().replace("T", " ") : value);
            }
          }
        }
      }
      HashMap tasksByFrom = new HashMap();
      JSONObject taskObject;
      for (int index = 0; index < taskRows.size(); index++) {
        taskObject = taskRows.getJSONObject(index);
        String from = VarUtil.toString(taskObject.get("From"));
        String to = VarUtil.toString(taskObject.get("To"));
        int type = VarUtil.toInt(taskObject.get("Type"));
        int taskRowIndex = VarUtil.toInt(taskObject.get("RowIndex"));
        // Groups tasks by From. The first task's RowIndex is kept, and later To and Type values
        // are appended in order.
        if (tasksByFrom.containsKey(from)) {
          ItemHolder2 holder = (ItemHolder2)tasksByFrom.get(from);
          holder.items.add(to);
          holder.children.add(Integer.valueOf(type));
        } else {
          ItemHolder2 holder = new ItemHolder2();
          ArrayList toList = new ArrayList();
          ArrayList typeList = new ArrayList();
          toList.add(to);
          typeList.add(Integer.valueOf(type));
          holder.count = taskRowIndex;
          holder.text = from;
          holder.items = toList;
          holder.children = typeList;
          tasksByFrom.put(from, holder);
        }
      }

      // HashMap order, so the task rows are written in no fixed order.
      for (String from : (Set<String>)tasksByFrom.keySet()) {
        ItemHolder2 holder = (ItemHolder2)tasksByFrom.get(from);
        int taskRow = holder.count;
        String fromText = holder.text;
        // List text form, e.g. To values x and y give "[x, y]".
        String toText = holder.items.toString();
        String typeText = holder.children.toString();
        // Keys come from the first task. Keys other than From, To and Type write null to any
        // column with that key.
        taskObject = taskRows.getJSONObject(0);
        viewer.setActiveGrid(gridIndex);
        viewer.setActiveRow(taskRow);
        for (Iterator keyIterator = taskObject.keySet().iterator(); keyIterator.hasNext(); ) {
          Object key = keyIterator.next();
          String columnKey = VarUtil.toString(key);
          String value;
          if (key.equals("From")) {
            value = fromText;

            columnKey = "TaskFrom";
          } else if (key.equals("To")) {
            value = toText;

            columnKey = "TaskTo";
          } else if (key.equals("Type")) {
            value = typeText;

            columnKey = "TaskType";
          } else {
            value = null;
          }
          int column;
          if ((column = model.getColumnIndexByKey(columnKey)) >= 0) {
            Object metaData;
            if ((metaData = model.getColumnMetaData(taskRow, column)) != null) {
              viewer.setValue(gridIndex, taskRow, (BillMetaField)metaData, true, true, true, value);
            }
          }
        }
      }
      // Clears taskfrom on rows from fixedRowCount up to the row count read earlier whose caption
      // is not a grouped From.
      int taskFromColumn = model.getColumnIndexByKey("taskfrom");
      for (int row = fixedRowCount; row < rowCount; row++) {
        if (!tasksByFrom.containsKey(model.getCaptionAt(row, taskFromColumn)))
        {
          BillMetaField field = (BillMetaField)model.getColumnMetaData(row, taskFromColumn);
          Object emptyValue = "";
          viewer.setValue(gridIndex, row, field, true, true, true, emptyValue);
        }
      }
      return Boolean.valueOf(true);
    } catch (Throwable e) {
      // Any failure is rethrown unchanged.
      throw rethrowUnchecked(e);
    }
  }

  // the byte parameter is not used
  public WebModifyGanttTasksFunction(WebFormula formula, byte unused)
  {
    this(formula);
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
