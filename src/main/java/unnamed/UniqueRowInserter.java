/*
 * A server-side function that inserts one row into a bill table's first physical table and refuses
 * the insert when a chosen field's value already exists. The parameters are the table key, the
 * index of the unique field within the key list, a colon-separated field key list, and then one
 * value per field. The new row is saved through the save-by-ID operation.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationSaveByID;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.dispatch.TransUtil;

public final class UniqueRowInserter implements IMidFunctionImpl {
    private UniqueRowInserter(MidFunction pMidFunction) {
    }

    public UniqueRowInserter(MidFunction pMidFunction, byte unused) {
        this(pMidFunction);
    }

    @Override
    public final Object eval(final MBillContext pContext, String pFullFuncName, Object[] pActualParams) throws Throwable {
        String tableKey = pActualParams[0] == null ? "" : ("" + pActualParams[0]);
        // -1, or a null parameter, turns off the uniqueness check.
        int indexOfUniVal = pActualParams[1] == null ? -1 : VarUtil.toInt(pActualParams[1]);
        String fieldKeys = pActualParams[2] == null ? "" : ("" + pActualParams[2]);
        String[] fieldKeyArr = fieldKeys.split(":");

        // For example, the parameters T, 0, "code:name", "A01", "Alpha" give two keys and two
        // values. An empty key list still splits into one key, so it needs exactly one value.
        Object[] fieldVals = new Object[pActualParams.length - 3];
        if (fieldKeyArr.length != fieldVals.length) {
            throw new RuntimeException(" 字段数与值个数不一直 " + pFullFuncName);
        }

        for (int i = 3; i < pActualParams.length; ++i) {
            fieldVals[i - 3] = pActualParams[i];
        }

        BillMetaLinkedTable linkedTable = pContext.getBillMetaData().MetaTables.Item(tableKey).getLinkedTable();
        BKRowSet rowSet = insertCheckedRow(pContext, linkedTable, indexOfUniVal, fieldKeyArr, fieldVals);

        BKRowSet[] rowSetArr = new BKRowSet[1];
        rowSetArr[0] = rowSet;
        OperationSaveByID.saveByID(pContext, tableKey, new RefParameter(rowSetArr));

        return true;
    }

    private static BKRowSet insertCheckedRow(MBillContext pContext, BillMetaLinkedTable pLinkedTable, int indexOfUniVal, String[] fieldKeyArr, Object[] fieldVals) throws Throwable {
        BKRowSet rowSet = new BKRowSet();
        // Only property item 1 is used, so both the uniqueness query and the insert target that
        // physical table.
        BillMetaTablePropItem propItem = pLinkedTable.getTablePropItem(1);
        String tableName = propItem.TableName;
        // This condition is never true and returns no rows, so without a unique index the check
        // always passes and the empty result set is used for the insert.
        String sql = "SELECT * FROM " + tableName + " WHERE 1!=1";
        if (indexOfUniVal != -1) {
            // quotes in the value are doubled so it stays a single SQL literal
            String uniColumnName = propItem.getMetaFields().Item(fieldKeyArr[indexOfUniVal]).DBColumnName;
            String condition = uniColumnName + " = '" + String.valueOf(fieldVals[indexOfUniVal]).replace("'", "''") + "'";
            sql = "SELECT * FROM " + tableName + " WHERE " + condition + UtilSQL.pCorpID(pContext.getEnv(), propItem);
        }

        rowSet = pContext.getDBM().getResultSet(sql);
        boolean hasRecord = rowSet.bkFirst();
        // A hit is only possible when the unique field was queried, so the index used in the
        // message is valid here. The row set is closed before the error is thrown.
        if (hasRecord) {
            rowSet.close();
            throw new BKError(33333, tableName, TransUtil.T(pContext.getEnv(), "The Field #") + fieldKeyArr[indexOfUniVal] + TransUtil.T(pContext.getEnv(), "# can not repeat"));
        }

        // The insert goes into the same row set that ran the query, and values are matched to
        // field keys by position.
        rowSet.bkInsertRow();
        for (int i = 0; i < fieldKeyArr.length; ++i) {
            String columnName = propItem.getMetaFields().Item(fieldKeyArr[i]).DBColumnName;
            rowSet.bkUpdateObject(columnName, fieldVals[i]);
        }

        return rowSet;
    }
}
