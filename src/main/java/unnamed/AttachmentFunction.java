/*
 * Bill-viewer UI function that works only in the web middle tier. There it queues a client script
 * that adds an attachment. It then returns a deferred expression built from the attachment
 * directory and the AttachSrcPath UI variable.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.exp.ParseException;
import com.vellelia.myerp.ui.web.WebFormula;

public final class AttachmentFunction implements IUIFunctionImpl {
   /**
    * The formula argument is not kept, so the function holds no state between calls.
    */
   public AttachmentFunction(WebFormula formula) {
   }

   public final Object eval(BillViewer billViewer, String parameter, Object[] paraObjs) throws ParseException {
      // Outside the web middle tier the call fails with BKError code 12345 and returns no value.
      if (!App.isWebMid()) {
         throw new BKError(12345, "WebOpenFileAndUploadBytes", "WebOpenFileAndUploadBytes只能在Web版本中使用");
      } else {
         String attFilePath = PathUtil.createAttFilePath(App.getEnv(billViewer), SharedBundle.getServerConfigPath(), "AttachMent", "");
         IContext context = ContextUtil.get();
         App.addJavascriptList(context, "MAP_UIOptCenter.addattachment('','')");
         // The attachment directory is pasted into the expression text ahead of the AttachSrcPath
         // lookup, so the resolved path becomes part of the parsed formula.
         Node node = Exp.getParseNode("GetFileBytes({" + attFilePath + "}&GetUIVariable(AttachSrcPath),true)");
         // The parsed node is not evaluated here; it is handed back wrapped with the viewer in a
         // DelayExp.
         return new DelayExp(billViewer, node);
      }
   }
}
