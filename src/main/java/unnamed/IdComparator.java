package unnamed;

import java.util.Comparator;

final class IdComparator implements Comparator {

    IdComparator(final WorkflowChartFunction panel) {}

    @Override
    public final int compare(final Object o, final Object o2) {
        final PendingWorkItem pendingWorkItem = (PendingWorkItem)o;
        final PendingWorkItem pendingWorkItem2 = (PendingWorkItem)o2;
        // Sorts pending work items by ascending ID; both arguments must be PendingWorkItem.
        return pendingWorkItem.getID() - pendingWorkItem2.getID();
    }
}
