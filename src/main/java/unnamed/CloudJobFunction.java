/*
 * Formula function that builds an asynchronous job from positional arguments and runs it against
 * the calling viewer. Arguments 0-2 (group, name, data) are read unconditionally. Arguments 3-7
 * are optional, with defaults taken from the viewer and from JobExecContext. Before execute runs,
 * the job is bound to a fixed dispatcher, bundle and service name.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.soa.ed.Job;
import com.vellelia.myerp.soa.ed.JobExecContext;
import com.vellelia.myerp.soa.ed.JobManager;

import yigo.soa.ui.CloudFormula;

/**
 * 执行后台异步云任务.
 */
public final class CloudJobFunction implements IUIFunctionImpl
{
  /**
   * 构造函数.
   */
  public CloudJobFunction(CloudFormula cloudFormula)
  {

  }

  @Override
  public final Object eval(BillViewer billViewer, String method, Object[] paras) throws Throwable
  {
    String taskGroup = VarUtil.toString(paras[0]);
    String taskName = VarUtil.toString(paras[1]);
    String taskData = VarUtil.toString(paras[2]);

    // Falls back to clientID_viewID when the fourth argument is missing or blank, for example
    // client "c1" and view 7 give "c1_7".
    String opkey = (paras.length > 3 && (!StringUtil.isBlankOrNull(VarUtil.toString(paras[3])))) ? VarUtil
        .toString(paras[3]) : billViewer.getClientID() + "_" + billViewer.getViewID();
    // Missing later arguments mean a job that is not long, the default subject, a null description
    // and a wait of 0.
    boolean isLong = paras.length > 4 ? VarUtil.toBool(paras[4]) : false;
    String billgroup = paras.length > 5 ? VarUtil.toString(paras[5])
        : JobExecContext.getDefaultSubject();
    String billdesc = paras.length > 6 ? VarUtil.toString(paras[6]) : null;
    long wait = paras.length > 7 ? VarUtil.toLong(paras[7]) : 0L;

    JobManager heroSoaAsyExec = JobManager.getInstance();
    Job heroJob = heroSoaAsyExec.createJob(taskGroup, taskName, taskData, opkey, isLong,
        billgroup, billdesc, wait);
    // 异步任务调度名字
    heroJob.setJobDispatchName("yigo.soa.dis.DistributeSOADispatch");
    // 异步任务处理类的Bundle
    heroJob.setJobClassName("cloud");
    // 异步任务处理类的ServiceName
    heroJob.setJobMethodName("CloudTask");
    // Whatever execute returns becomes the formula result unchanged.
    Object result = heroJob.execute(billViewer);
    return result;
  }
}
