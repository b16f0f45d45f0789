package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import javax.swing.SwingConstants;

import lombok.SneakyThrows;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Builds a JSON array describing the visible columns of a form grid: header, key, alignment,
 * width, sorting and editor.
 */
public final class WebGetGanttPanelColumnsFunction implements IMidFunctionImpl
{

    private WebGetGanttPanelColumnsFunction(WebFormula formula){
    }

    public WebGetGanttPanelColumnsFunction(WebFormula formula, byte marker){
        this(formula);
    }

    @Override
    @SneakyThrows
    public final Object eval(MBillContext context,
            String name, Object[] args){
        // The first argument reads "<index>_<rest>". For example, "2_detail" gives grid index 2
        // and gridKey "_detail".
        String gridKey = VarUtil.toString(args[0]);
        String[] regions = gridKey.split("_");
        int index = VarUtil.toInt(regions[0]);
        // The kept key starts with the underscore. Without any underscore, indexOf returns -1 and
        // substring throws.
        gridKey = gridKey.substring(gridKey.indexOf("_"), gridKey.length());
        String formKey = VarUtil.toString(args[1]);
        BillViewer v = (BillViewer)WebBillViewerContainer.checkoutActiveBillViewer(
                context.getEnv().getClientID(), formKey, gridKey);
        BillForm form = v.getBillForm();
        BillFormGrid2 viewGrid = form.getGrid(index);
        BillFormTableModel2 viewGridModel = viewGrid.getModel();
        int columnCount = viewGridModel.getColumnCount();
        JSONArray json = new JSONArray();
        for(int columnIndex = 0; columnIndex < columnCount; columnIndex++){
            // Only visible columns produce an entry.
            if(viewGrid.isColumnVisible(columnIndex)){
                JSONObject jo = new JSONObject();
                BillMetaField ColumnMetaData = (BillMetaField)viewGridModel
                        .getColumnMetaData(columnIndex);
                String key = ColumnMetaData.getKey();

                int hAlignment = ColumnMetaData.ControlObj.getHAlignment()
                        .getSwingHorizontalAlignment();

                if(ColumnMetaData != null){
                    jo.put("header", ColumnMetaData.Caption);
                    jo.put("dataIndex", key);
                }

                // Any alignment other than Swing CENTER, LEFT or RIGHT falls back to left.
                String align = "left";
                if(hAlignment == SwingConstants.CENTER){
                    align = "center";
                } else if(hAlignment == SwingConstants.LEFT){
                    align = "left";
                } else if(hAlignment == SwingConstants.RIGHT){
                    align = "right";
                }
                jo.put("align", align);

                // The width defaults to the model's column width. A per-field formula width from
                // the viewer has its first character dropped and is evaluated instead.
                String width = VarUtil.toString(viewGridModel
                        .getColumnWidth(columnIndex));
                ParaCollection fldGridWidthDic = v.getGridFldWidthDic();
                if(fldGridWidthDic != null){
                    if(ColumnMetaData != null
                            && fldGridWidthDic.exists(key)
                            && BillNormal.IsFormula(width = fldGridWidthDic
                                    .get(key))){
                        width = width.substring(1, width.length());
                        width = v.evaluateUIExp(width).toString();
                    }
                }
                jo.put("width", VarUtil.toInt(width));

                // Sorting is offered only while the grid is not being edited.
                if(!viewGrid.isGridEditing()){
                    if(viewGridModel.isSortColumn(columnIndex)){
                        jo.put("sortable", true);
                    }
                }

                if(!viewGrid.isColumnVisible(columnIndex)){
                    jo.put("hidden", true);
                }
                // Only edit, numeric and datetime columns get an editor; datetime also passes its
                // display format as the renderer.
                EGridColType type = ColumnMetaData.getGridColType();
                if(type == EGridColType.eGCT_EDIT){
                    jo.put("editor", "textField");
                } else if(type == EGridColType.eGCT_EDITNUMERIC){
                    jo.put("editor", "numField");
                } else if(type == EGridColType.eGCT_DATETIME){
                    jo.put("renderer", ColumnMetaData.getMetaUIGridCell().DateTimeFormat);
                    jo.put("editor", "dateField");
                }

                // Every column is emitted as locked.
                jo.put("locked", true);
                json.add(jo);
            }
        }
        return json;
    }
}
