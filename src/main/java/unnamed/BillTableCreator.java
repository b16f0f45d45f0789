/*
 * Shape command that makes the graph node for a migration table. createShape returns a
 * MigrationSourceMarker when the inherited type is 0, and otherwise a MigrationTableNode built
 * with the stored table type.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;

/**
 * 按类型创建迁移表图形节点。
 */
public final class BillTableCreator extends ShapeCommand {
    private EBillTableType tableType = null;

    public BillTableCreator(
            final GraphScrollPane2 canvas
            , final String name
            , final String key
            , final  int x
            , final  int y
            , final int type
            , final EBillTableType tableType
    ) 
    {
        super(canvas, name, key, x, y, type);
        this.tableType = tableType;
    }

    @Override
    public final RoundedBoxNode createShape() {
        LengthBase node;
        // Only 0 is singled out; any other value, for example 1 or -1, produces a table node.
        if (this.type == 0) {
            node = new MigrationSourceMarker();
        } else {
            node = new MigrationTableNode(this.tableType);
        }
        return node;
    }
}
