/*
 * Sorts ChartAttribute objects by ascending chart ID using the sign of their difference: IDs 7 and
 * 3 give 4, so 7 goes after 3.
 */
package unnamed;

import com.vellelia.myerp.workflow.model.virtualproperty.ChartAttribute;
import com.vellelia.myerp.workflow.uiclient.chart.WorkItemFlowChartHelper;

import java.util.Comparator;

public final class ChartIdComparator implements Comparator {
	public ChartIdComparator(WorkItemFlowChartHelper helper) {

	}

	public final int compare(Object o1, Object o2) {
		return ((ChartAttribute) o1).getChartID() - ((ChartAttribute) o2).getChartID();
	}
}
