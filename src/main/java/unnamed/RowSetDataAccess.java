/*
 * Gives a mapping process access to one row of one row set in a BillDocument. Each read, write or
 * evaluation first moves the row set to rowIndex with bkAbsolute, because the document's field
 * getters and setters and the evaluator work on the current row. Afterwards some methods restore
 * the saved row-set status and others move back to the first row. The column-index methods do
 * nothing, and exceptions caught from the document leave unchanged through rethrow.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess;
import com.vellelia.myerp.datamap.exp.IMapExpEval;
import com.vellelia.myerp.exp.ParseException;

import java.sql.SQLException;

public final class RowSetDataAccess implements IMapDataRowAccess {
   private int rowIndex = -1;
   private int rowSetIndex = -1;
   private BillDocument document = null;
   private IMapExpEval evaluator = null;
   private String relationKey = null;

   public RowSetDataAccess(BillDocument doc, int rowSetIndex, int rowIndex, IMapExpEval evaluator, String relationKey) {
      this.document = doc;
      this.rowSetIndex = rowSetIndex;
      this.rowIndex = rowIndex;
      this.evaluator = evaluator;
      this.relationKey = relationKey;
   }

   private RowSetDataAccess(BillDocument doc, int rowSetIndex, int rowIndex, IMapExpEval evaluator) {
      this.document = doc;
      this.rowSetIndex = rowSetIndex;
      this.rowIndex = rowIndex;
      this.evaluator = evaluator;
   }

   @Override
   public final void processRow() {
   }

   @Override
   public final Object getValueAt(String key, boolean useMeta) throws SQLException {
      try {
         BKRowSet rowSet = this.document.getRst(this.rowSetIndex);
         // Saves the row-set status before moving the cursor and restores it after the value is
         // read, so the caller's row-set state is kept on success.
         String oldFilter = rowSet.getRowSetStatus();
         rowSet.bkAbsolute(this.rowIndex);
         Object value;
         // Keys that are fields of the meta table are read from the current row; any other key is
         // passed to the evaluator as an expression.
         if(!this.document.getMetaTable().MetaFields.exists(key)) {
            value = this.evaluator.evaluate(key, "");
         } else {
            value = this.document.GetFieldValueByKey(key, useMeta);
         }

         rowSet.setRowSetStatus(oldFilter);
         return value;
      } catch (Throwable ex) {
         throw rethrow(ex);
      }
   }

   @Override
   public final Object getValueAt(int columnIndex, boolean useMeta) {
      return null;
   }

   @Override
   public final void setValueAt(String key, Object value) throws SQLException {
      try {
         BKRowSet rowSet = this.document.getRst(this.rowSetIndex);
         rowSet.bkAbsolute(this.rowIndex);
         this.document.SetFieldValueByKey(key, value);
         // Unlike getValueAt, this leaves the cursor on the first row instead of restoring the
         // saved status.
         rowSet.bkFirst();
      } catch (Throwable ex) {
         throw rethrow(ex);
      }
   }

   @Override
   public final void setValueAt(int columnIndex, Object value) {
   }

   /**
    * Writes to the first row that matches filter, not to rowIndex; if no row matches, nothing is
    * written, and the previous status is restored in both cases.
    */
   @Override
   public final void setValueAt(String key, Object value, String filter) throws SQLException {
      try {
         BKRowSet rowSet = this.document.getRst(this.rowSetIndex);
         String oldFilter = rowSet.getRowSetStatus();
         rowSet.setFilter(filter);
         if(rowSet.bkSize() > 0) {
            rowSet.bkFirst();
            this.document.SetFieldValueByKey(key, value);
         }

         rowSet.setRowSetStatus(oldFilter);
      } catch (Throwable ex) {
         throw rethrow(ex);
      }
   }

   @Override
   public final int getRowIndex() {
      return this.rowIndex;
   }

   /**
    * Evaluates against rowIndex and then moves the cursor back to the first row; exceptions pass
    * straight through because there is no catch here.
    */
   @Override
   public final Object evaluate(String expression) throws SQLException {
      BKRowSet rowSet = this.document.getRst(this.rowSetIndex);
      rowSet.bkAbsolute(this.rowIndex);
      Object result = this.evaluator.evaluate(expression, "");
      rowSet.bkFirst();
      return result;
   }

   @Override
   public final boolean evaluateCondition(String expression) throws ParseException, SQLException {
      BKRowSet rowSet = this.document.getRst(this.rowSetIndex);
      rowSet.bkAbsolute(this.rowIndex);
      boolean result = this.evaluator.evaluateBoolean(expression, "");
      rowSet.bkFirst();
      return result;
   }

   @Override
   public final void setRelationKey(String relationKey) {
      this.relationKey = relationKey;
   }

   @Override
   public final String getRelationKey() {
      return this.relationKey;
   }

   /**
    * Uses the private constructor and sets relationKey afterwards, giving the same state as the
    * public five-argument constructor.
    */
   public static synchronized RowSetDataAccess create(BillDocument doc, int rowSetIndex, int rowIndex, IMapExpEval evaluator, String relationKey) {
      RowSetDataAccess access = new RowSetDataAccess(doc, rowSetIndex, rowIndex, evaluator);
      access.relationKey = relationKey;
      return access;
   }

   @Override
   public final int getPrimaryID() throws SQLException {
      try {
         BKRowSet rowSet = this.document.getRst(this.rowSetIndex);
         String oldFilter = rowSet.getRowSetStatus();
         rowSet.bkAbsolute(this.rowIndex);
         BillMetaField pk = this.document.getMetaTable().getTablePropItemEx(this.rowSetIndex).GetPrimaryField();
         // A row set with no primary field yields 0 and returns before the saved status is
         // restored.
         if(pk == null) {
            return 0;
         }

         Object pkVal = this.document.GetFieldValueByObject(pk);
         rowSet.setRowSetStatus(oldFilter);
         return VarUtil.toInt(pkVal);
      } catch (Throwable ex) {
         throw rethrow(ex);
      }
   }

   /**
    * Casts to the inferred type parameter, which erases to Throwable, so checked exceptions leave
    * methods that do not declare them. The RuntimeException return type only lets callers write
    * throw rethrow(ex).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
