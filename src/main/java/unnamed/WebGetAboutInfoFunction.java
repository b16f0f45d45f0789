package unnamed;

import com.vellelia.myerp.Version;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.dispatch.IniUtil;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;

import java.io.File;

public final class WebGetAboutInfoFunction implements IMidFunctionImpl {

  private WebFormula formula;

  private WebGetAboutInfoFunction(WebFormula formula) {
    this.formula = formula;
  }

  @Override
  public final Object eval(MBillContext ctx, String funcName, Object[] args) {
    // overSession is issued first, and the about content is still built afterwards.
    if (ContextUtil.isOverSession(ctx)) {
      UICommand.overSession(0);
    }

    String version = null;
    String server = null;
    String copyRight = null;
    try{
      String pic = IniUtil.getLoginUIIni("About", "PicFile");
      if (pic != null && pic.length() > 0) {
        String sourcePath = WebFormula.getServerConfigPath(this.formula)
            + File.separator + "Module" + File.separator + "SCM"
            + File.separator + "Icon"
            + File.separator + pic;
        String targetPath = SharedBundle.getServerPath()
            + File.separator + "web"
            + File.separator + "img"
            + File.separator + "about.jpg";
        // The HTML always points at img/about.jpg, so a picture with any other name is copied over
        // that file first. With no picture configured, the existing file is shown.
        if (!pic.equalsIgnoreCase("about.jpg")) {
          // 如果图片名字是about.jpg则直接显示，否则复制图片到web下
          FileUtil.CopyFile(sourcePath, targetPath);
        }
      }
  
      // Example: a Version setting of "V" gives "V(<translated label> <platform version>,web版本)".
      version = IniUtil.getLoginUIIni("About", "Version")
          + "("+App.translate("平台版本号")+" "+Version.getVersion()
          +",web版本)";
      server = IniUtil.getLoginUIIni("About", "WebAddress");
      copyRight = IniUtil.getLoginUIIni("About", "CopyRight");
    }catch(Throwable ex){
      // Any failure while reading the settings or copying the picture is logged, and an empty
      // string is returned.
      DebugUtil.error(ex);
      return "";
    }
    StringBuffer buffer = new StringBuffer();
    buffer.append("<img src=\"img/about.jpg\" width=470/>")
        .append("<div style='position:absolute;left:0px;top:165px;")
        .append("margin:10px 20px;'>")
        .append("<div>").append(version).append("<br/><br/></div>")
        .append("<a href='").append(server)
          .append("' target='_blank'>").append(server).append("</a><br/>")
        .append("<div>").append(copyRight).append("<br/><br/></div>")
        .append("</div>")
        ;

    String content = buffer.toString();
    return content;
  }

  public WebGetAboutInfoFunction(WebFormula formula, byte b) {
    this(formula);
  }
}
