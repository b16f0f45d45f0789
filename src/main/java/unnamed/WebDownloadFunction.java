package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.TripleDES;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class WebDownloadFunction implements IMidFunctionImpl {
  private WebDownloadFunction(WebFormula formula) {
  }

  public final Object eval(MBillContext context, String functionName, Object[] args) {
    byte[] data = null;
    try {
      String contentType = null;
      if (args.length > 1)
        contentType = VarUtil.toString(args[1]);
      String encodedPath = args[0] + "";
      if (!StringUtil.isBlankOrNull(encodedPath)) {
        encodedPath = URLDecoder.decode(encodedPath, "UTF-8");
        TripleDES tripleDES = TripleDES.getInstance();
        encodedPath = tripleDES.getDesString(encodedPath);
        String path = FilePathIngoreCase.getPath(encodedPath);

        File file = new File(path);

        if (WebFormula.getAttachmentMgr() != null)
          data = WebFormula.getAttachmentMgr().downloadFile(context.getEnv(), path);
        else if ((file.exists()) && (file.isFile()))
          data = FileUtil.readFile(file);
        else {
          throw new BKError("#文件:" + path + " 不存在#");
        }
        HttpServletRequest request = (HttpServletRequest) context.getRequest();

        String fileName = (request.getHeader("User-Agent").toLowerCase().indexOf("firefox") > 0) ? new String(file.getName().getBytes("UTF-8"), "ISO-8859-1") : URLEncoder.encode(file.getName(), "UTF-8");

        ((HttpServletResponse) context.getResponse()).reset();
        context.setHeader("Content-Length", data == null ? "0" : String.valueOf(data.length));
        if (StringUtil.isBlankOrNull(contentType)) {
          context.setHeader("Content-Disposition", "attachment;filename=" + fileName);
          context.setContentType("application/x-download");
        } else {
          if ("auto".equalsIgnoreCase(contentType)) {
            javax.activation.FileTypeMap fileTypeMap = new MimetypesFileTypeMap();
            contentType = fileTypeMap.getContentType(file);
          }
          context.setHeader("Content-Disposition", "attachment;filename=" + fileName);

          context.setContentType(contentType);
        }

        context.write(data);

      }

    } catch (Throwable e) {
      throw sneakyThrow(e);
    }

    return Boolean.valueOf(true);
  }

  public WebDownloadFunction(WebFormula formula, byte b) {
    this(formula);
  }

  // 不声明地抛出受检异常
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
