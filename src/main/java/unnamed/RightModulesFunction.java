/*
 * Evaluates a server-side function that builds JSON for the "rightmodules" control of an active
 * bill viewer. The arguments are context ID, viewer ID, a dictionary-tree flag, a JSON array of
 * root indexes and an optional expand flag. A dictionary or plain tree builder walks from those
 * roots and produces the result.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import net.sf.json.JSONArray;

public final class RightModulesFunction implements IMidFunctionImpl {
	
	private RightModulesFunction(WebFormula formula) {
	}
	
	@Override
	public final Object eval(MBillContext context, String funcName, Object[] args) {
		String clientID = context.getEnv().getClientID();
		String contextID = (String) args[0];
		String viewerID = (String) args[1];
		// The context ID is stored in the environment before the viewer is checked out under it.
		context.getEnv().setContextID(contextID);
		BillViewer viewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(clientID, contextID, viewerID);
		// A viewer missing for this client and context is logged and reported as BKError 10000004.
		if (viewer == null) {
			DebugUtil.error("\u5f53\u524d\u6570\u636e\u5df2\u66f4\u65b0,\u8bf7\u5237\u65b0\u9875\u9762\u3002(viewer lost):clientID=" + clientID + ",viewID=" + viewerID);
			throw new BKError(10000004, "uicommand", "\u9875\u9762\u6570\u636e\u5df2\u66f4\u65b0,\u8bf7\u91cd\u65b0\u6253\u5f00\u5f53\u524d\u9875.");
		}
		ControlUnit cu = viewer.getBillForm().getControl("rightmodules");
		RightTreeJsonBuilder jsonBuilder = null;
		boolean dictTree = Boolean.parseBoolean(args[2].toString());
		// With only four arguments, expand defaults to true; the builders receive its negation.
		boolean expand = args.length > 4 ? VarUtil.toBoolean(args[4]) : true;
		if (dictTree) {
			jsonBuilder = new RightDicTreeJsonBuilder(cu, !expand);
		} else {
			jsonBuilder = new RightTreeJsonBuilder(cu, !expand);
		}
		// Argument 3 is JSON text such as "[0,2]", which becomes the Integer array {0, 2} handed
		// to buildJsonByPath.
		JSONArray rootIndexArray = JSONArray.fromObject(VarUtil.toString(args[3]));
		Integer[] rootIndexs = new Integer[rootIndexArray.size()];
		rootIndexArray.toArray(rootIndexs);
		return jsonBuilder.buildJsonByPath(rootIndexs);
	}
	
	public RightModulesFunction(WebFormula formula, byte accessTag) {
		this(formula);
	}
	
}
