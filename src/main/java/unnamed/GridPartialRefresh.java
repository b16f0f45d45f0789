/*
 * Overrides the JSON builder's grid hooks, driven by the change records the viewer keeps for each
 * grid. Each getter scans the records and returns null at the first command that touches its part;
 * otherwise it reuses the part from the original JSON. Each diff method does the reverse: it runs
 * the superclass diff only when a command matches and returns null otherwise. The two cell-model
 * hooks test the table model's isModified flag instead of the records. diffGridModels clears the
 * records once its superclass pass is done. Example: records holding only "cellDataChanged" keep
 * both column arrays but give null for the row model and the value triple.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billui.BillViewer;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Reuses the parts of the viewer's original JSON that are unaffected by the recorded grid changes;
 * a null result means the part has to be rebuilt.
 */
public class GridPartialRefresh extends BillViewerJsonBuilder {


   /**
    * Returns the original allColConfig of the grid at gridIndex unless a change carries one of the
    * six commands below; matching ignores case, so "COLUMNVISIBLECHANGED" also counts. Without
    * original JSON the result is null, while a null or empty change list means the array is
    * reused.
    */
   @Override
   protected final JSONArray getAllColConfig(BillViewer viewer, int gridIndex) {
      JSONObject orgJson;
      if((orgJson = viewer.getOrgJson()) != null) {
         // gridModel holds one object per grid, chosen by gridIndex, and each getter except
         // getGridTriple reads its array from that object.
         JSONArray gridModels = orgJson.getJSONArray("gridModel");
         JSONObject gridJson = gridModels.getJSONObject(gridIndex);
         JSONArray allColConfig = gridJson.getJSONArray("allColConfig");
         List changes;
         // Each change needs a cmd key, because net.sf.json's getString throws JSONException when
         // the key is missing.
         if((changes = viewer.getGridChanged(gridIndex)) != null) {
            Iterator iterator = changes.iterator();

            while(iterator.hasNext()) {
               JSONObject change = (JSONObject)iterator.next();
               if("columnAddedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("columnRemovedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("columnStyleChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("columnVisibleChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("columnEnableChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               // curpagechanged is written in lower case, but the match ignores case like every
               // other command.
               if("curpagechanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }
            }
         }

         return allColConfig;
      } else {
         return null;
      }
   }

   /**
    * Scans the same commands as getAllColConfig except columnEnableChanged. A change list holding
    * only that command therefore reuses the original colModel while allColConfig comes back null.
    */
   @Override
   protected final JSONArray getColModelHook(BillViewer viewer, int gridIndex) {
      JSONObject orgJson;
      if((orgJson = viewer.getOrgJson()) != null) {
         JSONArray gridModels = orgJson.getJSONArray("gridModel");
         JSONObject gridJson = gridModels.getJSONObject(gridIndex);
         JSONArray colModel = gridJson.getJSONArray("colModel");
         List changes;
         if((changes = viewer.getGridChanged(gridIndex)) != null) {
            Iterator iterator = changes.iterator();

            while(iterator.hasNext()) {
               JSONObject change = (JSONObject)iterator.next();
               if("columnAddedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("columnRemovedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("columnStyleChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("columnVisibleChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("curpagechanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }
            }
         }

         return colModel;
      } else {
         return null;
      }
   }

   /**
    * Reuses the original rowModel unless a change touches rows, the current page, cell data or the
    * checked state of cells.
    */
   @Override
   protected final JSONArray getRowModelHook(BillViewer viewer, int gridIndex, JSONObject target) {
      JSONObject orgJson;
      if((orgJson = viewer.getOrgJson()) != null) {
         JSONArray gridModels = orgJson.getJSONArray("gridModel");
         JSONObject gridJson = gridModels.getJSONObject(gridIndex);
         JSONArray rowModel = gridJson.getJSONArray("rowModel");
         List changes;
         if((changes = viewer.getGridChanged(gridIndex)) != null) {
            Iterator iterator = changes.iterator();

            while(iterator.hasNext()) {
               JSONObject change = (JSONObject)iterator.next();
               if("rowAddedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("rowRemovedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("rowStyleChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("rowVisibleChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("curpagechanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("cellDataChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }

               if("cellCheckedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return null;
               }
            }
         }

         // fixRowShowCount is copied from the original grid JSON into target only on this reuse
         // path; when null is returned, target is left untouched.
         target.put("fixRowShowCount", gridJson.get("fixRowShowCount"));
         return rowModel;
      } else {
         return null;
      }
   }

   /**
    * Ignores the change list: the original cellModel is reused only while the grid's table model
    * reports no modification, and any isModified result of true gives null.
    */
   @Override
   protected final JSONArray getCellModelHook(BillViewer viewer, int gridIndex) {
      JSONObject orgJson;
      if((orgJson = viewer.getOrgJson()) != null) {
         BillFormTableModel2 model;
         if((model = viewer.getGridModel(gridIndex)).isModified()) {
            return null;
         } else {
            JSONArray gridModels = orgJson.getJSONArray("gridModel");
            JSONObject gridJson = gridModels.getJSONObject(gridIndex);
            JSONArray cellModel = gridJson.getJSONArray("cellModel");
            return cellModel;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns the value, display-value and bookmark arrays of one grid, in that order, or null when
    * a cell, row, column or page command is recorded. Style-only and cellCheckedChanged commands
    * are not in this list, so they keep the original triple.
    */
   @Override
   protected final JSONArray[] getGridTriple(BillViewer viewer, int gridIndex) {
      JSONObject orgJson;
      if((orgJson = viewer.getOrgJson()) != null) {
         // These three arrays sit at the root of the original JSON, not inside gridModel, and each
         // is indexed by grid.
         JSONArray values = orgJson.getJSONArray("gridValueModel");
         JSONArray displayValues = orgJson.getJSONArray("gridDisplayValueModel");
         JSONArray bookmarks = orgJson.getJSONArray("bookMarkValueModel");
         List changes;
         if((changes = viewer.getGridChanged(gridIndex)) != null) {
            Iterator iterator = changes.iterator();

            while(iterator.hasNext()) {
               String cmd = ((JSONObject)iterator.next()).getString("cmd");
               if("cellAllDataChanged".equalsIgnoreCase(cmd)) {
                  return null;
               }

               if("cellDataChanged".equalsIgnoreCase(cmd)) {
                  return null;
               }

               if("rowAddedChanged".equalsIgnoreCase(cmd)) {
                  return null;
               }

               if("rowRemovedChanged".equalsIgnoreCase(cmd)) {
                  return null;
               }

               if("rowVisibleChanged".equalsIgnoreCase(cmd)) {
                  return null;
               }

               if("columnAddedChanged".equalsIgnoreCase(cmd)) {
                  return null;
               }

               if("columnRemovedChanged".equalsIgnoreCase(cmd)) {
                  return null;
               }

               if("columnVisibleChanged".equalsIgnoreCase(cmd)) {
                  return null;
               }

               if("curpagechanged".equalsIgnoreCase(cmd)) {
                  return null;
               }
            }
         }

         // With gridIndex 2 this yields {gridValueModel[2], gridDisplayValueModel[2],
         // bookMarkValueModel[2]}.
         return new JSONArray[]{values.getJSONArray(gridIndex), displayValues.getJSONArray(gridIndex), bookmarks.getJSONArray(gridIndex)};
      } else {
         return null;
      }
   }

   /**
    * Runs the superclass cell-model diff only when original JSON exists and the table model is
    * modified; otherwise it returns null without comparing the two row arrays. This is the same
    * isModified test getCellModelHook uses.
    */
   @Override
   protected final JSONArray diffCellModel(BillViewer viewer, int gridIndex, int rowIndex, JSONArray orgRowModelArray, JSONArray newRowModelArray) {
      JSONObject orgJson;
      BillFormTableModel2 model;
      // When getOrgJson returns null, the && stops before getGridModel is called.
      return (orgJson = viewer.getOrgJson()) != null && (model = viewer.getGridModel(gridIndex)).isModified()?super.diffCellModel(viewer, gridIndex, rowIndex, orgRowModelArray, newRowModelArray):null;
   }

   /**
    * Runs the superclass value diff as soon as one change carries a listed cell, row, column,
    * checked or page command, and otherwise returns null. With changes [{cmd:"rowStyleChanged"}]
    * nothing matches, so no value diff is made for rowIndex even though getRowModelHook returns
    * null for the same list.
    */
   @Override
   protected final JSONArray diffValues(BillViewer viewer, int gridIndex, int rowIndex, boolean rewriteGrid, JSONArray orgGridValueModelItem, JSONArray newGridValueModelItem) {
      JSONObject orgJson;
      if((orgJson = viewer.getOrgJson()) != null) {
         List changes;
         if((changes = viewer.getGridChanged(gridIndex)) != null) {
            Iterator iterator = changes.iterator();

            // Only the first matching change counts, because the loop returns there and never
            // reads the later entries.
            while(iterator.hasNext()) {
               JSONObject change = (JSONObject)iterator.next();
               if("cellAllDataChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridValueModelItem, newGridValueModelItem);
               }

               if("cellDataChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridValueModelItem, newGridValueModelItem);
               }

               if("rowAddedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridValueModelItem, newGridValueModelItem);
               }

               if("rowRemovedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridValueModelItem, newGridValueModelItem);
               }

               if("rowVisibleChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridValueModelItem, newGridValueModelItem);
               }

               if("columnAddedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridValueModelItem, newGridValueModelItem);
               }

               if("columnRemovedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridValueModelItem, newGridValueModelItem);
               }

               if("columnVisibleChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridValueModelItem, newGridValueModelItem);
               }

               if("cellCheckedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridValueModelItem, newGridValueModelItem);
               }

               if("curpagechanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridValueModelItem, newGridValueModelItem);
               }
            }
         }
      }

      return null;
   }

   /**
    * Runs the superclass row-model diff for row, page and checked commands. cellDataChanged is not
    * in this list, so a change list holding only that command returns null here.
    */
   @Override
   protected final JSONArray diffRowModel(BillViewer viewer, int gridIndex, int rowIndex, JSONArray orgRowModelArray, JSONArray newRowModelArray) {
      JSONObject orgJson;
      if((orgJson = viewer.getOrgJson()) != null) {
         List changes;
         if((changes = viewer.getGridChanged(gridIndex)) != null) {
            Iterator iterator = changes.iterator();

            while(iterator.hasNext()) {
               JSONObject change = (JSONObject)iterator.next();
               if("rowAddedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffRowModel(viewer, gridIndex, rowIndex, orgRowModelArray, newRowModelArray);
               }

               if("rowRemovedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffRowModel(viewer, gridIndex, rowIndex, orgRowModelArray, newRowModelArray);
               }

               if("rowStyleChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffRowModel(viewer, gridIndex, rowIndex, orgRowModelArray, newRowModelArray);
               }

               if("rowVisibleChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffRowModel(viewer, gridIndex, rowIndex, orgRowModelArray, newRowModelArray);
               }

               if("curpagechanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffRowModel(viewer, gridIndex, rowIndex, orgRowModelArray, newRowModelArray);
               }

               if("cellCheckedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffRowModel(viewer, gridIndex, rowIndex, orgRowModelArray, newRowModelArray);
               }
            }
         }
      }

      return null;
   }

   /**
    * Matches exactly the command set of diffValues, so display values and raw values are diffed or
    * skipped together for any change list.
    */
   @Override
   protected final JSONArray diffDisplayValues(BillViewer viewer, int gridIndex, int rowIndex, boolean rewriteGrid, JSONArray orgGridDisplayValueModel, JSONArray newGridDisplayValueModel) {
      JSONObject orgJson;
      if((orgJson = viewer.getOrgJson()) != null) {
         List changes;
         if((changes = viewer.getGridChanged(gridIndex)) != null) {
            Iterator iterator = changes.iterator();

            while(iterator.hasNext()) {
               JSONObject change = (JSONObject)iterator.next();
               if("cellAllDataChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffDisplayValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridDisplayValueModel, newGridDisplayValueModel);
               }

               if("cellDataChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffDisplayValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridDisplayValueModel, newGridDisplayValueModel);
               }

               if("rowAddedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffDisplayValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridDisplayValueModel, newGridDisplayValueModel);
               }

               if("rowRemovedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffDisplayValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridDisplayValueModel, newGridDisplayValueModel);
               }

               if("rowVisibleChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffDisplayValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridDisplayValueModel, newGridDisplayValueModel);
               }

               if("columnAddedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffDisplayValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridDisplayValueModel, newGridDisplayValueModel);
               }

               if("columnRemovedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffDisplayValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridDisplayValueModel, newGridDisplayValueModel);
               }

               if("columnVisibleChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffDisplayValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridDisplayValueModel, newGridDisplayValueModel);
               }

               if("cellCheckedChanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffDisplayValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridDisplayValueModel, newGridDisplayValueModel);
               }

               if("curpagechanged".equalsIgnoreCase(change.getString("cmd"))) {
                  return super.diffDisplayValues(viewer, gridIndex, rowIndex, rewriteGrid, orgGridDisplayValueModel, newGridDisplayValueModel);
               }
            }
         }
      }

      return null;
   }

   /**
    * The records are cleared only after the superclass diff returns. The hooks in this class read
    * them, so clearing earlier would make any hook called during that diff see no changes: getters
    * would reuse the original JSON and diffs would return null.
    */
   @Override
   protected final void diffGridModels(BillViewer viewer, int gridIndex, JSONObject orgJson, JSONObject newJson, JSONObject diffJson) {
      super.diffGridModels(viewer, gridIndex, orgJson, newJson, diffJson);
      viewer.clearGridChanged();
   }

   /**
    * Passes every argument unchanged to the superclass; because it is final, no further subclass
    * can override this step.
    */
   @Override
   protected final void addGridDiff(BillViewer viewer, int gridIndex, int rowIndex, JSONArray orgColModelField, JSONArray newColModelField, JSONObject newObjFDisplayValue, JSONArray newGridValueModelItem, JSONArray newGridDisplayValueModel, JSONArray gridModel, JSONArray gridValueModel, JSONArray gridDisplayValueModel) {
      super.addGridDiff(viewer, gridIndex, rowIndex, orgColModelField, newColModelField, newObjFDisplayValue, newGridValueModelItem, newGridDisplayValueModel, gridModel, gridValueModel, gridDisplayValueModel);
   }
}
