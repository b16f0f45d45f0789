package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.util.WebContext;

import net.sf.json.JSONArray;

public final class WebOpenBillFunction implements IMidFunctionImpl {

    @Override
    public final Object eval(MBillContext ctx, String ssFunc, Object[] params) {
        if (ContextUtil.isOverSession(ctx)) {
            UICommand.overSession(0);
        }

        Env ssEnvironment = ctx.getEnv();
        String contextXPrev = ssEnvironment.getClientID();
        String formKeyX = VarUtil.toString(params[4]);
        boolean startNewBill = false;
        if (StringUtil.isEmpty(formKeyX)) {
            formKeyX = WebContext.getContextSeed(ctx);
            startNewBill = true;
        }

        ssEnvironment.setContextID(formKeyX);
        String formKeyPrev = VarUtil.toString(params[0]);
        String formCmdParam = VarUtil.toString(params[1]);
        // The command is split on a literal "|". "Bill1|2" gives bill key "Bill1" and position 2,
        // and fewer than two parts throws.
        String[] command = formCmdParam.split("\\|");
        if (command.length < 2) {
            throw new BKError(ctx.T("sCommand参数错误,无法打开单据."));
        }

        String billKey = command[0];
        int reopenPos = VarUtil.toInt(command[1]);
        boolean flagPrev = VarUtil.toBool(params[2]);
        String command2 = params.length > 3 ? VarUtil.toString(params[3]) : "";

        try {
            BillViewer[] viewers = UICommand.openBill(ctx, command2, billKey, reopenPos, contextXPrev, formKeyX, formKeyPrev, startNewBill);
            // A null result is reported as true. Otherwise index 0 is the current viewer and index
            // 1 the new one.
            if (viewers == null) {
                return true;
            } else {
                BillViewer currentViewer = viewers[0];
                BillViewer newViewer = viewers[1];
                JSONArray jsonArray = UICommand.buildClientJSON(ctx, newViewer, currentViewer, flagPrev, false);
                return jsonArray;
            }
        } catch (Throwable e) {
            // Errors are returned as a result, not thrown. The finally block clears the context id
            // set above.
            return WebFormula.getErrorResult(e, ctx, contextXPrev, formKeyX, formKeyPrev, flagPrev);
        } finally {
            ssEnvironment.clearContextID();
        }
    }

    private WebOpenBillFunction(WebFormula webFormula) {
    }

    public WebOpenBillFunction(WebFormula webFormula, byte marker) {
        this(webFormula);
    }
}
