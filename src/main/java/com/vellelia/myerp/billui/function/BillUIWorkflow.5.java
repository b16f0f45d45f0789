package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.DynamicWorkflowInfo;
import com.vellelia.myerp.workflow.common.transmission.Var;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.uiclient.chart.OATimeSheetList;
import com.vellelia.myerp.workflow.uiclient.chart.OAWorkItemTimeSheetHelper;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * This class holds the workflow UI functions. Most build a WorkflowDocument with a command ID and
 * send it through BKMWorkflowRequest.invokeService. The first argument of addData is paired
 * consistently with the value type: 1 int, 3 string, 5 boolean, 8 work item, 13 Var, 14 Timestamp.
 */
public class BillUIWorkflow implements IUIFunction{
	
	/** 
	 强行结束流程实例
	 参数1：流程实例ID
	 参数2：初始化字段值
	 返回：无
	*/
	private class KillInstanceImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			int instanceID = VarUtil.toInt(paras[0]);
			WorkflowDocument data = new WorkflowDocument();
			// The formula entry is optional. Without it, only the instance ID is sent.
			if(paras.length > 1){
				String midFormula = (String)paras[1];
				data.addData(3,midFormula);
			}
			data.setCmdID(131);
			data.setInstanceID(instanceID);

			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			// Local work items are cleared only after the kill request returns, then the form is
			// reloaded to reflect the ended instance.
			ui.clearWorkItem();
			ui.getBillUIForm().reloadData();
			return true;
		}
	}
	
	/** 
	 设置是否是测试流程实例还是运行流程实例
	 参数1：类型
	 返回：无
	*/
	private class setWFDocTypeImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			Integer type = VarUtil.toInt(paras[0]);
			ui.getBillDoc().setWorkflowDocType(type);
			return true;
		}
	}
	
	/** 
	 更新
	 参数1：srcNodeID 
	 参数2：tgtNodeID
	 参数3：operatorID
	 参数4：caption
	 返回：无
	*/
	private class updateWorkflowChangeImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			int srcNodeID = VarUtil.toInt(paras[0]);
			int tgtNodeID = VarUtil.toInt(paras[1]);
			int operatorID = VarUtil.toInt(paras[2]);
			boolean toParent = false;
			if(paras.length > 3){
				toParent = VarUtil.toBool(paras[1]);
			}
			String caption = paras[3].toString();
			DynamicWorkflowInfo info = new DynamicWorkflowInfo();
			BillViewer bv = toParent?ui.getBillParent():ui;
			bv.getActiveWorkItem().setDynamicWorkflowInfo(info);
			info.setSrcNodeID(srcNodeID);
			info.setTgtNodeID(tgtNodeID);
			info.setOperatorID(operatorID);
			info.setCaption(caption);
			return true;
		}
	}
	
	/** 
	 启动子流程
	 参数1：mainBillID
	 参数2：主流程节点key
	 参数3：子流程单据id
	 返回：无
	*/
	private class StartSubInstanceImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			int mainBillID = VarUtil.toInt(paras[0]);
			String nodeKey =  VarUtil.toString(paras[1]);
			int billID = VarUtil.toInt(paras[2]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(132);

			data.setRefBillID(mainBillID);
			data.addData(3, nodeKey);
			data.addData(1, billID);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return null;
		}
	}
	
	/** 
	 判断是否可以启动子流程
	 参数1：billID
	 参数2：主流程节点key
	 参数3：子流程单据id
	 返回：是否可以启动
	*/
	private class canStartSubInstanceImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			int billID = VarUtil.toInt(paras[0]);
			String nodeKey =  VarUtil.toString(paras[1]);
			int subBillID = VarUtil.toInt(paras[2]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(157);

			// Unlike StartSubInstanceImpl, refBillID here is the sub-bill ID, and the int entry is
			// the first argument.
			data.setRefBillID(subBillID);
			data.addData(3, nodeKey);
			data.addData(1, billID);
			WorkflowDocument ret = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return VarUtil.toBool(ret.getValue(0));
		}
	}
	
	/** 
	 加发会办
	 参数1：assKey
	 参数2：参与者（rowSet、操作员ID或以;分隔的ID）
	 参数3：fromParent
	 返回：无
	*/
	private class AssistanceImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			
			String assKey = VarUtil.toString(paras[0]);
			// 是否从父界面取工作项
			boolean fromParent=(paras.length==3) ? VarUtil.toBoolean(paras[2]):false;
			BillViewer curUI= fromParent ? ui.getBillParent():ui;
			
			// 如果assKey为空，则取当前节点的key
			if(assKey==null || assKey.isEmpty()){
				BillMetaUIOpt metaUIOpt = curUI.getCurrentMetaUIOpt();
				if(metaUIOpt!=null){
					assKey = metaUIOpt.Key;
				}
			}
			
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(158);
			data.setInstanceID(curUI.getActiveWorkItem().getInstanceID());
			data.addData(3, assKey);
			data.addData(8, curUI.getActiveWorkItem());
			if (paras[1] instanceof BKRowSet) {
				data.addRowSet((BKRowSet) paras[1]);
			} else {
				String participatorStr = VarUtil.toString(paras[1]);
				// Only a ";" after the first character selects the rowset branch; a string with no
				// ";" or starting with ";" falls to the single-ID branch. For example, "12;15"
				// becomes two rows, (operator, 12) and (operator, 15).
				if (participatorStr.indexOf(";") > 0) {
					// String.split drops trailing empty strings, so "12;15;" still gives two rows,
					// while "12;;15" gives a middle row whose id is the empty string.
					String[] participatorArr = participatorStr.split(";");
					String fields[] = {"itemkey","id"};
					// Each field definition has four slots: name, java.sql.Types code, length, and
					// a last slot left null. Both columns are VARCHAR(255), so IDs are stored as
					// text.
					Object vFieldDefSet[][] = new Object[fields.length][4];
					for (int i = 0; i < fields.length; i++) {
						vFieldDefSet[i][0] = fields[i];
						vFieldDefSet[i][1] = Types.VARCHAR;
						vFieldDefSet[i][2] = 255;
						vFieldDefSet[i][3] = null;
					}
					BKRowSet rowset = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);
					for (int i = 0; i < participatorArr.length; i++) {
						rowset.bkInsertRow();
						rowset.bkUpdateString(fields[0], "operator");
						rowset.bkUpdateString(fields[1], participatorArr[i]);
					}
					data.addRowSet(rowset);
				}else{
					int participator = VarUtil.toInt(paras[1]);
					data.addData(1, participator);
				}
			}
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 提交流程
	 参数1：操作员ID或rowSet（必设）
	 参数2：fromParent
	 返回：无
	*/
	private class DeliverWorkitemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(159);
			
			final boolean fromParent = paras.length > 1 ? VarUtil.toBoolean(paras[1]):false;
			
			BillViewer env = fromParent?ui.getBillParent():ui;
			data.setInstanceID(env.getActiveWorkItem().getInstanceID());
			data.addData(8, env.getActiveWorkItem());
			if (paras[0] instanceof BKRowSet) {
				data.addRowSet((BKRowSet)paras[0]);
			}else{
				int trgOperator = VarUtil.toInt(paras[0]);
				data.addData(1, trgOperator);
			}
			
			// The int entries go in this order: the target operator (only when paras[0] is not a
			// rowset), then binaryResult. A rowset call therefore carries one int entry fewer.
			// binaryResult defaults to 1 and userInfo to "".
			int binaryResult = 1;
			if (paras.length > 2) {
				binaryResult = VarUtil.toInt(paras[2]);
			}
			
			String userInfo = "";
			if(paras.length > 3){
				userInfo = VarUtil.toString(paras[3]);
			}
			
			data.addData(1, binaryResult);
			data.addData(3, userInfo);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			// The local work item is removed and the form reloaded only after invokeService
			// returns. If the call throws, the item stays active and the form is not reloaded.
			env.removeWorkItem(env.getActiveWorkItem());
			env.getBillUIForm().reloadData();
			return true;
		}
	}
	
	/** 
	 获取可以操作的工作项
	 参数1：key
	 返回：rowSet
	*/
	private class GetUseableWFItemsImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(160);
			// The key is optional. When it is absent, no string entry is added.
			if (paras.length > 0) {
				data.addData(3, VarUtil.toString(paras[0]));
			}
			WorkflowDocument ret = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return ret.getValue(0);
		}
	}
	
	/** 
	 设置工作项锁
	 参数1：fromParent
	 参数2：locked
	 返回：无
	*/
	private class SetWorkItemLockedImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			boolean fromParent = false;
			BillViewer srcUI = null;
			boolean locked = false;
			// Both flags default to false, so a call with no arguments unlocks the current
			// viewer's active item.
			if (paras.length > 0) {
				fromParent = VarUtil.toBool(paras[0]);
			}
			if (fromParent) {
				srcUI = ui.getBillParent();
			}else{
				srcUI = ui;
			}
			if (paras.length > 1) {
				locked = VarUtil.toBool(paras[1]);
			}
			WorkItem item = srcUI.getActiveWorkItem();
			item.setLocked(locked);
			return null;
		}
	}
	
	/** 
	 打开抄送
	 参数1：billID
	 返回：无
	*/
	private class OpenCCImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			int billID = VarUtil.toInt(paras[0]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(161);
			data.addData(1, billID);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 增加抄送
	 参数1：rowSet
	 参数2：fromParent
	 参数3：tip
	 返回：无
	*/
	private class AddCCImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// paras[0] is cast directly, so any value other than a BKRowSet throws
			// ClassCastException.
			BKRowSet rs = (BKRowSet)paras[0];
			// Unlike the other functions here, fromParent defaults to true when it is omitted, so
			// the rowset goes to the parent bill.
			boolean fromParent = paras.length > 1?VarUtil.toBoolean(paras[1]):true;
			String tip = paras.length > 2?VariantConvertor.toString(paras[2]):"";
			BillViewer env = fromParent?ui.getBillParent():ui;
			
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(162);
			data.setRefBillID(env.getBillDoc().getBillID());
			data.setMetaKey(env.getBillDoc().getMetaKey());
			data.addRowSet(rs);
			data.addData(3, tip);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return null;
		}
	}
	
	/** 
	 UI设置流程环境值
	 参数1：key
	 参数2：value
	 参数3：fromParent
	 返回：无
	*/
	private class UISetWfEnvValueImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			String key = VarUtil.toString(paras[0]);
			Object value = paras[1];
			boolean fromParent = false;
			if(paras.length > 2){
				fromParent = VarUtil.toBool(paras[2]);
			}
			BillViewer srcUI = ui;
			if(fromParent){
				srcUI = ui.getBillParent();
			}
			WorkItem item = srcUI.getActiveWorkItem();
			// With no active work item, the value is silently dropped and true is still returned.
			if(item != null){
				item.addExData(key, value);
			}
			return true;
		}
	}
	
	/** 
	 获取流程实例的时间线
	 参数1：gridIndex
	 参数2：ExecutorKey
	 参数3：StartTimeKey
	 参数4：FinishTimeKey
	 返回：时间线图片
	*/
	private class GetOAInstanceTimeSheetImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			int gridIndex = VarUtil.toInt(paras[0]);
			String executorKey = (String)paras[1];
			String startTimeKey = (String)paras[2];
			String finishTimeKey = (String)paras[3];
			
			BillUIForm uiForm = ui.getBillUIForm();
			int executorIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, executorKey);
			int startTimeIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, startTimeKey);
			int finishTimeIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex, finishTimeKey);
			
			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			BillFormTableModel2 model = grid.getModel();
			
			int rowCount = grid.getRowCount();
			// Only rows from index 2 up to rowCount - 1 are passed to showDtlLineByRow; rows 0 and
			// 1 are not touched by this loop.
			for(int i = 2;i < rowCount;i++){
				uiForm.showDtlLineByRow(gridIndex,model,i);
			}
			
			OATimeSheetList list = new OATimeSheetList();
			list.setGridIndex(grid);
			list.setExecutorIndex(executorIndex);
			list.setStartTimeIndex(startTimeIndex);
			list.setFinishTimeIndex(finishTimeIndex);
			
			OAWorkItemTimeSheetHelper helper = new OAWorkItemTimeSheetHelper(list);
			return helper.getImage(uiForm.getFont());
		}
	}
	
	/** 
	 挂起提交
	 参数1：fromParent
	 参数2：挂起人ID
	 参数3：提交人填写的意见
	 参数4：工作项描述
	 返回：无
	*/
	private class SuspendDeliverWorkitemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			boolean fromParent = VarUtil.toBoolean(paras[0]);
			BillViewer env = fromParent?ui.getBillParent():ui;
			WorkItem wi = env.getActiveWorkItem();
			
			// This is the same as SuspendDeliverWorkitem2Impl except for this check. This one
			// rejects vote-task nodes and the other accepts only them.
			if (NodeType.parse(wi.getNodeType()) == NodeType.VoteTask) {
				throw new BKError("无法在投票节点上执行此操作!");
			}
			
			// The work item is changed in place before the service call, so if the call fails
			// these new values stay on the local item. The user ID comes from ui's environment
			// even when env is the parent viewer.
			wi.setNewState(4);
			wi.setSuspendUserID(VarUtil.toInt(paras[1]));
			wi.setUserID(ui.getEnv().getOperatorID());
			
			String userInfo = "";
			if (paras.length > 2) {
				userInfo = VarUtil.toString(paras[2]);
			}
			String workitemNameDesc = "";
			if (paras.length > 3) {
				workitemNameDesc = VarUtil.toString(paras[3]);
			}
			wi.setUserInfo(userInfo);
			wi.setWorkItemDesc(workitemNameDesc);
			
			WorkflowDocument data = new WorkflowDocument();
			data.setInstanceID(wi.getInstanceID());
			data.setCmdID(108);
			data.addData(8, wi);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			env.removeWorkItem(env.getActiveWorkItem());
			env.getBillUIForm().reloadData();
			return true;
		}
	}
	
	/** 
	 在投票节点上挂起提交
	 参数1：fromParent
	 参数2：挂起人ID
	 参数3：提交人填写的意见
	 参数4：工作项描述
	 返回：无
	*/
	private class SuspendDeliverWorkitem2Impl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			boolean fromParent = VarUtil.toBoolean(paras[0]);
			BillViewer env = fromParent?ui.getBillParent():ui;
			WorkItem wi = env.getActiveWorkItem();

			// This is the same as SuspendDeliverWorkitemImpl except for this check, which is the
			// reverse.
			if (NodeType.parse(wi.getNodeType()) != NodeType.VoteTask) {
				throw new BKError("只能在投票节点上执行此操作!");
			}			
			
			wi.setNewState(4);
			wi.setSuspendUserID(VarUtil.toInt(paras[1]));
			wi.setUserID(ui.getEnv().getOperatorID());
			
			String userInfo = "";
			if (paras.length > 2) {
				userInfo = VarUtil.toString(paras[2]);
			}
			String workitemNameDesc = "";
			if (paras.length > 3) {
				workitemNameDesc = VarUtil.toString(paras[3]);
			}
			wi.setUserInfo(userInfo);
			wi.setWorkItemDesc(workitemNameDesc);
			
			WorkflowDocument data = new WorkflowDocument();
			data.setInstanceID(wi.getInstanceID());
			data.setCmdID(108);
			data.addData(8, wi);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			env.removeWorkItem(env.getActiveWorkItem());
			env.getBillUIForm().reloadData();
			return true;
		}
	}
	
	/** 
	 获得流程节点
	 参数1：wfID
	 参数2：isParame
	 返回：rowSet
	*/
	private class getWFNodeItemsImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			int workflowID = VarUtil.toInt(paras[0]);
			WorkflowDocument data = new WorkflowDocument();
			data.setWorkflowID(workflowID);
			data.setCmdID(165);
			// paras[1] is required. The int entry from paras[2] is added only when a third
			// argument is given.
			data.addData(5, VarUtil.toBoolean(paras[1]));
			if(paras.length > 2){
				data.addData(1,VarUtil.toInt(paras[2]));
			}
			WorkflowDocument ret = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return ret.getValue(0);
		}
	}
	
	/** 
	 查询委托数据
	 参数1：BillMode
	 参数2：fromDelegate
	 返回：rowSet
	*/
	private class QueryDelegateDataImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			boolean BillMode = VarUtil.toBoolean(paras[0]);
			boolean fromDelegate = VarUtil.toBoolean(paras[1]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(167);
			// Two boolean entries are added in order, BillMode then fromDelegate. The result is
			// read with getRowSet(0), not getValue(0).
			data.addData(5, BillMode);
			data.addData(5, fromDelegate);
			WorkflowDocument ret = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return ret.getRowSet(0);
		}
	}
	
	/** 
	 添加委托数据
	 参数1：DeletgateKey
	 参数2：单据流程/单据委托
	 参数3：SrcUserID
	 参数4：TgtUserID
	 参数5：独立/代理
	 参数6：StartTime
	 参数7：EndTime
	 参数8：是否立即生效
	 返回：无
	*/
	private class AddDelegateDataImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			String delegateKey = VarUtil.toString(paras[0]);
			
			// paras[1] true gives delegateType 1 and false gives 2. paras[4] true gives
			// processType 2 and false gives 1. paras[7] true gives State 1 and false gives 0.
			int delegateType = VarUtil.toBoolean(paras[1]) ? 1 : 2;
			int SrcUserID = VarUtil.toInt(paras[2]);
			int TgtUserID = VarUtil.toInt(paras[3]);
			int processType = VarUtil.toBoolean(paras[4]) ? 2 : 1;
			Timestamp StartTime = VarUtil.toTimestamp(paras[5]);
			Timestamp EndTime = VarUtil.toTimestamp(paras[6]);
			int State = VarUtil.toBoolean(paras[7]) ? 1:0;
			
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(168);
			data.addData(3, delegateKey);
			
			// The int entries go in this order: delegateType, SrcUserID, TgtUserID, processType,
			// then State after the two timestamps. AddAllWFDelegateDataImpl sends the same layout.
			data.addData(1, delegateType);
			data.addData(1, SrcUserID);
			data.addData(1, TgtUserID);
			data.addData(1, processType);
			data.addData(14, StartTime);
			data.addData(14, EndTime);
			data.addData(1, State);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 添加全流程委托数据
	 参数1：SrcUserID
	 参数2：TgtUserID
	 参数3：独立/代理
	 参数4：StartTime
	 参数5：EndTime
	 参数6：是否立即生效
	 返回：无
	*/
	private class AddAllWFDelegateDataImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			// This uses the same command and layout as AddDelegateDataImpl, with a fixed key and
			// delegateType fixed at 2. The argument indexes shift down by two.
			String delegateKey = "#$%All_WF%$#";
			
			int delegateType = 2;
			int SrcUserID = VariantConvertor.toInt(paras[0]);
			int TgtUserID = VariantConvertor.toInt(paras[1]);
			int processType = VariantConvertor.toBoolean(paras[2]) ? 2 : 1;
			Timestamp StartTime = VariantConvertor.toTimestamp(paras[3]);
			Timestamp EndTime = VariantConvertor.toTimestamp(paras[4]);
			int State = VariantConvertor.toBoolean(paras[5]) ? 1:0;
			
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(168);
			data.addData(3, delegateKey);
			
			data.addData(1, delegateType);
			data.addData(1, SrcUserID);
			data.addData(1, TgtUserID);
			data.addData(1, processType);
			data.addData(14, StartTime);
			data.addData(14, EndTime);
			data.addData(1, State);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 查询所有流程
	 返回：rowSet
	*/
	private class QueryWorkflowItemsImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(169);
			WorkflowDocument ret = BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return ret.getValue(0);
		}
	}
	
	/** 
	 修改委托数据
	 参数1：ID
	 参数2：是否启用
	 返回：无
	*/
	private class UpdateDelegateDataImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			int ID = VarUtil.toInt(paras[0]);
			boolean on_use = VarUtil.toBoolean(paras[1]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(170);
			data.addData(1, ID);
			data.addData(5, on_use);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 删除委托数据
	 参数1：ID
	 返回：无
	*/
	private class DeleteDelegateDataImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			int ID = VarUtil.toInt(paras[0]);
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(171);
			data.addData(1, ID);
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 启动流程实例并初始化流程指定的参与者
	 参数1：fromParent
	 参数2：节点key
	 参数3：rowset
	 参数4：nodeKey
	 参数5：key
	 参数6：value
	 返回：无
	*/
	private class StartInstanceWithSetPPAndVarImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			boolean fromParent = VarUtil.toBool(paras[0]);
			BillViewer srcUI = fromParent?ui.getBillParent():ui;
			String metakey = srcUI.getMetaKey();
			int BillID = srcUI.getBillDoc().getBillID();
			String nodeKey = VarUtil.toString(paras[1]);
			BKRowSet set = (BKRowSet)paras[2];
			String varNodeKey = VarUtil.toString(paras[3]);
			String varKey = VarUtil.toString(paras[4]);
			// paras[5] is stored in the Var unconverted, so its runtime type passes through as
			// given.
			Var v = new Var(varNodeKey, varKey, paras[5]);
			
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(172);
			data.setMetaKey(metakey);
			data.setRefBillID(BillID);
			data.addData(1, 1);
			data.addData(3, nodeKey);
			data.addData(13, v);
			data.addRowSet(set);
			BKMWorkflowRequest.invokeService(data,App.getEnv(ui));
			return true;
		}
	}
	
	/** 
	 委托当前流程所有者
	 参数1：fromParent
	 参数2：operatorID
	 返回：无
	*/
	private class TransferWorkitemImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras)throws Throwable{
			boolean fromParent = VarUtil.toBool(paras[0]);
			BillViewer srcUI = fromParent?ui.getBillParent():ui;
			int operatorID = VarUtil.toInt(paras[1]);
			// paras[2] is always read, so at least three arguments are needed, and four when
			// createWorkItem is true.
			boolean createWorkItem = VarUtil.toBoolean(paras[2]);
			
			WorkflowDocument data = new WorkflowDocument();
			data.setCmdID(175);

			WorkItem item = srcUI.getActiveWorkItem();
			data.setInstanceID(item.getInstanceID());
			data.addData(8, item);
			data.addData(1, operatorID);
			data.addData(5, createWorkItem);
			// 是否生成副本待办
			if(createWorkItem) {
				data.addData(3, VarUtil.toString(paras[3]));
			}
			BKMWorkflowRequest.invokeService(data, App.getEnv(ui));
			// The item is removed locally after the call, but the form is not reloaded here.
			srcUI.removeWorkItem(item);
			return true;
		}
	}
}
