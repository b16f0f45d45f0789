package unnamed;

import java.util.Comparator;

/**
 * Compares field nodes by their number of incoming links: 1 when the first has more, else 0.
 */
public final class OrderBySizeComparator implements Comparator{
	public OrderBySizeComparator(EntityEditor op) {}
      @Override
      public final int compare(Object paramObject1, Object paramObject2)
      {
        BillFieldNode localBillFieldNode1 = (BillFieldNode)paramObject1;
        BillFieldNode localBillFieldNode2 = (BillFieldNode)paramObject2;

        if (localBillFieldNode1.inLinks.size() > localBillFieldNode2.inLinks.size())
          return 1;
        return 0;
      }
    }
