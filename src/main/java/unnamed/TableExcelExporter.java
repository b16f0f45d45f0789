/*
 * Writes the tables of a bill's linked metadata to an .xls workbook. A hidden index sheet lists
 * each named table as Primary or Detail, and each named table then gets its own sheet with a
 * header row of field keys and one row per database record. DictImporter supplies the table names,
 * the dictionary check, the field keys, the where clause, the key-to-ID map and the environment.
 * BillDataAgent wraps each query result and turns dictionary IDs into codes. export builds the
 * index, calls fillSheets, writes the file and reports success through its boolean result.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.exception.BKError;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public final class TableExcelExporter {
    private String fileName = null;
    private HSSFWorkbook workbook;
    private DictImporter tableData = null;

    public TableExcelExporter(BillMetaLinkedTable table, String fileName, Env env) {
        this(table, fileName, null, env);
    }

    private TableExcelExporter(BillMetaLinkedTable table, String fileName, Integer[] dictIndexs, Env env) {
        this.fileName = fileName;
        this.workbook = new HSSFWorkbook();
        // All later reads of the table, env, where clause and key map go through tableData.
        this.tableData = new DictImporter(table, null, env);
    }

    public final boolean export() {
        try {
            HSSFSheet sheet = this.workbook.createSheet("Tables");
            // Sheet state 1 hides the index sheet from normal view while keeping it in the file.
            this.workbook.setSheetHidden(this.workbook.getSheetIndex(sheet), 1);
            int rowNo = 0;
            // Table indexes are 1-based and run up to GetTableCount inclusive; tables with blank
            // names get no row, e.g. with tables 1 to 3 and table 2 unnamed, the index fills rows
            // 0 and 1 only.
            for (int i = 1; i < this.tableData.table.GetTableCount() + 1; i++) {
                if (!StringUtil.isBlankOrNull(this.tableData.getTableName(i))) {
                    HSSFRow row = sheet.createRow((short) rowNo);
                    HSSFCell cell = row.createCell((short) 0);
                    // Column 0 holds "Primary" for dictionary tables and "Detail" for the rest;
                    // column 1 holds the table name.
                    if (this.tableData.isDictTable(i)) {
                        cell.setCellValue(new HSSFRichTextString("Primary"));
                    } else {
                        cell.setCellValue(new HSSFRichTextString("Detail"));
                    }
                    HSSFCell nameCell = row.createCell((short) 1);
                    String iemName = this.tableData.getTableName(i);
                    nameCell.setCellValue(new HSSFRichTextString(iemName));
                    rowNo++;
                }
            }
            fillSheets();
            FileOutputStream fOut = null;
            try {
                // The suffix is checked on the trimmed name and appended when missing, e.g.
                // "report" becomes "report.xls"; every later use trims the name again.
                if (!this.fileName.trim().endsWith(".xls")) {
                    this.fileName += ".xls";
                }
                fOut = new FileOutputStream(this.fileName.trim());
                this.workbook.write(fOut);
            } catch (Throwable th) {
                if (fOut != null) {
                    fOut.close();
                }
                throw th;
            }
            fOut.close();
            // In web middle-tier mode, the written file is also passed to
            // AttachmentUtil.writeWebCommand.
            if (App.isWebMid()) {
                AttachmentUtil.writeWebCommand(new File(this.fileName.trim()));
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private void fillSheets() {
        for (int i = 1; i < this.tableData.table.GetTableCount() + 1; i++) {
            try {
                if (!StringUtil.isBlankOrNull(this.tableData.getTableName(i))) {
                    int tableIndex = i;
                    String iemName = this.tableData.getTableName(tableIndex);
                    // Each named table gets a sheet titled with its table name.
                    HSSFSheet sheet = this.workbook.createSheet(iemName);
                    String dbColumn = "";
                    String colNames = null;
                    String tableName = this.tableData.getTableName(tableIndex);
                    int dbLocateion = tableIndex;
                    // Only fields whose DB location equals this table index and that have a column
                    // name are selected; e.g. columns A and B of table T give "SELECT A,B FROM T"
                    // once the trailing comma is removed.
                    for (BillMetaField field : this.tableData.table.MetaFields.values()) {
                        if (field.getDBLocation() == dbLocateion && !StringUtil.isBlankOrNull(field.getDBColumnName())) {
                            dbColumn = dbColumn + field.getDBColumnName() + ",";
                        }
                    }
                    String selectColumns = BillDataAgent.removeTrailingComma(dbColumn);
                    if (!StringUtil.isBlankOrNull(tableName) && !StringUtil.isBlankOrNull(selectColumns)) {
                        colNames = "SELECT " + selectColumns + " FROM " + tableName;
                    }
                    // The where clause is appended after a space, and only when a query was built.
                    if (colNames != null && this.tableData.whereClause != null) {
                        colNames = colNames + " " + this.tableData.whereClause;
                    }
                    BKRowSet rowSet = null;
                    // Without selectable columns there is no query and no agent, so the sheet
                    // stays empty.
                    if (!StringUtil.isBlankOrNull(colNames)) {
                        rowSet = BKMSysBase.SysDBQuery_DBQuery(colNames, false, this.tableData.env);
                    }
                    BillDataAgent agent = null;
                    if (rowSet != null) {
                        agent = new BillDataAgent(this.tableData.table, rowSet, tableIndex, this.tableData.keyToID, this.tableData.env);
                    }
                    if (agent != null) {
                        HSSFRow row = sheet.createRow(0);
                        Object[] fieldKeys = this.tableData.getNonKeyFieldKeys(tableIndex);
                        int fOffset = 0;
                        // Detail tables get an extra "Code" column 0, which shifts the field
                        // columns right by one.
                        if (!this.tableData.isDictTable(tableIndex)) {
                            fOffset = 1;
                            HSSFCell codeHeaderCell = row.createCell((short) 0);
                            codeHeaderCell.setCellValue(new HSSFRichTextString("Code"));
                        }
                        for (int k = 0; k < fieldKeys.length; k++) {
                            HSSFCell cell = row.createCell((short) (k + fOffset));
                            cell.setCellValue(new HSSFRichTextString((String) fieldKeys[k]));
                        }
                        int rowsIndex = 0;
                        while (true) {
                            // Record positions in the row set are 1-based and sheet row 0 is the
                            // header, so record n goes to sheet row n.
                            if (rowsIndex >= agent.rowSet.bkSize()) {
                                break;
                            }
                            HSSFRow rowValue = sheet.createRow(rowsIndex + 1);
                            agent.rowSet.bkAbsolute(rowsIndex + 1);
                            if (!this.tableData.isDictTable(tableIndex)) {
                                fOffset = 1;
                                HSSFCell cellCode = rowValue.createCell((short) 0);
                                String billKey = "";
                                // The Code cell holds the bill key for the row's bill ID; an ID of
                                // 0 or less, or no property item, leaves an empty string.
                                BillMetaTablePropItem propItem = agent.linkedTable.getTablePropItem(agent.tableIndex);
                                if (propItem != null) {
                                    String billIDField = propItem.getBillIDField().DBColumnName;
                                    int billID = agent.rowSet.bkGetInt(billIDField);
                                    if (billID > 0) {
                                        billKey = BillKey2ID.getBillKeyByID(billID);
                                    }
                                }
                                cellCode.setCellValue(new HSSFRichTextString(billKey));
                            }
                            int columnNo = 0;
                            while (columnNo < fieldKeys.length) {
                                HSSFCell cellColumnType = rowValue.createCell((short) (columnNo + fOffset));
                                String fieldKey = (String) fieldKeys[columnNo];
                                int fieldIndex = agent.getFieldIndex(fieldKey);
                                // An out-of-range field index or a blank column name throws
                                // BKError, which stops fillSheets and makes export return false.
                                if (fieldIndex < 0 || fieldIndex >= agent.metaFields.Count()) {
                                    throw new BKError("Field索引边界错误！");
                                }
                                BillMetaField metaField = agent.metaFields.Item(fieldIndex);
                                String columnName = metaField.DBColumnName;
                                if (StringUtil.isBlankOrNull(columnName)) {
                                    throw new BKError("域对应数据库字段为空");
                                }
                                String value = null;
                                // Dictionary fields with both an item key and a prop key show
                                // codes instead of IDs: multi-ID columns go through idsToCodes,
                                // single IDs through getDictionaryCode, and any other field type
                                // leaves the value null.
                                if (metaField.ControlType == EControlType.etDICTIONARY && !StringUtil.isBlankOrNull(metaField.getItemKey()) && !StringUtil.isBlankOrNull(metaField.getItemPropKey())) {
                                    if (metaField.FieldType == EBillFieldType.ebftMultiItemID) {
                                        String ids = agent.rowSet.bkGetString(columnName);
                                        value = agent.idsToCodes(metaField.getItemKey(), ids);
                                    } else if (metaField.FieldType == EBillFieldType.ebftItemID) {
                                        int itemID = agent.rowSet.bkGetInt(columnName);
                                        value = agent.getDictionaryCode(metaField.getItemKey(), itemID);
                                    }
                                } else {
                                    value = agent.rowSet.bkGetString(columnName);
                                }
                                // A blank value leaves the created cell without content.
                                if (!StringUtil.isBlankOrNull(value)) {
                                    cellColumnType.setCellValue(new HSSFRichTextString(value));
                                }
                                columnNo++;
                            }
                            rowsIndex++;
                        }
                    }
                }
            } catch (Throwable th) {
                // The throwable passes on unchanged, so checked exceptions reach export's catch
                // without a throws clause.
                throw sneakyThrow(th);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any throwable is thrown as it is and the method never
        // returns normally.
        throw (T) thrown;
    }
}
