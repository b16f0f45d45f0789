package unnamed;

import java.util.Comparator;

/**
 * Orders connections by the table index of their source field's table. Within the same table, it
 * orders by the field's position in that table's columns.
 */
final class OrderByTableComparator implements Comparator{
	OrderByTableComparator(EntityEditor op) {}
      @Override
      public final int compare(Object paramObject1, Object paramObject2)
      {
        EntityConnection localEntityConnection1 = (EntityConnection)paramObject1;
        EntityConnection localEntityConnection2 = (EntityConnection)paramObject2;

        BillFieldNode localBillFieldNode1 = localEntityConnection1.from;
        EntityTableFigure localEntityTableFigure1 = (EntityTableFigure)localBillFieldNode1.getParent();

        BillFieldNode localBillFieldNode2 = localEntityConnection2.from;
        EntityTableFigure localEntityTableFigure2 = (EntityTableFigure)localBillFieldNode2.getParent();

        int i = localEntityTableFigure1.tableData.getTableIndex();
        int j = localEntityTableFigure2.tableData.getTableIndex();
        // Returns only 1 or 0, so a smaller first key gives the same result as an equal one.
        if (i > j)
          return 1;
        if (i == j) {
          int k = localEntityTableFigure1.columns.indexOf(localBillFieldNode1);
          int m = localEntityTableFigure2.columns.indexOf(localBillFieldNode2);
          if (k > m)
            return 1;
        }
        return 0;
      }
    }
