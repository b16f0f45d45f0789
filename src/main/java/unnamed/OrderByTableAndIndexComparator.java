package unnamed;

import java.util.Comparator;

/**
 * Returns 1 when the first connection's source table has the higher table index, or else when its
 * source field sits later in its own table's columns. Otherwise it returns 0, never a negative
 * value.
 */
final class OrderByTableAndIndexComparator implements Comparator{
    OrderByTableAndIndexComparator(EntityEditor op) {}
    @Override
    public final int compare(Object paramObject1, Object paramObject2)
    {
      EntityConnection localEntityConnection1 = (EntityConnection)paramObject1;
      EntityConnection localEntityConnection2 = (EntityConnection)paramObject2;

      BillFieldNode localBillFieldNode1 = localEntityConnection1.from;
      EntityTableFigure localEntityTableFigure1 = (EntityTableFigure)localBillFieldNode1.getParent();

      BillFieldNode localBillFieldNode2 = localEntityConnection2.from;
      EntityTableFigure localEntityTableFigure2 = (EntityTableFigure)localBillFieldNode2.getParent();

      // indexOf gives -1 for a field node that is not in its table's columns.
      int i = localEntityTableFigure1.columns.indexOf(localBillFieldNode1);
      int j = localEntityTableFigure2.columns.indexOf(localBillFieldNode2);
      if (localEntityTableFigure1.tableData.getTableIndex() > localEntityTableFigure2.tableData.getTableIndex())
        return 1;
      if (i > j) {
        return 1;
      }
      return 0;
    }
  }
