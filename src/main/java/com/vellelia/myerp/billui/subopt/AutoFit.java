/*
 * Fits each grid's columns to their content and saves every visible column with a positive width
 * as a favorite size, keyed by bill key, grid index and column index. The first grid of a
 * tree-style dictionary table is skipped. On the web middle tier it then gathers the resulting
 * widths into JSON and queues a client-side JavaScript call so the browser can apply them.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.Favorite.FavoriteSizeTool;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.CommonApp;
import com.vellelia.myerp.core.App;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class AutoFit implements SubOpt{

    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        BillViewer viewer = context.getBillViewer();
        BillMetaLinkedTable oTable = viewer.getMetaTable();
        BillForm billForm = viewer.BFUI();
        Env env = App.getEnv(viewer);
        
        // The loop bound comes from the current document's meta table, while the skip test uses
        // the viewer's meta table.
        for (int i = 0; i < context.getCurDoc().getMetaTable().GetGridCount(); i++) {
            // 树形字典表的第一个表格不自动适应列宽
            if (oTable.isTreeGrid(i) && oTable.TableType == EBillTableType.ebttDictionary && i == 0) {
                continue;
            }

            BillFormGrid2 grid = billForm.getGrid(i);
            grid.autoFitColumnWidth();

            String billKey = context.getCurDoc().getMetaTable().Key;
            BillFormTableModel2 model = grid.getModel();
            
            for (int k = 0; k < model.getColumnCount(); k++) {
                BillFormColumn2 column = model.getColumnByIndex(k);
                // Hidden columns and columns with zero width are not passed to
                // setFavoritColumnSize.
                if (column.isVisible() && column.getWidth() > 0) {
                    FavoriteSizeTool.INSTANCE.setFavoritColumnSize(env, billKey, i, k, column.getWidth());

                }
            }
        }
        if(App.isWebMid()){
        // Web端reAuto 需要在后台跑后 触发客户端JS
        JSONObject result = new JSONObject();
        JSONObject gridModel = new JSONObject();
        JSONArray allGridModel = new JSONArray();
        int gridCount = billForm.getGridCount();
        for (int i = 0; i < gridCount; i++) {

            // 树形字典表的第一个表格不自动适应列宽
            if (oTable.isTreeGrid(i) && oTable.TableType == EBillTableType.ebttDictionary && i == 0) {
                continue;
            }

            BillFormGrid2 grid = billForm.getGrid(i);
            JSONArray colWidthModel = new JSONArray();

            for (int k = 0; k < grid.getModel().getColumnCount(); k++) {
                BillFormColumn2 column = grid.getModel().getColumnByIndex(k);
                if (column.isVisible()) {
                    // Each visible column's width is sent with 12 added, so a width of 100 is sent
                    // as 112. Hidden columns are left out, so array positions follow the order of
                    // the visible columns.
                    colWidthModel.add(column.getWidth() + 12);
                }
            }

            gridModel.put("gIdx", i);
            gridModel.put("colWidth", colWidthModel);
            allGridModel.add(gridModel);
        }

        result.put("gridModel", allGridModel);
        result.put("viewID", viewer.getViewID());
        IContext ctx = ContextUtil.get();
        // The serialized result is wrapped in a call to MAP_UIOptCenter.gridReAutofit and queued
        // for the current context.
        String s = "MAP_UIOptCenter.gridReAutofit('" + result.toString() + "')";
        CommonApp.addJavascriptList(ctx, s);
        }
    }

}
