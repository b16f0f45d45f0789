package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.util.UUID;

import net.sf.json.JSONObject;

/**
 * Formula function that searches attachments for the text in args[0]. Missing or blank input
 * returns the JSON text {"success":false}, and the attachment manager is not called.
 */
public final class WebSearchAttachFunction implements IMidFunctionImpl {
    private WebSearchAttachFunction(WebFormula formula) {
    }

    @Override
    public final Object eval(MBillContext context, String name, Object[] args) {
        JSONObject object = new JSONObject();
        if (args != null && args.length > 0 && !StringUtil.isBlankOrNull(args[0])) {
            // Each search is passed a fresh random UUID alongside the search text.
            String requestId = UUID.randomUUID().toString();
            Object[] searchArgs = new Object[]{args[0], requestId};
            Env env = context.getEnv();
            IAttachmentMgr attachmentMgr;
            String result;
            return result = (attachmentMgr = Factories.createAttachmentMgr(null)).invokeSearchAttachment(env, searchArgs, true);
        }
        object.put("success", false);
        return object.toString();
    }

    /**
     * The byte parameter only selects this constructor, which delegates to the private one.
     */
    public WebSearchAttachFunction(WebFormula formula, byte b) {
        this(formula);
    }
}
