package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * ShowContext函数实现类
 */
public final class WebShowContextFunction implements IMidFunctionImpl {

    private WebShowContextFunction(WebFormula formula) {
    }

    // 实现eval方法
    public final Object eval(MBillContext midCtx, String funcName, Object[] values) {

        // An expired session is reported through UICommand.overSession(0) before the context ID is
        // read.
        if(ContextUtil.isOverSession(midCtx)) {
            UICommand.overSession(0);
        }

        // The first argument is the context ID, so values must hold at least one element.
        String contextId = VarUtil.toString(values[0]);

        // An empty ID raises BKError 1028 instead of opening a form.
        if(StringUtil.isEmpty(contextId)) {
            throw new BKError(BKError.NO_CONTEXTID_WHEN_SHOWCONTEXT, "ShowContextImpl", "在通过ShowContext打开单据ContextID为空");
        }

        JSONObject jsonVo = UICommand.showContext(contextId);

        // The single result is returned wrapped in a one-element JSON array.
        JSONArray jsonArray = new JSONArray();

        jsonArray.add(jsonVo);

        return jsonArray;

    }

    /**
     * The byte argument only separates this public constructor from the private one.
     */
    public WebShowContextFunction(WebFormula formula, byte b) {
        this(formula);
    }
}
