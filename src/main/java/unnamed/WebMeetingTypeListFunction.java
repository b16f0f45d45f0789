/*
 * Answers a web request for meeting types, choosing what to do from the "__action" request
 * parameter and returning a JSON object. Only "view" fills the object, with meetingTypes from
 * MeetingService and success true. Other recognised actions return an empty object, and a missing
 * action returns success false. The environment's context ID is set for the call and cleared in
 * finally. Any error marks the context failed and is logged.
 */
package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

import net.sf.json.JSONObject;

public final class WebMeetingTypeListFunction
  implements IMidFunctionImpl
{
  private WebMeetingTypeListFunction(WebFormula formula)
  {
  }

  /**
   * The public constructor only delegates to the private one; the formula and byte are not stored.
   */
  public WebMeetingTypeListFunction(WebFormula formula, byte b)
  {
    this(formula);
  }

  @Override
  public final Object eval(MBillContext ctx, String name, Object[] args) throws Throwable
  {
    if (ContextUtil.isOverSession(ctx)) {
      UICommand.overSession(0);
    }
    Env env = ctx.getEnv();

    JSONObject jsonObject = new JSONObject();
    try {
      ctx.getEnv().setContextID("WebMeetinglist");

      String action = (String)ctx.getParameter("__action");
      // The finally block still clears the context ID on this early return.
      if (action == null) {
        jsonObject.put("success", false);
        return jsonObject;
      }

      if (action.equals("create"))
      {
      }
      else if (action.equals("view"))
      {
        jsonObject.put("meetingTypes", MeetingService.loadMeetingTypes(ctx));

        jsonObject.put("success", true);
      }
      else if (action.equals("update"))
      {
      }
      else if (action.equals("destroy"))
      {
      }
    }
    catch (Throwable e)
    {
      // The object built so far is still returned after a failure.
      ctx.setFail();
      DebugUtil.error(e);
    } finally {
      env.clearContextID();
    }
    return jsonObject;
  }
}
