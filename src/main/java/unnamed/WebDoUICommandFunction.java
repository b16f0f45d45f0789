package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class WebDoUICommandFunction implements IMidFunctionImpl
{
    private WebDoUICommandFunction(WebFormula webFormula)
    {
    }

    /**
     * Expected args, in order: view id, an unused slot, context id, UI command JSON, the
     * delete-row cache flag, and an optional context-changed flag that defaults to false. The
     * context id is set for this call and always cleared afterwards.
     */
    @Override
    public final Object eval(MBillContext invokeContext, String formula, Object[] args)
    {
        Object result = null;
        int index = 0;
        Env e = invokeContext.getEnv();
        String clientID = e.getClientID();
        String viewID = (String) args[index++];
        index++; // args[1] is not used
        String curContextID = (String) args[index++];
        String uiCommands = (String) args[index++];
        boolean isClearDCacheForDeleteRowCmd = VarUtil.toBool(args[index++]);
        boolean isContextIdChanged = (args.length > index ? VarUtil.toBool(args[index++]) : false);
        Set forcedKeys = null;
        try
        {
            e.setContextID(curContextID);
            BillViewer aliveViewer = null;
            // With no live viewer, there are four outcomes. A closeTab request is answered with a
            // closeTab command. A viewer not marked destroyed reports true. A destroyed viewer
            // gets a closeview command, or error 10000004 if the context has no focus viewer.
            if (((aliveViewer = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(clientID, curContextID, viewID)) == null))
            {
                // 上一次请求关闭页面UI指令为关闭当前Tab页
                // [{"cmd": "closeTab"}]
                if ("[{\"cmd\": \"closeTab\"}]".equalsIgnoreCase(uiCommands.trim())) {
                    JSONObject jsonCmd = UICommand.closeTabJSON(curContextID, e.getUserName());
                    invokeContext.write("[" + jsonCmd.toString() + "]");
                    result = true;
                    return result;
                }

                if (WebBillViewerContainer.isDestroyed(clientID, curContextID, viewID) == false) {
                    result = true;
                }
                else {
                    if (WebBillViewerContainer.getFocusViewer(clientID, curContextID) == null) {
                        DebugUtil.error("sErrCode=10000004,sUICommands=" + uiCommands);
                        throw new BKError(10000004, "uicommand", "页面数据已更新,请重新打开当前页.");
                    }
                    else {
                        JSONObject jsonCmd = new JSONObject();
                        jsonCmd.put("cmd", "closeview");
                        jsonCmd.put("contextID", curContextID);
                        jsonCmd.put("viewID", viewID);
                        invokeContext.write("[" + jsonCmd.toString() + "]");
                        result = true;
                        return result;
                    }
                }

                return result;
            }

            UICommand.checkViewerAlive(aliveViewer, false);
            JSONArray jsUICmds = JSONArray.fromObject(uiCommands);

            // A lone loadCltREvents command only builds the cell menu and skips command handling
            // and refresh.
            if (jsUICmds.size() == 1) {
                JSONObject jsonCmd = jsUICmds.getJSONObject(0);
                String cmdType = jsonCmd.getString("cmd");
                if ("loadCltREvents".equals(cmdType)) {
                    result = UICommand.buildCellMenus(invokeContext, aliveViewer, jsonCmd.getInt("gridIndex"), jsonCmd.getInt("row"), jsonCmd.getInt("col"));
                    return result;
                }
            }
            // This is the viewer's own set. It is cleared before this request's keys are collected
            // and again in finally, so keys never carry over to the next request.
            forcedKeys = aliveViewer.getForcedKeys();
            forcedKeys.clear();
            UICommand.collectChangedKeys(jsUICmds, forcedKeys);
            UICommand.doUICommands(aliveViewer, e, jsUICmds);
            result = WebFormula.buildRefreshResults(invokeContext, clientID, curContextID,
                    (BillViewer) (WebBillViewerContainer.getFocusViewer(clientID, curContextID)),
                    aliveViewer, isClearDCacheForDeleteRowCmd, isContextIdChanged);
        }
        catch (Throwable t)
        {
            // Any failure, including the BKError raised above, becomes an error result instead of
            // propagating.
            result = WebFormula.getErrorResult(t, invokeContext, clientID, curContextID, viewID, isClearDCacheForDeleteRowCmd);
        }
        finally
        {
            if (forcedKeys != null)
            {
                forcedKeys.clear();
            }

            e.clearContextID();
        }
        return result;
    }

    public WebDoUICommandFunction(WebFormula webFormula, byte b)
    {
        this(webFormula);
    }
}
