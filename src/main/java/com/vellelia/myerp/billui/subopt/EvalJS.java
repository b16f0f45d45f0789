/*
 * Runs the first ':'-separated part of the operation parameters as a script through App.evalJS,
 * logging it first.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.core.App;

public class EvalJS
implements SubOpt {
    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        String paraStr = opt.getParas();
        String[] paras = paraStr.split(":");
        String js = paras[0];
        EvalJS.eval(js);
    }

    public static Object eval(String js) {
        try {
            DebugUtil.debug(">eval.js:" + js);
            return App.evalJS(js);
        }
        catch (Throwable ignore) {
            ignore.printStackTrace();
            return false;
        }
    }
}
