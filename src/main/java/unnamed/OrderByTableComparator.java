/*
 * Orders entity connections by their source field. They are compared first by the table index of
 * the field's parent table, then by the field's position in that table's columns.
 */
package unnamed;

import java.util.Comparator;

final class OrderByTableComparator implements Comparator{
	OrderByTableComparator(EntityEditor op) {}
      @Override
      public final int compare(Object o1, Object o2)
      {
        EntityConnection link1 = (EntityConnection)o1;
        EntityConnection link2 = (EntityConnection)o2;

        BillFieldNode field1 = link1.from;
        EntityTableFigure table1 = (EntityTableFigure)field1.getParent();

        BillFieldNode field2 = link2.from;
        EntityTableFigure table2 = (EntityTableFigure)field2.getParent();

        int tableIndex1 = table1.tableData.getTableIndex();
        int tableIndex2 = table2.tableData.getTableIndex();
        if (tableIndex1 > tableIndex2)
          return 1;
        if (tableIndex1 < tableIndex2)
          return -1;
        if (tableIndex1 == tableIndex2) {
          // indexOf gives -1 for a field that is missing from columns, so such a field sorts
          // before every present field of the same table index.
          int column1 = table1.columns.indexOf(field1);
          int column2 = table2.columns.indexOf(field2);
          // For example, with equal table indexes and positions 3 and 1, the first connection
          // sorts after the second, returning 1.
          if (column1 > column2)
            return 1;
          if (column1 < column2)
            return -1;
        }
        return 0;
      }
    }
