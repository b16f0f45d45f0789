package unnamed;

import com.vellelia.myerp.common.PictureUtil;
import com.vellelia.myerp.common.SharedBundle;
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
import java.nio.file.Path;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

/***
 * 图片显示
 *
 */
public final class WebShowPictureFunction implements IMidFunctionImpl {

	private WebShowPictureFunction(WebFormula formula) {
	}

	public final Object eval(MBillContext context, String s, Object args[]) {
		try {
			byte imageData[] = new byte[0];
			File file = new File("");
			if (args.length != 0) {
				String path = VarUtil.toString(args[0]);
				int len = -1;
				if (args.length > 1) {
					len = Integer.parseInt(VarUtil.toString(args[1]));
				}

				if (!StringUtil.isBlankOrNull(path)) {
					if (path.contains("$")) {
						String hsPath[] = StringUtil.split(path, "$");
						String hsPathKey = hsPath[0];
						String rtPath = "";
						if (hsPath.length > 1) {
							rtPath = hsPath[1];
						}
						if (!StringUtil.isBlankOrNull(rtPath)) {
							rtPath = rtPath.replaceAll("\\\\", "/");
						}

						hsPathKey = URLDecoder.decode(hsPathKey, "UTF-8");
						String realParent = TripleDES.getInstance().getDesString(hsPathKey);

						if (StringUtil.isBlankOrNull(rtPath)) {
							path = realParent;
						} else {
							path = realParent + File.separator + rtPath;
							if (!isWithin(realParent, path)) {
								throw new BKError(10000030, "WebShowPicture", context.T("不合法的请求") + ":" + rtPath);
							}
						}
					}

					path = FilePathIngoreCase.getPath(path);
					if (!FileUtil.isImageFile(path)) {
						throw new BKError(10000030, "WebShowPicture", context.T("不合法的请求") + ":" + path);
					}
					file = new File(path);
					if (WebFormula.getAttachmentMgr() != null) {
						// 从附件位图库
						if (path.indexOf(".") < 0) {
							file = new File(SharedBundle.getServerPath(), "web/img/notFound.jpg");
							if (!file.exists() || !file.isFile()) {
								return true;
							}
							if (len > 0) {
								imageData = PictureUtil.readImage(file.getAbsolutePath(), len);
							} else {
								imageData = FileUtil.readFile(file);
							}
						} else {
							if (len > 0) {
								imageData = WebFormula.getAttachmentMgr().showPicture(context.getEnv(), path, len);
							} else {
								imageData = WebFormula.getAttachmentMgr().showPicture(context.getEnv(), path);
							}
						}
					} else {
						if (!file.exists() || !file.isFile()) {
							file = new File(SharedBundle.getServerPath(), "web/img/notFound.jpg");
							if (!file.exists() || !file.isFile()) {
								return true;
							}
						}

						if (len > 0) {
							imageData = PictureUtil.readImage(file.getAbsolutePath(), len);
						} else {
							imageData = FileUtil.readFile(file);
						}
					}
				}
			}

			if (imageData == null) {
				context.setStatus(404);
			} else {
				context.setStatus(200);
			}
			HttpServletResponse response = (HttpServletResponse) context.getResponse();
			response.reset();
			context.setHeader("Content-Length", imageData == null ? "0" : String.valueOf(imageData.length));
			context.setHeader("Content-Disposition", "inline;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
			context.setContentType("image/jpeg");
			context.write(imageData == null ? new byte[0] : imageData);
			return true;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public WebShowPictureFunction(WebFormula formula, byte tag) {
		this(formula);
	}

	private static boolean isWithin(String base, String target) {
		Path basePath = new File(base).toPath().toAbsolutePath().normalize();
		Path targetPath = new File(target).toPath().toAbsolutePath().normalize();
		return targetPath.startsWith(basePath);
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
