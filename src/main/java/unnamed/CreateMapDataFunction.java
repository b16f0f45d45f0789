/*
 * Mid-tier formula function that builds mapping data linking the rows of a source bill to the rows
 * of the current bill for a named mapping relation. Its arguments are a relation key, a source
 * bill id and a "source:target" field-key pair. It loads or reuses the document's MapData and
 * queries the source table's id, focus and reference columns. It then walks the target rows,
 * matching each row's reference value against the source rows to add map items and copy focus
 * values. The MapData is stored back on the bill document and true is returned.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.mid.data.MapDataManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class CreateMapDataFunction implements IMidFunctionImpl {
   /**
    * The private constructor is reached only through the public (MidFunction, byte) constructor at
    * the end of the class.
    */
   private CreateMapDataFunction(MidFunction mf) {
   }

   public final Object eval(MBillContext context, String funKey, Object[] aparas) throws Throwable {
      // aparas needs at least three elements, and fieldKeys[1] is read, so the pair must split
      // into at least two parts.
      String relationKey = VarUtil.toString(aparas[0]);
      int srcBillId = VarUtil.toInt(aparas[1]);
      String fieldPair = VarUtil.toString(aparas[2]);
      String[] fieldKeys = StringUtil.split(fieldPair, ":");
      BillDocument billDoc = context.getBillDoc();
      String srcRefKey = fieldKeys[0];
      String tgtRefKey = fieldKeys[1];
      MapData mapData = null;
      BillDocument currentDoc = context.getBillDoc();
      MapMetaLinkedRelation relation = context.getMetaRelation(relationKey);
      // If either bill key is missing from the meta tables, nothing is built, mapData stays null
      // and that null is still set on the document before true is returned.
      if (context.getBillMetaData().MetaTables.exists(relation.SrcBillKey) && context.getBillMetaData().MetaTables.exists(relation.TgtBillKey)) {
         BillMetaLinkedTable srcTable = context.getMetaTable(relation.SrcBillKey);
         BillMetaLinkedTable tgtTable = context.getMetaTable(relation.TgtBillKey);
         DataMapPrimaryInfo primaryInfo = relation.getPushPrimaryInfo();
         if (primaryInfo == null) {
            throw new BKError("映射" + relationKey + "未定义关系字段");
         }

         mapData = currentDoc.getMapData();
         // Existing non-empty map data on the document is extended. Otherwise it is loaded for the
         // source bill and attached first, so that later calls reuse it.
         if (mapData == null || mapData.size() == 0) {
            mapData = MapDataManager.getBillMapData(context, relation.SrcBillKey, srcBillId, 1);
            currentDoc.setMapData(mapData);
         }

         int srcTableIndex = primaryInfo.getPrimarySrcTableIndex();
         String srcTableName = srcTable.PropItems.Item(srcTableIndex).TableName;
         int tgtTableIndex = primaryInfo.getPrimaryTgtTableIndex();
         // The source reference field must exist and live in the same table index as the primary
         // source table, because the query below reads only that table.
         if (!srcTable.MetaFields.exists(srcRefKey)) {
            throw new BKError(srcTable.Key + "中不存在" + srcRefKey + "字段,[源公式:WFCreateMapData]");
         } else {
            BillMetaField srcRefField = srcTable.MetaFields.Item(srcRefKey);
            if (srcTableIndex != srcRefField.getDBLocation()) {
               throw new BKError(srcTable.Key + "中" + srcRefKey + "字段与关系字段所在表不一致,[源公式:WFCreateMapData]");
            } else {
               String srcRefColumn = srcRefField.getDBColumnName();
               String srcIdColumn = primaryInfo.primarySrcField.getDBColumnName();
               BillMetaField focusSrcField;
               // With no focus field the literal 0.0 is selected instead, so the FocusValue column
               // always exists in the result.
               String focusColumn = (focusSrcField = primaryInfo.focusSrcField) == null ? "0.0" : focusSrcField.getDBColumnName();
               // For example, srcBillId 42 gives a query of the form "select <id> as SrcID,<focus>
               // as FocusValue,<ref> as SrcRef from <table> where billid=42".
               BKRowSet srcRows = context.executeSQL("select " + srcIdColumn + " as SrcID," + focusColumn + " as FocusValue," + srcRefColumn + " as SrcRef from " + srcTableName + " where billid=" + srcBillId);
               if (!tgtTable.MetaFields.exists(tgtRefKey)) {
                  throw new BKError(tgtTable.Key + "中不存在" + tgtRefKey + "字段,[源公式:WFCreateMapData]");
               } else if (tgtTableIndex != tgtTable.MetaFields.Item(tgtRefKey).getDBLocation()) {
                  throw new BKError(tgtTable.Key + "中" + tgtRefKey + "字段与关系字段所在表不一致,[源公式:WFCreateMapData]");
               } else {
                  BillMetaField tgtPrimaryField = primaryInfo.getTgtPrimaryField();
                  BillMetaField tgtFocusField = primaryInfo.getTgtFocusField();
                  BillMetaField srcIdOnTgtField = primaryInfo.getSrcIDOnTgtField();
                  BKRowSet tgtRows = currentDoc.getRst(tgtTableIndex);
                  int billId = currentDoc.getBillID();
                  // The row-set status is saved before the loop and restored after it, so the
                  // field writes inside the loop do not leave the status changed.
                  String rowSetStatus = tgtRows.getRowSetStatus();
                  // The cursor starts at the first target row, and every one of the bkSize()
                  // iterations calls bkNext exactly once, whichever branch it takes.
                  tgtRows.bkFirst();

                  for (int i = 0; i < tgtRows.bkSize(); i++) {
                     int srcRef = VarUtil.toInt(currentDoc.GetFieldValueByKey(tgtRefKey));
                     int tgtId = VarUtil.toInt(currentDoc.GetFieldValueByObject(tgtPrimaryField));
                     // The source rows are narrowed to those whose SrcRef equals this target's
                     // reference. With no match the target row is skipped. With several matches
                     // only the row the filtered set is positioned on is read.
                     srcRows.setFilter("SrcRef=" + srcRef);
                     if (srcRows.bkSize() == 0) {
                        tgtRows.bkNext();
                     } else {
                        int srcId = srcRows.bkGetInt("SrcID");
                        // A source item is added once per source id with parent 0 and last
                        // argument 1, and its focus value is set only when it is first added.
                        if (!mapData.containsPriamryID(srcId)) {
                           mapData.addMapItem(0, srcId, srcBillId, billId, relationKey, 1);
                           mapData.getMapItem(srcId).setFocusValue(srcRows.bkGetBigDecimal("FocusValue"));
                        }

                        // A target item is added with the source id as its parent and last
                        // argument 0.
                        if (!mapData.containsPriamryID(tgtId)) {
                           mapData.addMapItem(srcId, tgtId, srcBillId, billId, relationKey, 0);
                        }

                        // The target focus value is refreshed on every pass, even when the item
                        // already existed.
                        mapData.getMapItem(tgtId).setFocusValue(VarUtil.toBigDecimal(currentDoc.GetFieldValueByObject(tgtFocusField)));
                        // When the relation names a target field for the source id, the matched id
                        // is written back into the current row.
                        if (srcIdOnTgtField != null) {
                           currentDoc.SetFieldValueByObject(srcIdOnTgtField, srcId);
                        }

                        tgtRows.bkNext();
                     }
                  }

                  tgtRows.setRowSetStatus(rowSetStatus);
               }
            }
         }
      }

      // billDoc and currentDoc both come from context.getBillDoc().
      billDoc.setMapData(mapData);
      return true;
   }

   public CreateMapDataFunction(MidFunction mf, byte b) {
      this(mf);
   }
}
