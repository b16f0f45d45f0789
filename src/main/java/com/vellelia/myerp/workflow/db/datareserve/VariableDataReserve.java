/*
 * Collapses WF_Variable rows into one WF_VariableValue row for each instance, node and variable
 * name. The query sorts rows so that each group is contiguous. A VariableReserveInfo holds the
 * current row's values, and they are written when the next row starts a new group and once more
 * after the last row. Each row overwrites the held values, so the last row in ExecID order is the
 * one written.
 */
package com.vellelia.myerp.workflow.db.datareserve;

import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import unnamed.VariableReserveInfo;
import lombok.SneakyThrows;

public class VariableDataReserve implements DataReserve {

	public VariableDataReserve() {
	}

	@SneakyThrows
	public void doReserve(IDBManager dbm) throws SQLException {
		BKRowSet rowset = dbm
				.getResultSet("select InstanceID,NodeID,VarName,ExecID,DataType,StringValue,IntegerValue,DoubleValue,BooleanValue,DateValue from WF_Variable order by InstanceID,NodeID,VarName,ExecID");
		VariableReserveInfo vri = new VariableReserveInfo(this);
		if (rowset.bkSize() > 0) {
			rowset.bkFirst();
			while (!rowset.bkIsAfterLast()) {
				// write the previous variable once a new instance/node/name group starts
				if ((vri.seqIndex == rowset.bkGetInt("instanceID")
						&& vri.dataIndex == rowset.bkGetInt("nodeID")
						&& vri.variableName.equals(rowset.bkGetString("varName")))
						|| vri.seqIndex < 0) {

				} else {
					insertVariableValue(vri, dbm);
				}
				vri.seqIndex = rowset.bkGetInt("instanceID");
				vri.variableName = rowset.bkGetString("varName");
				vri.dataIndex = rowset.bkGetInt("nodeID");
				rowset.bkGetInt("execID");
				vri.variableType = rowset.bkGetString("dataType");
				// The value column is named from the type, so DataType must be String, Integer,
				// Double, Boolean or Date to match a selected column.
				vri.value = rowset.bkGetObject(vri.variableType + "Value");
				// A false return marks the last row, so the held group is written here because no
				// later row will trigger it.
				if (!rowset.bkNext()) {
					insertVariableValue(vri, dbm);
				}
			}
		}
		rowset.close();
	}

	@SneakyThrows
	private static void insertVariableValue(VariableReserveInfo vri,
			IDBManager dbm) throws SQLException {
		// The target column is built the same way as the read column, so an Integer variable lands
		// in IntegerValue. A new statement is prepared for each insert.
		String sql = "Insert into WF_VariableValue(VarName,NodeID,InstanceID,DataType,"
				+ vri.variableType
				+ "Value) "
				+ "values(?,?,?,?,?)";
		Connection conn = dbm.getConnection();
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, vri.variableName);
		ps.setInt(2, vri.dataIndex);
		ps.setInt(3, vri.seqIndex);
		ps.setString(4, vri.variableType);
		ps.setObject(5, vri.value);
		ps.executeUpdate();
		ps.close();
	}

}
