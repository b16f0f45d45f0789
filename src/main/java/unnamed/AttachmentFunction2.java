package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.exp.ParseException;
import com.vellelia.myerp.ui.web.WebFormula;

/**
 * Web form of ShowOpen: the browser lets the user pick and upload a file into the attachment
 * folder, and the result is a delayed expression giving the uploaded file's server path (the
 * folder joined with the UI variable AttachSrcPath). Parameter 0 is the file filter and parameter
 * 4 its name, as for ShowOpen. Works only in the web middle tier.
 */
public final class AttachmentFunction2 implements IUIFunctionImpl {
   public AttachmentFunction2(WebFormula formula) {
   }

   @Override
   public final Object eval(BillViewer billViewer, String name, Object[] paras) throws ParseException {
      if (!App.isWebMid()) {
         throw new BKError(12345, name, name + "只能在Web版本中使用");
      }

      String filter = paras.length > 0 ? VarUtil.toString(paras[0]) : "";
      String filterName = paras.length > 4 ? VarUtil.toString(paras[4]) : "";
      String attFilePath = PathUtil.createAttFilePath(App.getEnv(billViewer), SharedBundle.getServerConfigPath(), "AttachMent", "");
      IContext context = ContextUtil.get();
      App.addJavascriptList(context, "MAP_UIOptCenter.addattachment('" + filter + "','" + filterName + "')");
      Node node = Exp.getParseNode("{" + attFilePath + "}&GetUIVariable(AttachSrcPath)");
      return new DelayExp(billViewer, node);
   }
}
