/*
 * Carries the state used while evaluating UI expressions. The environment is fixed at
 * construction, while the expression evaluator and viewer manager are optional and start as null.
 * Other context objects are stored and looked up by integer ID, and BILL_VIEWER and
 * PRESENTATION_PLAN are the IDs declared here.
 */
package com.vellelia.myerp.billui.expdef;

import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.midproxy.Env;

import java.util.HashMap;

public class UIExpContext {
	public static final int BILL_VIEWER = 0;
	public static final int PRESENTATION_PLAN = 1;

	private HashMap<Integer, Object> mapContext = null;
	private Env _env = null;
	private IExpEvaluate _expEvaluate = null;

	public void setExpEvaluate(IExpEvaluate expEvaluate) {
		_expEvaluate = expEvaluate;
	}

	public IExpEvaluate getExpEvaluate() {
		return _expEvaluate;
	}

	public UIExpContext(Env env) {
		mapContext = new HashMap<Integer, Object>();
		_env = env;
	}

	public Env getEnv() {
		return _env;
	}

	/**
	 * A second add with the same ID replaces the earlier object.
	 */
	public void addContext(int id, Object context) {
		mapContext.put(id, context);
	}

	/**
	 * Returns null for an ID that was never added.
	 */
	public Object getContext(int id) {
		return mapContext.get(id);
	}

	private IBillViewerMgr _viewerMgr = null;

	public void setViewerMgr(IBillViewerMgr viewerMgr) {
		_viewerMgr = viewerMgr;
	}

	public IBillViewerMgr getViewerMgr() {
		return _viewerMgr;
	}

}
