/*
 * Turns a node's timeout settings into scheduled events and carries out an event when it fires.
 * createTimeOutTask computes a due time for each active setting from the database clock. It adds a
 * row to the instance's cached timeout table and hands the delay to the TimeOutManager singleton.
 * doTimeOutAction finds the setting that fired and either runs its trigger or finishes the work
 * item. clearTimeOutData removes the rows of the context's current work item.
 */
package com.vellelia.myerp.workflow.engine.timeout;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.config.workday.WorkDayCounter;
import com.vellelia.myerp.workflow.config.workday.WorkDayFactory;
import com.vellelia.myerp.workflow.data.row.DTimeOutEvent;
import com.vellelia.myerp.workflow.data.table.TTimeOutEvent;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;
import com.vellelia.myerp.workflow.model.attribute.WFTimeOut;
import com.vellelia.myerp.workflow.model.enums.TimeOutActionType;
import com.vellelia.myerp.workflow.model.enums.TimeOutParticpatorType;
import com.vellelia.myerp.workflow.model.enums.TimeOutTimeType;
import com.vellelia.myerp.workflow.model.virtualproperty.TimeOut;

import java.sql.Timestamp;
import java.util.Iterator;

public class TimeOutCore {
	
	private TimeOut			timeOut	= null;

	public TimeOutCore(TimeOut timeOut) {
		this.timeOut = timeOut;
	}
	
	/**
	 * Each active setting yields one event whose event ID is the setting's index, so one call
	 * gives a work item at most one row per setting.
	 */
	public void createTimeOutTask(abstractExecNode execNode, int workitemID, MWorkflowExecContext wfcontext) {
		try {
			TTimeOutEvent tToe = execNode.getInstance().getDataCache().getTimeoutEvent();

			for (Iterator itr = timeOut.getTimeOutCollection().iterator(); itr.hasNext();) {
				WFTimeOut to = (WFTimeOut) itr.next();
				
				if (!to.isTimeOutActive())
					continue;
				
				DTimeOutEvent dToe = new DTimeOutEvent();
				
				Timestamp outTime;

				if (to.getTimeOutTimeType() == TimeOutTimeType.WorkDay) {
					WorkDayCounter wd = WorkDayFactory.getCounter(wfcontext.getMidBillContext());
					Timestamp serverTime = wfcontext.getDBM().SQLCurrentTimeStamp();
					
					outTime = new Timestamp(wd.delayWorkday(serverTime, to.getTimeOutWorkday()).getTime());
				} else if (to.getTimeOutTimeType() == TimeOutTimeType.Second) {
					long baseTime = wfcontext.getDBM().SQLCurrentTimeStamp().getTime();
					// The 1000L literal makes the product long, so large second counts cannot
					// overflow int. For example, 90 seconds gives baseTime + 90000 ms.
					outTime = new Timestamp(baseTime + to.getTimeOutSecond() * 1000L);
				} else if (to.getTimeOutTimeType() == TimeOutTimeType.Custom) {
					// The formula result is converted to a whole number of seconds and added to
					// the database time in the same way.
					Object result = wfcontext.getWorkflowMidExp().evaluate(to.getTimeOutSecondFormula(), "计算超时时间");
					long second = VariantConvertor.toLong(result);
					
					long baseTime = wfcontext.getDBM().SQLCurrentTimeStamp().getTime();
					outTime = new Timestamp(baseTime + second * 1000);
				} else {
					// Any other time type aborts the whole call, even though earlier settings may
					// already have added rows and scheduled tasks.
					throw new BKError("不存在的超时时间类型");
				}
				
				int instanceID = execNode.getInstance().getInstanceID();
				int eventID = to.getIndex();
				
				dToe.setInstanceID(instanceID);
				dToe.setEventID(eventID);
				dToe.setWorkitemID(workitemID);
				dToe.setCreateTime(wfcontext.SQLCurrentTimeStamp());
				dToe.setOutTime(outTime);
				
				tToe.addRow(dToe);
				
				// The delay is measured again from the database clock. A due time 2000 ms in the
				// past gives -2000, which is raised to 1 ms so the task still fires.
				long delay = outTime.getTime() - wfcontext.SQLCurrentTimeStamp().getTime();
				if (delay < 0) {
					delay = 1;
				}
				// The manager schedules the task at once only if it falls inside its loaded hour;
				// later events depend on its hourly reload of WF_TimeOutEvent.
				TimeOutManager.getInstance().addNewTimeOutAction(instanceID, eventID, workitemID, delay);
			}
		} catch (Throwable e) {
			// No wrapping takes place, so callers see the original exception type.
			throw sneakyThrow(e);
		}
	}
	
	public void clearTimeOutData(abstractExecNode execNode, MWorkflowExecContext wfcontext) {
		// Relies on the context's current update work item, which doTimeOutAction sets on the
		// UpdateWorkitem path.
		int workitemID = wfcontext.getCurUpdateWorkItem().getID();
		TTimeOutEvent tToe = execNode.getInstance().getDataCache().getTimeoutEvent();
		tToe.deleteTimeOut(workitemID);
	}

	public boolean doTimeOutAction(abstractExecNode execNode, MWorkflowExecContext wfcontext) {
		try {
			TimeOutTask timeOutTask = wfcontext.getTimeOutTask();
			int timeOutID = timeOutTask.getEventID();
			
			// the last matching setting wins
			WFTimeOut timeOut = null;
			for (Iterator itr = this.timeOut.getTimeOutCollection().iterator(); itr.hasNext();) {
				WFTimeOut timeOut1 = (WFTimeOut) itr.next();
				if (timeOut1.getIndex() == timeOutID) {
					timeOut = timeOut1;
				}
			}
			
			if (timeOut == null) {
				throw new BKError("不存在对应的超时设置!");
			}
			
			// ExecAction only evaluates the trigger expression, skipping it when empty, and
			// returns false because no work item is touched.
			if (timeOut.getTimeOutActionType() == TimeOutActionType.ExecAction) {
				String expr = timeOut.getTimeOutTrigger();
				if (expr != null && expr.length() > 0) {
					wfcontext.getWorkflowMidExp().evaluate(expr, "定时任务触发器");
				}

				return false;
			} else if (timeOut.getTimeOutActionType() == TimeOutActionType.UpdateWorkitem) {
				// UpdateWorkitem reloads the work item by the task's ID and makes it the context's
				// current item before choosing who acts.
				WorkItem workitem = WorkItemHelper.downloadWorkItem(wfcontext, timeOutTask.getWorkitemID());
				wfcontext.setCurUpdateWorkItem(workitem);
				
				TimeOutParticpatorType particpatorType = timeOut.getTimeOutParticpatorType();
				String form = timeOut.getTimeOutParticpatorFormula();
				// Appoint parses the formula text as a user ID, Formula evaluates it, and Random
				// asks the participator table; any other type leaves -1.
				int users = -1;
				if (particpatorType == TimeOutParticpatorType.Appoint) {
					users = VariantConvertor.toInt(form);
				} else if (particpatorType == TimeOutParticpatorType.Formula) {
					users = VariantConvertor.toInt(wfcontext.getWorkflowMidExp().evaluate(form, "超时任务参与者公式获取").toString());
				} else if (particpatorType == TimeOutParticpatorType.Random) {
					users = execNode.getInstance().getDataCache().getParticipator().randomParticipator(workitem.getID());
				}
				
				workitem.setNewState(WorkItemState.FINISHED);
				workitem.setUserID(users);
				workitem.setBinaryResult(timeOut.getTimeOutBinaryResult());
				workitem.setUserInfo(timeOut.getTimeOutUserInfo());
				
				TTimeOutEvent tToe = execNode.getInstance().getDataCache().getTimeoutEvent();
				DTimeOutEvent dToe = tToe.getTimeOutEvent(workitem.getID(), timeOutTask.getEventID());
				
				DebugUtil.debug("工作项" + workitem.getID() + "超时自动提交！");
				DebugUtil.debug("超时起始时间：" + dToe.getCreateTime());
				DebugUtil.debug("超时触发时间：" + dToe.getOutTime());
				DebugUtil.debug("当前系统时间：" + System.currentTimeMillis());
				DebugUtil.debug("当前数据库时间：" + wfcontext.SQLCurrentTimeStamp().getTime());
				
				// The environment's operator is switched to the chosen user before the trigger
				// below is evaluated.
				wfcontext.getMidBillContext().getEnv().setOperatorID(users);
				
				String expr = timeOut.getTimeOutTrigger();
				if (expr != null && expr.length() > 0) {
					wfcontext.getWorkflowMidExp().evaluate(expr, "定时任务触发器");
				}
				
				return true;
			} else {
				throw new BKError("不存在的超时类型!");
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
