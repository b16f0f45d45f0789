/*
 * Record of one workflow variable's sequence index, name, type, data index and value, kept in
 * public fields; both indexes start at -1 and the other fields at null.
 */
package unnamed;

import com.vellelia.myerp.workflow.db.datareserve.VariableDataReserve;

public final class VariableReserveInfo {
	public int seqIndex = -1;
	public String variableName;
	public String variableType;
	public int dataIndex = -1;
	public Object value;

	public VariableReserveInfo(VariableDataReserve reserve) {
	}
}
