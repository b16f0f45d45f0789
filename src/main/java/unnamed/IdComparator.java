/*
 * Orders PendingWorkItem objects by ascending getID(), computed as the difference of the two ids;
 * any other element type fails the cast.
 */
package unnamed;

import java.util.Comparator;

final class IdComparator implements Comparator {

    IdComparator(final WorkflowChartFunction panel) {}

    @Override
    public final int compare(final Object o1, final Object o2) {
        final PendingWorkItem item1 = (PendingWorkItem)o1;
        final PendingWorkItem item2 = (PendingWorkItem)o2;
        return item1.getID() - item2.getID();
    }
}
