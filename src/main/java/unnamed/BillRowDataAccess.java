package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.GridAndRows;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess;

import java.sql.SQLException;

import lombok.SneakyThrows;

/** <p>A simple service to read and write values from/into the specified <code>BillViewer</code>
 *  instance and grid/row.</p>
 */
public final class BillRowDataAccess implements IMapDataRowAccess {
    /**
     * A gridIndex of -1 means record level; getPrimaryID then returns the bill ID instead of a row
     * field.
     */
    private int rowIndex = -1;
    private int gridIndex = -1;
    private boolean dirty = false;
    private BillViewer viewer = null;
    private String relationKey = null;

    /** <p>Initializes with the specified <code>BillViewer</code> instance.</p>
     */
    public BillRowDataAccess(BillViewer billViewer, int grid, int row, String field) {
       super();
       viewer = billViewer;
       gridIndex = grid;
       rowIndex = row;
       relationKey = field;
    }
    
    /**
     * relationKey stays null here; create sets it right after.
     */
    private BillRowDataAccess(BillViewer billViewer, int grid, int row) {
        super();
        viewer = billViewer;
        gridIndex = grid;
        rowIndex = row;
     }
    
    public final Object getValueAt(int field, boolean isFormula) {
    	return null;
    }
    
    /* (non-Javadoc)
     * @see com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess#getValueAt(String, boolean)
     */
    @SneakyThrows
    public final Object getValueAt(String field, boolean isFormula) throws SQLException {
        Object ret = null;
        // update records that a value was already obtained. If it stays false, the field is
        // evaluated as a UI expression.
        boolean update = false;

        // Setup the active grid/row first.
        GridAndRows grid = viewer.setActiveGridAndRow(gridIndex, rowIndex);

            // FIELD
            boolean hasField = viewer.getMetaTable().MetaFields.exists(field);
            if (hasField) {
                BillMetaField f = viewer.getMetaTable().MetaFields.Item(field);
                // Only meta fields with no UI location are read from the row set. Fields placed in
                // the UI fall through to the expression path.
                if (f.getUILocation() == EBillFieldLocation.ebflNone) {
                    if (gridIndex >= 0) {
                        // 设置bookmark
                        BKBookmark mark = viewer.getBookMark();

                        // With no bookmark, or on a fixed or subtotal row, nothing is read here
                        // and the expression path is used.
                        if ((mark != null) && !mark.isFixRow() && !mark.isSubTotal()) {
                            // 从正确的rst取值，而不是没有负数据的默认rst
                            BKRowSet rst = viewer.getBillDoc().getRst(f.getDBLocation());
                            // The row-set status is saved before setBookMark and put back after
                            // the read, so positioning for this read leaves it unchanged.
                            String status = rst.getRowSetStatus();
                            rst.setBookMark(mark);
                            ret = rst.bkGetObject(f.getDBColumnName());
                            rst.setRowSetStatus(status);
                            
                            update = true;
                        }
                    } else {
                        // 不在grid中, 直接从rst取值
                        ret = viewer.getBillDoc().getRst(f.getDBLocation())
                                    .bkGetObject(f.getDBColumnName());
                        // Outside a grid, the row set's current row is read without repositioning.
                        update = true;
                    }
                }
            } else if (gridIndex >= 0) {
                // 在grid，取UI表达式值
                BKBookmark mark = viewer.getBookMark();

                if ((mark != null) && !mark.isFixRow() && !mark.isSubTotal()) {
                    // 从正确的rst取值，而不是没有负数据的默认rst
                    int tableIndex = viewer.getMetaTable().GetTableIndexByGridIndex(gridIndex);
                    BKRowSet rst = viewer.getBillDoc().getRst(tableIndex);
                    String status = rst.getRowSetStatus();
                    rst.setBookMark(mark);
                    ret = viewer.evaluateUIExp(field);
                    rst.setRowSetStatus(status);
                    update = true;
                }
            }

        // Otherwise evaluate as a UI expression.
        if (!update) {
            ret = viewer.evaluateUIExp(field);
        }
        
        // Restore the active grid/row.
        viewer.restoreActiveGridAndRows(grid);
        return ret;
    }

    public final void setValueAt(int index, Object value) {
    }

    /* (non-Javadoc)
     * @see com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess#setValueAt(String, Object)
     */
    @SneakyThrows
    public final void setValueAt(String field, Object value) {
        // Setup the active grid/row first.
        GridAndRows grid = viewer.setActiveGridAndRow(gridIndex, rowIndex);

        // Will work very well, even on non-Meta fields.
        viewer.setValue(field, /* updateUI */ true, /* fireEvent */ false, value);
        // Marks the row so that processRow does its work.
        dirty = true;
        
        // Restore the active grid/row.
        viewer.restoreActiveGridAndRows(grid);
    }
    
    public final void setValueAt(String field, Object valueFormat,String valueString) {
    }

    /* (non-Javadoc)
     * @see com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess#getRowIndex()
     */
    public final int getRowIndex() {
        return rowIndex;
    }

    public final void setRelationKey(String field) {
    	this.relationKey = field;
    }

    /* (non-Javadoc)
     * @see com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess#getRelationKey()
     */
    public final String getRelationKey() {
        return this.relationKey;
    }

    /** <p>Creates an access for the specified grid/row with the given relation key.</p>
     */
    public static synchronized BillRowDataAccess create(BillViewer viewer, int gridIndex, int rowIndex, String mapField)
    {
        // Same as the public constructor with mapField as the relation key.
        BillRowDataAccess access = new BillRowDataAccess(viewer, gridIndex, rowIndex);
        access.setRelationKey(mapField);
        
        return access;
    }

    /* (non-Javadoc)
     * @see com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess#evaluateCondition(String)
     */
    public final boolean evaluateCondition(String expression) throws SQLException {
        // Evaluate first
        Object result = evaluateExpression(expression, true);
        
        // Return a boolean.
        return VarUtil.toBoolean(result);
    }

    /* (non-Javadoc)
     * @see com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess#processRow()
     */
    @SneakyThrows
    public final void processRow() {
        if (!dirty) return;

        // Record-level access, and a row index of 0 or less, return here with dirty still set.
        if (gridIndex < 0 || rowIndex <= 0) {
            // Record level -- no coupling method in UI, to process.
            return;
        }

        // Setup the active grid/row.
        GridAndRows grid = viewer.setActiveGridAndRow(gridIndex, rowIndex);
        
        // Update all the fields of this row, in case any of them are changed by user's operations.
        viewer.getBillUIForm().processRow();
        
        // Restore the active grid/row.
        viewer.restoreActiveGridAndRows(grid);
        
        // Clear the dirty flag !
        dirty = false;
    }

    /* (non-Javadoc)
     * @see com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess#getPrimaryID()
     */
    @SneakyThrows
    public final int getPrimaryID() throws SQLException {
        BillMetaField f = null;

        // Test if a record level access.
        if (gridIndex == -1) {
            // Read its ID directly from the core-set.
            return viewer.getBillDoc().getBillID();
        }
        
        BillMetaLinkedTable metaTable = viewer.getMetaTable();
        int idx = metaTable.GetTableIndexByGridIndex(gridIndex);

        // The ID goes through getValueAt, so it follows the same row-set or expression path.
        // Without a primary field the result is 0.
        if ((f = metaTable.getTablePropItemEx(idx).GetPrimaryField()) != null) {
            return VarUtil.toInt(getValueAt(f.getKey(), false));
        }

        return 0;
    }

    /* (non-Javadoc)
     * @see com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess#evaluate(String)
     */
    public final Object evaluate(String formula) throws SQLException {
        // Plain evaluation, as opposed to the boolean path used by evaluateCondition.
        return evaluateExpression(formula, false);
    }

    /** <p>Evaluates the specified <code>expression</code> under this row.</p>
     */
    @SneakyThrows
    private Object evaluateExpression(String exp, boolean bool) throws SQLException {
        // A blank or null expression returns null without touching the active grid or row.
        Object ret = null;

        // Empty.
        if (StringUtil.isBlankOrNull(exp)) return ret;

        // Setup the active grid/row first.
        boolean exists = false;
        // The current grid and rows are captured before moving, so they can be restored
        // afterwards.
        GridAndRows grid = viewer.getActiveGridAndRows();
        
        viewer.setActiveGridRow(gridIndex, rowIndex);
        
        if (gridIndex >= 0) {
            // 设置bookmark , for 非核心维表（带rowIndex）下的字段取值
            BKBookmark mark = viewer.getBookMark();

            if ((mark != null) && !mark.isFixRow() && !mark.isSubTotal()) {
                // 设置新的rowIndex
                int tableIndex = viewer.getMetaTable().GetTableIndexByGridIndex(gridIndex);
                BKRowSet rst = viewer.getBillDoc().getRst(tableIndex);
                String old = rst.getRowSetStatus();
                rst.setBookMark(mark);
                // bool chooses evaluateBoolean; evaluateCondition still converts the result with
                // VarUtil.toBoolean.
                ret = (bool) ? viewer.evaluateBoolean(exp, "") : viewer.evaluate(exp, "");
                rst.setRowSetStatus(old);
                exists = true;
            }
        }

        // Used when gridIndex is negative or no usable bookmark exists. Evaluation then runs
        // without repositioning the row set.
        if (!exists) {
            ret = (bool) ? viewer.evaluateBoolean(exp, "") : viewer.evaluate(exp, "");
        }
        
        // Restore the active grid/row.
        viewer.restoreActiveGridAndRows(grid);
        
        return ret;
    }
}
