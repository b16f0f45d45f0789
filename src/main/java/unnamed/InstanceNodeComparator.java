/*
 * Orders InstanceNodeItem objects by their instance IDs using the IDs' own compareTo. The command
 * passed to the constructor is not kept.
 */
package unnamed;

import com.vellelia.myerp.workflow.common.InstanceNodeItem;
import com.vellelia.myerp.workflow.mid.base.InternalUpdateWFInstanceSyncCmd;

import java.util.Comparator;

public final class InstanceNodeComparator implements Comparator {

	public InstanceNodeComparator(InternalUpdateWFInstanceSyncCmd cmd) {
	}

	public final int compare(Object o, Object o1) {
		InstanceNodeItem first = (InstanceNodeItem) o;
		InstanceNodeItem second = (InstanceNodeItem) o1;
		return first.getInstanceID().compareTo(second.getInstanceID());
	}
}
