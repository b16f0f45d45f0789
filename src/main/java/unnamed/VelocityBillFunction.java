/*
 * Implements a mid-tier formula function that opens a bill view and renders a Velocity template
 * against it. eval chooses how to open the view from context parameters. A positive WORKITEMID
 * opens the entry; otherwise a bill key with a positive BILLID opens that bill; if neither gives a
 * viewer, UICommand.doEntry runs. The view id, context seed, session, DSN, environment, context
 * and all arguments go into a VelocityContext, and the template named by args[0] plus .vm is
 * merged to a string. The context id is set on the Env for the call and cleared in a finally
 * block, and failures inside the main block return the root cause's text instead of throwing.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.util.WebContext;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public final class VelocityBillFunction implements IMidFunctionImpl {
    /**
     * Used to build a Velocity engine on each eval call.
     */
    private WebFormula formula;

    private VelocityBillFunction(WebFormula formula) {
        this.formula = formula;
    }

    @Override
    public final Object eval(MBillContext context, String formula, Object[] args) {
        if (ContextUtil.isOverSession(context)) {
            UICommand.overSession(0);
        }

        Env env;
        String clientID = (env = context.getEnv()).getClientID();
        // A new UUID per call is passed to whichever UICommand method opens the viewer.
        String uuid = UUID.randomUUID().toString();
        // args[2] is the entry key and must be present, args[0] names the template, and args[3]
        // optionally holds open parameters.
        String entryKey = VarUtil.toString(args[2]);
        String contextSeed = null;
        if (StringUtil.isEmpty(null)) {
            contextSeed = WebContext.getContextSeed(context);
        }

        String openParam = args.length > 3 ? VarUtil.toString(args[3]) : "";
        // The seed stays on the Env for the rest of the call; the outer finally clears it even
        // when opening or rendering fails.
        env.setContextID(contextSeed);

        String result;
        try {
            BillViewer viewer = null;
            int workItemID;
            // Only a positive WORKITEMID takes the entry-opening path.
            if ((workItemID = VarUtil.toInt(context.getParameter("WORKITEMID"))) > 0) {
                BillViewer[] viewers;
                if ((viewers = UICommand.openEntry(context, openParam, entryKey, clientID, contextSeed, uuid, true)) == null) {
                    // A null array from UICommand ends the call with true instead of rendered
                    // text.
                    return true;
                }

                if ((viewer = viewers[0]) == null) {
                    throw new BKError(12345, "WebFormula.VelocityBill", "VAO 1创建失败");
                }
            } else {
                String billKey;
                // The bill key comes from billKey, then BILLKEY, then the entry key; with only
                // BILLID=42 and args[2] "SO", openBill gets key SO and id 42.
                if (StringUtil.isEmpty(billKey = VarUtil.toString(context.getParameter("billKey")))) {
                    billKey = VarUtil.toString(context.getParameter("BILLKEY"));
                }

                if (StringUtil.isEmpty(billKey)) {
                    billKey = entryKey;
                }

                int billID = VarUtil.toInt(context.getParameter("BILLID"));
                // Without a positive BILLID the viewer stays null, and the doEntry fallback below
                // runs.
                if (!StringUtil.isEmpty(billKey) && billID > 0) {
                    BillViewer[] viewers;
                    if ((viewers = UICommand.openBill(context, openParam, billKey, billID, clientID, contextSeed, uuid, false)) == null) {
                        return true;
                    }

                    if ((viewer = viewers[0]) == null) {
                        throw new BKError(12345, "WebFormula.VelocityBill", "VAO 2创建失败");
                    }
                }
            }

            if (viewer == null) {
                BillViewer[] viewers;
                if ((viewers = UICommand.doEntry(context, openParam, entryKey, clientID, contextSeed, uuid, true)) == null) {
                    return true;
                }

                if ((viewer = viewers[0]) == null) {
                    throw new BKError(12345, "WebFormula.VelocityBill", "VAO 3创建失败");
                }
            }

            viewer.setNoMoreLoadHistory(true);
            String viewID = viewer.getViewID();
            StringWriter writer = null;

            try {
                String templateName = VarUtil.toString(args[0]);
                // A new engine is created from the stored WebFormula on every call.
                VelocityEngine engine = WebFormula.createDefaultEngine(this.formula);
                Template template = engine.getTemplate(templateName + ".vm");
                VelocityContext velocityContext;
                (velocityContext = new VelocityContext()).put("VID", viewID);
                velocityContext.put("CID", contextSeed);
                velocityContext.put("SID", env.getDSNSessionID());
                velocityContext.put("DSN", env.getDSNWithNoPrefix());
                velocityContext.put("ENV", env);
                velocityContext.put("CONTEXT", context);
                ArrayList<Object> params;
                Collections.addAll(params = new ArrayList<>(), args);
                velocityContext.put("PARAS", params);
                writer = new StringWriter();
                template.merge(velocityContext, writer);
                writer.flush();
                result = writer.toString();
            } finally {
                // The writer is closed even if merging fails.
                CloseUtil.close(writer);
            }
        } catch (Throwable e) {
            DebugUtil.error(e);
            // Errors, including the BKErrors raised above, are logged, and the root cause's
            // toString becomes the function's value.
            return PageFileUtil.getRootCause(e).toString();
        } finally {
            env.clearContextID();
        }

        return result;
    }

    /**
     * The byte argument is ignored; this public constructor just stores the formula.
     */
    public VelocityBillFunction(WebFormula formula, byte marker) {
        this(formula);
    }
}
