package unnamed;

import java.util.Comparator;

/**
 * Compares field nodes by their number of incoming links: 1 when the first has more, -1 when it
 * has fewer, else 0.
 */
public final class OrderBySizeComparator implements Comparator{
	public OrderBySizeComparator(EntityEditor op) {}
      @Override
      public final int compare(Object o1, Object o2)
      {
        BillFieldNode node1 = (BillFieldNode)o1;
        BillFieldNode node2 = (BillFieldNode)o2;

        if (node1.inLinks.size() > node2.inLinks.size())
          return 1;
        if (node1.inLinks.size() < node2.inLinks.size())
          return -1;
        return 0;
      }
    }
