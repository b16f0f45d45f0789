/*
 * Dispatches a meeting request on the __action parameter to MeetingService and builds a JSON
 * reply. The actions create, view, update and destroy call save, list, update and delete. A
 * missing action gives success false, and an unknown action gives an empty object. The context ID
 * is set to WebMeeting for the call and cleared in finally. An error in any handler marks the
 * context failed, is logged, and comes back as success false with a translated message.
 */
package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 按__action参数处理会议记录的创建、查看、更新和删除
 */
public final class WebMeetingFunction implements IMidFunctionImpl {
	private WebMeetingFunction(WebFormula webFormula) {
	}

	@Override
	public final Object eval(MBillContext ctx, String opKey, Object[] args) {
		try {
			// Runs before the context ID is set, so it is outside the inner try and its finally.
			if (ContextUtil.isOverSession(ctx))
				UICommand.overSession(0);

			Env env = ctx.getEnv();
			JSONObject jRet = new JSONObject();

			try {
				ctx.getEnv().setContextID("WebMeeting");
				String action = (String) ctx.getParameter("__action");
				// A reply with only success false; the finally block still clears the context ID.
				if (action == null) {
					jRet.put("success", false);

					return jRet;
				}
				if (action.equals("create")) {
					JSONObject jdata = MeetingService.save(ctx);
					if (jdata == null) {
						jRet.put("success", false);
						jRet.put("message", ctx.T("Error occurs while creating a calendar record!"));
					} else {
						jRet.put("data", jdata);
						jRet.put("message", "Created Recode");
						jRet.put("success", true);
					}
				} else if (action.equals("view")) {
					// The view reply carries only data, with no success key.
					jRet.put("data", MeetingService.list(ctx));
				} else if (action.equals("update")) {
					MeetingService.update(ctx);
					jRet.put("success", true);
					jRet.put("message", "Updated Record falied!");
				} else if (action.equals("destroy")) {
					if (MeetingService.delete(ctx)) {
						jRet.put("success", true);
						jRet.put("message", "Destroyed record");
						jRet.put("data", new JSONArray());
					} else {
						jRet.put("success", false);
					}
				}
			} catch (Throwable e) {
				ctx.setFail();
				DebugUtil.error(e);
				jRet.put("success", false);
				jRet.put("message", ctx.T("Error occurs while processing a meeting record!"));
			} finally {
				env.clearContextID();
			}

			return jRet;
		} catch (Throwable thrown) {
			// Errors outside the inner handler, such as those from the session check, are rethrown
			// unchecked.
			throw sneakyThrow(thrown);
		}
	}

	public WebMeetingFunction(com.vellelia.myerp.mid.web.WebFormula webFormula, byte marker) {
		this(webFormula);
	}

	// 不声明受检异常地重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
