package unnamed;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

import java.io.File;

import lombok.SneakyThrows;
import net.sf.json.JSONArray;

/**
 * Mid-tier function that saves a page layout. The "desktop" key writes a per-operator JSON file;
 * any other key goes through PageFileUtil.
 */
public final class WebSavePageFunction implements IMidFunctionImpl {
   private WebSavePageFunction(final WebFormula webFormula) {
   }

   @Override
   @SneakyThrows
   public final Object eval(final MBillContext context, final String functionName, final Object[] args) {
      // An over-session context is reported through UICommand before anything is saved.
      if(ContextUtil.isOverSession(context)) {
         UICommand.overSession(0);
      }

      // Concatenating with "" turns a missing parameter into the text "null", so equalsIgnoreCase
      // never sees a null reference.
      String key = "" + context.getParameter("__key");
      if(key.equalsIgnoreCase("desktop")) {
         String pageJson = args[0].toString();
         // Wrapping the text in brackets turns a single JSON object into a one-element array, so
         // the file always holds an array.
         JSONArray pageArray = JSONArray.fromObject("[" + pageJson + "]");
         Env env = context.getEnv();
         String content = pageArray.toString();
         int operatorId = env.getOperatorID();
         String serverConfigPath = SPM.getServerConfigPath();
         // <config>/Module/Portal_desktop/<corp>/<operator>/
         StringBuffer path = new StringBuffer(serverConfigPath);
         path.append(File.separator);
         path.append("Module");
         path.append(File.separator);
         path.append("Portal_desktop");
         path.append(File.separator);
         path.append(env.getCorpID());
         path.append(File.separator);
         path.append(operatorId);
         path.append(File.separator);
         // The directory File is built before the file name is appended, so mkdirs creates only
         // the folders.
         File directory = new File(path.toString());
         if(!directory.exists()) {
            directory.mkdirs();
         }

         path.append("desktop.json");
         String filePath = path.toString();
         System.out.println(">savePage.pri:desktop.json");
         File file = new File(filePath);
         FileUtil.String2File(content, file);
      } else {
         PageFileUtil.savePage("" + args[0], key, context.getEnv().getOperatorID());
      }

      return true;
   }

   /**
    * The byte parameter is ignored and only gives this public constructor a signature distinct
    * from the private one.
    */
   public WebSavePageFunction(final WebFormula webFormula, final byte unused) {
      this(webFormula);
   }
}
