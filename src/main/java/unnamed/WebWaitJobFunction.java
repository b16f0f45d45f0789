package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;
import com.vellelia.myerp.soa.ed.JobManager;

/**
 * WebWaitJob(viewID, jobID): the progress of an asynchronous job as the JSON command the web
 * client polls with (MAP_UIOptCenter.waitJob). A blank job id means the job of the viewer,
 * clientID_viewID.
 */
public final class WebWaitJobFunction implements IMidFunctionImpl {

	public WebWaitJobFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
		Env env = context.getEnv();
		String viewID = VarUtil.toString(args[0]);
		String jobID = args.length > 1 ? VarUtil.toString(args[1]) : "";
		IBillViewer viewer = WebBillViewerContainer.checkoutActiveBillViewer(env.getClientID(), env.getContextID(), viewID);
		return JobManager.getInstance().getWaitJobJSON(jobID, viewer);
	}
}
