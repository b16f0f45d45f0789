/*
 * Picks and caches the viewer-to-JSON converter for a caller. Mobile and web contexts each get
 * their own lazily created instance, and the property server.web.newjsonimpl (default true)
 * decides which of two classes backs each one. diff and diffRightTree both go through getImpl, so
 * the first call for each client type fixes the implementation that later calls share.
 */
package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.mid.web.billui.IBillViewer2JsonImpl;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * IBillViewer转json实现的工厂类,web和mobile端共用,根据用户环境切换实现
 */
public class BillViewerJsonFactory {

	/**
	 * Each cache is filled at most once, inside the class lock with a second null check. The
	 * property is read only at that moment, so changing it later has no effect on an instance
	 * already built.
	 */
	private static IBillViewer2JsonImpl webViewerImpl = null;
	private static IBillViewer2JsonImpl mobileViewerImpl = null;

	/**
	 * 根据用户环境进行工作,如果 用户是移动端信息,则分发到mobileViewerImpl, 如web用户,则分发到webViewerImpl
	 */
	public static IBillViewer2JsonImpl getImpl(IContext _context) {
		if (ContextUtil.isMobile(_context)) {
			if (mobileViewerImpl == null) {
				synchronized (BillViewerJsonFactory.class) {
					if (mobileViewerImpl == null) {

						boolean useNew = VarUtil.toBool(SharedBundle.getProperties("server.web.newjsonimpl", "true"));
						if (useNew) {
							mobileViewerImpl = new BillViewerJsonBase();
						} else {
							mobileViewerImpl = new BillFormSubclass();
						}
					}
				}
			}
			return mobileViewerImpl;
		} else {
			if (webViewerImpl == null) {
				synchronized (BillViewerJsonFactory.class) {
					if (webViewerImpl == null) {

						boolean useNew = VarUtil.toBool(SharedBundle.getProperties("server.web.newjsonimpl", "true"));
						if (useNew) {
							webViewerImpl = new GridPartialRefresh();
						} else {
							webViewerImpl = new BillViewerJsonBuilder();
						}
					}
				}
			}
			return webViewerImpl;
		}
	}

	/**
	 * 对比JSON对象,并将传入的json设为viewer的原始json
	 */
	public static JSONObject diff(IContext _context, IBillViewer _viewer, JSONObject _json) {
		IBillViewer2JsonImpl impl = getImpl(_context);
		JSONObject result = impl.getDiff(_context, _viewer, _json);
		// The original JSON is replaced only after getDiff returns, so getDiff still sees the
		// viewer's original as it was before this call.
		_viewer.setOrgJson(_json);
		return result;
	}

	/**
	 * 比较右树的差异
	 */
	public static JSONArray diffRightTree(IContext _context, JSONArray _oldJson, JSONArray _newJson) {
		IBillViewer2JsonImpl impl = getImpl(_context);
		JSONArray res = impl.getDiff4RightTree(_context, _oldJson, _newJson);
		return res;
	}

}
