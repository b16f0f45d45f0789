/*
 * Maps one WF_VariableValue row, a variable value identified by instance, variable name and node,
 * to an object and back. downloadFromRowSet fills the fields from a BKRowSet. doInsert, doUpdate
 * and doDelete write the same row through a prepared statement on the DBManager's connection. The
 * value column is chosen from dataType, so dataType has to be set or loaded before a value is read
 * or written. Every setter calls setModify before it assigns.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

public class DAttribute extends Row{
	
	public DAttribute() {
	}
	
	public DAttribute(BKRowSet rowset) throws SQLException {
		download(rowset);
	}
	
	private String varName;//变量名字,主键
	private int instanceID = -1;//实例id
	private String dataType;//变量类型
	private int nodeID = -1;//节点id，主键
	private Object value;//变量的值

	public String getVarName(){
		return varName;
	}

	public void setVarName(String varName){
		setModify();
		this.varName = varName;
	}

	public int getInstanceID(){
		return instanceID;
	}

	public void setInstanceID(int instanceID){
		setModify();
		this.instanceID = instanceID;
	}

	public int getNodeID() {
		return nodeID;
	}

	public void setNodeID(int nodeID) {
		setModify();
		this.nodeID = nodeID;
	}

	public Object getValue(){
		return value;
	}

	public void setValue(Object value) {
		setModify();
		this.value = value;
	}
	
	public void setDataType(String dataType) {
		setModify();
		this.dataType = dataType;
	}

	public String getDataType() {
		return dataType;
	}

	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbManager)	throws SQLException {
		Connection conn = dbManager.getConnection();
		PreparedStatement ps = conn.prepareStatement("delete from  WF_VariableValue where instanceID=? and varName=? and nodeID=?");

		ps.setInt(1, instanceID);
		ps.setString(2, varName);
		ps.setInt(3, nodeID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	protected void downloadFromRowSet(BKRowSet bkRowSet) throws SQLException {
		instanceID = bkRowSet.bkGetInt("instanceID");
		varName = bkRowSet.bkGetString("varName");
		nodeID = bkRowSet.bkGetInt("nodeID");
		dataType = bkRowSet.bkGetString("dataType");
		// The value column is picked by type name, so a dataType of "String" reads column
		// StringValue; dataType must be read first, which the line above does.
		value = bkRowSet.bkGetObject(dataType + "Value");
		//特殊处理boolean;两者之间类型转换
		if(dataType.equalsIgnoreCase("Boolean")){
			// Boolean values come back as an integer, so a stored 1 becomes true and any other
			// number becomes false; text that is not a number makes parseInt throw
			// NumberFormatException.
			value =Integer.parseInt(value.toString())==1?true:false;
		}
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbManager) throws SQLException {
		StringBuilder sb = new StringBuilder();
		// As on reading, the value column is named by dataType, so a dataType of "Int" inserts
		// into column IntValue.
		sb.append("Insert into WF_VariableValue(VarName,NodeID,InstanceID,DataType,")
			.append(dataType).append("Value) ")
			.append("values(?,?,?,?,?)");
		
		Connection conn = dbManager.getConnection();
		PreparedStatement ps = conn.prepareStatement(sb.toString());
		
		ps.setString(1, varName);
		ps.setInt(2, nodeID);
		ps.setInt(3, instanceID);
		ps.setString(4, dataType);
		ps.setObject(5, value);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	@SneakyThrows
	protected final void doUpdate(DBManager dbManager) throws SQLException {
		StringBuilder sb = new StringBuilder();
		
		// Only the value column is rewritten; the three key columns stay in the where clause and
		// are never changed here.
		sb.append("update WF_VariableValue set ")
			.append(dataType).append("Value=?")
			.append(" where instanceID=? and varName=? and nodeID=?");
		
		Connection conn = dbManager.getConnection();
		PreparedStatement ps = conn.prepareStatement(sb.toString());

		ps.setObject(1, value);
		ps.setInt(2, instanceID);
		ps.setString(3, varName);
		ps.setInt(4, nodeID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	public Keys createKey() {
		// varName enters the key through its hash code, so varName must be non-null when the key
		// is built.
		return Keys.createMKey(instanceID,varName.hashCode(),nodeID);
	}

}
