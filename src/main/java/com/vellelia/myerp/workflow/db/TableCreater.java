/*
 * Defines the column layout of the workflow engine's tables in code and builds in-memory Table
 * models from it. Each Create… method appends a fixed list of columns to a Table the caller
 * supplies, through addColumn or addVarcharColumn, so the order of the calls is the order the
 * columns are added. createRollbackTable is the only method here that creates a Table itself. It
 * passes a table key through buildTable to one of six builders, then adds a TransactionID key
 * column and an index.
 */
package com.vellelia.myerp.workflow.db;

import com.vellelia.myerp.workflow.db.config.DataType;
import com.vellelia.myerp.workflow.db.model.Column;
import com.vellelia.myerp.workflow.db.model.IndexGroup;
import com.vellelia.myerp.workflow.db.model.Table;

public class TableCreater
{	
	
	/**
	 * 创建字段
	 * @param key
	 * @param dataType 数据类型，取 DataType 中的常量
	 * @param pk
	 */
	static void addColumn(Table t, String key, int dataType, boolean pk) {
		// dataType is passed through as a DataType code and no length is given here;
		// addVarcharColumn is the helper that passes an explicit size.
		Column c = new Column(key, dataType, pk);
    	t.putColumn(c);
	}
	
	/**
	 * 创建可以指定字符串长度的字符串字段
	 * @param key
	 * @param pk
	 * @param length 字符串长度
	 */
	static void addVarcharColumn(Table t, String key, boolean pk, int length) {
		// The type is fixed to DataType.VARCHAR, so only the key, the key flag and the length
		// vary; addVarcharColumn(t, "BillNo", false, 255) adds a non-key VARCHAR column of length
		// 255.
		Column c = new Column(key, DataType.VARCHAR, pk, length);
    	t.putColumn(c);
	}
	
	private static void buildTable(String tableKey, Table table) {
    	// Keys match case-insensitively, so "wf_node" also selects CreateNode; a key outside these
    	// six matches no branch and leaves the table unchanged.
    	if (tableKey.equalsIgnoreCase("WF_Node")) {
    		CreateNode(table);
    	} else if (tableKey.equalsIgnoreCase("WF_NodeExecution")) {
    		createNodeExecutionColumns(table);
    	} else if (tableKey.equalsIgnoreCase("WF_WorkItem")) {
    		CreateWorkItem(table);
    	} else if (tableKey.equalsIgnoreCase("WF_LatestTransition")) {
    		CreateLatestTransition(table);
    	} else if (tableKey.equalsIgnoreCase("WF_NodeExecTree")) {
    		CreateNodeExecTree(table);
    	} else if (tableKey.equalsIgnoreCase("WF_WorkitemExt")) {
    		CreateWorkItemExt(table);
		}
	}

	/**
	 * 创建回滚表：原表字段加上 TransactionID 主键，并建立索引
	 */
	protected static Table createRollbackTable(String tableKey, String indexName) {

		// The rollback table is named after the source key plus "_RB", so "WF_Node" becomes
		// "WF_Node_RB".
		Table t = new Table(tableKey + "_RB");
		// buildTable runs before TransactionID is added, so the source columns come first and
		// TransactionID is appended as one more key column; for WF_Node the key becomes
		// InstanceID, NodeID, TransactionID.
		buildTable(tableKey, t);
		addColumn(t, "TransactionID", DataType.INTEGER, true);
		// The index lists InstanceID then TransactionID; each of the six keys buildTable
		// recognizes adds an InstanceID column, while an unrecognized key leaves TransactionID as
		// the only column.
		t.addIndex(new IndexGroup("InstanceID,TransactionID", indexName, false));

    	return t;
	}
	
	protected static void createNodeExecutionColumns(Table t) {
		// The key is InstanceID plus ExecID; ParentExecID and NodeID are ordinary integer columns.
		addColumn(t, "InstanceID", DataType.INTEGER,  true);
		addColumn(t, "ExecID", DataType.INTEGER,  true);
		addColumn(t, "NodeID", DataType.INTEGER,  false);
		addColumn(t, "ExecTime", DataType.DATETIME,  false);
		addColumn(t, "ExecutorID", DataType.INTEGER,  false);
		addColumn(t, "BinaryResult", DataType.INTEGER,  false);
		addVarcharColumn(t, "ExecDescription", false, 512);
		addColumn(t, "ParentExecID", DataType.INTEGER,  false);
		addColumn(t, "NodeType", DataType.INTEGER,  false);
		addColumn(t, "VerID", DataType.INTEGER,  false);
		// reserve1 is text of length 18, while reserve2 and reserve3 are integers; ExecDescription
		// at 512 is the widest text column in this layout.
		addVarcharColumn(t, "reserve1", false, 18);
		addColumn(t, "reserve2", DataType.INTEGER,  false);
		addColumn(t, "reserve3", DataType.INTEGER,  false);
	}
	   
	/**
	 * WF_NodeExecTree 表的字段
	 */
	public static void CreateNodeExecTree(Table t) {
		// All three columns form the key, so each row is one distinct InstanceID, ExecID,
		// SrcExecID combination and there are no non-key columns.
		addColumn(t, "InstanceID", DataType.INTEGER,  true);
		addColumn(t, "ExecID", DataType.INTEGER,  true);
		addColumn(t, "SrcExecID", DataType.INTEGER,  true); 
	}
	

	/**
	 * WF_LatestTransition 表的字段
	 */
	public static void CreateLatestTransition(Table t) {
		// The key spans InstanceID, TgtNodeID and SrcNodeID; SrcLatestExecID is the only non-key
		// column, so each source and target pair within an instance holds one value.
		addColumn(t, "InstanceID", DataType.INTEGER,  true);
		addColumn(t, "TgtNodeID", DataType.INTEGER,  true);
		addColumn(t, "SrcNodeID", DataType.INTEGER,  true);
		addColumn(t, "SrcLatestExecID", DataType.INTEGER,  false); 
	}
	
	public static void CreateReserve(Table t) {
		// Only InstanceID is a key column; BillID and the 255-character BillNo are plain columns.
		addColumn(t, "InstanceID", DataType.INTEGER,  true);
		addColumn(t, "BillID", DataType.INTEGER,  false);
		addVarcharColumn(t, "BillNo", false, 255);
	}

	/**
	 * WF_WorkItem 表的字段
	 */
	public static void CreateWorkItem(Table t) {
		// WorkItemID alone is the key; InstanceID, NodeID and ExecID are ordinary columns here,
		// unlike the execution layouts, where InstanceID is part of the key.
		addColumn(t, "WorkItemID", DataType.INTEGER,  true);
		addVarcharColumn(t, "WorkItemName", false, 255);
		addColumn(t, "NodeID", DataType.INTEGER,  false);
		addColumn(t, "NodeType", DataType.INTEGER,  false);
		addColumn(t, "InstanceID", DataType.INTEGER,  false);
		addColumn(t, "ExecID", DataType.INTEGER,  false);
		addColumn(t, "WorkItemState", DataType.INTEGER,  false);
		addColumn(t, "UserID", DataType.INTEGER,  false);
		addColumn(t, "CustomTaskFinish", DataType.INTEGER,  false);
		addColumn(t, "NodeRefDocID", DataType.INTEGER,  false);
		addVarcharColumn(t, "WorkItemDesc", false, 255);
		addColumn(t, "CreateTime", DataType.DATETIME,  false);
		addColumn(t, "OutOfFlowState", DataType.INTEGER,  false);
		addColumn(t, "IsVote", DataType.INTEGER,  false);
		addColumn(t, "InChainProcess", DataType.INTEGER,  false);
		addColumn(t, "WorkItemExState", DataType.INTEGER,  false);
		addVarcharColumn(t, "UserInfo", false, 255);
		addColumn(t, "BinaryResult", DataType.INTEGER,  false);
		addColumn(t, "FinishTime", DataType.DATETIME,  false);
		addColumn(t, "AcceptTime", DataType.DATETIME,  false);
		// Text widths differ per column: WorkItemName, WorkItemDesc and UserInfo take 255,
		// ResultInfo 50 and CustomData 20.
		addVarcharColumn(t, "ResultInfo", false, 50);
		addVarcharColumn(t, "CustomData", false, 20);
		addColumn(t, "VerID", DataType.INTEGER,  false);
		addColumn(t, "IsActive", DataType.INTEGER,  false);
		addColumn(t, "ParentWorkItemID", DataType.INTEGER,  false);
		addColumn(t, "IsRecallTask", DataType.INTEGER,  false);
		addColumn(t, "IsSysTask", DataType.INTEGER,  false);
		addColumn(t, "reserve1", DataType.INTEGER,  false);
		addColumn(t, "reserve2", DataType.INTEGER,  false);
	}

	/**
	 * WF_WorkitemExt 表的字段
	 */
	public static void CreateWorkItemExt(Table t) {
		// WorkItemID is the single key column, as in the WF_WorkItem layout, so both tables can
		// hold one row per work item ID.
		addColumn(t, "WorkItemID", DataType.INTEGER,  true);
		addColumn(t, "SrcUserID", DataType.INTEGER,  false);
		addColumn(t, "FinishChildCount", DataType.INTEGER,  false);
		addColumn(t, "reserve1", DataType.INTEGER,  false);
		addColumn(t, "reserve2", DataType.INTEGER,  false);
		addColumn(t, "IsDeliver", DataType.INTEGER,  false);
		addColumn(t, "InstanceID", DataType.INTEGER,  false);
	}

	public static void CreateWorkFlowMap(Table t) {
		// Both key columns are text: MetaKey up to 60 characters and WorkFlowKey up to 255 form
		// the composite key.
		addVarcharColumn(t, "MetaKey", true, 60);
		addVarcharColumn(t, "WorkFlowKey", true, 255);
		addVarcharColumn(t, "StartCaption", false, 40);
		addVarcharColumn(t, "WorkFlowName", false, 255);
	}
	
	public static void CreateInstanceDoc(Table t) {
		addColumn(t, "InstanceID", DataType.INTEGER,  true);
		addColumn(t, "DocID", DataType.INTEGER,  true);
		addColumn(t, "BillID", DataType.INTEGER,  false);
		addVarcharColumn(t, "DocKey", false, 60);
		addColumn(t, "DocType", DataType.INTEGER,  false);
		// DocContent is the only BLOB column among all the builders in this class.
		addColumn(t, "DocContent", DataType.BLOB,  false);
		addColumn(t, "IsPrimary", DataType.INTEGER,  false);
		addColumn(t, "NodeID", DataType.INTEGER,  false);
	}	
	
	/**
	 * WF_Node 表的字段
	 */
	public static void CreateNode(Table t) {
	             
		// The key is InstanceID plus NodeID, giving one row per node per instance; all other
		// columns, including the vote counters and the two lock fields, are integers.
		addColumn(t, "InstanceID", DataType.INTEGER,  true);
		addColumn(t, "NodeID",  DataType.INTEGER,  true);
		addColumn(t, "LastExecID", DataType.INTEGER,  false);
		addColumn(t, "IsWorkItemCreated", DataType.INTEGER,  false);
		addColumn(t, "ParentExecID", DataType.INTEGER,  false);
		addColumn(t, "NodeType", DataType.INTEGER,  false);
		addColumn(t, "RefDocID", DataType.INTEGER,  false);
		addColumn(t, "XorDone", DataType.INTEGER,  false);
		addColumn(t, "VoteTotalCount", DataType.INTEGER,  false);
		addColumn(t, "LastWorkItemID", DataType.INTEGER,  false);	
		addColumn(t, "VotePassCount", DataType.INTEGER,  false);
		addColumn(t, "VoteDenyCount", DataType.INTEGER,  false);
		addColumn(t, "VoteDisclaimCount", DataType.INTEGER,  false);
		addColumn(t, "VoteResult", DataType.INTEGER,  false);
		addColumn(t, "VoteGuardCount", DataType.INTEGER,  false);
		addColumn(t, "TaskLock", DataType.INTEGER,  false);
		addColumn(t, "RouteLock", DataType.INTEGER,  false);
		addColumn(t, "BinaryResult", DataType.INTEGER,  false);
		addColumn(t, "VoteParticipaterCount", DataType.INTEGER,  false);
		addColumn(t, "reserve1", DataType.INTEGER,  false);
		addColumn(t, "reserve2", DataType.INTEGER,  false);
		addColumn(t, "reserve3", DataType.INTEGER,  false);
	}	
	
	public static void CreateNodeCandidateUser(Table t) {
		// All three columns are non-key, so no key columns are added for this layout.
		addColumn(t, "UserID", DataType.INTEGER,  false);
		addColumn(t, "InstanceID", DataType.INTEGER,  false);
		addColumn(t, "NodeID", DataType.INTEGER,  false);
	}
		
	public static void CreateInstanceLog(Table t) {
		// The key is InstanceID plus ExecID; LogInfo holds up to 512 characters and UserLogInfo up
		// to 120.
		addColumn(t, "InstanceID", DataType.INTEGER,  true);
		addColumn(t, "ExecID", DataType.INTEGER,  true);	
		addColumn(t, "NodeType", DataType.INTEGER,  false);
		addColumn(t, "RefBillID", DataType.INTEGER,  false);
		addVarcharColumn(t, "LogInfo", false, 512);
		addColumn(t, "CreateTime", DataType.DATETIME,  false);
		addColumn(t, "OperatorID", DataType.INTEGER,  false);	
		addVarcharColumn(t, "UserLogInfo", false, 120);
	}	

	public static void CreateVariableValue(Table t) {
		// VarName (up to 20 characters) leads the key, followed by InstanceID and NodeID; the
		// value is spread over typed columns, with BooleanValue stored as INTEGER and the type
		// name itself held as text of length 20.
		addVarcharColumn(t, "VarName", true, 20);
		addColumn(t, "InstanceID", DataType.INTEGER,  true);	
		addColumn(t, "NodeID", DataType.INTEGER,  true);
		addVarcharColumn(t, "DataType", false, 20);
		addVarcharColumn(t, "StringValue", false, 18);
		addColumn(t, "IntegerValue", DataType.INTEGER,  false);
		addColumn(t, "DoubleValue", DataType.DOUBLE,  false);
		addColumn(t, "BooleanValue", DataType.INTEGER,  false);
		addColumn(t, "DateValue", DataType.DATETIME,  false);
	}

	public static void CreateTransition(Table t) {
		// All four columns are non-key, so this layout gets no key columns.
		addColumn(t, "InstanceID", DataType.INTEGER,  false);
		addColumn(t, "SrcNodeID", DataType.INTEGER,  false);
		addColumn(t, "TrgNodeID", DataType.INTEGER,  false);
		addColumn(t, "ExecID", DataType.INTEGER,  false);
	}
	
	public static void CreateParticipator(Table t) {
		// The key pairs UserID with WorkItemID; InstanceID and SrcUserID are plain columns.
		addColumn(t, "UserID", DataType.INTEGER,  true);
		addColumn(t, "WorkItemID", DataType.INTEGER,  true);
		addColumn(t, "InstanceID", DataType.INTEGER,  false);
		addColumn(t, "SrcUserID", DataType.INTEGER,  false);
	}
	
	public static void CreateDeployment(Table t) {
		// WorkFlowID alone is the key; DeployState is text of length 255 rather than an integer
		// code.
		addColumn(t, "WorkFlowID", DataType.INTEGER,  true);
		addVarcharColumn(t, "WorkFlowKey", false, 255);
		addColumn(t, "DeployTime", DataType.DATETIME, false);
		addVarcharColumn(t, "DeployState", false, 255);
	}
	
	public static void CreateWorkflowSeed(Table t) {
		// ID is the key and IDSeed is a plain integer column.
		addColumn(t, "ID", DataType.INTEGER,  true);
		addColumn(t, "IDSeed", DataType.INTEGER,  false);
		addVarcharColumn(t, "Description", false, 50);
	}

	public static void CreateWorkflowUserRightsPro(Table t) {
		// Five of the eight columns form the key, including ProcessType; StartTime, EndTime and
		// TgtUserName are the only non-key columns.
		addColumn(t, "SrcUserID", DataType.INTEGER,  true);
		addColumn(t, "NodeID", DataType.INTEGER,  true);
		addColumn(t, "WorkflowID", DataType.INTEGER,  true);
		addColumn(t, "TgtUserID", DataType.INTEGER,  true);
		addColumn(t, "ProcessType", DataType.INTEGER,  true);
		addColumn(t, "StartTime", DataType.DATETIME,  false);
		addColumn(t, "EndTime", DataType.DATETIME,  false);
		addVarcharColumn(t, "TgtUserName", false, 50);
	}
	
	public static void CreateWorkflowProcess(Table t) {
		// The key is UserID, WorkflowID and NodeID; ProcessType is non-key here, unlike in
		// CreateWorkflowUserRightsPro.
		addColumn(t, "UserID", DataType.INTEGER,  true);
		addColumn(t, "WorkflowID", DataType.INTEGER,  true);
		addColumn(t, "NodeID", DataType.INTEGER,  true);
		addColumn(t, "ProcessType", DataType.INTEGER,  false);
	}

}
