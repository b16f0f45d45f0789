package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

import java.io.File;
import java.io.UnsupportedEncodingException;

public final class WebDeletePageFunction implements IMidFunctionImpl
{
    private WebDeletePageFunction(WebFormula formula)
    {
    }

    @Override
    public final Object eval(MBillContext svrCtx, String funcName, Object argArray[]) throws UnsupportedEncodingException
    {
        if (ContextUtil.isOverSession(svrCtx))
            UICommand.overSession(0);
        // Appending turns a missing __key into the text "null" instead of failing.
        String key = (new StringBuilder("")).append(svrCtx.getParameter("__key")).toString();
        int userid = svrCtx.getEnv().getOperatorID();
        String keyNew;
        // Operator 1 never deletes a page, but the call still returns true.
        if (userid != 1)
        {
        	// Reinterprets the ISO-8859-1 bytes of the key as UTF-8.
        	keyNew = new String(key.getBytes("ISO-8859-1"), "UTF-8");
        	// a key that climbs out of the operator's portal folder must not delete anything
        	boolean safeKey = !keyNew.contains("..");
        	String tpath = SPM.getServerConfigPath();
            // For example, userid 7 and key home give <config>/Module/Portal/7/home.html.
            StringBuffer sb = (new StringBuffer(tpath)).append(File.separator).append("Module").append(File.separator).append("Portal").append(File.separator).append(userid).append(File.separator).append(keyNew).append(".html");
            String personalPageFilePath = sb.toString();
            System.out.println((new StringBuilder(">deletePage.pri:")).append(personalPageFilePath).toString());
            keyNew = sb.toString();
            File toFile = new File(keyNew);
            if (safeKey)
                toFile.delete();
        }
        // Returns true whether or not a file was deleted.
        return true;
    }

    public WebDeletePageFunction(WebFormula formula, byte unused)
    {
        this(formula);
    }
}
