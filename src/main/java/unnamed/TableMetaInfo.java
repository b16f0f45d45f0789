/*
 * Plain holder for one table's key, caption, type and source; each public field starts as null.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;

/**
 * Metadata for a single table.
 */
public final class TableMetaInfo {
    public String tableKey = null;
    public String tableCaption = null;
    public EBillTableType tableType = null;
    public String tableSource = null;
}
