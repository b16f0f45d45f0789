package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Renders the Velocity template named by the first argument, with ".vm" appended, and returns the
 * merged text.
 */
public final class WebRequestHtmlFunction implements IMidFunctionImpl {
        private WebFormula formula;

        private WebRequestHtmlFunction(WebFormula formula) {
            this.formula = formula;
        }

        @Override
        public final Object eval(MBillContext bctx, final String account, final Object[] args) {
            Env env = bctx.getEnv();
            StringWriter sw = null;
            try {
                // An empty args array fails here, and the catch below reports it like any other
                // error.
                String templateName = VarUtil.toString(args[0]);
                // A new engine is created on every call.
                VelocityEngine ve = WebFormula.createDefaultEngine(this.formula);
                Template template = ve.getTemplate(templateName + ".vm");
                VelocityContext context = new VelocityContext();
                context.put("SID", env.getDSNSessionID());
                context.put("DSN", env.getDSNWithNoPrefix());
                context.put("ENV", env);
                context.put("CONTEXT", bctx);
                // The template receives every argument as PARAS, including the template name at
                // index 0.
                ArrayList<Object> obj = new ArrayList<Object>();
                Collections.addAll(obj, args);
                context.put("PARAS", obj);
                sw = new StringWriter();
                template.merge(context, sw);
                sw.flush();
                return sw.toString();
            }
            catch (Throwable t) {
                DebugUtil.error(t);
                return PageFileUtil.getRootCause(t).toString();
            }
            finally {
                CloseUtil.close(sw);
            }
        }

        /**
         * The byte parameter only separates this public constructor from the private one.
         */
        public WebRequestHtmlFunction(WebFormula formula, byte b) {
            this(formula);
        }
    }
