/*
 * Handles a UI formula call for distributed computing. It reads a JSON task from the viewer's
 * "__jsoncloud" UI variable, builds a result string from the task's element and taskID, and stores
 * it through the cloud provider. It always returns true.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.soa.CloudLadder;
import com.vellelia.myerp.soa.ICloudProvider;

import lombok.SneakyThrows;

import net.sf.json.JSONObject;

import yigo.soa.ui.CloudFormula;

public final class CloudResultFunction implements IUIFunctionImpl {

	public CloudResultFunction(CloudFormula cf) {
	}

	@SneakyThrows
	public final Object eval(BillViewer billViewer, String tag, Object[] args) {
		String jsonText = billViewer.getUIVariable().get("__jsoncloud");
		JSONObject json = JSONObject.fromObject(jsonText);
		String taskId = json.getString("taskID");
		Object element = json.get("element");
		System.out.println("************cloudexp.element:" + element);
		String result = "Hello 分布式计算:" + element + ",此信息为taskID:" + taskId + "处理结果";

		ICloudProvider cp = CloudLadder.getProvider();

		// The result is stored in DIS_RESULTS under the taskID, so whoever reads that table for
		// the same task finds this string.
		cp.setData("DIS_RESULTS", taskId, "DATA", "RESULT", result);

		System.out.println("############TestCalExp.setData:" + result);
		return true;
	}
}
