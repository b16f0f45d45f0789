/*
 * Brings the workflow schema up to date once per JVM. When the WF_WorkFlow table is absent, it
 * models every core table in a DataBase, turns the model into SQL for the connection's database
 * type and runs that SQL as one batch. It then walks an ordered list of guarded patches. Each
 * patch probes for a table or column through DBUtil and, only when it is missing, describes the
 * new tables or columns in a DBPatch and applies it. The patches also run after a full creation,
 * so a fresh database receives every later table and column.
 */
package com.vellelia.myerp.workflow.db;

import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.db.datareserve.GroupDataReserve;
import com.vellelia.myerp.workflow.db.datareserve.TimeOutDataReserve;
import com.vellelia.myerp.workflow.db.datareserve.VariableDataReserve;
import com.vellelia.myerp.workflow.db.datareserve.WorkitemExtReserve;
import com.vellelia.myerp.workflow.db.model.Column;
import com.vellelia.myerp.workflow.db.model.DBFactory;
import com.vellelia.myerp.workflow.db.model.DBPatch;
import com.vellelia.myerp.workflow.db.model.DataBase;
import com.vellelia.myerp.workflow.db.model.IndexGroup;
import com.vellelia.myerp.workflow.db.model.Table;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Keeps no instance state; the static hasChecked flag is the only state shared between callers.
 */
public class DBChecker {

	/**
	 * Set to true before any schema work, so every later call in the same JVM returns at once,
	 * whatever the outcome of the first run; being public, other code can clear it to force
	 * another pass.
	 */
	public static boolean hasChecked = false;

	public static void check(DBManager db) throws Throwable {
		// The cast makes the IDBManager overload the one chosen; without it this call would
		// resolve to this same method and recurse forever.
		check((IDBManager)db);

	}

	public static void check(IDBManager db) {
		if (hasChecked)
			return;
		hasChecked = true;

		// WF_WorkFlow stands for the whole core schema: if it exists, none of the tables in this
		// block are checked or created one by one.
		if (!DBUtil.isTableExist("WF_WorkFlow", db)) {
			// Only builds an in-memory model; no SQL runs until the batch further down.
			DataBase dataBase = new DataBase("工作流数据库");

			Table t;
			// t1, and later t2, t3, ne, wi and node, keep references so later tables can name them
			// in setFK, while t is reused for each new table.
			Table t1 = t = new Table("WF_WorkFlowGroup");
			TableCreater.addColumn(t, "GroupID", 1, true);
			TableCreater.addVarcharColumn(t, "GroupName", false, 255);
			dataBase.addTable(t);

			Table t2 = t = new Table("WF_WorkFlow");
			TableCreater.addColumn(t, "WorkFlowID", 1, true);
			TableCreater.addVarcharColumn(t, "WorkFlowKey", false, 255);
			TableCreater.addVarcharColumn(t, "WorkFlowName", false, 255);
			TableCreater.addColumn(t, "VersionID", 1, false);
			TableCreater.addColumn(t, "Definition", 5, false);
			TableCreater.addColumn(t, "WorkflowState", 1, false);
			TableCreater.addColumn(t, "GroupID", 1, false);
			dataBase.addTable(t);

			// WF_WorkFlow references WF_WorkFlowGroup; WF_Deployment later references WF_WorkFlow
			// through t2.
			t2.setFK(t1);

			Table t3 = t = new Table("WF_Instance");
			TableCreater.addColumn(t, "InstanceID", 1, true);
			TableCreater.addColumn(t, "WorkFlowID", 1, false);
			TableCreater.addColumn(t, "DocID", 1, false);
			TableCreater.addColumn(t, "InstanceState", 1, false);
			TableCreater.addColumn(t, "StartTime", 3, false);
			TableCreater.addColumn(t, "EndTime", 3, false);
			TableCreater.addColumn(t, "ExecIDSeed", 1, false);
			TableCreater.addVarcharColumn(t, "MetaKey", false, 35);
			TableCreater.addColumn(t, "CreatorID", 1, false);
			TableCreater.addColumn(t, "DefaultOperatorID", 1, false);
			TableCreater.addColumn(t, "ParentInstanceID", 1, false);
			TableCreater.addColumn(t, "DocIDSeed", 1, false);
			TableCreater.addVarcharColumn(t, "InstanceName", false, 255);
			TableCreater.addColumn(t, "SubNodeID", 1, false);
			TableCreater.addColumn(t, "InstanceMode", 1, false);
			TableCreater.addColumn(t, "SyncParent", 1, false);
			TableCreater.addColumn(t, "VerID", 1, false);
			TableCreater.addColumn(t, "ModifyID", 1, false);
			TableCreater.addColumn(t, "reserve1", 1, false);
			TableCreater.addColumn(t, "reserve2", 1, false);
			TableCreater.addColumn(t, "reserve3", 1, false);
			TableCreater.addColumn(t, "reserve4", 1, false);
			TableCreater.addColumn(t, "reserve5", 1, false);
			dataBase.addTable(t);

			Table ne = t = new Table("WF_NodeExecution");
			// Column layouts for this and the following tables come from TableCreater helpers;
			// only the FK and index wiring is spelled out here.
			TableCreater.createNodeExecutionColumns(t);
			dataBase.addTable(t);
			// WF_NodeExecution references WF_Instance; WF_NodeExecTree and WF_Transition in turn
			// reference this table through ne.
			t.setFK(t3);
			// Each InstanceID index is named after its table with the suffix _ID_I, so no two
			// tables share an index name.
			t.addIndex(new IndexGroup("InstanceID", "WF_NodeExecution_ID_I", false));

			t = new Table("WF_NodeExecTree");
			TableCreater.CreateNodeExecTree(t);
			dataBase.addTable(t);
			t.setFK(ne);
			t.addIndex(new IndexGroup("InstanceID", "WF_NodeExecTree_ID_I", false));

			t = new Table("WF_LatestTransition");
			TableCreater.CreateLatestTransition(t);
			dataBase.addTable(t);
			t.setFK(t3);
			t.addIndex(new IndexGroup("InstanceID", "WF_LatestTransition_ID_I", false));

			t = new Table("WF_Reserve");
			TableCreater.CreateReserve(t);
			dataBase.addTable(t);

			// wi is the FK target for both WF_WorkItemExt and WF_Participator.
			Table wi = t = new Table("WF_WorkItem");
			TableCreater.CreateWorkItem(t);
			dataBase.addTable(t);
			t.addIndex(new IndexGroup("InstanceID", "WF_WorkItem_ID_I", false));

			t = new Table("WF_WorkItemExt");
			TableCreater.CreateWorkItemExt(t);
			dataBase.addTable(t);
			t.setFK(wi);

			t = new Table("WF_WorkFlowMap");
			TableCreater.CreateWorkFlowMap(t);
			dataBase.addTable(t);

			t = new Table("WF_InstanceDoc");
			TableCreater.CreateInstanceDoc(t);
			dataBase.addTable(t);
			t.setFK(t3);

			// node is the FK target for both WF_NodeCandidateUser and WF_VariableValue.
			Table node = t = new Table("WF_Node");
			TableCreater.CreateNode(t);
			dataBase.addTable(t);
			t.setFK(t3);
			t.addIndex(new IndexGroup("InstanceID", "WF_Node_ID_I", false));

			t = new Table("WF_NodeCandidateUser");
			TableCreater.CreateNodeCandidateUser(t);
			dataBase.addTable(t);
			t.setFK(node);

			t = new Table("WF_InstanceLog");
			TableCreater.CreateInstanceLog(t);
			dataBase.addTable(t);

			t = new Table("WF_VariableValue");
			TableCreater.CreateVariableValue(t);
			dataBase.addTable(t);
			t.setFK(node);
			t.addIndex(new IndexGroup("InstanceID", "WF_VariableValue_ID_I", false));

			t = new Table("WF_Transition");
			TableCreater.CreateTransition(t);
			dataBase.addTable(t);
			t.setFK(ne);
			t.addIndex(new IndexGroup("InstanceID", "WF_Transition_ID_I", false));

			t = new Table("WF_Participator");
			TableCreater.CreateParticipator(t);
			dataBase.addTable(t);
			t.setFK(wi);
			t.addIndex(new IndexGroup("InstanceID", "WF_Participator_ID_I", false));

			t = new Table("WF_Deployment");
			TableCreater.CreateDeployment(t);
			dataBase.addTable(t);
			t.setFK(t2);

			t = new Table("WF_WorkflowSeed");
			TableCreater.CreateWorkflowSeed(t);
			dataBase.addTable(t);

			t = new Table("WF_WorkflowUserRightsPro");
			TableCreater.CreateWorkflowUserRightsPro(t);
			dataBase.addTable(t);

			t = new Table("WF_WorkflowProcess");
			TableCreater.CreateWorkflowProcess(t);
			dataBase.addTable(t);

			ArrayList<String> list = null;

			// The statement text is chosen from the model by the type that db reports, so the same
			// model serves whichever database type db reports.
			list = DBFactory.getSqlList(dataBase, db.getDBType());

			try {
				Statement stmt = null;
				Connection conn = db.getConnection();
				stmt = conn.createStatement();

				// All statements go into one batch on a single Statement and are sent by one
				// executeBatch call.
				for (String str : list) {
					stmt.addBatch(str);
				}
				stmt.executeBatch();
				// Commits once, after the whole batch, rather than after each statement.
				db.getConnection().commit();
			} catch (Throwable e) {
				// A failure is only printed: check does not throw, and the patch steps below still
				// run against whatever was created.
				e.printStackTrace();
			}
		}
		// Incremental patches applied to an existing database
		if (!DBUtil.isTableExist("WF_VariableValue", db)) {
			// On a fresh database WF_VariableValue was created above, so this patch fires only on
			// schemas that predate that table.
			DBPatch patch = new DBPatch("节点变量数据库修改");
			Table t1;
			t1 = new Table("WF_VariableValue");
			TableCreater.CreateVariableValue(t1);

			Table t2;
			t2 = new Table("WF_Node");
			// WF_Node is listed only as a description: setCreateTable(false) keeps it from being
			// created, and its two key columns, InstanceID and NodeID, are given so it can serve
			// as the FK target of WF_VariableValue.
			t2.setCreateTable(false);
			addColumn(t2, "InstanceID", 1, true);
			addColumn(t2, "NodeID", 1, true);
			t1.setFK(t2);
			patch.addTable(t1);
			patch.addTable(t2);

			patch.setDataReserve(new VariableDataReserve());
			patch.doPatch(db);
		}

		// This and every later block follow the same shape: probe, describe only what is missing,
		// apply; running check against an up-to-date schema therefore applies nothing.
		if (!DBUtil.isTableExist("WF_DicID", db)) {
			DBPatch patch = new DBPatch("字典项工作流数据库表新增");
			Table t1;
			t1 = new Table("WF_DicID");
			addStringColumn(t1, "DicKey", true, 50);
			addColumn(t1, "ItemID", 1, true);
			addColumn(t1, "DicID", 1, false);

			patch.addTable(t1);
			patch.doPatch(db);
		}

		if (!DBUtil.isTableExist("WF_DynamicWorkflow", db)) {
			DBPatch patch = new DBPatch("动态流程数据库表新增");
			Table t1;
			t1 = new Table("WF_DynamicWorkflow");
			// The key is the pair instanceID and modifyID, the two columns added with IsPk true.
			addColumn(t1, "instanceID", 1, true);
			addColumn(t1, "modifyID", 1, true);
			addColumn(t1, "workitemID", 1, false);
			addColumn(t1, "srcNodeID", 1, false);
			addColumn(t1, "tgtNodeID", 1, false);
			addColumn(t1, "verID", 1, false);
			addColumn(t1, "Definition", 5, false);

			patch.addTable(t1);
			patch.doPatch(db);
		}

		if (!DBUtil.isTableColumExist("WF_WorkFlowGroup", "GroupKey", db)) {
			DBPatch patch = new DBPatch("修改流程分组的表结构");
			// Type 2 with a length is the same column kind that addStringColumn builds.
			Column col1 = new Column("GroupKey", 2, false, 255);// 新增分组KEY列
			Column col2 = new Column("FatherGroupID", 1, false);// 新增父分组ID列
			// Both columns share one patch that is guarded only by GroupKey, so a table that
			// already has GroupKey is left alone whether or not it has FatherGroupID.
			patch.addColumnAlter(col1, "WF_WorkFlowGroup");
			patch.addColumnAlter(col2, "WF_WorkFlowGroup");
			patch.setDataReserve(new GroupDataReserve());
			patch.doPatch(db);
		}

		if (!DBUtil.isTableColumExist("WF_WorkItemExt", "IsDeliver", db)) {
			DBPatch patch = new DBPatch("修改WF_WorkItemExt，增加IsDeliver");
			Column col1 = new Column("IsDeliver", 1, false);
			patch.addColumnAlter(col1, "WF_WorkItemExt");
			patch.doPatch(db);
		}
		if (!DBUtil.isTableExist("WF_Delegate", db)) {
			DBPatch patch = new DBPatch("添加单据、流程代理与授权信息表");
			Table t1;
			t1 = new Table("WF_Delegate");
			// The key spans ID, DelegateKey and DelegateType.
			addColumn(t1, "ID", 1, true);
			addStringColumn(t1, "DelegateKey", true, 255);
			addColumn(t1, "DelegateType", 1, true);
			addColumn(t1, "SrcUserID", 1, false);
			addColumn(t1, "TgtUserID", 1, false);
			addColumn(t1, "ProcessType", 1, false);
			addColumn(t1, "StartTime", 3, false);
			addColumn(t1, "EndTime", 3, false);
			addColumn(t1, "CreateTime", 3, false);
			addColumn(t1, "State", 1, false);

			patch.addTable(t1);
			patch.doPatch(db);
		}
		if (!DBUtil.isTableExist("WF_Event", db)) {
			DBPatch patch = new DBPatch("添加流程等待节点信息表");
			Table t1;
			t1 = new Table("WF_Event");
			addColumn(t1, "WorkItemID", 1, true);
			addColumn(t1, "InstanceID", 1, true);
			addColumn(t1, "NodeID", 1, true);
			addStringColumn(t1, "ActionEvent", false, 255);
			addStringColumn(t1, "WaitSourceType", false, 255);

			patch.addTable(t1);
			patch.doPatch(db);
		}
		if (!DBUtil.isTableExist("WF_PPAdvance", db)) {
			DBPatch patch = new DBPatch("添加参与者表");
			Table t1;
			t1 = new Table("WF_PPAdvance");
			// No column of WF_PPAdvance is marked as a key.
			addColumn(t1, "InstanceID", 1, false);
			addColumn(t1, "NodeID", 1, false);
			addColumn(t1, "PPID", 1, false);

			patch.addTable(t1);
			patch.doPatch(db);
		}
		// Must stay below the block that creates WF_PPAdvance, because DBUtil throws when the
		// probed table does not exist.
		if (!DBUtil.isTableColumExist("WF_PPAdvance", "PPIndex", db)) {
			DBPatch patch = new DBPatch("添加参与者表顺序字段");
			Column col1 = new Column("PPIndex", 1, false);// 添加顺序字段
			patch.addColumnAlter(col1, "WF_PPAdvance");
			patch.doPatch(db);
		}
		if (!DBUtil.isTableExist("WF_JoinInfo", db)) {
			DBPatch patch = new DBPatch("合并数据表");
			Table t1;
			t1 = new Table("WF_JoinInfo");
			addColumn(t1, "InstanceID", 1, true);
			addColumn(t1, "NodeID", 1, true);
			addColumn(t1, "SrcExecID", 1, true);
			addColumn(t1, "NodeExecID", 1, false);

			patch.addTable(t1);
			// ExecState on WF_Node is tied to the WF_JoinInfo probe, so it is added only in the
			// same run that creates WF_JoinInfo.
			Column col1 = new Column("ExecState", 1, false);// 添加合并状态
			patch.addColumnAlter(col1, "WF_Node");
			patch.doPatch(db);
		}
		if (!DBUtil.isTableExist("WF_TimeOutEvent", db)) {
			DBPatch patch = new DBPatch("添加新的超时表");
			Table t1;
			t1 = new Table("WF_TimeOutEvent");
			addColumn(t1, "WorkitemID", 1, true);
			addColumn(t1, "EventID", 1, true);
			addColumn(t1, "InstanceID", 1, false);

			addColumn(t1, "CreateTime ", 3, false);
			addColumn(t1, "OutTime", 3, false);

			t1.addIndex(new IndexGroup("InstanceID", "WF_TimeOutEvent_ID_I", false));
			patch.addTable(t1);

			// The nested probe adds TimeOutState only when it is absent, even though the enclosing
			// check is about WF_TimeOutEvent.
			if (!DBUtil.isTableColumExist("WF_WorkItem", "TimeOutState", db)) {
				patch.addColumnAlter(new Column("TimeOutState", 1, false),
						"WF_WorkItem");
			}

			// A TimeOutDataReserve is attached only when the WF_TimeOut table is present;
			// otherwise this patch carries no data reserve.
			if (DBUtil.isTableExist("WF_TimeOut", db)) {
				patch.setDataReserve(new TimeOutDataReserve());
			}

			patch.doPatch(db);
		}

		// 清加一个单据、流程的关联表
		if (!DBUtil.isTableExist("WF_BillSync", db)) {
			DBPatch patch = new DBPatch("添加单据、流程关联表");
			Table t1;
			t1 = new Table("WF_BillSync");
			addColumn(t1, "InstanceID", 1, true);
			addColumn(t1, "BillID", 1, true);
			addColumn(t1, "NodeID", 1, true);

			patch.addTable(t1);
			patch.doPatch(db);
		}
		// 增加一个列：RelationKey
		if (!DBUtil.isTableColumExist("WF_BillSync", "RelationKey", db)) {
			DBPatch patch = new DBPatch("增加撤销需要的数据");
			// Relies on the block above having created WF_BillSync in an earlier or the current
			// run.
			patch.addColumnAlter(new Column("RelationKey", 2, false, 255),
					"WF_BillSync");
			patch.doPatch(db);
		}

		// 清加流程需要同步的父实例的表
		if (!DBUtil.isTableExist("WF_InstanceSync", db)) {
			DBPatch patch = new DBPatch("清加流程需要同步的父实例的表");
			Table t1;
			t1 = new Table("WF_InstanceSync");
			addColumn(t1, "InstanceID", 1, true);
			addColumn(t1, "SyncInstanceID", 1, true);
			addColumn(t1, "NodeID", 1, true);

			patch.addTable(t1);
			patch.doPatch(db);
		}
		// 增加一个列：RelationKey
		if (!DBUtil.isTableColumExist("WF_InstanceSync", "RelationKey", db)) {
			DBPatch patch = new DBPatch("增加撤销需要的数据");
			// Relies on the block above having created WF_InstanceSync.
			patch.addColumnAlter(new Column("RelationKey", 2, false, 255),
					"WF_InstanceSync");
			patch.doPatch(db);
		}

		// 清加流程需要同步的子实例的表
		if (!DBUtil.isTableExist("WF_ChildInstanceSync", db)) {
			DBPatch patch = new DBPatch("清加流程需要同步的子实例的表");
			Table t1;
			t1 = new Table("WF_ChildInstanceSync");
			addColumn(t1, "InstanceID", 1, true);
			addColumn(t1, "ChildInstanceID", 1, true);
			addColumn(t1, "NodeID", 1, true);
			addColumn(t1, "InstanceState", 1, false);

			patch.addTable(t1);
			patch.doPatch(db);
		}
		// 清加单据需要启动的流程对照表
		if (!DBUtil.isTableExist("WF_BillWorkflow", db)) {
			DBPatch patch = new DBPatch("清加单据需要启动的流程对照表");
			Table t1;
			t1 = new Table("WF_BillWorkflow");
			addColumn(t1, "BillID", 1, true);
			addStringColumn(t1, "WorkflowKey", false, 255);

			patch.addTable(t1);
			patch.doPatch(db);
		}
		if (!DBUtil.isTableColumExist("WF_WorkitemExt", "InstanceID", db)) {
			DBPatch patch = new DBPatch("增加撤销需要的数据");
			patch.addColumnAlter(new Column("InstanceID", 1, false),
					"WF_WorkitemExt");
			patch.setDataReserve(new WorkitemExtReserve());
			patch.doPatch(db);
		}

		// The single probe on WF_Instance stands for all seven tables: if WF_Instance already has
		// TransactionID, none of the others is altered. One Column object is reused for each
		// table.
		if (!DBUtil.isTableColumExist("WF_Instance", "TransactionID", db)) {
			DBPatch patch = new DBPatch("增加撤销需要的数据");
			Column col = new Column("TransactionID", 1, false);
			patch.addColumnAlter(col, "WF_NodeExecution");
			patch.addColumnAlter(col, "WF_NodeExecTree");
			patch.addColumnAlter(col, "WF_Transition");
			patch.addColumnAlter(col, "WF_WorkItem");
			patch.addColumnAlter(col, "WF_LatestTransition");
			patch.addColumnAlter(col, "WF_WorkitemExt");
			patch.addColumnAlter(col, "WF_Instance");

			patch.doPatch(db);
		}

		// WF_Node_RB 节点Rollback数据
		if (!DBUtil.isTableExist("WF_Node_RB", db)) {
			DBPatch patch = new DBPatch("增加撤销需要的数据");
			// Each rollback table has its own probe and patch, so any one that is missing is added
			// regardless of the others.
			Table t = TableCreater.createRollbackTable("WF_Node", "WF_Node_RB_I");
			patch.addTable(t);
			patch.doPatch(db);
		}

		// WF_WorkItem_RB Rollback数据
		if (!DBUtil.isTableExist("WF_WorkItem_RB", db)) {
			DBPatch patch = new DBPatch("增加撤销需要的数据");
			Table t = TableCreater.createRollbackTable("WF_WorkItem", "WF_WorkItem_RB_I");
			patch.addTable(t);
			patch.doPatch(db);
		}
		// WF_LatestTransition_RB Rollback数据
		if (!DBUtil.isTableExist("WF_LatestTransition_RB", db)) {
			DBPatch patch = new DBPatch("增加撤销需要的数据");
			Table t = TableCreater.createRollbackTable("WF_LatestTransition", "WF_LatestTransition_RB_I");
			patch.addTable(t);
			patch.doPatch(db);
		}
		// WF_WorkitemExt_RB Rollback数据
		if (!DBUtil.isTableExist("WF_WorkitemExt_RB", db)) {
			DBPatch patch = new DBPatch("增加撤销需要的数据");
			Table t = TableCreater.createRollbackTable("WF_WorkitemExt", "WF_WorkitemExt_RB_I");
			patch.addTable(t);
			patch.doPatch(db);
		}

		// WF_ChildInstanceSync is probed on behalf of four tables; the block that creates it runs
		// earlier, so the probe does not throw.
		if (!DBUtil.isTableColumExist("WF_ChildInstanceSync", "TransactionID", db)) {
			DBPatch patch = new DBPatch("增加撤销需要的数据");
			Column col = new Column("TransactionID", 1, false);
			patch.addColumnAlter(col, "WF_Event");
			patch.addColumnAlter(col, "WF_TimeOutEvent");
			patch.addColumnAlter(col, "WF_InstanceSync");
			patch.addColumnAlter(col, "WF_ChildInstanceSync"); // WF_CHILDINSTANCESYNC表，增加列 TransactionID
			patch.doPatch(db);
		}

		// 自动提交表
		if (!DBUtil.isTableExist("WF_AutoSubmit", db)) {
			DBPatch patch = new DBPatch("增加自动提交表");
			Table t1;
			t1 = new Table("WF_AutoSubmit");
			addColumn(t1, "InstanceID", 1, true);
			addColumn(t1, "UserID", 1, true);
			addColumn(t1, "AState", 1, true);

			patch.addTable(t1);
			patch.doPatch(db);
		}
		if (!DBUtil.isTableColumExist("WF_WorkItemExt", "ItemType", db)) {
			DBPatch patch = new DBPatch("增加自动提交表");
			Column col1 = new Column("ItemType", 1, false);
			patch.addColumnAlter(col1, "WF_WorkItemExt");
			// Also alters WF_WorkItemExt_RB, which the rollback block above creates, so this step
			// must stay below that block.
			patch.addColumnAlter(col1, "WF_WorkItemExt_RB");

			patch.doPatch(db);
		}
		if (!DBUtil.isTableColumExist("WF_Instance", "SenseCount", db)) {
			DBPatch patch = new DBPatch("增加数据敏感值");
			Column col1 = new Column("SenseCount", 1, false);
			patch.addColumnAlter(col1, "WF_Instance");
			patch.doPatch(db);
		}

	}

	/**
	 * Builds a column without a length and stores it on the table through putColumn; the patch
	 * tables use it for their non-text columns.
	 */
	private static void addColumn(Table t, String col, int data_type, boolean IsPk) {
		Column column = new Column(col, data_type, IsPk);
		t.putColumn(column);
	}

	/**
	 * Fixes the type code to 2 and passes strLen, the form used here for text columns such as
	 * DicKey, DelegateKey and WorkflowKey.
	 */
	private static void addStringColumn(Table t, String col, boolean IsPk, int strLen) {
		Column column = new Column(col, 2, IsPk, strLen);
		t.putColumn(column);
	}

}
