/*
 * Copies values of the workflow's reserved bill columns from a bill document into the WF_Reserve
 * row of one instance. doJob finds the instance's workflow in WF_Instance and reads its
 * reserved-column list. It types each column from the WorkFlowMgt meta table and probes WF_Reserve
 * for a row with the instance ID. It then updates that row or inserts a new one. Values are read
 * from the bill document's own meta table by bill column name. Several cases end quietly: no
 * WorkFlowMgt table, no instance row, or no reserved columns.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.engine.WFEnvInitHelper;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.ReservedBillColumn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class InternalInstanceTransData {
	
	private MBillContext context = null;
	private BillDocument document = null;
	private int instanceID = -1;
	
	public InternalInstanceTransData(MBillContext context,BillDocument document,int instanceID) {
		this.context = context;
		this.document = document;
		this.instanceID = instanceID;
	}
	
	/**
	 * Only the row count of this query is used, as an existence check. Every field of the
	 * WorkFlowMgt linked table is selected, not just the reserved ones, and the instance ID is
	 * appended as a literal, for example "select A,B from WF_Reserve where InstanceID=42", with
	 * names formatted by DBManager.
	 */
	private String buildSelectSql(BillMetaLinkedTable linkedTable) throws Throwable {
		Iterator it = linkedTable.MetaFields.iterator();
		BillMetaField mfield = null;
		boolean firstItem = true;
		StringBuilder sb = new StringBuilder();
		DBManager dbm = context.getDBM();
		sb.append("select ");
		
		while (it.hasNext()) {
			mfield = (BillMetaField)it.next();
			String columnName = dbm.SQLFormatName(mfield.Key);
			if (firstItem) {
				sb.append(columnName);
				firstItem = false;
			} else {
				sb.append(",");
				sb.append(columnName);
			}
		}
		
		sb.append(" from ");
		sb.append("WF_Reserve");
		sb.append(" where InstanceID=" + this.instanceID);
		String result = sb.toString();
		return result;
	}
	
	/**
	 * Builds one column per reserved column plus InstanceID and binds them positionally. For two
	 * columns C1 and C2 the SQL is "insert into WF_Reserve(InstanceID,C1,C2) values(?,?,?)", with
	 * the instance ID at index 1 and the values at 2 and 3.
	 */
	private void insertReserveData(BillMetaLinkedTable linkedTable,List reservedBillColumnCollection) throws Throwable {
		DBManager dbm = context.getDBM();
		StringBuilder sb = new StringBuilder();
		
		sb.append("insert into ");
		sb.append("WF_Reserve");
		sb.append("(InstanceID");
		
		Iterator it2 = reservedBillColumnCollection.iterator();
		while (it2.hasNext()) {
			ReservedBillColumn col = (ReservedBillColumn) it2.next();
			String columnName = col.getReservedColumn();
			columnName = dbm.SQLFormatName(columnName);
			sb.append(",");
			sb.append(columnName);
		}
		
		sb.append(") values(?");
		int size = reservedBillColumnCollection.size();
		// One placeholder per reserved column, after the leading one for InstanceID.
		for (int i=0;i<size;i++) {
			sb.append(",?");
		}
		sb.append(")");
		
		String sql = sb.toString();
		Connection con = dbm.getConnection();
		PreparedStatement stat = null;
		
		try {
			stat = con.prepareStatement(sql);
			stat.setInt(1, this.instanceID);
			
			// This second pass must walk the list in the same order as the column-name pass, or
			// values bind to the wrong columns.
			Iterator it = reservedBillColumnCollection.iterator();
			ReservedBillColumn reservedBillColumn = null;
			BillMetaField srcField = null;
			Object value = null;
			int index = 2;
			while (it.hasNext()) {
				reservedBillColumn = (ReservedBillColumn) it.next();
				srcField = linkedTable.MetaFields.Item(reservedBillColumn.getBillColumn());
				// A reserved column naming a bill field that the document lacks fails before the
				// statement executes.
				if (srcField == null) {
					throw new BKError("源单据中" + reservedBillColumn.getBillColumn() + "不存在!");
				}
				
				value = document.GetFieldValueByKey(srcField.Key);
				// columnType must already be set by doJob. Null values default to 0, 0.0 or an
				// empty string for numbers and text, while dates and timestamps bind SQL null.
				switch (reservedBillColumn.columnType) {
					case EBillFieldType.ebftConstInt:
						if (value == null) {
							value = 0;
						}
						stat.setInt(index,VariantConvertor.toInt(value));
						break;
					case EBillFieldType.ebftConstDecimal:
						if (value == null) {
							value = 0.0;
						}
						stat.setDouble(index,VariantConvertor.toDouble(value));
						break;
					case EBillFieldType.ebftConstDate:
						Date date = VariantConvertor.toDate(value);
						if (date != null) {
							stat.setDate(index, new java.sql.Date(date.getTime()));
						} else {
							stat.setDate(index, null);
						}
						break;
					case EBillFieldType.ebftConstTimeStamp:
						Date dateTime = VariantConvertor.toDate(value);
						if (dateTime != null) {
							Timestamp ts = new Timestamp(dateTime.getTime());
							stat.setTimestamp(index,ts);
						} else {
							stat.setTimestamp(index,null);
						}
						break;
					case EBillFieldType.ebftConstVarchar:
						if (value == null) {
							value = "";
						}
						stat.setString(index,VariantConvertor.toString(value));
						break;
				}
				index++;
			}
			
			stat.execute();
		} finally {
			if (stat != null) {
				stat.close();
			}
		}
	}
	
	/**
	 * Expects a non-empty column list; doJob returns before calling this when the list is empty,
	 * otherwise the SQL would lack a set clause. For C1 and C2 the SQL is "update WF_Reserve set
	 * C1=?,C2=? where InstanceID=?".
	 */
	private void  updateReserveData(BillMetaLinkedTable linkedTable,List reservedBillColumnCollection) throws Throwable {
		DBManager dbm = this.context.getDBM();
		StringBuilder sb = new StringBuilder();
		sb.append("update ");
		sb.append("WF_Reserve");
		boolean first = true;
		
		Iterator it = reservedBillColumnCollection.iterator();
		ReservedBillColumn reservedBillColumn = null;
		BillMetaField srcField = null;
		
		while (it.hasNext()) {
			reservedBillColumn = (ReservedBillColumn) it.next();
			srcField = linkedTable.MetaFields.Item(reservedBillColumn.getBillColumn());
			// All bill fields are checked while the SQL is built, so the binding pass below can
			// use srcField without a null test.
			if (srcField == null) {
				throw new BKError("源单据中" + reservedBillColumn.getBillColumn() + "不存在!");
			}
			if (first) {
				sb.append(" set ");
				first = false;
			} else {
				sb.append(",");
			}
			sb.append(dbm.SQLFormatName(reservedBillColumn.getReservedColumn()));
			sb.append("=?");
		}
		
		sb.append(" where InstanceID=?");
		String sql = sb.toString();
		Connection con = dbm.getConnection();
		PreparedStatement stat = null;
		
		// Values bind from 1 in list order, and the instance ID takes the last index, size+1,
		// matching the trailing where clause.
		int index = 1;
		try {
			stat = con.prepareStatement(sql);
			it = reservedBillColumnCollection.iterator();
			while (it.hasNext()) {
				reservedBillColumn = (ReservedBillColumn) it.next();
				srcField = linkedTable.MetaFields.Item(reservedBillColumn.getBillColumn());
				Object value = document.GetFieldValueByKey(srcField.Key);
				
				switch (reservedBillColumn.columnType) {
					case EBillFieldType.ebftConstInt:
						if (value == null) {
							value = 0;
						}
						stat.setInt(index,VariantConvertor.toInt(value));
						break;
					case EBillFieldType.ebftConstDecimal:
						if (value == null) {
							value = 0.0;
						}
						stat.setDouble(index,VariantConvertor.toDouble(value));
						break;
					case EBillFieldType.ebftConstDate:
						Date date = VariantConvertor.toDate(value);
						if (date != null) {
							stat.setDate(index, new java.sql.Date(date.getTime()));
						} else {
							stat.setDate(index, null);
						}
						break;
					case EBillFieldType.ebftConstTimeStamp:
						Date dateTime = VariantConvertor.toDate(value);
						if (dateTime != null) {
							Timestamp ts = new Timestamp(dateTime.getTime());
							stat.setTimestamp(index,ts);
						} else {
							stat.setTimestamp(index, null);
						}
						break;
					case EBillFieldType.ebftConstVarchar:
						if (value == null) {
							value = "";
						}
						stat.setString(index,VariantConvertor.toString(value));
						break;
				}
				index++;
			}
			
			stat.setInt(index, this.instanceID);
			stat.execute();
		} finally {
			if (stat != null) {
				 stat.close();
			}
		}
	}
	
	public void doJob() throws SQLException {
		try {
			WFEnvInitHelper.Init(context);
			
			// 查询单据关联的流程数据
			BillMetaData billMetaData = context.getBillMetaData();
			// A bill whose meta data has no WorkFlowMgt table keeps no reserved data, so the job
			// ends.
			BillMetaTable table = billMetaData.MetaTables.Item("WorkFlowMgt");
			if (table == null) {
				return;
			}
			
			BillMetaLinkedTable linkedTable = table.getLinkedTable();
			DBManager dbm = context.getDBM();
			String sql = "select " + "WorkFlowID" + " from " + "WF_Instance" + " where InstanceID=" + this.instanceID;
			BKRowSet rs = dbm.getResultSet(sql);
			int wfID = -1;
			// If no instance row is found, wfID stays -1 and the job stops without touching
			// WF_Reserve.
			if (rs.bkSize() > 0) {
				rs.bkFirst();
				wfID = rs.bkGetInt(1);
			}
			rs.close();
			if (wfID == -1) {
				return;
			}
			
			// 构建流程配置的单据字段列表
			WorkFlow wf = BPMConfigUtil.getWorkflow(wfID, context);
			List reservedBillColumnCollection = wf.getReservedBillColumnCollection();
			if (reservedBillColumnCollection == null || reservedBillColumnCollection.isEmpty()) {
				return;
			}
			
			Iterator it = reservedBillColumnCollection.iterator();
			ReservedBillColumn col = null;
			BillMetaField mfield = null;
			// Each column's field type is taken from the WorkFlowMgt field named by its reserved
			// column. The insert and update switches read this columnType, so this loop must run
			// first.
			while (it.hasNext()) {
				col = (ReservedBillColumn) it.next();
				mfield = linkedTable.MetaFields.Item(col.getReservedColumn());
				col.columnType = mfield.FieldType.get();
			}
			
			// 判断是插入还是更新保留数据
			sql = buildSelectSql(linkedTable);
			rs = dbm.getResultSet(sql);
			boolean isInsert = false;
			// isInsert is true when a row already exists, and that case leads to the update branch
			// below; no row leads to an insert.
			if (rs.bkSize() > 0) {
				isInsert = true;
			}
			rs.close();
			
			// Source values come from the document's own meta table, which is different from the
			// WorkFlowMgt table used for types and the probe.
			BillMetaLinkedTable srcLinkedTable = this.document.getMetaTable();
			
			if (isInsert) {
				updateReserveData(srcLinkedTable, reservedBillColumnCollection);
			} else {
				insertReserveData(srcLinkedTable, reservedBillColumnCollection);
			}
		} catch (Throwable e) {
			// Checked exceptions from the helpers pass through unwrapped even though only
			// SQLException is declared.
			throw rethrow(e);
		}
	}

	/**
	 * 原样抛出异常，不做包装
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
