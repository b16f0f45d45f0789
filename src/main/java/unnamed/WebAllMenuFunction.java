package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.intf.IRfcMenuOpt;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Writes the current operator's menu XML straight to the context. It returns "" on both paths.
 */
public final class WebAllMenuFunction
    implements IMidFunctionImpl
{

    private WebAllMenuFunction(WebFormula formula)
    {
    }

    public final Object eval(MBillContext context, String funcName, Object argArray[])
        throws Throwable
    {
        StringBuffer scripts;
        ArrayList scriptList;
       
        // An expired session gets a fixed one-entry menu and overSession(0) instead of the real
        // menu.
        if(ContextUtil.isOverSession(context))
        {
            context.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><all><menu subsyscode=\"PUBLIC\" text=\"\u6CA1\u6709\u767B\u5F55\"/></all>");
            UICommand.overSession(0);
        } else
        {
            IRfcMenuOpt menuOpt;
            String allMenuByOperator = (menuOpt=UICommand.getRfcMenuOpt(context)).getAllMenuByOperator();
            App.addVersion(context);
            scriptList = App.getJavascriptList(ContextUtil.get());
            scripts = new StringBuffer();
            String script;
            // A null script list counts as empty. The entries are joined with no separator.
            if(scriptList != null)
                for(Iterator iterator = scriptList.iterator(); iterator.hasNext(); scripts.append(script))
                    script = (String)iterator.next();

            // The "<js>" marker and the scripts are appended only when at least one script string
            // was non-empty.
            if(scripts.length() != 0)
                allMenuByOperator += "<js>" + scripts.toString();
            context.write(allMenuByOperator);
            return "";
        }
        return "";
    }

    /**
     * Delegates to the private constructor. The byte argument is ignored.
     */
    public WebAllMenuFunction(WebFormula formula, byte tag)
    {
        this(formula);
    }

}
