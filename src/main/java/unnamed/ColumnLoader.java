/*
 * Builds and keeps a list of FieldDescriptor2 columns for one table, gathered from a formula, a
 * SELECT text, the database's column list or bill metadata. loadColumns picks the source from the
 * table name; the SELECT and database paths mark what they find hidden, while loadMetaColumns
 * marks its columns read-only and sets their caption and type. refreshColumns drops the hidden,
 * non-read-only columns and reloads from tableProp, which must be set first. Duplicate checks use
 * findColumn, which searches this.columns even when another vector is passed in.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;

import java.util.Vector;

public final class ColumnLoader {
   public String caption = "";
   public BillMetaTablePropItem tableProp = null;
   public Vector columns = null;

   public ColumnLoader(String caption) {
      this.caption = caption;
      this.columns = new Vector();
   }

   public final void refreshColumns() {
      // Walks backwards so that removing entry i does not shift entries still to be visited;
      // read-only columns and those typed as bill ID or detail ID survive and are found again by
      // the reload.
      for(int i = this.columns.size() - 1; i >= 0; --i) {
         FieldDescriptor2 hf = (FieldDescriptor2)this.columns.get(i);
         if (hf.hidden && !hf.readOnly && hf.fieldType != EBillFieldType.ebftBillID && hf.fieldType != EBillFieldType.ebftBillDtlID) {
            this.columns.remove(i);
         }
      }

      this.loadColumns(this.tableProp.TableName, this.columns);
   }

   /**
    * Forgets every column, so the next refreshColumns loads the table afresh.
    */
   public final void reset() {
      this.columns.clear();
   }

   /**
    * A blank name returns true, as there is nothing to load. A formula is reduced to its quoted or
    * braced text and parsed as a SELECT whose result is ignored, so that path returns true; other
    * text containing SELECT is parsed directly; anything else is read from the database as a table
    * name. All parsing works on the upper-cased name.
    */
   public final boolean loadColumns(String tableName, Vector columns) {
      boolean ok = true;
      if (StringUtil.isBlankOrStrNull(tableName)) {
         return true;
      } else {
         String upperName = tableName.toUpperCase();
         if (BillNormal.IsFormula(tableName)) {
            // collect the quoted and braced parts of the formula
            String selectStr = "";
            // Drops the first character, then appends to selectStr, with no separator, the text
            // between an unescaped double quote and the next unescaped one, or between '{' and
            // '}'; a backslash escapes only the character after it. For example "SELECT A FROM T"
            // (quotes included) yields SELECT A FROM T.
            tableName = upperName.substring(1);
            int length = tableName.length();
            boolean tmpStep = false;
            boolean bFormula = false;
            boolean bTrans = false;

            for(int i = 0; i < length; ++i) {
               char c = tableName.charAt(i);
               if (c == '"' && !bTrans) {
                  tmpStep = true;
               }

               if (c == '{') {
                  bFormula = true;
               }

               if (c == '\\') {
                  bTrans = true;
               } else {
                  bTrans = false;
               }

               if (tmpStep || bFormula) {
                  // Steps past the opening quote or brace; the outer loop's increment then skips
                  // the closer. An unclosed piece runs to the end and is not added.
                  ++i;
                  int start = i;

                  while(i < length) {
                     c = tableName.charAt(i);
                     if (c == '\\') {
                        bTrans = true;
                     } else {
                        bTrans = false;
                     }

                     if (c == '"' && !bTrans && tmpStep || c == '}' && bFormula) {
                        selectStr = selectStr + tableName.substring(start, i);
                        tmpStep = false;
                        bFormula = false;
                        break;
                     }

                     ++i;
                  }
               }
            }

            this.parseSelectColumns(selectStr, columns);
         } else if (upperName.indexOf("SELECT") >= 0) {
            ok = this.parseSelectColumns(upperName, columns);
         } else {
            ok = this.loadColumnsFromDb(upperName, columns);
         }

         return ok;
      }
   }

   private boolean loadColumnsFromDb(String tableName, Vector columns) {
      // Reads the database only in designer runs; otherwise returns false without touching
      // columns.
      if (!DataConstant.isDesignerRun) {
         return false;
      } else {
         tableName = tableName.trim();

         try {
            // WHERE 1=2 matches no rows, so the query returns only the column layout; a null
            // result counts as failure.
            String sql = String.format("SELECT * FROM  %s WHERE 1=2", tableName.toUpperCase());
            BKRowSet rowSet;
            if ((rowSet = BKMSysBase.SysDBQuery_DBQueryNoException(sql, App.getGlobalEnv())) == null) {
               return false;
            }

            // Rowset columns are 1-based. Only newly added columns get a type from the code
            // switch, and a code not listed leaves fieldType null; every column seen, new or old,
            // is marked hidden.
            for(int i = 0; i < rowSet.getColumnCount(); ++i) {
               String columnName = rowSet.getColumnName(i + 1);
               FieldDescriptor2 hf;
               if ((hf = this.findColumn(columnName)) == null) {
                  hf = new FieldDescriptor2(columnName);
                  columns.add(hf);
                  int columnType = rowSet.getColumnType(i + 1);
                  EBillFieldType fieldType = null;
                  switch(columnType) {
                  case -1:
                  case 1:
                  case 12:
                     fieldType = EBillFieldType.ebftVarchar;
                     break;
                  case -5:
                  case 4:
                  case 5:
                     fieldType = EBillFieldType.ebftInt;
                     break;
                  case 2:
                  case 3:
                  case 6:
                  case 7:
                  case 8:
                     fieldType = EBillFieldType.ebftDecimal;
                     break;
                  case 91:
                  case 92:
                  case 93:
                     fieldType = EBillFieldType.ebftDate;
                  }

                  hf.fieldType = fieldType;
               }

               hf.hidden = true;
            }

            return true;
         } catch (Throwable e) {
            e.printStackTrace();
            return false;
         }
      }
   }

   /**
    * Searches SELECT and FROM case-sensitively, so it relies on the upper-case text both callers
    * pass.
    */
   private boolean parseSelectColumns(String sql, Vector columns) {
      int selectPos = sql.indexOf("SELECT");
      int fromPos = sql.indexOf("FROM");
      if (selectPos < 0 || fromPos < 0) {
         return false;
      } else {
         String fields = "";
         int fcount = 0;

         int i;
         // Keeps the characters between SELECT and the top-level FROM, dropping parenthesized
         // parts with their parentheses; a FROM met inside parentheses moves fromPos to the next
         // FROM, and none left means false. SELECT A.ID, COUNT(X) AS N, NAME FROM T keeps ' A.ID,
         // COUNT AS N, NAME '.
         for(i = selectPos + 6; i < fromPos || fcount > 0; ++i) {
            char c = sql.charAt(i);
            if (c == '(') {
               ++fcount;
            }

            if (c == ')') {
               --fcount;
            }

            if (fcount == 0 && c != ')') {
               fields = fields + c;
            }

            if (i > fromPos && fcount > 0) {
               fromPos = sql.indexOf("FROM", fromPos + 1);
               if (fromPos < 0) {
                  return false;
               }
            }
         }

         // Each item is named by the text after ' AS ', else after the first dot, else its last
         // space-separated word: the example gives ID, N and NAME. Blank names and * are skipped,
         // known names reused, and each named column marked hidden.
         String[] columnNames = fields.split(",");
         int count = columnNames.length;

         for(i = 0; i < count; ++i) {
            columnNames[i] = columnNames[i].trim();
            String columnName;
            if (columnNames[i].indexOf(" AS ") >= 0) {
               columnName = columnNames[i].substring(columnNames[i].indexOf(" AS ") + 4);
            } else if (columnNames[i].indexOf(".") >= 0) {
               columnName = columnNames[i].substring(columnNames[i].indexOf(".") + 1);
            } else if (columnNames[i].lastIndexOf(32) > 0) {
               columnName = columnNames[i].substring(columnNames[i].lastIndexOf(" ") + 1);
            } else {
               columnName = columnNames[i];
            }

            if (!StringUtil.isBlankOrStrNull(columnName = columnName.trim()) && !columnName.equalsIgnoreCase("*")) {
               FieldDescriptor2 hf;
               if ((hf = this.findColumn(columnName)) == null) {
                  hf = new FieldDescriptor2(columnName);
                  columns.add(hf);
               }

               hf.hidden = true;
            }
         }

         return true;
      }
   }

   /**
    * Takes each meta field stored at tableProp's table index that has a DB column; being read-only
    * keeps it through refreshColumns.
    */
   public final boolean loadMetaColumns(BillMetaLinkedTable table, Vector columns) {
      int tableIndex = this.tableProp.getTableIndex();

      for (BillMetaField field : table.MetaFields.values()) {
         if (field.getDBLocation() == tableIndex && !StringUtil.isBlankOrStrNull(field.DBColumnName)) {
            FieldDescriptor2 hf;
            if ((hf = this.findColumn(field.DBColumnName)) == null) {
               hf = new FieldDescriptor2(field.DBColumnName);
               columns.add(hf);
            }

            hf.fieldType = field.FieldType;
            hf.caption = field.Caption;
            hf.readOnly = true;
         }
      }

      return true;
   }

   /**
    * Returns null past the end instead of throwing.
    */
   public final FieldDescriptor2 getColumn(int nIndex) {
      return nIndex >= this.columns.size() ? null : (FieldDescriptor2)this.columns.get(nIndex);
   }

   public final FieldDescriptor2 findColumnByType(EBillFieldType ftype) {
      for(int i = 0; i < this.columns.size(); ++i) {
         FieldDescriptor2 hf = (FieldDescriptor2)this.columns.get(i);
         if (hf.fieldType == ftype) {
            return (FieldDescriptor2)this.columns.get(i);
         }
      }

      return null;
   }

   /**
    * Compares ignoring case and keeps scanning, so among duplicate names the last match wins; null
    * when none matches.
    */
   public final FieldDescriptor2 findColumn(String cname) {
      FieldDescriptor2 fd = null;

      for(int i = 0; i < this.columns.size(); ++i) {
         FieldDescriptor2 field = (FieldDescriptor2)this.columns.get(i);
         if (cname.equalsIgnoreCase(field.name)) {
            fd = (FieldDescriptor2)this.columns.get(i);
         }
      }

      return fd;
   }

   /**
    * Adds only a non-blank name not yet present, returning whether it was added.
    */
   public final boolean addColumn(String cname, EBillFieldType ft) {
      if (!StringUtil.isBlankOrStrNull(cname)) {
         if (this.findColumn(cname) == null) {
            FieldDescriptor2 fd = new FieldDescriptor2(cname, ft, Boolean.valueOf(false));
            this.columns.add(fd);
            return true;
         }
      }
      return false;
   }

   public final void updateColumnType(BillMetaField metaField) {
      FieldDescriptor2 fd;
      if ((fd = this.findColumn(metaField.DBColumnName)) != null) {
         fd.fieldType = metaField.FieldType;
      }

   }

   @Override
   public final String toString() {
      return "表" + this.caption + " " + this.tableProp.TableName;
   }
}
