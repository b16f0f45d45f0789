package unnamed;

import java.util.Comparator;

/**
 * Returns 1 when the first connection's source table has the higher table index, or else when its
 * source field sits later in its own table's columns. It returns -1 in the reverse cases, and 0
 * when both the table index and the column position are equal.
 */
final class OrderByTableAndIndexComparator implements Comparator{
    OrderByTableAndIndexComparator(EntityEditor op) {}
    @Override
    public final int compare(Object o1, Object o2)
    {
      EntityConnection conn1 = (EntityConnection)o1;
      EntityConnection conn2 = (EntityConnection)o2;

      BillFieldNode field1 = conn1.from;
      EntityTableFigure table1 = (EntityTableFigure)field1.getParent();

      BillFieldNode field2 = conn2.from;
      EntityTableFigure table2 = (EntityTableFigure)field2.getParent();

      // indexOf gives -1 for a field node that is not in its table's columns.
      int index1 = table1.columns.indexOf(field1);
      int index2 = table2.columns.indexOf(field2);
      if (table1.tableData.getTableIndex() > table2.tableData.getTableIndex())
        return 1;
      if (table1.tableData.getTableIndex() < table2.tableData.getTableIndex())
        return -1;
      if (index1 > index2) {
        return 1;
      }
      if (index1 < index2) {
        return -1;
      }
      return 0;
    }
  }
