/*
 * Evaluates expression strings against a request context. When the context holds a bill viewer
 * under the CURRVIEW attribute, that viewer's UI expression engine does the work; otherwise the
 * context evaluates the expression itself.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;

import lombok.SneakyThrows;

public class MAPExpUtil {

    private MAPExpUtil() {

    }

    @SneakyThrows
    public static boolean evaluateBoolean(IContext context, String expression) {
        // A blank or null expression yields true without consulting the viewer or the context.
        if (StringUtil.isBlankOrNull(expression)) {
            return true;
        }

        Object v = context.getAttribute("CURRVIEW");
        if (v != null) {
            BillViewer viewer = (BillViewer) v;
            return viewer.getUIExp().evaluateBoolean(expression, "MAPExpUtil");
        }

        return VarUtil.toBool(context.evaluate(expression, "MAPExpUtil.evaluateBoolean"));
    }

    @SneakyThrows
    public static Object evaluate(IContext context, String expression) {
        // A blank or null expression yields an empty string rather than null.
        if (StringUtil.isBlankOrNull(expression)) {
            return "";
        }

        Object v = context.getAttribute("CURRVIEW");
        if (v != null) {
            BillViewer viewer = (BillViewer) v;
            return viewer.getUIExp().evaluate(expression, "MAPExpUtil");
        }

        return context.evaluate(expression, "MAPExpUtil.evaluate");
    }
}
