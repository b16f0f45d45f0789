/*
 * Routes one serialized workflow request to the command that handles it and returns that command's
 * serialized reply. dispatch first builds an MWorkflowExecContext from the caller's MBillContext
 * and runs WFEnvInitHelper.Init. It then parses the bytes into a WorkflowDocument, and the
 * document's command ID selects one BaseWorkflowService implementation, built from that parsed
 * request. The chosen command is registered on the context with setService before its doJob runs,
 * and doJob's WorkflowDocument result is turned back into bytes. WorkflowService keeps no fields,
 * so each call works only with the context and command it creates itself.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFEnvInitHelper;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class WorkflowService {
	
	// WorkflowService类是工作流中间层服务的封装类，所有的中间层实现都在该类中进行统一的路由
	public byte[] dispatch(MBillContext context,byte[] requestData) throws Throwable {
		// 构造执行环境变量
		MWorkflowExecContext execContext = new MWorkflowExecContext(context,true);

		// Workflow模块初始化
		WFEnvInitHelper.Init(context);		
		
		// 解析请求
		WorkflowDocument request = new WorkflowDocument();
		// The command ID is read from the parsed document, so parse has to finish before the
		// switch; anything parse throws leaves dispatch before any command is created.
		request.parse(requestData);
		
		// Left without an initial value: each case assigns it and the default throws, which is
		// what lets the compiler accept its use after the switch.
		BaseWorkflowService target;
		
		// 命令调度
		// 通过request传过来的命令id找到对应的借口
		switch (request.getCmdID()) {
		// Java requires these case labels from WorkflowDocument to be compile-time constants and
		// distinct, so a new command needs its own unique constant there and a case here.
		case WorkflowDocument.startInstance:
			target = new StartInstanceCmd(request);
			break;
		case WorkflowDocument.queryWorkflowProcess:
			target = new QueryWorkflowProcessCmd(request);
			break;
		case WorkflowDocument.updateWorkflowProcess:
			target = new UpdateWorkflowProcessCmd(request);
			break;

		case WorkflowDocument.queryWorkflowUserRight:
			target = new QueryWorkflowUserRightCmd(request);
			break;
		case WorkflowDocument.updateWorkflowUserRight:
			target = new UpdateWorkflowUserRightCmd(request);
			break;
			
		case WorkflowDocument.updateInstanceProp:
			target = new UpdateInstancePropCmd(request);
			break;
		case WorkflowDocument.checkWorkItemValid:
			target = new CheckWorkItemValidCmd(request);
			break;
		case WorkflowDocument.getVar:
			target = new GetVarCmd(request);
			break;
		case WorkflowDocument.updateInstanceDefaultOperator:
			target = new UpdateInstanceDefaultOperatorCmd(request);
			break;			
			
		// Case constants and command class names do not always line up (downloadWorkflowDef leads
		// to DownloadWorkflowInfoCmd), so find a command's handler by its case, not by its name.
		case WorkflowDocument.downloadWorkflowDef:
			target = new DownloadWorkflowInfoCmd(request);
			break;
		case WorkflowDocument.saveWorkflowDef:
			target = new SaveWorkflowDefCmd(request);
			break;
		case WorkflowDocument.deleteWorkflowDef:
			target = new DeleteWorkflowDefCmd(request);
			break;
		case WorkflowDocument.deployWorkflowDef:
			target = new DeployWorkflowDefCmd(request);
			break;		
		case WorkflowDocument.undeployWorkflowDef:
			target = new UndeployWorkflowDefCmd(request);
			break;
			
		case WorkflowDocument.queryWorkItemList:
			target = new QueryWorkItemListCmd(request);
			break;
		case WorkflowDocument.downloadWorkItemDef:
			target = new DownloadWorkItemCmd(request);
			break;
		case WorkflowDocument.updateWorkItemDef:
			target = new UpdateWorkItemCmd(request);
			// Only this command writes a debug line, and it names the operator taken from
			// execContext; that needs the context to exist already, which is why it is built
			// before the switch.
			DebugUtil.debug("工作流日志输出(操作员"+execContext.getOperatorID()+"）：提交工作项请求");
			break;			
		case WorkflowDocument.queryInstanceList:
			target = new QueryInstanceListCmd(request);
			break;
			
		case WorkflowDocument.queryInstanceAttachBillByBillID:
			target = new QueryInstanceAttachBillByBillIDCmd(request);
			break;
			
		case WorkflowDocument.queryWorkflowDefList:
			target = new QueryWorkflowDefListCmd(request);
			break;
			
		case WorkflowDocument.assignOperatorCmd:
			target = new AssignOperatorCmd(request);
			break;
			
		case WorkflowDocument.updateWorkItemForManagementCmd:
			target = new UpdateWorkItemForManagementCmd(request);
			break;
			
		case WorkflowDocument.deleteWorkFlowInstanceCmd:
			target = new DeleteWorkFlowInstanceCmd(request);
			break;		
			
		case WorkflowDocument.startSubInstance:
			target = new StartSubInstanceCmd(request);
			break;
			
			
		case WorkflowDocument.batchUpdateWorkItemDef:
			target = new BatchUpdateWorkItemCmd(request);
			break;
			
		case WorkflowDocument.batchAssignOperatorCmd:
			target = new BatchAssignOperatorCmd(request);
			break;
			
		case WorkflowDocument.updateWorkflowMapCmd:
			target = new UpdateWorkflowMapCmd(request);
			break;
			
		case WorkflowDocument.queryWorkflowMapCmd:
			target = new QueryWorkflowMapCmd(request);
			break;
			
		case WorkflowDocument.stopWorkflowDef:
			target = new StopWorkflowDefCmd(request);
			break;
			
		case WorkflowDocument.reStartInstanceCmd:
			target = new ReStartInstanceCmd(request);
			break;

		case WorkflowDocument.reStartInstanceByBillCmd:
			target = new ReStartInstanceByBillCmd(request);
			break;
						
		case WorkflowDocument.queryWorkflowDeployByKeyCmd:
			target = new QueryWorkflowDeployByKeyCmd(request);
			break;

		case WorkflowDocument.queryWorkflowGroupCmd:
			target = new QueryWorkflowGroupCmd(request);
			break;

		case WorkflowDocument.updateGroupItemCmd:
			target = new UpdateGroupItemCmd(request);
			break;

		case WorkflowDocument.updateWorkflowGroupCmd:
			target = new UpdateWorkflowGroupCmd(request);
			break;
			
		case WorkflowDocument.copyNewWorkflowCmd:
			target = new CopyNewWorkflowCmd(request);
			break;			

		case WorkflowDocument.isWorkflowStartedCmd:
			target = new IsWorkflowStartedCmd(request);
			break;
			
		case WorkflowDocument.canStartSubInstanceCmd:
			target = new CanStartSubInstanceCmd(request);
			break;					
			
		case WorkflowDocument.assistanceCmd:
			target = new AssistanceCmd(request);
			break;			
			
		case WorkflowDocument.deliverWorkitemCmd:
			target = new DeliverWorkitemCmd(request);
			break;
			
		case WorkflowDocument.getUseableWFItemsCmd:
			target = new GetUseableWFItemsCmd(request);
			break;
			
		case WorkflowDocument.openCCCmd:
			target = new OpenCCCmd(request);
			break;
			
		case WorkflowDocument.addCCCmd:
			target = new AddCCCmd(request);
			break;
			
		case WorkflowDocument.getWFNodeItemsCmd:
			target = new GetWFNodeItemsCmd(request);
			break;						
			
		case WorkflowDocument.getOAInstanceFlowChart:
			target = new GetOAFlowChartCmd(request);
			break;

		case WorkflowDocument.queryDelegateDataCmd:
			target = new QueryDelegateDataCmd(request);
			break;
			
		case WorkflowDocument.addDelegateDataCmd:
			target = new AddDelegateDataCmd(request);
			break;
			
		case WorkflowDocument.queryWorkflowItemsCmd:
			target = new QueryWorkflowItemsCmd(request);
			break;
			
		case WorkflowDocument.updateDelegateDataCmd:
			target = new UpdateDelegateDataCmd(request);
			break;
			
		case WorkflowDocument.deleteDelegateDataCmd:
			target = new DeleteDelegateDataCmd(request);
			break;
			
		case WorkflowDocument.startInstanceWithActionCmd:
			target = new StartInstanceWithActionCmd(request);
			break;
			
		case WorkflowDocument.reloadWFSettingCmd:
			target = new ReloadWFSettingCmd(request);
			break;
			
		case WorkflowDocument.transferWorkitemCmd:
			target = new TransferWorkitemCmd(request);
			break;
			
		case WorkflowDocument.queryBPMDefListCmd:
			target = new QueryBPMDefListCmd(request);
			break;
			
		case WorkflowDocument.applyNewBPMIDCmd:
			target = new ApplyNewBPMIDCmd(request);
			break;
		
		case WorkflowDocument.triggerWorkItemActiveCmd:
			// Only this command is constructed with the execution context as well as the request;
			// every other case passes just the request, and all of them still receive the context
			// through doJob.
			target = new TriggerWorkItemActiveCmd(request, execContext);
			break;
			
		case WorkflowDocument.applyNewTimeOutIDCmd:
			target = new ApplyNewTimeOutIDCmd(request);
			break;
			
		case WorkflowDocument.instanceUndoCmd:
			target = new InstanceUndoCmd(request);
			break;	
			
		case WorkflowDocument.workflowUpgradeCmd:
			// WorkflowUpgradeCmd ignores the request and its doJob returns null, so this command
			// always ends in the null branch below.
			target = new WorkflowUpgradeCmd(request);
			break;
			
		case WorkflowDocument.assignNextNodeOperatorCmd:
			target = new AssignNextNodeOperatorCmd(request);
			break;
			
		case WorkflowDocument.deleteInstanceDataDirectCmd:
			target = new DeleteInstanceDataDirectCmd(request);
			break;
			
		case WorkflowDocument.transitToCmd:
			target = new TransitToCmd(request);
			break;
			
		case WorkflowDocument.updateWorkitemInfoCmd:
			target = new UpdateWorkitemInfoCmd(request);
			break;
			
		case WorkflowDocument.transmitWorkitemCmd:
			target = new TransmitWorkitemCmd(request);
			break;			
			
		default:
			// An unknown command ID fails here, after the context has been built and
			// WFEnvInitHelper.Init has run, but before any service is set on the context or any
			// job runs.
			throw new BKError("未定义的中间层服务");
		}
		
		// 设置执行器
		execContext.setService(target);
		
		// 调用执行器服务
		WorkflowDocument result = target.doJob(execContext);
		// 序列化结果输出
		if (result!=null) {
			return result.toBytes();
		}
		else {
			// A command with nothing to report returns null, and the caller gets null rather than
			// an empty byte array, so it has to handle that case.
			return null;
		}
	}
}
