package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFEnvInitHelper;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * Routes each workflow request to one BaseWorkflowService by the command id in the request. Adding
 * a command means adding a case here and a class that implements BaseWorkflowService.
 */
public class WorkflowService {
	
	// WorkflowService类是工作流中间层服务的封装类，所有的中间层实现都在该类中进行统一的路由
	public byte[] dispatch(MBillContext context,byte[] requestData) throws Throwable {
		// 构造执行环境变量
		MWorkflowExecContext execContext = new MWorkflowExecContext(context,true);

		// Workflow模块初始化
		WFEnvInitHelper.Init(context);		
		
		// 解析请求
		WorkflowDocument request = new WorkflowDocument();
		// The request must be parsed before the switch, because getCmdID reads the id from the
		// parsed document.
		request.parse(requestData);
		
		// Every case either assigns target or throws, so target is always set once the switch
		// ends.
		BaseWorkflowService target;
		
		// 命令调度
		// 通过request传过来的命令id找到对应的借口
		switch (request.getCmdID()) {
		case 1:
			target = new StartInstanceCmd(request);
			break;
		case 7:
			target = new QueryWorkflowProcessCmd(request);
			break;
		case 8:
			target = new UpdateWorkflowProcessCmd(request);
			break;

		case 9:
			target = new QueryWorkflowUserRightCmd(request);
			break;
		case 10:
			target = new UpdateWorkflowUserRightCmd(request);
			break;
			
		case 11:
			target = new UpdateInstancePropCmd(request);
			break;
		case 12:
			target = new CheckWorkItemValidCmd(request);
			break;
		case 13:
			target = new GetVarCmd(request);
			break;
		case 14:
			target = new UpdateInstanceDefaultOperatorCmd(request);
			break;			
			
		case 101:
			target = new DownloadWorkflowInfoCmd(request);
			break;
		case 102:
			target = new SaveWorkflowDefCmd(request);
			break;
		case 103:
			target = new DeleteWorkflowDefCmd(request);
			break;
		case 104:
			target = new DeployWorkflowDefCmd(request);
			break;		
		case 105:
			target = new UndeployWorkflowDefCmd(request);
			break;
			
		case 106:
			target = new QueryWorkItemListCmd(request);
			break;
		case 107:
			target = new DownloadWorkItemCmd(request);
			break;
		case 108:
			target = new UpdateWorkItemCmd(request);
			// Only submitting a work item (108) writes a debug line, and it names the operator
			// taken from execContext.
			DebugUtil.debug("工作流日志输出(操作员"+execContext.getOperatorID()+"）：提交工作项请求");
			break;			
		case 110:
			target = new QueryInstanceListCmd(request);
			break;
			
		case 112:
			target = new QueryInstanceAttachBillByBillIDCmd(request);
			break;
			
		case 116:
			target = new QueryWorkflowDefListCmd(request);
			break;
			
		case 119:
			target = new AssignOperatorCmd(request);
			break;
			
		case 130:
			target = new UpdateWorkItemForManagementCmd(request);
			break;
			
		case 131:
			target = new DeleteWorkFlowInstanceCmd(request);
			break;		
			
		case 132:
			target = new StartSubInstanceCmd(request);
			break;
			
			
		case 133:
			target = new BatchUpdateWorkItemCmd(request);
			break;
			
		case 134:
			target = new BatchAssignOperatorCmd(request);
			break;
			
		case 135:
			target = new UpdateWorkflowMapCmd(request);
			break;
			
		case 136:
			target = new QueryWorkflowMapCmd(request);
			break;
			
		case 144:
			target = new StopWorkflowDefCmd(request);
			break;
			
		case 146:
			target = new ReStartInstanceCmd(request);
			break;

		case 148:
			target = new ReStartInstanceByBillCmd(request);
			break;
						
		case 150:
			target = new QueryWorkflowDeployByKeyCmd(request);
			break;

		case 151:
			target = new QueryWorkflowGroupCmd(request);
			break;

		case 152:
			target = new UpdateGroupItemCmd(request);
			break;

		case 153:
			target = new UpdateWorkflowGroupCmd(request);
			break;
			
		case 155:
			target = new CopyNewWorkflowCmd(request);
			break;			

		case 156:
			target = new IsWorkflowStartedCmd(request);
			break;
			
		case 157:
			target = new CanStartSubInstanceCmd(request);
			break;					
			
		case 158:
			target = new AssistanceCmd(request);
			break;			
			
		case 159:
			target = new DeliverWorkitemCmd(request);
			break;
			
		case 160:
			target = new GetUseableWFItemsCmd(request);
			break;
			
		case 161:
			target = new OpenCCCmd(request);
			break;
			
		case 162:
			target = new AddCCCmd(request);
			break;
			
		case 165:
			target = new GetWFNodeItemsCmd(request);
			break;						
			
		case 166:
			target = new GetOAFlowChartCmd(request);
			break;

		case 167:
			target = new QueryDelegateDataCmd(request);
			break;
			
		case 168:
			target = new AddDelegateDataCmd(request);
			break;
			
		case 169:
			target = new QueryWorkflowItemsCmd(request);
			break;
			
		case 170:
			target = new UpdateDelegateDataCmd(request);
			break;
			
		case 171:
			target = new DeleteDelegateDataCmd(request);
			break;
			
		case 172:
			target = new StartInstanceWithActionCmd(request);
			break;
			
		case 173:
			target = new ReloadWFSettingCmd(request);
			break;
			
		case 175:
			target = new TransferWorkitemCmd(request);
			break;
			
		case 176:
			target = new QueryBPMDefListCmd(request);
			break;
			
		case 177:
			target = new ApplyNewBPMIDCmd(request);
			break;
		
		case 178:
			// 178 is the only command whose constructor also receives execContext. All others see
			// it only when doJob runs.
			target = new TriggerWorkItemActiveCmd(request, execContext);
			break;
			
		case 179:
			target = new ApplyNewTimeOutIDCmd(request);
			break;
			
		case 180:
			target = new InstanceUndoCmd(request);
			break;	
			
		case 181:
			target = new WorkflowUpgradeCmd(request);
			break;
			
		case 182:
			target = new AssignNextNodeOperatorCmd(request);
			break;
			
		case 183:
			target = new DeleteInstanceDataDirectCmd(request);
			break;
			
		case 184:
			target = new TransitToCmd(request);
			break;
			
		case 185:
			target = new UpdateWorkitemInfoCmd(request);
			break;
			
		case 186:
			target = new TransmitWorkitemCmd(request);
			break;			
			
		// Ids with no case, such as 2 to 6 or 109, throw BKError before any command is built or
		// run.
		default:
			throw new BKError("未定义的中间层服务");
		}
		
		// 设置执行器
		execContext.setService(target);
		
		// 调用执行器服务
		WorkflowDocument result = target.doJob(execContext);
		// 序列化结果输出
		if (result!=null) {
			// setService above runs before doJob, so the command can already be reached through
			// execContext while it works.
			return result.toBytes();
		}
		else {
			// When a command returns no document, the caller gets null, not an empty byte array.
			// WorkflowUpgradeCmd is one such command.
			return null;
		}
	}
}
