/*
 * Server-side formula function that opens or runs a bill command for a web client and returns the
 * client JSON. It binds a context ID to the Env for the whole call and picks the workflow or
 * normal entry path. Failures are turned into an error result.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.util.WebContext;

import net.sf.json.JSONArray;

/**
 * @注释 单据命令Function
 */
public final class WebDoEntryNewFunction implements IMidFunctionImpl {
    private WebDoEntryNewFunction(WebFormula webFormula) {
    }

    @Override
    public final Object eval(MBillContext context, String functionName, Object[] args) {
        // 会话超时处理
        if (ContextUtil.isOverSession(context)) {
            // Session expiry is handled first, before any argument is read.
            UICommand.overSession(0);
        }

        // 获取Evn
        Env env = context.getEnv();
        String userLoginName = env.getClientID();

        // Indexes 0, 2, 3, 4 and 6 are always read and 7 only when present, so at least seven
        // arguments are needed; indexes 1 and 5 are not read here.
        String formKey = VarUtil.toString(args[0]);  // 表单Key

        // 命令参数
        String operateKey = VarUtil.toString(args[2]);
        String selfDefMenuArgs = VarUtil.toString(args[3]);

        // 上下文ID，为空时生成
        boolean contextIDgenerated = false;
        String contextID = VarUtil.toString(args[4]);
        // An empty context ID is replaced by a fresh seed, and the flag tells UICommand that it
        // was generated.
        if (StringUtil.isEmpty(contextID)) {
            contextID = WebContext.getContextSeed(context);
            contextIDgenerated = true;
        }
        boolean waitOpen = VarUtil.toBool(args[6]);

        String billData = args.length > 7 ? VarUtil.toString(args[7]) : "";
        // The context ID is set before the try, so the finally below clears it on every path,
        // including the error result.
        env.setContextID(contextID);
        try {
            int workitemId = VarUtil.toInt(context.getParameter("WORKITEMID")); // 是否是 工作流命令
            BillViewer[] billViewers;   // 存储单据的数组
            // A positive WORKITEMID selects the workflow path; zero or negative goes to
            // doEntryNew.
            if (workitemId > 0) {
                billViewers = UICommand.openEntry(context, billData, operateKey, userLoginName, contextID, formKey, contextIDgenerated);
                // A null result means there is nothing to send, and true is returned.
                if (billViewers == null) {
                    return true;
                }
            } else {
                // Custom menu arguments ending in "undefined" are replaced entirely by
                // "BillUILib.CBillStock€" plus the command string that PathUtil finds for
                // operateKey in the menu metadata.
                if (!StringUtil.isEmpty(operateKey) && !StringUtil.isEmpty(selfDefMenuArgs)) {
                    // 自定义命令：获取Menu 和 相关命令
                    if (selfDefMenuArgs.endsWith("undefined")) {
                        // 选择的MenuKey与操作Key互转
                        String commandStrResult = PathUtil.getCommandStrByCommand(BillMetaUtil.getBillMetaData().MetaAllMenuData, operateKey); //Menu对应的Key
                        selfDefMenuArgs = "BillUILib.CBillStock" + "€" + commandStrResult;
                    }
                }
                // 获取Viewers
                billViewers = UICommand.doEntryNew(context, billData, operateKey, selfDefMenuArgs, userLoginName, contextID, formKey, contextIDgenerated);
                if (billViewers == null) {
                    return true;
                }
            }
            // Element 1 of the viewer array is passed before element 0.
            JSONArray array = UICommand.buildClientJSON(context, billViewers[1], billViewers[0], waitOpen, false);
            return array;
        } catch (Throwable ex) {
            // Any Throwable becomes an error result built from the same user, context, form and
            // wait values.
            return WebFormula.getErrorResult(ex, context, userLoginName, contextID, formKey, waitOpen); // 处理下抛出的异常
        } finally {
            env.clearContextID();
        }
    }

    public WebDoEntryNewFunction(WebFormula webFormula, byte b) {
        this(webFormula);
    }
}
