/*
 * Per-context caches built over an MBillContext: row sets keyed by SQL text, and comma-joined
 * relevant column lists keyed by table pair. getRowSet runs each distinct query once and hands
 * back the same row set afterwards. getRelevantColumns scans relations that treat tableKey as
 * source and collects the source focus columns of those whose push primary info names targetKey.
 * The static updateSrcValues copies SrcBillID and a focus value from source rows into the matching
 * rows of a clone of target.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MapRelationCache {
   private MBillContext billContext = null;
   public HashMap valueCache = new HashMap();
   private HashMap rowSetCache = new HashMap();
   private HashMap columnCache = new HashMap();

   public MapRelationCache(MBillContext billContext) {
      this.billContext = billContext;
   }

   public final BKRowSet getRowSet(String sql) throws Throwable {
      // Lower-casing means statements that differ only in case, including inside literals, share
      // one cached row set.
      String cacheKey = sql.toLowerCase();
      BKRowSet rowSet;
      // Cached row sets are shared between callers. The filter a previous caller set is cleared,
      // but the cursor position is not reset here.
      if (this.rowSetCache.containsKey(cacheKey)) {
         (rowSet = (BKRowSet)this.rowSetCache.get(cacheKey)).setFilter("");
      } else {
         rowSet = this.billContext.executeSQL(sql);
         this.rowSetCache.put(cacheKey, rowSet);
      }

      return rowSet;
   }

   public final String getRelevantColumns(String tableKey, String targetKey) throws Throwable {
      // Key example: tables Bill and Src give bill:src. An empty result is cached too.
      String cacheKey = tableKey.toLowerCase() + ":" + targetKey.toLowerCase();
      if (this.columnCache.containsKey(cacheKey)) {
         return (String)this.columnCache.get(cacheKey);
      } else {
         BillMetaLinkedTable metaTable = this.billContext.getMetaTable(tableKey);
         List relations = this.billContext.getMapMetaData().getRelevantRelationAsSrc(tableKey);
         ArrayList columns = new ArrayList();
         if (relations != null) {
            for (MapMetaRelation relation : (List<MapMetaRelation>) relations) {
               MapMetaLinkedRelation metaRelation;
               DataMapPrimaryInfo primaryInfo;
               // Only relations whose push primary info reads from the table targetKey count. A column is added
               // once, and only if its field exists in the source table.
               if ((primaryInfo = (metaRelation = this.billContext.getMetaRelation(relation.getKey())).getPushPrimaryInfo()) != null && targetKey.equalsIgnoreCase(primaryInfo.primarySrcTableName)) {
                  String columnName;
                  if ((columnName = primaryInfo.getSrcFocusColumnName()) != null && !columns.contains(columnName) && metaTable.MetaFields.exists(primaryInfo.getSrcFocusFieldKey())) {
                     columns.add(columnName);
                  }
               }
            }
         }

         String joined = joinColumns(columns);
         this.columnCache.put(cacheKey, joined);
         return joined;
      }
   }

   private static String joinColumns(List columns) {
      if (columns == null) {
         return null;
      } else {
         String joined = "";

         // Example: [A, B] builds ,A,B before StringUtil.mid from index 1 is applied; an empty
         // list gives an empty string.
         for (String column : (List<String>) columns) {
            joined = joined + "," + column;
         }

         if (joined.length() > 0) {
            joined = StringUtil.mid(joined, 1);
         }

         return joined;
      }
   }

   public static BKRowSet updateSrcValues(BKRowSet source, BKRowSet target, String valueColumn) throws SQLException {
      BKRowSet result = target.deepClone();
      source.bkBeforeFirst();
      String status = result.getRowSetStatus();

      while(source.bkNext()) {
         // Only result rows that share the current source row's SrcID are visited and overwritten.
         result.setFilter("SrcID=" + source.bkGetInt("SrcID"));
         int srcBillId = source.bkGetInt("SrcBillID");
         // With no valueColumn, the focus value written is zero.
         BigDecimal focusValue = valueColumn == null ? BigDecimal.ZERO : source.bkGetBigDecimal(valueColumn);
         result.bkBeforeFirst();

         while(result.bkNext()) {
            result.bkUpdateInt("SrcBillID", srcBillId);
            result.bkUpdateBigDecimal("SrcFocusValue", focusValue);
         }
      }

      // Leaves source on its first row rather than before it. The status saved before the edits is
      // set back on the clone just before bkUpdateBatch.
      source.bkFirst();
      result.setRowSetStatus(status);
      result.bkUpdateBatch();
      return result;
   }
}
